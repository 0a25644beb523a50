// Stand-in for the Qiniu SDK's FileRecorder: a Recorder kept in a folder, which it creates.
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

import java.io.File;
import java.io.IOException;

public class FileRecorder implements Recorder {

	/** Throws IOException when the folder does not exist and cannot be made. */
	public FileRecorder(String directory) throws IOException {
		File f = new File(directory);
		if (!f.isDirectory() && !f.mkdirs()) {
			throw new IOException("cannot make " + directory);
		}
	}
}
