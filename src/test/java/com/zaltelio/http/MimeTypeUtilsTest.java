/*
 * Tests that getMimeType takes the type from the text after the last dot, ignoring case, and falls
 * back to application/octet-stream for null, empty, dotless, trailing-dot or unknown names.
 */
package com.zaltelio.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MimeTypeUtilsTest {

	private static final String BINARY = "application/octet-stream";

	@Test
	public void typeComesFromTheLastExtensionInAnyCase() {
		assertEquals("image/png", MimeTypeUtils.getMimeType("photo.png"));
		// Only the last extension counts, and upper case still matches.
		assertEquals("application/pdf", MimeTypeUtils.getMimeType("report.final.PDF"));
	}

	@Test
	public void namesWithoutAKnownExtensionAreBinary() {
		assertEquals(BINARY, MimeTypeUtils.getMimeType(null));
		assertEquals(BINARY, MimeTypeUtils.getMimeType(""));
		assertEquals(BINARY, MimeTypeUtils.getMimeType("README"));
		assertEquals(BINARY, MimeTypeUtils.getMimeType("file."));
		assertEquals(BINARY, MimeTypeUtils.getMimeType("data.xyz1"));
	}
}
