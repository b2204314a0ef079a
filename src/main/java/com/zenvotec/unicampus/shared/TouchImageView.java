/*
 * Lets a picture be pinch-zoomed and dragged by keeping one Matrix that every gesture changes in
 * place and then applies with setImageMatrix. The first touch switches the view to MATRIX scaling.
 * Pinches scale about the fingers' focus point, and one-finger moves translate by the distance
 * since the last event.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// The zoomable picture of the photo pop-ups: pinch to zoom, drag to move.
public class TouchImageView extends ImageView {
	private final Matrix m_Matrix = new Matrix();
	private final ScaleGestureDetector m_ScaleDetector;
	private float m_fLastX, m_fLastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				m_Matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(m_Matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			// start from the picture as it is shown now
			m_Matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Every event goes to the detector first, so isInProgress below already knows about a
		// pinch that this event starts.
		m_ScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fLastX = event.getX();
			m_fLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!m_ScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				m_Matrix.postTranslate(event.getX() - m_fLastX, event.getY() - m_fLastY);
				setImageMatrix(m_Matrix);
			}
			// The last position is updated even during a pinch, so the first drag step after the
			// pinch doesn't jump.
			m_fLastX = event.getX();
			m_fLastY = event.getY();
			break;
		}
		return true;
	}
}
