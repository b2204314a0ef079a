/*
 * Drives a screen where the user picks a class, then a section, then an exam, and sees that exam's
 * schedule as a table. Each pick sends a request through AsyncTaskManager, and the reply arrives
 * in onTaskComplete, which branches on the task's case number: 5 loads classes, 6 loads sections,
 * 7 loads exams and 8 loads the schedule rows. Each list reply fills a name list and a name-to-row
 * map, enables its box and calls a spinner method that binds the dropdown and a click handler that
 * starts the next request. Selected IDs are kept in fields, so later requests reuse choices made
 * earlier.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCEExams extends Activity implements ITaskCompleteListener
{
	AlertClass m_alert;
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	
	String m_strURL = "";
	String m_strUserName = "", m_strPartnerID = "";
	String m_strAcademicYearID = "";
	
	String m_strClass = "", m_strSection = "", m_strExam = "";
	String m_strClassId = "", m_strSectionId = "", m_strExamId = "";
	
	/**
	 * Each selectable name maps to every key and value of the first reply row that had that name,
	 * so a click handler can look up the ID for the picked name.
	 */
	HashMap<String,HashMap<String,String>> m_lstClassItems;
	HashMap<String,HashMap<String,String>> m_lstSectionItems;
	HashMap<String,HashMap<String,String>> m_lstExamsItems;
	
	/**
	 * Names in reply order with duplicates dropped; these lists back the dropdown adapters and are
	 * cleared in place when a new reply arrives.
	 */
	List<String> m_lstClassNames;
	List<String> m_lstSectionNames;
	List<String> m_lstExamNames;
	
	AutoCompleteTextView m_AutoClass;
	AutoCompleteTextView m_AutoSection;
	AutoCompleteTextView m_AutoExams;
	
	ListView m_ListView;
	LinearLayout ll_List;
	RippleView m_MarksView, m_ScheduleView;
	ExamsAdapter m_ExamsAdapter;
	
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	
	/**
	 * Scratch map shared by the reply parsing and the click handlers; it is reassigned to a new or
	 * looked-up row each time, so its value only matters right after it is set.
	 */
	HashMap<String,String> m_hshMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cceexams);
		
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light_1.ttf");
		
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText("CCE Exams Schedule");
		txtTitle.setTypeface(m_TypeFace);
		
		m_AutoClass = (AutoCompleteTextView) findViewById(R.id.auto_class);
		m_AutoClass.setTypeface(m_TypeFace);
		// Each box stays disabled until its list has loaded; TYPE_NULL gives it no text input
		// type, so it is used as a picker over its dropdown.
		m_AutoClass.setEnabled(false);
		m_AutoClass.setInputType(InputType.TYPE_NULL); 
		
		m_AutoSection = (AutoCompleteTextView) findViewById(R.id.auto_section);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setEnabled(false);
		m_AutoSection.setInputType(InputType.TYPE_NULL); 
		
		m_AutoExams = (AutoCompleteTextView) findViewById(R.id.auto_exam);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setEnabled(false);
		m_AutoExams.setInputType(InputType.TYPE_NULL); 
		
		m_ListView = (ListView) findViewById(R.id.listView1);
		ll_List = (LinearLayout) findViewById(R.id.ll_list);
		// The schedule table stays hidden until a case 8 reply arrives, and is hidden again
		// whenever the class or section changes.
		ll_List.setVisibility(View.GONE);
		
		// Reference to the task manager, picking up any task retained across a configuration change
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// onRetainNonConfigurationInstance hands the manager's retained task out, and it is passed
		// back in here, so a request running during a configuration change can still be delivered.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstExamNames = new ArrayList<String>();
		
		m_lstClassItems = new HashMap<String,HashMap<String,String>>();
		m_lstSectionItems = new HashMap<String,HashMap<String,String>>();
		m_lstExamsItems = new HashMap<String,HashMap<String,String>>();
		
		TextView txtSNo = (TextView) findViewById(R.id.text_sno);
		txtSNo.setTypeface(m_TypeFace);
		
		TextView txtSub = (TextView) findViewById(R.id.text_sub);
		txtSub.setTypeface(m_TypeFace);
		
		TextView txtExamDate = (TextView) findViewById(R.id.text_exam);
		txtExamDate.setTypeface(m_TypeFace);
		
		TextView txtMarks = (TextView) findViewById(R.id.text_marks);
		txtMarks.setTypeface(m_TypeFace);
		
		TextView txtRemarks = (TextView) findViewById(R.id.text_remarks);
		txtRemarks.setTypeface(m_TypeFace);
		
		// When offline, only a toast is shown and no class request is sent, so every box stays
		// disabled.
		if(NetWorkStatus.getNetWorkStatus())
		{
			GetClasses();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	/**
	 * Requests the class list for the partner, which comes back as case 5.
	 */
	private void GetClasses()
	{
		HashMap<String, String> m_hshValues = new HashMap<String, String>();
		m_hshValues.put("PartnerID", m_strPartnerID);			
		// The first element matches the m_nCase branch in onTaskComplete, the second is the
		// endpoint, and the third is the map in HashMap's "{key=value}" string form.
		String[] strValues = new String[] { 
				"5", 
				m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?", 
				m_hshValues.toString() };
	
		setupTask(strValues); // Setup a new task	
	}		
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
	    return mAsyncTaskManager.retainTask();
	}
	/**
	 * Execute the task
	 */
	public void setupTask(String[] strValues)
	{
		mAsyncTaskManager.resetTask();
		
		// Create a new task
	    m_task = new KYCTask(getResources(),strValues);
	    
		// Create and execute the background task
		mAsyncTaskManager.setupTask(m_task);
	}
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
		// A cancelled task only shows a toast, and no list or box is changed.
		if (!task.isCancelled()) 
		{
			try 
			{
				int nCase = ((KYCTask) task).m_nCase;
				// An empty or null reply shows a server alert, a reply that is not valid JSON is
				// shown as it stands in an alert, and any exception, such as a missing table key,
				// is printed and dropped after the lists may already have been cleared.
				String s = m_appSettings.convertStandardJSONString(task.get().toString());

				if (s == null || s.equalsIgnoreCase(""))
				{
					m_alert.showAlert("Alert", "Server Problem");
				}
				else if (m_appSettings.isJSONValid(s) == true)
				{
					JSONObject rootObj = new JSONObject(s);
					
					if(nCase == 5)
					{
						// Section lists are cleared too, because any loaded sections belong to a
						// previously chosen class.
						if(m_lstClassNames != null)
						{
							m_lstClassNames.clear();
						}
						if(m_lstClassItems != null)
						{
							m_lstClassItems.clear();
						}
						if(m_lstSectionNames != null)
						{
							m_lstSectionNames.clear();
						}
						if(m_lstSectionItems != null)
						{
							m_lstSectionItems.clear();
						}
						JSONArray jArray = rootObj.getJSONArray("Table1");
						for(int i=0;i<jArray.length();i++)
						{
							m_hshMap = new HashMap<String,String>();
							JSONObject jObj = jArray.getJSONObject(i);
							Iterator<?> itr = jObj.keys();
							while(itr.hasNext())
							{
								String strKey = (String) itr.next();
								String strValue = jObj.getString(strKey);
								m_hshMap.put(strKey, strValue);
							}
							// The name check comes before the IsCCE check, so rows lacking IsCCE
							// or with any other value are never listed. For example, a row "X"
							// with IsCCE False followed by a row "X" with True still adds "X",
							// mapped to the second row.
							if(!m_lstClassNames.contains(jObj.getString("ClassName")))
							{
								if(jObj.has("IsCCE"))
								{
									if(jObj.getString("IsCCE").equalsIgnoreCase("True"))
									{
										m_lstClassNames.add(jObj.getString("ClassName"));
										m_lstClassItems.put(jObj.getString("ClassName"), m_hshMap);
									}
								}
							}
						}
						// With zero CCE classes, the class box keeps its earlier enabled state,
						// disabled on first load.
						if(m_lstClassNames.size() > 0)
						{
							m_AutoClass.setEnabled(true);
							spinnerClassValues();
						}
					}
					else if(nCase == 6)
					{
						// Only section lists are cleared here, and exam lists keep their contents
						// until a case 7 reply arrives.
						if(m_lstSectionNames != null)
						{
							m_lstSectionNames.clear();
						}
						if(m_lstSectionItems != null)
						{
							m_lstSectionItems.clear();
						}
						JSONArray jArray = rootObj.getJSONArray("Table1");
						for(int i=0;i<jArray.length();i++)
						{
							m_hshMap = new HashMap<String,String>();
							JSONObject jObj = jArray.getJSONObject(i);
							Iterator<?> itr = jObj.keys();
							while(itr.hasNext())
							{
								String strKey = (String) itr.next();
								String strValue = jObj.getString(strKey);
								m_hshMap.put(strKey, strValue);
							}
							if(!m_lstSectionNames.contains(jObj.getString("SectionName")))
							{
								m_lstSectionNames.add(jObj.getString("SectionName"));
								m_lstSectionItems.put(jObj.getString("SectionName"), m_hshMap);
							}
						}
						if(m_lstSectionNames.size() > 0)
						{
							m_AutoSection.setEnabled(true);
							spinnerSectionValues();
						}
					}
					else if(nCase == 7)
					{
						if(m_lstExamNames != null)
						{
							m_lstExamNames.clear();
						}
						if(m_lstExamsItems != null)
						{
							m_lstExamsItems.clear();
						}
						// Exam rows are read from "Table", unlike classes and sections, which use
						// "Table1"; the first row with a given Examination name wins.
						JSONArray jArray = rootObj.getJSONArray("Table");
						for(int i=0;i<jArray.length();i++)
						{
							m_hshMap = new HashMap<String,String>();
							JSONObject jObj = jArray.getJSONObject(i);
							Iterator<?> itr = jObj.keys();
							while(itr.hasNext())
							{
								String strKey = (String) itr.next();
								String strValue = jObj.getString(strKey);
								m_hshMap.put(strKey, strValue);
							}
							if(!m_lstExamNames.contains(jObj.getString("Examination")))
							{
								m_lstExamNames.add(jObj.getString("Examination"));
								m_lstExamsItems.put(jObj.getString("Examination"), m_hshMap);
							}
						}
						if(m_lstExamNames.size() > 0)
						{
							m_AutoExams.setEnabled(true);
							spinnerExamsValues();
						}
					}
					else if(nCase == 8)
					{
						JSONArray jArray = rootObj.getJSONArray("");
						// The schedule rows go straight to a new ExamsAdapter without being copied
						// into any list, and the table is made visible only after the array was
						// read without an exception.
						ll_List.setVisibility(View.VISIBLE);
						m_ExamsAdapter = new ExamsAdapter(jArray);
						m_ListView.setAdapter(m_ExamsAdapter);
					}
				} 
				else
				{
					m_alert.showAlert("Alert", s);
				}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				ShowToast(getString(R.string.task_cancelled));
			}		
	}
	/**
	 * Called after every class reply; it builds a new adapter over m_lstClassNames and replaces
	 * the touch and click listeners each time.
	 */
	public void spinnerClassValues()
	{
		ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstClassNames);
		m_AutoClass.setAdapter(classAdapter);
		classAdapter.notifyDataSetChanged();
		classAdapter.setNotifyOnChange(true);		
		
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		m_AutoClass.setAdapter(classAdapter);
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setTextColor(getResources().getColor(R.color.black));
		m_AutoClass.setFocusableInTouchMode(true);
		m_AutoClass.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Shows the full list on any touch, whatever the threshold; returning false lets
				// the box handle the touch as usual too.
				m_AutoClass.showDropDown();
				return false;
			}
		});
		m_AutoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The name is taken from m_lstClassNames at the clicked position.
				m_strClass = m_lstClassNames.get(position);
				
				// Lower choices are cleared because they depended on the old class; the exam box
				// is also disabled, while the section box stays enabled until the new sections
				// arrive.
				if(m_AutoSection != null)
				{
					m_AutoSection.setText("");
				}
				if(m_AutoExams != null)
				{
					m_AutoExams.setText("");
					m_AutoExams.setEnabled(false);
				}
				
				// If the name has no stored row, m_strClassId keeps its previous value and the
				// section request uses that.
				if(m_lstClassItems.containsKey(m_strClass))
				{
					m_hshMap = m_lstClassItems.get(m_strClass);
					if(m_hshMap != null)
					{
						m_strClassId = m_hshMap.get("ClassId");
					}
				}
				ll_List.setVisibility(View.GONE);
				if(NetWorkStatus.getNetWorkStatus())
				{
					HashMap<String, String> m_hshValues = new HashMap<String, String>();
					m_hshValues.put("ClassId", m_strClassId);
					m_hshValues.put("PartnerID", m_strPartnerID);
					
					// Case 6 asks for the sections of the chosen class.
					String[] strValues = new String[] { 
							"6", 
							m_appSettings.getAppSetting("SettingURL") + "LoadSections/?", 
							m_hshValues.toString() };
				
					setupTask(strValues); // Setup a new task
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});	
	}
	/**
	 * Mirrors spinnerClassValues for sections; a click stores the section ID and requests exams as
	 * case 7.
	 */
	public void spinnerSectionValues()
	{
		ArrayAdapter<String> sectionAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
		m_AutoSection.setThreshold(1);
		m_AutoSection.setSingleLine();
		m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(sectionAdapter);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setTextColor(getResources().getColor(R.color.black));
		m_AutoSection.setFocusableInTouchMode(true);
		m_AutoSection.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				m_AutoSection.showDropDown();
				return false;
			}
		});
		m_AutoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// As with classes, the name comes from the name list at the clicked position.
				m_strSection = m_lstSectionNames.get(position);
				
				if(m_AutoExams != null)
				{
					m_AutoExams.setText("");
				}
				if(m_lstSectionItems.containsKey(m_strSection))
				{
					m_hshMap = m_lstSectionItems.get(m_strSection);
					if(m_hshMap != null)
					{
						// The section ID is not sent in the exam request below; it is kept for the
						// schedule request in case 8.
						m_strSectionId = m_hshMap.get("SectionId");
					}
				}
				ll_List.setVisibility(View.GONE);
				if(NetWorkStatus.getNetWorkStatus())
				{
					HashMap<String, String> m_hshValues = new HashMap<String, String>();
					m_hshValues.put("ClassId", m_strClassId);
					m_hshValues.put("PartnerID", m_strPartnerID);	
					// The academic year goes under the key "acdemicId" here but "AcademicYearID"
					// in the schedule request, so each endpoint gets its own key.
					m_hshValues.put("acdemicId", m_strAcademicYearID);	
					String[] strValues = new String[] { 
							"7", 
							m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?", 
							m_hshValues.toString() };
				
					setupTask(strValues); // Setup a new task
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});	
	}
	/**
	 * Binds the exam dropdown; picking an exam requests its schedule as case 8.
	 */
	public void spinnerExamsValues()
	{
		ArrayAdapter<String> examAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstExamNames);
		m_AutoExams.setEnabled(true);
		m_AutoExams.setThreshold(1);
		m_AutoExams.setSingleLine();
		m_AutoExams.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoExams.setAdapter(examAdapter);
		m_AutoExams.setFocusable(false);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setTextColor(getResources().getColor(R.color.black));
		m_AutoExams.setFocusableInTouchMode(true);
		m_AutoExams.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				m_AutoExams.showDropDown();
				return false;
			}
		});
		m_AutoExams.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Unlike the class and section handlers, the name is read from the adapter at the
				// clicked position.
				m_strExam = (String) parent.getItemAtPosition(position);
				if(m_lstExamsItems.containsKey(m_strExam))
				{
					m_hshMap = m_lstExamsItems.get(m_strExam);
					if(m_hshMap != null)
					{
						m_strExamId = m_hshMap.get("ExaminationID");
					}
				}
				if(NetWorkStatus.getNetWorkStatus())
				{
					// The schedule request sends the exam by name under SelectedExam, with the
					// class ID, section ID, partner and academic year.
					HashMap<String, String> m_hshValues = new HashMap<String, String>();
					m_hshValues.put("ClassId", m_strClassId);
					m_hshValues.put("Section", m_strSectionId);	
					m_hshValues.put("PartnerID", m_strPartnerID);
					m_hshValues.put("SelectedExam", m_strExam);	
					m_hshValues.put("AcademicYearID", m_strAcademicYearID);	
					
					String[] strValues = new String[] { 
							"8",
							m_appSettings.getAppSetting("SettingURL") + "ViewCCEExamSchedule/?", 
							m_hshValues.toString() };
				
					setupTask(strValues); // Setup a new task
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});	
	}
	/**
	 * Shows one row per schedule entry, reading fields straight from the JSON array given to it.
	 */
	public class ExamsAdapter extends BaseAdapter
	{
		JSONArray jArr;
		public ExamsAdapter(JSONArray jArray)
		{
			jArr = jArray;
		}
		@Override
		public int getCount() 
		{
			return jArr.length();
		}
		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself, not the JSON row; getView reads the row from jArr
			// directly.
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) 
		{
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call, and the recycled view passed in is not reused.
			view = inflater.inflate(R.layout.cce_exam_row, null, true);
			
			TextView txtSNo = (TextView) view.findViewById(R.id.text_sno);
			TextView txtSub = (TextView) view.findViewById(R.id.text_sub);
			TextView txtExam = (TextView) view.findViewById(R.id.text_exam);
			TextView txtMarks = (TextView) view.findViewById(R.id.text_marks);
			TextView txtRemarks = (TextView) view.findViewById(R.id.text_remarks);
			
			// Odd positions (1, 3, 5, ...) get a shaded background; even rows keep the layout's
			// own, since every row is newly inflated.
			if (position % 2 == 1) 
			{
				txtSNo.setBackgroundColor(Color.parseColor("#EAEAEA"));
				txtSub.setBackgroundColor(Color.parseColor("#EAEAEA"));
				txtExam.setBackgroundColor(Color.parseColor("#EAEAEA"));
				txtMarks.setBackgroundColor(Color.parseColor("#EAEAEA"));
				txtRemarks.setBackgroundColor(Color.parseColor("#EAEAEA"));
			} 
			try
			{
				JSONObject jObj = jArr.getJSONObject(position);
				// Numbering starts at one: position 0 shows "1".
				txtSNo.setText(""+(1+position));	
				txtSNo.setTypeface(m_TypeFace);
				
				txtSub.setText(jObj.getString("SubjectName"));
				txtSub.setTypeface(m_TypeFace);
				
				// ExamDate and FromTime are joined with no separator, followed by "-" and ToTime.
				txtExam.setText(jObj.getString("ExamDate") + jObj.getString("FromTime") + "-" + jObj.getString("ToTime"));
				txtExam.setTypeface(m_TypeFace);
				
				txtMarks.setText(jObj.getString("Marks"));
				txtMarks.setTypeface(m_TypeFace);
				
				txtRemarks.setText("--");
				txtRemarks.setTypeface(m_TypeFace);
				
			} 
			catch (Exception e)
			{
				// a row with missing fields is shown as far as it was filled
			}
			return view;
		}
	}
	/**
	 * Short toast used for the network and cancellation messages in this class.
	 */
	public void ShowToast(String m_strMsg)
	{
		Toast.makeText(this, m_strMsg, Toast.LENGTH_SHORT).show();
	}
}
