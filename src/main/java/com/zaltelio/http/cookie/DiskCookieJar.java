package com.zaltelio.http.cookie;

import com.zaltelio.fuck.BugSerialize;
import com.zaltelio.http.utils.TaskUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Keeps one Cookies list per host and rewrites the whole map to the cache file after each change.
 */
public class DiskCookieJar extends CookieJar {
	private final transient File cache;
	private LinkedHashMap<String, Cookies> cookies;
	
	@SuppressWarnings("unchecked")
	public DiskCookieJar(File cache) throws IOException {
		this.cache = cache;
		File parent = cache.getParentFile();
		// The cache file's folder must exist or be creatable, or construction fails.
		if(!(parent.exists() || parent.mkdirs())) throw new RuntimeException("");
		if(cache.exists()) {
			// Any read or deserialize error is swallowed and treated as having no saved data.
			try(FileInputStream fis = new FileInputStream(cache)){
				cookies = (LinkedHashMap<String, Cookies>) BugSerialize.deserialize(fis, false);
			}catch (Throwable ignored) {
			}
		}
		if(cookies == null) {
			// A file that exists but can't be read starts empty too, and the next change rewrites it.
			if(cache.createNewFile() || cache.exists()) {
				cookies = new LinkedHashMap<>();
			}else {
				throw new RuntimeException("Could not create file.");
			}
		}
	}

	@Override
	public void remove(String host) {
		synchronized (cookies) {
			cookies.remove(host);
		}
		saveToDisk();
	}

	@Override
	public void clear() {
		synchronized (cookies) {
			cookies.clear();
		}
		saveToDisk();
	}

	@Override
	protected void save(String host, Cookies cookie) {
		synchronized (cookies) {
			cookies.put(host, cookie);
		}
		saveToDisk();
	}

	@Override
	protected Cookies load(String host) {
		synchronized (cookies) {
			if(!cookies.containsKey(host)) {
				// A host seen for the first time gets an empty list, and that list is also written
				// to disk.
				save(host, new Cookies());
			}
			return cookies.get(host);
		}
	}

	@Override
	public CookieStore getCookieStore(String host) {
		synchronized (cookies) {
			if(!cookies.containsKey(host)) {
				save(host, new Cookies());
			}
			// The store wraps the very list held in the map. Its changes show up in the jar and
			// are what saveToDisk writes.
			final DefaultCookieStore store = new DefaultCookieStore(cookies.get(host));
			// Delegates to the store and persists the jar after every change.
			return new CookieStore() {


				@Override
				public Cookies allCookie() {
					return store.allCookie();
				}

				@Override
				public boolean remove(String name) {
					// The save is in finally, so the file is rewritten even when the store call
					// throws.
					try {
						return store.remove(name);
					}finally {
						saveToDisk();
					}

				}

				@Override
				public Cookie get(String name) {
					return store.get(name);
				}

				@Override
				public void add(Cookie cookie) {
					try {
						store.add(cookie);
					}finally {
						saveToDisk();
					}
				}

				@Override
				public void clear() {
					try {
						store.clear();
					}finally {
						saveToDisk();
					}
				}
			};
		}
	}

	private void saveToDisk() {
		// The write is handed to TaskUtils. The map lock is held while serializing so other
		// holders can't change the map mid-write. The map is serialized before the file is
		// opened, so a serialize error leaves the last saved file. Write errors are dropped.
		TaskUtils.addTask(() -> {
			try {
				byte[] data;
				synchronized (cookies) {
					data = BugSerialize.serialize(cookies, false);
				}
				try(FileOutputStream fos = new FileOutputStream(cache)){
					fos.write(data);
				}
			}catch (Throwable ignored) {
			}
		});
	}
}
