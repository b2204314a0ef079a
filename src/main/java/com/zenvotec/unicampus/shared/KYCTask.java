/*
 * Runs one numbered web-service request from a string argument array and returns the raw reply.
 * doInBackground reads the request number from element 0, the URL from element 1 and, for most
 * numbers, a brace-wrapped argument list from element 2. It records the number in m_nCase,
 * publishes a progress text read from mResources, then hands the URL and arguments to the shared
 * KYCWSClient. Number 1 sends no parameters, 4 parses the list into a map for GetResponse, 36 goes
 * through SavePayment, and every other number from 2 to 53 uses GetResponse1.
 */
package com.zenvotec.unicampus.shared;

import android.content.res.Resources;

import com.zenvotec.unicampus.accordo.R;

import java.util.HashMap;

public class KYCTask extends TaskBase<String, Object> {
	/**
	 * One client is created per task with an empty URL; doInBackground points it at the request
	 * URL before each call.
	 */
	KYCWSClient m_WSClient = null;
	/**
	 * Holds the request number of the last doInBackground run, or 0 when that number matched no
	 * case; it is public so it can be read once the task has run.
	 */
	public int m_nCase = 0;

	public KYCTask(Resources res) {
		super(res);
		m_WSClient = new KYCWSClient("");
	}

	public KYCTask(Resources res, String[] args) {
		super(res, args);
		m_WSClient = new KYCWSClient("");
	}

