/*
 * Drives the fee screens through App as a user would: it logs in as an admin, opens FeeModule from
 * the home tile, finds a student by class, section and name or by admission number, types amounts
 * into due rows and pays by cash or cheque on FeePayment. Each payment test checks the screen,
 * then the payment row the server's data holds under its receipt number. It then hands
 * FeePayment's result back to the fee screen and searches again to see the smaller or cleared due.
 */
package com.zenvotec.unicampus.accord.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.App;
import com.zenvotec.unicampus.fee.FeePayment;
import com.zenvotec.unicampus.fee.PaymentHistory;

import standin.Data;

/** An admin's fee collection (cash, cheque), the fee dues of a class, a student's payment history. */
@RunWith(RobolectricTestRunner.class)
public class FeeModuleTest {
	/**
	 * App.begin resets the server's data before each test, so both payment tests expect the same
	 * next receipt number, R1007.
	 */
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	/** FeeModule, from the home screen's "Fee Management" tile of that admin. */
	private static Activity open(String mobile) throws Exception {
		// login returns the home screen, and clicking the tile only asks for FeeModule; next() is
		// what starts it.
		App.click(App.login(mobile), "Fee Management");
		return App.next();
	}

	/** The amount field of a due row (the code gives it the row's index as its id). */
	private static EditText amount(Activity fees, int row) {
		// Rows count from 0 in the order the dues are listed, so row 0 is the Term 2 term fee in
		// the cash test and the transport fee in the cheque test.
		return (EditText) ((ViewGroup) App.view(fees, "ll_PayList")).getChildAt(row).findViewById(row);
	}

	/**
	 * Reads one view's text, where App.text gathers the whole screen.
	 */
	private static String text(Activity a, String id) {
		return ((TextView) App.view(a, id)).getText().toString();
	}

	private static void search(Activity fees, String admissionNo) {
		App.type(fees, "et_adminNo", admissionNo);
		// click settles, so the search results are shown by the time it returns.
		App.click(fees, "Search");
	}

	@Test
	public void anAdminCollectsAFeeInCashFromAStudentFoundByClassSectionAndName() throws Exception {
		Activity fees = open("9000000003");
		// Pick class, then section, then name, since each list fills from the one before; the name
		// pick fills et_adminNo, as the next line checks.
		App.pick(fees, "actv_class", "Class 5");
		App.pick(fees, "actv_section", "A");
		App.pick(fees, "actv_name", "DEV SHARMA");
		assertEquals("GV2019020", text(fees, "et_adminNo"));
		App.click(fees, "Search");
		// App.text puts each shown text on its own line, so these checks match labels and values
		// in screen order.
		assertTrue(App.text(fees).contains("GV2019020\nName\nDEV SHARMA\nDate\n"));
		assertTrue(App.text(fees).contains("TERM FEE:12000.00\nTerm 2\nTotal Amount\n0.0"));
		// Typing alone updates the total, with no click: 5000 shows as 5000.0.
		amount(fees, 0).setText("5000");
		assertEquals("5000.0", text(fees, "tv_amountNO"));
		App.click(fees, "Pay");

		Activity pay = App.next();
		assertTrue(pay instanceof FeePayment);
		assertTrue(App.text(pay).contains("DEV SHARMA\nClass 5 A\nTotal Amount 5000.0\nPayment Method\nCash"));
		// Cash is the preselected method here, so the pay button pays at once.
		App.tap(pay, "btn_paymethod");
		assertTrue(App.text(pay).contains("Payment successful Receipt Number - R1007"));
		JSONObject paid = Data.find("feePayments", "ReceiptNo", "R1007");
		// The row keeps the due's id, the amount as a number, the mode, account "0" for cash, the
		// default payer and remarks, and the collecting admin's user id.
		assertEquals(Arrays.asList("512", 5000.0, "Cash", "0", "Parent", "Payment done through mobile Application", "GVA001"),
				Arrays.asList(paid.get("FeeDueID"), paid.get("Amount"), paid.get("Mode"), paid.get("AccNo"), paid.get("PaidBy"),
						paid.get("Remarks"), paid.get("CollectedBy")));
		App.click(pay, "OK");
		// back only works once pay is finishing, which the dialog's OK brings about.
		App.back(pay, fees);
		search(fees, "GV2019020");
		// 12000 minus the 5000 paid leaves 7000 on that due.
		assertTrue(App.text(fees).contains("TERM FEE:7000.00\nTerm 2"));
	}

