/*
 * Immutable pair of a result code, such as the SYNC_ constants 0 to 5, and an untyped payload
 * whose meaning the sender and the observers must agree on.
 */
package com.bradavex.securesnaps.service;

/**
 * A message relayed from {@link SyncManager} to its observers.
 * 
 */
public class SyncUpdateMessage {

	public static final int SYNC_SUCCESSFUL = 0;
	public static final int SYNC_EXCEPTION = 1;
	public static final int SYNC_NET_UNAVAILABLE = 2;
	public static final int SYNC_FORBIDDEN = 3;
	public static final int SYNC_MAINTENANCE = 4;
	public static final int SYNC_JSON_SYNTAX = 5;
	
	private int messageCode;
	private Object what;

	public SyncUpdateMessage(int messageCode, Object what) {
		this.messageCode = messageCode;
		this.what = what;
	}

	public int getMessageCode() {
		return messageCode;
	}

	public Object getWhat() {
		return what;
	}
}
