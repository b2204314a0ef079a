/*
 * Runs the app's first-launch tour, a paged walkthrough with dot indicators, and decides whether
 * to show it or move straight on to login or messages. onCreate requests runtime permissions when
 * any checked one is missing, recreates an empty audit log file on external storage and reads
 * saved login settings. A launch carrying a "message" extra goes on to Messages or SingleLogin,
 * and a launch after the stored "INSTALL" flag exists goes to SingleLogin. Otherwise setUpView and
 * setTab wire the pager, where nItem is kept in step between the Next button and page-change
 * callbacks.
 */
package com.zenvotec.unicampus.accordo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.workthrough.viewpager.WalkThroughAdapter;

import java.io.File;
import java.io.IOException;

public class WalkThrough extends FragmentActivity
{
	private WalkThroughAdapter _adapter;
	private Button _btn1, _btn2, _btn3, _btn4, _btn5, _btn6;
	/**
	 * nItem is the index of the page on screen, written by both the Next handler and btnAction;
	 * nSize is the adapter's page count, set in setUpView.
	 */
	private int nItem = 0, nSize = 0;
	private TextView tv_Next, tv_Skip;
	private ViewPager _mViewPager;

	private String strMessage = "";
	String m_strLogin = "", m_strModule = "", m_strMessage = "", m_strRemember = "";

