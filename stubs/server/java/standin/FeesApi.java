// Part of the stand-in school server (see SchoolServer): fee dues, payments and the payment service.
package standin;

import java.util.Map;

class FeesApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
