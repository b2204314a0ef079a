/*
 * Shows the signed-in user's profile screen: onCreate reads the user, partner, academic year and
 * module settings, builds a slide-out menu from the modules stored for the user, and starts a
 * background request for the profile. When the request ends, onTaskComplete parses the JSON reply
 * into "label|value" rows in m_lstProfile, which ListAdapter draws in the list view, and starts
 * loading the photo. AsyncTaskManager carries the running task across configuration changes
 * through onRetainNonConfigurationInstance and handleRetainedTask. Tapping the photo opens a
 * zoomable popup of the same bitmap.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.unicampus.shared.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that the AsyncTaskManager built in onCreate can hand the
 * finished KYCTask back to onTaskComplete.
 */
public class Profile extends Activity implements ITaskCompleteListener {

	private DrawerGarment mDrawerGarment;
	CircleImageView m_iv_PhotoImg;
	ListView m_listView;
	/**
	 * Rows for the profile list, each "label|value"; onTaskComplete appends them and ListAdapter
	 * splits them on the bar when drawing.
	 */
	List<String> m_lstProfile;
	AsyncTaskManager mAsyncTaskManager = null;
	AppSettings m_appSettings;
	String m_strUserName = "";
	String m_strURL;
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	KYCTask m_task;
	AlertClass m_alert;
	ListAdapter m_adapter;
	Typeface m_TypeFace;
	/**
	 * Set from the reply's PhotoPath field and read by LoadImage; it stays empty until a profile
	 * reply carries that field.
	 */
	String m_strImageUrl = "";
	ImageLoader imageLoader;
	/**
	 * Read from the "MODULE" setting; it picks which menu entries are built and which profile
	 * fields are read from the reply.
	 */
	int nModule;
	List<String> m_LstUserModules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_lstProfile = new ArrayList<String>();
		m_iv_PhotoImg = (CircleImageView) findViewById(R.id.imageView1);
		m_listView = (ListView) findViewById(R.id.listView1);
		TextView t = (TextView) findViewById(R.id.title);
		t.setText(getString(R.string.profile));
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept by onRetainNonConfigurationInstance before a rotation, so a
		// request that is still running is not lost.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView list = (ListView) findViewById(R.id.list1);
		nModule = m_appSettings.getModule("MODULE");
		List<String> lstImgTxt = new ArrayList<String>();
		List<Integer> lstImage = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Must run before the menu is built, because every optional entry below is gated on a name
		// found in m_LstUserModules.
		getUserModules();
		if (m_LstUserModules != null) {
			// lstImgTxt and lstImage are kept in step, each text at the same index as its icon,
			// because ImageAndTextAdapter receives them as two parallel lists. The contains checks
			// are exact and case-sensitive, so a stored "alerts" would not match "Alerts".
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					lstImgTxt.add(getString(R.string.txt_dash_al));
					lstImage.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					lstImgTxt.add(getString(R.string.txt_dash_hw));
					lstImage.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					lstImgTxt.add(getString(R.string.txt_dash_fd));
					lstImage.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					lstImgTxt.add(getString(R.string.txt_dash_ev));
					lstImage.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstImgTxt.add(getString(R.string.txt_dash_at));
					lstImage.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					lstImgTxt.add(getString(R.string.txt_dash_tt));
					lstImage.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					lstImgTxt.add(getString(R.string.txt_dash_ex));
					lstImage.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					lstImgTxt.add(getString(R.string.txt_dash_fb));
					lstImage.add(R.drawable.feedback_ic);
				}
				lstImgTxt.add(getString(R.string.txt_dash_ma));
				lstImage.add(R.drawable.my_account_ic);
				lstImgTxt.add(getString(R.string.txt_dash_ol));
				lstImage.add(R.drawable.online_class_ic);
				lstImgTxt.add(getString(R.string.txt_dash_lg));
				lstImage.add(R.drawable.logout_ic);
			} else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					lstImgTxt.add(getString(R.string.txt_dash_ev));
					lstImage.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstImgTxt.add(getString(R.string.txt_dash_sat));
					lstImage.add(R.drawable.attendance_ic);
				}
				lstImgTxt.add(getString(R.string.txt_dash_hw));
				lstImage.add(R.drawable.home_work_ic);
				lstImgTxt.add(getString(R.string.txt_dash_ma));
				lstImage.add(R.drawable.my_account_ic);

				lstImgTxt.add(getString(R.string.txt_dash_lg));
				lstImage.add(R.drawable.logout_ic);
			} else if (nModule == 11) {
				lstImgTxt.add(getString(R.string.analytics));
				lstImage.add(R.drawable.analytics);
				lstImgTxt.add(getString(R.string.txt_dash_ev));
				lstImage.add(R.drawable.events_ic);
				lstImgTxt.add(getString(R.string.txt_dash_ma));
				lstImage.add(R.drawable.my_account_ic);
				// The "my institute" entry is added only when this setting equals "0", ignoring
				// case; a missing setting leaves it out.
				String strismainbranch = m_appSettings
						.getAppSetting("ismainbranch");
				if (strismainbranch != null) {
					if (strismainbranch.equalsIgnoreCase("0")) {
						lstImgTxt.add(getString(R.string.myinstitute));
						lstImage.add(R.drawable.my_institute_32x32);
					}
				}
				lstImgTxt.add(getString(R.string.txt_dash_fm));
				lstImage.add(R.drawable.fee_ic);
				lstImgTxt.add(getString(R.string.txt_dash_lg));
				lstImage.add(R.drawable.logout_ic);
			} else {
				if (m_LstUserModules.contains("Events")) {
					lstImgTxt.add(getString(R.string.txt_dash_ev));
					lstImage.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					lstImgTxt.add(getString(R.string.txt_dash_fm));
					lstImage.add(R.drawable.fee_ic);
				}
				lstImgTxt.add(getString(R.string.txt_dash_ma));
				lstImage.add(R.drawable.my_account_ic);

				String strUserType = m_appSettings.getAppSetting("USER_TYPE");
				// Communication and analytics appear for every user type except DRIVER; a missing
				// USER_TYPE leaves them out as well.
				if (strUserType != null) {
					if (!strUserType.equalsIgnoreCase("DRIVER")) {
						lstImgTxt.add(getString(R.string.communication));
						lstImage.add(R.drawable.comunication_32x32);
						lstImgTxt.add(getString(R.string.analytics));
						lstImage.add(R.drawable.analytics);
					}
				}
				lstImgTxt.add(getString(R.string.txt_dash_lg));
				lstImage.add(R.drawable.logout_ic);
			}
		}
		ImageAndTextAdapter adapter_lst = new ImageAndTextAdapter(this,
				R.layout.custom_listview, lstImgTxt, lstImage);
		list.setAdapter(adapter_lst);

		// Module 6 and all other modules pass different numeric arguments, together with the "my
		// account" label, to the shared click handler.
		if (nModule == 6) {
			list.setOnItemClickListener(new ClickItemListener(this, false,
					mDrawerGarment, 2, getString(R.string.txt_dash_ma)));
		} else {
			list.setOnItemClickListener(new ClickItemListener(this, false,
					mDrawerGarment, 8, getString(R.string.txt_dash_ma)));
		}

		ViewGroup vg = (ViewGroup) findViewById(R.id.tabBar);
		vg = (ViewGroup) vg.findViewById(R.id.header);
		ImageView menuIcon = (ImageView) vg.findViewById(R.id.menu);
		TextView tvOptions = (TextView) findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tvOptions.setTypeface(m_TypeFace);
		t.setTypeface(m_TypeFace);

		m_iv_PhotoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the bitmap already on screen so the popup can show it without a new
				// download; showImagePopup loads from the URL only when it receives null.
				showImagePopup(((BitmapDrawable) m_iv_PhotoImg.getDrawable())
						.getBitmap());
			}
		});

		ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		menuIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		Button btnchangepass = (Button) findViewById(R.id.tv_changepass);
		btnchangepass.setText(getString(R.string.txt_change_pass).toUpperCase());
		// The button is hidden, so its listener below can run only if the button is made visible.
		btnchangepass.setVisibility(View.GONE);
		btnchangepass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Profile.this, ChangePassword.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// The profile is requested only when a network is available; otherwise the list stays
		// empty and only a toast is shown.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetProfileData();
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With the drawer open, Back closes it and the screen stays. Otherwise the activity
			// finishes with a slide animation, and the key goes on to the default handling. Any
			// other key returns false here.
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				return super.onKeyDown(keyCode, event);
			}
			break;
		}
		return false;
	}

	@Override
	protected void onStop() {
		// Closes the drawer before stopping so the screen does not come back with the menu still
		// open.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	// Modules are stored per user as a colon-separated list
	public void getUserModules() {

		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		String strModules = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strModules != null) {
			if (!strModules.equalsIgnoreCase("")) {
				if (strModules.contains(":")) {
					String[] strArrModules = strModules.trim().split(":");
					if (strArrModules != null && strArrModules.length > 0) {
						for (int i = 0; i < strArrModules.length; i++) {
							m_LstUserModules.add(strArrModules[i].trim());
						}
					}
				} else {
					m_LstUserModules.add(strModules);
				}
			}
		}
	}

	/**
	 * Sends the user, partner and academic year as a map to the GetUserProfile endpoint of the
	 * configured base URL. The map goes to KYCTask as its toString form, "{key=value, ...}", and
	 * HashMap gives no fixed key order. The leading "3" is the same value that onTaskComplete
	 * checks as m_nCase before parsing this reply.
	 */
	public void GetProfileData() {

		Map<String, String> dict = new HashMap<String, String>();
		dict.put("UserId", m_strUserName);
		dict.put("partnerId", m_strPartnerID);
		dict.put("acdemicId", m_strAcademicYearID);
		String method = "GetUserProfile/?";
		String url = m_appSettings.getAppSetting("SettingURL") + method;
		setupTask(new String[] { "3", url, dict.toString() });
	}

	/**
	 * The task object returned here comes back through getLastNonConfigurationInstance in the next
	 * onCreate.
	 */
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] params) {
		// Resets the manager's current task before the new KYCTask is registered with it.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		// A cancelled task only shows a toast. Any parsing error in the rest of this method is
		// caught and printed, so a bad reply leaves whatever rows were already added.
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int m_nCase = ((KYCTask) task).m_nCase;

				// get() is called only after completion, so it returns the finished result. The
				// string is normalised by convertStandardJSONString before it is checked for
				// emptiness and JSON validity.
				String strResult = task.get().toString();
				strResult = m_appSettings.convertStandardJSONString(strResult);
				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					Boolean bchk = m_appSettings.isJSONValid(strResult);
					if (bchk) {
						JSONObject jsnobject = new JSONObject(strResult);
						// Case 3 reads the first row of "Table1". Modules 0, 11 and 3 get
						// student-style rows, and module 11 skips admission number, class and
						// section. Modules 6 and 1 get employee rows. Any other module adds no
						// rows, but the photo is still handled.
						if (m_nCase == 3) {
							JSONArray jsnarray = jsnobject
									.getJSONArray("Table1");
							JSONObject json = jsnarray.getJSONObject(0);
							if (nModule == 0 || nModule == 11 || nModule == 3) {
								m_lstProfile.add("Name|"
										+ capitalize(json.getString("Name")));
								if (nModule != 11) {
									m_lstProfile.add("Admission No|"
											+ json.getString("EnrollNo"));
									m_lstProfile.add("Class Name|"
											+ capitalize(json
													.getString("ClassName")));
									m_lstProfile
											.add("Section|"
													+ capitalize(json
															.getString("SectionName")));
								}
								m_lstProfile
										.add("Institution|"
												+ capitalize(json
														.getString("SchoolName")));
								m_lstProfile
										.add("Institution Adress|"
												+ capitalize(json
														.getString("SchoolAdress")));
								m_lstProfile
										.add("Academic Year|"
												+ json.getString("AcademicYear"));
							} else if (nModule == 6 || nModule == 1) {
								m_lstProfile.add("Name|"
										+ capitalize(json.getString("Name")));
								m_lstProfile.add("Employee Id|"
										+ json.getString("EmployeeId"));
								m_lstProfile.add("Role|"
										+ capitalize(json.getString("RoleName")));
								m_lstProfile.add("Mobile No|"
										+ capitalize(json.getString("MobileNo")));
								m_lstProfile.add("Email Id|"
										+ json.getString("EmailId"));
							}
							// A failure while loading the photo is caught here, so the list
							// adapter below is still set.
							try {
								if (json.has("PhotoPath")) {
									m_strImageUrl = json.getString("PhotoPath");
									LoadImage(m_iv_PhotoImg);
								} else
									m_iv_PhotoImg
											.setBackgroundResource(R.drawable.def_image);
							} catch (Exception e) {
								e.printStackTrace();
							}
							m_adapter = new ListAdapter();
							m_listView.setAdapter(m_adapter);
						}
						else if(m_nCase == 4)
						{
							JSONArray jsnarray = jsnobject
							.getJSONArray("Table");
							JSONObject json = jsnarray.getJSONObject(0);
							@SuppressWarnings("rawtypes")
							Iterator iter = json.keys();
							while(iter.hasNext()){
								String key = (String)iter.next();
								String value = json.getString(key);
								m_lstProfile.add(key+"|"+value);
							}
							m_adapter = new ListAdapter();
							m_listView.setAdapter(m_adapter);
						}
					} else {
						// For a reply that is not valid JSON, case 3 still fills the list with
						// labels that have no value, which ListAdapter shows as "--". Every
						// invalid reply, whatever its case, is then shown raw in an alert.
						if (m_nCase == 3) {
							m_iv_PhotoImg
									.setBackgroundResource(R.drawable.profile);
							if (nModule == 0) {
								m_lstProfile.add("Name|");
								m_lstProfile.add("Admission No|");
								m_lstProfile.add("Class Name|");
								m_lstProfile.add("Section|");
								m_lstProfile.add("Institution|");
								m_lstProfile.add("Institution Adress|");
								m_lstProfile.add("Academic Year|");
							} else if (nModule == 6) {
								m_lstProfile.add("Name|");
								m_lstProfile.add("Employee Id|");
								m_lstProfile.add("Role|");
								m_lstProfile.add("Mobile No|");
								m_lstProfile.add("Email Id|");
							} else if (nModule == 1) {
								m_lstProfile.add("Name|");
								m_lstProfile.add("Employee Id|");
								m_lstProfile.add("Role|");
								m_lstProfile.add("Mobile No|");
								m_lstProfile.add("Email Id|");
							}
							m_adapter = new ListAdapter();
							m_listView.setAdapter(m_adapter);
						}
						m_alert.showAlert("Alert", strResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Each row is stored as "key|value"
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
			LayoutInflater inflator = getLayoutInflater();
			// A new row is inflated on each call; convertView is not reused.
			View row = inflator.inflate(R.layout.profile_row, null, true);
			TextView tvKey = (TextView) row.findViewById(R.id.tv_key);
			TextView tvValue = (TextView) row.findViewById(R.id.tv_value);
			// Split on the bar. "Name|" gives just ["Name"] because Java drops trailing empty
			// parts, so the value falls to "--". For "A|b|c" only "b" is shown.
			String[] strArray = m_lstProfile.get(position).trim().split("\\|");
			tvKey.setText(strArray[0]);
			tvKey.setTypeface(m_TypeFace);
			if (strArray.length > 1) {
				tvValue.setText(strArray[1]);
			} else
				tvValue.setText("--");
			tvValue.setTypeface(m_TypeFace);

			return row;
		}

	}

		
		/**
		 * Downloads the photo into img through ImageLoader, with def_image as the placeholder,
		 * when online and a URL is known. In both fallback cases def_image is set as the
		 * background of m_iv_PhotoImg, not of img.
		 */
		public void LoadImage(ImageView img) {
			if (NetWorkStatus.getNetWorkStatus()) {
				if (m_strImageUrl != null
						&& !m_strImageUrl.equalsIgnoreCase("")) {
					imageLoader = new ImageLoader(this);
					imageLoader.DisplayImage(m_strImageUrl, img,
							R.drawable.def_image);
				}
				else m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
			} else
				m_iv_PhotoImg
						.setBackgroundResource(R.drawable.def_image);
				
		}

	/**
	 * Shows the image in a TouchImageView inside a dialog. Back does not close it, but a touch
	 * outside does, and so does a tap on the "ll" layout. A null bitmap makes it load the photo
	 * from m_strImageUrl.
	 */
	public void showImagePopup(Bitmap bmp) {
		final Dialog globalDialog = new Dialog(this, R.style.LightThemeSelector);
		globalDialog.setCancelable(false);
		globalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout = li.inflate(R.layout.popup_image, null, false);
		globalDialog.setCanceledOnTouchOutside(true);
		globalDialog.setContentView(inflatedLayout);
		globalDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));
		TouchImageView img = (TouchImageView) globalDialog
				.findViewById(R.id.imageView1);
		LinearLayout ll = (LinearLayout) globalDialog.findViewById(R.id.ll);
		if (bmp != null)
			img.setImageBitmap(bmp);
		else 
			LoadImage(img);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				globalDialog.dismiss();
			}
		});

		globalDialog.show();
	}
	/**
	 * Upper-cases the first letter of each space-separated word and lower-cases the rest, skipping
	 * empty pieces from repeated spaces. Each word is joined with a leading space, so "JOHN DOE"
	 * becomes " John Doe". A null str throws at split, and onTaskComplete catches that.
	 */
	public String capitalize(String str) {
		String Str = new String();
		String strArry[] = str.split(" ");
		for (String each : strArry) {
			if (each != null && each.length() > 0) {
				String strVal = each.trim().substring(0, 1).toUpperCase()
						+ each.substring(1).toLowerCase();
				Str = Str + " " + strVal;
			}

		}
		return Str;
	}
}
