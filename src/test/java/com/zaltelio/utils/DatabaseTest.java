/*
 * Robolectric tests of Database, a named key-value store kept in a file in the app's data folder.
 * Typed values that are put and saved are read back by a new instance. Edits stay in memory until
 * save, and reload drops them. getString on a missing key throws, and delete removes the stored
 * data.
 */
package com.zaltelio.utils;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedValuesComeBackFromTheFile() throws Throwable {
		Database db = new Database(context, "settings");
		db.putString("name", "log");
		db.putInt("count", 3);
		// 1L << 40 is 1099511627776, beyond int range; its low 32 bits are all zero, so a value
		// cut to an int would read back as 0.
		db.putLong("big", 1L << 40);
		db.putFloat("f", 0.5f);
		db.putDouble("d", 2.25);
		db.putBoolean("on", true);
		db.save();

		// A second instance on the same name shows that the values come from the file, not from
		// the first object's memory.
		Database again = new Database(context, "settings");
		assertEquals("log", again.getString("name"));
		assertEquals(3, again.getInt("count"));
		assertEquals(1L << 40, again.getLong("big"));
		assertEquals(0.5f, again.getFloat("f"), 0);
		assertEquals(2.25, again.getDouble("d"), 0);
		assertTrue(again.getBoolean("on"));
		String[] keys = again.getKeyList();
		Arrays.sort(keys);
		assertArrayEquals(new String[] { "big", "count", "d", "f", "name", "on" }, keys);
		// The file is named after the database and sits directly in dataDir.
		assertTrue(new File(context.getApplicationInfo().dataDir, "settings").isFile());
	}

	@Test
	public void changesStayInMemoryUntilSaved() throws Throwable {
		Database db = new Database(context, "kv");
		db.putString("kept", "yes");
		db.putString("gone", "no");
		db.save();
		db.remove("gone");
		db.putString("unsaved", "x");
		assertFalse(db.containsKey("gone"));
		// reload goes back to the saved state, so the removed key returns and the unsaved one
		// disappears.
		db.reload();
		assertTrue(db.containsKey("gone"));
		assertFalse(db.containsKey("unsaved"));
		db.clear();
		assertEquals(0, db.getKeyList().length);
	}

	@Test
	public void missingKeyThrowsAndDeleteEmptiesTheStore() throws Throwable {
		Database db = new Database(context, "kv2");
		db.putString("a", "b");
		db.save();
		try {
			db.getString("absent");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Key Does Not Exist.", e.getMessage());
		}
		assertTrue(db.delete());
		// A fresh instance finds nothing after delete.
		assertFalse(new Database(context, "kv2").containsKey("a"));
	}
}
