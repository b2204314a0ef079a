package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Tells whether the device is online. The first screens (WalkThrough, ...) construct it
// once, which keeps the application context for the static check used everywhere.
public class NetWorkStatus {
	private static Context m_Context = null;

	public NetWorkStatus(Context context) {
		// Keeps the application context, not the screen's, so the static field never holds on to a
		// finished activity.
		m_Context = context.getApplicationContext();
	}

	public static boolean getNetWorkStatus() {
		// no screen has given a context yet (a screen opened directly): let it try the server
		if (m_Context == null)
			return true;
		ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, so a null counts as offline.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
