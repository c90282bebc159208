/*
 * Reads a field's value by name with Spring reflection helpers. The search covers the target's
 * class and then its superclasses, and access to private fields is forced.
 */
package net.calvevia.bee.rest.admin.client.utils;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

public class FieldUtils {

	/**
	 * 读取对象(含父类)声明的字段值，字段不存在时返回null
	 */
	public static Object getFieldValue(String fieldName, Object target) {
		Field field = ReflectionUtils.findField(target.getClass(), fieldName);
		if (field == null) {
			return null;
		}
		ReflectionUtils.makeAccessible(field);
		return ReflectionUtils.getField(field, target);
	}
}
