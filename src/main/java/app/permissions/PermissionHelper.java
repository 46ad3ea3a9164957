/*
 * Asks for storage permission at runtime and turns the system's answers into callbacks, toasts or
 * a route to the app's settings page. SortPreferences checks choose which permission is used, in
 * the order media images, read storage, write storage. initialize sends a batch request at startup
 * under MULTIPLE_REQUEST_CODE. ensureStoragePermission handles one permission before a feature
 * runs, either through an explanation dialog or a direct request under SINGLE_REQUEST_CODE. The
 * activity must forward its permission results to handlePermissionResult, which reads the static
 * pendingPermissions and pendingRequestType to know what was asked. initialize must run first
 * because it creates pendingPermissions.
 */
package app.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrodor.profile.pic.all.SortPreferences;

import java.util.ArrayList;

public class PermissionHelper {
    /**
     * Set from the SDK level by both initialize and ensureStoragePermission. Below Android M,
     * permissions are granted at install time, so no runtime request is needed.
     */
    private static boolean isMarshmallowOrAbove = false;
    private static String appName = "PROFILE PIC FOR ALL";
    /**
     * Built once with the default name when the class loads. Concatenation copies appName's value
     * at that moment, so updateRationale must rebuild these strings after appName changes.
     */
    private static String rationaleMessage = "To Use this feature, please allow " + appName + " to Access Storage";
    private static String notificationRationaleMessage = "To Use this feature, please allow " + appName + " to send notifications";
    private static String microPhoneRationaleMessage = "To use this feature please allow " + appName + " to use your phone micro phone";

    /**
     * Permission types in the order they were placed into the batch request;
     * handlePermissionResult reads entry i as the type behind result i. The list is created by
     * initialize and is null until then.
     */
    private static ArrayList<PermissionType> pendingPermissions;
    /**
     * Records which single permission the last ensureStoragePermission call asked for. On
     * SINGLE_REQUEST_CODE, handlePermissionResult uses it to pick the callback, toast or settings
     * message, because that code alone does not say which permission was asked.
     */
    private static int pendingRequestType;

    /**
     * These per-permission codes never reach the system: they tag pendingRequestType and select
     * the permission in showRationaleDialog. Only MULTIPLE_REQUEST_CODE and SINGLE_REQUEST_CODE
     * are passed to requestPermissions, so those are the only codes handlePermissionResult acts
     * on.
     */
    private static final int WRITE_REQUEST_CODE = 0;
    private static final int READ_REQUEST_CODE = 1;
    private static final int MICROPHONE_REQUEST_CODE = 6;
    private static final int NOTIFICATION_REQUEST_CODE = 9;
    private static final int MULTIPLE_REQUEST_CODE = 34;
    // Request code used when a single permission is asked for
    static final int SINGLE_REQUEST_CODE = 33;
    /**
     * Tags the READ_MEDIA_IMAGES case; the result handling treats it the same as
     * READ_REQUEST_CODE.
     */
    private static final int READ_REQUEST_CODE_13 = 5;

