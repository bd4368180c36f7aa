package com.bradavex.securesnaps.service;

import android.content.Context;
import android.content.Intent;

/**
 * Provides sending broadcasting messages.
 * 
 */
public class BroadcastMessenger {

	/**
	 * Broadcast an action.
	 * 
	 * @param context
	 * @param bcAction
	 * @param action
	 */
	public static void broadcastAction(Context context, String bcAction, int action) {
		Intent intent = new Intent();
		intent.setAction(bcAction);
		// Receivers read the action code under the extra key "broadcastAction", so the key must
		// stay in step with them.
		intent.putExtra("broadcastAction", action);
		context.sendBroadcast(intent);
	}

	/**
	 * Broadcast an error.
	 * 
	 * @param context
	 * @param bcAction
	 * @param error
	 * @param fileId
	 */
	public static void broadcastError(Context context, String bcAction, int error, int fileId) {
		Intent intent = new Intent();
		intent.setAction(bcAction);
		intent.putExtra("broadcastError", error);
		// Error code and file id travel in one intent, under the keys "broadcastError" and
		// "fileId".
		intent.putExtra("fileId", fileId);
		context.sendBroadcast(intent);
	}
}
