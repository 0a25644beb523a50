// Stand-in for the Qiniu SDK's UpCancellationSignal: only the type that UploadOptions' constructor
// takes (every caller passes null), so it has no members.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
}
