/*
 * Drives a screen where staff pick a class, section, field and descriptor from chained dropdowns,
 * then view and edit each student's co-scholastic marks for that descriptor. Each pick sends one
 * server request through setupTask, tagged with a case code from 5 to 9, and onTaskComplete
 * branches on that code to fill the next dropdown or the marks list. Picking a higher-level item
 * blanks the lower ones and re-requests, so the chosen ids always come from the latest picks.
 * Edits go through ExamsAdapter into the shared m_LstStudentMarks list, and the Done button sends
 * one case-10 update per changed student.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.StudentMarks;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also the listener for every request result: AsyncTaskManager calls back into onTaskComplete, and
 * the case code carried by the task picks the branch.
 */
public class CoScholasticMarks extends Activity implements ITaskCompleteListener {

	/**
	 * Built again each time a case-9 response yields at least one student, and set on m_ListView.
	 */
	ExamsAdapter m_ExamsAdapter;
	/**
	 * Header column view for the marks; after a load it shows the chosen descriptor's name.
	 */
	TextView m_tvDescriptor;
	ListView m_ListView;
	/**
	 * Kept so a case-10 result can tell whether a success dialog is already on screen.
	 */
	Dialog m_AlertDialog;
	AlertClass m_alert;
	AppSettings m_appSettings;
	String m_strURL = "", m_strUserName = "", m_strPartnerID = "",
	m_strAcademicYearID = "";
	Typeface m_TypeFace;
	String m_strClass = "", m_strSection = "", m_strField="", m_strDescriptor="";
	/**
	 * Holds only the most recently started task; each setupTask call replaces it.
	 */
	KYCTask		m_task;
	String		m_strClassId="", m_strSectionId="", m_strFieldId="", m_strDescriptorId="";
	InputMethodManager inputManager;
	RelativeLayout  ll_List;
	
	AutoCompleteTextView	m_AutoClass;
	AutoCompleteTextView	m_AutoSection;
	AutoCompleteTextView	m_AutoField;
	AutoCompleteTextView	m_AutoDescriptor;
	/**
	 * Dropdown texts in server order, one entry per distinct name; the matching adapters read
	 * these lists directly.
	 */
	List<String>				m_lstClassNames;
	List<String>				m_lstSectionNames;
	List<String>				m_lstFieldNames;
	List<String>				m_lstDescriptorNames;
	/**
	 * Maps each display name to every key and value of the first server row with that name, so ids
	 * can be looked up after a pick.
	 */
	HashMap<String, HashMap<String, String>>	m_lstClassItems;
	HashMap<String, HashMap<String, String>>	m_lstSectionItems;
	HashMap<String, HashMap<String, String>>	m_lstFieldItems;
	HashMap<String, HashMap<String, String>>	m_lstDescriptorItems;
	/**
	 * Rows shown by ExamsAdapter; rebuilt on each case-9 result and changed in place by the row
	 * text watchers.
	 */
	List<StudentMarks> 	m_LstStudentMarks;
	
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * Scratch map shared by parsing and by the item-click handlers; each use overwrites it, so it
	 * holds no lasting state.
	 */
	HashMap<String, String>	m_hshMap = null;
	
