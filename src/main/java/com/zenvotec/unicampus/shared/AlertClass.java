/*
 * Builds the app's dialogs and toasts on one Context, which the button handlers cast to Activity
 * to finish it or its task. Each method builds and shows its own dialog at once. The custom-layout
 * dialogs and the toast share a light theme and a typeface loaded in the constructor. An
 * AppSettings instance lets the logout dialog clear the login flag. Only showAlert tracks whether
 * its dialog is visible, through a flag that callers read with getAlertShowing.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;

@SuppressWarnings("deprecation")
public class AlertClass
{
	private Context mContext;
	Typeface m_Typeface;
	AppSettings m_appSettings;
	/**
	 * Set true when showAlert displays its dialog and false when its OK view is tapped; no other
	 * method here changes it.
	 */
	boolean bIsShowing = false;
	/**
	 * Result code 0, set on the activity before it finishes when the exit dialog's positive label
	 * is "Yes".
	 */
	protected static final int RESULT_CLOSE_ALL = 0;
	
	public AlertClass(Context context)
	{
		this.mContext = context;
		m_appSettings = new AppSettings(this.mContext);
		// Loaded once per instance from the app's assets; showAlert, LogoutAlert and ShowToast
		// apply it to their text views.
		m_Typeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Light_1.ttf");
	}
	

	public boolean getAlertShowing() 	
	{
		return bIsShowing;
	}
	public void setAlertShowing(boolean bValue)
	{
		bIsShowing =bValue;
	}

	/**
	 * The label text, compared ignoring case, chooses what each button does. Positive "Save"
	 * finishes the activity, and "Yes" sets RESULT_CLOSE_ALL and then finishes. Negative "Discard"
	 * finishes, and "No" cancels. Any other label only closes the dialog. For example,
	 * exitAlert(msg, "Yes", "No") either closes the screen with result 0 or leaves it open.
	 */
	public void exitAlert(String alert, final String positve, final String negative)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(alert);
		builder.setCancelable(false);
		builder.setPositiveButton(positve, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				if (positve.equalsIgnoreCase("Save"))
				{
					((Activity) mContext).finish();
				}
				if (positve.equalsIgnoreCase("Yes"))
				{
					((Activity) mContext).setResult(RESULT_CLOSE_ALL);
					((Activity) mContext).finish();
				}
			}
		});

		builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
				if (negative.equalsIgnoreCase("Discard"))
				{
					((Activity) mContext).finish();
				}
				if (negative.equalsIgnoreCase("No"))
				{
					dialog.cancel();
				}
			}
		});
		builder.create();
		builder.show();
	}
	
	public void editAlert(String msg)
	{
		android.util.Log.i("Tag", "Inside edit Alert");
		// This is a one-item list; tapping the item only shows a short toast with its text,
		// "Edit".
		final CharSequence[] items = {"Edit"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(msg);
		builder.setIcon(R.drawable.edit);
		builder.setInverseBackgroundForced(true);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				Toast.makeText(mContext, items[which], Toast.LENGTH_SHORT).show();
			}
		});
		builder.create();
		builder.show();
	}

	public void showAlert(String title,String message)
	{

		// Raw XML or HTML responses, and messages mentioning host resolution or timeouts, are
		// replaced by one generic server message. For example, an exception text containing "timed
		// out" is never shown as it is.
		if(message.contains("<?xml") || message.contains("<?xml version"))
		{
			message="Server Problem! try later";
		}

		if(message.contains("resolve") || message.contains("host") || message.contains("timed out") ||  message.contains("timedout"))
		{
			message="Server Problem! try later";
		}
		if(message.contains("<!DOCTYPE html"))
		{
			message="Server Problem! try later";
		}

		final Dialog dialog;

		dialog = new Dialog(mContext, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));

		TextView txtTitle = (TextView) dialog.findViewById(R.id.textView3);
		txtTitle.setText(title);
		// The title is set but hidden, so only the message and the OK view are visible.
		txtTitle.setVisibility(View.GONE);
		txtTitle.setTypeface(m_Typeface);

		TextView txtMessage = (TextView) dialog.findViewById(R.id.textView1);
		txtMessage.setText(message);
		txtMessage.setTypeface(m_Typeface);

		final TextView txtOk = (TextView) dialog.findViewById(R.id.textView2);
		txtOk.setText(mContext.getResources().getString(R.string.common_ok).toUpperCase());
		txtOk.setTypeface(m_Typeface);
		// The flag is raised before the dialog is shown. Because the dialog can't be cancelled, it
		// is lowered only by the OK tap.
		setAlertShowing(true);

		txtOk.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View view)
			{
				setAlertShowing(false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * When iLogout is 1, IS_LOGIN is set to "false" before leaving; any other value leaves
	 * settings untouched. The confirm view finishes this activity and those below it that share
	 * its affinity, then applies the slide animation. The other view only dismisses the dialog.
	 */
	public void LogoutAlert(String message,int iLogout)
	{
		final Dialog dialog;
		final int LogoutCase=iLogout;
		dialog = new Dialog(mContext, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.logout_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));
		
		TextView txtMessage = (TextView) dialog.findViewById(R.id.textView1);
		txtMessage.setText(message);
		txtMessage.setTypeface(m_Typeface);
		
		final TextView txtYes = (TextView) dialog.findViewById(R.id.textView3);
		txtYes.setTypeface(m_Typeface);
		txtYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				dialog.dismiss();
				if(LogoutCase==1)
				{
					m_appSettings.setAppSetting("IS_LOGIN", "false");
				}	
				((Activity) mContext).finishAffinity();
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		final TextView txtOk = (TextView) dialog.findViewById(R.id.textView2);
		txtOk.setTypeface(m_Typeface);
		txtOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Unlike editAlert's plain toast, this inflates the toast layout and shows it at the bottom
	 * for the long duration.
	 */
	public void ShowToast(String message)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v1 = inflater.inflate(R.layout.toast, null);
		TextView txtMsg = (TextView) v1.findViewById(R.id.textView1);
		txtMsg.setText(message);
		txtMsg.setTypeface(m_Typeface);
		Toast mToast = new Toast(mContext);
		mToast.setView(v1);
		mToast.setGravity(Gravity.BOTTOM, 0, 0);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}
}
