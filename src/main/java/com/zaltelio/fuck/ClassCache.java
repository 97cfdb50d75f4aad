package com.zaltelio.fuck;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The declared fields of each class, made accessible and looked up once per class.
 */
public class ClassCache {

	private static final HashMap<Class<?>, List<Field>> fields = new HashMap<>();

	public static synchronized List<Field> getFields(Class<?> clazz) {
		List<Field> list = fields.get(clazz);
		if (list == null) {
			Field[] declared = clazz.getDeclaredFields();
			for (Field f : declared) {
				f.setAccessible(true);
			}
			list = Arrays.asList(declared);
			fields.put(clazz, list);
		}
		return list;
	}
}
