/*
 * Keeps at most one static wake lock: acquire first releases any lock still held, and release
 * frees and clears it, so repeated or unpaired calls do not throw.
 */
package com.zenvotec.unicampus.pushnotification;

import android.content.Context;
import android.os.PowerManager;

// wakes the device up while a push message is handled
public abstract class WakeLocker {

	private static PowerManager.WakeLock m_WakeLock;

	public static void acquire(Context context) {
		if (m_WakeLock != null)
			m_WakeLock.release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// These flags turn the screen on when the lock is taken and keep it lit briefly after
		// release.
		m_WakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "Unicampus:WakeLock");
		m_WakeLock.acquire();
	}

	public static void release() {
		if (m_WakeLock != null)
			m_WakeLock.release();
		m_WakeLock = null;
	}
}
