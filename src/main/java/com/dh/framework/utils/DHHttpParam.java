/*
 * Fluent builder for request parameters: Builder() makes an empty one, each put stores a value
 * (primitives boxed) and returns the same builder for chaining, and builder() hands out the live
 * map. A repeated key keeps the last value; ConcurrentHashMap rejects null keys and values.
 */
package com.dh.framework.utils;

import java.util.concurrent.ConcurrentHashMap;

public final class DHHttpParam {

	private final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();

	private DHHttpParam() {

	}


	public static DHHttpParam Builder() {
		return new DHHttpParam();
	}


	public DHHttpParam put(String key, String str) {
		map.put(key, str);
		return this;
	}


	public DHHttpParam put(String key, Object object) {
		map.put(key, object);
		return this;
	}


	public DHHttpParam put(String key, long data) {
		map.put(key, data);
		return this;
	}

	public DHHttpParam put(String key, float data) {
		map.put(key, data);
		return this;
	}

	public DHHttpParam put(String key, int data) {
		map.put(key, data);
		return this;
	}


	public DHHttpParam put(String key, boolean data) {
		map.put(key, data);
		return this;
	}


	public ConcurrentHashMap<String, Object> builder() {
		return map;
	}
}
