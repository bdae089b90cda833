/*
 * Empty class with no fields or methods.
 */
package com.dh.push.placeholder;

public class PushStub {
}
