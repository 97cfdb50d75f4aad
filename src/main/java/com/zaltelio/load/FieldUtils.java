/*
 * Reads a named static field of a class, private or not, through reflection.
 */
package com.zaltelio.load;

import java.lang.reflect.Field;

public class FieldUtils {

	public static Object getStaticField(Class<?> clazz, String name) throws Throwable {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
