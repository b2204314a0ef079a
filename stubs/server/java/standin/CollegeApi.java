// Part of the stand-in school server (see SchoolServer): a college's hourly and batch attendance.
package standin;

import java.util.Map;

class CollegeApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
