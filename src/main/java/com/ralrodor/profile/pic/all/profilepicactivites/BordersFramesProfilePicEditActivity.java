/*
 * Runs the profile-picture editing screen. The photo sits under a square frame layer, and the user
 * can swap frames, pick and crop a new photo, apply colour effects, and add bitmap or text
 * stickers, then save a screenshot of the whole area. Frames for the chosen category come from
 * three sources in a fixed order: four bundled drawables, PNG files already downloaded into a
 * category folder, and the online urls not yet downloaded. refreshFrameList and loadPicItems build
 * parallel lists in that order, so a row position names the same local frame in both. Bottom-bar
 * and dialog taps store a code in pendingAction and start one shared buttonAnimation, whose
 * listener performs the action.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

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
import java.io.FilenameFilter;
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

import textpanel.PanelToggleListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * Implements the three StyleOptionAdapter callbacks so the font, text-colour and shadow-colour
 * grids in the text dialog can report a tapped index back to this activity, which applies it to
 * textInput.
 */
public class BordersFramesProfilePicEditActivity extends Activity implements StyleOptionAdapter.TextColorListener, StyleOptionAdapter.ShadowColorListener, StyleOptionAdapter.FontListener {
    /**
     * Frame layer drawn over mainImage; showPicAt and FrameDownloadTask.onPostExecute put the
     * chosen frame bitmap here, and it keeps its previous image when a decode fails.
     */
    private ImageView borderImage;
    /**
     * Overlay that holds the BitmapSticker and TextSticker items; its handles and selection are
     * cleared before tab actions and before a screenshot so they are not left on the image.
     */
    private StickerView1 stickerView;
    private SharedPreferences preferences;
    /**
     * Editor for the "MyPref" store. Only the "newFrame" flag is written through it, and each put
     * is followed by apply so the flag is visible to the next bind.
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Non-cancelable dialog shown by FrameDownloadTask.onPreExecute and dismissed in
     * onPostExecute, so the user waits for each download to end.
     */
    private ProgressDialog progressDialog;
    /**
     * Request codes for startActivityForResult. GET_IMAGE (picker) leads to CROP_IMAGE (crop
     * screen), and STICKER_SELECT returns from StickersActivity; onActivityResult branches on
     * these three values.
     */
    private static final int CROP_IMAGE = 2;
    private static final int GET_IMAGE = 1;
    private static final int STICKER_SELECT = 1000;
    /**
     * Number of online urls for the category, sixteen for every array here, set in onCreate.
     * getItemViewType compares the list size against this plus 4 to detect a list of bundled
     * frames and all urls with no downloaded files.
     */
    int defaultItemCount;
    /**
     * Count of frames usable without a network: bundled drawables plus files in the category
     * folder. Row positions below it are local; positions at or above it are online urls.
     * Recomputed on every bind and read by the click listener.
     */
    int totalItemCount;
    /**
     * Category index 0 to 9 from the "boarders_category" extra. Every switch below uses it to
     * choose the folder, url array and drawable array; any other value leaves those unset.
     */
    private int categoryIndex;

    /**
     * Adapter data of mixed type: Integer drawable ids first, then absolute file paths, then url
     * strings. Glide takes each kind as a model directly, and the row position decides which kind
     * is expected.
     */
    final ArrayList<Object> displayItems = new ArrayList<>();
    /**
     * Online urls whose file is not yet in the category folder, filled by loadFrameSources;
     * frameKeys receives the same strings in the same order.
     */
    private ArrayList<String> frameUrls;
    private ArrayList<String> frameKeys;
    /**
     * Maps each frameKeys entry to the frameUrls entry at the same index. Since both lists receive
     * identical strings, each key maps to itself, and FrameDownloadListener fetches the url it
     * finds here.
     */
    HashMap<String, String> frameNameMap;
    /**
     * Files listed from the category folder, or null while the folder has never been found; a
     * later scan that finds no directory leaves the previous value in place.
     */
    private File[] userFiles;
    /**
     * Holders parallel to the local part of displayItems (bundled ids, then files), read by
     * showPicAt to decode the frame for a tapped row.
     */
    private ArrayList<ResultHolder> picItems;
    /**
     * Written on the AsyncTask worker thread in doInBackground and read on the UI thread in
     * onPostExecute; onPostExecute ignores it when downloadFailed is set.
     */
    private Bitmap downloadedBitmap;
    /**
     * Path from the "final_image_path" extra; decoded into mainImage and sourceBitmap once in
     * onCreate.
     */
    private String finalImagePath;
    /**
     * Row index of the frame shown in borderImage. It drives the check mark in BorderFrameAdapter
     * and the scroll target, which is always one row past it.
     */
    int selectedPosition;
    private BorderFrameAdapter frameAdapter;
    private RecyclerView bordersRecyclerView;
    /**
     * Unfiltered photo that every effect starts from. Because effects never write back to it,
     * choosing a second effect replaces the first instead of stacking; a crop result replaces it.
     */
    Bitmap sourceBitmap;
    /**
     * Last bitmap produced by applyEffect; both thumbnail binding and a tap write it.
     */
    Bitmap effectBitmap;
    ImageView mainImage;
    private ImageView backButton;
    private RelativeLayout.LayoutParams frameLayoutParams;
    private RelativeLayout imageLayout;
    /**
     * False until the first frame tap. While false, each bind hides the download button up front,
     * and only the Glide listener can show it for online rows.
     */
    boolean showDownloadButton;
    private InputMethodManager inputMethodManager;
    /**
     * Height-sized params built from the measured keyboard gap in adjustPanelForKeyboard and
     * applied to the dialog's bottom panel.
     */
    LinearLayout.LayoutParams keyboardLayoutParams;
    /**
     * Bundled drawable ids for the category, pointing at one of the ten four-element arrays. Its
     * length is the count of bundled rows at the head of displayItems and picItems.
     */
    private Integer[] resourceIds;
    private Dialog textDialog;
    private EditText textInput;
    /**
     * Current shadow settings for textInput. The seek bars in showTextDialog change them and each
     * change reapplies all four values through setShadowLayer; onTextDoneClicked reads them back
     * from the EditText.
     */
    private int shadowRadius = 1;
    private int shadowDx = 1;
    private int shadowDy = 1;
    private int shadowColor = Color.BLACK;
    /**
     * Colour given to the TextSticker on done; set from the text-colour grid and defaulting to
     * white.
     */
    private int textColor = Color.WHITE;
    private DisplayMetrics displayMetrics;
    /**
     * Set by FrameDownloadTask when fetching, decoding or writing throws; reset in onPreExecute
     * and checked first in onPostExecute.
     */
    private boolean downloadFailed = false;
    /**
     * Image chosen in the picker, passed to CropImage as the "save_path" extra.
     */
    private Uri pendingImageUri;
    public int outputSize;
    /**
     * Code of the button just tapped, read by the shared buttonAnimation listener: 1 borders, 2
     * background photo, 3 stickers, 4 text, 5 effects, 6 back, 7 save and set, 8 dialog no, 9
     * dialog yes. The initial 0 matches no case.
     */
    private int pendingAction = 0;
    private RecyclerView effectsRecyclerView;
    private RelativeLayout effectsLayout;
    /**
     * Enter and exit animations played when the borders or effects panel changes visibility.
     */
    private Animation shrinkEnterAnimation;
    private Animation shrinkExitAnimation;
    /**
     * Weak handle to this activity, passed to MediaStoreHelper.saveBitmap when the composition is
     * saved.
     */
    private WeakReference<BordersFramesProfilePicEditActivity> activityRef;
    /**
     * Confirmation dialog shown on back; its yes and no buttons set pendingAction 9 and 8.
     */
    private Dialog backDialog;
    private Button yesButton;
    private Button noButton;
    /**
     * One animation shared by every bottom-bar button and both dialog buttons. Its single listener
     * is installed in onCreate, so pendingAction is the only way the callback knows which button
     * started it.
     */
    private Animation buttonAnimation;
    /**
     * Bounce played on a tapped font cell in onFontSelected.
     */
    private Animation bounceAnimation;
    /**
     * Folders holding downloaded sticker images, one per StickersActivity tab; onActivityResult
     * joins the chosen folder with the relative name returned for the tapped sticker.
     */
    private String birthdayStickerDir;
    private String characterStickerDir;
    private String expressionStickerDir;
    private String flowerStickerDir;
    private String loveStickerDir;
    private String smileyStickerDir;

    // ids for online and offline frames.
    private final String[] designUrls = {"https://cdn.example/framestore/profilepics/artistic/design_5.png",
            "https://cdn.example/framestore/profilepics/artistic/design_6.png",
            "https://cdn.example/framestore/profilepics/artistic/design_7.png",
            "https://cdn.example/framestore/profilepics/artistic/design_8.png",
            "https://cdn.example/framestore/profilepics/artistic/design_9.png",
            "https://cdn.example/framestore/profilepics/artistic/design_10.png",
            "https://cdn.example/framestore/profilepics/artistic/design_11.png",
            "https://cdn.example/framestore/profilepics/artistic/design_12.png",
            "https://cdn.example/framestore/profilepics/artistic/design_13.png",
            "https://cdn.example/framestore/profilepics/artistic/design_14.png",
            "https://cdn.example/framestore/profilepics/artistic/design_15.png",
            "https://cdn.example/framestore/profilepics/artistic/design_16.png",
            "https://cdn.example/framestore/profilepics/artistic/design_17.png",
            "https://cdn.example/framestore/profilepics/artistic/design_18.png",
            "https://cdn.example/framestore/profilepics/artistic/design_19.png",
            "https://cdn.example/framestore/profilepics/artistic/design_20.png"};

    /**
     * Online frames per category, sixteen each, in the category order of categoryIndex. The last
     * path segment is both the saved file name and the name loadFrameSources looks for to drop a
     * url already downloaded.
     */
    private final String[] birthdayUrls = {"https://cdn.example/framestore/profilepics/birthday/birthday_5.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_6.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_7.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_8.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_9.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_10.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_11.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_12.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_13.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_14.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_15.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_16.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_17.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_18.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_19.png",
            "https://cdn.example/framestore/profilepics/birthday/birthday_20.png"};

    private final String[] christmasUrls = {"https://cdn.example/framestore/profilepics/christmas/christmas_5.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_6.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_7.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_8.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_9.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_10.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_11.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_12.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_13.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_14.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_15.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_16.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_17.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_18.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_19.png",
            "https://cdn.example/framestore/profilepics/christmas/christmas_20.png"};
    private final String[] creativeUrls = {"https://cdn.example/framestore/profilepics/creative/creative_5.png",
            "https://cdn.example/framestore/profilepics/creative/creative_6.png",
            "https://cdn.example/framestore/profilepics/creative/creative_7.png",
            "https://cdn.example/framestore/profilepics/creative/creative_8.png",
            "https://cdn.example/framestore/profilepics/creative/creative_9.png",
            "https://cdn.example/framestore/profilepics/creative/creative_10.png",
            "https://cdn.example/framestore/profilepics/creative/creative_11.png",
            "https://cdn.example/framestore/profilepics/creative/creative_12.png",
            "https://cdn.example/framestore/profilepics/creative/creative_13.png",
            "https://cdn.example/framestore/profilepics/creative/creative_14.png",
            "https://cdn.example/framestore/profilepics/creative/creative_15.png",
            "https://cdn.example/framestore/profilepics/creative/creative_16.png",
            "https://cdn.example/framestore/profilepics/creative/creative_17.png",
            "https://cdn.example/framestore/profilepics/creative/creative_18.png",
            "https://cdn.example/framestore/profilepics/creative/creative_19.png",
            "https://cdn.example/framestore/profilepics/creative/creative_20.png"};

    private final String[] farmerUrls = {"https://cdn.example/framestore/profilepics/farmer/farmers_5.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_6.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_7.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_8.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_9.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_10.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_11.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_12.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_13.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_14.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_15.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_16.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_17.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_18.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_19.png",
            "https://cdn.example/framestore/profilepics/farmer/farmers_20.png"};

    private final String[] flowerUrls = {"https://cdn.example/framestore/profilepics/flowers/flowers_5.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_6.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_7.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_8.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_9.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_10.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_11.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_12.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_13.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_14.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_15.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_16.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_17.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_18.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_19.png",
            "https://cdn.example/framestore/profilepics/flowers/flowers_20.png"};

    private final String[] friendsUrls = {"https://cdn.example/framestore/profilepics/friends/friends_5.png",
            "https://cdn.example/framestore/profilepics/friends/friends_6.png",
            "https://cdn.example/framestore/profilepics/friends/friends_7.png",
            "https://cdn.example/framestore/profilepics/friends/friends_8.png",
            "https://cdn.example/framestore/profilepics/friends/friends_9.png",
            "https://cdn.example/framestore/profilepics/friends/friends_10.png",
            "https://cdn.example/framestore/profilepics/friends/friends_11.png",
            "https://cdn.example/framestore/profilepics/friends/friends_12.png",
            "https://cdn.example/framestore/profilepics/friends/friends_13.png",
            "https://cdn.example/framestore/profilepics/friends/friends_14.png",
            "https://cdn.example/framestore/profilepics/friends/friends_15.png",
            "https://cdn.example/framestore/profilepics/friends/friends_16.png",
            "https://cdn.example/framestore/profilepics/friends/friends_17.png",
            "https://cdn.example/framestore/profilepics/friends/friends_18.png",
            "https://cdn.example/framestore/profilepics/friends/friends_19.png",
            "https://cdn.example/framestore/profilepics/friends/friends_20.png"};

