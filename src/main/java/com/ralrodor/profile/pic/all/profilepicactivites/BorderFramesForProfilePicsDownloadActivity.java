/*
 * Shows a two-column grid of profile-picture frames for the one category picked by the
 * "bordertype" extra, and hands a chosen frame on to the gallery and crop screens. The grid lists
 * four bundled drawables first, then image files already saved in the category's storage folder,
 * then remote frame URLs with no saved copy yet. Up to two native ad rows sit at indices 6 and 15.
 * Tapping a saved or bundled frame opens GalleryActivity for a result and then CropImage. Tapping
 * a remote frame runs FrameDownloadTask, which saves the PNG and calls refreshFrames. The adapter
 * reads frameItems, localFrameUrls, adPositionLevel and nativeAd, so onCreate must set the
 * category fields before refreshFrames builds them.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.profile.pic.all.NetworkUtils;
import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.StorageDirs;
import com.ralrodor.profile.pic.all.crop.CropImage;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;

import com.bumptech.glide.Glide;
import ads.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * onCreate picks the category and calls refreshFrames, and a gallery pick returns through
 * onActivityResult with request code 1, which leads to startCrop and the end of this activity.
 */
public class BorderFramesForProfilePicsDownloadActivity extends Activity {


    /**
     * Holds the entries of the folder from the last scanFrameFolder call on a directory, and keeps
     * its old value when the path is not a directory.
     */
    File[] localFiles;
    /**
     * Reassigned both by the category switch in onCreate and by scanFrameFolder, so it always
     * refers to the last folder either one touched.
     */
    File frameDirFile = null;


    /**
     * Remote frames of the chosen category. The seventh slash-separated part of each URL is the
     * file name that collectMissingFrames compares with saved files and that FrameDownloadTask
     * saves under.
     */
    String[] frameUrls;
    // Grid items: bundled drawable ids, downloaded file paths, remote URLs and native ads
    private final ArrayList<Object> frameItems = new ArrayList<>();
    /**
     * Each path is the folder path plus "/" plus a jpg or png name. Its size drives
     * adPositionLevel, localFrameCount and the index into pendingFrameUrls.
     */
    private final ArrayList<String> localFrameUrls = new ArrayList<>();
    /**
     * Every ad that placeNativeAd receives while the activity is alive is appended here, and
     * nothing shown removes entries.
     */
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Holds the same URLs in the same order as missingFrameUrls. animateThenOpen indexes into this
     * list to choose which URL to download.
     */
    ArrayList<String> pendingFrameUrls;
    /**
     * The number of ad slots (0, 1 or 2) that fall at or before the last saved frame in the grid.
     * localFrameCount adds it so saved frames are counted by grid index.
     */
    private int adPositionLevel;
    /**
     * Set from AdManager at each refresh and overwritten whenever an ad row is bound.
     * getItemViewType reads it to decide whether indices 6 and 15 are ad rows.
     */
    private NativeAd nativeAd;
    /**
     * The category storage folder, ending with a slash. Only the switch in onCreate sets it.
     */
    private String frameDirectory;
    private FrameAdapter frameAdapter;
    /**
     * Remote frames with no matching saved png. They are appended to frameItems after the saved
     * frames, so they always form the tail of the frame cells.
     */
    private ArrayList<String> missingFrameUrls;
    private RecyclerView framesRecyclerView;


    /**
     * Full width and 250 dp tall. The same params object is applied to every ad container on bind.
     */
    private RelativeLayout.LayoutParams adContainerParams;


    /**
     * Written on the background thread by whichever download ran last and read in onPostExecute.
     * All tasks share it.
     */
    private Bitmap downloadedBitmap;
    private ProgressDialog progressDialog;
    /**
     * onPreExecute resets it, a failed download sets it, and onPostExecute checks it. It is shared
     * across tasks like downloadedBitmap.
     */
    private boolean downloadFailed = false;
    /**
     * The category index from the "bordertype" extra. Only 0 to 9 select a category in the switch,
     * and the crop screen receives it as "boarders_category".
     */
    private int borderType;

    /**
     * Holds the "newFrame" flag in MyPref. When it is set, the last saved frame shows a badge
     * after a download.
     */
    public SharedPreferences prefs;
    private String frameCategoryName;
    public SharedPreferences.Editor prefsEditor;

    /**
     * For a saved frame, this is its grid index minus the ad slots before it, sent to the crop
     * screen. For a remote frame, it briefly holds the count of ad slots before the tapped cell.
     */
    int frameIconPosition;
    /**
     * Passed as both outputX and outputY, so the crop is requested as a square of this many
     * pixels.
     */
    public int outputSize;
    /**
     * The image picked in the gallery, parsed from the "img_uri" result extra and passed to the
     * crop screen as "save_path".
     */
    private Uri savePathUri;



