/*
 * Each single-value encoder fills a fresh ByteBuffer of the type's width and returns its backing
 * array, and each decoder wraps the given bytes and reads from index 0 in ByteBuffer's default
 * big-endian order. The array encoders write through a typed view of one buffer, so element i
 * starts at byte i times the width. The array decoders size their result as bytes.length divided
 * by the width. Booleans skip ByteBuffer and use one byte per value, 1 for true and 0 for false.
 */
package com.zaltelio.fuck;

import java.nio.ByteBuffer;

/**
 * Big-endian conversions between primitive values (single and arrays) and bytes. Every decode is
 * the inverse of its encode.
 */
public class BitUtils {

	/**
	 * The result is Short.BYTES (2) long with the high byte first, so 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] short2Bytes(short value) {
		return ByteBuffer.allocate(Short.BYTES).putShort(value).array();
	}

	/**
	 * Only the first two bytes are read, so longer input has its tail ignored; shorter input
	 * throws BufferUnderflowException, and null throws NullPointerException.
	 */
	public static short bytes2Short(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getShort();
	}

	public static byte[] int2Bytes(int value) {
		return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
	}

	public static int bytes2Int(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getInt();
	}

	public static byte[] long2Bytes(long value) {
		return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
	}

	public static long bytes2Long(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getLong();
	}

	/**
	 * The float is stored as its IEEE 754 bit pattern, so 1.5f gives {0x3F, 0xC0, 0x00, 0x00}.
	 */
	public static byte[] float2Bytes(float value) {
		return ByteBuffer.allocate(Float.BYTES).putFloat(value).array();
	}

	public static float bytes2Float(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getFloat();
	}

	public static byte[] double2Bytes(double value) {
		return ByteBuffer.allocate(Double.BYTES).putDouble(value).array();
	}

	public static double bytes2Double(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getDouble();
	}

	/**
	 * A char is one 16-bit UTF-16 code unit, so 'é' (U+00E9) gives {0x00, 0xE9}.
	 */
	public static byte[] char2Bytes(char value) {
		return ByteBuffer.allocate(Character.BYTES).putChar(value).array();
	}

	public static char bytes2Char(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getChar();
	}

	public static byte[] boolean2Bytes(boolean value) {
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	/**
	 * Only bytes[0] is read, and any non-zero value counts as true; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean bytes2Boolean(byte[] bytes) {
		return bytes[0] != 0;
	}

	/**
	 * The view shares the buffer's storage, so writing through it fills buffer.array(); for
	 * example {1, -2} gives {0x00, 0x01, 0xFF, 0xFE}.
	 */
	public static byte[] shorts2Bytes(short[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Short.BYTES);
		buffer.asShortBuffer().put(values);
		return buffer.array();
	}

	/**
	 * Integer division drops a leftover odd byte, so 5 bytes give 2 shorts read from bytes 0 to 3.
	 */
	public static short[] bytes2Shorts(byte[] bytes) {
		short[] values = new short[bytes.length / Short.BYTES];
		ByteBuffer.wrap(bytes).asShortBuffer().get(values);
		return values;
	}

	public static byte[] ints2Bytes(int[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Integer.BYTES);
		buffer.asIntBuffer().put(values);
		return buffer.array();
	}

	/**
	 * 7 bytes give one int, and the last 3 bytes are ignored.
	 */
	public static int[] bytes2Ints(byte[] bytes) {
		int[] values = new int[bytes.length / Integer.BYTES];
		ByteBuffer.wrap(bytes).asIntBuffer().get(values);
		return values;
	}

	public static byte[] longs2Bytes(long[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Long.BYTES);
		buffer.asLongBuffer().put(values);
		return buffer.array();
	}

	public static long[] bytes2Longs(byte[] bytes) {
		long[] values = new long[bytes.length / Long.BYTES];
		ByteBuffer.wrap(bytes).asLongBuffer().get(values);
		return values;
	}

	public static byte[] floats2Bytes(float[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Float.BYTES);
		buffer.asFloatBuffer().put(values);
		return buffer.array();
	}

	public static float[] bytes2Floats(byte[] bytes) {
		float[] values = new float[bytes.length / Float.BYTES];
		ByteBuffer.wrap(bytes).asFloatBuffer().get(values);
		return values;
	}

	public static byte[] doubles2Bytes(double[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Double.BYTES);
		buffer.asDoubleBuffer().put(values);
		return buffer.array();
	}

	public static double[] bytes2Doubles(byte[] bytes) {
		double[] values = new double[bytes.length / Double.BYTES];
		ByteBuffer.wrap(bytes).asDoubleBuffer().get(values);
		return values;
	}

	public static byte[] chars2Bytes(char[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * Character.BYTES);
		buffer.asCharBuffer().put(values);
		return buffer.array();
	}

	public static char[] bytes2Chars(byte[] bytes) {
		char[] values = new char[bytes.length / Character.BYTES];
		ByteBuffer.wrap(bytes).asCharBuffer().get(values);
		return values;
	}

	/**
	 * Each element takes one whole byte rather than one bit, so n booleans give n bytes.
	 */
	public static byte[] booleans2Bytes(boolean[] values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) (values[i] ? 1 : 0);
		}
		return bytes;
	}

	public static boolean[] bytes2Booleans(byte[] bytes) {
		boolean[] values = new boolean[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			values[i] = bytes[i] != 0;
		}
		return values;
	}
}