	/**
	 * Maximum for the chosen descriptor, read from its MaximumMarks value; stays 0.0 until a
	 * descriptor is picked, which limits valid entries to 0.
	 */
	Double		m_fMaxMarks = 0.0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.co_scholastic_marks);

		m_alert = new AlertClass(this);

		m_appSettings = new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings
				.getAppSetting("USERNAME");
		
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText("Co-Scholastic Marks");

		// Each dropdown starts disabled and takes no keyboard input; it is enabled only when its
		// list arrives and is used by picking from the drop-down.
		m_AutoClass = (AutoCompleteTextView) findViewById(R.id.auto_class);
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setEnabled(false);
		m_AutoClass.setInputType(InputType.TYPE_NULL);

		m_AutoSection = (AutoCompleteTextView) findViewById(R.id.auto_section);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setEnabled(false);
		m_AutoSection.setInputType(InputType.TYPE_NULL);
		
		m_AutoField = (AutoCompleteTextView) findViewById(R.id.auto_exam);
		m_AutoField.setTypeface(m_TypeFace);
		m_AutoField.setEnabled(false);
		m_AutoField.setInputType(InputType.TYPE_NULL);
		
		m_AutoDescriptor = (AutoCompleteTextView) findViewById(R.id.auto_subjects);
		m_AutoDescriptor.setTypeface(m_TypeFace);
		m_AutoDescriptor.setEnabled(false);
		m_AutoDescriptor.setInputType(InputType.TYPE_NULL);
		
		m_ListView = (ListView) findViewById(R.id.listView1);
		ll_List = (RelativeLayout) findViewById(R.id.ll_list);
		// Marks table stays hidden until a case-9 response has at least one student.
		ll_List.setVisibility(View.GONE);
		
		// handle your retained or new task.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Pairs with onRetainNonConfigurationInstance, so a task running when the activity is
		// recreated is handed to this new instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstFieldNames = new ArrayList<String>();
		m_lstDescriptorNames = new ArrayList<String>();
	
		m_lstClassItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstFieldItems = new HashMap<String, HashMap<String, String>>();
		m_lstDescriptorItems = new HashMap<String, HashMap<String, String>>();
		
		m_LstStudentMarks = new ArrayList<StudentMarks>();
		
		
		TextView tv_sno 		= (TextView) findViewById(R.id.text_sno);
		TextView tv_sub			= (TextView) findViewById(R.id.text_sub);
		TextView tv_exam		= (TextView) findViewById(R.id.text_exam);
		TextView tv_marks		= (TextView) findViewById(R.id.text_marks);
		
		tv_sno.setTypeface(m_TypeFace);
		tv_sub.setTypeface(m_TypeFace);
		
		tv_exam.setTypeface(m_TypeFace);
		tv_marks.setTypeface(m_TypeFace);
		
		// Same view as tv_marks, kept as a field so case 9 can set the header to the descriptor
		// name.
		m_tvDescriptor	= (TextView) findViewById(R.id.text_marks);
		
		m_tvDescriptor.setTypeface(m_TypeFace);
		
		// Loading classes begins the chain; without a connection nothing loads and all four
		// dropdowns stay disabled.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetClasses();
		}else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
		Button bt_done = (Button) findViewById(R.id.button1);
		bt_done.setTypeface(m_TypeFace);
		
		// Sends one update request per student; each request is a separate task, so a class of 30
		// changed students starts 30 tasks in a row.
		bt_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				for (int i = 0; i < m_LstStudentMarks.size(); i++) {
					
					StudentMarks obj = m_LstStudentMarks.get(i);
					
					if(obj != null){
						
						if (NetWorkStatus.getNetWorkStatus()) {
							
							// A student is sent only with non-null, non-negative marks and the
							// changed flag set by the row watcher; unedited rows are skipped.
							if(obj.getSecuredMarks() != null && obj.getSecuredMarks() >= 0){
								
								if(obj.isChanged()){
									
									HashMap<String, String> hashValues = new HashMap<String, String>();
									
									hashValues.put("userId", obj.getUserId());
									hashValues.put("classId", m_strClassId);
									hashValues.put("sectionId", m_strSectionId);
									hashValues.put("descriptorid", m_strDescriptorId);
									hashValues.put("fieldId", m_strFieldId);
									
									hashValues.put("secMarks", String.valueOf(obj.getSecuredMarks()));
									hashValues.put("maxMarks", String.valueOf(m_fMaxMarks));
									
									hashValues.put("partnerId", m_strPartnerID);
									hashValues.put("academicYearId", m_strAcademicYearID);

									// The ids come from the current picks and maxMarks from
									// m_fMaxMarks, so the picks must not change between loading
									// and saving.
									String[] srr = { "10", m_appSettings.getAppSetting("SettingURL") + "updateCoscholasticMarks/?", hashValues.toString() };
									setupTask(srr);
									
								}
							}																
							
						} else {
							ShowToast(getString(R.string.netwrk_alert));
						}
					}
				}
				
			}
		});

	}
	
	/**
	 * Hides the soft keyboard for the given view's window; a null view is ignored.
	 */
	public void closeKeyBoard(View view) {
		if (view != null)
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Case 5 request; only the partner id is sent, and the result is filtered to CCE classes in
	 * onTaskComplete.
	 */
	private void GetClasses() {
		
		HashMap<String, String> hashValues = new HashMap<String, String>();

		hashValues.put("PartnerID", m_strPartnerID);
		
		String[] srr = { "5",
				m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?", hashValues.toString() };

		setupTask(srr);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return (mAsyncTaskManager.retainTask());
	}

	/**
	 * The array holds the case code, the full URL built from the SettingURL setting, and the
	 * parameter map's toString text, in that order.
	 */
	public void setupTask(String[] srr) {
		
		mAsyncTaskManager.resetTask();
	
		m_task = new KYCTask(getResources(), srr);
		
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		Object result = null;
		String strJSONString = "", strValue = "", strKey = "";
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int nCaseId = ((KYCTask) task).m_nCase;
				
				result = task.get();
				
				// A null or empty converted string is treated as a server fault and no branch
				// runs.
				strJSONString = m_appSettings.convertStandardJSONString(result
						.toString());
				
				if (strJSONString == null || strJSONString.equalsIgnoreCase("")) {

					m_alert.showAlert("Alert", "Server Problem");

				} else {

					// JSON responses feed cases 5 to 9; any other text is a server message,
					// handled in the else branch below.
					if (m_appSettings.isJSONValid(strJSONString)) {

						JSONObject jorder = new JSONObject(strJSONString);

						// Case 5: classes. Section lists are also cleared so an old section cannot
						// match after classes reload.
						if (nCaseId == 5) {
							
							if (m_lstClassNames != null)
								m_lstClassNames.clear();
							
							if (m_lstClassItems != null)
								m_lstClassItems.clear();
							
							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();
							
							JSONArray jsonArray = jorder.getJSONArray("Table1");
							for (int i = 0; i < jsonArray.length(); i++) {

								// A fresh map per row, so each stored entry keeps its own values.
								m_hshMap = new HashMap<String, String>();

								JSONObject c = jsonArray.getJSONObject(i);

								Iterator<?> key = c.keys();

								while (key.hasNext()) {
									strKey = (String) key.next();
									strValue = c.getString(strKey);
									m_hshMap.put(strKey,
											strValue);
								}
								
								// First row with a given name wins; later rows with the same
								// ClassName are dropped, as are in the other cases.
								if (!m_lstClassNames.contains(c
										.getString("ClassName"))) {
									
									// Only rows whose IsCCE is "True" in any letter case are
									// offered; a row without IsCCE is skipped.
									if((c.has("IsCCE")) && (c.getString("IsCCE").equalsIgnoreCase("True"))){
										
										m_lstClassNames.add(c
												.getString("ClassName"));
										
										m_lstClassItems.put(c
												.getString("ClassName"), m_hshMap);	
										
									}																		
								}
							
							}
							
							// With no CCE classes the class dropdown stays disabled and the chain
							// stops here.
							if(m_lstClassNames.size() > 0){
								
								m_AutoClass.setEnabled(true);
								
								spinnerClassValues();
								
							}
							
						} else if (nCaseId == 6) {
							
							// Case 6: sections for the picked class, read from Table1 like
							// classes.
							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();
							
							JSONArray jsonArray = jorder.getJSONArray("Table1");
							for (int i = 0; i < jsonArray.length(); i++) {

								m_hshMap = new HashMap<String, String>();

								JSONObject c = jsonArray.getJSONObject(i);

								Iterator<?> key = c.keys();

								while (key.hasNext()) {
									strKey = (String) key.next();
									strValue = c.getString(strKey);
									m_hshMap.put(strKey,
											strValue);
								}
								
								if (!m_lstSectionNames.contains(c
										.getString("SectionName"))) {
									
									m_lstSectionNames.add(c
											.getString("SectionName"));
									
									m_lstSectionItems.put(c
											.getString("SectionName"), m_hshMap);
																		
								}
							}
							
							if(m_lstSectionNames.size() > 0){
								
								m_AutoSection.setEnabled(true);
								
								spinnerSectionValues();
								
							}
							

						} else if (nCaseId == 7) {
									
							// Case 7: fields, read from the array named Table rather than Table1.
							if (m_lstFieldNames != null)
								m_lstFieldNames.clear();
							
							if (m_lstFieldItems != null)
								m_lstFieldItems.clear();
							
							JSONArray jsonArray = jorder.getJSONArray("Table");
							for (int i = 0; i < jsonArray.length(); i++) {

								m_hshMap = new HashMap<String, String>();

								JSONObject c = jsonArray.getJSONObject(i);

								Iterator<?> key = c.keys();

								while (key.hasNext()) {
									strKey = (String) key.next();
									strValue = c.getString(strKey);
									m_hshMap.put(strKey, strValue);
								}
								
								if (!m_lstFieldNames.contains(c
										.getString("FieldName"))) {
									
									m_lstFieldNames.add(c
											.getString("FieldName"));
									
									m_lstFieldItems.put(c
											.getString("FieldName"), m_hshMap);
																		
								}
							}
							
							if(m_lstFieldNames.size() > 0){
								
								m_AutoField.setEnabled(true);
								
								spinnerFieldValues();
								
							}
							

						} else if (nCaseId == 8) {
									
							// Case 8: descriptors, also from Table; each row carries the
							// PartnerDescriptorId and MaximumMarks read on pick.
							if (m_lstDescriptorNames != null)
								m_lstDescriptorNames.clear();
							
							if (m_lstDescriptorItems != null)
								m_lstDescriptorItems.clear();
							
							JSONArray jsonArray = jorder.getJSONArray("Table");
							for (int i = 0; i < jsonArray.length(); i++) {

								m_hshMap = new HashMap<String, String>();

								JSONObject c = jsonArray.getJSONObject(i);

								Iterator<?> key = c.keys();

								while (key.hasNext()) {
									strKey = (String) key.next();
									strValue = c.getString(strKey);
									m_hshMap.put(strKey, strValue);
								}
								
								if (!m_lstDescriptorNames.contains(c
										.getString("DescriptorName"))) {
									
									m_lstDescriptorNames.add(c
											.getString("DescriptorName"));
									
									m_lstDescriptorItems.put(c
											.getString("DescriptorName"), m_hshMap);
																		
								}
							}
							
							if(m_lstDescriptorNames.size() > 0){
								
								m_AutoDescriptor.setEnabled(true);
								
								spinnerDescriptorValues();
								
							}
							

						} else if (nCaseId == 9) {
									
							JSONArray jsonArray = jorder.getJSONArray("");
							
							// Case 9: the old marks list is emptied before parsing, so a failed
							// parse leaves an empty list behind.
							if (m_LstStudentMarks != null)
							
								m_LstStudentMarks.clear();
							
							if (jsonArray != null && jsonArray.length() > 0) {
								
								String strMark	= "";
								
								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jobj = jsonArray.getJSONObject(i);

									@SuppressWarnings("rawtypes")
									Iterator jeysIterator = null;
									jeysIterator = jobj.keys();

									StudentMarks objStudentMarks = new StudentMarks();
									
									// The user name becomes the id sent back in updates; roll
									// number is fixed at "0" and every row gets the current
									// maximum.
									objStudentMarks.setUserId(jobj.getString("User Name"));   // User Name
									objStudentMarks.setRollNo("0");
									objStudentMarks.setAdmnNo(jobj.getString("Admission No"));
									objStudentMarks.setName(jobj.getString("Student Name"));
									
									objStudentMarks.setMaxMarks(m_fMaxMarks);
																		
									objStudentMarks.setIsChanged(false);
									
									// Each student's mark is read from the key named after the
									// chosen descriptor; a missing key throws and aborts the whole
									// load.
									if(!m_strDescriptor.equalsIgnoreCase("")){
										
										strMark = jobj.getString(m_strDescriptor);
										
									}
									
									// An empty mark becomes 0.0; text that is not a number throws
									// and aborts the load.
									if(strMark != null && !strMark.equalsIgnoreCase("")){
										
										objStudentMarks.setSecuredMarks(Double.parseDouble(strMark));
										
									}else{
										
										objStudentMarks.setSecuredMarks(0.0);
										
									}
																	

									m_LstStudentMarks.add(objStudentMarks);
									
								}
								
							}
							
							// A new adapter is set each time, so rows are rebuilt from the fresh
							// list.
							if(m_LstStudentMarks.size() > 0){
								
								m_tvDescriptor.setText(m_strDescriptor);
								ll_List.setVisibility(View.VISIBLE);
								m_ExamsAdapter = new ExamsAdapter();
								m_ListView.setAdapter(m_ExamsAdapter);
								
							}else{
								
								ll_List.setVisibility(View.GONE);
								
							}
						
							
						}

					} else {

						// Text replies are only expected from case 10; other cases show the text
						// as a plain alert.
						if(nCaseId == 10){
							
							// Several update tasks may finish close together; this check keeps
							// more than one dialog from showing at once.
							if (m_AlertDialog == null || !m_AlertDialog.isShowing()) {
								
								// Only a reply containing the success phrase opens the dialog that
								// closes the screen; any other text is an ordinary alert.
								if((strJSONString != null) && strJSONString.contains("Co-Scholastic Marks updated successfully")){
									
									showAlert(strJSONString);
									
								}else{
									
									m_alert.showAlert("Alert", strJSONString);
									
								}																
								
							}
							
						}else{
							
							m_alert.showAlert("Alert", strJSONString);
							
						}														

					}
				}

			} catch (Exception e) {
				// Parse failures are only printed, with no message to the user.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a modal message whose OK button closes both the dialog and the activity, used after a
	 * successful save.
	 */
	public void showAlert(String _strValue) {
		
		m_AlertDialog = new Dialog(this, R.style.LightThemeSelector);
		// Back and outside touches do not close it, so OK is the only way out.
		m_AlertDialog.setCancelable(false);
		m_AlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptView = inflater.inflate(R.layout.custom_alert, null, false);
		m_AlertDialog.setCanceledOnTouchOutside(false);
		m_AlertDialog.setContentView(promptView);

		m_AlertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));

		TextView tv_heading = (TextView) m_AlertDialog
				.findViewById(R.id.textView3);
		tv_heading.setVisibility(View.GONE);

		TextView tv_message = (TextView) m_AlertDialog
				.findViewById(R.id.textView1);
		tv_message.setText(_strValue);
		tv_message.setTypeface(m_TypeFace);

		TextView tv_ok = (TextView) m_AlertDialog.findViewById(R.id.textView2);
		tv_ok.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		tv_ok.setTypeface(m_TypeFace);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismissed before finish so the dialog window is closed while the activity still
				// exists.
				m_AlertDialog.dismiss();
				
				finish();
			}

		});

		m_AlertDialog.show();

	}
	
	/**
	 * Binds class names to the dropdown and sets the pick handler that resets lower levels and
	 * requests sections.
	 */
	public void	spinnerClassValues(){
		
	   	ArrayAdapter<String>  adapter	= new ArrayAdapter<String>(CoScholasticMarks.this, R.layout.spinner_row, R.id.textView1, m_lstClassNames);
	   	
	   	m_AutoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();                                    
		adapter.setNotifyOnChange(true);
		
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		    
		m_AutoClass.setAdapter(adapter);
		
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setTextColor(R.color.black);
		m_AutoClass.setFocusableInTouchMode(true);
		
		// Touch opens the list at once; returning false lets normal touch handling continue.
		m_AutoClass.setOnTouchListener(
				new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent arg1) 
					{
						m_AutoClass.showDropDown();
						return false;
					}
				});
		
		m_AutoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	            // The name is taken from the list by position, so the adapter and m_lstClassNames
	            // must stay in the same order.
	            m_strClass	= m_lstClassNames.get(position);
				if(m_AutoSection != null)
					m_AutoSection.setText("");
				
				if(m_AutoField != null){
					
					m_AutoField.setText("");
					// Field and descriptor are disabled as well as cleared; they are enabled again
					// only when their lists come back.
					m_AutoField.setEnabled(false);
					
				}
				
				if(m_AutoDescriptor != null){
					
					m_AutoDescriptor.setText("");
					m_AutoDescriptor.setEnabled(false);
					
				}
				
				// If the name has no entry, m_strClassId keeps its previous value.
				if(m_lstClassItems.containsKey(m_strClass)){
					
					m_hshMap	= m_lstClassItems.get(m_strClass);
					
					if(m_hshMap != null){
						
						m_strClassId	= m_hshMap.get("ClassId");
												
					}
											
				}
				
				// Marks of the previous class are hidden until a new descriptor load finishes.
				ll_List.setVisibility(View.GONE);
				
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> hashValues = new HashMap<String, String>();
					
					hashValues.put("ClassId", m_strClassId);
					hashValues.put("PartnerID", m_strPartnerID);
					
					String[] srr = { "6", 
						m_appSettings.getAppSetting("SettingURL") + "LoadSections/?", hashValues.toString() };
					setupTask(srr);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
	    	}
	    });
		
	}
	
	/**
	 * Binds section names and sets the pick handler that requests the field list.
	 */
	public void	spinnerSectionValues(){
		
	   	ArrayAdapter<String>  adapter	= new ArrayAdapter<String>(CoScholasticMarks.this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
	   	
	   	m_AutoSection.setThreshold(1);
	   	m_AutoSection.setSingleLine();
	   	m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(adapter);
		
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setTextColor(R.color.black);
		
		m_AutoSection.setFocusableInTouchMode(true);
		
		m_AutoSection.setOnTouchListener(
				new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent arg1) 
					{
						m_AutoSection.showDropDown();
						return false;
					}
				});
		
		m_AutoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	            m_strSection	= m_lstSectionNames.get(position);
	            
				// The field box is cleared but stays enabled; only the descriptor is disabled
				// until its list returns.
				if(m_AutoField != null)
					m_AutoField.setText("");
				
				if(m_AutoDescriptor != null){
					
					m_AutoDescriptor.setText("");
					m_AutoDescriptor.setEnabled(false);
					
				}
				
				if(m_lstSectionItems.containsKey(m_strSection)){
					
					m_hshMap	= m_lstSectionItems.get(m_strSection);
					
					if(m_hshMap != null){
						
						m_strSectionId	= m_hshMap.get("SectionId");
												
					}
											
				}
				
				ll_List.setVisibility(View.GONE);
				
				if (NetWorkStatus.getNetWorkStatus()) {
					
					HashMap<String, String> hashValues = new HashMap<String, String>();
					// Fields depend only on the partner, not on the picked class or section.
					hashValues.put("partnerId", m_strPartnerID);
					
					String[] srr = { "7", 
						m_appSettings.getAppSetting("SettingURL") + "fields/?", hashValues.toString() };
					
					setupTask(srr);
					
				} else {
					
					ShowToast(getString(R.string.netwrk_alert));
					
				}
	    	}
	    });
		
	}
	
	/**
	 * Binds field names; a pick stores FieldId and asks for that field's descriptors.
	 */
	public void	spinnerFieldValues(){
		
	   	ArrayAdapter<String>  adapter	= new ArrayAdapter<String>(CoScholasticMarks.this, R.layout.spinner_row, R.id.textView1, m_lstFieldNames);
	   	
	   	m_AutoField.setEnabled(true);
	   	m_AutoField.setThreshold(1);
	   	m_AutoField.setSingleLine();
	   	m_AutoField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoField.setAdapter(adapter);
		m_AutoField.setFocusable(false); 
		m_AutoField.setTypeface(m_TypeFace);
		m_AutoField.setTextColor(R.color.black);
		
		m_AutoField.setFocusableInTouchMode(true);
		
		m_AutoField.setOnTouchListener(
				new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent arg1) 
					{
						m_AutoField.showDropDown();
						return false;
					}
				});
		
		m_AutoField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	            
	        	// Read from the adapter rather than the list; both hold the same strings while no
	        	// filtering is applied.
	        	m_strField	= (String)parent.getItemAtPosition(position);
				
				if(m_AutoDescriptor != null)
					m_AutoDescriptor.setText("");
				
				if(m_lstFieldItems.containsKey(m_strField)){
					
					m_hshMap	= m_lstFieldItems.get(m_strField);
					
					if(m_hshMap != null){
						
						m_strFieldId	= m_hshMap.get("FieldId");
												
					}
											
				}
				
				// The marks list is not hidden here; it is hidden when a descriptor is picked.
				if (NetWorkStatus.getNetWorkStatus()) {
					
					HashMap<String, String> hashValues = new HashMap<String, String>();
					hashValues.put("fieldId", m_strFieldId);
					hashValues.put("partnerId", m_strPartnerID);
					hashValues.put("academicYearId", m_strAcademicYearID);

					String[] srr = { "8", 
						m_appSettings.getAppSetting("SettingURL") + "getDescriptors/?", hashValues.toString() };
					
					setupTask(srr);
					
				} else {
					
					ShowToast(getString(R.string.netwrk_alert));
					
				}
	    	}
	    });
		
	}
	
	/**
	 * Binds descriptor names; a pick sets the id and maximum marks and asks for the students'
	 * marks.
	 */
	public void	spinnerDescriptorValues(){
		
	   	ArrayAdapter<String>  adapter	= new ArrayAdapter<String>(CoScholasticMarks.this, R.layout.spinner_row, R.id.textView1, m_lstDescriptorNames);
	   	
	   	m_AutoDescriptor.setEnabled(true);
	   	m_AutoDescriptor.setThreshold(1);
	   	m_AutoDescriptor.setSingleLine();
	   	m_AutoDescriptor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoDescriptor.setAdapter(adapter);
		m_AutoDescriptor.setFocusable(false); 
		m_AutoDescriptor.setTypeface(m_TypeFace);
		m_AutoDescriptor.setTextColor(R.color.black);
		
		m_AutoDescriptor.setFocusableInTouchMode(true);
		
		m_AutoDescriptor.setOnTouchListener(
				new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent arg1) 
					{
						m_AutoDescriptor.showDropDown();
						return false;
					}
				});
		
		m_AutoDescriptor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	            
	        	m_strDescriptor	= (String)parent.getItemAtPosition(position);
								
				if(m_lstDescriptorItems.containsKey(m_strDescriptor)){
					
					m_hshMap	= m_lstDescriptorItems.get(m_strDescriptor);
					
					if(m_hshMap != null){
						
						m_strDescriptorId	= m_hshMap.get("PartnerDescriptorId");
						// MaximumMarks must be numeric text; a value like "20" gives 20.0, which
						// then bounds every row's input.
						m_fMaxMarks			= Double.parseDouble(m_hshMap.get("MaximumMarks"));
												
					}
											
				}
				
				ll_List.setVisibility(View.GONE);
				
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> hashValues = new HashMap<String, String>();
					
					// Combines all four picks with partner and academic year, so every earlier
					// pick must have set its id.
					hashValues.put("classId", m_strClassId);
					hashValues.put("sectionId", m_strSectionId);
					hashValues.put("fieldId", m_strFieldId);
					hashValues.put("descriptorid", m_strDescriptorId);
					hashValues.put("partnerId", m_strPartnerID);
					hashValues.put("academicYearId", m_strAcademicYearID);
					
					String[] srr = { "9", 
						m_appSettings.getAppSetting("SettingURL") + "getCoShalsticMarks/?", hashValues.toString() };
					
					setupTask(srr);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
	    	}
	    });
		
	}
	
	/**
	 * Short toast helper used for network and cancel messages.
	 */
	public void ShowToast(String str) {
		Toast.makeText(CoScholasticMarks.this, str, Toast.LENGTH_SHORT).show();
	}
	
