/*
 * Shows one image full-screen with buttons to hand it to one of three apps, go home or delete it,
 * plus a native ad above. Every button click only stores an action code in selectedAction and
 * starts the shared bounce animation; the animation listener's onAnimationStart then performs that
 * action, so the code must be set before the animation starts. Deleting goes through a confirm
 * dialog and MediaStoreHelper, possibly a system prompt answered in onActivityResult, and ends by
 * returning the deleted items and the clicked position to the caller. The ad is either taken ready
 * from AdManager or loaded and shown via showNativeAd and NativeAdLoadTask.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.profile.pic.all.BackgroundTasks;
import com.ralrodor.profile.pic.all.LauncherActivity;
import com.ralrodor.profile.pic.all.MediaScanDeleter;
import com.ralrodor.profile.pic.all.MediaStoreHelper;
import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import model.MediaItem;
import ads.AdManager;
import com.ralrodor.profile.pic.all.NetworkUtils;

public class SetProfileActivity extends Activity {
    /**
     * Items the user confirmed for deletion, returned as "deleted_list". An item is added before
     * its delete is attempted and taken out again if the system prompt is cancelled.
     */
    private final ArrayList<MediaItem> deletedMedia = new ArrayList<>();
    ImageView facebookView;
    ImageView hikeView;
    /**
     * Weak reference to this activity passed to MediaStoreHelper, MediaScanDeleter and toasts. It
     * is created in onCreate, so the delete paths rely on onCreate having run.
     */
    private WeakReference<SetProfileActivity> activityRef;
    private Animation bounceAnimation;
    /**
     * The item being deleted. It is set on confirm and kept across the system prompt so
     * onActivityResult can retry the same item, then set to null once deletion goes ahead.
     */
    private MediaItem currentMedia;
    private Dialog deleteDialog;
    private Uri imageUri;
    private MediaItem mediaObject;
    /**
     * List from the "media_object_paths" extra. When isFrom is true, position indexes into it to
     * pick the item to share or delete.
     */
    private ArrayList<MediaItem> mediaList;
    private int position;
    private Uri sharedUri;
    // 1 whatsapp, 2 facebook, 3 hike, 4 home, 5 delete, 6 confirm delete, 7 cancel delete
    private int selectedAction;
    ImageView whatsappView;
    private AdManager adManager;
    /**
     * The ad shown by showAdInLayout, written either in onCreate from AdManager or by
     * NativeAdLoadTask.
     */
    NativeAd nativeAd;

    NativeAdView nativeAdView;
    View adView;
    /**
     * Non-null while a NativeAdLoadTask is pending; NativeAdLoadTask clears it after showing the
     * ad.
     */
    BackgroundTasks.Task<Boolean> adTask;

    /**
     * Returns RESULT_OK with every deleted item and the original position, then closes the screen.
     */
    private void finishWithResult() {
        try {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("deleted_list", deletedMedia);
            intent.putExtra("clicked_position", position);
            setResult(RESULT_OK, intent);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs finishWithResult 100 ms later on the Looper of the calling thread, so a toast shown
     * just before it gets queued first.
     */
    private void finishDelayed() {
        try {
            new Handler().postDelayed(this::finishWithResult, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Populates nativeAdView with the activity's nativeAd field, not with anything taken from the
     * passed layout, so both fields must be set before this call. The container's old content is
     * then replaced by the layout, and any failure is only printed.
     */
    final void showAdInLayout(final View nativeAdLayout, final FrameLayout frameLayout) {
        try {
            ProfilePicMakerApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, nativeAdView, false);
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdLayout);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when PackageManager has info for the package; a NameNotFoundException means it
     * is not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }

    /**
     * Called with a freshly loaded ad. If the screen is already going away, the ad is destroyed
     * and not shown. adTask being non-null means a load is still pending, so a second ad
     * arriving meanwhile is ignored.
     */
    private void showNativeAd(FrameLayout frameLayout, NativeAd _nativeAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                _nativeAd.destroy();

                return;
            }

            if (adTask == null) {
                adTask = new NativeAdLoadTask(this, _nativeAd, frameLayout);

                BackgroundTasks.execute(adTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user answered the system delete request; retry the delete
        if (requestCode == 40045 && resultCode == RESULT_OK) {
            try {
                // Asks MediaStoreHelper again after the user's answer. A null result means the
                // delete can go ahead now; a non-null one leaves the item in deletedMedia and the
                // screen open.
                if (MediaStoreHelper.requestDeletePermission(activityRef.get(), currentMedia) == null) {
                    try {
                        // Finds the item by MediaItem equality. If it is absent, indexOf gives -1,
                        // get throws, the catch prints it, and the screen does not finish.
                        int indexOf = mediaList.indexOf(currentMedia);
                        String path = mediaList.get(indexOf).getPath();
                        mediaList.remove(indexOf);
                        new MediaScanDeleter(activityRef.get(), path);
                        currentMedia = null;

                        finishDelayed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any cancelled result takes the pending item back out of deletedMedia, so a dismissed
        // system prompt does not report it as deleted.
        if (resultCode == RESULT_CANCELED) {
            deletedMedia.remove(currentMedia);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Android requires the no-title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setprofile);
        // Throws if the screen is launched without extras; the later getExtras() calls assume they
        // exist.
        final Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        mediaObject = extras.getParcelable("media_object");
        activityRef = new WeakReference<>(SetProfileActivity.this);
        ImageView imageView = findViewById(R.id.profile_imageview);
        // Without "media_object", imageUri stays null and setImageURI(null) leaves the image view
        // empty.
        if (mediaObject != null) {
            imageUri = Uri.parse(mediaObject.getPath());
        }
        imageView.setImageURI(imageUri);
        whatsappView = findViewById(R.id.whatsapp);
        facebookView = findViewById(R.id.facebook);
        hikeView = findViewById(R.id.hike);
        FrameLayout backButton = findViewById(R.id.back_frame_lay);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation_item);
        // When true, the delete button is shown and the share and delete actions use mediaList at
        // position instead of imageUri.
        final boolean isFrom = getIntent().getExtras().getBoolean("isFrom", false);
        position = getIntent().getExtras().getInt("position");
        mediaList = getIntent().getParcelableArrayListExtra("media_object_paths");
        TextView textView = findViewById(R.id.loading);
        FrameLayout adContainer = findViewById(R.id.popup_adplaceholder);
        RelativeLayout relativeLayout = findViewById(R.id.ad_relative);
        adManager = ProfilePicMakerApplication.getInstance().getAdsManager().getAdManager();

        // A ready ad from AdManager is shown at once. Otherwise one is loaded when the network is
        // up, or the ad area is hidden.
        if (adManager != null) {
            nativeAd = adManager.getNativeAd();
        }

        View dialogView = null;
        if (nativeAd != null) {
            // Makes the ad area visible only if it was fully gone.
            if (relativeLayout.getVisibility() == View.GONE) {
                relativeLayout.setVisibility(View.VISIBLE);
            }

            adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = adView.findViewById(R.id.ad);

            showAdInLayout(adView, adContainer);
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // The loaded ad arrives in showNativeAd, which drops it if this screen is going
                // away.
                ProfilePicMakerApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_ad_unit),
                        ad -> showNativeAd(adContainer, ad));
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        }
        // Each click listener only records its action code and starts the bounce; the animation
        // listener below does the work.
        whatsappView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                selectedAction = 1;
                whatsappView.startAnimation(bounceAnimation);
            }
        });
        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                selectedAction = 2;
                facebookView.startAnimation(bounceAnimation);
            }
        });
        hikeView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                selectedAction = 3;
                hikeView.startAnimation(bounceAnimation);
            }
        });
        AppCompatImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                selectedAction = 4;
                homeButton.startAnimation(bounceAnimation);
            }
        });
        deleteDialog = null;
        // The confirm dialog is built once per onCreate and reused by the delete button; its
        // buttons also act through the shared animation.
        deleteDialog = new Dialog(SetProfileActivity.this, R.style.DialogSlideAnimationTopDown);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            dialogView = layoutInflater.inflate(R.layout.delete_dialog, null);
        }
        deleteDialog.setContentView(dialogView);
        deleteDialog.setCancelable(true);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
        }
        final Button btnNo = dialogView.findViewById(R.id.no);
        final Button btnYes = dialogView.findViewById(R.id.yes);
        // No sets code 7 and Yes sets code 6; the dialog closes in the animation listener, not
        // here.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                selectedAction = 7;
                btnNo.startAnimation(bounceAnimation);

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                selectedAction = 6;
                btnYes.startAnimation(bounceAnimation);

            }
        });
        AppCompatImageView deleteButton = findViewById(R.id.delete);
        // INVISIBLE keeps the button's space in the layout while hiding it when isFrom is false.
        if (isFrom) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                selectedAction = 5;
                deleteButton.startAnimation(bounceAnimation);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The default back handling finishes without setResult, so the caller gets
                // RESULT_CANCELED and no deleted_list.
                onBackPressed();
            }
        });

        // One listener serves every view using bounceAnimation. The action runs as the bounce
        // begins and is chosen by the last code stored in selectedAction.
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cases 1 to 3 share the image with one app after checking that its package is
                // installed, and show a toast naming the app otherwise.
                switch (selectedAction) {
                    case 1:
                        if (isPackageInstalled("com.whatsapp")) {
                            // The shared URI is recomputed on each click: from the list item at
                            // position when isFrom is true, else from the image shown.
                            if (isFrom) {
                                MediaItem mediaPath = mediaList.get(position);
                                sharedUri = Uri.parse(mediaPath.getPath());
                            } else {
                                sharedUri = imageUri;
                            }
                            if (sharedUri != null) {
                                // ATTACH_DATA with an image type and a read grant asks the target
                                // app to use the image; the chooser lists only that package's
                                // matching activities.
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.setPackage("com.whatsapp");
                                intent.setDataAndType(sharedUri, "image/jpg");
                                intent.putExtra("mimeType", "image/jpg");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Set Profile Picture"));
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        if (isPackageInstalled("com.facebook.katana")) {
                            if (isFrom) {
                                MediaItem mediaPath = mediaList.get(position);
                                sharedUri = Uri.parse(mediaPath.getPath());
                            } else {
                                sharedUri = imageUri;
                            }
                            if (sharedUri != null) {
                                // This case first opens the app's main screen, then offers a SEND
                                // chooser limited to the same package with the image as
                                // EXTRA_STREAM.
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                                startActivity(launchIntent);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
                                intent.setType("image/jpeg");
                                intent.setPackage("com.facebook.katana");
                                startActivity(Intent.createChooser(intent, "Set Profile Picture"));
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3:
                        if (isPackageInstalled("com.bsb.hike")) {
                            if (isFrom) {
                                MediaItem mediaPath = mediaList.get(position);
                                sharedUri = Uri.parse(mediaPath.getPath());
                            } else {
                                sharedUri = imageUri;
                            }
                            if (sharedUri != null) {
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.setPackage("com.bsb.hike");
                                intent.setDataAndType(sharedUri, "image/jpg");
                                intent.putExtra("mimeType", "image/jpg");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Set Profile Picture"));
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Hike is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 4:
                        Intent go = new Intent(SetProfileActivity.this, LauncherActivity.class);
                        // CLEAR_TOP with SINGLE_TOP returns to an existing LauncherActivity and
                        // removes the activities above it; this screen also finishes itself.
                        go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(go);
                        finish();
                        break;
                    case 5:
                        // Guarding on isShowing stops repeated taps from showing the dialog twice.
                        if (deleteDialog != null && !deleteDialog.isShowing()) {
                            deleteDialog.show();
                        }
                        break;
                    case 6:
                        try {
                            // For position 2 and list [a,b,c,d], c becomes the pending item and
                            // deletedMedia becomes [c], so a cancelled prompt can remove it later.
                            currentMedia = mediaList.get(position);

                            deletedMedia.add(currentMedia);

                            // Non-null when the system must ask the user before deleting
                            IntentSender intentSender = MediaStoreHelper.requestDeletePermission(activityRef.get(), currentMedia);

                            // A null sender means no prompt is needed. c is removed, giving
                            // [a,b,d], its path goes to MediaScanDeleter, and the screen finishes
                            // with deleted_list [c] and clicked_position 2.
                            if (intentSender == null) {

                                try {
                                    int indexOf = mediaList.indexOf(currentMedia);
                                    String path = mediaList.get(indexOf).getPath();
                                    mediaList.remove(indexOf);
                                    new MediaScanDeleter(activityRef.get(), path);
                                    currentMedia = null;
                                    Toast.makeText(activityRef.get(), "Deleted successfully", Toast.LENGTH_SHORT).show();
                                    finishDelayed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Starts the system prompt; the request code is matched in
                                    // onActivityResult to retry the delete.
                                    startIntentSenderForResult(intentSender, 40045, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The dialog is cancelled 100 ms later whichever delete branch ran, even
                        // if an exception was thrown.
                        new Handler().postDelayed(() -> {
                            try {
                                if (deleteDialog != null && deleteDialog.isShowing()) {
                                    deleteDialog.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 100);
                        break;
                    case 7:
                        if (deleteDialog != null && deleteDialog.isShowing()) {
                            deleteDialog.cancel();
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            // Clears the animation only on the three share buttons; the home, delete and dialog
            // buttons keep theirs.
            public void onAnimationEnd(Animation arg0) {
                whatsappView.clearAnimation();
                facebookView.clearAnimation();
                hikeView.clearAnimation();

            }
        });
    }
}
