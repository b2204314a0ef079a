// Stand-in for the support library's NotificationCompat (r7's has no styles, setStyle or setSubText; this class
// shadows it): the Builder and the styles hand on to android.app.Notification.Builder and its styles.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {
		private Notification.Builder m_builder;

		public Builder(Context context) {
			m_builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			m_builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			m_builder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			m_builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			m_builder.setContentText(text);
			return this;
		}

		public Builder setSubText(CharSequence text) {
			m_builder.setSubText(text);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			m_builder.setTicker(tickerText);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			m_builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			m_builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setSound(Uri sound) {
			m_builder.setSound(sound);
			return this;
		}

		public Builder setWhen(long when) {
			m_builder.setWhen(when);
			return this;
		}

		public Builder setDefaults(int defaults) {
			m_builder.setDefaults(defaults);
			return this;
		}

		public Builder setProgress(int max, int progress, boolean indeterminate) {
			m_builder.setProgress(max, progress, indeterminate);
			return this;
		}

		/**
		 * A null style throws NullPointerException here, while the support library's setStyle
		 * accepts null.
		 */
		public Builder setStyle(Style style) {
			m_builder.setStyle(style.m_style);
			return this;
		}

		public Notification build() {
			return m_builder.build();
		}
	}

	/**
	 * Unlike the support library's Style, this one has no setBuilder or build, so a style cannot
	 * build a notification itself.
	 */
	public static abstract class Style {
		Notification.Style m_style;
	}

	public static class BigPictureStyle extends Style {
		private Notification.BigPictureStyle m_bigPicture = new Notification.BigPictureStyle();

		public BigPictureStyle() {
			m_style = m_bigPicture;
		}

		public BigPictureStyle setBigContentTitle(CharSequence title) {
			m_bigPicture.setBigContentTitle(title);
			return this;
		}

		public BigPictureStyle setSummaryText(CharSequence text) {
			m_bigPicture.setSummaryText(text);
			return this;
		}

		public BigPictureStyle bigPicture(Bitmap picture) {
			m_bigPicture.bigPicture(picture);
			return this;
		}
	}

	public static class BigTextStyle extends Style {
		private Notification.BigTextStyle m_bigText = new Notification.BigTextStyle();

		public BigTextStyle() {
			m_style = m_bigText;
		}

		public BigTextStyle bigText(CharSequence text) {
			m_bigText.bigText(text);
			return this;
		}
	}
}
