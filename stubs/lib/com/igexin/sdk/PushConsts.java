/*
 * Stand-in for the push SDK's constants (com.igexin.sdk), which no package registry serves. The SDK
 * hands each push to the app's receiver as a broadcast whose extras hold CMD_ACTION and, for a
 * message, the bytes under "payload".
 */
package com.igexin.sdk;

public class PushConsts {
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
}
