package com.zaltelio.xposed;

import java.io.File;

public class TmpGet {

	/** The temp folder that the log screen, the log service and ModConfig share. */
	public static File get() {
		return new File(System.getProperty("java.io.tmpdir"));
	}
}
