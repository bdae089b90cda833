/*
 * Empty class in the event package, with no members or behaviour.
 */
package com.dh.analysis.event;

public class EventHolder {
}
