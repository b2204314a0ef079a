package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvotec.transport.MyProgressDialog;
import com.zenvotec.transport.ResponseListner;

import java.util.HashMap;

// Communication's server call: GETs the url with the items as query parameters (values may hold
// commas, so KYCWSClient.GetResponse, not GetResponse1) and hands the body to the screen's
// ResponseListner with the case it was made for
public class CoomunicationTask extends AsyncTask<String, Object, String> {

	Context m_context;
	int m_nCase;
	HashMap<String, String> m_items;
	boolean m_bShowProgress = false;
	MyProgressDialog m_progressDialog;

	public CoomunicationTask(Context context, int nCase, HashMap<String, String> items) {
		m_context = context;
		m_nCase = nCase;
		m_items = items;
	}

	/**
	 * Call this before execute, because onPreExecute reads the flag.
	 */
	public void showProgress(boolean bShow) {
		m_bShowProgress = bShow;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created even when hidden, so onPostExecute can always call isShowing on
		// it.
		m_progressDialog = new MyProgressDialog(m_context);
		if (m_bShowProgress) {
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the url, and the items become its query parameters.
		return new KYCWSClient("").GetResponse(params[0], m_items);
	}

	@Override
	protected void onPostExecute(String strResult) {
		super.onPostExecute(strResult);
		if (m_progressDialog.isShowing())
			m_progressDialog.dismiss();
		// The context must implement ResponseListner; otherwise the failed cast is only logged.
		try {
			((ResponseListner) m_context).onTaskComplete(strResult, m_nCase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
