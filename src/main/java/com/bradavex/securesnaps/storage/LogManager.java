package com.bradavex.securesnaps.storage;

import android.content.Context;

/**
 * Callers pass null for both the exception and the toast context.
 */
public class LogManager {
	
	// logging is disabled; calls are accepted and ignored
	public static void add(String logTitle, String logMsg, Exception e,
			boolean showToast, Context contextToast) {
	}
}
