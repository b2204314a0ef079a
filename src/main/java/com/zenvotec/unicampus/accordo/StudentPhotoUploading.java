/*
 * Lets a staff user pick a class, then a section, then a student from three chained dropdowns,
 * shows that student's profile, and uploads a new photo for them. Each pick calls setupTask with a
 * case code, and onTaskComplete routes the reply by that code: 25 for classes, 26 for sections, 33
 * for students and 3 for the profile. Each parsed reply rebinds the next dropdown, so the steps
 * only work in that order. m_hshSectionMap is shared state: it holds the chosen section's row and
 * is then replaced by the chosen student's row, whose UserID gates the photo tap and names the
 * upload. Tapping the photo opens a camera or gallery chooser, and the result is shown at once and
 * then posted to the server on a background AsyncTask.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentPhotoUploading extends Activity implements ITaskCompleteListener {
	AutoCompleteTextView m_autoClass,m_autoSection,m_autoName;
	AlertClass m_alert;
	ListView m_listView;
	/**
	 * Display strings that back the dropdown adapters. m_lstProfile holds "Key|Value" rows that
	 * ListAdapter splits for display.
	 */
	List<String> m_lstClassItems,m_lstSectionItems,m_lstNames,m_lstProfile;
	AppSettings m_appSettings;
	/**
	 * m_hshSectionMap first holds the picked section's row and is then replaced by the picked
	 * student's row. UploadImage and the photo-tap guard read UserID from it.
	 */
	HashMap<String, String> m_hshMap,m_hshNames,m_hshSectionMap;
	/**
	 * Each of these maps a display string to that row's full set of JSON fields as strings, so a
	 * dropdown pick can be turned back into IDs.
	 */
	HashMap<String, HashMap<String,String>> m_lstClassAllItems,m_lstSectionAllItems,m_lstNameAllItems;
	Typeface m_TypeFace;
	AsyncTaskManager mAsyncTaskManager=null;
	CircleImageView m_iv_PhotoImg;
	KYCTask m_task;
	/**
	 * An empty strName means no student is chosen. A class pick resets it, and a name pick sets
	 * it.
	 */
	String m_strPartnerID="",m_strUserName="",m_strAcademicYearID="",strClassname="",strClassID="",strName="",strSectionName="",m_strImageUrl="";
	ListAdapter m_adapter;	
	LinearLayout ll_profile;
	/**
	 * When the module is 11, the profile rows for admission number, class and section are left
	 * out.
	 */
	int nModule=0;
	HashMap<String, String> m_hshClassMap =null; 
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	private static final int SELECT_PICTURE = 100;
	private static final int CAMERA_REQUEST = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.studentphotoupload);

		m_appSettings=new AppSettings(this);
		m_alert=new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands any object retained from a previous instance of this activity to the task manager.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		ImageView iv_menu = (ImageView) findViewById(R.id.menu);
		iv_menu.setVisibility(View.GONE);		
		
		TextView tv_TitlName = (TextView) findViewById(R.id.title);
		tv_TitlName.setText("Photo Upload");
		
		m_TypeFace=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");

		// These settings are read once; the partner ID and academic year go into later requests.
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		nModule=m_appSettings.getModule("MODULE");
		
		m_lstClassItems = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstNames = new ArrayList<String>();
		m_lstProfile=new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String,String>>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String,String>>();
		m_lstNameAllItems = new HashMap<String, HashMap<String,String>>();
		
		m_autoClass = (AutoCompleteTextView)findViewById(R.id.actv_class);
		// TYPE_NULL keeps the soft keyboard away, so the field acts only as a picker.
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoSection = (AutoCompleteTextView)findViewById(R.id.actv_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoName = (AutoCompleteTextView)findViewById(R.id.actv_name);
		m_autoName.setInputType(InputType.TYPE_NULL);
		m_listView = (ListView)findViewById(R.id.listView1);
		m_iv_PhotoImg=(CircleImageView)findViewById(R.id.imageView1);
		ll_profile=(LinearLayout)findViewById(R.id.ll_profile);
		m_iv_PhotoImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the upload file name and the upload URL need the student's UserID and name,
				// so the chooser opens only after a student row has been picked.
				if (m_hshSectionMap==null || m_hshSectionMap.get("UserID")==null || strName.equals("")) {
					m_alert.ShowToast("Please select a student");
					return;
				}
				show_UploadChooser();
			}
		});

		// Only the class list is requested here; section, student and profile requests are chained
		// from the dropdown picks.
		if(NetWorkStatus.getNetWorkStatus())
		{
			GetClasses(m_strPartnerID);
		}else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so nothing is shown or uploaded.
		if (resultCode == RESULT_OK) {
			 if (requestCode == SELECT_PICTURE) {
		        Uri selectedImageUri = data.getData();
	
	        	// MEDIA GALLERY
			    if (null != selectedImageUri) {
	        		try {
						// Decodes the full-size image behind the content URI. On IOException the
						// stack trace is printed and no upload starts.
						final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
						
						m_iv_PhotoImg.setImageBitmap(bitmap);
	    					
	    				// The upload runs in doInBackground because Android forbids network calls
	    				// on the main thread. onPostExecute returns to the UI thread to toast the
	    				// server reply or error text.
	    				AsyncTask<String, Object, String> uploadTask=new AsyncTask<String, Object, String>() {
							@Override
							protected String doInBackground(final String... params) {
								// The multipart file name is the student name plus UserID. For
								// example, strName "Jo" with UserID "42" gives "Jo_42.jpg".
								return UploadImage("", strName+"_"+m_hshSectionMap.get("UserID")+".jpg",bitmap,null);
							}
							@Override
							protected void onPostExecute(String result) {
								m_alert.ShowToast(result);
							}
						};
						uploadTask.execute("");
					} catch (IOException e) {
						e.printStackTrace();
					}
			      }
		     } else if (requestCode == CAMERA_REQUEST) {  

		        	// Without EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap
		        	// under the "data" extra, and that thumbnail is what gets uploaded.
		        	final Bitmap photo_Bitmap = (Bitmap) data.getExtras().get("data"); 
		        	m_iv_PhotoImg.setImageBitmap(photo_Bitmap);
		        	
					AsyncTask<String, Object, String> uploadTask=new AsyncTask<String, Object, String>() {
						
						@Override
						protected String doInBackground(final String... params) {
							return UploadImage("", strName+"_"+m_hshSectionMap.get("UserID")+".jpg",photo_Bitmap,null);
						}
						@Override
						protected void onPostExecute(String result) {
							m_alert.ShowToast(result);
						}
					};
		        	uploadTask.execute("");
		            
		        } 
		}
    }
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column. Returns null when
	 * the query gives no rows.
	 */
	public String getPathFromURI(Uri selectedImageUri) {
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		Cursor cursor = getContentResolver().query(selectedImageUri,
		                                           filePathColumn, null, null, null);
		String uri;
		// An empty cursor makes moveToFirst return false, which yields null rather than an
		// exception.
		if (cursor.moveToFirst()) {
		    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		    uri = cursor.getString(columnIndex);
		} else {
		    uri = null;
		}
		cursor.close();
		return uri;
	}

	/**
	 * Rebinds the class dropdown to a fresh adapter over m_lstClassItems each time the class list
	 * arrives.
	 */
	public void spinnerValues() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				StudentPhotoUploading.this, R.layout.spinner_row,
				R.id.textView1, m_lstClassItems);
		
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(dataAdapter);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(R.color.black);
		// Opens the full list on any touch. Returning false lets the view's normal touch handling
		// go on.
		m_autoClass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	m_autoClass.showDropDown();

                return false;
            }
        });
		m_autoClass.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(NetWorkStatus.getNetWorkStatus())
				{
					strClassname = (String) parent.getItemAtPosition(position);
					// Looks up the full row for the chosen class name to get its ClassId.
					m_hshClassMap = m_lstClassAllItems.get(strClassname);
					strClassID= m_hshClassMap.get("ClassId");
					// Clears the section, student and profile state so that a new class cannot
					// leave a stale student selected.
					if (ll_profile!=null)
						ll_profile.setVisibility(View.GONE);
					if (m_autoSection!=null)
						m_autoSection.setText("");
					if (m_autoName!=null)
						m_autoName.setText("");
					if (m_lstSectionItems!=null)
						m_lstSectionItems.clear();
					if (m_lstNames!=null)
						m_lstNames.clear();
					strName="";
					strSectionName="";
					final HashMap<String, String> m_hshParam = new HashMap<String, String>();
					m_hshParam.put("ClassId", strClassID);
					m_hshParam.put("PartnerID", m_strPartnerID);
		
					final String m_strSettingUrl = m_appSettings.getAppSetting("SettingURL");
					final String m_strApi = "LoadSections/?";
					// Parameters travel as the HashMap's toString form, such as {ClassId=7,
					// PartnerID=3}. Case code 26 tells onTaskComplete to parse the reply as
					// sections.
					setupTask(new String[] { "26",m_strSettingUrl + m_strApi,m_hshParam.toString()});
				}
				else{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
		
	}
	/**
	 * Binds the section dropdown to the freshly loaded m_lstSectionItems and enables it.
	 */
	public void spinnerSectionValues() {
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				StudentPhotoUploading.this, R.layout.spinner_row,
				R.id.textView1, m_lstSectionItems);
		
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(dataAdapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(R.color.black);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setEnabled(true);
		m_autoSection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	m_autoSection.showDropDown();

                return false;
            }
        });
		m_autoSection.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(NetWorkStatus.getNetWorkStatus())
				{
					strSectionName = (String) parent.getItemAtPosition(position);
					m_hshSectionMap=new HashMap<String, String>();
					// The section row replaces m_hshSectionMap. Its SectionId feeds the student
					// request below.
					m_hshSectionMap = m_lstSectionAllItems.get(strSectionName);
					if (ll_profile!=null)
						ll_profile.setVisibility(View.GONE);
					// Clears the student name and list so that a name from the old section cannot
					// be reused.
					if (m_autoName!=null)
						m_autoName.setText("");
					if (m_lstNames!=null)
						m_lstNames.clear();
					final HashMap<String, String> m_hshParam = new HashMap<String, String>();
					m_hshParam.put("ClassId", strClassID);
					m_hshParam.put("SectionId", m_hshSectionMap.get("SectionId"));
					m_hshParam.put("PartnerID", m_strPartnerID);
					m_hshParam.put("AcademicYearID", m_strAcademicYearID);
		
					final String m_strSettingUrl = m_appSettings.getAppSetting("SettingURL");
					final String m_strApi = "GetStudentByClass/?";
					// Case code 33 routes the reply to the student-list parser.
					setupTask(new String[] { "33",m_strSettingUrl + m_strApi,m_hshParam.toString()});
				}
				else{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
		
	}
	
	/**
	 * Binds the student dropdown. Picking a name loads that student's profile.
	 */
	private void spinnerNamesValues() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				StudentPhotoUploading.this, R.layout.spinner_row,
				R.id.textView1, m_lstNames);
		
		m_autoName.setThreshold(1);
		m_autoName.setSingleLine();
		m_autoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoName.setAdapter(dataAdapter);
		m_autoName.setTypeface(m_TypeFace);
		m_autoName.setTextColor(R.color.black);
		m_autoName.setInputType(InputType.TYPE_NULL);
		m_autoName.setEnabled(true);
		m_autoName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	m_autoName.showDropDown();

                return false;
            }
        });
		m_autoName.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				strName = (String) parent.getItemAtPosition(position);
				m_hshSectionMap=new HashMap<String, String>();
				// The key may carry a " (UserID)" suffix added for duplicate names, and it still
				// maps to the right row. From here on, m_hshSectionMap is the student's row.
				m_hshSectionMap = m_lstNameAllItems.get(strName);
				if (ll_profile!=null)
					ll_profile.setVisibility(View.GONE);
				final HashMap<String, String> m_hshParam = new HashMap<String, String>();
				m_hshParam.put("UserId", m_hshSectionMap.get("UserID"));
				m_hshParam.put("partnerId", m_strPartnerID);
				m_hshParam.put("acdemicId", m_strAcademicYearID);
	
				final String m_strSettingUrl = m_appSettings.getAppSetting("SettingURL");
				final String m_strApi = "GetUserProfile/?";
				// Case code 3 routes the reply to the profile parser, which fills the list and
				// loads the photo.
				setupTask(new String[] { "3",m_strSettingUrl + m_strApi,m_hshParam.toString()});
				
			}
		});
		
	}
	private void GetClasses(String m_strPartnerId)
	{
		if(NetWorkStatus.getNetWorkStatus())
		{
			final HashMap<String, String> m_hshParam = new HashMap<String, String>();
			m_hshParam.put("PartnerID", m_strPartnerId);

			final String m_strSettingUrl = m_appSettings.getAppSetting("SettingURL");
			final String m_strApi = "LoadClasses/?";
			setupTask(new String[] { "25", m_strSettingUrl + m_strApi, m_hshParam.toString()});
		}else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}
	/** Setup task. Pass back to activity by task complete listener*/
	public void setupTask(String[] value) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(this.getResources(), value);
		mAsyncTaskManager.setupTask(m_task);
	}
	/** Task completion handling*/
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if(task.isCancelled())
		{
			// A cancelled task only shows a toast; no lists change.
			ShowToast(getString(R.string.task_cancelled));
		}else{
			
			try {
				int m_nCase = ((KYCTask) task).m_nCase;
				// The task's result is normalised to standard JSON text before any checks.
				final String m_strData = m_appSettings.convertStandardJSONString(task.get().toString());

				// An empty reply gives "Server Problem". The server's no-data text goes to the
				// custom dialog, and any non-JSON reply is shown raw in an alert.
				if (m_strData != null && !m_strData.equalsIgnoreCase("")) {
					if (!m_strData.contains("Oops! No data found!")) {
						if (m_appSettings.isJSONValid(m_strData)) {
							final JSONObject jobj = new JSONObject(m_strData);
							if(m_nCase==3)
							{
								if (m_lstProfile!=null)
									m_lstProfile.clear();
								ll_profile.setVisibility(View.VISIBLE);
								final JSONArray prof=jobj.getJSONArray("Table1");
								// Only the first row of Table1 is used for the profile.
								final JSONObject jObject=prof.getJSONObject(0);
								m_lstProfile.add("Name|"+capitalize(jObject.getString("Name")));
								if (nModule!=11){
									m_lstProfile.add("Admission No|"+jObject.getString("EnrollNo"));
									m_lstProfile.add("Class Name|"+capitalize(jObject.getString("ClassName")));
									m_lstProfile.add("Section|"+capitalize(jObject.getString("SectionName")));
								}
								m_lstProfile.add("Institution|"+capitalize(jObject.getString("SchoolName")));
								m_lstProfile.add("Institution Adress|"+capitalize(jObject.getString("SchoolAdress")));
								m_lstProfile.add("Academic Year|"+jObject.getString("AcademicYear"));
								try {
									// With no PhotoPath key the default image is set; otherwise
									// LoadImage fetches the URL.
									if (jObject.has("PhotoPath")){
										m_strImageUrl=jObject.getString("PhotoPath");
										LoadImage(m_iv_PhotoImg);
									}
									else
										m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A new adapter is set each time, so the list shows the rebuilt
								// m_lstProfile.
								m_adapter=new ListAdapter();
								m_listView.setAdapter(m_adapter);
							}else if(m_nCase==25)// get classes data
							{
								m_lstClassItems.clear();
								m_lstClassAllItems.clear();

								JSONArray jsonarray = jobj.getJSONArray("Table1");

								for (int i = 0; i < jsonarray.length(); i++) {
									m_hshMap = new HashMap<String, String>();
									JSONObject jsonobject = jsonarray.getJSONObject(i);
									@SuppressWarnings("rawtypes")
							        Iterator iter = jsonobject.keys();
							        while (iter.hasNext()) {
							            String key = (String)iter.next();
							            String value = jsonobject.getString(key);
							            m_hshMap.put(key, value);
							        } 
									// Repeated class names appear once in the list, but put()
									// keeps the last row. For example, two rows named "X" with
									// ClassId 1 and 2 leave one entry with ClassId 2.
									if (!m_lstClassItems.contains(jsonobject.getString("ClassName")))
										m_lstClassItems.add(jsonobject.getString("ClassName"));
									m_lstClassAllItems.put(jsonobject.getString("ClassName"), m_hshMap);
								}
								spinnerValues();
								
							}else if(m_nCase==26)// get Sections data
							{
								m_lstSectionItems.clear();
								m_lstSectionAllItems.clear();

								JSONArray jsonarray = jobj.getJSONArray("Table1");

								for (int i = 0; i < jsonarray.length(); i++) {
									m_hshMap = new HashMap<String, String>();
									JSONObject jsonobject = jsonarray.getJSONObject(i);
									@SuppressWarnings("rawtypes")
							        Iterator iter = jsonobject.keys();
							        while (iter.hasNext()) {
							            String key = (String)iter.next();
							            String value = jsonobject.getString(key);
							            m_hshMap.put(key, value);
							        } 
									// Section names are not de-duplicated in the list. A repeated
									// name shows twice, and both entries map to the last row.
									m_lstSectionItems.add(jsonobject.getString("SectionName"));
									m_lstSectionAllItems.put(jsonobject.getString("SectionName"), m_hshMap);
								}
								spinnerSectionValues();
								
							}
							else if(m_nCase==33)// get Names data
							{
								m_lstNames.clear();
								m_lstNameAllItems.clear();

								JSONArray jsonarray = jobj.getJSONArray("Table1");

								for (int i = 0; i < jsonarray.length(); i++) {
									m_hshNames = new HashMap<String, String>();
									JSONObject jsonobject = jsonarray.getJSONObject(i);
									@SuppressWarnings("rawtypes")
							        Iterator iter = jsonobject.keys();
							        while (iter.hasNext()) {
							            String key = (String)iter.next();
							            String value = jsonobject.getString(key);
							            m_hshNames.put(key, value);
							        } 
									String strStudentName=jsonobject.getString("StudentName");
									// A repeated student name gets its UserID appended, so each
									// entry maps to its own row. For example, a second "Jo" with
									// UserID 42 becomes "Jo (42)", while the first keeps "Jo".
									if (m_lstNameAllItems.containsKey(strStudentName))
										strStudentName=strStudentName+" ("+m_hshNames.get("UserID")+")";
									m_lstNames.add(strStudentName);
									m_lstNameAllItems.put(strStudentName, m_hshNames);
								}
								spinnerNamesValues();
								
							}
						}else{
							m_alert.showAlert("Alert", m_strData);
						}
					}else{
						showAlert("Alert", m_strData,0);
					}
				} else {
					m_alert.showAlert("Alert", "Server Problem");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	public void ShowToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a non-cancelable dialog that only its OK text can close. The title is set but hidden,
	 * so only the message shows.
	 */
	public void showAlert(String title,String message,int Status)
	 {
	  final Dialog dialog = new Dialog(this,R.style.LightThemeSelector);
	  dialog.setCancelable(false);
	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  View v = mInflater.inflate(R.layout.custom_alert, null, false);
	  dialog.setCanceledOnTouchOutside(false);
	  dialog.setContentView(v);
	  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
	  
	  TextView tvTitle = (TextView) dialog.findViewById(R.id.textView3);
	  tvTitle.setText(title);
	  tvTitle.setVisibility(View.GONE);
	  tvTitle.setTypeface(m_TypeFace);
	  
	  TextView tvMessage = (TextView) dialog.findViewById(R.id.textView1);
	  tvMessage.setText(message);
	  tvMessage.setTypeface(m_TypeFace);
	  
	  TextView tvOK = (TextView) dialog.findViewById(R.id.textView2);
	  tvOK.setText(getResources().getString(R.string.common_ok).toUpperCase());
	  tvOK.setTypeface(m_TypeFace);
	  tvOK.setOnClickListener(new OnClickListener() {
	   @Override
	   public void onClick(View v) {
	    dialog.dismiss();
	   }
	  });
	  dialog.show();
	 }
	/**
	 * With network and a non-empty m_strImageUrl, the image loader fetches the photo into the
	 * view. Otherwise the default image is set as the view's background.
	 */
	public void LoadImage(ImageView bit)
	{
		if(NetWorkStatus.getNetWorkStatus()){
			if(m_strImageUrl!=null && !m_strImageUrl.equalsIgnoreCase(""))
				universalImageUpload(m_strImageUrl,bit,this);
			else
				m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
		}else{
			m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
		}
	}
	/**
	 * Reads m_lstProfile live, so notifying or resetting the adapter shows its current contents.
	 * Each row is a key/value pair.
	 */
	public class ListAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return m_lstProfile.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = getLayoutInflater();
            // A new row view is inflated on every call; convertView is not reused.
            View row = layoutInflater.inflate(R.layout.profile_row, null, true);

            TextView tva = (TextView) row.findViewById(R.id.tv_key);
            TextView tvb = (TextView) row.findViewById(R.id.tv_value);
            final String m_strText = m_lstProfile.get(position).trim();
            // The pipe is escaped because split takes a regex. "Section|" splits to one element,
            // because trailing empty strings are dropped, so the value shows "--".
            String[] m_strKeyValue= m_strText.split("\\|");
            tva.setText(m_strKeyValue[0]);
            tva.setTypeface(m_TypeFace);
            if (m_strKeyValue.length>1)
            	tvb.setText(m_strKeyValue[1]);
            else
            	tvb.setText("--");
            tvb.setTypeface(m_TypeFace);
            return row;
		}

	}

	/** Capitalizes the first letter of each word; each word is prefixed with a space*/
	public String capitalize(final String line)
	{
		// Splits on single spaces, so runs of spaces yield empty pieces that the length check
		// skips. For example, "hello  WORLD" gives " Hello World". A null line throws
		// NullPointerException.
		String[] m_strItems = line.split(" ");
		String	m_strAnswer="";
		for (String s : m_strItems)
		{
			if (s!=null && s.length()>0)
			{
				String m_strItemName=s.trim().substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
				 m_strAnswer += " "+ m_strItemName;
			}
		}
	  return m_strAnswer;
	}
	/**
	 * Builds the URL from SettingURL, "UploadImage/", the student's UserID plus ".jpg/", the
	 * "shortname" setting and "/PI". Returns the response body, or the exception's message on any
	 * failure; the caller toasts either.
	 */
	public String UploadImage(final String actionUrl, final String name,final Bitmap fileString,byte[] filebytes) {
		  final String SettingURL=m_appSettings.getAppSetting("SettingURL");
		  final String m_strUColonName=m_appSettings.getAppSetting("shortname");

		  final String m_strRequest=SettingURL+"UploadImage/"+m_hshSectionMap.get("UserID")+".jpg/"+m_strUColonName+"/PI";
		  			
		  StringBuilder response = new StringBuilder();
		  AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),":Unicampus",":UploadImage : " ,m_strRequest);
		  try {  
		   		// A given Bitmap is compressed to JPEG at quality 75, and those bytes are sent.
		   		// Otherwise the passed filebytes are used as they are.
		   		if(fileString != null){

		   			 final ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
		   		     fileString.compress(CompressFormat.JPEG,75, stream);

		   		     filebytes = stream.toByteArray(); 
		    		}
		   
		    final HttpClient client = new DefaultHttpClient();
		    final HttpPost httpPost = new HttpPost(m_strRequest);
		    ByteArrayBody imagebytes = new ByteArrayBody(filebytes,name);

		    MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		    multiPartEntity.addPart("uploaded", imagebytes);
            httpPost.setEntity(multiPartEntity);

		    // the raw image bytes replace the multipart entity as the request body
		    ByteArrayEntity fileentity = new ByteArrayEntity(filebytes);
		    httpPost.setEntity(fileentity);
		    HttpResponse resp = client.execute(httpPost);
		    BufferedReader br = new BufferedReader(
                    new InputStreamReader((resp.getEntity().getContent()),"UTF-8"));

           String output;
           while ((output = br.readLine()) != null) {
               response.append(output); 
           }

           // The request URL and the full response are both written to the audit log under the
           // current username.
           AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),":Unicampus",":UploadImage response: " , response.toString());
		  }
		  catch (Exception e) {   
			  Log.e(e.getClass().getName(), e.getMessage());
		   return e.getLocalizedMessage();
		  }
		  return response.toString();
		 }  

	
	/**
	 * Each option dismisses the dialog before launching its activity. The request code then tells
	 * onActivityResult how to read the returned Intent.
	 */
	private void show_UploadChooser(){
		final Dialog ldialog = new Dialog(StudentPhotoUploading.this);
		ldialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ldialog.setContentView(R.layout.uploadchooser);

		TextView camera = (TextView) ldialog.findViewById(R.id.tv_camera);
		TextView gallery = (TextView) ldialog.findViewById(R.id.tv_gallery);

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ldialog.dismiss();		
				
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
		        startActivityForResult(cameraIntent, CAMERA_REQUEST);
			}
		});
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ldialog.dismiss();
			    Intent intent = new Intent();
			    intent.setType("image/*");
			    intent.setAction(Intent.ACTION_GET_CONTENT);
			    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
			}
		});
		ldialog.show();
	}
	/**
	 * Loads the image at the URL into the view, with def_image shown while loading and if the load
	 * fails. The loader is initialised with default settings on every call.
	 */
	public static void universalImageUpload(String sonDetails,ImageView targetbitmap, Context act) 
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.def_image)
        .showImageOnLoading(R.drawable.def_image)
        .build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(act));
		ImageLoader.getInstance().displayImage(sonDetails, targetbitmap, options);
     }
}
