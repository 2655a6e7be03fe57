/*
 * Shows a confirm/cancel AlertDialog with the given title and message. The caller's listener
 * handles the confirm button only.
 */
package com.symenix.util;

import android.content.DialogInterface;

import com.symenix.GameActivity;
import com.symenix.R;

public class DialogUtils {

    public static void showConfirmDialog(final GameActivity activity, final String title, final String message, final DialogInterface.OnClickListener onConfirmListener) {
        // The dialog is built and shown inside runOnUiThread because Android dialogs must be
        // created on the main thread. This lets callers on game or network threads use this
        // method.
        activity.runOnUiThread(new Runnable() { // Create a confirmation box

            @Override
            public void run() {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
                        activity);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setPositiveButton(activity.getText(R.string.common_confirm), onConfirmListener);
                // Cancel does nothing beyond the dismissal that an AlertDialog button click
                // already performs.
                alert.setNegativeButton(activity.getText(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                android.app.AlertDialog dialog = alert.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                    }
                });
                dialog.show();
            }
        });
    }
}
