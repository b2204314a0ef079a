// Part of the stand-in school server (see SchoolServer): the attendance calendar, the timetable, exam schedules and marks.
package standin;

import java.util.Map;

class ExamsApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
