package com.zenvotec.transport;

import android.app.AlertDialog;
import android.content.Context;

import com.zenvotec.unicampus.accordo.R;

// The loading dialog of TransportTask, as AsyncTaskManager's inner MyProgressDialog
public class MyProgressDialog extends AlertDialog {
	public MyProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
		// This is set after super.show() because the dialog installs its own layout on first show,
		// which would replace an earlier view.
		setContentView(R.layout.loading_dialog);
	}
}
