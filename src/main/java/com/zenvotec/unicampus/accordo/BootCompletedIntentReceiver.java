/*
 * On device boot, schedules a repeating daily broadcast to AlarmReceiver with the custom action,
 * starting at the next midnight hour. It also records today's date under UPDATE_DATE in the same
 * way AlarmReceiver does.
 */
package com.zenvotec.unicampus.accordo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

	AppSettings m_AppSettings = null;
	Context m_context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			
			m_context = context.getApplicationContext();
			m_AppSettings = new AppSettings(m_context);
			// Set the alarm here.
			Intent alarmIntent = new Intent(m_context, AlarmReceiver.class);
			alarmIntent.setAction("com.zenvotec.unicampus.ACTION");
			PendingIntent pendingIntent;
			// Request code 0 and no flags; the action set above must match AlarmReceiver's check,
			// or the broadcast does nothing.
			pendingIntent = PendingIntent.getBroadcast(m_context, 0, alarmIntent, 0);

			AlarmManager alarmMgr = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);

			// Set the alarm to start at 12 am
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			// Setting hour 24 on a lenient Calendar rolls it to hour 0 of the next day while
			// minutes and seconds keep their current values; booting at 15:42:10 gives a first
			// trigger at 00:42:10 the next day.
			calendar.set(Calendar.HOUR_OF_DAY, 24);		

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// Uses a fresh Calendar for today's date, not the one moved forward above.
			String today = sdf.format(Calendar.getInstance().getTime());
			String last = m_AppSettings.getAppSetting("UPDATE_DATE");
			if(last == null){
				last = "";
			}
			System.out.println("DATES : " + today + " "+last);
			if(last != null && (!last.equalsIgnoreCase(today))){
				m_AppSettings.setAppSetting("UPDATE_DATE", today);
			}

			// RTC_WAKEUP wakes the device, and the alarm then repeats every INTERVAL_DAY from the
			// first trigger.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}
}
