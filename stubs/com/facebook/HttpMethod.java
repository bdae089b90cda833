// Stand-in for the Facebook SDK's HttpMethod (com.facebook; plain Graph stand-in).
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
