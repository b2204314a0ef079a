// Stand-in for the support library's ActivityCompat (r7's ActivityCompat has no permission calls; this class
// shadows it): checkSelfPermission comes from ContextCompat, requestPermissions hands on to the framework's Activity.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Needs API 23, unlike ActivityCompat.
		activity.requestPermissions(permissions, requestCode);
	}
}
