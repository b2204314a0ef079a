package com.zenvotec.unicampus.accordo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

// A photo shown in a circle: the picture is clipped to the round inside the view.
public class CircleImageView extends ImageView {
	private final Path m_Path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		m_Path.reset();
		// The radius is half the smaller side, so a 200×100 view gets a centred circle of radius
		// 50.
		m_Path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Save and restore keep the clip to this view's image only.
		canvas.save();
		canvas.clipPath(m_Path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
