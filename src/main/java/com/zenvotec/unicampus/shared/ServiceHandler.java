package com.zenvotec.unicampus.shared;

import android.os.Messenger;

// Keeps the Messenger of the bound MessengerService so that other screens can send it messages
public class ServiceHandler {
	static Messenger m_messenger;

	/**
	 * Writes the static field, so every instance and getHandler() share the one Messenger.
	 */
	public void putHandler(Messenger messenger) {
		m_messenger = messenger;
	}

	/**
	 * null until putHandler has been called.
	 */
	public static Messenger getHandler() {
		return m_messenger;
	}
}
