// Part of the stand-in school server (see SchoolServer): its SMS gateway. What the school sends
// (OTPs, bulk SMS) goes to this outbox, which is printed and which a test can read.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Sms {
	/** Every message sent, as {mobile, text}, oldest first. */
	public static final List<String[]> s_outbox = new ArrayList<String[]>();

	static synchronized void send(String mobile, String text) {
		s_outbox.add(new String[] { mobile, text });
		System.out.println("[SMS to " + mobile + "] " + text);
	}

	/** The newest message sent to that number, or null. */
	public static synchronized String last(String mobile) {
		for (int i = s_outbox.size() - 1; i >= 0; i--)
			if (s_outbox.get(i)[0].equals(mobile))
				return s_outbox.get(i)[1];
		return null;
	}
}
