// Part of the stand-in school server (see SchoolServer): passwords, password changes and forgotten passwords.
package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("GetUserslistByUIdOrMNum", AccountApi::users);
		m.put("ValidateOTP", AccountApi::validateOtp);
		m.put("FGTPwdChange", AccountApi::forgotPasswordChange);
		m.put("IntiateLogin", AccountApi::initiateLogin);
		m.put("ChangeLogin", AccountApi::changeLogin);
	}

	static JSONObject status(String status) throws Exception {
		return Data.table("Table1", LoginApi.rows(Data.row("status", status)));
	}

	/** Base64 of the SHA-256 of the text, as the app's ChangePassword.SHA256 makes it. */
	static String secured(String text) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes()));
	}

	/** The accounts of a user id (userid other than "NA") or of a mobile number. */
	static Object users(Request req) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (!req.p("userid").equalsIgnoreCase("NA") && Data.user(req.p("userid")) != null)
			found.add(Data.user(req.p("userid")));
		else
			found = LoginApi.accounts(req.p("mobilenumber"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject u : found)
			rows.add(Data.row("Name", u.getString("Name"), "UserId", u.getString("UserId"), "Mobile", u.getString("Mobile")));
		return Data.table("Table", rows);
	}

	/** The OTP of a forgotten password: when right, its request may then set a new password, once. */
	static Object validateOtp(Request req) throws Exception {
		if (Data.user(req.p("userid")) == null || !LoginApi.useOtp(req))
			return status("Invalid OTP");
		Data.list("passwordRequests").put(Data.row("RequestId", req.p("RequestId").trim(), "UserId", req.p("userid")));
		return status("Sucess");
	}

	static Object forgotPasswordChange(Request req) throws Exception {
		JSONArray requests = Data.list("passwordRequests");
		for (int i = 0; i < requests.length(); i++) {
			JSONObject r = requests.getJSONObject(i);
			if (r.getString("RequestId").equals(req.p("RequestId").trim()) && r.getString("UserId").equalsIgnoreCase(req.p("userid"))) {
				requests.remove(i);
				JSONObject u = Data.user(req.p("userid"));
				u.remove("SecuredPassword");
				u.put("Password", req.p("newpassWord"));
				return status("Password changed successfully");
			}
		}
		return status("Invalid Request");
	}

	/** A new session id for the user, which the password change's hashes must carry. */
	static Object initiateLogin(Request req) throws Exception {
		JSONObject u = Data.user(req.p("UserId"));
		if (u == null)
			return Data.table("Table1", new ArrayList<JSONObject>());
		u.put("JsessionId", Long.toHexString(Double.doubleToLongBits(Math.random())));
		return Data.table("Table1", LoginApi.rows(Data.row("JsessionId", u.getString("JsessionId"))));
	}

	/** Checks the old password's hashes against the stored password and stores the new one (as its hash). */
	static Object changeLogin(Request req) throws Exception {
		JSONObject u = Data.user(req.p("userId"));
		if (u == null || !u.has("JsessionId"))
			return status("Invalid User");
		String session = (String) u.remove("JsessionId");
		String old = u.has("SecuredPassword") ? u.getString("SecuredPassword") : secured(u.getString("Password"));
		if (!req.p("ovalsecuredpwd").equals(old) || !req.p("ovalsessionwithsecpwd").equals(secured(session + old)))
			return status("Old password is incorrect");
		if (!req.p("nvalsessionwithsecpwd").equals(secured(session + req.p("nvalsecuredpwd"))))
			return status("Invalid Request");
		u.remove("Password");
		u.put("SecuredPassword", req.p("nvalsecuredpwd"));
		return status("Password changed successfully");
	}
}
