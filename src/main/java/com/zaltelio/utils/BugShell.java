package com.zaltelio.utils;

public class BugShell {

	/** Runs the command through sh -c (su -c when root) and waits for it to end. */
	public static void cmd(String command, boolean root) throws Throwable {
		Runtime.getRuntime().exec(new String[] { root ? "su" : "sh", "-c", command }).waitFor();
	}
}
