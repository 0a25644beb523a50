// Stand-in for the Qiniu SDK's Recorder: where an upload keeps its resume state. The stand-in
// uploads each file in one form POST, so there is no state to keep and the interface has no members.
package com.qiniu.android.storage;

public interface Recorder {
}
