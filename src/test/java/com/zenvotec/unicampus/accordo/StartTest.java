/*
 * Robolectric test of the first launch: four Next clicks page the intro to its last page, which
 * must read Got it, and Skip must then open the login screen with its text field and a Login
 * button.
 */
package com.zenvotec.unicampus.accordo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;

import com.zenvotec.unicampus.App;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void begin() throws Exception {
		App.begin();
	}

	@Test
	public void startsOnTheIntroPagesAndSkipReachesTheLogin() throws Exception {
		Activity intro = App.launch();
		assertTrue(intro instanceof WalkThrough);
		// Pages 1 to 4, so four clicks in all.
		for (int page = 1; page < 5; page++)
			App.click(intro, "Next");
		assertTrue(App.text(intro).contains("Got it"));
		App.click(intro, "Skip");
		Activity login = App.next();
		assertTrue(login instanceof SingleLogin);
		assertTrue(App.view(login, "editText1") instanceof EditText);
		assertEquals("Login", ((android.widget.Button) App.view(login, "button1")).getText().toString());
	}
}
