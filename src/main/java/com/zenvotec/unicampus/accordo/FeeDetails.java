/*
 * Shows a student's outstanding fee dues and past payments fetched from the server, and lets the
 * user choose which dues and how much to pay before handing off to PaymentOptions. Requests are
 * built by LoadFeeDueDetailsByAdmNo (case 5) and PaymentDetails (case 6), run through
 * AsyncTaskManager, and routed back by case number in onTaskComplete, which totals the "Table1"
 * rows and hands them to LoadData. For dues, LoadData builds checkbox rows (checkboxpayment) when
 * PARTIAL_FEE_PAYMENTS_PRIVILEGE is "true", or editable amount rows (partial_payment) otherwise.
 * Both row types recompute the shared fields nTotalAmount, Feeheadidueidpayingamount,
 * feeheadernames and m_total_fineamount, which the pay button reads when it launches payment with
 * request code 10. A result for that request code resets the payment flag and reloads dues.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeDetails extends Activity implements ITaskCompleteListener {
	AlertClass m_alert;
	Typeface m_TypeFace;
	DrawerGarment mDrawerGarment;
	KYCTask m_task;
	/**
	 * Created in onCreate with this activity as the completion listener, so every request ends in
	 * onTaskComplete.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	LinearLayout m_lvDues, m_lvPayments, ll_due, ll_payment, ll_Payments,
			ll_Total2, ll_Total1, ll_Dues;
	RelativeLayout ll_SubHeader;
	Button payonline;
	boolean m_bpayment = false;
	/**
	 * m_nTotalDueAmount sums outstanding dues, m_nTotalPaidAmt sums paid amounts, and nTotalAmount
	 * is what the user has currently chosen to pay; the pay button only proceeds while
	 * nTotalAmount is above zero.
	 */
	double m_nTotalPaidAmt = 0, m_nTotalDueAmount = 0, nTotalAmount = 0,dEnteredAmount = 0;
	TextView m_tvDueTotal, m_tvPayTotal;
	List<String> m_LstUserModules;	
	AppSettings m_appSettings;
	/**
	 * Feeheadidueidpayingamount holds one "HeadID-FeeDueID-amount-0-fine-fine" entry per chosen
	 * row joined by '#', and feeheadernames joins the matching head names with '-'. all_chk_tags
	 * gains "i~" for each built row and is cleared on every dues load.
	 */
	String m_strURL,amount="",Feeheadidueidpayingamount="",  
			m_total_fineamount="0.0",m_strUserName, m_strAcademicYearID, 
			m_strPartnerID,all_chk_tags="",feeheadernames="";
	/**
	 * m_bPayment turns true once payment history has loaded, so the payments tab does not fetch it
	 * again; onActivityResult sets it back to false. checkboxHandling sets is_cleared to true just
	 * before it rebuilds the list, and LoadData sets it back to false as soon as it starts.
	 */
	boolean m_bPayment,is_cleared=false;
	/**
	 * Used only by the editable-amount rows. The key is the row index as a string, and the value
	 * holds HeadName, onefield (the payment entry) and strValue (the amount), or null when the row
	 * has no valid amount.
	 */
	HashMap<String,HashMap<String,String>> hmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because the framework rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fees);
		
		m_TypeFace = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light_1.ttf");
		
		m_bPayment = false;
		
		// handleRetainedTask receives whatever onRetainNonConfigurationInstance returned before a
		// configuration change, so a request still in flight can reattach to the new activity
		// instance.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		hmap = new HashMap<>();
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.fee_details));
		
		// The dues panel is the default tab. The payments panel and both total rows stay hidden
		// until the payments tab is selected or its data arrives.
		ll_Dues = (LinearLayout) findViewById(R.id.ll_Duemain);
		ll_Payments = (LinearLayout) findViewById(R.id.ll_Paymain);
		ll_Payments.setVisibility(View.GONE);

		ll_Total1 = (LinearLayout) findViewById(R.id.ll_total1);
		ll_Total1.setVisibility(View.GONE);
		ll_Total2 = (LinearLayout) findViewById(R.id.ll_total2);
		ll_Total2.setVisibility(View.GONE);

		m_lvDues = (LinearLayout) findViewById(R.id.due_listView);
		m_lvPayments = (LinearLayout) findViewById(R.id.pay_listView);

		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		
		// Background colours mark the active tab: header_bg for the selected one and gray for the
		// other.
		ll_due.setBackgroundResource(R.color.header_bg);
		ll_payment.setBackgroundResource(R.color.gray);
		
		// Selecting dues always fetches the dues again, with no network check first; the payments
		// tab does check the network.
		ll_due.setOnClickListener(new View.OnClickListener() {

			@Override
			 public void onClick(View arg0) {
				
				
				 ll_due.setBackgroundResource(R.color.header_bg);
				 ll_payment.setBackgroundResource(R.color.gray);
				
				ll_Payments.setVisibility(View.GONE);
				
				ll_Dues.setVisibility(View.VISIBLE);
				LoadFeeDueDetailsByAdmNo();
			}
		});

		ll_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
				ll_due.setBackgroundResource(R.color.gray);
				ll_payment.setBackgroundResource(R.color.header_bg);
				

				ll_Dues.setVisibility(View.GONE);
				
				ll_Payments.setVisibility(View.VISIBLE);
				
				// The pay button only applies to dues, so it is hidden while payments are shown.
				payonline.setVisibility(View.GONE);
				
				// Payment history is fetched only once per load; m_bPayment is set in
				// onTaskComplete case 6 and cleared after a payment returns.
				if (!m_bPayment) {
					if (NetWorkStatus.getNetWorkStatus()) {						
						PaymentDetails();
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}

				}
				
			}
		});


		// The first dues request is sent only when the network is up; if it is down, only a toast
		// is shown and the dues list stays empty.
		if (NetWorkStatus.getNetWorkStatus()){
			
			LoadFeeDueDetailsByAdmNo();
			
		}
		else{
			
			m_alert.ShowToast(getString(R.string.netwrk_alert));
			
		}
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

		ListView lst = (ListView) findViewById(R.id.list1);
		
		// The MODULE setting selects one of three menu sets (0, 6 or any other value). Within each
		// set, optional entries appear only when the user's module list names them.
		int nRollID =m_appSettings.getModule("MODULE");		

		List<String> listItems = new ArrayList<String>();
		List<Integer> listMenuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// m_LstUserModules must be created before this call, because getUserModules adds to it
		// without creating it.
		getUserModules();
		
			if (m_LstUserModules != null) {

					if(nRollID == 0)
					{
						if (m_LstUserModules.contains("Alerts")) {
							listItems.add(getString(R.string.txt_dash_al));
							listMenuIcons.add(R.drawable.alerts_ic);
						}
						if (m_LstUserModules.contains("Home Work")) {
							listItems.add(getString(R.string.txt_dash_hw));
							listMenuIcons
							.add(R.drawable.home_work_ic);
						}
						if (m_LstUserModules.contains("Fee Details")) {
							listItems.add(getString(R.string.txt_dash_fd));
							listMenuIcons.add(R.drawable.fee_ic);
						}
						if (m_LstUserModules.contains("Events")) {
							listItems.add(getString(R.string.txt_dash_ev));
							listMenuIcons.add(R.drawable.events_ic);
						}
						if (m_LstUserModules.contains("Attendance")) {
							listItems.add(getString(R.string.txt_dash_at));
							listMenuIcons.add(R.drawable.attendance_ic);
						}
						if (m_LstUserModules.contains("Time Table")) {
							listItems.add(getString(R.string.txt_dash_tt));
							listMenuIcons.add(R.drawable.time_table_ic);
						}
						if (m_LstUserModules.contains("Examination")) {
							listItems.add(getString(R.string.txt_dash_ex));
							listMenuIcons.add(R.drawable.exams_ic);
						}
						
						if (m_LstUserModules.contains("Feed Back")) {
							listItems.add(getString(R.string.txt_dash_fb));
							listMenuIcons
							.add(R.drawable.feedback_ic);
						}
						
						// My account, logout and the last entry are added whatever modules the
						// user has.
						listItems.add(getString(R.string.txt_dash_ma));
						listMenuIcons.add(R.drawable.my_account_ic);
						listItems.add(getString(R.string.txt_dash_lg));
						listMenuIcons.add(R.drawable.logout_ic);
						
						listItems.add(getString(R.string.txt_dash_ol));
						listMenuIcons.add(R.drawable.online_class_ic);
					
					}else if(nRollID == 6)
					{
						if (m_LstUserModules.contains("Events")) {
							listItems.add(getString(R.string.txt_dash_ev));
							listMenuIcons.add(R.drawable.events_ic);
						}
						if (m_LstUserModules.contains("Attendance")) {
							listItems.add(getString(R.string.txt_dash_sat));
							listMenuIcons.add(R.drawable.attendance_ic);
						}
						listItems.add(getString(R.string.txt_dash_ma));
						listMenuIcons.add(R.drawable.my_account_ic);
						listItems.add(getString(R.string.txt_dash_lg));
						listMenuIcons.add(R.drawable.logout_ic);
					}
					else{
						if (m_LstUserModules.contains("Events")) {
							listItems.add(getString(R.string.txt_dash_ev));
							listMenuIcons.add(R.drawable.events_ic);
						}						
						if (m_LstUserModules.contains("Fee Management")) {
							listItems.add(getString(R.string.txt_dash_fm));
							listMenuIcons.add(R.drawable.fee_ic);
						}
						listItems.add(getString(R.string.txt_dash_lg));
						listMenuIcons.add(R.drawable.logout_ic);
					}

			}
		
		lst.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, listItems, listMenuIcons));
		// The drawer list has no entries when m_LstUserModules is empty, apart from the entries
		// that each branch always adds.
		lst.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 5, getString(R.string.txt_dash_fd)));

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);

		ViewGroup header = (ViewGroup) tabBar.findViewById(R.id.header);

		ImageView menu = (ImageView) header.findViewById(R.id.menu);

		TextView tvOptions = (TextView) findViewById(R.id.options);

		
		tvOptions.setTypeface(m_TypeFace);
		tvTitle.setTypeface(m_TypeFace);
		
		
		
		TextView tvImage = (TextView)findViewById(R.id.tv_image);
		
		TextView tvPayment = (TextView)findViewById(R.id.tv_payment);
		
		
		 tvImage.setTypeface(m_TypeFace);
		
		 tvPayment.setTypeface(m_TypeFace);
		 
		
		// Leaving by the home icon uses the same slide animation as the back key in onKeyDown.
		ImageView ivHome = (ImageView) findViewById(R.id.home);
		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FeeDetails.this.finish();

				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDrawerGarment.openDrawer();

			}
		});

		
		TextView txt_tvhead1 = (TextView)findViewById(R.id.text_feehead1);
		txt_tvhead1.setTypeface(m_TypeFace);
		
		TextView txt_tvamount1 = (TextView)findViewById(R.id.text_amount1);
		txt_tvamount1.setTypeface(m_TypeFace);
		
		TextView txt_tvduedate = (TextView)findViewById(R.id.text_duedate);
		txt_tvduedate.setTypeface(m_TypeFace);
		
		TextView text_tvtotal = (TextView)findViewById(R.id.text_total);
		text_tvtotal.setTypeface(m_TypeFace);
		
		m_tvDueTotal = (TextView)findViewById(R.id.text_totalvalue);
		m_tvDueTotal.setTypeface(m_TypeFace);
		
		
		TextView txt_tvhead2 = (TextView)findViewById(R.id.text_feehead2);
		txt_tvhead2.setTypeface(m_TypeFace);
		
		TextView txt_tvamount2 = (TextView)findViewById(R.id.text_amount2);
		txt_tvamount2.setTypeface(m_TypeFace);
		
		TextView txt_tvpaydate = (TextView)findViewById(R.id.text_paydate);
		txt_tvpaydate.setTypeface(m_TypeFace);
		
		TextView txt_tvpaytotal = (TextView)findViewById(R.id.text_paytotal);
		txt_tvpaytotal.setTypeface(m_TypeFace);
		
		
		m_tvPayTotal = (TextView)findViewById(R.id.text_paytotalvalue);
		m_tvPayTotal.setTypeface(m_TypeFace);
		
		// The pay button stays hidden until LoadData shows it for a dues list.
		payonline = (Button) findViewById(R.id.payonline);
		payonline.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStop() {

		// The drawer is closed on stop so the screen does not come back with the menu still open.
		if (mDrawerGarment != null) {
			if (mDrawerGarment.isDrawerOpened())
				mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * Reads "<username>_MODULES" from settings and fills m_LstUserModules. For example, "Alerts:
	 * Events" becomes ["Alerts", "Events"]. A null or empty setting leaves the list empty.
	 */
	public void getUserModules() {

		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}

		// The setting is keyed by the user name read in onCreate, so this must run after
		// m_strUserName is set.
		String nRollID = m_appSettings.getAppSetting(m_strUserName + "_MODULES");

		if (nRollID != null && !nRollID.equalsIgnoreCase("")) {

			if (nRollID.contains(":")) {

				// Each part is trimmed after splitting so that spaced values still match the
				// module names checked in onCreate.
				String[] arrStr = nRollID.trim().split(":");

				if (arrStr != null && arrStr.length > 0) {

					for (String str : arrStr) {

						m_LstUserModules.add(str.trim());
					}
				}

			} else {

				// A single module without a colon is added as it is, without trimming.
				m_LstUserModules.add(nRollID);
			}

		}
	}

	/**
	 * Queues the dues request as case 5. The parameters are sent as HashMap.toString(), which has
	 * the form "{key=value, ...}" with no fixed key order.
	 */
	public void LoadFeeDueDetailsByAdmNo() {
		HashMap<String, Object> param = new HashMap<String, Object>();

		String PayParam = "AdminNo";
		param.put(PayParam,
				m_appSettings.getAppSetting("AdmissionNo"));
		PayParam = "PartnerID";
		param.put(PayParam, m_strPartnerID);
		PayParam = "AcademicYearID";
		param.put(PayParam, m_strAcademicYearID);
		// The request is laid out as case code, full URL, then parameters; onTaskComplete uses the
		// case code to tell the two requests apart.
		String[] strParam = { "5", m_appSettings.getAppSetting("SettingURL")
				+ "LoadFeeDueDetailsByAdmNo/?", param.toString() };
		setupTask(strParam);

	}

	/**
	 * Queues the payment history request as case 6, sending the user name, partner id and academic
	 * year.
	 */
	public void PaymentDetails() {
		
		HashMap<String, Object> param = new HashMap<String, Object>();

		String PayParam = "UserId";
		param.put(PayParam, m_strUserName);

		PayParam = "partnerId";
		param.put(PayParam, m_strPartnerID);

		PayParam = "acdemicId";
		param.put(PayParam, m_strAcademicYearID);

		if (NetWorkStatus.getNetWorkStatus()) {

			String[] strParam = { "6", m_appSettings.getAppSetting("SettingURL") + "GetFeePayments/?",
					param.toString() };
			setupTask(strParam);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

    /**
     * Hands the running task to the next activity instance across a configuration change; onCreate
     * picks it up through handleRetainedTask.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        return(mAsyncTaskManager.retainTask());

    }

    /**
     * Only one request is tracked at a time: resetTask runs before the new task is set up, and
     * m_task keeps a reference to the latest one.
     */
    public void setupTask(String[] param) {
        
    	mAsyncTaskManager.resetTask();

        m_task = new KYCTask(getResources(),param);

        mAsyncTaskManager.setupTask(m_task);
    }

	
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {

        // A cancelled task only shows a toast, and the screen keeps its current data.
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        }

        else {

            try {

                int nCase = ((KYCTask) task).m_nCase;
                // get() does not block here, because this callback runs after the task has
                // finished.
                String sResult = task.get().toString();
                sResult = m_appSettings.convertStandardJSONString(sResult);
                // An empty response is reported as a server problem; a non-empty response that is
                // not valid JSON is shown as alert text.
                if (sResult.equalsIgnoreCase(null) || sResult.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");

                } else {

                    if (m_appSettings.isJSONValid(sResult)) {

                        JSONObject jobj = new JSONObject(sResult);

                        
                        if (nCase == 5) {
                        	
                        	// The total is reset before summing so that a reload does not add to
                        	// the previous total.
                        	m_nTotalDueAmount = 0;
                        	
                            JSONArray jArr = jobj.getJSONArray("Table1");                           

                            for (int i = 0; i < jArr.length(); i++) {

                            	JSONObject obj = jArr.getJSONObject(i);
                            	
                            	double HeadAmount = obj.has("HeadAmount")?obj.getDouble("HeadAmount"):0;
                            	double AmountPaid = obj.has("AmountPaid")?obj.getDouble("AmountPaid"):0;                            	

                                 // Outstanding amount per row is HeadAmount minus AmountPaid, with
                                 // missing fields taken as 0. For example, rows 1000/400 and 500/0
                                 // give 600 + 500 = 1100.
                                 m_nTotalDueAmount = m_nTotalDueAmount + (HeadAmount - AmountPaid);
                                
                            }
                            
                            
                           
                           
                            m_tvDueTotal.setText(String.valueOf(m_nTotalDueAmount));
                            
                            LoadData(jArr, m_lvDues, 0);


                        } else if (nCase == 6) {
                        	
                        	// The flag is set before parsing, so the payments tab will not fetch
                        	// again even if parsing then fails.
                        	m_bPayment = true;
                        	m_nTotalPaidAmt = 0;
                        	m_lvPayments.removeAllViews();

                            JSONArray jArr = jobj.getJSONArray("Table1");
                            
                            
                            for (int i = 0; i < jArr.length(); i++) {

                            	JSONObject obj = jArr.getJSONObject(i);
                            	                          	

                                 // PaidAmount is read as a string and parsed; a non-numeric value
                                 // throws and falls into the catch below, leaving the list already
                                 // emptied and the total unchanged.
                                 m_nTotalPaidAmt = m_nTotalPaidAmt + Double.parseDouble(obj.getString("PaidAmount"));

                                
                            }
                            
                            
                            

                            m_tvPayTotal.setText(String.valueOf(m_nTotalPaidAmt));

                            // The payments total row appears only after payment data has arrived.
                            ll_Total2.setVisibility(View.VISIBLE);

                            LoadData(jArr, m_lvPayments, 1);

                        }

                    } else {
                        m_alert.showAlert("Alert", sResult);
                    }
                }

            } catch (Exception e) {
                // Every failure inside parsing or rendering is only printed, so the user sees no
                // message for a malformed response.
                e.printStackTrace();
            }

        }

    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back first closes an open drawer and returns false. Only when the drawer is closed does
		// back finish the activity with the slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mDrawerGarment != null) {
				if (mDrawerGarment.isDrawerOpened()) {
					mDrawerGarment.closeDrawer();
					return false;
				}
			}

			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}
	
	
	/**
	 * Adapter over a JSON array. It shows dues fields when nCase is 0 and payment fields
	 * otherwise, and reports the position itself as both item and id.
	 */
	public class ListAdapter extends BaseAdapter {

		JSONArray jArr;
		int nCase;

		public ListAdapter(JSONArray jarr, int i) {
			jArr = jarr;
			nCase = i;
		}

		@Override
		public int getCount() {

			return jArr.length();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			// A new row is inflated on every call and the passed convertView is ignored, so rows
			// are never recycled.
			convertView = getLayoutInflater().inflate(R.layout.fees_row, null,
					true);

			TextView tvHead = (TextView) convertView.findViewById(R.id.text_head);
			TextView tvAmount = (TextView) convertView
					.findViewById(R.id.text_amount);
			TextView tvDate = (TextView) convertView.findViewById(R.id.text_date);
			
			try {
				JSONObject obj = jArr.getJSONObject(pos);

				// Case 0 reads the upper-case dues keys and the other case reads the payment keys.
				// A missing key throws, the exception is swallowed, and the row is left blank.
				if (nCase == 0) {
					tvHead.setText(obj.getString("FEEHEADNAME"));

					tvAmount.setText(obj.getString("AmountDue"));

					tvDate.setText(obj.getString("DUEDATE"));

				} else {
					tvHead.setText(obj.getString("FeeHeadName"));

					tvAmount.setText(obj.getString("PaidAmount"));

					tvDate.setText(obj.getString("LastPaidDate"));

				}
				
				tvHead.setTypeface(m_TypeFace);
				tvAmount.setTypeface(m_TypeFace);
				tvDate.setTypeface(m_TypeFace);
				

			} catch (Exception e) {
			}

			return convertView;
		}

	}
	
	/**
	 * Builds the rows for either list. nCase 0 is the dues list and uses one of the two dues row
	 * builders; any other value is the payment list and gets plain read-only rows.
	 */
	public void LoadData(JSONArray jArr, final LinearLayout list, int nCase) {
		// The pay button is reset on every load. Its click listener is replaced each time, and its
		// text drops any total left from the previous list.
		payonline = (Button) findViewById(R.id.payonline);
		payonline.setText("Pay online");
		payonline.setVisibility(View.GONE);
		is_cleared = false;
		payonline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Payment opens only when nTotalAmount is positive, so the user must first choose
				// or enter an amount.
				if(nTotalAmount > 0){
					
					  // The editable-amount path leaves a trailing '#' and '-' on the joined
					  // strings, and they are trimmed here before the strings are sent.
					  if(Feeheadidueidpayingamount.contains("#") && Feeheadidueidpayingamount.endsWith("#")){
						  Feeheadidueidpayingamount = Feeheadidueidpayingamount.substring(0,
								  Feeheadidueidpayingamount.lastIndexOf("#"));
					  }
					  
					  if(feeheadernames.contains("-") && feeheadernames.endsWith("-")){
						  feeheadernames = feeheadernames.substring(0,
								  feeheadernames.lastIndexOf("-"));
					  }
					  System.out.println("Feeheadidueidpayingamount jdoe "+Feeheadidueidpayingamount);
					  System.out.println("Feeheadidueidpayingamount jdoe "+nTotalAmount);
					   
					  Intent paymentintent = new Intent(FeeDetails.this, PaymentOptions.class);
					
					  // Each value is sent as a string, because "" + value converts the double and
					  // any other value to text.
					  paymentintent.putExtra("amount", ""+nTotalAmount);
					  paymentintent.putExtra("Fine_amount", ""+m_total_fineamount);
					  paymentintent.putExtra("fee_header", ""+feeheadernames);
					  paymentintent.putExtra("Feeheadidueidpayingamount", ""+Feeheadidueidpayingamount);			        	
					  
					  // Request code 10 is the one onActivityResult checks to reload dues after
					  // payment.
					  startActivityForResult(paymentintent, 10);
					  overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					m_alert.ShowToast("Enter amount for payments");
				}
			}
		});
		// A dues load clears the old rows and every selection accumulator before building, so
		// totals start from zero.
		if (nCase == 0) {
			all_chk_tags = "";
			 if (list != null)
				 list.removeAllViews();
			 
			  payonline.setVisibility(View.VISIBLE);
			  dEnteredAmount = 0;
			  amount = "";
			  nTotalAmount = 0;
			  hmap.clear();
			  // A value of "true" for this setting selects the checkbox rows with read-only
			  // amounts; any other value selects rows where the user types amounts.
			  if(m_appSettings.getAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE").equalsIgnoreCase("true")){
				  checkboxpayment(jArr,list);
				  }else{
				     partial_payment(jArr,list);
				  } 		
		} else {

			for (int i = 0; i < jArr.length(); i++) {

				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View rowView = inflater.inflate(R.layout.fees_row, null, true);

				TextView tvHead = (TextView) rowView.findViewById(R.id.text_head);
				TextView tvAmount = (TextView) rowView
						.findViewById(R.id.text_amount);
				TextView tvDate = (TextView) rowView.findViewById(R.id.text_date);

				// Odd rows get a light grey background so that alternate rows are easy to tell
				// apart.
				if (i % 2 == 1) {
					tvHead.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tvAmount.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tvDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}

				try {
					JSONObject obj = jArr.getJSONObject(i);

					if (nCase == 0) {
						tvHead.setText(obj.getString("FEEHEADNAME"));

						tvAmount.setText(obj.getString("AmountDue"));

						tvDate.setText(obj.getString("DUEDATE"));

					} else {
						tvHead.setText(obj.getString("FeeHeadName"));

						tvAmount.setText(obj.getString("PaidAmount"));

						tvDate.setText(obj.getString("LastPaidDate"));

					}

					tvHead.setTypeface(m_TypeFace);
					tvAmount.setTypeface(m_TypeFace);
					tvDate.setTypeface(m_TypeFace);

					list.addView(rowView);
					// A spacer view follows the first row only.
					if(i == 0)
					{
						
						View rowView1 = inflater.inflate(R.layout.spaceview, null, true);
						
						list.addView(rowView1);
					}
					
					
					if (nCase == 0) {
						rowView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								Intent i = new Intent(FeeDetails.this,
										PaymentOptions.class);
								i.putExtra("amount",nTotalAmount);
								i.putExtra("Fine_amount", m_total_fineamount);
								i.putExtra("fee_header", ""+ "Total paying Amount");			        	
								i.putExtra("Feeheadidueidpayingamount", ""+Feeheadidueidpayingamount);

								startActivity(i);

							}
						});

					}

				} catch (Exception e) {

				}

			}
		}
	}
	
	/**
	 * Enforces paying dues in order on the checkbox rows. It assumes that child j of ll_list is
	 * the row for record j, which holds because checkboxpayment adds exactly one child per record.
	 */
	private void checkboxHandling(JSONArray lst_data, LinearLayout ll_list, String duedate,
			boolean value, String amount, int position){

		JSONArray jArr = lst_data;

		try {

			for (int j = 0; j < jArr.length(); j++) {

				JSONObject jobj = jArr.getJSONObject(j);

				String Duedate = jobj.getString("Duedate");

				// Each child is a row inflated by checkboxpayment, so it contains the ckbox
				// checkbox.
				LinearLayout rowView = (LinearLayout) ll_list.getChildAt(j);

				CheckBox mCheckBox = (CheckBox) rowView.findViewById(R.id.ckbox);

				// Rows with the same due date are checked or unchecked together. Each setChecked
				// fires that row's own listener, which calls this method again; the call stops at
				// once because those rows already match.
				if (Duedate.equalsIgnoreCase(duedate)) {

					// The state is only changed when it differs, so a row's listener does not fire
					// again for a state it already has.
					if (value != mCheckBox.isChecked())
						mCheckBox.setChecked(value);

				} else {

					// Checking a row while an earlier row is unchecked is refused. For example,
					// ticking row 2 while row 0 is empty shows the toast and rebuilds every row
					// unchecked.
					if (value && j < position) {

						if(!mCheckBox.isChecked()){

							m_alert.ShowToast("Please check Previous Dues");	
							// The list is rebuilt through LoadData, which clears all ticks and
							// totals, and the loop stops because its rows no longer exist.
							is_cleared = true;
							LoadData(lst_data, ll_list, 0);
							break;

						}			

					} else if (!value && j > position) {

						// Unchecking a row while a later row is still checked is refused in the
						// same way, so the checked rows always form an unbroken run from the first
						// row.
						if(mCheckBox.isChecked()){

							m_alert.ShowToast("Please check Previous Dues");
							is_cleared = true;						
							LoadData(lst_data, ll_list, 0);
							break;

						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Rebuilds the payment selection from the amount fields on the checkbox rows. It relies on
	 * child i of ll_list being the row for record i.
	 */
	public void GetTotalAmount(LinearLayout ll_list, JSONArray lst_data,
			String fine_amt_value) throws JSONException {
		
		// All accumulators are reset because the full selection is rebuilt from the fields every
		// time.
		nTotalAmount = 0;
		Feeheadidueidpayingamount = "";
		feeheadernames ="";
		// The stored fine is the value passed in, which is the fine of the row whose checkbox just
		// changed; it is not a sum across rows.
		m_total_fineamount = fine_amt_value;
		if (ll_list != null && lst_data != null) {
			if (lst_data.length() > 0) {
				String amount = "";

				for (int i = 0; i < ll_list.getChildCount(); i++) {
					JSONObject obj = lst_data.getJSONObject(i);
					View view = ll_list.getChildAt(i);
					if (view != null) {

						EditText ed_amountTag = (EditText) view
								.findViewById(R.id.tv_amountPaid);
						// The row builders overwrite the field's id with the row index, so the
						// field is found through its Integer tag instead.
						if (ed_amountTag == null) {
							ed_amountTag = (EditText) view.findViewWithTag(i);
						}
						if (ed_amountTag != null) {

							amount = ed_amountTag.getText().toString();

							if (amount != null && !amount.equalsIgnoreCase("")) {

								// An empty field counts as zero. A checked field holds outstanding
								// plus fine as set by the checkbox listener.
								nTotalAmount += Double.parseDouble(amount);
								// The fine is written without a trailing ".0". For example, HeadID
								// 3, FeeDueID 17, amount "700.0" and fine "20.0" give the entry
								// "3-17-700.0-0-20-20#".
								String fine_amt = getfineAmount(obj).replaceAll("\\.0$", "");
								Feeheadidueidpayingamount += obj
										.getString("HeadID") + "-" + obj
										.getString("FeeDueID") + "-"+amount
										+ "-0-"
										+ fine_amt + "-"
										+ fine_amt + "#";
								feeheadernames += obj
										.getString("HeadName") + "-" ;
								
								

							} else {
								nTotalAmount = nTotalAmount + 0;
							}

							
						}

						// The button text is updated after each row, so it shows the running sum
						// until the loop ends.
						payonline.setText("Pay online " + nTotalAmount);

					}

				}
			}
		}
		// The last separator is dropped from each joined string, so three entries give "a#b#c".
		if(Feeheadidueidpayingamount.contains("#")){
			Feeheadidueidpayingamount = Feeheadidueidpayingamount.substring(0,
					Feeheadidueidpayingamount.lastIndexOf("#"));
		  }
		  
		  if(feeheadernames.contains("-")){
			  feeheadernames = feeheadernames.substring(0,
					feeheadernames.lastIndexOf("-"));
		  }
		  System.out.println("Feeheadidueidpayingamount jdoe "+Feeheadidueidpayingamount);
		  System.out.println("Feeheadidueidpayingamount jdoe "+nTotalAmount);
		 
	}
	
	/**
	 * Dues are reloaded after the payment screen returns with request code 10, whatever its result
	 * code, so newly paid dues disappear.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    if(requestCode==10)
	    {
	    	// Clearing the flag makes the next visit to the payments tab fetch fresh history.
	    	m_bPayment = false;
	    	LoadFeeDueDetailsByAdmNo();

		}
	    
	}	
	
	/**
	 * Sets a ListView's height to the total measured height of all its rows plus the dividers
	 * between them. For example, three rows of 40px with a 1px divider give 3 × 40 + 2 × 1 = 122.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // The width spec uses UNSPECIFIED mode, so rows are measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem=null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
        	// The previous row is passed back in as the convertView, although ListAdapter inflates
        	// a new one anyway.
        	listItem = listAdapter.getView(i, listItem, listView);
            if(i==0){
            	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                listItem.setLayoutParams(params);
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
	
	/**
	 * Validates the typed amounts on the editable rows and records each valid one in hmap, then
	 * lets partial_heads_total rebuild the shared totals. Records are found by tag rather than by
	 * child position because partial_payment can insert a spacer after the first row.
	 */
	public void GetTotalAmount_partial(LinearLayout ll_list, JSONArray lst_data) throws JSONException {
		
		nTotalAmount = 0;
		Feeheadidueidpayingamount = ""; feeheadernames =""; m_total_fineamount = "0.0";
		
		if (ll_list != null && lst_data != null) {
			if (lst_data.length() > 0) {		

				for (int i = 0; i < lst_data.length(); i++) {
					JSONObject obj = lst_data.getJSONObject(i);
					// The tag is set on the amount field itself, so this lookup returns the field,
					// and the id lookup below finds that same view.
					View view = ll_list.findViewWithTag(i);
					if (view != null) {

						EditText ed_amountPaid = (EditText) view
								.findViewById(R.id.tv_amountPaid);
						// rows of this list carry their index as view id and tag
						EditText ed_amountTag = (EditText) view.findViewById(i);
						if (ed_amountTag == null) {
							ed_amountTag = (EditText) view.findViewWithTag(i);
						}
						if (ed_amountTag != null) {

							String tag_amount = ed_amountTag.getText().toString();
							
							JSONObject obj1 = lst_data.getJSONObject(i);
							
							 // The limit for a row is its outstanding amount, HeadAmount minus
							 // AmountPaid, with missing fields taken as 0.
							 double HeadAmount =obj1.has("HeadAmount") ? obj1.getDouble("HeadAmount"):0;
							 double amountPaid =obj1.has("AmountPaid") ? obj1.getDouble("AmountPaid"):0;
								
							 double amount = HeadAmount-amountPaid;
							 
							 try {
								
								// An amount above the limit is cleared. For example, 1000 minus
								// 400 gives a limit of 600, so typing 700 empties the field and
								// shows "…equal to 600.0".
								if(amount < Double.parseDouble(tag_amount)) {
								 
									 // setText fires the field's TextWatcher, which calls this
									 // method again with the field now empty.
									 ed_amountTag.setText("");
								     m_alert.ShowToast("Amount should be less than or equal to " +amount);
								     tag_amount = ""; 
								}
								
								else if(tag_amount.startsWith("0") || Double.parseDouble(tag_amount) == 0) {
									
									ed_amountTag.setText("");
								    m_alert.ShowToast("Amount should not be Zero");
								    
								    tag_amount = ""; 
									
								}
								
								} catch (Exception e) {
									e.printStackTrace();
									// A non-numeric or empty field fails parseDouble here and is
									// treated as no amount.
									tag_amount = "";
								}
							 
						// The fine is added to the entry string and the amount to pay is taken
						// only from what was typed.
						String amt_fine = getfineAmount(obj1);

							if ((tag_amount != null) && !tag_amount.equalsIgnoreCase("")) {
								HashMap<String,String> mapHead = new HashMap<String, String>();
							amt_fine = amt_fine.replaceAll("\\.0$", "");						
							String fee_value_all = obj.getString("HeadID") + "-" + obj.getString("FeeDueID") + "-"
								+ tag_amount + "-0-" + amt_fine + "-" + amt_fine;
							
							  	mapHead.put("HeadName", obj.getString("HeadName"));
							  	mapHead.put("onefield", fee_value_all);
							  	mapHead.put("strValue", tag_amount);
							  	// A valid amount replaces the row's earlier entry, because the key
							  	// is the row index.
							  	hmap.put(""+i, mapHead);
							  	
							} else {
							// The entry is kept with a null value, so partial_heads_total skips
							// the row.
							hmap.put(""+i,null);
							}

							
						}

						// Totals are rebuilt after every row that is found, so the values after
						// the last row are the final ones.
						partial_heads_total();
						payonline.setText("Pay online " + nTotalAmount);
						
					}

				}
			}
		}

	}
	
	/**
	 * Rebuilds nTotalAmount and the two joined strings from the non-null hmap entries. Entries
	 * follow HashMap iteration order, not row order, and keep their trailing separators, which the
	 * pay button trims.
	 */
	private void partial_heads_total(){
		
		 nTotalAmount = 0;
		
		Feeheadidueidpayingamount = ""; feeheadernames ="";
		
		if(hmap != null){
			
			for(String strKey : hmap.keySet()){
				
				HashMap<String,String> mapvalue = hmap.get(strKey);
				if(mapvalue != null){
				   System.out.println("strkey : "+strKey);
				   // strValue only ever holds amounts that already parsed in
				   // GetTotalAmount_partial.
				   nTotalAmount += Double.parseDouble(mapvalue.get("strValue"));
				   Feeheadidueidpayingamount += mapvalue.get("onefield") + "#";			  	
				   feeheadernames += mapvalue.get("HeadName") + "-" ;
				}
			}
		}
		
		
	} 
	
	
	/**
	 * Turns both numbers into Double.toString text and drops its last two characters, for example
	 * 12.5 to "12" and 100.0 to "100". Equal values return true. Otherwise only the last character
	 * position both strings share decides the result: 12.5 against 13.5 compares "12" with "13",
	 * and '2' against '3' gives false.
	 */
	private boolean numberComparison(double d1,double d2){
        
        String st1 = Double.toString(d1);
        
        if (st1.length()>=2) {
            st1=st1.substring(0,st1.length()-2);
        }
        String st2 = Double.toString(d2);
        
        if (st2.length()>=2) {
            st2=st2.substring(0,st2.length()-2);
        }
        boolean diff = false;
        
        if(d1!=d2){
            for(int j=0;j<st1.length();j++){
                if(j<st2.length()){
                    if(st1.charAt(j)==st2.charAt(j)){
                        diff = true;
                    }else{
                        diff = false;
                    }
                }
            }
        }else{
            diff = true;
        }
        return diff;
    }
	
	/**
	 * Inclusive range check that accepts the bounds in either order. For example, (10, 5, 7) and
	 * (5, 10, 7) are both true.
	 */
	private boolean isInRange(double d1, double d2,double dValue){
        boolean status = false;
        if(d1 < d2){
            if((dValue >= d1)&&(dValue <= d2)){
                status = true;
            }
        }else{
            if((dValue >= d2)&&(dValue <= d1)){
                status = true;
            }
        }
        return status;
    }
	
	/**
	 * Returns the fine for one due as text. It is zero unless Fine_Process is "true" and the due
	 * date is past; callers strip a trailing ".0".
	 */
	private String getfineAmount(JSONObject obj3) {
		double fine_amount =0d;
		try {

			if (m_appSettings.getAppSetting("Fine_Process")
					.equalsIgnoreCase("true")) {
				
					Date todays_date = new Date();
					
					// The dates are parsed in the device's default locale. Formatting today and
					// parsing it back drops the time of day, so the difference is counted in whole
					// days.
					SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd yyyy" );
					String str_todaysdate = dateFormat.format(todays_date);
					String str_duedate = obj3.optString("Duedate");
					
					Date date_todaysdate = dateFormat.parse(str_todaysdate);
					Date date_duedate = dateFormat.parse(str_duedate);
					
					long diff = date_todaysdate.getTime() - date_duedate.getTime();			

					// FineDays falls back to "1" when empty, which means the fine is charged once
					// for every overdue day.
					String finedays =  (!m_appSettings.getAppSetting("FineDays").isEmpty()?m_appSettings.getAppSetting("FineDays"):"1");
					
					long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
					
					int fine_days = Integer.parseInt(finedays);
					
					// The fine is charged once per completed FineDays period. For example, 25 days
					// overdue with FineDays 10 and FineAmount 50 gives 25 / 10 = 2 periods, so 2 ×
					// 50 = 100 and the method returns "100.0".
					if (days > 0 && fine_days!=0) {
						
						if(fine_days > 0){

							int nofine_active = (int)(days/fine_days);					           
							
							double amt_fine = obj3.optDouble("FineAmount");
							
							
							fine_amount = nofine_active * amt_fine;
							
						}
					}
				}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A due date that cannot be parsed ends up here with the fine still 0, so the method
		// returns "0.0".
		return (fine_amount+"");
	}
	
	/**
	 * Builds editable amount rows in which the user types what to pay. Every edit or focus change
	 * revalidates all rows through GetTotalAmount_partial.
	 */
	private void partial_payment(JSONArray lst_data, final LinearLayout ll_list) {

		for (int i = 0; i < lst_data.length(); i++) {

			try {


				final JSONArray jArr = lst_data;
				
				

				final JSONObject obj = lst_data.getJSONObject(i);

				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View rowView = inflater.inflate(R.layout.fee06_partial, null);
				TextView tv_feeHead;
				final EditText tv_amountPaid;
				TextView tv_paymentDate;

				tv_feeHead = (TextView) rowView.findViewById(R.id.tv_feeHead);
				tv_amountPaid = (EditText) rowView.findViewById(R.id.tv_amountPaid);
				tv_paymentDate = (TextView) rowView.findViewById(R.id.tv_paymentDate);

				tv_amountPaid.setEnabled(true);
				// Both the tag and the id are set to the row index, so GetTotalAmount_partial can
				// find the field with either lookup.
				tv_amountPaid.setTag(i);
				tv_amountPaid.setId(i);
				
				
				LinearLayout lnrchkbx = (LinearLayout) rowView.findViewById(R.id.ll_chk);
				// The checkbox container is hidden in this layout, but the checkbox listener below
				// is still attached.
				lnrchkbx.setVisibility(View.GONE);

				final CheckBox chk = (CheckBox) rowView.findViewById(R.id.ckbox);
				final String tag = "CheckBox"+i;
				chk.setTag(tag);
				
				all_chk_tags= all_chk_tags+ i +"~";
				
				// Leaving or entering the field also recomputes the totals, so a value typed
				// elsewhere is picked up without a text change.
				tv_amountPaid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						 try {
								GetTotalAmount_partial(ll_list,lst_data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				});
				
				// Recomputes the totals after every keystroke.
				tv_amountPaid.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						try {
							GetTotalAmount_partial(ll_list,lst_data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				// Fills the field with the outstanding amount plus any fine when checked, and
				// empties it when unchecked. Unlike checkboxpayment, it does not enforce due-date
				// order.
				chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						try {

							// The index is read back from the "CheckBox<i>" tag, so it equals the
							// row's position in jArr.
							int ind = Integer.parseInt(chk.getTag().toString().replace("CheckBox", ""));

							JSONObject obj = jArr.getJSONObject(ind);
							
							double HeadAmount = obj.has("HeadAmount") ? obj.getDouble("HeadAmount") : 0;
	                    	double AmountPaid = obj.has("AmountPaid") ? obj.getDouble("AmountPaid") : 0;
							
	                    	double fine_amount = 0;
	                    	
	                             try{
	                    	if (m_appSettings.getAppSetting("Fine_Process")
									.equalsIgnoreCase("true")) {
									
									Date todays_date = new Date();
									
									SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd yyyy" );
									String str_todaysdate = dateFormat.format(todays_date);
									String str_duedate = obj.optString("Duedate");
									
									Date date_todaysdate = dateFormat.parse(str_todaysdate);
									Date date_duedate = dateFormat.parse(str_duedate);
									
									long diff = date_todaysdate.getTime() - date_duedate.getTime();									

									String finedays =  (!m_appSettings.getAppSetting("FineDays").isEmpty()?m_appSettings.getAppSetting("FineDays"):"1");
									
									long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
									
									int fine_days = Integer.parseInt(finedays);
									
									if (days > 0 && fine_days!=0) {
										
										if(fine_days > 0){

											int nofine_active = (int)(days/fine_days);					           
											
											double amt_fine = obj.optDouble("FineAmount");
											
											
											fine_amount = fine_amount + nofine_active * amt_fine;
											
										}
									}
								}
							}
							catch(ParseException ex)
							{
								
								ex.printStackTrace();
								
							}

	                    	double amount = (HeadAmount - AmountPaid) +fine_amount;

							if (isChecked) {
								tv_amountPaid.setText("" + (amount));
							} else {
								tv_amountPaid.setText("");
							}
							
							String DueDate = obj.getString("Duedate");
							// Recomputation is skipped while is_cleared is true.
							if(!is_cleared){
							GetTotalAmount_partial(ll_list, jArr);
						    }
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				
				
                  
                if(i%2==1){
					tv_feeHead.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv_amountPaid.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv_paymentDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}


				double AmountPaid = obj.has("AmountPaid") ? obj.getDouble("AmountPaid") : 0;
				
				double HeadAmount = obj.has("HeadAmount") ? obj.getDouble("HeadAmount") : 0;
				 
				// The row label shows the head name with its outstanding amount. For example, 1000
				// minus 400 gives "TUITION FEE 600.0".
				double amount = (HeadAmount - AmountPaid);
				tv_feeHead.setText(obj.getString("HeadName") + " "+ (amount)
						);

				tv_paymentDate.setText(obj.getString("Duedate"));

				String amtuntlength ="";
				int digits =0;
				// digits counts the integer digits of the outstanding amount. For example,
				// "1250.0" gives 4.
				amtuntlength =""+amount;
				if (amtuntlength != null && !amtuntlength.equalsIgnoreCase("")) {
					 if(amtuntlength.contains(".")){
						 String digitsamt[] = amtuntlength.split("\\.");
						 digits = digitsamt[0].length();
					 }else{
						 digits = amtuntlength.length();
					 }
					
				}
				// the length filter is built but not applied to the field
				InputFilter[] filters = new InputFilter[]{ new InputFilter.LengthFilter(digits)};
				// The spacer below shifts the child positions of the later rows, which is why
				// GetTotalAmount_partial looks up rows by tag.
				ll_list.addView(rowView);
				// A spacer is added only after the first row, and only when its head is a tuition
				// fee under either spelling.
				if(i==0)
				if(obj.getString("HeadName").equalsIgnoreCase("TUTION FEE") || obj.getString("HeadName").equalsIgnoreCase("TUITION FEE"))
				{
					ll_list.addView(inflater.inflate(R.layout.spaceview, null, true));}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * Builds the checkbox rows whose amount fields are read-only and filled only by ticking. It
	 * adds exactly one child per record, which checkboxHandling and GetTotalAmount rely on.
	 */
	private void checkboxpayment(JSONArray lst_data, final LinearLayout ll_list) {

		for (int i = 0; i < lst_data.length(); i++) {

			try {


				final JSONArray jArr = lst_data;
				
				

				final JSONObject obj = lst_data.getJSONObject(i);

				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View rowView = inflater.inflate(R.layout.fee06_customlist, null);
				TextView tv_feeHead;
				final EditText tv_amountPaid;
				TextView tv_paymentDate;

				tv_feeHead = (TextView) rowView.findViewById(R.id.tv_feeHead);
				tv_amountPaid = (EditText) rowView.findViewById(R.id.tv_amountPaid);
				tv_paymentDate = (TextView) rowView.findViewById(R.id.tv_paymentDate);

				// The field is disabled, so the only way to set an amount is through the checkbox.
				tv_amountPaid.setEnabled(false);
				tv_amountPaid.setTag(i);
				tv_amountPaid.setId(i);

				final CheckBox chk = (CheckBox) rowView.findViewById(R.id.ckbox);
				
				final String tag = "CheckBox"+i;

				chk.setTag(tag);
				
				all_chk_tags= all_chk_tags+ i +"~";
				
				// When the box changes, this listener fills or clears the amount, enforces the due
				// order through checkboxHandling, and then recomputes the totals.
				chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						try {

							// The index comes from the "CheckBox<i>" tag and equals this row's
							// position.
							int ind = Integer.parseInt(chk.getTag().toString().replace("CheckBox", ""));

							JSONObject obj = jArr.getJSONObject(ind);
							
							double HeadAmount = obj.has("HeadAmount") ? obj.getDouble("HeadAmount") : 0;
	                    	double AmountPaid = obj.has("AmountPaid") ? obj.getDouble("AmountPaid") : 0;
							
	                    	double fine_amount = 0;
	                    	
	                    	// The fine is counted only when fine processing is on; it uses the
	                    	// same period rule as getfineAmount.
	                    	if (m_appSettings.getAppSetting("Fine_Process")
									.equalsIgnoreCase("true")) {
	                    		
	                             try{
	                     	  
									
									Date todays_date = new Date();
									
									SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd yyyy" );
									String str_todaysdate = dateFormat.format(todays_date);
									String str_duedate = obj.optString("Duedate");
									
									Date date_todaysdate = dateFormat.parse(str_todaysdate);
									Date date_duedate = dateFormat.parse(str_duedate);
									
									long diff = date_todaysdate.getTime() - date_duedate.getTime();									

									String finedays =  (!m_appSettings.getAppSetting("FineDays").isEmpty()?m_appSettings.getAppSetting("FineDays"):"1");
									
									long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
									
									int fine_days = Integer.parseInt(finedays);
									
									if (days > 0 && fine_days!=0) {
										
										if(fine_days > 0){

											int nofine_active = (int)(days/fine_days);					           
											
											double amt_fine = obj.optDouble("FineAmount");									
											
											fine_amount = fine_amount + nofine_active * amt_fine;
											
										}
									}
									
								}
							catch(ParseException ex)
							{
								
								ex.printStackTrace();
								
							}
						}

	                    	// The amount to pay is the outstanding amount plus the fine. For
	                    	// example, 1000 minus 400 plus a fine of 100 puts "700.0" in the
	                    	// field.
	                    	double amount = (HeadAmount - AmountPaid) +fine_amount;

							if (isChecked) {
								tv_amountPaid.setText("" + (amount));
							} else {
								tv_amountPaid.setText("");
							}
							
							String DueDate = obj.getString("Duedate");
							if(!is_cleared)
							{					
								// The order check runs before the totals, so a refused tick
								// rebuilds the list before GetTotalAmount reads it.
								checkboxHandling(jArr, ll_list, DueDate, isChecked, fine_amount+"", ind);
							}
							if(!is_cleared){
								// The totals are recomputed from every row's field, and this row's
								// fine is passed along as the stored fine.
								GetTotalAmount(ll_list,lst_data,fine_amount+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				
				
                  
                if(i%2==1){
					tv_feeHead.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv_amountPaid.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv_paymentDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}


				double AmountPaid = obj.has("AmountPaid") ? obj.getDouble("AmountPaid") : 0;
				
				double HeadAmount = obj.has("HeadAmount") ? obj.getDouble("HeadAmount") : 0;
				 
				double amount = (HeadAmount - AmountPaid);
				tv_feeHead.setText(obj.getString("HeadName") + " "+ (amount)
						);

				tv_paymentDate.setText(obj.getString("Duedate"));

				String amtuntlength ="";
				int digits =0;
				amtuntlength =""+amount;
				if (amtuntlength != null && !amtuntlength.equalsIgnoreCase("")) {
					 if(amtuntlength.contains(".")){
						 String digitsamt[] = amtuntlength.split("\\.");
						 digits = digitsamt[0].length();
					 }else{
						 digits = amtuntlength.length();
					 }
					
				}
				// the length filter is built but not applied to the field
				InputFilter[] filters = new InputFilter[]{ new InputFilter.LengthFilter(digits)};
				ll_list.addView(rowView);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}	
	
}
