// Part of the stand-in school server (see SchoolServer): routes, stops, the bus position and Google's directions.
package standin;

import java.util.Map;

class TransportApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
