/*
 * Shows a two-column grid of cover-page frames for one category, chosen by the "bordertype" extra,
 * and lets the user start editing with a frame or download it first. refreshFrameList builds the
 * shared displayItems list in this order: the category's bundled drawables, the image files
 * already in its storage folder, then the URLs whose file is not saved there yet. When an ad is
 * cached or the device is online, it also inserts two native-ad slots at indices 6 and 15.
 * FrameAdapter binds each entry by type and uses downloadBoundary to tell ready frames from
 * pending ones. Tapping a ready frame leads to GalleryActivity and then CropImage; tapping a
 * pending one runs ImageDownloadTask, which saves the PNG and rebuilds the list.
 */
package com.ralrodor.profile.pic.all.coverpageactivites;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import ads.AdManager;

public class BorderFramesForCoverPagesDownloadActivity extends Activity {
    private static final String TAG = "TAG";
    /**
     * Filled from the folder listing in scanLocalFrames; only its length is read, to decide
     * whether the folder is worth scanning.
     */
    File frameFiles[];
    /**
     * Has two meanings. For a ready frame it is the frame's index with ad slots removed, sent to
     * CropImage. While a download starts, it briefly holds the number of ad slots before the
     * tapped row.
     */
    int frameIconPosition;
    /**
     * One animation is shared by every grid cell, and each tap replaces its listener, so the
     * listener from the latest tap is the one that runs when it ends.
     */
    Animation clickAnimation;
    private ProgressDialog progressDialog;
    /**
     * Category index from the "bordertype" extra (0 to 9 are handled). In onCreate it selects the
     * URLs, folder and icons, and it is forwarded to CropImage.
     */
    private int borderType;
    /**
     * Holds the "newFrame" flag. onCreate and every tap on a frame set it false; a successful
     * download sets it true.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Folder of the chosen category. Downloads are written here, and its files are listed as local
     * frames.
     */
    private String currentDirPath;
    /**
     * Category label used in each cell's content description.
     */
    private String frameCategory;
    private File currentDir = null;
    /**
     * Written by ImageDownloadTask off the main thread and read back in onPostExecute. Because it
     * is an activity field, every task shares it.
     */
    private Bitmap downloadedBitmap;
    /**
     * Reset in onPreExecute before each download and set when the download or the save throws.
     * onPostExecute reads it to choose between showing the bitmap and showing a toast.
     */
    private boolean downloadFailed = false;
    /**
     * One absolute folder per category, set in onCreate under the app's storage path; each folder
     * name starts with a dot.
     */
    private String designPath;
    private String birthdayPath;
    private String christmasPath;
    private String creativePath;
    private String farmerPath;
    private String flowerPath;
    private String friendsPath;
    private String indiaPath;
    private String lovePath;
    private String naturePath;
    /**
     * Four bundled drawables per category. They are always the first rows of the grid and are
     * never downloaded.
     */
    private final Integer[] abstractIcons = {
            R.drawable.design_coverpage1,
            R.drawable.design_coverpage2,
            R.drawable.design_coverpage3,
            R.drawable.design_coverpage4,
    };
    private final Integer[] birthdayIcons = {
            R.drawable.birthday_coverpage1,
            R.drawable.birthday_coverpage2,
            R.drawable.birthday_coverpage3,
            R.drawable.birthday_coverpage4,
    };
    private final Integer[] christmasIcons = {
            R.drawable.christmas_coverpage1,
            R.drawable.christmas_coverpage2,
            R.drawable.christmas_coverpage3,
            R.drawable.christmas_coverpage4,
    };
    private final Integer[] creativeIcons = {
            R.drawable.creative_coverpage1,
            R.drawable.creative_coverpage2,
            R.drawable.creative_coverpage3,
            R.drawable.creative_coverpage4,
    };
    private final Integer[] farmerIcons = {
            R.drawable.farmer_coverpage1,
            R.drawable.farmer_coverpage2,
            R.drawable.farmer_coverpage3,
            R.drawable.farmer_coverpage4,
    };
    private final Integer[] flowerIcons = {
            R.drawable.flower_coverpage1,
            R.drawable.flower_coverpage2,
            R.drawable.flower_coverpage3,
            R.drawable.flower_coverpage4,
    };
    private final Integer[] friendsIcons = {
            R.drawable.friendship_coverpage1,
            R.drawable.friendship_coverpage2,
            R.drawable.friendship_coverpage3,
            R.drawable.friendship_coverpage4,
    };
    private final Integer[] indiaIcons = {
            R.drawable.india_coverpage1,
            R.drawable.india_coverpage2,
            R.drawable.india_coverpage3,
            R.drawable.india_coverpage4,
    };
    private final Integer[] loveIcons = {
            R.drawable.love_coverpage1,
            R.drawable.love_coverpage2,
            R.drawable.love_coverpage3,
            R.drawable.love_coverpage4,
    };
    private final Integer[] natureIcons = {
            R.drawable.nature_coverpage1,
            R.drawable.nature_coverpage2,
            R.drawable.nature_coverpage3,
            R.drawable.nature_coverpage4,
    };
    /**
     * Sixteen remote PNGs per category. Each URL's last path segment is also the file name saved
     * in the category folder, which is how loadDownloadedFrames recognises a finished download.
     */
    public final String[] abstractUrls = {

            "https://cdn.example/assets/fbcoverpage/artistic/design_5.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_6.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_7.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_8.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_9.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_10.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_11.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_12.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_13.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_14.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_15.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_16.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_17.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_18.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_19.png",
            "https://cdn.example/assets/fbcoverpage/artistic/design_20.png",
    };
    public final String[] birthdayUrls = {
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_5.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_6.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_7.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_8.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_9.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_10.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_11.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_12.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_13.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_14.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_15.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_16.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_17.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_18.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_19.png",
            "https://cdn.example/assets/fbcoverpage/birthday/birthday_20.png",

    };
    public final String[] christmasUrls = {
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_5.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_6.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_7.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_8.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_9.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_10.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_11.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_12.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_13.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_14.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_15.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_16.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_17.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_18.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_19.png",
            "https://cdn.example/assets/fbcoverpage/christmas/christmas_20.png",
    };
    public final String[] creativeUrls = {
            "https://cdn.example/assets/fbcoverpage/creative/creative_5.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_6.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_7.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_8.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_9.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_10.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_11.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_12.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_13.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_14.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_15.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_16.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_17.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_18.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_19.png",
            "https://cdn.example/assets/fbcoverpage/creative/creative_20.png",
    };
    public final String[] farmerUrls = {
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_5.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_6.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_7.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_8.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_9.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_10.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_11.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_12.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_13.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_14.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_15.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_16.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_17.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_18.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_19.png",
            "https://cdn.example/assets/fbcoverpage/farmer/farmer_20.png",
    };
    public final String[] flowerUrls = {
            "https://cdn.example/assets/fbcoverpage/flower/flower_5.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_6.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_7.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_8.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_9.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_10.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_11.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_12.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_13.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_14.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_15.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_16.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_17.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_18.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_19.png",
            "https://cdn.example/assets/fbcoverpage/flower/flower_20.png",

    };
    public final String[] friendsUrls = {
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_5.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_6.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_7.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_8.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_9.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_10.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_11.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_12.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_13.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_14.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_15.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_16.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_17.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_18.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_19.png",
            "https://cdn.example/assets/fbcoverpage/friendship/friendship_20.png",

    };
    public final String[] indiaUrls = {
            "https://cdn.example/assets/fbcoverpage/india/india_5.png",
            "https://cdn.example/assets/fbcoverpage/india/india_6.png",
            "https://cdn.example/assets/fbcoverpage/india/india_7.png",
            "https://cdn.example/assets/fbcoverpage/india/india_8.png",
            "https://cdn.example/assets/fbcoverpage/india/india_9.png",
            "https://cdn.example/assets/fbcoverpage/india/india_10.png",
            "https://cdn.example/assets/fbcoverpage/india/india_11.png",
            "https://cdn.example/assets/fbcoverpage/india/india_12.png",
            "https://cdn.example/assets/fbcoverpage/india/india_13.png",
            "https://cdn.example/assets/fbcoverpage/india/india_14.png",
            "https://cdn.example/assets/fbcoverpage/india/india_15.png",
            "https://cdn.example/assets/fbcoverpage/india/india_16.png",
            "https://cdn.example/assets/fbcoverpage/india/india_17.png",
            "https://cdn.example/assets/fbcoverpage/india/india_18.png",
            "https://cdn.example/assets/fbcoverpage/india/india_19.png",
            "https://cdn.example/assets/fbcoverpage/india/india_20.png",

    };
    public final String[] loveUrls = {
            "https://cdn.example/assets/fbcoverpage/love/love_5.png",
            "https://cdn.example/assets/fbcoverpage/love/love_6.png",
            "https://cdn.example/assets/fbcoverpage/love/love_7.png",
            "https://cdn.example/assets/fbcoverpage/love/love_8.png",
            "https://cdn.example/assets/fbcoverpage/love/love_9.png",
            "https://cdn.example/assets/fbcoverpage/love/love_10.png",
            "https://cdn.example/assets/fbcoverpage/love/love_11.png",
            "https://cdn.example/assets/fbcoverpage/love/love_12.png",
            "https://cdn.example/assets/fbcoverpage/love/love_13.png",
            "https://cdn.example/assets/fbcoverpage/love/love_14.png",
            "https://cdn.example/assets/fbcoverpage/love/love_15.png",
            "https://cdn.example/assets/fbcoverpage/love/love_16.png",
            "https://cdn.example/assets/fbcoverpage/love/love_17.png",
            "https://cdn.example/assets/fbcoverpage/love/love_18.png",
            "https://cdn.example/assets/fbcoverpage/love/love_19.png",
            "https://cdn.example/assets/fbcoverpage/love/love_20.png",

    };
    public final String[] natureUrls = {
            "https://cdn.example/assets/fbcoverpage/nature/nature_5.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_6.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_7.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_8.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_9.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_10.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_11.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_12.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_13.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_14.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_15.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_16.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_17.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_18.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_19.png",
            "https://cdn.example/assets/fbcoverpage/nature/nature_20.png",

    };
    /**
     * The chosen category's bundled icons. Their count is the index where saved frames begin in
     * displayItems.
     */
    Integer frameIcons[];
    /**
     * The chosen category's full URL list, which loadDownloadedFrames filters against the folder
     * contents.
     */
    private String[] sourceUrls;
    /**
     * URLs not yet saved locally, in source order. The download tap indexes into this list, so its
     * order must match the order of the pending rows in the grid.
     */
    ArrayList<String> frameUrls;
    private RecyclerView frameGrid;
    /**
     * Holds the same URLs as frameUrls. These are the entries appended to displayItems after the
     * saved files.
     */
    private ArrayList<String> undownloadedUrls;
    /**
     * How many of the two ad slots fall among the ready rows, from 0 to 2. It is added into
     * downloadBoundary.
     */
    private int adCount;
    public int outputSize;
    /**
     * Backing list of the grid. It mixes Integer drawable ids, String file paths, String URLs,
     * NativeAd objects, and null or -1 placeholders for ad slots.
     */
    private ArrayList<Object> displayItems = new ArrayList<>();
    /**
     * Full paths of the files ending in jpg or png found in the category folder.
     */
    private ArrayList<String> localFramePaths = new ArrayList<>();
    /**
     * Indices of the two full-width ad rows; 15 is counted after the slot at 6 has been inserted.
     * The checks for 20 and 22 rows assume these two slots plus 4 icons and 16 URLs.
     */
    int adPosition1 = 6, adPosition2 = 15;
    /**
     * Picture picked in GalleryActivity, forwarded to CropImage.
     */
    private Uri selectedImageUri;
    private AdManager adManager;
    /**
     * View of the ad bound most recently; each ad bind overwrites it.
     */
    private NativeAdView nativeAdView;
    /**
     * Starts as the AdManager's cached ad when refreshFrameList runs, then each ad bind overwrites
     * it. getItemViewType branches on whether it is null.
     */
    private NativeAd nativeAd;
    /**
     * Full width, 250 dp tall, with 30 px margins on each side. The same instance is applied to
     * every ad container.
     */
    private RelativeLayout.LayoutParams adLayoutParams;
    /**
     * Every ad delivered to placeNativeAd while the screen is alive, kept so onDestroy can destroy
     * them.
     */
    private final ArrayList<NativeAd> loadedNativeAds = new ArrayList<>();
    /**
     * Screen size used to make each frame cell half the screen width.
     */
    private DisplayMetrics screenMetrics;
    /**
     * Replaced on each refreshFrameList. The span lookup and the ad callbacks call whichever
     * instance is current at that moment.
     */
    private FrameAdapter frameAdapter;

