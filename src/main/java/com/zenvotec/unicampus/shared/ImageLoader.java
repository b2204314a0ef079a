package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

// Shows a picture from a URL in an ImageView: the placeholder at once, the picture
// (a BitmapDrawable) when its download ends. Downloaded pictures stay in memory.
public class ImageLoader {
	/**
	 * The budget is an eighth of the heap in bytes, because sizeOf counts bytes. For example, a 64
	 * MB heap gives an 8 MB cache.
	 */
	private static final LruCache<String, Bitmap> m_MemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String strUrl, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	// the URL each view is waiting for (views are reused by lists)
	private final Map<ImageView, String> m_ImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Results are posted to the main thread, the only thread that may touch views.
	 */
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String strUrl, final ImageView imageView, int nPlaceholder) {
		// The URL is recorded first, so a download started earlier for this view no longer
		// matches.
		m_ImageViews.put(imageView, strUrl);
		// A null URL skips the cache and keeps the placeholder, because getBitmap returns null for
		// it.
		Bitmap bitmap = strUrl == null ? null : m_MemoryCache.get(strUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(nPlaceholder);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(strUrl);
				m_Handler.post(new Runnable() {
					public void run() {
						// The picture is set only if the view still waits for this URL; equal text
						// from a later call also counts.
						if (loaded != null && strUrl.equals(m_ImageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	public void clearCache() {
		m_MemoryCache.evictAll();
	}

	// Downloads the picture (or takes it from memory); null when it can't be had.
	static Bitmap getBitmap(String strUrl) {
		if (strUrl == null)
			return null;
		Bitmap bitmap = m_MemoryCache.get(strUrl);
		if (bitmap != null)
			return bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			// Connect and read time out after 30 s, so a stalled server ends in null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Utils.CopyStream(is, os);
			is.close();
			conn.disconnect();
			byte[] bytes = os.toByteArray();
			// Data that is not a picture decodes to null and is not cached, so a later call tries
			// again.
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap != null)
				m_MemoryCache.put(strUrl, bitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
}
