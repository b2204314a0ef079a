package com.zenvotec.unicampus;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import standin.SchoolServer;
import standin.Sms;

/** Runs the app in the test as Android would: the launcher, the screens it starts, its background tasks. */
public class App {
	static PausedExecutorService s_tasks;
	/** The screens started so far, the newest last. */
	static List<ActivityController<? extends Activity>> s_screens = new ArrayList<ActivityController<? extends Activity>>();

	/** The stand-in server with its data as at the start, and the app's background tasks held for settle(). */
	public static void begin() throws Exception {
		SchoolServer.start();
		SchoolServer.reset();
		s_tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(s_tasks);
		s_screens.clear();
		// the user has allowed what the app asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Starts the launcher activity with the MAIN/LAUNCHER intent. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return start(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent);
		s_screens.add(screen);
		screen.setup();
		settle();
		return screen.get();
	}

	/** Opens the screen the app asked for last, as Android would; null when it asked for none. */
	public static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Runs the background tasks and the main looper until neither has work left. */
	public static void settle() {
		Looper main = Looper.getMainLooper();
		do {
			shadowOf(main).idle();
		} while (s_tasks.runAll() > 0 || !shadowOf(main).isIdle());
	}

	/** Logs in through SingleLogin as the user of that mobile number, with the OTP sent to it; returns the home screen. */
	public static Activity login(String mobile) throws Exception {
		return login(mobile, null);
	}

	/** The same, picking that user where the number has several. */
	public static Activity login(String mobile, String user) throws Exception {
		Activity login = launch();
		if (!login.getClass().getSimpleName().equals("SingleLogin")) {
			click(login, "Skip");
			login = next();
		}
		type(login, "editText1", mobile);
		click(login, "Login");
		if (user != null)
			pick(login, "auto_cat", user);
		String sms = Sms.last(mobile);
		type(login, "editText2", sms.substring(sms.indexOf("Password is") + 11, sms.indexOf(".Please")).trim());
		click(login, "Validate");
		return next();
	}

	public static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/** Taps the view of that id (an icon with no text). */
	public static void tap(Activity a, String id) {
		view(a, id).performClick();
		settle();
	}

	/** Touches the view of that id (fields that open a picker or a drop-down on touch). */
	public static void touch(Activity a, String id) {
		View v = view(a, id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** The controller of a started screen, to take it through its lifecycle as Android does (pause, rotation, end). */
	public static ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> screen : s_screens)
			if (screen.get() == a)
				return screen;
		throw new AssertionError(a.getClass().getSimpleName() + " was not started here");
	}

	/** Hands the result of a screen that finished to the screen that started it for one, as Android does. */
	public static void back(Activity child, Activity parent) {
		if (!child.isFinishing())
			throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	public static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	/** Picks that item of a drop-down list (an AutoCompleteTextView), as a tap on it does. */
	public static void pick(Activity a, String id, String item) {
		AutoCompleteTextView list = (AutoCompleteTextView) view(a, id);
		list.showDropDown();
		settle();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i).toString()))
				list.setListSelection(i);
		list.performCompletion();
		settle();
	}

	/** Clicks the shown view with that text (a list or grid item through its AdapterView). */
	public static void click(Activity a, String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
		if (v == null)
			v = find(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("No \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + text(a));
		View item = v;
		while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView))
			item = (View) item.getParent();
		if (item.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) item.getParent();
			int pos = list.getPositionForView(item);
			list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
		} else {
			while (!v.isClickable() && v.getParent() instanceof View)
				v = (View) v.getParent();
			v.performClick();
		}
		settle();
	}

	/** The shown view with that text, a clickable one first (a dialog's title and its button may read the same). */
	static View find(View root, String text) {
		List<View> found = new ArrayList<View>();
		find(root, text, found);
		for (View v : found)
			if (v.isClickable())
				return v;
		return found.isEmpty() ? null : found.get(0);
	}

	static void find(View v, String text, List<View> found) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim()))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), text, found);
	}

	/** The text the screen shows, one line a view, with the dialog on top of it if one is showing. */
	public static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The text of each item of a list or grid, as its adapter shows it. */
	public static List<String> items(Activity a, String id) {
		AdapterView<?> list = (AdapterView<?>) view(a, id);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(list.getAdapter().getView(i, null, (ViewGroup) list), sb);
			items.add(sb.toString().trim());
		}
		return items;
	}

	/** The text of the newest toast (the app's toasts carry their own view). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		StringBuilder sb = new StringBuilder();
		if (t.getView() != null)
			collect(t.getView(), sb);
		return sb.length() > 0 ? sb.toString().trim() : ShadowToast.getTextOfLatestToast();
	}
}
