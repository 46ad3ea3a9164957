/*
 * Shows one image with buttons to share it to a specific app or through a chooser, delete it, or
 * return home, plus a native ad slot. Each click stores a numeric action code in pendingAction and
 * starts the shared bounce animation, and the listener's onAnimationStart runs the work for that
 * code. Deletion goes through MediaStoreHelper; when it returns an IntentSender, that request is
 * launched for result and the deletion is retried in onActivityResult. finishWithResult returns
 * the deleted items and the original position to the caller. A cached native ad is shown at once;
 * otherwise one is loaded and passed to NativeAdLoadTask.
 */
package com.ralrodor.profile.pic.all;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdManager;
import model.MediaItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class ShareActivity extends Activity {
    /**
     * The share buttons are fields so that onAnimationEnd can clear the shared bounce animation
     * from each of them.
     */
    ImageView facebookButton;
    ImageView whatsappButton;
    ImageView twitterButton;
    ImageView instagramButton;
    ImageView moreButton;
    /**
     * nativeAdView, adView and nativeAd are written by onCreate or NativeAdLoadTask and read by
     * showAdView, which fills nativeAdView from nativeAd before adding adView to the placeholder.
     */
    NativeAdView nativeAdView;
    View adView;
    NativeAd nativeAd;
    /**
     * Non-null while a NativeAdLoadTask is pending; showNativeAd starts no new task until
     * NativeAdLoadTask sets it back to null.
     */
    BackgroundTasks.Task<Boolean> adTask;
    /**
     * The item chosen for deletion. The Yes action sets it, a successful removal clears it, and
     * onActivityResult uses it to retry the deletion or drop it from deletedItems.
     */
    private MediaItem selectedItem;
    /**
     * The list from the media_object_paths extra. position indexes it for sharing and deleting,
     * and deleted entries are removed from it in place.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * Items the user confirmed for deletion, returned to the caller as deleted_list. An item is
     * added before the delete runs and removed again if a later result is RESULT_CANCELED.
     */
    private final ArrayList<MediaItem> deletedItems = new ArrayList<>();
    private Dialog deleteDialog;
    private boolean appInstalled;
    /**
     * Image URI parsed from the media_object extra's path. It stays null when that extra is
     * absent, and it is the shared stream whenever isFrom is false.
     */
    private Uri shareUri;
    private String mimeType;
    /**
     * Index into mediaItems taken from the position extra, and sent back as clicked_position.
     */
    private int position;
    /**
     * Supplies this activity as the Context for the deletion request, the rescan and the toasts.
     */
    private WeakReference<ShareActivity> activityRef;
    private Animation bounceAnimation;
    /**
     * The action code read by onAnimationStart: 1 to 4 and 10 share to one app package, 5 opens a
     * chooser, 6 confirms deletion, 7 cancels it, 8 goes home, 9 opens the delete dialog. A click
     * handler sets it just before starting the bounce.
     */
    private int pendingAction;

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException; the GET_ACTIVITIES flag only changes what info is fetched.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        boolean found;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Receives an ad loaded asynchronously. At most one NativeAdLoadTask is pending at a time, so
     * an ad that arrives while adTask is non-null is not shown.
     */
    private void showNativeAd(FrameLayout frameLayout, final NativeAd nativeAd){
        try {
            // The ad can arrive after the activity is finishing or being recreated. It is then
            // destroyed and never shown.
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }

            if (adTask == null) {
                adTask = new NativeAdLoadTask(this,nativeAd,frameLayout);
                BackgroundTasks.execute(adTask);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Click on the back area goes through onBackPressed, so no deleted_list result is set on this
     * path; setResult is called only in finishWithResult.
     */
    private void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs when the delete dialog closes. It stops the bounce left on the delete button, which
     * onAnimationEnd does not clear.
     */
    private static void clearViewAnimation(AppCompatImageView deleteButton, DialogInterface dialog) {
        try {
            deleteButton.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each click handler below only records its action code and starts the bounce; the work itself
     * happens in onAnimationStart.
     */
    private void onHomeClicked(AppCompatImageView homeButton, View v) {
        try {
            pendingAction = 8;
            homeButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFacebookClicked(View v) {
        try {
            pendingAction = 1;
            facebookButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWhatsappClicked(View v) {
        try {
            pendingAction = 2;
            whatsappButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTwitterClicked(View v) {
        try {
            pendingAction = 3;
            twitterButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onInstagramClicked(View v) {
        try {
            pendingAction = 4;
            instagramButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMoreClicked(View v) {
        try {
            pendingAction = 5;
            moreButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNoClicked(Button noButton, View v) {
        try {
            pendingAction = 7;
            noButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 6 runs the actual deletion of mediaItems.get(position) once the animation starts.
     */
    private void onYesClicked(Button yesButton, View v) {
        try {
            pendingAction = 6;
            yesButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 9 only opens the confirmation dialog; nothing is deleted until Yes sets code 6.
     */
    private void onDeleteClicked(AppCompatImageView deleteButton, View v) {
        try {
            pendingAction = 9;
            deleteButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns deletedItems as deleted_list and position as clicked_position with RESULT_OK, then
     * finishes. Example: deleting item 3 of a five-item list yields deleted_list holding that one
     * item and clicked_position 3.
     */
    private void finishWithResult() {
        try {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("deleted_list", deletedItems);
            intent.putExtra("clicked_position", position);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
     * as the UI thread; finishWithResult then runs 100 ms later.
     */
    private void finishDelayed() {
        try {
            // Use Handler to delay finishWithResult
            new Handler().postDelayed(this::finishWithResult, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills nativeAdView from the nativeAd field, not from a parameter, so nativeAd must be
     * assigned first. It then replaces whatever the placeholder held with the ad view.
     */
    final void showAdView(View ads, FrameLayout adPlaceHolder) {
        try {
            ProfilePicMakerApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, nativeAdView, false);
            adPlaceHolder.removeAllViews();
            adPlaceHolder.addView(ads);
            adPlaceHolder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the hidden .image_input folder exists under the StorageDirs path, and returns
     * that path as a string built the same way a second time.
     */
    public String getImageInputDir() {
        File folder = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Love Photo Frames Collage/.image_input");
        if (!folder.exists()) {
            folder.mkdirs();

        }
        return StorageDirs.getStoragePath(getApplicationContext()) + "/Love Photo Frames Collage/.image_input";
    }

    /**
     * Completes a deletion that needed the system request launched with code 40045 from the Yes
     * action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user approves, requestDeletePermission is called again. A null sender takes
        // the same removal path as the Yes action; if a sender comes back again, nothing more
        // happens here.
        if (requestCode == 40045 && resultCode == RESULT_OK) {
            try {
                IntentSender intentSender = MediaStoreHelper.requestDeletePermission(activityRef.get(), selectedItem);
                if (intentSender == null) {
                    try {
                        // Removes the item by lookup rather than by position, rescans its old path
                        // so the media store picks up the change, shows a toast and finishes with
                        // the result.
                        int index = mediaItems.indexOf(selectedItem);
                        String path = mediaItems.get(index).getPath();
                        mediaItems.remove(index);
                        new MediaScanDeleter(activityRef.get(), path);
                        selectedItem = null;
                        Toast.makeText(activityRef.get(), "Deleted successfully", Toast.LENGTH_SHORT).show();
                        finishDelayed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any canceled result, not only request 40045, takes selectedItem back out of
        // deletedItems, so a declined delete is not reported in deleted_list.
        if (resultCode == RESULT_CANCELED) {
            deletedItems.remove(selectedItem);
        }
    }

    /**
     * Builds the screen, reads the extras, sets up the ad, wires every button and the delete
     * dialog, and empties .image_input. Any exception skips the rest of the setup.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every button shares this one Animation instance; its listener, set below, runs the
        // chosen action.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation_item);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share);
        try {
            activityRef = new WeakReference<>(this);
            // isFrom decides whether the image can be deleted and which URI is shared: true shares
            // mediaItems.get(position), false shares shareUri. If getExtras() returns null it
            // throws here, and the outer catch skips all remaining setup.
            final boolean isFrom = getIntent().getExtras().getBoolean("isFrom", false);
            Bundle bundle = getIntent().getExtras();
            Objects.requireNonNull(bundle);
            MediaItem mediaItem = bundle.getParcelable("media_object");
            ImageView imageView = findViewById(R.id.share_imageview);
            FrameLayout backframelay = findViewById(R.id.back_frame_lay);

            // Without media_object, shareUri stays null and setImageURI receives null.
            if(mediaItem != null) {
                shareUri = Uri.parse(mediaItem.getPath());
            }
            imageView.setImageURI(shareUri);

            position = getIntent().getExtras().getInt("position");

            mediaItems = getIntent().getParcelableArrayListExtra("media_object_paths");

            mimeType = "image/png";
            FrameLayout adPlaceHolder = findViewById(R.id.popup_adplaceholder);
            RelativeLayout ad_relative = findViewById(R.id.ad_relative);
            // An ad already cached by the AdManager is shown at once. Otherwise one is requested
            // only when the network is available, and the ad container is hidden when offline.
            final AdManager adManager = ProfilePicMakerApplication.getInstance().getAdsManager().getAdManager();
            if (adManager != null) nativeAd = adManager.getNativeAd();
            if (nativeAd != null) {
                if (ad_relative.getVisibility() == View.GONE) {
                    ad_relative.setVisibility(View.VISIBLE);
                }
                adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adView.findViewById(R.id.ad);
                // nativeAd and nativeAdView are assigned before this call because showAdView reads
                // them from fields.
                showAdView(adView,adPlaceHolder);
            } else {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // The load callback goes through showNativeAd, which first checks that the
                    // activity is still alive before handing the ad on.
                    ProfilePicMakerApplication.getInstance()
                            .getAdsManager()
                            .loadNativeAd(getString(R.string.native_ad_unit),
                                    (na) -> showNativeAd(adPlaceHolder,na));

                } else {
                    ad_relative.setVisibility(View.GONE);
                }

            }

            facebookButton = findViewById(R.id.facebook);
            whatsappButton = findViewById(R.id.whatsapp);
            twitterButton = findViewById(R.id.twitter);
            instagramButton = findViewById(R.id.instagram);
            moreButton = findViewById(R.id.more);

            backframelay.setOnClickListener(this::onBackClicked);
            facebookButton.setOnClickListener(this::onFacebookClicked);
            whatsappButton.setOnClickListener(this::onWhatsappClicked);
            twitterButton.setOnClickListener(this::onTwitterClicked);
            instagramButton.setOnClickListener(this::onInstagramClicked);
            moreButton.setOnClickListener(this::onMoreClicked);
            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                    // Actions run when the bounce starts, not when it ends. The code comes from
                    // whichever click handler ran last.
                    switch (pendingAction) {
                        case 1:
                            try {
                                // Each single-app case first checks that the package is installed
                                // and otherwise shows a toast. The stream is
                                // mediaItems.get(position) when isFrom is true, else shareUri.
                                appInstalled = isPackageInstalled("com.facebook.katana");
                                if (appInstalled) {
                                    try {
                                        final Intent facebookIntent = new Intent("android.intent.action.SEND");

                                        if (isFrom) {
                                            facebookIntent.putExtra("android.intent.extra.STREAM", Uri.parse(mediaItems.get(position).getPath()));
                                        } else {
                                            facebookIntent.putExtra("android.intent.extra.STREAM", shareUri);
                                        }

                                        facebookIntent.setType(mimeType);
                                        facebookIntent.setPackage("com.facebook.katana");
                                        startActivity(Intent.createChooser(facebookIntent, "Share Image"));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                appInstalled = isPackageInstalled("com.whatsapp");
                                if (appInstalled) {
                                    Intent whatsappIntent = new Intent();
                                    whatsappIntent.setAction("android.intent.action.SEND");
                                    whatsappIntent.setPackage("com.whatsapp");
                                    if (isFrom) {
                                        whatsappIntent.putExtra("android.intent.extra.STREAM", Uri.parse(mediaItems.get(position).getPath()));
                                    } else {
                                        whatsappIntent.putExtra("android.intent.extra.STREAM", shareUri);
                                    }
                                    whatsappIntent.setType(mimeType);
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read a
                                    // content URI it could not open on its own; cases 1, 3 and 10
                                    // do not set it.
                                    whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(whatsappIntent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                appInstalled = isPackageInstalled("com.twitter.android");
                                if (appInstalled) {
                                    final Intent i = new Intent("android.intent.action.SEND");

                                    if (isFrom) {
                                        i.putExtra("android.intent.extra.STREAM", Uri.parse(mediaItems.get(position).getPath()));
                                    } else {
                                        i.putExtra("android.intent.extra.STREAM", shareUri);
                                    }

                                    i.setType(mimeType);
                                    i.setPackage("com.twitter.android");
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4:
                            try {
                                appInstalled = isPackageInstalled("com.instagram.android");
                                if (appInstalled) {
                                    try {
                                        Intent instagramIntent = new Intent();
                                        instagramIntent.setAction("android.intent.action.SEND");
                                        instagramIntent.setPackage("com.instagram.android");
                                        if (isFrom) {
                                            instagramIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaItems.get(position).getPath()));
                                        } else {
                                            instagramIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                        }
                                        instagramIntent.setType(mimeType);
                                        instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(instagramIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                // No package is set, so the chooser lists every app that accepts
                                // an image/png send.
                                final Intent shareIntent = new Intent();
                                shareIntent.setAction("android.intent.action.SEND");

                                if (isFrom) {
                                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse(mediaItems.get(position).getPath()));
                                } else {
                                    shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
                                }

                                shareIntent.setType(mimeType);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(shareIntent, "Share Via..."));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6: // Yes button clicked
                            try {
                                // The item goes into deletedItems before anything else, so
                                // onActivityResult can remove it again on cancel. A null
                                // IntentSender means the removal proceeds right away; otherwise
                                // the system request is launched with code 40045 and finishes in
                                // onActivityResult.
                                selectedItem = mediaItems.get(position);
                                deletedItems.add(selectedItem);
                                IntentSender intentSender = MediaStoreHelper.requestDeletePermission(activityRef.get(), selectedItem);
                                if (intentSender == null) {
                                    try {
                                        // The same removal steps as in onActivityResult: look up,
                                        // remove, rescan, toast and finish with the result.
                                        int index = mediaItems.indexOf(selectedItem);
                                        String path = mediaItems.get(index).getPath();
                                        mediaItems.remove(index);
                                        new MediaScanDeleter(activityRef.get(), path);
                                        selectedItem = null;
                                        Toast.makeText(activityRef.get(), "Deleted successfully", Toast.LENGTH_SHORT).show();
                                        finishDelayed();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        startIntentSenderForResult(intentSender, 40045, null, 0, 0, 0, null);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Post a Runnable to dismiss the dialog after a short delay using Handler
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
                        case 7: // No button clicked
                            try {
                                // Cancel only closes the dialog; its dismiss listener then clears
                                // the delete button's bounce.
                                if (deleteDialog != null && deleteDialog.isShowing()) {
                                    deleteDialog.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8: // Home button clicked
                            try {
                                // CLEAR_TOP with SINGLE_TOP reuses an existing LauncherActivity in
                                // the task and removes the activities above it, instead of
                                // stacking a new one. finish() then ends this activity without
                                // setting a result.
                                final Intent intent = new Intent(ShareActivity.this, LauncherActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 9: // Delete option clicked
                            try {

                                // Shows the dialog only if it was built and is not already
                                // visible, so repeated taps do not reopen it.
                                if (deleteDialog != null && !deleteDialog.isShowing()) {
                                    deleteDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 10:
                            try {
                                appInstalled = isPackageInstalled("com.bsb.hike");
                                if (appInstalled) {
                                    final Intent i = new Intent("android.intent.action.SEND");

                                    if (isFrom) {
                                        i.putExtra("android.intent.extra.STREAM", Uri.parse(mediaItems.get(position).getPath()));
                                    } else {
                                        i.putExtra("android.intent.extra.STREAM", shareUri);
                                    }

                                    i.setType(mimeType);
                                    i.setPackage("com.bsb.hike");
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        facebookButton.clearAnimation();
                        whatsappButton.clearAnimation();
                        twitterButton.clearAnimation();
                        instagramButton.clearAnimation();
                        moreButton.clearAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            deleteDialog = null;
            // Built once for each activity instance and reused for every delete tap.
            deleteDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            // Window features must be requested before setContentView on the dialog.
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If the inflater service were null, dialogview and both buttons would be null, and
            // setting their listeners would throw into the outer catch.
            @SuppressLint("InflateParams") final View dialogview = layoutInflater != null ? layoutInflater.inflate(R.layout.delete_dialog, null) : null;
            deleteDialog.setContentView(dialogview);
            // Cancelable, so the back key also closes it and fires the dismiss listener.
            deleteDialog.setCancelable(true);
            if (deleteDialog.getWindow() != null) {
                // A transparent window background leaves only the inflated layout visible,
                // centered on screen.
                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                deleteDialog.getWindow().setGravity(Gravity.CENTER);

            }
            final Button noButton = dialogview != null ? dialogview.findViewById(R.id.no) : null;
            final Button yesButton = dialogview != null ? dialogview.findViewById(R.id.yes) : null;
            noButton.setOnClickListener(btn -> onNoClicked(noButton, btn));
            yesButton.setOnClickListener(btn -> onYesClicked(yesButton, btn));


            final AppCompatImageView deleteButton = findViewById(R.id.delete);

            // Deletion is offered only when isFrom is true, the same case in which shares use
            // mediaItems.get(position). INVISIBLE keeps the button's layout space.
            if (isFrom) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }

            deleteButton.setOnClickListener(v1 -> onDeleteClicked(deleteButton,v1));

            // However the dialog closes (Yes, No or back), the delete button's bounce is cleared.
            deleteDialog.setOnDismissListener(dialog -> clearViewAnimation(deleteButton, dialog));

            final AppCompatImageView homeButton = findViewById(R.id.home);

            homeButton.setOnClickListener(v1 -> onHomeClicked(homeButton,v1));

            // Empties .image_input each time the activity is created. Only direct children are
            // deleted, File.delete does not remove a non-empty subdirectory, and failed deletes
            // are ignored.
            File folder = new File(getImageInputDir());
            if (folder.isDirectory()) {
                String[] children = folder.list();
                if (children != null) {
                    for (String child : children) {
                        new File(folder, child).delete();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, so its window is not left attached to the
        // destroyed activity.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
