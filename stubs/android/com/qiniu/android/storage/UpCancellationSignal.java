// Stand-in for the Qiniu SDK's UpCancellationSignal: asked before an upload is sent whether to drop it.
package com.qiniu.android.storage;

public interface UpCancellationSignal {

	boolean isCancelled();
}
