package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.zenvotec.unicampus.accordo.FirsttimePassword;

// Hands an incoming SMS (sender, whole text) to FirsttimePassword, which takes the OTP out of it
public class IncomingSms extends BroadcastReceiver {

	FirsttimePassword m_activity;

	public void setMainActivityHandler(FirsttimePassword activity) {
		m_activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// the manifest's instance has no screen to fill in
		if (m_activity == null)
			return;
		// A long SMS arrives as several PDUs. Their bodies are joined in order, and the sender
		// comes from the last one.
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		String strAddress = "";
		StringBuilder sbMessage = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			strAddress = message.getDisplayOriginatingAddress();
			sbMessage.append(message.getDisplayMessageBody());
		}
		// FirsttimePassword gets the full joined text, not each part.
		m_activity.ReceiveMessage(strAddress, sbMessage.toString());
	}
}
