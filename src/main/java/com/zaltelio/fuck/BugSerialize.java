/*
 * Converts an object graph to a compact binary stream and back, optionally compressed with Deflate
 * and XORed with a value derived from a key. The serialize overloads funnel into serialize(Object,
 * OutputStream, boolean), which walks the graph through _serialize and enObject. The deserialize
 * overloads funnel into deserialize(InputStream, boolean), which rebuilds the graph through
 * _deserialize and deObject. Each record starts with a header (class name or '#', class id, object
 * id), and an object already written is replaced by an '@' record carrying only its id. Per-call
 * maps track ids, objects and field sets, while resolved classes and extra class loaders live in
 * static state shared by all calls.
 */
package com.zaltelio.fuck;

import com.zaltelio.load.FieldUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BugSerialize {

	// Single byte written in place of a class name to mark a back-reference record; the reader
	// treats it as a flag only when the name length is 1.
	private static final byte[] reference_flag = new byte[] { '@' };
	// Single byte written in place of a class name the stream already carries; the class id that
	// follows lets the reader look the name up in its id-to-name map.
	private static final byte[] class_reference_flag = new byte[] { '#' };
	// Encoded int 1, used as the name length of a one-byte flag record and also in the class-id
	// slot of a back-reference record, where its value plays no part in finding the object.
	private static final byte[] null_flag = intToByte(1);

	// Cache from class name to resolved class, filled by findClass and shared by every call; it is
	// never cleared, so a name keeps the class it first resolved to even if the loader set changes
	// later.
	private static LinkedHashMap<String, Class<?>> classesByName = new LinkedHashMap<>();
	// Wrapper types treated as scalar values: each is written as a length-prefixed byte encoding
	// rather than by its fields.
	private static Class<?>[] boxedClasses = new Class[] { Short.class, Byte.class, Character.class, Integer.class,
			Long.class, Float.class, Double.class, Boolean.class };
	// Extra loaders that findClass tries, in insertion order, after Class.forName fails.
	private static LinkedHashSet<ClassLoader> loaders = new LinkedHashSet<>();
	// Set in the static block from Unsafe.theUnsafe; if that lookup throws, this and
	// allocateInstance stay null, and classToObject then throws a NullPointerException for every
	// plain object read.
	private static Object unsafe;
	private static Method allocateInstance;
	// Unsafe.allocateInstance creates objects without calling a constructor
	static {
		try {
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			unsafe = FieldUtils.getStaticField(unsafeClass, "theUnsafe");
			// Made accessible so classToObject can call it reflectively on the instance stored in
			// unsafe.
			allocateInstance = unsafeClass.getDeclaredMethod("allocateInstance", Class.class);
			allocateInstance.setAccessible(true);
		} catch (Throwable e) {
		}
	}

	// Wraps the stream in a 1 MiB buffer unless it already is a BufferedOutputStream, so nested
	// calls on one stream don't stack buffers; flushing the result is left to the caller.
	public static OutputStream getBufferedOutputStream(OutputStream mOutputStream) {
		if (mOutputStream instanceof BufferedOutputStream)
			return mOutputStream;
		return new BufferedOutputStream(mOutputStream, 1024 * 1024);
	}

	public static <T> byte[] serialize(T object, String key) throws Throwable {
		return serialize(object, true, key);
	}

	// Serializes to bytes, then XORs the whole result in place with the key's value, and for a
	// non-empty key adds a second pass with the fixed key "bug". Since XOR commutes, the two
	// passes act as one XOR with both values, and deserialize(byte[], boolean, String) undoes them
	// in either order. A null or empty key makes both endeData calls return at once, leaving plain
	// output.
	public static <T> byte[] serialize(T object, boolean isCompression, String key) throws Throwable {
		byte[] mBytes = serialize(object, isCompression);
		endeData(mBytes, key);
		if (key != null && !key.isEmpty()) {
			endeData(mBytes, "bug");
		}
		return mBytes;
	}

	public static <T> byte[] serialize(T object) throws Throwable {
		return serialize(object, true);
	}

	public static <T> byte[] serialize(T object, boolean isCompression) throws Throwable {
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		BufferedOutputStream mBufferedOutputStream = new BufferedOutputStream(mByteArrayOutputStream);
		serialize(object, mBufferedOutputStream, isCompression);
		// The inner call has already flushed the buffer, so the byte array stream holds all output
		// by the time toByteArray runs.
		mBufferedOutputStream.close();
		mByteArrayOutputStream.close();
		return mByteArrayOutputStream.toByteArray();
	}

	public static <T> void serialize(T object, OutputStream mOutputStream, String key) throws Throwable {
		serialize(object, mOutputStream, true, key);
	}

	// Keyed stream form: every byte, after compression, passes through MOutputStream and is XORed
	// with the key's value only. Unlike the byte-array form there is no second "bug" pass, so data
	// written here must be read back through the keyed InputStream overloads.
	public static <T> void serialize(T object, OutputStream mOutputStream, boolean isCompression, String key)
			throws Throwable {
		mOutputStream = new MOutputStream(mOutputStream, key);
		serialize(object, mOutputStream, isCompression);
	}

	public static <T> void serialize(T object, OutputStream mOutputStream) throws Throwable {
		serialize(object, mOutputStream, true);
	}

	// Core writer. It keeps three per-call tables: hashs holds the class ids already named in the
	// stream, objs maps each written object id to its object, and mfields caches field sets per
	// class id. With compression, bytes flow through the mOutput buffer, then the
	// DeflaterOutputStream, then the mOutputStream buffer, and finally the caller's stream. The
	// caller's stream is flushed but never closed.
	public static <T> void serialize(T object, OutputStream mOutputStream, boolean isCompression) throws Throwable {
		LinkedHashSet<Integer> hashs = new LinkedHashSet<>();
		LinkedHashMap<Integer, Object> objs = new LinkedHashMap<>();
		LinkedHashMap<Integer, LinkedHashSet<Field>> mfields = new LinkedHashMap<>();
		mOutputStream = getBufferedOutputStream(mOutputStream);
		DeflaterOutputStream mDeflaterOutputStream = null;
		Deflater mDeflater = null;
		OutputStream mOutput = mOutputStream;
		if (isCompression) {
			mDeflater = new Deflater(Deflater.BEST_SPEED);
			mDeflaterOutputStream = new DeflaterOutputStream(mOutputStream, mDeflater);
			mOutput = getBufferedOutputStream(mDeflaterOutputStream);
		}
		// Every record goes through mOutput, so with compression the whole graph forms one Deflate
		// stream.
		_serialize(object, mOutput, hashs, objs, mfields);
		// Order matters: flushing mOutput pushes the bytes still in its buffer into the deflater,
		// finish then writes the remaining compressed data and trailer, and end frees the
		// deflater's native memory. Finishing before that flush would leave buffered bytes out of
		// the compressed output.
		if (isCompression) {
			mOutput.flush();
			mDeflaterOutputStream.finish();
			mDeflater.end();
		}
		mOutputStream.flush();
		hashs.clear();
		objs.clear();
		mfields.clear();
	}

	// Writes one object. Scalars, strings, classes, arrays and enums go straight to enObject. Any
	// other object gets its own header here, followed by either a collection body or its non-null
	// instance fields. A null object writes nothing, which the reader sees as a zero length or end
	// of stream and turns into null.
	private static <T> void _serialize(T object, OutputStream mOutputStream, LinkedHashSet<Integer> hashs,
			LinkedHashMap<Integer, Object> objs, LinkedHashMap<Integer, LinkedHashSet<Field>> mfields) throws Throwable {
		if (object == null)
			return;
		Class<?> clazz = object.getClass();
		if (isPrimitive(clazz) || clazz.equals(String.class) || clazz.equals(Class.class) || clazz.isArray()
				|| clazz.isEnum()) {
			enObject(object, mOutputStream, hashs, objs, mfields);
			return;
		}
		// Returns the id already bound to this object or to an equal one, so equal values (by
		// equals) are written once and read back as a single shared instance.
		int hashcode = getObjectHash(object, objs);
		// Back-reference record: name length 1, the '@' byte, the class-id slot holding 1, then
		// the object's id. _deserialize, deObject and the field loop all recognize it by that
		// single '@' byte.
		if (objs.containsKey(hashcode)) {
			mOutputStream.write(null_flag);
			mOutputStream.write(reference_flag);
			mOutputStream.write(null_flag);
			mOutputStream.write(intToByte(hashcode));
			return;
		}
		// Bound before its fields are written, so a cycle back to this object, at any depth, ends
		// in a back-reference instead of recursing forever.
		objs.put(hashcode, object);
		clazz = object.getClass();
		int hashc = getObjectHash(clazz);
		byte[] cbytes = null;
		// The first object of a class writes the class name; later ones write '#' and rely on the
		// class id, so a second instance of the same class costs one name byte instead of the full
		// name.
		if (!hashs.contains(hashc)) {
			cbytes = clazz.getName().getBytes(StandardCharsets.UTF_8);
			hashs.add(hashc);
		} else {
			cbytes = class_reference_flag;
		}
		// Header layout shared by every non-reference record: name length, name bytes (or '#'),
		// class id, object id.
		mOutputStream.write(intToByte(cbytes.length));
		mOutputStream.write(cbytes);
		mOutputStream.write(intToByte(hashc));
		mOutputStream.write(intToByte(hashcode));
		// Only a class with a public no-argument constructor gets the collection or map encoding,
		// because the reader must create an empty instance with that constructor and add the
		// elements back. Other classes fall through to field-by-field writing.
		Constructor<?> mconstructor = null;
		try {
			mconstructor = clazz.getConstructor();
		} catch (Throwable e) {
		}
		if (mconstructor != null) {
			// Elements are copied into an Object[] and written as that array's record (its own
			// header, count, then each element), directly after this object's header and with no
			// field count.
			if (object instanceof List) {
				List<?> mlist = (List<?>) object;
				Object[] array = new Object[mlist.size()];
				int index = 0;
				for (Object o : mlist) {
					array[index++] = o;
				}
				enObject(array, mOutputStream, hashs, objs, mfields);
				return;
			} else if (object instanceof Collection) {
				Collection<?> mlist = (Collection<?>) object;
				Object[] array = new Object[mlist.size()];
				int index = 0;
				for (Object o : mlist) {
					array[index++] = o;
				}
				enObject(array, mOutputStream, hashs, objs, mfields);
				return;
			} else if (object instanceof Map) {
				Map<?, ?> mmap = (Map<?, ?>) object;
				// Keys and values are interleaved, e.g. {a=1, b=2} becomes [a, 1, b, 2]; the
				// reader pairs them back up two at a time.
				Object[] array = new Object[mmap.size() * 2];
				int index = 0;
				for (Map.Entry<?, ?> entry : mmap.entrySet()) {
					array[index++] = entry.getKey();
					array[index++] = entry.getValue();
				}
				enObject(array, mOutputStream, hashs, objs, mfields);
				return;
			}
		}
		// Field sets are computed once per class id per call and reused for later instances of the
		// same class.
		LinkedHashSet<Field> fs = null;
		if (mfields.containsKey(hashc)) {
			fs = mfields.get(hashc);
		} else {
			fs = getFields(object);
			mfields.put(hashc, fs);
		}
		LinkedHashSet<BugField> mFieldObjs = new LinkedHashSet<>();
		for (Field f : fs) {
			// Static fields belong to the class, not the instance, and are skipped. Null values
			// are skipped too, so after reading, those fields keep the zero default left by
			// allocation.
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			Object fobj = f.get(object);
			if (fobj != null) {
				mFieldObjs.add(new BugField(object, f, fobj));
			}
		}
		// Field section layout: field count, then for each field its name length, name bytes,
		// declared type as a Class record, and value record. The reader matches fields by name and
		// type, not by position.
		mOutputStream.write(intToByte(mFieldObjs.size()));
		for (BugField mBugField : mFieldObjs) {
			Object fobj = mBugField.getFieldobj();
			mOutputStream.write(mBugField.getLength());
			mOutputStream.write(mBugField.getBytes());
			// The declared type lets setField choose among same-named fields in a class and its
			// superclasses. It also lets a primitive field, e.g. of type int, receive the boxed
			// Integer the value record holds.
			enObject(mBugField.getField().getType(), mOutputStream, hashs, objs, mfields);
			enObject(fobj, mOutputStream, hashs, objs, mfields);
		}
	}

	// Writes one value with its header and then a payload chosen by its runtime class:
	// length-prefixed bytes for boxed scalars, strings, class names and enum names; packed blocks
	// or element records for arrays; and _serialize for any other class. The value must be
	// non-null; callers write a zero length for null array elements instead.
	private static void enObject(Object other, OutputStream mOutputStream, LinkedHashSet<Integer> hashs,
			LinkedHashMap<Integer, Object> objs, LinkedHashMap<Integer, LinkedHashSet<Field>> mfields) throws Throwable {
		int hashcode = getObjectHash(other, objs);
		if (objs.containsKey(hashcode)) {
			mOutputStream.write(null_flag);
			mOutputStream.write(reference_flag);
			mOutputStream.write(null_flag);
			mOutputStream.write(intToByte(hashcode));
			return;
		}
		Class<?> clazz = other.getClass();
		int hashc = getObjectHash(clazz);
		byte[] cbytes = null;
		if (!hashs.contains(hashc)) {
			cbytes = clazz.getName().getBytes(StandardCharsets.UTF_8);
			hashs.add(hashc);
		} else {
			cbytes = class_reference_flag;
		}
		mOutputStream.write(intToByte(cbytes.length));
		mOutputStream.write(cbytes);
		mOutputStream.write(intToByte(hashc));
		// The object id is written even for scalars, so the reader can bind them and resolve later
		// back-references.
		mOutputStream.write(intToByte(hashcode));
		// Bound before the payload, so a later equal scalar becomes a back-reference; e.g. the
		// same Integer value in two fields is written once.
		if (isPrimitive(clazz)) {
			objs.put(hashcode, other);
			byte[] ff = null;
			if (clazz.equals(Integer.class)) {
				ff = BitUtils.int2Bytes((int) other);
			} else if (clazz.equals(Character.class)) {
				ff = BitUtils.char2Bytes((char) other);
			} else if (clazz.equals(Short.class)) {
				ff = BitUtils.short2Bytes((short) other);
			} else if (clazz.equals(Long.class)) {
				ff = BitUtils.long2Bytes((long) other);
			} else if (clazz.equals(Float.class)) {
				ff = BitUtils.float2Bytes((float) other);
			} else if (clazz.equals(Double.class)) {
				ff = BitUtils.double2Bytes((double) other);
			} else if (clazz.equals(Byte.class)) {
				// A Byte needs no helper: its single raw byte is the payload, and the reader takes
				// objbytes[0].
				ff = new byte[] { (byte) other };
			} else if (clazz.equals(Boolean.class)) {
				ff = BitUtils.boolean2Bytes((boolean) other);
			}
			mOutputStream.write(intToByte(ff.length));
			mOutputStream.write(ff);
		} else if (clazz.equals(String.class)) {
			objs.put(hashcode, other);
			byte[] ff = ((String) other).getBytes(StandardCharsets.UTF_8);
			mOutputStream.write(intToByte(ff.length));
			mOutputStream.write(ff);
		} else if (clazz.equals(Class.class)) {
			objs.put(hashcode, other);
			Class<?> mcls = (Class<?>) other;
			byte[] ff = mcls.getName().getBytes(StandardCharsets.UTF_8);
			mOutputStream.write(intToByte(ff.length));
			mOutputStream.write(ff);
		} else if (clazz.isArray()) {
			objs.put(hashcode, other);
			if (other instanceof byte[]) {
				byte[] ff = (byte[]) other;
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof short[]) {
				short[] ishorts = (short[]) other;
				byte[] ff = BitUtils.shorts2Bytes(ishorts);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof int[]) {
				int[] iints = (int[]) other;
				byte[] ff = BitUtils.ints2Bytes(iints);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof long[]) {
				long[] ilongs = (long[]) other;
				byte[] ff = BitUtils.longs2Bytes(ilongs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof float[]) {
				float[] ifloats = (float[]) other;
				byte[] ff = BitUtils.floats2Bytes(ifloats);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof double[]) {
				double[] idoubles = (double[]) other;
				byte[] ff = BitUtils.doubles2Bytes(idoubles);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof char[]) {
				char[] ichars = (char[]) other;
				byte[] ff = BitUtils.chars2Bytes(ichars);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof boolean[]) {
				boolean[] iboolean = (boolean[]) other;
				byte[] ff = BitUtils.booleans2Bytes(iboolean);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Byte[]) {
				Byte[] iobj = (Byte[]) other;
				byte[] ff = new byte[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					ff[i] = iobj[i];
				}
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Short[]) {
				Short[] iobj = (Short[]) other;
				short[] iobjs = new short[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					iobjs[i] = iobj[i];
				}
				byte[] ff = BitUtils.shorts2Bytes(iobjs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Integer[]) {
				Integer[] iobj = (Integer[]) other;
				int[] iobjs = new int[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					iobjs[i] = iobj[i];
				}
				byte[] ff = BitUtils.ints2Bytes(iobjs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Long[]) {
				Long[] iobj = (Long[]) other;
				long[] iobjs = new long[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					iobjs[i] = iobj[i];
				}
				byte[] ff = BitUtils.longs2Bytes(iobjs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Float[]) {
				Float[] iobj = (Float[]) other;
				float[] iobjs = new float[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					iobjs[i] = iobj[i];
				}
				byte[] ff = BitUtils.floats2Bytes(iobjs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Double[]) {
				Double[] iobj = (Double[]) other;
				double[] iobjs = new double[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					iobjs[i] = iobj[i];
				}
				byte[] ff = BitUtils.doubles2Bytes(iobjs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Character[]) {
				Character[] iobj = (Character[]) other;
				char[] iobjs = new char[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					iobjs[i] = iobj[i];
				}
				byte[] ff = BitUtils.chars2Bytes(iobjs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else if (other instanceof Boolean[]) {
				Boolean[] iobj = (Boolean[]) other;
				boolean[] iobjs = new boolean[iobj.length];
				for (int i = 0; i < iobj.length; i++) {
					iobjs[i] = iobj[i];
				}
				byte[] ff = BitUtils.booleans2Bytes(iobjs);
				mOutputStream.write(intToByte(ff.length));
				mOutputStream.write(ff);
			} else {
				int len = Array.getLength(other);
				mOutputStream.write(intToByte(len));
				for (int i = 0; i < len; i++) {
					Object obj = Array.get(other, i);
					if (obj == null) {
						mOutputStream.write(intToByte(0));
						continue;
					}
					enObject(obj, mOutputStream, hashs, objs, mfields);
				}
			}
		} else if (clazz.isEnum()) {
			objs.put(hashcode, other);
			byte[] ff = ((Enum<?>) other).name().getBytes(StandardCharsets.UTF_8);
			mOutputStream.write(intToByte(ff.length));
			mOutputStream.write(ff);
		} else {
			_serialize(other, mOutputStream, hashs, objs, mfields);
		}
	}

	// Input counterpart of getBufferedOutputStream: adds a 1 MiB buffer unless the stream already
	// is a BufferedInputStream.
	public static InputStream getBufferedInputStream(InputStream mInputStream) {
		if (mInputStream instanceof BufferedInputStream)
			return mInputStream;
		return new BufferedInputStream(mInputStream, 1024 * 1024);
	}

	public static <T> T deserialize(byte[] bytes, String key) throws Throwable {
		return deserialize(bytes, true, key);
	}

	// Undoes the byte-array serialize. For a non-empty key the bytes are cloned first, so the
	// caller's array is never changed, and then both XOR passes are applied. With a null or empty
	// key nothing is cloned or changed, and the bytes are read as plain data.
	public static <T> T deserialize(byte[] bytes, boolean isCompression, String key) throws Throwable {
		if (key != null && !key.isEmpty()) {
			bytes = bytes.clone();
			endeData(bytes, "bug");
		}
		endeData(bytes, key);
		return deserialize(bytes, isCompression);
	}

	public static <T> T deserialize(byte[] bytes) throws Throwable {
		return deserialize(bytes, true);
	}

	public static <T> T deserialize(byte[] bytes, boolean isCompression) throws Throwable {
		// Passing a BufferedInputStream with the default buffer size means getBufferedInputStream
		// keeps it rather than adding a 1 MiB buffer.
		InputStream mInputStream = new BufferedInputStream(new ByteArrayInputStream(bytes));
		T tt = deserialize(mInputStream, isCompression);
		mInputStream.close();
		return tt;
	}

	public static <T> T deserialize(InputStream mInputStream, String key) throws Throwable {
		return deserialize(mInputStream, true, key);
	}

	// Reads data written by the keyed OutputStream overloads: MInputStream XORs each byte with the
	// key's value before inflation, matching MOutputStream, which XORed after compression.
	public static <T> T deserialize(InputStream mInputStream, boolean isCompression, String key) throws Throwable {
		mInputStream = new MInputStream(mInputStream, key);
		return deserialize(mInputStream, isCompression);
	}

	public static <T> T deserialize(InputStream mInputStream) throws Throwable {
		return deserialize(mInputStream, true);
	}

	// Core reader, mirroring serialize(Object, OutputStream, boolean): hashs maps class ids to
	// names, objs maps object ids to rebuilt objects, and mfields caches field sets per class id.
	// The compression flag must match the writer's, because the Inflater expects Deflate data. The
	// caller's stream is not closed.
	public static <T> T deserialize(InputStream mInputStream, boolean isCompression) throws Throwable {
		LinkedHashMap<Integer, String> hashs = new LinkedHashMap<>();
		LinkedHashMap<Integer, Object> objs = new LinkedHashMap<>();
		LinkedHashMap<Integer, LinkedHashSet<Field>> mfields = new LinkedHashMap<>();
		// Root of a singly linked list of deferred field assignments, to which _deserialize
		// appends at the tail. The root holds no object and an empty field set, so processing it
		// sets nothing.
		Data mData = new Data(null, null, 0, new LinkedHashSet<Field>(), null);
		mInputStream = getBufferedInputStream(mInputStream);
		Inflater mInflater = null;
		if (isCompression) {
			mInflater = new Inflater();
			mInputStream = new InflaterInputStream(mInputStream, mInflater);
			mInputStream = getBufferedInputStream(mInputStream);
		}
		// An empty stream yields null, since readLength returns 0 at end of stream.
		T tt = _deserialize(mInputStream, hashs, objs, mData, mfields);
		if (mInflater != null) {
			mInflater.end();
		}
		// resolve field references that pointed to objects not yet read at that time
		while (true) {
			// Walks the list in append order. A node whose id is still unbound is skipped, leaving
			// that field at its allocated default.
			int mhash = mData.getHash();
			if (objs.containsKey(mhash)) {
				Object fobj = objs.get(mhash);
				setField(mData.getObject(), mData.getFields(), mData.getName(), mData.getType(), fobj);
			}
			Data parent = mData.getParent();
			if (parent == null) {
				break;
			}
			mData = parent;
		}
		hashs.clear();
		objs.clear();
		mfields.clear();
		return tt;
	}

	// Reads one record and returns the rebuilt value. It reads the header, resolves '#' through
	// hashs and '@' through objs, then branches on the class as the writer did: scalars, strings,
	// classes, arrays, enums, collections with a public no-argument constructor, and plain objects
	// allocated without a constructor and filled field by field. Each branch binds its result
	// under the record's object id unless that id is already bound.
	private static <T> T _deserialize(InputStream mInputStream, LinkedHashMap<Integer, String> hashs,
			LinkedHashMap<Integer, Object> objs, Data mData, LinkedHashMap<Integer, LinkedHashSet<Field>> mfields)
			throws Throwable {
		if (mInputStream == null)
			return null;
		// A zero length means null, whether written as such or hit at end of stream.
		int length = readLength(mInputStream);
		if (length == 0)
			return null;
		byte[] bytes = read(mInputStream, length);
		String cname = new String(bytes, StandardCharsets.UTF_8);
		// A class id is stored only on first sight, so a later '#' or '@' record never overwrites
		// the name it points to.
		int hashc = readLength(mInputStream);
		if (!hashs.containsKey(hashc)) {
			hashs.put(hashc, cname);
		}
		// Neither '@' nor '#' can appear in a Java class name, so a one-byte name holding either
		// is always a flag.
		if (bytes.length == 1) {
			if (bytes[0] == class_reference_flag[0]) {
				cname = hashs.get(hashc);
			}
			// A back-reference returns whatever is bound to the id, or null if nothing is bound
			// yet; this path queues nothing.
			if (bytes[0] == reference_flag[0]) {
				int hashcode = readLength(mInputStream);
				Object obj = objs.get(hashcode);
				return (T) obj;
			}
		}
		// Resolved through the static cache, Class.forName and the registered loaders; an unknown
		// name throws.
		Class<?> clazz = findClass(cname);
		int hashcode = readLength(mInputStream);
		if (isPrimitive(clazz)) {
			Object obj = null;
			length = readLength(mInputStream);
			byte[] objbytes = read(mInputStream, length);
			if (clazz.equals(Character.class)) {
				obj = BitUtils.bytes2Char(objbytes);
			} else if (clazz.equals(Boolean.class)) {
				obj = BitUtils.bytes2Boolean(objbytes);
			} else if (clazz.equals(Byte.class)) {
				obj = objbytes[0];
			} else if (clazz.equals(Short.class)) {
				obj = BitUtils.bytes2Short(objbytes);
			} else if (clazz.equals(Integer.class)) {
				obj = BitUtils.bytes2Int(objbytes);
			} else if (clazz.equals(Long.class)) {
				obj = BitUtils.bytes2Long(objbytes);
			} else if (clazz.equals(Float.class)) {
				obj = BitUtils.bytes2Float(objbytes);
			} else if (clazz.equals(Double.class)) {
				obj = BitUtils.bytes2Double(objbytes);
			}
			// The payload length is read from the stream and used as given; the Byte branch uses
			// only the first byte.
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		} else if (clazz.equals(String.class)) {
			length = readLength(mInputStream);
			byte[] strings = read(mInputStream, length);
			String obj = length == 0 ? "" : new String(strings, StandardCharsets.UTF_8);
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		} else if (clazz.equals(Class.class)) {
			length = readLength(mInputStream);
			byte[] strings = read(mInputStream, length);
			Class<?> obj = findClass(new String(strings, StandardCharsets.UTF_8));
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		} else if (clazz.isArray()) {
			if (clazz.equals(byte[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = bytes2;
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(short[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = BitUtils.bytes2Shorts(bytes2);
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(int[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = BitUtils.bytes2Ints(bytes2);
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(long[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = BitUtils.bytes2Longs(bytes2);
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(float[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = BitUtils.bytes2Floats(bytes2);
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(double[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = BitUtils.bytes2Doubles(bytes2);
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(char[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = BitUtils.bytes2Chars(bytes2);
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(boolean[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = BitUtils.bytes2Booleans(bytes2);
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if(clazz.equals(Byte[].class)){
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				Object obj = new Byte[bytes2.length];
				for (int i = 0;i < bytes2.length;i ++) {
					((Byte[])obj)[i] = bytes2[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if (clazz.equals(Short[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				short[] bytes3 = BitUtils.bytes2Shorts(bytes2);
				Object obj = new Short[bytes3.length];
				for (int i = 0;i < bytes3.length;i ++) {
					((Short[])obj)[i] = bytes3[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if(clazz.equals(Integer[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				int[] bytes3 = BitUtils.bytes2Ints(bytes2);
				Object obj = new Integer[bytes3.length];
				for (int i = 0;i < bytes3.length;i ++) {
					((Integer[])obj)[i] = bytes3[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if(clazz.equals(Long[].class)){
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				long[] bytes3 = BitUtils.bytes2Longs(bytes2);
				Object obj = new Long[bytes3.length];
				for (int i = 0;i < bytes3.length;i ++) {
					((Long[])obj)[i] = bytes3[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if(clazz.equals(Float[].class)){
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				float[] bytes3 = BitUtils.bytes2Floats(bytes2);
				Object obj = new Float[bytes3.length];
				for (int i = 0;i < bytes3.length;i ++) {
					((Float[])obj)[i] = bytes3[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if(clazz.equals(Double[].class)) {
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				double[] bytes3 = BitUtils.bytes2Doubles(bytes2);
				Object obj = new Double[bytes3.length];
				for (int i = 0;i < bytes3.length;i ++) {
					((Double[])obj)[i] = bytes3[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if(clazz.equals(Character[].class)){
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				char[] bytes3 = BitUtils.bytes2Chars(bytes2);
				Object obj = new Character[bytes3.length];
				for (int i = 0;i < bytes3.length;i ++) {
					((Character[])obj)[i] = bytes3[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			} else if(clazz.equals(Boolean[].class)){
				length = readLength(mInputStream);
				byte[] bytes2 = read(mInputStream, length);
				boolean[] bytes3 = BitUtils.bytes2Booleans(bytes2);
				Object obj = new Boolean[bytes3.length];
				for (int i = 0;i < bytes3.length;i ++) {
					((Boolean[])obj)[i] = bytes3[i];
				}
				if (!objs.containsKey(hashcode)) {
					objs.put(hashcode, obj);
				}
				return (T) obj;
			}
			// Other arrays, such as String[] or Object[], are read element by element in deObject,
			// which takes the component type from cname.
			Object obj = deObject(cname, mInputStream, hashs, objs, mData, mfields);
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		} else if (clazz.isEnum()) {
			length = readLength(mInputStream);
			byte[] strings = read(mInputStream, length);
			Object obj = Enum.valueOf((Class<Enum>) clazz, new String(strings, StandardCharsets.UTF_8));
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		}
		// A collection without a public no-argument constructor skips these branches and is read
		// field by field, matching how the writer handled it.
		Constructor<?> mconstructor = null;
		try {
			mconstructor = clazz.getConstructor();
		} catch (Throwable e) {
		}
		Object obj = null;
		// The body is the Object[] record the writer produced; a new instance from the public
		// no-argument constructor receives the elements in written order. The collection is bound
		// only after its elements are read, so an element pointing back at it cannot be resolved
		// yet.
		if (List.class.isAssignableFrom(clazz) && mconstructor != null) {
			obj = _deserialize(mInputStream, hashs, objs, mData, mfields);
			Object[] array = (Object[]) obj;
			List list = (List<?>) mconstructor.newInstance();
			int index = 0;
			while (index < array.length) {
				list.add(array[index++]);
			}
			obj = list;
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		} else if (Collection.class.isAssignableFrom(clazz) && mconstructor != null) {
			obj = _deserialize(mInputStream, hashs, objs, mData, mfields);
			Object[] array = (Object[]) obj;
			Collection<Object> list = (Collection<Object>) mconstructor.newInstance();
			int index = 0;
			while (index < array.length) {
				list.add(array[index++]);
			}
			obj = list;
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		} else if (Map.class.isAssignableFrom(clazz) && mconstructor != null) {
			obj = _deserialize(mInputStream, hashs, objs, mData, mfields);
			Object[] array = (Object[]) obj;
			Map<Object, Object> map = (Map<Object, Object>) mconstructor.newInstance();
			int index = 0;
			// The two index++ expressions run left to right, taking a key and then its value, e.g.
			// [a, 1, b, 2] gives a=1 and b=2.
			while (index < array.length) {
				map.put(array[index++], array[index++]);
			}
			obj = map;
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, obj);
			}
			return (T) obj;
		}
		// allocateInstance creates the object with every field at its zero value; no constructor
		// or field initializer runs.
		obj = classToObject(clazz);
		// If the id is already bound, the earlier instance is returned and only the field-count
		// word is consumed.
		if (objs.containsKey(hashcode)) {
			readLength(mInputStream);
			return (T) objs.get(hashcode);
		}
		// Bound before its fields are read, as on the writer side, so a field that cycles back to
		// this object resolves from objs.
		objs.put(hashcode, obj);
		LinkedHashSet<Field> fs = null;
		if (mfields.containsKey(hashc)) {
			fs = mfields.get(hashc);
		} else {
			fs = getFields(clazz);
			mfields.put(hashc, fs);
		}
		// Number of non-null instance fields the writer emitted.
		int size = readLength(mInputStream);
		for (int i = 0; i < size; i++) {
			int nL = readLength(mInputStream);
			String fname = new String(read(mInputStream, nL), StandardCharsets.UTF_8);
			// The declared type arrives as a Class record, or as an '@' record when the same Class
			// object was written earlier.
			Class<?> type = _deserialize(mInputStream, hashs, objs, mData, mfields);
			// The value's header is read inline rather than by a nested _deserialize, so scalar,
			// string, array and enum payloads can be decoded directly.
			int cLength = readLength(mInputStream);
			byte[] cname2bytes = read(mInputStream, cLength);
			cname = new String(cname2bytes, StandardCharsets.UTF_8);
			hashc = readLength(mInputStream);
			if (!hashs.containsKey(hashc)) {
				hashs.put(hashc, cname);
			}
			if (cname2bytes.length == 1) {
				if (cname2bytes[0] == class_reference_flag[0]) {
					cname = hashs.get(hashc);
				}
				// Back-reference value: set now if the id is bound, otherwise appended to the
				// deferred list. For example, a field inside a list element that points back to
				// the list lands in the queue, because the list is bound only after all its
				// elements are read.
				if (cname2bytes[0] == reference_flag[0]) {
					nL = readLength(mInputStream);
					if (objs.containsKey(nL)) {
						setField(obj, fs, fname, type, objs.get(nL));
					} else {
						// referenced object not read yet: queue the field to be set at the end
						Data data = new Data(obj, fname, nL, fs, type);
						// Walks to the tail so deferred assignments are applied in stream order.
						Data parent = mData;
						while (true) {
							Data p = parent.getParent();
							if (p == null) {
								parent.setParent(data);
								break;
							}
							parent = p;
						}
					}
					continue;
				}
			}
			Class<?> fieldType = findClass(cname);
			// nL is reused here to hold the value's object id.
			nL = readLength(mInputStream);
			Object fvalue = null;
			if (fieldType.isArray()) {
				if (fieldType.equals(byte[].class)) {
					length = readLength(mInputStream);
					fvalue = read(mInputStream, length);
				} else if (fieldType.equals(short[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = BitUtils.bytes2Shorts(bytes2);
				} else if (fieldType.equals(int[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = BitUtils.bytes2Ints(bytes2);
				} else if (fieldType.equals(long[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = BitUtils.bytes2Longs(bytes2);
				} else if (fieldType.equals(float[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = BitUtils.bytes2Floats(bytes2);
				} else if (fieldType.equals(double[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = BitUtils.bytes2Doubles(bytes2);
				} else if (fieldType.equals(char[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = BitUtils.bytes2Chars(bytes2);
				} else if (fieldType.equals(boolean[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = BitUtils.bytes2Booleans(bytes2);
				} else if(fieldType.equals(Byte[].class)){
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					fvalue = new Byte[bytes2.length];
					for (int i2 = 0;i2 < bytes2.length;i2 ++) {
						((Byte[])fvalue)[i2] = bytes2[i2];
					}
				} else if (fieldType.equals(Short[].class)) {
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					short[] bytes3 = BitUtils.bytes2Shorts(bytes2);
					fvalue = new Short[bytes3.length];
					for (int i2 = 0;i2 < bytes3.length;i2 ++) {
						((Short[])fvalue)[i2] = bytes3[i2];
					}
				} else if(fieldType.equals(Integer[].class)){
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					int[] bytes3 = BitUtils.bytes2Ints(bytes2);
					fvalue = new Integer[bytes3.length];
					for (int i2 = 0;i2 < bytes3.length;i2 ++) {
						((Integer[])fvalue)[i2] = bytes3[i2];
					}
				} else if(fieldType.equals(Long[].class)){
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					long[] bytes3 = BitUtils.bytes2Longs(bytes2);
					fvalue = new Long[bytes3.length];
					for (int i2 = 0;i2 < bytes3.length;i2 ++) {
						((Long[])fvalue)[i2] = bytes3[i2];
					}
				} else if(fieldType.equals(Float[].class)){
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					float[] bytes3 = BitUtils.bytes2Floats(bytes2);
					fvalue = new Float[bytes3.length];
					for (int i2 = 0;i2 < bytes3.length;i2 ++) {
						((Float[])fvalue)[i2] = bytes3[i2];
					}
				} else if(fieldType.equals(Double[].class)){
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					double[] bytes3 = BitUtils.bytes2Doubles(bytes2);
					fvalue = new Double[bytes3.length];
					for (int i2 = 0;i2 < bytes3.length;i2 ++) {
						((Double[])fvalue)[i2] = bytes3[i2];
					}
				} else if(fieldType.equals(Character[].class)){
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					char[] bytes3 = BitUtils.bytes2Chars(bytes2);
					fvalue = new Character[bytes3.length];
					for (int i2 = 0;i2 < bytes3.length;i2 ++) {
						((Character[])fvalue)[i2] = bytes3[i2];
					}
				} else if(fieldType.equals(Boolean[].class)){
					length = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, length);
					boolean[] bytes3 = BitUtils.bytes2Booleans(bytes2);
					fvalue = new Boolean[bytes3.length];
					for (int i2 = 0;i2 < bytes3.length;i2 ++) {
						((Boolean[])fvalue)[i2] = bytes3[i2];
					}
				} else {
					// Arrays of other types are read element by element; cname holds the array's
					// class name, such as [Ljava.lang.String;.
					fvalue = deObject(cname, mInputStream, hashs, objs, mData, mfields);
				}
			} else if (isPrimitive(fieldType)) {
				length = readLength(mInputStream);
				byte[] b = read(mInputStream, length);
				if (fieldType.equals(Character.class)) {
					fvalue = BitUtils.bytes2Char(b);
				} else if (fieldType.equals(Boolean.class)) {
					fvalue = BitUtils.bytes2Boolean(b);
				} else if (fieldType.equals(Byte.class)) {
					fvalue = b[0];
				} else if (fieldType.equals(Short.class)) {
					fvalue = BitUtils.bytes2Short(b);
				} else if (fieldType.equals(Integer.class)) {
					fvalue = BitUtils.bytes2Int(b);
				} else if (fieldType.equals(Long.class)) {
					fvalue = BitUtils.bytes2Long(b);
				} else if (fieldType.equals(Float.class)) {
					fvalue = BitUtils.bytes2Float(b);
				} else if (fieldType.equals(Double.class)) {
					fvalue = BitUtils.bytes2Double(b);
				}
			} else if (fieldType.equals(String.class)) {
				length = readLength(mInputStream);
				byte[] strings = read(mInputStream, length);
				fvalue = length == 0 ? "" : new String(strings, StandardCharsets.UTF_8);
			} else if (fieldType.equals(Class.class)) {
				length = readLength(mInputStream);
				byte[] strings = read(mInputStream, length);
				fvalue = findClass(new String(strings, StandardCharsets.UTF_8));
			} else if (fieldType.isEnum()) {
				length = readLength(mInputStream);
				byte[] strings = read(mInputStream, length);
				fvalue = Enum.valueOf((Class<Enum>) fieldType, new String(strings, StandardCharsets.UTF_8));
			} else {
				// Plain objects were written with a second header by _serialize, and this nested
				// call reads it.
				fvalue = _deserialize(mInputStream, hashs, objs, mData, mfields);
			}
			// Only an unbound id is bound, so the first value for an id wins; for plain objects
			// the nested call has already bound it.
			if (!objs.containsKey(nL)) {
				objs.put(nL, fvalue);
			}
			// The field is matched by name and exact declared type; if none matches, the value is
			// dropped without error.
			setField(obj, fs, fname, type, fvalue);
		}
		return (T) obj;
	}

	// Reads an array whose element type is a reference or nested array: the element count, then
	// each element record, stored into a new array whose component type comes from cname. A zero
	// length means a null element. A back-reference to an unbound id also leaves its slot null,
	// since nothing is queued here.
	private static Object deObject(String cname, InputStream mInputStream, LinkedHashMap<Integer, String> hashs,
			LinkedHashMap<Integer, Object> objs, Data mData, LinkedHashMap<Integer, LinkedHashSet<Field>> mfields)
			throws Throwable {
		int length = readLength(mInputStream);
		String className;
		if (cname.startsWith("[L")) {
			className = cname.substring(2).replace(";", "");
		} else {
			className = cname.substring(1);
		}
		Class<?> componentType = null;
		switch (className) {
		case "S":
			componentType = short.class;
			break;
		case "B":
			componentType = byte.class;
			break;
		case "F":
			componentType = float.class;
			break;
		case "J":
			componentType = long.class;
			break;
		case "I":
			componentType = int.class;
			break;
		case "Z":
			componentType = boolean.class;
			break;
		case "D":
			componentType = double.class;
			break;
		case "C":
			componentType = char.class;
			break;
		case "V":
			componentType = void.class;
			break;
		default:
			componentType = findClass(className);
		}
		// The caller binds this array only after it returns, so its elements cannot refer back to
		// it by id yet.
		Object array = Array.newInstance(componentType, length);
		for (int i = 0; i < length; i++) {
			int clength = readLength(mInputStream);
			if (clength == 0) {
				Array.set(array, i, null);
				continue;
			}
			byte[] bytes = read(mInputStream, clength);
			cname = new String(bytes, StandardCharsets.UTF_8);
			int hashc = readLength(mInputStream);
			if (!hashs.containsKey(hashc)) {
				hashs.put(hashc, cname);
			}
			if (bytes.length == 1) {
				if (bytes[0] == class_reference_flag[0]) {
					cname = hashs.get(hashc);
				}
				if (bytes[0] == reference_flag[0]) {
					int hashcode = readLength(mInputStream);
					if (objs.containsKey(hashcode)) {
						Array.set(array, i, objs.get(hashcode));
					}
					continue;
				}
			}
			// Here the object id is read before the class is resolved, unlike in _deserialize; the
			// byte order of the stream is the same either way.
			int hashcode = readLength(mInputStream);
			Class<?> fieldType = findClass(cname);
			Object fvalue = null;
			if (isPrimitive(fieldType)) {
				clength = readLength(mInputStream);
				// A zero payload length leaves the element null instead of failing on b[0].
				if (clength > 0) {
					byte[] b = read(mInputStream, clength);
					if (fieldType.equals(Character.class)) {
						fvalue = BitUtils.bytes2Char(b);
					} else if (fieldType.equals(Boolean.class)) {
						fvalue = BitUtils.bytes2Boolean(b);
					} else if (fieldType.equals(Byte.class)) {
						fvalue = b[0];
					} else if (fieldType.equals(Short.class)) {
						fvalue = BitUtils.bytes2Short(b);
					} else if (fieldType.equals(Integer.class)) {
						fvalue = BitUtils.bytes2Int(b);
					} else if (fieldType.equals(Long.class)) {
						fvalue = BitUtils.bytes2Long(b);
					} else if (fieldType.equals(Float.class)) {
						fvalue = BitUtils.bytes2Float(b);
					} else if (fieldType.equals(Double.class)) {
						fvalue = BitUtils.bytes2Double(b);
					}
				}
			} else if (fieldType.equals(String.class)) {
				clength = readLength(mInputStream);
				byte[] strings = read(mInputStream, clength);
				fvalue = clength == 0 ? "" : new String(strings, StandardCharsets.UTF_8);
			} else if (fieldType.isArray()) {
				if (fieldType.equals(byte[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = bytes2;
				} else if (fieldType.equals(short[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = BitUtils.bytes2Shorts(bytes2);
				} else if (fieldType.equals(int[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = BitUtils.bytes2Ints(bytes2);
				} else if (fieldType.equals(long[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = BitUtils.bytes2Longs(bytes2);
				} else if (fieldType.equals(float[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = BitUtils.bytes2Floats(bytes2);
				} else if (fieldType.equals(double[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = BitUtils.bytes2Doubles(bytes2);
				} else if (fieldType.equals(char[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = BitUtils.bytes2Chars(bytes2);
				} else if (fieldType.equals(boolean[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = BitUtils.bytes2Booleans(bytes2);
				} else if(fieldType.equals(Byte[].class)){
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					fvalue = new Byte[bytes2.length];
					for (int j = 0;j < bytes2.length;j ++) {
						((Byte[])fvalue)[j] = bytes2[j];
					}
				} else if (fieldType.equals(Short[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					short[] bytes3 = BitUtils.bytes2Shorts(bytes2);
					fvalue = new Short[bytes3.length];
					for (int j = 0;j < bytes3.length;j ++) {
						((Short[])fvalue)[j] = bytes3[j];
					}
				} else if(fieldType.equals(Integer[].class)) {
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					int[] bytes3 = BitUtils.bytes2Ints(bytes2);
					fvalue = new Integer[bytes3.length];
					for (int j = 0;j < bytes3.length;j ++) {
						((Integer[])fvalue)[j] = bytes3[j];
					}
				} else if(fieldType.equals(Long[].class)){
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					long[] bytes3 = BitUtils.bytes2Longs(bytes2);
					fvalue = new Long[bytes3.length];
					for (int j = 0;j < bytes3.length;j ++) {
						((Long[])fvalue)[j] = bytes3[j];
					}
				} else if(fieldType.equals(Float[].class)){
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					float[] bytes3 = BitUtils.bytes2Floats(bytes2);
					fvalue = new Float[bytes3.length];
					for (int j = 0;j < bytes3.length;j ++) {
						((Float[])fvalue)[j] = bytes3[j];
					}
				} else if(fieldType.equals(Double[].class)){
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					double[] bytes3 = BitUtils.bytes2Doubles(bytes2);
					fvalue = new Double[bytes3.length];
					for (int j = 0;j < bytes3.length;j ++) {
						((Double[])fvalue)[j] = bytes3[j];
					}
				} else if(fieldType.equals(Character[].class)){
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					char[] bytes3 = BitUtils.bytes2Chars(bytes2);
					fvalue = new Character[bytes3.length];
					for (int j = 0;j < bytes3.length;j ++) {
						((Character[])fvalue)[j] = bytes3[j];
					}
				} else if(fieldType.equals(Boolean[].class)){
					clength = readLength(mInputStream);
					byte[] bytes2 = read(mInputStream, clength);
					boolean[] bytes3 = BitUtils.bytes2Booleans(bytes2);
					fvalue = new Boolean[bytes3.length];
					for (int j = 0;j < bytes3.length;j ++) {
						((Boolean[])fvalue)[j] = bytes3[j];
					}
				} else {
					fvalue = deObject(cname, mInputStream, hashs, objs, mData, mfields);
				}
			} else if (fieldType.equals(Class.class)) {
				clength = readLength(mInputStream);
				byte[] strings = read(mInputStream, clength);
				fvalue = findClass(new String(strings, StandardCharsets.UTF_8));
			} else if (fieldType.isEnum()) {
				clength = readLength(mInputStream);
				byte[] strings = read(mInputStream, clength);
				fvalue = Enum.valueOf((Class<Enum>) fieldType, new String(strings, StandardCharsets.UTF_8));
			} else {
				fvalue = _deserialize(mInputStream, hashs, objs, mData, mfields);
			}
			if (!objs.containsKey(hashcode)) {
				objs.put(hashcode, fvalue);
			}
			Array.set(array, i, fvalue);
		}
		return array;
	}

	// Assigns the first field in fs whose name equals name and whose type is exactly type
	// (compared with ==, so int and Integer differ); with no match nothing is set.
	private static void setField(Object thisObj, LinkedHashSet<Field> fs, String name, Class<?> type, Object object)
			throws Throwable {
		for (Field f : fs) {
			if (f.getName().equals(name) && f.getType() == type) {
				f.set(thisObj, object);
				break;
			}
		}
	}

	// Null and already-registered loaders are ignored; registration order is lookup order.
	public static void addClassLoader(ClassLoader mClassLoader) {
		if (mClassLoader == null || loaders.contains(mClassLoader)) {
			return;
		}
		loaders.add(mClassLoader);
	}

	public static void removeClassLoader(ClassLoader mClassLoader) {
		loaders.remove(mClassLoader);
	}

	public static void clearClassLoader() {
		loaders.clear();
	}

	// Returns the live set, so changes made through it affect later lookups.
	public static LinkedHashSet<ClassLoader> getClassLoaders() {
		return loaders;
	}

	// Resolves a class name by trying the cache, then primitive keywords, then Class.forName from
	// this class's loader, then each registered loader in order. The first hit is cached for every
	// later call. If all fail, a plain Throwable naming the class is thrown.
	private static Class<?> findClass(String name) throws Throwable {
		if (classesByName.containsKey(name)) {
			return classesByName.get(name);
		}
		Class<?> mClass = null;
		if (!name.contains(".")) {
			switch (name) {
			case "short":
				mClass = short.class;
				break;
			case "int":
				mClass = int.class;
				break;
			case "long":
				mClass = long.class;
				break;
			case "float":
				mClass = float.class;
				break;
			case "boolean":
				mClass = boolean.class;
				break;
			case "char":
				mClass = char.class;
				break;
			case "double":
				mClass = double.class;
				break;
			case "byte":
				mClass = byte.class;
				break;
			case "void":
				mClass = void.class;
				break;
			}
		}
		if (mClass == null) {
			try {
				mClass = Class.forName(name);
			} catch (Throwable e) {
			}
		}
		if (mClass == null) {
			// The first loader that returns a class ends the search; a loader that throws is
			// skipped.
			for (ClassLoader mClassLoader : loaders) {
				try {
					mClass = mClassLoader.loadClass(name);
				} catch (Throwable e) {
				}
				if (mClass != null) {
					break;
				}
			}
		}
		if (mClass == null) {
			throw new Throwable(String.format("No Class '%s' Is Find.", name));
		}
		classesByName.put(name, mClass);
		return mClass;
	}

	// True for the eight wrapper classes and for primitive class objects such as int.class; String
	// is not included.
	private static boolean isPrimitive(Class<?> clazz) {
		boolean is = false;
		for (Class<?> c : boxedClasses) {
			if (c.equals(clazz)) {
				is = true;
				break;
			}
		}
		return is || clazz.isPrimitive();
	}

	// Reads exactly size bytes unless the stream ends: an immediate end returns null, an end part
	// way returns a shorter array, and size 0 returns an empty array without touching the stream.
	// The loop is needed because one read call may return fewer bytes than requested.
	private static byte[] read(InputStream mInputStream, int size) throws Throwable {
		if (size == 0) {
			return new byte[0];
		}
		byte[] bytes = new byte[size];
		int length = mInputStream.read(bytes);
		if (length == -1) {
			return null;
		}
		while (length < size) {
			int count = mInputStream.read(bytes, length, size - length);
			if (count == -1) {
				break;
			}
			length = length + count;
		}
		if (length < size) {
			byte[] nBytes = new byte[length];
			System.arraycopy(bytes, 0, nBytes, 0, length);
			bytes = nBytes;
		}
		return bytes;
	}

	// Reads a four-byte length or id; end of stream gives 0, which callers treat as null.
	private static int readLength(InputStream mInputStream) throws Throwable {
		byte[] bytes = read(mInputStream, 4);
		if (bytes == null)
			return 0;
		return byteToInt(bytes);
	}

	// Calls Unsafe.allocateInstance reflectively on the instance found in the static block.
	private static Object classToObject(Class<?> clazz) throws Throwable {
		return allocateInstance.invoke(unsafe, clazz);
	}

	// Input wrapper that XORs bytes as they are read; XOR is its own inverse, so with the same key
	// it undoes MOutputStream.
	private static class MInputStream extends InputStream {
		private InputStream mInputStream;
		private String key;

		public MInputStream(InputStream mInputStream, String key) {
			this.mInputStream = mInputStream;
			this.key = key;
		}

		@Override
		public int read() throws IOException {
			int integer = mInputStream.read();
			if (integer == -1) {
				return integer;
			}
			byte[] bT = new byte[] { (byte) integer };
			endeData(bT, key);
			// Masking keeps the result in 0..255, so a decoded 0xFF byte is not mistaken for end
			// of stream (-1).
			return bT[0] & 0xff;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			// Only the bytes actually read are decoded; a result of 0 or -1 leaves the buffer
			// untouched.
			int integer = mInputStream.read(buffer, byteOffset, byteCount);
			if (integer > 0)
				endeData(buffer, byteOffset, byteOffset + integer, key);
			return integer;
		}

		@Override
		public void reset() throws IOException {
			mInputStream.reset();
		}

		@Override
		public long skip(long byteCount) throws IOException {
			return mInputStream.skip(byteCount);
		}

		@Override
		public boolean markSupported() {
			return mInputStream.markSupported();
		}

		@Override
		public void mark(int readlimit) {
			mInputStream.mark(readlimit);
		}

		@Override
		public int available() throws IOException {
			return mInputStream.available();
		}

		@Override
		public void close() throws IOException {
			mInputStream.close();
		}
	}

	// Node of the deferred-assignment list: the object to patch, the field name and declared type,
	// the field set to search, and the id of the value to assign once that id is bound.
	private static class Data {

		private Object object;
		private int hash;
		private String name;
		private Class<?> type;
		private LinkedHashSet<Field> fields;
		private Data parent;

		public Data(Object object, String name, int hash, LinkedHashSet<Field> fields, Class<?> type) {
			this(object, name, hash, fields, type, null);
		}

		public Data(Object object, String name, int hash, LinkedHashSet<Field> fields, Class<?> type, Data parent) {
			this.object = object;
			this.name = name;
			this.hash = hash;
			this.fields = fields;
			this.type = type;
			this.parent = parent;
		}

		public Object getObject() {
			return object;
		}

		public void setObject(Object object) {
			this.object = object;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getHash() {
			return hash;
		}

		public void setHash(int hash) {
			this.hash = hash;
		}

		public Data getParent() {
			return parent;
		}

		public void setParent(Data parent) {
			this.parent = parent;
		}

		public LinkedHashSet<Field> getFields() {
			return fields;
		}

		public void setFields(LinkedHashSet<Field> fields) {
			this.fields = fields;
		}

		public Class<?> getType() {
			return type;
		}

		public void setType(Class<?> type) {
			this.type = type;
		}

		/**
		 * Two nodes are equal when they wait for the same id.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof Data))
				return false;
			return ((Data) obj).getHash() == getHash();
		}
	}

	// Output wrapper that XORs each byte with the key's value before passing it on.
	private static class MOutputStream extends OutputStream {
		private OutputStream mOutputStream;
		private String key;

		public MOutputStream(OutputStream mOutputStream, String key) {
			this.mOutputStream = mOutputStream;
			this.key = key;
		}

		@Override
		public void write(int oneByte) throws IOException {
			byte[] bT = new byte[] { (byte) oneByte };
			endeData(bT, key);
			mOutputStream.write(bT[0] & 0xff);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			write(buffer, 0, buffer.length);
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			// XOR a copy: the caller's bytes stay as they are
			byte[] bT = Arrays.copyOfRange(buffer, offset, offset + count);
			endeData(bT, key);
			mOutputStream.write(bT);
		}

		@Override
		public void flush() throws IOException {
			mOutputStream.flush();
		}

		@Override
		public void close() throws IOException {
			mOutputStream.close();
		}
	}

	// The object's hash, moved on past any hash that already stands for another value
	private static int getObjectHash(Object obj, LinkedHashMap<Integer, Object> objs) {
		// Linear probing: if the natural hash h is bound to a different value, h+1, h+2 and so on
		// are tried until a free slot or an equal value turns up. For example, two unequal values
		// whose combined hash is 40 get ids 40 and 41.
		int hash = getObjectHash(obj);
		while (objs.containsKey(hash) && !Objects.equals(objs.get(hash), obj)) {
			hash++;
		}
		return hash;
	}

	private static int getObjectHash(Object obj) {
		Class<?> mClass = obj.getClass();
		// Mixing in the class name and modifiers separates values of different classes that share
		// a hashCode, such as Integer 5 and Short 5, whose hashCode is 5 for both.
		return obj.hashCode() ^ mClass.getName().hashCode() ^ mClass.getModifiers();
	}

	// readLength always reads four bytes, so int2Bytes and bytes2Int must agree on that length and
	// byte order.
	private static int byteToInt(byte[] buffer) {
		return BitUtils.bytes2Int(buffer);
	}

	private static byte[] intToByte(int i) {
		return BitUtils.int2Bytes(i);
	}

	// Pairs a field with its non-null value for one write, caching the UTF-8 name bytes and their
	// length prefix.
	private static class BugField {
		private Object thisobj;
		private Field field;
		private Object fieldobj;
		private byte[] bytes;
		private byte[] length;

		public BugField(Object thisobj, Field field, Object fieldobj) {
			this.thisobj = thisobj;
			this.field = field;
			this.fieldobj = fieldobj;
		}

		public Object getThisobj() {
			return thisobj;
		}

		public Field getField() {
			return field;
		}

		public Object getFieldobj() {
			return fieldobj;
		}

		/**
		 * Length prefix for the name bytes, computed from getBytes on first use.
		 */
		public byte[] getLength() throws Throwable {
			if (length == null) {
				length = intToByte(getBytes().length);
			}
			return length;
		}

		public byte[] getBytes() {
			if (bytes == null) {
				bytes = getField().getName().getBytes(StandardCharsets.UTF_8);
			}
			return bytes;
		}
	}

	// XORs every byte with a value derived from the key; applying it twice restores the data
	private static void endeData(byte[] data, String key) {
		endeData(data, 0, data.length, key);
	}

	// The key's bytes are reduced to one number: the sum, over each byte b at index i, of (b | i);
	// only its low eight bits affect the data. For example, key "ab" gives
	// (97|0)+(98|1)=97+99=196, so every byte in range is XORed with 196. A null or empty key
	// changes nothing.
	private static void endeData(byte[] data, int from, int to, String key) {
		if (key == null || key.isEmpty()) {
			return;
		}
		byte[] keys = key.getBytes(StandardCharsets.UTF_8);
		int salt = 0x000;
		int index = 0;
		for (byte mByte : keys) {
			salt = salt + (mByte | index++);
		}
		// Only indexes from to to-1 are changed; to is exclusive.
		for (int i = from; i < to; i++) {
			data[i] = (byte) (data[i] ^ salt);
		}
	}

	// Collects the fields ClassCache reports for the class and then each superclass, stopping
	// before Object, with subclass fields first. It accepts either an instance or a Class, so the
	// writer and reader can share it. Object itself yields an empty set.
	private static LinkedHashSet<Field> getFields(Object object) {
		Class<?> clazz = null;
		if (object instanceof Class) {
			clazz = (Class<?>) object;
		} else {
			clazz = object.getClass();
		}
		LinkedHashSet<Field> fs = new LinkedHashSet<>();
		if (clazz.equals(Object.class))
			return fs;
		fs.addAll(ClassCache.getFields(clazz));
		Class<?> p = clazz;
		// The LinkedHashSet drops a field reported twice and keeps first-seen order, which is the
		// order the writer emits fields in.
		while (true) {
			p = p.getSuperclass();
			if (p == null || p.equals(clazz) || p.equals(Object.class))
				break;
			clazz = p;
			fs.addAll(ClassCache.getFields(clazz));
		}
		return fs;
	}
}
