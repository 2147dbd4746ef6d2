package com.veldevik.games.TOF.manager;

import android.util.Log;

/**
 * One log tag for the whole game. Each line starts with the calling class and method, so a call
 * with "" still tells where it came from.
 */
public class Debug {
	public static final String TAG = "TOF";

	public static void Log(String msg) {
		// [0] is getStackTrace, [1] this method, [2] the caller.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		Log.d(TAG, "[" + className + "." + caller.getMethodName() + "] " + msg);
	}
}
