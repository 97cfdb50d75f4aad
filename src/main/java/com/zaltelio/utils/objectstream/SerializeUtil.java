/*
 * Wraps BugSerialize's stream methods behind a per-instance compression flag. The flag is set
 * through the chained setter before serialize or deserialize is called.
 */
package com.zaltelio.utils.objectstream;

import com.zaltelio.fuck.BugSerialize;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands on to BugSerialize, with or without compression.
 */
public class SerializeUtil {

	/**
	 * Stays false unless setCompress is called.
	 */
	private boolean compress;

	public static SerializeUtil getInstance() {
		return new SerializeUtil();
	}

	public SerializeUtil setCompress(boolean compress) {
		this.compress = compress;
		return this;
	}

	public void serialize(OutputStream out, Object object) throws Throwable {
		BugSerialize.serialize(object, out, compress);
	}

	public Object deserialize(InputStream in) throws Throwable {
		return BugSerialize.deserialize(in, compress);
	}
}
