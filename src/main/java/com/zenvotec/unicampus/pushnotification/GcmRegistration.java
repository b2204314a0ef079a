package com.zenvotec.unicampus.pushnotification;

import com.google.android.gcm.GCMRegistrar;
import com.zenvotec.unicampus.accordo.SingleLogin;

/**
 * Registers the device with GCM, then hands the registration id to the
 * login screen, which stores it and goes on with the login.
 */
public class GcmRegistration {

	// the sender id GCMIntentService listens for
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public void initial(SingleLogin activity) {
		GCMRegistrar.checkDevice(activity);
		String strRegId = GCMRegistrar.getRegistrationId(activity);
		// An empty id means the device is not registered yet.
		if (strRegId.equals("")) {
			GCMRegistrar.register(activity, SENDER_ID);
			// register only sends the request and the reply reaches GCMIntentService, so this id
			// may still be empty.
			strRegId = GCMRegistrar.getRegistrationId(activity);
		}
		activity.storeRegistrationId(strRegId, true);
	}
}
