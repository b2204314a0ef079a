// Stand-in for the old GCM helper library's GCMRegistrar (gcm.jar can't be had, and Google's GCM service is gone):
// it takes the place of Google's registration. register() assigns a new registration id at once, keeps it in its
// own preferences and sends the REGISTRATION intent to the app's GCMIntentService, as Google's service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
		int version = Build.VERSION.SDK_INT;
		// Only the API level is checked; GCM's also throws without the Google Services Framework.
		if (version < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + version + ")");
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		setRegistrationId(context, registrationId);
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		GCMBaseIntentService.runIntentInService(context, intent);
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}
}
