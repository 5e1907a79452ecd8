package com.mob.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The spinner dialog shown while a request runs: layout custom_progress_dialog with the message
 * under the spinner.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String message) {
		super(context, R.style.NewDialog);
		setContentView(R.layout.custom_progress_dialog);
		TextView text = (TextView) findViewById(R.id.MyProgressDialogTextView);
		text.setText(message);
	}
}
