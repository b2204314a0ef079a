/*
 * Handles the daily alarm set by BootCompletedIntentReceiver: only for the matching action, it
 * writes today's date as dd/MM/yyyy to UPDATE_DATE when the stored value differs.
 */
package com.zenvotec.unicampus.accordo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	private final String SOMEACTION = "com.zenvotec.unicampus.ACTION";
	AppSettings m_AppSettings = null;
	Context m_context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SOMEACTION.equals(intent.getAction())) {
			m_context = context.getApplicationContext();
			m_AppSettings = new AppSettings(m_context);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String today = sdf.format(Calendar.getInstance().getTime());
			String last = m_AppSettings.getAppSetting("UPDATE_DATE");
			// A missing setting counts as empty, so the first run always writes the date.
			if(last == null){
				last = "";
			}
			if(last != null && (!last.equalsIgnoreCase(today))){
				m_AppSettings.setAppSetting("UPDATE_DATE", today);
			}
		}
	}
}
