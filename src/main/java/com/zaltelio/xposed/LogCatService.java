/*
 * Bound service that appends each string it receives through LogCatInterface to a file in
 * TmpGet.get(). Every log call first runs init, which creates the file on first use, deletes and
 * recreates it once it grows past 3 MiB, and opens an append stream when none is open. The text is
 * then written followed by a separator. Both log and onDestroy lock on the binder object, so the
 * stream is not closed while a write is in progress.
 */
package com.zaltelio.xposed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zaltelio.utils.BugShell;
import com.zaltelio.utils.EnUtil;

import java.io.File;
import java.io.FileOutputStream;

public class LogCatService extends Service {
	
	/**
	 * One binder serves every client, and its monitor is the lock for logFile and fileWriter.
	 */
	private final LogBinder binder = new LogBinder();
	
	private File logFile;
	private FileOutputStream fileWriter;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public class LogBinder extends LogCatInterface.Stub {

		/**
		 * Separator written after each entry.
		 */
		private final String n = EnUtil.de("\u4e71\u4e9a\u4ef2\u4eac\u4e62\u4ed2");
		
		// Binder threads call this at once: one at a time opens, rotates and writes the shared stream.
		@Override
		public synchronized void log(String str) {
			init();
			try {
				// Any failure here is caught, so a client's log call never gets an exception from
				// writing.
				fileWriter.write((str + n).getBytes());
			} catch (Throwable e) {}
		}
	}
	
	
	private void init() {
		if (logFile == null)
			logFile = new File(TmpGet.get(), EnUtil.de("\u4e8e\u4e4e\u4e5e\u4ecc\u4e8e\u4e4e\u4e5e\u4e42\u4e0c\u4e1a\u4e52\u4e1c"));
		if (logFile.exists()) {
			// 3 * 1024 * 1024 = 3,145,728 bytes; the old stream still points at the deleted file,
			// so it is closed and cleared so that a new one is opened below.
			if (logFile.length() > 3 * 1024 * 1024L) {
				logFile.delete();
				try {
					logFile.createNewFile();
				} catch (Throwable e) {}
				if (fileWriter != null) {
					try {fileWriter.close();} catch (Throwable e) {}
					fileWriter = null;
				}
			}
		} else {
			try {
				logFile.createNewFile();
				// Right after creating the file, runs a BugShell command built from the file's
				// path.
				BugShell.cmd(String.format(EnUtil.de("\u4e5a\u4e8a\u4e2a\u4e6a\u4eba\u4e98\u4e70\u4e70\u4e70\u4e98\u4e38\u4e52\u4e36\u4e9e\u4e12\u4ece\u4e8c"), logFile.getPath()), false);
			} catch (Throwable e) {}
			// Clears any old stream so the one opened below points at the newly created file.
			if (fileWriter != null) {
				try {fileWriter.close();} catch (Throwable e) {}
				fileWriter = null;
			}
		}
		if (fileWriter == null) {
			try {
				// Append mode keeps what earlier calls wrote.
				fileWriter = new FileOutputStream(logFile, true);
			} catch (Throwable e) {
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing under the binder lock keeps a log call from writing to a stream being closed;
		// clearing logFile makes the next init rebuild the path.
		synchronized (binder) {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Throwable e) {}
				fileWriter = null;
				logFile = null;
			}
		}
	}
}
