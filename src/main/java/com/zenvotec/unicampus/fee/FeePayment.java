/*
 * An Android screen that takes the fee items handed over in its launching Intent, lets the user
 * choose a payment mode, and sends the payment to the server. Choosing any non-cash mode calls
 * LoadBanks. LoadBanks either rebinds the cached bank list or starts the load task (case 35).
 * onTaskComplete fills the bank list and binds it to six drop-down fields. Picking an entry sets
 * m_strCustAccountNo, which Validate checks. The pay button then builds the request and starts the
 * save task (case 36). Its reply goes through showAlert, which finishes the screen with RESULT_OK.
 * The mode string, the selected account and the bank collections are shared by all of these steps.
 */
package com.zenvotec.unicampus.fee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives both server replies through onTaskComplete and tells them apart by KYCTask.m_nCase: 35
 * is the bank list and 36 is the save reply.
 */
public class FeePayment extends Activity implements ITaskCompleteListener {
	/**
	 * One drop-down per non-cash mode: m_et_Accno serves Cheque, and the other five serve DD, Bank
	 * Deposit, Online Transfer, Credit card and Debit card. All six are bound to the same
	 * m_lstLoadBanks.
	 */
	AutoCompleteTextView m_et_Accno, m_etDDBank, m_etBDBank, m_etOTBank,
			m_etCCBank, m_etDCBank;
	LinearLayout ll_due, ll_payment;
	RadioGroup m_rG_PaymentMethods;
	EditText m_et_Banks, m_et_ChequeNo, m_et_ChequeDate;
	AppSettings m_appSettings;
	/**
	 * m_strCustAccountNo is set only when a drop-down entry is clicked and is cleared on every
	 * mode change. Validate needs it non-empty for every non-cash mode, so the user must pick
	 * again after switching modes.
	 */
	String m_strPartnerID = "", m_strAcademicYearID = "", m_strClassID = "",
			m_strOrgAccountNo = "", m_strCustAccountNo = "",
			m_strChequeDate = "";
	Typeface m_TypeFace;
	AlertClass m_alert;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	/**
	 * Filled together in onTaskComplete. Index i of m_lstLoadBanks (display label) and of
	 * m_lstLoadAccounts (account number) describe the same row. m_hshLoadBanksDetails maps each
	 * label to that row's full key/value map.
	 */
	ArrayList<String> m_lstLoadBanks, m_lstLoadAccounts;
	HashMap<String, String> m_hshMap;
	HashMap<String, HashMap<String, String>> m_hshLoadBanksDetails;
	/**
	 * Bounds for the cheque date picker, parsed from the FromDate and ToDate settings. Either one
	 * is null when its setting does not parse as "dd MMM yyyy".
	 */
	Date m_FromDate;
	Date m_ToDate;
	/**
	 * strModeofPay starts as "Cash". With that value, Validate passes and AccNo "0" is sent even
	 * if the radio group never fires.
	 */
	String strAdmissionNo, m_strDate, m_strPaidBy, m_strRemarks,
			strModeofPay = "Cash";
	List<FeePaymentItem> m_lstPaymentItems;
	String m_strAmount, m_strBank = "", m_strTotalAmount = "",
			m_strChequeNo = "";
	/**
	 * Maps a 1-based numeric month to its short English name via index month - 1.
	 */
	String months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	int m_nBackDaysRestriction = 0;

	// for Datepicker
	private int yy;
	/**
	 * Month is zero-based, as returned by Calendar.MONTH and as expected by DatePickerDialog.
	 */
	private int mm;
	private int dd;

