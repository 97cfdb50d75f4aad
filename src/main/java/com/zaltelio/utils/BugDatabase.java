/*
 * A key-value store kept in memory as a HashMap and persisted as one serialized file, in the
 * directory the subclass returns from getDatabasePath. init loads the file and map lazily on first
 * use, and every accessor calls it first. Puts, removes and clears change only memory until save
 * rewrites the whole file. reload forgets the cached file and map and reads them again.
 */
package com.zaltelio.utils;

import com.zaltelio.fuck.BugSerialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public abstract class BugDatabase {

	private final String database_name;
	private File database_file;
	/**
	 * Null until init runs.
	 */
	private HashMap<String, Object> map;

	/**
	 * Only records the name; no file is touched until first use.
	 */
	public BugDatabase(String name) throws Throwable {
		if (name == null)
			throw new Exception("null error");
		database_name = name;
	}

	/**
	 * isExists runs init, which may already have created the file. So this returns true only when
	 * the file is made here.
	 */
	public boolean create() throws Throwable {
		if (!isExists()) {
			database_file.getParentFile().mkdirs();
			return database_file.createNewFile();
		}
		return false;
	}

	public boolean delete() {
		if (isExists()) {
			database_file.delete();
			// With the path forgotten, the next access recreates an empty file and starts an empty
			// map.
			database_file = null;
			return true;
		} else
			return false;
	}

	public void reload() throws Throwable {
		database_file = null;
		if (map != null)
			map.clear();
		map = null;
		init();
	}

	public boolean isExists() {
		try {
			init();
		} catch (Throwable ignored) {
		}
		return database_file.exists();
	}

	protected void init() throws Throwable {
		if (database_file == null) {
			database_file = new File(getDatabasePath(), database_name);
			create();
			// A freshly created, zero-length file starts an empty map instead of being
			// deserialized.
			if (database_file.length() == 0)
				map = new HashMap<String, Object>();
			else {
				FileInputStream fis = new FileInputStream(database_file);
				try {
					map = (HashMap<String, Object>) BugSerialize.deserialize(fis);
				} finally {
					fis.close();
				}
			}
		}
	}

	public abstract String getDatabasePath();

	public void save() throws Throwable {
		init();
		// Serialized before the file is opened, so a failure leaves the saved file as it was.
		byte[] data = BugSerialize.serialize(map);
		FileOutputStream fos = new FileOutputStream(database_file);
		fos.write(data);
		fos.close();
	}

	public Object getObject(String key) {
		try {
			init();
		} catch (Throwable ignored) {
		}
		// A missing key throws; a key stored with a null value returns null.
		if (!containsKey(key))
			throw new RuntimeException("Key Does Not Exist.");
		else
			return map.get(key);
	}

	public String getString(String key) {
		return (String) getObject(key);
	}

	public int getInt(String key) {
		// The cast unboxes the stored type, so a value put with putLong and read here throws
		// ClassCastException. Read with the getter that matches the putter.
		return (int) getObject(key);
	}

	public long getLong(String key) {
		return (long) getObject(key);
	}

	public float getFloat(String key) {
		return (float) getObject(key);
	}

	public double getDouble(String key) {
		return (double) getObject(key);
	}

	public boolean getBoolean(String key) {
		return (boolean) getObject(key);
	}

	public void putObject(String key, Object value) throws Throwable {
		init();
		// Stays in memory until save is called.
		map.put(key, value);
	}

	public void putString(String key, String value) throws Throwable {
		putObject(key, value);
	}

	public void putInt(String key, int value) throws Throwable {
		putObject(key, value);
	}

	public void putLong(String key, long value) throws Throwable {
		putObject(key, value);
	}

	public void putFloat(String key, float value) throws Throwable {
		putObject(key, value);
	}

	public void putDouble(String key, double value) throws Throwable {
		putObject(key, value);
	}

	public void putBoolean(String key, boolean value) throws Throwable {
		putObject(key, value);
	}

	public void remove(String key) throws Throwable {
		init();
		map.remove(key);
	}

	public void clear() throws Throwable {
		init();
		map.clear();
	}

	public String[] getKeyList() {
		try {
			init();
		} catch (Throwable ignored) {
		}
		return map.keySet().toArray( new String[]{});
	}

	public boolean containsKey(String key) {
		try {
			init();
		} catch (Throwable ignored) {
		}
		return map.containsKey(key);
	}

}