    private final String[] indiaUrls = {"https://cdn.example/framestore/profilepics/india/india_5.png",
            "https://cdn.example/framestore/profilepics/india/india_6.png",
            "https://cdn.example/framestore/profilepics/india/india_7.png",
            "https://cdn.example/framestore/profilepics/india/india_8.png",
            "https://cdn.example/framestore/profilepics/india/india_9.png",
            "https://cdn.example/framestore/profilepics/india/india_10.png",
            "https://cdn.example/framestore/profilepics/india/india_11.png",
            "https://cdn.example/framestore/profilepics/india/india_12.png",
            "https://cdn.example/framestore/profilepics/india/india_13.png",
            "https://cdn.example/framestore/profilepics/india/india_14.png",
            "https://cdn.example/framestore/profilepics/india/india_15.png",
            "https://cdn.example/framestore/profilepics/india/india_16.png",
            "https://cdn.example/framestore/profilepics/india/india_17.png",
            "https://cdn.example/framestore/profilepics/india/india_18.png",
            "https://cdn.example/framestore/profilepics/india/india_19.png",
            "https://cdn.example/framestore/profilepics/india/india_20.png"};

    private final String[] loveUrls = {"https://cdn.example/framestore/profilepics/love/love_5.png",
            "https://cdn.example/framestore/profilepics/love/love_6.png",
            "https://cdn.example/framestore/profilepics/love/love_7.png",
            "https://cdn.example/framestore/profilepics/love/love_8.png",
            "https://cdn.example/framestore/profilepics/love/love_9.png",
            "https://cdn.example/framestore/profilepics/love/love_10.png",
            "https://cdn.example/framestore/profilepics/love/love_11.png",
            "https://cdn.example/framestore/profilepics/love/love_12.png",
            "https://cdn.example/framestore/profilepics/love/love_13.png",
            "https://cdn.example/framestore/profilepics/love/love_14.png",
            "https://cdn.example/framestore/profilepics/love/love_15.png",
            "https://cdn.example/framestore/profilepics/love/love_16.png",
            "https://cdn.example/framestore/profilepics/love/love_17.png",
            "https://cdn.example/framestore/profilepics/love/love_18.png",
            "https://cdn.example/framestore/profilepics/love/love_19.png",
            "https://cdn.example/framestore/profilepics/love/love_20.png"};

    private final String[] natureUrls = {"https://cdn.example/framestore/profilepics/nature/nature_5.png",
            "https://cdn.example/framestore/profilepics/nature/nature_6.png",
            "https://cdn.example/framestore/profilepics/nature/nature_7.png",
            "https://cdn.example/framestore/profilepics/nature/nature_8.png",
            "https://cdn.example/framestore/profilepics/nature/nature_9.png",
            "https://cdn.example/framestore/profilepics/nature/nature_10.png",
            "https://cdn.example/framestore/profilepics/nature/nature_11.png",
            "https://cdn.example/framestore/profilepics/nature/nature_12.png",
            "https://cdn.example/framestore/profilepics/nature/nature_13.png",
            "https://cdn.example/framestore/profilepics/nature/nature_14.png",
            "https://cdn.example/framestore/profilepics/nature/nature_15.png",
            "https://cdn.example/framestore/profilepics/nature/nature_16.png",
            "https://cdn.example/framestore/profilepics/nature/nature_17.png",
            "https://cdn.example/framestore/profilepics/nature/nature_18.png",
            "https://cdn.example/framestore/profilepics/nature/nature_19.png",
            "https://cdn.example/framestore/profilepics/nature/nature_20.png"};

    /**
     * Bundled frames, four per category in the same category order as the url arrays; onCreate and
     * loadPicItems point resourceIds at one of them, so they always fill rows 0 to 3 of the frame
     * list.
     */
    private final Integer[] designDrawables = {R.drawable.design_profilepic1,
            R.drawable.design_profilepic2,
            R.drawable.design_profilepic3,
            R.drawable.design_profilepic4};
    private final Integer[] birthdayDrawables = {R.drawable.birthday_profilepic1,
            R.drawable.birthday_profilepic2,
            R.drawable.birthday_profilepic3,
            R.drawable.birthday_profilepic4};
    private final Integer[] christmasDrawables = {R.drawable.christmas_profilepic1,
            R.drawable.christmas_profilepic2,
            R.drawable.christmas_profilepic3,
            R.drawable.christmas_profilepic4};
    private final Integer[] creativeDrawables = {R.drawable.creative_profilepic1,
            R.drawable.creative_profilepic2,
            R.drawable.creative_profilepic3,
            R.drawable.creative_profilepic4};
    private final Integer[] farmerDrawables = {R.drawable.farmers_profilepic1,
            R.drawable.farmers_profilepic2,
            R.drawable.farmers_profilepic3,
            R.drawable.farmers_profilepic4};
    private final Integer[] flowerDrawables = {R.drawable.flowers_profilepic1,
            R.drawable.flowers_profilepic2,
            R.drawable.flowers_profilepic3,
            R.drawable.flowers_profilepic4};
    private final Integer[] friendsDrawables = {R.drawable.friends_profilepic1,
            R.drawable.friends_profilepic2,
            R.drawable.friends_profilepic3,
            R.drawable.friends_profilepic4};
    private final Integer[] indiaDrawables = {R.drawable.india_profilepic1,
            R.drawable.india_profilepic2,
            R.drawable.india_profilepic3,
            R.drawable.india_profilepic4};
    private final Integer[] loveDrawables = {R.drawable.love_profilepic1,
            R.drawable.love_profilepic2,
            R.drawable.love_profilepic3,
            R.drawable.love_profilepic4};
    private final Integer[] natureDrawables = {R.drawable.nature_profilepic1,
            R.drawable.nature_profilepic2,
            R.drawable.nature_profilepic3,
            R.drawable.nature_profilepic4};