    /**
     * Each category has four bundled drawables, and they always occupy grid indices 0 to 3 ahead
     * of any saved or remote frame.
     */
    private final Integer[] designFrameIds = {R.drawable.design_profilepic1,
            R.drawable.design_profilepic2,
            R.drawable.design_profilepic3,
            R.drawable.design_profilepic4};
    private final Integer[] birthdayFrameIds = {R.drawable.birthday_profilepic1,
            R.drawable.birthday_profilepic2,
            R.drawable.birthday_profilepic3,
            R.drawable.birthday_profilepic4};
    private final Integer[] christmasFrameIds = {R.drawable.christmas_profilepic1,
            R.drawable.christmas_profilepic2,
            R.drawable.christmas_profilepic3,
            R.drawable.christmas_profilepic4};
    private final Integer[] creativeFrameIds = {R.drawable.creative_profilepic1,
            R.drawable.creative_profilepic2,
            R.drawable.creative_profilepic3,
            R.drawable.creative_profilepic4};
    private final Integer[] farmerFrameIds = {R.drawable.farmers_profilepic1,
            R.drawable.farmers_profilepic2,
            R.drawable.farmers_profilepic3,
            R.drawable.farmers_profilepic4};
    private final Integer[] flowerFrameIds = {R.drawable.flowers_profilepic1,
            R.drawable.flowers_profilepic2,
            R.drawable.flowers_profilepic3,
            R.drawable.flowers_profilepic4};
    private final Integer[] friendsFrameIds = {R.drawable.friends_profilepic1,
            R.drawable.friends_profilepic2,
            R.drawable.friends_profilepic3,
            R.drawable.friends_profilepic4};
    private final Integer[] indiaFrameIds = {R.drawable.india_profilepic1,
            R.drawable.india_profilepic2,
            R.drawable.india_profilepic3,
            R.drawable.india_profilepic4};
    private final Integer[] loveFrameIds = {R.drawable.love_profilepic1,
            R.drawable.love_profilepic2,
            R.drawable.love_profilepic3,
            R.drawable.love_profilepic4};
    private final Integer[] natureFrameIds = {R.drawable.nature_profilepic1,
            R.drawable.nature_profilepic2,
            R.drawable.nature_profilepic3,
            R.drawable.nature_profilepic4};

    /**
     * Points at the bundled ids of the chosen category. Because it has four entries, no saved or
     * remote frame sits before grid index 4.
     */
    Integer[] localFrameIds;

    /**
     * Each category lists sixteen remote frames. With four bundled ids and every saved file
     * matching a URL, the grid holds 20 frames before ad slots are added and 22 with both.
     */
    private final String[] designFrameUrls = {"https://cdn.frames.example/assets/frames/artistic/design_5.png",
            "https://cdn.frames.example/assets/frames/artistic/design_6.png",
            "https://cdn.frames.example/assets/frames/artistic/design_7.png",
            "https://cdn.frames.example/assets/frames/artistic/design_8.png",
            "https://cdn.frames.example/assets/frames/artistic/design_9.png",
            "https://cdn.frames.example/assets/frames/artistic/design_10.png",
            "https://cdn.frames.example/assets/frames/artistic/design_11.png",
            "https://cdn.frames.example/assets/frames/artistic/design_12.png",
            "https://cdn.frames.example/assets/frames/artistic/design_13.png",
            "https://cdn.frames.example/assets/frames/artistic/design_14.png",
            "https://cdn.frames.example/assets/frames/artistic/design_15.png",
            "https://cdn.frames.example/assets/frames/artistic/design_16.png",
            "https://cdn.frames.example/assets/frames/artistic/design_17.png",
            "https://cdn.frames.example/assets/frames/artistic/design_18.png",
            "https://cdn.frames.example/assets/frames/artistic/design_19.png",
            "https://cdn.frames.example/assets/frames/artistic/design_20.png"};

    private final String[] birthdayFrameUrls = {"https://cdn.frames.example/assets/frames/birthday/birthday_5.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_6.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_7.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_8.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_9.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_10.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_11.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_12.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_13.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_14.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_15.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_16.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_17.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_18.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_19.png",
            "https://cdn.frames.example/assets/frames/birthday/birthday_20.png"};

    private final String[] christmasFrameUrls = {"https://cdn.frames.example/assets/frames/christmas/christmas_5.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_6.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_7.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_8.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_9.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_10.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_11.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_12.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_13.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_14.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_15.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_16.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_17.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_18.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_19.png",
            "https://cdn.frames.example/assets/frames/christmas/christmas_20.png"};


    private final String[] creativeFrameUrls = {"https://cdn.frames.example/assets/frames/creative/creative_5.png",
            "https://cdn.frames.example/assets/frames/creative/creative_6.png",
            "https://cdn.frames.example/assets/frames/creative/creative_7.png",
            "https://cdn.frames.example/assets/frames/creative/creative_8.png",
            "https://cdn.frames.example/assets/frames/creative/creative_9.png",
            "https://cdn.frames.example/assets/frames/creative/creative_10.png",
            "https://cdn.frames.example/assets/frames/creative/creative_11.png",
            "https://cdn.frames.example/assets/frames/creative/creative_12.png",
            "https://cdn.frames.example/assets/frames/creative/creative_13.png",
            "https://cdn.frames.example/assets/frames/creative/creative_14.png",
            "https://cdn.frames.example/assets/frames/creative/creative_15.png",
            "https://cdn.frames.example/assets/frames/creative/creative_16.png",
            "https://cdn.frames.example/assets/frames/creative/creative_17.png",
            "https://cdn.frames.example/assets/frames/creative/creative_18.png",
            "https://cdn.frames.example/assets/frames/creative/creative_19.png",
            "https://cdn.frames.example/assets/frames/creative/creative_20.png"};

    private final String[] farmerFrameUrls = {"https://cdn.frames.example/assets/frames/farmer/farmers_5.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_6.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_7.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_8.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_9.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_10.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_11.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_12.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_13.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_14.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_15.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_16.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_17.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_18.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_19.png",
            "https://cdn.frames.example/assets/frames/farmer/farmers_20.png"};

    private final String[] flowerFrameUrls = {"https://cdn.frames.example/assets/frames/flowers/flowers_5.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_6.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_7.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_8.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_9.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_10.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_11.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_12.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_13.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_14.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_15.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_16.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_17.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_18.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_19.png",
            "https://cdn.frames.example/assets/frames/flowers/flowers_20.png"};

