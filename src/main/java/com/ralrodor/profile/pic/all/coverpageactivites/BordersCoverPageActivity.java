/*
 * Runs a cover-photo editor: the user's photo sits under a frame image, and the user can switch
 * frames, load a new cropped photo, apply one of 14 color effects, add bitmap or text stickers,
 * and capture the result for a share screen. The category extra picks one of ten frame sets. Four
 * loaders then build one list: bundled drawables first, then PNGs cached in the category folder,
 * then remote URLs not yet cached. Tapping a remote frame downloads it into that folder and reruns
 * the loaders. Toolbar buttons only set pendingAction and start the shared buttonAnimation, whose
 * listener does the work.
 */
package com.ralrodor.profile.pic.all.coverpageactivites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.BitmapLoader;
import com.ralrodor.profile.pic.all.DiscreteSeekBar;
import com.ralrodor.profile.pic.all.MediaStoreHelper;
import com.ralrodor.profile.pic.all.NetworkUtils;
import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.ResultHolder;
import com.ralrodor.profile.pic.all.ShareActivity;
import com.ralrodor.profile.pic.all.StorageDirs;
import com.ralrodor.profile.pic.all.crop.CropImage;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;
import com.ralrodor.profile.pic.all.new_sticker_view.StickerView1;
import com.ralrodor.profile.pic.all.stickers.StickersActivity;

import textstyle.StyleOptionAdapter;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import model.MediaItem;

import sticker.BitmapSticker;
import sticker.TextSticker;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * The three StyleOptionAdapter listener callbacks deliver the text dialog's color, shadow-color
 * and font picks. Each pick arrives as an index into colorIds or fontFiles, and each callback
 * styles textInput straight away.
 */
