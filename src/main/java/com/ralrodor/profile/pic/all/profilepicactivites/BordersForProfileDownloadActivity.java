/*
 * Shows a two-column grid of profile border frames: the bundled drawables first, then the .png and
 * .jpg files already saved in the borders folder, then the URLs of remote frames that are not
 * saved yet. When a preloaded native ad exists or the network is up, six slots at 8, 17, 26, 35,
 * 44 and 53 are inserted and filled by ads as they arrive. Tapping a bundled or saved cell opens
 * the gallery for result, and the returned image goes to the cropper along with selectedFrame.
 * Tapping a remote cell runs FrameDownloadTask, which saves the PNG, sets the "newFrame"
 * preference and calls refreshGrid again. onCreate must set downloadDir, remoteUrls, bundledFrames
 * and recyclerView before the first refreshGrid, which rebuilds gridItems, downloadedPaths,
 * pendingFrameUrls and adCount from scratch.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import ads.AdManager;
import com.bumptech.glide.Glide;

public class BordersForProfileDownloadActivity extends Activity {

    /**
     * Sent to the cropper as "frame_icon_position". ClickAnimationListener sets it to the frame
     * index for a bundled or saved cell, but to the count of ad slots before the cell for a remote
     * one.
     */
    int selectedFrame;
    /**
     * Its widthPixels sets the cell width to half the screen.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Sent to the cropper as both outputX and outputY.
     */
    public int outputSize;
    /**
     * Writes the "newFrame" flag in the "MyPref" preferences.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    /**
     * Played on every tap; FrameClickListener replaces its listener each time, so only the latest
     * tap's ClickAnimationListener runs.
     */
    Animation buttonAnim;
    /**
     * Remote URLs not yet saved, in grid order. ClickAnimationListener turns a grid position into
     * an index into this list.
     */
    ArrayList<String> pendingFrameUrls;
    /**
     * Drawable ids shown first in the grid; their count is subtracted in the download index and
     * added into totalCount.
     */
    Integer[] bundledFrames;
    /**
     * Holds every file in downloadDir, not only images.
     */
    File[] localFiles;
    /**
     * Read from the "bordertype" extra and forwarded to the cropper as "boarders_category".
     */
    private int borderType;
    private String[] remoteUrls;
    /**
     * Folder that is scanned for saved frames and that downloads are written into.
     */
    private String downloadDir;
    private String boardersDir;
    private String title;
    private File frameDirFile = null;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Reset in onPreExecute, set on the background thread in doInBackground and read in
     * onPostExecute.
     */
    private boolean downloadFailed = false;
    /**
     * Holds the same URLs as pendingFrameUrls; this copy is what refreshGrid appends to gridItems.
     */
    private ArrayList<String> frameUris;
    /**
     * Image picked in the gallery, passed to the cropper as "save_path".
     */
    private Uri savedImageUri;
    /**
     * Written on the background thread by FrameDownloadTask and shown in onPostExecute.
     */
    private Bitmap downloadedBitmap;
    private FrameAdapter adapter;
    /**
     * Full width and 250 dp tall, set on every ad container.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private final Integer[] boarderDrawables = new Integer[]{
            R.drawable.profile_boarder_12, R.drawable.profile_boarder_37, R.drawable.profile_boarder_30, R.drawable.profile_boarder_44
    };
    /**
     * The saved file keeps the name after the last slash, and collectMissingFrames reads that name as
     * split("/")[5]: "https:", "", host, "profilepicmaker", "roundframes",
     * "profile_boarder_1.png". A URL with a different number of path segments would never match
     * its saved file. With the 4 bundled frames, these 46 give a 50-item grid, or 56 with the six
     * ad slots.
     */
    private final String[] boarderUrls = new String[]{
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_1.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_2.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_3.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_4.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_5.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_6.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_7.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_8.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_9.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_10.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_11.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_12.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_13.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_14.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_15.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_16.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_17.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_18.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_19.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_20.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_21.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_22.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_23.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_24.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_25.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_26.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_27.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_28.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_29.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_30.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_31.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_32.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_33.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_34.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_35.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_36.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_37.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_38.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_39.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_40.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_41.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_42.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_43.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_44.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_45.png",
            "https://storage.googleapis.com/profilepicmaker/roundframes/profile_boarder_46.png"
    };
    /**
     * How many ad slots fall among the bundled and saved cells. It is added into the adapter's
     * totalCount, which splits tappable saved cells from download cells.
     */
    private int adCount;
    private NativeAdView nativeAdView;
    /**
     * Ad preloaded by the ad manager; when it is non-null, getItemViewType marks the slots without
     * checking the network. onBindViewHolder also overwrites it with the ad of the slot being
     * bound, which can be null.
     */
    private NativeAd nativeAd;
    /**
     * Keeps every ad placed by onAdLoaded.
     */
    private final ArrayList<NativeAd> loadedAds = new ArrayList<>();

    /**
     * Mixed grid content: Integer drawable ids, String file paths, String URLs, and NativeAd or
     * null at ad slots.
     */
    private ArrayList<Object> gridItems = new ArrayList<>();
    /**
     * Full paths of saved images, filled by scanDirectory.
     */
    ArrayList<String> downloadedPaths = new ArrayList<>();
    private AdManager adHelper;

    /**
     * True only when an active network exists and reports itself connected; checked before a
     * download starts.
     */
    final boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();

    }

    /**
     * Runs when the ad requested for a slot arrives. If the activity is finishing, destroyed or
     * being recreated, the ad is destroyed and not placed. Otherwise it replaces whatever is
     * at position; if the grid was rebuilt shorter than that slot, set throws and the error is
     * only logged.
     */
    private void onAdLoaded(int position, NativeAd loadedAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                loadedAd.destroy();

            } else {
                loadedAds.add(loadedAd);
                gridItems.set(position, loadedAds.get(loadedAds.size() - 1));
                adapter.notifyItemChanged(position);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the preloaded ad in a slot at once; requestNativeAd may later replace it with a fresh
     * ad. Does nothing when no ad was preloaded.
     */
    private void placeNativeAd(int pos) {
        if (nativeAd != null) {
            gridItems.set(pos, nativeAd);
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Adds to pendingFrameUrls and frameUris every remote URL whose file name is not among the .png
     * files in downloadDir, keeping the order of remoteUrls.
     */
    private void collectMissingFrames() {
        // If listing throws, this empty array makes every URL count as missing.
        String[] downloadedFrames = new String[0];
        try {
            File file = new File(downloadDir);
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".png");
                }
            };
            downloadedFrames = file.list(filenameFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean in;
        if (downloadedFrames.length != 0) {
            // Only remote frames whose file is not saved yet are listed
            in = false;
            for (int i = 0; i < remoteUrls.length; i++) {
                String path = remoteUrls[i];
                for (String downloadedFrame : downloadedFrames) {
                    String frameName = path.split("/")[5];
                    if (frameName.equals(downloadedFrame)) {
                        in = true;
                        break;
                    }
                }
                // in is reset in the else branch, so each URL starts unmatched. Example: with
                // profile_boarder_1.png and profile_boarder_3.png saved, the pending list becomes
                // URLs 2, 4, 5 … 46, which is 44 entries.
                if (!in) {

                    pendingFrameUrls.add(path);
                    frameUris.add(path);

                } else {
                    in = false;
                }
            }
            // Skips the copy-all below, which only runs when no PNG is saved.
            return;
        }
        Collections.addAll(pendingFrameUrls, remoteUrls);
        Collections.addAll(frameUris, remoteUrls);

    }

    /**
     * Starts the cropper for a square crop of the picked image, with the chosen frame and
     * category, then finish() removes this screen.
     */
    private void openCropper() {
        try {
            Intent croppingIntent = new Intent(getApplicationContext(), CropImage.class);
            croppingIntent.putExtra("save_path", savedImageUri);
            croppingIntent.putExtra("frame_icon_position", selectedFrame);
            croppingIntent.putExtra("boarders_category", borderType);
            croppingIntent.putExtra("scale", true);
            croppingIntent.putExtra("aspectX", 1);
            croppingIntent.putExtra("aspectY", 1);
            croppingIntent.putExtra("outputX", outputSize);
            croppingIntent.putExtra("outputY", outputSize);
            croppingIntent.putExtra("tell", 7);
            startActivity(croppingIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lambda keeps pos, so a loaded ad always goes to the slot it was requested for, even if
     * the grid has been rebuilt since.
     */
    private void requestNativeAd(int pos) {
        try {
            ProfilePicMakerApplication.getInstance().getAdsManager().loadNativeAd(
                    getString(R.string.native_ad_unit),
                    (loadedAd) -> onAdLoaded(pos, loadedAd)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by densityDpi / 160, so 250 dp at 480 dpi gives 250 × 3 = 750 px. The cast truncates
     * the fraction.
     */
    public int dpToPx(final float size, final Context context) {
        return (int) (size * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Appends to downloadedPaths the path of each name ending in "jpg" or "png" (no dot is
     * required). Names come in File.list order, which is unspecified. If the path is not a
     * directory, localFiles keeps its old value; if that is null, the length check throws, the
     * error is caught and nothing is added.
     */
    public void scanDirectory(String directoryName) {
        try {
            frameDirFile = new File(directoryName);
            if (frameDirFile.isDirectory()) {
                localFiles = frameDirFile.listFiles();
            }
            boolean isFileEmpty = localFiles.length == 0;
            if (!isFileEmpty) {
                FilenameFilter imageFilter;
                imageFilter = (dir, name) -> name.endsWith("jpg") || name.endsWith("png");
                String[] frameNames = frameDirFile.list(imageFilter);
                for (String name : frameNames) {
                    downloadedPaths.add(directoryName + "/" + name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable again after a download: it clears the four lists first, so nothing is added twice.
     * The grid is built as bundled frames, then saved paths, then pending URLs. Ad slots are added
     * next, then adCount, and then a new adapter and layout manager are attached.
     */
    public void refreshGrid() {
        try {
            pendingFrameUrls.clear();
            gridItems.clear();
            downloadedPaths.clear();
            frameUris.clear();
            // Picks up the current preloaded ad, if there is one, so each rebuild can show it at
            // once.
            adHelper = ProfilePicMakerApplication.getInstance().getAdsManager().getAdManager();
            if (adHelper != null) {
                nativeAd = adHelper.getNativeAd();
            }
            if(downloadDir!=null){
                scanDirectory(downloadDir);
            }

            collectMissingFrames();

            Collections.addAll(gridItems, bundledFrames);
            gridItems.addAll(downloadedPaths);
            gridItems.addAll(frameUris);
            int totalCount = gridItems.size();

            adapter = new FrameAdapter(getApplicationContext());
            try {
                // Native ads take fixed slots in the grid
                if (nativeAd != null) {
                    try {
                        // Indexes are added in ascending order so each one counts the earlier
                        // inserts, leaving eight frames between ads. With 50 items the list grows
                        // to 56. add(53) needs at least 53 items already; on a shorter list it
                        // throws, the exception is caught, and the slots added so far stay.
                        gridItems.add(8, null);
                        gridItems.add(17, null);
                        gridItems.add(26, null);
                        gridItems.add(35, null);
                        gridItems.add(44, null);
                        gridItems.add(53, null);
                        placeNativeAd(8);
                        placeNativeAd(17);
                        placeNativeAd(26);
                        placeNativeAd(35);
                        placeNativeAd(44);
                        placeNativeAd(53);
                        // Each slot also asks for its own ad, which replaces the preloaded one
                        // when it loads.
                        requestNativeAd(8);
                        requestNativeAd(17);
                        requestNativeAd(26);
                        requestNativeAd(35);
                        requestNativeAd(44);
                        requestNativeAd(53);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    try {
                        // With no preloaded ad, slots are added only when the network is up, and
                        // they stay null until onAdLoaded fills them.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            gridItems.add(8, null);
                            gridItems.add(17, null);
                            gridItems.add(26, null);
                            gridItems.add(35, null);
                            gridItems.add(44, null);
                            gridItems.add(53, null);
                            requestNativeAd(8);
                            requestNativeAd(17);
                            requestNativeAd(26);
                            requestNativeAd(35);
                            requestNativeAd(44);
                            requestNativeAd(53);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Counts the slots that fall within bundled plus saved cells. Example: 10 saved
                // frames give adCount 1 and totalCount 4 + 10 + 1 = 15, so positions 0 to 14 (slot
                // 8 included) are saved and 15 onward are downloads.
                if (nativeAd != null) {
                    if (downloadedPaths.size() <= 4) {
                        adCount = 0;
                    } else if (downloadedPaths.size() <= 12) {
                        adCount = 1;

                    } else if (downloadedPaths.size() <= 20) {
                        adCount = 2;

                    } else if (downloadedPaths.size() <= 28) {
                        adCount = 3;

                    } else if (downloadedPaths.size() <= 36) {
                        adCount = 4;

                    } else if (downloadedPaths.size() <= 44) {
                        adCount = 5;

                    } else {
                        adCount = 6;
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        if (downloadedPaths.size() <= 4) {
                            adCount = 0;
                        } else if (downloadedPaths.size() <= 12) {
                            adCount = 1;

                        } else if (downloadedPaths.size() <= 20) {
                            adCount = 2;

                        } else if (downloadedPaths.size() <= 28) {
                            adCount = 3;

                        } else if (downloadedPaths.size() <= 36) {
                            adCount = 4;

                        } else if (downloadedPaths.size() <= 44) {
                            adCount = 5;

                        } else {
                            adCount = 6;
                        }
                    } else {
                        // Offline with no preloaded ad, no slots were added, so none are counted.
                        adCount = 0;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            recyclerView.setHasFixedSize(true);
            // Two columns: a frame cell (type 0) takes one span and an ad slot (type 1) takes
            // both.
            GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    int viewType = adapter.getItemViewType(i);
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
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code 1 is the gallery started by ClickAnimationListener. Its "img_uri" string extra
     * becomes savedImageUri before the cropper opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    savedImageUri = Uri.parse(b.getString("img_uri"));
                    openCropper();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Reads the activity's gridItems directly. refreshGrid makes a new adapter each time it runs.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Lets the click listeners reach the activity's fields and start activities.
         */
        final BordersForProfileDownloadActivity activity = BordersForProfileDownloadActivity.this;
        private Context context;
        /**
         * The holder bound most recently.
         */
        FrameViewHolder holder;
        /**
         * Bundled count + saved count + adCount, recomputed on each frame bind. Positions below it
         * are bundled or saved; the rest are remote.
         */
        int totalCount;


        FrameAdapter(Context context) {

            this.context = context;
        }

        /**
         * Gives the image a content description made of the title and the 1-based position.
         */
        private void describeItem(int position, ImageView iv) {
            iv.setContentDescription(title + " boarder frame " + position);
        }

        @Override
        public int getItemCount() {
            return gridItems.size();
        }


        @Override
        public int getItemViewType(int position) {
            // 1 marks an ad slot and 0 a frame. Slots count only when a preloaded ad exists or the
            // network is up.
            int viewType = 0;
            if (nativeAd != null) {
                switch (position) {
                    case 8:
                    case 17:
                    case 26:
                    case 35:
                    case 44:
                    case 53:
                        viewType = 1;
                        break;
                }
            } else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // 50 items means no slots were inserted (4 bundled + 46 remote), which happens
                // when refreshGrid ran offline. Once the network is up, the slots are inserted
                // after this layout pass, which the list must not change under, their ads
                // requested and adCount counted as in refreshGrid.
                if (getItemCount() == 50) {
                    recyclerView.post(() -> {
                        if (gridItems.size() == 50) {
                            gridItems.add(8, null);
                            gridItems.add(17, null);
                            gridItems.add(26, null);
                            gridItems.add(35, null);
                            gridItems.add(44, null);
                            gridItems.add(53, null);
                            requestNativeAd(8);
                            requestNativeAd(17);
                            requestNativeAd(26);
                            requestNativeAd(35);
                            requestNativeAd(44);
                            requestNativeAd(53);
                            // 0 up to 4 saved frames, then one more for each further 8.
                            adCount = Math.min(6, (downloadedPaths.size() + 3) / 8);
                            notifyDataSetChanged();
                        }
                    });
                }
                switch (position) {
                    case 8:
                    case 17:
                    case 26:
                    case 35:
                    case 44:
                    case 53:
                        viewType = 1;
                        break;
                }
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            // Cells are square, with each side half the screen width.
            int cellWidth = displayMetrics.widthPixels / 2;
            int ratioHeight = cellWidth * 200 / 200;

            switch (viewType) {
                case 1:
                    // Ad cells are inflated with no parent; their size comes from itemLayoutParams
                    // at bind time.
                    view = inflater.inflate(R.layout.grid_ad_view1, null);
                    viewHolder = new AdViewHolder(view);
                    break;
                default:
                    view = inflater.inflate(R.layout.recyclerview_row, parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(cellWidth, ratioHeight));
                    viewHolder = new FrameViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
            int adType = viewHolder.getItemViewType();
            switch (adType) {
                case 1:
                    try {
                        AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                        // A new unified ad layout is inflated on each bind and swapped into the
                        // holder's container.
                        View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                        nativeAdView = (NativeAdView) adView.findViewById(R.id.ad);
                        try {
                            // A slot whose ad has not loaded is still null, so the branch below is
                            // skipped and the container is left as it is.
                            nativeAd = (NativeAd) gridItems.get(position);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }

                        if (nativeAd != null) {
                            try {
                                ProfilePicMakerApplication.getInstance().getAdsManager()
                                        .populateNativeAd(nativeAd, nativeAdView, false);
                                adViewHolder.adContainer.removeAllViews();
                                if (adView.getParent() != null) {
                                    ((ViewGroup) adView.getParent()).removeView(adView);
                                }
                                adViewHolder.adContainer.addView(adView);
                                adViewHolder.adContainer.setLayoutParams(itemLayoutParams);
                                adViewHolder.adContainer.invalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Kept on the adapter as well, for the most recent bind.
                    holder = (FrameViewHolder) viewHolder;
                    totalCount = bundledFrames.length + downloadedPaths.size() + adCount;
                    try {

                        // Glide loads the item as it is: a drawable id, a file path or a remote
                        // URL.
                        Glide.with(BordersForProfileDownloadActivity.this).
                                load(gridItems.get(position))
                                .animate(R.anim.zoomin_recycle)
                                .thumbnail(0.1f)
                                .placeholder(R.drawable.loading)
                                .dontAnimate()
                                .into(holder.image);
                    } catch (IllegalArgumentException exception) {
                        exception.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("TAG", "error", e);
                    }
                    // Bundled and saved cells hide the download card; remote cells show it.
                    if (position < totalCount) {
                        // "newFrame" is set after a download and cleared on entry and on the next
                        // tap. Only the last saved cell, totalCount - 1, gets the corner
                        // mark.
                        boolean isNewFrame = prefs.getBoolean("newFrame", false);
                        holder.downloadCard.setVisibility(View.GONE);
                        holder.newCorner.setVisibility(View.GONE);
                        if (isNewFrame && position == (totalCount - 1)) {
                            holder.newCorner.setVisibility(View.VISIBLE);
                            Glide.with(BordersForProfileDownloadActivity.this).
                                    load(gridItems.get(position))
                                    .animate(R.anim.zoomin_recycle)
                                    .thumbnail(0.1f)
                                    .into(holder.image);
                        } else {
                            holder.newCorner.setVisibility(View.GONE);
                        }
                    } else {
                        holder.newCorner.setVisibility(View.GONE);
                        holder.downloadCard.setVisibility(View.VISIBLE);
                    }
                    // The description counts from 1.
                    int pos = position + 1;
                    try {
                        describeItem(pos, holder.image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A new listener per bind holds this position and holder.
                    holder.image.setOnClickListener(new FrameClickListener(this, holder, position));

                    break;
            }
        }

        /**
         * Wraps the container that each bound ad view is placed into.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {
            private FrameLayout adContainer;

            AdViewHolder(View itemView) {
                super(itemView);
                adContainer = (FrameLayout)
                        itemView.findViewById(R.id.popup_adplaceholder);

            }
        }

        /**
         * Holds the frame image, the download card shown on remote cells and the corner mark for a
         * new frame.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            private CardView downloadCard;
            LinearLayout newCorner;


            FrameViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.iv);
                downloadCard = (CardView)
                        itemView.findViewById(R.id.downloadImage);

                newCorner = (LinearLayout)
                        itemView.findViewById(R.id.cornerNew);

                RelativeLayout relativeLayout = (RelativeLayout)
                        itemView.findViewById(R.id.relative);
                RelativeLayout anim =
                        (RelativeLayout) itemView.findViewById(R.id.anim);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.downloadactivity1);
        // Saved borders go in a hidden subfolder under the app's storage path.
        boardersDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.profilepicboarders/";
        buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
        itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(250, getApplicationContext()));
        recyclerView = (RecyclerView) findViewById(R.id.oneframe);
        TextView titleView = (TextView) findViewById(R.id.text);
        FrameLayout back = (FrameLayout) findViewById(R.id.back_frame_lay);
        // The launching intent must carry a "bordertype" extra; without any extras this line
        // throws.
        borderType = getIntent().getExtras().getInt("bordertype");
        prefs = getApplicationContext().getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("newFrame", false);
        prefsEditor.apply();

        // Both lists must exist before refreshGrid, which clears them and fills them again.
        pendingFrameUrls = new ArrayList<>();
        frameUris = new ArrayList<>();

        displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Before Lollipop, the dialog's spinner is tinted with the theme colour by hand; later
        // versions use the second dialog style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Downloading .....");
            progressDialog.setCancelable(false);

            ProgressBar progressBar = new ProgressBar(this);
            Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.theme_color), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(progressDrawable);
        } else {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle2);
            progressDialog.setMessage("Downloading .....");
            progressDialog.setCancelable(false);
        }

        title = "Profile Borders";
        titleView.setText(title);
        // Selects the border set: the remote URLs, the folder they are saved in and the bundled
        // drawables.
        remoteUrls = boarderUrls;
        downloadDir = boardersDir;
        frameDirFile = new File(downloadDir);
        bundledFrames = boarderDrawables;

        // Creating the folder lets scanDirectory find a directory on first run.
        if (!frameDirFile.exists()) {
            frameDirFile.mkdirs();
        }

        // Runs only after every field it reads has been set.
        refreshGrid();

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

    }

    /**
     * Downloads one remote frame, decodes it, and saves it as a PNG in downloadDir under the name
     * after the URL's last slash. It then rebuilds the grid on the main thread. position holds the
     * adapter's totalCount at tap time, so the scroll targets the last saved cell as counted
     * before the download.
     */
    @SuppressLint("StaticFieldLeak")
    class FrameDownloadTask extends AsyncTask<String, String, Bitmap> {
        int position;
        ImageView target;

        private String url;

        FrameDownloadTask(String downloadLink, ImageView target, int position) {
            this.url = downloadLink;
            this.position = position;
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            File dir;
            File file = null;
            try {
                // If decoding returns null, compress below throws, the partly created file is
                // deleted, and downloadFailed becomes true.
                URL url = new URL(this.url);
                InputStream inputStream = url.openStream();
                downloadedBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                dir = new File(downloadDir);
                dir.mkdirs();
                // For example, "profile_boarder_7.png", the name collectMissingFrames later
                // matches to skip this URL.
                String fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
                file = new File(dir, fileName);
                // An existing file of that name is removed before writing.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality of 100 is ignored.
                    downloadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                } catch (Exception e) {
                    if (file != null && file.exists()) {
                        // downloadFailed becomes true when the partly written file was deleted.
                        downloadFailed = file.delete();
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

            } catch (Exception e) {
                // Nothing was saved, whether or not the file had been started.
                downloadFailed = true;
                if (file != null && file.exists()) {
                    file.delete();
                }
                e.printStackTrace();
            }
            return downloadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The dialog is closed on both outcomes.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success the new bitmap is shown, "newFrame" is set so the corner mark appears,
            // and the grid is rebuilt with the frame now among the saved ones.
            if (!downloadFailed) {
                target.setImageBitmap(downloadedBitmap);
                prefsEditor.putBoolean("newFrame", true);
                prefsEditor.apply();
                refreshGrid();
                recyclerView.scrollToPosition(position - 1);
                adapter.notifyDataSetChanged();
            } else {
                // Every failure gets the same toast.
                Toast.makeText(getApplicationContext(), "Network disconnected,Please try again", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            downloadFailed = false;
        }
    }

}
