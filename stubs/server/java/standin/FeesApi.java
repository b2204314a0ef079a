// Part of the stand-in school server (see SchoolServer): fee dues, payments and the payment service.
// A due is paid by its payments whose Status is "Paid": the admin's collections at once, an online
// payment once the gateway's answer says paid (till then it is "pending", and after a failure "Failed").
package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FeesApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("LoadFeeDueDetailsByAdmNo", FeesApi::dues);
		m.put("GetFeePayments", FeesApi::studentPayments);
		m.put("ClassWiseFeeDues", FeesApi::classDues);
		m.put("LoadStudentNames", FeesApi::studentNames);
		m.put("PaymentHistoryByAdmNo", FeesApi::history);
		m.put("LoadBanks", req -> new JSONObject().put("Table1", Data.list("banks")));
		m.put("SaveFeePaymentDetails", FeesApi::collect);
		m.put("SaveGatewayFeePaymentDetailsByPG", FeesApi::order);
		m.put("SaveGatewayResponseDetailsPaytm", FeesApi::gatewayAnswer);
	}

	static String money(double amount) {
		return String.format(Locale.ENGLISH, "%.2f", amount);
	}

	static String headName(JSONObject due) throws Exception {
		return Data.find("feeHeads", "HeadID", due.getString("HeadID")).getString("HeadName");
	}

	static double paid(JSONObject due) throws Exception {
		double paid = 0;
		for (JSONObject p : Data.where("feePayments", "FeeDueID", due.getString("FeeDueID")))
			if (p.getString("Status").equals("Paid"))
				paid += p.getDouble("Amount");
		return paid;
	}

	static double left(JSONObject due) throws Exception {
		return due.getDouble("Amount") - paid(due);
	}

	/** The student's dues not paid in full, by due date. */
	static List<JSONObject> open(String admissionNo) throws Exception {
		List<JSONObject> dues = new ArrayList<JSONObject>();
		for (JSONObject d : Data.where("feeDues", "AdmissionNo", admissionNo)) {
			if (left(d) <= 0)
				continue;
			int i = dues.size();
			while (i > 0 && Data.day(dues.get(i - 1).getString("Duedate")).after(Data.day(d.getString("Duedate"))))
				i--;
			dues.add(i, d);
		}
		return dues;
	}

	static double totalDue(String admissionNo) throws Exception {
		double due = 0;
		for (JSONObject d : open(admissionNo))
			due += left(d);
		return due;
	}

	/** Both key sets: the parent's screen (HeadName, Duedate, HeadAmount...) and the admin's (Studentname, TotalAmount "head:due", Status...). */
	static Object dues(Request req) throws Exception {
		JSONObject s = Data.find("students", "AdmissionNo", req.p("AdminNo").trim());
		if (s == null)
			return "Oops! No data found!";
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject d : open(s.getString("AdmissionNo")))
			rows.add(Data.row("FeeDueID", d.getString("FeeDueID"), "HeadID", d.getString("HeadID"), "HeadName", headName(d),
					"Duedate", Data.format("MMM dd yyyy", Data.day(d.getString("Duedate"))), "HeadAmount", d.getDouble("Amount"),
					"AmountPaid", paid(d), "FineAmount", d.getDouble("FineAmount"), "Studentname", s.getString("Name"),
					"Classname", LoginApi.classOf(s.getString("ClassId")).getString("ClassName"),
					"Sectionname", LoginApi.sectionName(s.getString("ClassId"), s.getString("SectionId")),
					"Status", "Due", "TotalAmount", headName(d) + ":" + money(left(d)),
					"FeeFor", d.getString("FeeFor"), "actualamount", money(d.getDouble("Amount"))));
		return Data.table("Table1", rows);
	}

	/** What was paid (with any fine), of the payments that are paid. */
	static List<JSONObject> paidOf(String admissionNo) throws Exception {
		List<JSONObject> paid = new ArrayList<JSONObject>();
		for (JSONObject p : Data.where("feePayments", "AdmissionNo", admissionNo))
			if (p.getString("Status").equals("Paid"))
				paid.add(Data.row("FeeHeadName", headName(Data.find("feeDues", "FeeDueID", p.getString("FeeDueID"))),
						"Amount", money(p.getDouble("Amount") + p.optDouble("Fine", 0)),
						"Date", Data.format("dd MMM yyyy", Data.day(p.getString("Date")))));
		return paid;
	}

	static Object studentPayments(Request req) throws Exception {
		JSONObject s = Data.user(req.p("UserId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : paidOf(s == null ? "" : s.optString("AdmissionNo")))
			rows.add(Data.row("FeeHeadName", p.get("FeeHeadName"), "PaidAmount", p.get("Amount"), "LastPaidDate", p.get("Date")));
		return Data.table("Table1", rows);
	}

	static Object history(Request req) throws Exception {
		String due = money(totalDue(req.p("AdminNo")));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : paidOf(req.p("AdminNo")))
			rows.add(Data.row("FeeHeadName", p.get("FeeHeadName"), "AmtPaid", p.get("Amount"), "PaymentDate", p.get("Date"),
					"TotalAmountDue", due));
		return Data.table("Table1", rows);
	}

	/** The students of a class's section who owe fees, with what they owe. */
	static Object classDues(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : SchoolApi.of(req.p("ClassId"), req.p("SectionId"))) {
			double due = totalDue(s.getString("AdmissionNo"));
			if (due > 0)
				rows.add(Data.row("Admission No", s.getString("AdmissionNo"), "Student Name", s.getString("Name"), "Fee Due", money(due)));
		}
		return Data.table("Table1", rows);
	}

	static Object studentNames(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : SchoolApi.of(req.p("ClassId"), req.p("SectionId")))
			rows.add(Data.row("Student Name", s.getString("Name"), "Admission No", s.getString("AdmissionNo")));
		return Data.table("Table1", rows);
	}

	static String nextReceipt() throws Exception {
		List<String> receipts = new ArrayList<String>();
		JSONArray all = Data.list("feePayments");
		for (int i = 0; i < all.length(); i++)
			if (!receipts.contains(all.getJSONObject(i).getString("ReceiptNo")))
				receipts.add(all.getJSONObject(i).getString("ReceiptNo"));
		return "R" + (1001 + receipts.size());
	}

	/**
	 * The paying parts "HeadID-FeeDueID-amount[-...]" (joined by ",") as [due, amount] pairs, or null when one
	 * names no due of that student or an amount that isn't more than 0.
	 */
	static List<Object[]> parts(String admissionNo, String text) throws Exception {
		List<Object[]> parts = new ArrayList<Object[]>();
		for (String part : text.split(",")) {
			String[] f = part.trim().split("-");
			JSONObject due = f.length < 3 ? null : Data.find("feeDues", "FeeDueID", f[1]);
			if (due == null || !due.getString("AdmissionNo").equalsIgnoreCase(admissionNo) || !(Double.parseDouble(f[2]) > 0))
				return null;
			parts.add(new Object[] { due, Double.parseDouble(f[2]) });
		}
		return parts;
	}

	/** The admin's collection (cash, cheque, ...): paid at once, for amounts within what is due. */
	static Object collect(Request req) throws Exception {
		String adm = req.p("admissionno").trim();
		List<Object[]> parts = parts(adm, req.p("Feeheadidueidpayingamount"));
		boolean ok = parts != null;
		for (int i = 0; ok && i < parts.size(); i++)
			ok = (Double) parts.get(i)[1] <= left((JSONObject) parts.get(i)[0]);
		if (!ok)
			return Data.table("Table1", LoginApi.rows(Data.row("Status", "Invalid fee details")));
		String receipt = nextReceipt();
		String date = Data.format("yyyy-MM-dd", Data.parse("d MMM yyyy", req.p("DateOfPayment")));
		for (Object[] part : parts)
			Data.list("feePayments").put(Data.row("ReceiptNo", receipt, "AdmissionNo", adm,
					"FeeDueID", ((JSONObject) part[0]).getString("FeeDueID"), "Amount", part[1], "Date", date,
					"Mode", req.p("ModeOfPayment"), "AccNo", req.p("AccNo"), "PaidBy", req.p("PaidBy"),
					"Remarks", req.p("Remarks"), "CollectedBy", req.p("AdminUserId"), "Status", "Paid"));
		return Data.table("Table1", LoginApi.rows(Data.row("Status", "Payment successful receiptnumber-" + receipt)));
	}

	/**
	 * A parent's online payment: kept "pending" for the gateway, each part's amount going to its due as far as
	 * the due goes and the rest as fine; answers the order's fields (order id 0 when the parts are wrong).
	 */
	static Object order(Request req) throws Exception {
		String adm = req.p("admissionno").trim();
		List<Object[]> parts = parts(adm, req.p("Feeheadidueidpayingamount"));
		JSONObject gateway = Data.s_root.getJSONObject("paymentGateway");
		int id = Data.list("feePayments").length() + 1;
		String orderId = parts == null ? "0" : String.valueOf(70000 + id), receipt = nextReceipt();
		for (int i = 0; parts != null && i < parts.size(); i++) {
			JSONObject due = (JSONObject) parts.get(i)[0];
			double amount = (Double) parts.get(i)[1], toDue = Math.min(amount, left(due));
			Data.list("feePayments").put(Data.row("ReceiptNo", receipt, "PaymentId", String.valueOf(id), "OrderId", orderId,
					"AdmissionNo", adm, "FeeDueID", due.getString("FeeDueID"), "Amount", toDue, "Fine", amount - toDue,
					"Date", Data.format("yyyy-MM-dd", Data.today()), "Mode", "Online Payment", "Status", "pending"));
		}
		byte[] sum = MessageDigest.getInstance("SHA-256").digest((gateway.getString("MerchantID") + "|" + orderId + "|" + req.p("Amount")).getBytes("UTF-8"));
		JSONObject order = Data.row("PaymentId", String.valueOf(id), "generatedReceiptNo", receipt, "pgTransactionID", "PGT" + orderId,
				"pgrequestid", "PGR" + orderId, "PaymentTransactionID", orderId, "MerchantID", gateway.getString("MerchantID"),
				"paytmChecksum", java.util.Base64.getEncoder().encodeToString(sum), "channelId", gateway.getString("channelId"),
				"website", gateway.getString("website"), "industryTypeId", gateway.getString("industryTypeId"), "mercunqref", adm,
				"txnAmount", Double.parseDouble(req.p("Amount").isEmpty() ? "0" : req.p("Amount")),
				"callbackurl", "https://payservice.example/CloudPGPayService.svc/PaytmCallback/?ORDER_ID=" + orderId);
		return new JSONObject().put("Table", new JSONArray().put(Data.row("MerchantID", gateway.getString("MerchantID"))))
				.put("Table1", new JSONArray().put(order));
	}

	/** The gateway's outcome for a student's pending payment: paid when it says TXN_SUCCESS for that order, else failed. */
	static Object gatewayAnswer(Request req) throws Exception {
		JSONObject answer = new JSONObject(req.p("Response"));
		List<JSONObject> payment = new ArrayList<JSONObject>();
		for (JSONObject p : Data.where("feePayments", "PaymentId", req.p("Paymentid")))
			if (p.getString("AdmissionNo").equalsIgnoreCase(req.p("admissionno").trim()) && p.getString("Status").equals("pending"))
				payment.add(p);
		if (payment.isEmpty())
			return Data.row("ErrorCode", "1", "ErrorDescription", "No pending payment " + req.p("Paymentid") + " of admission number "
					+ req.p("admissionno"), "Referencenumber", "");
		boolean paid = answer.optString("STATUS").equals("TXN_SUCCESS") && answer.optString("ORDERID").equals(payment.get(0).getString("OrderId"));
		for (JSONObject p : payment)
			p.put("Status", paid ? "Paid" : "Failed").put("GatewayResponse", answer);
		return paid ? Data.row("ErrorCode", "0", "ErrorDescription", "Payment successful", "Referencenumber", payment.get(0).getString("ReceiptNo"))
				: Data.row("ErrorCode", "1", "ErrorDescription", "Payment failed", "Referencenumber", "");
	}
}
