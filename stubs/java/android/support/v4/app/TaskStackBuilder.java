// Stand-in for the support library's TaskStackBuilder (r7's has from(Context) but not create(Context); this class
// shadows it): hands on to the framework's android.app.TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
	private android.app.TaskStackBuilder m_builder;

	private TaskStackBuilder(Context context) {
		m_builder = android.app.TaskStackBuilder.create(context);
	}

	public static TaskStackBuilder create(Context context) {
		return new TaskStackBuilder(context);
	}

	public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
		m_builder.addParentStack(sourceActivityClass);
		return this;
	}

	public TaskStackBuilder addNextIntent(Intent nextIntent) {
		m_builder.addNextIntent(nextIntent);
		return this;
	}

	public PendingIntent getPendingIntent(int requestCode, int flags) {
		return m_builder.getPendingIntent(requestCode, flags);
	}
}