	@Test
	public void aSuperAdminCollectsByChequeOnceAmountPaidByRemarksAndChequeDetailsAreGiven() throws Exception {
		// Adds a second account whose name ends with the same bank name; pick matches the whole
		// item text, so the AccNo checked later is the other account's number.
		Data.list("banks").put(Data.row("BankDetails", "GVPS TRANSPORT A/C-CANARA BANK", "Acc_Number", "0412201005678"));
		Activity fees = open("9000000004");
		search(fees, "GV2099999");
		assertTrue(App.text(fees).contains("No Data Exists"));
		// The "No Data Exists" dialog must be closed first, because click looks in a showing
		// dialog before the screen.
		App.click(fees, "OK");
		search(fees, "GV2019014");
		assertTrue(App.text(fees).contains("ASHA RAO\nDate\n"));
		// The four dues add up to 2000 + 12000 + 500 + 12000 = 26500, the total the dues tab shows
		// for this student.
		assertTrue(App.text(fees).contains("TRANSPORT FEE:2000.00\nTerm 2\nTERM FEE:12000.00\nTerm 2\nLIBRARY FEE:500.00\nAnnual\n"
				+ "TERM FEE:12000.00\nTerm 3\n"));
		App.click(fees, "Pay");
		assertEquals("No Amount selected for payment", App.toast());
		amount(fees, 0).setText("2500");
		// Typing 2500 against a 2000 due is refused by a toast as soon as the text is set.
		assertEquals("Paying Amount is greater than Due Amount", App.toast());
		amount(fees, 0).setText("2000");
		// PaidBy and then Remarks are checked in turn, and an empty one gets its own toast.
		App.type(fees, "et_paidby", "");
		App.click(fees, "Pay");
		assertEquals("Paidby should not be Empty", App.toast());
		App.type(fees, "et_paidby", "Father");
		App.type(fees, "et_remarks", "");
		App.click(fees, "Pay");
		assertEquals("Remarks should not be Empty", App.toast());
		App.type(fees, "et_remarks", "Transport fee");
		App.click(fees, "Pay");

		Activity pay = App.next();
		App.click(pay, "Cheque");
		App.tap(pay, "btn_paymethod");
		assertEquals("Please Enter Required Fields", App.toast());
		App.pick(pay, "et_Account", "CANARA BANK");
		App.type(pay, "et_Banks", "HDFC BANK");
		App.type(pay, "et_ChequeNo", "004512");
		// the cheque's date, from the date picker its field opens
		App.view(pay, "et_ChequeDate").dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		// OK accepts the picker's preset day, today, which the remarks checked below carry.
		App.click(pay, "OK");
		App.tap(pay, "btn_paymethod");
		assertTrue(App.text(pay).contains("Payment successful Receipt Number - R1007"));
		JSONObject paid = Data.find("feePayments", "ReceiptNo", "R1007");
		// AccNo joins the account number and bank name with a hyphen; Remarks carries the cheque
		// number, date and bank typed.
		assertEquals(Arrays.asList("503", 2000.0, "Cheque", "0412201001234-CANARA BANK", "Father", "GVP001",
				"Cheque No:004512 Date: " + Data.format("dd MMM yyyy", Data.today()) + " Bank Name: HDFC BANK"),
				Arrays.asList(paid.get("FeeDueID"), paid.get("Amount"), paid.get("Mode"), paid.get("AccNo"), paid.get("PaidBy"),
						paid.get("CollectedBy"), paid.get("Remarks")));
		App.click(pay, "OK");
		App.back(pay, fees);
		search(fees, "GV2019014");
		// The transport due, paid in full, is gone, so the list now starts with the Term 2 term
		// fee.
		assertTrue(App.text(fees).contains("Date\n" + Data.format("d-M-yyyy", Data.today()) + "\nFee Head\nAmount\nFee For\nTERM FEE:12000.00\nTerm 2\n"));
	}

	@Test
	public void theFeeDuesTabListsTheStudentsOfASectionWhoOweAndATapOpensTheirDues() throws Exception {
		Activity fees = open("9000000003");
		App.click(fees, "FEE DUES");
		App.pick(fees, "tv_fee_class", "Class 5");
		App.pick(fees, "tv_fee_section", "A");
		List<String> students = App.items(fees, "listview_fee");
		// Sorted so the check does not depend on the order the adapter lists the students.
		Collections.sort(students);
		assertEquals(Arrays.asList("GV2019014\nASHA RAO\n26500.00\nPay", "GV2019020\nDEV SHARMA\n12000.00\nPay",
				"GV2019033\nROHAN DAS\n6000.00\nPay"), students);
		// The name is clicked through the list's item click; the student's dues open on the
		// PAYMENTS tab of the same activity, so no next() is needed.
		App.click(fees, "ROHAN DAS");
		assertTrue(App.text(fees).contains("PAYMENTS\nHome\nFEE DUES\nPAYMENTS\nAdmission No\nGV2019033\nName\nROHAN DAS\n"));
		assertTrue(App.text(fees).contains("TERM FEE:6000.00\nTerm 2\nTotal Amount"));
	}

	@Test
	public void paymentHistoryListsAStudentsPaymentsNewestFirstWithTheTotalsPaidAndDue() throws Exception {
		Activity fees = open("9000000003");
		search(fees, "GV2019014");
		App.click(fees, "Payment History");
		Activity history = App.next();
		assertTrue(history instanceof PaymentHistory);
		assertEquals(Arrays.asList("TRANSPORT FEE\n1000.00\n" + Data.format("dd MMM yyyy", Data.day("today-20")),
				"TRANSPORT FEE\n3000.00\n" + Data.format("dd MMM yyyy", Data.day("today-58")),
				"TERM FEE\n12000.00\n" + Data.format("dd MMM yyyy", Data.day("today-60"))), App.items(history, "lv_paymentHistory"));
		String text = App.text(history);
		// The total paid is 1000 + 3000 + 12000 = 16000.0; the text is passed as the message so a
		// failure shows the screen.
		assertTrue(text, text.contains("ASHA RAO\nAdmission No : GV2019014\n") && text.contains("Total Paid\n16000.0\nTotal Due\n26500.00"));
	}
}
