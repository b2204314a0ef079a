package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvotec.unicampus.accordo.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

// ImageLoader for the photo lists and pages: the ProgressBar turns while the
// picture downloads, then the picture is shown in its place.
public class ListImageLoader {
	// the URL each view is waiting for (list rows are reused)
	private final Map<ImageView, String> m_ImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	public ListImageLoader(Context context) {
	}

	public void DisplayImage(final String strUrl, final ImageView imageView, final ProgressBar progressBar) {
		// Recording the URL first makes an older request for this reused view get dropped when it
		// ends.
		m_ImageViews.put(imageView, strUrl);
		// The spinner shows on every call, because the cache is only checked on the worker thread.
		progressBar.setVisibility(View.VISIBLE);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				// This shares ImageLoader's memory cache, so a picture already downloaded needs no
				// request.
				final Bitmap bitmap = ImageLoader.getBitmap(strUrl);
				m_Handler.post(new Runnable() {
					public void run() {
						// the view was given another picture since (the same string object means this call)
						if (m_ImageViews.get(imageView) != strUrl)
							return;
						// A failed download shows no_image_available instead of leaving the
						// spinner.
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
						else
							imageView.setImageResource(R.drawable.no_image_available);
						progressBar.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}
}
