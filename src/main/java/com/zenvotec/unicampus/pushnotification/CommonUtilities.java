package com.zenvotec.unicampus.pushnotification;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	// action of the broadcast that carries a push message to the screens
	public static final String DISPLAY_MESSAGE_ACTION = "com.zenvotec.unicampus.accordo.DISPLAY_MESSAGE";

	// sends the message to the screens listening for DISPLAY_MESSAGE_ACTION
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// setPackage limits the broadcast to this app's own receivers.
		intent.setPackage(context.getPackageName());
		// Receivers read the text under the extra "message".
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
}
