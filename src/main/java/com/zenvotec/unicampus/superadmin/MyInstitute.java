/*
 * Shows institute-wide counts (branches, students, staff, and staff and students present and on
 * leave) that are fetched from a web service for the logged-in user. onCreate binds and styles
 * seven label/value TextView pairs and builds the side drawer menu. If the network is reachable,
 * it then starts a TransportTask tagged 41. The task reports back through onTaskComplete, which
 * checks the JSON and copies fields from the "Table1" rows into the value views. The home icon and
 * the back key both finish the activity with a slide animation, but back first closes the drawer
 * if it is open.
 */
package com.zenvotec.unicampus.superadmin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.transport.ResponseListner;
import com.zenvotec.transport.TransportTask;
import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.NetWorkStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInstitute extends Activity implements com.zenvotec.transport.ResponseListner{
	TextView branch,branch_value;
	TextView students,students_value;
	TextView staff,staff_value;
	TextView stf_pres,stf_pres_value;
	TextView std_pres,std_pres_value;
	TextView stf_leave,stf_leave_value;
	TextView std_leave,std_leave_value;
	Typeface m_TypeFace;
	AppSettings m_appSettings;
	Context ctx;
	 /**
	  * Created in sidemenu and null before then, which is why onKeyDown checks it for null.
	  */
	 private DrawerGarment mDrawerGarment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		setContentView(R.layout.myinsitute);
		m_appSettings = new AppSettings(MyInstitute.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		
		
		branch = (TextView)findViewById(R.id.branch);
		branch_value = (TextView)findViewById(R.id.branch_value);
		
		students = (TextView)findViewById(R.id.students);
		students_value = (TextView)findViewById(R.id.students_value);
		
		staff = (TextView)findViewById(R.id.staff);
		staff_value = (TextView)findViewById(R.id.staff_value);
		
		stf_pres = (TextView)findViewById(R.id.stf_pres);
		stf_pres_value = (TextView)findViewById(R.id.stf_pres_value);
		
		std_pres = (TextView)findViewById(R.id.std_pres);
		std_pres_value = (TextView)findViewById(R.id.std_pres_value);
		
		stf_leave = (TextView)findViewById(R.id.stf_leave);
		stf_leave_value = (TextView)findViewById(R.id.stf_leave_value);
		
		std_leave = (TextView)findViewById(R.id.std_leave);
		std_leave_value = (TextView)findViewById(R.id.std_leave_value);
		
		branch.setTypeface(m_TypeFace);
		branch_value.setTypeface(m_TypeFace);
		students.setTypeface(m_TypeFace);
		students_value.setTypeface(m_TypeFace);
		staff.setTypeface(m_TypeFace);
		staff_value.setTypeface(m_TypeFace);
		stf_pres.setTypeface(m_TypeFace);
		stf_pres_value.setTypeface(m_TypeFace);
		std_pres.setTypeface(m_TypeFace);
		std_pres_value.setTypeface(m_TypeFace);
		stf_leave.setTypeface(m_TypeFace);
		stf_leave_value.setTypeface(m_TypeFace);
		std_leave.setTypeface(m_TypeFace);
		std_leave_value.setTypeface(m_TypeFace);
		// sidemenu reads both m_appSettings and m_TypeFace, so it has to run after both are
		// assigned above.
		sidemenu();
		 
		// When offline, only a toast appears and the value views keep whatever text the layout
		// gives them; nothing retries the request later.
		if(NetWorkStatus.getNetWorkStatus()){
			getMyinstitutedetails();
		}else{
			new AlertClass(MyInstitute.this).ShowToast(getString(R.string.netwrk_alert));
		}
		
	}
	/**
	 * Sends the stored USERNAME as the only entry of a map. The map's toString form, such as
	 * {UserId=name}, is the request body, and the URL is the SettingURL value followed by
	 * "GetMyInstitutions/?". The 41 given to the task is the id that onTaskComplete receives back
	 * as responseID.
	 */
	private void getMyinstitutedetails() {
		
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("UserId",
				m_appSettings.getAppSetting("USERNAME"));
		 String ServiceName = "GetMyInstitutions";
		// Only values[1] (the URL) and values[2] (the body) are read below; values[0] repeats the
		// response id as text.
		String[] values = { "41", m_appSettings.getAppSetting("SettingURL") + ServiceName+ "/?",
				dataMap.toString() };

		TransportTask task = new TransportTask(ctx, 41, values[2]);
		task.showProgress(true);
		task.execute(values[1]);
	
		
		
	}
	/**
	 * The raw result is normalised first. An empty string gives the server-problem alert, and text
	 * that is not valid JSON is shown in a "failed" alert. Valid JSON must hold a "Table1" array,
	 * otherwise getJSONArray throws the declared JSONException. The array is only used for
	 * response id 41; any other id is ignored.
	 */
	@Override
	public void onTaskComplete(String result, int responseID)
			throws JSONException, Exception {
		/** Checking JSON response string is valid */
		String returnVariable = m_appSettings.convertStandardJSONString(result);
		if(!returnVariable.equalsIgnoreCase(null) && !returnVariable.equalsIgnoreCase("")){
			if(m_appSettings.isJSONValid(returnVariable)){
				JSONObject jobj = new JSONObject(returnVariable);
				JSONArray jarr = jobj.getJSONArray("Table1");
			switch (responseID) {
			
			
		
			
			case 41:
				/** Getting institute details */
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj2 = jarr.getJSONObject(i);
					 
					branch_value.setText(jobj2.getString("TotalBranches"));
					students_value.setText(jobj2.getString("TotalStudents"));
					staff_value.setText(jobj2.getString("TotalStaff"));
					stf_pres_value.setText(jobj2.getString("StaffPresent"));
					std_pres_value.setText(jobj2.getString("StudentsPresent"));
					stf_leave_value.setText(jobj2.getString("StaffLeave"));
					std_leave_value.setText(jobj2.getString("StudentsLeave"));
				
				}
				break;
				
			default:
				break;
			}
			}else{
				/** Alert if String is not a valid JSON String */
				new AlertClass(ctx).showAlert("failed", returnVariable);
				
			}
		}else{
			/** Alert if the response is empty */
			new AlertClass(ctx).showAlert("failed",
					getString(R.string.txt_server_problem));
		}
	
		
	}
	
	
	/**
	 * Builds the drawer menu from two parallel lists, one of labels and one of icons. The "my
	 * institute" entry is added only when USER_TYPE equals USER_PARTNER (ignoring case), so every
	 * entry after it sits one position lower for that user type. The menu button and the home icon
	 * are also wired here.
	 */
	private void sidemenu() {

		mDrawerGarment = new DrawerGarment(MyInstitute.this,
				R.layout.menuslide);

		ListView listview = (ListView) findViewById(R.id.list1);

		// The adapter pairs labels and icons by index, so each add to one list is matched by an
		// add to the other in the same order.
		List<String> list_items = new ArrayList<String>();
		List<Integer> integers = new ArrayList<Integer>();

		list_items.add(getString(R.string.analytics));
		integers.add(R.drawable.analytics);
		list_items.add(getString(R.string.txt_dash_ev));
		integers.add(R.drawable.events_ic);
		list_items.add(getString(R.string.txt_dash_ma));
		integers.add(R.drawable.my_account_ic);
		String whichuser = m_appSettings.getAppSetting("USER_TYPE");
		if(whichuser!=null){
			if(whichuser.equalsIgnoreCase("USER_PARTNER")){
				list_items.add(getString(R.string.myinstitute));
				integers.add(R.drawable.my_institute_32x32);
			}
		}
		
		list_items.add(getString(R.string.txt_dash_fm));
		integers.add(R.drawable.fee_ic);
		list_items.add(getString(R.string.txt_dash_lg));
		integers.add(R.drawable.logout_ic);

		ImageAndTextAdapter adapter1 = new ImageAndTextAdapter(
				MyInstitute.this, R.layout.custom_listview, list_items,
				integers);
		listview.setAdapter(adapter1);
		listview.setOnItemClickListener(new ClickItemListener(
				MyInstitute.this,false, mDrawerGarment, 100,"My institute"));

		// The menu button is looked up inside the header view nested in the tabBar view, not in
		// the whole content view.
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tabBar);

		// And now get the root of your included layout.
		ViewGroup v = (ViewGroup) viewGroup.findViewById(R.id.header);

		// Finally get your image button for that layout.
		ImageView but_options = (ImageView) v.findViewById(R.id.menu);
		TextView tv_acc = (TextView) findViewById(R.id.options);
		tv_acc.setTypeface(m_TypeFace);
		TextView tv_ti = (TextView) findViewById(R.id.title);
		tv_ti.setText(getString(R.string.myinstitute));
		tv_ti.setTypeface(m_TypeFace);
		
		ImageView home = (ImageView) findViewById(R.id.home);

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});

		but_options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
	}
	/**
	 * Back with the drawer open only closes the drawer. Back otherwise finishes the activity with
	 * the slide animation before passing the key to super. Every other key returns false without
	 * reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			{
				mDrawerGarment.closeDrawer();
				// super is not called on this path, so the activity stays open while only the
				// drawer closes.
				return false;
			}
			finish();
			overridePendingTransition(
					R.anim.slide_in_left,
					R.anim.slide_out_right);
			return super.onKeyDown(keyCode, event);
		}
		}

			return false;
	}
	
}
