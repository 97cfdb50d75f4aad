package com.zaltelio.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

	public interface Run {
		void run() throws Throwable;
	}

	/** Runs the task on a new background thread; whatever it throws is caught there. */
	public static void exec(Run run) {
		new Thread(() -> {
			try {
				run.run();
			} catch (Throwable e) {
			}
		}).start();
	}

	/** Posts the task to the main thread. */
	public static void execUI(Runnable run) {
		new Handler(Looper.getMainLooper()).post(run);
	}
}
