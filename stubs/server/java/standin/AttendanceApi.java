// Part of the stand-in school server (see SchoolServer): a class's daily attendance and bookmarks.
// The day's absentees are the shared list "absences" {UserId, Date, Reason} (attendance.json);
// a teacher's bookmarked class-sections are "bookmarks" {UserId, ClassId, SectionId} (daily.json).
// The app sends dates as d/M/yyyy; a write stores yyyy-MM-dd.
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AttendanceApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("GetBookMarks", AttendanceApi::bookmarks);
		m.put("AddBookMark", AttendanceApi::addBookmark);
		m.put("DeleteBookMark", AttendanceApi::deleteBookmark);
		m.put("GetAllClassesAttendance", AttendanceApi::allClasses);
		m.put("GetMarkAbsentStudents", AttendanceApi::absentees);
		m.put("MarkAbsentAttendance", AttendanceApi::markAbsent);
		m.put("RevertAttendance", AttendanceApi::revert);
		m.put("ViewSubjectWiseAttendanceReport", AttendanceApi::subjectWiseReport);
	}

	/** A date the app sends (d/M/yyyy) as the stored form yyyy-MM-dd. */
	static String day(String sent) throws Exception {
		return Data.format("yyyy-MM-dd", Data.parse("d/M/yyyy", sent.trim()));
	}

	/** The absence row of that student on that day (yyyy-MM-dd), or null. */
	static JSONObject absence(String userId, String day) throws Exception {
		for (JSONObject a : Data.where("absences", "UserId", userId))
			if (Data.format("yyyy-MM-dd", Data.day(a.getString("Date"))).equals(day))
				return a;
		return null;
	}

	static JSONObject status(String text) throws Exception {
		return Data.table("Table1", LoginApi.rows(Data.row("Status", text)));
	}

	/** A plain text answer, as the service sends one: a JSON string. */
	static String text(String text) {
		return JSONObject.quote(text);
	}

	static JSONObject bookmark(Request req) throws Exception {
		for (JSONObject b : Data.where("bookmarks", "UserId", req.p("UserId")))
			if (b.getString("ClassId").equals(req.p("ClassId")) && b.getString("SectionId").equals(req.p("SectionId")))
				return b;
		return null;
	}

	static Object bookmarks(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject b : Data.where("bookmarks", "UserId", req.p("UserId")))
			rows.add(Data.row("ClassName", LoginApi.classOf(b.getString("ClassId")).getString("ClassName"),
					"SectionName", LoginApi.sectionName(b.getString("ClassId"), b.getString("SectionId")),
					"ClassID", b.getString("ClassId"), "SectionID", b.getString("SectionId")));
		return rows.isEmpty() ? text("No Bookmarks Found") : Data.table("Table", rows);
	}

	static Object addBookmark(Request req) throws Exception {
		if (bookmark(req) != null)
			return status("Book Mark Already Exists.");
		Data.list("bookmarks").put(Data.row("UserId", req.p("UserId"), "ClassId", req.p("ClassId"), "SectionId", req.p("SectionId")));
		return status("Book Mark Added Successfully.");
	}

	static Object deleteBookmark(Request req) throws Exception {
		JSONObject b = bookmark(req);
		JSONArray all = Data.list("bookmarks");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i) == b) {
				all.remove(i);
				return status("Book Mark Deleted Successfully.");
			}
		return status("Book Mark Not Found.");
	}

	/** Each class-section's strength, absentees and present on that day (the app keeps its teaching classes). */
	static Object allClasses(Request req) throws Exception {
		String day = day(req.p("Date"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray classes = Data.list("classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			JSONArray sections = c.getJSONArray("Sections");
			for (int j = 0; j < sections.length(); j++) {
				String sectionId = sections.getJSONObject(j).getString("SectionId");
				int total = 0, absent = 0;
				for (JSONObject s : SchoolApi.of(c.getString("ClassId"), sectionId)) {
					total++;
					if (absence(s.getString("UserId"), day) != null)
						absent++;
				}
				rows.add(Data.row("ClassName", c.getString("ClassName"), "SectionName", sections.getJSONObject(j).getString("SectionName"),
						"classid", c.getString("ClassId"), "SectionID", sectionId, "Total", String.valueOf(total),
						"Absent", String.valueOf(absent), "Present", String.valueOf(total - absent),
						"Percentage", total == 0 ? "0" : String.valueOf(Math.round((total - absent) * 10000.0 / total) / 100.0),
						"SelectedDate", Data.format("dd MMM yyyy", Data.day(day))));
			}
		}
		return Data.table("Table", rows);
	}

	static Object absentees(Request req) throws Exception {
		String day = day(req.p("Date"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : SchoolApi.of(req.p("ClassId"), req.p("SectionId"))) {
			JSONObject a = absence(s.getString("UserId"), day);
			if (a != null)
				rows.add(Data.row("UserID", s.getString("UserId"), "RollNo", s.getString("RollNo"),
						"StudentName", s.getString("Name"), "Reason", a.optString("Reason")));
		}
		return Data.table("Table", rows);
	}

	/** Adds the students to the day's absentees (those marked before stay); their parents get an SMS for today. */
	static Object markAbsent(Request req) throws Exception {
		String day = day(req.p("Date"));
		boolean today = day.equals(Data.format("yyyy-MM-dd", Data.today()));
		for (String id : req.p("UserId").split(",")) {
			JSONObject s = Data.find("students", "UserId", id.trim());
			if (s == null || absence(s.getString("UserId"), day) != null)
				continue;
			Data.list("absences").put(Data.row("UserId", s.getString("UserId"), "Date", day, "Reason", ""));
			if (today)
				Sms.send(s.getString("Mobile"), "Dear Parent, " + s.getString("Name") + " is absent today ("
						+ Data.format("dd MMM yyyy", Data.today()) + "). " + Data.school().getString("PartnerName"));
		}
		return today ? status("Absent Attendance details Added Successfully.")
				: text("Absent details saved successfully but sms could not be sent for past dates");
	}

	/** Takes the student off the day's absentees; the parent gets an SMS for today. */
	static Object revert(Request req) throws Exception {
		String day = day(req.p("Date"));
		JSONObject a = absence(req.p("UserId").trim(), day);
		JSONArray all = Data.list("absences");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i) == a) {
				all.remove(i);
				JSONObject s = Data.find("students", "UserId", a.getString("UserId"));
				if (!day.equals(Data.format("yyyy-MM-dd", Data.today())))
					return status("Reverted successfully but SMS could not be sent for past dates");
				Sms.send(s.getString("Mobile"), "Dear Parent, " + s.getString("Name") + " is present today ("
						+ Data.format("dd MMM yyyy", Data.today()) + "). " + Data.school().getString("PartnerName"));
				return status("Reverted successfully.");
			}
		return status("No Absent Attendance found to Revert.");
	}

	/**
	 * Per student of a class-section: the classes held from StartDt to EndDt (d/M/yyyy; within the academic
	 * year and up to today; the days that are not holidays) and those attended.
	 */
	static Object subjectWiseReport(Request req) throws Exception {
		Calendar[] year = Data.academicYear();
		Calendar from = Data.parse("d/M/yyyy", req.p("StartDt").trim()), to = Data.parse("d/M/yyyy", req.p("EndDt").trim());
		if (from.before(year[0]))
			from = year[0];
		if (to.after(Data.today()))
			to = Data.today();
		List<String> held = new ArrayList<String>();
		for (Calendar d = from; !d.after(to); d.add(Calendar.DAY_OF_MONTH, 1))
			held.add(Data.format("yyyy-MM-dd", d));
		JSONArray holidays = Data.list("holidays");
		for (int i = 0; i < holidays.length(); i++)
			held.remove(Data.format("yyyy-MM-dd", Data.day(holidays.getJSONObject(i).getString("Date"))));
		JSONArray rows = new JSONArray();
		for (JSONObject s : SchoolApi.of(req.p("ClassId"), req.p("SectionId"))) {
			int attended = 0;
			for (String d : held)
				if (absence(s.getString("UserId"), d) == null)
					attended++;
			rows.put(Data.row("SlNo", String.valueOf(rows.length() + 1), "Roll No", s.getString("RollNo"), "Student Name", s.getString("Name"),
					"Total Clasess Attended(" + held.size() + ")", String.valueOf(attended),
					"Attendance (%)", held.isEmpty() ? "0" : String.valueOf(Math.round(attended * 10000.0 / held.size()) / 100.0)));
		}
		return new JSONObject().put("", rows);
	}
}
