// Stand-in for afinal's net.tsz.afinal.core.Arrays (not served by Maven Central): hands on to java.util.Arrays.
package net.tsz.afinal.core;

public class Arrays {

	public static String toString(Object[] array) {
		return java.util.Arrays.toString(array);
	}
}
