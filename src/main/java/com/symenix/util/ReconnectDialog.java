/*
 * Runnable that shows an alert with fixed text; its confirm listener is empty, so the button just
 * dismisses the dialog. Post it to the UI thread, because AlertDialog needs a Looper thread.
 */
package com.symenix.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.symenix.GameActivity;
import com.symenix.R;

class ReconnectDialog implements Runnable{
	private final GameActivity activity;

	ReconnectDialog(GameActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		AlertDialog.Builder alert=new AlertDialog.Builder(activity);
		alert.setTitle("网络连接不稳定");
		alert.setMessage("正在尝试重新连接......");

		alert.setPositiveButton(activity.getText(R.string.common_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alert.show();		 		
	}
}
