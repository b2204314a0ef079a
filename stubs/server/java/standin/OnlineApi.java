// Part of the stand-in school server (see SchoolServer): online classes, student photos.
package standin;

import java.util.Map;

class OnlineApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
