package com.zaltelio.xposed;

import android.content.Context;

import java.io.File;

public class DataInit {

	/** MODE_WORLD_READABLE makes the file readable by all, MODE_WORLD_WRITEABLE writable by all. */
	public static void setFilePermissionsFromMode(File file, int mode) {
		if ((mode & Context.MODE_WORLD_READABLE) != 0)
			file.setReadable(true, false);
		if ((mode & Context.MODE_WORLD_WRITEABLE) != 0)
			file.setWritable(true, false);
	}
}
