/*
 * Runs as a bound Android service that takes commands from clients through one Messenger, keeps a
 * list of client Messengers plus one log client, and drives a UnicampusJobManager and a
 * GPSTracker. onCreate builds the job manager, registers a connectivity receiver and prepares the
 * alarm PendingIntent. The receiver starts the job manager's worker thread on the first connected
 * broadcast and calls setEvent on each later one. Registration clears the stored route and
 * location ids and starts jobs. A location list restarts GPS tracking. bLoggedIn and bOnline are
 * public flags that other code reads. onDestroy stops the jobs, the receiver and GPS.
 */
package com.zenvotec.unicampus.accordo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.unicampus.shared.UnicampusJobManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessengerService extends Service {

    /**
     * Keeps track of all current registered clients.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * Client that receives log update messages.
     */
    Messenger LogClient = null;
    int mValue = 0;
    /**
     * Command to the service to register a client, receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client where callbacks should be sent.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Command to the service to unregister a client, or stop receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client as previously given with MSG_REGISTER_CLIENT.
     */
    static final int MSG_UNREGISTER_CLIENT = 2;
    static AlarmManager m_AlarmManager;
    static PendingIntent m_PendingIntent;
    GPSTracker mGps;
    Context m_context;
    UnicampusJobManager unicapJobManager;
    AppSettings m_appSettings;
    public List<Locations> m_lstLocations;
    public static final int MSG_PendingActivation = 4;
    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    // Registration sets the flag back to true, undoing an earlier MSG_LOGOUT or
                    // SessionExpired call.
                    bLoggedIn = true;
                    m_appSettings = new AppSettings(m_context);
                    if (m_appSettings != null) {
                        // The route and location ids are reset to empty strings before startJob
                        // runs.
                        m_appSettings.setAppSetting("RouteId", "");
                        m_appSettings.setAppSetting("LocationId", "");
                        unicapJobManager.startJob();
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_UPDATE_UI:
                    // The sender must put a List of Locations in obj. Any other non-List object
                    // makes this cast throw.
                    m_lstLocations = (List<Locations>) msg.obj;
                    // Any previous tracker is stopped before it is replaced, so this service keeps
                    // at most one GPSTracker running.
                    if (mGps != null)
                        mGps.stopUsingGPS();
                    mGps  = new GPSTracker(m_context, unicapJobManager, MessengerService.this, true);
                    break;
                case MSG_PendingActivation:
                    break;
                case MSG_LOGOUT:
                    bLoggedIn = false;
                    break;
                case MSG_LOGSClient:
                	// Only one log client is held, so a later MSG_LOGSClient replaces the earlier
                	// one.
                	LogClient = msg.replyTo;
                	break;
                case MSG_UNREGISTERLOGSClient:
                	LogClient = null;
                	break;
				default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
	private final int m_nStartMode = Service.START_STICKY;
	boolean m_bAllowRebind = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bound client gets the same binder, so each command is handled in turn by the one
        // IncomingHandler.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return m_bAllowRebind;
    }
    
	Boolean bThreadStart = false;
	public static final int MSG_UPDATE_UI = 3;
	@Override
	public void onCreate() {
		super.onCreate();
		m_context = getApplicationContext();
		unicapJobManager = new UnicampusJobManager(this);		
        Log.i("resume", "Activity resumed. Registering connectivity receiver");
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.zenvotec.unicampus.ACTION");
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time the
        // service is created. Because the field is static, FireAlarmService needs onCreate to have
        // run first.
        m_PendingIntent = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        m_AlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}
	
    /**
     * Notifies all registered clients.
     */
    public void sendMessageToClient() {
        synchronized (this) {
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                	// Each registered client gets a message whose what is 10 and whose obj is an
                	// empty string.
                	mClients.get(i).send(Message.obtain(null, 10, ""));
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
        }
    }

    public synchronized void sendMessageToLogsClient() {
    	try {
    		if (LogClient != null)
    		{
    			// The notification uses what value 7 and an empty string as its obj.
    			LogClient.send(Message.obtain(null, 7, ""));
    		}
    	} catch (RemoteException e) {
    		// The log client is gone; nothing to notify.
    	}
    }
    
	public static final int MSG_LOGOUT = 6;
	public Boolean bOnline = true;
	public Boolean bLoggedIn = true;
	public static final int MSG_LOGSClient = 7;
	public static final int MSG_UNREGISTERLOGSClient = 8;
	public void SessionExpired()
	{
		bLoggedIn = false;
	}
	
	public void FireAlarmService()
	{
		Calendar m_calendar = Calendar.getInstance();
		m_calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar is lenient, so hour 24 rolls over to midnight of the next day while minutes and
		// seconds stay the same. For example, at 15:42:10 the first trigger is 00:42:10 the next
		// day, and then it repeats every INTERVAL_DAY.
		m_calendar.set(Calendar.HOUR_OF_DAY, 24);
		m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, m_calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, m_PendingIntent);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        unicapJobManager.stopJobs();
        unregisterReceiver(mConnReceiver);
        if (mGps != null)
            mGps.stopUsingGPS();
        Log.i("Unicap Service", "Service Stopped.");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // ignored here, so a null redelivery does no harm.
        return m_nStartMode;
    }
    
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // The device counts as offline when there is no active network or the active one is
            // not available or not connected.
            if (networkInfo == null || !networkInfo.isAvailable()
                    || !networkInfo.isConnected()) {
                bOnline = false;
            } else {
                bOnline = true;
                // bThreadStart is never reset, so the worker thread is started at most once per
                // service instance. Every later reconnect only signals it.
                if (bThreadStart) {
                    unicapJobManager.setEvent();
                } else {
                    bThreadStart = true;
                    unicapJobManager.startWorkerThread(m_context);
                }
            }
        }
    };
}
