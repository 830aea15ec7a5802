/*
 * Handles an uncaught exception by printing the throwable's stack trace.
 */
package com.prideria.keyboard.update;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// Installs nothing at present.
	public static void install(Context applicationContext) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
	}
}