	/**
	 * Builds the screen, reads the Intent extras and settings, and wires every listener. The bank
	 * data itself is loaded later, on demand.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_payment_screen);
		// Keeps the soft keyboard closed when the screen opens; the bank fields below also turn
		// keyboard input off.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("PAY");
		tv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Result code 0 is Activity.RESULT_CANCELED. The title, the menu icon and the back
				// key all leave with it, while the dues tab and the success dialog use RESULT_OK.
				setResult(0);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}

		});
		((ImageView) findViewById(R.id.menu))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						setResult(0);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);

					}

				});
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		TextView tv_name = (TextView) findViewById(R.id.tv_paymentName);
		m_et_Banks = (EditText) findViewById(R.id.et_Banks);
		m_et_Banks.setTypeface(m_TypeFace);
		m_et_Accno = (AutoCompleteTextView) findViewById(R.id.et_Account);
		m_et_Accno.setTypeface(m_TypeFace);
		m_et_ChequeNo = (EditText) findViewById(R.id.et_ChequeNo);
		m_et_ChequeNo.setTypeface(m_TypeFace);
		m_et_ChequeDate = (EditText) findViewById(R.id.et_ChequeDate);
		m_et_ChequeDate.setTypeface(m_TypeFace);

		TextView txt_amount = (TextView) findViewById(R.id.text_amount_paid);
		txt_amount.setTypeface(m_TypeFace);

		TextView txt_classsec = (TextView) findViewById(R.id.text_classsection);
		txt_classsec.setTypeface(m_TypeFace);

		// Expected extras: AdminName, AdminNo, Date, Paidby, Remarks and the ITEMS list, plus the
		// optional TotalAmount, ClassName and SectionName. When ITEMS is absent, m_lstPaymentItems
		// stays null and the pay button does nothing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tv_name.setText(bundle.getString("AdminName"));
			strAdmissionNo = bundle.getString("AdminNo");
			m_strDate = bundle.getString("Date");
			m_strPaidBy = bundle.getString("Paidby");
			m_strRemarks = bundle.getString("Remarks");
			m_lstPaymentItems = (ArrayList<FeePaymentItem>) getIntent()
					.getSerializableExtra("ITEMS");

			// Without TotalAmount, m_strTotalAmount stays "" and is still sent as Amount.
			if (bundle.containsKey("TotalAmount")) {
				m_strTotalAmount = bundle.getString("TotalAmount");
				txt_amount.setText("Total Amount " + m_strTotalAmount);
			} else
				txt_amount.setVisibility(View.GONE);

			if (bundle.containsKey("ClassName")
					&& bundle.containsKey("SectionName"))
				txt_classsec.setText(bundle.getString("ClassName") + " "
						+ bundle.getString("SectionName"));
			else
				txt_classsec.setVisibility(View.GONE);

			// Rewrites a slash date into the "dd MMM yyyy" form. For example, 12/3/YYYY splits
			// into three parts; month 3 picks months[2], "Mar", giving "12 Mar YYYY". The text is
			// left as is unless it splits into exactly three parts. A non-numeric month throws
			// NumberFormatException, and a month outside 1 to 12 goes past the array.
			if (m_strDate != null && !m_strDate.equalsIgnoreCase("")) {
				if (m_strDate.contains("/")) {
					String items[] = m_strDate.split("/");
					if (items != null && items.length == 3) {
						int nMonth = Integer.parseInt(items[1]);
						m_strDate = items[0] + " " + months[nMonth - 1]
								+ " " + items[2];
					}
				}
			}
		}

		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		// The manager reports back through this activity's onTaskComplete. It is also given
		// whatever the previous instance retained; getLastNonConfigurationInstance returns null
		// when nothing was retained.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// Parsed only when the setting is non-empty, otherwise it stays 0; a non-numeric value
		// throws NumberFormatException.
		String strRestriction = m_appSettings
				.getAppSetting("BACKDAYS_RESTRICTION");
		if (!strRestriction.equalsIgnoreCase(""))
			m_nBackDaysRestriction = Integer.parseInt(strRestriction);

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_FromDate = convertStringToDate(m_appSettings
				.getAppSetting("FromDate"));
		m_ToDate = convertStringToDate(m_appSettings.getAppSetting("ToDate"));

		// Empty lists are the signal for the radio listener and LoadBanks that the banks still
		// have to be fetched.
		m_lstLoadBanks = new ArrayList<String>();
		m_lstLoadAccounts = new ArrayList<String>();
		m_hshLoadBanksDetails = new HashMap<String, HashMap<String, String>>();

		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);

		// Gray marks the dues tab and the header colour marks this payment tab as the current one.
		// The payment tab's click handler below is therefore empty.
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.header_bg);

		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);

		TextView tv_payment_method = (TextView) findViewById(R.id.tv_payment_method);
		tv_payment_method.setTypeface(m_TypeFace);
		ll_due.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Leaving through the dues tab reports RESULT_OK, not 0, so the caller can tell
				// this exit apart from a cancel.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		ll_payment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		m_rG_PaymentMethods = (RadioGroup) findViewById(R.id.rG_PaymentMethods);
		// Every mode change first clears the bank, account, cheque number and date, so a value
		// chosen under one mode never carries into another. The switch then fixes the exact mode
		// string, which is both sent as ModeOfPayment and matched by Validate. It shows only that
		// mode's field.
		m_rG_PaymentMethods
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup paramRadioGroup,
							int paramInt) {
						int nRBID = m_rG_PaymentMethods
								.getCheckedRadioButtonId();
						RadioButton rB = (RadioButton) m_rG_PaymentMethods
								.findViewById(nRBID);
						// This radio label is overwritten by the constant in the matching case.
						// Only an id outside the switch would keep the label as the mode.
						strModeofPay = rB.getText().toString();
						if (rB.isChecked()) {
							m_strBank = "";
							m_strCustAccountNo = "";
							m_strChequeNo = "";
							m_strChequeDate = "";
							switch (nRBID) {
							case R.id.radio0_cash: {
								strModeofPay = "Cash";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								break;
							}
							case R.id.radio1_cheque: {
								strModeofPay = "Cheque";
								// The cheque fields are emptied because the pay button reads
								// m_strBank, m_strChequeNo and m_strChequeDate straight from their
								// text.
								m_et_ChequeNo.setText("");
								m_et_ChequeDate.setText("");
								m_et_Accno.setText("");
								m_et_Banks.setText("");
								m_et_ChequeNo.setVisibility(View.VISIBLE);
								m_et_ChequeDate.setVisibility(View.VISIBLE);
								m_et_Accno.setVisibility(View.VISIBLE);
								m_et_Banks.setVisibility(View.VISIBLE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								// The first non-cash selection triggers the load. One successful
								// load binds all six fields, and the list is then non-empty, so
								// later switches skip this call.
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0)
									LoadBanks();
								break;
							}
							case R.id.radio2_demandDraft: {
								strModeofPay = "DD";
								m_etDDBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.VISIBLE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0)
									LoadBanks();
								break;
							}
							// The radio id and the mode string differ here: radio3_Netbanking is
							// sent as "Bank Deposit".
							case R.id.radio3_Netbanking: {
								strModeofPay = "Bank Deposit";
								m_etBDBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.VISIBLE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0)
									LoadBanks();
								break;
							}
							// Likewise, radio4_DC_card is sent as "Online Transfer", while
							// radio4_DC below is the debit card mode.
							case R.id.radio4_DC_card: {
								strModeofPay = "Online Transfer";
								m_etOTBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.VISIBLE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0)
									LoadBanks();
								break;
							}
							case R.id.radio4_CC: {
								m_etCCBank.setText("");
								strModeofPay = "Creditcard";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.VISIBLE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0)
									LoadBanks();
								break;
							}
							case R.id.radio4_DC: {
								m_etDCBank.setText("");
								strModeofPay = "Debitcard";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.VISIBLE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0)
									LoadBanks();
								break;
							}
							}
						}
					}

				});
		Button btn_paymethod = (Button) findViewById(R.id.btn_paymethod);
		btn_paymethod.setTypeface(m_TypeFace);
		btn_paymethod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The network is checked first. With no payment items the click does nothing, and
				// no message is shown.
				if (NetWorkStatus.getNetWorkStatus()) {
					if (m_lstPaymentItems != null
							&& m_lstPaymentItems.size() > 0) {
						// The cheque fields are read for every mode. Only the Cheque branch of
						// Validate requires them.
						m_strBank = m_et_Banks.getText().toString();
						m_strChequeNo = m_et_ChequeNo.getText().toString();
						m_strChequeDate = m_et_ChequeDate.getText().toString();
						if (Validate()) {
							String strDateofPay = "";
							// Turns the picker's "d-M-yyyy" text into "dd MMM yyyy"; for example
							// "5-3-YYYY" becomes "05 Mar YYYY". Empty or unparseable text throws
							// inside the try. strDateofPay then stays "" and the raw text is kept.
							try {
								SimpleDateFormat df1 = new SimpleDateFormat(
										"dd-MM-yyyy", Locale.ENGLISH);
								SimpleDateFormat df2 = new SimpleDateFormat(
										"dd MMM yyyy", Locale.ENGLISH);
								Date parsedDate = df1.parse(m_strChequeDate);
								strDateofPay = df2.format(parsedDate);
							} catch (Exception e) {
							}

							if (strDateofPay != null
									&& !strDateofPay.equalsIgnoreCase(""))
								m_strChequeDate = strDateofPay;

							// For cheques, the Remarks from the Intent are replaced with the
							// cheque number, date and bank. Every other mode sends the Remarks it
							// was given.
							if (strModeofPay.equalsIgnoreCase("Cheque")) {
								m_strRemarks = "Cheque No:" + m_strChequeNo
										+ " Date: " + m_strChequeDate
										+ " Bank Name: " + m_strBank;
							}

							// Request fields for the save call. Status is always sent as
							// "Pending", and AdminUserId comes from the USERNAME setting.
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("admissionno", strAdmissionNo);
							hashMap.put("DateOfPayment", m_strDate);
							hashMap.put("Feeheadidueidpayingamount",
									GenerateFeeHead());
							hashMap.put("Amount", m_strTotalAmount);
							hashMap.put("PaidBy", m_strPaidBy);
							hashMap.put("ModeOfPayment", strModeofPay);
							hashMap.put("Remarks", m_strRemarks);
							hashMap.put("Status", "Pending");
							hashMap.put("AcademicYearID", m_strAcademicYearID);
							hashMap.put("PartnerID", m_strPartnerID);
							hashMap.put("AdminUserId",
									m_appSettings.getAppSetting("USERNAME"));
							// Cash has no account selection, so the account is sent as "0". All
							// other modes send the "Acc_Number-label" string built by a drop-down
							// click.
							if (strModeofPay.equalsIgnoreCase("Cash"))
								hashMap.put("AccNo", "0");
							else
								hashMap.put("AccNo", m_strCustAccountNo);

							// The parameters are the map's standard "{key=value, key=value}" text,
							// whose field order follows hashing rather than insertion.
							String strParameters = hashMap.toString() + "~";
							if (strParameters.endsWith("~")) {
								strParameters = strParameters.substring(0,
										strParameters.length() - 1);
							}

							// Task details are the case code, the endpoint URL taken from the
							// SettingURL setting, and the parameter text. The "36" matches the
							// save branch of onTaskComplete.
							String[] strDetails = { "36",
									m_appSettings.getAppSetting("SettingURL")
											+ "SaveFeePaymentDetails/?",
									strParameters };

							setupTask(strDetails);
						} else
							ShowToast("Please Enter Required Fields");
					}
				} else
					m_alert.ShowToast(getString(R.string.netwrk_alert));
			}

		});
		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_payment.setTypeface(m_TypeFace);

		tv_name.setTypeface(m_TypeFace);
		((RadioButton) findViewById(R.id.radio0_cash)).setTypeface(m_TypeFace);
		((RadioButton) findViewById(R.id.radio1_cheque))
				.setTypeface(m_TypeFace);
		((RadioButton) findViewById(R.id.radio2_demandDraft))
				.setTypeface(m_TypeFace);
		((RadioButton) findViewById(R.id.radio3_Netbanking))
				.setTypeface(m_TypeFace);
		((RadioButton) findViewById(R.id.radio4_DC_card))
				.setTypeface(m_TypeFace);
		((RadioButton) findViewById(R.id.radio4_CC)).setTypeface(m_TypeFace);
		((RadioButton) findViewById(R.id.radio4_DC)).setTypeface(m_TypeFace);
		// for datepicker
		Calendar c = Calendar.getInstance();
		yy = c.get(Calendar.YEAR);
		mm = c.get(Calendar.MONTH);
		dd = c.get(Calendar.DAY_OF_MONTH);

		// Each touch opens a picker that starts at today and is limited to m_FromDate to m_ToDate.
		// The field is disabled while the picker is open, because a disabled view does not get
		// touch events; without that, the rest of the same gesture would open more dialogs.
		// Dismissing re-enables it.
		m_et_ChequeDate.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					Calendar c = Calendar.getInstance();
					yy = c.get(Calendar.YEAR);
					mm = c.get(Calendar.MONTH);
					dd = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog datePickerDialog = new DatePickerDialog(FeePayment.this, datePickerListener, yy, mm,
							dd);
					c = Calendar.getInstance();
					long minDate = m_FromDate.getTime();
					long maxDate = m_ToDate.getTime();
					datePickerDialog.getDatePicker().setMinDate(minDate);
					datePickerDialog.getDatePicker().setMaxDate(maxDate);
					m_et_ChequeDate.setEnabled(false);
					datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							m_et_ChequeDate.setEnabled(true);
						}
					});
					datePickerDialog.show();
				// Returning false lets the EditText handle the touch normally as well.
				return false;
			}

			
		});
		// These five fields are looked up only at the end of onCreate. The radio listener and the
		// View*Banks methods use them, which works because those run only after onCreate returns.
		m_etDDBank = (AutoCompleteTextView) findViewById(R.id.ddet_Account);
		m_etBDBank = (AutoCompleteTextView) findViewById(R.id.bdet_Account);
		m_etOTBank = (AutoCompleteTextView) findViewById(R.id.otet_Account);
		m_etCCBank = (AutoCompleteTextView) findViewById(R.id.auto_cc);
		m_etDCBank = (AutoCompleteTextView) findViewById(R.id.auto_dc);
	}

	/**
	 * Parses "dd MMM yyyy" with English month names. Any failure, including a null argument, is
	 * printed and yields null.
	 */
	public Date convertStringToDate(String date) {
		DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Date startDate;
		try {
			startDate = dateFormat.parse(date);

			return startDate;
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}

	/**
	 * Joins the items as "headID-dueID-paidAmount" separated by "$". For example, items (4,17,500)
	 * and (6,18,250) give "4-17-500$6-18-250". An empty list gives "". The pay button calls it
	 * only after checking the list is non-empty.
	 */
	public String GenerateFeeHead() {
		String strFeeHeads = "";
		for (int nIndex = 0; nIndex < m_lstPaymentItems.size(); nIndex++) {
			FeePaymentItem objItem = m_lstPaymentItems.get(nIndex);
			strFeeHeads += objItem.getHeadID() + "-" + objItem.getFeeDueID()
					+ "-" + objItem.getPaidAmount() + "$";
		}
		if (strFeeHeads.endsWith("$")) {
			strFeeHeads = strFeeHeads.substring(0, strFeeHeads.length() - 1);
		}
		return strFeeHeads;
	}

	/**
	 * Builds the same bounded picker as the touch listener, but starts from the stored yy, mm and
	 * dd instead of today.
	 */
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				datePickerListener, yy, mm, dd);
		Calendar c = Calendar.getInstance();
		long minDate = m_FromDate.getTime();
		long maxDate = m_ToDate.getTime();
		datePickerDialog.getDatePicker().setMinDate(minDate);
		datePickerDialog.getDatePicker().setMaxDate(maxDate);
		return datePickerDialog;
	}

	/**
	 * Writes the chosen date as "d-M-yyyy", adding 1 because DatePicker months are zero-based. Day
	 * 5 with selectedMonth 2 becomes "5-3-YYYY", the form the pay button parses with "dd-MM-yyyy".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			m_et_ChequeDate.setEnabled(true);
			m_et_ChequeDate.setText(selectedDay + "-" + (selectedMonth + 1)
					+ "-" + selectedYear);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bol = false;
		// Back finishes with result 0 and the slide animation. Every other key returns false
		// without reaching super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0);

			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			bol = super.onKeyDown(keyCode, event);
		}
		return bol;
	}

	/**
	 * Cash always passes. Cheque needs an account, a bank, a cheque number and a date. The other
	 * five modes need only a selected account. Any other mode string fails.
	 */
	public boolean Validate() {
		if (strModeofPay.equalsIgnoreCase("Cash")) {
			return true;
		} else if (strModeofPay.equalsIgnoreCase("Cheque")) {
			if (!m_strCustAccountNo.equalsIgnoreCase("")
					&& !m_strBank.equalsIgnoreCase("")
					&& !m_strChequeNo.equalsIgnoreCase("")
					&& !m_strChequeDate.equalsIgnoreCase("")) {
				return true;
			} else {
				return false;
			}
		} else if (strModeofPay.equalsIgnoreCase("DD")
				|| strModeofPay.equalsIgnoreCase("Bank Deposit")
				|| strModeofPay.equalsIgnoreCase("Online Transfer")
				|| strModeofPay.equalsIgnoreCase("Creditcard")
				|| strModeofPay.equalsIgnoreCase("Debitcard")) {
			if (!m_strCustAccountNo.equalsIgnoreCase(""))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Once banks are cached, this rebinds all six fields without a request. Otherwise it starts
	 * task "35" with only the PartnerID and binds the fields when onTaskComplete runs.
	 */
	public void LoadBanks() {
		if (m_lstLoadBanks.size() > 0) {
			ViewBanks();
			ViewDDBanks();
			ViewBDBanks();
			ViewOTBanks();
			ViewCCBanks();
			ViewDCBanks();
		} else {
			if (NetWorkStatus.getNetWorkStatus()) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("PartnerID", m_strPartnerID);

				String[] strDetails = { "35",
						m_appSettings.getAppSetting("SettingURL")
								+ "LoadBanks/?", hashMap.toString() };
				setupTask(strDetails);
			} else
				m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	public void setupTask(String[] strDetails) {
		// The manager is reset before the new KYCTask is handed over; m_task keeps the most recent
		// task.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strDetails);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * A cancelled task only shows a toast. Otherwise the reply is normalised, and an empty reply
	 * ends the method silently.
	 */
	@Override
    public void onTaskComplete(TaskBase<?, ?> result) {
		if (result.isCancelled())
			ShowToast(getString(R.string.task_cancelled));
		else {
			try {
				int nCase = ((KYCTask) result).m_nCase;
				Object obj = result.get();
				JSONObject json = null;
				String str_JSON = m_appSettings
						.convertStandardJSONString(obj.toString());
				if (str_JSON.equalsIgnoreCase(null) || str_JSON.equalsIgnoreCase(""))
					return;
				else if (!m_appSettings.isJSONValid(str_JSON)) {
					if (nCase == 36)// for save fee details
						showAlert("Success", str_JSON);
					else
						m_alert.showAlert("Alert", str_JSON);
					return;
				}
				json = new JSONObject(str_JSON);
				if (nCase == 35) {
					// The three collections are cleared first, so a reload replaces the list
					// instead of appending to it.
					m_lstLoadBanks.clear();
					m_lstLoadAccounts.clear();
					m_hshLoadBanksDetails.clear();
					JSONArray jsonArrBanks = json.getJSONArray("Table1");

					for (int nIndex = 0; nIndex < jsonArrBanks.length(); nIndex++) {
						// Each row of Table1 is copied key by key into its own map; getString
						// turns non-string values into text.
						m_hshMap = new HashMap<String, String>();
						JSONObject json1 = jsonArrBanks.getJSONObject(nIndex);
						@SuppressWarnings("rawtypes")
						Iterator it1 = json1.keys();
						while (it1.hasNext()) {
							String keyName = (String) it1.next();
							String vale = (String) json1.getString(keyName);
							m_hshMap.put(keyName, vale);
						}

						// The label is the text after the last "-" of BankDetails, so "A-B-C"
						// becomes "C". If "C" is already present and this row's Acc_Number is 991,
						// the label becomes "C (991)".
						String strBank = json1.getString("BankDetails");

						if (strBank.contains("-")) {
							strBank = strBank.substring(strBank
									.lastIndexOf("-") + 1);
						}

						// a second account at the same bank is told apart by its number
						if (m_hshLoadBanksDetails.containsKey(strBank))
							strBank = strBank + " (" + json1.getString("Acc_Number") + ")";
						// Label and account number are appended at the same index, and the label
						// keys the row's full map.
						m_lstLoadBanks.add(strBank);
						m_lstLoadAccounts.add(json1.getString("Acc_Number"));
						m_hshLoadBanksDetails.put(strBank, m_hshMap);

					}
					if (m_lstLoadBanks.size() > 0) {
						ViewBanks();
						ViewDDBanks();
						ViewBDBanks();
						ViewOTBanks();
						ViewCCBanks();
						ViewDCBanks();
					} else
						Toast.makeText(FeePayment.this,
								"No Banks are available for Payment",
								Toast.LENGTH_SHORT).show();
				}
				else if (nCase == 36) {// for submiting details
					// Each status row is made readable before it is shown. For example,
					// "receiptnumber-57" becomes "Receipt Number - 57". Each row opens its own
					// dialog, and that dialog's OK finishes the screen.
					JSONArray jsonArrDetails = json.getJSONArray("Table1");
					for (int nIndex = 0; nIndex < jsonArrDetails.length(); nIndex++) {

						JSONObject json1 = null;

						json1 = jsonArrDetails.getJSONObject(nIndex);
						String strStatus = json1.getString("Status");
						if (strStatus.contains("receiptnumber"))
							strStatus = strStatus.replace("receiptnumber",
									"Receipt Number");
						if (strStatus.contains("-"))
							strStatus = strStatus.replace("-", " - ");
						showAlert("Success", strStatus);
					}

				}

			} catch (Exception e) {
				// Errors such as a missing Table1 are only printed; the user sees no message.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The adapter wraps m_lstLoadBanks itself. TYPE_NULL keeps the keyboard away, so the field
	 * acts as a picker, and touching it opens the full list.
	 */
	private void ViewBanks() {
		ArrayAdapter<String> arrData = new ArrayAdapter<String>(FeePayment.this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_et_Accno.setThreshold(1);// Will start working from first
									// character
		m_et_Accno.setSingleLine();
		m_et_Accno.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_et_Accno.setAdapter(arrData);
		m_et_Accno.setTypeface(m_TypeFace);
		m_et_Accno.setTextColor(R.color.black);
		m_et_Accno.setInputType(InputType.TYPE_NULL);
		m_et_Accno.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_et_Accno.showDropDown();
				return false;
			}
		});
		// Once user clicks item in list do below
		m_et_Accno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// The clicked label is the key into m_hshLoadBanksDetails. Both account strings
				// become "Acc_Number-label", for example "991-C (991)", and that is the value sent
				// as AccNo.
				String str_Branch = (String) l.getItemAtPosition(position);
				HashMap<String, String> hshMap = m_hshLoadBanksDetails
						.get(str_Branch);
				m_strOrgAccountNo = hshMap.get("Acc_Number") + "-"
						+ str_Branch;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding and selection handling as ViewBanks, for the demand draft field.
	 */
	private void ViewDDBanks() {
		ArrayAdapter<String> arrData = new ArrayAdapter<String>(FeePayment.this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_etDDBank.setThreshold(1);// Will start working from first character
		m_etDDBank.setSingleLine();
		m_etDDBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etDDBank.setAdapter(arrData);
		m_etDDBank.setTypeface(m_TypeFace);
		m_etDDBank.setTextColor(R.color.black);
		m_etDDBank.setInputType(InputType.TYPE_NULL);
		m_etDDBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_etDDBank.showDropDown();
				return false;
			}
		});
		// Once user clicks item in list do below
		m_etDDBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				String str_Branch = (String) l.getItemAtPosition(position);
				HashMap<String, String> hshMap = m_hshLoadBanksDetails
						.get(str_Branch);
				m_strOrgAccountNo = hshMap.get("Acc_Number") + "-"
						+ str_Branch;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding and selection handling as ViewBanks, for the bank deposit field.
	 */
	private void ViewBDBanks() {
		ArrayAdapter<String> arrData = new ArrayAdapter<String>(FeePayment.this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_etBDBank.setThreshold(1);// Will start working from first character
		m_etBDBank.setSingleLine();
		m_etBDBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etBDBank.setAdapter(arrData);
		m_etBDBank.setTypeface(m_TypeFace);
		m_etBDBank.setTextColor(R.color.black);
		m_etBDBank.setInputType(InputType.TYPE_NULL);
		m_etBDBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_etBDBank.showDropDown();
				return false;
			}
		});
		// Once user clicks item in list do below
		m_etBDBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				String str_Branch = (String) l.getItemAtPosition(position);
				HashMap<String, String> hshMap = m_hshLoadBanksDetails
						.get(str_Branch);
				m_strOrgAccountNo = hshMap.get("Acc_Number") + "-"
						+ str_Branch;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding and selection handling as ViewBanks, for the online transfer field.
	 */
	private void ViewOTBanks() {
		ArrayAdapter<String> arrData = new ArrayAdapter<String>(FeePayment.this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_etOTBank.setThreshold(1);// Will start working from first character
		m_etOTBank.setSingleLine();
		m_etOTBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etOTBank.setAdapter(arrData);
		m_etOTBank.setTypeface(m_TypeFace);
		m_etOTBank.setTextColor(R.color.black);
		m_etOTBank.setInputType(InputType.TYPE_NULL);
		m_etOTBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_etOTBank.showDropDown();
				return false;
			}
		});
		// Once user clicks item in list do below
		m_etOTBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				String str_Branch = (String) l.getItemAtPosition(position);
				HashMap<String, String> hshMap = m_hshLoadBanksDetails
						.get(str_Branch);
				m_strOrgAccountNo = hshMap.get("Acc_Number") + "-"
						+ str_Branch;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding and selection handling as ViewBanks, for the credit card field.
	 */
	private void ViewCCBanks() {
		ArrayAdapter<String> arrData = new ArrayAdapter<String>(FeePayment.this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_etCCBank.setThreshold(1);// Will start working from first character
		m_etCCBank.setSingleLine();
		m_etCCBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etCCBank.setAdapter(arrData);
		m_etCCBank.setTypeface(m_TypeFace);
		m_etCCBank.setTextColor(R.color.black);
		m_etCCBank.setInputType(InputType.TYPE_NULL);
		m_etCCBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_etCCBank.showDropDown();
				return false;
			}
		});
		// Once user clicks item in list do below
		m_etCCBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				String str_Branch = (String) l.getItemAtPosition(position);
				HashMap<String, String> hshMap = m_hshLoadBanksDetails
						.get(str_Branch);
				m_strOrgAccountNo = hshMap.get("Acc_Number") + "-"
						+ str_Branch;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding and selection handling as ViewBanks, for the debit card field.
	 */
	private void ViewDCBanks() {
		ArrayAdapter<String> arrData = new ArrayAdapter<String>(FeePayment.this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_etDCBank.setThreshold(1);// Will start working from first character
		m_etDCBank.setSingleLine();
		m_etDCBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etDCBank.setAdapter(arrData);
		m_etDCBank.setTypeface(m_TypeFace);
		m_etDCBank.setTextColor(R.color.black);
		m_etDCBank.setInputType(InputType.TYPE_NULL);
		m_etDCBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_etDCBank.showDropDown();
				return false;
			}
		});
		// Once user clicks item in list do below
		m_etDCBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				String str_Branch = (String) l.getItemAtPosition(position);
				HashMap<String, String> hshMap = m_hshLoadBanksDetails
						.get(str_Branch);
				m_strOrgAccountNo = hshMap.get("Acc_Number") + "-"
						+ str_Branch;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Replaces any message that looks like an XML or HTML page, or contains "resolve" or "host"
	 * anywhere, with a generic server message. This check is plain substring matching, so an
	 * ordinary message containing "host" is replaced too.
	 */
	public void showAlert(String strhead, String strMessage) {
		if (strMessage.contains("<?xml")
				|| strMessage.contains("<?xml version")) {
			strMessage = "Server Problem! try later";
		}
		if (strMessage.contains("resolve") || strMessage.contains("host")) {
			strMessage = "Server Problem! try later";
		}
		if (strMessage.contains("<!DOCTYPE html")) {
			strMessage = "Server Problem! try later";
		}

		// The dialog cannot be cancelled by back or by an outside touch, so OK is the only way
		// out.
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View currentFocus = inflater.inflate(R.layout.custom_alert, null,
				false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(currentFocus);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));

		TextView txt_head = (TextView) dialog.findViewById(R.id.textView3);
		TextView txt_message = (TextView) dialog.findViewById(R.id.textView1);
		TextView txt_ok = (TextView) dialog.findViewById(R.id.textView2);

		txt_head.setText(strhead);
		// The heading is set but hidden, so only the message and OK are visible.
		txt_head.setVisibility(View.GONE);
		txt_head.setTypeface(m_TypeFace);
		txt_message.setText(strMessage);
		txt_message.setTypeface(m_TypeFace);
		txt_ok.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		txt_ok.setTypeface(m_TypeFace);
		txt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				// Every OK returns RESULT_OK with PAY=true and finishes, including when the
				// message was a non-JSON save reply.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("PAY", true);
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		dialog.show();
	}

	/**
	 * Short toast used for the cancelled-task and missing-fields messages.
	 */
	public void ShowToast(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
}
