/*
 * Drives a fee screen with two tabs: a dues tab that lists what each student of a chosen class and
 * section owes, and a payments tab that finds one student by admission number or by class, section
 * and name, then takes an amount for each fee head. Each server call is built as a string array of
 * a case code, an endpoint URL and a map string, started through setupTask, and its JSON reply
 * comes back to onTaskComplete, which branches on the same code to fill lists and dropdowns. The
 * dropdowns chain: classes load sections, sections load student names or class-wise dues, and
 * picking a student loads that student's fee rows. The class, section, name and admission number
 * are held in shared string fields, so each must be set before the request or intent that reads
 * it. Entered amounts are checked against the due amount carried in each fee head, totalled, and
 * handed to a payment activity whose result rebuilds or resets the screen.
 */
package com.zenvotec.unicampus.accord.fee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.fee.FeePayment;
import com.zenvotec.unicampus.fee.FeePaymentItem;
import com.zenvotec.unicampus.fee.MyFeedapter;
import com.zenvotec.unicampus.fee.PaymentHistory;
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
 * Implements ITaskCompleteListener so the AsyncTaskManager built in onCreate, which receives this
 * activity twice, can report each finished request back to onTaskComplete.
 */
public class FeeModule extends Activity implements ITaskCompleteListener {

	DrawerGarment mDrawerGarment;
	ListView listview_fee;
	private TextView tv_amountNO;
	private TextView m_tv_AdminName;
	private TextView m_tv_AdminNo;
	TextView tv_paymentmethodName;

	TextView tv_paymnt_AdminNo;
	Button m_btnSearch;
	EditText m_etAdminNo;

	Typeface m_TypeFace;

	AlertClass m_alert;
	AppSettings m_appSettings;
	KYCTask m_task;
	MyFeedapter listviewadapter;
	AsyncTaskManager mAsyncTaskManager = null;

	/**
	 * Day, month and year of today, refreshed whenever the payment date field is reset; mm is
	 * zero-based as Calendar returns it, so every display adds one to it.
	 */
	private int dd;
	private int mm;
	private int yy;

	LinearLayout ll_PayList;
	ScrollView m_ScrollView;
	FeePaymentItem m_feeItem;
	PayListAdapter m_PaymentAdapter;
	/**
	 * Text of the amount field edited last, stored by afterTextChanged and read when any amount
	 * field loses focus.
	 */
	String amount = "";

	/**
	 * Scratch arrays for splitting a fee head on its colon and the due amount on its decimal
	 * point; as activity fields they are overwritten by each row built and each keystroke.
	 */
	String[] data;
	String[] dat;

	AutoCompleteTextView m_autoClass;
	AutoCompleteTextView m_autoSection;
	AutoCompleteTextView m_autoName;

	AutoCompleteTextView m_autoDueClass;
	AutoCompleteTextView m_autoDueSection;

	List<String> m_lstClassItems;
	List<String> m_lstSectionItems;
	List<String> m_lstNames;
	/**
	 * Each entry is TotalAmount, FeeFor, HeadID and FeeDueID joined by colons; only its size is
	 * tested, to decide whether the row list is built.
	 */
	List<String> m_lstPaymentHistory;
	/**
	 * Rows of FeeHeadName, AmtPaid, PaymentDate and TotalAmountDue joined by colons, filled by the
	 * case 37 reply and split back into four parts by PaymentAdapter.
	 */
	List<String> m_lstFinalPaymentHistory;

	List<String> m_LstUserModules;

	/**
	 * Fee rows of the student being paid, in the same order as the views added to ll_PayList;
	 * GetTotalAmount and the text watchers pair a field with an item by this position.
	 */
	List<FeePaymentItem> m_lstPaymentItems;
	ArrayList<FeePaymentItem> m_lstPaidItems;

	HashMap<String, String> m_hshMap;
	HashMap<String, String> m_hshClassMap = null;
	HashMap<String, String> m_hshNames;
	/**
	 * Full JSON row of each class keyed by class name; a later row with the same name replaces the
	 * earlier one while the name list keeps a single entry.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems;
	HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	/**
	 * Full JSON row of each student keyed by student name, so two students with the same name
	 * resolve to the row stored last.
	 */
	HashMap<String, HashMap<String, String>> m_lstNameAllItems;
	HashMap<String, String> m_hshValues;

	/**
	 * Holds the row of the picked section, but the name dropdown reuses it for the picked
	 * student's row, so it reflects whichever of the two was picked last.
	 */
	HashMap<String, String> m_hshSectionMap;
	String strSectionName = "";
	String strDueSectionName = "";
	String strClassname = "";
	String strName = "";
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	String strClassID = "";
	String strDueClassID = "";
	String strAdmissionNo = "";
	String strDueAdmissionNo = "";
	/**
	 * Class-wise dues, one row per student keyed by admission number, so a repeated admission
	 * number keeps only the later row.
	 */
	HashMap<String, HashMap<String, String>> m_lstFeeAllItems;
	HashMap<String, HashMap<String, String>> m_hshLoadBanksDetails;
	private ArrayList<String> m_lstLoadBanks;
	private ArrayList<String> m_lstLoadAccountNos;
	private HashMap<String, String> m_hshClassWiseFeeDues;
	private HashMap<String, String> m_hshBankMap;
	private String strPaymentStatus;
	String strBank = "";
	String strAccountNo = "";

	/**
	 * Table1 array of the last case 34 reply, kept so onActivityResult can rebuild the fee rows
	 * without another request.
	 */
	JSONArray m_JsonArr;

	private LinearLayout ll_paymentMethods;
	private LinearLayout ll_fees;

	private LinearLayout ll_finalpayment;
	LinearLayout ll_Payments;
	LinearLayout ll_due;
	LinearLayout ll_payment;

	LinearLayout ll_paymentHistory;

	/* Cash, Demand Draft Cheque */
	private RadioGroup m_rG_PaymentMethods;
	private EditText m_et_ChequeNo;
	private AutoCompleteTextView m_et_Banks;
	private AutoCompleteTextView m_et_acntNo;
	EditText m_et_Paidby;
	EditText m_et_Remarks;

	private EditText et_pay_date;

	/**
	 * True only while the cash option is checked; it makes the save request send account number 0.
	 */
	boolean m_bCash = false;
	protected String strModeofPay = "";
	/**
	 * Chooses which section dropdown the next case 26 reply fills: false sends it to the
	 * payments-tab dropdown, true to the dues-tab one.
	 */
	private boolean m_bFee = false;

	/**
	 * Due text copied from the clicked dues row and sent as Amount when the payment method is
	 * saved; it stays 0 until a row is clicked.
	 */
	String m_strAmount = "0";
	String m_strDueAmount = "";

	private TextView tv_totAmnt;
	private TextView tv_totDue;

	private TextView tv_title;

	String m_strPaidBy = "";
	String m_strRemarks = "";

	LinearLayout ll_layout1;
	LinearLayout ll_layout2;
	/**
	 * Set once DueClassValues has built the dues-tab class dropdown; while it is false, each case
	 * 38 reply requests the classes again.
	 */
	boolean bFeeFilled = false;
	/**
	 * Running sum of entered amounts, shown in tv_amountNO and passed to FeePayment as text.
	 */
	double nTotalAmount = 0;
	/**
	 * Payment date sent to the server as day/month/year without zero padding, with the month
	 * counted from one.
	 */
	String m_strDate;

	private int nYear;
	private int nMonth;
	private int nDay;
	Date m_FromDate;
	Date m_ToDate;

	/**
	 * Characters allowed in the amount field of the row being built: the length of the
	 * whole-number part of its due amount.
	 */
	int nInputLength = 0;
	/**
	 * Due amount parsed from the fee head of the field edited last, used as the upper bound for
	 * the value typed into it.
	 */
	double dEnteredAmount = 0;

	/**
	 * Sum of the amounts after the colon in TotalAmount over the non-pending rows of the last case
	 * 34 reply; passed to PaymentHistory with two decimals.
	 */
	double m_DueAmount = 0;
	/**
	 * Days before today that the payment date may go back; zero makes the FromDate setting the
	 * earliest selectable date instead.
	 */
	int m_nBackDaysRestriction = 0;
	String m_strUserName = "";

	/**
	 * Set to 1 whenever the dues layout is shown and to 2 whenever the payments layout is shown.
	 */
	int nLayoutId;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the platform throws when
		// the window feature is changed afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_module);
		tv_title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		tv_title.setText("FEE DUES");
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands any object retained across a configuration change by a previous instance to the
		// task manager.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_lstLoadBanks = new ArrayList<String>();
		m_lstLoadAccountNos = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstClassItems = new ArrayList<String>();
		m_lstNames = new ArrayList<String>();
		m_lstPaymentHistory = new ArrayList<String>();
		m_lstFinalPaymentHistory = new ArrayList<String>();
		m_hshLoadBanksDetails = new HashMap<String, HashMap<String, String>>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstNameAllItems = new HashMap<String, HashMap<String, String>>();
		// Stored settings read once here and reused by every request this screen builds later.
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_lstFeeAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstPaymentItems = new ArrayList<FeePaymentItem>();
		m_lstPaidItems = new ArrayList<FeePaymentItem>();
		m_TypeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Light_1.ttf");
		ll_finalpayment = (LinearLayout) findViewById(R.id.ll_finalpayment);
		ll_paymentMethods = (LinearLayout) findViewById(R.id.ll_paymentMethods);
		ll_Payments = (LinearLayout) findViewById(R.id.lL_Payements);
		ll_paymentHistory = (LinearLayout) findViewById(R.id.ll_paymentHistory);
		ll_layout1 = (LinearLayout) findViewById(R.id.ll_layout1);
		ll_layout2 = (LinearLayout) findViewById(R.id.ll_layout2);
		ll_fees = (LinearLayout) findViewById(R.id.ll_fees);
		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		ll_due.setBackgroundResource(R.color.header_bg);
		ll_payment.setBackgroundResource(R.color.gray);
		m_tv_AdminName = (TextView) findViewById(R.id.tv_AdminName);
		m_tv_AdminNo = (TextView) findViewById(R.id.tv_AdminNumber);
		m_et_Banks = (AutoCompleteTextView) findViewById(R.id.et_Banks);
		m_et_ChequeNo = (EditText) findViewById(R.id.et_ChequeNo);
		m_et_acntNo = (AutoCompleteTextView) findViewById(R.id.et_acntNo);

