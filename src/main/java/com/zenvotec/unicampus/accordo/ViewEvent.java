/*
 * Shows one event's title, manager code and name, and HTML description beside an auto-flipping
 * slideshow of the event's image URLs, with a side drawer whose entries depend on the stored
 * module type and the user's enabled modules. Tapping the slideshow opens a dialog whose ViewPager
 * pages the same URLs, and each page's menu can save its image. Saving runs from the page menu to
 * ProceedDownload, which picks a storage case, and then to the ImageDownloader task. These steps
 * share the fields m_strImageUrl, m_strImageName, m_strTitle and nCase, and the task reports
 * progress through the notification numbered by id.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.NetWorkStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ViewEvent extends Activity {

	/**
	 * m_strImageUrl and m_strImageName are written by a pager page's menu click and read later by
	 * ImageDownloader, so the last page whose menu was opened decides what gets saved.
	 */
	String m_strDesc,m_strImageUrl,m_strImageName;
	String m_strTitle;
	String m_strDetails;
	/**
	 * Read from settings in onCreate before getUserModules runs, because it forms the prefix of
	 * the modules key, so a user name U is looked up as "U_MODULES".
	 */
	String m_strUserName;
	/**
	 * Image URLs taken from the IMAGES extra; stays null when the intent carries no extras, and
	 * every use checks for null first.
	 */
	ArrayList<String> m_lstImages;
	List<ImageView> m_listImages;
	/**
	 * Module names filled by getUserModules; the drawer checks them with contains, so the names
	 * must match exactly, including case and inner spaces such as "Home Work".
	 */
	List<String> m_LstUserModules;
	
	ImageLoader imageLoader;
	AlertClass m_alert;
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	PopupMenu m_PopupMenu;
	DrawerGarment mDrawerGarment;
	/**
	 * Holds whichever dialog showImagePopup or showGalleryPopup built last; the pager menu's
	 * cancel item dismisses it through this field.
	 */
	Dialog m_imgDialog;
	
	 ViewFlipper flipper;
	ImageView m_ivCurrent,m_ivNext;
	 /**
	  * id is the single notification id used by every download, so a second download updates the
	  * same notification instead of adding one; nCase stays 0 until ProceedDownload sets it to 1
	  * or 2.
	  */
	 int nPosition=0,id=1,nCase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why the title bar is
		// removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_event);
		
		m_strDesc="";m_strTitle="";m_strDetails="";
		m_lstImages=null;
		m_strUserName="";
		imageLoader=null;nCase=0;
		m_alert=new AlertClass(this);
		m_appSettings=new AppSettings(this);
		m_strUserName=m_appSettings.getAppSetting("USERNAME");

		m_TypeFace=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");

		imageLoader=new ImageLoader(this);
		m_listImages=new ArrayList<ImageView>();
		   
		// Without extras the fields keep their empty defaults; with extras, a missing key yields
		// null, which is why m_strDetails is null-checked further down.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	m_strDesc=extras.getString("DESC");
        	m_strTitle=extras.getString("TITLE");
        	m_strDetails=extras.getString("MANAGER");
        	m_lstImages =(ArrayList<String>) getIntent().getSerializableExtra("IMAGES");
        } 

        flipper =(ViewFlipper)findViewById(R.id.flipper1);
		// Image views are only added when the list is non-empty and the network is up; otherwise
		// the flipper stays empty but still gets its animations and click listener.
		if(m_lstImages!=null && m_lstImages.size()>0){
			
			if(NetWorkStatus.getNetWorkStatus()){
				for (int i = 0; i < m_lstImages.size(); i++) 
				{   
					final ImageView image = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
				            LinearLayout.LayoutParams.MATCH_PARENT);
				    image.setScaleType(ScaleType.FIT_XY);
					// DisplayImage gets the URL, the target view and the no_image_available
					// drawable for the page's fallback.
					imageLoader.DisplayImage(m_lstImages.get(i),image, R.drawable.no_image_available);
					flipper.addView(image);
				}
			}else
				m_alert.ShowToast("Loading Images Failed!!!"); // show alert_message
		}
		flipper.setInAnimation(this,R.anim.slide_in_right);
		flipper.setOutAnimation(this,R.anim.slide_out_left);
		// Auto-start makes the flipper begin cycling once it is attached to the window; onDestroy
		// stops it.
		flipper.setAutoStart(true);
		flipper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the gallery dialog over the full URL list whenever images exist and the
				// network is up, else shows the same failure toast as the slideshow.
				if(m_lstImages!=null && NetWorkStatus.getNetWorkStatus()){
					showGalleryPopup(m_lstImages, 0);
				}else
					m_alert.ShowToast("Loading Images Failed!!!"); // show alert_message
			}
		});
		
		TextView m_tvtitle =(TextView)findViewById(R.id.title);
		m_tvtitle.setText(getString(R.string.title_activity_view_event));	
		m_tvtitle.setTypeface(m_TypeFace);

		TextView m_tvDomain = (TextView)findViewById(R.id.textView1);
		m_tvDomain.setText(m_strTitle);
		m_tvDomain.setTypeface(m_TypeFace);

		TextView m_tvCodeTag = (TextView)findViewById(R.id.textView2);
		m_tvCodeTag.setTypeface(m_TypeFace);

		TextView m_tvCodeText = (TextView)findViewById(R.id.textView3);
		m_tvCodeText.setTypeface(m_TypeFace);

		TextView m_tvNameTag = (TextView)findViewById(R.id.textView4);
		m_tvNameTag.setTypeface(m_TypeFace);

		TextView m_tvNameText = (TextView)findViewById(R.id.textView5);
		m_tvNameText.setTypeface(m_TypeFace);

		TextView m_tvEmailTag = (TextView)findViewById(R.id.textView6);
		m_tvEmailTag.setTypeface(m_TypeFace);

		// MANAGER is expected as "code|name" with at least one '|'; the -1 limit keeps trailing
		// empty fields, so "A7|" gives code "A7" and an empty name, and "A7|Head" gives ":  A7"
		// and ":  Head".
		if(m_strDetails!=null && !m_strDetails.equalsIgnoreCase("")){
			String m_strDetailsArray[]=m_strDetails.split("\\|", -1);
			m_tvCodeText.setText(":  " + m_strDetailsArray[0]);
			m_tvCodeText.setTypeface(m_TypeFace);

			m_tvNameText.setText(":  " + m_strDetailsArray[1]);
			m_tvNameText.setTypeface(m_TypeFace);
		}

		TextView m_tvDescText = (TextView)findViewById(R.id.textView7);
		// The two non-breaking spaces indent the first line; Html.fromHtml renders any markup
		// inside the description.
		m_tvDescText.setText(Html.fromHtml("&nbsp; &nbsp;" + m_strDesc));
		m_tvDescText.setTypeface(m_TypeFace);
		
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView lstDrawer = (ListView) findViewById(R.id.list1);
		
		// The stored module type chooses one of four drawer layouts: 0, 6, 11, or any other value.
		int uType = m_appSettings.getModule("MODULE");
 
		// Labels and icons are added in pairs, so the two lists must stay the same length and
		// order because the adapter matches them by index.
		List<String> lstItems = new ArrayList<String>();
		List<Integer> lstIcons = new ArrayList<Integer>();
		
		m_LstUserModules=new ArrayList<String>();
		getUserModules();

		// getUserModules clears and refills the list made just above, so this check always passes
		// here.
		if (m_LstUserModules != null) {

			// Type 0 shows each of eight modules only when enabled, in a fixed order, then always
			// My Account and Logout last.
			if (uType == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					lstItems.add(getString(R.string.txt_dash_al));
					lstIcons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					lstItems.add(getString(R.string.txt_dash_hw));
					lstIcons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					lstItems.add(getString(R.string.txt_dash_fd));
					lstIcons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					lstItems.add(getString(R.string.txt_dash_ev));
					lstIcons.add(R.drawable.events_ic);
				}
				
				if (m_LstUserModules.contains("Attendance")) {
					lstItems.add(getString(R.string.txt_dash_at));
					lstIcons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					lstItems.add(getString(R.string.txt_dash_tt));
					lstIcons.add(R.drawable.time_table_ic);
				}
				
				if (m_LstUserModules.contains("Examination")) {
					lstItems.add(getString(R.string.txt_dash_ex));
					lstIcons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					lstItems.add(getString(R.string.txt_dash_fb));
					lstIcons.add(R.drawable.feedback_ic);
				}
				lstItems.add(getString(R.string.txt_dash_ma));
				lstIcons.add(R.drawable.my_account_ic);
				
				lstItems.add(getString(R.string.txt_dash_lg));
				lstIcons.add(R.drawable.logout_ic);
			} else if (uType == 6) {
				if (m_LstUserModules.contains("Events")) {
					lstItems.add(getString(R.string.txt_dash_ev));
					lstIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstItems.add(getString(R.string.txt_dash_sat));
					lstIcons.add(R.drawable.attendance_ic);
				}
				lstItems.add(getString(R.string.txt_dash_hw));
				lstIcons.add(R.drawable.home_work_ic);
				lstItems.add(getString(R.string.txt_dash_ma));
				lstIcons.add(R.drawable.my_account_ic);
				lstItems.add(getString(R.string.txt_dash_lg));
				lstIcons.add(R.drawable.logout_ic);
			} else if (uType==11) {
				lstItems.add(getString(R.string.analytics));
				lstIcons.add(R.drawable.analytics);

				lstItems.add(getString(R.string.txt_dash_ev));
				lstIcons.add(R.drawable.events_ic);

				lstItems.add(getString(R.string.txt_dash_ma));
				lstIcons.add(R.drawable.my_account_ic);
				
				String m_strType=m_appSettings.getAppSetting("USER_TYPE");
				if(m_strType!=null && m_strType.equalsIgnoreCase("USER_PARTNER")){
					lstItems.add(getString(R.string.myinstitute));
					lstIcons.add(R.drawable.my_institute_32x32);
				}
				lstItems.add(getString(R.string.txt_dash_lg));
				lstIcons.add(R.drawable.logout_ic);
			} 
			else{
				
				if (m_LstUserModules.contains("Events")) {
					lstItems.add(getString(R.string.txt_dash_ev));
					lstIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					lstItems.add(getString(R.string.txt_dash_fm));
					lstIcons.add(R.drawable.fee_ic);
				}
				
				lstItems.add(getString(R.string.communication));
				lstIcons.add(R.drawable.comunication_32x32);

				lstItems.add(getString(R.string.analytics));
				lstIcons.add(R.drawable.analytics);
				
				lstItems.add(getString(R.string.txt_dash_ma));
				lstIcons.add(R.drawable.my_account_ic);
				
				lstItems.add(getString(R.string.txt_dash_lg));
				lstIcons.add(R.drawable.logout_ic);
			}
		}
		ImageAndTextAdapter adapter = new ImageAndTextAdapter(this,
				R.layout.custom_listview, lstItems, lstIcons);
		lstDrawer.setAdapter(adapter);
		// The listener is given the drawer, the value 11 and the Events label along with the
		// activity.
		lstDrawer.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 11, getString(R.string.txt_dash_ev)));
		View m_ViewTabBar=(View)findViewById(R.id.tabBar);
		ViewGroup m_ViewHeader=(ViewGroup)m_ViewTabBar.findViewById(R.id.header);
		ImageView m_imgMenu =(ImageView)m_ViewHeader.findViewById(R.id.menu);
		TextView m_tvOptions=(TextView)findViewById(R.id.options);
		
		// Loads the same font asset again before styling the options label.
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_tvOptions.setTypeface(m_TypeFace);
		
		ImageView m_imgHome =(ImageView)findViewById(R.id.home);
		m_imgHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity finishes before Dashboard starts with CLEAR_TOP, and the transition
				// override after startActivity applies the reverse slide.
				finish();
				Intent dashboard = new Intent(ViewEvent.this, Dashboard.class);
				dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ViewEvent.this.startActivity(dashboard);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		m_imgMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
	}
	
	/**
	 * Back closes an open drawer and returns false without calling super, so the screen stays;
	 * with the drawer closed or absent it finishes with the reverse slide. Any other key returns
	 * false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mDrawerGarment != null) {
					if (mDrawerGarment.isDrawerOpened()) {
						mDrawerGarment.closeDrawer();
						return false;
					} else {
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						result = super.onKeyDown(keyCode, event);
					}
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					result = super.onKeyDown(keyCode, event);
				}
			} 
		return result;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Stops the auto-flipping started in onCreate once the activity is destroyed.
		if(flipper!=null){
			flipper.stopFlipping();
		}
	}
	
	/**
	 * Refills m_LstUserModules from the "<user>_MODULES" setting, so m_strUserName and the list
	 * must exist first. With a colon, parts are trimmed: "Events: Attendance" gives ["Events",
	 * "Attendance"], and "Events:" gives ["Events"] because split drops trailing empties. Without
	 * a colon the whole value is one untrimmed entry; null or empty leaves the list empty.
	 */
	public void getUserModules() {
	
		if(m_LstUserModules!=null) {
			m_LstUserModules.clear();
		}
		
		String m_strUserModules=m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(m_strUserModules!=null && !m_strUserModules.equalsIgnoreCase("")){
			if(m_strUserModules.contains(":")){
				String[] m_strSplitModules=m_strUserModules.trim().split(":");
			
				if(m_strSplitModules!=null && m_strSplitModules.length>0){
					for(String strModule:m_strSplitModules)
						m_LstUserModules.add(strModule.trim());
				}
			}else
				m_LstUserModules.add(m_strUserModules);
		}
	}
	
	/**
	 * Builds a dialog that Back cannot close but an outside touch can, and stores it in
	 * m_imgDialog. A given bitmap is shown directly; otherwise the URL is loaded with
	 * events_home_ic_latest as fallback.
	 */
	public void showImagePopup(Bitmap imgBitMap,String strImageUrl){
		
		m_imgDialog= new Dialog(this,R.style.LightThemeSelector); 
		m_imgDialog.setCancelable(false);	 
		m_imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_image,null, false);  
		m_imgDialog.setCanceledOnTouchOutside(true);
		m_imgDialog.setContentView(layout); 
		
		Window window = m_imgDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(R.color.transparent));
	    
	    ImageView m_ivDisplayImage = (ImageView)m_imgDialog.findViewById(R.id.imageView1);
	    if(imgBitMap!=null)
	    	m_ivDisplayImage.setImageBitmap(imgBitMap);
	    else
	    	imageLoader.DisplayImage(strImageUrl, m_ivDisplayImage, R.drawable.events_home_ic_latest);
	  
	    m_imgDialog.show();
	}
	
	/**
	 * Inner adapter, so it uses the activity's inflater service, toast helper and shared download
	 * fields, while keeping its own ImageLoader built on the application context.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		LayoutInflater inflater=null;
		List<String> lstValues;
		com.zenvotec.unicampus.shared.ImageLoader imageLoader;
		public ViewPagerAdapter(List<String> lstValues) {
			this.lstValues = lstValues;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			imageLoader=new com.zenvotec.unicampus.shared.ImageLoader(getApplicationContext());
		}
		
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // The pager matches a page by identity with the view that instantiateItem returned.
	        return (view == (RelativeLayout) object);
	    }

	    @Override
	    public int getCount() {
	    	return lstValues.size();
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, final int position) {
	    	// Each page inflates pager_row fresh and is inserted at index 0 of the container;
	    	// destroyItem removes that same view.
	    	View itemView = inflater.inflate(R.layout.pager_row, null);
	    	ImageView image = (ImageView) itemView.findViewById(R.id.imageView1);
	    	final ImageView imgMenu = (ImageView)itemView.findViewById(R.id.imageView2);
	    	image.setScaleType(ScaleType.FIT_XY);
	    	if(NetWorkStatus.getNetWorkStatus())
	    		imageLoader.DisplayImage(lstValues.get(position),image, R.drawable.no_image_available);
	    	else
	    		m_alert.ShowToast("Loading Images Failed!!!"); // show alert_message
	    	
	    	// Records the URL at this position and names the file "image<position>.jpg", so page 2
	    	// saves as image2.jpg and saving the same page twice reuses the name.
	    	imgMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						m_strImageUrl=m_lstImages.get(position);
						m_strImageName="image"+position+".jpg";
					m_PopupMenu=new PopupMenu(getApplicationContext(),imgMenu);
					m_PopupMenu.inflate(R.menu.view_event);
	
					m_PopupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							// Save needs the network and then hands off to ProceedDownload; cancel
							// dismisses the gallery dialog if it is showing. Both return true to
							// consume the click, and unknown items return false.
							case R.id.item_save:
								if(NetWorkStatus.getNetWorkStatus())
									ProceedDownload();
								else
									m_alert.ShowToast("Loading Images Failed!!!");
					    			return true;
							case R.id.item_cancel:
								if(m_imgDialog!=null){
									if(m_imgDialog.isShowing()) m_imgDialog.dismiss();
								}
								return true;
							}
						return false;
						}
					});
					m_PopupMenu.show();
				}
			});
	    	((ViewPager) container).addView(itemView, 0);
	    	return itemView;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((RelativeLayout) object);
	    }
	}
	
	/**
	 * Same dialog setup as showImagePopup but with the events_popup layout, whose ViewPager gets a
	 * new adapter over the given URLs; it replaces m_imgDialog.
	 */
	public void showGalleryPopup(List<String> lstImages,int nImagePosition){
		
		m_imgDialog= new Dialog(this,R.style.LightThemeSelector); 
		m_imgDialog.setCancelable(false);	 
	  		m_imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	  	View layout = inflater.inflate(R.layout.events_popup,null, false);  
	  		m_imgDialog.setCanceledOnTouchOutside(true);
	  	m_imgDialog.setContentView(layout); 
		
		Window window = m_imgDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(R.color.transparent));
		
			ViewPager m_viewPager=(ViewPager)m_imgDialog.findViewById(R.id.pager);
				m_viewPager.setAdapter(new ViewPagerAdapter(lstImages));
			m_imgDialog.show();
		}
	
	/**
	 * Free space in whole MiB: block size times available blocks divided by 1048576, done in long;
	 * for example 4096-byte blocks with 5120 free give 20.
	 */
	public long GetInternalFreeSize()
	{
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long m_lngBlockSize = statFs.getBlockSize();
		long m_lngAvailableBlocks = statFs.getAvailableBlocks();
		long m_lngAvailableInternalMemorySize = m_lngBlockSize * m_lngAvailableBlocks / (1024*1024);
		Log.e("" ,"Available Internal MB : "+m_lngAvailableInternalMemorySize);
		
	    return m_lngAvailableInternalMemorySize;
	}
	
	/**
	 * Returns 0 when external storage is not mounted, so an unmounted card counts as having no
	 * room.
	 */
	public long GetSDCardFreeSize()
	{
		long m_lngAvailableSDCardMemorySize=0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File m_file = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(m_file.getPath());
			
			long m_lngBlockSize = statFs.getBlockSize();
			long m_lngAvailableBlocks = statFs.getAvailableBlocks();
			 m_lngAvailableSDCardMemorySize = m_lngBlockSize * m_lngAvailableBlocks / (1024*1024);
			Log.e("" ,"Available SDCard MB : "+m_lngAvailableSDCardMemorySize);
		}
	    return m_lngAvailableSDCardMemorySize;
	}
	
	/**
	 * Storage is queried again on each call. Internal 5 and card 3 gives the toast and no
	 * download; internal 10 and card 50 skips the toast, because 10 is not below 10, but fails ">
	 * 10", so nCase becomes 2.
	 */
	public void ProceedDownload(){
		
		if(GetInternalFreeSize()<10 && GetSDCardFreeSize()<10)
			m_alert.ShowToast("Device Memory is not Sufficient, Delete some files and try again!");
		else{
			if(GetInternalFreeSize()>10)
				nCase=1; // 1 ==> Download InternalStorage....
			else
				nCase=2; // 2 ==> Download In SDCardStorage...
			
			new ImageDownloader().execute();
		}
	}
	
	  /**
	   * Runs one download at a time off the UI thread, with a notification that shows percent
	   * progress and is then updated to Done or Failed.
	   */
	  private class ImageDownloader extends AsyncTask<Void, Integer, Integer>{

		  NotificationManager mNotifyManager;
		    Builder mBuilder;

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();

		        mNotifyManager = 
		            (NotificationManager) ViewEvent.this.getSystemService(Context.NOTIFICATION_SERVICE);
		        mBuilder = new NotificationCompat.Builder(ViewEvent.this);
		        mBuilder.setContentTitle("Downloading image...")
		            .setContentText("Download in progress")
		            .setSmallIcon(R.drawable.download_ic);
		        // Progress bar with a maximum of 100 starting at 0, matching the percent values
		        // published by doInBackground.
		        mBuilder.setProgress(100, 0, false);
		        mNotifyManager.notify(id, mBuilder.build());
		    }

		    @Override
		    protected void onProgressUpdate(Integer... progress) {  
		        // progress[0] is a percentage, so the same notification id is reposted with the
		        // new value.
		        mBuilder.setProgress(100, progress[0], false);
		        mNotifyManager.notify(id, mBuilder.build());
		      super.onProgressUpdate(progress);
		    }  

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				//set the download URL, a url that points to a file on the internet
				//this is the file to be downloaded
				URL url = new URL(m_strImageUrl);
				
				File file=null;
				// Case 1 saves under the external storage root in "Unicampus/<event title>"; case
				// 2 saves under "/sdcard/<event title>".
				if(nCase==1){// Download In InternalStorage....

					String extr = Environment.getExternalStorageDirectory().toString();
					file = new File(extr, "Unicampus/"+m_strTitle);
					}
				else{ // Download In SDCardStorage...
					file = new File("/sdcard/"+ m_strTitle);
					}

				// mkdirs also creates any missing parent folders.
				if (!file.exists()) {
					file.mkdirs();
					Log.v("", "create dir");
					}
					
				File outputFile = new File(file, m_strImageName);

				Log.d("file===========path", ""+outputFile);

				// Deleting an existing file with the same name lets the new download replace it.
				if (outputFile.exists()) {outputFile.delete();}
					
					//create the new connection
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					
				InputStream inputStream = connection.getInputStream();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
						inputStream = connection.getInputStream();
					FileOutputStream fileOutput = new FileOutputStream(outputFile);
			
				//get the image size (this is needed to set the download progress)
				int totalSize = connection.getContentLength();
				// Percent is downloadedSize*100/totalSize in long; 1024 bytes read of 4096
				// publishes 25.
				long downloadedSize = 0;
				
				byte[] buffer = new byte[1024];
				int bufferLength = 0 ;
				// read returns -1 at end of stream, and the loop also stops on 0.
				while ((bufferLength = inputStream.read(buffer)) > 0 ) {
					
					downloadedSize += bufferLength;
					publishProgress((int) ((downloadedSize * 100) / totalSize));
					fileOutput.write(buffer, 0, bufferLength);
				}
				inputStream.close();
				fileOutput.close();
				
				if(nCase==1)
					Log.d("Unicampus", "Image Saved in Internal Storage...");
				else
					Log.d("Unicampus", "Image Saved in SDCard...");
				// 1 signals success; any exception is printed and null is returned, which
				// onPostExecute treats as failure.
				return 1;
			}
			  catch (IOException e) { e.printStackTrace(); }
			  catch (Exception e) { e.printStackTrace();  }
			  return null;
			}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Failure sets the text to Failed and calls setProgress(0, 0, false), which drops the
			// bar, then shows a toast.
			if(result==null){
				mBuilder.setContentTitle("Failed");
				mBuilder.setContentText("Download failed");
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id, mBuilder.build());
				m_alert.ShowToast("Image Download Failed");
				return;
			}
			// Success fills the bar to 100 of 100 and reposts under the same id.
			mBuilder.setContentTitle("Done");
	        mBuilder.setContentText("Download complete");
	        mBuilder.setProgress(100, 100, false);
	        mNotifyManager.notify(id, mBuilder.build());
	        m_alert.ShowToast("Image Saved Successfully");
		}
		  
	  }
	  
	  /**
	   * Same steps as doInBackground without progress or notifications, writing to
	   * "Unicampus/<strFolder>/<strImage>" under the external storage root on the calling thread;
	   * exceptions are only printed.
	   */
	  private void DownloadImageToInternal(
			  String strImageUrl,
			  String strFolder,
			  String strImage) {

		try {
				//set the download URL, a url that points to a file on the internet
				//this is the file to be downloaded
				URL url = new URL(strImageUrl );
 
				String extr = Environment.getExternalStorageDirectory().toString();
				File file = new File(extr, "Unicampus/"+strFolder);
				if (!file.exists()) {
					file.mkdirs();
					Log.v("", "inside mkdir");
				}

				File file2 = new File(file, strImage);
				
				Log.d("file===========path", "" + file2);
				if (file2.exists()) {
					file2.delete();
				}
			//create the new connection
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			
			//this will be used to write the downloaded data into the file we created
			InputStream is = urlConnection.getInputStream();
			FileOutputStream fileOutput = new FileOutputStream(file2);
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0 ;
			while ((bufferLength = is.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			is.close();
			fileOutput.close();
			
			Log.d("test", "Image Saved in Internal Storage..");
			
		}
		  catch (IOException e) { e.printStackTrace(); }
		  catch (Exception e) { e.printStackTrace();  }
	}
	  
	  // Download Image in SDCard...
	  
	  public void DownloadImageToSDCard(
			  String strImageUrl,
			  String strFolder,
			  String strImage) {

		// Writes the image to "/sdcard/<strFolder>/<strImage>", creating the folder and replacing
		// an existing file, on the calling thread; exceptions are only printed.
		try {
				//set the download URL, a url that points to a file on the internet
				//this is the file to be downloaded
				URL url = new URL(strImageUrl );
 
				File file = new File("/sdcard/" + strFolder);
				if (!file.exists()) {
					file.mkdirs();
				}

				File file2 = new File(file, strImage);
			
				Log.d("file===========path", "" + file2);
				if (file2.exists()) {
					file2.delete();
				}
			//create the new connection
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			
			//this will be used to write the downloaded data into the file we created
			InputStream is = urlConnection.getInputStream();
			FileOutputStream fileOutput = new FileOutputStream(file2);
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0 ;
			while ((bufferLength = is.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			is.close();
			fileOutput.close();
		}
		  catch (IOException e) { e.printStackTrace(); }
		  catch (Exception e) { e.printStackTrace();  }
	}
	  
}
