/*
 * Relays sync events through one shared Observable. Each call wraps a code and a payload in a
 * message and hands it at once, on the caller's thread, to every registered observer. The
 * four-argument form also carries the API method and a sync id, and it drops the event when the
 * method is null.
 */
package com.bradavex.securesnaps.service;

import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;

import java.util.Observable;

/**
 * Provides communication between synchronization service, synchronization
 * actions and various activities/fragments.
 * 
 */
public class SyncManager extends Observable {
	
	private static SyncManager instance = new SyncManager();

	private SyncManager() {
	}

	public static SyncManager getInstance() {
		return instance;
	}

	public void sync(int messageCode, Object what) {
		SyncUpdateMessage message = new SyncUpdateMessage(messageCode, what);
		dispatchUpdate(message);
	}

	public void sync(ServerApiMethod method, int messageCode, Object what, String syncId) {
		if (method == null)
			return;
		
		ServerApiSyncMessage message = new ServerApiSyncMessage(method, messageCode, what, syncId);
		dispatchUpdate(message);
	}

	private void dispatchUpdate(SyncUpdateMessage message) {
		// Observable only notifies after setChanged, so without this line no observer would hear
		// anything.
		setChanged();
		notifyObservers(message);
	}
}
