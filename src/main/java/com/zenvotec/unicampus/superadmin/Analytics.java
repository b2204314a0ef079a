/*
 * Shows school analytics either as one branch's figures in an admin panel or as a three-page pager
 * of People, Finance and Communication fragments, depending on the stored module number. onCreate
 * builds the side menu. When the network is up, it either asks through a dialog which request to
 * send (module 11) or requests one partner's figures directly. Every request goes through
 * TransportTask with a numeric code, and onTaskComplete branches on that code. Codes 25 and
 * one-element 41 replies fill the admin panel. A longer 41 reply fills the branch lists and, for
 * module 11, chains a code 40 request whose reply fills list_comm before the pager adapter is
 * built.
 */
package com.zenvotec.unicampus.superadmin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies as a ResponseListner. The three list fields are filled in
 * onTaskComplete and read by ScreenSlidePagerAdapter each time it creates a fragment.
 */
public class Analytics extends FragmentActivity implements ResponseListner {

	AppSettings m_appSettings;
	private DrawerGarment mDrawerGarment;

	Context ctx;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Page titles indexed by position in getPageTitle, so the array's length has to match the 3
	 * returned by getCount.
	 */
	private String[] tabs = { "People", "Finance", "Communication" };

	Typeface m_TypeFace;
	
	 /**
	  * Branch names from a multi-branch code 41 reply, headed by an "All Branches" entry, so index
	  * i+1 here names the branch at index i of list_analytics.
	  */
	 List<String>list_branches;
	 /**
	  * list_analytics holds one map per branch from a code 41 reply, and list_comm one map per row
	  * of the "Table1" array in a code 40 reply. Each map copies every key of its JSON object,
	  * with the value read as a string.
	  */
	 List<HashMap<String, String>>list_analytics,list_comm;

	/**
	 * Read in onCreate. The value 11 selects the dialog and chained requests, the ll_super layout
	 * and a different side menu; any other value takes the single-partner path.
	 */
	int nModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no tab is restored from a saved state: the tabs are made anew from the data loaded again below
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		setContentView(R.layout.sampleanalytics);
		m_appSettings = new AppSettings(ctx);

		// The font is loaded before sidemenu(), which applies m_TypeFace to the header text views.
		m_TypeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Light_1.ttf");
		mPager = (ViewPager) findViewById(R.id.pager);

		final LinearLayout ll_admin = (LinearLayout) findViewById(R.id.ll_admin);
		final LinearLayout ll_super = (LinearLayout) findViewById(R.id.ll_super);
		// nModule has to be set before sidemenu(), which picks menu entries by it.
		nModule = m_appSettings.getModule("MODULE");
		sidemenu();

		// With no network no request is sent, so the screen keeps its layout defaults and only a
		// toast is shown.
		if (NetWorkStatus.getNetWorkStatus()) {

			// Module 11 shows ll_super and waits for the user's choice in the dialog; either
			// button sends a code 41 request.
			if (nModule == 11) {
				ll_admin.setVisibility(View.GONE);
				ll_super.setVisibility(View.VISIBLE);
				showDialog();
			} else {
				ll_admin.setVisibility(View.VISIBLE);
				ll_super.setVisibility(View.GONE);
				// Other modules request one partner's figures for the stored academic year, and
				// the code 25 reply goes to adminAnalytics.
				GetAnalyticsForIndividualPartner();
			}

		} else {
			new AlertClass(this)
					.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mPagerAdapter is null until a reply builds it, and onPause clears it, so this refresh
		// runs only when a reply set an adapter after the last pause.
		if (null != mPagerAdapter) {
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the stored partner id under the key PARTNERID with task code 41, so its reply is
	 * parsed by the same branch as GetAnalyticsData's.
	 */
	public void SyncCumulativeAnalyticsData() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("PARTNERID", m_appSettings.getAppSetting("PartnerID"));

		// url[0] is the task code as text, parsed back to an int for TransportTask. url[1] is the
		// endpoint built on the stored base URL and is passed to execute. url[2] is the parameter
		// map in HashMap.toString form, e.g. {PARTNERID=7}.
		String url[] = new String[3];

		url[0] = "41";
		url[1] = m_appSettings.getAppSetting("SettingURL")
				+ "SyncCumulativeAnalyticsData/?";
		url[2] = params.toString();

		TransportTask goTT = new TransportTask(ctx, Integer.parseInt(url[0]),
				url[2]);
		goTT.showProgress(true); // remove this to stop progressdialog
		goTT.execute(url[1]);

	}

	/**
	 * Requests analytics for the stored user name under task code 41, the same code as the sync
	 * request.
	 */
	public void GetAnalyticsData() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("UserId", m_appSettings.getAppSetting("USERNAME"));

		String url[] = new String[3];

		url[0] = "41";
		url[1] = m_appSettings.getAppSetting("SettingURL")
				+ "GetAnalyticsData/?";
		url[2] = params.toString();

		TransportTask goTT = new TransportTask(ctx, Integer.parseInt(url[0]),
				url[2]);
		goTT.showProgress(true); // remove this to stop progressdialog
		goTT.execute(url[1]);

	}

