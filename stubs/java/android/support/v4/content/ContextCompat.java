// Stand-in for the support library's ContextCompat (the only support-v4 on Maven Central, r7, has no such class):
// hands the calls on to the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	public static int getColor(Context context, int id) {
		// Needs API 23, unlike ContextCompat.
		return context.getColor(id);
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