	@Override
	protected Object doInBackground(String... strings) {
		// Stays null when the request number matches no case.
		Object rs = null;

		// Element 0 must be a decimal integer: a non-numeric value throws NumberFormatException
		// before any request is made, and a number outside 1 to 53 falls to default.
		int nCase = Integer.parseInt(strings[0]);
		// The same URL is also passed to each client call below, so the stored URL and the request
		// URL are the same string.
		m_WSClient.setURL(strings[1]);
		switch (nCase) {
		case 1:
			m_nCase = 1;
			// Each case publishes its progress text before the blocking request, so the text
			// describes the call still running.
			this.publishProgress(mResources
					.getString(R.string.task_organizations));
			// The organizations request sends the URL as given, because GetResponse skips a null
			// map.
			rs = m_WSClient.GetResponse(strings[1], null);
			break;
		case 2:
			m_nCase = 2;
			this.publishProgress(mResources.getString(R.string.task_login));
			// From here on, element 2 goes to GetResponse1 unchanged and must keep its opening and
			// closing characters, because GetResponse1 strips them before splitting on commas.
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 3:
			m_nCase = 3;
			this.publishProgress(mResources.getString(R.string.task_profile));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 4:
			m_nCase = 4;
			this
					.publishProgress(mResources
							.getString(R.string.task_academic));

			// Strips the first and last characters, expected to be braces, and splits on commas:
			// '{id=5, term=2}' gives 'id=5' and ' term=2', which are stored trimmed as id to 5 and
			// term to 2.
			strings[2] = strings[2].substring(1, strings[2].length() - 1);
			String[] newArg = strings[2].split(",");
			HashMap<String, String> actualArg = new HashMap<String, String>();

			for (String arg : newArg) {
				// The -1 limit keeps an empty value, so 'id=' maps id to an empty string; an entry
				// with no '=' throws ArrayIndexOutOfBoundsException, and a repeated key keeps its
				// last value.
				String[] reqArg = arg.split("=", -1);
				actualArg.put(reqArg[0].trim(), reqArg[1].trim());
			}

			// This path does not apply GetResponse1's '#'-to-comma substitution, and map order,
			// not input order, sets the parameter order in the URL.
			rs = m_WSClient.GetResponse(strings[1], actualArg);
			break;
		case 5:
			m_nCase = 5;
			this.publishProgress(mResources
					.getString(R.string.task_feeDetails));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 6:
			m_nCase = 6;
			this.publishProgress(mResources
					.getString(R.string.task_paymentDetails));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 7:
			m_nCase = 7;
			this.publishProgress(mResources
					.getString(R.string.task_Feedback));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 8:
			m_nCase = 8;
			this.publishProgress(mResources
					.getString(R.string.task_Timetable));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 9:
			m_nCase = 9;
			this.publishProgress(mResources.getString(R.string.task_Event));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 10:
			m_nCase = 10;
			this.publishProgress(mResources
					.getString(R.string.task_loginDetails));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 11:
			m_nCase = 11;
			this.publishProgress(mResources
					.getString(R.string.task_homework));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
			
		case 12:
			m_nCase = 12;
			this.publishProgress(mResources
					.getString(R.string.task_msgs));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 13:
			m_nCase = 13;
			this.publishProgress(mResources
					.getString(R.string.task_attendance));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 14:
			m_nCase = 14;
			this.publishProgress(mResources
					.getString(R.string.task_notifications));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 15:
			m_nCase = 15;
			this.publishProgress(mResources
					.getString(R.string.task_starting));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		
		case 16:
			m_nCase = 16;
			this.publishProgress(mResources
					.getString(R.string.task_validate_otp));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 17:
			m_nCase = 17;
			this.publishProgress(mResources
					.getString(R.string.task_submit_password));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 18:
			m_nCase = 18;
			this.publishProgress(mResources
					.getString(R.string.task_change_password));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 19:
			m_nCase = 19;
			this.publishProgress(mResources
					.getString(R.string.task_submit_feedback));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 20:
			m_nCase = 20;
			this.publishProgress(mResources
					.getString(R.string.task_validate_user));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 21:
			m_nCase = 21;
			this.publishProgress(mResources
					.getString(R.string.task_get_exams));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 22:
			m_nCase = 22;
			this.publishProgress(mResources
					.getString(R.string.task_get_schedules));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 23:
			m_nCase = 23;
			// Reuses the schedules progress text of case 22; the two cases differ only in the
			// number stored in m_nCase.
			this.publishProgress(mResources
					.getString(R.string.task_get_schedules));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 24:
			m_nCase = 24;
			this.publishProgress(mResources
					.getString(R.string.task_get_users));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 25:
			m_nCase = 25;
			this.publishProgress(mResources
					.getString(R.string.task_get_classes));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 26:
			m_nCase = 26;
			this.publishProgress(mResources
					.getString(R.string.task_get_sections));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 27:
			m_nCase = 27;
			this.publishProgress(mResources
					.getString(R.string.task_get_bookmarks));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 28:
			m_nCase = 28;
			this.publishProgress(mResources
					.getString(R.string.task_add_bookmarks));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;	
		case 29:
			m_nCase = 29;
			// Cases 29 to 33 share one progress text and one kind of call; they differ only in the
			// number stored in m_nCase.
			this.publishProgress(mResources
					.getString(R.string.task_get_stdlist));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;	
		case 30:
			m_nCase = 30;
			this.publishProgress(mResources
					.getString(R.string.task_get_stdlist));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;	
		case 31:
			m_nCase = 31;
			this.publishProgress(mResources
					.getString(R.string.task_get_stdlist));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;	
		case 32:
			m_nCase = 32;
			this.publishProgress(mResources
					.getString(R.string.task_get_stdlist));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;	
		case 33:
			m_nCase = 33;
			this.publishProgress(mResources
					.getString(R.string.task_get_stdlist));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;	
		case 34:
			m_nCase = 34;
			this.publishProgress(mResources
					.getString(R.string.task_get_payHist));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 35:
			m_nCase = 35;
			this.publishProgress(mResources
					.getString(R.string.task_get_banks));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 36:
			m_nCase = 36;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			// Only case 36 goes through SavePayment, which accepts several argument lists joined
			// by '~' and sends one request per list.
			rs = m_WSClient.SavePayment(strings[1], strings[2]);
			break;
		case 37:
			m_nCase = 37;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			// Cases 37 to 52 repeat the payment progress text with a plain GetResponse1 call.
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 38:
			m_nCase = 38;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 39:
			m_nCase = 39;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 40:
			m_nCase = 40;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 41:
			m_nCase = 41;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 42:
			m_nCase = 42;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 43:
			m_nCase = 43;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 44:
			m_nCase = 44;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 45:
			m_nCase = 45;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 46:
			m_nCase = 46;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 47:
			m_nCase = 47;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 48:
			m_nCase = 48;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 49:
			m_nCase = 49;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 50:
			m_nCase = 50;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 51:
			m_nCase = 51;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 52:
			m_nCase = 52;
			this.publishProgress(mResources
					.getString(R.string.task_get_payment));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;
		case 53:
			m_nCase = 53;
			this.publishProgress(mResources
					.getString(R.string.task_get_OnlineClasses));
			rs = m_WSClient.GetResponse1(strings[1], strings[2]);
			break;	
		default:
			// An unknown number sends nothing, resets m_nCase to 0 and leaves rs null, so the task
			// result is null.
			m_nCase = 0;
		}

		// A reply and an error message both arrive as the same String, so code that uses the
		// result must inspect its content to tell them apart.
		return rs;
	}
}
