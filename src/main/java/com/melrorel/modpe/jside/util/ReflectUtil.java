/*
 * Wraps Java reflection so that a missing class, method, field or constructor usually yields null
 * instead of a checked exception. Method, field and nested-class lookups search the class's
 * declared members and then each superclass, so private and inherited members are found. The
 * access helpers call setAccessible before use. A null Class, for example from a failed forName,
 * makes getMethod, getField and getClass return null.
 */
package com.melrorel.modpe.jside.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
	public static Class forName(String name, ClassLoader loader) {
		try {
			// A class that is not found returns null.
			return loader.loadClass(name);
		} catch (ClassNotFoundException ex) {
			return null;
		}
	}
	public static Class forName(String name) {
		return forName(name, ClassLoader.getSystemClassLoader());
	}
	public static Method getMethod(Class clazz, String name, Class... types) {
		if (clazz == null) {
			return null;
		} else {
			try {
				// Searches declared methods, private ones included, walking up superclasses until
				// clazz is null. A private method on a parent is found after one miss on the
				// child. Interfaces are not searched.
				return clazz.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException ex) {
				return getMethod(clazz.getSuperclass(), name, types);
			}
		}
	}
	public static Method getMethod(String className, String name, Class... types) {
		return getMethod(forName(className), name, types);
	}
	public static <T> T invokeMethod(Method method, Object receiver, Object... args) throws InvocationTargetException {
		try {
			method.setAccessible(true);
			return (T) method.invoke(receiver, args);
		} catch (IllegalAccessException ex) {
			// Access failures are rewrapped as InvocationTargetException, so callers handle a
			// single checked type.
			throw new InvocationTargetException(ex, "cannot access method:" + method);
		}
	}
	public static Field getField(Class clazz, String name) {
		if(clazz == null) {
			return null;
		}
		else {
			try {
				return clazz.getDeclaredField(name);
			} catch (NoSuchFieldException ex) {
				return getField(clazz.getSuperclass(), name);
			}
		}
	}
	public static Field getField(String className, String name) {
		return getField(forName(className), name);
	}
	public static <T> T get(Field field, Object object) {
		try {
			field.setAccessible(true);
			return (T) field.get(object);
		}
		catch (IllegalAccessException ex) {
			// An inaccessible field reads as null, which looks the same as a stored null.
			return null;
		}
	}
	public static <T> void set(Field field, Object object, Object value) {
		try {
			field.setAccessible(true);
			field.set(object, value);
		}
		catch (IllegalAccessException ex) {}
	}
	public static Class getClass(Class clazz, String name) {
		if(clazz != null) {
			Class[] classes = clazz.getDeclaredClasses();
			for (int i = 0; i < classes.length; i++) {
				Class memberClass = classes[i];
				// Matches nested classes by the suffix of their binary name: "Inner" matches
				// "pkg.Outer$Inner". The first match in the returned array wins before
				// superclasses are tried.
				if (memberClass.getName().endsWith("$" + name)) {
					return memberClass;
				}
			}
			return getClass(clazz.getSuperclass(), name);
		}
		return null;
	}
	public static Constructor getConstructor(Class clazz, Class... types) {
		try {
			// Unlike getMethod, this searches only this class, and a null clazz throws
			// NullPointerException.
			return clazz.getDeclaredConstructor(types);
		} catch (NoSuchMethodException ex) {
			return null;
		}
	}
	public static <T> T newInstance(Constructor constructor, Object... args) throws InvocationTargetException  {
		try {
			return (T) constructor.newInstance(args);
		} catch (IllegalAccessException ex) {
			throw new InvocationTargetException(ex, "cannot access method:" + constructor);
		} catch (InstantiationException ex) {
			// Instantiating an abstract class yields null rather than an exception.
			return null;
		}
	}
}
