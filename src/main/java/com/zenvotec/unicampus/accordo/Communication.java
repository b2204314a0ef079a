/*
 * Lets a user pick a stored SMS template or write a new one, choose recipients (whole school,
 * staff by role or by person, or students by boarding type, class, section and person) and send
 * the text through a remote service. Start-up chains two requests: the credit count arrives first,
 * and its answer triggers loading of the templates. Each recipient choice refreshes a user count
 * from the server, and sending is allowed only when credits exceed that count. Server work goes
 * either through KYCTask via AsyncTaskManager, answered by onTaskComplete(TaskBase), or through
 * CoomunicationTask, answered by onTaskComplete(String,int). Both callbacks dispatch on a numeric
 * case code and change the shared selection fields.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.transport.ResponseListner;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.CoomunicationTask;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection fields persist across requests. The recipient radio handler resets SectionId,
 * sectiontype and selected_userids on every change, and the OK button in exitAlert restarts the
 * activity, which returns every field to its initial value.
 */
@SuppressWarnings("deprecation")
public class Communication extends Activity implements
		ITaskCompleteListener,ResponseListner {
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	private DrawerGarment mDrawerGarment;
	TextView tv_sms_count;
	LinearLayout ll_usercount,ll_staff,ll_student,ll_batches,ll_indi_staff,ll_sections,ll_users,ll_new;
	/**
	 * rdbSendTo is 0 for the entire school, 1 for staff, 2 for students and -1 when nothing
	 * sendable is chosen (the batches option also leaves -1); the send button refuses -1. Usertype
	 * is 2 for all staff, and 1 or 6 for the two single roles in the staff drop-down. Stdtype 0, 1
	 * and 2 follow the day, residential and both radio buttons.
	 */
	int total_sms=0,total_users=0,rdbSendTo=-1,Usertype=2,Stdtype=0;	
	/**
	 * IDs are kept as strings because they are sent as they are. A value of "0" in SectionId or
	 * selected_userids means no narrowing. classID can hold a comma-separated list when several
	 * classes are picked in the dialog.
	 */
	String PartnerID="",AcademicYearId="",classID="",SectionId="0",sms_title="",selected_userids="0",sectiontype="0";
	TextView tv_usercount;
	EditText et_sms_desc,et_new;
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;	
	List<String> list_str_classes,list_str_sections,list_str_students,list_str_messages;
	List<HashMap<String, String>> list_classes,list_sections,list_students,list_messages;
	AutoCompleteTextView auto_classes,auto_Sections,auto_students,auto_staff,auto_indi_staff,auto_message;
	RadioButton rb_entireschool,rb_staff,rb_students,rb_batches;
	/**
	 * Characters per SMS segment used for the count label, computed as length / 160 + 1. So 0 to
	 * 159 characters show 1, and exactly 160 shows 2.
	 */
	final int Each_MSG = 160;
	Button button1;
	/**
	 * usercount and SMSCount hold the latest server values as text, and QuickSendSms parses them
	 * to compare credits with recipients. m_StrUsertype is the UserType sent with the SMS: -1 for
	 * the whole school, 0 for students, or the staff code.
	 */
	String usercount="0",SMSCount="0",m_StrUsertype="";
	
	/**
	 * Flags for the send flow. is_msg_cheched blocks recipient selection and sending until a
	 * template row is picked. is_new_template and is_template_modified make the template-save
	 * callback go on to send. is_idi_staff_cheched stops a count answer from reloading the staff
	 * list after people were chosen in the dialog.
	 */
	boolean is_idi_staff_cheched=false,is_msg_cheched=false,is_template_modified=false,is_new_template=false;;
	
	int msg_desc_size=0;
	
	/**
	 * Description of the template last picked, with newline markers turned into spaces. The send
	 * button compares the edited text with it to decide whether the template must be saved first.
	 */
	String mesg_desc="";
	/**
	 * The multi-select dialog most recently opened, if any. Every KYCTask answer dismisses it, and
	 * so does loadSections.
	 */
	ItemsClass_Dlg dlg;
	/**
	 * Blocks an insertion only when the whole inserted text is found inside the character set
	 * below, so a single typed character from that set is dropped; returning null keeps the input
	 * unchanged. Example: a typed % becomes empty, but a pasted a% is kept, because a% is not a
	 * substring of the set.
	 */
	public static InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source != null && "&%?\"".contains("" + source)) {
				return "";
			}
			return null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.communication);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_appSettings= new AppSettings(Communication.this);	
		PartnerID=m_appSettings.getAppSetting("PartnerID");
		AcademicYearId=m_appSettings.getAppSetting("AcademicYearID");
		// The manager reports finished KYCTasks to onTaskComplete(TaskBase).
		// getLastNonConfigurationInstance gives the object kept from a previous instance of the
		// activity, which is null on a fresh start.
		mAsyncTaskManager = new AsyncTaskManager(Communication.this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		// Created up front so the template-pick handler and the case 5 branch can clear and fill
		// it without a null check.
		list_messages=new ArrayList<HashMap<String,String>>();
		
		tv_sms_count=(TextView)findViewById(R.id.sms_count);
		et_sms_desc = (EditText) findViewById(R.id.et_sms_desc);
		
		// Handles Enter and D-pad centre on key down by appending the newline itself. Returning
		// true consumes the event, so the key goes no further.
		et_sms_desc.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					et_sms_desc.append("\n"); // capture enter key
					return true;
				}
				return false;
			}
		});

		et_sms_desc.setFilters(new InputFilter[] { filter });
		// Keeps the message under 450 characters and refreshes the segment label. At 450 or more,
		// the text is cut to its first 448 characters. That setText fires this watcher again, and
		// the shorter text then takes the counting branch, e.g. 448 / 160 + 1 = 3.
		et_sms_desc.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String message = et_sms_desc.getText().toString();
				if (message != null) {
					if (message.length() < 450) {
						int i = 0;
						i = (message.length() / Each_MSG) + 1;
						tv_sms_count.setText("SMS Count :" +i);
					} else {
						String message1 = message.substring(0, 448);
						et_sms_desc.setText(message1);
						// A duration of 0 is the value of Toast.LENGTH_SHORT.
						Toast.makeText(Communication.this,
								"Max. allowed characters are 450", 0).show();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		et_new=(EditText)findViewById(R.id.et_new);
		ll_usercount=(LinearLayout)findViewById(R.id.ll_usercount);
		ll_staff=(LinearLayout)findViewById(R.id.ll_staff);
		ll_student=(LinearLayout)findViewById(R.id.ll_student);
		ll_batches=(LinearLayout)findViewById(R.id.ll_batches);
		ll_indi_staff=(LinearLayout)findViewById(R.id.ll_indi_staff);
		ll_sections=(LinearLayout)findViewById(R.id.ll_sections);
		ll_users=(LinearLayout)findViewById(R.id.ll_users);
		ll_new=(LinearLayout)findViewById(R.id.ll_new);
		
		tv_usercount=(TextView)findViewById(R.id.tv_usercount);
		button1=(Button)findViewById(R.id.button1);
		
		TextView tmp=(TextView)findViewById(R.id.tv_tmp);
		TextView msg=(TextView)findViewById(R.id.tv_msg);
		TextView sendto=(TextView)findViewById(R.id.sendto);
		TextView count=(TextView)findViewById(R.id.tv_count);
		TextView usertype =(TextView)findViewById(R.id.tv_usertype);
		TextView users =(TextView)findViewById(R.id.tv_users);
		TextView stdtype =(TextView)findViewById(R.id.tv_stdtype);
		TextView classes =(TextView)findViewById(R.id.tv_classes);
		TextView sections =(TextView)findViewById(R.id.tv_sections);
		TextView stdusers =(TextView)findViewById(R.id.tv_stdusers);
		TextView new_msg =(TextView)findViewById(R.id.tv_new);
		
		new_msg.setTypeface(m_TypeFace);
		et_new.setTypeface(m_TypeFace);
		et_new.setFilters(new InputFilter[] { filter });
		tmp.setTypeface(m_TypeFace);
		msg.setTypeface(m_TypeFace);
		et_sms_desc.setTypeface(m_TypeFace);
		tv_usercount.setTypeface(m_TypeFace);
		sendto.setTypeface(m_TypeFace);
		count.setTypeface(m_TypeFace);
		usertype.setTypeface(m_TypeFace);
		users.setTypeface(m_TypeFace);
		stdtype.setTypeface(m_TypeFace);
		classes.setTypeface(m_TypeFace);
		sections.setTypeface(m_TypeFace);
		stdusers.setTypeface(m_TypeFace);
		
		button1.setTypeface(m_TypeFace);
		
		// Checks, in order, that a template row is picked, that the recipient group is not -1, and
		// that the message is not empty. A new template needs a title and is saved before sending.
		// An existing template whose text was edited is saved under its shown name, and unchanged
		// text is sent at once. Saving goes through AddORUpdateSMSText, whose case 0 callback then
		// calls QuickSendSms, so the send waits for the save answer.
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(is_msg_cheched==true){
					if(rdbSendTo!=-1){
						String sms_desc=et_sms_desc.getText().toString();
						if(sms_desc!=null&&sms_desc.length()>0){
							if(is_new_template){
								String title=et_new.getText().toString().trim();
								if (title!=null&&title.length()!=0){
									AddORUpdateSMSText(et_new.getText().toString(),sms_desc);
								}else {
									new AlertClass(Communication.this).ShowToast("Please enter Title");
								}
							}else {
								if (sms_desc!=null && mesg_desc!=null &&  !mesg_desc.equals(sms_desc)){
									is_template_modified=true;
									AddORUpdateSMSText(auto_message.getText().toString(),sms_desc);	
								}else if (mesg_desc.equals(sms_desc)){
									is_template_modified=false;
									QuickSendSms();	
								}
							}
						}else{
							new AlertClass(Communication.this).ShowToast("Please enter Text message");
						}
					}else{
						new AlertClass(Communication.this).ShowToast("Please select Send To");
					}
				}else{
					Toast toast= Toast.makeText(Communication.this,"Please Select Template", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		// The radio listeners are wired before any template exists, and they refuse selections
		// until is_msg_cheched is set. smsCount starts the request chain that fills the template
		// list.
		initializeRadioButtons();
		sidemenu();
		smsCount();
	 }
   
	/**
	 * Requests case 9 with the partner and the academic year. On a valid answer, the case 9
	 * handler stores the credit count and then calls getFullmessages, so the templates load after
	 * the credits.
	 */
	private void smsCount() {
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearId", AcademicYearId);
		setupTask(new String[] { "9",	m_appSettings.getAppSetting("SettingURL") + "GetSMSCount/?",items.toString()});
	
	}

	/**
	 * Case 5. Its answer replaces list_messages and list_str_messages and rebuilds the template
	 * drop-down.
	 */
	private void getFullmessages() {
		HashMap<String, String> items=new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearId", AcademicYearId);
		setupTask(new String[] { "5",	m_appSettings.getAppSetting("SettingURL") + "FillMessageTemplates/?",items.toString()});

	}
	
	/**
	 * Saves a template through a CoomunicationTask built with code 0. Its callback continues to
	 * QuickSendSms when is_new_template or is_template_modified is set. Both arguments must be
	 * non-null; empty strings pass this check. msgArray only supplies the URL here.
	 */
	private void AddORUpdateSMSText(String title, String desc) {
	
		if (title!=null && desc!=null) {
			
			HashMap<String, String> items=new HashMap<String, String>();
			items.put("PartnerID", PartnerID);
			items.put("acdemicId", AcademicYearId);
			items.put("SmsTitle", title);
			items.put("smstypedesc", desc);
			String[] msgArray = new String[] { "31",m_appSettings.getAppSetting("SettingURL") + "AddORUpdateSMSText/?",items.toString() };
			CoomunicationTask asyncTask = new CoomunicationTask(Communication.this,0, items);
			asyncTask.showProgress(true);
			asyncTask.execute(new String[] { msgArray[1] });
		
		} 
		else {
			new AlertClass(Communication.this).ShowToast("Title and Description should not be Empty");
		}
	}

	/**
	 * Recipient count for the whole school. The answer is handled by a case 6 branch, which shows
	 * the number and stores it in usercount.
	 */
	private void getEntireSchoolCount() {
	
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearId", AcademicYearId);
		String[] msgArray = new String[] { "6", m_appSettings.getAppSetting("SettingURL") + "GetEntireSchoolCount/?",items.toString() };
		setupTask(msgArray);
		CoomunicationTask asyncTask = new CoomunicationTask(Communication.this,6, items);
		asyncTask.showProgress(true);
		asyncTask.execute(new String[] { msgArray[1] });
			
	}

	/**
	 * Counts staff recipients. A userids value of "0" means every user of the given type;
	 * otherwise it is the comma-separated list from the dialog. rdbSendTo is read from the field
	 * at call time.
	 */
	private void GetStaffUsersList(String usertype,String userids) {
		
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearId", AcademicYearId);
		items.put("rdbSendTo", ""+rdbSendTo);
		items.put("selectedUsers", userids);
		items.put("UserType", usertype);
		String[] msgArray = new String[] { "6", m_appSettings.getAppSetting("SettingURL") + "GetStaffUsersList/?",items.toString() };
		CoomunicationTask asyncTask = new CoomunicationTask(Communication.this,6, items);
		asyncTask.showProgress(true);
		asyncTask.execute(new String[] { msgArray[1] });
	}
	
	/**
	 * Loads the people of one staff role as case 7, whose answer fills the individual-staff
	 * picker. A type of 0 sends nothing.
	 */
	private void GetStaffUsersByUserType(int utype) {
		if(utype!=0){
			HashMap<String, String> items=new HashMap<String, String>();
			items.put("PartnerID", PartnerID);
			items.put("AcademicYearId", AcademicYearId);
			items.put("UserType", ""+utype);
			setupTask(new String[] { "7", m_appSettings.getAppSetting("SettingURL") + "GetStaffUsersByUserType/?",items.toString() });
		}
	}

	/**
	 * Runs a KYCTask only while the network check passes, and otherwise shows the network toast.
	 * resetTask is called on the manager before each new task is set. The first element of
	 * taskParams is the case number that onTaskComplete compares with m_nCase; the second is the
	 * full URL, and the third is the text of the parameter map.
	 */
	public void setupTask(String taskParams[]) {
		if (NetWorkStatus.getNetWorkStatus()) {
			
			mAsyncTaskManager.resetTask();
			m_task = new KYCTask(getResources(), taskParams);
			mAsyncTaskManager.setupTask(m_task);
		} else {
			new AlertClass(Communication.this).ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Index 0 of list_str_messages is reserved for the create-new entry, which the item handler
	 * treats as position 0. The contains check keeps that entry from being inserted twice when
	 * this runs again. TYPE_NULL stops the keyboard, so the field acts as a pick-only list that a
	 * touch opens.
	 */
	private void loadmessages() {
		
		if(list_str_messages!=null && !list_str_messages.contains("Create new SMS")){
			list_str_messages.add(0, "Create new SMS");
		}
		
		auto_message = (AutoCompleteTextView) findViewById(R.id.auto_message);
		ArrayAdapter<String> typestaffadp = new ArrayAdapter<String>(Communication.this,R.layout.spinner_row,R.id.textView1,list_str_messages);
		auto_message.setAdapter(typestaffadp);
		typestaffadp.notifyDataSetChanged();
		typestaffadp.setNotifyOnChange(true);
		auto_message.setThreshold(1);
		auto_message.setSingleLine();
		auto_message.setAdapter(typestaffadp);
		auto_message.setTypeface(m_TypeFace);
		auto_message.setTextColor(R.color.black);
		auto_message.setFocusableInTouchMode(true);
		auto_message.setInputType(InputType.TYPE_NULL);
		auto_message.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_message.showDropDown();
				
				return false;
			}
		});

		// Unchecks all recipient radios and hides the staff panel, so a new template starts with
		// no recipient. For a stored template, the row with the matching title fills the editor,
		// sets the text that the send button compares against, and updates the segment count.
		// Position 0 switches to new-template mode with an empty title and message.
		auto_message.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			    is_msg_cheched=true;
				sms_title=list_str_messages.get(position);
				
				rb_entireschool.setChecked(false);
				rb_staff.setChecked(false);
				rb_students.setChecked(false);
				rb_batches.setChecked(false);
				ll_staff.setVisibility(View.GONE);
				if(position!=0){
					is_new_template=false;
					ll_new.setVisibility(View.GONE);
					for(HashMap<String, String> item : list_messages){
						if(sms_title.equals(item.get("SMS_Type_Title"))){
							initializeRadioButtons();
							mesg_desc=item.get("SMS_Type_Description");
							// Stored descriptions carry the literal text u000a where a line break
							// was, and it is shown as a space. Example: Hellou000aParents becomes
							// Hello Parents.
							if(mesg_desc.contains("u000a")){
								mesg_desc= mesg_desc.replace("u000a", " ");
							}
							
							msg_desc_size=mesg_desc.length();
							et_sms_desc.setText(mesg_desc);
							int i = 0;
							i = (mesg_desc.length() / Each_MSG) + 1;
							tv_sms_count.setText("SMS Count :" +i);
						}
					}
				}else if(position==0){
					is_new_template=true;
					ll_new.setVisibility(View.VISIBLE);
					et_new.setText("");
					et_sms_desc.setText("");
				}
			}
		});
	
	}

	/**
	 * Resets the staff role picker to All and immediately counts all staff with type 2. Positions
	 * 0, 1 and 2 map to Usertype 2, 1 and 6. Picking a role also clears any individual choice, so
	 * the count answer for types 1 and 6 goes on to load that role's people for the individual
	 * picker.
	 */
	private void LoadStaffSelecteddata() {
		auto_staff = (AutoCompleteTextView) findViewById(R.id.auto_staff);
		auto_staff.setText("All");
		auto_staff.setSingleLine();
		List<String> msg = new ArrayList<String>();
		msg.add("All");
		msg.add("User_Admin");
		msg.add("User_Teacher");
		ArrayAdapter<String> typestaffadp = new ArrayAdapter<String>(Communication.this,R.layout.spinner_row,R.id.textView1,msg);
		auto_staff.setAdapter(typestaffadp);
		typestaffadp.notifyDataSetChanged();
		typestaffadp.setNotifyOnChange(true);
		auto_staff.setThreshold(1);
		auto_staff.setAdapter(typestaffadp);
		auto_staff.setTypeface(m_TypeFace);
		auto_staff.setTextColor(R.color.black);
		auto_staff.setFocusableInTouchMode(true);
		auto_staff.setInputType(InputType.TYPE_NULL);
		auto_staff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_staff.setHint("Select");
				auto_staff.showDropDown();
				
				return false;
			}
		});

		auto_staff.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				is_idi_staff_cheched=false;
				selected_userids="0";
				ll_indi_staff.setVisibility(View.GONE);
				if(position==0){
					ll_indi_staff.setVisibility(View.GONE);
					Usertype=2;
				}else if(position==1){
					Usertype=1;
					ll_indi_staff.setVisibility(View.VISIBLE);
				}else if(position==2){
					Usertype=6;
					ll_indi_staff.setVisibility(View.VISIBLE);
				}
				m_StrUsertype=""+Usertype;
				GetStaffUsersList(""+Usertype,"0");
			}
		});
		GetStaffUsersList("2","0");
       }

	/**
	 * A touch opens the multi-select dialog with selectiontype 0 over list_str_staff. The field is
	 * disabled while the dialog is up and re-enabled on dismiss, so touches do not open a second
	 * dialog. Check marks live in the Items_Dto objects themselves, so they survive reopening
	 * until case 7 builds a new list.
	 */
	private void load_indi_staff(final List<HashMap<String, String>> list,
			final List<Items_Dto> list_str_staff) {
		auto_indi_staff = (AutoCompleteTextView) findViewById(R.id.auto_indi_staff);
		auto_indi_staff.setText("All");
		
		auto_indi_staff.setThreshold(1);
		auto_indi_staff.setSingleLine();
		auto_indi_staff.setTypeface(m_TypeFace);
		auto_indi_staff.setTextColor(R.color.black);
		auto_indi_staff.setFocusableInTouchMode(true);
		auto_indi_staff.setInputType(InputType.TYPE_NULL);
		auto_indi_staff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_indi_staff.setEnabled(false);
				for (Items_Dto item : list_str_staff) {
				
				}
				dlg = new ItemsClass_Dlg(Communication.this, list_str_staff,0);
				dlg.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						auto_indi_staff.setEnabled(true);;
					}
				});
				dlg.show();
				return false;
			}
		});
       }
	
	/**
	 * Case 25 loads the class names. Its handler builds the name list with All first and the
	 * unchecked Items_Dto rows, then loadClasses shows them and counts all students of the current
	 * Stdtype.
	 */
	private void GetClasses(String PartnerID) {
		
		HashMap<String, String> items=new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		setupTask(new String[] { "25", m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",items.toString() });
	
	}
		
	/**
	 * Case 26 for one class. The answer opens the sections panel through loadSections.
	 */
	private void getSections(String ClassID) {
		
		HashMap<String, String> items=new HashMap<String, String>();
		items.put("ClassId", ClassID);
		items.put("PartnerID", PartnerID);
		setupTask(new String[] { "26", 	m_appSettings.getAppSetting("SettingURL") + "LoadSections/?", items.toString() });
	
	}
	
	/**
	 * Binds the four recipient options and unchecks them. Each change clears the chosen users. If
	 * a template is picked, it also resets the section state, hides every recipient panel and
	 * opens the panel for the new option: whole school counts at once, staff loads the role
	 * picker, and students resets the boarding type and loads classes. Batches only shows its
	 * panel and leaves rdbSendTo at -1. Without a template, it shows a toast and unchecks all
	 * options.
	 */
	private void initializeRadioButtons() {
		RadioGroup radio_radioGroup= (RadioGroup)findViewById(R.id.radio_group);
		rb_entireschool = (RadioButton)findViewById(R.id.rb_entireschool);
		rb_staff = (RadioButton)findViewById(R.id.rb_staff);
		rb_students = (RadioButton)findViewById(R.id.rb_students);
		rb_batches = (RadioButton)findViewById(R.id.rb_batches);
		rb_entireschool.setTypeface(m_TypeFace);
		rb_staff.setTypeface(m_TypeFace);
		rb_students.setTypeface(m_TypeFace);
		rb_batches.setTypeface(m_TypeFace);
		
		rb_entireschool.setChecked(false);
		rb_staff.setChecked(false);
		rb_students.setChecked(false);
		rb_batches.setChecked(false);

		radio_radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				selected_userids="0";
				if(is_msg_cheched==true){
					sectiontype="0";
					SectionId="0";
					ll_staff.setVisibility(View.GONE);
					ll_student.setVisibility(View.GONE);
					ll_batches.setVisibility(View.GONE);
					ll_indi_staff.setVisibility(View.GONE);
					switch (checkedId) {

					case R.id.rb_entireschool:
						rdbSendTo = 0;
						m_StrUsertype="-1";
						rb_entireschool.setChecked(true);
						getEntireSchoolCount();
						break;
					case R.id.rb_staff:
						rdbSendTo = 1;
						m_StrUsertype="2";
						rb_staff.setChecked(true);
						is_idi_staff_cheched=false;
						ll_staff.setVisibility(View.VISIBLE);
						LoadStaffSelecteddata();
				
						break;
					case R.id.rb_students:
						rdbSendTo = 2;
						m_StrUsertype="0";
						rb_students.setChecked(true);
						ll_student.setVisibility(View.VISIBLE);
						initializeStudentRadioButtons();
						GetClasses(PartnerID);
						
						break;
					case R.id.rb_batches:
						rdbSendTo = -1;
						ll_batches.setVisibility(View.VISIBLE);
						break;

					}
				}else {
					Toast toast= Toast.makeText(Communication.this,"Please Select Template", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					rb_entireschool.setChecked(false);
					rb_staff.setChecked(false);
					rb_students.setChecked(false);
					rb_batches.setChecked(false);
				}
			}
		});
	}

	/**
	 * Starts at day scholars (Stdtype 0) and hides the sections and individual-student panels.
	 * Every boarding-type change reloads the classes; that answer resets the class field to All
	 * and recounts with the new Stdtype.
	 */
	private void initializeStudentRadioButtons() {
		RadioGroup radio_radioGroup1= (RadioGroup)findViewById(R.id.std_rgroup);
		RadioButton std_day = (RadioButton)findViewById(R.id.std_day);
		RadioButton std_res = (RadioButton)findViewById(R.id.std_res);
		RadioButton std_both = (RadioButton)findViewById(R.id.std_both);
		std_day.setTypeface(m_TypeFace);
		std_res.setTypeface(m_TypeFace);
		std_both.setTypeface(m_TypeFace);
		std_day.setChecked(true);
		std_res.setChecked(false);
		std_both.setChecked(false);
		ll_sections.setVisibility(View.GONE);
		ll_users.setVisibility(View.GONE);
		radio_radioGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				ll_sections.setVisibility(View.GONE);
				ll_users.setVisibility(View.GONE);
		
				switch (checkedId) {

				case R.id.std_day:
					Stdtype=0;
					break;
				case R.id.std_res:
					Stdtype=1;
					break;
				case R.id.std_both:
					Stdtype=2;
					break;
				}
				GetClasses(PartnerID);
			}
		});
	  }
	
	/**
	 * Student count for the given classes and boarding type. classid "0" with totalclass "1" is
	 * the all-classes request. After a multi-class pick, classid is the comma list and totalclass
	 * its size, e.g. "3,5" with "2".
	 */
	private void GetSudentsCountByType(String classid,String totalclass,String stdType) {
		
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearId", AcademicYearId);
		items.put("selectedClasses", classid);
		items.put("CountClass", totalclass);
		items.put("Stdtype",stdType);
		String[] msgArray = new String[] { "6", m_appSettings.getAppSetting("SettingURL") + "GetSudentsCountByType/?",items.toString() };
		CoomunicationTask asyncTask = new CoomunicationTask(Communication.this,6, items);
		asyncTask.showProgress(true);
		asyncTask.execute(new String[] { msgArray[1] });
	
	}

	/**
	 * Count for one class and its sections, where "0" means every section. Stdtype is taken from
	 * the field.
	 */
	private void GetSudentsCountBySectionWise(String classid, String sectionids) {
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearId", AcademicYearId);
		items.put("selectedClass", classid);
		items.put("selectedSections", sectionids);
		items.put("Stdtype", ""+Stdtype);
		String[] msgArray = new String[] { "6", m_appSettings.getAppSetting("SettingURL") + "GetSudentsCountBySectionWise/?",items.toString() };
		CoomunicationTask asyncTask = new CoomunicationTask(Communication.this,6, items);
		asyncTask.showProgress(true);
		asyncTask.execute(new String[] { msgArray[1] });
	
		
	}
	
	/**
	 * Count for chosen students, using the classID field, the given sections and the user ids ("0"
	 * for all users). It is answered by a case 6 count branch.
	 */
	private void GetSudentslistByClassAndSection(String sectionids, String Userids) {
		
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearId", AcademicYearId);
		items.put("selectedClassIds", classID);
		items.put("selectedSectionsIds", sectionids);
		items.put("selectedUserIds", Userids);
		items.put("Stdtype", ""+Stdtype);
		String[] msgArray = new String[] { "6", m_appSettings.getAppSetting("SettingURL") + "GetSudentslistByClassAndSection/?",items.toString() };
		CoomunicationTask asyncTask = new CoomunicationTask(Communication.this,6, items);
		asyncTask.showProgress(true);
		asyncTask.execute(new String[] { msgArray[1] });
	}

	/**
	 * Shows the classes and counts all of them at once. A touch opens the dialog with
	 * selectiontype 2 on the Items_Dto rows, which have no All row because the dialog adds its own
	 * header. The drop-down handler matches by ClassName to set classID and load sections, or
	 * counts every class for position 0.
	 */
	private void loadClasses(final List<Items_Dto> list) {
		auto_classes = (AutoCompleteTextView) findViewById(R.id.auto_classes);
		ArrayAdapter<String> typestaffadp = new ArrayAdapter<String>(	Communication.this, R.layout.spinner_row, R.id.textView1, list_str_classes);
		auto_classes.setText("All");
		auto_classes.setThreshold(1);
		auto_classes.setSingleLine();
		auto_classes.setAdapter(typestaffadp);
		auto_classes.setTypeface(m_TypeFace);
		auto_classes.setTextColor(R.color.black);
		auto_classes.setFocusableInTouchMode(true);
		auto_classes.setInputType(InputType.TYPE_NULL);
		auto_classes.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_classes.setEnabled(false);
				for (Items_Dto item : list) {
				}
				dlg = new ItemsClass_Dlg(Communication.this, list,2);
				dlg.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						auto_classes.setEnabled(true);;
					}
				});
				dlg.show();
				return false;
			}

			
		});

		auto_classes.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
				String classname=list_str_classes.get(position);
				if(position>0){
					for (HashMap<String, String> list_item : list_classes) {
						if(classname.equals(list_item.get("ClassName"))){
							classID=list_item.get("ClassId");
							getSections(list_item.get("ClassId"));
						}
					}
				}else if(position==0){
					GetSudentsCountByType("0","1",Stdtype+"");
				}
			}
		});
		GetSudentsCountByType("0","1",Stdtype+"");
	}

	/**
	 * Puts All first, closes any open dialog, and counts every section of classID before a section
	 * is chosen. Picking a named section sets SectionId and requests its students (case 29).
	 * sectiontype records 1 for position 1 and 2 for later positions.
	 */
	private void loadSections(final List<Items_Dto> list) {
		if(list_str_sections!=null){
			if(!list_str_sections.contains("All")){
				list_str_sections.add(0,"All");
			}
		}
		if(dlg!=null){
			dlg.dismiss();
		}
		ll_sections.setVisibility(View.VISIBLE);
		auto_Sections = (AutoCompleteTextView) findViewById(R.id.auto_Sections);
		ArrayAdapter<String> typestaffadp = new ArrayAdapter<String>(	Communication.this, R.layout.spinner_row, R.id.textView1, list_str_sections);
		auto_Sections.setText("All");
		auto_Sections.setThreshold(1);
		auto_Sections.setSingleLine();
		auto_Sections.setAdapter(typestaffadp);
		auto_Sections.setTypeface(m_TypeFace);
		auto_Sections.setTextColor(R.color.black);
		auto_Sections.setFocusableInTouchMode(true);
		auto_Sections.setInputType(InputType.TYPE_NULL);
		auto_Sections.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_Sections.showDropDown();
				return false;
			}

			
		});

		auto_Sections.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String classname=list_str_sections.get(position);
				// Cleared before the name search, so a name with no match leaves it empty.
				// QuickSendSms then sends "0" in its place.
				SectionId="";
				for (HashMap<String, String> list_item : list_sections) {
					if(position>0){
					if(classname.equals(list_item.get("SectionName"))){
								SectionId=list_item.get("SectionId");
								GetStudentsData(list_item.get("SectionId"));
							}
							if(position==1){
								sectiontype="1";
							}else {
								sectiontype="2";
							}
							
						}else if(position==0){
							sectiontype="0";
							SectionId="0";
							ll_users.setVisibility(View.GONE);
							GetSudentsCountBySectionWise(classID,"0");
						}
					}
			}
		});
		GetSudentsCountBySectionWise(classID,"0");
	}

	/**
	 * Shows the individual-student panel, resets selected_userids and asks for the count of all
	 * students in the current section.
	 */
	private void loadStudents(final List<Items_Dto> list) {
		ll_users.setVisibility(View.VISIBLE);
		selected_userids="0";
		if(list_str_students!=null){
			if(!list_str_students.contains("All")){
				list_str_students.add(0,"All");
			}
		}
		
		
		// Trims the dialog rows to the boarding type: Stdtype 0 keeps DAY SCHOLAR, 1 keeps
		// RESIDENTIAL, and 2 keeps all, matched case-insensitively. The i-- after remove makes the
		// loop re-read the index the next element moved into. Example: for types R, D with Stdtype
		// 0, the R at index 0 is removed, and D, now at index 0, is checked next. The drop-down
		// name list is not filtered.
		for (int i = 0; i < list.size(); i++) {
			String stdtype = list.get(i).getStudentType();
			if(Stdtype==0){
				if(!stdtype.equalsIgnoreCase("DAY SCHOLAR")){
					list.remove(i);
					i--;
				}
			}else if(Stdtype==1){
				if(!stdtype.equalsIgnoreCase("RESIDENTIAL")){
					list.remove(i);
					i--;
				}
			}
			
		}
		
		
		auto_students = (AutoCompleteTextView) findViewById(R.id.auto_students);
		ArrayAdapter<String> typestaffadp = new ArrayAdapter<String>(Communication.this, R.layout.spinner_row, R.id.textView1, list_str_students);
		auto_students.setText("All");
		auto_students.setThreshold(1);
		auto_students.setSingleLine();
		auto_students.setAdapter(typestaffadp);
		auto_students.setTypeface(m_TypeFace);
		auto_students.setTextColor(R.color.black);
		auto_students.setFocusableInTouchMode(true);
		auto_students.setInputType(InputType.TYPE_NULL);
		auto_students.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_students.setEnabled(false);
				for (Items_Dto item : list) {
				
				}
				dlg = new ItemsClass_Dlg(Communication.this, list,3);
				dlg.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						auto_students.setEnabled(true);;
					}
				});
				dlg.show();
				return false;
			}
		});

		// Position 0 counts every student in SectionId. Otherwise, rows are matched by StudentName
		// and counted by their UserID.
		auto_students.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String classname=list_str_students.get(position);
				if(position==0){
					GetSudentslistByClassAndSection(SectionId,"0");
				}else {
					for (HashMap<String, String> list_item : list_students) {
						if(list_item.get("StudentName").equals(classname)){
							GetSudentslistByClassAndSection(SectionId,list_item.get("UserID"));
						}
					}
				}
			}
		});
		GetSudentslistByClassAndSection(SectionId,"0");
	}

	/**
	 * Case 29 with classID and the given section. The answer feeds loadStudents.
	 */
	private void GetStudentsData(String sectionID) {
		HashMap<String, String> items=new HashMap<String, String>();
		items.put("ClassId", classID);
		items.put("SectionId", sectionID);
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearID", AcademicYearId);
		setupTask(new String[] { "29", m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?",items.toString() });	
	}
   
	/**
	 * Builds the send request from the current selection. It is sent as CoomunicationTask case 1
	 * only when credits are non-zero and exceed the recipient count; otherwise the low-credit
	 * alert is shown. Example: 500 credits with 120 users sends, while 120 with 120 does not.
	 */
	private void QuickSendSms() {
		// Both strings hold server text from cases 9 and 6. Their defaults are "0", which blocks
		// sending until both counts arrive.
		if(SMSCount!=null && usercount!=null){
			total_sms=Integer.parseInt(SMSCount);
			total_users=Integer.parseInt(usercount);
		}
		
		HashMap<String, String> items = new HashMap<String, String>();
		String sms_desc = et_sms_desc.getText().toString();
		
		
		
		int CountClass=-1,CountSections=-1;
		if (sms_desc!=null && sms_desc.length()>0) {
			
			// Only % is removed here, so 50% off becomes 50 off, while & and ? stay.
			if(sms_desc.contains("%") || sms_desc.contains("&") || sms_desc.contains("?")){
				sms_desc = sms_desc.replace("%","");
			}
			
			// Whole school and staff send no class or section. For students, CountClass is the
			// number of comma-separated ids in classID, with "0" counting as one. A SectionId with
			// commas loses everything after its last comma, so "4,7," becomes "4,7" with
			// CountSections 2. A single id, "0" or "" gives CountSections 1, and the last two are
			// sent as "0".
			if(rdbSendTo==1 || rdbSendTo==0){
				classID="0";
				SectionId="0";
			}else if(rdbSendTo==2){
				CountClass=classID.split(",").length;
				if (SectionId!=null && !SectionId.equals("0") && !SectionId.equals("")){
					if (SectionId.contains(",")){
						SectionId=SectionId.substring(0,SectionId.lastIndexOf(","));
						CountSections=SectionId.split(",").length;
					}else {
						CountSections=1;
					}
				}else {
					SectionId="0";
					CountSections=1;
				}
			}
			
		items.put("PartnerID", PartnerID);
		items.put("AcademicYearID", AcademicYearId);
		items.put("selectedClasses",classID);
		items.put("rdbSendTo",""+rdbSendTo);
		items.put("UserType", ""+m_StrUsertype);
		items.put("CountClass",""+CountClass);
		items.put("selectedSections",SectionId);
		items.put("CountSections",""+CountSections);
		items.put("Stdtype",""+Stdtype);
		items.put("selectedUsers",selected_userids);
		items.put("SMSText"," "+sms_desc);
		
		String[] msgArray = new String[] { "30", m_appSettings.getAppSetting("SettingURL") + "QuickSendSms/?",items.toString() };
		AuditLog.AuditLogWriter("", "", "Service URL : ", msgArray.toString());
		if(total_sms!=0 && total_sms >total_users){
			CoomunicationTask asyncTask = new CoomunicationTask(Communication.this,1, items);
			asyncTask.showProgress(true);
			asyncTask.execute(new String[] { msgArray[1] });
		 }else{
			 new AlertClass(Communication.this).showAlert("","\"Your SMS credits were low. Please add sms Credits\"");
		 }
		}else{
			new AlertClass(Communication.this).ShowToast("Please Select Template");
		}
	}
	
	/**
	 * Handles every KYCTask answer; a cancelled task only shows a toast. Otherwise, the result is
	 * normalised by convertStandardJSONString and any open dialog is closed. Valid JSON is
	 * dispatched by m_nCase: 5 templates, 9 credits, 6 count, 7 people of a role, 25 classes, 26
	 * sections, 29 students, 30 send result, 31 template saved. Invalid JSON is shown as an alert,
	 * except for case 5, which still opens the picker with only the create entry. Any exception,
	 * including a missing JSON key, is printed and dropped.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			new AlertClass(Communication.this).ShowToast(getString(R.string.task_cancelled));
		}  else {
			JSONObject jsObject;
			try {

				int m_nCase = ((KYCTask) task).m_nCase;
				String response =m_appSettings.convertStandardJSONString(task.get().toString());
				
				// For case 5, three fixed substrings in the text are rewritten before the validity
				// check sees it.
				if(m_nCase==5){
					if (response.contains("\"This is test's message & the total marks are 100/250 and percentage is 30%\"")) {
						response= response.replace("\"This is test's message & the total marks are 100/250 and percentage is 30%\"","This is test's message & the total marks are 100/250 and percentage is 30%");
					}
					
					if (response.contains("-'\":;")) {
						response= response.replace("-'\":;", "");
					}
					if (response.contains("{}[]\"")) {
						response= response.replace("{}[]\"", "\"{}[]\"");
					}
				}
				if(dlg!=null){
					dlg.dismiss();
				}
				System.out.println("RESPONSE "+response);
				if (response.equalsIgnoreCase(null)|| response.equalsIgnoreCase("")) {
					new AlertClass(Communication.this).showAlert("",getString(R.string.txt_server_problem));
				} else if (m_appSettings.isJSONValid(response)) {
					jsObject = new JSONObject(response);
					
					
					if (m_nCase == 5) {
						// A fresh title list is built for each answer. Each row map keeps every
						// column as a string, and the template picker finds a row by
						// SMS_Type_Title, not by index.
						list_str_messages = new ArrayList<String>();
						
						if(list_str_messages!=null){
							list_str_messages.clear();
						}
						if(list_messages!=null){
							list_messages.clear();
						}
						
						JSONArray  jArray = jsObject.getJSONArray("Table");
						for (int i = 0; i < jArray.length(); i++) {
							HashMap<String, String> list_items = new HashMap<String, String>();
							JSONObject jsObj = jArray.getJSONObject(i);
							
							Iterator x = jsObj.keys();
							while (x.hasNext()) {
								String key = (String) x.next();
								list_items.put(key, jsObj.getString(key));
							}
							list_messages.add(list_items);
							list_str_messages.add(jsObj.getString("SMS_Type_Title"));
						}
						if(list_str_messages!=null && list_str_messages.size()>0){
							loadmessages();
						}
					}
					
					else if(m_nCase==31){
						if(is_new_template){
							is_new_template=false;
							ll_new.setVisibility(View.GONE);
							QuickSendSms();
						}
						if(is_template_modified){
							is_template_modified=false;
							QuickSendSms();
						}
					}
					else if(m_nCase==9){
						// Reads SMSCount from the first row of Table1, then loads the templates.
						JSONArray  jArray = jsObject.getJSONArray("Table1");
						JSONObject jsObj = jArray.getJSONObject(0);
						SMSCount=jsObj.getString("SMSCount");
						
						getFullmessages();
					}
					
					else if(m_nCase==6){
						// Shows the count and keeps it for the credit check. For a single staff
						// role, unless people were already picked, it also fetches that role's
						// people as case 7.
						JSONArray  jArray = jsObject.getJSONArray("Table1");
						ll_usercount.setVisibility(View.VISIBLE);
						tv_usercount.setText(jArray.getJSONObject(0).getString("Usercount"));
						usercount=jArray.getJSONObject(0).getString("Usercount");
						if((Usertype==1||Usertype==6) && is_idi_staff_cheched==false){
							GetStaffUsersByUserType(Usertype);
						}
					
					}else if(m_nCase==7){
					
						// Builds map rows and unchecked Items_Dto rows from Name and UserID. An
						// empty answer leaves the previous picker in place.
						JSONArray  jArray = jsObject.getJSONArray("Table");
						HashMap<String, String> list_items;
						List<HashMap<String, String>> list_str_staff = new ArrayList<HashMap<String, String>>();
						List<Items_Dto> list_staff=new ArrayList<Items_Dto>();
						list_staff.clear();
						list_str_staff.clear();
						for (int i = 0; i < jArray.length(); i++) {
							list_items = new HashMap<String, String>();
							JSONObject jsObj = jArray.getJSONObject(i);
							
							Iterator x = jsObj.keys();
							while (x.hasNext()) {
								String key = (String) x.next();
								list_items.put(key, jsObj.getString(key));
							}
							list_str_staff.add(list_items);
							
							Items_Dto dto=new Items_Dto();
							dto.setUsename(jsObj.getString("Name"));
							dto.setUserid(jsObj.getString("UserID"));
							dto.setCheched(false);
							list_staff.add(dto);
						}
						if(list_staff.size()>0){
							load_indi_staff(list_str_staff,list_staff);
						}
					}else if(m_nCase==25){
						// All is added to the name list only. The Items_Dto rows carry ClassName
						// and ClassId for the dialog, whose header row stands for All.
						JSONArray  jArray = jsObject.getJSONArray("Table1");
						HashMap<String, String> list_items;
						list_classes=new ArrayList<HashMap<String,String>>();
						list_str_classes = new ArrayList<String>();
						list_str_classes.add("All");
						List<Items_Dto> list=new ArrayList<Items_Dto>();
						for (int i = 0; i < jArray.length(); i++) {
							list_items = new HashMap<String, String>();
							JSONObject jsObj = jArray.getJSONObject(i);
							
							Iterator x = jsObj.keys();
							while (x.hasNext()) {
								String key = (String) x.next();
								list_items.put(key, jsObj.getString(key));
							}
							list_classes.add(list_items);
							list_str_classes.add(jsObj.getString("ClassName"));
							
							Items_Dto dto=new Items_Dto();
							dto.setUsename(jsObj.getString("ClassName"));
							dto.setUserid(jsObj.getString("ClassId"));
							dto.setCheched(false);
							list.add(dto);
						}
						if(list_str_classes!=null && list_str_classes.size()>0){
							loadClasses(list);
						}
					}else if(m_nCase==26){
						list_sections=new ArrayList<HashMap<String,String>>();
						list_str_sections = new ArrayList<String>();
						
						JSONArray  jArray = jsObject.getJSONArray("Table1");
						HashMap<String, String> list_items;
						List<Items_Dto> list=new ArrayList<Items_Dto>();
						for (int i = 0; i < jArray.length(); i++) {
							list_items = new HashMap<String, String>();
							JSONObject jsObj = jArray.getJSONObject(i);
							
							Iterator x = jsObj.keys();
							while (x.hasNext()) {
								String key = (String) x.next();
								list_items.put(key, jsObj.getString(key));
							}
							list_sections.add(list_items);
							list_str_sections.add(jsObj.getString("SectionName"));
							
							Items_Dto dto=new Items_Dto();
							dto.setCheched(false);
							dto.setUsename(jsObj.getString("SectionName"));
							dto.setUserid(jsObj.getString("SectionId"));
							
							list.add(dto);
						}
						if(list_str_sections!=null && list_str_sections.size()>0){
							loadSections(list);
						}
					}else if(m_nCase==29){
						// StudentType is kept on each row so loadStudents can filter by boarding
						// type.
						JSONArray  jArray = jsObject.getJSONArray("Table1");
						HashMap<String, String> list_items;
						list_students=new ArrayList<HashMap<String,String>>();
						list_str_students = new ArrayList<String>();
						List<Items_Dto> list=new ArrayList<Items_Dto>();
						for (int i = 0; i < jArray.length(); i++) {
							list_items = new HashMap<String, String>();
							JSONObject jsObj = jArray.getJSONObject(i);
							
							Iterator x = jsObj.keys();
							while (x.hasNext()) {
								String key = (String) x.next();
								list_items.put(key, jsObj.getString(key));
							}
							list_students.add(list_items);
							list_str_students.add(jsObj.getString("StudentName"));
							
							Items_Dto dto=new Items_Dto();
							dto.setUsename(jsObj.getString("StudentName"));
							dto.setUserid(jsObj.getString("UserID"));
							dto.setStudentType(jsObj.getString("StudentType"));
							dto.setCheched(false);
							
							list.add(dto);
						}
						if(list_str_students!=null && list_str_students.size()>0){
							loadStudents(list);
						}
					}else if(m_nCase==30){
							// Resets the segment label, hides the count, logs the raw answer, and
							// shows the status from row 0 of Table1 through exitAlert, whose OK
							// button restarts the screen.
							JSONArray  jArray = jsObject.getJSONArray("Table1");
							tv_sms_count.setText("SMS Count :0");
							ll_usercount.setVisibility(View.GONE);
							AuditLog.AuditLogWriter("", "", "Service response : ", response);
							exitAlert(jArray.getJSONObject(0).getString("status"));
					}
					
					
			}
				else if (m_nCase == 5) {
					list_str_messages = new ArrayList<String>();
					
					if(list_str_messages!=null){
						list_str_messages.clear();
					}
					loadmessages();
				}else{
					new AlertClass(Communication.this).showAlert("", response);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the slide-out menu. Names and icons are added in the same order, so
	 * ImageAndTextAdapter pairs them by index, and taps are handled by ClickItemListener with this
	 * screen's name. The home icon finishes the screen with a left slide, and the header menu icon
	 * opens the drawer.
	 */
	private void sidemenu() {
		mDrawerGarment = new DrawerGarment(this,R.layout.menuslide);
		ListView listview1 = (ListView) findViewById(R.id.list1);
		final List<String> itemnames = new ArrayList<String>();
		final List<Integer> itemimages = new ArrayList<Integer>();

		itemnames.add(getString(R.string.txt_dash_ev));
		itemimages.add(R.drawable.events_ic);

		itemnames.add(getString(R.string.txt_dash_fm));
		itemimages.add(R.drawable.fee_ic);

		itemnames.add(getString(R.string.txt_dash_ma));
		itemimages.add(R.drawable.my_account_ic);
	
		itemnames.add(getString(R.string.communication));
		itemimages.add(R.drawable.comunication_32x32);
		
		itemnames.add(getString(R.string.analytics));
		itemimages.add(R.drawable.analytics);
		
		itemnames.add(getString(R.string.txt_dash_lg));
		itemimages.add(R.drawable.logout_ic);

		ImageAndTextAdapter mIntentAdapter = new ImageAndTextAdapter(Communication.this, R.layout.custom_listview, itemnames,	itemimages);
		listview1.setAdapter(mIntentAdapter);

		
		 listview1.setOnItemClickListener(new ClickItemListener(this, false,mDrawerGarment, 100, "Communication"));
		

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		ViewGroup headerView = (ViewGroup) tabBar.findViewById(R.id.header);

		ImageView menuButton = (ImageView) headerView.findViewById(R.id.menu);

		TextView options = (TextView) findViewById(R.id.options);
		options.setTypeface(m_TypeFace);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string .communication));
		title.setTypeface(m_TypeFace);

		ImageView homeimag = (ImageView) findViewById(R.id.home);
		homeimag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Communication.this.finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

	}
	
	/**
	 * Shows a non-cancelable dialog with the server message. The message is replaced by a fixed
	 * retry text when it contains an XML or HTML header or the words resolve, host, timed out or
	 * timedout. OK dismisses the dialog and starts a fresh Communication before finishing this
	 * one, so every selection and flag returns to its initial value.
	 */
	public void exitAlert(String paramString) {
		String message = paramString;
		if ((message.contains("<?xml")) || (message.contains("<?xml version"))) {
			message = "Server Problem! try later";
		}

		if ((message.contains("resolve")) || (message.contains("host"))
				|| (message.contains("timed out"))
				|| (message.contains("timedout"))) {
			message = "Server Problem! try later";
		}
		if (message.contains("<!DOCTYPE html")) {
			message = "Server Problem! try later";
		}
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));

		TextView titletextView = (TextView) dialog.findViewById(R.id.textView3);
		titletextView.setText("");
		titletextView.setVisibility(View.GONE);
		titletextView.setTypeface(m_TypeFace);
		TextView textView = (TextView) dialog.findViewById(R.id.textView1);
		textView.setText(message);
		textView.setTypeface(m_TypeFace);

		TextView textView1 = (TextView) dialog.findViewById(R.id.textView2);
		textView1.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		textView1.setTypeface(m_TypeFace);
		textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				startActivity(new Intent(Communication.this, Communication.class));
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Back finishes through GoBack and is then passed to the default handler. Any other key
	 * returns false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				GoBack();
				handled = super.onKeyDown(keyCode, event);
			}
		return handled;
	}
	
	/**
	 * Result code 0 is the value of RESULT_CANCELED, and the slide animation is applied after
	 * finish.
	 */
	public void GoBack() {
		this.setResult(0);
		finish();
		Communication.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	/**
	 * Callback for the CoomunicationTask requests, dispatching on the numbers this class passes
	 * when building them: 1 send result, 0 template saved, 6 recipient count. It declares its
	 * exceptions instead of catching them. A save answer that is not valid JSON still goes on to
	 * the send for new or edited templates; other invalid answers are shown as an alert.
	 */
	@Override
	public void onTaskComplete(String response, int taskCase)
			throws JSONException, Exception {
		JSONObject jsObject;
		
		response =m_appSettings.convertStandardJSONString(response);
		
		if (response.equalsIgnoreCase(null)|| response.equalsIgnoreCase("")) {
			new AlertClass(Communication.this).showAlert("",getString(R.string.txt_server_problem));
		} else if (m_appSettings.isJSONValid(response)) {
			jsObject = new JSONObject(response);
			
	if (taskCase ==1) {
			JSONArray  jArray = jsObject.getJSONArray("Table1");
			tv_sms_count.setText("SMS Count :0");
			ll_usercount.setVisibility(View.GONE);
			AuditLog.AuditLogWriter("", "", "Service response : ", response);
			exitAlert(jArray.getJSONObject(0).getString("status"));
	}else if(taskCase==0){
		if(is_new_template){
			is_new_template=false;
			ll_new.setVisibility(View.GONE);
			QuickSendSms();
		}
		if(is_template_modified){
			is_template_modified=false;
			QuickSendSms();
		}
	}
	
	else if(taskCase==6){
		JSONArray  jArray = jsObject.getJSONArray("Table1");
		ll_usercount.setVisibility(View.VISIBLE);
		tv_usercount.setText(jArray.getJSONObject(0).getString("Usercount"));
		usercount=jArray.getJSONObject(0).getString("Usercount");
		if((Usertype==1||Usertype==6) && is_idi_staff_cheched==false){
			GetStaffUsersByUserType(Usertype);
		}
	
	}
	}else{
		if(taskCase==0){
			if(is_new_template){
				is_new_template=false;
				ll_new.setVisibility(View.GONE);
				QuickSendSms();
			}
			if(is_template_modified){
				is_template_modified=false;
				QuickSendSms();
			}
	}
			else {
			new AlertClass(Communication.this).showAlert("", response);
		}
	}
}

	/**
	 * Dialog for entering a title and a text. The create button appends the template to both
	 * in-memory lists and saves it through AddORUpdateSMSText. It sets is_template_modified to
	 * false and does not set is_new_template, so the save callback sends only if is_new_template
	 * was already set.
	 */
	class Createmsg extends Dialog implements  android.view.View.OnClickListener{

		public Createmsg(Context context) {
			super(context);
		}

		EditText title,msg;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.create_newsms);
			Button btn_create=(Button)findViewById(R.id.btn_create);
			title=(EditText)findViewById(R.id.c_title);
			msg=(EditText)findViewById(R.id.c_message);
			title.setTypeface(m_TypeFace);
			msg.setTypeface(m_TypeFace);
			btn_create.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			
			String title_str=title.getText().toString();
			String msg_str=msg.getText().toString();
			
			if(title_str!=null && msg_str !=null){
				list_str_messages.add(title_str);
				HashMap<String, String> list_items = new HashMap<String, String>();
				list_items.put("SMS_Type_Title", title_str);
				list_items.put("SMS_Type_Description", msg_str);
				if(list_messages!=null){
					list_messages.add(list_items);
				}
			}
			is_template_modified=false;
			AddORUpdateSMSText(title_str,msg_str);
			dismiss();
		}
		
	}
	
	/**
	 * Renders Items_Dto rows with a name and a checkbox whose state comes from each row's cheched
	 * flag. Tapping the box flips the flag on the shared row object and redraws, so the dialog's
	 * OK button reads the choices straight from the list.
	 */
	class ItemsClassAdapter extends BaseAdapter{
		
		List<Items_Dto> list;
		Boolean chk[];
		int selectiontype;
		public ItemsClassAdapter(List<Items_Dto> list,int selectiontype) {
			this.list=list;
			this.selectiontype=selectiontype;
			chk=new Boolean[list.size()];
		}
			@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int pos, View vi, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled, and the holder in its tag is
			// reused. The checkbox listener is replaced on every bind, so it always refers to the
			// current position.
			if (vi == null) {
				final Context context = parent.getContext();
				holder = new ViewHolder();
				LayoutInflater vi1 = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				vi = vi1.inflate(R.layout.multi_select_item,parent, false);

				holder.username=(TextView)vi.findViewById(R.id.user_name);
				holder.chkbox=(CheckBox)vi.findViewById(R.id.chkbox);
			
				holder.username.setTypeface(m_TypeFace);
				vi.setTag(holder);
	
			}holder = (ViewHolder) vi.getTag();
	
			holder.username.setText(list.get(pos).getUsename());
			holder.chkbox.setChecked(list.get(pos).isCheched());
			
			holder.chkbox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(list.get(pos).isCheched()){
						list.get(pos).setCheched(false);
					}else {
						list.get(pos).setCheched(true);
					}
					ItemsClassAdapter.this.notifyDataSetChanged();
					
				}
			});
			return vi;
		}
		
		class ViewHolder{
			TextView username;
			CheckBox chkbox;
		}
	}
	
		/**
		 * One selectable row: the display name, the id sent to the server (a user, class or
		 * section id depending on the list), the student type read by loadStudents, and the
		 * checked flag set by the dialog.
		 */
		class Items_Dto{
		
		String usename,userid,StudentType;
		boolean cheched;
		
		public String getStudentType(){
			return StudentType;
		}
		public void setStudentType(String StudentType){
			this.StudentType=StudentType;
		}
		public String getUsename() {
			return usename;
		}
		public void setUsename(String usename) {
			this.usename = usename;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public boolean isCheched() {
			return cheched;
		}
		public void setCheched(boolean cheched) {
			this.cheched = cheched;
		}
		
	}
	
		/**
		 * Multi-select dialog for the staff (0), section (1), class (2) and student (3) pickers;
		 * selectiontype decides which activity fields and requests its answers touch. An inflated
		 * row labelled All is added as the list header. So list position 0 resets to all, and a
		 * later position p maps to list index p - 1.
		 */
		private class ItemsClass_Dlg extends Dialog implements  android.view.View.OnClickListener{
			List<Items_Dto> list;
			public ItemsClassAdapter adapter;
			Context ctx=Communication.this;
			int selectiontype;
			public ItemsClass_Dlg(Context context,List<Items_Dto> list,int selectiontype) {
				super(context);
				this.list=list;
				this.selectiontype=selectiontype;
			}
	
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.all_type_selection_list);
				ListView listView=(ListView)findViewById(R.id.dlg_list);
				
				View vi;
				
					vi = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_select_item, null);
				
							adapter=new ItemsClassAdapter(list,selectiontype);
				listView.addHeaderView(vi);
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(position==0){
							dismiss();
							if(selectiontype==0){
								GetStaffUsersList(""+Usertype,"0");
							}else if(selectiontype==1){
								GetSudentsCountBySectionWise(classID,"0");
							}else if(selectiontype==2){
								GetSudentsCountByType("0","1",Stdtype+"");
							}else if(selectiontype==3){
								GetSudentslistByClassAndSection(SectionId,"0");
							}
						}else{
							// list positions are shifted by one because of the "All" header row
							if(list.get(position-1).isCheched()){
								list.get(position-1).setCheched(false);
							}else {
								list.get(position-1).setCheched(true);
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
				
				Button button=(Button)findViewById(R.id.dlg_btn);
				TextView name=(TextView)vi.findViewById(R.id.user_name);
				name.setText("All");
				button.setTypeface(m_TypeFace);
				name.setTypeface(m_TypeFace);
				CheckBox chk=(CheckBox)vi.findViewById(R.id.chkbox);
				button.setOnClickListener(this);
				name.setOnClickListener(this);
				chk.setOnClickListener(this);
			}

			/**
			 * The OK button collects the checked rows into comma-terminated id and name strings.
			 * Example: ids 12 and 15 give "12,15,", which is trimmed to "12,15" before sending,
			 * while the field shows the names with their trailing comma. With nothing checked, it
			 * resets selected_userids to "0" and shows All without a new request. Tapping the All
			 * header's name or checkbox closes the dialog and requests the unfiltered count for
			 * the picker's type.
			 */
			@Override
			public void onClick(View view) {
				if(view.getId()==R.id.dlg_btn){
					dismiss();
					// Set on every OK, whatever the picker, so later count answers do not reload
					// the staff list. The staff role handler and the staff radio option clear it.
					is_idi_staff_cheched=true;
					String user_names="";
					String user_ids="";
					int count=0;
					for (Items_Dto item : list) {
						if(item.isCheched()){
							user_ids=(user_ids.concat((item.getUserid())+","));
							user_names=(user_names.concat((item.getUsename())+","));
							count++;
						}
					}
					if(count>0){
						if(selectiontype==0){
							auto_indi_staff.setText(user_names);
							if(user_ids.contains(",")){
								user_ids=user_ids.substring(0,user_ids.lastIndexOf(","));
							}
							selected_userids=user_ids;
							GetStaffUsersList(""+Usertype,user_ids);
						}else if(selectiontype==1){
							// One section becomes SectionId and loads its students. Several
							// sections are counted together without changing SectionId.
							if(count==1){
								user_ids=user_ids.substring(0,user_ids.lastIndexOf(","));
								SectionId=user_ids;
								GetStudentsData(SectionId);
							}else if(count>1){
								user_ids=user_ids.substring(0,user_ids.lastIndexOf(","));
								GetSudentsCountBySectionWise(classID,user_ids);
							}
						}else if(selectiontype==2){
							auto_classes.setText(user_names);
							ll_users.setVisibility(View.GONE);
							// One class sets classID and loads its sections. Several classes set
							// classID to the list, hide the sections and are counted together with
							// their number as CountClass, e.g. "3,5" and 2.
							if(count==1){
								user_ids=user_ids.substring(0,user_ids.lastIndexOf(","));
								classID=user_ids;
								getSections(user_ids);
							}else {
								ll_sections.setVisibility(View.GONE);
								user_ids=user_ids.substring(0,user_ids.lastIndexOf(","));
								classID=user_ids;
								GetSudentsCountByType(user_ids,""+count,Stdtype+"");
							}
						}else if(selectiontype==3){
							auto_students.setText(user_names);
							user_ids=user_ids.substring(0,user_ids.lastIndexOf(","));
							selected_userids=user_ids;
							GetSudentslistByClassAndSection(SectionId,user_ids);
						}
					}else{
						selected_userids="0";
						if(selectiontype==0){
							auto_indi_staff.setText("All");
						}else if(selectiontype==1){
						}else if(selectiontype==2){
							auto_classes.setText("All");
						}else if(selectiontype==3){
							auto_students.setText("All");
						}
					}
				}
				else if(view.getId()==R.id.user_name || view.getId()==R.id.chkbox){
					dismiss();
					if(selectiontype==0){
						auto_indi_staff.setText("All");
						GetStaffUsersList(""+Usertype,"0");
					}else if(selectiontype==1){
						GetSudentsCountBySectionWise(classID,"0");
					}else if(selectiontype==2){
						ll_users.setVisibility(View.GONE);
						auto_classes.setText("All");
						GetSudentsCountByType("0","1",Stdtype+"");
					}else if(selectiontype==3){
						auto_students.setText("All");
						GetSudentslistByClassAndSection(SectionId,"0");
					}
				}
			}
			
		}
}
