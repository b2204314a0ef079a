// Part of the stand-in school server (see SchoolServer): messages, notifications, homework, events and feedback.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MessagesApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
		m.put("LoadMsgs", MessagesApi::messages);
		m.put("GetAllTasksStudent", MessagesApi::homework);
		m.put("LoadEvents", MessagesApi::events);
		m.put("LoadFeedBacks", MessagesApi::feedbacks);
		m.put("AddAppFeedBacks", MessagesApi::addFeedback);
	}

	static String date(String spec) throws Exception {
		return Data.format("dd MMM yyyy", Data.day(spec));
	}

	/** The messages sent to the user, oldest first. */
	static Object messages(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject msg : Data.where("messages", "UserId", req.p("UserId")))
			rows.add(Data.row("FromId", msg.getString("FromId"), "Status", msg.getString("Status"), "Subject", msg.getString("Subject"),
					"Body", msg.getString("Body"), "MsgDate", date(msg.getString("Date")) + " " + msg.getString("Time")));
		return Data.table("Table", rows);
	}

	/** The tasks set for a class's section. */
	static Object homework(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject task : Data.where("homework", "ClassId", req.p("classID")))
			if (task.getString("SectionId").equals(req.p("sectionID"))) {
				rows.add(new JSONObject(task.toString()).put("CreatedDate", date(task.getString("CreatedDate")))
						.put("DueDate", date(task.getString("DueDate")))
						.put("ClassName", LoginApi.classOf(task.getString("ClassId")).getString("ClassName"))
						.put("SectionName", LoginApi.sectionName(task.getString("ClassId"), task.getString("SectionId"))));
			}
		return Data.table("Table", rows);
	}

	/** One row per photo of each event. */
	static Object events(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray events = Data.list("events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			JSONArray photos = e.getJSONArray("Photos");
			for (int p = 0; p < photos.length(); p++)
				rows.add(Data.row("EventId", e.getString("EventId"), "EventTitle", e.getString("EventTitle"), "Eventdesc", e.getString("Eventdesc"),
						"EventManagerName", e.getString("EventManagerName"), "EventManagerNumber", e.getString("EventManagerNumber"),
						"PhotoPath", photos.getString(p)));
		}
		return Data.table("Table1", rows);
	}

	static Object feedbacks(Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : Data.where("feedbacks", "UserId", req.p("userid")))
			rows.add(Data.row("Id", f.getString("Id"), "ComplaintDescription", f.getString("ComplaintDescription"),
					"CreatedDate", date(f.getString("CreatedDate")), "Status", f.getString("Status"), "Remarks", f.getString("Remarks")));
		return Data.table("Table", rows);
	}

	static Object addFeedback(Request req) throws Exception {
		JSONArray all = Data.list("feedbacks");
		int id = 0;
		for (int i = 0; i < all.length(); i++)
			id = Math.max(id, Integer.parseInt(all.getJSONObject(i).getString("Id")));
		all.put(Data.row("Id", String.valueOf(id + 1), "UserId", req.p("userid"), "Subject", req.p("subject"),
				"ComplaintDescription", req.p("Description"), "CreatedDate", Data.format("yyyy-MM-dd", Data.today()), "Status", "Open", "Remarks", ""));
		return Data.table("Table", LoginApi.rows(Data.row("Status", "Feed Back Added Successfully.")));
	}
}
