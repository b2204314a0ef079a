package com.zenvotec.unicampus.accordo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvotec.unicampus.shared.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Switches the dashboard to a sibling ("Childrens", is_from_studdent) or to a
 * child of the teacher ("Switch", is_from_teacher / is_teachar_student): lists
 * the names of extra "userlist"; the pick becomes setting USERNAME (its user id
 * from extra "usermap") and a fresh Dashboard loads that user.
 */
public class SwitchingActivity extends ListActivity {

	AppSettings m_appSettings;
	ArrayList<String> m_lstUsers;
	HashMap<String, String> m_hshUsers;
	boolean m_bTeacherChild = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_appSettings = new AppSettings(this);
		Intent intent = getIntent();
		// If the extra is missing, the list is empty rather than null.
		m_lstUsers = intent.getStringArrayListExtra("userlist");
		if (m_lstUsers == null)
			m_lstUsers = new ArrayList<String>();
		m_hshUsers = (HashMap<String, String>) intent.getSerializableExtra("usermap");
		// Either extra counts, compared without case, and marks the pick as a teacher's child.
		m_bTeacherChild = "true".equalsIgnoreCase(intent.getStringExtra("is_from_teacher"))
				|| "true".equalsIgnoreCase(intent.getStringExtra("is_teachar_student"));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_lstUsers));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The picked name is the key into usermap, so a name that usermap lacks gives null here.
		m_appSettings.setAppSetting("USERNAME", m_hshUsers.get(m_lstUsers.get(position)));
		// a teacher's child is seen as a student
		if (m_bTeacherChild)
			m_appSettings.setAppSetting("MODULE", "0");
		Intent intent = new Intent(SwitchingActivity.this, Dashboard.class);
		// CLEAR_TOP closes the screens above any Dashboard already in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This is read after the MODULE write above, so a teacher's child opens with module 0.
		intent.putExtra("MODULE", m_appSettings.getModule("MODULE"));
		startActivity(intent);
		finish();
		// This runs after finish, so the slide applies to leaving this list.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