public class BordersCoverPageActivity extends Activity implements StyleOptionAdapter.TextColorListener, StyleOptionAdapter.ShadowColorListener, StyleOptionAdapter.FontListener {
    /**
     * effectsLayout is the effects panel that the toolbar shows and hides. imageLayout is resized
     * to the photo's measured size after the first layout, takes touches that hide sticker
     * handles, and is the view captured when sharing.
     */
    private RelativeLayout effectsLayout, imageLayout;
    /**
     * Passed to the cropper as both outputX and outputY, next to the fixed 16:9 aspect extras.
     */
    public int coverSize;
    /**
     * One animation shared by every toolbar and exit-dialog button. Its listener, set in onCreate,
     * acts on pendingAction rather than on which view played it, so each button's handler must set
     * the code that matches it.
     */
    private Animation buttonAnimation;
    /**
     * Request code for the cropper result. The gallery uses 1 and the sticker picker uses the
     * literal 1000, so the three must stay distinct for onActivityResult to tell them apart.
     */
    private static final int CROP_IMAGE_REQUEST = 2;
    private static final int SELECT_IMAGE_FROM_GALLERY = 1;
    /**
     * mainImage shows the photo or its current effect. borderImage shows the selected frame over
     * it. backButton opens the exit dialog through the shared animation.
     */
    private ImageView mainImage, backButton, borderImage;
    /**
     * Uri of the photo picked in the gallery, parsed from its img_uri string and passed to the
     * cropper as the save_path extra.
     */
    private Uri imageUri;
    private RecyclerView bordersView;
    private FrameAdapter frameAdapter;
    /**
     * Weak reference to this activity, handed to MediaStoreHelper.saveBitmap when the cover is
     * shared.
     */
    private WeakReference<BordersCoverPageActivity> activityRef;
    /**
     * Path of the starting photo from the final_image_path extra. It is loaded into both mainImage
     * and sourceBitmap in onCreate.
     */
    private String finalImagePath;
    /**
     * Position in displayItems of the checked frame. It starts from the frame_position extra,
     * changes when a different local frame is tapped or a download finishes, and the adapter shows
     * the check mark only at this position.
     */
    int selectedPosition;
    /**
     * Preferences file MyPref. Only its newFrame flag is used here: while it is true, the last
     * local frame shows the new corner.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Mixed list the frame RecyclerView shows: Integer drawable ids first, then absolute paths of
     * cached files, then remote URL strings. Glide loads each entry as it is. The positions here
     * are the ones used by frameItems, selectedPosition and itemCount, so the three sections must
     * keep this order.
     */
    final ArrayList<Object> displayItems = new ArrayList<>();
    /**
     * Remote frame URLs still to download for the category. loadRemoteFrameUrls appends the same
     * string to both lists, so the pathMap built from them maps each URL to itself.
     */
    private ArrayList<String> urlList, nameList;
    /**
     * One ResultHolder per local frame, in the order of the local part of displayItems: code
     * holders for drawable ids, then message holders for cached file paths. showPreviewFrame
     * indexes it by list position, so remote positions lie past its end.
     */
    private ArrayList<ResultHolder> frameItems;
    /**
     * Exit confirmation. onBackPressed shows it instead of closing the screen.
     */
    private Dialog backDialog;
    /**
     * Params that give the text dialog's bottom panel the measured soft keyboard height.
     */
    LinearLayout.LayoutParams keyboardLayoutParams;
    private InputMethodManager inputMethodManager;
    /**
     * Screen metrics. adjustPanelHeight compares heightPixels with the visible window frame to
     * find the keyboard height.
     */
    private DisplayMetrics displayMetrics;
    /**
     * shrinkEnter and shrinkExit play when the frames or effects panel is shown or hidden.
     * bounceAnimation plays on a tapped font cell.
     */
    private Animation shrinkEnterAnimation, shrinkExitAnimation, bounceAnimation;
    /**
     * Listing of the current category's folder, refreshed by loadCacheFiles and loadFrameItems. It
     * stays null until a listing succeeds. Its length, added to the bundled count, gives the
     * position where the remote section of the list starts.
     */
    private File[] cacheFiles;
    /**
     * Sticker folders sit under "Profile Pics For All", a different root from the frame caches
     * under "Profile Pic For All". onActivityResult maps tab names to these paths.
     */
    private String birthdayStickersPath, characterStickersPath, flowerStickersPath, expressionStickersPath, loveStickersPath, smileyStickersPath;
    /**
     * Frame set index 0 to 9, from the boarders_category1 extra. Every switch on it maps the same
     * way: 0 design, 1 birthday, 2 christmas, 3 creative, 4 farmer, 5 flower, 6 friends, 7 india,
     * 8 love, 9 nature. Each value selects the URL array, drawable array and hidden folder of
     * matching name.
     */
    private int category;
    /**
     * Horizontal list of effect thumbnails. A new EffectAdapter is set after a cropped photo
     * returns, so the thumbnails are rebuilt from the new source.
     */
    private RecyclerView effectsView;
    /**
     * sourceBitmap is the unfiltered photo that every effect is computed from. effectBitmap holds
     * the latest applyEffect result, from a thumbnail bind or a tap.
     */
    Bitmap sourceBitmap, effectBitmap;
    /**
     * Holds the bitmap and text stickers over the photo. Its handles and selection are cleared
     * before most actions and before capture.
     */
    private StickerView1 stickerView;
    /**
     * Bundled drawable ids for the category. They are always the first entries of displayItems and
     * frameItems.
     */
    private Integer currentResourceIds[];
    /**
     * totalCount is the category's remote URL count, 16 for every array. itemCount is the number
     * of local frames, bundled plus cached, recomputed by the adapter; positions from itemCount
     * upward are remote.
     */
    int totalCount, itemCount;
    /**
     * Bottom dialog for entering text. It is built once in onCreate, and initTextDialog shows it
     * and wires its views on each open.
     */
    private Dialog textDialog;
    /**
     * False until the first frame tap. While it is false, every bind hides the download button
     * before Glide finishes, and only the load callback can show it again.
     */
    boolean showDownloadButton;
    /**
     * Category 0 remote frames; array order is list order. In every URL array the file name must
     * stay the last path segment. loadRemoteFrameUrls reads it as split("/")[6], counting the
     * scheme, an empty part, the host and three directories. DownloadImageTask saves it under the
     * text after the last slash.
     */
    public final String[] designUrls = {
            "https://covers.example/assets/fbcoverpage/artistic/design_5.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_6.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_7.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_8.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_9.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_10.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_11.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_12.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_13.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_14.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_15.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_16.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_17.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_18.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_19.png",
            "https://covers.example/assets/fbcoverpage/artistic/design_20.png",
    };
    /**
     * Category 1 remote frames, laid out like designUrls.
     */
    public final String[] birthdayUrls = {
            "https://covers.example/assets/fbcoverpage/birthday/birthday_5.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_6.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_7.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_8.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_9.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_10.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_11.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_12.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_13.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_14.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_15.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_16.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_17.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_18.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_19.png",
            "https://covers.example/assets/fbcoverpage/birthday/birthday_20.png",
    };
    /**
     * Category 2 remote frames, laid out like designUrls.
     */
    public final String[] christmasUrls = {
            "https://covers.example/assets/fbcoverpage/christmas/christmas_5.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_6.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_7.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_8.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_9.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_10.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_11.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_12.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_13.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_14.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_15.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_16.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_17.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_18.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_19.png",
            "https://covers.example/assets/fbcoverpage/christmas/christmas_20.png",
    };
    /**
     * Category 3 remote frames, laid out like designUrls.
     */
    public final String[] creativeUrls = {
            "https://covers.example/assets/fbcoverpage/creative/creative_5.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_6.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_7.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_8.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_9.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_10.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_11.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_12.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_13.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_14.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_15.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_16.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_17.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_18.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_19.png",
            "https://covers.example/assets/fbcoverpage/creative/creative_20.png",
    };
    /**
     * Category 4 remote frames, laid out like designUrls.
     */
    public final String[] farmerUrls = {
            "https://covers.example/assets/fbcoverpage/farmer/farmer_5.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_6.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_7.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_8.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_9.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_10.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_11.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_12.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_13.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_14.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_15.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_16.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_17.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_18.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_19.png",
            "https://covers.example/assets/fbcoverpage/farmer/farmer_20.png",
    };
    /**
     * Category 5 remote frames, laid out like designUrls.
     */
    public final String[] flowerUrls = {
            "https://covers.example/assets/fbcoverpage/flower/flower_5.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_6.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_7.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_8.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_9.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_10.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_11.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_12.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_13.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_14.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_15.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_16.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_17.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_18.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_19.png",
            "https://covers.example/assets/fbcoverpage/flower/flower_20.png",
    };
    /**
     * Category 6 remote frames. Their files are saved in the friends folder.
     */
    public final String[] friendsUrls = {
            "https://covers.example/assets/fbcoverpage/friendship/friendship_5.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_6.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_7.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_8.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_9.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_10.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_11.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_12.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_13.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_14.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_15.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_16.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_17.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_18.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_19.png",
            "https://covers.example/assets/fbcoverpage/friendship/friendship_20.png",
    };
    /**
     * Category 7 remote frames, laid out like designUrls.
     */
    public final String[] indiaUrls = {
            "https://covers.example/assets/fbcoverpage/india/india_5.png",
            "https://covers.example/assets/fbcoverpage/india/india_6.png",
            "https://covers.example/assets/fbcoverpage/india/india_7.png",
            "https://covers.example/assets/fbcoverpage/india/india_8.png",
            "https://covers.example/assets/fbcoverpage/india/india_9.png",
            "https://covers.example/assets/fbcoverpage/india/india_10.png",
            "https://covers.example/assets/fbcoverpage/india/india_11.png",
            "https://covers.example/assets/fbcoverpage/india/india_12.png",
            "https://covers.example/assets/fbcoverpage/india/india_13.png",
            "https://covers.example/assets/fbcoverpage/india/india_14.png",
            "https://covers.example/assets/fbcoverpage/india/india_15.png",
            "https://covers.example/assets/fbcoverpage/india/india_16.png",
            "https://covers.example/assets/fbcoverpage/india/india_17.png",
            "https://covers.example/assets/fbcoverpage/india/india_18.png",
            "https://covers.example/assets/fbcoverpage/india/india_19.png",
            "https://covers.example/assets/fbcoverpage/india/india_20.png",
    };
    /**
     * Category 8 remote frames, laid out like designUrls.
     */
    public final String[] loveUrls = {
            "https://covers.example/assets/fbcoverpage/love/love_5.png",
            "https://covers.example/assets/fbcoverpage/love/love_6.png",
            "https://covers.example/assets/fbcoverpage/love/love_7.png",
            "https://covers.example/assets/fbcoverpage/love/love_8.png",
            "https://covers.example/assets/fbcoverpage/love/love_9.png",
            "https://covers.example/assets/fbcoverpage/love/love_10.png",
            "https://covers.example/assets/fbcoverpage/love/love_11.png",
            "https://covers.example/assets/fbcoverpage/love/love_12.png",
            "https://covers.example/assets/fbcoverpage/love/love_13.png",
            "https://covers.example/assets/fbcoverpage/love/love_14.png",
            "https://covers.example/assets/fbcoverpage/love/love_15.png",
            "https://covers.example/assets/fbcoverpage/love/love_16.png",
            "https://covers.example/assets/fbcoverpage/love/love_17.png",
            "https://covers.example/assets/fbcoverpage/love/love_18.png",
            "https://covers.example/assets/fbcoverpage/love/love_19.png",
            "https://covers.example/assets/fbcoverpage/love/love_20.png",
    };
    /**
     * Category 9 remote frames, laid out like designUrls.
     */
    public final String[] natureUrls = {
            "https://covers.example/assets/fbcoverpage/nature/nature_5.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_6.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_7.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_8.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_9.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_10.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_11.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_12.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_13.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_14.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_15.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_16.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_17.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_18.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_19.png",
            "https://covers.example/assets/fbcoverpage/nature/nature_20.png",
    };
    /**
     * Category 0 bundled frames. Every category has exactly four, and getItemViewType compares the
     * list size with totalCount + 4, which relies on that count.
     */
    private final Integer[] designIds = {
            com.ralrodor.profile.pic.all.R.drawable.design_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.design_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.design_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.design_coverpage4,
    };
    /**
     * Bundled frames for category 1.
     */
    private final Integer[] birthdayIds = {
            com.ralrodor.profile.pic.all.R.drawable.birthday_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.birthday_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.birthday_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.birthday_coverpage4,
    };
    /**
     * Bundled frames for category 2.
     */
    private final Integer[] christmasIds = {
            com.ralrodor.profile.pic.all.R.drawable.christmas_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.christmas_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.christmas_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.christmas_coverpage4,
    };
    /**
     * Bundled frames for category 3.
     */
    private final Integer[] creativeIds = {
            com.ralrodor.profile.pic.all.R.drawable.creative_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.creative_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.creative_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.creative_coverpage4,
    };
    /**
     * Bundled frames for category 4.
     */
    private final Integer[] farmerIds = {
            com.ralrodor.profile.pic.all.R.drawable.farmer_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.farmer_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.farmer_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.farmer_coverpage4,
    };
    /**
     * Bundled frames for category 5.
     */
    private final Integer[] flowerIds = {
            com.ralrodor.profile.pic.all.R.drawable.flower_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.flower_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.flower_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.flower_coverpage4,
    };
    /**
     * Bundled frames for category 6.
     */
    private final Integer[] friendshipIds = {
            com.ralrodor.profile.pic.all.R.drawable.friendship_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.friendship_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.friendship_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.friendship_coverpage4,
    };
    /**
     * Bundled frames for category 7.
     */
    private final Integer[] indiaIds = {
            com.ralrodor.profile.pic.all.R.drawable.india_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.india_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.india_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.india_coverpage4,
    };
    /**
     * Bundled frames for category 8.
     */
    private final Integer[] loveIds = {
            com.ralrodor.profile.pic.all.R.drawable.love_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.love_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.love_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.love_coverpage4,
    };
    /**
     * Bundled frames for category 9.
     */
    private final Integer[] natureIds = {
            com.ralrodor.profile.pic.all.R.drawable.nature_coverpage1,
            com.ralrodor.profile.pic.all.R.drawable.nature_coverpage2,
            com.ralrodor.profile.pic.all.R.drawable.nature_coverpage3,
            com.ralrodor.profile.pic.all.R.drawable.nature_coverpage4,
    };
    /**
     * The 140 color resources. The text color and shadow color grids both show this array, so the
     * index each color callback receives is an index here. An index past 139 throws and is only
     * logged.
     */
    private final int[] colorIds = {
            com.ralrodor.profile.pic.all.R.color.color1,
            com.ralrodor.profile.pic.all.R.color.color2,
            com.ralrodor.profile.pic.all.R.color.color3,
            com.ralrodor.profile.pic.all.R.color.color4,
            com.ralrodor.profile.pic.all.R.color.color5,
            com.ralrodor.profile.pic.all.R.color.color6,
            com.ralrodor.profile.pic.all.R.color.color7,
            com.ralrodor.profile.pic.all.R.color.color8,
            com.ralrodor.profile.pic.all.R.color.color9,
            com.ralrodor.profile.pic.all.R.color.color10,
            com.ralrodor.profile.pic.all.R.color.color11,
            com.ralrodor.profile.pic.all.R.color.color12,
            com.ralrodor.profile.pic.all.R.color.color13,
            com.ralrodor.profile.pic.all.R.color.color14,
            com.ralrodor.profile.pic.all.R.color.color15,
            com.ralrodor.profile.pic.all.R.color.color16,
            com.ralrodor.profile.pic.all.R.color.color17,
            com.ralrodor.profile.pic.all.R.color.color18,
            com.ralrodor.profile.pic.all.R.color.color19,
            com.ralrodor.profile.pic.all.R.color.color20,
            com.ralrodor.profile.pic.all.R.color.color21,
            com.ralrodor.profile.pic.all.R.color.color22,
            com.ralrodor.profile.pic.all.R.color.color23,
            com.ralrodor.profile.pic.all.R.color.color24,
            com.ralrodor.profile.pic.all.R.color.color25,
            com.ralrodor.profile.pic.all.R.color.color26,
            com.ralrodor.profile.pic.all.R.color.color27,
            com.ralrodor.profile.pic.all.R.color.color28,
            com.ralrodor.profile.pic.all.R.color.color29,
            com.ralrodor.profile.pic.all.R.color.color30,
            com.ralrodor.profile.pic.all.R.color.color31,
            com.ralrodor.profile.pic.all.R.color.color32,
            com.ralrodor.profile.pic.all.R.color.color33,
            com.ralrodor.profile.pic.all.R.color.color34,
            com.ralrodor.profile.pic.all.R.color.color35,
            com.ralrodor.profile.pic.all.R.color.color36,
            com.ralrodor.profile.pic.all.R.color.color37,
            com.ralrodor.profile.pic.all.R.color.color38,
            com.ralrodor.profile.pic.all.R.color.color39,
            com.ralrodor.profile.pic.all.R.color.color40,
            com.ralrodor.profile.pic.all.R.color.color41,
            com.ralrodor.profile.pic.all.R.color.color42,
            com.ralrodor.profile.pic.all.R.color.color43,
            com.ralrodor.profile.pic.all.R.color.color44,
            com.ralrodor.profile.pic.all.R.color.color45,
            com.ralrodor.profile.pic.all.R.color.color46,
            com.ralrodor.profile.pic.all.R.color.color47,
            com.ralrodor.profile.pic.all.R.color.color48,
            com.ralrodor.profile.pic.all.R.color.color49,
            com.ralrodor.profile.pic.all.R.color.color50,
            com.ralrodor.profile.pic.all.R.color.color51,
            com.ralrodor.profile.pic.all.R.color.color52,
            com.ralrodor.profile.pic.all.R.color.color53,
            com.ralrodor.profile.pic.all.R.color.color54,
            com.ralrodor.profile.pic.all.R.color.color55,
            com.ralrodor.profile.pic.all.R.color.color56,
            com.ralrodor.profile.pic.all.R.color.color57,
            com.ralrodor.profile.pic.all.R.color.color58,
            com.ralrodor.profile.pic.all.R.color.color59,
            com.ralrodor.profile.pic.all.R.color.color60,
            com.ralrodor.profile.pic.all.R.color.color61,
            com.ralrodor.profile.pic.all.R.color.color62,
            com.ralrodor.profile.pic.all.R.color.color63,
            com.ralrodor.profile.pic.all.R.color.color64,
            com.ralrodor.profile.pic.all.R.color.color65,
            com.ralrodor.profile.pic.all.R.color.color66,
            com.ralrodor.profile.pic.all.R.color.color67,
            com.ralrodor.profile.pic.all.R.color.color68,
            com.ralrodor.profile.pic.all.R.color.color69,
            com.ralrodor.profile.pic.all.R.color.color70,
            com.ralrodor.profile.pic.all.R.color.color71,
            com.ralrodor.profile.pic.all.R.color.color72,
            com.ralrodor.profile.pic.all.R.color.color73,
            com.ralrodor.profile.pic.all.R.color.color74,
            com.ralrodor.profile.pic.all.R.color.color75,
            com.ralrodor.profile.pic.all.R.color.color76,
            com.ralrodor.profile.pic.all.R.color.color77,
            com.ralrodor.profile.pic.all.R.color.color78,
            com.ralrodor.profile.pic.all.R.color.color79,
            com.ralrodor.profile.pic.all.R.color.color80,
            com.ralrodor.profile.pic.all.R.color.color81,
            com.ralrodor.profile.pic.all.R.color.color82,
            com.ralrodor.profile.pic.all.R.color.color83,
            com.ralrodor.profile.pic.all.R.color.color84,
            com.ralrodor.profile.pic.all.R.color.color85,
            com.ralrodor.profile.pic.all.R.color.color86,
            com.ralrodor.profile.pic.all.R.color.color87,
            com.ralrodor.profile.pic.all.R.color.color88,
            com.ralrodor.profile.pic.all.R.color.color89,
            com.ralrodor.profile.pic.all.R.color.color90,
            com.ralrodor.profile.pic.all.R.color.color91,
            com.ralrodor.profile.pic.all.R.color.color92,
            com.ralrodor.profile.pic.all.R.color.color93,
            com.ralrodor.profile.pic.all.R.color.color94,
            com.ralrodor.profile.pic.all.R.color.color95,
            com.ralrodor.profile.pic.all.R.color.color96,
            com.ralrodor.profile.pic.all.R.color.color97,
            com.ralrodor.profile.pic.all.R.color.color98,
            com.ralrodor.profile.pic.all.R.color.color99,
            com.ralrodor.profile.pic.all.R.color.color100,
            com.ralrodor.profile.pic.all.R.color.color101,
            com.ralrodor.profile.pic.all.R.color.color102,
            com.ralrodor.profile.pic.all.R.color.color103,
            com.ralrodor.profile.pic.all.R.color.color104,
            com.ralrodor.profile.pic.all.R.color.color105,
            com.ralrodor.profile.pic.all.R.color.color106,
            com.ralrodor.profile.pic.all.R.color.color107,
            com.ralrodor.profile.pic.all.R.color.color108,
            com.ralrodor.profile.pic.all.R.color.color109,
            com.ralrodor.profile.pic.all.R.color.color110,
            com.ralrodor.profile.pic.all.R.color.color111,
            com.ralrodor.profile.pic.all.R.color.color112,
            com.ralrodor.profile.pic.all.R.color.color113,
            com.ralrodor.profile.pic.all.R.color.color114,
            com.ralrodor.profile.pic.all.R.color.color115,
            com.ralrodor.profile.pic.all.R.color.color116,
            com.ralrodor.profile.pic.all.R.color.color117,
            com.ralrodor.profile.pic.all.R.color.color118,
            com.ralrodor.profile.pic.all.R.color.color119,
            com.ralrodor.profile.pic.all.R.color.color120,
            com.ralrodor.profile.pic.all.R.color.color121,
            com.ralrodor.profile.pic.all.R.color.color122,
            com.ralrodor.profile.pic.all.R.color.color123,
            com.ralrodor.profile.pic.all.R.color.color124,
            com.ralrodor.profile.pic.all.R.color.color125,
            com.ralrodor.profile.pic.all.R.color.color126,
            com.ralrodor.profile.pic.all.R.color.color127,
            com.ralrodor.profile.pic.all.R.color.color128,
            com.ralrodor.profile.pic.all.R.color.color129,
            com.ralrodor.profile.pic.all.R.color.color130,
            com.ralrodor.profile.pic.all.R.color.color131,
            com.ralrodor.profile.pic.all.R.color.color132,
            com.ralrodor.profile.pic.all.R.color.color133,
            com.ralrodor.profile.pic.all.R.color.color134,
            com.ralrodor.profile.pic.all.R.color.color135,
            com.ralrodor.profile.pic.all.R.color.color136,
            com.ralrodor.profile.pic.all.R.color.color137,
            com.ralrodor.profile.pic.all.R.color.color138,
            com.ralrodor.profile.pic.all.R.color.color139,
            com.ralrodor.profile.pic.all.R.color.color140

    };
    /**
     * The 60 bundled stickers for the stickerTab tab, indexed by the clickPosition that
     * StickersActivity returns.
     */
    int[] stickerIds = new int[]{
            com.ralrodor.profile.pic.all.R.drawable.sticker_1,
            com.ralrodor.profile.pic.all.R.drawable.sticker_2,
            com.ralrodor.profile.pic.all.R.drawable.sticker_3,
            com.ralrodor.profile.pic.all.R.drawable.sticker_4,
            com.ralrodor.profile.pic.all.R.drawable.sticker_5,
            com.ralrodor.profile.pic.all.R.drawable.sticker_6,
            com.ralrodor.profile.pic.all.R.drawable.sticker_7,
            com.ralrodor.profile.pic.all.R.drawable.sticker_8,
            com.ralrodor.profile.pic.all.R.drawable.sticker_9,
            com.ralrodor.profile.pic.all.R.drawable.sticker_10,
            com.ralrodor.profile.pic.all.R.drawable.sticker_11,
            com.ralrodor.profile.pic.all.R.drawable.sticker_12,
            com.ralrodor.profile.pic.all.R.drawable.sticker_13,
            com.ralrodor.profile.pic.all.R.drawable.sticker_14,
            com.ralrodor.profile.pic.all.R.drawable.sticker_15,
            com.ralrodor.profile.pic.all.R.drawable.sticker_16,
            com.ralrodor.profile.pic.all.R.drawable.sticker_17,
            com.ralrodor.profile.pic.all.R.drawable.sticker_18,
            com.ralrodor.profile.pic.all.R.drawable.sticker_19,
            com.ralrodor.profile.pic.all.R.drawable.sticker_20,
            com.ralrodor.profile.pic.all.R.drawable.sticker_21,
            com.ralrodor.profile.pic.all.R.drawable.sticker_22,
            com.ralrodor.profile.pic.all.R.drawable.sticker_23,
            com.ralrodor.profile.pic.all.R.drawable.sticker_24,
            com.ralrodor.profile.pic.all.R.drawable.sticker_25,
            com.ralrodor.profile.pic.all.R.drawable.sticker_26,
            com.ralrodor.profile.pic.all.R.drawable.sticker_27,
            com.ralrodor.profile.pic.all.R.drawable.sticker_28,
            com.ralrodor.profile.pic.all.R.drawable.sticker_29,
            com.ralrodor.profile.pic.all.R.drawable.sticker_30,
            com.ralrodor.profile.pic.all.R.drawable.sticker_31,
            com.ralrodor.profile.pic.all.R.drawable.sticker_32,
            com.ralrodor.profile.pic.all.R.drawable.sticker_33,
            com.ralrodor.profile.pic.all.R.drawable.sticker_34,
            com.ralrodor.profile.pic.all.R.drawable.sticker_35,
            com.ralrodor.profile.pic.all.R.drawable.sticker_36,
            com.ralrodor.profile.pic.all.R.drawable.sticker_37,
            com.ralrodor.profile.pic.all.R.drawable.sticker_38,
            com.ralrodor.profile.pic.all.R.drawable.sticker_39,
            com.ralrodor.profile.pic.all.R.drawable.sticker_40,
            com.ralrodor.profile.pic.all.R.drawable.sticker_41,
            com.ralrodor.profile.pic.all.R.drawable.sticker_42,
            com.ralrodor.profile.pic.all.R.drawable.sticker_43,
            com.ralrodor.profile.pic.all.R.drawable.sticker_44,
            com.ralrodor.profile.pic.all.R.drawable.sticker_45,
            com.ralrodor.profile.pic.all.R.drawable.sticker_46,
            com.ralrodor.profile.pic.all.R.drawable.sticker_47,
            com.ralrodor.profile.pic.all.R.drawable.sticker_48,
            com.ralrodor.profile.pic.all.R.drawable.sticker_49,
            com.ralrodor.profile.pic.all.R.drawable.sticker_50,
            com.ralrodor.profile.pic.all.R.drawable.sticker_51,
            com.ralrodor.profile.pic.all.R.drawable.sticker_52,
            com.ralrodor.profile.pic.all.R.drawable.sticker_53,
            com.ralrodor.profile.pic.all.R.drawable.sticker_54,
            com.ralrodor.profile.pic.all.R.drawable.sticker_55,
            com.ralrodor.profile.pic.all.R.drawable.sticker_56,
            com.ralrodor.profile.pic.all.R.drawable.sticker_57,
            com.ralrodor.profile.pic.all.R.drawable.sticker_58,
            com.ralrodor.profile.pic.all.R.drawable.sticker_59,
            com.ralrodor.profile.pic.all.R.drawable.sticker_60
    };
    /**
     * The 28 font asset names under fonts/, shown in the font grid. Index 0 is the typeface the
     * text field gets on each open. Names are used exactly as written, including spaces,
     * upper-case extensions and one OpenType file.
     */
    private final String fontFiles[] = {
            "arial_font_dfalt.ttf",
            "times_font.ttf",
            "AlexBrush-Regular.ttf",
            "disco_type_2.ttf",
            "discol__type_3.ttf",
            "good_times_rg_4.ttf",
            "kenyan_coffee_bad_it_5.ttf",
            "kenyan_coffee_bad_6.ttf",
            "kenyan_coffee_rag_it_7.ttf",
            "kenyan_coffee_rag_8.ttf",
            "negative_space_9.ttf",
            "actionj.ttf",
            "barbatrick.ttf",
            "BRICK.TTF",
            "BroadcastTitling.ttf",
            "Casper.ttf",
            "chant.ttf",
            "CHLORINR.TTF",
            "ChopinScript.ttf",
            "DancingScript-Bold.otf",
            "earwig factory rg.ttf",
            "Eutemia.ttf",
            "glazkrak.ttf",
            "giant tigers.ttf",
            "HOMOARAK.TTF",
            "GreatVibes-Regular.ttf",
            "James Almacen.ttf",
            "LittleLordFontleroyNF.ttf"
    };
    /**
     * Shared text and action state. The seek bars keep shadowRadius in 1..25 and shadowDx and
     * shadowDy in -10..10. shadowColor and textColor hold the last picked colors. pendingAction
     * codes: 1 frames, 2 photo, 3 stickers, 4 text, 5 effects, 6 back, 7 share, 8 dialog No, 9
     * dialog Yes.
     */
    private int shadowRadius = 1, shadowDx = 1, pendingAction = 0, shadowDy = 1, shadowColor = Color.BLACK, textColor = Color.WHITE;
    /**
     * Cleared in onPreExecute and set when the download or the saving fails. onPostExecute only
     * updates the frames while it is false.
     */
    private boolean downloadFailed = false;
    /**
     * Non-cancelable download dialog. It is built in onCreate, with a tinted spinner below
     * Lollipop and a different style otherwise.
     */
    private ProgressDialog progressDialog;

