/*
 * Receives GCM push events and turns each message into a stored record and a system notification.
 * onMessage and onDeletedMessages both broadcast the text through CommonUtilities, create fresh
 * AppSettings and DBHandler fields, and then start CreateNotification. That task reads those
 * fields off the main thread, saves the message as Unread and posts a notification that opens
 * WalkThrough. Registration and error callbacks only log and broadcast. The big-picture and
 * fixed-text notification builders are separate paths that open Dashboard.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenvotec.unicampus.pushnotification.CommonUtilities;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.DBHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	static final String GROUP_KEY = "UNICAMPUS";
	DBHandler m_DbHandler = null;
	
	AppSettings m_appSettings;
	int numMessages = 0;
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
	 */
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The text comes from the message extra of the GCM intent.
		String message = intent.getExtras().getString("message");
		CommonUtilities.displayMessage(context, message);
		
		// Both fields must be set before the task starts, because CreateNotification reads them on
		// its background thread.
		m_appSettings = new AppSettings(context);
		m_DbHandler = new DBHandler(GCMIntentService.this);
		// notifies user		
		new CreateNotification().execute(message);	
		
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onDeletedMessages(android.content.Context, int)
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// The text is a formatted string resource filled with the count of messages the server
		// dropped.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		m_appSettings = new AppSettings(context);
		m_DbHandler = new DBHandler(GCMIntentService.this);
		// notifies user
		new CreateNotification().execute(message);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android.content.Context, java.lang.String)
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// The retry decision is left to the base class.
		return super.onRecoverableError(context, errorId);
	}

	/**
     * Issues a notification to inform the user that server has sent a message.
     */
	private void setBigPictureStyleNotification(String message) {

		String title = getString(R.string.app_name);
		
		// Creates a big picture style
		NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
		//title and summary used as title and subtitle of notification on expand
		s.setBigContentTitle(title);
		s.setSummaryText(message);
        
        // Image
		Bitmap bitmap = null;
	    try {
	        // The image is fetched on the calling thread from the URL in the SchoolImage setting;
	        // on IOException the bitmap stays null and the notification is built without a
	        // picture.
	        bitmap = BitmapFactory.decodeStream((InputStream) new URL(m_appSettings.getAppSetting("SchoolImage")).getContent());
	    } catch (final IOException e) {
	        // Log exception
	    	e.printStackTrace();
	    }
		s.bigPicture(bitmap);

		Intent notificationIntent = new Intent(this, Dashboard.class);
        notificationIntent.putExtra("message", message);
		
		// The stack builder object will contain an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(Dashboard.class);

		// The Dashboard intent goes on top of its parent stack, and the PendingIntent starts the
		// whole stack.
		stackBuilder.addNextIntent(notificationIntent);
		PendingIntent notificationPendingIntent =stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		Notification n  = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.app_icon)
		.setAutoCancel(true)
		.setLargeIcon(bitmap)
		.setContentIntent(notificationPendingIntent)
		.setContentTitle(title)
		.setTicker(message)
		.setContentText(message)
		.setStyle(s)
		.build();

		// Lights, vibration and sound use system defaults, and FLAG_ONLY_ALERT_ONCE stops updates
		// to an already shown notification from alerting again.
		n.defaults|=Notification.DEFAULT_LIGHTS;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		// nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; distinct ids let several
		// notifications show side by side instead of replacing each other.
		int notificationId = new Random().nextInt(8999) + 1000;// Will display the notification in the notification bar
		mNotificationManager.notify(notificationId, n);
	}
     
	/**
     * Issues a notification to inform the user that Server has sent a message.
     */
	private void pushNotification(String message)
	{    
		// The default notification sound is set explicitly on the builder below.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = new Random().nextInt(8999) + 1000;//Will display the notification in the notification bar
		Intent mIntent = new Intent(this, WalkThrough.class);
		mIntent.putExtra("message", message);
		Bundle mBundle = new Bundle();
		mIntent.putExtras(mBundle);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for WalkThrough, whose
		// extras are replaced by the newest message each time.
		PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		//creates notification by using NotificationCompat.Builder
		//NotificationCompat.BigTextStyle - shows full information in expanded notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.app_icon)
		.setContentTitle(getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		.setTicker(message)
		.setContentText(message)
		.setAutoCancel(true)
		.setSound(uri);
		mBuilder.setContentIntent(mPendingIntent);
		mNotificationManager.notify(notificationId, mBuilder.build());
	}
	
	public void sendNotification() {
	       NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
	                this);
	       mBuilder.setSmallIcon(R.drawable.app_icon);
	       mBuilder.setContentIntent(PendingIntent.getActivity
	               (this, 0, new Intent(this, Dashboard.class), 0));
	       mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
	       mBuilder.setContentTitle("Notifications Title");
	       mBuilder.setContentText("Your notification content here.");
	       mBuilder.setSubText("Tap to view documentation about notifications.");

	       NotificationManager mNotificationManager =
	              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	       // The fixed id 0 makes each call replace the notification from the previous call.
	       mNotificationManager.notify(0, mBuilder.build());
	   }
	
	/**
	 * Does the save-and-notify work off the main thread; arg0[0] is the message text.
	 */
	public class CreateNotification extends AsyncTask<String, Void, Void> {
					
		@Override
		protected Void doInBackground(String... arg0) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			String strUserId = m_appSettings.getAppSetting("USERNAME");
			Date date = Calendar.getInstance().getTime();
			// Day-month-year with a 12-hour clock and an AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
			String strCurrentDate = sdf.format(date);
			
			parameters.put("UserId", strUserId);
			parameters.put("Message", arg0[0]);
			parameters.put("Status", "Unread");
			parameters.put("Date", strCurrentDate);
			
			// Null or empty messages are not stored, but a notification is still posted for them.
			if(arg0[0]!=null && !arg0[0].equalsIgnoreCase(""))
				m_DbHandler.saveNotification(parameters);
			
			pushNotification(arg0[0]);
			
			return null;
	    }
	}
}
