// Part of the stand-in school server (see SchoolServer): bulk SMS, analytics and the institute's figures.
// The institution's branches are in data/admin.json; the school's own branch (its PartnerID) is
// counted from the school's data (students, staff, today's absences and staff leaves, fees), the
// others carry their figures. Bulk SMS goes to the outbox (Sms) and lowers the branch's SMS credits.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AdminApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("GetSMSCount", req -> Data.table("Table1", LoginApi.rows(Data.row("SMSCount", branch(req.p("PartnerID")).getString("SMSCount")))));
		m.put("FillMessageTemplates", req -> new JSONObject().put("Table", Data.list("smsTemplates")));
		m.put("AddORUpdateSMSText", AdminApi::saveTemplate);
		m.put("GetEntireSchoolCount", req -> count(everyone()));
		m.put("GetStaffUsersList", req -> count(chosenOr(req.p("selectedUsers"), staff(req.p("UserType")))));
		m.put("GetStaffUsersByUserType", AdminApi::staffList);
		m.put("GetSudentsCountByType", req -> count(students(req.p("selectedClasses"), "0", req.p("Stdtype"))));
		m.put("GetSudentsCountBySectionWise", req -> count(students(req.p("selectedClass"), req.p("selectedSections"), req.p("Stdtype"))));
		m.put("GetSudentslistByClassAndSection", req -> count(chosenOr(req.p("selectedUserIds"),
				students(req.p("selectedClassIds"), req.p("selectedSectionsIds"), req.p("Stdtype")))));
		m.put("QuickSendSms", AdminApi::send);
		m.put("GetAnalyticsData", req -> Data.table("Table1", branchFigures()));
		m.put("SyncCumulativeAnalyticsData", req -> Data.table("Table1", branchFigures()));
		m.put("GetCummulativeAnalyticsData", req -> Data.table("Table1", LoginApi.rows(totals())));
		m.put("GetAnalyticsForIndividualPartner", req -> new JSONObject().put("", new JSONArray().put(figures(branch(req.p("PartnerID"))))));
		m.put("GetMyInstitutions", AdminApi::institute);
	}

	static JSONObject branch(String partnerId) throws Exception {
		return Data.find("branches", "PartnerID", partnerId);
	}

	static Object count(List<JSONObject> users) throws Exception {
		return Data.table("Table1", LoginApi.rows(Data.row("Usercount", String.valueOf(users.size()))));
	}

	/** The ids of a comma list; none for "0" or "" (all). */
	static List<String> ids(String list) {
		return list.equals("0") || list.isEmpty() ? new ArrayList<String>() : Arrays.asList(list.replace(" ", "").split(","));
	}

	/** The users of those ids, or the given audience when none are chosen. */
	static List<JSONObject> chosenOr(String userIds, List<JSONObject> audience) throws Exception {
		if (ids(userIds).isEmpty())
			return audience;
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (String id : ids(userIds))
			users.add(Data.user(id));
		return users;
	}

	/** Students of those classes and sections (all for "0"), of a type: 0 day scholars, 1 residential, 2 both. */
	static List<JSONObject> students(String classIds, String sectionIds, String stdtype) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = Data.list("students");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			String type = s.getString("StudentType");
			if ((ids(classIds).isEmpty() || ids(classIds).contains(s.getString("ClassId")))
					&& (ids(sectionIds).isEmpty() || ids(sectionIds).contains(s.getString("SectionId")))
					&& (stdtype.equals("0") ? type.equalsIgnoreCase("DAY SCHOLAR") : !stdtype.equals("1") || type.equalsIgnoreCase("RESIDENTIAL")))
				rows.add(s);
		}
		return rows;
	}

	/** Staff of an SMS user type (1 admins, 6 teachers; 2 all). */
	static List<JSONObject> staff(String userType) throws Exception {
		JSONObject type = Data.find("smsStaffTypes", "UserType", userType);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = Data.list("staff");
		for (int i = 0; i < all.length(); i++)
			if (type == null || type.getString("StaffType").equals(all.getJSONObject(i).getString("UserType")))
				rows.add(all.getJSONObject(i));
		return rows;
	}

	static List<JSONObject> everyone() throws Exception {
		List<JSONObject> users = students("0", "0", "2");
		users.addAll(staff("2"));
		return users;
	}

	static Object staffList(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : staff(req.p("UserType")))
			rows.add(Data.row("Name", s.getString("Name"), "UserID", s.getString("UserId")));
		return Data.table("Table", rows);
	}

	static Object saveTemplate(Request req) throws Exception {
		JSONObject t = Data.find("smsTemplates", "SMS_Type_Title", req.p("SmsTitle").trim());
		if (t == null)
			Data.list("smsTemplates").put(t = Data.row("SMS_Type_Title", req.p("SmsTitle").trim()));
		t.put("SMS_Type_Description", req.p("smstypedesc"));
		return Data.table("Table", LoginApi.rows(Data.row("status", "Template saved")));
	}

	/** Sends the text to each recipient of the audience (0 entire school, 1 staff, 2 students); a credit per 160 characters each. */
	static Object send(Request req) throws Exception {
		List<JSONObject> to;
		if (req.p("rdbSendTo").equals("0"))
			to = everyone();
		else if (req.p("rdbSendTo").equals("1"))
			to = chosenOr(req.p("selectedUsers"), staff(req.p("UserType")));
		else
			to = chosenOr(req.p("selectedUsers"), students(req.p("selectedClasses"), req.p("selectedSections"), req.p("Stdtype")));
		String text = req.p("SMSText").trim();
		for (JSONObject u : to)
			Sms.send(u.getString("Mobile"), text);
		JSONObject b = branch(req.p("PartnerID"));
		b.put("SMSCount", String.valueOf(b.getInt("SMSCount") - to.size() * ((text.length() - 1) / 160 + 1)));
		return Data.table("Table1", LoginApi.rows(Data.row("status", "SMS sent to " + to.size() + " users")));
	}

	/** How many of those rows (absences, staff leaves) are of today and of one of the users. */
	static int today(String list, String users) throws Exception {
		int n = 0;
		JSONArray rows = Data.list(list);
		for (int i = 0; i < rows.length(); i++)
			if (Data.format("yyyyMMdd", Data.day(rows.getJSONObject(i).getString("Date"))).equals(Data.format("yyyyMMdd", Data.today()))
					&& Data.find(users, "UserId", rows.getJSONObject(i).getString("UserId")) != null)
				n++;
		return n;
	}

	static String percent(int part, int whole) {
		return String.format(Locale.ENGLISH, "%.2f", whole == 0 ? 0.0 : part * 100.0 / whole);
	}

	/** The school's fees (fees.json): what has fallen due and is unpaid, and what has been paid. */
	static long[] fees() throws Exception {
		long[] f = new long[2];
		JSONArray dues = Data.list("feeDues"), payments = Data.list("feePayments");
		for (int i = 0; i < dues.length(); i++)
			if (!Data.day(dues.getJSONObject(i).getString("Duedate")).after(Data.today()))
				f[0] += Math.round(FeesApi.left(dues.getJSONObject(i)));
		for (int i = 0; i < payments.length(); i++)
			if (payments.getJSONObject(i).getString("Status").equals("Paid"))
				f[1] += Math.round(payments.getJSONObject(i).getDouble("Amount"));
		return f;
	}

	/** A branch's figures under the names the analytics read. */
	static JSONObject figures(JSONObject b) throws Exception {
		boolean school = b.getString("PartnerID").equals(Data.school().getString("PartnerID"));
		int students = school ? Data.list("students").length() : b.getInt("Students");
		int absent = school ? today("absences", "students") : b.getInt("Absent Students");
		int staff = school ? Data.list("staff").length() : b.getInt("Staff");
		int present = staff - (school ? today("staffLeaves", "staff") : b.getInt("Staff On Leave"));
		return Data.row("Branch Name", b.getString("Branch Name"), "Total Students", students, "Total Absent Students", absent,
				"Student Present percentage", percent(students - absent, students), "Total Staff", staff, "Present Staff", present,
				"Staff Present percentage", percent(present, staff), "Fee Dues", school ? fees()[0] : b.getLong("Fee Dues"),
				"Fee Payments", school ? fees()[1] : b.getLong("Fee Payments"),
				"Expenses", b.getLong("Expenses"), "Account Balance", b.getLong("Account Balance"), "SMS Balance", b.getInt("SMSCount"),
				"Enquiries", b.getInt("Enquiries"), "New Admissions", b.getInt("New Admissions"));
	}

	static List<JSONObject> branchFigures() throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray branches = Data.list("branches");
		for (int i = 0; i < branches.length(); i++)
			rows.add(figures(branches.getJSONObject(i)));
		return rows;
	}

	/** The figures of all branches added up. */
	static JSONObject totals() throws Exception {
		JSONObject total = new JSONObject();
		for (JSONObject f : branchFigures())
			for (String key : new String[] { "Total Students", "Total Absent Students", "Total Staff", "Present Staff", "Fee Dues",
					"Fee Payments", "Expenses", "Account Balance", "SMS Balance", "Enquiries", "New Admissions" })
				total.put(key, total.optLong(key) + f.getLong(key));
		return total;
	}

	static Object institute(Request req) throws Exception {
		JSONObject t = totals();
		return Data.table("Table1", LoginApi.rows(Data.row("TotalBranches", Data.list("branches").length(),
				"TotalStudents", t.getLong("Total Students"), "TotalStaff", t.getLong("Total Staff"),
				"StaffPresent", t.getLong("Present Staff"), "StudentsPresent", t.getLong("Total Students") - t.getLong("Total Absent Students"),
				"StaffLeave", t.getLong("Total Staff") - t.getLong("Present Staff"), "StudentsLeave", t.getLong("Total Absent Students"))));
	}
}