	NetWorkStatus m_Network;
	Typeface m_TypeFace;
	AppSettings m_appSettings;
	SharedPreferences m_SharedPrefs;
	AuditLog auditLog;
	int m_permissionCount=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.walkthrough);

		// The font is loaded before setUpView, which applies it to the Skip and Next labels.
		m_TypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light_1.ttf");

		// The sum is zero only when every checked permission is granted, so any nonzero value
		// triggers the request.
		m_permissionCount = checking_perinssions();
		if (m_permissionCount !=0) {
			request_to_runtimepermissions();
		}

		m_Network = new NetWorkStatus(WalkThrough.this);
		
		try
		{
			// The directory is created before the log file so createNewFile has a parent; mkdirs
			// is harmless when it already exists.
			File root = new File(
					Environment.getExternalStorageDirectory(),"Unicampus/");
			root.mkdirs();

			String strLog = "AuditLog.txt";
			File filepath = new File(root, strLog); // file path to save
			// AuditLog gets the path before the old file is deleted and recreated, so each launch
			// starts with an empty log; an IOException here is only printed and onCreate carries
			// on.
			auditLog = new AuditLog(WalkThrough.this, filepath.getAbsolutePath());
			if (filepath.exists())
				filepath.delete();
			filepath.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		m_appSettings = new AppSettings(WalkThrough.this);
		m_strLogin = m_appSettings.getAppSetting("IS_LOGIN");
		m_strModule = m_appSettings.getAppSetting("MODULE");
		m_strRemember = m_appSettings.getAppSetting("REMEMBER");

		m_SharedPrefs = getSharedPreferences("APP_INSTALL", MODE_PRIVATE);

		// try to get information from possible intent
		Bundle extras = getIntent().getExtras();
		// A launch carrying a "message" extra goes directly to the next screen and never shows the
		// tour.
		if (extras != null && extras.containsKey("message"))
		{
			m_strMessage = extras.getString("message");

			Intent intent = null;

			// Messages is chosen only when both REMEMBER and IS_LOGIN read "true", ignoring case;
			// a null or any other value sends the user to SingleLogin.
			if (m_strRemember != null
					&& (m_strRemember.equalsIgnoreCase("true")) && m_strLogin != null
					&& (m_strLogin.equalsIgnoreCase("true")))
			{
				intent = new Intent(WalkThrough.this, Messages.class);
			}
			else
			{
				intent = new Intent(WalkThrough.this, SingleLogin.class);
			}
			// Both targets receive the module and message under the keys MODULE and MESSAGE.
			intent.putExtra("MODULE", m_strModule);
			intent.putExtra("MESSAGE", m_strMessage);
			WalkThrough.this.startActivity(intent);
			WalkThrough.this.finish();
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
		else if (m_SharedPrefs.contains("INSTALL")){
			GotoNextIntent();
		}

		// save install status
		SharedPreferences.Editor editor = m_SharedPrefs.edit();
		editor.putString("INSTALL", "INSTALL");
		editor.commit();

		setUpView();
		setTab();
	}

	/**
	 * Adds the check result only for permissions that are not granted. PERMISSION_GRANTED is 0 and
	 * PERMISSION_DENIED is -1, so with storage write and location missing the sum is -2.
	 */
	private int checking_perinssions(){
		int nCheckResult = 0;

		if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED) {
			nCheckResult+= ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED) {
			nCheckResult+= ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.INTERNET) !=PackageManager.PERMISSION_GRANTED) {
			nCheckResult+= ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.INTERNET);
		}
		if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_NETWORK_STATE) !=PackageManager.PERMISSION_GRANTED) {
			nCheckResult+= ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_NETWORK_STATE);
		}
		if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=PackageManager.PERMISSION_GRANTED) {
			nCheckResult+= ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.GET_ACCOUNTS) !=PackageManager.PERMISSION_GRANTED) {
			nCheckResult+= ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.GET_ACCOUNTS);
		}
		if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK) !=PackageManager.PERMISSION_GRANTED) {
			nCheckResult+= ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK);
		}
		return nCheckResult;
	}
	// request runtime permissions
	private void request_to_runtimepermissions() {

		// The request covers more than the check: READ_PHONE_STATE and ACCESS_COARSE_LOCATION are
		// requested but never counted in checking_perinssions.
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WAKE_LOCK,
		};

		// 111 is the request code under which the result is returned to the activity.
		ActivityCompat.requestPermissions(this, permissions, 111);
	}

	public void check_SD_CARD_Permissions()
	{
		// Only runs on API 23 and later, where permissions are granted at runtime; it requests
		// nine permissions under code 1001 when the summed check is not zero.
		if(Build.VERSION.SDK_INT >=23) {
			if (ActivityCompat.checkSelfPermission(this,"Manifest.permission.WRITE_EXTERNAL_STORAGE")
					+ ActivityCompat.checkSelfPermission(this, "Manifest.permission.READ_EXTERNAL_STORAGE")
					+ ActivityCompat.checkSelfPermission(this, "READ_PHONE_STATE")
					+ ActivityCompat.checkSelfPermission(this, "Manifest.permission.INTERNET")
					+ ActivityCompat.checkSelfPermission(this, "Manifest.permission.ACCESS_NETWORK_STATE")
					+ ActivityCompat.checkSelfPermission(this, "Manifest.permission.ACCESS_FINE_LOCATION")
					+ ActivityCompat.checkSelfPermission(this, "Manifest.permission.ACCESS_COARSE_LOCATION")
					+ ActivityCompat.checkSelfPermission(this, "Manifest.permission.GET_ACCOUNTS")
					+ ActivityCompat.checkSelfPermission(this, "Manifest.permission.WAKE_LOCK") != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WAKE_LOCK},
						1001);
			}
		}
	}

	private void setUpView()
	{
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The page count comes from the adapter, so nSize limits how far the Next button can move.
		_adapter = new WalkThroughAdapter(getApplicationContext(), getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		_mViewPager.setCurrentItem(nItem);
		nSize = _adapter.getCount();

		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);
		_btn4 = (Button) findViewById(R.id.btn4);
		_btn5 = (Button) findViewById(R.id.btn5);
		_btn6 = (Button) findViewById(R.id.btn6);

		// Only five dots are styled by btnAction, so the sixth stays hidden.
		_btn6.setVisibility(View.GONE);
		tv_Skip = (TextView) findViewById(R.id.tv_skip);
		tv_Skip.setTypeface(m_TypeFace);
		tv_Next = (TextView) findViewById(R.id.tv_next);
		tv_Next.setTypeface(m_TypeFace);

		tv_Next.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				strMessage = tv_Next.getText().toString();
				// The label reads txt_got only after btnAction reaches the last page, so on that
				// page Next behaves like Skip.
				if(strMessage.equalsIgnoreCase(getString(R.string.txt_got)))
				{
					GotoNextIntent();
				}
				else
				{
					// Advances one page and clamps at the last index; with nSize 5 and nItem 4,
					// nItem becomes 5 and is clamped back to 4.
					nItem++;
					if (nItem >= nSize)
					{
						nItem = nSize - 1;
					}
					// Moving the pager fires onPageSelected, which sets nItem again and restyles
					// the dots.
					_mViewPager.setCurrentItem(nItem);
				}
			}
		});
		tv_Skip.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				GotoNextIntent();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Closes the tour with the reverse slide; the key is still passed to super afterwards.
			this.finish();
			// End current activity
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}


	/*
	 * goto login screen
	 */
	public void GotoNextIntent()
	{
		// Starts SingleLogin with no extras, unlike GotoLoginIntent, and finishes this activity so
		// Back does not return to the tour.
		Intent intent=new Intent(WalkThrough.this, SingleLogin.class);
		startActivity(intent);
		finish();
		// (finish current activity)
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
	/*
	 * goto login screen with message
	 */
	public void GotoLoginIntent(String strModule, String strMessage)
	{
		// Passes module and message under the same MODULE and MESSAGE keys that onCreate uses when
		// redirecting.
		Intent intent = new Intent(WalkThrough.this, SingleLogin.class);
		intent.putExtra("MODULE", strModule);
		intent.putExtra("MESSAGE", strMessage);
		startActivity(intent);
		finish();

		// (finish current activity)
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	private void setTab()
	{
		// Keeps nItem and the dots in step with swipes as well as with Next taps, so Next always
		// advances from the page shown.
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int state)
			{
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			public void onPageSelected(int position)
			{
				btnAction(position);
			}
		});
	}

	/**
	 * Highlights the dot for the selected page and sets the Next label. Pages 0 to 3 show txt_next
	 * and page 4 shows txt_got; any higher position updates nItem but leaves the dots and the
	 * label unchanged.
	 */
	private void btnAction(int position)
	{
		nItem = position;
		switch (position)
		{
		case 0:
			_btn1.setBackgroundResource(R.drawable.round_blue);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_white);
			tv_Next.setText(getString(R.string.txt_next));
			break;
		case 1:
			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_blue);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_white);
			tv_Next.setText(getString(R.string.txt_next));
			break;
		case 2:
			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_blue);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_white);
			tv_Next.setText(getString(R.string.txt_next));
			break;
		case 3:
			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_blue);
			_btn5.setBackgroundResource(R.drawable.round_white);
			tv_Next.setText(getString(R.string.txt_next));
			break;
		case 4:
			_btn1.setBackgroundResource(R.drawable.round_white);
			_btn2.setBackgroundResource(R.drawable.round_white);
			_btn3.setBackgroundResource(R.drawable.round_white);
			_btn4.setBackgroundResource(R.drawable.round_white);
			_btn5.setBackgroundResource(R.drawable.round_blue);
			// This label change is what the Next handler compares against to finish the tour.
			tv_Next.setText(getString(R.string.txt_got));
			break;
		}
	}

}
