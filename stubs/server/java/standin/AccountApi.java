// Part of the stand-in school server (see SchoolServer): passwords, password changes and forgotten passwords.
package standin;

import java.util.Map;

class AccountApi {
	static void register(Map<String, SchoolServer.Endpoint> m) {
	}
}
