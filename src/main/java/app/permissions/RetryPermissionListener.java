/*
 * Handles the explanation dialog's Continue button. It closes the dialog, then posts a
 * RetryPermissionRunnable after 100 ms, which reads this object's fields to re-request the
 * permission.
 */
package app.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

class RetryPermissionListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;
    final String permissionName;

    RetryPermissionListener(Dialog dialog, Activity activity, String permissionName) {
        this.dialog = dialog;
        this.activity = activity;
        this.permissionName = permissionName;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
        } finally {
            // Being in finally, the retry is posted even if dismiss throws.
            Handler handler = new Handler();
            handler.postDelayed(new RetryPermissionRunnable(this), 100);
        }
    }
}
