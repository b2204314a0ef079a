// Part of the stand-in school server (see SchoolServer): finding a user by mobile number, the
// academic year, OTPs sent by SMS and checked, the device id, the user's profile and the business rules.
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginApi {
	/** OTPs sent and not yet used: RequestId -> {userid, otp}. */
	static final Map<String, String[]> s_otps = new HashMap<String, String[]>();
	private static final Random s_random = new Random();
	private static int s_nRequest = 4000;

	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("GetUsersListByNo", LoginApi::usersByMobile);
		m.put("GetAcyears", req -> Data.table("Table", rows(academicYear())));
		m.put("GenerateOTP", LoginApi::generateOtp);
		m.put("SAdminValidateOTP", LoginApi::validateLoginOtp);
		m.put("AddAppDeviceId", LoginApi::addDeviceId);
		m.put("GetUserProfile", LoginApi::profile);
		m.put("GetBusinessRules", req -> new JSONObject().put("", Data.list("businessRules")));
		m.put("GetIECONBusinessRules", req -> new JSONObject().put("", Data.list("ieconBusinessRules")));
	}

	static List<JSONObject> rows(JSONObject... rows) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : rows)
			list.add(r);
		return list;
	}

	static JSONObject academicYear() throws JSONException {
		Calendar[] year = Data.academicYear();
		return Data.row("AcademicYearID", Data.school().getString("AcademicYearID"),
				"FromDate", Data.format("dd MMM yyyy", year[0]), "ToDate", Data.format("dd MMM yyyy", year[1]));
	}

	/** Every account registered with that mobile number: students (their parent's number) and staff. */
	static List<JSONObject> accounts(String mobile) throws JSONException {
		List<JSONObject> found = Data.where("students", "Mobile", mobile.trim());
		found.addAll(Data.where("staff", "Mobile", mobile.trim()));
		return found;
	}

	static Object usersByMobile(Request req) throws JSONException {
		JSONObject school = Data.school();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject u : accounts(req.p("MobileNo")))
			rows.add(Data.row("Partnerid", school.getString("PartnerID"), "Name", u.getString("Name"),
					"UserID", u.getString("UserId"), "PartnerName", school.getString("PartnerName"),
					"PartnerUserId", u.getString("PartnerUserId"), "shortname", school.getString("shortname"),
					"WebSiteHeaderLogo", school.getString("WebSiteHeaderLogo")));
		return Data.table("Table", rows);
	}

	/** Sends a new OTP by SMS to the user's mobile number. */
	static Object generateOtp(Request req) throws JSONException {
		JSONObject u = Data.user(req.p("userid"));
		if (u == null)
			return Data.table("Table1", rows(Data.row("status", "Invalid User", "RequestId", "")));
		String id = String.valueOf(++s_nRequest);
		String otp = String.valueOf(100000 + s_random.nextInt(900000));
		s_otps.put(id, new String[] { u.getString("UserId"), otp });
		Sms.send(u.getString("Mobile"), "Your Request ID is " + id + " and One Time Password is " + otp
				+ ".Please do not share it with anyone.");
		return Data.table("Table1", rows(Data.row("status", "success", "RequestId", id, "Mobile", u.getString("Mobile"))));
	}

	/** True, once, when the OTP is the one sent to that user under that request. */
	static boolean useOtp(Request req) {
		String[] sent = s_otps.get(req.p("RequestId").trim());
		if (sent == null || !sent[0].equalsIgnoreCase(req.p("userid")) || !sent[1].equals(req.p("OTPPassWord").trim()))
			return false;
		s_otps.remove(req.p("RequestId").trim());
		return true;
	}

	/** Sucess::MODULE::USER_TYPE::version::force[::ismainbranch], the login's status. */
	static Object validateLoginOtp(Request req) throws JSONException {
		JSONObject u = Data.user(req.p("userid"));
		if (u == null || !useOtp(req))
			return Data.table("Table1", rows(Data.row("status", "Invalid OTP")));
		JSONObject school = Data.school();
		String status = "Sucess::" + u.getString("Module") + "::" + u.getString("UserType") + "::"
				+ school.getString("VersionNo") + "::" + school.getString("IsForceUpdate");
		if (u.getString("UserType").equals("USER_PARTNER"))
			status += "::" + u.getString("IsMainBranch");
		return Data.table("Table1", rows(Data.row("status", status)));
	}

	static Object addDeviceId(Request req) throws JSONException {
		JSONObject u = Data.user(req.p("UserId"));
		if (u == null)
			return Data.table("Table", rows(Data.row("status", "Invalid User")));
		u.put("DeviceId", req.p("DeviceId"));
		return Data.table("Table", rows(Data.row("status", "success")));
	}

	static JSONObject classOf(String classId) throws JSONException {
		JSONObject c = Data.find("classes", "ClassId", classId);
		return c != null ? c : Data.row("ClassId", "", "ClassName", "", "Sections", new JSONArray());
	}

	static String sectionName(String classId, String sectionId) throws JSONException {
		JSONArray sections = classOf(classId).getJSONArray("Sections");
		for (int i = 0; i < sections.length(); i++)
			if (sections.getJSONObject(i).getString("SectionId").equals(sectionId))
				return sections.getJSONObject(i).getString("SectionName");
		return "";
	}

	/** Table1: the user's profile; Table2: a student's brothers and sisters (same parent's number). */
	static Object profile(Request req) throws Exception {
		JSONObject u = Data.user(req.p("UserId"));
		if (u == null)
			return Data.table("Table1", new ArrayList<JSONObject>());
		JSONObject school = Data.school();
		String classId = u.optString("ClassId"), sectionId = u.optString("SectionId");
		Calendar[] year = Data.academicYear();
		JSONObject p = Data.row("Name", u.getString("Name"), "ClassId", classId, "SectionId", sectionId,
				"ClassName", classOf(classId).getString("ClassName"), "SectionName", sectionName(classId, sectionId),
				"SchoolName", school.getString("PartnerName"), "SchoolAdress", school.getString("SchoolAdress"),
				"AcademicYear", Data.format("yyyy", year[0]) + "-" + Data.format("yyyy", year[1]),
				"boardtype", school.getString("boardtype"), "VersionNo", school.getString("VersionNo"),
				"IsForceUpdate", school.getString("IsForceUpdate"),
				"PhotoPath", u.optString("PhotoPath", "https://mobilelive.school.example/images/" + u.getString("UserId") + ".png"));
		if (u.has("AccessModules"))
			p.put("AccessModules", u.getString("AccessModules"));
		JSONObject answer = new JSONObject().put("Table1", new JSONArray().put(p));
		if (u.has("AdmissionNo")) {
			p.put("AdmissionNo", u.getString("AdmissionNo")).put("EnrollNo", u.getString("AdmissionNo"))
					.put("RollNo", u.getString("RollNo")).put("RouteID", u.getString("RouteID"));
			JSONArray siblings = new JSONArray();
			for (JSONObject s : Data.where("students", "Mobile", u.getString("Mobile")))
				if (s != u)
					siblings.put(Data.row("Fname", s.getString("Name"), "userid", s.getString("UserId")));
			if (siblings.length() > 0)
				answer.put("Table2", siblings);
		} else {
			p.put("EmployeeId", u.getString("EmployeeId")).put("RoleName", u.getString("RoleName"))
					.put("MobileNo", u.getString("Mobile")).put("EmailId", u.getString("EmailId"));
			JSONArray teaching = u.optJSONArray("Teaching");
			if (teaching != null) {
				List<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
				for (int i = 0; i < teaching.length(); i++) {
					String taught = teaching.getString(i).split(":")[0];
					if (!ids.contains(taught)) {
						ids.add(taught);
						names.add(classOf(taught).getString("ClassName"));
					}
				}
				p.put("TeachingClassNames", String.join(",", names)).put("TeachingClassIds", String.join(",", ids));
			}
		}
		return answer;
	}
}
