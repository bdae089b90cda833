// Stand-in for Adjust's LogLevel (com.adjust.sdk; plain analytics stand-in).
package com.adjust.sdk;

public enum LogLevel {
	VERBOSE, SUPRESS
}
