// Part of the stand-in school server (see SchoolServer): messages, notifications, homework, events and feedback.
package standin;

import java.util.Map;

class MessagesApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
