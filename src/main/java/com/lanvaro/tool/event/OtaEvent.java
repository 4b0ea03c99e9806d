/*
 * An empty class with no fields, methods or state of its own.
 */
package com.lanvaro.tool.event;

public class OtaEvent {

}
