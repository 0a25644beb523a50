// Stand-in for the Umeng update SDK's UpdateResponse: the details of a newer version. Nothing newer
// is published on this machine, so the stand-in hands none over and the class carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
