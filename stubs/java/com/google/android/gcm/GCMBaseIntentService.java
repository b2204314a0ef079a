// Stand-in for the old GCM helper library's GCMBaseIntentService (gcm.jar can't be had, and Google's GCM service
// is gone): an IntentService that turns the intents Google's service sends into the callbacks the app overrides.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private String[] m_senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
		m_senderIds = senderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				// the real library retries the registration when the app agrees
				if (onRecoverableError(context, error)) {
					// Retries at once, without the real library's backoff.
					GCMRegistrar.register(context, m_senderIds);
				}
			} else {
				// A callback with neither id nor error, as for an unregistration, gets onError
				// with null; the real library calls onUnregistered.
				onError(context, error);
			}
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			String messageType = intent.getStringExtra(EXTRA_SPECIAL_MESSAGE);
			if (messageType == null) {
				onMessage(context, intent);
			} else if (VALUE_DELETED_MESSAGES.equals(messageType)) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				if (total != null) {
					onDeletedMessages(context, Integer.parseInt(total));
				}
			}
		}
	}

	// hands an intent from Google's service to the app's GCMIntentService, as the real library does
	static void runIntentInService(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
