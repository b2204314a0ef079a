/*
 * Shows a student's fee payment history. onCreate reads the name, admission number and due amount
 * from the launching intent, fills the header views, and starts a background request built from
 * those values and the stored partner and academic-year settings. When the request completes,
 * onTaskComplete parses the Table1 rows into m_lstPaymentHistory, totals the amounts paid, shows
 * the last row's amount due, sorts the rows newest first and binds them to the inner
 * PaymentAdapter. The list, the totals views and the m_hshMap field are state shared by the
 * response handler and the adapter. Choosing the dues tab returns RESULT_OK, and every other exit
 * here returns RESULT_CANCELED.
 */
package com.zenvotec.unicampus.fee;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistory extends Activity implements ITaskCompleteListener {

	Typeface m_TypeFace;
	KYCTask m_task;
	AlertClass m_alert;
	AsyncTaskManager mAsyncTaskManager = null;
	AppSettings m_appSettings;
	/**
	 * One map per history row, with the keys FeeHeadName, AmtPaid, PaymentDate and TotalAmountDue;
	 * each case 37 response clears and refills it, and PaymentAdapter reads it by position.
	 */
	ArrayList<HashMap<String, String>> m_lstPaymentHistory;
	Button m_btn_Pay;
	TextView tv_AmountTotal, tv_AmountDue;
	/**
	 * These start as empty strings so the header text is never null when no extras arrive;
	 * m_strDueAmount is later replaced by the response.
	 */
	String m_strName = "", m_strPartnerID = "", m_strAcademicYearID = "",
			m_strAdmissionNo = "", m_strDueAmount = "";
	ListView lv_History;
	LinearLayout ll_Dues, ll_Payments;
	PaymentAdapter m_Adapter;

	/**
	 * Scratch map field: onTaskComplete assigns each new row to it while parsing, and
	 * PaymentAdapter.getView reassigns it to the row being drawn.
	 */
	HashMap<String, String> m_hshMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_payment_history_screen);
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		m_lstPaymentHistory = new ArrayList<HashMap<String, String>>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_strName = extras.getString("AdminName");
			m_strAdmissionNo = extras.getString("AdminNo");
			m_strDueAmount = extras.getString("Due");
		}

		// Must run after the extras are read and the typeface is created, because it writes both
		// into the views. It must also run before the request starts, because the response handler
		// writes to tv_AmountDue, tv_AmountTotal, m_btn_Pay and lv_History, which it looks up.
		initialize();

		// The parameters are sent as the map's toString text, in the form {key=value, ...}, with
		// entries in the hash map's iteration order.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("AdminNo", m_strAdmissionNo);
		hm.put("PartnerID", m_strPartnerID);
		hm.put("AcademicYearID", m_strAcademicYearID);

		String PaymentHistoryURL = m_appSettings.getAppSetting("SettingURL")
				+ "PaymentHistoryByAdmNo/?";
		// onTaskComplete handles only case 37, the same number passed first here; the other two
		// arguments are the endpoint URL and the parameter text.
		setupTask(new String[] { "37", PaymentHistoryURL, hm.toString() });

	}

	public void setupTask(String[] args) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), args);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up, styles and fills the header and totals views, and wires the click handlers; of the
	 * views kept in fields, onTaskComplete later writes tv_AmountDue, tv_AmountTotal, m_btn_Pay
	 * and lv_History.
	 */
	public void initialize() {
		TextView title = (TextView) (findViewById(com.paytm.pgsdk.R.id.title));
		title.setText("PAYMENT HISTORY");
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		ImageView iv = (ImageView) (this.findViewById(R.id.menu));
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		TextView tv_AdminName = (TextView) findViewById(R.id.tv_AdminName);
		tv_AdminName.setTypeface(m_TypeFace);
		tv_AdminName.setText(m_strName);

		TextView tv_AdminNo = (TextView) findViewById(R.id.tv_AdminNumber);
		tv_AdminNo.setTypeface(m_TypeFace);
		tv_AdminNo.setText("Admission No : " + m_strAdmissionNo);

		TextView tv_FeeHead = (TextView) findViewById(R.id.tv_feeHeadID10);
		tv_FeeHead.setTypeface(m_TypeFace);

		TextView tv_AmountPaid = (TextView) this
				.findViewById(R.id.tv_AmountPaid10);
		tv_AmountPaid.setTypeface(m_TypeFace);

		TextView tv_paymentDate = (TextView) this
				.findViewById(R.id.tv_paymentDate10);
		tv_paymentDate.setTypeface(m_TypeFace);

		TextView tv_TotalAmntDue = (TextView) this
				.findViewById(R.id.tv_totAmntDue);
		tv_TotalAmntDue.setTypeface(m_TypeFace);

		tv_AmountTotal = (TextView) findViewById(R.id.tv_totAmnt);
		tv_AmountTotal.setTypeface(m_TypeFace);

		TextView tv_TotalAmntDue1 = (TextView) this
				.findViewById(R.id.tv_totAmntDue1);
		tv_TotalAmntDue1.setTypeface(m_TypeFace);

		tv_AmountDue = (TextView) findViewById(R.id.tv_totAmnt1);
		tv_AmountDue.setTypeface(m_TypeFace);
		tv_AmountDue.setText(m_strDueAmount);

		m_btn_Pay = (Button) this.findViewById(R.id.btn_Feepay);
		m_btn_Pay.setTypeface(m_TypeFace);

		TextView tv_Dues = (TextView) this.findViewById(R.id.tv_image);
		tv_Dues.setTypeface(m_TypeFace);

		TextView tv_Payment = (TextView) this.findViewById(R.id.tv_payment);
		tv_Payment.setTypeface(m_TypeFace);

		ll_Dues = (LinearLayout) findViewById(R.id.ll_due);
		ll_Payments = (LinearLayout) findViewById(R.id.ll_payment);
		ll_Dues.setBackgroundResource(R.color.gray);
		ll_Payments.setBackgroundResource(R.color.header_bg);

		// The dues tab is the only exit that returns RESULT_OK, which lets the caller tell it
		// apart from back or cancel.
		ll_Dues.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		ll_Payments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Already on the payments tab; nothing to do
			}
		});

		// This is the same view id as m_btn_Pay, so this line sets its font again and gives that
		// button a click handler that closes the screen with RESULT_CANCELED.
		Button btn_FeePay = (Button) findViewById(R.id.btn_Feepay);
		btn_FeePay.setTypeface(m_TypeFace);

		btn_FeePay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		lv_History = (ListView) this.findViewById(R.id.lv_paymentHistory);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A cancelled task only shows a toast, and its result is never read.
		if (task.isCancelled()) {
			this.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int m_nCase = ((KYCTask) task).m_nCase;
				// Any exception from get, from JSON access or from number parsing falls to the
				// catch below, which only prints the stack trace.
				String strResult = task.get().toString();
				strResult = m_appSettings.convertStandardJSONString(strResult);

				// A null or empty converted result is reported as a server problem, and the exact
				// no-data message is shown as an alert; neither reaches the JSON parser.
				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else if (strResult.equalsIgnoreCase("Oops! No data found!")) {
					m_alert.showAlert("Alert", strResult);
				} else {

					// Text that is not valid JSON is shown to the user unchanged in the else
					// branch.
					if (m_appSettings.isJSONValid(strResult)) {

						JSONObject json = new JSONObject(strResult);

						switch (m_nCase) {

						case 37:
							String strAmountPaid = "";
							double dAmountPaid = 0.00;
							JSONObject jsonObj = null;
							JSONArray array = null;
							// The list is cleared first so a repeated response replaces the rows
							// instead of appending to them.
							m_lstPaymentHistory.clear();
							array = json.getJSONArray("Table1");
							for (int i = 0; i < array.length(); i++) {

								jsonObj = array.getJSONObject(i);
								m_hshMap = new HashMap<String, String>();
								m_hshMap.put("FeeHeadName",
										jsonObj.getString("FeeHeadName"));
								m_hshMap.put("AmtPaid",
										jsonObj.getString("AmtPaid"));
								m_hshMap.put("PaymentDate",
										jsonObj.getString("PaymentDate"));
								m_hshMap.put("TotalAmountDue",
										jsonObj.getString("TotalAmountDue"));

								m_lstPaymentHistory.add(m_hshMap);

								// Blank AmtPaid values are skipped; for example, the values 500,
								// empty and 250.5 total 750.5. A non-numeric value throws
								// NumberFormatException into the outer catch.
								strAmountPaid = jsonObj.getString("AmtPaid");

								if (strAmountPaid != null
										&& !strAmountPaid.equalsIgnoreCase("")) {
									dAmountPaid = dAmountPaid
											+ Double.parseDouble(strAmountPaid);
								}
								// This is overwritten on every row, so after the loop it holds the
								// last row's TotalAmountDue in server order, before sorting.
								m_strDueAmount = jsonObj
										.getString("TotalAmountDue");
							}
							// With an empty Table1 array, the due amount keeps the intent value
							// and the total shows 0.0, because String.valueOf always prints a
							// decimal part for a double.
							tv_AmountDue.setText(m_strDueAmount);
							tv_AmountTotal.setText(String.valueOf(dAmountPaid));

							// With no rows, sorting and binding are skipped, so the list keeps
							// whatever adapter it already had.
							if (m_lstPaymentHistory.size() > 0) {
								this.sortListOrderByDate(m_lstPaymentHistory);
								m_btn_Pay.setEnabled(true);
								// A new adapter is created for each response; it reads
								// m_lstPaymentHistory directly, so the sorted order is the display
								// order.
								m_Adapter = new PaymentAdapter();
								lv_History.setAdapter(m_Adapter);
							}

							break;

						}

					} else {
						m_alert.showAlert("Alert", strResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public void ShowToast(String strMessage) {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, strMessage, duration);
		toast.show();
	}

	/**
	 * Sorts the records by payment date, newest first.
	 */
	protected ArrayList<HashMap<String, String>> sortListOrderByDate(
			ArrayList<HashMap<String, String>> hshMap) {
		// Sorts the list in place and returns that same list. Dates use a two-digit day, a
		// three-letter English month and a four-digit year, and comparing the second date to the
		// first puts later dates first.
		Collections.sort(hshMap, new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> f1,
					HashMap<String, String> f2) {
				// A row with no PaymentDate, or with a date that fails to parse, compares as equal
				// to the row it is checked against.
				if (f1.get("PaymentDate") != null
						&& f2.get("PaymentDate") != null) {
					try {
						// A new formatter is made for each comparison; text that does not match
						// the pattern throws, and the catch turns that into 0.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd MMM yyyy", Locale.ENGLISH);
						Date firstDate = sdf.parse(f1.get("PaymentDate"));
						Date secondDate = sdf.parse(f2.get("PaymentDate"));
						return secondDate.compareTo(firstDate);
					} catch (Exception ex) {
						return 0;
					}
				}
				return 0;
			}
		});
		return hshMap;
	}

	// Adapter
	public class PaymentAdapter extends BaseAdapter {

		public PaymentAdapter() {

		}

		public int getCount() {

			return m_lstPaymentHistory.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given, taking its holder from the tag set when it was
		 * inflated; only otherwise does it inflate and style a new row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;

			if (convertView == null) {

				holder = new ViewHolder();
				vi = getLayoutInflater().inflate(R.layout.fee10_customlist,
						null, true);

				holder.tv_feeHead = (TextView) vi.findViewById(R.id.tv_feeHead);
				holder.tv_amountPaid = (TextView) vi
						.findViewById(R.id.tv_amountPaid);
				holder.tv_paymentDate = (TextView) vi
						.findViewById(R.id.tv_paymentDate);

				holder.tv_feeHead.setTypeface(m_TypeFace);
				holder.tv_amountPaid.setTypeface(m_TypeFace);
				holder.tv_paymentDate.setTypeface(m_TypeFace);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reassigns the shared m_hshMap field to the row being drawn.
			m_hshMap = m_lstPaymentHistory.get(position);

			// Every row built in onTaskComplete has exactly these four distinct keys, so this
			// check passes for them; a map of any other size leaves the views unwritten.
			if (m_hshMap.size() == 4) {

				holder.tv_feeHead.setText(m_hshMap.get("FeeHeadName"));
				holder.tv_amountPaid.setText(m_hshMap.get("AmtPaid"));
				holder.tv_paymentDate.setText(m_hshMap.get("PaymentDate"));
			}
			return vi;
		}

		private class ViewHolder {
			TextView tv_feeHead, tv_amountPaid, tv_paymentDate;
		}
	}

}
