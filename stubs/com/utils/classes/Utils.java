/*
 * Stand-in for the Java face of the game's native code (the game is not part of this project):
 * it logs that the game was told to close.
 */
package com.utils.classes;

import android.util.Log;

public class Utils {
	public static void nativeCloseApp() {
		Log.d("Utils", "nativeCloseApp");
	}
}
