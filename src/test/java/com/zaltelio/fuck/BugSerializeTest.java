/*
 * Round-trip tests for BugSerialize: each one serializes a value, reads it back and compares the
 * result. The first test builds two Node objects that cover every primitive type, boxed values,
 * strings, a class, an enum, primitive and object arrays, a ragged nested array and collections.
 * These objects share one reference and form a cycle, and the test checks that object identity
 * comes back. The other tests cover equal hash codes, the stream forms with and without
 * compression, null, and keyed data, including a payload larger than the buffers and a wrong key.
 */
package com.zaltelio.fuck;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BugSerializeTest {

	/**
	 * Base's private field checks that fields declared in superclasses are written and restored,
	 * not only those of the runtime class.
	 */
	static class Base {
		private final String baseName;

		Base(String baseName) {
			this.baseName = baseName;
		}
	}

	// No no-arg constructor: read back through Unsafe.allocateInstance.
	static class Node extends Base {
		private final int id;
		long big = Long.MIN_VALUE;
		short small = -7;
		byte tiny = 0x7f;
		/**
		 * The non-ASCII char and string check that characters needing more than 8 bits come back
		 * whole.
		 */
		char letter = 'é';
		boolean flag = true;
		float ratio = 1.5f;
		double precise = Math.PI;
		Integer boxed = 42;
		String text = "héllo";
		String empty = "";
		Class<?> type = String.class;
		TimeUnit unit = TimeUnit.SECONDS;
		int[] ints = { 1, -2, Integer.MAX_VALUE };
		double[] doubles = { 0.25, -8 };
		boolean[] bools = { true, false };
		char[] chars = { 'a', 'z' };
		byte[] bytes = { 1, 2, 3 };
		Long[] longs = { 5L, -6L };
		/**
		 * The null in the middle must come back as null at index 1, not be skipped.
		 */
		String[] names = { "x", null, "y" };
		/**
		 * The rows have different lengths, so each inner array must keep its own length.
		 */
		int[][] grid = { { 1, 2 }, { 3 } };
		List<Object> list = new ArrayList<>();
		HashSet<String> set = new HashSet<>();
		HashMap<String, Boolean> map = new HashMap<>();
		Node other;
		Node again;

		Node(String baseName, int id) {
			super(baseName);
			this.id = id;
		}
	}

	@Test
	public void objectGraphRoundTrips() throws Throwable {
		Node a = new Node("base-a", 1);
		Node b = new Node("base-b", 2);
		// a.other and a.again are the same b, and b.other points back to a; the last two asserts
		// check that this sharing and this loop come back as one object each.
		a.other = b;
		a.again = b;
		b.other = a;
		a.list.add("one");
		a.list.add(2);
		a.set.add("s");
		a.map.put("on", true);
		a.map.put("off", false);

		Node back = BugSerialize.deserialize(BugSerialize.serialize(a));

		// The cast is needed because baseName is private to Base and is not reachable as a member
		// of Node.
		assertEquals("base-a", ((Base) back).baseName);
		assertEquals(1, back.id);
		assertEquals(Long.MIN_VALUE, back.big);
		assertEquals(-7, back.small);
		assertEquals(0x7f, back.tiny);
		assertEquals('é', back.letter);
		assertTrue(back.flag);
		assertEquals(1.5f, back.ratio, 0);
		assertEquals(Math.PI, back.precise, 0);
		assertEquals(Integer.valueOf(42), back.boxed);
		assertEquals("héllo", back.text);
		assertEquals("", back.empty);
		assertEquals(String.class, back.type);
		assertEquals(TimeUnit.SECONDS, back.unit);
		assertArrayEquals(a.ints, back.ints);
		assertArrayEquals(a.doubles, back.doubles, 0);
		assertTrue(Arrays.equals(a.bools, back.bools));
		assertArrayEquals(a.chars, back.chars);
		assertArrayEquals(a.bytes, back.bytes);
		assertArrayEquals(a.longs, back.longs);
		assertArrayEquals(a.names, back.names);
		assertArrayEquals(a.grid, back.grid);
		assertEquals(Arrays.asList("one", 2), back.list);
		assertEquals(a.set, back.set);
		assertEquals(a.map, back.map);
		assertEquals("base-b", ((Base) back.other).baseName);
		assertEquals(2, back.other.id);
		// assertSame checks identity, not equality: the shared reference must not come back as two
		// copies.
		assertSame(back.other, back.again);
		assertSame(back, back.other.other);
	}

	@Test
	public void distinctValuesWithEqualHashesStayDistinct() throws Throwable {
		// "Aa" and "BB" share a hashCode
		List<String> value = new ArrayList<>(Arrays.asList("Aa", "BB", "BB"));
		// If objects were matched by hash code alone, "BB" could come back as "Aa"; the repeated
		// "BB" also checks that a real repeat reads back.
		assertEquals(value, BugSerialize.deserialize(BugSerialize.serialize(value)));
	}

	@Test
	public void compressionAndStreams() throws Throwable {
		List<String> value = new ArrayList<>(Arrays.asList("a", "b", "a"));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		BugSerialize.serialize(value, plain, false);
		assertEquals(value, BugSerialize.deserialize(new ByteArrayInputStream(plain.toByteArray()), false));
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		BugSerialize.serialize(value, packed);
		assertEquals(value, BugSerialize.deserialize(new ByteArrayInputStream(packed.toByteArray())));
		// The default two-argument stream overload must write a different number of bytes than
		// compress false does.
		assertNotEquals(plain.size(), packed.size());
		// null round-trips to null.
		assertNull(BugSerialize.deserialize(BugSerialize.serialize(null)));
	}

	@Test
	public void keyedDataNeedsTheSameKey() throws Throwable {
		HashMap<String, Integer> value = new HashMap<>();
		value.put("n", 7);
		assertEquals(value, BugSerialize.deserialize(BugSerialize.serialize(value, "secret"), "secret"));
		// larger than the stream buffers, so the key stream sees offsets and direct reads and writes
		byte[] big = new byte[3 * 1024 * 1024];
		new Random(1).nextBytes(big);
		// The copy lets the test check that serializing with a key leaves the caller's array
		// unchanged.
		byte[] copy = big.clone();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BugSerialize.serialize(big, out, false, "secret");
		assertArrayEquals(copy, big);
		assertArrayEquals(copy, BugSerialize.deserialize(new ByteArrayInputStream(out.toByteArray()), false, "secret"));

		// With compress false and another key, the test only needs the result not to be the
		// original map; a different value or a thrown error both pass.
		byte[] keyed = BugSerialize.serialize(value, false, "secret");
		Object wrong;
		try {
			wrong = BugSerialize.deserialize(keyed, false, "other");
		} catch (Throwable e) {
			wrong = e;
		}
		assertNotEquals(value, wrong);
	}
}
