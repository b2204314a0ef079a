package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

// The side menu of a screen: the given layout (menuslide: options, list1) laid over the
// left of the activity's content, hidden until openDrawer. Construct it after setContentView;
// its views are then found with activity.findViewById.
public class DrawerGarment {
	private final View m_DrawerView;

	public DrawerGarment(Activity activity, int nLayoutRes) {
		// The content view is a FrameLayout, so the menu overlays the screen instead of pushing it
		// aside.
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// Passing the content as parent gives FrameLayout layout params, and false defers
		// attaching to addView below.
		m_DrawerView = LayoutInflater.from(activity).inflate(nLayoutRes, content, false);
		m_DrawerView.setVisibility(View.GONE);
		// taps on the menu's empty part must not reach the screen below
		m_DrawerView.setClickable(true);
		content.addView(m_DrawerView);
	}

	public void openDrawer() {
		// bringToFront keeps the menu above views that were added to the content after it.
		m_DrawerView.bringToFront();
		m_DrawerView.setVisibility(View.VISIBLE);
	}

	public void closeDrawer() {
		m_DrawerView.setVisibility(View.GONE);
	}

	public boolean isDrawerOpened() {
		return m_DrawerView.getVisibility() == View.VISIBLE;
	}
}