		// Today's date in the day/month/year form the requests use; Calendar months start at zero,
		// so a MONTH of 0 is sent as 1.
		final Calendar c = Calendar.getInstance();
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);
		m_strDate = String.valueOf(nDay + "/" +(nMonth + 1)+ "/"+nYear);

		// Starts the classes request (case 25) immediately; its reply builds both the payments-tab
		// and the dues-tab class dropdowns.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetClasses(m_strPartnerID);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		// Both bounds must parse as dd MMM yyyy with English month abbreviations, because the date
		// pickers call getTime on them when they open.
		m_FromDate = convertStringToDate((m_appSettings
				.getAppSetting("FromDate")));
		m_ToDate = convertStringToDate((m_appSettings
				.getAppSetting("ToDate")));
		// An empty setting keeps the restriction at zero; any other value must be an integer, or
		// parseInt throws and onCreate stops here.
		String strDays = m_appSettings.getAppSetting("Fee_Daysrestriction");
		if (!strDays.equalsIgnoreCase("")) {
			m_nBackDaysRestriction = Integer.parseInt(strDays);
		}

		// Must run before the lines below and before any listener fires, since it finds
		// tv_amountNO, the paid-by and remarks fields and the total views they update.
		initialize();

		tv_paymentmethodName = (TextView) findViewById(R.id.tv_paymentmethodName);
		tv_paymentmethodName.setTypeface(m_TypeFace);
		m_etAdminNo = (EditText) findViewById(R.id.et_adminNo);
		m_etAdminNo.setTypeface(m_TypeFace);

		// The screen opens on the payments tab: only the search layout is visible and the payments
		// header is highlighted in green.
		tv_title.setText("PAYMENTS");
		ll_fees.setVisibility(View.GONE);
		ll_layout1.setVisibility(View.VISIBLE);
		ll_layout2.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.VISIBLE);
		ll_paymentHistory.setVisibility(View.GONE);
		nLayoutId = 2;

		ll_paymentMethods.setVisibility(View.GONE);
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);
		// Switching to the dues tab clears the chosen student, fee rows and total so values from a
		// previous payment search are not carried into the dues view.
		ll_due.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nTotalAmount = 0;
				if (tv_amountNO != null) {
					tv_amountNO.setText("0.0");
				}
				tv_title.setText("FEE DUES");
				nLayoutId = 1;
				if (m_autoDueClass != null) {
					m_autoDueClass.setText("");
				}
				if (m_autoDueSection != null) {
					m_autoDueSection.setText("");
				}
				strName = "";
				strClassname = "";
				strSectionName = "";

				strAdmissionNo = "";

				if (m_lstPaymentHistory != null) {
					m_lstPaymentHistory.clear();
				}
				if (m_lstPaymentItems != null) {
					m_lstPaymentItems.clear();
				}
				if (listview_fee != null) {
					listview_fee.setVisibility(View.GONE);
				}

				ll_fees.setVisibility(View.VISIBLE);
				ll_layout1.setVisibility(View.GONE);
				ll_layout2.setVisibility(View.GONE);
				ll_Payments.setVisibility(View.GONE);
				ll_paymentHistory.setVisibility(View.GONE);
				ll_paymentMethods.setVisibility(View.GONE);
				ll_due.setBackgroundResource(R.color.green);
				ll_payment.setBackgroundResource(R.color.gray);
				ll_finalpayment.setVisibility(View.GONE);

			}
		});
		ll_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadPaymentsTab();
			}
		});

		m_btnSearch = (Button) findViewById(R.id.btn_paymentSearch);
		m_btnSearch.setTypeface(m_TypeFace);
		// A typed admission number takes priority; with none, both a class and a section must have
		// been chosen, and the search shows class-wise dues instead.
		m_btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strAdmissionNo = m_etAdminNo.getText().toString().trim();
				if (!strAdmissionNo.equalsIgnoreCase("")) {

					if (NetWorkStatus.getNetWorkStatus()) {
						LoadPaymentDetailsByAdmNo(m_etAdminNo.getText()
								.toString().trim());

					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}

				} else {
					if (!strClassname.equalsIgnoreCase("")
							&& !strSectionName.equalsIgnoreCase("")) {
						if (NetWorkStatus.getNetWorkStatus()) {
							ll_fees.setVisibility(View.VISIBLE);
							ll_layout1.setVisibility(View.GONE);
							ll_Payments.setVisibility(View.GONE);
							ll_paymentHistory.setVisibility(View.GONE);
							m_bFee = true;
							nLayoutId = 1;
							ll_due.setBackgroundResource(R.color.header_bg);
							ll_payment.setBackgroundResource(R.color.gray);
							if (listview_fee != null) {
								listview_fee.setVisibility(View.GONE);
							}
							// strClassID comes from the payments-tab class dropdown and SectionId
							// from m_hshSectionMap, so both must have been picked before this
							// request is built.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ClassId", strClassID);
							map.put("SectionId", m_hshSectionMap.get("SectionId"));
							map.put("PartnerID", m_strPartnerID);
							map.put("AcademicYearID", m_strAcademicYearID);
							// Each request is a case code, the endpoint URL and the map's toString
							// text; onTaskComplete handles the reply under the same code.
							String[] data = new String[] {
									"38",
									m_appSettings.getAppSetting("SettingURL")
											+ "ClassWiseFeeDues/?",
									map.toString() };
							setupTask(data);
						} else {
							m_alert.ShowToast(getString(R.string.netwrk_alert));
						}
					} else {
						ShowToast("Please Enter Admin number");
					}
				}
			}
		});
		Button btn_pay = (Button) findViewById(R.id.button_pay);
		btn_pay.setTypeface(m_TypeFace);
		// Collects the rows with a positive amount, checks paid-by and remarks, then opens
		// FeePayment with request code 1.
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				m_strPaidBy = m_et_Paidby.getText().toString();

				m_strRemarks = m_et_Remarks.getText().toString();
				// The paid list is cleared first, so pressing Pay twice does not add the same rows
				// twice.
				if (m_lstPaymentItems != null) {
					if (m_lstPaidItems != null) {
						(m_lstPaidItems).clear();
					}

					for (FeePaymentItem item : m_lstPaymentItems) {
						if (item.getPaidAmount() > 0) {
							m_lstPaidItems.add(item);
						}
					}
				}

				if (m_lstPaidItems != null && m_lstPaidItems.size() > 0) {
					// Recomputes nTotalAmount from the visible fields just before it is sent, so
					// the passed total matches what the fields show.
					GetTotalAmount();

					if (m_strPaidBy != null && m_strPaidBy.length() > 0) {
						if (m_strRemarks != null && m_strRemarks.length() > 0) {
							Intent colIntent = new Intent(FeeModule.this,
									FeePayment.class);
							colIntent.putExtra("AdminName", strName);
							colIntent.putExtra("AdminNo", strAdmissionNo);
							colIntent.putExtra("Date", m_strDate);
							colIntent.putExtra("Paidby", m_strPaidBy);
							colIntent.putExtra("Remarks", m_strRemarks);
							// Sent through the Serializable overload of putExtra, so every
							// FeePaymentItem in the list must be serializable for the intent to
							// carry it.
							colIntent.putExtra("ITEMS", m_lstPaidItems);
							colIntent.putExtra("ClassName", strClassname);
							colIntent.putExtra("SectionName", strSectionName);
							colIntent.putExtra("TotalAmount",
									String.valueOf(nTotalAmount));
							// Request code 1 is also used for PaymentHistory; onActivityResult
							// tells the two apart only by the PAY extra.
							startActivityForResult(colIntent, 1);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);

						} else {
							ShowToast("Remarks should not be Empty");
						}
					} else {
						ShowToast("Paidby should not be Empty");
					}
				} else {
					ShowToast("No Amount selected for payment");
				}

			}

		});

		m_rG_PaymentMethods = (RadioGroup) findViewById(R.id.rG_PaymentMethods);
		m_rG_PaymentMethods
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup rgGroup, int chId) {

						int nRadioButtonID = m_rG_PaymentMethods
								.getCheckedRadioButtonId();
						RadioButton mRadioButton = (RadioButton) m_rG_PaymentMethods
								.findViewById(nRadioButtonID);
						// The checked button's label becomes the ModeOfPayment sent by the save
						// request.
						strModeofPay = mRadioButton.getText().toString();

						if (mRadioButton.isChecked()) {

							// Cleared before the switch so that only the cash case leaves it true.
							m_bCash = false;
							switch (nRadioButtonID) {
							case R.id.radio0_cash:
								m_bCash = true;
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_acntNo.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								break;
							case R.id.radio1_cheque:
								m_et_ChequeNo.setVisibility(View.VISIBLE);
								m_et_acntNo.setVisibility(View.VISIBLE);
								m_et_Banks.setVisibility(View.VISIBLE);
								// Cheque needs a bank and an account number, so the bank list
								// (case 35) is requested each time cheque is chosen.
								LoadBanks();
								break;

							case R.id.radio2_demandDraft:
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_acntNo.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);

								break;
							case R.id.radio3_Netbanking:
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_acntNo.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								break;
							case R.id.radio4_DC_card:
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_acntNo.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								break;
							default:

								break;
							}
						}

					}
				});

		Button btn_paymethod = (Button) findViewById(R.id.btn_paymethod);
		btn_paymethod.setTypeface(m_TypeFace);
		// Saves the payment as Pending through case 36; the reply's Status is then shown in an
		// alert.
		btn_paymethod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("admissionno", strAdmissionNo);
					map.put("DateOfPayment", m_strDate);
					map.put("Amount", m_strAmount);
					map.put("HeadID", "21");
					map.put("FeeDueID", "5131");
					map.put("PaidBy", m_strPaidBy);
					map.put("ModeOfPayment", strModeofPay);
					map.put("Remarks", m_strRemarks);
					map.put("Status", "Pending");
					map.put("AcademicYearID", m_strAcademicYearID);
					map.put("PartnerID", m_strPartnerID);

					// Cash sends account number 0; other modes send the account picked in the
					// account dropdown, which stays empty if none was picked.
					if (m_bCash) {
						map.put("AccNo", "0");
					} else {
						map.put("AccNo", strAccountNo);
					}

					String[] data = new String[] { "36", m_appSettings
							.getAppSetting("SettingURL") + "SaveFeePaymentDetails/?", map.toString() };
					setupTask(data);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}

		});

	}

	/**
	 * Rebuilds m_LstUserModules from the colon-separated setting stored under the user name plus
	 * _MODULES: Alerts:Events gives two trimmed entries, while a value without a colon is added
	 * whole. The list must already exist, since initialize creates it just before calling this.
	 */
	public void getUserModules() {

		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		String strModules = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");

		if (strModules != null && !strModules.equalsIgnoreCase("")) {

			if (strModules.contains(":")) {
				String strarr[] = strModules.trim().split(":");

				if (strarr != null && strarr.length > 0) {

					for (int i = 0; i < strarr.length; i++) {

						m_LstUserModules.add(strarr[i].trim());

					}
				}

			} else {
				// If Modules contain only one item
				m_LstUserModules.add(strModules);
			}

		}

	}

	/**
	 * Reads each amount field in ll_PayList, writes its value into the matching FeePaymentItem and
	 * shows the sum. The field at child i is paired with list entry i, so both must keep the same
	 * order and the list must be at least as long as the child count. An empty field counts as
	 * zero: fields holding 500, nothing and 250 give 750.0. Text that is not a number makes
	 * parseDouble throw.
	 */
	public void GetTotalAmount() {

		nTotalAmount = 0;

		if (ll_PayList != null && m_lstPaymentItems != null) {

			if (m_lstPaymentItems.size() > 0) {

				for (int i = 0; i < ll_PayList.getChildCount(); i++) {

					FeePaymentItem item = m_lstPaymentItems.get(i);

					View view = (View) ll_PayList.getChildAt(i);
					if (view != null) {
						EditText et_amt = (EditText) view
								.findViewById(R.id.tv_amountPaid);

						// LoadPaymentList replaces each field's id with its row index, so the
						// lookup by layout id can miss; the fallback finds the field by its
						// Integer row tag instead.
						if (et_amt == null) {

							et_amt = (EditText) view.findViewWithTag(i);
						}

						if (et_amt != null) {

							String strValue = et_amt.getText().toString();

							if (strValue != null
									&& !strValue.equalsIgnoreCase("")) {
								item.setPaidAmount(Double
										.parseDouble(strValue));
								nTotalAmount = nTotalAmount
										+ item.getPaidAmount();
							} else {
								item.setPaidAmount((Double.parseDouble("0.0")));
								nTotalAmount = nTotalAmount
										+ item.getPaidAmount();
							}
						}
					}
				}
				tv_amountNO.setText(String.valueOf(nTotalAmount));

			} else {
				tv_amountNO.setText(String.valueOf(0.0));
			}
		} else {

			tv_amountNO.setText(String.valueOf(0.0));
		}
	}

	/**
	 * Sums the stored paid amounts without reading any field; a zero or negative amount is reset
	 * to 0 first, so a row holding -20 adds nothing to the total.
	 */
	public void GetTotalPaidAmount() {

		if (m_lstPaymentItems != null) {
			nTotalAmount = 0.0;
			for (int i = 0; i < m_lstPaymentItems.size(); i++) {
				FeePaymentItem item = m_lstPaymentItems.get(i);

				if (item != null) {

					if (item.getPaidAmount() > 0) {

						nTotalAmount = nTotalAmount + item.getPaidAmount();
					} else {
						item.setPaidAmount((Double.parseDouble("0.0")));
						nTotalAmount = nTotalAmount + item.getPaidAmount();
					}

				}
			}
			tv_amountNO.setText(String.valueOf(nTotalAmount));
		}
	}

	/**
	 * Resets the payments tab to its search state: default paid-by and remarks text, empty
	 * dropdowns, no fee rows and a zero total.
	 */
	public void LoadPaymentsTab() {

		if (m_autoName != null) {
			strName = m_autoName.getText().toString();
		} else {
			strName = "";
		}

		nTotalAmount = 0;
		if (m_et_Paidby != null) {

			m_et_Paidby.setText("Parent");
		}
		if (m_et_Remarks != null) {

			m_et_Remarks.setText("payment done throgh mobile application");
		}

		if (m_lstPaymentHistory != null) {
			m_lstPaymentHistory.clear();
		}

		if (m_lstPaymentItems != null) {
			m_lstPaymentItems.clear();
		}

		if (tv_amountNO != null) {
			tv_amountNO.setText("0.0");
		}

		if (m_autoClass != null) {
			m_autoClass.setText("");
		}

		if (m_autoSection != null) {
			m_autoSection.setText("");
			// Section and name stay disabled until spinnerSectionValues or spinnerNamesValues
			// enables them again with a fresh list.
			m_autoSection.setEnabled(false);
		}

		if (m_etAdminNo != null) {
			m_etAdminNo.setText("");
		}

		if (m_autoName != null) {
			m_autoName.setText("");
			m_autoName.setEnabled(false);
		}

		strName = "";
		strClassname = "";
		strSectionName = "";
		strAdmissionNo = "";

		tv_title.setText("PAYMENTS");
		ll_fees.setVisibility(View.GONE);
		ll_layout1.setVisibility(View.VISIBLE);
		ll_layout2.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.VISIBLE);
		ll_paymentHistory.setVisibility(View.GONE);
		ll_finalpayment.setVisibility(View.GONE);
		nLayoutId = 2;
		ll_paymentMethods.setVisibility(View.GONE);
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);

	}

	
	/**
	 * Handles the return from FeePayment and PaymentHistory, both started with code 1. With a PAY
	 * extra it clears the search and rebuilds the fee rows from m_JsonArr; without it, the dues
	 * layout is shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {

				final Calendar c = Calendar.getInstance();
				yy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH);
				dd = c.get(Calendar.DAY_OF_MONTH);
				// et_pay_date is assigned only in LoadPaymentDetailsByAdmNo, so that method must
				// have run before a result with code 1 arrives.
				et_pay_date.setText(dd + "-" + (mm + 1) + "-" + yy);
				m_strDate = String.valueOf(dd + "/" + (mm + 1) + "/" + yy);

				if (data != null && data.hasExtra("PAY")) {

					if (m_lstPaidItems != null) {

						m_lstPaidItems.clear();
					}
					m_lstPaymentHistory.clear();
					m_lstPaymentItems.clear();
					nTotalAmount = 0;
					if (tv_amountNO != null) {
						tv_amountNO.setText("");
					}

					if (m_autoClass != null) {
						m_autoClass.setText("");
					}

					if (m_autoSection != null) {
						m_autoSection.setText("");
						m_autoSection.setEnabled(false);
					}

					if (m_etAdminNo != null) {
						m_etAdminNo.setText("");
					}

					if (m_autoName != null) {
						m_autoName.setText("");
						m_autoName.setEnabled(false);
					}
					strName = "";
					strClassname = "";

					strSectionName = "";

					strAdmissionNo = "";

					if (m_et_Paidby != null) {

						m_et_Paidby.setText("parent");
					}
					if (m_et_Remarks != null) {

						m_et_Remarks
								.setText("payment done throgh mobile application");
					}

					nTotalAmount = 0;
					tv_amountNO.setText("");
					ll_payment.setVisibility(View.VISIBLE);
					ll_paymentHistory.setVisibility(View.GONE);

					// Rebuilds the rows of the stored reply with a paid amount of 0.0, so amounts
					// entered before paying do not reappear.
					try {
						for (int i = 0; i < m_JsonArr.length(); i++) {
							JSONObject object = m_JsonArr.getJSONObject(i);

							FeePaymentItem item = new FeePaymentItem(
									object.getString("TotalAmount"),
									object.getString("FeeDueID"),
									object.getString("HeadID"),
									object.getString("FeeFor"),
									object.getString("actualamount"),
									object.getString("AmountPaid"), 0.0);
							m_lstPaymentItems.add(item);

							m_lstPaymentHistory
									.add(object.getString("TotalAmount") + ":"
											+ object.getString("FeeFor") + ":"
											+ object.getString("HeadID") + ":"
											+ object.getString("FeeDueID"));
						}

						if (m_lstPaymentHistory.size() > 0) {
							ViewPaymentHistory();
						}

					} catch (Exception e) {
					}
					if (m_autoName != null) {
						strName = m_autoName.getText().toString();
					} else {
						strName = "";
					}
					nTotalAmount = 0;

					if (tv_amountNO != null) {
						tv_amountNO.setText("");
					}

					tv_title.setText("PAYMENTS");
					ll_fees.setVisibility(View.GONE);
					ll_layout1.setVisibility(View.VISIBLE);
					ll_layout2.setVisibility(View.GONE);
					ll_Payments.setVisibility(View.VISIBLE);
					ll_paymentHistory.setVisibility(View.GONE);
					ll_finalpayment.setVisibility(View.GONE);
					ll_paymentMethods.setVisibility(View.GONE);
					ll_due.setBackgroundResource(R.color.gray);
					ll_payment.setBackgroundResource(R.color.green);
				} else {
					// Without PAY the dues layout is shown as after a tab switch, with its
					// dropdowns and list left as they were.
					tv_title.setText("FEE DUES");
					nLayoutId = 1;
					ll_fees.setVisibility(View.VISIBLE);
					ll_layout1.setVisibility(View.GONE);
					ll_layout2.setVisibility(View.GONE);
					ll_Payments.setVisibility(View.GONE);
					ll_paymentHistory.setVisibility(View.GONE);
					ll_paymentMethods.setVisibility(View.GONE);
					ll_due.setBackgroundResource(R.color.green);
					ll_payment.setBackgroundResource(R.color.gray);
					ll_finalpayment.setVisibility(View.GONE);

				}

			}

		} else if (resultCode == RESULT_CANCELED) {
			Log.d("RESULT", "CANCELLED");
		}
	}

	

	/**
	 * Back closes the side drawer when it is open and stops there; otherwise the activity finishes
	 * with a slide animation before the key is passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {

		boolean bool = false;
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return false;
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}

			bool = super.onKeyDown(keyCoder, event);
		}
		return bool;
	}

	// datepicker dialog

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the chosen date twice: as d/M/yyyy for the request and as d-M-yyyy in the field,
		// with the zero-based month raised by one.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			m_strDate = String.valueOf(selectedDay + "/"
					+ (selectedMonth + 1) + "/" + selectedYear);
			et_pay_date.setText(selectedDay + "-" + (selectedMonth + 1) + "-"
					+ selectedYear);
		}
	};

	// Creates the date picker dialog.
	@Override
	protected Dialog onCreateDialog(int id) {

		// The latest selectable date is now; the earliest is today minus m_nBackDaysRestriction
		// days when that is positive, else m_FromDate. With a restriction of 3, only the last
		// three days and today can be chosen.
		final Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dateDialog = new DatePickerDialog(this,
				datePickerListener, cyear, cmonth, cday);
		final Calendar c1 = Calendar.getInstance();
		dateDialog.getDatePicker().setMaxDate(c1.getTimeInMillis());
		long fromDate = m_FromDate.getTime();
		long toDate = m_ToDate.getTime();
		if (m_nBackDaysRestriction > 0) {
			c1.add(Calendar.DATE, -m_nBackDaysRestriction);
			dateDialog.getDatePicker().setMinDate(c1.getTimeInMillis());
		} else {
			dateDialog.getDatePicker().setMinDate(fromDate);
		}
		return dateDialog;
	}

	/* Compares Dates */
	public boolean diffDays(String strDate1, Date d2) {

		// Parses strDate1 as dd MMM yyyy and returns true when it is at most one whole day after
		// d2. The day count truncates toward zero, so 36 hours later counts as 1 and returns
		// false, while 12 hours later counts as 0 and returns true. An unparsable string returns
		// false.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy",
				Locale.ENGLISH);
		long diff = 0;
		try {
			Date d1 = dateFormat.parse(strDate1);

			long diff1 = d1.getTime();
			long diff2 = d2.getTime();

			long mSec = diff1 - diff2;
			diff = (long) (mSec / (1000 * 60 * 60 * 24));

		} catch (Exception e) {
			return false;
		}
		return diff <= 0;
	}

	/* Converts String to Date */
	public Date convertStringToDate(String strDate) {
		// Returns null when strDate does not match dd MMM yyyy with English month abbreviations;
		// the exception is only printed.
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy",
				Locale.ENGLISH);
		Date fromDate = null;

		try {
			fromDate = format.parse(strDate);

		} catch (Exception e) {
			System.out.println(e);
		}
		return fromDate;
	}

	/**
	 * Binds the views, applies the Roboto typeface, fills default paid-by and remarks text, and
	 * builds the side-menu entries from the user type and the user's module list.
	 */
	private void initialize() {

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.actv_class);
		// TYPE_NULL keeps the soft keyboard away, so these fields act as pick lists that open on
		// touch.
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.actv_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoName = (AutoCompleteTextView) findViewById(R.id.actv_name);
		m_autoName.setInputType(InputType.TYPE_NULL);

		// TextViews

		TextView tv_search_by = (TextView) findViewById(R.id.tv_search_by);
		TextView tv_due_search_by = (TextView) findViewById(R.id.tv_due_search_by);
		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		TextView tv_section = (TextView) findViewById(R.id.tv_section);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_AdmnNo = (TextView) findViewById(R.id.tv_AdmnNo);

		TextView tv_center = (TextView) findViewById(R.id.tv_center);

		TextView tv_feeHead = (TextView) findViewById(R.id.tv_feeHead);
		TextView tv_month = (TextView) findViewById(R.id.tv_month);
		TextView tv_DueDate = (TextView) findViewById(R.id.tv_DueDate);

		TextView tv_Amount = (TextView) findViewById(R.id.tv_Amount);

		TextView tv_AdmnNopay = (TextView) findViewById(R.id.tv_AdmnNopay);

		TextView tv_paym_date = (TextView) findViewById(R.id.tv_paym_date);

		TextView tvv_pay_AdminNo = (TextView) findViewById(R.id.tvv_pay_AdminNo);

		TextView tvv_pay_AdminName = (TextView) findViewById(R.id.tvv_pay_AdminName);

		TextView tv_center_pay = (TextView) findViewById(R.id.tv_center_pay);

		TextView tv_feeHeadID = (TextView) findViewById(R.id.tv_feeHeadID);

		TextView tv_AmountPaid = (TextView) findViewById(R.id.tv_AmountPaid);

		TextView tv_paymentDate = (TextView) findViewById(R.id.tv_paymentDate);

		TextView tv_totalAmount = (TextView) findViewById(R.id.tv_totalAmount);
		tv_amountNO = (TextView) findViewById(R.id.tv_amountNO);

		TextView tv_pay_class = (TextView) findViewById(R.id.tv_pay_class);
		TextView tv_pay_section = (TextView) findViewById(R.id.tv_pay_section);
		TextView tv_pay_AdminNo = (TextView) findViewById(R.id.tv_pay_AdminNo);
		TextView tv_pay_studName = (TextView) findViewById(R.id.tv_pay_studName);
		TextView tv_pay_FeeDue = (TextView) findViewById(R.id.tv_pay_FeeDue);

		Button btn_sendRem = (Button) findViewById(R.id.btn_sendRem);
		btn_sendRem.setVisibility(View.GONE);
		btn_sendRem.setTypeface(m_TypeFace);
		TextView tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		tv_selectStudents.setVisibility(View.GONE);
		TextView tv_image = (TextView) findViewById(R.id.tv_image);

		// ----------------------- Texview Payments --------------------
		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		TextView tv_paymentmethod = (TextView) findViewById(R.id.tv_paymentmethod);

		RadioButton radio0_cash = (RadioButton) findViewById(R.id.radio0_cash);
		RadioButton radio1_cheque = (RadioButton) findViewById(R.id.radio1_cheque);
		RadioButton radio2_demandDraft = (RadioButton) findViewById(R.id.radio2_demandDraft);
		RadioButton radio3_Netbanking = (RadioButton) findViewById(R.id.radio3_Netbanking);
		RadioButton radio4_DC_card = (RadioButton) findViewById(R.id.radio4_DC_card);

		TextView tv_feeHeadID10 = (TextView) findViewById(R.id.tv_feeHeadID10);

		TextView tv_AmountPaid10 = (TextView) findViewById(R.id.tv_AmountPaid10);

		TextView tv_paymentDate10 = (TextView) findViewById(R.id.tv_paymentDate10);

		TextView tv_totAmnt = (TextView) findViewById(R.id.tv_totAmntDue);

		tv_totDue = (TextView) findViewById(R.id.tv_totAmnt1);

		this.tv_totAmnt = (TextView) findViewById(R.id.tv_totAmnt);

		TextView tv_totAmntCash = (TextView) findViewById(R.id.tv_totAmntDue1);

		Button btn_feeSave = (Button) findViewById(R.id.tbn_feeSave);
		btn_feeSave.setTypeface(m_TypeFace);

		tv_search_by.setTypeface(m_TypeFace);
		tv_due_search_by.setTypeface(m_TypeFace);
		tv_class.setTypeface(m_TypeFace);
		tv_section.setTypeface(m_TypeFace);
		tv_name.setTypeface(m_TypeFace);
		tv_AdmnNo.setTypeface(m_TypeFace);
		tv_center.setTypeface(m_TypeFace);
		tv_center.setVisibility(View.GONE);
		tv_feeHead.setTypeface(m_TypeFace);
		tv_month.setTypeface(m_TypeFace);
		tv_DueDate.setTypeface(m_TypeFace);
		tv_Amount.setTypeface(m_TypeFace);
		tv_AdmnNopay.setTypeface(m_TypeFace);
		tvv_pay_AdminNo.setTypeface(m_TypeFace);
		tvv_pay_AdminName.setTypeface(m_TypeFace);
		tv_paym_date.setTypeface(m_TypeFace);
		tv_center.setTypeface(m_TypeFace);
		tv_feeHeadID.setTypeface(m_TypeFace);
		tv_AmountPaid.setTypeface(m_TypeFace);
		tv_paymentDate.setTypeface(m_TypeFace);
		tv_totalAmount.setTypeface(m_TypeFace);
		tv_amountNO.setTypeface(m_TypeFace);

		tv_pay_class.setTypeface(m_TypeFace);
		tv_pay_section.setTypeface(m_TypeFace);
		tv_pay_AdminNo.setTypeface(m_TypeFace);
		tv_pay_studName.setTypeface(m_TypeFace);
		tv_pay_FeeDue.setTypeface(m_TypeFace);
		btn_sendRem.setTypeface(m_TypeFace);
		tv_selectStudents.setTypeface(m_TypeFace);
		tv_image.setTypeface(m_TypeFace);

		tv_payment.setTypeface(m_TypeFace);
		radio0_cash.setTypeface(m_TypeFace);
		radio1_cheque.setTypeface(m_TypeFace);
		radio2_demandDraft.setTypeface(m_TypeFace);
		radio3_Netbanking.setTypeface(m_TypeFace);
		radio4_DC_card.setTypeface(m_TypeFace);
		tv_paymentmethod.setTypeface(m_TypeFace);
		tv_center_pay.setTypeface(m_TypeFace);

		tv_totAmnt.setTypeface(m_TypeFace);
		tv_feeHeadID10.setTypeface(m_TypeFace);
		tv_AmountPaid10.setTypeface(m_TypeFace);
		tv_paymentDate10.setTypeface(m_TypeFace);
		tv_totAmnt.setTypeface(m_TypeFace);
		tv_totDue.setTypeface(m_TypeFace);
		this.tv_totAmnt.setTypeface(m_TypeFace);
		tv_totAmntCash.setTypeface(m_TypeFace);

		m_et_Paidby = (EditText) findViewById(R.id.et_paidby);
		m_et_Remarks = (EditText) findViewById(R.id.et_remarks);

		// Defaults that let the Pay button pass its paid-by and remarks checks without any typing.
		m_et_Paidby.setText("Parent");
		m_et_Remarks.setText("Payment done through mobile Application");

		m_et_Paidby.setTypeface(m_TypeFace);
		m_et_Remarks.setTypeface(m_TypeFace);

		LinearLayout ll6 = (LinearLayout) findViewById(R.id.ll6);
		LinearLayout ll7 = (LinearLayout) findViewById(R.id.ll7);
		LinearLayout ll8 = (LinearLayout) findViewById(R.id.ll8);
		LinearLayout ll9 = (LinearLayout) findViewById(R.id.ll9);

		ll6.setVisibility(View.GONE);
		ll7.setVisibility(View.GONE);
		ll8.setVisibility(View.GONE);
		ll9.setVisibility(View.GONE);

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listview = (ListView) findViewById(R.id.list1);
		// Types 0, 6 and 11 each get their own menu and every other type shares the last one; in
		// each branch text and icon are added in pairs, keeping values and imageList index-aligned
		// for the adapter.
		int nUserTypeId = m_appSettings.getModule("MODULE");
		List<String> values = new ArrayList<String>();

		List<Integer> imageList = new ArrayList<Integer>();

		m_LstUserModules = new ArrayList<String>();

		// Must follow the creation of m_LstUserModules just above, since getUserModules adds into
		// it.
		getUserModules();

		if (m_LstUserModules != null) {

			if (nUserTypeId == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					values.add(getString(R.string.txt_dash_al));
					imageList.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					values.add(getString(R.string.txt_dash_hw));
					imageList.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					values.add(getString(R.string.txt_dash_fd));
					imageList.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					values.add(getString(R.string.txt_dash_ev));
					imageList.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					values.add(getString(R.string.txt_dash_at));
					imageList.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					values.add(getString(R.string.txt_dash_tt));
					imageList.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					values.add(getString(R.string.txt_dash_ex));
					imageList.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					values.add(getString(R.string.txt_dash_fb));
					imageList.add(R.drawable.feedback_ic);
				}

				values.add(getString(R.string.txt_dash_ma));
				imageList.add(R.drawable.my_account_ic); 
				values.add(getString(R.string.txt_dash_lg));
				imageList.add(R.drawable.logout_ic);

			} else if (nUserTypeId == 6) {
				if (m_LstUserModules.contains("Events")) {
					values.add(getString(R.string.txt_dash_ev));
					imageList.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					values.add(getString(R.string.txt_dash_sat));
					imageList.add(R.drawable.attendance_ic);
				}

				values.add(getString(R.string.txt_dash_ma));
				imageList.add(R.drawable.my_account_ic);
				values.add(getString(R.string.txt_dash_lg));
				imageList.add(R.drawable.logout_ic);
			} else if (nUserTypeId == 11) {

				values.add(getString(R.string.analytics));
				imageList.add(R.drawable.analytics);
				values.add(getString(R.string.txt_dash_ev));
				imageList.add(R.drawable.events_ic);
				values.add(getString(R.string.txt_dash_ma));
				imageList.add(R.drawable.my_account_ic); 
				// The institute entry is added only when ismainbranch is exactly 0; an empty or
				// missing value adds nothing.
				String IsMainBranch = m_appSettings.getAppSetting("ismainbranch");
				if (IsMainBranch != null && !IsMainBranch.equalsIgnoreCase("")) {
					if (IsMainBranch.equalsIgnoreCase("0")) {
						values.add(getString(R.string.myinstitute));
						imageList.add(R.drawable.my_institute_32x32);
					}
				}
				values.add(getString(R.string.txt_dash_fm));
				imageList.add(R.drawable.fee_ic);
				values.add(getString(R.string.txt_dash_lg));
				imageList.add(R.drawable.logout_ic);
			} else {
				
				if (m_LstUserModules.contains("Events")) {
					values.add(getString(R.string.txt_dash_ev));
					imageList.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					values.add(getString(R.string.txt_dash_fm));
					imageList.add(R.drawable.fee_ic);
				}
				values.add(getString(R.string.txt_dash_ma));
				imageList.add(R.drawable.my_account_ic);
				values.add(getString(R.string.communication));
				imageList.add(R.drawable.comunication_32x32);
				values.add(getString(R.string.analytics));
				imageList.add(R.drawable.analytics);
				values.add(getString(R.string.txt_dash_lg));
				imageList.add(R.drawable.logout_ic);

			}

		}
		// Set the adapter to the list view
		listview.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, values, imageList));
		listview.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 1, getString(R.string.txt_dash_fm)));

		// -------------- Header section starts here--------------//

		View titleTab = findViewById(R.id.tabBar);
		View titleBar = titleTab.findViewById(com.paytm.pgsdk.R.id.header);
		ImageView appIconImage = (ImageView) titleBar.findViewById(R.id.menu);

		TextView options = (TextView) findViewById(R.id.options);
		options.setTypeface(m_TypeFace);

		// To launch Left side navigation menu
		appIconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mDrawerGarment.openDrawer();

			}
		});

		// To finish current window, back to previous one
		View homeimage = findViewById(com.paytm.pgsdk.R.id.home);
		homeimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

	}

	/**
	 * Requests the partner's banks (case 35); the reply fills both the bank dropdown and the
	 * account number dropdown.
	 */
	public void LoadBanks() {

		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PartnerID", m_strPartnerID);
			String[] data = new String[] {
					"35",
					m_appSettings.getAppSetting("SettingURL") + "LoadBanks/?",
					map.toString() };
			setupTask(data);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Requests the partner's classes (case 25); called from onCreate and again whenever a dues
	 * reply arrives before the dues class dropdown exists.
	 */
	private void GetClasses(String PartnerID) {

		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("PartnerID", PartnerID);
			String[] data = new String[] {
					"25",
					m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
					map.toString() };
			setupTask(data);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	/**
	 * Resets the task manager's current task and then hands it a new KYCTask built from the case
	 * code, URL and parameter text.
	 */
	public void setupTask(String[] data) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), data);
		mAsyncTaskManager.setupTask(m_task);
	}

	/* Spinner Code */
	public void spinnerValues() {

		// populating the spinner values
		ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstClassItems);

		// Builds the payments-tab class dropdown over m_lstClassItems; a pick loads the sections
		// of that class.
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(sp_adapter);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(com.paytm.pgsdk.R.color.black);

		// Shows the whole list on touch; returning false lets the field still handle the touch as
		// usual.
		m_autoClass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoClass.showDropDown();
				return false;

			}
		});
		// On Item Click of Class spinner AutoComplete

		m_autoClass
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int nCount, long id) {

						if (NetWorkStatus.getNetWorkStatus()) {
							strClassname = (String) adapterView
									.getItemAtPosition(nCount);
							// m_bFee false routes the coming sections reply to the payments-tab
							// section dropdown.
							m_bFee = false;
							// The class row is looked up by its display name, the key case 25
							// stored it under.
							m_hshClassMap = m_lstClassAllItems
									.get(strClassname);
							strClassID = m_hshClassMap.get("ClassId");

							if (m_autoSection != null) {
								m_autoSection.setText("");
							}

							if (m_autoName != null) {
								m_autoName.setText("");
							}
							// Clearing section, name and admission number keeps a later search
							// from mixing a student of the old class with the new one.
							if (m_etAdminNo != null) {
								m_etAdminNo.setText("");
							}
							strName = "";
							strSectionName = "";
							strAdmissionNo = "";

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ClassId", strClassID);
							map.put("PartnerID", m_strPartnerID);
							String[] data = new String[] {
									"26",
									m_appSettings.getAppSetting("SettingURL")
											+ "LoadSections/?",
									map.toString() };
							setupTask(data);
						} else {
							m_alert.ShowToast(getString(R.string.netwrk_alert));
						}

					}
				});

	}

	// section spinner
	public void spinnerSectionValues() {

		// populating the spinner values
		ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstSectionItems);

		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(sp_adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(com.paytm.pgsdk.R.color.black);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		// Enabled only once its list is filled; LoadPaymentsTab and onActivityResult disable it
		// again.
		m_autoSection.setEnabled(true);
		m_autoSection.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoSection.showDropDown();
				return false;

			}
		});
		// On Item Click of Section spinner AutoComplete

		m_autoSection
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int nCount, long id) {

						if (NetWorkStatus.getNetWorkStatus()) {
							strSectionName = (String) adapterView
									.getItemAtPosition(nCount);
							m_hshSectionMap = new HashMap<String, String>();
							m_hshSectionMap = m_lstSectionAllItems
									.get(strSectionName);

							// Requests the students of this class and section (case 33) for the
							// name dropdown.
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("ClassId", strClassID);
							map.put("SectionId", m_hshSectionMap.get("SectionId"));
							map.put("PartnerID", m_strPartnerID);
							map.put("AcademicYearID", m_strAcademicYearID);
							String[] data = new String[] {
									"33",
									m_appSettings.getAppSetting("SettingURL")
											+ "LoadStudentNames/?",
									map.toString() };
							setupTask(data);
						} else {
							m_alert.ShowToast(getString(R.string.netwrk_alert));
						}

					}
				});

	}

	// name spinner
	private void spinnerNamesValues() {

		// populating the spinner values
		ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstNames);

		m_autoName.setThreshold(1);
		m_autoName.setSingleLine();
		m_autoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoName.setAdapter(sp_adapter);
		m_autoName.setTypeface(m_TypeFace);
		m_autoName.setTextColor(com.paytm.pgsdk.R.color.black);
		m_autoName.setInputType(InputType.TYPE_NULL);
		m_autoName.setEnabled(true);
		m_autoName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoName.showDropDown();
				return false;

			}
		});
		// On Item Click of Name spinner AutoComplete

		m_autoName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int nCount, long id) {

				// The picked student's row supplies the admission number, which fills the search
				// field; the search button then prefers it over class and section.
				strName = (String) adapterView.getItemAtPosition(nCount);
				m_hshSectionMap = new HashMap<String, String>();
				m_hshSectionMap = m_lstNameAllItems.get(strName);
				strAdmissionNo = m_hshSectionMap.get("Admission No");
				m_etAdminNo.setText(strAdmissionNo);
			}
		});

	}

	// spinner class
	public void DueClassValues() {

		// Builds the dues-tab class dropdown over the same class list; setting m_bFee here makes
		// later sections replies fill the dues-tab section dropdown until a payments-tab class is
		// picked.
		m_autoDueClass = (AutoCompleteTextView) findViewById(R.id.tv_fee_class);

		// populating the spinner values
		ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstClassItems);

		m_autoDueClass.setThreshold(1);
		m_autoDueClass.setSingleLine();
		m_autoDueClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoDueClass.setAdapter(sp_adapter);
		m_autoDueClass.setInputType(InputType.TYPE_NULL);
		m_autoDueClass.setTypeface(m_TypeFace);
		m_autoDueClass.setTextColor(com.paytm.pgsdk.R.color.black);
		bFeeFilled = true;
		m_bFee = true;
		m_autoDueClass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoDueClass.showDropDown();
				return false;

			}
		});
		// On Item Click of Class spinner AutoComplete

		m_autoDueClass
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int nCount, long id) {

						if (NetWorkStatus.getNetWorkStatus()) {
							// strDueClassID first holds the picked name for the lookup and is then
							// replaced by that class's id.
							strDueClassID = (String) adapterView
									.getItemAtPosition(nCount);
							strClassname = (String) adapterView
									.getItemAtPosition(nCount);
							m_hshClassMap = m_lstClassAllItems
									.get(strDueClassID);
							strDueClassID = m_hshClassMap.get("ClassId");
							if (m_autoDueSection != null) {
								m_autoDueSection.setText("");
							}

							if (listview_fee != null) {
								listview_fee.setVisibility(View.GONE);
							}

							m_bFee = true;

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ClassId", strDueClassID);
							map.put("PartnerID", m_strPartnerID);
							String[] data = new String[] {
									"26",
									m_appSettings.getAppSetting("SettingURL")
											+ "LoadSections/?",
									map.toString() };
							setupTask(data);
						} else {
							m_alert.ShowToast(getString(R.string.netwrk_alert));
						}

					}
				});

	}

	// spinner Section
	public void DueSectionValues() {

		// Builds the dues-tab section dropdown; a pick requests class-wise dues for the dues-tab
		// class.
		m_autoDueSection = (AutoCompleteTextView) findViewById(R.id.tv_fee_section);

		// populating the spinner values
		ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstSectionItems);

		m_autoDueSection.setThreshold(1);
		m_autoDueSection.setSingleLine();
		m_autoDueSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoDueSection.setAdapter(sp_adapter);
		m_autoDueSection.setTypeface(m_TypeFace);
		m_autoDueSection.setTextColor(com.paytm.pgsdk.R.color.black);
		m_autoDueSection.setInputType(InputType.TYPE_NULL);

		m_autoDueSection.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoDueSection.showDropDown();
				return false;

			}
		});
		// On Item Click of Section spinner AutoComplete

		m_autoDueSection
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int nCount, long id) {

						if (NetWorkStatus.getNetWorkStatus()) {
							// Also sets strSectionName, so a later payment opened from the dues
							// list carries this section name.
							strSectionName = (String) adapterView
									.getItemAtPosition(nCount);
							strDueSectionName = (String) adapterView
									.getItemAtPosition(nCount);
							m_hshSectionMap = new HashMap<String, String>();
							m_hshSectionMap = m_lstSectionAllItems
									.get(strDueSectionName);
							if (listview_fee != null) {
								listview_fee.setVisibility(View.GONE);
							}
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("ClassId", strDueClassID);
							map.put("SectionId", m_hshSectionMap.get("SectionId"));
							map.put("PartnerID", m_strPartnerID);
							map.put("AcademicYearID", m_strAcademicYearID);
							String[] data = new String[] {
									"38",
									m_appSettings.getAppSetting("SettingURL")
											+ "ClassWiseFeeDues/?",
									map.toString() };
							setupTask(data);
						} else {
							m_alert.ShowToast(getString(R.string.netwrk_alert));
						}

					}
				});

	}

	/**
	 * Dispatches each reply by the case code stored in the task. A cancelled task only shows a
	 * toast. Replies are normalised by convertStandardJSONString, checked as JSON and read from
	 * their Table1 array; the no-data marker and non-JSON text lead to alerts instead. Any
	 * exception, such as a missing key, is printed and ends the handling of that reply.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task.isCancelled()) {

			ShowToast(getString(R.string.task_cancelled));
		} else {

			try {
				int nCase = ((KYCTask) task).m_nCase;

				String strResponse = m_appSettings
						.convertStandardJSONString(task.get().toString());
				if (strResponse != null && !strResponse.equalsIgnoreCase("")) {

					// The no-data marker is matched anywhere in the reply, before the JSON check
					// runs.
					if (!strResponse.contains("Oops! No data found!")) {
						if (m_appSettings.isJSONValid(strResponse)) {
							JSONObject JsonObj = new JSONObject(strResponse);

							// LOAD CLASSES

							if (nCase == 25) {

								m_lstClassItems.clear();
								m_lstClassAllItems.clear();

								JSONArray jsonArray = JsonObj
										.getJSONArray("Table1");
								for (int i = 0; i < jsonArray.length(); i++) {
									m_hshMap = new HashMap<String, String>();

									JSONObject obj = jsonArray.getJSONObject(i);
									Iterator iter = obj.keys();
									while (iter.hasNext()) {
										String key = (String) iter.next();
										String value = obj.getString(key);
										m_hshMap.put(key, value);
									}
									// A repeated class name is listed once, while the map keeps
									// the row seen last for that name.
									if (!(m_lstClassItems.contains(obj
											.getString("ClassName")))) {
										m_lstClassItems.add(obj
												.getString("ClassName"));
									}

									m_lstClassAllItems.put(
											obj.getString("ClassName"), m_hshMap);

								}

								// Both class dropdowns are rebuilt from the same lists on every
								// classes reply.
								spinnerValues();
								DueClassValues();

							}

							// LOAD SECTIONS
							else if (nCase == 26) {

								m_lstSectionItems.clear();
								m_lstSectionAllItems.clear();

								JSONArray jsonArray = JsonObj
										.getJSONArray("Table1");
								for (int i = 0; i < jsonArray.length(); i++) {

									m_hshMap = new HashMap<String, String>();

									JSONObject obj = jsonArray.getJSONObject(i);

									Iterator iter = obj.keys();

									while (iter.hasNext()) {
										String key = (String) iter.next();
										String value = obj.getString(key);
										m_hshMap.put(key, value);
									}

									m_lstSectionItems.add(obj
											.getString("SectionName"));
									m_lstSectionAllItems.put(
											obj.getString("SectionName"), m_hshMap);
								}

								// m_bFee, set by whichever class dropdown was picked last, decides
								// which section dropdown receives this list.
								if (!m_bFee) {
									spinnerSectionValues();
								} else {
									DueSectionValues();
								}

							}

							// LOAD STUDENTS

							else if (nCase == 33) {

								m_lstNames.clear();
								m_lstNameAllItems.clear();

								JSONArray jsonArray = JsonObj
										.getJSONArray("Table1");
								for (int i = 0; i < jsonArray.length(); i++) {

									m_hshNames = new HashMap<String, String>();
									JSONObject obj = jsonArray.getJSONObject(i);

									Iterator iter = obj.keys();

									while (iter.hasNext()) {
										String key = (String) iter.next();
										String value = obj.getString(key);
										m_hshNames.put(key, value);
									}
									m_lstNames.add(obj.getString("Student Name"));
									m_lstNameAllItems.put(
											obj.getString("Student Name"),
											m_hshNames);
								}

								spinnerNamesValues();

							}

							// LOAD PAYMENT HISTORY

							else if (nCase == 34) {
								// The due total restarts for each reply and then adds only rows
								// that are kept.
								m_DueAmount = 0;

								m_lstPaymentHistory.clear();
								m_lstPaymentItems.clear();

								m_JsonArr = JsonObj.getJSONArray("Table1");
								for (int i = 0; i < m_JsonArr.length(); i++) {
									JSONObject obj = m_JsonArr.getJSONObject(i);

									// Name, class and section are taken from every row, so the
									// last row's values remain for the payment.
									strName = obj.getString("Studentname");
									strClassname = obj.getString("Classname");
									strSectionName = obj.getString("Sectionname");

									// Rows without a Status field and rows whose status is pending
									// are left out of both lists and the due total.
									if (obj.has("Status")) {
										if (!obj.getString("Status")
												.toLowerCase()
												.equalsIgnoreCase("pending")) {
											FeePaymentItem item = new FeePaymentItem(
													obj.getString("TotalAmount"),
													obj.getString("FeeDueID"),
													obj.getString("HeadID"),
													obj.getString("FeeFor"),
													obj.getString("actualamount"),
													obj.getString("AmountPaid"), 0);

											if (obj.has("TotalAmount")) {
												String amt = obj
														.getString("TotalAmount");
												// Only a TotalAmount with exactly one colon adds to
												// the due: a value such as A:1500 adds 1500, while a
												// value without a colon adds nothing.
												String[] arrAmt = amt
														.split(":");

												if (arrAmt != null
														&& arrAmt.length == 2) {

													m_DueAmount = m_DueAmount
															+ Double.parseDouble(arrAmt[1]);

												}
											}

											m_lstPaymentItems.add(item);

											m_lstPaymentHistory
													.add(obj.getString("TotalAmount")
															+ ":"
															+ obj.getString("FeeFor")
															+ ":"
															+ obj.getString("HeadID")
															+ ":"
															+ obj.getString("FeeDueID"));
										}
									}
									if (strName != null
											&& !strName.equalsIgnoreCase("")) {
										tv_paymnt_AdminNo.setVisibility(View.VISIBLE);
										tv_paymnt_AdminNo.setText(strName);
									}

								}

								System.out.println("DUE : " + m_DueAmount);
								// With no rows kept, the two-argument showAlert is used, whose OK
								// restarts this activity.
								if (m_lstPaymentHistory.size() > 0) {
									ViewPaymentHistory();
								} else {
									showAlert("Alert",
											"Student consists of concessions");

								}

							}
							// Bank Details

							else if (nCase == 35) {

								// Bank names and account numbers are parallel lists from the same
								// rows, and the details map is keyed by bank name.
								m_lstLoadBanks.clear();
								m_lstLoadAccountNos.clear();
								m_hshLoadBanksDetails.clear();

								JSONArray jsonArray = JsonObj
										.getJSONArray("Table1");

								for (int i = 0; i < jsonArray.length(); i++) {

									m_hshBankMap = new HashMap<String, String>();

									JSONObject obj = jsonArray.getJSONObject(i);

									Iterator iter = obj.keys();

									while (iter.hasNext()) {
										String key = (String) iter.next();
										String value = obj.getString(key);
										m_hshBankMap.put(key, value);
									}
									m_lstLoadBanks.add(obj
											.getString("BankDetails"));

									m_lstLoadAccountNos.add(obj
											.getString("Acc_Number"));
									m_hshLoadBanksDetails.put(
											obj.getString("BankDetails"),
											m_hshBankMap);

								}

								ViewBanks();
								ViewAccountNos();

							}
							// Payment

							else if (nCase == 36) {

								JSONArray jsonArray = JsonObj
										.getJSONArray("Table1");
								// Each row's Status is shown in its own alert.
								for (int i = 0; i < jsonArray.length(); i++) {
									m_hshBankMap = new HashMap<String, String>();
									JSONObject obj = jsonArray.getJSONObject(i);
									strPaymentStatus = obj.getString("Status");
									m_alert.showAlert("Success",
											strPaymentStatus);

								}

							}

							else if (nCase == 37) {

								// Sums AmtPaid over the rows, skipping empty values; the
								// TotalAmountDue of the last row is what tv_totDue shows.
								double total = 0.0;

								m_lstFinalPaymentHistory.clear();

								JSONArray jsonArray = JsonObj
										.getJSONArray("Table1");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);

									m_lstFinalPaymentHistory.add(obj
											.getString("FeeHeadName")
											+ ":"
											+ obj.getString("AmtPaid")
											+ ":"
											+ obj.getString("PaymentDate")
											+ ":"
											+ obj.getString("TotalAmountDue"));

									String strAmtPaid = obj
											.getString("AmtPaid");

									if (!strAmtPaid.equalsIgnoreCase("")
											&& !strAmtPaid
													.equalsIgnoreCase(null)) {
										total += Double.parseDouble(strAmtPaid);
									}

									m_strDueAmount = obj
											.getString("TotalAmountDue");
									tv_totAmnt.setText(String.valueOf(total));

								}

								tv_totDue.setText(m_strDueAmount);

								if (m_lstFinalPaymentHistory.size() > 0) {
									ViewFinalPaymentHistory();

								}
							}
							// classwise fee dues

							else if (nCase == 38) {

								m_lstFeeAllItems.clear();
								JSONArray jsonArray = JsonObj
										.getJSONArray("Table1");
								for (int i = 0; i < jsonArray.length(); i++) {
									m_hshClassWiseFeeDues = new HashMap<String, String>();
									JSONObject obj = jsonArray.getJSONObject(i);

									Iterator iter = obj.keys();
									while (iter.hasNext()) {
										String key = (String) iter.next();
										String value = obj.getString(key);

										if(key.equals("Fee Due"))
										{
										    // Fee Due is reformatted to two decimals, so 1500
										    // becomes 1500.00; a non-numeric value throws and ends
										    // this reply's handling.
										    value=String.format("%.2f", Double.parseDouble(value));
										}
										
										m_hshClassWiseFeeDues.put(key, value);

									}

									m_lstFeeAllItems
											.put(obj.getString("Admission No"),
													m_hshClassWiseFeeDues);

								}

								if (m_lstFeeAllItems.size() > 0) {
									ViewClassWiseFeeDues(m_lstFeeAllItems);

								}

								// A dues reply that arrives before the dues class dropdown was
								// built requests the classes.
								if (!bFeeFilled) {
									GetClasses(m_strPartnerID);
								}

							}

						} else {
							// Text that is not valid JSON is shown as the alert message itself.
							m_alert.showAlert("Alert", strResponse);
						}
					} else {

						// For a student search with no data, the rows are cleared and the alert's
						// OK returns to the payments search through nCase 1.
						if (nCase == 34) {

							m_lstPaymentHistory.clear();
							m_lstPaymentItems.clear();
							showAlert("Alert", "No Data Exists", 1);
						} else {
							showAlert("Alert", strResponse, 0);
						}
					}

				} else {

					// An empty reply after normalising shows a server problem alert.
					m_alert.showAlert("Alert", "Server Problem");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows a non-cancelable custom alert with its title hidden; nCase 1 makes OK reset the
	 * payments tab, any other value only dismisses.
	 */
	public void showAlert(String strTitle, String strMessage, final int nCase) {

		final Dialog dialog = new Dialog(FeeModule.this,
				R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable((R.color.transparent)));

		TextView tv_title = (TextView) dialog.findViewById(R.id.textView3);
		tv_title.setText(strTitle);
		tv_title.setVisibility(View.GONE);
		tv_title.setTypeface(m_TypeFace);
		TextView tv_alert = (TextView) dialog.findViewById(R.id.textView1);
		tv_alert.setText(strMessage);
		tv_alert.setTypeface(m_TypeFace);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_ok.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		tv_ok.setTypeface(m_TypeFace);

		// -------------------------- OK button ----------------------
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
				if (nCase == 1) {
					LoadPaymentsTab();
				}

			}

		});
		dialog.show();

	}

	// Class Wise Fee Dues Details screen

	private void ViewClassWiseFeeDues(
			HashMap<String, HashMap<String, String>> listItems) {

		// Shows the dues list through MyFeedapter; a row click copies its admission number, name
		// and due into the shared fields.
		listview_fee = (ListView) findViewById(R.id.listview_fee);
		listview_fee.setVisibility(View.VISIBLE);
		listviewadapter = new MyFeedapter(this, listItems);

		listview_fee.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listview_fee.setAdapter(listviewadapter);
		listview_fee
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView,
							View view, int nCount, long id) {

						TextView tv_AdminNo = (TextView) view
								.findViewById(R.id.tv_AdminNo);
						TextView tv_studName = (TextView) view
								.findViewById(R.id.tv_studName);
						TextView tv_FeePay = (TextView) view
								.findViewById(R.id.tv_FeePay);
						TextView tv_FeeDue = (TextView) view
								.findViewById(R.id.tv_FeeDue);

						if (tv_AdminNo != null) {

							strAdmissionNo = tv_AdminNo.getText().toString();
							strDueAdmissionNo = tv_AdminNo.getText().toString();

						}

						if (tv_studName != null) {
							strName = tv_studName.getText().toString();

						}

						System.out.println("ADMIN NO " + strDueAdmissionNo);

						if (tv_FeeDue != null) {

							// The row's due text becomes m_strAmount, which the save request sends
							// as Amount.
							m_strAmount = tv_FeeDue.getText().toString();

						}

						// Only rows that contain a pay view switch to the payment layout and load
						// that student's fee rows.
						if (tv_FeePay != null) {
							tv_title.setText("PAYMENT");
							tv_paymentmethodName.setText(strName);
							ll_fees.setVisibility(View.GONE);
							ll_finalpayment.setVisibility(View.GONE);
							ll_paymentHistory.setVisibility(View.GONE);
							ll_layout1.setVisibility(View.GONE);
							ll_layout2.setVisibility(View.GONE);
							ll_Payments.setVisibility(View.GONE);
							ll_paymentHistory.setVisibility(View.VISIBLE);
							ll_paymentMethods.setVisibility(View.GONE);
							if (NetWorkStatus.getNetWorkStatus()) {

								LoadPaymentDetailsByAdmNo(strDueAdmissionNo);
							} else {
								m_alert.ShowToast(getString(R.string.netwrk_alert));
							}

						}

					}
				});

	}

	/**
	 * Shows one student's payment layout, requests the fee rows (case 34), clears the rows and
	 * total, sets the payment date to today and wires the date field and the history button.
	 */
	public void LoadPaymentDetailsByAdmNo(String Admission_No) {

		tv_title.setText("PAYMENTS");
		tv_title.setTypeface(m_TypeFace);

		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);
		ll_paymentHistory.setVisibility(View.VISIBLE);
		TextView tvv_pay_AdminName = (TextView) findViewById(R.id.tv_pay_AdminName);
		tv_paymnt_AdminNo = (TextView) findViewById(R.id.tv_paymnt_AdminNo);
		tvv_pay_AdminName.setTypeface(m_TypeFace);
		tv_paymnt_AdminNo.setTypeface(m_TypeFace);
		tvv_pay_AdminName.setText(Admission_No);
		tv_paymnt_AdminNo.setText(strName);
		if (strName != null) {
			if (strName.equalsIgnoreCase("")) {

				tv_paymnt_AdminNo.setVisibility(View.GONE);
			}

		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AdminNo", Admission_No);
		map.put("PartnerID", m_strPartnerID);
		map.put("AcademicYearID", m_strAcademicYearID);
		String[] data = new String[] {
				"34",
				m_appSettings.getAppSetting("SettingURL")
						+ "LoadFeeDueDetailsByAdmNo/?", map.toString() };
		setupTask(data);

		// Cleared right after the request starts; the case 34 reply clears and refills the same
		// lists again.
		if (m_lstPaymentHistory != null) {
			m_lstPaymentHistory.clear();
		}

		if (m_lstPaymentItems != null) {
			m_lstPaymentItems.clear();
		}

		nTotalAmount = 0;
		if (tv_amountNO != null) {
			tv_amountNO.setText("0.0");
		}

		if (ll_PayList != null) {
			ll_PayList.setVisibility(View.GONE);
		}

		et_pay_date = (EditText) findViewById(R.id.et_payment_date);
		et_pay_date.setTypeface(m_TypeFace);
		final Calendar c = Calendar.getInstance();
		yy = c.get(Calendar.YEAR);
		mm = c.get(Calendar.MONTH);
		dd = c.get(Calendar.DAY_OF_MONTH);
		// Shown as d-M-yyyy with the month raised by one, matching what the date picker writes.
		et_pay_date.setText(dd + "-" + (mm + 1) + "-" + yy);

		et_pay_date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				final Calendar c = Calendar.getInstance();
				yy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH);
				dd = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dateDialog = new DatePickerDialog(
						FeeModule.this, datePickerListener, yy, mm, dd);
				final Calendar c1 = Calendar.getInstance();
				dateDialog.getDatePicker().setMaxDate(c1.getTimeInMillis());
				long fromDate = m_FromDate.getTime();
				long toDate = m_ToDate.getTime();
				// Same bounds as onCreateDialog: today at the latest, and today minus the
				// restriction or m_FromDate at the earliest.
				if (m_nBackDaysRestriction > 0) {
					c1.add(Calendar.DATE, -m_nBackDaysRestriction);
					dateDialog.getDatePicker()
							.setMinDate(c1.getTimeInMillis());
				} else {
					dateDialog.getDatePicker().setMinDate(fromDate);
				}

				dateDialog.show();
				// The field is disabled while the dialog is open; a touch listener is not called
				// on a disabled view, so the rest of the same touch cannot open a second dialog.
				// Dismissal enables it again.
				et_pay_date.setEnabled(false);
				dateDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								et_pay_date.setEnabled(true);

							}
						});
				return false;
			}
		});

		ll_layout1.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.GONE);

		/* PaymentHistory */

		Button btn_payhistory = (Button) findViewById(R.id.button_payhistory);
		btn_payhistory.setTypeface(m_TypeFace);
		btn_payhistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent pdrIntent = new Intent(FeeModule.this,
						PaymentHistory.class);
				pdrIntent.putExtra("AdminName", strName);
				pdrIntent.putExtra("AdminNo", strAdmissionNo);
				// Due is passed with two decimals, so 1500.0 becomes 1500.00.
				pdrIntent.putExtra("Due",
						String.format("%.2f", m_DueAmount));
				startActivityForResult(pdrIntent, 1);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}

		});

	}

	@Override
	protected void onRestart() {
		// Sets the date field back to today whenever the activity returns from the background.
		super.onRestart();

		final Calendar c = Calendar.getInstance();
		yy = c.get(Calendar.YEAR);
		mm = c.get(Calendar.MONTH);
		dd = c.get(Calendar.DAY_OF_MONTH);
		if (et_pay_date != null) {
			et_pay_date.setText(dd + "-" + (mm + 1) + "-" + yy);
		}

	}

	private void ViewFinalPaymentHistory() {

		ListView lv_paymentHistory = (ListView) findViewById(R.id.lv_paymentHistory);
		lv_paymentHistory.setAdapter(new PaymentAdapter());
	}

	/**
	 * Lists m_lstFinalPaymentHistory rows, reusing views through a holder kept in each view's tag.
	 */
	public class PaymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return m_lstFinalPaymentHistory.size();
		}

		@Override
		public Object getItem(int nPos) {
			return nPos;
		}

		@Override
		public long getItemId(int nPos) {
			return nPos;
		}

		@Override
		public View getView(int nPos, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder = null;

			if (convertView == null) {

				holder = new ViewHolder();
				LayoutInflater linf = getLayoutInflater();
				view = linf.inflate(R.layout.fee10_customlist, null, true);

				holder.tv_feeHead = (TextView) view
						.findViewById(R.id.tv_feeHead);

				holder.tv_amountPaid = (TextView) view
						.findViewById(R.id.tv_amountPaid);

				holder.tv_paymentDate = (TextView) view
						.findViewById(R.id.tv_paymentDate);

				holder.tv_feeHead.setTypeface(m_TypeFace);
				holder.tv_amountPaid.setTypeface(m_TypeFace);
				holder.tv_paymentDate.setTypeface(m_TypeFace);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String strData = m_lstFinalPaymentHistory.get(nPos);

			String[] arrHistory = strData.split(":");
			// Only a four-part split fills the views; a colon inside any of the four values gives
			// more parts and skips setting that row's text.
			if (arrHistory.length == 4) {

				holder.tv_feeHead.setText(arrHistory[0]);
				holder.tv_amountPaid.setText(arrHistory[1]);
				holder.tv_paymentDate.setText(arrHistory[2]);
			}
			return view;
		}

		private class ViewHolder {

			TextView tv_feeHead;
			TextView tv_amountPaid;
			TextView tv_paymentDate;

		}

	}

	private void ViewAccountNos() {

		// populating the spinner values
		ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadAccountNos);

		m_et_acntNo.setThreshold(1);
		m_et_acntNo.setSingleLine();
		m_et_acntNo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_et_acntNo.setAdapter(sp_adapter);
		m_et_acntNo.setTypeface(m_TypeFace);
		m_et_acntNo.setTextColor(com.paytm.pgsdk.R.color.black);
		m_et_acntNo.setInputType(InputType.TYPE_NULL);

		// These two dropdowns open on click, while the class, section and name dropdowns open on
		// touch.
		m_et_acntNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_et_acntNo.showDropDown();
			}
		});

		m_et_acntNo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int nCount, long id) {

						// The picked account number is what the save request sends as AccNo for
						// non-cash modes.
						strAccountNo = (String) adapterView
								.getItemAtPosition(nCount);

					}

				});
	}

	private void ViewBanks() {

		// populating the spinner values
		ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_et_Banks.setThreshold(1);
		m_et_Banks.setSingleLine();
		m_et_Banks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_et_Banks.setAdapter(sp_adapter);
		m_et_Banks.setTypeface(m_TypeFace);
		m_et_Banks.setTextColor(com.paytm.pgsdk.R.color.black);
		m_et_Banks.setInputType(InputType.TYPE_NULL);

		m_et_Banks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_et_Banks.showDropDown();
			}
		});

		m_et_Banks
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int nCount, long id) {

						strBank = (String) adapterView.getItemAtPosition(nCount);

						m_hshValues = new HashMap<String, String>();
						// Holds the full row of the picked bank, looked up by its display text.
						m_hshValues = m_hshLoadBanksDetails.get(strBank);

					}

				});

	}

	/**
	 * Registers a scroll listener that recomputes the total from the fields on every scroll, then
	 * replaces the old rows with one per fee item.
	 */
	private void ViewPaymentHistory() {

		m_ScrollView = (ScrollView) findViewById(R.id.scrollList);
		m_ScrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {

						GetTotalAmount();
					}
				});

		ll_PayList = (LinearLayout) findViewById(R.id.ll_PayList);
		ll_PayList.setVisibility(View.VISIBLE);
		// Old rows are removed first so row positions again match m_lstPaymentItems indexes.
		ll_PayList.removeAllViews();

		LoadPaymentList();

	}

	/**
	 * Inflates one editable row per fee item into ll_PayList in list order, which GetTotalAmount
	 * and the watchers rely on when they pair a field with an item by index.
	 */
	public void LoadPaymentList() {

		LayoutInflater linf = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < m_lstPaymentItems.size(); i++) {
			try {
				// Builds the views on the fly
				View view = linf.inflate(R.layout.fee06_customlist, null);

				TextView tv_feeHead = (TextView) view
						.findViewById(R.id.tv_feeHead);

				final EditText tv_amountPaid = (EditText) view
						.findViewById(R.id.tv_amountPaid);

				TextView tv_paymentDate = (TextView) view
						.findViewById(R.id.tv_paymentDate);

				m_feeItem = m_lstPaymentItems.get(i);
				tv_feeHead.setTypeface(m_TypeFace);
				tv_amountPaid.setTypeface(m_TypeFace);
				tv_paymentDate.setTypeface(m_TypeFace);

				tv_feeHead.setText(m_feeItem.getFeeHead());

				// A zero amount is shown as the hint 0.0 rather than as text, so the field starts
				// empty and counts as zero.
				if ((String.valueOf(m_feeItem.getPaidAmount()))
						.equalsIgnoreCase("0")
						|| (String.valueOf(m_feeItem.getPaidAmount()))
								.equalsIgnoreCase("0.0")) {
					tv_amountPaid.setHint(String.valueOf(m_feeItem
							.getPaidAmount()));

				} else {

					tv_amountPaid.setText(String.valueOf(m_feeItem
							.getPaidAmount()));
				}

				tv_paymentDate.setText(m_feeItem.getFeeFor());
				// Tag and id both become the row index: the watcher finds its item by id and
				// GetTotalAmount finds the field by tag.
				tv_amountPaid.setTag(i);
				tv_amountPaid.setId(i);

				// When this setting is true, only the full due amount of a row can be kept in its
				// field.
				final String valueFrom = m_appSettings
						.getAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE");
				// For a head such as A:1500.00 the whole part 1500 gives a limit of four
				// characters; without a decimal point the whole value's length is used.
				if (m_feeItem.getFeeHead().contains(":")) {
					data = m_feeItem.getFeeHead().split(":");
				}
				if (data != null && data.length == 2) {
					if (data[1].contains(".")) {

						dat = data[1].split("\\.");

						if (dat != null && dat.length == 2) {
							nInputLength = dat[0].length();
						}
					} else {
						nInputLength = data[1].length();
					}

					tv_amountPaid
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									nInputLength) });
				}

				tv_amountPaid
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// On losing focus with the setting true, the field keeps its text
								// only when it equals the due: with a due of 1500, 1500 stays and
								// 1000 is cleared.
								if (!hasFocus) {
									if (valueFrom.equalsIgnoreCase("true")) {

										if (amount != null && amount.length() > 0) {

											if (Double.parseDouble(amount) != dEnteredAmount) {
												tv_amountPaid.setText("");

											} else if (Double
													.parseDouble(amount) == dEnteredAmount) {
												tv_amountPaid.setText(amount);

											}

										} else {
											tv_amountPaid.setText("");
										}
									}
								}
							}
						});
				tv_amountPaid.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int arg1,
							int arg2, int arg3) {

						try {

							double dOriginal = 0;

							if (!(s.toString()).equalsIgnoreCase("")) {
								dOriginal = Double.parseDouble(s.toString());
							}

							System.out.println("Inputdata   count  " + arg3 + " " + s);
							m_feeItem = m_lstPaymentItems.get(tv_amountPaid
									.getId());

							if (m_feeItem.getFeeHead().contains(":")) {
								data = m_feeItem.getFeeHead().split(":");
							}

							if (data != null && data.length == 2) {
								dEnteredAmount = Double.parseDouble(data[1]);
							}

							System.out.println("Inputdata" + arg3);
							// In range means from 0 up to the due. Typing 1600 against 1500 drops
							// the last character, and that setText re-enters this watcher with
							// 160, which passes.
							if (isInRange(0, dEnteredAmount, dOriginal)) {
								GetTotalAmount();
								tv_amountNO.setText(String.valueOf(nTotalAmount));

								m_feeItem.setPaidAmount(dOriginal);

							} else {

								s = s.subSequence(0, s.length() - 1);
								tv_amountPaid.setText(s);
								tv_amountPaid.setSelection(s.length());
								m_alert.ShowToast("Paying Amount is greater than Due Amount");

							}

							// With the setting true, the digits must match the due as
							// numberComparison compares them: against 1500, typing 1, 15 and 150
							// passes, but 16 differs at its second digit and clears the field.
							if (valueFrom.equalsIgnoreCase("true")
									&& s.length() > 0
									&& !(numberComparison(dEnteredAmount,
											dOriginal))) {

								if (!s.equals(null) && s.length() > 0) {
									s = s.subSequence(0, s.length() - 1);
								}
								s = "";
								tv_amountPaid.setText("");
								tv_amountPaid.setSelection(s.length());
								m_alert.ShowToast("Partial payments not allowed to this user");
							}

						} catch (NumberFormatException nfe) {
							Log.e("ERROR",
									"error reading double value: "
											+ s.toString());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Kept for the focus listener, which compares it with the due when the
						// field loses focus.
						amount = s.toString();
					}
				});
				ll_PayList.addView(view);
			} catch (Exception e) {

			}
		}
	}

	public void ShowToast(String strMsg) {

		Toast.makeText(FeeModule.this, strMsg, Toast.LENGTH_SHORT).show();
	}

	// Compares the amounts as strings without their last two characters
	private boolean numberComparison(double dEnteredAmot, double dOriginal) {

		// Double.toString(1500.0) is 1500.0, so dropping two characters gives 1500, and 150.0
		// gives 150. Characters are compared only over the shorter string, so any prefix of the
		// due passes; equal doubles return true without comparing.
		String strDueAmt = Double.toString(dEnteredAmot);
		if (strDueAmt.length() >= 2) {
			strDueAmt = strDueAmt.substring(0, strDueAmt.length() - 2);
		}

		String strActualAmt = Double.toString(dOriginal);
		if (strActualAmt.length() >= 2) {
			strActualAmt = strActualAmt.substring(0,
					strActualAmt.length() - 2);
		}

		boolean ifEqual = false;
		if (dEnteredAmot != dOriginal) {

			for (int i = 0; i < strDueAmt.length(); i++) {
				if (i < strActualAmt.length()) {
					if (strDueAmt.charAt(i) == strActualAmt.charAt(i)) {
						ifEqual = true;
					} else {
						ifEqual = false;
						break;
					}
				}
			}
		} else {
			ifEqual = true;
		}

		return ifEqual;
	}

	class myEdittext extends EditText {
		public myEdittext(Context context) {
			super(context);

		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {

			return super.onKeyPreIme(keyCode, event);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A tap outside the focused EditText clears its focus, which fires the amount fields'
		// focus listeners and so their full-amount check.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect outR = new Rect();
				v.getGlobalVisibleRect(outR);
				if (!outR.contains((int) event.getRawX(), (int) event.getRawY())) {
					v.clearFocus();
				}
			}
		}
		return super.dispatchTouchEvent(event);

	}

	public void showAlert(String strTitle, String strMessage) {

		// XML or HTML bodies and messages mentioning resolve, host or timeouts are replaced by a
		// generic server message before display.
		if (strMessage.contains("<?xml")
				|| strMessage.contains("<?xml version")) {

			strMessage = "Server Problem! try later";

		}

		if (strMessage.contains("resolve") || strMessage.contains("host")
				|| strMessage.contains("timed out")
				|| strMessage.contains("timedout")) {
			strMessage = "Server Problem! try later";
		}

		if (strMessage.contains("<!DOCTYPE html")) {

			strMessage = "Server Problem! try later";
		}

		final Dialog dialog = new Dialog(FeeModule.this,
				R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable((R.color.transparent)));

		TextView tv_title = (TextView) dialog.findViewById(R.id.textView3);
		tv_title.setText(strTitle);
		tv_title.setVisibility(View.GONE);
		tv_title.setTypeface(m_TypeFace);
		TextView tv_alert = (TextView) dialog.findViewById(R.id.textView1);
		tv_alert.setText(strMessage);
		tv_alert.setTypeface(m_TypeFace);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_ok.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		tv_ok.setTypeface(m_TypeFace);

		// -------------------------- OK button----------------------
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
				// OK restarts the screen by starting a new FeeModule and finishing this one, which
				// drops every value entered so far.
				Intent intent = new Intent(FeeModule.this, FeeModule.class);
				startActivity(intent);

				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}

		});
		dialog.show();

	}

	/**
	 * Accepts a value between the two bounds inclusive, in either order: with 0 and 1500, 1500
	 * passes and 1500.5 fails; with a due of 0, only 0 passes.
	 */
	private boolean isInRange(double dFloor, double dCeiling,
			double dValue) {

		if (dCeiling > dFloor)
			return dValue >= dFloor && dValue <= dCeiling;
		else
			return dValue >= dCeiling && dValue <= dFloor;
	}

	/**
	 * Adapter form of the fee rows: each getView inflates a fresh row without reusing convertView
	 * and applies the same length limit and range check as LoadPaymentList, without the
	 * full-amount check.
	 */
	public class PayListAdapter extends ArrayAdapter<FeePaymentItem> {

		/**
		 * Split arrays shared by all rows of this adapter, overwritten on each bind and keystroke.
		 */
		String[] data = null;
		String[] dat = null;

		private Context context;
		private List<FeePaymentItem> items;

		private int layoutResourceId;
		int inputLength = 0;
		double dAmount = 0;
		LayoutInflater m_Inflater;

		public PayListAdapter(Context context, int layoutResourceId,
				List<FeePaymentItem> items) {
			super(context, layoutResourceId, items);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = items;
			m_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AtomPaymentHolder holder = new AtomPaymentHolder();

			View view = m_Inflater.inflate(layoutResourceId, null);

			holder.atomPayment = items.get(position);
			holder.tv_feeHead = (TextView) view.findViewById(R.id.tv_feeHead);

			holder.tv_amountPaid = (EditText) view
					.findViewById(R.id.tv_amountPaid);

			holder.tv_paymentDate = (TextView) view
					.findViewById(R.id.tv_paymentDate);

			holder.tv_amountPaid.setTag(position);
			view.setTag(holder);
			// The tag is read straight back, so the id and the looked-up item both use this row's
			// position.
			int nSetID = (Integer) holder.tv_amountPaid.getTag();

			holder.tv_amountPaid.setId(nSetID);
			holder.atomPayment = items.get(nSetID);

			if (holder.atomPayment.getFeeHead().contains(":")) {
				data = holder.atomPayment.getFeeHead().split(":");
			}
			if (data != null && data.length == 2) {

				if (data[1].contains(".")) {
					dat = data[1].split("\\.");
					if (dat != null && dat.length == 2) {
						inputLength = dat[0].length();
					}
				} else {
					inputLength = data[1].length();
				}

				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(inputLength);
				holder.tv_amountPaid.setFilters(FilterArray);
			}

			holder.tv_amountPaid.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2,
						int arg3) {

					try {

						double enteredValue = 0;

						if (!(s.toString()).equalsIgnoreCase("")) {
							enteredValue = Double.parseDouble(s.toString());
						}

						holder.atomPayment = items.get(holder.tv_amountPaid
								.getId());

						if (holder.atomPayment.getFeeHead().contains(":")) {
							data = holder.atomPayment.getFeeHead().split(":");
						}

						if (data != null && data.length == 2) {
							dAmount = Double.parseDouble(data[1]);
						}

						// Same rule as the activity's isInRange: from 0 up to the due parsed from
						// the head; out of range drops the last typed character.
						if (isInRange(0, dAmount, enteredValue)) {

							GetTotalAmount();
							tv_amountNO.setText(String.valueOf(nTotalAmount));
							holder.atomPayment.setPaidAmount(Double
									.parseDouble(s.toString()));
						} else {

							s = s.subSequence(0, s.length() - 1);
							holder.tv_amountPaid.setText(s);
							holder.tv_amountPaid.setSelection(s.length());

							m_alert.ShowToast("Paying Amount is greater than Due Amount");
						}

					} catch (NumberFormatException nfe) {
						Log.e("ERROR", "error reading double value: "
								+ s.toString());
					}

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});

			// Sets typeface, head, amount and date text, then recomputes the activity total from
			// ll_PayList, not from this adapter's rows.
			setupItem(holder);
			return view;
		}

		private void setupItem(AtomPaymentHolder holder) {

			holder.tv_feeHead.setTypeface(m_TypeFace);
			holder.tv_amountPaid.setTypeface(m_TypeFace);
			holder.tv_paymentDate.setTypeface(m_TypeFace);

			holder.tv_feeHead.setText(holder.atomPayment.getFeeHead());

			if ((String.valueOf(holder.atomPayment.getPaidAmount()))
					.equalsIgnoreCase("0")
					|| (String.valueOf(holder.atomPayment.getPaidAmount()))
							.equalsIgnoreCase("0.0")) {

				holder.tv_amountPaid.setHint(String.valueOf(holder.atomPayment
						.getPaidAmount()));
			} else {

				holder.tv_amountPaid.setText(String.valueOf(holder.atomPayment
						.getPaidAmount()));
			}

			holder.tv_paymentDate.setText(holder.atomPayment.getFeeFor());

			GetTotalAmount();

		}

		private boolean isInRange(double nfloor, double ncelling,
				double enteredAmount) {

			if (ncelling > nfloor)
				return (enteredAmount >= nfloor && enteredAmount <= ncelling) ? true
						: false;
			else
				return (enteredAmount >= ncelling && enteredAmount <= nfloor) ? true
						: false;
		}

		/**
		 * Views and item of one row, created anew on every getView call.
		 */
		public class AtomPaymentHolder {
			TextView tv_feeHead;
			EditText tv_amountPaid;
			TextView tv_paymentDate;

			FeePaymentItem atomPayment;
		}

	}

}
