// Part of the stand-in school server (see SchoolServer): the attendance calendar, the timetable, exam schedules and marks.
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ExamsApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("LoadAttendance", ExamsApi::attendance);
		m.put("LoadTimeTable", ExamsApi::timetable);
		m.put("LoadScheduleExams", ExamsApi::exams);
		m.put("ViewScheduleExams", req -> Data.table("Table1", schedule(exam(req.p("SelectedExam")))));
		m.put("ViewCCEExamSchedule", req -> new JSONObject().put("", new JSONArray(schedule(examNamed(req)))));
		m.put("ViewExamMarks", ExamsApi::examMarks);
		m.put("BasicProgressReportData", ExamsApi::basicReport);
		m.put("CCETerms", req -> Data.table("Table", rows("cceTerms", "TermName", "TermMasterId")));
		m.put("CCETermReport", ExamsApi::termReport);
		m.put("examWiseSubjects", ExamsApi::examSubjects);
		m.put("getStudentMarksSubjectWise", ExamsApi::subjectMarks);
		m.put("updateExamMarks", ExamsApi::updateMarks);
		m.put("fields", req -> Data.table("Table", rows("coFields", "FieldName", "FieldId")));
		m.put("getDescriptors", ExamsApi::descriptors);
		m.put("getCoShalsticMarks", ExamsApi::coMarks);
		m.put("updateCoscholasticMarks", ExamsApi::updateCoMarks);
	}

	static List<JSONObject> rows(String list, String... keys) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = Data.list(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = new JSONObject();
			for (String k : keys)
				row.put(k, all.getJSONObject(i).getString(k));
			rows.add(row);
		}
		return rows;
	}

	// ---- days: holidays, Sundays, absences (stubs/server/data/attendance.json)

	static boolean inYear(Calendar day) throws Exception {
		Calendar[] year = Data.academicYear();
		return !day.before(year[0]) && !day.after(year[1]);
	}

	/** "H" holiday, "A" absent (as recorded), "S" Sunday, "P" present; null for a later school day. reason[0] gets the reason. */
	static String dayType(String userId, Calendar day, String[] reason) throws Exception {
		reason[0] = "";
		JSONArray holidays = Data.list("holidays");
		for (int i = 0; i < holidays.length(); i++)
			if (Data.day(holidays.getJSONObject(i).getString("Date")).compareTo(day) == 0) {
				reason[0] = holidays.getJSONObject(i).getString("Name");
				return "H";
			}
		for (JSONObject a : Data.where("absences", "UserId", userId))
			if (Data.day(a.getString("Date")).compareTo(day) == 0) {
				reason[0] = a.getString("Reason");
				return "A";
			}
		return day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? "S" : day.after(Data.today()) ? null : "P";
	}

	/** The child's days of a month: Date (dd MMM yyyy) first, Type, Reason. */
	static Object attendance(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Calendar day = Data.today();
		day.set(Integer.parseInt(req.p("Year")), Integer.parseInt(req.p("Month")) - 1, 1);
		String[] reason = new String[1];
		for (int month = day.get(Calendar.MONTH); day.get(Calendar.MONTH) == month; day.add(Calendar.DAY_OF_MONTH, 1)) {
			String type = inYear(day) ? dayType(req.p("UserId"), day, reason) : null;
			if (type != null)
				rows.add(Data.row("Date", Data.format("dd MMM yyyy", day), "Type", type, "Reason", reason[0]));
		}
		return Data.table("Table", rows);
	}

	/** {AbsentDays, NoOfDaysWorking, NoDaysPresent} from the start of the academic year to today. */
	static JSONObject daysSoFar(String userId) throws Exception {
		int working = 0, present = 0;
		String[] reason = new String[1];
		for (Calendar day = Data.academicYear()[0]; !day.after(Data.today()); day.add(Calendar.DAY_OF_MONTH, 1)) {
			String type = dayType(userId, day, reason);
			working += "P".equals(type) || "A".equals(type) ? 1 : 0;
			present += "P".equals(type) ? 1 : 0;
		}
		return Data.row("AbsentDays", "" + (working - present), "NoOfDaysWorking", "" + working, "NoDaysPresent", "" + present);
	}

	/** The periods of a class's section on a date (dd/MM/yy); none on a Sunday or a holiday. */
	static Object timetable(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Calendar day = Data.parse("dd/MM/yy", req.p("date"));
		String type = dayType("", day, new String[1]);
		if (inYear(day) && !"H".equals(type) && !"S".equals(type))
			for (JSONObject p : Data.where("timetable", "Day", Data.format("EEE", day)))
				if (p.getString("ClassId").equals(req.p("ClassId")) && p.getString("SectionId").equals(req.p("SectionId")))
					rows.add(Data.row("PeriodID", p.getString("PeriodID"), "FromTime", p.getString("FromTime"),
							"ToTime", p.getString("ToTime"), "FacultyInfo", p.getString("FacultyInfo")));
		return Data.table("Table", rows);
	}

	// ---- exams, their schedules and marks

	static JSONObject exam(String id) throws Exception {
		JSONObject e = Data.find("exams", "ExaminationID", id);
		return e != null ? e : Data.row("ExaminationID", "", "ClassId", "", "Examination", "");
	}

	/** The exam a CCE screen names: by its name, in the class asked for. */
	static JSONObject examNamed(Request req) throws Exception {
		for (JSONObject e : Data.where("exams", "ClassId", req.p("ClassId")))
			if (e.getString("Examination").equalsIgnoreCase(req.p("SelectedExam").trim()))
				return e;
		return exam("");
	}

	static Object exams(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : Data.where("exams", "ClassId", req.p("ClassId")))
			rows.add(Data.row("Examination", e.getString("Examination"), "ExaminationID", e.getString("ExaminationID"),
					"TermId", e.getString("TermId"), "CCETermID", e.getString("CCETermID")));
		return Data.table("Table", rows);
	}

	static String subjectName(String subjectId) throws Exception {
		return Data.find("subjects", "SubjectId", subjectId).getString("SubjectName");
	}

	/** ExamDate, FromTime, ToTime, SubjectName and Marks (the maximum) of each paper of the exam. */
	static List<JSONObject> schedule(JSONObject exam) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : Data.where("examSchedule", "ExaminationID", exam.getString("ExaminationID")))
			rows.add(Data.row("ExamDate", Data.format("dd MMM yyyy", Data.day(s.getString("Date"))),
					"FromTime", s.getString("FromTime"), "ToTime", s.getString("ToTime"),
					"SubjectName", subjectName(s.getString("SubjectId")), "Marks", s.getString("MaxMarks")));
		return rows;
	}

	/** The student's marks of an exam by subject id ("AB" absent), or null when none are entered. */
	static JSONObject marksOf(String examId, String userId) throws Exception {
		for (JSONObject m : Data.where("examMarks", "ExaminationID", examId))
			if (m.getString("UserId").equalsIgnoreCase(userId))
				return m.getJSONObject("Marks");
		return null;
	}

	static double number(String marks) {
		return marks.equals("AB") ? 0 : Double.parseDouble(marks);
	}

	static final String[] GRADES = { "A1", "A2", "B1", "B2", "C1", "C2", "D" };

	/** The grade of a percentage: A1 from 91, A2 from 81 ... D from 33, else E. */
	static String grade(double percent) {
		int[] from = { 91, 81, 71, 61, 51, 41, 33 };
		for (int i = 0; i < from.length; i++)
			if (percent >= from[i])
				return GRADES[i];
		return "E";
	}

	static int gradePoint(String grade) {
		for (int i = 0; i < GRADES.length; i++)
			if (GRADES[i].equals(grade))
				return 10 - i;
		return 0;
	}

	static String format(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** Per subject: Subject name, max, marks ("AB" absent), grade; the student's total, max and whether every paper passed. */
	static List<String[]> papers(JSONObject exam, String userId, double[] sums, boolean[] passed) throws Exception {
		List<String[]> papers = new ArrayList<String[]>();
		JSONObject marks = marksOf(exam.getString("ExaminationID"), userId);
		passed[0] = true;
		for (JSONObject s : Data.where("examSchedule", "ExaminationID", exam.getString("ExaminationID"))) {
			String got = marks == null ? "" : marks.optString(s.getString("SubjectId"));
			if (got.isEmpty())
				continue;
			double max = Double.parseDouble(s.getString("MaxMarks"));
			String grade = grade(number(got) * 100 / max);
			passed[0] &= !got.equals("AB") && !grade.equals("E");
			sums[0] += number(got);
			sums[1] += max;
			papers.add(new String[] { subjectName(s.getString("SubjectId")), s.getString("MaxMarks"), got, grade });
		}
		return papers;
	}

	/** Table1: each paper's marks; Table2: percentage, result, rank in the section, grade, GPA and attendance. */
	static Object examMarks(Request req) throws Exception {
		JSONObject exam = exam(req.p("SelectedExam"));
		double[] sums = new double[2];
		boolean[] passed = new boolean[1];
		List<JSONObject> rows = new ArrayList<JSONObject>();
		double points = 0;
		for (String[] p : papers(exam, req.p("UserId"), sums, passed)) {
			rows.add(Data.row("SubjectName", p[0], "MaxMarks", p[1], "isabsent", p[2].equals("AB") ? "True" : "False",
					"ActualMarks", p[2].equals("AB") ? "0" : p[2], "Grade", p[3], "GradePoint", "" + gradePoint(p[3])));
			points += gradePoint(p[3]);
		}
		JSONObject answer = Data.table("Table1", rows);
		if (rows.isEmpty())
			return answer;
		int rank = 1;
		for (JSONObject s : SchoolApi.of(req.p("ClassId"), req.p("SectionId"))) {
			double[] other = new double[2];
			papers(exam, s.getString("UserId"), other, new boolean[1]);
			rank += other[0] > sums[0] ? 1 : 0;
		}
		double percent = sums[0] * 100 / sums[1];
		JSONObject days = daysSoFar(req.p("UserId"));
		return answer.put("Table2", new JSONArray().put(Data.row("Percentage", String.format(Locale.ENGLISH, "%.2f", percent),
				"Result", passed[0] ? "Pass" : "Fail", "Rank", passed[0] ? "" + rank : "-1", "Grade", grade(percent),
				"GPA", String.format(Locale.ENGLISH, "%.1f", points / rows.size()),
				"NoOfDaysWorking", days.getString("NoOfDaysWorking"), "NoDaysPresent", days.getString("NoDaysPresent"))));
	}

	/** CBSE: Table1 Subject, Total "marks/max", Grade, GradePoint of each paper; Table2 the attendance so far. */
	static Object basicReport(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String[] p : papers(exam(req.p("examslist")), req.p("userID"), new double[2], new boolean[1]))
			rows.add(Data.row("Subject", p[0], "Total", p[2] + "/" + p[1], "Grade", p[3], "GradePoint", "" + gradePoint(p[3])));
		return Data.table("Table1", rows).put("Table2", new JSONArray().put(daysSoFar(req.p("userID"))));
	}

	/** CBSE: per subject of the class, the marks of each exam of the term ("-" not yet) and their total; Table2 the attendance. */
	static Object termReport(Request req) throws Exception {
		List<JSONObject> exams = new ArrayList<JSONObject>();
		String names = "";
		for (JSONObject e : Data.where("exams", "ClassId", req.p("classId")))
			if (e.getString("CCETermID").equals(req.p("termId"))) {
				exams.add(e);
				names += (names.isEmpty() ? "" : "+") + e.getString("Examination");
			}
		List<String> subjects = new ArrayList<String>();
		for (JSONObject e : Data.where("exams", "ClassId", req.p("classId")))
			for (JSONObject s : Data.where("examSchedule", "ExaminationID", e.getString("ExaminationID")))
				if (!subjects.contains(s.getString("SubjectId")))
					subjects.add(s.getString("SubjectId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String subject : subjects) {
			JSONObject row = Data.row("SUBJECT", subjectName(subject));
			double total = 0;
			for (JSONObject e : exams) {
				JSONObject marks = marksOf(e.getString("ExaminationID"), req.p("userID"));
				String got = marks == null ? "" : marks.optString(subject);
				row.put(e.getString("Examination"), got.isEmpty() ? "-" : got);
				total += got.isEmpty() ? 0 : number(got);
			}
			rows.add(row.put("Total (" + names + ")", format(total)));
		}
		return Data.table("Table1", rows).put("Table2", new JSONArray().put(daysSoFar(req.p("userID"))));
	}

	// ---- marks entry (teacher)

	static JSONObject paper(String examId, String subjectId) throws Exception {
		for (JSONObject s : Data.where("examSchedule", "ExaminationID", examId))
			if (s.getString("SubjectId").equals(subjectId))
				return s;
		return null;
	}

	static Object examSubjects(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : Data.where("examSchedule", "ExaminationID", req.p("examinationId")))
			rows.add(Data.row("SubjectName", subjectName(s.getString("SubjectId")), "SubjectID", s.getString("SubjectId")));
		return Data.table("Table", rows);
	}

	/** The section's students with their marks of the paper under "<SubjectID>_Max Marks (<max>)" ("" none or absent). */
	static Object subjectMarks(Request req) throws Exception {
		JSONObject paper = paper(req.p("examinationId"), req.p("subjectId"));
		JSONArray rows = new JSONArray();
		for (JSONObject s : SchoolApi.of(req.p("classId"), req.p("sectionId"))) {
			if (paper == null)
				break;
			JSONObject marks = marksOf(req.p("examinationId"), s.getString("UserId"));
			String got = marks == null ? "" : marks.optString(req.p("subjectId"));
			rows.put(Data.row("UserId", s.getString("UserId"), "Roll No", s.getString("RollNo"),
					"Admission No", s.getString("AdmissionNo"), "Student Name", s.getString("Name"),
					req.p("subjectId") + "_Max Marks (" + String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(paper.getString("MaxMarks"))) + ")",
					got.equals("AB") ? "" : got));
		}
		return new JSONObject().put("", rows);
	}

	/** Stores a student's marks of a paper, within 0..the paper's maximum; answers in plain text. */
	static Object updateMarks(Request req) throws Exception {
		JSONObject paper = paper(req.p("examinationId"), req.p("subjectId"));
		double marks = Double.parseDouble(req.p("secMarks"));
		if (paper == null || Data.user(req.p("studentUserId")) == null)
			return "Invalid exam, subject or student";
		if (marks < 0 || marks > Double.parseDouble(paper.getString("MaxMarks")))
			return "Marks should be between 0 and " + paper.getString("MaxMarks");
		JSONObject row = marksOf(req.p("examinationId"), req.p("studentUserId"));
		if (row == null) {
			row = new JSONObject();
			Data.list("examMarks").put(Data.row("ExaminationID", req.p("examinationId"), "UserId", req.p("studentUserId"), "Marks", row));
		}
		row.put(req.p("subjectId"), format(marks));
		return "Marks Updated Successfully";
	}

	// ---- co-scholastic marks (teacher)

	static Object descriptors(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject d : Data.where("coDescriptors", "FieldId", req.p("fieldId")))
			rows.add(Data.row("DescriptorName", d.getString("DescriptorName"), "PartnerDescriptorId", d.getString("PartnerDescriptorId"),
					"MaximumMarks", d.getString("MaximumMarks")));
		return Data.table("Table", rows);
	}

	static JSONObject coMark(String descriptorId, String userId) throws Exception {
		for (JSONObject m : Data.where("coMarks", "PartnerDescriptorId", descriptorId))
			if (m.getString("UserId").equalsIgnoreCase(userId))
				return m;
		return null;
	}

	/** The section's students with their marks of the descriptor, under the descriptor's name ("" none). */
	static Object coMarks(Request req) throws Exception {
		JSONObject descriptor = Data.find("coDescriptors", "PartnerDescriptorId", req.p("descriptorid"));
		JSONArray rows = new JSONArray();
		for (JSONObject s : SchoolApi.of(req.p("classId"), req.p("sectionId"))) {
			if (descriptor == null)
				break;
			JSONObject m = coMark(req.p("descriptorid"), s.getString("UserId"));
			rows.put(Data.row("User Name", s.getString("UserId"), "Admission No", s.getString("AdmissionNo"),
					"Student Name", s.getString("Name"), descriptor.getString("DescriptorName"), m == null ? "" : m.getString("Marks")));
		}
		return new JSONObject().put("", rows);
	}

	static Object updateCoMarks(Request req) throws Exception {
		JSONObject descriptor = Data.find("coDescriptors", "PartnerDescriptorId", req.p("descriptorid"));
		double marks = Double.parseDouble(req.p("secMarks"));
		if (descriptor == null || Data.user(req.p("userId")) == null)
			return "Invalid descriptor or student";
		if (marks < 0 || marks > Double.parseDouble(descriptor.getString("MaximumMarks")))
			return "Marks should be between 0 and " + descriptor.getString("MaximumMarks");
		JSONObject m = coMark(req.p("descriptorid"), req.p("userId"));
		if (m == null)
			Data.list("coMarks").put(m = Data.row("PartnerDescriptorId", req.p("descriptorid"), "UserId", req.p("userId")));
		m.put("Marks", format(marks));
		return "Co-Scholastic Marks updated successfully";
	}
}