/**
 * Shows one editable row per entry of m_LstStudentMarks and writes typed marks back into those
 * entries.
 */
public class ExamsAdapter extends BaseAdapter {

	public ExamsAdapter() {
			
	}

	@Override
	public int getCount() {
		return m_LstStudentMarks.size();
	}

	@Override
	public StudentMarks getItem(int position) {
		return m_LstStudentMarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View mView, ViewGroup parent) {
		LayoutInflater inflater = getLayoutInflater();
		// A new row is inflated on every call and the recycled view is ignored, so each row
		// carries exactly one text watcher.
		mView = inflater.inflate(R.layout.cce_update_row, null, true);
		MarksHolder mHolder;
		mHolder = new MarksHolder();
		mHolder.tv_sno = (TextView) mView.findViewById(R.id.text_sno);
		mHolder.tv_admno = (TextView) mView.findViewById(R.id.text_adm);
		mHolder.tv_name = (TextView) mView.findViewById(R.id.text_name);
		mHolder.et_marks = (EditText) mView.findViewById(R.id.text_marks);
		try {
			mHolder.marks = m_LstStudentMarks.get(position);

			mHolder.tv_sno.setText(mHolder.marks.getUserId());
			mHolder.tv_sno.setTypeface(m_TypeFace);

			mHolder.tv_admno.setText(mHolder.marks.getAdmnNo());
			mHolder.tv_admno.setTypeface(m_TypeFace);

			mHolder.tv_name.setText(mHolder.marks.getName());
			mHolder.tv_name.setTypeface(m_TypeFace);

			// The current mark appears only as a hint, for example "12.0"; the box starts empty.
			mHolder.et_marks
					.setHint("" + mHolder.marks.getSecuredMarks());
			mHolder.et_marks.setTypeface(m_TypeFace);
			
			// Limits length to the digits of the whole maximum: a maximum of 100.0 gives "100", so
			// at most 3 characters, which also blocks inputs such as "99.5".
			mHolder.et_marks
			.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					String.valueOf(mHolder.marks.getMaxMarks().intValue())
							.length()) });

			// Validates every keystroke against m_fMaxMarks and stores accepted values straight
			// into the row's StudentMarks.
			mHolder.et_marks.addTextChangedListener(new TextWatcher() {
								
				/**
				 * 
				 * called before the text is changed...
				 */
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				/**
				 * 
				 * called when the text is changing...
				 */
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
								
						double txt = 0;
						
						// Empty text counts as 0 for the range check only.
						if(!s.toString().equalsIgnoreCase(""))
														
						txt = Double.parseDouble(s.toString());
						
						// Re-read by position so the watcher updates the entry this row was built
						// for.
						mHolder.marks	= m_LstStudentMarks.get(position);
						
						// On empty text the check passes, the changed flag is set, and parsing ""
						// then throws, so the stored mark keeps its earlier value.
						if(isInRange(0, m_fMaxMarks, txt)){
							
							mHolder.marks.setIsChanged(true);
							
							mHolder.marks.setSecuredMarks(Double
									.parseDouble(s.toString()));	
														
						}else{
							// Drops the last character; setting the text fires this watcher again
							// with the shorter value, for example max 50 and input "57" becomes
							// "5", stored as 5.0.
							mHolder.marks.setIsChanged(true);
							s = s.subSequence(0, s.length()- 1);
							mHolder.et_marks.setText(s);
							mHolder.et_marks.setSelection(s.length());
							
							m_alert.ShowToast("Entered marks greater than Max marks");
						}
						

					} catch (NumberFormatException nfe) {
						// Reached for text such as "." or empty input; the mark is not updated.
						Log.e("ERROR",
								"error reading double value: " + s.toString());
					}

				}

				/**
				 * 
				 * called after the text is changed...
				 */
				public void afterTextChanged(Editable s) {
					
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mView;
	}
	
	 /**
	  * Determine whether x is in the range of start and ends.
	  * 
	  * @param start
	  *            start of the interval
	  * @param end
	  *            end of the interval
	  * @param x
	  *            value to be checked in the interval range
	  * @return true if x is in the range
	  */
	 private boolean isInRange(double start, double end, double x) {
	  // Bounds are inclusive and may come in either order; with start 0 and end 0.0, only x equal
	  // to 0 passes.
	  if (end > start) {
	   if (x >= start && x <= end) {
	    return true;
	   }
	  } else {
	   if (x >= end && x <= start) {
	    return true;
	   }
	  }

	  return false;
	 }
	
	/**
	 * Per-row view set built in getView; it is not attached to the row view, so each call makes a
	 * new one.
	 */
	public	class MarksHolder{
		
		TextView	tv_sno;
		TextView	tv_admno;
		TextView	tv_name;
		EditText	et_marks;
		StudentMarks	marks;
	}
	
}
}