    /**
     * Folder filter for category 0. It keeps names ending in lower-case .png; the dir argument is
     * not used. Each category below has its own identical filter.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isDesignFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 1's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isBirthdayFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 2's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isChristmasFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 3's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isCreativeFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 4's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isFarmerFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 5's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isFlowerFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 6's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isFriendsFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 7's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isIndiaFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 8's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isLoveFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Filter for category 9's folder listing.
     */
    @SuppressWarnings({"WeakerAccess"})
    private static boolean isNatureFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * Static entry used by the keyboard tab's click listener. It only forwards the same views to
     * the instance method showKeyboardPanel.
     */
    public static void keyboardPanelClick(BordersCoverPageActivity instance, RelativeLayout fontCardView, RelativeLayout fontLayout, RelativeLayout colorCardView, RelativeLayout colorLayout, LinearLayout shadowColorView, RelativeLayout bgColorLayout, RelativeLayout keyboardLayout, View v) {
        instance.showKeyboardPanel(fontCardView, fontLayout, colorCardView, colorLayout, shadowColorView, bgColorLayout, keyboardLayout, v);
    }

    /**
     * Text field of the text dialog, looked up again on each initTextDialog call. The color,
     * shadow and font callbacks style it directly, and applyTextOverlay copies its state into the
     * new sticker, so it must be set before any of them runs.
     */
    private EditText textInput;

