/*
 * Drives a chained selection of class, section, exam and subject, then loads the students' marks
 * for that subject and sends edited marks back to the server. Each selection builds a parameter
 * array whose first entry is a case number, starts it through setupTask, and onTaskComplete reads
 * the task's case to fill the next dropdown's name list and name-to-row map and enable that
 * dropdown. Case 9 fills m_LstStudentMarks and the max marks value, which ExamsAdapter shows and
 * lets the user edit. The button then sends one case-10 request per changed mark. The chosen ids,
 * m_hshMap and m_fMaxMarks are shared by all these steps, so each step depends on the ones before
 * it.
 */
package com.zenvotec.unicampus.accordo;

import android.annotation.SuppressLint;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTaskManager is built with this activity as its listener, so every finished request returns
 * to onTaskComplete on this class.
 */
public class CCEExamMarksUpdate extends Activity implements
		ITaskCompleteListener {

	Typeface m_TypeFace;
	KYCTask m_task;
	AlertClass m_alert;
	AppSettings m_appSettings;
	/**
	 * The four dropdowns open in the order class, section, exam, subject; each one is enabled only
	 * after its list has come back from the server.
	 */
	AutoCompleteTextView m_AutoClass, m_AutoSection, m_AutoExams,
			m_AutoSubject;
	ListView m_ListView;
	TextView m_tvMaxMarks;
	RelativeLayout ll_List;
	InputMethodManager inputManager;
	/**
	 * The id fields are copied from the stored row of the chosen name when an item is picked, and
	 * are then reused in every later request. If the chosen name has no stored row, the id from an
	 * earlier pick stays.
	 */
	String m_strURL = "", m_strUserName = "", m_strPartnerID="", m_strAcademicYearID="",
    m_strClass = "", m_strSection = "", m_strExam = "", m_strSubject = "",
    m_strClassId = "", m_strSectionId = "", m_strExamId = "", m_strSubjectId="";

	/**
	 * Name lists keep server order, with duplicates dropped, and feed the dropdown adapters; a
	 * position picked in a dropdown indexes into the matching list.
	 */
	List<String> m_lstClassNames, m_lstSectionNames, m_lstExamNames, m_lstSubjectNames;
	/**
	 * Each map holds, for each display name, every column of the first server row with that name,
	 * so a selection can look up its id column such as ClassId or SectionId.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassItems, m_lstSectionItems, m_lstExamsItems,
			m_lstSubjectItems;
    List<StudentMarks> m_LstStudentMarks;
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * Scratch map that is reassigned for every parsed row and on every selection; it holds no
	 * state that lasts past the statement that filled it.
	 */
	HashMap<String, String> m_hshMap = null;
    ExamsAdapter m_ExamsAdapter;
	Dialog m_AlertDialog;
    /**
     * Taken from a column header in the case-9 response. It sets the range check for typed marks
     * and is sent with every update; it is 0.0 until a header containing Max Marks has been
     * parsed.
     */
    Double m_fMaxMarks = 0.0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cce_marks_update);
        m_alert = new AlertClass(CCEExamMarksUpdate.this);
        m_appSettings = new AppSettings(CCEExamMarksUpdate.this);
        m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
        inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID =  m_appSettings.getAppSetting("AcademicYearID");

		((TextView)findViewById(R.id.title)).setText("CCE Exam Marks Update");
        m_AutoClass = (AutoCompleteTextView) findViewById(R.id.auto_class);
        m_AutoClass.setTypeface(m_TypeFace);
        // Disabling the dropdown and setting TYPE_NULL keeps it from opening a soft keyboard or
        // taking typed text before its list has loaded; the spinner methods enable it later.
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
        m_AutoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subjects);
        m_AutoSubject.setTypeface(m_TypeFace);
        m_AutoSubject.setEnabled(false);
        m_AutoSubject.setInputType(InputType.TYPE_NULL);

		m_ListView = (ListView) findViewById(R.id.listView1);
		ll_List = (RelativeLayout) findViewById(R.id.ll_list);
		// The marks list stays hidden until a subject has been chosen and case 9 has returned at
		// least one student.
		ll_List.setVisibility(View.GONE);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes on a task kept across a configuration change, through
		// onRetainNonConfigurationInstance below, so a request still running when the activity was
		// rebuilt reports to this new instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstExamNames = new ArrayList<String>();
		m_lstSubjectNames = new ArrayList<String>();

		m_lstClassItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstExamsItems = new HashMap<String, HashMap<String, String>>();
		m_lstSubjectItems = new HashMap<String, HashMap<String, String>>();

        m_LstStudentMarks = new ArrayList<StudentMarks>();

        ((TextView)findViewById(R.id.text_sno)).setTypeface(m_TypeFace);
        ((TextView)findViewById(R.id.text_sub)).setTypeface(m_TypeFace);
        ((TextView)findViewById(R.id.text_exam)).setTypeface(m_TypeFace);
        ((TextView)findViewById(R.id.text_marks)).setTypeface(m_TypeFace);
        m_tvMaxMarks = (TextView)findViewById(R.id.text_max_marks);
        m_tvMaxMarks.setTypeface(m_TypeFace);

		// Only the class request starts here. Every later request is started from a dropdown item
		// click, so nothing else loads until the user picks a class.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetClasses();
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

        final Button button2 = (Button) findViewById(R.id.button1);
        button2.setTypeface(m_TypeFace);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each student row is checked on its own and sends its own request, so ten edited
                // rows start ten case-10 tasks one after another through setupTask.
                for(int i=0;i<m_LstStudentMarks.size();i++){
                   StudentMarks studentMarks = m_LstStudentMarks.get(i);
                    if(studentMarks!=null){
                        // The network is checked for each row, so while offline a toast is shown
                        // once per non-null row, not once per click.
                        if (NetWorkStatus.getNetWorkStatus()) {
                            // A row is sent only if it has a mark, the mark is not negative and
                            // the user has touched its field. Rows only loaded from the server
                            // have isChanged false and are skipped.
                            if(studentMarks.getSecuredMarks() != null && studentMarks.getSecuredMarks() >= 0 && studentMarks.isChanged()) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("studentUserId", studentMarks.getUserId());
                                hashMap.put("classId", m_strClassId);
                                hashMap.put("sectionId", m_strSectionId);
                                hashMap.put("subjectId", m_strSubjectId);
                                hashMap.put("examinationId", m_strExamId);
                                hashMap.put("secMarks", String.valueOf(studentMarks.getSecuredMarks()));
                                // String.valueOf on a Double gives text such as 100.0 for a max of
                                // 100, unlike the two-decimal form used to build the column name
                                // in case 9.
                                hashMap.put("maxMarks", String.valueOf(m_fMaxMarks));
                                hashMap.put("PartnerID", m_strPartnerID);
                                hashMap.put("AcademicYearID", m_strAcademicYearID);
                                hashMap.put("facultyUserId", m_strUserName);
                                // Every request uses the same three-entry layout: the case number
                                // that onTaskComplete dispatches on, the endpoint URL, and the
                                // parameter map in HashMap.toString form, for example
                                // {PartnerID=7}.
                                String[] strParams = {"10",
                                        m_appSettings
                                                .getAppSetting("SettingURL") + "updateExamMarks/?", hashMap.toString()};
                                setupTask(strParams);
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
	 * Hides the soft keyboard for the window that holds the given view; a null view is ignored.
	 */
	public void closeKeyBoard(View v) {
		if (v != null)
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/* *************************************************************Get Classes*************************************************************************************** */
	private void GetClasses() {
		// Only the partner id is sent; the response is filtered to CCE classes in case 5 of
		// onTaskComplete.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("PartnerID", m_strPartnerID);
		String[] classParams = {"5",
				m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
				hashMap.toString()};
		setupTask(classParams);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task to the framework during a configuration change so
		// handleRetainedTask in onCreate can pick it up again.
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] strParams) {
		// The manager is reset before the new task is attached, and m_task is replaced, so the
		// activity refers only to the most recent request.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strParams);
		mAsyncTaskManager.setupTask(m_task);
	}

	/* ******************************************************************Task complete delegate response inside****************************************************** */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A cancelled task shows a toast and its result is not read.
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case number is the first entry of the parameter array given to setupTask; it
				// decides which branch below parses the response.
				int nCase = ((KYCTask) task).m_nCase;
				// The raw result is normalized by AppSettings before it is checked; a null or
				// empty result after this step is reported as a server problem whatever the case.
				String strResponse = m_appSettings.convertStandardJSONString(task.get().toString());
				if (strResponse == null || strResponse.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
					return;
				} else {
					// Cases 5 to 9 are parsed only when the text is valid JSON. The case-10 branch
					// hangs off the invalid-JSON side, so an update reply is shown only when it is
					// not valid JSON, and any other case with invalid JSON shows the raw text in
					// an alert.
					boolean bState = m_appSettings.isJSONValid(strResponse);
					if (bState) {
						JSONObject jsonObject = new JSONObject(strResponse);
						// A new class list also clears the section list and map, so sections from
						// an earlier class cannot be matched against the new classes.
						if (nCase == 5) {
							if (m_lstClassNames != null)
								m_lstClassNames.clear();
							if (m_lstClassItems != null)
								m_lstClassItems.clear();
							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();
							JSONArray jsonArray1 = jsonObject.getJSONArray("Table1");
							for (int i = 0; i < jsonArray1.length(); i++) {
								// Every column of the row is copied as a string into a fresh map,
								// and that map is stored under the row's name if the name is kept.
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonRowObject = jsonArray1.getJSONObject(i);
								Iterator<?> it = jsonRowObject.keys();
								while (it.hasNext()) {
									String strKey = (String) it.next();
									String strValue = jsonRowObject.getString(strKey);
									m_hshMap.put(strKey, strValue);
								}
								// A class is kept only the first time its name appears and only if
								// IsCCE equals True in any letter case; rows without IsCCE or with
								// another value are dropped.
								if (!m_lstClassNames.contains(jsonRowObject.getString("ClassName"))) {
                                    if(jsonRowObject.has("IsCCE") && jsonRowObject.getString("IsCCE").equalsIgnoreCase("True")) {
                                        m_lstClassNames.add(jsonRowObject.getString("ClassName"));
                                        m_lstClassItems.put(jsonRowObject.getString("ClassName"), m_hshMap);
                                    }
								}
							}

							// If no CCE class comes back, the class dropdown stays disabled and no
							// adapter is attached.
							if (m_lstClassNames.size() > 0) {
								m_AutoClass.setEnabled(true);
								spinnerClassValues();
							}
						} else if (nCase == 6) {
							// Sections are keyed by SectionName; a repeated name keeps the first
							// row's columns, including its SectionId.
							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();
							JSONArray jsonArray1 = jsonObject.getJSONArray("Table1");
							for (int i = 0; i < jsonArray1.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonRowObject = jsonArray1.getJSONObject(i);
								Iterator<?> it = jsonRowObject.keys();
								while (it.hasNext()) {
									String strKey = (String) it.next();
									String strValue = jsonRowObject.getString(strKey);
									m_hshMap.put(strKey, strValue);
								}
								if (!m_lstSectionNames.contains(jsonRowObject.getString("SectionName"))) {
									m_lstSectionNames.add(jsonRowObject.getString("SectionName"));
									m_lstSectionItems.put(jsonRowObject.getString("SectionName"), m_hshMap);
								}
							}
							if (m_lstSectionNames.size() > 0) {
								m_AutoSection.setEnabled(true);
								spinnerSectionValues();
							}
						} else if (nCase == 7) {
							if (m_lstExamNames != null)
								m_lstExamNames.clear();
							if (m_lstExamsItems != null)
								m_lstExamsItems.clear();
							// Exams and subjects come from an array named Table, not Table1 as for
							// classes and sections.
							JSONArray jsonArray = jsonObject.getJSONArray("Table");
							for (int i = 0; i < jsonArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonRowObject = jsonArray.getJSONObject(i);
								Iterator<?> it = jsonRowObject.keys();
								while (it.hasNext()) {
									String strKey = (String) it.next();
									String strValue = jsonRowObject.getString(strKey);
									m_hshMap.put(strKey, strValue);
								}
								// Exams are keyed by the Examination column; the chosen exam's
								// ExaminationID is read from the stored row.
								if (!m_lstExamNames.contains(jsonRowObject.getString("Examination"))) {
									m_lstExamNames.add(jsonRowObject.getString("Examination"));
									m_lstExamsItems.put(jsonRowObject.getString("Examination"), m_hshMap);
								}
							}
							if (m_lstExamNames.size() > 0) {
								m_AutoExams.setEnabled(true);
								spinnerExamsValues();
							}
						} else if (nCase == 8) {
							if (m_lstSubjectNames != null)
								m_lstSubjectNames.clear();
							if (m_lstSubjectItems != null)
								m_lstSubjectItems.clear();
							JSONArray jsonArray = jsonObject.getJSONArray("Table");
							for (int i = 0; i < jsonArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonRowObject = jsonArray.getJSONObject(i);
								Iterator<?> it = jsonRowObject.keys();
								while (it.hasNext()) {
									String strKey = (String) it.next();
									String strValue = jsonRowObject.getString(strKey);
									m_hshMap.put(strKey, strValue);
								}
								// Subjects are keyed by SubjectName; the chosen subject's
								// SubjectID is later used to build the marks column name in case
								// 9.
								if (!m_lstSubjectNames.contains(jsonRowObject.getString("SubjectName"))) {
									m_lstSubjectNames.add(jsonRowObject.getString("SubjectName"));
									m_lstSubjectItems.put(jsonRowObject.getString("SubjectName"), m_hshMap);
								}
							}
							if (m_lstSubjectNames.size() > 0) {
								m_AutoSubject.setEnabled(true);
								spinnerSubjectValues();
							}
						} else if (nCase == 9) {
							JSONArray jsonArray = jsonObject.getJSONArray("");
							// Max marks and the student list are reset first, so an empty or
							// failed reply leaves neither an old max nor old rows on screen.
							m_fMaxMarks = 0.0;
                            if(m_LstStudentMarks != null)
                                m_LstStudentMarks.clear();
                            if(jsonArray != null && jsonArray.length() > 0){
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject jsonRowObject = jsonArray.getJSONObject(i);
                                    Iterator<?> it = jsonRowObject.keys();
                                    // The header scan runs only while no max has been found, so
                                    // after the first row that yields a max the later rows are not
                                    // scanned.
                                    if(m_fMaxMarks == 0) {
                                        // The max marks value is part of the column name, e.g. "<subjectId>_Max Marks (100.00)"
                                        while (it.hasNext()) {
                                            String strKey = (String) it.next();
                                            if (jsonRowObject.getString(strKey) != null) {
                                                if (strKey.contains("Max Marks")) {
                                                    // For a key such as 12_Max Marks (100.00), splitting
                                                    // on spaces gives 12_Max, Marks and (100.00);
                                                    // dropping the first and last character of the third
                                                    // part gives 100.00, parsed as 100.0. A key that
                                                    // splits into any other number of parts is skipped,
                                                    // so the max stays 0 for that row.
                                                    String[] maxMarks = strKey.split(" ");
                                                    if (maxMarks != null && maxMarks.length == 3)
                                                        m_fMaxMarks = Double.parseDouble(maxMarks[2].substring(1, maxMarks[2].length() -1));
                                                }
                                            }
                                        }
                                    }

                                    // Each student record starts with isChanged false, so loaded
                                    // marks are not sent back unless the user edits them.
                                    StudentMarks studentMarks = new StudentMarks();
                                    studentMarks.setUserId(jsonRowObject.getString("UserId"));
                                    studentMarks.setRollNo(jsonRowObject.getString("Roll No"));
                                    studentMarks.setAdmnNo(jsonRowObject.getString("Admission No"));
                                    studentMarks.setName(jsonRowObject.getString("Student Name"));
                                    studentMarks.setMaxMarks(m_fMaxMarks);
                                    studentMarks.setIsChanged(false);
                                    // The marks column name is rebuilt from the subject id and the
                                    // parsed max with Locale.US two-decimal formatting, for
                                    // example 12 and 100.0 give 12_Max Marks (100.00), which
                                    // matches the header form. If no such column exists, getString
                                    // throws, the outer catch swallows it, and the rows read so
                                    // far are kept but not displayed.
                                    String marks = jsonRowObject.getString(m_strSubjectId + "_Max Marks (" + String.format(Locale.US, "%.2f", m_fMaxMarks) +")");
                                    // An empty mark is stored as 0.0, so rows without a recorded
                                    // mark show 0.0 as their hint.
                                    if (marks != null && !marks.equalsIgnoreCase("")) {
                                    	studentMarks.setSecuredMarks(Double.parseDouble(marks));
                                    } else {
                                    	studentMarks.setSecuredMarks(0.0d);
                                    }
                                    m_LstStudentMarks.add(studentMarks);
                                }
                            }
                            System.out.println(m_fMaxMarks);
                            // The label is updated only for a positive max; when none was parsed
                            // it keeps whatever text it had before.
                            if(m_fMaxMarks > 0)
                                m_tvMaxMarks.setText("Max Marks:" + String.format("%.2f", m_fMaxMarks));
                            if(m_LstStudentMarks.size() > 0){
                                ll_List.setVisibility(View.VISIBLE);
                                // A new adapter is built for every case-9 reply; it reads
                                // m_LstStudentMarks directly, so the list contents must not change
                                // without it being rebuilt or notified.
                                m_ExamsAdapter = new ExamsAdapter();
                                m_ListView.setAdapter(m_ExamsAdapter);
                            }else{
                                ll_List.setVisibility(View.GONE);
                            }

						}
					} else if (nCase == 10) {
						// Several case-10 replies can arrive for one click; while a dialog is
						// already showing, later replies are ignored, so the user sees at most one
						// dialog at a time.
						if (m_AlertDialog == null || !m_AlertDialog.isShowing()) {
                            // Only a reply containing the success phrase opens the dialog that
                            // closes the activity; any other reply is shown in a plain alert and
                            // the screen stays open.
                            if(strResponse != null && strResponse.contains("Marks Updated Successfully")){
                                showAlert(strResponse);
                            }else{
                                m_alert.showAlert("Alert", strResponse);
                            }
						}
					} else {
						m_alert.showAlert("Alert", strResponse);
						return;
					}
				}
			} catch (Exception ex) {
				// Any parse error, such as a missing Table1 or missing column, is only printed;
				// lists may be left half filled and the next dropdown not enabled.
				ex.printStackTrace();
			}
		}
	}

    public void showAlert(String message) {
        // The dialog is stored in m_AlertDialog so onTaskComplete can check whether it is still
        // showing before it opens another.
        m_AlertDialog = new Dialog(CCEExamMarksUpdate.this, R.style.LightThemeSelector);
        // Back and touches outside are both blocked, so the OK button is the only way out of the
        // dialog.
        m_AlertDialog.setCancelable(false);
        m_AlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.custom_alert, null, false);
        m_AlertDialog.setCanceledOnTouchOutside(false);
        m_AlertDialog.setContentView(view);
        m_AlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));

        TextView tvTitle = (TextView) m_AlertDialog.findViewById(R.id.textView3);
        tvTitle.setVisibility(View.GONE);
        TextView tvMessage = (TextView) m_AlertDialog.findViewById(R.id.textView1);
        tvMessage.setText(message);
        tvMessage.setTypeface(m_TypeFace);
        TextView tvYes = (TextView) m_AlertDialog.findViewById(R.id.textView2);
        tvYes.setText(getResources().getString(R.string.common_ok).toUpperCase());
        tvYes.setTypeface(m_TypeFace);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_AlertDialog.dismiss();
               // Closing the dialog also ends the activity, so a successful update returns the
               // user to the previous screen.
               CCEExamMarksUpdate.this.finish();
            }
        });
        m_AlertDialog.show();
    }

	/* ***********************************************************spinner Class Values************************************************************************************ */
	public void spinnerClassValues() {
        // The adapter wraps m_lstClassNames itself, so the list must not be changed while the
        // dropdown is showing without the adapter being notified.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstClassNames);
        m_AutoClass.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setNotifyOnChange(true);
        // A threshold of 1 combined with showDropDown in the touch listener opens the full list on
        // touch even though nothing can be typed.
        m_AutoClass.setThreshold(1);
        m_AutoClass.setSingleLine();
        m_AutoClass.setAdapter(adapter);
        m_AutoClass.setTypeface(m_TypeFace);
        m_AutoClass.setTextColor(R.color.black);
        m_AutoClass.setFocusableInTouchMode(true);
        m_AutoClass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_AutoClass.showDropDown();
                // Returning false lets the normal touch handling, such as focus, go on after the
                // drop-down is opened.
                return false;
            }
        });
        m_AutoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes m_lstClassNames directly, which matches the adapter only
                // while no filter has narrowed it.
                m_strClass = m_lstClassNames.get(position);
                // Picking a class clears the section, exam and subject text and disables the exam
                // and subject dropdowns, so a later stage cannot be used with ids from the old
                // class.
                if (m_AutoSection != null) {
                    m_AutoSection.setText("");
                }
                if (m_AutoExams != null) {
                    m_AutoExams.setText("");
                    m_AutoExams.setEnabled(false);
                }
                if (m_AutoSubject != null) {
                    m_AutoSubject.setText("");
                    m_AutoSubject.setEnabled(false);
                }
                // The class id comes from the ClassId column of the stored row; if the name is
                // missing, the previous id is kept and sent.
                if (m_lstClassItems.containsKey(m_strClass)) {
                    m_hshMap = m_lstClassItems.get(m_strClass);
                    if (m_hshMap != null)
                        m_strClassId = m_hshMap.get("ClassId");
                }

                // The marks list is hidden, but m_LstStudentMarks is not cleared; the submit
                // button still walks the old rows until case 9 replaces them.
                ll_List.setVisibility(View.GONE);
                if (NetWorkStatus.getNetWorkStatus()) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("ClassId", m_strClassId);
                    hashMap.put("PartnerID", m_strPartnerID);
                    String[] classParams = {"6",
                            m_appSettings.getAppSetting("SettingURL") + "LoadSections/?",
                            hashMap.toString()};
                    setupTask(classParams);
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });
    }

	public void spinnerSectionValues() {
        // Unlike the class dropdown, this one is not re-enabled here; case 6 enables it before
        // calling this method.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
        m_AutoSection.setThreshold(1);
        m_AutoSection.setSingleLine();
        m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_AutoSection.setAdapter(adapter);
        m_AutoSection.setTypeface(m_TypeFace);
        m_AutoSection.setTextColor(R.color.black);
        m_AutoSection.setFocusableInTouchMode(true);
        m_AutoSection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_AutoSection.showDropDown();
                return false;
            }
        });

        m_AutoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // Picking a section clears the exam and subject text and disables the subject
                // dropdown; the exam dropdown stays enabled with its old list until case 7
                // replaces it.
                m_strSection = m_lstSectionNames.get(position);
                if (m_AutoExams != null)
                    m_AutoExams.setText("");
                if (m_AutoSubject != null) {
                    m_AutoSubject.setText("");
                    m_AutoSubject.setEnabled(false);
                }
                if (m_lstSectionItems.containsKey(m_strSection)) {
                    m_hshMap = m_lstSectionItems.get(m_strSection);
                    if (m_hshMap != null)
                        m_strSectionId = m_hshMap.get("SectionId");
                }

                ll_List.setVisibility(View.GONE);

                if (NetWorkStatus.getNetWorkStatus()) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("ClassId", m_strClassId);
                    hashMap.put("PartnerID", m_strPartnerID);
                    // The exam list is requested by class, partner and academic year only; the
                    // chosen section id is not part of this request.
                    hashMap.put("acdemicId", m_strAcademicYearID);
                    String[] classParams = {"7",
                            m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?",
                            hashMap.toString()};
                    setupTask(classParams);
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });
    }

	public void spinnerExamsValues() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstExamNames);
        // Exam and subject dropdowns enable themselves here as well as in onTaskComplete, so
        // calling this method alone is enough to make them usable.
        m_AutoExams.setEnabled(true);
        m_AutoExams.setThreshold(1);
        m_AutoExams.setSingleLine();
        m_AutoExams.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_AutoExams.setAdapter(adapter);
        m_AutoExams.setFocusable(false);
        m_AutoExams.setTypeface(m_TypeFace);
        m_AutoExams.setTextColor(R.color.black);
        m_AutoExams.setFocusableInTouchMode(true);
        m_AutoExams.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_AutoExams.showDropDown();
                return false;
            }
        });

        m_AutoExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // The exam name is read from the adapter at the clicked position and then used to
                // look up the stored row for its ExaminationID.
                m_strExam = (String) parent.getItemAtPosition(position);
                if (m_AutoSubject != null)
                    m_AutoSubject.setText("");
                if (m_lstExamsItems.containsKey(m_strExam)) {
                    m_hshMap = m_lstExamsItems.get(m_strExam);
                    if (m_hshMap != null)
                        m_strExamId = m_hshMap.get("ExaminationID");
                }


                // The subject request carries the user name, class, section, exam id, exam name
                // and academic year, so every earlier pick must be in place before this click.
                if (NetWorkStatus.getNetWorkStatus()) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("facultyUserId", m_strUserName);
                    hashMap.put("facultyType", "3");
                    hashMap.put("classId", m_strClassId);
                    hashMap.put("sectionId", m_strSectionId);
                    hashMap.put("examinationId", m_strExamId);
                    hashMap.put("PartnerID", m_strPartnerID);
                    hashMap.put("SelectedExam", m_strExam);
                    hashMap.put("AcademicYearID", m_strAcademicYearID);
                    String[] classParams = {"8",
                            m_appSettings.getAppSetting("SettingURL") + "examWiseSubjects/?",
                            hashMap.toString()};
                    setupTask(classParams);
                } else {
                   ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });
    }

	public void spinnerSubjectValues() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstSubjectNames);
        // The subject dropdown is enabled and given a fresh adapter over m_lstSubjectNames each
        // time case 8 returns.
        m_AutoSubject.setEnabled(true);
        m_AutoSubject.setThreshold(1);
        m_AutoSubject.setSingleLine();
        m_AutoSubject.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_AutoSubject.setAdapter(adapter);
        m_AutoSubject.setFocusable(false);
        m_AutoSubject.setTypeface(m_TypeFace);
        m_AutoSubject.setTextColor(R.color.black);
        m_AutoSubject.setFocusableInTouchMode(true);
        m_AutoSubject.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_AutoSubject.showDropDown();
                return false;
            }
        });

        m_AutoSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // Picking a subject is the last step; its SubjectID is also needed to find the
                // marks column in the case-9 reply.
                m_strSubject = (String) parent.getItemAtPosition(position);
                if (m_lstSubjectItems.containsKey(m_strSubject)) {
                    m_hshMap = m_lstSubjectItems.get(m_strSubject);
                    if (m_hshMap != null)
                        m_strSubjectId = m_hshMap.get("SubjectID");
                }

                // The list is hidden until case 9 returns, so the rows of an earlier subject are
                // not shown under the new choice.
                ll_List.setVisibility(View.GONE);

                if (NetWorkStatus.getNetWorkStatus()) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("classId", m_strClassId);
                    hashMap.put("sectionId", m_strSectionId);
                    hashMap.put("examinationId", m_strExamId);
                    hashMap.put("subjectId", m_strSubjectId);
                    hashMap.put("PartnerID", m_strPartnerID);
                    hashMap.put("AcademicYearID", m_strAcademicYearID);
                    // Case 9 asks for every student's marks in the chosen class, section, exam and
                    // subject.
                    String[] classParams = {"9",
                            m_appSettings.getAppSetting("SettingURL") + "getStudentMarksSubjectWise/?",
                            hashMap.toString()};
                    setupTask(classParams);
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });
    }

	public void ShowToast(String message) {
		// Short toast shown on this activity; used for the offline and cancelled-task messages.
		Toast.makeText(CCEExamMarksUpdate.this, message, Toast.LENGTH_SHORT)
				.show();
	}

    /**
     * Shows one editable row per entry of m_LstStudentMarks and writes typed marks back into those
     * same objects, which the submit button then reads.
     */
    public class ExamsAdapter extends BaseAdapter {
        /**
         * Shared by all rows and overwritten on each getView and each text change, so every use
         * first fetches the record for the current position again.
         */
        StudentMarks marks;

        @Override
        public int getCount() {
            return m_LstStudentMarks.size();
        }

        @Override
        public StudentMarks getItem(int arg0) {
            return m_LstStudentMarks.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position is used as the id because the records have no numeric key of their own.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each visible
            // row gets its own new TextWatcher and no watcher is carried over to another position.
            convertView = getLayoutInflater().inflate(R.layout.cce_update_row, null, true);
            TextView tv_sno = (TextView) convertView.findViewById(R.id.text_sno);
            TextView tv_admno = (TextView) convertView.findViewById(R.id.text_adm);
            TextView tv_name = (TextView) convertView.findViewById(R.id.text_name);
            final EditText et_marks = (EditText) convertView.findViewById(R.id.text_marks);
            try {
                marks = m_LstStudentMarks.get(position);
                tv_sno.setText(marks.getRollNo());
                tv_sno.setTypeface(m_TypeFace);
                tv_admno.setText(marks.getAdmnNo());
                tv_admno.setTypeface(m_TypeFace);
                tv_name.setText(marks.getName());
                tv_name.setTypeface(m_TypeFace);
                // The current mark is shown as a hint, so the field starts empty and the user
                // types the full value.
                et_marks.setHint(marks.getSecuredMarks() + "");
                et_marks.setTypeface(m_TypeFace);


                // The length limit is the digit count of the whole part of max marks: 100.0 gives
                // 100, so three characters, which allows 100 or 9.5 but not 99.5.
                et_marks.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf((marks.getMaxMarks().intValue())).length())});

                // The watcher captures position and this row's EditText, so each change updates
                // the record at that position in m_LstStudentMarks.
                et_marks.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        try{
                            double d = 0d;
                            // Empty text gives d = 0, which passes the range check, but parsing
                            // the empty text then throws; the row is flagged as changed and its
                            // earlier mark is kept.
                            if(!s.toString().equalsIgnoreCase(""))
                                d = Double.parseDouble(s.toString());
                            marks = m_LstStudentMarks.get(position);
                            // The range is 0 to m_fMaxMarks inclusive; with a max of 100, 100 is
                            // accepted and 101 goes to the else branch.
                            if(isInRange(0, m_fMaxMarks, d)) {
                                marks.setIsChanged(true);
                                marks.setSecuredMarks(Double.parseDouble(s.toString()));
                            }
                            else {
                                // Out-of-range input drops its last character and puts the shorter
                                // text back, which fires this watcher again on the new text; with
                                // a max of 50, typing 5 then 7 shows 57, is cut back to 5 and then
                                // stored.
                                marks.setIsChanged(true);
                                s = s.subSequence(0, s.length() -1);
                                et_marks.setText(s);
                                et_marks.setSelection(s.length());
                                m_alert.ShowToast("Entered marks greater than Max marks");
                            }
                        } catch(NumberFormatException nfe) {
                            // Text that is not a number, such as a lone dot, is only logged; the
                            // record keeps its previous mark.
                            Log.e("ERROR", "error reading double value: "+s.toString());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
        /**
         * Returns whether c lies between f and g inclusive, in whichever order the bounds are
         * given; isInRange(0, 100, 100) is true and isInRange(0, 100, -1) is false.
         */
        private boolean isInRange(double f, double g, double c) {
            return f > g ? c >= g && c <= f : c >= f && c <= g;
        }

        public class MarksHolder {
            StudentMarks marks;
            TextView tv_sno, tv_admno, tv_name;
            EditText et_marks;
        }
    }
}