    private final String[] friendsFrameUrls = {"https://cdn.frames.example/assets/frames/friends/friends_5.png",
            "https://cdn.frames.example/assets/frames/friends/friends_6.png",
            "https://cdn.frames.example/assets/frames/friends/friends_7.png",
            "https://cdn.frames.example/assets/frames/friends/friends_8.png",
            "https://cdn.frames.example/assets/frames/friends/friends_9.png",
            "https://cdn.frames.example/assets/frames/friends/friends_10.png",
            "https://cdn.frames.example/assets/frames/friends/friends_11.png",
            "https://cdn.frames.example/assets/frames/friends/friends_12.png",
            "https://cdn.frames.example/assets/frames/friends/friends_13.png",
            "https://cdn.frames.example/assets/frames/friends/friends_14.png",
            "https://cdn.frames.example/assets/frames/friends/friends_15.png",
            "https://cdn.frames.example/assets/frames/friends/friends_16.png",
            "https://cdn.frames.example/assets/frames/friends/friends_17.png",
            "https://cdn.frames.example/assets/frames/friends/friends_18.png",
            "https://cdn.frames.example/assets/frames/friends/friends_19.png",
            "https://cdn.frames.example/assets/frames/friends/friends_20.png"};

    private final String[] indiaFrameUrls = {"https://cdn.frames.example/assets/frames/india/india_5.png",
            "https://cdn.frames.example/assets/frames/india/india_6.png",
            "https://cdn.frames.example/assets/frames/india/india_7.png",
            "https://cdn.frames.example/assets/frames/india/india_8.png",
            "https://cdn.frames.example/assets/frames/india/india_9.png",
            "https://cdn.frames.example/assets/frames/india/india_10.png",
            "https://cdn.frames.example/assets/frames/india/india_11.png",
            "https://cdn.frames.example/assets/frames/india/india_12.png",
            "https://cdn.frames.example/assets/frames/india/india_13.png",
            "https://cdn.frames.example/assets/frames/india/india_14.png",
            "https://cdn.frames.example/assets/frames/india/india_15.png",
            "https://cdn.frames.example/assets/frames/india/india_16.png",
            "https://cdn.frames.example/assets/frames/india/india_17.png",
            "https://cdn.frames.example/assets/frames/india/india_18.png",
            "https://cdn.frames.example/assets/frames/india/india_19.png",
            "https://cdn.frames.example/assets/frames/india/india_20.png"};

    private final String[] loveFrameUrls = {"https://cdn.frames.example/assets/frames/love/love_5.png",
            "https://cdn.frames.example/assets/frames/love/love_6.png",
            "https://cdn.frames.example/assets/frames/love/love_7.png",
            "https://cdn.frames.example/assets/frames/love/love_8.png",
            "https://cdn.frames.example/assets/frames/love/love_9.png",
            "https://cdn.frames.example/assets/frames/love/love_10.png",
            "https://cdn.frames.example/assets/frames/love/love_11.png",
            "https://cdn.frames.example/assets/frames/love/love_12.png",
            "https://cdn.frames.example/assets/frames/love/love_13.png",
            "https://cdn.frames.example/assets/frames/love/love_14.png",
            "https://cdn.frames.example/assets/frames/love/love_15.png",
            "https://cdn.frames.example/assets/frames/love/love_16.png",
            "https://cdn.frames.example/assets/frames/love/love_17.png",
            "https://cdn.frames.example/assets/frames/love/love_18.png",
            "https://cdn.frames.example/assets/frames/love/love_19.png",
            "https://cdn.frames.example/assets/frames/love/love_20.png"};

    private final String[] natureFrameUrls = {"https://cdn.frames.example/assets/frames/nature/nature_5.png",
            "https://cdn.frames.example/assets/frames/nature/nature_6.png",
            "https://cdn.frames.example/assets/frames/nature/nature_7.png",
            "https://cdn.frames.example/assets/frames/nature/nature_8.png",
            "https://cdn.frames.example/assets/frames/nature/nature_9.png",
            "https://cdn.frames.example/assets/frames/nature/nature_10.png",
            "https://cdn.frames.example/assets/frames/nature/nature_11.png",
            "https://cdn.frames.example/assets/frames/nature/nature_12.png",
            "https://cdn.frames.example/assets/frames/nature/nature_13.png",
            "https://cdn.frames.example/assets/frames/nature/nature_14.png",
            "https://cdn.frames.example/assets/frames/nature/nature_15.png",
            "https://cdn.frames.example/assets/frames/nature/nature_16.png",
            "https://cdn.frames.example/assets/frames/nature/nature_17.png",
            "https://cdn.frames.example/assets/frames/nature/nature_18.png",
            "https://cdn.frames.example/assets/frames/nature/nature_19.png",
            "https://cdn.frames.example/assets/frames/nature/nature_20.png"};



    /**
     * One animation shared by all cells. Each tap replaces its listener, so if two cells are
     * tapped before it ends, only the listener set by the later tap runs.
     */
    private Animation clickAnimation;

