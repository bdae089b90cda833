/*
 * Declares an empty public class with no fields or methods.
 */
package com.dh.framework.manager;

public class FilterManager {

}
