/*
 * Reflection helpers that resolve classes by name and obtain objects from them; the reflective
 * exceptions they catch are logged at verbose level and yield null. Instances come from the public
 * no-argument constructor, singletons from a public static getInstance(), and loadClass forces
 * each named class to load and run its static initializer, skipping names that are not found.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DHHookUtils {
	public static Class<?> getClass(String sName) {
		Class<?> cls = null;
		try {
			cls = Class.forName(sName);
		} catch (ClassNotFoundException e) {
			Log.v(e.getLocalizedMessage());
		}

		Log.v("getClass name: " + sName + ", hasFound: " + cls);
		return cls;
	}

	public static Object getClassInstance(String sClassName) {
		Class<?> cls = getClass(sClassName);
		return getClassInstance(cls);
	}

	public static Object getClassSingleton(String infoName) {
		Class<?> cls = getClass(infoName);
		return getClassSingleton(cls);
	}

	public static Object getClassSingleton(Class<?> cls) {
		Object obj = null;
		if (cls != null) {
			try {
				Method m = cls.getMethod("getInstance");
				// An exception thrown inside getInstance arrives as InvocationTargetException and
				// also yields null.
				obj = m.invoke(null);
			} catch (NoSuchMethodException e) {
				Log.v(e.getLocalizedMessage());
			} catch (SecurityException e) {
				Log.v(e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Log.v(e.getLocalizedMessage());
			} catch (IllegalArgumentException e) {
				Log.v(e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				Log.v(e.getLocalizedMessage());
			}
		}

		Log.v("getClassSingleton: " + obj);
		return obj;
	}

	public static Object getClassInstance(Class<?> cls) {
		Object obj = null;
		if (cls != null) {
			try {
				obj = cls.newInstance();
			} catch (InstantiationException e) {
				Log.v(e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Log.v(e.getLocalizedMessage());
			}
		}

		Log.v("getClassInstance: " + obj);
		return obj;
	}

	public static void loadClass(List<String> classArray) {
		if (classArray == null || classArray.size() <= 0) {
			return;
		}

		for (String clsName : classArray) {
			try {
				Class.forName(clsName);
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
	}
}
