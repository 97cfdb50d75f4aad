/*
 * Robolectric tests of LogCatService through its binder, with java.io.tmpdir pointed at a fresh
 * folder. Lines sent with log are appended to the service's single log file. A call through a
 * second binder goes through transact and the Proxy. A file grown past 3 MB is started over, and a
 * deleted file is created again.
 */
package com.zaltelio.xposed;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogCatServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String oldTmp;
	private IBinder binder;

	@Before
	public void bind() {
		oldTmp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		// onBind gives the binder that every test talks to.
		binder = Robolectric.buildService(LogCatService.class).create().get().onBind(new Intent());
	}

	@After
	public void restoreTmp() {
		System.setProperty("java.io.tmpdir", oldTmp);
	}

	// the service's log file is the only file in the temp folder (its name stays encoded)
	private File logFile() {
		File[] files = tmp.getRoot().listFiles();
		// Fails if the service wrote no file or more than one file.
		assertEquals(1, files.length);
		return files[0];
	}

	private String logged() throws Exception {
		return new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void linesSentToTheBinderAreAppended() throws Exception {
		LogCatInterface log = LogCatInterface.Stub.asInterface(binder);
		// For a binder in the same process, asInterface returns the Stub itself, so calls skip
		// parceling.
		assertSame(binder, log);
		log.log("first");
		log.log("second");
		String text = logged();
		assertTrue(text.startsWith("first"));
		assertTrue(text.indexOf("second") > text.indexOf("first"));
	}

	@Test
	public void aRemoteCallerGoesThroughTransact() throws Exception {
		// a binder of another process: no local interface, so asInterface hands out the Proxy
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwards the raw parcels to the service's binder, so both the Proxy's writing
				// and the Stub's onTransact run.
				return binder.transact(code, data, reply, flags);
			}
		};
		LogCatInterface log = LogCatInterface.Stub.asInterface(remote);
		assertNotSame(binder, log);
		log.log("from afar");
		assertTrue(logged().startsWith("from afar"));
	}

	@Test
	public void aLogPastThreeMegabytesStartsAfresh() throws Exception {
		LogCatInterface log = LogCatInterface.Stub.asInterface(binder);
		log.log("old");
		try (RandomAccessFile f = new RandomAccessFile(logFile(), "rw")) {
			// One byte over 3 * 1024 * 1024 = 3145728, so the next log call finds the file too
			// big.
			f.setLength(3 * 1024 * 1024 + 1);
		}
		log.log("new");
		// The file now starts with "new", which shows the old content was dropped instead of being
		// appended to.
		assertTrue(logged().startsWith("new"));
	}

	@Test
	public void aDeletedLogIsCreatedAgain() throws Exception {
		LogCatInterface log = LogCatInterface.Stub.asInterface(binder);
		log.log("before");
		assertTrue(logFile().delete());
		log.log("after");
		// The next call writes a new file that starts with the new line.
		assertTrue(logged().startsWith("after"));
	}
}
