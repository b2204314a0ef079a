// Part of the stand-in school server (see SchoolServer): the school's classes, their sections and
// their students, which many screens of the app list (fees, attendance, marks, photos, SMS).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SchoolApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("LoadClasses", SchoolApi::classes);
		m.put("LoadSections", SchoolApi::sections);
		m.put("GetStudentByClass", SchoolApi::students);
	}

	static Object classes(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray classes = Data.list("classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			rows.add(Data.row("ClassId", c.getString("ClassId"), "ClassName", c.getString("ClassName"), "IsCCE", c.getString("IsCCE")));
		}
		return Data.table("Table1", rows);
	}

	static Object sections(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray sections = LoginApi.classOf(req.p("ClassId")).getJSONArray("Sections");
		for (int i = 0; i < sections.length(); i++)
			rows.add(Data.row("SectionId", sections.getJSONObject(i).getString("SectionId"),
					"SectionName", sections.getJSONObject(i).getString("SectionName")));
		return Data.table("Table1", rows);
	}

	/** The students of a class's section (of every section when none is named). */
	static List<JSONObject> of(String classId, String sectionId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : Data.where("students", "ClassId", classId))
			if (sectionId.isEmpty() || s.getString("SectionId").equals(sectionId))
				rows.add(s);
		return rows;
	}

	static Object students(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : of(req.p("ClassId"), req.p("SectionId")))
			rows.add(Data.row("UserID", s.getString("UserId"), "RollNo", s.getString("RollNo"),
					"StudentName", s.getString("Name"), "AdmissionNo", s.getString("AdmissionNo"),
					"StudentType", s.getString("StudentType")));
		return Data.table("Table1", rows);
	}
}
