package com.zaltelio.utils;

/**
 * Placeholder for the app's string decoder: it decodes nothing and gives back its (first)
 * argument unchanged, so every name and text built from it stays encoded.
 */
public class EnUtil {

	public static String de(String data) {
		return data;
	}

	public static String de(String data, String key) {
		return data;
	}
}
