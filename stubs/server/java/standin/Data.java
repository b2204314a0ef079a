// Part of the stand-in school server (see SchoolServer): the school's data, read from the JSON
// files of stubs/server/data (one per area, each with its own top-level keys) and kept in memory.
// Dates in the data are "today", "today+N", "today-N" or yyyy-MM-dd, so a run on any day finds an
// academic year, a timetable and dues around that day.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
	static JSONObject s_root;

	static void load() throws Exception {
		JSONObject root = new JSONObject();
		File[] files = new File(System.getProperty("standin.data")).listFiles();
		for (File f : files) {
			if (!f.getName().endsWith(".json"))
				continue;
			JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> k = part.keys(); k.hasNext();) {
				String key = k.next();
				root.put(key, part.get(key));
			}
		}
		s_root = root;
	}

	public static JSONObject school() throws JSONException {
		return s_root.getJSONObject("school");
	}

	public static JSONArray list(String key) throws JSONException {
		if (!s_root.has(key))
			s_root.put(key, new JSONArray());
		return s_root.getJSONArray(key);
	}

	/** The rows of that list whose field has that value. */
	public static List<JSONObject> where(String key, String field, String value) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = list(key);
		for (int i = 0; i < all.length(); i++)
			if (value.equalsIgnoreCase(all.getJSONObject(i).optString(field)))
				rows.add(all.getJSONObject(i));
		return rows;
	}

	/** The first row of that list whose field has that value, or null. */
	public static JSONObject find(String key, String field, String value) throws JSONException {
		List<JSONObject> rows = where(key, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The login account (student or staff member) with that user id, or null. */
	public static JSONObject user(String userId) throws JSONException {
		JSONObject u = find("students", "UserId", userId);
		return u != null ? u : find("staff", "UserId", userId);
	}

	/** {key: [rows]}, the shape the app reads. */
	public static JSONObject table(String key, List<JSONObject> rows) throws JSONException {
		return new JSONObject().put(key, new JSONArray(rows));
	}

	public static JSONObject row(Object... keysAndValues) throws JSONException {
		JSONObject row = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	/** A data date ("today", "today+N", "today-N" or yyyy-MM-dd) as a day. */
	public static Calendar day(String spec) throws Exception {
		Calendar c = today();
		if (spec.startsWith("today")) {
			if (spec.length() > 5)
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(spec.substring(5).replace("+", "")));
		} else
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(spec));
		return c;
	}

	public static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static String format(String pattern, Calendar day) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(day.getTime());
	}

	public static Calendar parse(String pattern, String text) throws Exception {
		Calendar c = today();
		c.setTime(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text));
		return c;
	}

	/** The academic year that holds today: a year from the first of the month six months back, so the data's days around today fall in it. */
	public static Calendar[] academicYear() {
		Calendar from = today();
		from.add(Calendar.MONTH, -6);
		from.set(Calendar.DAY_OF_MONTH, 1);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.YEAR, 1);
		to.add(Calendar.DAY_OF_MONTH, -1);
		return new Calendar[] { from, to };
	}
}
