/*
 * Stand-in for the bridge to the game's native code (the game is not part of this project): it
 * keeps the receiver and logs each message that the game would receive.
 */
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
	private static Object s_receiver = null;

	public static void SetNDKReciever(Object receiver) {
		s_receiver = receiver;
	}

	public static void SendMessageWithParameters(String methodName, JSONObject parameters) {
		// Only logs; EasyNDK's helper passes the call on to the native code.
		Log.d("AndroidNDKHelper", methodName + " " + parameters);
	}
}