    /**
     * Set in onCreate. onCreateViewHolder reads it to size cells to half the screen width.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Returns true only when there is an active network that reports itself connected. With no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    final boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Receives an ad loaded for slot i. If the activity is being destroyed, finishing or
     * recreated, the ad is destroyed instead of shown. Otherwise it replaces whatever the slot
     * holds (null, a -1 placeholder or an older ad) and only that row is rebound. If the list has
     * since shrunk below i, set throws and the catch logs it.
     */
    private void placeNativeAd(int i, NativeAd ad) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                ad.destroy();
                return;
            }
            // Adding the ad to nativeAds keeps a reference to it for the activity's life, and the
            // element read back on the next line is the ad just added.
            nativeAds.add(ad);
            frameItems.set(i, nativeAds.get(nativeAds.size() - 1));
            frameAdapter.notifyItemChanged(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filename filter used by scanFrameFolder. It matches names ending in jpg or png without
     * requiring a dot before them, and it ignores the folder argument.
     */
    private static boolean isJpgOrPng(File current, String name) {
        return name.endsWith("jpg") || name.endsWith("png");
    }

    /**
     * Click handler for the back frame. It delegates to onBackPressed, whose own catch already
     * logs failures.
     */
    private void onBackClicked(View view) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Filter for collectMissingFrames. Only names ending in .png count as saved here, so a .jpg in
     * the folder appears as a saved frame but never removes a URL from the missing list.
     */
    private static boolean isPngFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Puts the one cached ad into slot i. It is called for both 6 and 15, so the same ad object
     * fills both rows until loadNativeAd delivers separate ones.
     */
    private void placeCurrentAd(int i) {
        if (nativeAd != null) {
            frameItems.set(i, nativeAd);
            frameAdapter.notifyItemChanged(i);
        }
    }


    /**
     * Fills pendingFrameUrls and missingFrameUrls with each category URL whose file name is not
     * among the png files in frameDirectory, keeping frameUrls order. It only appends, so the
     * lists must be cleared first, as refreshFrames does.
     */
    private void collectMissingFrames() {

        // If listing throws, this stays empty. That counts as no saved files, so every URL is
        // queued.
        String[] downloadedImages = new String[0];
        try {
            downloadedImages = new File(frameDirectory).list(BorderFramesForProfilePicsDownloadActivity::isPngFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // File.list returns null when the path is not a readable directory. Then no URL is queued,
        // and the grid shows only bundled and scanned frames.
        if (downloadedImages == null) {
            return;
        }
        // With no png saved yet, every URL is missing and the comparison loop is skipped.
        if (downloadedImages.length == 0) {
            Collections.addAll(pendingFrameUrls, frameUrls);
            Collections.addAll(missingFrameUrls, frameUrls);
            return;
        }

        // Compares each URL against every saved name. For example, with only design_6.png saved,
        // the matching URL is skipped and the other fifteen are queued.
        for (String url : frameUrls) {
            boolean found = false;

            for (String potentialMatch : downloadedImages) {
                // segment 6 of the URL is the frame's file name
                if (url.split("/")[6].equals(potentialMatch)) {
                    found = true;
                    break;
                }
            }


            if (!found)
            {
                pendingFrameUrls.add(url);
                missingFrameUrls.add(url);
            }
        }
    }

    /**
     * Converts dp to pixels using densityDpi over the 160 dpi baseline and truncates the result.
     * For example, 250 dp at 480 dpi is 250 * 3.0 = 750 px.
     */
    public int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dp * density);
    }

    /**
     * Rebuilds the whole grid from disk and ad state, then installs a new adapter and layout
     * manager. The order matters. scanFrameFolder fills localFrameUrls and collectMissingFrames
     * fills the missing list before frameItems is assembled. The ad slots go in only after all
     * frames, so they land at the fixed indices 6 and 15.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshFrames() {
        // All four lists are cleared and rebuilt from scratch, so repeated refreshes after
        // downloads never duplicate entries.
        pendingFrameUrls.clear();
        frameItems.clear();
        localFrameUrls.clear();

        missingFrameUrls.clear();


        // A cached ad lets the ad rows show at once. When the manager is null, nativeAd keeps
        // whatever value it had.
        AdManager adManager=ProfilePicMakerApplication.getInstance().getAdsManager().getAdManager();
        if(adManager!=null){
            nativeAd=adManager.getNativeAd();
        }



        if (frameDirectory != null) {
            scanFrameFolder(frameDirectory);
        }

        collectMissingFrames();


        // The final order is four bundled ids, then saved file paths, then missing URLs. Glide
        // loads each of these three kinds of value straight into a cell.
        Collections.addAll(frameItems, localFrameIds);

        frameItems.addAll(localFrameUrls);
        frameItems.addAll(missingFrameUrls);


        // A fresh adapter is created on every refresh, so holders and localFrameCount from an
        // earlier adapter are not reused.
        frameAdapter = new FrameAdapter(getApplicationContext());


        // Inserting at 15 after inserting at 6 requires at least 14 frames beforehand, otherwise
        // add throws. The -1 placeholders are replaced at once by the cached ad, and fresh ads are
        // still requested for both slots.
        if (nativeAd != null) {
            frameItems.add(6, -1);
            frameItems.add(15, -1);
            placeCurrentAd(6);
            placeCurrentAd(15);

            loadNativeAd(6);
            loadNativeAd(15);
        } else if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {


            // When online with no cached ad, the null placeholders bind as empty ad rows until
            // placeNativeAd fills them.
            frameItems.add(6, null);
            frameItems.add(15, null);
            loadNativeAd(6);
            loadNativeAd(15);
        }

        // Counts the ad slots among the saved frames. With n saved files, saved frames run up to
        // index 3 + n, so n of 2 or less stays below 6. An n from 3 to 10 passes index 6 and, with
        // that one ad, ends by index 14. An n of 11 or more also passes 15. For example, n = 5
        // gives level 1, with saved frames at 0 to 5 and 7 to 9.
        if (nativeAd != null) {
            if (localFrameUrls.size() <= 2) {   // 0,1,2
                adPositionLevel = 0;
            } else if (localFrameUrls.size() <= 10) {   //3,4,5,6,7,8,9,10
                adPositionLevel = 1;
            } else {
                adPositionLevel = 2;
            }
        }
        else if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            if (localFrameUrls.size() <= 2) {   // 0,1,2
                adPositionLevel = 0;
            } else if (localFrameUrls.size() <= 10) {   //3,4,5,6,7,8,9,10
                adPositionLevel = 1;
            } else {
                adPositionLevel = 2;

            }
        }
        else{
            // Offline there are no ad slots, so nothing shifts the saved frames.
            adPositionLevel = 0;
        }

        framesRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        // Frame cells take one of the two columns and ad rows span both. The adapter only returns
        // 0 or 1, so it never reaches the -1 branch.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = frameAdapter.getItemViewType(position);
                switch (viewType) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        framesRecyclerView.setLayoutManager(layoutManager);
        framesRecyclerView.setAdapter(frameAdapter);
        frameAdapter.notifyDataSetChanged();

    }

    /**
     * Appends to localFrameUrls the path of each jpg or png name in folder frameName, in whatever
     * order File.list returns, which the platform does not guarantee to be sorted. If the path is
     * not a directory and localFiles is still null, requireNonNull throws, the catch logs it, and
     * localFrameUrls is left unchanged.
     */
    public void scanFrameFolder(String frameName) {
        try {
            frameDirFile = new File(frameName);
            if (frameDirFile.isDirectory()) {
                localFiles = frameDirFile.listFiles();
            }

            Objects.requireNonNull(localFiles);
            // An empty folder adds nothing. The names are listed again with the filter, so files
            // of other types never enter the grid.
            if (localFiles.length != 0) {

                String[] downloadedImages = frameDirFile.list(BorderFramesForProfilePicsDownloadActivity::isJpgOrPng);
                if (downloadedImages != null) {
                    for (String downloadedImage : downloadedImages) {
                        // frameDirectory already ends with "/", so the joined path has two slashes
                        // in a row.
                        localFrameUrls.add(frameName + "/" + downloadedImage);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the crop screen with the picked image, the frame index and the category, asking for a
     * square 1:1 crop of outputSize by outputSize. It then finishes this activity, so going back
     * from the crop screen does not return to this grid.
     */
    private void startCrop() {
        try {
            Intent intent = new Intent(getApplicationContext(), CropImage.class);
            intent.putExtra("save_path", savePathUri);
            intent.putExtra("frame_icon_position", frameIconPosition);
            intent.putExtra("boarders_category", borderType);
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
            intent.putExtra("tell", 4);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one ad for grid slot index. The lambda captures index, so the ad is placed in that
     * slot when it arrives, whatever the list holds by then.
     */
    private void loadNativeAd(int index) {
        try {
            ProfilePicMakerApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_ad_unit), ad -> placeNativeAd(index, ad));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 is the GalleryActivity launch in animateThenOpen. Only an OK result carrying
     * "img_uri" moves on to cropping; any other result leaves the grid open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    savePathUri = Uri.parse(data.getExtras().getString("img_uri"));
                    startCrop();
                }

            }
        }
    }

    /**
     * Wraps the default back handling so any exception it raises is logged instead of propagated.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a fullscreen window and reads the category from the "bordertype" extra. It then
     * picks that category's title, URLs, folder and bundled ids, creates the folder if absent, and
     * builds the grid with refreshFrames. Any exception, including a missing extras bundle, is
     * logged and leaves the screen without a grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.downloadactivity1);

        try {

            // Folder name to store the frames
            String design = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforprofilepic/";


            // Each category has its own folder under the same storage root, so saved frames of one
            // category never appear in another's grid.
            String birthday = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforprofilepic/";
            String christmas = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforprofilepic/";
            String creative = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforprofilepic/";
            String farmer = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforprofilepic/";
            String flower = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforprofilepic/";
            String friends = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforprofilepic/";
            String india = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforprofilepic/";
            String love = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforprofilepic/";
            String nature = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforprofilepic/";


            // The animation is loaded once here and shared by every cell through animateThenOpen.
            clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);


            // The height is converted from 250 dp once, so every ad row has the same pixel height
            // on this device.
            adContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(250, getApplicationContext()));


            framesRecyclerView = findViewById(R.id.oneframe);
            TextView title = findViewById(R.id.text);
            FrameLayout back_inner_frme = findViewById(R.id.back_frame_lay);
            Bundle b = getIntent().getExtras();
            borderType = b.getInt("bordertype");
            prefs = getApplicationContext().getSharedPreferences(
                    "MyPref", MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // Clearing newFrame on entry means the badge only appears after a download made during
            // this visit.
            prefsEditor.putBoolean("newFrame", false);
            prefsEditor.apply();
            // Both lists must exist before refreshFrames, which clears and fills them.
            pendingFrameUrls = new ArrayList<>();
            missingFrameUrls = new ArrayList<>();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            displayMetrics = metrics;

            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            // On Lollipop and later the dialog only gets a style. Older versions also tint the
            // spinner with the theme color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle2);
                progressDialog.setMessage("Downloading .....");
                progressDialog.setCancelable(false);
            } else {
                progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                progressDialog.setMessage("Downloading .....");
                progressDialog.setCancelable(false);

                // mutate gives this drawable its own state, so the color filter does not tint
                // other progress bars that share the same drawable.
                Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.theme_color), PorterDuff.Mode.SRC_IN);
                progressDialog.setIndeterminateDrawable(drawable);

            }


            // Each case sets the title, the name used in content descriptions, the URL list, the
            // folder and the bundled ids. Any other value leaves those category fields null.
            switch (borderType) {
                case 0:
                    title.setText(getString(R.string.abstract_frames));

                    frameCategoryName = "Abstract";
                    frameUrls = designFrameUrls;

                    frameDirectory = design;
                    frameDirFile = new File(frameDirectory);
                    localFrameIds = designFrameIds;

                    // Creating the folder up front lets collectMissingFrames and scanFrameFolder
                    // list it even before the first download.
                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 1:
                    title.setText(getString(R.string.birthday_frames));
                    frameCategoryName = "Birthday";
                    frameUrls = birthdayFrameUrls;

                    frameDirectory = birthday;
                    frameDirFile = new File(frameDirectory);
                    localFrameIds = birthdayFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 2:
                    title.setText(R.string.christmas_frames);
                    frameCategoryName = "Christmas";


                    frameUrls = christmasFrameUrls;

                    frameDirectory = christmas;
                    frameDirFile = new File(frameDirectory);
                    localFrameIds = christmasFrameIds;


                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 3:
                    title.setText(R.string.creative_frames);
                    frameCategoryName = "Creative";


                    frameUrls = creativeFrameUrls;

                    frameDirectory = creative;
                    frameDirFile = new File(frameDirectory);
                    localFrameIds = creativeFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 4:
                    title.setText(R.string.farmer_frames);
                    frameCategoryName = "Farmer";

                    frameUrls = farmerFrameUrls;


                    frameDirectory = farmer;
                    frameDirFile = new File(frameDirectory);

                    localFrameIds = farmerFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 5:
                    title.setText(R.string.flower_frames);
                    frameCategoryName = "Flower";


                    frameUrls = flowerFrameUrls;

                    frameDirectory = flower;
                    frameDirFile = new File(frameDirectory);

                    localFrameIds = flowerFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 6:

                    title.setText(R.string.friends_frames);
                    frameCategoryName = "Friends";




                    frameUrls = friendsFrameUrls;



                    frameDirectory = friends;
                    frameDirFile = new File(frameDirectory);

                    localFrameIds = friendsFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 7:
                    title.setText(R.string.india_frames);
                    frameCategoryName = "India";




                    frameUrls = indiaFrameUrls;



                    frameDirectory = india;
                    frameDirFile = new File(frameDirectory);

                    localFrameIds = indiaFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 8:
                    title.setText(R.string.love_frames);
                    frameCategoryName = "Love";




                    frameUrls = loveFrameUrls;


                    frameDirectory = love;
                    frameDirFile = new File(frameDirectory);

                    localFrameIds = loveFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;
                case 9:
                    title.setText(R.string.nature_frames);
                    frameCategoryName = "Nature";




                    frameUrls = natureFrameUrls;


                    frameDirectory = nature;
                    frameDirFile = new File(frameDirectory);

                    localFrameIds = natureFrameIds;

                    if (!frameDirFile.exists()) {
                        frameDirFile.mkdirs();
                    }
                    break;

            }


            // This must run after the switch, because it reads frameDirectory, frameUrls and
            // localFrameIds.
            refreshFrames();

            // The back frame has its own click handler that routes to onBackPressed.
            back_inner_frme.setOnClickListener(this::onBackClicked);

        } catch (Exception e) {


            e.printStackTrace();

        }
    }

    /**
     * Downloads one remote frame on a background thread and saves it as a PNG in the category
     * folder, named after the URL's last segment. On success it rebuilds the grid so the frame
     * moves into the saved section. As an inner class it uses the activity's fields, and
     * progressDialog, downloadedBitmap and downloadFailed are shared by every task.
     */
    @SuppressLint("StaticFieldLeak")
    class FrameDownloadTask extends AsyncTask<String, String, Bitmap> {
        ImageView target;
        int position;
        private final String url;


        /**
         * position receives localFrameCount as it was at tap time, and onPostExecute scrolls to
         * position - 1.
         */
        public FrameDownloadTask(String url, ImageView target, int imagePosition) {
            this.url = url;
            this.position = imagePosition;
            this.target = target;

        }


        /**
         * The varargs are unused because the URL comes from the constructor. A response that does
         * not decode leaves a null bitmap, so compress throws and is handled like a network error.
         * The flag is set and the partly written file is deleted. An existing file of the same
         * name is deleted first, so the new download replaces it.
         */
        @Override
        protected Bitmap doInBackground(String... arg0) {
            File frameFile = null;
            FileOutputStream fos = null;
            try {
                java.net.URL url1 = new java.net.URL(url);
                InputStream inputStream = url1.openStream();
                downloadedBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                File file = new File(frameDirectory);
                // Recreates the folder in case it was removed after onCreate.
                file.mkdirs();
                frameFile = new File(file, url.substring(url.lastIndexOf("/") + 1));
                if (frameFile.exists()) {
                    frameFile.delete();
                }
                fos = new FileOutputStream(frameFile);
                downloadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                downloadFailed = true;
                if (frameFile != null && frameFile.exists()) {
                    frameFile.delete();
                }
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns the shared field, which after a failure may still hold an earlier task's
            // bitmap. onPostExecute uses it only when downloadFailed is false.
            return downloadedBitmap;
        }

        /**
         * Runs on the main thread. It dismisses the dialog, then either shows the bitmap and
         * rebuilds the grid or shows a toast. Every failure, including decode or disk errors, gets
         * the same network message.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onPostExecute(Bitmap result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!downloadFailed) {
                target.setImageBitmap(downloadedBitmap);

                // Marks a new frame so the last saved cell gets the badge in the rebuilt grid.
                prefsEditor.putBoolean("newFrame", true);
                prefsEditor.apply();


                // refreshFrames rescans the folder, so the new file joins localFrameUrls and its
                // URL leaves the missing and pending lists.
                refreshFrames();
                // position is the localFrameCount from before the download, so this scrolls to the
                // cell that was then the last saved one.
                framesRecyclerView.scrollToPosition(position - 1);

                frameAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "Network disconnected,Please try again", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs on the main thread before the download starts. Resetting the flag here keeps an
         * earlier failure from blocking this task's result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            downloadFailed = false;
        }
    }


    /**
     * Renders frameItems. Rows of type 1 are ad containers spanning both columns, and all other
     * rows are square frame cells. A frame cell whose index is below localFrameCount is treated as
     * saved; every later frame cell is remote and shows a download marker.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the last bound frame holder. Click handling uses the holder passed to the listener
         * instead.
         */
        FrameViewHolder frameViewHolder;
        /**
         * The count of grid indices up to and including the last saved frame: bundled ids plus
         * saved files plus adPositionLevel. It is recomputed on each frame bind. For example, 4 +
         * 5 + 1 = 10 means indices 0 to 9 are saved frames or the ad at 6.
         */
        int localFrameCount;
        private final Context context;


        FrameAdapter(Context context) {
            this.context = context;
        }

        /**
         * Wraps the container that receives an inflated native ad view on each bind.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {
            private final FrameLayout adContainer;

            AdViewHolder(View view) {
                super(view);
                adContainer = view.findViewById(R.id.popup_adplaceholder);
            }
        }


        /**
         * Holds the frame image, the download marker shown for remote frames and the badge for a
         * newly downloaded frame.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            final ImageView frameImage;

            private final CardView downloadCard;
            LinearLayout newBadge;


            FrameViewHolder(View view) {
                super(view);

                frameImage = view.findViewById(R.id.iv);
                downloadCard = view.findViewById(R.id.downloadImage);
                newBadge = view.findViewById(R.id.cornerNew);
                RelativeLayout rl = view.findViewById(R.id.relative);
                RelativeLayout anim = view.findViewById(R.id.anim);
            }
        }


        /**
         * Ad slots count as items, so with both slots and 20 frames this is 22, the value
         * animateThenOpen checks.
         */
        @Override
        public int getItemCount() {
            return frameItems.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Positions 6 and 15 are ad rows only while an ad is cached or the network is up;
            // otherwise every position is a frame. If the list holds exactly 20 items (built
            // offline), both null slots are inserted after this layout pass, which the list must
            // not change under, with adPositionLevel set as in refreshFrames, and ads requested.
            if (nativeAd != null) {
                if (position == 6 || position == 15) {
                    return 1;
                }
            }
            else if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                if (getItemCount() == 20) {
                    // post defers the change until the current layout finishes. The size check
                    // inside stops a second insertion when several positions queued this before
                    // the first one ran.
                    framesRecyclerView.post(() -> {
                        if (frameItems.size() == 20) {
                            frameItems.add(6, null);
                            frameItems.add(15, null);
                            adPositionLevel = localFrameUrls.size() <= 2 ? 0 : localFrameUrls.size() <= 10 ? 1 : 2;
                            notifyDataSetChanged();
                            loadNativeAd(6);
                            loadNativeAd(15);
                        }
                    });
                }

                if (position == 6 || position == 15) {
                    return 1;
                }
            }


            // Offline with no cached ad, every index is a frame cell, including 6 and 15.
            return 0;
        }

        /**
         * Plays the click animation on the tapped view and acts only when it ends. For a saved
         * frame, it hides the badge, clears newFrame, stores the index without ad slots and opens
         * GalleryActivity with request code 1. For a remote frame, it starts FrameDownloadTask
         * when online and shows a toast otherwise.
         */
        private void animateThenOpen(FrameViewHolder frameViewHolder, int finalI, View t) {


            try {
                t.startAnimation(clickAnimation);
                clickAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                        // localFrameCount depends only on list sizes and adPositionLevel, so every
                        // bind after one refresh sets the same value.
                        if (finalI < localFrameCount) {
                            frameViewHolder.newBadge.setVisibility(View.GONE);

                            prefsEditor.putBoolean("newFrame", false);
                            prefsEditor.apply();

                            // A count of 22 means both ad slots are present, so the slots before
                            // finalI are subtracted. For example, index 10 gives 10 - 1 = 9 and
                            // index 17 gives 17 - 2 = 15. With 20 items the index is used as is.
                            if (getItemCount() == 22) {
                                if (finalI < 6) {
                                    frameIconPosition = finalI;
                                } else if (finalI < 15) {
                                    frameIconPosition = finalI - 1;
                                } else {
                                    frameIconPosition = finalI - 2;
                                }
                            } else {
                                frameIconPosition = finalI;
                            }


                            Intent intents = new Intent(getApplicationContext(), GalleryActivity.class);
                            intents.putExtra("from", "profile_download");
                            startActivityForResult(intents, 1);

                        } else {
                            // Checked at the moment the animation ends, not at the tap, so the
                            // network must be up when the download would start.
                            if (isNetworkConnected(BorderFramesForProfilePicsDownloadActivity.this)) {
                                prefsEditor.putBoolean("newFrame", false);
                                prefsEditor.apply();

                                // With 22 items, this sets the count of ad slots before the tapped
                                // cell; index 16 gives 2. That count is used only in the pending
                                // index computed below.
                                if (getItemCount() == 22) {
                                    if (finalI < 6) {
                                        frameIconPosition = 0;
                                    } else if (finalI < 15) {
                                        frameIconPosition = 1;
                                    } else {
                                        frameIconPosition = 2;
                                    }
                                } else {
                                    frameIconPosition = 0;
                                }

                                try {


                                    // This maps a grid position to an index in pendingFrameUrls by
                                    // subtracting everything that comes before the remote frames:
                                    // the bundled ids, the downloaded frames listed, and the ad
                                    // slots already stored in frameIconPosition. With no downloads
                                    // and 22 items, tapping position 8 gives 8 - 4 - 0 - 1 = 3.
                                    // The task receives localFrameCount as its position.
                                    FrameDownloadTask downloadTask = new FrameDownloadTask(pendingFrameUrls.get(finalI - localFrameIds.length - localFrameUrls.size() - frameIconPosition), frameViewHolder.frameImage, localFrameCount);
                                    downloadTask.execute();

                                } catch (Exception e) {
                                    // If the computed index falls outside pendingFrameUrls, get
                                    // throws, nothing downloads and the error is only logged.
                                    e.printStackTrace();
                                }


                            } else {
                                // Offline taps on remote frames do nothing besides this toast, and
                                // newFrame is left as it was.
                                Toast.makeText(getApplicationContext(), "Network not Connected", Toast.LENGTH_SHORT).show();
                            }
                        }


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        /**
         * Sets an accessibility label from the category name and a 1-based grid index that also
         * counts any ad rows before the cell.
         */
        private void setFrameDescription(int position, ImageView view) {
            view.setContentDescription(frameCategoryName + " boarder frame " + position);
        }

        /**
         * Binds either an ad row or a frame cell, chosen by the holder's view type, which matches
         * the type getItemViewType reported for this index.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int finalI) {

            if (holder.getItemViewType() == 1) {


                try {
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    LayoutInflater inflater = getLayoutInflater();
                    // A new ad layout is inflated on every bind and the container's old children
                    // are removed first, so a recycled ad row never shows two ads.
                    View adView = inflater.inflate(R.layout.ad_unified, null);
                    NativeAdView myView = adView.findViewById(R.id.ad);

                    try {
                        // Sets the activity-wide nativeAd from this slot. A null slot clears it,
                        // which also changes what getItemViewType and refreshFrames see. A -1
                        // placeholder throws ClassCastException and leaves the previous ad, which
                        // is then shown here.
                        nativeAd = (NativeAd) frameItems.get(finalI);

                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    if (nativeAd != null) {

                        try {

                            ProfilePicMakerApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, myView,false);

                            adHolder.adContainer.removeAllViews();
                            // A view can have only one parent, so any existing parent is detached
                            // before adding.
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                            adHolder.adContainer.addView(adView);

                            // Gives every ad row the same 250 dp height, whatever the inflated
                            // layout specifies.
                            adHolder.adContainer.setLayoutParams(adContainerParams);

                            adHolder.adContainer.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                frameViewHolder = (FrameViewHolder) holder;

                // Recomputed from the current list sizes on every frame bind, so it always matches
                // the latest refresh.
                localFrameCount = localFrameIds.length + localFrameUrls.size()+adPositionLevel;
                try {
                    // The slot holds a drawable id, a file path or a URL, and Glide loads any of
                    // them. The loading drawable shows until the image arrives.
                    Glide.with(BorderFramesForProfilePicsDownloadActivity.this).load(frameItems.get(finalI)).animate(R.anim.zoomin_recycle).thumbnail(0.1f).placeholder(R.drawable.loading).dontAnimate().into(frameViewHolder.frameImage);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TAG", "error", e);
                }




                // Saved frames hide the download marker. Only the last saved index can carry the
                // badge.
                if (finalI < localFrameCount) {
                    boolean newFrame = prefs.getBoolean("newFrame", false);

                    frameViewHolder.downloadCard.setVisibility(View.GONE);
                    frameViewHolder.newBadge.setVisibility(View.GONE);
                    // The badge shows only while newFrame is set and only on the last saved index.
                    // That cell's image is loaded a second time, without a placeholder.
                    if (newFrame && finalI == (localFrameCount - 1)) {
                        frameViewHolder.newBadge.setVisibility(View.VISIBLE);
                        Glide.with(BorderFramesForProfilePicsDownloadActivity.this).load(frameItems.get(finalI)).animate(R.anim.zoomin_recycle).thumbnail(0.1f).into(frameViewHolder.frameImage);

                    } else {
                        frameViewHolder.newBadge.setVisibility(View.GONE);
                    }
                } else {
                    frameViewHolder.newBadge.setVisibility(View.GONE);
                    // Remote frames always show the download marker and never the badge.
                    frameViewHolder.downloadCard.setVisibility(View.VISIBLE);
                }


                try {
                    // Passes finalI + 1 so labels start at 1 instead of 0.
                    setFrameDescription(finalI + 1, frameViewHolder.frameImage);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                // finalI is captured, so a tap uses the index from this bind. A holder that is
                // rebound later gets a new listener with its new index.
                frameViewHolder.frameImage.setOnClickListener(t -> animateThenOpen((FrameViewHolder) holder, finalI, t));


            }
        }


        /**
         * Frame cells are square and half the screen width; on a 1080 px wide screen each is 540
         * by 540. Ad rows are inflated without a parent, and their container's size is set later
         * on bind.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            LayoutInflater inflater = LayoutInflater.from(context);
            RecyclerView.ViewHolder holder;
            int width = (displayMetrics.widthPixels / 2);

            int height=width*200/200;

            if (viewType == 1) {
                v = inflater.inflate(R.layout.grid_ad_view1, null);
                holder = new BorderFramesForProfilePicsDownloadActivity.FrameAdapter.AdViewHolder(v);


            } else {
                v = inflater.inflate(R.layout.recyclerview_row, parent, false);
                v.setLayoutParams(new AbsListView.LayoutParams(width, height));
                holder = new BorderFramesForProfilePicsDownloadActivity.FrameAdapter.FrameViewHolder(v);
            }
            return holder;
        }
    }
}
