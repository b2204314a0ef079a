// Part of the stand-in school server (see SchoolServer): bulk SMS, analytics and the institute's figures.
package standin;

import java.util.Map;

class AdminApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