    /**
     * Handles the dialog's done button. Empty text only shows a toast and leaves the dialog open.
     * Otherwise it builds a TextSticker from the field's text, shadow and typeface plus textColor,
     * adds it to stickerView, then closes and empties the dialog.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void applyTextOverlay(View v) {
        try {
            String textS = textInput.getText().toString();
            // Only the empty string is rejected. Text made only of spaces still becomes a sticker.
            if (textS.equals("")) {
                Toast.makeText(BordersCoverPageActivity.this.getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {
                textInput.setCursorVisible(false);
                TextSticker textSticker = new TextSticker(BordersCoverPageActivity.this.getApplicationContext());
                textSticker.setText(textInput.getText());
                // The shadow is read back from the field, so the sticker gets whatever radius,
                // offsets and color the seek bars and shadow picker last applied.
                int _shadowColor = textInput.getShadowColor();
                float _shadowDx = textInput.getShadowDx();
                float _shadowDy = textInput.getShadowDy();
                textSticker.setShadowLayer(textInput.getShadowRadius(), _shadowDx, _shadowDy, _shadowColor);
                textSticker.setTypeface(textInput.getTypeface());
                // The color comes from the textColor field, which onTextColorSelected keeps equal
                // to the field's own color. It is white until a color is picked.
                textSticker.setTextColor(textColor);
                stickerView.setConstrained(true);
                // The field's alpha is applied to the whole sticker view, not only to this
                // sticker.
                stickerView.setAlpha(textInput.getAlpha());// Set alpha value
                textSticker.updateLayout();
                stickerView.addSticker(textSticker);
                // Handles are hidden right after adding, so the new sticker appears without
                // controls until touched.
                stickerView.setHandlesVisible(false);
                textDialog.dismiss();
                // Clearing the field makes the next open start empty. The field keeps its text
                // color, and initTextDialog resets the typeface to the first font on the next
                // open.
                textInput.setText(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the dialog back to typing. It closes the first open panel found in the order font,
     * color, shadow color, highlights the keyboard tab and asks for the soft keyboard. Only one
     * panel is closed, so this relies on the other tab handlers keeping at most one panel open.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void showKeyboardPanel(RelativeLayout fontCardView, RelativeLayout fontLayout, RelativeLayout colorCardView, RelativeLayout colorLayout, LinearLayout shadowColorView, RelativeLayout bgColorLayout, RelativeLayout keyboardLayout, View v) {
        try {
            if (fontCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontCardView.setVisibility(View.GONE);
            } else if (colorCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorCardView.setVisibility(View.GONE);
            } else if (shadowColorView.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                shadowColorView.setVisibility(View.GONE);
            }
            keyboardLayout.setBackgroundColor(ContextCompat.getColor(this, com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            // Focus is requested first because the soft keyboard is shown for the focused view.
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the font grid. It drops focus, hides the keyboard using the dialog window's token,
     * clears the keyboard tab highlight, closes an open color or shadow panel, then highlights the
     * font tab and shows its grid.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void showFontPanel(RelativeLayout textLayout, RelativeLayout keyboardLayout, RelativeLayout colorCardView, RelativeLayout colorLayout, LinearLayout shadowColorView, RelativeLayout bgColorLayout, RelativeLayout fontLayout, RelativeLayout fontCardView, View v) {
        try {
            textInput.clearFocus();
            // A window token from any view in the dialog works here, since the keyboard belongs to
            // that window.
            inputMethodManager.hideSoftInputFromWindow(textLayout.getWindowToken(), 0);
            keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
            if (colorCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorCardView.setVisibility(View.GONE);
            } else if (shadowColorView.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                shadowColorView.setVisibility(View.GONE);
            }
            fontLayout.setBackgroundColor(ContextCompat.getColor(this, com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            fontCardView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same sequence as showFontPanel, ending with the text color grid open and its tab
     * highlighted. It closes the font or shadow panel, whichever is open first.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void showColorPanel(RelativeLayout textLayout, RelativeLayout keyboardLayout, RelativeLayout fontCardView, RelativeLayout fontLayout, LinearLayout shadowColorView, RelativeLayout bgColorLayout, RelativeLayout colorLayout, RelativeLayout colorCardView, View v) {
        try {
            textInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(textLayout.getWindowToken(), 0);
            keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
            if (fontCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontCardView.setVisibility(View.GONE);
            } else if (shadowColorView.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                shadowColorView.setVisibility(View.GONE);
            }
            colorLayout.setBackgroundColor(ContextCompat.getColor(this, com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            colorCardView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same sequence again, ending with the shadow color grid open. The bgColor parameters refer to
     * that shadow grid and its tab.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void showBgColorPanel(RelativeLayout textLayout, RelativeLayout keyboardLayout, RelativeLayout fontCardView, RelativeLayout fontLayout, RelativeLayout colorCardView, RelativeLayout colorLayout, RelativeLayout bgColorLayout, LinearLayout shadowColorView, View v) {
        try {
            textInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(textLayout.getWindowToken(), 0);
            keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
            if (fontCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontCardView.setVisibility(View.GONE);
            } else if (colorCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorCardView.setVisibility(View.GONE);
            }
            bgColorLayout.setBackgroundColor(ContextCompat.getColor(this, com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            shadowColorView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on every global layout of the text dialog. It measures the keyboard as the screen
     * height minus the bottom of the visible window frame and gives the bottom panel that height
     * the first time it appears.
     */
    @SuppressWarnings("WeakerAccess")
    private void adjustPanelHeight(RelativeLayout textLayout, RelativeLayout bottomRelative) {
        try {
            Rect r = new Rect();
            textLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = displayMetrics.heightPixels;
            // Example: heightPixels 2000 and a visible bottom at 1150 give 850, so the panel
            // becomes 850 px tall. A difference of 100 px or less leaves the panel as it is.
            int keyboardHeight = screenHeight - r.bottom;
            // Size the bottom panel like the soft keyboard once it is shown
            if (keyboardHeight > 100) {
                // Once the panel is made visible this branch no longer runs,
                // so its height stays at the first keyboard height measured.
                if (bottomRelative.getVisibility() == View.INVISIBLE) {
                    keyboardLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
                    bottomRelative.setLayoutParams(keyboardLayoutParams);
                    bottomRelative.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads one remote frame on a background thread and writes it as PNG into the current
     * category's folder. Then, on the main thread, it shows the frame and rebuilds the frame
     * lists. It reads and writes the activity's downloadedBitmap and downloadFailed fields rather
     * than fields of its own.
     */
    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings({"WeakerAccess"})
    class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

        // The URL looked up in pathMap by the tap handler. The varargs passed to execute are not
        // read.
        private final String url;
        // View that receives the downloaded bitmap. The frame tap passes borderImage.
        private final ImageView imageView;

        DownloadImageTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        // Decodes the stream into a full bitmap. After OutOfMemoryError it retries with
        // inSampleSize 2, which halves both sides, so a 1640 x 624 image becomes 820 x 312.
        protected Bitmap doInBackground(String... data) {
            File mediaFile = null;
            try {
                // A bad URL or network error here jumps to the outer catch, which sets
                // downloadFailed before any file exists.
                InputStream in = new URL(url).openStream();
                try {
                    // decodeStream returns null for data that is not an image. The compress call
                    // below then throws, which marks the download failed and deletes the new file.
                    downloadedBitmap = BitmapFactory.decodeStream(in);
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    // The first decode consumed the stream, so the frame is fetched again.
                    in.close();
                    in = new URL(url).openStream();
                    downloadedBitmap = BitmapFactory.decodeStream(in, null, options);
                }
                in.close();
                File mediaStorgeDir = null;
                // The folder names here must match loadCacheFiles, loadRemoteFrameUrls and
                // loadFrameItems. A category outside 0 to 9 leaves the folder null, so mkdirs
                // throws and the outer catch handles it.
                switch (category) {
                    case 0:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforcoverphoto/");
                        break;
                    case 1:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforcoverphoto/");
                        break;
                    case 2:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforcoverphoto/");
                        break;
                    case 3:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforcoverphoto/");
                        break;
                    case 4:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforcoverphoto/");
                        break;
                    case 5:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforcoverphoto/");
                        break;
                    case 6:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforcoverphoto/");
                        break;
                    case 7:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforcoverphoto/");
                        break;
                    case 8:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforcoverphoto/");
                        break;
                    case 9:
                        mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforcoverphoto/");
                        break;
                }
                mediaStorgeDir.mkdirs();
                // Takes the text after the last "/", so ".../artistic/design_5.png" is saved as
                // "design_5.png". loadRemoteFrameUrls later matches the same name to drop this URL from
                // the remote list.
                String filename = url.substring(url.lastIndexOf("/") + 1);
                // The file lands in the category folder that loadCacheFiles and loadFrameItems
                // list next, which moves this frame from the remote section to the cached one.
                mediaFile = new File(mediaStorgeDir, filename);
                // Any older copy is deleted first, so the new PNG replaces it.
                if (mediaFile.exists()) {
                    mediaFile.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    // Opening the stream creates the file. If writing fails, the catch below
                    // deletes the partial file.
                    outputStream = new FileOutputStream(mediaFile);
                    // PNG is lossless, so the quality value 100 does not change the output.
                    downloadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (Exception e1) {
                    // Set on the background thread and read by onPostExecute on the main thread
                    // after this method returns.
                    downloadFailed = true;
                    if (mediaFile != null && mediaFile.exists()) {
                        mediaFile.delete();
                    }
                    e1.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure outside the write, including a null folder, lands here and removes a
                // file that may have been started.
                downloadFailed = true;
                if (mediaFile != null && mediaFile.exists()) {
                    mediaFile.delete();
                }
                e.printStackTrace();
            }
            // Returns the shared field, which may still hold an earlier download when this one
            // failed before decoding. onPostExecute uses the result only while downloadFailed is
            // false.
            return downloadedBitmap;
        }

        // On success it shows the frame, rebuilds the four lists with the new file now in the
        // cached section, sets newFrame so the last local frame gets the new corner, and scrolls
        // the list.
        @SuppressLint("NotifyDataSetChanged")
        protected void onPostExecute(Bitmap result) {
            try {
                // Dismissed in both outcomes, so a failed download does not leave the
                // non-cancelable dialog on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!downloadFailed) {
                    imageView.setImageBitmap(downloadedBitmap);
                    // Both lists are cleared because loadRemoteFrameUrls only appends to them.
                    nameList.clear();
                    urlList.clear();
                    borderImage.setImageBitmap(result);
                    // Computed from the counts before the reload. With 4 bundled and 2 cached
                    // frames it is 6, the first position past the old cached entries. After the
                    // reload adds one file, that position is a cached entry.
                    selectedPosition = currentResourceIds.length + cacheFiles.length;
                    // Same loader order as onCreate: folder listing, remaining URLs, the display
                    // list with a new adapter, then the preview holders.
                    loadCacheFiles();
                    loadRemoteFrameUrls();
                    refreshDisplayItems();
                    loadFrameItems();
                    frameAdapter.notifyDataSetChanged();
                    // Turning newFrame on lets the rebind mark the last local position with the
                    // new corner. The next local tap turns it off again.
                    prefsEditor.putBoolean("newFrame", true);
                    prefsEditor.apply();
                    Handler handler = new Handler();
                    // Scrolls to one past the selected position 100 ms later, through a Handler on
                    // the main thread.
                    handler.postDelayed(() -> bordersView.scrollToPosition(selectedPosition + 1), 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on the main thread before doInBackground, so the failure flag is cleared before the
        // background work can set it. The frame tap has already shown the dialog, so the show here
        // is normally skipped.
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                downloadFailed = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Not used. doInBackground publishes no progress.
        protected void onProgressUpdate(String... progress) {
        }
    }

    /**
     * Rebuilds displayItems from currentResourceIds, the cached file paths and urlList, in that
     * order, and installs a new FrameAdapter. Example: 4 bundled ids, 3 cached files and 13
     * remaining URLs give 20 items, with the cached files at positions 4 to 6 and the URLs from
     * position 7.
     */
    private void refreshDisplayItems() {
        try {
            displayItems.clear();
            // The AtomicReference only wraps a local list of absolute paths that this method
            // builds and reads.
            AtomicReference<ArrayList<String>> cachePaths = new AtomicReference<>(new ArrayList<>());
            // A null listing contributes no cached entries, so the URLs follow the bundled ids
            // directly.
            if (cacheFiles != null) {
                for (File cF : cacheFiles) {
                    cachePaths.get().add(cF.getAbsolutePath());
                }
            }
            // currentResourceIds must already be set. onCreate assigns it from the category before
            // the first call.
            Collections.addAll(displayItems, currentResourceIds);
            displayItems.addAll(cachePaths.get());
            displayItems.addAll(urlList);
            // A fresh adapter replaces the old one, so every row is rebound with the new positions
            // and the new itemCount.
            frameAdapter = new FrameAdapter(BordersCoverPageActivity.this);
            pathMap.clear();
            // Maps each URL to the nameList entry at the same index. If nameList were shorter, the
            // missing index would only be logged.
            for (int i = 0; i < urlList.size(); i++) {
                try {
                    pathMap.put(urlList.get(i), nameList.get(i));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // Setting the adapter also applies any scroll position the layout manager was holding.
            bordersView.setAdapter(frameAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the category folder into cacheFiles. If the folder does not exist or the category is
     * unknown, cacheFiles keeps its previous value, which is null on the first call.
     */
    private void loadCacheFiles() {
        try {
            File mediaStorgeDir = null;
            // Same category-to-folder map as the other three switches. A folder renamed in one
            // must be renamed in all.
            switch (category) {
                case 0:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforcoverphoto/");
                    break;
                case 1:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforcoverphoto/");
                    break;
                case 2:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforcoverphoto/");
                    break;
                case 3:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforcoverphoto/");
                    break;
                case 4:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforcoverphoto/");
                    break;
                case 5:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforcoverphoto/");
                    break;
                case 6:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforcoverphoto/");
                    break;
                case 7:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforcoverphoto/");
                    break;
                case 8:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforcoverphoto/");
                    break;
                case 9:
                    mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforcoverphoto/");
                    break;
            }
            if (mediaStorgeDir != null && mediaStorgeDir.isDirectory()) {
                // Unlike the .png filter in loadRemoteFrameUrls, this lists every entry in the
                // folder.
                cacheFiles = mediaStorgeDir.listFiles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last decoded download. It is written on the task's background thread and read in
     * onPostExecute.
     */
    private Bitmap downloadedBitmap;
    /**
     * URL to download for each remote entry of displayItems, rebuilt by refreshDisplayItems and
     * read when a remote frame is tapped.
     */
    private HashMap<String, String> pathMap;

    /**
     * Captures imageLayout as a bitmap, saves it through MediaStoreHelper and opens ShareActivity
     * with a MediaItem for the saved Uri. A failed capture shows a toast. A null save result opens
     * nothing and shows no message.
     */
    private void shareCoverPage() {
        try {
            // Handles and selection are cleared first, so they are not drawn into the captured
            // bitmap.
            if (stickerView != null) {
                stickerView.setHandlesVisible(false);
                stickerView.clearSelection();
            }
            Bitmap capturedView = captureView(imageLayout);
            if (capturedView != null) {
                try {
                    long timestamp = System.currentTimeMillis();
                    // The saved name is effects_, the current milliseconds, then coverpage.jpeg.
                    // The MediaItem name instead uses the timestamp read just before, with .jpg.
                    String fileName = "effects_" + System.currentTimeMillis() + "coverpage.jpeg";

                    Uri savedUri = MediaStoreHelper.saveBitmap(activityRef.get(), capturedView, fileName);
                    if (savedUri != null) {
                        MediaItem mediaObject = new MediaItem();
                        mediaObject.setUri(savedUri.toString());
                        mediaObject.setName(timestamp + ".jpg");
                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                        Bundle bundle = new Bundle();
                        // ShareActivity receives the item under the media_object key, with isFrom
                        // set to false.
                        bundle.putParcelable("media_object", mediaObject);
                        intent.putExtras(bundle);
                        intent.putExtra("isFrom", false);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back arrow. Code 6 makes the animation listener call onBackPressed, which shows the exit
     * dialog.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void animateBackClick(View v) {
        try {
            // The listener reads pendingAction when the animation first draws, after this handler
            // returns, so the code is in place by then.
            pendingAction = 6;
            backButton.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Photo button. Code 2 closes both panels, highlights the photo tab and opens the gallery.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onBackgroundClick(CardView backgroundPhoto, View v) {
        try {
            hideStickerControls();
            pendingAction = 2;
            backgroundPhoto.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any touch on the photo area hides sticker handles. Returning false leaves the touch
     * unconsumed, so other handlers still receive it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    private boolean onPhotoTouch(View v, MotionEvent event) {
        hideStickerControls();
        return false;
    }

    /**
     * Stickers button. Code 3 opens StickersActivity, whose result comes back with request code
     * 1000.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onStickersClick(CardView stickers, View v) {
        try {
            hideStickerControls();
            pendingAction = 3;
            stickers.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Effects button. Code 5 shows the effects panel and hides the frames panel.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onEffectsClick(CardView effects, View v) {
        try {
            hideStickerControls();
            pendingAction = 5;
            effects.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Frames button. Code 1 shows the frames panel and hides the effects panel.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onBordersClick(CardView borders, View v) {
        try {
            hideStickerControls();
            pendingAction = 1;
            borders.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exit dialog No. Code 8 is handled when the animation ends and closes only the dialog.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onNoClick(Button no, View v) {
        try {
            pendingAction = 8;
            no.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exit dialog Yes. Code 9 is handled when the animation ends and finishes the activity.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onYesClick(Button yes, View v) {
        try {
            pendingAction = 9;
            yes.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Text button. Code 4 opens the text dialog through initTextDialog.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onTextClick(CardView text, View v) {
        try {
            hideStickerControls();
            text.startAnimation(buttonAnimation);
            // Set after startAnimation, which still takes effect because the listener runs only
            // once the animation begins drawing.
            pendingAction = 4;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Share icon. Code 7 runs shareCoverPage when the animation starts.
     */
    @SuppressWarnings({"WeakerAccess"})
    private void onSetProfileClick(ImageView setProfilePic, View v) {
        try {
            pendingAction = 7;
            setProfilePic.startAnimation(buttonAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A touch on the text field closes the first open panel in the order font, color, shadow
     * color, and then highlights the layout passed as bottomRelative, which initTextDialog fills
     * with the keyboard tab. Returning false lets the field still handle the touch itself.
     */
    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    private static boolean hidePanelsOnTouch(RelativeLayout fontCardView, RelativeLayout fontLayout, RelativeLayout bottomRelative, RelativeLayout colorCardView, RelativeLayout colorLayout, LinearLayout bgColorCardView, RelativeLayout bgColorLayout, View v, MotionEvent event) {
        try {
            if (fontCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontCardView.setVisibility(View.GONE);
                bottomRelative.setBackgroundColor(ContextCompat.getColor(v.getContext(), com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            } else if (colorCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorCardView.setVisibility(View.GONE);
                bottomRelative.setBackgroundColor(ContextCompat.getColor(v.getContext(), com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            } else if (bgColorCardView.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                bgColorCardView.setVisibility(View.GONE);
                bottomRelative.setBackgroundColor(ContextCompat.getColor(v.getContext(), com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // Collects the frame URLs whose file name (URL part 6) is not yet stored in the category folder
    private void loadRemoteFrameUrls() {
        switch (category) {
            case 0:
                try {
                    // Case 0 folder. This name must match loadCacheFiles, loadFrameItems and
                    // DownloadImageTask, or downloaded frames would stay in the remote section.
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    // Only names ending in .png count as cached frames here.
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isDesignFile(dir, name));
                    // The folder is created first, as on a fresh install nothing has made it
                    // yet; an empty folder adds all 16 URLs. list returns null only when the
                    // folder cannot be made or read, and then no remote URL is added.
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, designUrls);
                            Collections.addAll(urlList, designUrls);
                        } else {
                            // skip marks a URL whose file name is already cached. It is reset
                            // after each skipped URL so the next URL starts clear.
                            boolean skip = false;
                            for (String s : designUrls) {
                                // Example: a URL ending in artistic/design_9.png gives
                                // design_9.png, and if that file exists the URL is left out. With
                                // design_5.png and design_9.png cached, 14 of the 16 URLs are
                                // added, in array order.
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    // Exact, case-sensitive comparison with the stored file name,
                                    // which DownloadImageTask takes from the same URL.
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 1: the same steps with birthdayUrls and the birthday folder.
            case 1:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isBirthdayFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, birthdayUrls);
                            Collections.addAll(urlList, birthdayUrls);
                        } else {
                            boolean skip = false;
                            for (String s : birthdayUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 2: the same steps with christmasUrls and the christmas folder.
            case 2:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isChristmasFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, christmasUrls);
                            Collections.addAll(urlList, christmasUrls);
                        } else {
                            boolean skip = false;
                            for (String s : christmasUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 3: the same steps with creativeUrls and the creative folder.
            case 3:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isCreativeFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, creativeUrls);
                            Collections.addAll(urlList, creativeUrls);
                        } else {
                            boolean skip = false;
                            for (String s : creativeUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 4: the same steps with farmerUrls and the farmer folder.
            case 4:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isFarmerFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, farmerUrls);
                            Collections.addAll(urlList, farmerUrls);
                        } else {
                            boolean skip = false;
                            for (String s : farmerUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 5: the same steps with flowerUrls and the flower folder.
            case 5:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isFlowerFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, flowerUrls);
                            Collections.addAll(urlList, flowerUrls);
                        } else {
                            boolean skip = false;
                            for (String s : flowerUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 6: the same steps with friendsUrls and the friends folder.
            case 6:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isFriendsFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, friendsUrls);
                            Collections.addAll(urlList, friendsUrls);
                        } else {
                            boolean skip = false;
                            for (String s : friendsUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 7: the same steps with indiaUrls and the india folder.
            case 7:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isIndiaFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, indiaUrls);
                            Collections.addAll(urlList, indiaUrls);
                        } else {
                            boolean skip = false;
                            for (String s : indiaUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 8: the same steps with loveUrls and the love folder.
            case 8:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isLoveFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, loveUrls);
                            Collections.addAll(urlList, loveUrls);
                        } else {
                            boolean skip = false;
                            for (String s : loveUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Category 9: the same steps with natureUrls and the nature folder.
            case 9:
                try {
                    File mediaStorgeDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforcoverphoto/");
                    mediaStorgeDir.mkdirs();
                    String[] mediaFiles = mediaStorgeDir.list((dir, name) -> isNatureFile(dir, name));
                    if (mediaFiles != null) {
                        if (mediaFiles.length == 0) {
                            Collections.addAll(nameList, natureUrls);
                            Collections.addAll(urlList, natureUrls);
                        } else {
                            boolean skip = false;
                            for (String s : natureUrls) {
                                String u = s.split("/")[6];
                                for (String mediaFile : mediaFiles) {
                                    if (u.equals(mediaFile)) {
                                        skip = true;
                                        break;
                                    }
                                }
                                if (!skip) {
                                    nameList.add(s);
                                    urlList.add(s);
                                } else {
                                    skip = false;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Rebuilds frameItems for the local frames: one code holder per bundled id, then one message
     * holder per file in the relisted category folder. The result lines up with the local part of
     * displayItems as long as the folder has not changed since refreshDisplayItems read
     * cacheFiles.
     */
    private void loadFrameItems() {
        try {
            frameItems.clear();
            // Holders are added from currentResourceIds as it stands on entry. The switch below
            // assigns the same array again for the current category.
            for (Integer currentResourceId : currentResourceIds) {
                try {
                    ResultHolder resultHolder = new ResultHolder();
                    // true with a drawable id marks a resource frame. showPreviewFrame decodes it
                    // from resources when isSuccess is true.
                    resultHolder.setCode(true, currentResourceId);
                    frameItems.add(resultHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File mediaStorageDirF = null;
            switch (category) {
                case 0:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforcoverphoto/");
                    currentResourceIds = designIds;
                    break;
                case 1:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforcoverphoto/");
                    currentResourceIds = birthdayIds;
                    break;
                case 2:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforcoverphoto/");
                    currentResourceIds = christmasIds;
                    break;
                case 3:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforcoverphoto/");
                    currentResourceIds = creativeIds;
                    break;
                case 4:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforcoverphoto/");
                    currentResourceIds = farmerIds;
                    break;
                case 5:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforcoverphoto/");
                    currentResourceIds = flowerIds;
                    break;
                case 6:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforcoverphoto/");
                    currentResourceIds = friendshipIds;
                    break;
                case 7:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforcoverphoto/");
                    currentResourceIds = indiaIds;
                    break;
                case 8:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforcoverphoto/");
                    currentResourceIds = loveIds;
                    break;
                case 9:
                    mediaStorageDirF = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforcoverphoto/");
                    currentResourceIds = natureIds;
                    break;
            }
            // Relisting here also refreshes cacheFiles, which the adapter reads to compute
            // itemCount.
            if (mediaStorageDirF != null && mediaStorageDirF.isDirectory()) {
                cacheFiles = mediaStorageDirF.listFiles();
            }
            if (cacheFiles != null) {
                for (File c : cacheFiles) {
                    try {
                        ResultHolder resultHolder = new ResultHolder();
                        // false with an absolute path marks a cached file, which showPreviewFrame
                        // decodes from disk.
                        resultHolder.setMessage(false, c.getAbsolutePath());
                        frameItems.add(resultHolder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds displayItems into the horizontal frame list. Positions below itemCount are local
     * frames, which can carry the check mark and the new corner. Higher positions are remote and
     * show a download button once their image loads.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final BordersCoverPageActivity activity = BordersCoverPageActivity.this;
        /**
         * One animation for every row. Each tap replaces its listener, so the last tapped row is
         * the one acted on when the bounce ends.
         */
        private final Animation bounceAnimation;
        private final Context context;

        /**
         * Row views: the card that takes taps, the thumbnail, the download button, the new corner
         * and the check mark.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            CardView frameCard;
            ImageView frameImage;
            final ImageButton downloadButton;
            final LinearLayout newCorner;
            ImageView checkMark;

            FrameViewHolder(View itemView) {
                super(itemView);
                frameCard = itemView.findViewById(com.ralrodor.profile.pic.all.R.id.selected_projector_frame_cardview);
                frameImage = itemView.findViewById(com.ralrodor.profile.pic.all.R.id.selected_projector_frame_iv);
                downloadButton = itemView.findViewById(com.ralrodor.profile.pic.all.R.id.downloadImage);
                newCorner = itemView.findViewById(com.ralrodor.profile.pic.all.R.id.cornerNew);
                checkMark = itemView.findViewById(com.ralrodor.profile.pic.all.R.id.check);
            }
        }

        /**
         * Plays the bounce on the tapped card. The listener set here performs the selection or the
         * download when the bounce ends.
         */
        private void animateFrameClick(FrameViewHolder holder, int position, View v) {
            holder.frameCard.startAnimation(bounceAnimation);
            bounceAnimation.setAnimationListener(new FrameSelectAnimationListener(this, position, holder));
        }

        /**
         * Built by refreshDisplayItems with the activity as context. The bounce animation is
         * loaded once per adapter.
         */
        private FrameAdapter(Context context) {
            this.context = context;
            bounceAnimation = AnimationUtils.loadAnimation(context, com.ralrodor.profile.pic.all.R.anim.bounce_animation_item);
        }

        /**
         * Binds one row. It recomputes itemCount from the current arrays on each bind: with 4
         * bundled ids and 3 cached files it is 7, so positions 0 to 6 are local and 7 onward are
         * remote.
         */
        @SuppressLint("InflateParams")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                if (cacheFiles != null) {
                    itemCount = currentResourceIds.length + cacheFiles.length;
                } else {
                    itemCount = currentResourceIds.length;
                }
                // While showDownloadButton is false, each bind first hides the download button.
                // onResourceReady below may show it again for a remote position.
                if (!showDownloadButton) {
                    ((FrameViewHolder) holder).downloadButton.setVisibility(View.GONE);
                }
                // The model is the raw list entry: an Integer loads a drawable resource, a path
                // string a file, and a URL string the network image.
                Glide.with(context)
                        .load(displayItems.get(position))
                        .skipMemoryCache(false)
                        .listener(new RequestListener<Object, GlideDrawable>() {
                            // Returning false in both callbacks lets Glide put the image into the
                            // view itself.
                            @Override
                            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Positions from itemCount upward are remote URLs. This callback
                                // reveals the download button for them, and both callbacks return
                                // false.
                                if (position > itemCount - 1) {
                                    ((FrameViewHolder) holder).downloadButton.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }
                        })
                        .into(((FrameViewHolder) holder).frameImage);
                // Local rows hide the new corner and the download button, then show the corner
                // only on the last local row while newFrame is set. With itemCount 7 that is
                // position 6.
                if (position < itemCount) {
                    try {
                        ((FrameViewHolder) holder).newCorner.setVisibility(View.GONE);
                        ((FrameViewHolder) holder).downloadButton.setVisibility(View.GONE);
                        if (prefs.getBoolean("newFrame", false)) {
                            // Every bundled array has four ids, so this check always passes once
                            // currentResourceIds is set.
                            if (itemCount >= 4) {
                                if (position != itemCount - 1) {
                                    ((FrameViewHolder) holder).newCorner.setVisibility(View.GONE);
                                } else {
                                    ((FrameViewHolder) holder).newCorner.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Remote rows never show the new corner.
                    try {
                        ((FrameViewHolder) holder).newCorner.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ((FrameViewHolder) holder).frameCard.setOnClickListener(v -> animateFrameClick((FrameViewHolder) holder, position, v));

                // Only the row at selectedPosition shows the check mark. Every other row hides it,
                // which also clears marks left on recycled rows.
                if (position == selectedPosition) {
                    ((FrameViewHolder) holder).checkMark.setVisibility(View.VISIBLE);
                } else {
                    ((FrameViewHolder) holder).checkMark.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Every position inflates the same row layout, whatever view type getItemViewType returns.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View itemView = layoutInflater.inflate(com.ralrodor.profile.pic.all.R.layout.selected_inner_projector_frame_layout1, parent, false);
            return new FrameViewHolder(itemView);
        }

        // Returns the count of locally available frames as the view type
        @Override
        public int getItemViewType(int position) {
            // When offline, and the list holds exactly the remote count plus four bundled frames
            // (20 for every category), itemCount is refreshed here as well. The value returned for
            // every position is itemCount, so all rows share one view type, and that type changes
            // whenever itemCount does.
            if (!NetworkUtils.isNetworkAvailable(BordersCoverPageActivity.this.getApplicationContext()) && getItemCount() == totalCount + 4) {
                if (cacheFiles != null) {
                    itemCount = currentResourceIds.length + cacheFiles.length;
                } else {
                    itemCount = currentResourceIds.length;
                }
            }
            return itemCount;
        }

        /**
         * Counts all three sections: bundled, cached and remote.
         */
        @Override
        public int getItemCount() {
            return displayItems.size();
        }
    }

    /**
     * Decodes the local frame at a list position and shows it in borderImage. Code holders decode
     * a drawable and message holders a file, and either retries at half size after
     * OutOfMemoryError. A remote position is past the end of frameItems, so get throws, the catch
     * logs it and the frame stays unchanged.
     */
    final void showPreviewFrame(int position) {
        try {
            ResultHolder resultHolder = frameItems.get(position);
            Bitmap bitmap = null;
            if (resultHolder.isSuccess()) {
                try {
                    bitmap = BitmapFactory.decodeResource(getResources(), resultHolder.getCode());
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeResource(getResources(), resultHolder.getCode(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    bitmap = BitmapFactory.decodeFile(resultHolder.getMessage());
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(resultHolder.getMessage(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A failed decode leaves the previous frame on screen.
            if (bitmap != null) {
                borderImage.setImageBitmap(bitmap);
            }
            // Only a hint to the garbage collector.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the cropper on the picked photo with a 16:9 aspect and coverSize for both output
     * dimensions. The result returns under CROP_IMAGE_REQUEST with an image_path extra.
     */
    private void openCropper() {
        try {
            Intent intent = new Intent(getApplicationContext(), CropImage.class);
            intent.putExtra("save_path", imageUri);
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 9);
            intent.putExtra("outputX", coverSize);
            intent.putExtra("outputY", coverSize);
            intent.putExtra("tell", 5);
            startActivityForResult(intent, CROP_IMAGE_REQUEST);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws a view and its children into a new ARGB_8888 bitmap of the view's current size. A null
     * view returns null. A view not yet laid out has width or height 0, so createBitmap throws and
     * null is returned, which shareCoverPage reports with a toast.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshot = null;
        if (view != null) {
            try {
                screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return screenshot;
    }

    /**
     * effectIndex selects one of 14 effects, 0 to 13, matching EffectAdapter's item count. Every case draws
     * on a copy made with Bitmap.copy, so the bitmap passed in is not drawn on. A null bitmap
     * throws inside the try, leaves effect null and returns null. An effectIndex outside 0 to 13 returns
     * the input bitmap itself rather than a copy.
     */
    public Bitmap applyEffect(int effectIndex, Bitmap bitmap) {
        Bitmap effect = null;
        Bitmap gradientEffect;
        try {
            switch (effectIndex) {
                // Effect 0 is the plain copy, returned through the fallback at the end.
                case 0:
                    effect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    break;
                case 1:
                    effect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // The copy is both the canvas target and the drawn source, so the filter
                    // recolors it in place.
                    Canvas c = new Canvas(effect);
                    float array[] = {0, 0, 0, 0, 0,
                            0.3f, 0, 0, 0, 50,
                            0, 0, 0, 0, 255,
                            0.2f, 0.4f, 0.4f, 0, -30};
                    ColorMatrix cm = new ColorMatrix(array);
                    // Saturation 0 gives a grayscale matrix, so this effect turns the photo gray.
                    cm.setSaturation(0);
                    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                    Paint pa = new Paint();
                    pa.setAntiAlias(true);
                    pa.setColorFilter(cf);
                    c.drawBitmap(effect, 0, 0, pa);
                    break;
                case 2:
                    effect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4 = new Canvas(effect);
                    Paint paint6 = new Paint();
                    // The rows give R' = 0.8 R, G' = G, B' = 0.5 G, with alpha kept. An opaque
                    // pixel (200, 100, 200) becomes (160, 100, 50).
                    float[] array6 = {0.8f, 0, 0, 0, 0,
                            0, 1, 0, 0, 0,
                            0, .5f, 0, 0, 0,
                            0, 0, 0, 1, 0};
                    ColorMatrix cMatrix6 = new ColorMatrix(array6);
                    ColorMatrixColorFilter f6 = new ColorMatrixColorFilter(cMatrix6);
                    paint6.setColorFilter(f6);
                    // Drawing an opaque filtered pixel over itself replaces it, so opaque areas
                    // end up exactly the filtered color.
                    canvas4.drawBitmap(effect, new Matrix(), paint6);
                    break;
                case 3:
                    // All five stops share one color, so this overlay is a flat tint.
                    int[] colors11 = new int[]{
                            Color.parseColor("#1924B1"),
                            Color.parseColor("#1924B1"),
                            Color.parseColor("#1924B1"),
                            Color.parseColor("#1924B1"),
                            Color.parseColor("#1924B1")
                    };
                    // All stops sit at 1.0. With CLAMP, the whole height takes the first color,
                    // which is the same single color anyway.
                    float[] _colorPos11 = new float[]{1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas11 = new Canvas(gradientEffect);
                    // Vertical gradient from the top edge to the bottom edge of the copy. All
                    // gradient cases share this shape.
                    Shader gradient11 = new LinearGradient(0, 0,
                            0, canvas11.getHeight(),
                            colors11,
                            _colorPos11,
                            Shader.TileMode.CLAMP);
                    Paint p11 = new Paint();
                    p11.setStyle(Paint.Style.FILL);
                    // Paint alpha 80 of 255, about 31 percent, scales the shader colors, so the
                    // photo shows through the tint.
                    p11.setAlpha(80);
                    p11.setShader(gradient11);
                    canvas11.drawRect(0, 0,
                            canvas11.getWidth(),
                            canvas11.getHeight(), p11);
                    // Gradient cases return here directly and skip the fallback and the gc call at
                    // the end.
                    return gradientEffect;
                case 4:
                    effect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas5 = new Canvas(effect);
                    Paint paint7 = new Paint();
                    // Like effect 2, but red stays at full strength: (200, 100, 200) becomes (200,
                    // 100, 50).
                    float[] array7 = {1, 0, 0, 0, 0,
                            0, 1, 0, 0, 0,
                            0, .5f, 0, 0, 0,
                            0, 0, 0, 1, 0};
                    ColorMatrix cMatrix7 = new ColorMatrix(array7);
                    ColorMatrixColorFilter f7 = new ColorMatrixColorFilter(cMatrix7);
                    paint7.setColorFilter(f7);
                    canvas5.drawBitmap(effect, new Matrix(), paint7);
                    break;
                case 5:
                    int[] colors5 = new int[]{
                            Color.parseColor("#A770fF"),
                            Color.parseColor("#CF8BF3"),
                            Color.parseColor("#FDB99B")
                    };
                    // Three stops at 20, 40 and 60 percent of the height. Above 20 percent the
                    // first color holds, and below 60 percent the last.
                    float[] _colorPos5 = new float[]{0.2f, 0.4f, 0.6f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas5g = new Canvas(gradientEffect);
                    Shader gradient5 = new LinearGradient(0, 0, 0, canvas5g.getHeight(),
                            colors5,
                            _colorPos5,
                            Shader.TileMode.CLAMP);
                    Paint p5 = new Paint();
                    p5.setStyle(Paint.Style.FILL);
                    // Alpha 110 of 255, about 43 percent.
                    p5.setAlpha(110);
                    p5.setShader(gradient5);
                    canvas5g.drawRect(0, 0,
                            canvas5g.getWidth(),
                            canvas5g.getHeight(), p5);
                    return gradientEffect;
                case 6:
                    // The first three stops carry their own 0x80 alpha, which combines with the
                    // paint alpha, so those bands tint less than the last two.
                    int[] colors4g = new int[]{
                            Color.parseColor("#80FFD900"),
                            Color.parseColor("#80FF5300"),
                            Color.parseColor("#80FF0D00"),
                            Color.parseColor("#AD009F"),
                            Color.parseColor("#1924B1")
                    };
                    // Two stops at 0.6 make a hard change from the third color to the fourth at 60
                    // percent of the height.
                    float[] _colorPos4g = new float[]{0.1f, 0.2f, 0.6f, 0.6f, 1.0f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g6 = new Canvas(gradientEffect);
                    Shader gradient4g6 = new LinearGradient(0, 0,
                            0, canvas4g6.getHeight(),
                            colors4g,
                            _colorPos4g,
                            Shader.TileMode.CLAMP);
                    Paint p4g6 = new Paint();
                    p4g6.setStyle(Paint.Style.FILL);
                    p4g6.setAlpha(110);
                    p4g6.setShader(gradient4g6);
                    canvas4g6.drawRect(0, 0, canvas4g6.getWidth(),
                            canvas4g6.getHeight(),
                            p4g6);
                    return gradientEffect;
                case 7:
                    int[] colors4g7 = new int[]{
                            Color.parseColor("#99b898"),
                            Color.parseColor("#fecea8"),
                            Color.parseColor("#ff847c"),
                            Color.parseColor("#e84a57"),
                            Color.parseColor("#2a363b")
                    };
                    // Evenly spaced stops. On a 1000 px tall photo the first color fills rows 0 to
                    // 200, blends into the second by row 400, and so on down to the fifth at the
                    // bottom.
                    float[] _colorPos4g7 = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g7 = new Canvas(gradientEffect);
                    Shader gradient4g7 = new LinearGradient(0, 0,
                            0, canvas4g7.getHeight(),
                            colors4g7,
                            _colorPos4g7,
                            Shader.TileMode.CLAMP);
                    Paint p4g7 = new Paint();
                    p4g7.setStyle(Paint.Style.FILL);
                    p4g7.setAlpha(110);
                    p4g7.setShader(gradient4g7);
                    canvas4g7.drawRect(0, 0,
                            canvas4g7.getWidth(),
                            canvas4g7.getHeight(), p4g7);
                    return gradientEffect;
                case 8:
                    int[] colors4g8 = new int[]{
                            Color.parseColor("#a8e6ce"),
                            Color.parseColor("#dcedc2"),
                            Color.parseColor("#ffd3b5"),
                            Color.parseColor("#ffaaa6"),
                            Color.parseColor("#ff8c94")
                    };
                    float[] _colorPos4g8 = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g8 = new Canvas(gradientEffect);
                    Shader gradient4g8 = new LinearGradient(0, 0,
                            0, canvas4g8.getHeight(),
                            colors4g8,
                            _colorPos4g8,
                            Shader.TileMode.CLAMP);

                    Paint p4g8 = new Paint();
                    p4g8.setStyle(Paint.Style.FILL);
                    // Lighter overlay at alpha 80.
                    p4g8.setAlpha(80);
                    p4g8.setShader(gradient4g8);
                    canvas4g8.drawRect(0, 0,
                            canvas4g8.getWidth(),
                            canvas4g8.getHeight(), p4g8);
                    return gradientEffect;
                case 9:
                    // The same five hues as effect 6 in reverse order, with the 0x80 alpha on the
                    // last four stops.
                    int[] colors4g9 = new int[]{
                            Color.parseColor("#1924B1"),
                            Color.parseColor("#80AD009F"),
                            Color.parseColor("#80FF0D00"),
                            Color.parseColor("#80FF5300"),
                            Color.parseColor("#80FFD900")
                    };
                    float[] _colorPos4g9 = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g9 = new Canvas(gradientEffect);
                    Shader gradient4g9 = new LinearGradient(0, 0,
                            0, canvas4g9.getHeight(),
                            colors4g9,
                            _colorPos4g9,
                            Shader.TileMode.CLAMP);
                    Paint p4g9 = new Paint();
                    p4g9.setStyle(Paint.Style.FILL);
                    p4g9.setAlpha(110);
                    p4g9.setShader(gradient4g9);
                    canvas4g9.drawRect(0, 0,
                            canvas4g9.getWidth(),
                            canvas4g9.getHeight(), p4g9);
                    return gradientEffect;
                case 10:
                    // One half-alpha color at every stop gives a flat tint. With paint alpha 110,
                    // its strength is about 128 × 110 / 255 ≈ 55 of 255.
                    int[] colors4g10 = new int[]{
                            Color.parseColor("#80FF5300"),
                            Color.parseColor("#80FF5300"),
                            Color.parseColor("#80FF5300"),
                            Color.parseColor("#80FF5300"),
                            Color.parseColor("#80FF5300")
                    };
                    float[] _colorPos4g10 = new float[]{0.9f, 0.9f, 0.0f, 0.0f, 1.0f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g10 = new Canvas(gradientEffect);
                    Shader gradient4g10 = new LinearGradient(0, 0,
                            0, canvas4g10.getHeight(),
                            colors4g10,
                            _colorPos4g10,
                            Shader.TileMode.CLAMP);
                    Paint p4g10 = new Paint();
                    p4g10.setStyle(Paint.Style.FILL);
                    p4g10.setAlpha(110);
                    p4g10.setShader(gradient4g10);
                    canvas4g10.drawRect(0, 0,
                            canvas4g10.getWidth(),
                            canvas4g10.getHeight(), p4g10);
                    return gradientEffect;
                case 11:
                    // One gray at all three stops gives a flat gray tint at alpha 110.
                    int[] colors4g11 = new int[]{
                            Color.parseColor("#8D99AE"),
                            Color.parseColor("#8D99AE"),
                            Color.parseColor("#8D99AE")
                    };
                    float[] _colorPos4g11 = new float[]{0.2f, 0.4f, 0.6f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g11 = new Canvas(gradientEffect);
                    Shader gradient4g11 = new LinearGradient(0, 0,
                            0, canvas4g11.getHeight(),
                            colors4g11,
                            _colorPos4g11,
                            Shader.TileMode.CLAMP);
                    Paint p4g11 = new Paint();
                    p4g11.setStyle(Paint.Style.FILL);
                    p4g11.setAlpha(110);
                    p4g11.setShader(gradient4g11);
                    canvas4g11.drawRect(0, 0,
                            canvas4g11.getWidth(),
                            canvas4g11.getHeight(),
                            p4g11);
                    return gradientEffect;
                case 12:
                    // Stops at 0.2, 0.4 and 0.6 with alpha 110, like effect 5.
                    int[] colors4g12 = new int[]{
                            Color.parseColor("#A770EF"),
                            Color.parseColor("#CF8BF3"),
                            Color.parseColor("#FDB99B")
                    };
                    float[] _colorPos4g12 = new float[]{0.2f, 0.4f, 0.6f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g12 = new Canvas(gradientEffect);
                    Shader gradient4g12 = new LinearGradient(0, 0,
                            0, canvas4g12.getHeight(),
                            colors4g12,
                            _colorPos4g12,
                            Shader.TileMode.CLAMP);
                    Paint p4g12 = new Paint();
                    p4g12.setStyle(Paint.Style.FILL);
                    p4g12.setAlpha(110);
                    p4g12.setShader(gradient4g12);
                    canvas4g12.drawRect(0, 0,
                            canvas4g12.getWidth(),
                            canvas4g12.getHeight(), p4g12);
                    return gradientEffect;
                case 13:
                    // Warm-to-green gradient at alpha 80. The last two stops share a color, so the
                    // bottom fifth is one color.
                    int[] colors4g13 = new int[]{
                            Color.parseColor("#A63D00"),
                            Color.parseColor("#B14C32"),
                            Color.parseColor("#D0673C"),
                            Color.parseColor("#87AD4D"),
                            Color.parseColor("#87AD4D")
                    };
                    float[] _colorPos4g13 = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
                    gradientEffect = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas4g13 = new Canvas(gradientEffect);
                    Shader gradient4g13 = new LinearGradient(0, 0,
                            0, canvas4g13.getHeight(),
                            colors4g13,
                            _colorPos4g13,
                            Shader.TileMode.CLAMP);
                    Paint p4g13 = new Paint();
                    p4g13.setStyle(Paint.Style.FILL);
                    p4g13.setAlpha(80);
                    p4g13.setShader(gradient4g13);
                    canvas4g13.drawRect(0, 0, canvas4g13.getWidth(),
                            canvas4g13.getHeight(), p4g13);
                    return gradientEffect;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached by effects 0, 1, 2 and 4, by an index outside 0 to 13, and after a caught
        // exception. Without a copy, the input bitmap itself is returned.
        Bitmap bitmap2;
        if (effect != null) {
            bitmap2 = effect;
        } else {
            bitmap2 = bitmap;
        }
        System.gc();
        return bitmap2;
    }

    /**
     * Text color pick. It stores the color in textColor for applyTextOverlay and previews it on
     * the field. An index outside colorIds throws and is only logged.
     */
    @Override
    public void onTextColorSelected(int which) {
        try {
            // The chained assignment updates the field and the local value in one step.
            int color = textColor = ContextCompat.getColor(getApplicationContext(), colorIds[which]);
            textInput.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shadow color pick. It stores the color so later seek bar moves keep it, and applies it at
     * once with the current radius and offsets.
     */
    @Override
    public void onShadowColorSelected(int which) {
        try {
            int color = shadowColor = ContextCompat.getColor(getApplicationContext(), colorIds[which]);
            textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Font pick. It bounces the tapped cell and loads the typeface from assets on each tap;
     * applyTextOverlay later copies the field's typeface into the sticker.
     */
    @Override
    public void onFontSelected(int which, ImageView imageView) {
        try {
            imageView.startAnimation(bounceAnimation);
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[which]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows 14 effect thumbnails, each made by running applyEffect on the full sourceBitmap.
     * Tapping one applies that effect to sourceBitmap again and shows it in mainImage, so effects
     * replace each other instead of stacking.
     */
    @SuppressWarnings({"WeakerAccess"})
    @SuppressLint("SwitchIntDef")
    public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
        // Outer activity, through which the animation listener reaches sourceBitmap, mainImage and
        // applyEffect.
        final BordersCoverPageActivity activity = BordersCoverPageActivity.this;

        // The row layout, inflater and bounce animation are set once in initAdapter. A missing
        // resource there is only logged.
        private int itemLayoutId;
        private LayoutInflater inflater;
        private Animation bounceAnimation;

        EffectAdapter(Context mContext) {
            initAdapter(mContext);
        }

        private void initAdapter(Context context) {
            try {
                inflater = LayoutInflater.from(context);
                itemLayoutId = com.ralrodor.profile.pic.all.R.layout.shape_item1;
                bounceAnimation = AnimationUtils.loadAnimation(context, com.ralrodor.profile.pic.all.R.anim.bounce_animation_item);
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            }
        }

        class EffectViewHolder extends RecyclerView.ViewHolder {
            private final ImageView effectImage;

            EffectViewHolder(View itemView) {
                super(itemView);
                effectImage = itemView.findViewById(com.ralrodor.profile.pic.all.R.id.iv);
            }
        }

        // Applies the tapped effect when its bounce ends, keeping the position captured at the
        // tap.
        class CoverImageAnimationListener implements Animation.AnimationListener {
            final BordersCoverPageActivity.EffectAdapter adapter;
            final int position;

            CoverImageAnimationListener(BordersCoverPageActivity.EffectAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    adapter.activity.hideStickerControls();
                    // Always starts from sourceBitmap, never from the previous effect, so choosing
                    // effect 0 restores the plain photo.
                    adapter.activity.effectBitmap = adapter.activity.applyEffect(position, adapter.activity.sourceBitmap);
                    adapter.activity.mainImage.setImageBitmap(adapter.activity.effectBitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }

        // Content descriptions are numbered from 1: position 0 gets photo_effect1 and position 13
        // gets photo_effect14. Other positions get none.
        private void setEffectDescription(int position, ImageView imageView) {
            switch (position) {
                case 0:
                    imageView.setContentDescription("photo_effect1");
                    break;
                case 1:
                    imageView.setContentDescription("photo_effect2");
                    break;
                case 2:
                    imageView.setContentDescription("photo_effect3");
                    break;
                case 3:
                    imageView.setContentDescription("photo_effect4");
                    break;
                case 4:
                    imageView.setContentDescription("photo_effect5");
                    break;
                case 5:
                    imageView.setContentDescription("photo_effect6");
                    break;
                case 6:
                    imageView.setContentDescription("photo_effect7");
                    break;
                case 7:
                    imageView.setContentDescription("photo_effect8");
                    break;
                case 8:
                    imageView.setContentDescription("photo_effect9");
                    break;
                case 9:
                    imageView.setContentDescription("photo_effect10");
                    break;
                case 10:
                    imageView.setContentDescription("photo_effect11");
                    break;
                case 11:
                    imageView.setContentDescription("photo_effect12");
                    break;
                case 12:
                    imageView.setContentDescription("photo_effect13");
                    break;
                case 13:
                    imageView.setContentDescription("photo_effect14");
                    break;
            }
        }

        // The listener is replaced on each tap, so the most recent tap decides which effect is
        // applied when the shared animation ends.
        private void animateEffectClick(EffectViewHolder holder, int position, View v) {
            try {
                holder.effectImage.startAnimation(bounceAnimation);
                bounceAnimation.setAnimationListener(new CoverImageAnimationListener(this, position));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Matches applyEffect's cases 0 to 13. Positions beyond them would get the photo
        // unfiltered.
        @Override
        public int getItemCount() {
            return 14;
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View shapeItemView = inflater.inflate(itemLayoutId, parent, false);
            return new EffectViewHolder(shapeItemView);
        }

        // Each bind computes a full-size effect bitmap for the thumbnail and also stores it in the
        // activity's effectBitmap.
        @Override
        public void onBindViewHolder(EffectViewHolder holder, @SuppressLint("RecyclerView") int position) {
            effectBitmap = applyEffect(position, sourceBitmap);
            holder.effectImage.setImageBitmap(effectBitmap);
            holder.effectImage.setOnClickListener(v -> animateEffectClick(holder, position, v));
            setEffectDescription(position, holder.effectImage);
        }
    }

    /**
     * Back never closes the screen directly. It shows the exit dialog, and only that dialog's Yes
     * button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            backDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the full-screen editor: finds the views, reads the extras, prepares the dialogs,
     * builds the frame lists for the category, and connects each button to the shared animation.
     */
    @SuppressWarnings({"ApplySharedPref", "ConstantConditions"})
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // newFrame is written false on every launch, so the new corner appears only after a
        // download in this session.
        boolean newFrame = false;
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.ralrodor.profile.pic.all.R.layout.bordersmain);
        try {
            final RelativeLayout bordersPanel;
            mainImage = findViewById(com.ralrodor.profile.pic.all.R.id.main_image);
            borderImage = findViewById(com.ralrodor.profile.pic.all.R.id.border);
            CardView backgroundPhoto = findViewById(com.ralrodor.profile.pic.all.R.id.background_photo);
            activityRef = new WeakReference<>(this);
            effectsLayout = findViewById(com.ralrodor.profile.pic.all.R.id.recyclereffects);
            CardView effects = findViewById(com.ralrodor.profile.pic.all.R.id.effects);
            CardView borders = findViewById(com.ralrodor.profile.pic.all.R.id.boarders);
            ImageView setProfilePic = findViewById(com.ralrodor.profile.pic.all.R.id.set_profile_pic);
            buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.ralrodor.profile.pic.all.R.anim.button_anim);
            imageLayout = findViewById(com.ralrodor.profile.pic.all.R.id.image_layout);
            LinearLayout bordersLayout, backgroundLayout, stickersLayout, textLayout2, effectsLayout1;
            bordersLayout = findViewById(com.ralrodor.profile.pic.all.R.id.borders_lay);
            backgroundLayout = findViewById(com.ralrodor.profile.pic.all.R.id.background_lay);
            stickersLayout = findViewById(com.ralrodor.profile.pic.all.R.id.stickers_lay);
            textLayout2 = findViewById(com.ralrodor.profile.pic.all.R.id.text_lay);
            effectsLayout1 = findViewById(com.ralrodor.profile.pic.all.R.id.effects_lay);
            ImageView bordersView1 = findViewById(com.ralrodor.profile.pic.all.R.id.borders_image);
            ImageView backgroundImageView = findViewById(com.ralrodor.profile.pic.all.R.id.background_image);
            ImageView stickersImageView = findViewById(com.ralrodor.profile.pic.all.R.id.stickers_image);
            ImageView textIcon = findViewById(com.ralrodor.profile.pic.all.R.id.text_image);
            ImageView effectsIcon = findViewById(com.ralrodor.profile.pic.all.R.id.effects_image);
            TextView bordersText = findViewById(com.ralrodor.profile.pic.all.R.id.borders_text);
            TextView backgroundTextView = findViewById(com.ralrodor.profile.pic.all.R.id.background_text);
            TextView stickersTextView = findViewById(com.ralrodor.profile.pic.all.R.id.stickers_text);
            TextView textText = findViewById(com.ralrodor.profile.pic.all.R.id.text_text);
            TextView effectsTextView = findViewById(com.ralrodor.profile.pic.all.R.id.effects_text);
            backButton = findViewById(com.ralrodor.profile.pic.all.R.id.back);
            // Sticker folders per tab, read when a sticker comes back from StickersActivity.
            birthdayStickersPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.BirthdayStickers/";
            characterStickersPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.CharacterStickers/";
            expressionStickersPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.ExpressionStickers/";
            flowerStickersPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.FlowerStickers/";
            loveStickersPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.LoveStickers/";
            smileyStickersPath = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.SmileyStickers/";
            bordersView = findViewById(com.ralrodor.profile.pic.all.R.id.borders_view);
            CardView stickers = findViewById(com.ralrodor.profile.pic.all.R.id.stickers);
            bordersPanel = findViewById(com.ralrodor.profile.pic.all.R.id.recyclerborders);
            CardView text = findViewById(com.ralrodor.profile.pic.all.R.id.text);
            effectsView = findViewById(com.ralrodor.profile.pic.all.R.id.effects_view);
            effectsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // sourceBitmap is still null here. Thumbnails are bound during the first layout, after
            // onCreate has loaded it.
            effectsView.setAdapter(new EffectAdapter(this));
            shrinkEnterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.ralrodor.profile.pic.all.R.anim.shrink_enter);
            shrinkExitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.ralrodor.profile.pic.all.R.anim.shrink_exit);
            bounceAnimation = AnimationUtils.loadAnimation(this, com.ralrodor.profile.pic.all.R.anim.bounce_animation_item);
            stickerView = findViewById(com.ralrodor.profile.pic.all.R.id.sticker_view);
            stickerView.setHandlesVisible(false);
            // Without extras, category and selectedPosition stay 0 and finalImagePath stays null.
            // A missing key reads the same way, 0 or null.
            Bundle extras = getIntent().getExtras();
            backButton.setOnClickListener(v -> animateBackClick(v));
            if (extras != null) {
                finalImagePath = extras.getString("final_image_path");
                selectedPosition = extras.getInt("frame_position");
                category = extras.getInt("boarders_category1");
            }
            // The MyPref file is shared across the app. The newFrame reset is applied right away.
            prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("newFrame", newFrame);
            prefsEditor.apply();
            displayMetrics = getResources().getDisplayMetrics();
            inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The photo is loaded twice: once for display and once as the source that every effect
            // reads.
            mainImage.setImageBitmap(BitmapLoader.loadBitmap(finalImagePath));
            sourceBitmap = BitmapLoader.loadBitmap(finalImagePath);
            ImageView mainImageView = findViewById(com.ralrodor.profile.pic.all.R.id.main_image);
            // Runs once on the first layout and then removes itself. It sizes imageLayout to the
            // photo's measured size and centers it, so a capture covers the photo area.
            mainImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        mainImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int measuredWidth = mainImageView.getMeasuredWidth();
                        int measuredHeight = mainImageView.getMeasuredHeight();
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(measuredWidth, measuredHeight);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        imageLayout.setLayoutParams(layoutParams);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            bordersView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // The layout manager stores this scroll and applies it once the adapter set in
            // refreshDisplayItems lays out.
            bordersView.scrollToPosition(selectedPosition + 1);
            backgroundPhoto.setOnClickListener(v -> onBackgroundClick(backgroundPhoto, v));
            imageLayout.setOnTouchListener((v, event) -> onPhotoTouch(v, event));
            stickers.setOnClickListener(v -> onStickersClick(stickers, v));
            effects.setOnClickListener(v -> onEffectsClick(effects, v));
            borders.setOnClickListener(v -> onBordersClick(borders, v));
            backDialog = null;
            // Exit dialog with a top-down slide style. Its Yes and No buttons go through the
            // shared animation.
            backDialog = new Dialog(this, com.ralrodor.profile.pic.all.R.style.DialogSlideAnimationTopDown);
            backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Below Lollipop the spinner drawable is tinted with theme_color. Newer versions use
            // the second dialog style without a tint.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, com.ralrodor.profile.pic.all.R.style.AppCompatAlertDialogStyle);
                progressDialog.setMessage("Downloading .....");
                progressDialog.setCancelable(false);
                // mutate keeps the tint from spreading to other users of the same drawable state.
                Drawable d = new ProgressBar(this).getIndeterminateDrawable().mutate();
                d.setColorFilter(ContextCompat.getColor(this, com.ralrodor.profile.pic.all.R.color.theme_color), PorterDuff.Mode.SRC_IN);
                progressDialog.setIndeterminateDrawable(d);
            } else {
                progressDialog = new ProgressDialog(this, com.ralrodor.profile.pic.all.R.style.AppCompatAlertDialogStyle2);
                progressDialog.setMessage("Downloading .....");
                progressDialog.setCancelable(false);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            if (inflater != null) {
                layout = inflater.inflate(com.ralrodor.profile.pic.all.R.layout.back_dialog, null);
            }
            if (layout != null) {
                backDialog.setContentView(layout);
            }
            backDialog.setCancelable(true);
            if (backDialog.getWindow() != null) {
                backDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                backDialog.getWindow().setGravity(Gravity.CENTER);
            }
            final Button no = layout.findViewById(com.ralrodor.profile.pic.all.R.id.no);
            final Button yes = layout.findViewById(com.ralrodor.profile.pic.all.R.id.yes);
            // Yes and No only set their action codes. The dialog closes or the activity finishes
            // when the animation ends.
            no.setOnClickListener(v -> onNoClick(no, v));
            yes.setOnClickListener(v -> onYesClick(yes, v));
            textDialog = null;
            // Text entry dialog, full width and anchored to the bottom.
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater layoutInflater3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater3.inflate(com.ralrodor.profile.pic.all.R.layout.text, null);
            textDialog.setContentView(dialogView);
            textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textDialog.getWindow().setGravity(Gravity.BOTTOM);
            // Adjust-pan moves the dialog above the keyboard instead of resizing it, and
            // state-visible opens the keyboard with it.
            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            textDialog.setCancelable(true);
            text.setOnClickListener(v -> onTextClick(text, v));
            // Picks the remote count and bundled ids for the category. This must run before the
            // loaders, which read currentResourceIds.
            switch (category) {
                case 0:
                    totalCount = designUrls.length;
                    currentResourceIds = designIds;
                    break;
                case 1:
                    totalCount = birthdayUrls.length;
                    currentResourceIds = birthdayIds;
                    break;
                case 2:
                    totalCount = christmasUrls.length;
                    currentResourceIds = christmasIds;
                    break;
                case 3:
                    totalCount = creativeUrls.length;
                    currentResourceIds = creativeIds;
                    break;
                case 4:
                    totalCount = farmerUrls.length;
                    currentResourceIds = farmerIds;
                    break;
                case 5:
                    totalCount = flowerUrls.length;
                    currentResourceIds = flowerIds;
                    break;
                case 6:
                    totalCount = friendsUrls.length;
                    currentResourceIds = friendshipIds;
                    break;
                case 7:
                    totalCount = indiaUrls.length;
                    currentResourceIds = indiaIds;
                    break;
                case 8:
                    totalCount = loveUrls.length;
                    currentResourceIds = loveIds;
                    break;
                case 9:
                    totalCount = natureUrls.length;
                    currentResourceIds = natureIds;
                    break;
            }
            // The lists are created before the loaders because loadRemoteFrameUrls and the others fill
            // them in place.
            frameItems = new ArrayList<>();
            nameList = new ArrayList<>();
            urlList = new ArrayList<>();
            pathMap = new HashMap<>();
            // Loader order matters. loadRemoteFrameUrls creates the folder, so on a first launch
            // loadCacheFiles finds nothing and loadFrameItems then lists the new, empty folder.
            loadCacheFiles();
            loadRemoteFrameUrls();
            refreshDisplayItems();
            loadFrameItems();
            // Previews the frame_position extra, which is the first bundled frame when the extra
            // is missing. A remote position leaves the frame unchanged.
            showPreviewFrame(selectedPosition);
            // Codes 1 to 7 act as soon as a button's animation starts. Codes 8 and 9 wait for its
            // end, so the dialog buttons finish animating before the dialog closes.
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    switch (pendingAction) {
                        // Frames. The frames tab takes the dark background with white text, and
                        // every other tab returns to white with gray text; each case repeats this
                        // pattern for its own tab.
                        case 1:
                            try {
                                bordersLayout.setBackgroundColor(Color.parseColor("#ee565555"));
                                bordersView1.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_border2);
                                bordersText.setTextColor(Color.parseColor("#ffffff"));
                                effectsLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
                                effectsIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_effects);
                                effectsTextView.setTextColor(Color.parseColor("#ee565555"));
                                backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                backgroundImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_backgrounds);
                                backgroundTextView.setTextColor(Color.parseColor("#ee565555"));
                                stickersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                stickersImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_stickers);
                                stickersTextView.setTextColor(Color.parseColor("#ee565555"));
                                textLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
                                textIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_text);
                                textText.setTextColor(Color.parseColor("#ee565555"));
                                // The visibility checks stop the enter and exit animations from
                                // replaying on a panel already in that state.
                                if (bordersPanel.getVisibility() == View.INVISIBLE) {
                                    bordersPanel.setVisibility(View.VISIBLE);
                                    bordersPanel.startAnimation(shrinkEnterAnimation);
                                }
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Photo. Closes both panels, highlights the photo tab and opens the
                        // gallery; the pick returns under SELECT_IMAGE_FROM_GALLERY.
                        case 2:
                            try {
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }
                                if (bordersPanel.getVisibility() == View.VISIBLE) {
                                    bordersPanel.setVisibility(View.INVISIBLE);
                                    bordersPanel.startAnimation(shrinkExitAnimation);
                                }
                                backgroundLayout.setBackgroundColor(Color.parseColor("#ee565555"));
                                backgroundImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_backgrounds1);
                                backgroundTextView.setTextColor(Color.parseColor("#ffffff"));
                                effectsLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
                                effectsIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_effects);
                                effectsTextView.setTextColor(Color.parseColor("#ee565555"));
                                bordersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                bordersView1.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_borderr);
                                bordersText.setTextColor(Color.parseColor("#ee565555"));
                                stickersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                stickersImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_stickers);
                                stickersTextView.setTextColor(Color.parseColor("#ee565555"));
                                textLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
                                textIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_text);
                                textText.setTextColor(Color.parseColor("#ee565555"));
                                Intent galleryIntent = new Intent(getApplicationContext(), GalleryActivity.class);
                                galleryIntent.putExtra("from", "cover_page");
                                startActivityForResult(galleryIntent, SELECT_IMAGE_FROM_GALLERY);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Stickers. Closes both panels, highlights the stickers tab and opens
                        // StickersActivity; its result arrives with request code 1000.
                        case 3:
                            try {
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }
                                if (bordersPanel.getVisibility() == View.VISIBLE) {
                                    bordersPanel.setVisibility(View.INVISIBLE);
                                    bordersPanel.startAnimation(shrinkExitAnimation);
                                }
                                stickersLayout.setBackgroundColor(Color.parseColor("#ee565555"));
                                stickersImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_stickers1);
                                stickersTextView.setTextColor(Color.parseColor("#ffffff"));
                                effectsLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
                                effectsIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_effects);
                                effectsTextView.setTextColor(Color.parseColor("#ee565555"));
                                bordersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                bordersView1.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_borderr);
                                bordersText.setTextColor(Color.parseColor("#ee565555"));
                                backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                backgroundImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_backgrounds);
                                backgroundTextView.setTextColor(Color.parseColor("#ee565555"));
                                textLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
                                textIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_text);
                                textText.setTextColor(Color.parseColor("#ee565555"));
                                Intent stickersIntent = new Intent(getApplicationContext(), StickersActivity.class);
                                startActivityForResult(stickersIntent, 1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Text. Closes both panels, highlights the text tab, then shows and wires
                        // the text dialog.
                        case 4:
                            try {
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }
                                if (bordersPanel.getVisibility() == View.VISIBLE) {
                                    bordersPanel.setVisibility(View.INVISIBLE);
                                    bordersPanel.startAnimation(shrinkExitAnimation);
                                }
                                textLayout2.setBackgroundColor(Color.parseColor("#ee565555"));
                                textIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_text1);
                                textText.setTextColor(Color.parseColor("#ffffff"));
                                effectsLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
                                effectsIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_effects);
                                effectsTextView.setTextColor(Color.parseColor("#ee565555"));
                                bordersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                bordersView1.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_borderr);
                                bordersText.setTextColor(Color.parseColor("#ee565555"));
                                backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                backgroundImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_backgrounds);
                                backgroundTextView.setTextColor(Color.parseColor("#ee565555"));
                                stickersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                stickersImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_stickers);
                                stickersTextView.setTextColor(Color.parseColor("#ee565555"));
                                initTextDialog();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Effects. Shows the effects panel and hides the frames panel. The photo
                        // stays as it is until an effect is tapped.
                        case 5:
                            try {
                                effectsLayout1.setBackgroundColor(Color.parseColor("#ee565555"));
                                effectsIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_effects1);
                                effectsTextView.setTextColor(Color.parseColor("#ffffff"));
                                bordersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                bordersView1.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_borderr);
                                bordersText.setTextColor(Color.parseColor("#ee565555"));
                                backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                backgroundImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_backgrounds);
                                backgroundTextView.setTextColor(Color.parseColor("#ee565555"));
                                stickersLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                stickersImageView.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_stickers);
                                stickersTextView.setTextColor(Color.parseColor("#ee565555"));
                                textLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
                                textIcon.setImageResource(com.ralrodor.profile.pic.all.R.drawable.ic_text);
                                textText.setTextColor(Color.parseColor("#ee565555"));
                                if (effectsLayout.getVisibility() == View.INVISIBLE) {
                                    effectsLayout.setVisibility(View.VISIBLE);
                                    effectsLayout.startAnimation(shrinkEnterAnimation);
                                }
                                if (bordersPanel.getVisibility() == View.VISIBLE) {
                                    bordersPanel.setVisibility(View.INVISIBLE);
                                    bordersPanel.startAnimation(shrinkExitAnimation);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Back arrow. Shows the exit dialog.
                        case 6:
                            onBackPressed();
                            break;
                        // Share icon. Captures and shares the cover.
                        case 7:
                            shareCoverPage();
                            break;
                    }
                }

                public void onAnimationEnd(Animation animation) {
                    switch (pendingAction) {
                        // No. Only the dialog closes.
                        case 8:
                            backDialog.dismiss();
                            break;
                        // Yes. finish is called first and the dialog is dismissed in the same
                        // step; onDestroy checks the dialog again.
                        case 9:
                            BordersCoverPageActivity.this.finish();
                            backDialog.dismiss();
                            break;
                    }
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });
            setProfilePic.setOnClickListener(v -> onSetProfileClick(setProfilePic, v));

        } catch (Resources.NotFoundException ex) {
            // Only a missing resource is caught here. Other exceptions during setup are not caught
            // by this block.
            ex.printStackTrace();
        }
    }

    /**
     * Runs when a frame's tap animation ends. It either previews the frame, starts a DownloadImageTask
     * for it, or shows the no-internet dialog.
     */
    @SuppressWarnings({"WeakerAccess", "ClickableViewAccessibility", "CascadeIndentation"})
    class FrameSelectAnimationListener implements Animation.AnimationListener {

        // Position and holder from the bind that set the tapped row's listener.
        private final int position;
        private final FrameAdapter.FrameViewHolder holder;
        final private FrameAdapter adapter;

        FrameSelectAnimationListener(FrameAdapter adapter, int position, FrameAdapter.FrameViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                adapter.activity.hideStickerControls();
                // From now on, binds keep the download button that Glide reveals instead of hiding
                // it first.
                adapter.activity.showDownloadButton = true;
                // notifyDataSetChanged only schedules a rebind, so the selectedPosition set below
                // is already in place when the rows rebind.
                adapter.notifyDataSetChanged();
                // Positions below itemCount are bundled or cached frames that frameItems can
                // preview. Positions from itemCount upward take the download path instead.
                if (position < itemCount) {
                    // Tapping the frame that is already selected skips the preview and keeps the
                    // selection.
                    if (selectedPosition != position) {
                        showPreviewFrame(position);
                        // The mark appears on the tapped row at once. The rebind then clears it
                        // from the previously selected row.
                        holder.checkMark.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        selectedPosition = position;
                    }
                    holder.newCorner.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    // Any local tap clears newFrame, which removes the new corner on the next
                    // rebind.
                    adapter.activity.prefsEditor.putBoolean("newFrame", false);
                    adapter.activity.prefsEditor.apply();
                } else {
                    // The download starts only with a network connection. Otherwise a no-internet
                    // dialog is built and shown on each tap.
                    if (NetworkUtils.isNetworkAvailable(adapter.activity)) {
                        adapter.activity.prefsEditor.putBoolean("newFrame", false);
                        adapter.activity.prefsEditor.apply();

                        try {
                            // Shown before execute, so onPreExecute skips its own show.
                            progressDialog.show();
                            // The download path is looked up in pathMap by the string form of the
                            // display item at this position. The task gets borderImage as its target
                            // view.
                            new DownloadImageTask(adapter.activity.pathMap.get(adapter.activity.displayItems.get(position).toString()), borderImage).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {

                            final Dialog networkDialog = new Dialog(adapter.activity);
                            networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflater = (LayoutInflater) adapter.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = null;
                            if (null != inflater) {
                                dialogView = inflater.inflate(R.layout.check_internet_dialog_layout, null);
                            }
                            if (null != dialogView) {
                                networkDialog.setContentView(dialogView);
                            }
                            Objects.requireNonNull(networkDialog.getWindow()).setBackgroundDrawableResource(R.color.Transparent);
                            networkDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Shows the text dialog, finds its views and sets fresh listeners on each call. The seek bars
     * restart at radius 0 and offsets 10, the keyboard tab starts highlighted, and the field gets
     * the first font.
     */
    @SuppressLint("ClickableViewAccessibility")
    void initTextDialog() {
        try {
            // The dialog is shown first, so its content is in place for the view lookups below.
            textDialog.show();
            final RelativeLayout bottomRelative, keyboardLayout, fontLayout, colorLayout, bgColorLayout, fontCardView, colorCardView;
            final LinearLayout bgColorCardView;
            final RecyclerView fontView, colorsView, bgColorView;
            bottomRelative = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.bottom_relative);
            keyboardLayout = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.keyboard_layout);
            fontLayout = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.font_layout);
            colorLayout = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.color_layout);
            bgColorLayout = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.bg_color_layout);
            fontCardView = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.font_card_view);
            colorCardView = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.color_card_view);
            bgColorCardView = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.shadow_color_view);
            final RelativeLayout textLayout = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.activity_my_tri_core_text);
            final RelativeLayout done = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.done);
            fontView = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.font_recycler_view);
            colorsView = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.colors_recycle_view);
            bgColorView = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.shadow_color_recycle_view);
            final DiscreteSeekBar intensitySeekBar = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.seek_bar_intencity);
            final DiscreteSeekBar xSeekBar = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.seek_bar_x_shadow);
            final DiscreteSeekBar ySeekBar = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.seek_bar_y_shadow);
            textInput = textDialog.findViewById(com.ralrodor.profile.pic.all.R.id.et_text);
            textInput.requestFocus();
            // Radius seek bar from 0 to 25. Progress 0 maps to radius 1, so the shadow radius is
            // never 0.
            intensitySeekBar.setMax(25);
            intensitySeekBar.setProgress(0);
            intensitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        if (progress == 0) {
                            shadowRadius = 1;
                        } else {
                            shadowRadius = progress;
                        }
                        // Each change reapplies the full shadow layer with the other three stored
                        // values.
                        textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });
            // Offset seek bar from 0 to 20, centered on 10: progress 3 gives dx -7, 10 gives 0,
            // and 15 gives 5.
            xSeekBar.setMax(20);
            xSeekBar.setProgress(10);
            xSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // All three branches compute progress - 10.
                        if (progress == 10) {
                            shadowDx = 0;
                        } else if (progress > 10) {
                            shadowDx = progress - 10;
                        } else {
                            shadowDx = progress - 10;
                        }
                        textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });
            // Same mapping for the vertical offset, from -10 to 10.
            ySeekBar.setMax(20);
            ySeekBar.setProgress(10);
            ySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        if (progress == 10) {
                            shadowDy = 0;
                        } else if (progress > 10) {
                            shadowDy = progress - 10;
                        } else {
                            shadowDy = progress - 10;
                        }
                        textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });
            done.setOnClickListener(v -> applyTextOverlay(v));
            // Fonts appear in a 4-column grid. Text and shadow colors appear in 10-column grids
            // built from the same colorIds.
            fontView.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
            fontView.setAdapter(new StyleOptionAdapter(this, fontFiles, "FONTS"));
            colorsView.setLayoutManager(new GridLayoutManager(this, 10, RecyclerView.VERTICAL, false));
            colorsView.setAdapter(new StyleOptionAdapter(this, colorIds, "COLOR LIST"));
            bgColorView.setLayoutManager(new GridLayoutManager(this, 10, RecyclerView.VERTICAL, false));
            bgColorView.setAdapter(new StyleOptionAdapter(this, colorIds, "BG LIST"));
            // The keyboard tab starts highlighted because the dialog opens with the keyboard.
            keyboardLayout.setBackgroundColor(ContextCompat.getColor(this, com.ralrodor.profile.pic.all.R.color.DeepSkyBlue1));
            keyboardLayout.setOnClickListener(v -> keyboardPanelClick(this, fontCardView, fontLayout, colorCardView, colorLayout, bgColorCardView, bgColorLayout, keyboardLayout, v));
            fontLayout.setOnClickListener(v -> showFontPanel(textLayout, keyboardLayout, colorCardView, colorLayout, bgColorCardView, bgColorLayout, fontLayout, fontCardView, v));
            colorLayout.setOnClickListener(v -> showColorPanel(textLayout, keyboardLayout, fontCardView, fontLayout, bgColorCardView, bgColorLayout, colorLayout, colorCardView, v));
            bgColorLayout.setOnClickListener(v -> showBgColorPanel(textLayout, keyboardLayout, fontCardView, fontLayout, colorCardView, colorLayout, bgColorLayout, bgColorCardView, v));
            // Added on every call. adjustPanelHeight runs on each layout pass of the dialog.
            textLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustPanelHeight(textLayout, bottomRelative));
            // Each open starts from fontFiles[0].
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));
            // Touching the field closes any open panel and highlights the keyboard tab.
            textInput.setOnTouchListener((v, event) -> hidePanelsOnTouch(fontCardView, fontLayout, keyboardLayout, colorCardView, colorLayout, bgColorCardView, bgColorLayout, v, event));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null-safe. Called before most actions so sticker handles and selection do not linger.
     */
    public void hideStickerControls() {
        if (stickerView != null) {
            stickerView.setHandlesVisible(false);
            stickerView.clearSelection();
        }
    }

    /**
     * Handles three results. A gallery pick goes on to the cropper, a crop replaces the photo and
     * rebuilds the effect thumbnails, and a sticker pick adds a sticker.
     */
    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 needs RESULT_OK and data. The photo Uri comes back as the img_uri string.
        if (requestCode == SELECT_IMAGE_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
            try {
                Bundle bundle = data.getExtras();
                imageUri = Uri.parse(bundle.getString("img_uri"));
                openCropper();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == CROP_IMAGE_REQUEST && resultCode == RESULT_OK) {
            try {
                // The cropped file path arrives as image_path. Both the shown photo and
                // sourceBitmap reload from it, which discards any applied effect.
                String path = data.getStringExtra("image_path");
                mainImage.setImageBitmap(BitmapLoader.loadBitmap(path));
                sourceBitmap = BitmapLoader.loadBitmap(path);
                // A new EffectAdapter rebinds every thumbnail from the new sourceBitmap.
                effectsView.setAdapter(new EffectAdapter(BordersCoverPageActivity.this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 1000) {
            try {
                // Sticker results are handled for any result code. A null data throws inside the
                // try and is only logged.
                Bundle bundle = data.getExtras();
                String fromWhichTab = bundle.getString("fromWhichTab");
                int clickPosition = bundle.getInt("clickPosition");
                ArrayList<String> paths = bundle.getStringArrayList("paths");

                int stickerSource;
                // Maps the tab name to a source: 0 for bundled stickers, 1 to 6 for the sticker
                // folders. An unknown name gives -1 and adds nothing.
                switch (fromWhichTab) {
                    case "SmileyStickers":
                        stickerSource = 6;
                        break;
                    case "FlowerStickers":
                        stickerSource = 4;
                        break;
                    case "stickerTab":
                        stickerSource = 0;
                        break;
                    case "BirthdayStickers":
                        stickerSource = 1;
                        break;
                    case "CharacterStickers":
                        stickerSource = 2;
                        break;
                    case "ExpressionStickers":
                        stickerSource = 3;
                        break;
                    case "LoveStickers":
                        stickerSource = 5;
                        break;
                    default:
                        stickerSource = -1;
                }

                Bitmap sticker = null;
                switch (stickerSource) {
                    case 0:
                        // Bundled stickers are indexed by clickPosition into stickerIds.
                        sticker = BitmapFactory.decodeResource(getResources(), stickerIds[clickPosition]);
                        break;
                    case 1:
                        // Folder stickers are read from the tab folder, a slash and the file name
                        // at clickPosition. For example, LoveStickers with clickPosition 2 reads
                        // loveStickersPath, a slash and paths.get(2).
                        sticker = BitmapFactory.decodeFile(birthdayStickersPath + "/" + paths.get(clickPosition));
                        break;
                    case 2:
                        // For this tab only, a null paths list is passed to decodeFile as a null
                        // path instead of being indexed.
                        sticker = BitmapFactory.decodeFile(paths != null ? characterStickersPath + "/" + paths.get(clickPosition) : null);
                        break;
                    case 3:
                        sticker = BitmapFactory.decodeFile(expressionStickersPath + "/" + paths.get(clickPosition));
                        break;
                    case 4:
                        sticker = BitmapFactory.decodeFile(flowerStickersPath + "/" + paths.get(clickPosition));
                        break;
                    case 5:
                        sticker = BitmapFactory.decodeFile(loveStickersPath + "/" + paths.get(clickPosition));
                        break;
                    case 6:
                        sticker = BitmapFactory.decodeFile(smileyStickersPath + "/" + paths.get(clickPosition));
                        break;
                }

                // Every recognized tab adds one BitmapSticker to stickerView.
                if (stickerSource != -1) {
                    BitmapSticker stickerI = new BitmapSticker(sticker);
                    stickerView.addSticker(stickerI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the exit dialog if it is still showing, so its window does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        try {
            if (backDialog != null && backDialog.isShowing()) {
                backDialog.dismiss();
                backDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