    /**
     * Checks the storage permission chosen by SortPreferences and calls callback.onGranted at once
     * if it is already held. Otherwise it records pendingRequestType and hands off to
     * showRationaleDialog. The callback is not kept, so a later grant is reported only through
     * handlePermissionResult as onReadGranted or onWriteGranted.
     */
    public static void ensureStoragePermission(final Activity activity, PermissionCallback callback) {
        final int SDK_INT = Build.VERSION.SDK_INT;
        isMarshmallowOrAbove = SDK_INT >= Build.VERSION_CODES.M;
        if (SortPreferences.usesMediaImagesPermission()) {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                pendingRequestType = READ_REQUEST_CODE_13;
                showRationaleDialog(activity, READ_REQUEST_CODE_13, rationaleMessage);
            } else {
                callback.onGranted();
            }
        } else if (SortPreferences.usesReadStoragePermission()) {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                pendingRequestType = READ_REQUEST_CODE;
                showRationaleDialog(activity, READ_REQUEST_CODE, rationaleMessage);
            } else {
                callback.onGranted();
            }
        } else if ((isMarshmallowOrAbove) && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingRequestType = WRITE_REQUEST_CODE;
            showRationaleDialog(activity, WRITE_REQUEST_CODE, rationaleMessage);
        } else {
            callback.onGranted();
        }
    }

    /**
     * Stores the display name. Then, on Android M and above, it asks once for the storage
     * permission SortPreferences selects, if that permission is missing and may still be asked
     * for.
     */
    public static void initialize(Activity activity, String displayName) {
        appName = displayName;
        updateRationale();
        int SDK_INT = Build.VERSION.SDK_INT;
        isMarshmallowOrAbove = SDK_INT >= Build.VERSION_CODES.M;
        // A fresh list on each call, so entries from an earlier batch never shift the index
        // mapping in handlePermissionResult. It is created even below M, so it is never null after
        // this call.
        pendingPermissions = new ArrayList<>();
        if (!isMarshmallowOrAbove) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The flag is absent on first run and so defaults to true.
        boolean isFirstTime = preferences.getBoolean("first_time", true);

        if (SortPreferences.usesMediaImagesPermission()) {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                // shouldShowRequestPermissionRationale returns false before any request has been
                // made, so the first-run flag is needed to ask at all. On later runs only a
                // rationale of true triggers the request, so a permission denied with no further
                // asking allowed is not prompted again at startup.
                boolean display = isFirstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES);
                if (display) {
                    pendingPermissions.add(PermissionType.READ_13);
                }
            }
        } else if (SortPreferences.usesReadStoragePermission()) {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                boolean display = isFirstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (display) {
                    pendingPermissions.add(PermissionType.READ);
                }
            }
        } else {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                boolean display = isFirstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (display) {
                    pendingPermissions.add(PermissionType.WRITE);
                }
            }
        }

        // The branches above add at most one entry, so the batch holds zero or one permission.
        if (pendingPermissions.size() > 0) {
            requestPendingPermissions(activity, pendingPermissions);
        }
        // Cleared only after the request is sent, so later launches rely on the rationale check
        // alone.
        if (isFirstTime) {
            preferences.edit().putBoolean("first_time", false).apply();
        }
    }

    private static void updateRationale() {
        rationaleMessage = "To use this feature, please allow " + appName + " to Access storage";
        notificationRationaleMessage = "To use this feature, please allow " + appName + " to send notifications";
        microPhoneRationaleMessage = "To use this feature please allow " + appName + " to use your phone micro phone";
    }

    /**
     * Entry point for the activity's permission results. The request code picks the batch path or
     * the single path; any other code is ignored.
     */
    public static void handlePermissionResult(final Activity activity, int requestCode, String[] permissions,
                                              int[] grantResults, PermissionResultListener permissionListener) {
        // The platform delivers empty result arrays when a request is interrupted, so nothing is
        // reported.
        if (grantResults.length == 0) return;

        if (requestCode == MULTIPLE_REQUEST_CODE) {
            try {
                // Result i belongs to pendingPermissions entry i because requestPendingPermissions
                // built the array in list order. Only grants are reported; a denied entry gives no
                // callback. Example: list [READ] with results [GRANTED] calls
                // onPermissionGranted(READ).
                for (int i = 0; i < permissions.length; i++) {
                    PermissionType permissionType = pendingPermissions.get(i);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionListener.onPermissionGranted(permissionType);
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();

                // The pending list no longer matches the results; fall back to the first result
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (SortPreferences.usesMediaImagesPermission()) {
                            permissionListener.onPermissionGranted(PermissionType.READ_13);
                        } else if (SortPreferences.usesReadStoragePermission()) {
                            permissionListener.onPermissionGranted(PermissionType.READ);
                        } else {
                            permissionListener.onPermissionGranted(PermissionType.WRITE);
                        }
                    }
                } else if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (SortPreferences.usesMediaImagesPermission()) {
                            permissionListener.onPermissionGranted(PermissionType.READ_13);
                        } else if (SortPreferences.usesReadStoragePermission()) {
                            permissionListener.onPermissionGranted(PermissionType.READ);
                        } else {
                            permissionListener.onPermissionGranted(PermissionType.WRITE);
                        }
                    }
                } else if (grantResults.length == 3) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (SortPreferences.usesMediaImagesPermission()) {
                            permissionListener.onPermissionGranted(PermissionType.READ_13);
                        } else if (SortPreferences.usesReadStoragePermission()) {
                            permissionListener.onPermissionGranted(PermissionType.READ);
                        } else {
                            permissionListener.onPermissionGranted(PermissionType.WRITE);
                        }
                    }
                }
            }
            // Returning here keeps batch results out of the single-permission branch below.
            return;
        }

        if (requestCode == SINGLE_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both read codes share onReadGranted; a pendingRequestType matching no case
                // reports nothing.
                switch (pendingRequestType) {
                    case READ_REQUEST_CODE:
                    case READ_REQUEST_CODE_13:
                        permissionListener.onReadGranted();
                        break;
                    case WRITE_REQUEST_CODE:
                        permissionListener.onWriteGranted();
                        break;
                    case NOTIFICATION_REQUEST_CODE:
                        permissionListener.onNotificationGranted();
                        break;
                    case MICROPHONE_REQUEST_CODE:
                        permissionListener.onMicGranted();
                        break;
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // True means the user denied but may still be asked, so a toast suffices. False
                // after a denial means the system will not ask again, so the user is sent toward
                // the settings page.
                boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                if (canAskAgain) {
                    String message = null;
                    switch (pendingRequestType) {
                        case READ_REQUEST_CODE:
                        case WRITE_REQUEST_CODE:
                        case READ_REQUEST_CODE_13:
                            message = "Sorry..please allow storage permission in app settings";
                            break;
                        case NOTIFICATION_REQUEST_CODE:
                            message = "please allow to send notifications in app settings";
                            break;
                        case MICROPHONE_REQUEST_CODE:
                            message = "Sorry.. Phone micro phone can not be Accessed, please allow Phone micro phone permission in app settings";
                            break;
                    }
                    // message stays null when pendingRequestType matches no case, so no toast
                    // appears.
                    if (message != null) Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                } else {
                    switch (pendingRequestType) {
                        case WRITE_REQUEST_CODE:
                            showSettingsDialog(activity, "You need to allow Access to Storage to use this feature");
                            break;
                        case READ_REQUEST_CODE:
                        case READ_REQUEST_CODE_13:
                            showSettingsDialog(activity, "You need to allow Access to Storage to use this feature in this App");
                            break;
                        case MICROPHONE_REQUEST_CODE:
                            showSettingsDialog(activity, "You need to allow Access to Phone Micro Phone to use this feature ");
                            break;
                        case NOTIFICATION_REQUEST_CODE:
                            showSettingsDialog(activity, "You need to allow to send notification to use this feature");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns each type into its manifest permission in list order, keeping the index match that
     * handlePermissionResult depends on, and sends them all in one request. The results come back
     * under MULTIPLE_REQUEST_CODE.
     */
    private static void requestPendingPermissions(Activity activity, ArrayList<PermissionType> pendingPermissions) {
        if (pendingPermissions.size() > 0) {
            final String[] permissions = new String[pendingPermissions.size()];

            for (int i = 0; i < permissions.length; i++) {
                PermissionType permissionType = pendingPermissions.get(i);
                if (permissionType == PermissionType.READ) {
                    permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                } else if (permissionType == PermissionType.READ_13) {
                    permissions[i] = Manifest.permission.READ_MEDIA_IMAGES;
                } else if (permissionType == PermissionType.WRITE) {
                    permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
            }

            ActivityCompat.requestPermissions(activity, permissions, MULTIPLE_REQUEST_CODE);
        }
    }

    /**
     * Picks the manifest permission and the Not Now toast for requestType, then either explains
     * with a custom dialog or requests straight away. Because of the cast, context must be an
     * Activity.
     */
    private static void showRationaleDialog(Context context, int requestType, String message) {
        final Activity activity = (Activity) context;
        String permission;
        String permissionDeniedMessage;

        switch (requestType) {
            case READ_REQUEST_CODE_13:
                permission = Manifest.permission.READ_MEDIA_IMAGES;
                permissionDeniedMessage = "Sorry..please allow storage permission in app settings";
                break;
            case READ_REQUEST_CODE:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                permissionDeniedMessage = "Sorry..please allow storage permission in app settings";
                break;
            case WRITE_REQUEST_CODE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionDeniedMessage = "Sorry..please allow storage permission in app settings";
                break;
            case NOTIFICATION_REQUEST_CODE:
                permission = Manifest.permission.POST_NOTIFICATIONS;
                permissionDeniedMessage = "please allow to send notifications in app settings";
                break;
            case MICROPHONE_REQUEST_CODE:
                permission = Manifest.permission.RECORD_AUDIO;
                permissionDeniedMessage = "Sorry.. Phone micro phone can not be Accessed, please allow Phone micro phone permission in app settings";
                break;
            default:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                permissionDeniedMessage = "";
                break;
        }
        // Copied into finals that the click listeners below capture.
        final String toastMessage = permissionDeniedMessage;
        final String requestPermissionString = permission;
        // This is true only after an earlier denial that still allows asking, so the explanation
        // dialog appears only then. On a first request, or when asking is blocked, the system
        // request is made directly and its answer arrives at handlePermissionResult.
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

        if (shouldShow) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            LinearLayout contentLayout = new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundColor(Color.WHITE);
            contentLayout.setPadding(20, 20, 20, 20);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 20, 0, 10);
            final TextView textView = new TextView(activity);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            contentLayout.addView(textView);

            LinearLayout buttonRow = new LinearLayout(activity);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setBackgroundColor(Color.WHITE);
            // Two children, each with weight 1 and width 0, split the row into equal halves.
            buttonRow.setWeightSum(2);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(0, 30, 0, 30);
            buttonRow.setLayoutParams(linearLayoutParams);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            final TextView notNowTextView = new TextView(activity);
            notNowTextView.setText("Not Now");
            notNowTextView.setTextSize(20);
            notNowTextView.setLayoutParams(buttonParams);
            notNowTextView.setTextColor(Color.parseColor("#009688"));
            notNowTextView.setGravity(Gravity.CENTER);
            notNowTextView.setTypeface(Typeface.DEFAULT_BOLD);
            buttonRow.addView(notNowTextView);

            final TextView continueTextView = new TextView(activity);
            continueTextView.setText("Continue");
            continueTextView.setTextSize(20);
            continueTextView.setTypeface(Typeface.DEFAULT_BOLD);
            continueTextView.setGravity(Gravity.CENTER);
            continueTextView.setTextColor(Color.parseColor("#009688"));
            continueTextView.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            buttonRow.addView(continueTextView);
            contentLayout.addView(buttonRow);

            // The dialog shows contentLayout, which holds the message text and the button row.
            dialog.setContentView(contentLayout);
            textView.setText(message);

            notNowTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Not Now only dismisses and points the user to settings. No request
                            // is made, so handlePermissionResult is not called.
                            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                        }
                    });

            // Continue dismisses the dialog and re-requests the permission after a short delay
            // under SINGLE_REQUEST_CODE. The answer then goes through the single branch, using the
            // pendingRequestType set by the caller.
            continueTextView.setOnClickListener(new RetryPermissionListener(dialog, activity, requestPermissionString));
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, SINGLE_REQUEST_CODE);
        }
    }

    /**
     * OK opens this app's settings page; Cancel has no listener and only closes the dialog.
     */
    private static void showSettingsDialog(final Activity context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(appName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(context);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private static void openAppSettings(Activity activity) {
        // Guards against a null activity, which would fail on getPackageName.
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package URI points the details screen at this app rather than at the general
        // settings list.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));

        // NEW_TASK starts settings in its own task, NO_HISTORY drops that screen once the user
        // leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recent apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        activity.startActivity(intent);
        // Shown as the screen opens, to guide the user to the Permissions entry.
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }

    /**
     * Called only when the permission is already held at check time, or for the write case below
     * Android M.
     */
    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * onPermissionGranted serves the batch path; the other four methods serve the single path and
     * are chosen by pendingRequestType.
     */
    public interface PermissionResultListener {

        void onPermissionGranted(PermissionType permissionType);

        void onWriteGranted();

        void onReadGranted();

        void onNotificationGranted();

        void onMicGranted();
    }

    /**
     * Each value maps to one manifest permission in requestPendingPermissions; READ_13 stands for
     * READ_MEDIA_IMAGES.
     */
    public enum PermissionType {
        READ,
        READ_13,
        WRITE
    }
}
