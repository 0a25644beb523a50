// Stand-in for the older Qiniu SDK's PutExtra: the options of an IO.putFile upload. The app passes
// a plain one, so the stand-in has nothing to carry.
package com.qiniu.io;

public class PutExtra {
}
