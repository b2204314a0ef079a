package com.zenvotec.unicampus.accordo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Named by CCEExams for two fields it never uses; a plain View.
public class RippleView extends View {
	/**
	 * This two-argument constructor lets the view be inflated from a layout file.
	 */
	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