    /**
     * Bundled stickers used when StickersActivity reports the "stickerTab" tab; the returned
     * clickPosition indexes this 60-entry array.
     */
    int[] stickerDrawables = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
            R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6,
            R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9,
            R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12,
            R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
            R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18,
            R.drawable.sticker_19, R.drawable.sticker_20, R.drawable.sticker_21,
            R.drawable.sticker_22, R.drawable.sticker_23, R.drawable.sticker_24,
            R.drawable.sticker_25, R.drawable.sticker_26, R.drawable.sticker_27,
            R.drawable.sticker_28, R.drawable.sticker_29, R.drawable.sticker_30,
            R.drawable.sticker_31, R.drawable.sticker_32, R.drawable.sticker_33,
            R.drawable.sticker_34, R.drawable.sticker_35, R.drawable.sticker_36,
            R.drawable.sticker_37, R.drawable.sticker_38, R.drawable.sticker_39,
            R.drawable.sticker_40, R.drawable.sticker_41, R.drawable.sticker_42,
            R.drawable.sticker_43, R.drawable.sticker_44, R.drawable.sticker_45,
            R.drawable.sticker_46, R.drawable.sticker_47, R.drawable.sticker_48,
            R.drawable.sticker_49, R.drawable.sticker_50, R.drawable.sticker_51,
            R.drawable.sticker_52, R.drawable.sticker_53, R.drawable.sticker_54,
            R.drawable.sticker_55, R.drawable.sticker_56, R.drawable.sticker_57,
            R.drawable.sticker_58, R.drawable.sticker_59, R.drawable.sticker_60};

    /**
     * Palette of 140 colour resources shared by the text-colour and shadow-colour grids; the
     * position a grid reports indexes this array and ContextCompat.getColor resolves it.
     */
    private final int[] colorResIds = {R.color.color1, R.color.color2, R.color.color3, R.color.color4,
            R.color.color5, R.color.color6, R.color.color7, R.color.color8,
            R.color.color9, R.color.color10, R.color.color11, R.color.color12,
            R.color.color13, R.color.color14, R.color.color15, R.color.color16,
            R.color.color17, R.color.color18, R.color.color19, R.color.color20,
            R.color.color21, R.color.color22, R.color.color23, R.color.color24,
            R.color.color25, R.color.color26, R.color.color27, R.color.color28,
            R.color.color29, R.color.color30, R.color.color31, R.color.color32,
            R.color.color33, R.color.color34, R.color.color35, R.color.color36,
            R.color.color37, R.color.color38, R.color.color39, R.color.color40,
            R.color.color41, R.color.color42, R.color.color43, R.color.color44,
            R.color.color45, R.color.color46, R.color.color47, R.color.color48,
            R.color.color49, R.color.color50, R.color.color51, R.color.color52,
            R.color.color53, R.color.color54, R.color.color55, R.color.color56,
            R.color.color57, R.color.color58, R.color.color59, R.color.color60,
            R.color.color61, R.color.color62, R.color.color63, R.color.color64,
            R.color.color65, R.color.color66, R.color.color67, R.color.color68,
            R.color.color69, R.color.color70, R.color.color71, R.color.color72,
            R.color.color73, R.color.color74, R.color.color75, R.color.color76,
            R.color.color77, R.color.color78, R.color.color79, R.color.color80,
            R.color.color81, R.color.color82, R.color.color83, R.color.color84,
            R.color.color85, R.color.color86, R.color.color87, R.color.color88,
            R.color.color89, R.color.color90, R.color.color91, R.color.color92,
            R.color.color93, R.color.color94, R.color.color95, R.color.color96,
            R.color.color97, R.color.color98, R.color.color99, R.color.color100,
            R.color.color101, R.color.color102, R.color.color103, R.color.color104,
            R.color.color105, R.color.color106, R.color.color107, R.color.color108,
            R.color.color109, R.color.color110, R.color.color111, R.color.color112,
            R.color.color113, R.color.color114, R.color.color115, R.color.color116,
            R.color.color117, R.color.color118, R.color.color119, R.color.color120,
            R.color.color121, R.color.color122, R.color.color123, R.color.color124,
            R.color.color125, R.color.color126, R.color.color127, R.color.color128,
            R.color.color129, R.color.color130, R.color.color131, R.color.color132,
            R.color.color133, R.color.color134, R.color.color135, R.color.color136,
            R.color.color137, R.color.color138, R.color.color139, R.color.color140};
    /**
     * Font asset names under fonts/. Index 0 is applied as the default typeface each time the text
     * dialog opens, and font grid positions index this 28-entry array.
     */
    private final String[] fontFiles = new String[]{"arial_font_dfalt.ttf",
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
            "LittleLordFontleroyNF.ttf"};


    /**
     * Renders the view into a new ARGB_8888 bitmap of the view's current size by drawing it on a
     * canvas, so the photo, frame and stickers end up in one image. A null view gives null; a view
     * not yet laid out has zero width or height, createBitmap throws, the catch logs it and null
     * is returned, which the save action reports with a toast.
     */
    public Bitmap captureScreenshot(View view) {
        Bitmap screenshotBitmap = null;
        if (null != view) {
            try {
                screenshotBitmap = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(screenshotBitmap);

                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                        + e.getMessage());
            }

        }
        // Hints the collector after a full-size allocation; the runtime may ignore it.
        System.gc();
        return screenshotBitmap;
    }

    /**
     * Maps an effect index to a new bitmap and never draws on the input. Index 0 is a plain copy;
     * 1, 2 and 4 redraw a mutable copy through a ColorMatrix filter; 3 and 5 to 13 paint a
     * top-to-bottom LinearGradient over a copy with partial alpha. Any other index, or a copy that
     * throws, returns the input bitmap itself, so the result is not always a distinct object.
     */
    public Bitmap applyEffect(int effectIndex, Bitmap bitmap) {
        Bitmap filteredCopy = null;
        Bitmap result = null;
        switch (effectIndex) {
            case 0:
                try {
                    // A mutable ARGB_8888 copy is what the Canvas in the other cases needs; here
                    // it just yields an unfiltered duplicate.
                    filteredCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                break;
            case 1:
                try {
                    filteredCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(filteredCopy);

                    ColorMatrix cm = new ColorMatrix(new float[]
                            {
                                    0.0F, 0, 0, 0, 0,
                                    0.3F, 0, 0, 0, 50,
                                    0, 0, 0, 0, 255,
                                    0.2F, 0.4F, 0.4F, 0, -30
                            });

                    // setSaturation(0) makes the filter map every pixel to its grey luminance, so
                    // this effect produces a greyscale image.
                    cm.setSaturation(0);
                    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(f);
                    // Drawing the copy onto its own canvas through the filtering paint replaces
                    // each pixel with its filtered value.
                    canvas.drawBitmap(filteredCopy, 0, 0, paint);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                break;
            case 2:
                try {
                    filteredCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(filteredCopy);
                    Paint paint = new Paint();
                    // Scales red by 0.8 and blue by 0.5 while keeping green and alpha: a pixel
                    // (200, 100, 100) becomes (160, 100, 50).
                    ColorMatrix matrix = new ColorMatrix(new float[]
                            {
                                    0.8F, 0, 0, 0, 0,
                                    0, 1.0F, 0, 0, 0,
                                    0, 0, 0.5F, 0, 0,
                                    0, 0, 0, 1.0F, 0
                            });
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    canvas.drawBitmap(filteredCopy, new Matrix(), paint);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                break;
            case 3:
                try {
                    // Gradient overlays start here. The colours and stop positions feed a
                    // LinearGradient from the top edge to the bottom edge, and CLAMP holds the end
                    // colours beyond the first and last stops.
                    int[] colors = {Color.parseColor("#1924B1"), Color.parseColor("#1924B1"), Color.parseColor("#1924B1"), Color.parseColor("#1924B1"), Color.parseColor("#1924B1")};
                    float[] possitions = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    // Paint alpha 80 of 255 lays the gradient at about 31 percent opacity; the
                    // cases using 110 are about 43 percent.
                    paint.setAlpha(80);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    // Overlay cases return here, so the null check and gc at the end run only for
                    // cases 0, 1, 2 and 4 or after a failure.
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    filteredCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(filteredCopy);
                    Paint paint = new Paint();
                    // Same filter as effect 2 except red stays at 1.0, so only blue is halved:
                    // (200, 100, 100) becomes (200, 100, 50).
                    ColorMatrix matrix = new ColorMatrix(new float[]
                            {
                                    1.0F, 0, 0, 0, 0,
                                    0, 1.0F, 0, 0, 0,
                                    0, 0, 0.5F, 0, 0,
                                    0, 0, 0, 1.0F, 0
                            });
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    canvas.drawBitmap(filteredCopy, new Matrix(), paint);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                break;
            case 5:
                try {
                    int[] colors = {Color.parseColor("#A770fF"), Color.parseColor("#CF8BF3"), Color.parseColor("#FDB99B")};
                    // With stops 0.2, 0.4 and 0.6, the top fifth of the image gets the first
                    // colour solid, colours blend between stops, and CLAMP holds the last colour
                    // below 60 percent of the height.
                    float[] possitions = {0.2f, 0.4f, 0.6f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 6:
                try {
                    // Eight-digit colour strings carry their own alpha byte, which combines with
                    // the paint alpha of 110 to give a fainter band than the six-digit colours.
                    int[] colors = {Color.parseColor("#80FFD900"), Color.parseColor("#80FF5300"), Color.parseColor("#80FF0D00"), Color.parseColor("#AD009F"), Color.parseColor("#1924B1")};
                    float[] possitions = {0.1f, 0.2f, 0.6f, 0.6f, 1.0f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    // Five evenly spaced stops from 0.2 to 1.0; otherwise the same overlay path at
                    // alpha 110.
                    int[] colors = {Color.parseColor("#99b898"), Color.parseColor("#fecea8"), Color.parseColor("#ff847c"), Color.parseColor("#e84a57"), Color.parseColor("#2a363b")};
                    float[] possitions = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 8:
                try {
                    // Same five-stop layout as effect 7, drawn at the lighter alpha 80.
                    int[] colors = {Color.parseColor("#a8e6ce"), Color.parseColor("#dcedc2"), Color.parseColor("#ffd3b5"), Color.parseColor("#ffaaa6"), Color.parseColor("#ff8c94")};
                    float[] possitions = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(80);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 9:
                try {
                    int[] colors = {Color.parseColor("#1924B1"), Color.parseColor("#80AD009F"), Color.parseColor("#80FF0D00"), Color.parseColor("#80FF5300"), Color.parseColor("#80FFD900")};
                    float[] possitions = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 10:
                try {
                    int[] colors = {Color.parseColor("#80FF5300"), Color.parseColor("#80FF5300"), Color.parseColor("#80FF5300"), Color.parseColor("#80FF5300"), Color.parseColor("#80FF5300")};
                    float[] possitions = {0.9f, 0.9f, 0, 0, 1f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 11:
                try {
                    // All three stops share one colour, so the overlay is a uniform tint at alpha
                    // 110.
                    int[] colors = {Color.parseColor("#8D99AE"), Color.parseColor("#8D99AE"), Color.parseColor("#8D99AE")};
                    float[] possitions = {0.2f, 0.4f, 0.6f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 12:
                try {
                    int[] colors = {Color.parseColor("#A770EF"), Color.parseColor("#CF8BF3"), Color.parseColor("#FDB99B")};
                    float[] possitions = {0.2f, 0.4f, 0.6f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 13:
                try {
                    // Five evenly spaced stops, drawn at alpha 80 like effects 3 and 8.
                    int[] colors = {Color.parseColor("#A63D00"), Color.parseColor("#B14C32"), Color.parseColor("#D0673C"), Color.parseColor("#87AD4D"), Color.parseColor("#87AD4D")};
                    float[] possitions = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

                    Bitmap overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(overlay);
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, possitions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(80);
                    paint.setShader(linearGradient);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return overlay;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // filteredCopy stays null when the copy failed or no case matched, and then the input is returned
        // unchanged.
        if (filteredCopy != null) {
            result = filteredCopy;
        } else {
            result = bitmap;
        }
        // Reached only for the filter cases and failures; the returned bitmap is either the new
        // copy or the caller's input.
        System.gc();
        return result;
    }

    /**
     * Horizontal strip of 14 thumbnails, one per applyEffect index. Each row shows its effect
     * applied to sourceBitmap; a tap bounces the row and, when the bounce ends, applies the same
     * index to the main picture.
     */
    public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
        /**
         * Explicit reference to the outer activity, used by EffectApplyListener to reach
         * mainImage, sourceBitmap and stopStickerEditing.
         */
        final BordersFramesProfilePicEditActivity activity = BordersFramesProfilePicEditActivity.this;
        private LayoutInflater layoutInflater;
        private int itemLayout;
        private Animation bounceAnimation;

        EffectAdapter(Context context) {
            init(context);
        }


        /**
         * Loads the inflater, the row layout id and the bounce animation once per adapter; a
         * missing resource is only logged and leaves the fields unset.
         */
        private void init(Context context) {
            try {
                this.layoutInflater = LayoutInflater.from(context);
                this.itemLayout = R.layout.shape_item;
                this.bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_animation_item);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the single image view of a row, which shows the effect thumbnail and takes the
         * click.
         */
        class EffectViewHolder extends RecyclerView.ViewHolder {
            private final ImageView iv;

            EffectViewHolder(View view) {
                super(view);
                this.iv = view.findViewById(R.id.iv);
            }
        }

        /**
         * Carries the tapped row position into the animation callback so the effect is applied
         * after the bounce finishes, not when the tap lands.
         */
        class EffectApplyListener implements Animation.AnimationListener {
            final BordersFramesProfilePicEditActivity.EffectAdapter adapter;
            final int position;

            EffectApplyListener(BordersFramesProfilePicEditActivity.EffectAdapter effectAdapter, int position) {
                this.adapter = effectAdapter;
                this.position = position;
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Sticker handles and selection are cleared before the picture changes under
                    // them.
                    this.adapter.activity.stopStickerEditing();
                    // Apply the chosen effect to the main picture
                    this.adapter.activity.effectBitmap = this.adapter.activity.applyEffect(this.position, this.adapter.activity.sourceBitmap);
                    // Only mainImage changes; sourceBitmap stays unfiltered, so choosing another
                    // effect starts again from the same photo.
                    this.adapter.activity.mainImage.setImageBitmap(this.adapter.activity.effectBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBindViewHolder(final EffectAdapter.EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Each bind runs the filter on the full-size sourceBitmap on the UI thread and also
            // stores that result in the shared effectBitmap field before showing it as the
            // thumbnail.
            effectBitmap = applyEffect(position, sourceBitmap);
            holder.iv.setImageBitmap(effectBitmap);
            holder.iv.setOnClickListener(view -> {
                holder.iv.startAnimation(bounceAnimation);
                // bounceAnimation is shared by all rows and its listener is replaced on each tap, so
                // the last tapped row decides the effect. Setting it after startAnimation still
                // works since the callbacks come on later frames.
                bounceAnimation.setAnimationListener(new EffectApplyListener(this, position));
            });
            // Labels are one-based: position 0 is announced as "effect 1".
            setEffectDescription(position + 1, holder.iv);
        }

        @Override
        public EffectAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View inflate = this.layoutInflater.inflate(this.itemLayout, parent, false);
            return new EffectViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // Fixed at 14 to match cases 0 to 13 of applyEffect; a higher count would add rows
            // that fall through to the default and show the unfiltered photo.
            return 14;
        }

        private void setEffectDescription(int position, ImageView iv) {
            try {
                String contentDescription = "effect " + position;
                iv.setContentDescription(contentDescription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the palette entry at the tapped grid position to a colour int, keeps it for the
     * TextSticker built on done, and previews it on textInput. Needs showTextDialog to have run so
     * textInput refers to the dialog's field.
     */
    @Override
    public void onTextColorSelected(int position) {
        textColor = ContextCompat.getColor(getApplicationContext(), colorResIds[position]);
        textInput.setTextColor(textColor);
    }

    /**
     * Replaces only the shadow colour and reapplies the current radius and offsets, so the preview
     * matches what onTextDoneClicked copies into the sticker.
     */
    @Override
    public void onShadowColorSelected(int position) {
        shadowColor = ContextCompat.getColor(getApplicationContext(), colorResIds[position]);
        textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Loads the tapped font from assets on every tap, bounces the tapped cell with the activity's
     * bounceAnimation, and labels it "font N" with N one-based.
     */
    @Override
    public void onFontSelected(int position, ImageView imageView) {
        imageView.startAnimation(bounceAnimation);
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        setFontDescription(position + 1, imageView);
    }

    /**
     * Shows the text dialog, then looks up its views and wires them on every call: the seek bars
     * are reset to their starting values, the three StyleOptionAdapter grids are rebuilt, and the
     * four tab views switch between keyboard, fonts, text colours and shadow colours. textInput is
     * reassigned here, and a global layout listener is registered on each call. Relies on onCreate
     * having built textDialog.
     */
    @SuppressLint("ClickableViewAccessibility")
    void showTextDialog() {
        // show dialog
        textDialog.show();
        // get dialog layout
        RelativeLayout bottom_relative_layout = textDialog.findViewById(R.id.bottom_relative);
        RelativeLayout keyboard_layout = textDialog.findViewById(R.id.keyboard_layout);
        RelativeLayout font_layout = textDialog.findViewById(R.id.font_layout);
        RelativeLayout color_layout_bg = textDialog.findViewById(R.id.bg_color_layout);
        RelativeLayout color_layout = textDialog.findViewById(R.id.color_layout);
        RelativeLayout font_card_view = textDialog.findViewById(R.id.font_card_view);
        RelativeLayout color_card_view = textDialog.findViewById(R.id.color_card_view);
        RelativeLayout text = textDialog.findViewById(R.id.activity_my_tri_core_text);
        LinearLayout colorCardViewBg = textDialog.findViewById(R.id.shadow_color_view);

        RelativeLayout save = textDialog.findViewById(R.id.done);
        RecyclerView fonts_recycleView = textDialog.findViewById(R.id.font_recycler_view);

        RecyclerView color_list_recycler_view = textDialog.findViewById(R.id.colors_recycle_view);
        RecyclerView shadow_color_list_recycler_view = textDialog.findViewById(R.id.shadow_color_recycle_view);

        DiscreteSeekBar intencity = textDialog.findViewById(R.id.seek_bar_intencity);

        DiscreteSeekBar xShadow = textDialog.findViewById(R.id.seek_bar_x_shadow);
        DiscreteSeekBar yShadow = textDialog.findViewById(R.id.seek_bar_y_shadow);

        textInput = textDialog.findViewById(R.id.et_text);

        //focus on edit text
        textInput.requestFocus();

        // Radius slider runs 0 to 25 from 0. The listener maps 0 to radius 1, since
        // TextView.setShadowLayer removes the shadow layer when the radius is 0.
        intencity.setMax(25);
        intencity.setProgress(0);
        intencity.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 0) {
                    shadowRadius = 1;
                } else {
                    shadowRadius = value;
                }
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Offset sliders run 0 to 20 starting at the centre, 10. Each branch of the listener
        // amounts to value minus 10, giving -10 to 10: progress 14 moves the shadow 4 px right,
        // progress 3 moves it 7 px left.
        xShadow.setMax(20);
        xShadow.setProgress(10);
        xShadow.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 10) {
                    shadowDx = 0;
                } else if (value > 10) {
                    shadowDx = value - 10;
                } else {
                    shadowDx = value - 10;
                }
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Same mapping vertically; positive offsets move the shadow down, so progress 16 gives 6
        // px down.
        yShadow.setMax(20);
        yShadow.setProgress(10);
        yShadow.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 10) {
                    shadowDy = 0;
                } else if (value > 10) {
                    shadowDy = value - 10;
                } else {
                    shadowDy = value - 10;
                }
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Done turns the current text and style into a sticker and closes the dialog.
        save.setOnClickListener(v -> onTextDoneClicked(v));
        // set font list on recycleview
        fonts_recycleView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // Font grid has 4 columns, so the 28 fonts fill 7 rows.
        fonts_recycleView.setAdapter(new StyleOptionAdapter(this, fontFiles, "FONTS"));
        // set text colors on recycleview
        color_list_recycler_view.setLayoutManager(new GridLayoutManager(this, 10, GridLayoutManager.VERTICAL, false));
        // Colour grids have 10 columns, so the 140 palette entries fill 14 rows; both grids use
        // the same palette.
        color_list_recycler_view.setAdapter(new StyleOptionAdapter(this, colorResIds, "COLOR LIST"));
        // set shadow colors on recycleview
        shadow_color_list_recycler_view.setLayoutManager(new GridLayoutManager(this, 10, GridLayoutManager.VERTICAL, false));
        shadow_color_list_recycler_view.setAdapter(new StyleOptionAdapter(this, colorResIds, "BG LIST"));

        // The keyboard tab starts highlighted because the keyboard is the panel visible when the
        // dialog opens.
        keyboard_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
        // setting on click listener to hide font, color and shadow color layout and show keyboard
        keyboard_layout.setOnClickListener(new PanelToggleListener(this, font_card_view, font_layout, color_card_view, color_layout, colorCardViewBg, color_layout_bg, keyboard_layout));
        // setting on click listener to hide keyboard, color and shadow color layout and show fonts
        font_layout.setOnClickListener(v -> openFontPanel(text, keyboard_layout, color_card_view, color_layout, colorCardViewBg, color_layout_bg, font_layout, font_card_view, v));
        // setting on click listener to hide keyboard, font and shadow color layout and show colors
        color_layout.setOnClickListener((v -> openColorPanel(text, keyboard_layout, font_card_view, font_layout, colorCardViewBg, color_layout_bg, color_layout, color_card_view, v)));
        // setting on click listener to hide keyboard, color and font layout and show shadow colors
        color_layout_bg.setOnClickListener(v -> openShadowColorPanel(text, keyboard_layout, font_card_view, font_layout, color_card_view, color_layout, color_layout_bg, colorCardViewBg, v));

        // Runs on each layout pass of the dialog's text area, so the bottom panel gets sized once
        // the keyboard's height can be measured.
        text.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustPanelForKeyboard(text, bottom_relative_layout));
        // setting default font to the text input
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));
        // setting touch listener on edit text to hide font, color and shadow color layout
        textInput.setOnTouchListener((v, event) -> hidePanelsOnTouch(font_card_view, font_layout, keyboard_layout, color_card_view, color_layout, colorCardViewBg, color_layout_bg, v, event));

    }

    /**
     * Touching the text field closes the open option panel, checked in the order fonts, colours,
     * shadow colours so at most one closes, and highlights the keyboard tab again. Returning false
     * leaves the event to the EditText, which then places the cursor and raises the keyboard.
     */
    private static boolean hidePanelsOnTouch(RelativeLayout font_card_view, RelativeLayout font_layout, RelativeLayout keyboard_layout, RelativeLayout color_card_view, RelativeLayout color_layout, LinearLayout colorCardViewBg, RelativeLayout color_layout_bg, View v, MotionEvent event) {
        try {
            if (font_card_view.getVisibility() == View.VISIBLE) {
                font_layout.setBackgroundColor(Color.TRANSPARENT);
                font_card_view.setVisibility(View.GONE);
                keyboard_layout.setBackgroundColor(ContextCompat.getColor(keyboard_layout.getContext(), R.color.DeepSkyBlue1));
            } else if (color_card_view.getVisibility() == View.VISIBLE) {
                color_layout.setBackgroundColor(Color.TRANSPARENT);
                color_card_view.setVisibility(View.GONE);
                keyboard_layout.setBackgroundColor(ContextCompat.getColor(keyboard_layout.getContext(), R.color.DeepSkyBlue1));
            } else if (colorCardViewBg.getVisibility() == View.VISIBLE) {
                color_layout_bg.setBackgroundColor(Color.TRANSPARENT);
                colorCardViewBg.setVisibility(View.GONE);
                keyboard_layout.setBackgroundColor(ContextCompat.getColor(keyboard_layout.getContext(), R.color.DeepSkyBlue1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // method to hide keyboard, color and font layout and show shadow colors
    private void openShadowColorPanel(RelativeLayout text, RelativeLayout keyboard_layout, RelativeLayout font_card_view, RelativeLayout font_layout, RelativeLayout color_card_view, RelativeLayout color_layout, RelativeLayout color_layout_bg, LinearLayout colorCardViewBg, View view) {
        // Focus is cleared and the keyboard hidden first, so the shadow-colour grid takes the area
        // the keyboard used.
        try {
            // hide keyboard
            textInput.clearFocus();
            // Any view in the dialog supplies the window token identifying which window's keyboard
            // to hide.
            inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
            // set keyboard background color to none
            keyboard_layout.setBackgroundColor(Color.TRANSPARENT);
            // The panel methods keep at most one option panel open, so closing the first visible
            // one in an else-if chain is enough.
            if (font_card_view.getVisibility() == View.VISIBLE) {
                // hide font layout
                font_layout.setBackgroundColor(Color.TRANSPARENT);
                font_card_view.setVisibility(View.GONE);
            } else if (color_card_view.getVisibility() == View.VISIBLE) {
                // hide color layout
                color_layout.setBackgroundColor(Color.TRANSPARENT);
                color_card_view.setVisibility(View.GONE);
            }
            // change shadow color tab background color
            color_layout_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            // show shadow colors
            colorCardViewBg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // method to hide keyboard, font and shadow color layout and show colors
    private void openColorPanel(RelativeLayout text, RelativeLayout keyboard_layout, RelativeLayout font_card_view, RelativeLayout font_layout, LinearLayout colorCardViewBg, RelativeLayout color_layout_bg, RelativeLayout color_layout, RelativeLayout color_card_view, View v) {
        // Counterpart of the shadow-colour method for the text-colour grid: hides the keyboard,
        // closes the font or shadow panel if open, then highlights the colour tab and shows its
        // grid.
        try {
            // hide keyboard
            textInput.clearFocus();
            // The text field's focus is dropped before hiding so the keyboard area is free for the
            // colour grid.
            inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
            keyboard_layout.setBackgroundColor(Color.TRANSPARENT);
            if (font_card_view.getVisibility() == View.VISIBLE) {
                font_layout.setBackgroundColor(Color.TRANSPARENT);
                font_card_view.setVisibility(View.GONE);
            } else if (colorCardViewBg.getVisibility() == View.VISIBLE) {
                color_layout_bg.setBackgroundColor(Color.TRANSPARENT);
                colorCardViewBg.setVisibility(View.GONE);
            }
            color_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            color_card_view.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counterpart for the font grid: hides the keyboard, closes whichever colour panel is open,
     * then highlights the font tab and shows the fonts.
     */
    private void openFontPanel(RelativeLayout text, RelativeLayout keyboard_layout, RelativeLayout color_card_view, RelativeLayout color_layout, LinearLayout colorCardViewBg, RelativeLayout color_layout_bg, RelativeLayout font_layout, RelativeLayout font_card_view, View v) {
        try {
            // hide keyboard
            textInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
            keyboard_layout.setBackgroundColor(Color.TRANSPARENT);
            if (color_card_view.getVisibility() == View.VISIBLE) {
                color_layout.setBackgroundColor(Color.TRANSPARENT);
                color_card_view.setVisibility(View.GONE);
            } else if (colorCardViewBg.getVisibility() == View.VISIBLE) {
                color_layout_bg.setBackgroundColor(Color.TRANSPARENT);
                colorCardViewBg.setVisibility(View.GONE);
            }
            font_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            font_card_view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // method to size the bottom panel to the keyboard height when the keyboard is shown
    private void adjustPanelForKeyboard(RelativeLayout text, RelativeLayout bottom_relative_layout) {
        // Measures the keyboard by comparing the full screen height with the bottom of the visible
        // window frame.
        try {
            Rect r = new Rect();
            text.getWindowVisibleDisplayFrame(r);
            int screenHeight = displayMetrics.heightPixels;

            // A 2000 px screen whose visible frame ends at 1200 gives a gap of 800, which becomes
            // the panel height so the panels fill the space the keyboard used.
            int keypadHeight = screenHeight - r.bottom;
            // Gaps of 100 px or less are ignored, so small system insets are not taken for a
            // keyboard.
            if (keypadHeight > 100) {
                // The panel is sized only while still INVISIBLE, so later layout passes keep the
                // height measured the first time.
                if (bottom_relative_layout.getVisibility() == View.INVISIBLE) {

                    keyboardLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, keypadHeight);
                    bottom_relative_layout.setLayoutParams(keyboardLayoutParams);

                    bottom_relative_layout.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // method to set a content description to font
    private void setFontDescription(int position, ImageView imageView) {
        String contentDescription = "font " + position;
        imageView.setContentDescription(contentDescription);
    }

    // Rebuilds the frame list from bundled frames, downloaded files and the remaining online urls
    private void refreshFrameList() {
        try {
            // Clear the displayItems ArrayList
            displayItems.clear();
            // Holds the file paths gathered from the folder before they are appended after the
            // bundled ids.
            AtomicReference<ArrayList<String>> localList = new AtomicReference<>(new ArrayList<>());
            // Iterate over the userFiles array and add the absolute file paths to the localList
            if (this.userFiles != null) {
                for (File file : userFiles) {
                    localList.get().add(file.getAbsolutePath());
                }
            }
            // Add the resourceIds and localList to the displayItems ArrayList
            Collections.addAll(displayItems, resourceIds);
            // Order is fixed as bundled ids, then local files, then urls; totalItemCount, picItems
            // and the position checks in the adapter all assume local frames come first.
            displayItems.addAll(localList.get());
            // Add all the URLs from the frameKeys list to the displayItems list
            displayItems.addAll(frameKeys);
            // A new adapter is made on every rebuild, so holders and listeners of the previous
            // adapter are dropped once it is set.
            frameAdapter = new BorderFrameAdapter(this);
            // Update the frameNameMap with the key-value pairs of
            // frameKeys and frameUrls.
            frameNameMap.clear();
            // frameKeys and frameUrls are filled together by loadFrameSources; the catch only
            // matters if their lengths ever differ.
            for (int i = 0; i < frameKeys.size(); ++i) {
                try {
                    frameNameMap.put(frameKeys.get(i), frameUrls.get(i));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // Setting the adapter makes the list rebind from displayItems.
            bordersRecyclerView.setAdapter(frameAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Method to return the smaller of two integer values
    private int smallerOf(int first, int second) {
        return Math.min(first, second);
    }

    // Method to load user files based on corresponding categories
    private void loadUserFiles() {
        File localFile;
        // Uses the same folder as FrameDownloadTask and loadPicItems, so a file saved by a
        // download appears here on the next scan.
        switch (categoryIndex) {
            case 0: {
                // Load user files from the "designforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforprofilepic/");
                break;
            }
            case 1: {
                // Load user files from the "birthdayforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforprofilepic/");
                break;
            }
            case 2: {
                // Load user files from the "christmasforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforprofilepic/");
                break;
            }
            case 3: {
                // Load user files from the "creativeforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforprofilepic/");
                break;
            }
            case 4: {
                // Load user files from the "farmerforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforprofilepic/");
                break;
            }
            case 5: {
                // Load user files from the "flowerforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforprofilepic/");
                break;
            }
            case 6: {
                // Load user files from the "friendsforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforprofilepic/");
                break;
            }
            case 7: {
                // Load user files from the "indiaforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforprofilepic/");
                break;
            }
            case 8: {
                // Load user files from the "loveforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforprofilepic/");
                break;
            }
            case 9: {
                // Load user files from the "natureforprofilepic" folder
                localFile = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforprofilepic/");
                break;
            }
            default: {
                localFile = null;
                break;
            }
        }
        // Check if the file is a directory and store the files in the userFiles array
        if (localFile != null) {
            // listFiles is not filtered by extension here, unlike the png filter in
            // loadFrameSources; when the folder is absent userFiles is left as it was.
            if (localFile.isDirectory()) {
                this.userFiles = localFile.listFiles();
            }
        }
    }
    // Accepts png files in the designforprofilepic folder
    private static boolean acceptDesignFile(File folder, String name) {
        return name.endsWith(".png");
    }
    // Accepts png files in the birthdayforprofilepic folder
    private static boolean acceptBirthdayFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the christmasforprofilepic folder
    private static boolean acceptChristmasFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the creativeforprofilepic folder
    private static boolean acceptCreativeFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the farmerforprofilepic folder
    private static boolean acceptFarmerFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the flowerforprofilepic folder
    private static boolean acceptFlowerFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the friendsforprofilepic folder
    private static boolean acceptFriendsFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the indiaforprofilepic folder
    private static boolean acceptIndiaFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the loveforprofilepic folder
    private static boolean acceptLoveFile(File folder, String name) {
        return name.endsWith(".png");
    }

    // Accepts png files in the natureforprofilepic folder
    private static boolean acceptNatureFile(File folder, String name) {
        return name.endsWith(".png");
    }
    // Click listener for the set profile picture button
    private void animateSetPicClick(ImageView setProfilePic, View view) {
        try {
            // pendingAction is set before the animation starts so the shared listener's
            // onAnimationStart sees 7 and saves the composition.
            this.pendingAction = 7;
            setProfilePic.startAnimation(this.buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Click listener for the back button
    private void animateBackClick(View view) {
        try {
            // Code 6 makes onAnimationStart call onBackPressed, which shows the confirmation
            // dialog.
            this.pendingAction = 6;
            this.backButton.startAnimation(this.buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Click listener for the background button
    private void animateBackgroundTab(CardView backgroundPhoto, View view) {
        try {
            // Sticker selection is cleared before any tab action so handles are not left on the
            // image.
            stopStickerEditing();
            backgroundPhoto.startAnimation(this.buttonAnimation);
            // Written after startAnimation; the listener still sees it because onAnimationStart
            // fires on a later drawn frame, not inside startAnimation.
            pendingAction = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Click listener for the borders button
    private void animateBordersTab(CardView boarders, View view) {
        try {
            stopStickerEditing();
            boarders.startAnimation(this.buttonAnimation);
            // Code 1 shows the borders panel and hides the effects panel.
            pendingAction = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Click listener for the stickers button
    private void animateStickersTab(CardView stickers, View view) {
        try {
            stopStickerEditing();
            stickers.startAnimation(this.buttonAnimation);
            // Code 3 hides the panels and opens StickersActivity for a result.
            pendingAction = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Click listener for the text button
    private void animateTextTab(CardView text, View view) {
        try {
            stopStickerEditing();
            text.startAnimation(this.buttonAnimation);
            // Code 4 hides the panels and opens the text dialog.
            pendingAction = 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Click listener for the effects button
    private void animateEffectsTab(CardView effects, View view) {
        try {
            stopStickerEditing();
            effects.startAnimation(this.buttonAnimation);
            // Code 5 shows the effects strip and hides the borders panel.
            pendingAction = 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Touch listener for the image layout
    private boolean onBordersTouch(View view, MotionEvent event) {
        // Touching the image area deselects stickers; returning false leaves the event unconsumed.
        stopStickerEditing();
        return false;
    }
    // Click listener for the yes button in the dialog
    private void onYesClicked(View view) {
        try {
            yesButton.startAnimation(this.buttonAnimation);
            // Code 9 makes onAnimationEnd finish the activity after the bounce completes.
            pendingAction = 9;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Click listener for the no button in the dialog
    private void onNoClicked(View view) {
        try {
            noButton.startAnimation(this.buttonAnimation);
            // Code 8 only dismisses the dialog once the bounce completes.
            pendingAction = 8;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adapter that displays the frame images in a recycler view
    class BorderFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter binds displayItems into frame rows. Local rows, below totalItemCount, are
         * shown directly; online rows get a download button once their preview has loaded. A tap
         * bounces the card and FrameDownloadListener acts when the bounce ends.
         */
        final BordersFramesProfilePicEditActivity activity = BordersFramesProfilePicEditActivity.this;
        /**
         * One bounce per adapter, shared by all rows; each tap replaces its listener with one
         * bound to the tapped row, so the last tap decides what happens.
         */
        private final Animation bounceAnimation;
        private final Context context;

        // View holder class to hold the views for each item in the recycler view
        class BorderFrameViewHolder extends RecyclerView.ViewHolder {
            /**
             * Check mark shown only on the row equal to selectedPosition; the badge marks the last
             * local row after a download, and the download button belongs to online rows.
             */
            ImageView checkMark;
            CardView cardView;
            ImageView frameImage;
            final ImageButton downloadButton;
            final LinearLayout newBadge;


            BorderFrameViewHolder(View itemView) {
                super(itemView);
                this.cardView = itemView.findViewById(R.id.selected_projector_frame_cardview);
                this.frameImage = itemView.findViewById(R.id.selected_projector_frame_iv);
                this.downloadButton = itemView.findViewById(R.id.downloadImage);
                this.newBadge = itemView.findViewById(R.id.cornerNew);
                this.checkMark = itemView.findViewById(R.id.check);
            }
        }

        // Inner class that implements the AnimationListener interface
        // and handles selecting or downloading a frame.
        class FrameDownloadListener implements Animation.AnimationListener {
            /**
             * Remembers the adapter, the tapped row's holder and its position so the choice can be
             * acted on after the animation.
             */
            final BorderFrameAdapter adapter;
            final BorderFrameViewHolder holder;
            final int position;


            FrameDownloadListener(BorderFrameAdapter adapter, int position, BorderFrameViewHolder viewHolder) {
                this.adapter = adapter;
                this.position = position;
                this.holder = viewHolder;
            }

            @Override
            @SuppressLint({"NotifyDataSetChanged"})
            public void onAnimationEnd(Animation animation) {
                // Any chosen frame first deselects stickers so their handles do not sit over the
                // new border.
                try {
                    this.adapter.activity.stopStickerEditing();
                    // Set and rebound before branching, so every row redraws with download buttons shown
                    // whichever branch follows. Once this is set, onBindViewHolder no longer hides the
                    // download button at the top of every bind. Local rows still hide it further down.
                    this.adapter.activity.showDownloadButton = true;
                    this.adapter.notifyDataSetChanged();
                    // totalItemCount is refreshed on every bind. Positions below it are bundled or
                    // downloaded frames and can be shown at once. Higher positions go through the
                    // download path.
                    if (position < totalItemCount) {
                        // The frame is bundled or already downloaded: show it
                        if (position != selectedPosition) {
                            // Tapping the frame already selected skips the decode and redraw; only
                            // the badge and button are hidden.
                            selectedPosition = position;
                            // showPicAt indexes picItems, which lists bundled then file frames in
                            // the same order as displayItems, so the row position names the same
                            // frame.
                            showPicAt(position);
                            adapter.notifyDataSetChanged();
                        }
                        this.holder.newBadge.setVisibility(View.GONE);
                        this.holder.downloadButton.setVisibility(View.GONE);
                        // Clearing newFrame makes the badge disappear on the next rebind.
                        this.adapter.activity.preferencesEditor.putBoolean("newFrame", false);
                        this.adapter.activity.preferencesEditor.apply();
                    } else if (NetworkUtils.isNetworkAvailable(this.adapter.activity)) {
                        // Button stays visible while the download runs.
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        this.adapter.activity.preferencesEditor.putBoolean("newFrame", false);
                        this.adapter.activity.preferencesEditor.apply();
                        // For positions at or above totalItemCount the item is a url string; an
                        // empty string starts nothing.
                        String url = displayItems.get(position).toString();
                        if (!url.isEmpty()) {
                            try {
                                // execute runs doInBackground on AsyncTask's worker thread; the
                                // tapped row's image view receives the bitmap in onPostExecute.
                                // The empty argument array is not read.
                                this.adapter.activity.new FrameDownloadTask(this.adapter.activity.frameNameMap.get(url), this.holder.frameImage).execute(new String[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Offline, an online row only shows the check-internet dialog; selection
                        // and lists stay as they were.
                        try {
                            Dialog dialog = new Dialog(this.adapter.activity);
                            // Window.FEATURE_NO_TITLE must be requested before setContentView.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater layoutInflater = (LayoutInflater) this.adapter.activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                            View inflate = layoutInflater != null ? layoutInflater.inflate(R.layout.check_internet_dialog_layout, null) : null;
                            if (inflate != null) {
                                dialog.setContentView(inflate);
                            }
                            Window window = dialog.getWindow();
                            // Throws if the dialog has no window, and the surrounding catch then
                            // skips showing it.
                            Objects.requireNonNull(window);
                            window.setBackgroundDrawableResource(R.color.Transparent);
                            dialog.show();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }

        @Override
        public int getItemCount() {
            // Size of the combined list: bundled frames, local files and remaining urls.
            return displayItems.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Returns totalItemCount as the view type for every row, so all rows share one type
            // and onCreateViewHolder ignores it. Offline, when the list size equals
            // defaultItemCount plus 4, as with 4 bundled frames, 16 urls and no files (20), it
            // also recomputes totalItemCount from resourceIds and userFiles.
            int newTotalItemCount;
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                newTotalItemCount = getItemCount();
                if (newTotalItemCount == defaultItemCount + 4) {
                    if (userFiles != null) {
                        totalItemCount = resourceIds.length + userFiles.length;
                    } else {
                        totalItemCount = resourceIds.length;
                    }
                }
            }
            return totalItemCount;
        }

        // Method called to bind the view holder with the data at the specified position
        @Override
        @SuppressLint("InflateParams")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Recomputes totalItemCount, loads the item through Glide, then sets the badge,
            // download button, click listener and check mark. Visibility is set on each path
            // because holders are recycled between local and online rows.
            try {
                // cast the view holder to BorderFrameViewHolder type
                final BorderFrameViewHolder frameHolder = (BorderFrameViewHolder) holder;
                // With 4 bundled frames and 3 files this gives 7: rows 0 to 6 are local and row 7
                // onward are urls.
                if (userFiles != null) {
                    totalItemCount = resourceIds.length + userFiles.length;
                } else {
                    totalItemCount = resourceIds.length;
                }
                // Check if the download button should be visible or not
                if (!showDownloadButton) {
                    // Before the first tap, each bind starts with the button hidden; the Glide
                    // listener may show it again for an online row.
                    frameHolder.downloadButton.setVisibility(View.GONE);
                }
                // Glide accepts the Integer id, file path or url from displayItems as its model,
                // so one call serves all three kinds; skipMemoryCache(false) keeps the memory
                // cache in use.
                Glide.with(context)
                        .load(displayItems.get(position))
                        .skipMemoryCache(false)
                        .listener(new RequestListener<Object, GlideDrawable>() {

                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            public boolean onException(Exception exception, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }


                            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFirstResource, boolean data) {
                                // Only online rows, at or above totalItemCount, get the button,
                                // and only after their preview has loaded.
                                if (position > totalItemCount - 1) {
                                    frameHolder.downloadButton.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }
                        })
                        .into(frameHolder.frameImage);


                // Local rows: the badge and button are hidden first, then the badge may be shown
                // for the newest entry.
                if (position < totalItemCount) {
                    try {
                        frameHolder.newBadge.setVisibility(View.GONE);
                        frameHolder.downloadButton.setVisibility(View.GONE);
                        // Check if the item is new and set the newBadge visibility accordingly
                        if (preferences.getBoolean("newFrame", false)) {
                            // When newFrame is set after a download, the badge goes on the last
                            // local row, position totalItemCount minus 1; the size test holds
                            // whenever the four bundled frames are counted.
                            if (totalItemCount >= 4) {
                                if (position != totalItemCount - 1) {
                                    frameHolder.newBadge.setVisibility(View.GONE);
                                } else {
                                    frameHolder.newBadge.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Online rows never show the badge.
                    try {
                        frameHolder.newBadge.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set click listener for the item view
                frameHolder.cardView.setOnClickListener((view) ->
                {
                    // Start animation on the item view
                    frameHolder.cardView.startAnimation(bounceAnimation);
                    // Set animation listener
                    bounceAnimation.setAnimationListener(new FrameDownloadListener(this, position, frameHolder));
                });

                // Check if the item is the selected one and set the checkMark visibility accordingly
                if (position == selectedPosition) {
                    // selectedPosition is read at bind time, so a notifyDataSetChanged after it
                    // changes moves the check mark.
                    frameHolder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    frameHolder.checkMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create view for the item
            View view = LayoutInflater.from(this.context).inflate(R.layout.selected_inner_projector_frame_layout, parent, false);
            // Every row uses the same layout, whatever viewType is.
            return new BorderFrameViewHolder(view);
        }

        /**
         * Private constructor used only by refreshFrameList; the bounce is loaded per adapter so
         * each rebuild starts with a fresh listener slot.
         */
        private BorderFrameAdapter(Context context) {
            this.context = context;
            this.bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_animation_item);
        }
    }

    // Inner class that extends AsyncTask and handles the downloading of frames in the background
    @SuppressLint("StaticFieldLeak")
    class FrameDownloadTask extends AsyncTask<String, String, Bitmap> {
        /**
         * The task fetches one frame url on a worker thread, saves it as a PNG in the category
         * folder named after the url's last segment, and on the UI thread shows it in the tapped
         * row and borderImage, then rebuilds the lists so the file counts as a local frame.
         * Results travel through the activity fields downloadedBitmap and downloadFailed. This
         * field is the full url, whose last segment names the saved file.
         */
        private final String url;
        private final ImageView targetView;


        /**
         * Runs 100 ms after onPostExecute, once the rebuilt adapter is attached, and scrolls one
         * row past the new selection.
         */
        private void scrollToSelectedFrame() {
            bordersRecyclerView.scrollToPosition(selectedPosition + 1);
        }

        FrameDownloadTask(String url, ImageView imageView) {
            this.url = url;
            this.targetView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept outside the try so the outer catch can delete a partly written file.
            File file = null;
            try {
                // openStream opens a connection with default settings; this runs on the worker
                // thread because Android refuses network access on the main thread.
                InputStream inputStream = new URL(this.url).openStream();
                try {
                    // decodeStream returns null for data that is not an image; compress on null
                    // then throws, and the inner catch marks the failure and deletes the file.
                    downloadedBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves width and height, so a 2000x2000 frame decodes as
                    // 1000x1000 using a quarter of the memory.
                    options.inSampleSize = 2;
                    // The first decode has consumed the stream, so the retry reads a fresh one.
                    inputStream.close();
                    // The first decode consumed the stream, so the retry reads a new one from the
                    // same url.
                    inputStream = new URL(this.url).openStream();
                    downloadedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }
                inputStream.close();
                File dir;
                // Same category folders as loadUserFiles and loadPicItems, so the saved file is
                // found by the next scan.
                switch (categoryIndex) {
                    case 0:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.designforprofilepic/");
                        break;
                    case 1:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.birthdayforprofilepic/");
                        break;
                    case 2:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.christmasforprofilepic/");
                        break;
                    case 3:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.creativeforprofilepic/");
                        break;
                    case 4:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.farmerforprofilepic/");
                        break;
                    case 5:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.flowerforprofilepic/");
                        break;
                    case 6:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.friendsforprofilepic/");
                        break;
                    case 7:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.indiaforprofilepic/");
                        break;
                    case 8:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.loveforprofilepic/");
                        break;
                    case 9:
                        dir = new File(StorageDirs.getStoragePath(BordersFramesProfilePicEditActivity.this.getApplicationContext()) + "/Profile Pic For All/.natureforprofilepic/");
                        break;
                    default:
                        dir = null;
                        break;
                }
                // For an index outside 0 to 9 dir is null; mkdirs then throws NullPointerException
                // and the outer catch marks the download failed.
                dir.mkdirs();
                // The name is the text after the last slash of the url, such as "nature_7.png";
                // loadFrameSources matches this same name to drop the url from the online list.
                file = new File(dir, this.url.substring(this.url.lastIndexOf("/") + 1));
                // An existing file of that name is removed so the new download replaces it.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    try {
                        // Create the output stream for writing the downloaded image to the file
                        outputStream = new FileOutputStream(file);
                        // Compress the downloaded image and write it to the output stream
                        downloadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } catch (Exception e) {
                        // The download failed; a partly written file is deleted
                        downloadFailed = true;
                        // A partly written file would otherwise be listed as a local frame on the
                        // next scan.
                        if (file.exists()) {
                            file.delete();
                        }
                        e.printStackTrace();
                    } finally {
                        // Close the output stream
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                } catch (IOException e3) {
                    // Catches an IOException thrown by close in the finally block.
                    e3.printStackTrace();
                }
            } catch (Exception e) {
                // Any failure before or during the write lands here; the flag makes onPostExecute
                // return without changing the lists.
                downloadFailed = true;
                if (file != null && file.exists()) {
                    file.delete();
                }
                e.printStackTrace();
            }
            // The field doubles as the value passed to onPostExecute; after a failed fetch it may
            // still hold an earlier download, which is why the flag is checked instead.
            return downloadedBitmap;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
        // Shows the progress dialog and resets the failure flag before the download starts
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            try {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // Cleared here so a failure from an earlier download does not block this one.
                downloadFailed = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // This method is called after the doInBackground method is executed
        // It dismisses the progress dialog, shows the downloaded frame and refreshes the frame list
        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread after doInBackground returns.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // If the download was unsuccessful, do nothing
                if (downloadFailed) {
                    return;
                }
                // targetView is the tapped row's image, so the new frame shows there at once.
                FrameDownloadTask.this.targetView.setImageBitmap(downloadedBitmap);
                // Both lists are cleared because loadFrameSources only appends; without this the
                // remaining urls would appear twice.
                frameUrls.clear();
                frameKeys.clear();
                // The new frame becomes the border straight away.
                borderImage.setImageBitmap(bitmap);
                // Computed from the counts before loadUserFiles rescans: 4 bundled frames and 2
                // earlier files give 6, the first index after the frames known before this
                // download.
                selectedPosition = resourceIds.length + (userFiles != null ? userFiles.length : 0);
                // Rebuild order matters: userFiles must be rescanned before refreshFrameList
                // copies it into displayItems, and loadPicItems then rebuilds picItems in the same
                // order so showPicAt stays aligned with the rows.
                loadUserFiles();
                loadFrameSources();
                refreshFrameList();
                loadPicItems();
                // Rebinds the freshly created adapter so every row reflects the new counts.
                frameAdapter.notifyDataSetChanged();
                // newFrame true makes the last local row show the new badge until a frame is
                // tapped.
                preferencesEditor.putBoolean("newFrame", true);
                preferencesEditor.apply();

                Handler handler = new Handler();
                // The scroll is posted for 100 ms later instead of run now, after the newly set
                // adapter has had a layout pass.
                handler.postDelayed( () -> scrollToSelectedFrame(), 100);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // Collects the online frame urls of the category that are not downloaded yet
    private void loadFrameSources() {
        try {
            // Each case lists the category folder's png names and appends each url whose file name
            // is not among them to both frameUrls and frameKeys. An empty folder adds all sixteen
            // urls; a missing folder makes list return null and adds none. It only appends, so
            // callers clear both lists first.
            switch (categoryIndex) {
                case 0: {
                    try {
                        FilenameFilter filter = (dir, name) -> acceptDesignFile(dir, name);
                        File folder = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforprofilepic/");
                        String[] localFiles = folder.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                // Nothing downloaded yet, so every url of the category stays
                                // online.
                                Collections.addAll(frameUrls, designUrls);
                                Collections.addAll(frameKeys, designUrls);
                            } else {
                                for (String url : designUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    // Unmatched urls keep their array order, so the online rows
                                    // follow the array's order.
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    try {
                        // Same matching as the design case, against the birthday folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptBirthdayFile(dir, name);

                        File folder = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforprofilepic/");
                        String[] localFiles = folder.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, birthdayUrls);
                                Collections.addAll(frameKeys, birthdayUrls);
                            } else {
                                for (String url : birthdayUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    try {
                        // Same matching against the christmas folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptChristmasFile(dir, name);
                        File folder = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforprofilepic/");
                        String[] localFiles = folder.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, christmasUrls);
                                Collections.addAll(frameKeys, christmasUrls);
                            } else {
                                for (String url : christmasUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3: {
                    try {
                        // Same matching against the creative folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptCreativeFile(dir, name);
                        File file = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforprofilepic/");
                        String[] localFiles = file.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, creativeUrls);
                                Collections.addAll(frameKeys, creativeUrls);
                            } else {
                                for (String url : creativeUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 4: {
                    try {
                        // Same matching against the farmer folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptFarmerFile(dir, name);
                        File file = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforprofilepic/");
                        String[] localFiles = file.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, farmerUrls);
                                Collections.addAll(frameKeys, farmerUrls);
                            } else {
                                for (String url : farmerUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 5: {
                    try {
                        // Same matching against the flower folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptFlowerFile(dir, name);
                        File file = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforprofilepic/");
                        String[] localFiles = file.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, flowerUrls);
                                Collections.addAll(frameKeys, flowerUrls);
                            } else {
                                for (String url : flowerUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 6: {
                    try {
                        // Same matching against the friends folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptFriendsFile(dir, name);
                        File file = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforprofilepic/");
                        String[] localFiles = file.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, friendsUrls);
                                Collections.addAll(frameKeys, friendsUrls);
                            } else {
                                for (String url : friendsUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 7: {
                    try {
                        // Same matching against the india folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptIndiaFile(dir, name);
                        File file = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforprofilepic/");
                        String[] localFiles = file.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, indiaUrls);
                                Collections.addAll(frameKeys, indiaUrls);
                            } else {
                                for (String url : indiaUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 8: {
                    try {
                        // Same matching against the love folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptLoveFile(dir, name);
                        File file = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforprofilepic/");
                        String[] localFiles = file.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, loveUrls);
                                Collections.addAll(frameKeys, loveUrls);
                            } else {
                                for (String url : loveUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 9: {
                    try {
                        // Same matching against the nature folder and urls.
                        FilenameFilter filter = (dir, name) -> acceptNatureFile(dir, name);
                        File file = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforprofilepic/");
                        String[] localFiles = file.list(filter);
                        if (localFiles != null) {
                            if (localFiles.length == 0) {
                                Collections.addAll(frameUrls, natureUrls);
                                Collections.addAll(frameKeys, natureUrls);
                            } else {
                                for (String url : natureUrls) {
                                    boolean match = false;
                                    for (String localFile : localFiles) {
                                        if (url.split("/")[6].equals(localFile)) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        frameUrls.add(url);
                                        frameKeys.add(url);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Rebuilds picItems as one entry per bundled drawable followed by one entry per file in the
     * category folder, matching the local head of displayItems. The bundled entries come from
     * resourceIds as it stands on entry; the switch then points resourceIds at the category's
     * array, the same one onCreate set, so onCreate must set resourceIds before the first call.
     */
    private void loadPicItems() {
        try {
            // Cleared first because the method appends.
            picItems.clear();
            for (int i : resourceIds) {
                try {
                    ResultHolder model = new ResultHolder();
                    // setCode(true, id) makes an entry that showPicAt decodes as a drawable
                    // resource.
                    model.setCode(true, i);
                    picItems.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stays null for an index outside 0 to 9, which skips the rescan below.
            File downloadsDir = null;
            switch (categoryIndex) {
                case 0: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.designforprofilepic/");
                    resourceIds = designDrawables;
                    break;
                }
                case 1: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.birthdayforprofilepic/");
                    resourceIds = birthdayDrawables;
                    break;
                }
                case 2: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.christmasforprofilepic/");
                    resourceIds = christmasDrawables;
                    break;
                }
                case 3: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.creativeforprofilepic/");
                    resourceIds = creativeDrawables;
                    break;
                }
                case 4: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.farmerforprofilepic/");
                    resourceIds = farmerDrawables;
                    break;
                }
                case 5: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.flowerforprofilepic/");
                    resourceIds = flowerDrawables;
                    break;
                }
                case 6: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.friendsforprofilepic/");
                    resourceIds = friendsDrawables;
                    break;
                }
                case 7: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.indiaforprofilepic/");
                    resourceIds = indiaDrawables;
                    break;
                }
                case 8: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.loveforprofilepic/");
                    resourceIds = loveDrawables;
                    break;
                }
                case 9: {
                    downloadsDir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.natureforprofilepic/");
                    resourceIds = natureDrawables;
                    break;
                }
            }
            if (downloadsDir != null) {
                if (downloadsDir.isDirectory()) {
                    // Rescans the folder, so the file entries follow the same listing as
                    // userFiles.
                    userFiles = downloadsDir.listFiles();
                }
            }
            // When the folder has never been found userFiles is null and only bundled entries
            // exist.
            if (userFiles != null) {
                for (File file : userFiles) {
                    try {
                        ResultHolder model = new ResultHolder();
                        // setMessage(false, path) makes an entry that showPicAt decodes as a file.
                        model.setMessage(false, file.getAbsolutePath());
                        picItems.add(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the frame at row i of picItems and puts it in borderImage. Entries made with setCode
     * decode by resource id, those made with setMessage by file path, and each retries at half
     * size on OutOfMemoryError. An index past picItems, such as an online row, throws
     * IndexOutOfBoundsException, which is caught, leaving the border unchanged; a failed decode
     * leaves it unchanged too.
     */
    final void showPicAt(int i) {
        try {
            ResultHolder model = picItems.get(i);

            Bitmap frame = null;
            // The true branch reads getCode as a drawable id; the other reads getMessage as a file
            // path.
            if (model.isSuccess()) {
                try {
                    frame = BitmapFactory.decodeResource(getResources(), model.getCode());
                } catch (OutOfMemoryError err) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Half width and height, a quarter of the pixels, for the retry.
                    options.inSampleSize = 2;
                    frame = BitmapFactory.decodeResource(getResources(), model.getCode(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    frame = BitmapFactory.decodeFile(model.getMessage());
                } catch (OutOfMemoryError err) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    frame = BitmapFactory.decodeFile(model.getMessage(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A null decode keeps the previous border instead of clearing it.
            if (frame != null) {
                borderImage.setImageBitmap(frame);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens CropImage for pendingImageUri with a 1:1 aspect and outputSize for both output
     * dimensions; the result comes back to onActivityResult under CROP_IMAGE. Must run after
     * pendingImageUri is set.
     */
    private void startCropActivity() {

        Intent intent = new Intent(getApplicationContext(), CropImage.class);
        intent.putExtra("save_path", pendingImageUri);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);

        intent.putExtra("tell", 5);

        // Returns through the CROP_IMAGE branch below.
        startActivityForResult(intent, CROP_IMAGE);
    }

    /**
     * Picker result leads to cropping, crop result replaces the photo and rebuilds the effect
     * thumbnails, and sticker result adds a BitmapSticker. The sticker branch does not test
     * resultCode; when data is null the NullPointerException is caught and nothing is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // GalleryActivity returns the image as the "img_uri" string extra; the system chooser
        // fallback returns it as the intent's data uri.
        if (requestCode == GET_IMAGE && resultCode == RESULT_OK && data != null) {
            // picked image - open the crop screen. The system picker gives it as the data URI.
            this.pendingImageUri = data.hasExtra("img_uri") ? Uri.parse(data.getStringExtra("img_uri")) : data.getData();
            this.startCropActivity();
        } else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            // after cropping - set into imageview and change sourceBitmap
            String imagePath = data.getStringExtra("image_path");

            // The cropped file replaces the displayed photo.
            this.mainImage.setImageBitmap(BitmapLoader.loadBitmap(imagePath));
            // sourceBitmap is replaced so effects from now on start from the cropped photo.
            sourceBitmap = BitmapLoader.loadBitmap(imagePath);

            // A new EffectAdapter re-renders all 14 thumbnails from the new source.
            effectsRecyclerView.setAdapter(new EffectAdapter(BordersFramesProfilePicEditActivity.this));
        } else if (requestCode == STICKER_SELECT) {
            try {
                Bundle bundle = data.getExtras();
                String fromWhichStickerTabSelected = bundle.getString("fromWhichTab");
                int selectedStickerPosition = bundle.getInt("clickPosition");
                ArrayList<String> assetPaths = bundle.getStringArrayList("paths");
                // Tab names map to indices 0 to 6; an unknown name leaves -1 and no sticker is
                // added.
                int select = -1;
                if (fromWhichStickerTabSelected != null) {
                    switch (fromWhichStickerTabSelected) {
                        case "stickerTab":
                            select = 0;
                            break;
                        case "BirthdayStickers":
                            select = 1;
                            break;
                        case "CharacterStickers":
                            select = 2;
                            break;
                        case "ExpressionStickers":
                            select = 3;
                            break;
                        case "FlowerStickers":
                            select = 4;
                            break;
                        case "LoveStickers":
                            select = 5;
                            break;
                        case "SmileyStickers":
                            select = 6;
                            break;
                    }
                    switch (select) {
                        case 0: {
                            // Bundled stickers are picked by clickPosition from stickerDrawables;
                            // the other tabs decode a file from the tab's folder.
                            Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickerDrawables[selectedStickerPosition]);
                            BitmapSticker stickerIV;
                            stickerIV = new BitmapSticker(sticker);
                            stickerView.addSticker(stickerIV);
                            break;
                        }
                        case 1: {
                            // The folder path is joined with the relative name at clickPosition in
                            // the returned "paths" list.
                            Bitmap sticker = BitmapFactory.decodeFile((birthdayStickerDir) + "/" + assetPaths.get(selectedStickerPosition));
                            BitmapSticker stickerIV;
                            stickerIV = new BitmapSticker(sticker);
                            stickerView.addSticker(stickerIV);
                            break;
                        }
                        case 2: {
                            Bitmap sticker = BitmapFactory.decodeFile((characterStickerDir) + "/" + assetPaths.get(selectedStickerPosition));
                            BitmapSticker stickerIV;
                            stickerIV = new BitmapSticker(sticker);
                            stickerView.addSticker(stickerIV);
                            break;
                        }
                        case 3: {
                            Bitmap sticker = BitmapFactory.decodeFile((expressionStickerDir) + "/" + assetPaths.get(selectedStickerPosition));
                            BitmapSticker stickerIV;
                            stickerIV = new BitmapSticker(sticker);
                            stickerView.addSticker(stickerIV);
                            break;
                        }
                        case 4: {
                            Bitmap sticker = BitmapFactory.decodeFile((flowerStickerDir) + "/" + assetPaths.get(selectedStickerPosition));
                            BitmapSticker stickerIV;
                            stickerIV = new BitmapSticker(sticker);
                            stickerView.addSticker(stickerIV);
                            break;
                        }
                        case 5: {
                            Bitmap sticker = BitmapFactory.decodeFile((loveStickerDir) + "/" + assetPaths.get(selectedStickerPosition));
                            BitmapSticker stickerIV;
                            stickerIV = new BitmapSticker(sticker);
                            stickerView.addSticker(stickerIV);
                            break;
                        }
                        case 6: {
                            Bitmap sticker = BitmapFactory.decodeFile((smileyStickerDir) + "/" + assetPaths.get(selectedStickerPosition));
                            BitmapSticker stickerIV;
                            stickerIV = new BitmapSticker(sticker);
                            stickerView.addSticker(stickerIV);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back never finishes the screen directly; it shows backDialog, whose yes button finishes
     * through pendingAction 9.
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
     * Builds the screen in an order later steps depend on: views and animations, intent extras,
     * preferences, the photo, dialogs, category arrays, the frame lists and the initial frame,
     * then the button listeners. Everything sits in one try, so an exception stops setup at that
     * point and leaves the remaining fields unset.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.bordersmain);

        try {
            this.mainImage = this.findViewById(R.id.main_image);
            this.borderImage = this.findViewById(R.id.border);
            this.backButton = this.findViewById(R.id.back);
            CardView backgroundPhoto = this.findViewById(R.id.background_photo);
            // Weak reference kept for the save step.
            this.activityRef = new WeakReference<>(BordersFramesProfilePicEditActivity.this);
            this.effectsLayout = this.findViewById(R.id.recyclereffects);
            // Sticker folders are fixed per tab and used when StickersActivity returns a
            // selection.
            this.birthdayStickerDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.BirthdayStickers/";
            this.characterStickerDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.CharacterStickers/";
            this.expressionStickerDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.ExpressionStickers/";
            this.flowerStickerDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.FlowerStickers/";
            this.loveStickerDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.LoveStickers/";
            this.smileyStickerDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.SmileyStickers/";
            this.shrinkEnterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_enter);
            this.shrinkExitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_exit);
            // The single animation behind every bottom-bar and dialog button; its listener is set
            // further down.
            this.buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            LinearLayout border_li = this.findViewById(R.id.borders_lay);
            LinearLayout background_li = this.findViewById(R.id.background_lay);
            LinearLayout sticker_li = this.findViewById(R.id.stickers_lay);
            LinearLayout text_li = this.findViewById(R.id.text_lay);
            LinearLayout effects_li = this.findViewById(R.id.effects_lay);
            ImageView border_iv = this.findViewById(R.id.borders_image);
            ImageView background_iv = this.findViewById(R.id.background_image);
            ImageView sticker_iv = this.findViewById(R.id.stickers_image);
            ImageView text_iv = this.findViewById(R.id.text_image);
            ImageView effect_iv = this.findViewById(R.id.effects_image);
            TextView border_tv = this.findViewById(R.id.borders_text);
            TextView background_tv = this.findViewById(R.id.background_text);
            TextView sticker_tv = this.findViewById(R.id.stickers_text);
            TextView text_tv = this.findViewById(R.id.text_text);
            TextView effect_tv = this.findViewById(R.id.effects_text);
            RelativeLayout border_rv = this.findViewById(R.id.recyclerborders);
            this.imageLayout = this.findViewById(R.id.image_layout);
            CardView effectsMain = this.findViewById(R.id.effects);
            CardView bordersMain = this.findViewById(R.id.boarders);
            CardView textMain = this.findViewById(R.id.text);
            CardView stickersMain = this.findViewById(R.id.stickers);
            this.effectsRecyclerView = this.findViewById(R.id.effects_view);
            this.bordersRecyclerView = this.findViewById(R.id.borders_view);
            this.effectsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Rows bind on a later layout pass, by which time sourceBitmap has been loaded further
            // down this method.
            this.effectsRecyclerView.setAdapter(new EffectAdapter(BordersFramesProfilePicEditActivity.this));
            ImageView setProfilePic = this.findViewById(R.id.set_profile_pic);
            this.bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_item);

            stickerView = findViewById(R.id.sticker_view);
            // Sticker handles start hidden.
            stickerView.setHandlesVisible(false);

            this.bordersRecyclerView.setLayoutManager(new LinearLayoutManager(BordersFramesProfilePicEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
            this.backButton.setOnClickListener(v -> animateBackClick(v));
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                this.finalImagePath = extras.getString("final_image_path");
                // Missing extras give 0 for both the frame position and the category, as
                // Bundle.getInt defaults to 0.
                this.selectedPosition = extras.getInt("frame_position");
                this.categoryIndex = extras.getInt("boarders_category");
            }
            // Scrolls one row past the selection, the same offset the download task uses.
            this.bordersRecyclerView.scrollToPosition(this.selectedPosition + 1);

            // shared pref
            this.preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            this.preferencesEditor = this.preferences.edit();
            // newFrame is cleared at every start, so no badge shows until a download happens on
            // this screen.
            preferencesEditor.putBoolean("newFrame", false);
            preferencesEditor.apply();

            // heightPixels from these metrics is the screen height used to measure the keyboard.
            this.displayMetrics = this.getResources().getDisplayMetrics();
            this.inputMethodManager = (InputMethodManager) this.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

            this.mainImage.setImageBitmap(BitmapLoader.loadBitmap(finalImagePath));
            // Kept unfiltered as the base for every effect.
            sourceBitmap = BitmapLoader.loadBitmap(finalImagePath);

            // layout
            RelativeLayout rootLayout = findViewById(R.id.activity_main);
            // After the root's layout, the image area becomes a square of the smaller side of
            // mainImage, centred: a 1080x1400 image view gives a 1080x1080 square, so frame and
            // photo share the same square.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int size = BordersFramesProfilePicEditActivity.this.smallerOf(BordersFramesProfilePicEditActivity.this.mainImage.getWidth(), BordersFramesProfilePicEditActivity.this.mainImage.getHeight());
                    frameLayoutParams = new RelativeLayout.LayoutParams(size, size);
                    frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    BordersFramesProfilePicEditActivity.this.imageLayout.setLayoutParams(frameLayoutParams);
                }
            });

            // Code 2 opens the photo picker, leading to the crop screen.
            backgroundPhoto.setOnClickListener((v) -> {
                animateBackgroundTab(backgroundPhoto, v);
            });


            this.backDialog = null;
            // Back confirmation uses a top-down slide style.
            this.backDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            this.backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Below Lollipop the spinner drawable is mutated and tinted with theme_color; newer
            // versions use the second dialog style as is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                this.progressDialog.setMessage("Downloading .....");
                this.progressDialog.setCancelable(false);
                Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.theme_color), PorterDuff.Mode.SRC_IN);
                this.progressDialog.setIndeterminateDrawable(drawable);
            } else {
                this.progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle2);
                this.progressDialog.setMessage("Downloading .....");
                this.progressDialog.setCancelable(false);
            }


            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View convertView = null;
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.back_dialog, null);
            }
            if (convertView != null) {
                this.backDialog.setContentView(convertView);
            }
            // Touching outside or pressing back cancels the dialog without finishing.
            this.backDialog.setCancelable(true);
            if (this.backDialog.getWindow() != null) {
                this.backDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.backDialog.getWindow().setGravity(Gravity.CENTER);
            }
            // Throws if inflation failed; the outer catch then ends setup here.
            Objects.requireNonNull(convertView);
            this.noButton = convertView.findViewById(R.id.no);
            this.yesButton = convertView.findViewById(R.id.yes);
            this.noButton.setOnClickListener((v) -> {
                this.onNoClicked(v);
            });
            this.yesButton.setOnClickListener((v) -> {
                this.onYesClicked(v);
            });

            // Sets the online count and bundled drawables for the category; an unknown index
            // leaves resourceIds null and defaultItemCount 0.
            switch (this.categoryIndex) {
                case 0: {
                    defaultItemCount = designUrls.length;
                    resourceIds = designDrawables;
                    break;
                }
                case 1: {
                    defaultItemCount = birthdayUrls.length;
                    resourceIds = birthdayDrawables;
                    break;
                }
                case 2: {
                    defaultItemCount = christmasUrls.length;
                    resourceIds = christmasDrawables;
                    break;
                }
                case 3: {
                    defaultItemCount = creativeUrls.length;
                    resourceIds = creativeDrawables;
                    break;
                }
                case 4: {
                    defaultItemCount = farmerUrls.length;
                    resourceIds = farmerDrawables;
                    break;
                }
                case 5: {
                    defaultItemCount = flowerUrls.length;
                    resourceIds = flowerDrawables;
                    break;
                }
                case 6: {
                    defaultItemCount = friendsUrls.length;
                    resourceIds = friendsDrawables;
                    break;
                }
                case 7: {
                    defaultItemCount = indiaUrls.length;
                    resourceIds = indiaDrawables;
                    break;
                }
                case 8: {
                    defaultItemCount = loveUrls.length;
                    resourceIds = loveDrawables;
                    break;
                }
                case 9: {
                    defaultItemCount = natureUrls.length;
                    resourceIds = natureDrawables;
                    break;
                }
                default: {
                    break;
                }
            }

            // Lists are created fresh, then filled in order: scan the folder, collect missing
            // urls, build the display list and adapter, build picItems, show the initial frame.
            // showPicAt needs picItems, and refreshFrameList needs userFiles and frameKeys.
            picItems = new ArrayList<>();
            frameUrls = new ArrayList<>();
            frameKeys = new ArrayList<>();
            frameNameMap = new HashMap<>();

            loadUserFiles();
            loadFrameSources();
            refreshFrameList();
            loadPicItems();
            // Shows the frame at the row passed by the caller; an online row index leaves
            // borderImage as the layout set it.
            showPicAt(selectedPosition);

            // Touches on the image deselect stickers without consuming the event.
            imageLayout.setOnTouchListener((touchedView, motionEvent) -> {
                return onBordersTouch(touchedView, motionEvent);
            });
            effectsMain.setOnClickListener((v) -> {
                animateEffectsTab(effectsMain, v);
            });
            bordersMain.setOnClickListener((v) -> {
                animateBordersTab(bordersMain, v);
            });

            textDialog = null;
            // Text dialog is built once here and reused; showTextDialog rewires its contents on
            // each opening.
            textDialog = new Dialog(BordersFramesProfilePicEditActivity.this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View convertView2 = inflater2.inflate(R.layout.text, null);
            textDialog.setContentView(convertView2);
            // The dialog spans the width at the bottom of the screen.
            textDialog.getWindow().getAttributes().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().getAttributes().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            textDialog.getWindow().setGravity(Gravity.BOTTOM);
            // The keyboard is requested visible and the window pans instead of resizing.
            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            textDialog.setCancelable(true);

            textMain.setOnClickListener((v) -> {
                animateTextTab(textMain, v);
            });
            stickersMain.setOnClickListener((v) -> {
                animateStickersTab(stickersMain, v);
            });

            // Single dispatcher for every animated button: onAnimationStart handles codes 1 to 7
            // and onAnimationEnd handles 8 and 9, so dialog buttons act once their bounce
            // completes while tab actions start with it.
            this.buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    switch (pendingAction) {
                        case 8: {
                            try {
                                backDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 9: {
                            try {
                                // finish comes first; the dialog is dismissed before the activity
                                // is destroyed.
                                finish();
                                backDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    switch (pendingAction) {
                        // Each tab case gives its own tab the highlight colours and alternate icon
                        // and returns the other four to their plain colours and icons, then shows
                        // or hides the two panels.
                        case 1: {
                            try {
                                border_li.setBackgroundColor(Color.parseColor("#ee565555"));
                                border_iv.setImageResource(R.drawable.ic_border2);
                                border_tv.setTextColor(Color.parseColor("#ffffff"));

                                effects_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                effect_iv.setImageResource(R.drawable.ic_effects);
                                effect_tv.setTextColor(Color.parseColor("#ee565555"));

                                background_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                background_iv.setImageResource(R.drawable.ic_backgrounds);
                                background_tv.setTextColor(Color.parseColor("#ee565555"));
                                sticker_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                sticker_iv.setImageResource(R.drawable.ic_stickers);
                                sticker_tv.setTextColor(Color.parseColor("#ee565555"));
                                text_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                text_iv.setImageResource(R.drawable.ic_text);
                                text_tv.setTextColor(Color.parseColor("#ee565555"));
                                // The borders panel enters with an animation only when hidden, and
                                // the effects panel leaves only when visible, so repeated taps do
                                // not replay animations.
                                if (border_rv.getVisibility() == View.INVISIBLE) {
                                    border_rv.setVisibility(View.VISIBLE);
                                    border_rv.startAnimation(shrinkEnterAnimation);
                                }
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 2: {
                            try {
                                background_li.setBackgroundColor(Color.parseColor("#ee565555"));
                                background_iv.setImageResource(R.drawable.ic_backgrounds1);
                                background_tv.setTextColor(Color.parseColor("#ffffff"));

                                effects_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                effect_iv.setImageResource(R.drawable.ic_effects);
                                effect_tv.setTextColor(Color.parseColor("#ee565555"));

                                border_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                border_iv.setImageResource(R.drawable.ic_borderr);
                                border_tv.setTextColor(Color.parseColor("#ee565555"));
                                sticker_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                sticker_iv.setImageResource(R.drawable.ic_stickers);
                                sticker_tv.setTextColor(Color.parseColor("#ee565555"));
                                text_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                text_iv.setImageResource(R.drawable.ic_text);
                                text_tv.setTextColor(Color.parseColor("#ee565555"));
                                if (border_rv.getVisibility() == View.VISIBLE) {
                                    border_rv.setVisibility(View.INVISIBLE);
                                    border_rv.startAnimation(shrinkExitAnimation);
                                }
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }

                                try {
                                    // GalleryActivity is tried first; if starting it throws, a
                                    // system chooser for any image is used instead, and both
                                    // return under GET_IMAGE.
                                    Intent intent = new Intent(BordersFramesProfilePicEditActivity.this.getApplicationContext(), GalleryActivity.class);
                                    intent.putExtra("from", "boarder_profile_pic");
                                    BordersFramesProfilePicEditActivity.this.startActivityForResult(intent, GET_IMAGE);
                                } catch (Exception e) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    BordersFramesProfilePicEditActivity.this.startActivityForResult(Intent.createChooser(intent, "Complete action using"), GET_IMAGE);
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 3: {
                            try {

                                sticker_li.setBackgroundColor(Color.parseColor("#ee565555"));
                                sticker_iv.setImageResource(R.drawable.ic_stickers1);
                                sticker_tv.setTextColor(Color.parseColor("#ffffff"));

                                effects_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                effect_iv.setImageResource(R.drawable.ic_effects);
                                effect_tv.setTextColor(Color.parseColor("#ee565555"));

                                border_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                border_iv.setImageResource(R.drawable.ic_borderr);
                                border_tv.setTextColor(Color.parseColor("#ee565555"));
                                background_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                background_iv.setImageResource(R.drawable.ic_backgrounds);
                                background_tv.setTextColor(Color.parseColor("#ee565555"));
                                text_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                text_iv.setImageResource(R.drawable.ic_text);
                                text_tv.setTextColor(Color.parseColor("#ee565555"));
                                if (border_rv.getVisibility() == View.VISIBLE) {
                                    border_rv.setVisibility(View.INVISIBLE);
                                    border_rv.startAnimation(shrinkExitAnimation);
                                }
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }

                                // Result returns under STICKER_SELECT and adds the chosen sticker.
                                Intent intent = new Intent(getApplicationContext(), StickersActivity.class);
                                startActivityForResult(intent, STICKER_SELECT);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 4: {
                            try {
                                text_li.setBackgroundColor(Color.parseColor("#ee565555"));
                                text_iv.setImageResource(R.drawable.ic_text1);
                                text_tv.setTextColor(Color.parseColor("#ffffff"));

                                effects_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                effect_iv.setImageResource(R.drawable.ic_effects);
                                effect_tv.setTextColor(Color.parseColor("#ee565555"));

                                border_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                border_iv.setImageResource(R.drawable.ic_borderr);
                                border_tv.setTextColor(Color.parseColor("#ee565555"));
                                background_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                background_iv.setImageResource(R.drawable.ic_backgrounds);
                                background_tv.setTextColor(Color.parseColor("#ee565555"));
                                sticker_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                sticker_iv.setImageResource(R.drawable.ic_stickers);
                                sticker_tv.setTextColor(Color.parseColor("#ee565555"));

                                if (border_rv.getVisibility() == View.VISIBLE) {
                                    border_rv.setVisibility(View.INVISIBLE);
                                    border_rv.startAnimation(shrinkExitAnimation);
                                }
                                if (effectsLayout.getVisibility() == View.VISIBLE) {
                                    effectsLayout.setVisibility(View.INVISIBLE);
                                    effectsLayout.startAnimation(shrinkExitAnimation);
                                }

                                // Opens and rewires the text dialog after the panels are hidden.
                                showTextDialog();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 5: {
                            try {
                                effects_li.setBackgroundColor(Color.parseColor("#ee565555"));
                                effect_iv.setImageResource(R.drawable.ic_effects1);
                                effect_tv.setTextColor(Color.parseColor("#ffffff"));

                                border_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                border_iv.setImageResource(R.drawable.ic_borderr);
                                border_tv.setTextColor(Color.parseColor("#ee565555"));
                                background_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                background_iv.setImageResource(R.drawable.ic_backgrounds);
                                background_tv.setTextColor(Color.parseColor("#ee565555"));
                                sticker_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                sticker_iv.setImageResource(R.drawable.ic_stickers);
                                sticker_tv.setTextColor(Color.parseColor("#ee565555"));
                                text_li.setBackgroundColor(Color.parseColor("#ffffff"));
                                text_iv.setImageResource(R.drawable.ic_text);
                                text_tv.setTextColor(Color.parseColor("#ee565555"));
                                // The effects strip enters only when hidden, and the borders panel
                                // leaves only when visible.
                                if (effectsLayout.getVisibility() == View.INVISIBLE) {
                                    effectsLayout.setVisibility(View.VISIBLE);
                                    effectsLayout.startAnimation(shrinkEnterAnimation);
                                }
                                if (border_rv.getVisibility() == View.VISIBLE) {
                                    border_rv.setVisibility(View.INVISIBLE);
                                    border_rv.startAnimation(shrinkExitAnimation);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 6: {
                            try {
                                // Routes the back arrow through the same confirmation dialog as
                                // the system back key.
                                onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 7: {
                            try {
                                // Handles and selection are cleared before capture so they are not
                                // drawn into the saved image.
                                if (stickerView != null) {
                                    stickerView.setHandlesVisible(false);
                                    stickerView.clearSelection();
                                }
                                // Captures the square image area with photo, frame and stickers in
                                // one bitmap.
                                Bitmap screenshot = captureScreenshot(imageLayout);
                                if (screenshot != null) {
                                    try {
                                        // saveTime and the time in the file name are read
                                        // separately, so the MediaItem name and the stored file
                                        // name can differ by a millisecond or more.
                                        long saveTime = System.currentTimeMillis();
                                        String fileName = "effects_" + System.currentTimeMillis() + "profile.jpeg";
                                        // A null uri from saving leaves the user on this screen
                                        // with no message.
                                        Uri savedUri = MediaStoreHelper.saveBitmap(activityRef.get(), screenshot, fileName);
                                        if (savedUri != null) {
                                            MediaItem mediaObject = new MediaItem();
                                            mediaObject.setUri(savedUri.toString());
                                            mediaObject.setName(saveTime + ".jpg");
                                            Intent intent = new Intent(getApplicationContext(), SetProfileActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("media_object", mediaObject);
                                            intent.putExtras(bundle);
                                            // SetProfileActivity receives the saved image as
                                            // "media_object" and false under "isFrom".
                                            intent.putExtra("isFrom", false);
                                            BordersFramesProfilePicEditActivity.this.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Shown when the capture returned null, for example before the
                                    // image area has been laid out.
                                    Toast.makeText(BordersFramesProfilePicEditActivity.this.getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            setProfilePic.setOnClickListener((v) -> {
                animateSetPicClick(setProfilePic, v);
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides sticker handles and clears the selection; called before tab actions, on touches of the
     * image area, and before a frame or effect is applied.
     */
    public void stopStickerEditing() {
        if (this.stickerView != null) {
            this.stickerView.setHandlesVisible(false);
            this.stickerView.clearSelection();
        }
    }

    /**
     * Static entry that forwards to the private openKeyboardPanel, letting code outside this class
     * switch the text dialog back to the keyboard, given the activity and the tab views.
     */
    public static void openKeyboardPanelFor(BordersFramesProfilePicEditActivity activity, RelativeLayout fontCardView, RelativeLayout fontLayout, RelativeLayout colorCardView, RelativeLayout colorLayout, LinearLayout shadowColorView, RelativeLayout bgColorLayout, RelativeLayout keyboardLayout, View view) {
        activity.openKeyboardPanel(fontCardView, fontLayout, colorCardView, colorLayout, shadowColorView, bgColorLayout, keyboardLayout, view);
    }

    /**
     * Closes whichever option panel is open, highlights the keyboard tab, then focuses textInput
     * and asks for the soft keyboard; SHOW_IMPLICIT is a request the input method may decline.
     */
    private void openKeyboardPanel(RelativeLayout fontCardView, RelativeLayout fontLayout, RelativeLayout colorCardView, RelativeLayout colorLayout, LinearLayout shadowColorView, RelativeLayout bgColorLayout, RelativeLayout keyboardLayout, View view) {
        try {
            // Same one-open-panel rule as the other panel methods, so one else-if chain is enough.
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
            keyboardLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            this.textInput.requestFocus();
            // Focus is requested first because the input method shows only for a focused view.
            this.inputMethodManager.showSoftInput(this.textInput, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the typed text into a TextSticker carrying the EditText's current shadow, typeface and
     * the stored textColor, adds it to stickerView, and closes the dialog. Empty text only shows a
     * toast and keeps the dialog open.
     */
    private void onTextDoneClicked(View view) {
        try {
            String message = this.textInput.getText().toString();
            // Text that is only spaces is not empty and still makes a sticker.
            if (message.equals("")) {
                Toast.makeText(this.getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {

                this.textInput.setCursorVisible(false);
                TextSticker textSticker = new TextSticker(getApplicationContext());

                textSticker.setText(this.textInput.getText());

                // Shadow values are read back from the EditText, which holds what the seek bars
                // and shadow-colour grid last applied through setShadowLayer.
                int shadowColor = textInput.getShadowColor();
                float shadowDX = textInput.getShadowDx();
                float shadowDY = textInput.getShadowDy();
                textSticker.setShadowLayer(textInput.getShadowRadius(), shadowDX, shadowDY, shadowColor);
                textSticker.setTypeface(this.textInput.getTypeface());
                textSticker.setTextColor(textColor);
                // Constrained mode is set on the whole sticker view before the sticker is added.
                stickerView.setConstrained(true);
                // The EditText's alpha is applied to the entire sticker view, so it affects every
                // sticker, not just this one.
                stickerView.setAlpha(textInput.getAlpha());
                textSticker.updateLayout();

                // Added with handles hidden right after, matching how stickers appear elsewhere on
                // this screen.
                stickerView.addSticker(textSticker);
                stickerView.setHandlesVisible(false);
                this.textDialog.dismiss();
                // Text is cleared after the dialog closes so the next opening starts empty; the
                // colour and shadow fields keep their values.
                textInput.setText(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses any showing dialog before the window goes away, which avoids Android's
     * leaked-window error.
     */
    @Override
    protected void onDestroy() {
        if (this.backDialog != null && this.backDialog.isShowing()) {
            this.backDialog.dismiss();
            this.backDialog = null;
        }
        // textDialog is dismissed but kept, as only backDialog is set to null.
        if (this.textDialog != null && this.textDialog.isShowing()) {
            this.textDialog.dismiss();
        }
        super.onDestroy();
    }
}
