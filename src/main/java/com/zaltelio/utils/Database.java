/*
 * Puts the database file in the app's private data directory, taken from the Android Context.
 */
package com.zaltelio.utils;

import android.content.Context;

public class Database extends BugDatabase {

	private final Context context;

	public Database(Context context, String name) throws Throwable {
		super(name);
		this.context = context;
	}

	@Override
	public String getDatabasePath() {
		return this.context.getApplicationInfo().dataDir;
	}
	
	
}
