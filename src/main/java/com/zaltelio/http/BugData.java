package com.zaltelio.http;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A small map whose get gives back the whole entry.
 */
public class BugData<K, V> {

	private final HashMap<K, Map.Entry<K, V>> entries = new HashMap<>();

	public void put(K key, V value) {
		entries.put(key, new AbstractMap.SimpleEntry<>(key, value));
	}

	public boolean containsKey(K key) {
		return entries.containsKey(key);
	}

	public Map.Entry<K, V> get(K key) {
		return entries.get(key);
	}
}
