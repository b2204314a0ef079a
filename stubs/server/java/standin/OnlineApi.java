// Part of the stand-in school server (see SchoolServer): online classes, student photos.
// An online class's times in the data are "hh:mm a" or "now-N"/"now+N" (minutes from now, kept
// within the day), so a run at any hour finds a class running.
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class OnlineApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("GetFacultySubjects", OnlineApi::subjects);
		m.put("GetClassSections", OnlineApi::sections);
		m.put("GetOnlineClassesOfStudent", OnlineApi::classes);
		m.put("MarkOnlineClassPresentByStudent", OnlineApi::join);
		m.put("GetOnlineClassAttendance", OnlineApi::attendance);
		// .../UploadImage/<UserID>.jpg/<shortname>/PI
		m.put("PI", OnlineApi::uploadPhoto);
	}

	static Object subjects(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : Data.where("facultySubjects", "UserId", req.p("UserId")))
			rows.add(Data.row("SubjectID", s.getString("SubjectID"), "SubjectName", s.getString("SubjectName")));
		return Data.table("Table", rows);
	}

	/** The sections of a class, under the "" key the app reads. */
	static Object sections(Request req) throws Exception {
		return new JSONObject().put("", LoginApi.classOf(req.p("classId")).getJSONArray("Sections"));
	}

	/** "hh:mm a", or now+-N minutes kept within today. */
	static String time(String spec) {
		if (!spec.startsWith("now"))
			return spec;
		Calendar t = Calendar.getInstance();
		t.add(Calendar.MINUTE, Integer.parseInt(spec.substring(3).replace("+", "")));
		Calendar day = Data.today();
		if (t.before(day))
			t = day;
		day.add(Calendar.MINUTE, 24 * 60 - 1);
		if (t.after(day))
			t = day;
		return Data.format("hh:mm a", t);
	}

	/** The online classes of a class's section from today on (the app lists today's). */
	static Object classes(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Data.where("onlineClasses", "ClassId", req.p("classID"))) {
			Calendar day = Data.day(c.getString("Date"));
			if (!c.getString("SectionId").equals(req.p("sectionID")) || day.before(Data.today()))
				continue;
			String date = Data.format("dd-MM-yyyy", day), start = time(c.getString("Start")), end = time(c.getString("End"));
			rows.add(Data.row("Class", LoginApi.classOf(c.getString("ClassId")).getString("ClassName"), "ClassID", c.getString("ClassId"),
					"Section", LoginApi.sectionName(c.getString("ClassId"), c.getString("SectionId")), "DISPLAYJOINLINK", "1",
					"EventID", c.getString("EventID"), "EventStartDate", date, "EventEndDate", date, "EventStartTime", start,
					"EventEndTime", end, "EventTime", start + " - " + end, "SubjectID", c.getString("SubjectID"),
					"SubjectName", c.getString("SubjectName"), "Name", Data.user(c.getString("StaffId")).getString("Name"),
					"UrlName", c.getString("UrlName"), "UserId", c.getString("StaffId"), "MonitorStaffID", c.getString("StaffId")));
		}
		return Data.table("Table", rows);
	}

	/** Records the user present in the class. */
	static Object join(Request req) throws Exception {
		if (Data.find("onlineClasses", "EventID", req.p("eventID")) == null || Data.user(req.p("userID")) == null)
			return Data.table("Table", LoginApi.rows(Data.row("status", "Invalid class")));
		boolean joined = false;
		for (JSONObject j : Data.where("onlineJoins", "EventID", req.p("eventID")))
			joined |= j.getString("UserId").equalsIgnoreCase(req.p("userID"));
		if (!joined)
			Data.list("onlineJoins").put(Data.row("EventID", req.p("eventID"), "UserId", req.p("userID")));
		return Data.table("Table", LoginApi.rows(Data.row("status", "success")));
	}

	/** The students of the class's section, "1" those who joined it. */
	static Object attendance(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject c = Data.find("onlineClasses", "EventID", req.p("EventID"));
		if (c != null)
			for (JSONObject s : SchoolApi.of(c.getString("ClassId"), c.getString("SectionId"))) {
				String present = "0";
				for (JSONObject j : Data.where("onlineJoins", "EventID", req.p("EventID")))
					if (j.getString("UserId").equals(s.getString("UserId")))
						present = "1";
				rows.add(Data.row("Name", s.getString("Name"), "UserPresentStatus", present));
			}
		return Data.table("Table", rows);
	}

	/** Keeps the JPEG posted as the body and makes it the student's photo. */
	static Object uploadPhoto(Request req) throws Exception {
		String[] parts = req.path.split("/");
		JSONObject u = parts.length > 3 && req.path.contains("/UploadImage/") ? Data.user(parts[parts.length - 3].replace(".jpg", "")) : null;
		if (u == null || req.body.length < 2 || req.body[0] != (byte) 0xFF || req.body[1] != (byte) 0xD8)
			return "\"Upload failed\"";
		JSONArray photos = Data.list("photos");
		String path = "/images/photos/" + u.getString("UserId") + "-" + (photos.length() + 1) + ".jpg";
		photos.put(Data.row("Path", path, "Jpeg", Base64.getEncoder().encodeToString(req.body)));
		u.put("PhotoPath", "https://mobilelive.school.example" + path);
		return "\"success\"";
	}

	/** The bytes of an uploaded photo at that path, or null. */
	static byte[] photo(String path) throws Exception {
		synchronized (Data.class) {
			JSONObject p = Data.find("photos", "Path", path);
			return p == null ? null : Base64.getDecoder().decode(p.getString("Jpeg"));
		}
	}
}
