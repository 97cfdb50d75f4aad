/*
 * Holds the list of Mod entries, each a package name with a map of named boolean flags, and stores
 * it as a compressed SerializeUtil stream. When the given context belongs to a package other than
 * the one named in the constructor, it opens that package's context and becomes read-only, and add
 * and remove then do nothing. The list has two files: one in the package's files directory and one
 * in TmpGet.get(). Loading picks one file by user id, and save writes both files.
 */
package com.zaltelio.xposed;

import android.content.Context;
import android.os.UserHandle;

import com.zaltelio.utils.EnUtil;
import com.zaltelio.utils.MethodUtils;
import com.zaltelio.utils.objectstream.SerializeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ModConfig {
	private final File config_file;
	private final File tmp_config_file;
	private boolean onlyRead = false;
	private ArrayList<Mod> mods;
	
	private ModConfig(Context context) throws Throwable {
		// Any other package gets a read-only instance that reads the owning package's files.
		if (!context.getPackageName().equals(EnUtil.de("\u4edc\u4eec\u4eac\u4e6e\u4e5c\u4eb4\u4efc\u4e6e\u4e04\u4e14\u4eec\u4ed4\u4ebc\u4e3c\u4e6a\u4e72\u4e5e\u4e62\u4e82"))) {
			onlyRead = true;
			// These flags let this process build that package's context to resolve its file path.
			context = context.createPackageContext(EnUtil.de("\u4edc\u4eec\u4eac\u4e6e\u4e5c\u4eb4\u4efc\u4e6e\u4e04\u4e14\u4eec\u4ed4\u4ebc\u4e3c\u4e6a\u4e72\u4e5e\u4e62\u4e82"), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		}
		config_file = context.getFileStreamPath(EnUtil.de("\u4e4e\u4e0e\u4ede\u4e36\u4e9e\u4e26\u4e9e\u4ea6\u4e72"));
		tmp_config_file = new File(TmpGet.get(), EnUtil.de("\u4e4e\u4e0e\u4ede\u4e36\u4e9e\u4e26\u4e9e\u4ea6\u4e72"));
		
		// userId is the int returned by a static UserHandle method called by reflection.
		int userId = (int)MethodUtils.callStaticMethod(UserHandle.class, EnUtil.de("\u4e59\u4e71\u4e45\u4e21\u4e49\u4ea1\u4e7d\u4ec9\u4e36\u4e86\u4e1a\u4e8e\u4e56"));
		if (!onlyRead) {
			// Only the owning package opens up the permissions of both files and their
			// directories, so other processes can read them.
			DataInit.setFilePermissionsFromMode(config_file, Context.MODE_WORLD_READABLE);
			DataInit.setFilePermissionsFromMode(config_file.getParentFile(), Context.MODE_WORLD_READABLE);
			DataInit.setFilePermissionsFromMode(tmp_config_file, Context.MODE_WORLD_READABLE);
			DataInit.setFilePermissionsFromMode(tmp_config_file.getParentFile(), Context.MODE_WORLD_READABLE);
		}
		// User 0 reads the copy in the files directory; any other user id reads the copy in
		// TmpGet.get().
		if (userId != 0 ? tmp_config_file.exists() : config_file.exists()) {
			try (InputStream is = new FileInputStream(userId != 0 ? tmp_config_file : config_file)) {
				// An unreadable or corrupt file is ignored, leaving mods null so that an empty
				// list is used below.
				mods = (ArrayList<Mod>) SerializeUtil.getInstance().setCompress(true).deserialize(is);
			} catch (Throwable e) {}
		}
		if (mods == null)
			mods = new ArrayList<>();
	}
	public static ModConfig create(Context context) throws Throwable {
		return new ModConfig(context);
	}
	
	public ArrayList<Mod> getMods() {
		return mods;
	}
	
	/**
	 * Returns the first entry for the package, or null if there is none.
	 */
	public Mod getMod(String packageName) {
		for (Mod mod : mods)
			if (mod.getPkg().equals(packageName))
				return mod;
		return null;
	}
	
	/**
	 * contains uses Mod.equals, which compares only package names, so a second Mod for the same
	 * package is dropped even if its flags differ.
	 */
	public void add(Mod mod) {
		if (onlyRead)
			return;
		if (!mods.contains(mod))
			mods.add(mod);
	}
	
	public void remove(String packageName) {
		if (onlyRead)
			return;
		for (Iterator<Mod> it = mods.iterator(); it.hasNext();) {
			Mod mod = it.next();
			if (mod.getPkg().equals(packageName)) {
				it.remove();
				// Stops after the first match; add keeps package names unique, so there is at most
				// one.
				break;
			}
		}
	}
	
	/**
	 * True whenever an entry exists for the package, whatever its flags are.
	 */
	public boolean isEnable(String packageName) {
		for (Mod mod : mods)
			if (mod.getPkg().equals(packageName))
				return true;
		return false;
	}
	
	/**
	 * Writes the full list to both files; if the first write throws, the second is not attempted.
	 */
	public void save() throws Throwable {
		try (FileOutputStream fs = new FileOutputStream(config_file)) {
			SerializeUtil.getInstance().setCompress(true).serialize(fs, mods);
		}
		try (FileOutputStream fs = new FileOutputStream(tmp_config_file)) {
			SerializeUtil.getInstance().setCompress(true).serialize(fs, mods);
		}
	}
	
	public static class Mod {
		
		private final String pkg;
		/**
		 * Maps a name to its flag; getStatus treats a missing key or a null value as false.
		 */
		private final HashMap<String, Boolean> range = new HashMap<>();
		
		public Mod(String pkg) {
			this.pkg = pkg;
		}
		
		public String getPkg() {
			return pkg;
		}
		
		public HashMap<String, Boolean> getRange() {
			return range;
		}
		
		public boolean getStatus(String signature) {
			if(!range.containsKey(signature))
			    return false;
			return Boolean.TRUE.equals(range.get(signature));
		}
		
		public void setStatus(String signature, boolean stat) {
			range.put(signature, stat);
		}
		
		/**
		 * Two Mods are equal when their package names match, whatever their flags.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Mod))
				return false;
			if (obj == this)
				return true;
			return ((Mod)obj).getPkg().equals(getPkg());
		}
	}
}
