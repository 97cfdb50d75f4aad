package com.zaltelio.xposed;

import java.io.File;

public class DataInit {

	/** Mode 1 (world-readable) makes the file readable by all, 2 (world-writeable) writable by all. */
	public static void setFilePermissionsFromMode(File file, int mode) {
		if ((mode & 1) != 0)
			file.setReadable(true, false);
		if ((mode & 2) != 0)
			file.setWritable(true, false);
	}
}
