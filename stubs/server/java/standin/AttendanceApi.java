// Part of the stand-in school server (see SchoolServer): a class's daily attendance and bookmarks.
package standin;

import java.util.Map;

class AttendanceApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
