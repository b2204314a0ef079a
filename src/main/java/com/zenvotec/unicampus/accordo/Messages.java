/*
 * Shows a user's messages and notifications in two switchable lists, beside a slide-out menu built
 * from the user's enabled modules. Messages come from two places: a per-user SharedPreferences
 * store, which maps a millisecond key to "subject:::body" and which messageload reads and sorts,
 * and rows fetched from the server by MessagesDetails. onTaskComplete appends the fetched rows to
 * the list and writes them back into that store. Notifications come from the local database
 * through DBHandler. Read state for both lists lives in two SharedPreferences files keyed by
 * message body or notification text, where true or a missing key means unread and a row click
 * stores false. Network calls go through setupTask and the AsyncTaskManager, and their results
 * reach onTaskComplete, which tells them apart by case id 12 or 14.
 */
package com.zenvotec.unicampus.accordo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.MessagesRow;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends Activity implements ITaskCompleteListener
{
	Typeface m_TypeFace;
	ListView m_lvMessages, m_lvNotifications;
	LinearLayout ll_Message, ll_Notification;
	RelativeLayout ll_SubHeader;
	KYCTask m_task;
	MessagesListAdapter m_messageAdapter;
	NotificationListAdapter m_notificationAdapter;
	AlertClass alert;
	/**
	 * Set to 1 by a Messages tab click and to 2 by a Notifications tab click.
	 */
	int nLayoutId = 1;
	AppSettings appsettings;
	/**
	 * Backing list of m_messageAdapter; messageload clears and refills it, and onTaskComplete case
	 * 12 appends to it.
	 */
	ArrayList<MessagesRow> lstMessages;
	/**
	 * Filled from the database cursor in onCreate and appended to by onTaskComplete case 14.
	 */
	ArrayList<NotificationRow> lstNotifications;
	String strURL, strPartnerID, strUserName, strAcademicYearID;

	int nNotifications;
	DrawerGarment slideress;
	HashMap<String, String> hshMap, hshNotfMap;
	AsyncTaskManager mAsyncTaskManager = null;

	/**
	 * "Messages" preferences file: key is a message body, value true while unread and false once
	 * clicked.
	 */
	SharedPreferences m_MsgSharedPreferences;
	Editor m_MsgEditor;

	/**
	 * "PushNotifications" preferences file: key is the raw notification text, with the same
	 * true-unread / false-read meaning.
	 */
	SharedPreferences m_NotfSharedPreferences;
	Editor m_NotfEditor;
	boolean m_bNotification=false;
	/**
	 * Comes from the launching intent; when true, onCreate skips the stored-message reload and the
	 * server fetch.
	 */
	boolean is_from_noti = false;
	String m_strDate = "";
	/**
	 * Holds the MESSAGE intent extra; when non-empty, the back key opens Dashboard before
	 * finishing.
	 */
	String m_strMessage = "";
	DBHandler db = null;
	/**
	 * Module names parsed by getUserModules; they decide which slide-menu entries appear.
	 */
	List<String> m_lstUsermodules; 

	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages);

		lstMessages = new ArrayList<MessagesRow>();
		lstNotifications = new ArrayList<NotificationRow>();

		appsettings  	 = new AppSettings(Messages.this);
		strURL 		 	 = appsettings.getAppSetting("SettingURL");
		strPartnerID 	 = appsettings.getAppSetting("PartnerID");
		strAcademicYearID = appsettings.getAppSetting("AcademicYearID");
		strUserName 	 = appsettings.getAppSetting("USERNAME");

		mAsyncTaskManager = new AsyncTaskManager(Messages.this, this);
		// Reattaches the object that onRetainNonConfigurationInstance returned before a
		// configuration change, if there was one, so a running request is not lost.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		alert = new AlertClass(this);

		db = new DBHandler(this);

		m_lvMessages      = (ListView)findViewById(R.id.listView1);
		m_lvNotifications = (ListView)findViewById(R.id.listView2);
		
		hshMap = new HashMap<String, String>();
		final TextView tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(this.getResources().getString(R.string.txt_notifications));

		// The screen starts on the notifications list, with the messages list hidden.
		m_lvMessages.setVisibility(View.GONE);
		m_lvNotifications.setVisibility(View.VISIBLE);
		ll_Message = (LinearLayout) findViewById(R.id.ll_msg);
		ll_Notification = (LinearLayout)findViewById(R.id.ll_notf);

		ll_Message.setBackgroundResource(R.color.header_bg);
		ll_Notification.setBackgroundResource(R.color.gray);

		ll_SubHeader = (RelativeLayout)findViewById(R.id.rl_header);
		ll_SubHeader.setVisibility(View.GONE);

		/*" ************** SLIDER DRAWER INTEGRATION ********************"*/
		slideress = new DrawerGarment(Messages.this,R.layout.menuslide);
		ListView slidemenu = (ListView)findViewById(R.id.list1);
		List<String> listData = new ArrayList<String>();
		List<Integer> listItemImages = new ArrayList<Integer>();

		// This value picks one of three menu sets below: 0, 6, or any other value.
		int m_nModuleKYCKES = appsettings.getModule("MODULE");

		m_lstUsermodules = new ArrayList<String>();
		// Must run before the checks below, because it fills m_lstUsermodules from settings.
		getUserModules(); 

		// Always true here, since the list is created just above.
		if(m_lstUsermodules != null)
		{
			if(m_nModuleKYCKES == 0)
			{
				// Optional entries are added in a fixed order, and each text gets its icon pushed
				// at the same time, so listData and listItemImages stay the same length and pair
				// up by index in the adapter.
				if(m_lstUsermodules.contains("Alerts"))
				{
					listData.add(getResources().getString(R.string.txt_dash_al));
					listItemImages.add(R.drawable.alerts_ic);
				}
				if(m_lstUsermodules.contains("Home Work"))
				{
					listData.add(getResources().getString(R.string.txt_dash_hw));
					listItemImages.add(R.drawable.home_work_ic);
				}

				if(m_lstUsermodules.contains("Fee Details"))
				{
					listData.add(getResources().getString(R.string.txt_dash_fd));
					listItemImages.add(R.drawable.fee_ic);
				}

				if(m_lstUsermodules.contains("Events"))
				{
					listData.add(getResources().getString(R.string.txt_dash_ev));
					listItemImages.add(R.drawable.events_ic);
				}

				if(m_lstUsermodules.contains("Attendance"))
				{
					listData.add(getResources().getString(R.string.txt_dash_at));
					listItemImages.add(R.drawable.attendance_ic);
				}
				if(m_lstUsermodules.contains("Time Table"))
				{
					listData.add(getResources().getString(R.string.txt_dash_tt));
					listItemImages.add(R.drawable.time_table_ic);
				}
				if(m_lstUsermodules.contains("Examination"))
				{
					listData.add(getResources().getString(R.string.txt_dash_ex));
					listItemImages.add(R.drawable.exams_ic);
				}
				if(m_lstUsermodules.contains("Feed Back"))
				{
					listData.add(getResources().getString(R.string.txt_dash_fb));
					listItemImages.add(R.drawable.feedback_ic);
				}
				// My Account and Logout are appended whatever modules are enabled.
				listData.add(getResources().getString(R.string.txt_dash_ma));
				listItemImages.add(R.drawable.my_account_ic);
				listData.add(getResources().getString(R.string.txt_dash_lg));
				listItemImages.add(R.drawable.logout_ic);
			}
			else if(m_nModuleKYCKES == 6)
			{
				if(m_lstUsermodules.contains("Events"))
				{
					listData.add(getResources().getString(R.string.txt_dash_ev));
					listItemImages.add(R.drawable.events_ic);
				}

				if(m_lstUsermodules.contains("Attendance"))
				{
					// In this menu set, attendance uses the txt_dash_sat label instead of
					// txt_dash_at.
					listData.add(getResources().getString(R.string.txt_dash_sat));
					listItemImages.add(R.drawable.attendance_ic);
				}
				listData.add(getResources().getString(R.string.txt_dash_ma));
				listItemImages.add(R.drawable.my_account_ic);
				listData.add(getResources().getString(R.string.txt_dash_lg));
				listItemImages.add(R.drawable.logout_ic);
			}
			else
			{
				if(m_lstUsermodules.contains("Events"))
				{
					listData.add(getResources().getString(R.string.txt_dash_ev));
					listItemImages.add(R.drawable.events_ic);
				}
				if(m_lstUsermodules.contains("Fee Management"))
				{
					listData.add(getResources().getString(R.string.txt_dash_fm));
					listItemImages.add(R.drawable.fee_ic);
				}
				// This set has no My Account entry, only the module entries and Logout.
				listData.add(getResources().getString(R.string.txt_dash_lg));
				listItemImages.add(R.drawable.logout_ic);
			}
		}

		ImageAndTextAdapter adapter = new ImageAndTextAdapter(Messages.this, R.layout.custom_listview, listData, listItemImages);
		slidemenu.setAdapter(adapter);
		String firstItem = getResources().getString(R.string.txt_dash_al);
		slidemenu.setOnItemClickListener(new ClickItemListener(Messages.this, false, slideress, 0, firstItem));

		/*" ************** SLIDER DRAWER INTEGRATION ENDS HERE ********************"*/

		View tabBar = findViewById(R.id.tabBar);
		ViewGroup tab = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView btn    = (ImageView) tab.findViewById(R.id.menu);

		final TextView tv_options = (TextView) findViewById(R.id.options);
		// This typeface is kept in a field because both list adapters' getView methods apply it to
		// every row.
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		tv_options.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);

		TextView tv_notfs = (TextView)findViewById(R.id.textView1);
		tv_notfs.setTypeface(m_TypeFace);

		TextView tv_msgs = (TextView)findViewById(R.id.textView2);
		tv_msgs.setTypeface(m_TypeFace);

		final ImageView iv_home1 = (ImageView)findViewById(R.id.home);
		iv_home1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});

		btn.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View view)
			{
				slideress.openDrawer();
			}
		});

		// The Messages tab reloads from the stored-message preferences on each click, so rows
		// saved by onTaskComplete since the last load appear here.
		ll_Message.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				nLayoutId = 1;
				ll_Message.setBackgroundResource(R.color.green);
				ll_Notification.setBackgroundResource(R.color.gray);
				m_lvNotifications.setVisibility(View.GONE);
				m_lvMessages.setVisibility(View.VISIBLE);
				messageload(appsettings.getAppSetting("USERNAME"));
				tv_title.setText(getResources().getString(R.string.txt_messages));
				// messageload has already installed a fresh adapter when there is data; the notify
				// call redraws the rows against the current read flags.
				if(lstMessages != null && lstMessages.size()>0)
				{
					if(m_messageAdapter != null)
					{
						m_messageAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					alert.showAlert("Alert", "\"Oops! No data found!\"");
				}
			}
		});
		// The Notifications tab does not reload anything; it only shows whatever lstNotifications
		// already holds.
		ll_Notification.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				m_lvMessages.setVisibility(View.GONE);
				m_lvNotifications.setVisibility(View.VISIBLE);
				nLayoutId = 2;
				ll_Message.setBackgroundResource(R.color.gray);
				ll_Notification.setBackgroundResource(R.color.green);
				tv_title.setText(getResources().getString(R.string.txt_notifications));
				if(lstNotifications != null && lstNotifications.size()>0)
				{
					if(m_notificationAdapter != null)
					{
						m_notificationAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					alert.showAlert("Alert", "\"Oops! No data found!\"");
				}
			}
		});

		// First load of stored messages; it also installs the adapter and a click listener when
		// rows exist.
		messageload(appsettings.getAppSetting("USERNAME"));

		// The adapters read these preferences inside getView, and rows are drawn only after
		// onCreate returns, so these fields are set before they are used.
		m_MsgSharedPreferences = getSharedPreferences("Messages",MODE_PRIVATE);
		m_MsgEditor = m_MsgSharedPreferences.edit();

		m_NotfSharedPreferences = getSharedPreferences("PushNotifications",MODE_PRIVATE);
		m_NotfEditor = m_NotfSharedPreferences.edit();

		Calendar cal = Calendar.getInstance();
		Date currentLocalTime = cal.getTime();
		// Uses a 12-hour clock with an AM/PM marker, day first.
		DateFormat date = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

		m_strDate = date.format(currentLocalTime);

		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("is_from_noti"))
		{
			is_from_noti = extras.getBoolean("is_from_noti");
		}
		// For a normal launch this reloads stored messages and starts the case-12 server fetch;
		// its result arrives later in onTaskComplete.
		if(!is_from_noti)
		{
			messageload(appsettings.getAppSetting("USERNAME"));
			MessagesDetails();
		}

		// A MESSAGE extra switches the view to notifications and keeps the text in m_strMessage
		// for the back-key handling.
		if(extras!=null && extras.containsKey("MESSAGE"))
		{

			m_strMessage = extras.getString("MESSAGE");

			hshMap.put("UserId",strUserName);
			hshMap.put("Message", m_strMessage);
			hshMap.put("Status","Unread");
			hshMap.put("Date", m_strDate);

			tv_title.setText(getResources().getString(R.string.txt_notifications));
			ll_Message.setBackgroundResource(R.color.gray);
			ll_Notification.setBackgroundResource(R.color.green);

			m_lvMessages.setVisibility(View.GONE);
			m_lvNotifications.setVisibility(View.VISIBLE);
		}

		// Cursor columns 1, 2 and 4 go to action, text and date, the same order that
		// onTaskComplete case 14 passes to NotificationRow.
		Cursor cursor = db.getNotifications1(strUserName);
		if(cursor != null)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{					 
				NotificationRow rownotification = new NotificationRow(cursor.getString(1), cursor.getString(2), cursor.getString(4));
				lstNotifications.add(rownotification);
				// Adds an unread flag only for texts not seen before. The editor is not committed
				// here: the commit happens on a notification click or in case 14. Until then,
				// getBoolean's default of true still shows these rows as new.
				if(!m_NotfSharedPreferences.contains(cursor.getString(2).toString().trim()))
				{
					m_NotfEditor.putBoolean(cursor.getString(2).toString().trim(),true);
				}

				cursor.moveToNext();
			}
		}

		// With no rows, the notifications list is left without an adapter.
		if(lstNotifications.size() > 0)
		{
			m_notificationAdapter = new NotificationListAdapter(this.getApplicationContext(),R.layout.notification_row,lstNotifications);
			m_lvNotifications.setAdapter(m_notificationAdapter);
		}
		// This replaces the listener that messageload installed. A later messageload call from the
		// Messages tab installs its own listener again.
		m_lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,int position, long id)
			{
				// Mark the message as read
				TextView body = (TextView)view.findViewById(R.id.tv_Body);
				String bodyText = body.getText().toString();
				// Storing false under the body text is what hides the row's unread marker on the
				// next redraw.
				m_MsgEditor.putBoolean(bodyText, false);
				m_MsgEditor.commit();

				if(m_messageAdapter != null)
				{
					m_messageAdapter.notifyDataSetChanged();
				}
			}
		});
		m_lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,int position, long id)
			{
				// Mark the notification as read
				String vNotification = ((NotificationRow) adapterview.getItemAtPosition(position)).getStrNotification();
				m_NotfEditor.putBoolean(vNotification, false);
				m_NotfEditor.commit();

				if(m_notificationAdapter != null)
				{
					m_notificationAdapter.notifyDataSetChanged();
				}
			}
		});

		// Whatever branch ran above, onCreate ends on the notifications tab, with linearLayout1
		// hidden when it exists.
		try
		{
			LinearLayout cb_messages = (LinearLayout)findViewById(R.id.linearLayout1);
			if(cb_messages != null)
			{
				cb_messages.setVisibility(View.INVISIBLE);
			}
			tv_title.setText(this.getResources().getString(R.string.txt_notifications));

			ll_Message.setBackgroundResource(R.color.gray);
			ll_Notification.setBackgroundResource(R.color.green);

			m_lvMessages.setVisibility(View.GONE);
			m_lvNotifications.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop()
	{
		// Closes an open drawer so the activity is not shown with it open when it becomes visible
		// again.
		if(slideress != null && slideress.isDrawerOpened())
		{
			slideress.closeDrawer();
		}
		super.onStop();
	}
	/**
	 * Reads the setting named "<user>_MODULES" and splits it on colons, trimming each part. For
	 * example, "Alerts: Events :Attendance" gives Alerts, Events and Attendance, while a value
	 * with no colon is added whole and untrimmed. A missing or empty setting leaves the list
	 * empty, so only the fixed menu entries appear.
	 */
	public void getUserModules() 
	{ 
		String strKycSharedPrefsUserName = null; 
		String strKycUserModules = null; 
		if (m_lstUsermodules != null) { 
			m_lstUsermodules.clear(); 
		} 

		String strRegsitrationKey = "MODULES"; 
		strKycSharedPrefsUserName = strUserName+ "_"+ strRegsitrationKey;
		strKycUserModules = appsettings.getAppSetting(strKycSharedPrefsUserName);
		if(strKycUserModules != null && !strKycUserModules.equalsIgnoreCase(""))
		{
			if(strKycUserModules.contains(":")) 
			{
				String str[] = strKycUserModules.trim().split(":"); 
				if(str != null && str.length>0)
				{
					for (int i = 0; i < str.length; i++) 
					{ 
						m_lstUsermodules.add(str[i].trim()); 
					} 
				}
			} 
			else 
			{ 
				m_lstUsermodules.add(strKycUserModules); 
			} 
		}
	}
	/**
	 * Builds the case-14 request for all notifications of this user, partner and academic year.
	 */
	protected void NotificationDetails()
	{
		HashMap<String,String> hshMap = new HashMap<String,String>();
		hshMap.put("UserId",strUserName);
		hshMap.put("PartnerID", strPartnerID);
		hshMap.put("acdemicId", strAcademicYearID);

		// The array follows the layout documented on setupTask. The third element is
		// HashMap.toString output such as "{UserId=..., PartnerID=..., acdemicId=...}", whose
		// entry order HashMap does not guarantee.
		setupTask(new String[]{"14",appsettings.getAppSetting("SettingURL")+"LoadAllNotifications/?", hshMap.toString()});
	}

	/**
	 * Builds the case-12 request for this user's messages; onTaskComplete reads the "Table" array
	 * from the reply.
	 */
	public void MessagesDetails()
	{
		HashMap<String,String> hshMap = new HashMap<String,String>();
		hshMap.put("UserId",strUserName);
		hshMap.put("PartnerID", strPartnerID);
		hshMap.put("acdemicId", strAcademicYearID);

		setupTask(new String[]{"12",appsettings.getAppSetting("SettingURL")+"LoadMsgs/?", hshMap.toString()});
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the task manager's retained object to the system so that handleRetainedTask in
		// onCreate can take it back after a configuration change.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Create new task, reset task manager and setup this task.
	 * @param params String array with the following structure:<br/>
	 * [0] - Case id<br/>
	 * [1] - request url<br/>
	 * [2] - Any parameters
	 */
	public void setupTask(String[] params)
	{ 
		// The reset comes first so that the manager tracks only the new task.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{    
			// With the drawer open, back only closes it and returns false, without finishing the
			// activity.
			if(slideress != null && slideress.isDrawerOpened())
			{
				slideress.closeDrawer();
				ret = false;
			}
			else
			{
				// A screen opened with a MESSAGE extra sends the user to Dashboard on back,
				// instead of just closing.
				if(m_strMessage != null && !m_strMessage.equalsIgnoreCase(""))
				{
					Intent i_dashboard = new Intent(Messages.this,Dashboard.class);
					startActivity(i_dashboard);
				}
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				ret = super.onKeyDown(keyCode, event);
			}
		}
		// Keys other than back are not handled and return false.
		return ret;
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		boolean isJsonValid = true;
		String resJSON = "";

		if (task.isCancelled())
		{
			// The tasks was cancelled prior to it's completion.
			alert.ShowToast(this.getResources().getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// The cast works because setupTask only ever creates KYCTask instances; the case
				// id chooses which branch parses the reply.
				int m_nCase = ((KYCTask) task).m_nCase;
				resJSON = task.get().toString();
				resJSON = appsettings.convertStandardJSONString(resJSON);

				// An empty reply after conversion counts as a server problem, and no JSON parsing
				// is attempted.
				if(resJSON == null || resJSON.equalsIgnoreCase(""))
				{
					alert.showAlert("Alert", "Server Problem");
				}
				else
				{
					isJsonValid = appsettings.isJSONValid(resJSON);

					if (isJsonValid) 
					{
						JSONObject jsonData = new JSONObject(resJSON);

						if(m_nCase == 12) // Messages details
						{
							JSONArray Usermessages = jsonData.getJSONArray("Table");

							// Walks the array from its last element to its first, so rows are
							// appended in reverse of the server order.
							for (int i = Usermessages.length()-1; i >=0 ; i--) 
							{
								JSONObject _JSON_UsersMessages = Usermessages.getJSONObject(i);
								MessagesRow messagerow = new MessagesRow(_JSON_UsersMessages.getString("FromId"), _JSON_UsersMessages.getString("Status"), _JSON_UsersMessages.getString("Body"), _JSON_UsersMessages.getString("Subject"), _JSON_UsersMessages.getString("MsgDate"));
								lstMessages.add(messagerow);
								// Saves each message in the same store that messageload reads. The
								// key is the epoch milliseconds of MsgDate, parsed with the "dd
								// MMM yyyy hh:mm a" pattern, and the value is "Subject:::Body".
								// The username loses its slashes exactly as in messageload.
								// Because the pattern only goes down to minutes, two messages in
								// the same minute share a key, and the later write replaces the
								// earlier one. A MsgDate that does not fit the pattern throws into
								// the catch below, which stops the loop and skips the adapter
								// update.
								getSharedPreferences(strUserName.replace("/", "") + "Msg_storage", MODE_PRIVATE).edit().putString("" + new SimpleDateFormat("dd MMM yyyy hh:mm a").parse(_JSON_UsersMessages.getString("MsgDate")).getTime(),
										_JSON_UsersMessages.getString("Subject") + ":::" + _JSON_UsersMessages.getString("Body")).commit();

								// Marks a body unread only the first time it is seen. The change
								// stays pending in m_MsgEditor until a message click commits it.
								if(!m_MsgSharedPreferences.contains(_JSON_UsersMessages.getString("Body")))
								{
									m_MsgEditor.putBoolean(_JSON_UsersMessages.getString("Body"), true);
								}
							}
							System.out.println(lstMessages);
							// lstMessages still holds the rows messageload loaded, so the fetched
							// rows follow them in the list, in the order added above.
							m_messageAdapter = new MessagesListAdapter(this.getApplicationContext(),R.layout.message_row,lstMessages);
							m_lvMessages.setAdapter(m_messageAdapter);
						}
						else if(m_nCase == 14) // Notifications
						{
							// Notification replies are read from "Table1", not "Table".
							JSONArray NUserNotification = jsonData.getJSONArray("Table1");
							for (int i = 0; i < NUserNotification.length(); i++) 
							{
								JSONObject _JSON_UsersNotifications = NUserNotification.getJSONObject(i);
								NotificationRow notificationrow = new NotificationRow(_JSON_UsersNotifications.getString("Action"), _JSON_UsersNotifications.getString("NotificationText"), _JSON_UsersNotifications.getString("Date"));
								lstNotifications.add(notificationrow);

								if(!m_NotfSharedPreferences.contains(_JSON_UsersNotifications.getString("NotificationText")))
								{
									m_NotfEditor.putBoolean(_JSON_UsersNotifications.getString("NotificationText"), true);
								}
							}
							// This editor is the same one that onCreate's cursor loop used, so
							// this commit also saves the flags it left pending.
							m_NotfEditor.commit();
							System.out.println(lstMessages);
						}
					}
					else
					{
						// Error text from the message fetch is shown only while the messages list
						// is visible. Because startup shows notifications, a failure of the fetch
						// started in onCreate makes no alert.
						if(m_nCase == 12)//MESSAGE SERVICE METHOD
						{
							if(m_lvMessages.getVisibility() == View.VISIBLE)
							{
								alert.showAlert("Alert", resJSON);
							}
						}
						else
						{
							alert.showAlert("Alert", resJSON);
						}
					}
				}
			}
			catch (Exception e)
			{
				// Missing JSON keys, parse failures and task exceptions all end up here and are
				// only printed.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the string under strKey when test is a JSON object that has that key; in every other
	 * case it returns test unchanged. For example, {"body":"Hi"} with "body" gives Hi, while plain
	 * text or a JSON array comes back as it was.
	 */
	public String isJSONValid(String test, String strKey) 
	{    
		try
		{        
			JSONObject jsonObj = new JSONObject(test);
			if(jsonObj.has(strKey))
			{
				test = jsonObj.getString(strKey);
			}
		} 
		catch (JSONException ex) 
		{        
			try 
			{
				new JSONArray(test);
			} 
			catch (JSONException ex1)
			{
				return test;
			}    
		}    
		return test;
	}

	public class NotificationListAdapter extends ArrayAdapter<NotificationRow>
	{
		private int resource;
		private LayoutInflater inflater;
		private Context context;

		public NotificationListAdapter(Context context, int resourceId, List<NotificationRow> amenities)
		{
			super(context, resourceId, amenities);
			resource = resourceId;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call, so no state carries over from a previous row.
			convertView = (LinearLayout) inflater.inflate(resource, null);
			NotificationRow notification = (NotificationRow) getItem(position);
			TextView tv_action = (TextView) convertView.findViewById(R.id.tv_action);
			TextView tv_NotiText = (TextView)convertView.findViewById(R.id.tv_notification);
			TextView tv_Notification = (TextView) convertView.findViewById(R.id.tv_NotfDate);
			TextView tv_Status = (TextView) convertView.findViewById(R.id.tv_NotfStatus);
			ImageView img_notf = (ImageView)convertView.findViewById(R.id.img_notf);
			TextView tv_text = (TextView)convertView.findViewById(R.id.textView2);


			// Each row starts labelled "New"; the read check below hides the label.
			tv_Status.setText("New");

			String strDate = notification.getStrDate();
			tv_action.setText(notification.getStrAction());
			tv_action.setTypeface(m_TypeFace);
			tv_action.setVisibility(View.GONE);

			tv_Notification.setText((strDate.toUpperCase()));
			tv_Notification.setTypeface(m_TypeFace);

			// The payload may be JSON, so only its "body" field is displayed when present;
			// otherwise the text is shown as it is.
			tv_NotiText.setText(isJSONValid(notification.getStrNotification(),"body"));
			tv_NotiText.setTypeface(m_TypeFace);

			tv_text.setTypeface(m_TypeFace);

			// The default of true means a text with no stored flag shows as new.
			if(m_NotfSharedPreferences.getBoolean(notification.getStrNotification(), true))
			{
				tv_Status.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_Status.setVisibility(View.GONE);
			}

			tv_Status.setTypeface(m_TypeFace);

			// The checks run in order and the first matching substring wins: an action containing
			// both "Fee" and "Examination" gets the Examination icon, and an action matching none
			// gets m2.
			if(notification.getStrAction().contains("Examination"))
			{
				img_notf.setImageResource(R.drawable.m3);
			}
			else if(notification.getStrAction().contains("General")) 
			{
				img_notf.setImageResource(R.drawable.m6);	
			}
			else if(notification.getStrAction().contains("Fee")) 
			{
				img_notf.setImageResource(R.drawable.m1);
			} 
			else if(notification.getStrAction().contains("Lesson")) 
			{
				img_notf.setImageResource(R.drawable.m4);
			} 
			else 
			{
				img_notf.setImageResource(R.drawable.m2);
			}

			return convertView;
		}
	}

	public class MessagesListAdapter extends ArrayAdapter<MessagesRow>
	{

		private int resource;
		private LayoutInflater inflater;
		private Context context;
		public MessagesListAdapter(Context context, int resourceId, List<MessagesRow> menus)
		{
			super(context, resourceId, menus);
			resource = resourceId;
			inflater = LayoutInflater.from(context);
			this.context = context;

		}
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			convertView = (LinearLayout) inflater.inflate(resource, null);
			MessagesRow message = (MessagesRow) getItem(position);
			ImageView img_messages = (ImageView) convertView.findViewById(R.id.img_msgs);
			TextView tv_FromId = (TextView) convertView.findViewById(R.id.tv_FromId);
			TextView tv_Body = (TextView) convertView.findViewById(R.id.tv_Body);
			TextView tv_MsgDate = (TextView) convertView.findViewById(R.id.tv_MsgDate);
			TextView tv_Msgs = (TextView) convertView.findViewById(R.id.tv_Msgs);

			String strDate = message.getDate();
			// The subject is what appears in the tv_FromId view.
			tv_FromId.setText(message.getSubject());
			tv_FromId.setTypeface(m_TypeFace);

			tv_MsgDate.setText((strDate.toUpperCase()));
			tv_MsgDate.setTypeface(m_TypeFace);

			tv_Body.setText(message.getBody());
			tv_Body.setTypeface(m_TypeFace);

			tv_Msgs.setTypeface(m_TypeFace);

			// Unread messages, meaning those whose flag is true or missing, show the tv_Msgs
			// marker and the msg icon; read ones get m6 and no marker.
			if(m_MsgSharedPreferences.getBoolean(message.getBody(), true))
			{
				tv_Msgs.setVisibility(View.VISIBLE);
				img_messages.setBackgroundResource(R.drawable.msg);
			}
			else
			{
				tv_Msgs.setVisibility(View.GONE);
				img_messages.setBackgroundResource(R.drawable.m6);
			}

			return convertView;
		}
	}

	private static void saveMessage(Context context, String mappId, String text) {
		SharedPreferences messages = context.getSharedPreferences(mappId + "Msg_storage",Context.MODE_PRIVATE); 

		SharedPreferences.Editor editor = messages.edit();
		editor.putString("" + System.currentTimeMillis(), text);
		editor.commit();
	}

	/**
	 * Loads stored messages: each entry is keyed by its timestamp and holds "subject:::body".
	 */
	public void messageload(String mappId)
	{
		try
		{
			// Clearing first means repeated calls, from onCreate and from each tab click, do not
			// stack copies of the stored rows.
			if(lstMessages != null)
			{
				lstMessages.clear();
			}

			// Slashes are removed from the name in the same way as in onTaskComplete, so both
			// refer to the same preferences file.
			String mappId2 = mappId + "Msg_storage";

			if (mappId2.contains("/")) 
			{
				mappId2 = mappId2.replace("/", "");
			}
			ArrayList<String> messages = new ArrayList<String>();

			HashMap<String,String> hmMsgMap = new HashMap<String,String>();
			SharedPreferences myprefs = getSharedPreferences(mappId2, Context.MODE_PRIVATE);
			Map<String, ?> entries = myprefs.getAll();
			for (Map.Entry<String, ?> entry : entries.entrySet())
			{
				// Each value is expected to be "subject:::body". Anything after a second ":::" in
				// the body is dropped.
				String jsnVal = myprefs.getString(entry.getKey(), "");	
				String[] jsStrSplit = jsnVal.split(":::");
				String key1 = jsStrSplit[0];
				// A value without ":::" yields one part, so this index throws. A non-numeric key
				// makes parseLong throw as well. Either exception ends the load in the catch
				// below, with the rows added so far but no new adapter.
				String vale1 = jsStrSplit[1];

				long dspDate = Long.parseLong(entry.getKey());
				Date date = new Date(dspDate);
				// The millisecond key is turned into the "dd:MM:yy:HH:mm:ss" text that
				// CustomComparator parses back for sorting.
				DateFormat formatter = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");
				String dateFormatted = formatter.format(date);
				// The subject fills both the sender and subject slots, and the status is the
				// literal text "Status".
				MessagesRow messagerow = new MessagesRow(key1, "Status", vale1, key1, dateFormatted);
				lstMessages.add(messagerow);
			}

			if( lstMessages != null && lstMessages.size()>0)
			{
				// Sorts in ascending order, so the oldest stored message comes first.
				Collections.sort(lstMessages, new CustomComparator());
				m_messageAdapter = new MessagesListAdapter(this.getApplicationContext(),R.layout.message_row,lstMessages);

				if(m_lvMessages != null)
				{
					m_lvMessages.setAdapter(m_messageAdapter);
				}

				// The position indexes lstMessages directly, which is valid because the adapter
				// wraps this same list. The click shows the body and marks it read.
				m_lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
			        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			        {
			            Toast.makeText(Messages.this, lstMessages.get(position).getBody(), 200).show();
			            m_MsgEditor.putBoolean(lstMessages.get(position).getBody(), false);
			            m_MsgEditor.commit();
			            if(m_messageAdapter != null)
			            {
			            	m_messageAdapter.notifyDataSetChanged();
			            }
			        }
			    });
			}
			else
			{
				// Shown whenever the store has no entries.
				alert.showAlert("Alert", "\"Oops! No data found!\"");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders message rows by their date text in the "dd:MM:yy:HH:mm:ss" form that messageload
	 * produces.
	 */
	public class CustomComparator implements Comparator<MessagesRow>
	{
		DateFormat formatter = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");

		@Override
		public int compare(MessagesRow object1, MessagesRow object2)
		{
			try
			{
				// If either date does not parse, the comparison falls back to plain string order
				// of the two date texts.
				return formatter.parse(object1.getDate()).compareTo(formatter.parse(object2.getDate()));
			}
			catch (ParseException e)
			{
				return object1.getDate().compareTo(object2.getDate());
			}
		}
	}
}
