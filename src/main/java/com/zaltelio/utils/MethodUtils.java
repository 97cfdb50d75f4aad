/*
 * Finds and calls a static method by name. Each declared method's parameter types are checked
 * against the runtime classes of the arguments, and primitive parameters are boxed first so that
 * an Integer argument fits an int parameter.
 */
package com.zaltelio.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MethodUtils {

	/** Invokes the static method of that name whose parameters take the arguments. */
	public static Object callStaticMethod(Class<?> clazz, String name, Object... args) throws Throwable {
		// The first accepting method in getDeclaredMethods order is called, and that order is
		// unspecified, so two overloads that both accept the arguments may resolve either way.
		for (Method m : clazz.getDeclaredMethods()) {
			if (Modifier.isStatic(m.getModifiers()) && m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + name);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any reference parameter but no primitive one.
			if (args[i] == null) {
				if (types[i].isPrimitive())
					return false;
			} else if (!box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Primitive widening is not applied, so a Short argument does not fit an int parameter.
	 */
	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == long.class)
			return Long.class;
		if (type == boolean.class)
			return Boolean.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		if (type == char.class)
			return Character.class;
		if (type == float.class)
			return Float.class;
		return Double.class;
	}
}