	/**
	 * Uses task code 25, so onTaskComplete reads the first element of the reply array and shows it
	 * in the admin panel. Both parameters come from settings.
	 */
	public void GetAnalyticsForIndividualPartner() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		params.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));

		String url[] = new String[3];

		url[0] = "25";
		url[1] = m_appSettings.getAppSetting("SettingURL")
				+ "GetAnalyticsForIndividualPartner/?";
		url[2] = params.toString();

		TransportTask goTT = new TransportTask(ctx, Integer.parseInt(url[0]),
				url[2]);
		goTT.showProgress(true); // remove this to stop progressdialog
		goTT.execute(url[1]);

	}

	/**
	 * Task code 40. Its reply fills list_comm and attaches the pager for module 11, so it is sent
	 * only after list_analytics and list_branches have been built.
	 */
	public void GetCummulativeAnalyticsData() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("UserId", m_appSettings.getAppSetting("USERNAME"));

		String url[] = new String[3];

		url[0] = "40";
		url[1] = m_appSettings.getAppSetting("SettingURL")
				+ "GetCummulativeAnalyticsData/?";
		url[2] = params.toString();

		TransportTask goTT = new TransportTask(ctx, Integer.parseInt(url[0]),
				url[2]);
		goTT.showProgress(true);
		goTT.execute(url[1]);

	}

	/**
	 * Parses each reply by its task code after normalising it with convertStandardJSONString. A
	 * null or empty result shows a server-problem alert. A JSONException while parsing is not
	 * caught here and propagates out of this method.
	 */
	@Override
	public void onTaskComplete(String result, int taskCode)
			throws JSONException, Exception {

		String res = m_appSettings.convertStandardJSONString(result);

		if (res == null || res.equalsIgnoreCase("")) {
			new AlertClass(ctx).showAlert("",
					this.getString(R.string.txt_server_problem));
		} else {
			if (m_appSettings.isJSONValid(res)) {

				JSONObject jobj = new JSONObject(res);
				if (taskCode == 40) {
					JSONArray jsonArray = jobj.getJSONArray("Table1");
					// A fresh list is made for each reply, so a second code 40 reply replaces the
					// rows rather than adding to them.
					list_comm = new ArrayList<HashMap<String, String>>();
					for (int k = 0; k < jsonArray.length(); k++) {
						HashMap<String, String> m_li;
						m_li = new HashMap<String, String>();
						JSONObject jobj1 = jsonArray.getJSONObject(k);

						// Every key of the row is copied, so fragments look fields up by the
						// server's key names, and getString turns numeric values into text.
						Iterator<?> keys = jobj1.keys();

						while (keys.hasNext()) {
							String currentDynamicKey = (String) keys.next();
							m_li.put(currentDynamicKey,
									jobj1.getString(currentDynamicKey));

						}
						list_comm.add(m_li);
					}

					// The adapter is built only after list_comm is filled, because getItem hands
					// the current list references to each new fragment.
					mPagerAdapter = new ScreenSlidePagerAdapter(
							getSupportFragmentManager());
					mPager.setAdapter(mPagerAdapter);
				} else if (taskCode == 41) {

					// the array under the last key of the response is used
					Iterator<?> keys = jobj.keys();
					JSONArray jsonArray = null;;
					while (keys.hasNext()) {
						String currentDynamicKey = (String) keys.next();
						jsonArray = jobj.getJSONArray(currentDynamicKey);

					}

					// A one-element array is shown as a single branch in the admin panel, and no
					// lists are built or code 40 request sent. For example, a reply with three
					// branch objects skips this and gives list_branches four entries, "All
					// Branches" plus three names, and list_analytics three maps.
					if (jsonArray.length() == 1) {

						adminAnalytics(jsonArray.getJSONObject(0));
					} else {
						list_analytics = new ArrayList<HashMap<String, String>>();
						list_branches = new ArrayList<String>();
						list_branches.add("All Branches");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> m_li;
							m_li = new HashMap<String, String>();
							JSONObject jobj1 = jsonArray.getJSONObject(i);

							// Each object needs a "Branch Name" key, or getString throws and
							// parsing stops.
							list_branches.add(jobj1.getString("Branch Name"));

							Iterator<?> keys1 = jobj1.keys();

							while (keys1.hasNext()) {
								String currentDynamicKey = (String) keys1
										.next();
								m_li.put(currentDynamicKey,
										jobj1.getString(currentDynamicKey));

							}
							list_analytics.add(m_li);
						}
						// Module 11 chains the code 40 request and lets its reply attach the
						// adapter. Other modules attach it now, with list_comm as left by any
						// earlier code 40 reply.
						if (nModule == 11) {
							GetCummulativeAnalyticsData();
						} else {
							mPagerAdapter = new ScreenSlidePagerAdapter(
									getSupportFragmentManager());
							mPager.setAdapter(mPagerAdapter);
						}
					}

				} else if (taskCode == 25) {

					JSONArray addmissionArray = jobj.getJSONArray("");

					// Only the first element of the reply array is shown.
					JSONObject jObj = addmissionArray.getJSONObject(0);
					adminAnalytics(jObj);
				}

			} else {
				// Text that is not valid JSON, such as a plain server message, is shown as is in
				// an alert titled Response.
				new AlertClass(ctx).showAlert("Response", res);
			}
		}
	}

	/**
	 * Builds the slide-out menu and the header. Entries and icons go into two parallel lists in
	 * the same order, so index i of mn matches index i of img for ImageAndTextAdapter.
	 */
	private void sidemenu() {
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView = (ListView) findViewById(R.id.list1);
		List<String> mn = new ArrayList<String>();
		List<Integer> img = new ArrayList<Integer>();

		mn.add(getString(R.string.analytics));
		img.add(R.drawable.analytics);

		mn.add(getString(R.string.txt_dash_ev));
		img.add(R.drawable.events_ic);

		mn.add(getString(R.string.txt_dash_ma));
		img.add(R.drawable.my_account_ic);

		// Module 11 adds the institute entry only when the ismainbranch setting equals "0", and
		// other modules get the fee and communication entries here. The fee and logout entries
		// below are added for every module.
		if (nModule == 11) {
			String ismain = m_appSettings.getAppSetting("ismainbranch");

			if (ismain != null && ismain.equalsIgnoreCase("0")) {

				mn.add(getString(R.string.myinstitute));
				img.add(R.drawable.my_institute_32x32);
			}
		} else {

			mn.add(getString(R.string.txt_dash_fm));
			img.add(R.drawable.fee_ic);

			mn.add(getString(R.string.communication));
			img.add(R.drawable.comunication_32x32);
		}

		mn.add(getString(R.string.txt_dash_fm));
		img.add(R.drawable.fee_ic);

		mn.add(getString(R.string.txt_dash_lg));
		img.add(R.drawable.logout_ic);

		ImageAndTextAdapter adapter = new ImageAndTextAdapter(this,
				R.layout.custom_listview, mn, img);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 100, "Analytics"));

		ViewGroup header = (ViewGroup) findViewById(R.id.tabBar);
		// The menu button is looked up inside the header nested in tabBar, while the title and
		// home views are looked up from the whole layout.
		header = (ViewGroup) header.findViewById(com.paytm.pgsdk.R.id.header);

		ImageView leftbtn = (ImageView) header.findViewById(R.id.menu);
		TextView options = (TextView) findViewById(R.id.options);
		options.setTypeface(m_TypeFace);

		final TextView title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		title.setText(getString(R.string.analytics));
		title.setTypeface(m_TypeFace);

		final ImageView htitle = (ImageView) findViewById(com.paytm.pgsdk.R.id.home);

		// The home icon closes the screen with the same slide animation as the Back key.
		htitle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the drawer; onKeyDown closes it again on Back.
				mDrawerGarment.openDrawer();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The pager keeps the adapter it already holds; clearing the field only stops onResume
		// from refreshing until a new reply rebuilds it.
		mPagerAdapter = null;
	}

	/**
	 * Back first closes an open drawer and returns false without finishing. Otherwise it finishes
	 * with the slide animation and returns the superclass result. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();

				return false;

			} else {

				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				handled = super.onKeyDown(keyCode, event);

			}
		}
		return handled;
	}

	/**
	 * Shows one branch's figures, switching ll_admin on and ll_super off because module 11 replies
	 * can also land here. Every label and value view inside in_admin gets the light font before
	 * its value is set from a fixed key. A missing key throws a JSONException that is only
	 * printed, so fields set before it keep their new text and later ones keep their old text.
	 */
	private void adminAnalytics(JSONObject jObj) {
		try {

			LinearLayout ll_admin = (LinearLayout) findViewById(R.id.ll_admin);
			LinearLayout ll_super = (LinearLayout) findViewById(R.id.ll_super);
			ll_admin.setVisibility(View.VISIBLE);
			ll_super.setVisibility(View.GONE);
			View view = (View) findViewById(R.id.in_admin);

			TextView b_name = (TextView) view.findViewById(R.id.b_name);
			TextView t_students = (TextView) view.findViewById(R.id.t_students);
			TextView t_abstudents = (TextView) view
					.findViewById(R.id.t_abstudents);
			TextView std_pres_pers = (TextView) view
					.findViewById(R.id.std_pres_pers);
			TextView t_staff = (TextView) view.findViewById(R.id.t_staff);
			TextView pres_staff = (TextView) view.findViewById(R.id.pres_staff);
			TextView staf_pres_pers = (TextView) view
					.findViewById(R.id.staf_pres_pers);
			TextView fee_dues = (TextView) view.findViewById(R.id.fee_dues);
			TextView fee_pay = (TextView) view.findViewById(R.id.fee_pay);
			TextView expenses = (TextView) view.findViewById(R.id.expenses);
			TextView acc_bal = (TextView) view.findViewById(R.id.acc_bal);
			TextView sms_bal = (TextView) view.findViewById(R.id.sms_bal);
			TextView enquiries = (TextView) view.findViewById(R.id.enquiries);
			TextView new_admin = (TextView) view.findViewById(R.id.new_admin);

			TextView tv_bname = (TextView) view.findViewById(R.id.tv_bname);
			TextView tv_t_std = (TextView) view.findViewById(R.id.tv_t_std);
			TextView tv_tabstd = (TextView) view.findViewById(R.id.tv_tabstd);
			TextView tv_std_pers = (TextView) view
					.findViewById(R.id.tv_std_pers);
			TextView tv_t_staff = (TextView) view.findViewById(R.id.tv_t_staff);
			TextView tv_pers_staff = (TextView) view
					.findViewById(R.id.tv_pers_staff);
			TextView tv_staff_pers = (TextView) view
					.findViewById(R.id.tv_staff_pers);
			TextView tv_fee_dues = (TextView) view
					.findViewById(R.id.tv_fee_dues);
			TextView tv_fee_pay = (TextView) view.findViewById(R.id.tv_fee_pay);
			TextView tv_exp = (TextView) view.findViewById(R.id.tv_exp);
			TextView tv_acc_bal = (TextView) view.findViewById(R.id.tv_acc_bal);
			TextView tv_sms_bal = (TextView) view.findViewById(R.id.tv_sms_bal);
			TextView tv_enq = (TextView) view.findViewById(R.id.tv_enq);
			TextView tv_new_adm = (TextView) view.findViewById(R.id.tv_new_adm);

			tv_bname.setTypeface(m_TypeFace);
			tv_t_std.setTypeface(m_TypeFace);
			tv_tabstd.setTypeface(m_TypeFace);
			tv_std_pers.setTypeface(m_TypeFace);
			tv_t_staff.setTypeface(m_TypeFace);
			tv_pers_staff.setTypeface(m_TypeFace);
			tv_staff_pers.setTypeface(m_TypeFace);
			tv_fee_dues.setTypeface(m_TypeFace);
			tv_fee_pay.setTypeface(m_TypeFace);
			tv_exp.setTypeface(m_TypeFace);
			tv_acc_bal.setTypeface(m_TypeFace);
			tv_sms_bal.setTypeface(m_TypeFace);
			tv_enq.setTypeface(m_TypeFace);
			tv_new_adm.setTypeface(m_TypeFace);

			b_name.setTypeface(m_TypeFace);
			t_students.setTypeface(m_TypeFace);
			t_abstudents.setTypeface(m_TypeFace);
			std_pres_pers.setTypeface(m_TypeFace);
			t_staff.setTypeface(m_TypeFace);
			pres_staff.setTypeface(m_TypeFace);
			staf_pres_pers.setTypeface(m_TypeFace);
			fee_dues.setTypeface(m_TypeFace);
			fee_pay.setTypeface(m_TypeFace);
			expenses.setTypeface(m_TypeFace);
			acc_bal.setTypeface(m_TypeFace);
			sms_bal.setTypeface(m_TypeFace);
			enquiries.setTypeface(m_TypeFace);
			new_admin.setTypeface(m_TypeFace);

			b_name.setText(jObj.getString("Branch Name"));
			t_students.setText(jObj.getString("Total Students"));
			t_abstudents.setText(jObj.getString("Total Absent Students"));
			std_pres_pers.setText(jObj
							.getString("Student Present percentage"));
			t_staff.setText(jObj.getString("Total Staff"));
			pres_staff.setText(jObj.getString("Present Staff"));
			staf_pres_pers.setText(
					jObj.getString("Staff Present percentage"));
			fee_dues.setText("" + jObj.getString("Fee Dues"));
			fee_pay.setText("" + jObj.getString("Fee Payments"));
			expenses.setText("" + jObj.getString("Expenses"));
			acc_bal.setText("" + jObj.getString("Account Balance"));
			sms_bal.setText("" + jObj.getString("SMS Balance"));
			enquiries.setText("" + jObj.getString("Enquiries"));
			new_admin.setText("" + jObj.getString("New Admissions"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks a module 11 user which request to send. The dialog cannot be cancelled, so nothing
	 * loads until a button is pressed. No sends GetAnalyticsData and Yes sends
	 * SyncCumulativeAnalyticsData, both under task code 41, and either one then dismisses the
	 * dialog.
	 */
	private void showDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.syncfile);
		dialog.setCancelable(false);
		dialog.show();

		Button bt_no = (Button) dialog.findViewById(R.id.bt_no);
		Button bt_yes = (Button) dialog.findViewById(R.id.bt_yes);

		bt_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				GetAnalyticsData();
				dialog.dismiss();

			}
		});

		bt_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SyncCumulativeAnalyticsData();
				dialog.dismiss();

			}
		});

	}

	/**
	 * A pager adapter that shows the people, finance and communication
	 * fragments, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each call makes a new fragment that holds the list references current at that moment, so
		 * the lists need to be filled before the pager asks for a page.
		 */
		@Override
		public Fragment getItem(int position) {

			if (position == 0) {

				final Fragment f = new PeopleFragment(ctx, list_analytics,list_branches,list_comm);

				return f;

			} else if (position == 1) {

				final Fragment f = new FinanceFragment(ctx, list_analytics,list_branches,list_comm);
				return f;

			} else if (position == 2) {

				final Fragment f = new CommunicationFragment(ctx,
						list_analytics,list_branches,list_comm);
				return f;
			}

			notifyDataSetChanged();
			return null;

		}

		@Override
		public CharSequence getPageTitle(int position) {

			// The title text is taken from tabs by position, so position has to be between 0 and
			// 2.
			SpannableString spannableString = new SpannableString(
					tabs[position]);
			spannableString.setSpan(
					new TypefaceSpan("Roboto-Light_1.ttf"), 0,
					spannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;

		}

		@Override
		public int getCount() {
			// Fixed at three pages, matching the three titles in tabs and the three cases in
			// getItem.
			return 3;
		}
	}
}
