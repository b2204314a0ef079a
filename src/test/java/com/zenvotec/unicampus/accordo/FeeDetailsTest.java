package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.paytm.pgsdk.PaytmPGService;
import com.zenvotec.unicampus.App;

import standin.Data;

/** A parent's fee dues with their fines, past payments, and paying online through the gateway. */
@RunWith(RobolectricTestRunner.class)
public class FeeDetailsTest {
	@Before
	public void begin() throws Exception {
		App.begin();
		// The gateway answers unpaid unless this flag is set; it is reset here and after each test
		// so no test inherits a paid answer.
		PaytmPGService.setPaidForTest(false);
	}

	@After
	public void end() {
		PaytmPGService.setPaidForTest(false);
	}

	/** Sets one of the school's business rules, which the app reads at login. */
	private static void rule(String name, String value) throws Exception {
		// Business rules are read at login, so they must be set before open().
		Data.find("businessRules", "BusinessRulename", name).put("ValueFrom", value);
	}

	/** The parent's Fee Details screen, from the home screen's tile. */
	private static Activity open() throws Exception {
		App.click(App.login("9000000001", "ASHA RAO"), "Fee Details");
		return App.next();
	}

	/** The amount field of a due row (the code gives it the row's index as its id). */
	private static EditText amount(Activity fees, int row) {
		// findViewById(row) works only because each amount field's id equals its row index.
		return (EditText) App.view(fees, "due_listView").findViewById(row);
	}

	private static void tick(Activity fees, int row, boolean on) {
		((CheckBox) ((ViewGroup) App.view(fees, "due_listView")).getChildAt(row).findViewById(R.id.ckbox)).setChecked(on);
		App.settle();
	}

	private static String day(String spec, String pattern) throws Exception {
		return Data.format(pattern, Data.day(spec));
	}

	@Test
	public void theChildsDuesShowWithDueDatesAndFinesAndThePaymentsWithTheirTotal() throws Exception {
		rule("PARTIAL_FEE_PAYMENTS_PRIVILEGE", "true");
		Activity fees = open();
		String text = App.text(fees);
		assertTrue(text, text.contains("TRANSPORT FEE 2000.0\n" + day("today-15", "MMM dd yyyy") + "\nTERM FEE 12000.0\n"
				+ day("today-15", "MMM dd yyyy") + "\nLIBRARY FEE 500.0\n" + day("today+20", "MMM dd yyyy") + "\nTERM FEE 12000.0\n"
				+ day("today+60", "MMM dd yyyy") + "\nPay online"));
		// ticking a due ticks the other one due that day; each carries its fine for 15 days late (12.5 and 100 a 10 days)
		tick(fees, 0, true);
		// 2000 + 12.5 = 2012.5 and 12000 + 100 = 12100; together they make 14112.5.
		assertEquals("2012.5", amount(fees, 0).getText().toString());
		assertEquals("12100.0", amount(fees, 1).getText().toString());
		assertTrue(App.text(fees).contains("Pay online 14112.5"));

		App.click(fees, "Payments");
		text = App.text(fees);
		// Total Paid is 12000 + 3000 + 1000 = 16000.
		assertTrue(text, text.contains("TERM FEE\n12000.00\n" + day("today-60", "dd MMM yyyy") + "\nTRANSPORT FEE\n3000.00\n"
				+ day("today-58", "dd MMM yyyy") + "\nTRANSPORT FEE\n1000.00\n" + day("today-20", "dd MMM yyyy")
				+ "\nTotal Paid\n16000.0"));
	}

	@Test
	public void payingOnlineGoesThroughTheGatewayAndOnlyAPaidAnswerClearsTheDue() throws Exception {
		Activity fees = open();
		App.click(fees, "Pay online");
		assertEquals("Enter amount for payments", App.toast());
		// An empty amount starts no payment screen.
		assertEquals(null, App.next());

		amount(fees, 0).setText("2000");
		App.click(fees, "Pay online 2000.0");
		Activity pay = App.next();
		assertTrue(App.text(pay).contains("Amount payable\n2000.0\nFee heads\nTRANSPORT FEE\nPay Now"));
		JSONObject order = Data.find("feePayments", "Status", "pending");
		// A pending order for the due is recorded before the gateway answers.
		assertEquals("503", order.getString("FeeDueID"));
		// the gateway answers unpaid: its failure shows and the due stays
		App.click(pay, "Pay Now");
		assertTrue(App.text(pay), App.text(pay).contains("Referencenumber :\nAmount :2000\n\nUser has not completed transaction."));
		App.click(pay, "OK");
		App.back(pay, fees);
		// An unpaid answer marks the order Failed and leaves the due in the list.
		assertEquals("Failed", order.getString("Status"));
		assertTrue(App.text(fees).contains("TRANSPORT FEE 2000.0"));

		PaytmPGService.setPaidForTest(true);
		amount(fees, 0).setText("2000");
		App.click(fees, "Pay online 2000.0");
		pay = App.next();
		App.click(pay, "Pay Now");
		assertTrue(App.text(pay), App.text(pay).contains("Referencenumber :R1008\nAmount :2000\n\nPayment successful"));
		App.click(pay, "OK");
		App.back(pay, fees);
		String text = App.text(fees);
		assertFalse(text, text.contains("TRANSPORT FEE"));
		assertTrue(text, text.startsWith("Menu\nFee Details\nHome\n") && text.contains("TERM FEE 12000.0"));
		App.click(fees, "Payments");
		// The new payment adds to the earlier total: 16000 + 2000 = 18000.
		assertTrue(App.text(fees).contains("TRANSPORT FEE\n2000.00\n" + day("today", "dd MMM yyyy") + "\nTotal Paid\n18000.0"));
	}

	@Test
	public void duesAreTickedInDueDateOrderAndEnteredAmountsStayWithinTheDue() throws Exception {
		rule("PARTIAL_FEE_PAYMENTS_PRIVILEGE", "true");
		Activity fees = open();
		// A later due cannot be ticked while an earlier one is unticked; its amount stays empty.
		tick(fees, 2, true);
		assertEquals("Please check Previous Dues", App.toast());
		assertEquals("", amount(fees, 2).getText().toString());
		tick(fees, 0, true);
		tick(fees, 2, true);
		// Adding the library fee: 14112.5 + 500 = 14612.5.
		assertTrue(App.text(fees).contains("Pay online 14612.5"));

		// where the rule lets parents pay part of a due, amounts are entered
		rule("PARTIAL_FEE_PAYMENTS_PRIVILEGE", "false");
		fees = open();
		amount(fees, 0).setText("2500");
		// An amount above the due is refused and the field is cleared.
		assertEquals("Amount should be less than or equal to 2000.0", App.toast());
		assertEquals("", amount(fees, 0).getText().toString());
		amount(fees, 1).setText("0");
		assertEquals("Amount should not be Zero", App.toast());
		amount(fees, 0).setText("1500");
		amount(fees, 2).setText("500");
		assertTrue(App.text(fees).contains("Pay online 2000.0"));

		// a first due of tuition is followed by a spacer row
		Data.find("feeHeads", "HeadID", "22").put("HeadName", "TUITION FEE");
		fees = open();
		amount(fees, 0).setText("1500");
		amount(fees, 2).setText("500");
		// The spacer row does not shift the id-based amount lookups, so the same entries give the
		// same total.
		assertTrue(App.text(fees).contains("Pay online 2000.0"));
	}
}
