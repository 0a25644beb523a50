// Stand-in for the Qiniu SDK's UpProgressHandler: told the share of an upload sent (1.0 once it succeeded).
package com.qiniu.android.storage;

public interface UpProgressHandler {

	void progress(String key, double percent);
}