    //Convert DpToPx
    public int dpToPx(float dp, Context context) {
        // Scales dp by densityDpi over the 160 dpi baseline, then truncates. For example, 250 dp
        // on a 480 dpi screen is 250 × 3 = 750 px.
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns true only when there is an active network and it reports itself connected. The
     * download tap uses this check, while the ad logic uses NetworkUtils.
     */
    final boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    // Place ad in position
    private void placeNativeAd(int position, NativeAd nativeAd) {
        // Runs as the callback of loadNativeAd, possibly after the list has been rebuilt. Any
        // exception from the set below, such as a position past the current list, is caught and
        // printed; by then the ad is already in loadedNativeAds.
        try {
            // Check if the activity is finishing or destroyed before showing the ad.
            boolean isDestroyed = isDestroyed();
            // if the activity is not fine to place ads,
            // then we will just destroy the ad and return.
            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // Otherwise, we will place the ad inside our RecyclerView.
            loadedNativeAds.add(nativeAd);
            // Replaces the slot's placeholder with the newest ad and redraws only that row, so the
            // other rows keep their state.
            displayItems.set(position, loadedNativeAds.get(loadedNativeAds.size() - 1));
            frameAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a slot with the AdManager's cached ad so it shows at once, until the fresh ad
     * requested through loadNativeAd replaces it. Does nothing when no ad is cached.
     */
    private void placeLoadedAd(int position) {
        if (nativeAd != null) {
            displayItems.set(position, nativeAd);
            frameAdapter.notifyItemChanged(position);
        }
    }

    //Check which frames already downloaded and which need to download
    private void loadDownloadedFrames() {
        // Starts empty, so an exception from the listing, like a null listing of a folder that is
        // missing or unreadable, falls through to the branch that treats every URL as pending.
        String savedFrameNames[] = new String[0];
        // Lists only .png names, the format ImageDownloadTask writes.
        try {
            savedFrameNames = new File(currentDirPath).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".png");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-empty listing keeps only the URLs that have no matching file. An empty or null
        // listing leaves every URL pending.
        if (savedFrameNames != null && savedFrameNames.length != 0) {
            boolean flag = false;
            // For each URL, scans all saved names. The flag marks a match and is reset after each
            // URL, so the next URL starts unmatched.
            for (int i = 0; i < sourceUrls.length; i++) {
                String url = sourceUrls[i];
                for (String frame : savedFrameNames) {
                    String[] tokens = url.split("/");
                    // Splitting a URL of the shown form on "/" gives "https:", an empty string,
                    // the host and then four path segments, so index 6 is the file name, for
                    // example design_5.png. A URL with a different path depth would compare a
                    // different segment.
                    String frameName = tokens[6];
                    if (frameName.equals(frame)) {
                        flag = true;
                        break;
                    }
                }
                // Unmatched URLs are added to both lists, keeping source order.
                if (!flag) {
                    frameUrls.add(url);
                    undownloadedUrls.add(url);
                } else {
                    flag = false;
                }
            }
        } else {
            // Every URL is pending, including when the folder listing failed.
            Collections.addAll(frameUrls, sourceUrls);
            Collections.addAll(undownloadedUrls, sourceUrls);
        }
    }

    /**
     * Hands the picked picture, frame index and category to CropImage with a 16:9 aspect and
     * "tell" set to 6, then finishes this screen. Any failure while building or starting the
     * intent is printed, and the grid stays open.
     */
    private void openCropper() {
        try {
            Intent intent = new Intent(getApplicationContext(), CropImage.class);
            intent.putExtra("save_path", selectedImageUri);
            intent.putExtra("frame_icon_position", frameIconPosition);
            intent.putExtra("boarders_category1", borderType);
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 9);
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
            intent.putExtra("tell", 6);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the app-wide ads manager for a fresh native ad. The callback captures the slot position
     * and passes the ad to placeNativeAd, so two calls request two separate ads.
     */
    private void loadNativeAd(int position) {
        try {
            ProfilePicMakerApplication.getInstance().getAdsManager().loadNativeAd
                    (BorderFramesForCoverPagesDownloadActivity.this.getString(R.string.native_ad_unit),
                            ad -> placeNativeAd(position, ad));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends full paths to localFramePaths in the folder's listing order, which File.list does
     * not sort. A name passes when it ends in jpg or png, even without a dot.
     */
    public void scanLocalFrames(String path) {
        try {
            currentDir = new File(path);
            // If the path is not a directory, frameFiles keeps its earlier value. The first time
            // that value is null, so the length check throws, the exception is printed and nothing
            // is added.
            if (currentDir.isDirectory()) {
                frameFiles = currentDir.listFiles();
            }
            if (frameFiles.length != 0) {
                for (String frame : currentDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith("jpg") || name.endsWith("png");
                    }
                })) {
                    localFramePaths.add(path + "/" + frame);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole grid. It clears all four lists first, so repeated calls never duplicate
     * entries. Example with 2 saved files and a cached ad: rows 0–3 are icons, 4–5 are files, 6 is
     * an ad, 7–14 are URLs, 15 is an ad and 16–21 are URLs.
     */
    public void refreshFrameList() {
        frameUrls.clear();
        displayItems.clear();
        localFramePaths.clear();
        undownloadedUrls.clear();
        // The cached ad is read before building, because the slot insertion below and the
        // adapter's view types both depend on whether it is null.
        adManager = ProfilePicMakerApplication.getInstance().getAdsManager().getAdManager();
        if (adManager != null) {
            nativeAd = adManager.getNativeAd();
        }
        if (currentDirPath != null) {
            scanLocalFrames(currentDirPath);
        }
        loadDownloadedFrames();
        // This order fixes the index ranges the adapter relies on: icons, then saved files, then
        // pending URLs.
        Collections.addAll(displayItems, frameIcons);
        displayItems.addAll(localFramePaths);
        displayItems.addAll(undownloadedUrls);
        frameAdapter = new FrameAdapter(getApplicationContext());
        // With a cached ad, the slots start as -1, get the cached ad at once, and new ads are
        // requested to replace it. Online without a cache, the slots start as null until an ad
        // arrives. Offline without a cache, no slots are added and the grid keeps 20 rows.
        if (nativeAd != null) {
            // The slot at 6 is inserted first, so the second insert lands at final index 15 rather
            // than shifting to 16.
            displayItems.add(adPosition1, -1);
            displayItems.add(adPosition2, -1);
            placeLoadedAd(adPosition1);
            placeLoadedAd(adPosition2);
            loadNativeAd(adPosition1); // load a new ad
            loadNativeAd(adPosition2); // load a new ad
        } else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            displayItems.add(adPosition1, null);
            displayItems.add(adPosition2, null);
            loadNativeAd(adPosition1); // load a native ad
            loadNativeAd(adPosition2); // load a new ad
        }
        // Counts how many slots sit inside the ready range. With 4 icons, up to 2 saved files end
        // by index 5, before the slot at 6. With 3 to 10 files the slot at 6 is covered, but the
        // ready rows end by index 14. With more than 10 files both slots are covered.
        if (nativeAd != null) {
            if (localFramePaths.size() <= 2) {
                adCount = 0;
            } else if (localFramePaths.size() <= 10) {
                adCount = 1;
            } else {
                adCount = 2;
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                if (localFramePaths.size() <= 2) {
                    adCount = 0;
                } else if (localFramePaths.size() <= 10) {
                    adCount = 1;
                } else {
                    adCount = 2;
                }
            } else {
                adCount = 0;
            }
        }
        frameGrid.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        // Two columns: frame rows take one column each and ad rows span both.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getItemViewType only returns 0 or 1, so the -1 branch is not reached.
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
        frameGrid.setLayoutManager(gridLayoutManager);
        frameGrid.setAdapter(frameAdapter);
        frameAdapter.notifyDataSetChanged();
    }

    /**
     * Request 1 is the GalleryActivity pick started by a tap on a ready frame. Other requests, a
     * cancelled result or a null intent are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The picked image arrives as a URI string under "img_uri".
            String imageLoc = data.getExtras().getString("img_uri");
            selectedImageUri = Uri.parse(imageLoc);
            openCropper();
        }
    }

    /**
     * Destroys the native ads this screen loaded, except the one the AdManager still keeps for
     * other screens.
     */
    @Override
    protected void onDestroy() {
        for (NativeAd ad : loadedNativeAds) {
            if (ad != adManager.getNativeAd()) {
                ad.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Any exception from the default back handling is printed instead of propagating.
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
     * The order of setup matters. The views are found first, then the category switch sets
     * sourceUrls, currentDirPath and frameIcons, which refreshFrameList needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.downloadactivity1);
        // Built once here and shared by every ad container the adapter binds.
        adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(250, getApplicationContext()));
        adLayoutParams.setMargins(30, 30, 30, 30);

        frameGrid = findViewById(R.id.oneframe);
        TextView frameType = findViewById(R.id.text);
        designPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/" +
                ".designforcoverphoto/";
        birthdayPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforcoverphoto/";
        christmasPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforcoverphoto/";
        creativePath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforcoverphoto/";
        farmerPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforcoverphoto/";
        flowerPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforcoverphoto/";
        friendsPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforcoverphoto/";
        indiaPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforcoverphoto/";
        lovePath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforcoverphoto/";
        naturePath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforcoverphoto/";
        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
        Bundle bundle = getIntent().getExtras();
        FrameLayout backFrameLay = findViewById(R.id.back_frame_lay);
        if (bundle != null) {
            borderType = bundle.getInt("bordertype");
        }
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Clearing "newFrame" on every open means the badge only appears for downloads made during
        // this visit.
        prefsEditor.putBoolean("newFrame", false);
        prefsEditor.apply();
        frameUrls = new ArrayList<>();
        undownloadedUrls = new ArrayList<>();
        screenMetrics = getResources().getDisplayMetrics();
        int width = screenMetrics.widthPixels;
        int height = screenMetrics.heightPixels;
        // Before Lollipop, the spinner drawable is mutated and tinted with the theme colour; later
        // versions rely on the dialog style alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("" + "Downloading .....");
            // The dialog cannot be cancelled by the user; only onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            ProgressBar progressBar = new ProgressBar(this);
            Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.theme_color), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(drawable);
        } else {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle2);
            progressDialog.setMessage("" + "Downloading .....");
            progressDialog.setCancelable(false);
        }

        // Each case sets the title, label, URL list, folder and icons for one category, and
        // creates the folder if it is missing so later listings and downloads have a target.
        switch (borderType) {
            case 0:
                frameType.setText("Abstract Frames");
                frameCategory = "Abstract";
                try {
                    sourceUrls = abstractUrls;
                    currentDirPath = designPath;
                    currentDir = new File(currentDirPath);
                    frameIcons = abstractIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                frameType.setText("Birthday Frames");
                frameCategory = "Birthday";
                try {
                    sourceUrls = birthdayUrls;
                    currentDirPath = birthdayPath;
                    currentDir = new File(currentDirPath);
                    frameIcons = birthdayIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                frameType.setText("Christmas Frames");
                frameCategory = "Christmas";
                try {
                    currentDirPath = christmasPath;
                    sourceUrls = christmasUrls;
                    currentDir = new File(currentDirPath);
                    frameIcons = christmasIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                frameType.setText("Creative Frames");
                frameCategory = "Creative";
                try {
                    sourceUrls = creativeUrls;
                    currentDirPath = creativePath;
                    currentDir = new File(currentDirPath);
                    frameIcons = creativeIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                frameType.setText("Farmer Frames");
                frameCategory = "Farmer";
                try {
                    sourceUrls = farmerUrls;
                    currentDirPath = farmerPath;
                    currentDir = new File(currentDirPath);
                    frameIcons = farmerIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                frameType.setText("Flower Frames");
                frameCategory = "Flower";
                try {
                    sourceUrls = flowerUrls;
                    currentDirPath = flowerPath;
                    currentDir = new File(currentDirPath);
                    frameIcons = flowerIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                frameType.setText("Friends Frames");
                frameCategory = "Friends";
                try {
                    sourceUrls = friendsUrls;
                    currentDirPath = friendsPath;
                    currentDir = new File(currentDirPath);
                    frameIcons = friendsIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                frameType.setText("India Frames");
                frameCategory = "India";
                try {
                    sourceUrls = indiaUrls;
                    currentDirPath = indiaPath;
                    currentDir = new File(currentDirPath);
                    frameIcons = indiaIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                frameType.setText("Love Frames");
                frameCategory = "Love";
                try {
                    sourceUrls = loveUrls;
                    currentDirPath = lovePath;
                    currentDir = new File(currentDirPath);
                    frameIcons = loveIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                frameType.setText("Nature Frames");
                frameCategory = "Nature";
                try {
                    sourceUrls = natureUrls;
                    currentDirPath = naturePath;
                    currentDir = new File(currentDirPath);
                    frameIcons = natureIcons;
                    if (!currentDir.exists()) {
                        currentDir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Builds the grid only after the category fields above have been set.
        refreshFrameList();
        backFrameLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Downloads one frame and saves it as a PNG, named after the URL's last segment, in the
     * category folder. On success it rebuilds the grid, and the frame moves from pending to ready
     * because loadDownloadedFrames now finds its file.
     */
    @SuppressLint("StaticFieldLeak")
    class ImageDownloadTask extends AsyncTask<String, String, Bitmap> {

        /**
         * The downloadBoundary at tap time, used afterwards to scroll the rebuilt grid.
         */
        int position;
        /**
         * The tapped cell, which receives the bitmap directly before the rebuild.
         */
        ImageView imageView;
        private String imageUrl;

        ImageDownloadTask(String url, ImageView imageView, int position) {
            this.imageUrl = url;
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        /**
         * Decodes the whole stream into a bitmap, then replaces any file of the same name. Any
         * exception, including compress on a null bitmap after a failed decode, sets the failure
         * flag and deletes the partial file. The output stream is closed in finally.
         */
        @Override
        protected Bitmap doInBackground(final String... args) {
            FileOutputStream out = null;
            File file = null;
            try {
                InputStream is = new URL(imageUrl).openStream();
                downloadedBitmap = BitmapFactory.decodeStream(is);
                is.close();
                File dir = new File(currentDirPath);
                dir.mkdirs();
                // The name is the text after the last "/", matching the name loadDownloadedFrames
                // later compares.
                file = new File(dir, imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
                if (file.exists()) {
                    file.delete();
                }
                out = new FileOutputStream(file);
                downloadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                downloadFailed = true;
                if (file != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return downloadedBitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // Runs on the main thread. The dialog is dismissed on both outcomes; a failure only
            // shows a toast and leaves the grid unchanged.
            progressDialog.dismiss();
            if (!downloadFailed) {
                imageView.setImageBitmap(downloadedBitmap);
                // Sets the flag so the adapter badges the last ready row after the rebuild.
                prefsEditor.putBoolean("newFrame", true);
                prefsEditor.apply();

                refreshFrameList();
                // Scrolls to the row just before the old boundary, near the end of the ready
                // range.
                frameGrid.scrollToPosition(position - 1);
                frameAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "Network disconnected,Please try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog and clears the shared failure flag before the background work
            // starts.
            super.onPreExecute();
            progressDialog.show();
            downloadFailed = false;
        }

    }

    /**
     * Binds displayItems to the grid with two view types: 1 for full-width ad slots and 0 for
     * frames. It reads the activity's lists and counters directly, so it must be notified or
     * replaced whenever refreshFrameList changes them.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Recomputed on every frame bind as icons + saved files + adCount. Rows below it are ready
         * and rows at or above it are pending. For example, 5 saved files with slots gives 4 + 5 +
         * 1 = 10.
         */
        int downloadBoundary;
        private Context context;

        FrameAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }

        /**
         * With a cached ad, rows 6 and 15 are ad rows whatever the slot holds. Offline without
         * one, every row is a frame row.
         */
        @Override
        public int getItemViewType(int position) {
            if (nativeAd != null) {
                return position == adPosition1 || position == adPosition2 ? 1 : 0;
            } else {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // Adds the two ad slots when the list was built without ads (still 20 items)
                    // and the device is now online. The list must not change while the grid asks
                    // for view types, so the slots are inserted after this pass, with adCount
                    // counted as in refreshFrameList; until then the rows keep their frame type.
                    if (getItemCount() == 20) {
                        frameGrid.post(() -> {
                            if (getItemCount() == 20) {
                                displayItems.add(adPosition1, null);
                                displayItems.add(adPosition2, null);
                                adCount = localFramePaths.size() <= 2 ? 0 : localFramePaths.size() <= 10 ? 1 : 2;
                                frameAdapter.notifyDataSetChanged();
                                loadNativeAd(adPosition1); // load a native ad
                                loadNativeAd(adPosition2); // load a new ad
                            }
                        });
                        return 0;
                    }
                    return position == adPosition1 || position == adPosition2 ? 1 : 0;
                } else {
                    return 0;
                }
            }
        }

        @Override
        @SuppressLint("RecyclerView")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Dispatches on the same view type that onCreateViewHolder used, so each holder's cast
            // matches its layout.
            switch (getItemViewType(position)) {
                case 1:
                    try {
                        AdViewHolder adHolder = (AdViewHolder) holder;
                        View frameLayout = getLayoutInflater().inflate(
                                R.layout.ad_unified, null);
                        nativeAdView = frameLayout.findViewById(R.id.ad);
                        try {
                            // The slot's contents go into the shared nativeAd field. A null slot
                            // sets the field to null and shows nothing. A -1 placeholder throws
                            // ClassCastException, which is caught, leaving the previous ad in the
                            // field to be shown.
                            nativeAd = (NativeAd) displayItems.get(position);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        if (nativeAd != null) {
                            try {
                                ProfilePicMakerApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, nativeAdView, false);
                                // Clears the recycled container before adding the newly inflated
                                // ad view, so a reused holder never shows two ads.
                                adHolder.adContainer.removeAllViews();
                                if (frameLayout.getParent() != null) {
                                    ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                                }
                                adHolder.adContainer.addView(frameLayout);
                                adHolder.adContainer.setLayoutParams(adLayoutParams);
                                adHolder.adContainer.invalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                default:
                    FrameViewHolder viewHolder = (FrameViewHolder) holder;
                    downloadBoundary = frameIcons.length + localFramePaths.size() + adCount;
                    try {
                        // Glide accepts each entry type: a drawable id, a file path or a URL.
                        // Pending URLs are previewed straight from the network, with a tenth-size
                        // thumbnail shown first.
                        Glide.with(BorderFramesForCoverPagesDownloadActivity.this).load(displayItems.get(position))
                                .animate(R.anim.zoomin_recycle).thumbnail(0.1f)
                                .placeholder(R.drawable.loading).centerCrop().into(viewHolder.frameImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "error", e);
                    }
                    // Ready rows hide the download card. The badge goes only on the last ready
                    // row, boundary − 1, and only while "newFrame" is true; that row is loaded
                    // again without the placeholder.
                    if (position < downloadBoundary) {
                        boolean showNewBadge = prefs.getBoolean("newFrame", false);
                        viewHolder.downloadCard.setVisibility(View.GONE);
                        viewHolder.newBadge.setVisibility(View.GONE);
                        if (showNewBadge && position == (downloadBoundary - 1)) {
                            viewHolder.newBadge.setVisibility(View.VISIBLE);
                            Glide.with(BorderFramesForCoverPagesDownloadActivity.this).load(displayItems.get(position))
                                    .animate(R.anim.zoomin_recycle).thumbnail(0.1f).into(viewHolder.frameImage);
                        } else {
                            viewHolder.newBadge.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.newBadge.setVisibility(View.GONE);
                        // Pending rows show the download card instead of the badge.
                        viewHolder.downloadCard.setVisibility(View.VISIBLE);
                    }
                    try {
                        // The number is 1-based, so row 0 of the first category reads "Abstract
                        // cover frame 1". Ad slots before a row are included in its number.
                        setFrameDescription(position + 1, viewHolder.frameImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The handler captures the bound position, which the lint suppression above
                    // permits, and acts only when the press animation ends.
                    viewHolder.frameImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            v.startAnimation(clickAnimation);
                            clickAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // A ready frame clears the badge flag, converts its grid row
                                    // into a frame index without ad slots, and asks
                                    // GalleryActivity for a picture with request 1, which
                                    // onActivityResult answers.
                                    if (position < downloadBoundary) {
                                        viewHolder.newBadge.setVisibility(View.GONE);
                                        prefsEditor.putBoolean("newFrame", false);
                                        prefsEditor.apply();
                                        // Skip the ad slots placed before this position
                                        if (getItemCount() == 22) {
                                            if (position < adPosition1) {
                                                frameIconPosition = position;
                                            } else if (position < adPosition2) {
                                                frameIconPosition = position - 1;
                                            } else {
                                                frameIconPosition = position - 2;
                                            }
                                        } else {
                                            frameIconPosition = position;
                                        }
                                        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                                        intent.putExtra("from", "cover_page_download");
                                        startActivityForResult(intent, 1);
                                    } else {
                                        // A pending frame needs a connected network; offline taps
                                        // only show a toast.
                                        if (isNetworkConnected(BorderFramesForCoverPagesDownloadActivity.this)) {
                                            prefsEditor.putBoolean("newFrame", false);
                                            prefsEditor.apply();
                                            // Here frameIconPosition holds the number of ad slots before this position
                                            if (getItemCount() == 22) {
                                                if (position < adPosition1) {
                                                    frameIconPosition = 0;
                                                } else if (position < adPosition2) {
                                                    frameIconPosition = 1;
                                                } else {
                                                    frameIconPosition = 2;
                                                }
                                            } else {
                                                frameIconPosition = 0;
                                            }
                                            try {
                                                // Index into frameUrls: the row minus the icons, the
                                                // saved files and the ad slots before it. The
                                                // current boundary is passed along for the
                                                // post-download scroll.
                                                new ImageDownloadTask(frameUrls.get(position - frameIcons.length
                                                        - localFramePaths.size() - frameIconPosition),
                                                        viewHolder.frameImage, downloadBoundary).execute();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Network not Connected", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    });
                    break;
            }
        }

        /**
         * Ad rows inflate their layout without a parent. Frame rows get a fixed size: half the
         * screen width, with height set to 151/260 of that width. On a 1080 px wide screen a cell
         * is 540 × 313, since 81540 / 260 truncates to 313.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            RecyclerView.ViewHolder viewHolder;
            int width = (screenMetrics.widthPixels / 2);
            int height = ((width * 151) / 260);

            switch (viewType) {
                case 1:
                    View adView = inflater.inflate(
                            R.layout.grid_ad_view1, null);
                    viewHolder = new AdViewHolder(adView);
                    break;
                case 0:
                default:
                    View view = inflater.inflate(R.layout.recyclerview_row, parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(width, height));
                    viewHolder = new FrameViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        /**
         * Sets the accessibility label from the category and the 1-based number it is given.
         */
        private void setFrameDescription(int position, ImageView imageView) {
            imageView.setContentDescription(frameCategory + " cover frame " + position);
        }

        /**
         * Holds a frame cell's image, its "new" corner badge, and the card shown on frames still
         * to download.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameImage;
            LinearLayout newBadge;
            private CardView downloadCard;

            FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = itemView.findViewById(R.id.iv);
                downloadCard = itemView.findViewById(R.id.downloadImage);
                newBadge = itemView.findViewById(R.id.cornerNew);

            }
        }

        /**
         * Holds the container into which each bind places a newly inflated ad view.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {

            private FrameLayout adContainer;

            AdViewHolder(View view) {
                super(view);
                adContainer = view.findViewById(R.id.popup_adplaceholder);

            }
        }
    }
}
