/*
 * Runs the delayed retry: it asks for the listener's permission under SINGLE_REQUEST_CODE, so the
 * outcome reaches handlePermissionResult's single-permission branch.
 */
package app.permissions;

import androidx.core.app.ActivityCompat;

class RetryPermissionRunnable implements Runnable {
    final RetryPermissionListener listener;

    RetryPermissionRunnable(RetryPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ActivityCompat.requestPermissions(listener.activity, new String[]{listener.permissionName}, PermissionHelper.SINGLE_REQUEST_CODE);
    }
}
