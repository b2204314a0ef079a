// Part of the stand-in school server (see SchoolServer): a college's hourly and batch attendance
// (data: stubs/server/data/college.json). The college's classes are the school's; a class has years
// (the school's sections, so their students are the school's), a year its subjects, every day the
// same periods; a batch of a semester has its subject, periods and students. "periodAttendance"
// holds one row a period taken (of a class's year, or of a batch, on a day) with its absentees.
// The hourly screens send dates as M/d/yyyy; the mark and reset calls answer with a JSON string,
// which the mark screen reads as plain text.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CollegeApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("GetDepartments", req -> rows(all("collegeDepartments"), "DeptID", "DeptName"));
		m.put("GetSemesters", req -> rows(all("collegeSemesters"), "SemisterId", "SemisterName"));
		m.put("GetCollegeYears", req -> rows(Data.where("collegeYears", "ClassId", req.p("ClassID")), "SectionID", "SectionName"));
		m.put("GetCollegeSubjects", req -> rows(Data.where("collegeSubjects", "YearID", req.p("YearID")), "SubjectId", "SubjectName"));
		m.put("GetPeriods", req -> rows(all("collegePeriods"), "PeriodId", "periodName"));
		m.put("GetBatches", req -> rows(Data.where("collegeBatches", "SemesterId", req.p("SemesterID")), "BatchId", "BatchName", "SubjectID"));
		m.put("GetPeriodsOfBatch", CollegeApi::batchPeriods);
		m.put("GetClgStudentsData", CollegeApi::classStudents);
		m.put("GetBatchStudentsData", CollegeApi::batchStudents);
		m.put("GetCollegeAbsentees", req -> absentees(req, false));
		m.put("GetBatchAbsentees", req -> absentees(req, true));
		m.put("MarkClgAttendance", req -> mark(req, false));
		m.put("MarkBatchAttendance", req -> mark(req, true));
		m.put("ResetClgAttendance", req -> reset(req, false));
		m.put("ResetBatchAttendance", req -> reset(req, true));
		m.put("GetSubjectWiseAbsenteesforReport", CollegeApi::report);
	}

	static List<JSONObject> all(String key) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < Data.list(key).length(); i++)
			rows.add(Data.list(key).getJSONObject(i));
		return rows;
	}

	/** {"Table": rows}, each with those fields of the data's rows. */
	static JSONObject rows(List<JSONObject> from, String... fields) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : from) {
			JSONObject row = new JSONObject();
			for (String f : fields)
				row.put(f, r.getString(f));
			rows.add(row);
		}
		return Data.table("Table", rows);
	}

	/** A day sent as M/d/yyyy, as yyyy-MM-dd; "" when it isn't one. */
	static String day(String mdy) {
		SimpleDateFormat f = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH);
		f.setLenient(false);
		try {
			Calendar c = Data.today();
			c.setTime(f.parse(mdy));
			return Data.format("yyyy-MM-dd", c);
		} catch (Exception e) {
			return "";
		}
	}

	static String dayOf(JSONObject taken) throws Exception {
		return Data.format("yyyy-MM-dd", Data.day(taken.getString("Date")));
	}

	static Object batchPeriods(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject batch = Data.find("collegeBatches", "BatchId", req.p("BatchId"));
		JSONArray periods = batch == null ? new JSONArray() : batch.getJSONArray("Periods");
		for (int i = 0; i < periods.length(); i++)
			rows.add(Data.row("PeriodID", periods.getString(i),
					"PeriodName", Data.find("collegePeriods", "PeriodId", periods.getString(i)).getString("periodName")));
		return Data.table("Table", rows);
	}

	/** The students of a class's year. */
	static Object classStudents(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : SchoolApi.of(req.p("ClassID"), req.p("YearID")))
			rows.add(Data.row("RollNo", s.getString("RollNo"), "StudentName", s.getString("Name"),
					"UserID", s.getString("UserId"), "AdmissionNo", s.getString("AdmissionNo")));
		return Data.table("Table", rows);
	}

	static Object batchStudents(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject batch = Data.find("collegeBatches", "BatchId", req.p("BatchID"));
		JSONArray ids = batch == null ? new JSONArray() : batch.getJSONArray("Students");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject s = Data.user(ids.getString(i));
			rows.add(Data.row("RollNo", s.getString("RollNo"), "StudentName", s.getString("Name"), "UserID", s.getString("UserId")));
		}
		return Data.table("Table", rows);
	}

	/** The rows of periodAttendance for the request's day and period: a class's year's, or a batch's
	 * (the batch's absentee lookup names no batch: then every batch of the semester). */
	static List<JSONObject> taken(Request req, boolean batch) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = Data.list("periodAttendance");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			if (!dayOf(r).equals(day(req.p("AttDate"))) || !r.getString("PeriodId").equals(req.p("PeriodsID")))
				continue;
			if (!batch && r.getString("BatchId").isEmpty() && r.getString("ClassId").equals(req.p("ClassID"))
					&& r.getString("YearId").equals(req.p("YearID")))
				rows.add(r);
			else if (batch && !r.getString("BatchId").isEmpty() && (req.has("BatchID") ? r.getString("BatchId").equals(req.p("BatchID"))
					: r.getString("SemesterId").equals(req.p("SemesterID"))))
				rows.add(r);
		}
		return rows;
	}

	static Object absentees(Request req, boolean batch) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : taken(req, batch))
			for (int i = 0; i < r.getJSONArray("Absentees").length(); i++)
				rows.add(Data.row("UserID", r.getJSONArray("Absentees").getString(i)));
		return Data.table("Table", rows);
	}

	/** Takes the period: the students named (comma-separated) are added to its absentees; none named, all present. */
	static Object mark(Request req, boolean batch) throws Exception {
		if (day(req.p("AttDate")).isEmpty())
			return JSONObject.quote("Oops! No date was given");
		List<JSONObject> found = taken(req, batch);
		JSONObject r;
		if (found.isEmpty()) {
			JSONObject b = batch ? Data.find("collegeBatches", "BatchId", req.p("BatchID")) : null;
			r = Data.row("Date", day(req.p("AttDate")), "PeriodId", req.p("PeriodsID"), "SemesterId", req.p("SemesterID"),
					"ClassId", batch ? "" : req.p("ClassID"), "YearId", batch ? "" : req.p("YearID"),
					"SubjectId", b != null ? b.getString("SubjectID") : req.p("SubjectID"), "BatchId", batch ? req.p("BatchID") : "",
					"Absentees", new JSONArray());
			Data.list("periodAttendance").put(r);
		} else
			r = found.get(0);
		JSONArray absent = r.getJSONArray("Absentees");
		int added = 0;
		for (String id : req.p("selectedUserIDs").split(","))
			if (!id.trim().isEmpty() && !absent.toString().contains("\"" + id.trim() + "\"")) {
				absent.put(id.trim());
				added++;
			}
		if (added > 0)
			return JSONObject.quote("Absent Attendance details Added Successfully.");
		return JSONObject.quote(found.isEmpty() ? "Absent details saved successfully." : "Attendance is already updated.");
	}

	/** Clears the period's attendance. */
	static Object reset(Request req, boolean batch) throws Exception {
		List<JSONObject> found = taken(req, batch);
		JSONArray all = Data.list("periodAttendance");
		for (int i = all.length() - 1; i >= 0; i--)
			if (found.contains(all.getJSONObject(i)))
				all.remove(i);
		return JSONObject.quote(found.isEmpty() ? "Attendance is not taken for this period" : "Attendance is successfully reverted");
	}

	/** Per subject of the class's year: the periods taken from StartDt to EndDt. */
	static Object report(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String from = day(req.p("StartDt")), to = day(req.p("EndDt")), classId = req.p("ClassID"), yearId = req.p("SectionID");
		JSONObject year = Data.find("collegeYears", "SectionID", yearId);
		for (JSONObject subject : Data.where("collegeSubjects", "YearID", yearId)) {
			int periods = 0;
			JSONArray all = Data.list("periodAttendance");
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				if (r.getString("BatchId").isEmpty() && r.getString("ClassId").equals(classId) && r.getString("YearId").equals(yearId)
						&& r.getString("SubjectId").equals(subject.getString("SubjectId"))
						&& r.getString("SemesterId").equals(req.p("SemesterID"))
						&& !from.isEmpty() && dayOf(r).compareTo(from) >= 0 && dayOf(r).compareTo(to) <= 0)
					periods++;
			}
			if (periods > 0)
				rows.add(Data.row("ClassName", LoginApi.classOf(classId).getString("ClassName"), "SectionName", year.getString("SectionName"),
						"ClassId", classId, "SubjectName", subject.getString("SubjectName"), "TotalPeriods", String.valueOf(periods),
						"SectionId", yearId, "subjectID", subject.getString("SubjectId")));
		}
		return Data.table("Table", rows);
	}
}
