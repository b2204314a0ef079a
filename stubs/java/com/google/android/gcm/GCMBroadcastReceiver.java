// Stand-in for the old GCM helper library's GCMBroadcastReceiver (gcm.jar can't be had): the manifest's receiver for
// Google's RECEIVE/REGISTRATION intents; like the real one it starts <package>.GCMIntentService with the intent received.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Takes no wake lock, unlike GCM's.
		GCMBaseIntentService.runIntentInService(context, intent);
	}
}
