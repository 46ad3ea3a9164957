/*
 * Builds a framed, square profile picture. The photo named by the "final_image_path" extra sits
 * under a chosen border and a mask. The user can drag, pinch and rotate it, recolour it with one
 * of fourteen effects, and cover it with bitmap and text stickers; the whole image area is then
 * captured and handed to SetProfileActivity. Borders come from three sources merged into
 * position-aligned lists: bundled drawables, files in a hidden storage folder, and remote URLs
 * (listed only when that folder exists) whose file name is not yet among its PNGs.
 * BorderDownloadTask saves a remote border into the folder and rebuilds every list. Toolbar and
 * dialog taps only set pendingAction and start the shared buttonAnimation, whose listener runs the
 * chosen action when the animation starts or ends.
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
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
 * Implements the three StyleOptionAdapter callbacks, so the font, text colour and shadow colour
 * grids built in showTextEditor report the tapped position straight back to this activity, which
 * turns it into an index into fontFiles or colorIds.
 */
public class BordersProfilePicEditActivity extends Activity implements StyleOptionAdapter.TextColorListener, StyleOptionAdapter.ShadowColorListener, StyleOptionAdapter.FontListener {
    /**
     * Weak reference to this activity, set in onCreate and dereferenced when the captured image is
     * saved through MediaStoreHelper.
     */
    private WeakReference<BordersProfilePicEditActivity> activityRef;
    /**
     * Path read from the "final_image_path" extra; BitmapLoader decodes it both for sourceBitmap
     * and for what mainImageView first shows.
     */
    private String finalImagePath;
    /**
     * Set to borderUrls.length, which is 46. BorderAdapter compares its item count with
     * borderCount + 4, the four being defaultBorderIds, to recognise a list holding exactly one
     * entry per bundled border and one per remote border.
     */
    int borderCount;
    /**
     * Stays false until the first tap on any border finishes its bounce; while false, each bind
     * hides the download button, so remote thumbnails show no button on the initial screen.
     */
    boolean showDownloadButtons;

    /**
     * Side length sent to the crop screen as both outputX and outputY.
     */
    public int outputSize;
    /**
     * Keyed by each remote list item string and yielding the URL to download. loadBorderList adds
     * the same URL to borderKeys and borderValues, so each key maps to itself; refreshBorderList
     * rebuilds the map.
     */
    HashMap<String, String> borderNameMap;
    /**
     * Latest effect output. Each onBindViewHolder of EffectAdapter overwrites it with a
     * thumbnail's bitmap, and a tapped effect overwrites it again with the bitmap placed in
     * mainImageView.
     */
    Bitmap resultBitmap;
    /**
     * Unfiltered photo that every effect starts from, so applying a second effect replaces the
     * first instead of stacking on it; replaced when a new crop result arrives.
     */
    Bitmap sourceBitmap;
    ImageView mainImageView;
    /**
     * Created inside the layout callback of onCreate. Code that swaps the image or border sets its
     * matrixReady to false so the next touch starts from the view's current matrix.
     */
    private MatrixTouchListener matrixTouchListener;
    private RecyclerView effectsRecyclerView;
    private RecyclerView bordersRecyclerView;
    private ImageView backButton, backgroundImageView;
    private RelativeLayout recyclerEffectsLayout, imageLayout, mainLayout;
    private Dialog backDialog, textDialog;
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences preferences;
    private Button noButton, yesButton;
    private EditText textInput;
    LinearLayout.LayoutParams textLayoutParams;
    private DisplayMetrics displayMetrics;
    private InputMethodManager inputMethodManager;
    private ProgressDialog progressDialog;
    private RelativeLayout.LayoutParams imageLayoutParams;
    /**
     * Overlay ImageView showing the selected border above the photo; loadFrameBitmap and
     * BorderDownloadTask set its bitmap.
     */
    private ImageView borderImageView;
    /**
     * Static so that the static clearStickerSelection, called from the static MatrixTouchListener
     * and from the static touch helpers, can hide sticker handles without a reference to the
     * activity.
     */
    public static StickerView1 stickerView;
    private Animation bounceAnimation;
    /**
     * Number of ready borders, bundled plus local files. Adapter positions below it are applied
     * directly; positions at or above it are remote URLs that must be downloaded first. Example: 4
     * bundled and 3 files give 7, so position 7 is the first remote border.
     */
    int totalBorderCount;
    /**
     * Every file in the border folder as returned by File.listFiles, not only PNGs; null while the
     * folder is missing.
     */
    private File[] borderFiles;
    /**
     * Bundled border resource ids; they fill the first positions of both adapterItems and
     * frameItems.
     */
    private Integer[] borderDrawables;
    private BorderAdapter borderAdapter;
    /**
     * Parallel lists of remote border URLs whose file name is not yet among the folder's PNGs;
     * both receive the same string, and borderKeys also becomes the tail of adapterItems.
     */
    private ArrayList<String> borderValues, borderKeys;
    /**
     * What loadFrameBitmap decodes, aligned with the first part of adapterItems: one ResultHolder
     * per bundled id (flag true, resource code), followed by one per local file (flag false,
     * absolute path). Remote borders have no entry here.
     */
    private ArrayList<ResultHolder> frameItems;
    private Animation shrinkEnterAnimation, shrinkExitAnimation, buttonAnimation;
    private String birthdayStickersDir, characterStickersDir, expressionStickersDir, flowerStickersDir,
            loveStickersDir, smileyStickersDir;

    /**
     * Position of the selected border in the border list. It starts from the "frame_position"
     * extra, or 0, and drives both the check mark and the border decoded by loadFrameBitmap.
     */
    int frameIndex;
    /**
     * Data shown by BorderAdapter, in a fixed order: Integer resource ids, then absolute file
     * paths, then remote URL strings. Glide accepts each of these kinds, and the order is what
     * lets totalBorderCount split local positions from remote ones.
     */
    final ArrayList<Object> adapterItems = new ArrayList<>();
    /**
     * Remote borders. The part after the last slash becomes the saved file name and is what
     * loadBorderList compares against the folder; the array length feeds borderCount.
     */
    private final String[] borderUrls = {
            "https://cdn.example/frames/round/profile_boarder_1.png",
            "https://cdn.example/frames/round/profile_boarder_2.png",
            "https://cdn.example/frames/round/profile_boarder_3.png",
            "https://cdn.example/frames/round/profile_boarder_4.png",
            "https://cdn.example/frames/round/profile_boarder_5.png",
            "https://cdn.example/frames/round/profile_boarder_6.png",
            "https://cdn.example/frames/round/profile_boarder_7.png",
            "https://cdn.example/frames/round/profile_boarder_8.png",
            "https://cdn.example/frames/round/profile_boarder_9.png",
            "https://cdn.example/frames/round/profile_boarder_10.png",
            "https://cdn.example/frames/round/profile_boarder_11.png",
            "https://cdn.example/frames/round/profile_boarder_12.png",
            "https://cdn.example/frames/round/profile_boarder_13.png",
            "https://cdn.example/frames/round/profile_boarder_14.png",
            "https://cdn.example/frames/round/profile_boarder_15.png",
            "https://cdn.example/frames/round/profile_boarder_16.png",
            "https://cdn.example/frames/round/profile_boarder_17.png",
            "https://cdn.example/frames/round/profile_boarder_18.png",
            "https://cdn.example/frames/round/profile_boarder_19.png",
            "https://cdn.example/frames/round/profile_boarder_20.png",
            "https://cdn.example/frames/round/profile_boarder_21.png",
            "https://cdn.example/frames/round/profile_boarder_22.png",
            "https://cdn.example/frames/round/profile_boarder_23.png",
            "https://cdn.example/frames/round/profile_boarder_24.png",
            "https://cdn.example/frames/round/profile_boarder_25.png",
            "https://cdn.example/frames/round/profile_boarder_26.png",
            "https://cdn.example/frames/round/profile_boarder_27.png",
            "https://cdn.example/frames/round/profile_boarder_28.png",
            "https://cdn.example/frames/round/profile_boarder_29.png",
            "https://cdn.example/frames/round/profile_boarder_30.png",
            "https://cdn.example/frames/round/profile_boarder_31.png",
            "https://cdn.example/frames/round/profile_boarder_32.png",
            "https://cdn.example/frames/round/profile_boarder_33.png",
            "https://cdn.example/frames/round/profile_boarder_34.png",
            "https://cdn.example/frames/round/profile_boarder_35.png",
            "https://cdn.example/frames/round/profile_boarder_36.png",
            "https://cdn.example/frames/round/profile_boarder_37.png",
            "https://cdn.example/frames/round/profile_boarder_38.png",
            "https://cdn.example/frames/round/profile_boarder_39.png",
            "https://cdn.example/frames/round/profile_boarder_40.png",
            "https://cdn.example/frames/round/profile_boarder_41.png",
            "https://cdn.example/frames/round/profile_boarder_42.png",
            "https://cdn.example/frames/round/profile_boarder_43.png",
            "https://cdn.example/frames/round/profile_boarder_44.png",
            "https://cdn.example/frames/round/profile_boarder_45.png",
            "https://cdn.example/frames/round/profile_boarder_46.png"
    };

    /**
     * Bundled borders, listed first in both border lists; their count of four is the constant 4
     * added to borderCount in the adapter checks.
     */
    private final Integer[] defaultBorderIds = {
            R.drawable.profile_boarder_12,
            R.drawable.profile_boarder_37,
            R.drawable.profile_boarder_30,
            R.drawable.profile_boarder_44
    };

    /**
     * Bundled stickers, indexed by clickPosition when the sticker screen answers with the tab name
     * "stickerTab".
     */
    int[] stickerIds = {
            R.drawable.sticker_1,
            R.drawable.sticker_2,
            R.drawable.sticker_3,
            R.drawable.sticker_4,
            R.drawable.sticker_5,
            R.drawable.sticker_6,
            R.drawable.sticker_7,
            R.drawable.sticker_8,
            R.drawable.sticker_9,
            R.drawable.sticker_10,
            R.drawable.sticker_11,
            R.drawable.sticker_12,
            R.drawable.sticker_13,
            R.drawable.sticker_14,
            R.drawable.sticker_15,
            R.drawable.sticker_16,
            R.drawable.sticker_17,
            R.drawable.sticker_18,
            R.drawable.sticker_19,
            R.drawable.sticker_20,
            R.drawable.sticker_21,
            R.drawable.sticker_22,
            R.drawable.sticker_23,
            R.drawable.sticker_24,
            R.drawable.sticker_25,
            R.drawable.sticker_26,
            R.drawable.sticker_27,
            R.drawable.sticker_28,
            R.drawable.sticker_29,
            R.drawable.sticker_30,
            R.drawable.sticker_31,
            R.drawable.sticker_32,
            R.drawable.sticker_33,
            R.drawable.sticker_34,
            R.drawable.sticker_35,
            R.drawable.sticker_36,
            R.drawable.sticker_37,
            R.drawable.sticker_38,
            R.drawable.sticker_39,
            R.drawable.sticker_40,
            R.drawable.sticker_41,
            R.drawable.sticker_42,
            R.drawable.sticker_43,
            R.drawable.sticker_44,
            R.drawable.sticker_45,
            R.drawable.sticker_46,
            R.drawable.sticker_47,
            R.drawable.sticker_48,
            R.drawable.sticker_49,
            R.drawable.sticker_50,
            R.drawable.sticker_51,
            R.drawable.sticker_52,
            R.drawable.sticker_53,
            R.drawable.sticker_54,
            R.drawable.sticker_55,
            R.drawable.sticker_56,
            R.drawable.sticker_57,
            R.drawable.sticker_58,
            R.drawable.sticker_59,
            R.drawable.sticker_60
    };
    /**
     * Palette shared by the text colour and shadow colour grids. A tapped grid position indexes
     * this array, and the 140 entries fill 14 rows at ten per row.
     */
    private final int[] colorIds = {
            R.color.color1,
            R.color.color2,
            R.color.color3,
            R.color.color4,
            R.color.color5,
            R.color.color6,
            R.color.color7,
            R.color.color8,
            R.color.color9,
            R.color.color10,
            R.color.color11,
            R.color.color12,
            R.color.color13,
            R.color.color14,
            R.color.color15,
            R.color.color16,
            R.color.color17,
            R.color.color18,
            R.color.color19,
            R.color.color20,
            R.color.color21,
            R.color.color22,
            R.color.color23,
            R.color.color24,
            R.color.color25,
            R.color.color26,
            R.color.color27,
            R.color.color28,
            R.color.color29,
            R.color.color30,
            R.color.color31,
            R.color.color32,
            R.color.color33,
            R.color.color34,
            R.color.color35,
            R.color.color36,
            R.color.color37,
            R.color.color38,
            R.color.color39,
            R.color.color40,
            R.color.color41,
            R.color.color42,
            R.color.color43,
            R.color.color44,
            R.color.color45,
            R.color.color46,
            R.color.color47,
            R.color.color48,
            R.color.color49,
            R.color.color50,
            R.color.color51,
            R.color.color52,
            R.color.color53,
            R.color.color54,
            R.color.color55,
            R.color.color56,
            R.color.color57,
            R.color.color58,
            R.color.color59,
            R.color.color60,
            R.color.color61,
            R.color.color62,
            R.color.color63,
            R.color.color64,
            R.color.color65,
            R.color.color66,
            R.color.color67,
            R.color.color68,
            R.color.color69,
            R.color.color70,
            R.color.color71,
            R.color.color72,
            R.color.color73,
            R.color.color74,
            R.color.color75,
            R.color.color76,
            R.color.color77,
            R.color.color78,
            R.color.color79,
            R.color.color80,
            R.color.color81,
            R.color.color82,
            R.color.color83,
            R.color.color84,
            R.color.color85,
            R.color.color86,
            R.color.color87,
            R.color.color88,
            R.color.color89,
            R.color.color90,
            R.color.color91,
            R.color.color92,
            R.color.color93,
            R.color.color94,
            R.color.color95,
            R.color.color96,
            R.color.color97,
            R.color.color98,
            R.color.color99,
            R.color.color100,
            R.color.color101,
            R.color.color102,
            R.color.color103,
            R.color.color104,
            R.color.color105,
            R.color.color106,
            R.color.color107,
            R.color.color108,
            R.color.color109,
            R.color.color110,
            R.color.color111,
            R.color.color112,
            R.color.color113,
            R.color.color114,
            R.color.color115,
            R.color.color116,
            R.color.color117,
            R.color.color118,
            R.color.color119,
            R.color.color120,
            R.color.color121,
            R.color.color122,
            R.color.color123,
            R.color.color124,
            R.color.color125,
            R.color.color126,
            R.color.color127,
            R.color.color128,
            R.color.color129,
            R.color.color130,
            R.color.color131,
            R.color.color132,
            R.color.color133,
            R.color.color134,
            R.color.color135,
            R.color.color136,
            R.color.color137,
            R.color.color138,
            R.color.color139,
            R.color.color140};
    /**
     * Font file names under the assets folder "fonts/". Entry 0 is the typeface the text box gets
     * each time the editor opens, and a tapped font grid position indexes this array.
     */
    private final String[] fontFiles = {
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
     * Rebuilds adapterItems and installs a fresh BorderAdapter. Example: 4 bundled ids, 2 local
     * files and 44 remote keys give positions 0-3 for drawables, 4-5 for paths and 6-49 for URLs.
     * It reads borderFiles, borderKeys and borderValues, so loadBorderFiles and loadBorderList
     * must run first. It also refills borderNameMap; a key without a matching value is skipped
     * after its IndexOutOfBoundsException is printed.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshBorderList() {
        try {
            adapterItems.clear();
            // The path list is reached only through get() here; it collects each local border's
            // absolute path in borderFiles order.
            AtomicReference<ArrayList<String>> localBorderPaths = new AtomicReference<>(new ArrayList<>());
            if (borderFiles != null) {
                for (File borderFile : borderFiles) {
                    localBorderPaths.get().add(borderFile.getAbsolutePath());
                }
            }
            // This order (bundled, local, remote) must match frameItems and the totalBorderCount
            // split in BorderAdapter; reordering would make taps apply or download the wrong
            // border.
            Collections.addAll(adapterItems, borderDrawables);
            adapterItems.addAll(localBorderPaths.get());
            adapterItems.addAll(borderKeys);
            borderAdapter = new BorderAdapter(this);
            // Cleared before refilling, so keys of borders that have since been saved locally no
            // longer map to a URL.
            borderNameMap.clear();
            for (int i = 0; i < borderKeys.size(); i++) {
                try {
                    borderNameMap.put(borderKeys.get(i), borderValues.get(i));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // Setting a new adapter makes the RecyclerView rebind every row from the rebuilt
            // adapterItems.
            bordersRecyclerView.setAdapter(borderAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the picked colour in textColor as well as on the text box, because onTextDoneClicked
     * reads the field, not the EditText, when colouring the new sticker. A position outside
     * colorIds throws and is only printed.
     */
    @Override
    public void onTextColorSelected(int position) {
        try {
            textColor = ContextCompat.getColor(getApplicationContext(), colorIds[position]);
            textInput.setTextColor(textColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shadow and text defaults: radius 1, offset (1, 1), black shadow, white text. The seek bars
     * and colour grids overwrite these fields, and every change reapplies all four shadow values
     * together because setShadowLayer takes them in one call.
     */
    private int shadowRadius = 1, shadowDx = 1, shadowDy = 1, shadowColor = Color.BLACK, textColor = Color.WHITE;

    @Override
    public void onShadowColorSelected(int position) {
        try {
            shadowColor = ContextCompat.getColor(getApplicationContext(), colorIds[position]);
            textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounces the tapped font cell, loads fonts/<name> from assets as the text box typeface, and
     * labels the cell "font N" with N one higher than the position. A missing asset makes
     * createFromAsset throw; the exception is caught and printed and the previous typeface stays.
     */
    @Override
    public void onFontSelected(int position, ImageView child) {
        try {
            child.startAnimation(bounceAnimation);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
            textInput.setTypeface(typeface);
            setFontDescription(position + 1, child);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Side of the largest square that fits the given size, e.g. 1080 x 1400 gives 1080.
     */
    private int minDimension(int width, int height) {
        return Math.min(width, height);
    }

    /**
     * Refreshes borderFiles from the border folder. When the path is not a directory, borderFiles
     * keeps its previous value, which is null on first launch.
     */
    @SuppressLint("DiscouragedApi")
    private void loadBorderFiles() {
        File directory = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.profilepicboarders/");
        if (directory.isDirectory()) {
            borderFiles = directory.listFiles();
        }
    }

    /**
     * Turns a mask into its inverse on an opaque white field: where the source is opaque the
     * result becomes transparent, and where it is transparent the result stays white. Each
     * allocation tries ARGB_8888 (4 bytes a pixel) and, on OutOfMemoryError, falls back to RGB_565
     * (2 bytes a pixel, no alpha channel).
     */
    private Bitmap makeRoundMask(Bitmap source) {
        Bitmap output;
        try {
            output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.RGB_565);
            e.printStackTrace();
        }
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The canvas is filled opaque white first.
        canvas.drawColor(Color.WHITE);
        // DST_OUT keeps the destination scaled by one minus the source alpha: a source alpha of
        // 255 leaves alpha 0, an alpha of 0 leaves the white at 255, and 128 leaves about 127.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(source, 0, 0, paint);
        // Xfermode removed so the next draw is a plain copy into the second bitmap.
        paint.setXfermode(null);
        Bitmap finalImage;
        try {
            finalImage = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            finalImage = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
            e.printStackTrace();
        }
        Canvas canvas1 = new Canvas(finalImage);
        canvas1.drawBitmap(output, 0, 0, paint);
        return finalImage;
    }

    /**
     * Fills borderValues and borderKeys with remote URLs not yet stored. Three cases: the folder
     * is missing, list() returns null and nothing is added; the folder holds no PNG and all 46
     * URLs are added; otherwise only URLs whose file name matches none of the PNG names are added.
     * This method only appends, so callers that reload clear both lists first.
     */
    private void loadBorderList() {
        try {
            // Only names ending in ".png" (case-sensitive) are considered here, while
            // loadBorderFiles lists every file.
            String[] localBorders = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.profilepicboarders/")
                    .list((dir, name) -> isPngFile(dir, name));

            if (localBorders != null) {
                if (localBorders.length == 0) {
                    Collections.addAll(borderValues, borderUrls);
                    Collections.addAll(borderKeys, borderUrls);
                } else {
                    // only remote borders that are not stored locally yet are listed
                    boolean exists = false;
                    for (String remoteBorder : borderUrls) {
                        // For the entries in borderUrls, splitting on "/" yields the scheme, an
                        // empty string, the host, two folder names and the file name, so index 5
                        // is the file name, e.g. "profile_boarder_7.png". A URL with a different
                        // depth would pick a different segment.
                        String borderFileName = remoteBorder.split("/")[5];
                        for (String localBorder : localBorders) {
                            if (borderFileName.equals(localBorder)) {
                                exists = true;
                                break;
                            }
                        }
                        // The flag is reset in the else branch so that each URL starts its search
                        // as not found.
                        if (!exists) {
                            borderValues.add(remoteBorder);
                            borderKeys.add(remoteBorder);
                        } else {
                            exists = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets "font N" as the content description; callers pass position + 1.
     */
    private void setFontDescription(int index, ImageView view) {
        try {
            view.setContentDescription("font " + index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds frameItems, the list loadFrameBitmap decodes from: first one entry per bundled id
     * (setCode with flag true), then one per file in the border folder (setMessage with flag false
     * and the path). It re-reads the folder itself, so frameItems matches the folder even if
     * borderFiles was stale. It iterates borderDrawables before reassigning it, so that array must
     * already be set, as onCreate does.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void rebuildFrameList() {
        try {
            frameItems.clear();
            for (Integer defaultBorderId : borderDrawables) {
                try {
                    ResultHolder frameItem = new ResultHolder();
                    frameItem.setCode(true, defaultBorderId);
                    frameItems.add(frameItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File storageFolder = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.profilepicboarders/");
            // Reassigns the same bundled array onCreate already placed there.
            borderDrawables = defaultBorderIds;

            // Same listing as loadBorderFiles, in the same listFiles order, so the file entries
            // line up with the path entries of adapterItems.
            if (storageFolder.isDirectory()) borderFiles = storageFolder.listFiles();

            if (borderFiles != null) {
                for (File borderFile : borderFiles) {
                    try {
                        ResultHolder frameItem = new ResultHolder();
                        frameItem.setMessage(false, borderFile.getAbsolutePath());
                        frameItems.add(frameItem);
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
     * Applies the border at the given position to the overlay. Bundled entries decode from
     * resources, file entries from disk. On OutOfMemoryError the decode is retried with
     * inSampleSize 2, halving each side: 1200 x 1200 becomes 600 x 600 with a quarter of the
     * memory. A null decode leaves the previous border shown. Positions past frameItems, which are
     * the remote ones, throw and are caught.
     */
    @SuppressLint("NotifyDataSetChanged")
    final void loadFrameBitmap(int position) {
        try {
            Bitmap frameBitmap = null;
            ResultHolder resultHolder = frameItems.get(position);
            if (resultHolder.isSuccess()) {
                try {
                    frameBitmap = BitmapFactory.decodeResource(getResources(), resultHolder.getCode());
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    frameBitmap = BitmapFactory.decodeResource(getResources(), resultHolder.getCode(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    frameBitmap = BitmapFactory.decodeFile(resultHolder.getMessage());
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    frameBitmap = BitmapFactory.decodeFile(resultHolder.getMessage(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (frameBitmap != null) {
                borderImageView.setImageBitmap(frameBitmap);
            }
            // Resets the photo to CENTER_CROP and clears matrixReady, so any pan, zoom or rotation
            // is dropped and the next touch starts again from the centred crop.
            mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            matrixTouchListener.matrixReady = false;
            // Only a hint to the runtime to collect replaced bitmaps.
            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the picked image to CropImage with a 1:1 aspect and outputSize for both sides, using
     * request code 2; onActivityResult then reads the cropped file path from the "image_path"
     * extra. imageUri must already be set by the picker result.
     */
    private void startCropActivity() {
        try {
            final Intent cropIntent = new Intent(getApplicationContext(),
                    CropImage.class);
            cropIntent.putExtra("save_path", imageUri);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", outputSize);
            cropIntent.putExtra("outputY", outputSize);
            cropIntent.putExtra("tell", 5);
            startActivityForResult(cropIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides sticker handles and drops the selection. It is called from the touch handlers and
     * toolbar actions and before a capture, so selection handles do not end up in the saved image.
     * Does nothing while stickerView is null.
     */
    public static void clearStickerSelection() {
        if (stickerView != null) {
            stickerView.setHandlesVisible(false);
            stickerView.clearSelection();
        }
    }

    /**
     * Returns false so the touch is not consumed and other handlers still receive it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private static boolean onMainLayoutTouch(View v, MotionEvent event) {
        clearStickerSelection();
        return false;
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap. A null view returns null.
     * A view with zero width or height makes createBitmap throw; that is logged and also yields
     * null, and the save path then shows a toast.
     */
    public Bitmap captureView(final View view) {
        Bitmap screenshot = null;
        if (view != null) {
            try {
                screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                        + e.getMessage());
            }
        }
        System.gc();
        return screenshot;
    }

    /**
     * Returns a filtered copy of inputBitmap for effect index 0 to 13, the 14 items of
     * EffectAdapter. Each case first copies the input into a mutable ARGB_8888 bitmap, so
     * sourceBitmap itself is not changed. Cases 1, 2 and 4 redraw the copy onto itself through a
     * ColorMatrix filter. Cases 3 and 5 to 13 paint a translucent top-to-bottom gradient over it
     * and return early. An unknown index, or a failed copy, falls through to returning the input
     * itself.
     */
    public Bitmap applyEffect(int index, Bitmap inputBitmap) {
        Bitmap resultBitmap = null;
        switch (index) {
            case 0:
                try {
                    // Effect 0 is an unfiltered copy, so the first thumbnail shows the original
                    // photo.
                    resultBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    resultBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(resultBitmap);
                    float[] temp = {0, 0, 0, 0, 0, 0.3f, 0, 0, 0, 50, 0, 0, 0,
                            0, 255f, 0.2f, 0.4f, 0.4f, 0, -30};
                    ColorMatrix matrix = new ColorMatrix(temp);
                    // setSaturation(0) replaces the matrix contents with a grey-scale matrix, so
                    // this effect turns the photo grey: each channel receives the same
                    // luminance-weighted mix of red, green and blue.
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                            matrix);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(filter);
                    // The copy is drawn onto its own canvas, so the filtered pixels replace the
                    // unfiltered ones in the same bitmap.
                    canvas.drawBitmap(resultBitmap, 0, 0, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    resultBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(resultBitmap);
                    Paint pt = new Paint();
                    // The rows of the 4 x 5 matrix give R' = 0.8R, G' = G, B' = 0.5B and unchanged
                    // alpha. Example: pixel (200, 100, 200) becomes (160, 100, 100).
                    ColorMatrix cm = new ColorMatrix(new float[]{0.8f,
                            0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0.5f, 0,
                            0, 0, 0, 0, 0, 1, 0});
                    pt.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(resultBitmap, new Matrix(), pt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    int[] colors = new int[]{Color.parseColor("#1924B1"), Color.parseColor("#1924B1"), Color.parseColor("#1924B1"), Color.parseColor("#1924B1")
                            , Color.parseColor("#1924B1")};

                    // All five stops sit at 1 and all five colours are the same, so the overlay is
                    // one uniform tint.
                    float[] positions = new float[]{1f, 1f, 1f, 1f, 1f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    // A paint alpha of 80 out of 255 lets about 31 percent of the tint through,
                    // and the cases using 110 give about 43 percent. Colours that carry their own
                    // alpha byte of 0x80 are weakened again, e.g. 128/255 x 110/255 is about 22
                    // percent.
                    paint.setAlpha(80);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case 4:
                try {
                    resultBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(resultBitmap);
                    Paint pt = new Paint();
                    // The rows give R' = R, G' = G and B' = 0.5G, so blue is replaced by half of
                    // green. Example: (200, 100, 200) becomes (200, 100, 50).
                    ColorMatrix cm = new ColorMatrix(new float[]{1f, 0, 0,
                            0, 0, 0, 1, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 0,
                            0, 1, 0});
                    pt.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(resultBitmap, new Matrix(), pt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 5:
                try {
                    int[] colors = new int[]{Color.parseColor("#A770fF"), Color.parseColor("#CF8BF3"), Color.parseColor("#FDB99B")};
                    // With stops 0.2, 0.4 and 0.6, the first colour covers the top fifth, blends
                    // into the second by 40 percent of the height and into the third by 60
                    // percent, and CLAMP holds the third colour to the bottom. Example: a height
                    // of 500 gives rows 0-100 in the first colour and rows 300-500 in the last.
                    float[] position = new float[]{0.2f, 0.4f, 0.6f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, position, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    int[] colors = new int[]{Color.parseColor("#80FFD900"), Color.parseColor("#80FF5300"), Color.parseColor("#80FF0D00")
                            , Color.parseColor("#AD009F"), Color.parseColor("#1924B1")};

                    // Two stops both at 0.6 make a hard edge at 60 percent of the height between
                    // the third and fourth colours.
                    float[] positions = new float[]{0.1f, 0.2f, 0.6f, 0.6f, 1f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 7:
                try {
                    int[] colors = new int[]{Color.parseColor("#99b898"), Color.parseColor("#fecea8"), Color.parseColor("#ff847c"), Color.parseColor("#e84a57"), Color.parseColor("#2a363b")};
                    float[] positions = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case 8:
                try {
                    int[] colors = new int[]{Color.parseColor("#a8e6ce"), Color.parseColor("#dcedc2"), Color.parseColor("#ffd3b5"), Color.parseColor("#ffaaa6"), Color.parseColor("#ff8c94")};
                    float[] positions = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(80);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 9:
                try {
                    int[] colors = new int[]{Color.parseColor("#1924B1"), Color.parseColor("#80AD009F"), Color.parseColor("#80FF0D00"),
                            Color.parseColor("#80FF5300"), Color.parseColor("#80FFD900")};
                    float[] positions = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 10:
                try {
                    int[] colors = new int[]{Color.parseColor("#80FF5300"), Color.parseColor("#80FF5300"), Color.parseColor("#80FF5300")
                            , Color.parseColor("#80FF5300"), Color.parseColor("#80FF5300")};

                    // All five colours are the same, so the overlay is a uniform tint whatever the
                    // stops are.
                    float[] positions = new float[]{0.9f, 0.9f, 0f, 0f, 1f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 11:
                try {
                    // Three identical colours again give a uniform tint.
                    int[] colors = new int[]{Color.parseColor("#8D99AE"), Color.parseColor("#8D99AE"), Color.parseColor("#8D99AE")};
                    float[] positions = new float[]{0.2f, 0.4f, 0.6f,};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 12:
                try {
                    // Same stops, alpha and three-colour layout as effect 5, with a different
                    // first colour.
                    int[] colors = new int[]{Color.parseColor("#A770EF"), Color.parseColor("#CF8BF3"), Color.parseColor("#FDB99B")};
                    float[] position = new float[]{0.2f, 0.4f, 0.6f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, position, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 13:
                try {
                    int[] colors = new int[]{Color.parseColor("#A63D00"), Color.parseColor("#B14C32"), Color.parseColor("#D0673C"), Color.parseColor("#87AD4D")
                            , Color.parseColor("#87AD4D")};

                    float[] positions = new float[]{0.2f, 0.4f, 0.6f, 0.8f, 1f};
                    Bitmap bmp = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);

                    Shader shader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(80);
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        // Reached by index 0, by the matrix cases, by the default, and by any gradient case whose
        // copy threw. A null result falls back to the input bitmap itself, not a copy.
        if (resultBitmap == null) {
            resultBitmap = inputBitmap;
        }
        System.gc();
        return resultBitmap;
    }

    /**
     * Drag, pinch-zoom and two-finger rotation for the photo ImageView. savedMatrix holds the
     * matrix at the gesture's start, and each MOVE rebuilds matrix from it plus the total change
     * since then, so every change is measured from the gesture start rather than from the previous
     * event. mode is 0 when idle, 1 while one finger drags and 2 after a second finger lands.
     */
    public static class MatrixTouchListener implements View.OnTouchListener {
        /**
         * False means the ImageView still uses its own scale type. The next ACTION_DOWN then
         * copies the view's current image matrix and switches to MATRIX, so the photo does not
         * jump on the first touch. Activity code resets it whenever the image or border changes.
         */
        boolean matrixReady;
        private final Matrix matrix = new Matrix();
        private final Matrix savedMatrix = new Matrix();
        /**
         * Double-tap tracking: tapCount alternates between 0 and 1 across downs, and
         * firstTouchTime and secondTapTime hold the times of the two downs.
         */
        private int tapCount;
        private long firstTouchTime;
        private long secondTapTime;
        private int mode = 0;
        private float rotationStart = 0;
        private final PointF startPoint = new PointF();
        private final PointF midPoint = new PointF();
        private float startSpread = 1f;
        /**
         * Non-null only between a second finger landing and a finger lifting; its presence enables
         * rotation during moves.
         */
        private float[] lastEvent = null;

        MatrixTouchListener() {
        }

        /**
         * Maps the masked action code to a name by array index (0 DOWN up to 6 POINTER_UP) and
         * visits each pointer's id and position.
         */
        private void logTouchEvent(MotionEvent event) {
            String[] touchEvent = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            String actionName = touchEvent[event.getAction() & MotionEvent.ACTION_MASK];
            int i = 0;
            while (i < event.getPointerCount()) {
                event.getPointerId(i);
                event.getX(i);
                event.getY(i);
                i++;
            }
        }

        /**
         * Midpoint of the first two pointers, e.g. (100, 200) and (300, 400) give (200, 300); it
         * is the pivot for pinch scaling.
         */
        private void computeMidPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Angle in degrees of the line from pointer 1 to pointer 0, between -180 and 180. Example:
         * pointer 0 at (200, 100) and pointer 1 at (100, 100) give 0; moving pointer 0 to (100,
         * 200) gives 90, which is a clockwise turn because screen y grows downward.
         */
        private float rotationAngle(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        @SuppressLint("FloatMath")
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            clearStickerSelection();
            ImageView view = (ImageView) v;
            logTouchEvent(event);

            // handle touch events here
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Trace: the first down stores firstTouchTime and raises tapCount to 1; the
                    // second down stores secondTapTime, raises the count to 2 and wraps it to 0.
                    // If the two downs are under 300 ms apart, both times and the counter are
                    // cleared below, so a third tap starts afresh.
                    if (tapCount == 0) {
                        firstTouchTime = System.currentTimeMillis();
                    }
                    if (tapCount == 1)
                        secondTapTime = System.currentTimeMillis();
                    tapCount++;
                    if (tapCount > 1) {
                        tapCount = 0;
                    }
                    // Copying the matrix before switching to MATRIX keeps the displayed crop
                    // identical at the moment of the switch.
                    if (!matrixReady) {
                        matrix.set(view.getImageMatrix());
                        view.setScaleType(ImageView.ScaleType.MATRIX);
                        matrixReady = true;
                    }
                    if (Math.abs(secondTapTime - firstTouchTime) < 300) {
                        try {
                            firstTouchTime = secondTapTime = 0;
                            tapCount = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Snapshot of the matrix and of the finger position for the drag; clearing
                    // lastEvent turns rotation off.
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                    mode = 1;
                    lastEvent = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Starting distance, midpoint and angle of the two fingers; scale and rotation
                    // during moves are measured against these values.
                    startSpread = spacing(event);
                    savedMatrix.set(matrix);
                    computeMidPoint(midPoint, event);
                    mode = 2;
                    lastEvent = new float[4];
                    lastEvent[0] = event.getX(0);
                    lastEvent[1] = event.getX(1);
                    lastEvent[2] = event.getY(0);
                    lastEvent[3] = event.getY(1);
                    rotationStart = rotationAngle(event);
                    break;
                // Lifting any finger ends the gesture; with one finger still down, its moves are
                // ignored until a new ACTION_DOWN.
                case MotionEvent.ACTION_UP: // first finger lifted
                case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                    mode = 0;
                    lastEvent = null;

                    break;
                case MotionEvent.ACTION_MOVE:
                    // The translation is the total offset from the down point: down at (100, 100)
                    // and now at (130, 90) gives (30, -10) on top of savedMatrix.
                    if (mode == 1) { // movement of first finger
                        matrix.set(savedMatrix);
                        float xOffset = event.getX() - startPoint.x;
                        float yOffset = event.getY() - startPoint.y;
                        matrix.postTranslate(xOffset, yOffset);
                    } else if (mode == 2 && event.getPointerCount() == 2) { // pinch zooming
                        float totalSpread = spacing(event);
                        matrix.set(savedMatrix);
                        // At a spread of 10 pixels or less, no scale is applied. Example: a spread
                        // of 200 at the start and 300 now gives a scale of 1.5 about the midpoint
                        // taken when the second finger landed.
                        if (totalSpread > 10f) {
                            float newScale = totalSpread / startSpread;
                            matrix.postScale(newScale, newScale, midPoint.x, midPoint.y);
                        }
                        if (lastEvent != null) {
                            float newRotationAngle = rotationAngle(event);
                            float rotationChange = newRotationAngle - rotationStart;
                            // Rotation pivots on the view centre, not on the finger midpoint;
                            // integer division gives 250 for a side of 501 pixels.
                            matrix.postRotate(rotationChange, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                        }
                    }

                    break;
            }
            // The matrix is applied on every event, and returning true keeps the view receiving
            // the rest of the gesture.
            view.setImageMatrix(matrix);
            return true; // indicate event was handled
        }
    }

    /**
     * Code of the toolbar or dialog action waiting for buttonAnimation. Codes 1 borders, 2
     * gallery, 3 stickers, 4 text, 5 effects, 6 back and 7 save run when the animation starts; 8
     * close dialog and 9 leave run when it ends. Handlers set it right before or after
     * startAnimation, which only schedules the animation, so the value is in place when the
     * listener runs.
     */
    private int pendingAction = 0;
    /**
     * Reset in onPreExecute, set from doInBackground, and read in onPostExecute to decide whether
     * the new border is applied.
     */
    private boolean downloadFailed = false;
    /**
     * Last decoded download; returned by doInBackground and shown in the tapped thumbnail.
     */
    private Bitmap downloadedBitmap;
    /**
     * Decoded R.drawable.mask, which makeRoundMask inverts for the background view.
     */
    private Bitmap maskBitmap;

    /**
     * Horizontal border strip over adapterItems. Glide loads each item whatever its kind.
     * Positions below totalBorderCount are ready borders; the rest are remote and gain a download
     * button once their thumbnail loads. A tap bounces the card, and when the bounce ends
     * ProfilePicDownloadListener applies the border, downloads it or reports that there is no
     * network.
     */
    class BorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final BordersProfilePicEditActivity activity = BordersProfilePicEditActivity.this;
        private final Context context;
        private final Animation bounceAnimation;

        private BorderAdapter(Context context) {
            this.context = context;
            // Own bounce animation, distinct from the activity field of the same name; every card
            // tap reuses this one instance.
            bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_animation_item);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.selected_inner_projector_frame_layout,
                    parent, false);
            return new BorderViewHolder(view);
        }

        @SuppressLint("InflateParams")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int index) {
            try {
                final BorderViewHolder holder = (BorderViewHolder) viewHolder;
                // Recomputed on every bind from the current arrays, e.g. 4 bundled plus 3 files
                // give 7.
                if (borderFiles != null) {
                    totalBorderCount = borderDrawables.length + borderFiles.length;
                } else {
                    totalBorderCount = borderDrawables.length;
                }

                // Before the first border tap, every row hides its button here; afterwards only
                // the code below decides visibility.
                if (!showDownloadButtons) {
                    holder.downloadButton.setVisibility(View.GONE);
                }
                // Returning false from both callbacks lets Glide still place the result into
                // frameImage itself; the listener is used only to show the download button.
                Glide.with(context).load(adapterItems.get(index)).skipMemoryCache(false).listener(new RequestListener<Object, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // A remote thumbnail gets its button only after a successful load; a
                        // failed load leaves the button as the rest of the bind set it.
                        if (index > totalBorderCount - 1) {
                            holder.downloadButton.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                }).into(holder.frameImage);
                // Ready rows get their download button hidden here. When the "newFrame" preference
                // is set, which happens after a download, the last ready position gets the new
                // badge; with 7 ready borders that is index 6.
                if (index < totalBorderCount) {
                    try {
                        holder.newBadge.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        if (preferences.getBoolean("newFrame", false) && totalBorderCount >= 4) {
                            if (index == totalBorderCount - 1) {
                                holder.newBadge.setVisibility(View.VISIBLE);
                            } else {
                                holder.newBadge.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        holder.newBadge.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.cardView.setOnClickListener(view -> onBorderItemClicked(holder, index, view));
                // The check mark follows frameIndex, so moving the selection needs a rebind to
                // move the mark.
                if (index == frameIndex) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The listener is attached after the animation starts; since the animation object is
         * shared, only the listener of the latest tap runs when it ends.
         */
        private void onBorderItemClicked(BorderViewHolder holder, int index, View view) {
            holder.cardView.startAnimation(bounceAnimation);
            bounceAnimation.setAnimationListener(new ProfilePicDownloadListener(this, index, holder));
        }

        /**
         * Runs the border action after the bounce: a ready position selects and applies its
         * border, a remote one starts BorderDownloadTask when a network is available, and
         * otherwise a no-connection dialog appears.
         */
        class ProfilePicDownloadListener implements Animation.AnimationListener {
            final BordersProfilePicEditActivity.BorderAdapter adapter;
            final BordersProfilePicEditActivity.BorderAdapter.BorderViewHolder holder;
            final int position;

            ProfilePicDownloadListener(BordersProfilePicEditActivity.BorderAdapter borderAdapter, int position, BordersProfilePicEditActivity.BorderAdapter.BorderViewHolder borderViewHolder) {
                this.adapter = borderAdapter;
                this.position = position;
                this.holder = borderViewHolder;
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            @SuppressLint({"NotifyDataSetChanged"})
            public void onAnimationEnd(Animation animation) {
                try {
                    BordersProfilePicEditActivity.clearStickerSelection();
                    // From now on, rows keep download buttons for remote thumbnails;
                    // notifyDataSetChanged rebinds every row so the buttons and the check mark
                    // refresh.
                    this.adapter.activity.showDownloadButtons = true;
                    this.adapter.notifyDataSetChanged();
                    if (this.position < this.adapter.activity.totalBorderCount) {
                        // frameIndex changes only when the item count equals borderCount + 4, that
                        // is, when local files and remaining URLs together make up the 46 remote
                        // borders, e.g. 4 bundled + 3 files + 43 URLs = 50. Otherwise
                        // loadFrameBitmap below applies the previously selected border.
                        if (this.adapter.getItemCount() == this.adapter.activity.borderCount + 4) {
                            this.adapter.activity.frameIndex = this.position;
                        }
                        this.holder.newBadge.setVisibility(View.GONE);
                        this.holder.downloadButton.setVisibility(View.GONE);
                        // Clears the new-badge flag once the user has picked a border.
                        this.adapter.activity.prefsEditor.putBoolean("newFrame", false);
                        this.adapter.activity.prefsEditor.apply();
                        this.adapter.activity.loadFrameBitmap(this.adapter.activity.frameIndex);
                    } else if (NetworkUtils.isNetworkAvailable(this.adapter.activity.getApplicationContext())) {
                        this.adapter.activity.prefsEditor.putBoolean("newFrame", false);
                        this.adapter.activity.prefsEditor.apply();
                        try {
                            // The task is an inner class of the activity, hence the
                            // activity-qualified new. execute runs the download off the UI thread
                            // and the refresh back on it.
                            this.adapter.activity.new BorderDownloadTask(this.adapter.activity.borderNameMap.get(this.adapter.activity.adapterItems.get(this.position).toString()), this.holder.frameImage).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A plain dialog with the no-internet layout and a transparent window
                        // background; nothing else happens, so the tap can be retried.
                        try {
                            // A dialog needs an activity context to be shown
                            Dialog dialog = new Dialog(this.adapter.activity);
                            // FEATURE_NO_TITLE must be requested before setContentView.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater layoutInflater = (LayoutInflater) this.adapter.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View inflate = layoutInflater != null ? layoutInflater.inflate(R.layout.check_internet_dialog_layout, null) : null;
                            if (inflate != null) {
                                dialog.setContentView(inflate);
                            }
                            Window window = dialog.getWindow();
                            // Throws when the dialog has no window, and the surrounding catch then
                            // skips showing it.
                            Objects.requireNonNull(window);
                            window.setBackgroundDrawableResource(R.color.Transparent);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return adapterItems.size();
        }

        /**
         * Every position returns the same value, so RecyclerView treats all rows as one view type,
         * and onCreateViewHolder ignores the type. As a side effect, it refreshes totalBorderCount
         * when the device is offline and the item count is borderCount + 4.
         */
        @Override
        public int getItemViewType(int position) {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext()) && getItemCount() == borderCount + 4) {
                if (borderFiles != null) {
                    totalBorderCount = borderDrawables.length + borderFiles.length;
                } else {
                    totalBorderCount = borderDrawables.length;
                }
            }
            return totalBorderCount;
        }

        /**
         * Views of one border card, looked up once per inflated row.
         */
        class BorderViewHolder extends RecyclerView.ViewHolder {
            final ImageButton downloadButton;
            final LinearLayout newBadge;
            CardView cardView;
            ImageView frameImage, checkIcon;

            BorderViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.selected_projector_frame_cardview);
                frameImage = (ImageView) view.findViewById(R.id.selected_projector_frame_iv);
                downloadButton = (ImageButton) view.findViewById(R.id.downloadImage);
                newBadge = (LinearLayout) view.findViewById(R.id.cornerNew);
                checkIcon = (ImageView) view.findViewById(R.id.check);
            }
        }
    }

    /**
     * Downloads one remote border. onPreExecute shows the progress dialog and clears
     * downloadFailed. doInBackground fetches and decodes the border and saves it as a PNG in the
     * border folder. onPostExecute shows it, rebuilds every border list so the URL becomes a local
     * file, then selects it and scrolls to it.
     */
    @SuppressLint("StaticFieldLeak")
    class BorderDownloadTask extends AsyncTask<String, String, Bitmap> {

        private final ImageView targetImage;
        private final String url;

        BorderDownloadTask(String urlValue, ImageView imageValue) {
            this.url = urlValue;
            this.targetImage = imageValue;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            File file = null;
            try {
                // Opens the remote URL; a malformed URL or a network failure throws and lands in
                // the outer catch, which sets downloadFailed.
                InputStream inputStream = new URL(url).openStream();

                try {
                    // decodeStream returns null for data it cannot decode; compress then throws
                    // below, the inner catch deletes the empty file, and the download counts as
                    // failed.
                    downloadedBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Halves each side on retry: 2000 x 2000 decodes as 1000 x 1000 with a quarter
                    // of the memory.
                    options.inSampleSize = 2;
                    // The first decode has consumed the stream, so the retry reads a fresh one.
                    inputStream.close();
                    inputStream = new URL(url).openStream();
                    downloadedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }
                inputStream.close();
                // Creates the folder and any missing parents; the result is not checked, and an
                // existing folder is fine.
                final File dir = new File(StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pic For All/.profilepicboarders/");
                dir.mkdirs();
                // Text after the last slash, e.g. ".../profile_boarder_7.png" gives
                // "profile_boarder_7.png". loadBorderList matches against the same name, so the
                // URL drops out of the remote list after the refresh.
                final String fileName = url.substring(url.lastIndexOf("/") + 1);
                final File file1 = new File(dir, fileName);
                file = file1;
                // An older copy is removed first so the new PNG is written from scratch.
                if (file1.exists()) {
                    file1.delete();
                }

                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file1);
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    downloadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (Exception e) {
                    if (file1.exists()) {
                        // downloadFailed takes the result of delete, so it becomes true only when
                        // the partial file was actually removed; otherwise it keeps the false set
                        // in onPreExecute.
                        downloadFailed = file1.delete();
                    }
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Nothing was saved, whether or not the file had been started.
                downloadFailed = true;
                // Removes whatever file was started, so a half-written border is not listed next
                // time.
                if (file != null && file.exists()) {
                    file.delete();
                }
                e.printStackTrace();
            }
            // Returns the shared field; onPostExecute receives the same bitmap as result.
            return downloadedBitmap;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // dismiss the dialog once the content is downloaded
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Success path only. Order matters: the thumbnail and the overlay show the new
                // bitmap, the remote lists are emptied, and then every list is rebuilt from the
                // folder.
                if (!downloadFailed) {
                    targetImage.setImageBitmap(downloadedBitmap);
                    // Emptied because loadBorderList only appends; without this, every remaining
                    // URL would appear twice.
                    borderValues.clear();
                    borderKeys.clear();

                    borderImageView.setImageBitmap(result);
                    mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    matrixTouchListener.matrixReady = false;
                    // refresh list and scroll to item positioned appropriately
                    frameIndex = borderDrawables.length + borderFiles.length;
                    // frameIndex was set just above from the counts before the refresh, e.g. 4
                    // bundled + 2 files = 6. That is the new file's position only if listFiles
                    // places it after the older files, and File.listFiles promises no order. Next,
                    // borderFiles is re-read, the remote list recomputed, adapterItems and a new
                    // adapter built, and frameItems rebuilt.
                    loadBorderFiles();
                    loadBorderList();
                    refreshBorderList();
                    rebuildFrameList();

                    // Targets the adapter refreshBorderList has just created.
                    borderAdapter.notifyDataSetChanged();
                    // Makes the last ready border show the new badge on the next bind.
                    prefsEditor.putBoolean("newFrame", true);
                    prefsEditor.apply();
                    // The 100 ms delay lets the list lay out the new adapter before it scrolls to
                    // one past the selected position.
                    new Handler().postDelayed(this::scrollToSelectedBorder, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void scrollToSelectedBorder() {
            bordersRecyclerView.scrollToPosition(frameIndex + 1);
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();

                // The dialog is created in onCreate, so it is shown only if it exists and is not
                // already up.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

                downloadFailed = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Code 6 makes the animation listener call onBackPressed, which opens the confirm dialog.
     */
    private void onBackButtonClicked(View view) {
        try {
            pendingAction = 6;
            backButton.startAnimation(buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 2: when the animation starts, the background tab is highlighted, both strips are hidden
     * and the gallery opens.
     */
    private void onBackgroundCardClicked(CardView cardView, View view1) {
        try {
            clearStickerSelection();
            cardView.startAnimation(buttonAnimation);
            pendingAction = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false so the touch still reaches the views that handle it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private static boolean onImageLayoutTouch(View view, MotionEvent motionEvent) {
        clearStickerSelection();
        return false;
    }

    /**
     * Code 5: shows the effects strip and hides the borders strip.
     */
    private void onEffectsCardClicked(CardView cardView, View view1) {
        try {
            clearStickerSelection();
            cardView.startAnimation(buttonAnimation);
            pendingAction = 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1: shows the borders strip and hides the effects strip.
     */
    private void onBordersCardClicked(CardView cardView, View view1) {
        try {
            clearStickerSelection();
            cardView.startAnimation(buttonAnimation);
            pendingAction = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 4: highlights the text tab and opens the text editor dialog.
     */
    private void onTextCardClicked(CardView cardView, View view1) {
        try {
            clearStickerSelection();
            cardView.startAnimation(buttonAnimation);
            pendingAction = 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 3: opens the sticker picker, whose answer arrives as request 1000.
     */
    private void onStickersCardClicked(CardView cardView, View view1) {
        try {
            clearStickerSelection();
            cardView.startAnimation(buttonAnimation);
            pendingAction = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-sensitive suffix test, so a file ending in ".PNG" does not count as a stored border
     * when the remote list is computed.
     */
    private static boolean isPngFile(File dir, String name) {
        return name.endsWith(".png");
    }

    /**
     * An empty text box only shows a toast. Otherwise this builds a TextSticker copying the box's
     * shadow radius, offsets, shadow colour and typeface, takes its colour from textColor, and
     * sets the sticker view's alpha from the box. It then adds the sticker with handles hidden,
     * closes the dialog and empties the box for next time.
     */
    private void onTextDoneClicked(View view) {
        try {
            if (textInput.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(),
                        "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {
                textInput.setCursorVisible(false);
                TextSticker text = new TextSticker(getApplicationContext());
                text.setText(BordersProfilePicEditActivity.this.textInput.getText());
                float shadowDx = BordersProfilePicEditActivity.this.textInput.getShadowDx();
                float shadowDy = BordersProfilePicEditActivity.this.textInput.getShadowDy();
                int shadowColor = BordersProfilePicEditActivity.this.textInput.getShadowColor();
                text.setShadowLayer(BordersProfilePicEditActivity.this.textInput.getShadowRadius(), shadowDx, shadowDy, shadowColor);
                text.setTypeface(BordersProfilePicEditActivity.this.textInput.getTypeface());
                text.setTextColor(BordersProfilePicEditActivity.this.textColor);
                stickerView.setConstrained(true);
                // This alpha is set on the whole sticker view, so it applies to every sticker on
                // it, not just the new one.
                stickerView.setAlpha(BordersProfilePicEditActivity.this.textInput.getAlpha());
                text.updateLayout();
                stickerView.addSticker(text);
                stickerView.setHandlesVisible(false);
                textDialog.dismiss();
                textInput.setText(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the text editor to the keyboard tab: closes whichever option panel is open,
     * highlights the keyboard tab, focuses the box and asks for the soft keyboard. The else-if
     * chain closes one panel, which suffices because the three show methods keep at most one panel
     * open.
     */
    private void showKeyboardPanel(
            RelativeLayout fontLayoutCardView, RelativeLayout fontLayout,
            RelativeLayout colorLayoutCardView, RelativeLayout colorLayout,
            LinearLayout shadowColorLayout, RelativeLayout bgColorLayout,
            RelativeLayout keyboardLayout, View v) {
        try {
            if (fontLayoutCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontLayoutCardView.setVisibility(View.GONE);
            } else if (colorLayoutCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorLayoutCardView.setVisibility(View.GONE);
            } else if (shadowColorLayout.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                shadowColorLayout.setVisibility(View.GONE);
            }
            keyboardLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput,
                    InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the font grid: drops focus and hides the keyboard using the text layout's window
     * token, clears the keyboard highlight, closes the colour or shadow panel, and highlights the
     * font tab.
     */
    private void showFontPanel(
            RelativeLayout textLayout, RelativeLayout keyboardLayout,
            RelativeLayout colorLayoutCardView, RelativeLayout colorLayout,
            LinearLayout shadowColorLayout, RelativeLayout bgColorLayout,
            RelativeLayout fontLayout, RelativeLayout fontLayoutCardView, View view) {
        try {
            textInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(
                    textLayout.getWindowToken(), 0);
            keyboardLayout.setBackgroundColor(Color.TRANSPARENT);

            if (colorLayoutCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorLayoutCardView.setVisibility(View.GONE);
            } else if (shadowColorLayout.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                shadowColorLayout.setVisibility(View.GONE);
            }

            fontLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            fontLayoutCardView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as showFontPanel, for the text colour grid.
     */
    private void showColorPanel(
            RelativeLayout textLayout, RelativeLayout keyboardLayout,
            RelativeLayout fontLayoutCardView, RelativeLayout fontLayout,
            LinearLayout shadowColorLayout, RelativeLayout bgColorLayout,
            RelativeLayout colorLayout, RelativeLayout colorLayoutCardView, View view) {
        try {
            textInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(
                    textLayout.getWindowToken(), 0);
            keyboardLayout.setBackgroundColor(Color.TRANSPARENT);

            if (fontLayoutCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontLayoutCardView.setVisibility(View.GONE);
            } else if (shadowColorLayout.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                shadowColorLayout.setVisibility(View.GONE);
            }

            colorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            colorLayoutCardView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, for the shadow colour grid and seek bars, whose tab is bgColorLayout.
     */
    private void showShadowPanel(RelativeLayout textLayout,
                                 RelativeLayout keyboardLayout, RelativeLayout fontLayoutCardView,
                                 RelativeLayout fontLayout, RelativeLayout colorLayoutCardView,
                                 RelativeLayout colorLayout, RelativeLayout bgColorLayout,
                                 LinearLayout shadowColorLayout, View view) {
        try {
            textInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(
                    textLayout.getWindowToken(), 0);
            keyboardLayout.setBackgroundColor(Color.TRANSPARENT);

            if (fontLayoutCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontLayoutCardView.setVisibility(View.GONE);
            } else if (colorLayoutCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorLayoutCardView.setVisibility(View.GONE);
            }

            bgColorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
            shadowColorLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every layout pass of the text dialog. The screen height minus the bottom of the
     * visible window area is taken as the keyboard height. Above 100 pixels, and while
     * perButtonsLayout is still invisible, that layout gets exactly this height and is shown, so
     * panels opened later fill the space the keyboard used. Example: 2000 minus 1200 gives 800
     * pixels. Once the layout is visible, this method leaves it as it is.
     */
    private void adjustForKeyboard(RelativeLayout textLayout, RelativeLayout perButtonsLayout) {
        try {
            Rect r = new Rect();
            textLayout.getWindowVisibleDisplayFrame(r);
            // height covered by the soft keyboard
            int heightDiff = displayMetrics.heightPixels - r.bottom;
            if (heightDiff > 100) {
                if (perButtonsLayout.getVisibility() == View.INVISIBLE) {
                    textLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, heightDiff);
                    perButtonsLayout.setLayoutParams(textLayoutParams);
                    perButtonsLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the text box closes any open option panel and re-highlights the keyboard tab;
     * returning false lets the EditText still handle the touch, placing the cursor and raising the
     * keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    private static boolean onTextFieldTouch(RelativeLayout fontLayoutCardView, RelativeLayout fontLayout, RelativeLayout keyboardLayout,
                                            RelativeLayout colorLayoutCardView, RelativeLayout colorLayout, LinearLayout shadowColorLayout,
                                            RelativeLayout bgColorLayout, View view, MotionEvent motionEvent) {
        try {
            if (fontLayoutCardView.getVisibility() == View.VISIBLE) {
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                fontLayoutCardView.setVisibility(View.GONE);
                keyboardLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.DeepSkyBlue1));
            } else if (colorLayoutCardView.getVisibility() == View.VISIBLE) {
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                colorLayoutCardView.setVisibility(View.GONE);
                keyboardLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.DeepSkyBlue1));
            } else if (shadowColorLayout.getVisibility() == View.VISIBLE) {
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                shadowColorLayout.setVisibility(View.GONE);
                keyboardLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.DeepSkyBlue1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the text dialog and re-wires it at each opening. The seek bars return to opacity 0 and
     * both offsets to the middle, new grid adapters are built, and the typeface goes back to
     * fontFiles[0]. shadowRadius, the offsets, shadowColor and textColor keep their last values
     * until a control changes them.
     */
    @SuppressLint("ClickableViewAccessibility")
    void showTextEditor() {
        textDialog.show();

        final RelativeLayout perButtonsLayout = (RelativeLayout) textDialog.findViewById(R.id.bottom_relative);
        final RelativeLayout keyboardLayout = (RelativeLayout) textDialog.findViewById(R.id.keyboard_layout);
        final RelativeLayout fontLayout = (RelativeLayout) textDialog.findViewById(R.id.font_layout);
        final RelativeLayout colorLayout = (RelativeLayout) textDialog.findViewById(R.id.color_layout);
        final RelativeLayout bgColorLayout = (RelativeLayout) textDialog.findViewById(R.id.bg_color_layout);
        final RelativeLayout fontLayoutCardView = (RelativeLayout) textDialog.findViewById(R.id.font_card_view);
        final RelativeLayout colorLayoutCardView = (RelativeLayout) textDialog.findViewById(R.id.color_card_view);
        final LinearLayout shadowColorLayout = (LinearLayout) textDialog
                .findViewById(R.id.shadow_color_view);
        final RelativeLayout textLayout = (RelativeLayout) textDialog.findViewById(R.id.activity_my_tri_core_text);
        final RelativeLayout done = (RelativeLayout) textDialog.findViewById(R.id.done);
        final RecyclerView fontRecyclerView = (RecyclerView) textDialog
                .findViewById(R.id.font_recycler_view);
        final RecyclerView colorsRecyclerView = (RecyclerView) textDialog
                .findViewById(R.id.colors_recycle_view);
        final RecyclerView shadowColorRecyclerView = (RecyclerView) textDialog
                .findViewById(R.id.shadow_color_recycle_view);
        final DiscreteSeekBar discreteOpacity = (DiscreteSeekBar) textDialog
                .findViewById(R.id.seek_bar_intencity);
        final DiscreteSeekBar xShadowSeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.seek_bar_x_shadow);
        final DiscreteSeekBar yShadowSeekBar = (DiscreteSeekBar) textDialog.findViewById(R.id.seek_bar_y_shadow);
        // textInput is looked up here, so the methods that use it depend on the dialog having been
        // opened at least once.
        textInput = (EditText) textDialog.findViewById(R.id.et_text);
        textInput.requestFocus();

        // Range 0 to 25 mapped onto shadowRadius. A value of 0 becomes 1 so the shadow layer keeps
        // a positive radius; 12 gives a radius of 12.
        discreteOpacity.setMax(25);
        discreteOpacity.setProgress(0);
        discreteOpacity.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 0) {
                    shadowRadius = 1;
                } else
                    shadowRadius = value;
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // Range 0 to 20 with 10 as the middle: offset = value - 10, so -10 to 10 pixels; 3 gives
        // -7 and 15 gives 5.
        xShadowSeekBar.setMax(20);
        xShadowSeekBar.setProgress(10);
        xShadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 10) {
                    shadowDx = 0;
                } else if (value > 10) {
                    shadowDx = value - 10;
                } else
                    shadowDx = value - 10;
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // Same mapping as the x bar, for the vertical offset.
        yShadowSeekBar.setMax(20);
        yShadowSeekBar.setProgress(10);
        yShadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 10) {
                    shadowDy = 0;
                } else if (value > 10) {
                    shadowDy = value - 10;
                } else
                    shadowDy = value - 10;
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        done.setOnClickListener(v -> onTextDoneClicked(v));
        // Fonts in four columns; both colour grids below use ten columns, so the 140 colours take
        // 14 rows.
        fontRecyclerView
                .setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        fontRecyclerView.setAdapter(new StyleOptionAdapter(this, fontFiles, "FONTS"));
        colorsRecyclerView
                .setLayoutManager(new GridLayoutManager(this, 10, RecyclerView.VERTICAL, false));
        colorsRecyclerView.setAdapter(new StyleOptionAdapter(this, colorIds, "COLOR LIST"));
        shadowColorRecyclerView
                .setLayoutManager(new GridLayoutManager(this, 10, RecyclerView.VERTICAL, false));
        shadowColorRecyclerView.setAdapter(new StyleOptionAdapter(this, colorIds, "BG LIST"));

        keyboardLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DeepSkyBlue1));
        keyboardLayout
                .setOnClickListener(v -> showKeyboardPanel(fontLayoutCardView, fontLayout, colorLayoutCardView, colorLayout, shadowColorLayout, bgColorLayout, keyboardLayout, v));
        fontLayout
                .setOnClickListener(v -> showFontPanel(textLayout, keyboardLayout, colorLayoutCardView, colorLayout, shadowColorLayout, bgColorLayout, fontLayout, fontLayoutCardView, v));
        colorLayout
                .setOnClickListener(v -> showColorPanel(textLayout, keyboardLayout, fontLayoutCardView, fontLayout, shadowColorLayout, bgColorLayout, colorLayout, colorLayoutCardView, v));
        bgColorLayout
                .setOnClickListener(v -> showShadowPanel(textLayout, keyboardLayout, fontLayoutCardView, fontLayout, colorLayoutCardView, colorLayout, bgColorLayout, shadowColorLayout, v));
        // Rechecks the keyboard height after each layout pass of the dialog.
        textLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustForKeyboard(textLayout, perButtonsLayout));
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/"
                + fontFiles[0]));

        textInput
                .setOnTouchListener((v, event) -> onTextFieldTouch(fontLayoutCardView, fontLayout, keyboardLayout, colorLayoutCardView, colorLayout, shadowColorLayout, bgColorLayout, v, event));
    }

    /**
     * Request 1 is the image picker, 2 the crop screen and 1000 the sticker picker.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The in-app gallery answers with an "img_uri" string extra, while the system chooser
            // gives the image as the data URI. Either way, the crop screen is started next.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // The system picker gives the image as the data URI.
                    imageUri = data.hasExtra("img_uri") ? Uri.parse(data.getStringExtra(
                            "img_uri")) : data.getData();
                    startCropActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            // The crop screen returns a file path. BitmapLoader decodes it twice, once for display
            // and once as the new sourceBitmap, and a new EffectAdapter rebuilds every thumbnail
            // from that source.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String imagePath = data.getStringExtra("image_path");
                    mainImageView.setImageBitmap(BitmapLoader.loadBitmap(imagePath));
                    mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    matrixTouchListener.matrixReady = false;
                    sourceBitmap = BitmapLoader.loadBitmap(imagePath);
                    EffectAdapter adapter = new EffectAdapter(BordersProfilePicEditActivity.this);
                    effectsRecyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1000) {
            try {
                Bundle bundle = data.getExtras();
                String fromTab = bundle.getString("fromWhichTab");
                int clickPosition = bundle.getInt("clickPosition");
                ArrayList<String> arrayList = bundle.getStringArrayList("paths");
                if (fromTab != null) {
                    int stickerSource = switch (fromTab) {
                        case "BirthdayStickers" -> 1;
                        case "CharacterStickers" -> 2;
                        case "ExpressionStickers" -> 3;
                        case "FlowerStickers" -> 4;
                        case "LoveStickers" -> 5;
                        case "SmileyStickers" -> 6;
                        case "stickerTab" -> 0;
                        default -> -1;
                    };
                    switch (stickerSource) {
                        case 0 -> {
                            Bitmap stickerBit = BitmapFactory.decodeResource(getResources(), stickerIds[clickPosition]);
                            BitmapSticker sticker = new BitmapSticker(stickerBit);
                            stickerView.addSticker(sticker);
                        }
                        case 1 -> {
                            // The folder string already ends in a slash, so the joined path has a
                            // doubled slash, which the file system reads as one.
                            Bitmap stickerBit = BitmapFactory.decodeFile(birthdayStickersDir + "/" + arrayList.get(clickPosition));
                            BitmapSticker sticker = new BitmapSticker(stickerBit);
                            stickerView.addSticker(sticker);
                        }
                        case 2 -> {
                            Bitmap stickerBit = BitmapFactory.decodeFile(characterStickersDir + "/" + arrayList.get(clickPosition));
                            BitmapSticker sticker = new BitmapSticker(stickerBit);
                            stickerView.addSticker(sticker);
                        }
                        case 3 -> {
                            Bitmap stickerBit = BitmapFactory.decodeFile(expressionStickersDir + "/" + arrayList.get(clickPosition));
                            BitmapSticker sticker = new BitmapSticker(stickerBit);
                            stickerView.addSticker(sticker);
                        }
                        case 4 -> {
                            Bitmap stickerBit = BitmapFactory.decodeFile(flowerStickersDir + "/" + arrayList.get(clickPosition));
                            BitmapSticker sticker = new BitmapSticker(stickerBit);
                            stickerView.addSticker(sticker);
                        }
                        case 5 -> {
                            Bitmap stickerBit = BitmapFactory.decodeFile(loveStickersDir + "/" + arrayList.get(clickPosition));
                            BitmapSticker sticker = new BitmapSticker(stickerBit);
                            stickerView.addSticker(sticker);
                        }
                        case 6 -> {
                            Bitmap stickerBit = BitmapFactory.decodeFile(smileyStickersDir + "/" + arrayList.get(clickPosition));
                            BitmapSticker sticker = new BitmapSticker(stickerBit);
                            stickerView.addSticker(sticker);
                        }
                        default -> {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back opens the confirm dialog instead of finishing; the activity finishes only through that
     * dialog's yes button (code 9).
     */
    @Override
    public void onBackPressed() {
        try {
            backDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Uri imageUri;

    /**
     * Sets up the screen in an order the rest relies on: views and animations; extras and
     * preferences; the square layout and touch listener after the first layout; the dialogs; the
     * border lists in the order files, remote list, adapter items, frame items; and finally the
     * shared toolbar animation listener.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bordersmainprofile);
        try {
            // initializing the views
            mainImageView = (ImageView) findViewById(R.id.main_image);
            borderImageView = (ImageView) findViewById(R.id.border);
            backButton = (ImageView) findViewById(R.id.back);
            final CardView backgroundPhotoCard = (CardView) findViewById(R.id.background_photo);
            activityRef = new WeakReference<>(this);
            recyclerEffectsLayout = (RelativeLayout) findViewById(R.id.recyclereffects);
            // Sticker folders sit under "Profile Pics For All", a different folder name from the
            // border folder "Profile Pic For All".
            birthdayStickersDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.BirthdayStickers/";
            characterStickersDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.CharacterStickers/";
            expressionStickersDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.ExpressionStickers/";
            flowerStickersDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.FlowerStickers/";
            loveStickersDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.LoveStickers/";
            smileyStickersDir = StorageDirs.getStoragePath(getApplicationContext()) + "/Profile Pics For All/.SmileyStickers/";
            shrinkEnterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_enter);
            shrinkExitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_exit);
            buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            backgroundImageView = (ImageView) findViewById(R.id.background_imageView);
            final LinearLayout bordersLayout = (LinearLayout) findViewById(R.id.borders_lay);
            final LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.background_lay);
            final LinearLayout stickersLayout = (LinearLayout) findViewById(R.id.stickers_lay);
            final LinearLayout textLayout = (LinearLayout) findViewById(R.id.text_lay);
            final LinearLayout effectsLayout = (LinearLayout) findViewById(R.id.effects_lay);
            final ImageView bordersImage = (ImageView) findViewById(R.id.borders_image);
            final ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
            final ImageView stickerImages = (ImageView) findViewById(R.id.stickers_image);
            final ImageView textImages = (ImageView) findViewById(R.id.text_image);
            final ImageView effectsImages = (ImageView) findViewById(R.id.effects_image);
            final TextView bordersOption = (TextView) findViewById(R.id.borders_text);
            final TextView backgroundOption = (TextView) findViewById(R.id.background_text);
            final TextView stickerOptions = (TextView) findViewById(R.id.stickers_text);
            final TextView textOption = (TextView) findViewById(R.id.text_text);
            final TextView effectsOption = (TextView) findViewById(R.id.effects_text);
            final RelativeLayout recyclerBordersLayout = (RelativeLayout) findViewById(R.id.recyclerborders);
            imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
            mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
            final CardView effectsCard = (CardView) findViewById(R.id.effects);
            final CardView bordersCard = (CardView) findViewById(R.id.boarders);
            final CardView textCard = (CardView) findViewById(R.id.text);
            final CardView stickersCard = (CardView) findViewById(R.id.stickers);
            effectsRecyclerView = (RecyclerView) findViewById(R.id.effects_view);
            bordersRecyclerView = (RecyclerView) findViewById(R.id.borders_view);
            effectsRecyclerView.setLayoutManager(new LinearLayoutManager(
                    this, RecyclerView.HORIZONTAL, false));
            // Created before sourceBitmap is loaded below; thumbnails are bound only at the first
            // layout pass, after onCreate returns.
            EffectAdapter adapter = new EffectAdapter(this);
            effectsRecyclerView.setAdapter(adapter);

            final ImageView setProfilePic = (ImageView) findViewById(R.id.set_profile_pic);
            bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_item);
            // Static field, so the static helpers can reach it; handles start hidden.
            stickerView = (StickerView1) findViewById(R.id.sticker_view);
            stickerView.setHandlesVisible(false);
            bordersRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                    RecyclerView.HORIZONTAL, false));
            backButton.setOnClickListener(view -> onBackButtonClicked(view));
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                finalImagePath = extras.getString("final_image_path");
                frameIndex = extras.getInt("frame_position");
            }
            // Issued before the border adapter exists; the layout manager keeps it as a pending
            // position until the list is first laid out.
            bordersRecyclerView.scrollToPosition(frameIndex + 1);
            preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            prefsEditor = preferences.edit();
            // Clears the new-badge flag each time the screen opens.
            prefsEditor.putBoolean("newFrame", false);
            prefsEditor.apply();
            displayMetrics = getResources().getDisplayMetrics();
            inputMethodManager = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            sourceBitmap = BitmapLoader.loadBitmap(finalImagePath);
            final RelativeLayout activityMainLayout = (RelativeLayout) findViewById(R.id.activity_main);
            // Runs once the first layout has measured the views, then removes itself; imageLayout
            // and activityMainLayout share the window's tree observer, so removing the listener
            // there detaches it.
            activityMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        imageLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // the image area is made square using the smaller side of the main image
                        int width = minDimension(mainImageView.getWidth(),
                                mainImageView.getHeight());
                        // Posting defers the resize until the current layout pass is over. The
                        // image area becomes a centred square whose side is the smaller side of
                        // the main image as first measured, e.g. 1080 x 1400 gives 1080 x 1080.
                        imageLayout.post(() -> {
                            imageLayoutParams = new RelativeLayout.LayoutParams(width,
                                    width);
                            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            imageLayout.setLayoutParams(imageLayoutParams);
                            imageLayout.getLayoutParams().height = width;
                            imageLayout.getLayoutParams().width = width;
                            // The mask is inverted by makeRoundMask and shown in the background
                            // view.
                            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
                            backgroundImageView.setImageBitmap(makeRoundMask(maskBitmap));
                            mainImageView.setImageBitmap(BitmapLoader.loadBitmap(finalImagePath));
                            // The touch listener exists only from here, after the first layout; it
                            // starts with matrixReady false, so the first touch adopts the
                            // centre-crop matrix.
                            matrixTouchListener = new MatrixTouchListener();
                            mainImageView.setOnTouchListener(matrixTouchListener);
                            mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            matrixTouchListener.matrixReady = false;
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // listener for gallery
            backgroundPhotoCard.setOnClickListener(view -> onBackgroundCardClicked(backgroundPhotoCard, view));
            backDialog = null;
            backDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Below Lollipop, the spinner drawable is tinted with the theme colour; mutate gives
            // this drawable its own state so other progress bars are not tinted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                progressDialog.setMessage("Downloading .....");
                progressDialog.setCancelable(false);

                Drawable spinner = new ProgressBar(this).getIndeterminateDrawable().mutate();
                spinner.setColorFilter(ContextCompat.getColor(this, R.color.theme_color), PorterDuff.Mode.SRC_IN);
                progressDialog.setIndeterminateDrawable(spinner);
            } else {
                progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle2);
                progressDialog.setMessage("Downloading .....");
                progressDialog.setCancelable(false);
            }

            LayoutInflater dialogInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = null;
            if (dialogInflater != null) {
                dialogView = dialogInflater.inflate(R.layout.back_dialog, null);
            }
            if (dialogView != null) {
                backDialog.setContentView(dialogView);
            }
            backDialog.setCancelable(true);
            if (backDialog.getWindow() != null) {
                backDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                backDialog.getWindow().setGravity(Gravity.CENTER);
            }
            // Throws when the layout was not inflated, and the outer catch then skips the rest of
            // onCreate.
            noButton = Objects.requireNonNull(dialogView).findViewById(R.id.no);
            yesButton = dialogView.findViewById(R.id.yes);
            noButton.setOnClickListener(view -> onNoClicked(view));
            yesButton.setOnClickListener(view -> onYesClicked(view));
            borderCount = borderUrls.length;
            // loading resources and border list.
            borderDrawables = defaultBorderIds;
            // These lists must exist before the loaders below fill them.
            frameItems = new ArrayList<>();
            borderValues = new ArrayList<>();
            borderKeys = new ArrayList<>();
            borderNameMap = new HashMap<>();
            // Order matters: loadBorderFiles sets borderFiles, loadBorderList needs the folder,
            // refreshBorderList needs both lists and borderFiles, rebuildFrameList needs
            // borderDrawables, and loadFrameBitmap needs frameItems.
            loadBorderFiles();
            loadBorderList();
            refreshBorderList();
            rebuildFrameList();
            loadFrameBitmap(frameIndex);
            imageLayout.setOnTouchListener((v, event) -> onImageLayoutTouch(v, event));
            mainLayout.setOnTouchListener((v, event) -> onMainLayoutTouch(v, event));
            effectsCard.setOnClickListener(view -> onEffectsCardClicked(effectsCard, view));
            bordersCard.setOnClickListener(view -> onBordersCardClicked(bordersCard, view));
            textDialog = null;
            // Built once and reused; showTextEditor fills it at each opening. The window spans the
            // full width at the bottom, pans for the keyboard and asks for the keyboard to stay
            // visible.
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final LayoutInflater inflater_text = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") final View v_text = inflater_text.inflate(R.layout.text, null);
            textDialog.setContentView(v_text);
            textDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            textDialog.getWindow().setGravity(Gravity.BOTTOM);
            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            textDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            textDialog.setCancelable(true);
            textCard.setOnClickListener(view -> onTextCardClicked(textCard, view));
            stickersCard.setOnClickListener(view -> onStickersCardClicked(stickersCard, view));
            // One listener serves the toolbar, back and save buttons and both dialog buttons;
            // pendingAction tells it which action to run.
            buttonAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            // Codes 1 to 7 run when the animation starts. Each tab code highlights
                            // its own tab (dark background, white text, alternate icon) and resets
                            // the other four.
                            switch (pendingAction) {
                                case 1: // show borders
                                    try {
                                        bordersLayout.setBackgroundColor(Color
                                                .parseColor("#ee565555"));
                                        bordersImage
                                                .setImageResource(R.drawable.ic_border2);
                                        bordersOption.setTextColor(Color
                                                .parseColor("#ffffff"));
                                        effectsLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        effectsImages
                                                .setImageResource(R.drawable.ic_effects);
                                        effectsOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        backgroundLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        backgroundImage
                                                .setImageResource(R.drawable.ic_backgrounds);
                                        backgroundOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        stickersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        stickerImages
                                                .setImageResource(R.drawable.ic_stickers);
                                        stickerOptions.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        textLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        textImages.setImageResource(R.drawable.ic_text);
                                        textOption.setTextColor(Color
                                                .parseColor("#ee565555"));

                                        // Brings in the borders strip with the enter animation
                                        // only if it is hidden, and hides the effects strip if it
                                        // is shown.
                                        if (recyclerBordersLayout.getVisibility() == View.INVISIBLE) {
                                            recyclerBordersLayout.setVisibility(View.VISIBLE);
                                            recyclerBordersLayout
                                                    .startAnimation(shrinkEnterAnimation);
                                        }
                                        if (recyclerEffectsLayout.getVisibility() == View.VISIBLE) {
                                            recyclerEffectsLayout.setVisibility(View.INVISIBLE);
                                            recyclerEffectsLayout.startAnimation(shrinkExitAnimation);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2: // add image from gallery
                                    try {
                                        backgroundLayout.setBackgroundColor(Color
                                                .parseColor("#ee565555"));
                                        backgroundImage
                                                .setImageResource(R.drawable.ic_backgrounds1);
                                        backgroundOption.setTextColor(Color
                                                .parseColor("#ffffff"));
                                        effectsLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        effectsImages
                                                .setImageResource(R.drawable.ic_effects);
                                        effectsOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        bordersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        bordersImage
                                                .setImageResource(R.drawable.ic_borderr);
                                        bordersOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        stickersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        stickerImages
                                                .setImageResource(R.drawable.ic_stickers);
                                        stickerOptions.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        textLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        textImages.setImageResource(R.drawable.ic_text);
                                        textOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        if (recyclerBordersLayout.getVisibility() == View.VISIBLE) {
                                            recyclerBordersLayout
                                                    .setVisibility(View.INVISIBLE);
                                            recyclerBordersLayout
                                                    .startAnimation(shrinkExitAnimation);
                                        }
                                        if (recyclerEffectsLayout.getVisibility() == View.VISIBLE) {
                                            recyclerEffectsLayout
                                                    .setVisibility(View.INVISIBLE);
                                            recyclerEffectsLayout
                                                    .startAnimation(shrinkExitAnimation);
                                        }
                                        Intent galleryIntent;
                                        try { // open custom gallery.
                                            galleryIntent = new Intent(getApplicationContext(),
                                                    GalleryActivity.class);
                                            galleryIntent.putExtra("from", "boarder_profile_pic");
                                            startActivityForResult(galleryIntent, 1);
                                        } catch (Exception e) { // open phone gallery.
                                            Intent pickerIntent = new Intent();
                                            pickerIntent.setType("image/*");
                                            pickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(
                                                    Intent.createChooser(pickerIntent,
                                                            "Complete action using"), 1);
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3: // open stickers activity
                                    try {
                                        stickersLayout.setBackgroundColor(Color
                                                .parseColor("#ee565555"));
                                        stickerImages
                                                .setImageResource(R.drawable.ic_stickers1);
                                        stickerOptions.setTextColor(Color
                                                .parseColor("#ffffff"));
                                        effectsLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        effectsImages
                                                .setImageResource(R.drawable.ic_effects);
                                        effectsOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        bordersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        bordersImage
                                                .setImageResource(R.drawable.ic_borderr);
                                        bordersOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        backgroundLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        backgroundImage
                                                .setImageResource(R.drawable.ic_backgrounds);
                                        backgroundOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        textLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        textImages.setImageResource(R.drawable.ic_text);
                                        textOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        if (recyclerBordersLayout.getVisibility() == View.VISIBLE) {
                                            recyclerBordersLayout
                                                    .setVisibility(View.INVISIBLE);
                                            recyclerBordersLayout
                                                    .startAnimation(shrinkExitAnimation);
                                        }
                                        if (recyclerEffectsLayout.getVisibility() == View.VISIBLE) {
                                            recyclerEffectsLayout.setVisibility(View.INVISIBLE);
                                            recyclerEffectsLayout.startAnimation(shrinkExitAnimation);
                                        }
                                        // The sticker picker answers with request code 1000.
                                        Intent stickersIntent = new Intent(
                                                getApplicationContext(),
                                                StickersActivity.class);
                                        startActivityForResult(stickersIntent, 1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 4: // open text editor
                                    try {
                                        textLayout.setBackgroundColor(Color
                                                .parseColor("#ee565555"));
                                        textImages.setImageResource(R.drawable.ic_text1);
                                        textOption.setTextColor(Color
                                                .parseColor("#ffffff"));
                                        effectsLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        effectsImages
                                                .setImageResource(R.drawable.ic_effects);
                                        effectsOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        bordersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        bordersImage
                                                .setImageResource(R.drawable.ic_borderr);
                                        bordersOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        backgroundLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        backgroundImage
                                                .setImageResource(R.drawable.ic_backgrounds);
                                        backgroundOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        stickersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        stickerImages
                                                .setImageResource(R.drawable.ic_stickers);
                                        stickerOptions.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        if (recyclerBordersLayout.getVisibility() == View.VISIBLE) {
                                            recyclerBordersLayout
                                                    .setVisibility(View.INVISIBLE);
                                            recyclerBordersLayout
                                                    .startAnimation(shrinkExitAnimation);
                                        }
                                        if (recyclerEffectsLayout.getVisibility() == View.VISIBLE) {
                                            recyclerEffectsLayout.setVisibility(View.INVISIBLE);
                                            recyclerEffectsLayout.startAnimation(shrinkExitAnimation);
                                        }
                                        showTextEditor();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 5: // show effects
                                    try {
                                        effectsLayout.setBackgroundColor(Color
                                                .parseColor("#ee565555"));
                                        effectsImages
                                                .setImageResource(R.drawable.ic_effects1);
                                        effectsOption.setTextColor(Color
                                                .parseColor("#ffffff"));
                                        bordersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        bordersImage
                                                .setImageResource(R.drawable.ic_borderr);
                                        bordersOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        backgroundLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        backgroundImage
                                                .setImageResource(R.drawable.ic_backgrounds);
                                        backgroundOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        stickersLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        stickerImages
                                                .setImageResource(R.drawable.ic_stickers);
                                        stickerOptions.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        textLayout.setBackgroundColor(Color
                                                .parseColor("#ffffff"));
                                        textImages.setImageResource(R.drawable.ic_text);
                                        textOption.setTextColor(Color
                                                .parseColor("#ee565555"));
                                        if (recyclerEffectsLayout.getVisibility() == View.INVISIBLE) {
                                            recyclerEffectsLayout.setVisibility(View.VISIBLE);
                                            recyclerEffectsLayout.startAnimation(shrinkEnterAnimation);

                                        }
                                        if (recyclerBordersLayout.getVisibility() == View.VISIBLE) {
                                            recyclerBordersLayout.setVisibility(View.INVISIBLE);
                                            recyclerBordersLayout.startAnimation(shrinkExitAnimation);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // Back: shows the confirm dialog.
                                case 6:
                                    try {
                                        onBackPressed();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // Save: clears the sticker selection so no handle is drawn, then
                                // captures imageLayout with the photo, border, mask and stickers.
                                // It saves the capture through MediaStoreHelper and, when a URI
                                // comes back, opens SetProfileActivity with a MediaItem for it. A
                                // null capture shows a toast.
                                case 7:
                                    try {
                                        if (stickerView != null) {
                                            stickerView.setHandlesVisible(false);
                                            stickerView.clearSelection();
                                        }
                                        Bitmap bitmap = captureView(imageLayout);
                                        if (bitmap != null) {
                                            try {

                                                long currentTime = System.currentTimeMillis();
                                                // The file name embeds the current time in
                                                // milliseconds; the MediaItem name uses the earlier
                                                // time plus ".jpg".
                                                String profilePicName = "effects_" + System.currentTimeMillis() + "profile.jpeg";
                                                Uri destination = MediaStoreHelper.saveBitmap(activityRef.get(), bitmap, profilePicName);
                                                if (destination != null) {
                                                    MediaItem mediaObject = new MediaItem();
                                                    mediaObject.setUri(destination.toString());
                                                    mediaObject.setName(currentTime + ".jpg");
                                                    Intent doNext = new Intent(getApplicationContext(), SetProfileActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("media_object", mediaObject);
                                                    doNext.putExtras(bundle);
                                                    doNext.putExtra("isFrom", false);
                                                    startActivity(doNext);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Codes 8 and 9 run only after the dialog button's animation ends; 9
                            // finishes the activity and then dismisses the dialog.
                            switch (pendingAction) {
                                case 8:
                                    try {
                                        backDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 9:
                                    try {
                                        finish();
                                        backDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
            setProfilePic.setOnClickListener(view -> onSetProfileClicked(setProfilePic, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 7: the capture and save run when the button animation starts.
     */
    private void onSetProfileClicked(ImageView imageView, View view) {
        try {
            pendingAction = 7;
            imageView.startAnimation(buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 8: closes the dialog after the animation ends.
     */
    private void onNoClicked(View view) {
        try {
            noButton.startAnimation(buttonAnimation);
            pendingAction = 8;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 9: finishes the activity after the animation ends.
     */
    private void onYesClicked(View view) {
        try {
            yesButton.startAnimation(buttonAnimation);
            pendingAction = 9;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses dialogs that are still showing, since a dialog left open when its activity is
     * destroyed leaks its window.
     */
    @Override
    protected void onDestroy() {
        if (backDialog != null && backDialog.isShowing()) {
            backDialog.dismiss();
            backDialog = null;
        }
        if (textDialog != null && textDialog.isShowing()) {
            textDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Strip of 14 effect thumbnails, one per applyEffect case. Each bind runs the effect on the
     * full-size sourceBitmap and shows the copy. Tapping a thumbnail bounces it, and when the
     * bounce ends ProfilePicSwapListener applies the same effect to the main image.
     */
    public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
        final BordersProfilePicEditActivity activity = BordersProfilePicEditActivity.this;

        private Animation bounceAnimation;
        private int itemLayoutId;
        private LayoutInflater inflater;

        /**
         * The inflater, item layout and bounce animation are loaded up front; a missing animation
         * resource is caught and printed.
         */
        EffectAdapter(Context context) {
            initialize(context);
        }

        /**
         * Sets "effect N" as the content description, with N = position + 1.
         */
        private void setEffectDescription(int index, ImageView view) {
            try {
                view.setContentDescription("effect " + index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void initialize(Context context) {
            try {
                inflater = LayoutInflater.from(context);
                itemLayoutId = R.layout.shape_item;
                bounceAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.bounce_animation_item);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(EffectViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Writes the activity's resultBitmap on each bind, so that field holds the last bound
            // thumbnail until an effect is tapped.
            resultBitmap = applyEffect(position, sourceBitmap);
            holder.effectImage.setImageBitmap(resultBitmap);
            holder.effectImage.setOnClickListener(view -> onEffectItemClicked(holder, position, view));
            setEffectDescription(position + 1, holder.effectImage);
        }

        /**
         * Shared animation instance: the listener set last is the one that runs when it ends.
         */
        private void onEffectItemClicked(EffectViewHolder holder, int position, View view) {
            try {
                holder.effectImage.startAnimation(bounceAnimation);
                bounceAnimation.setAnimationListener(new ProfilePicSwapListener(this, position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class ProfilePicSwapListener implements Animation.AnimationListener {
            final BordersProfilePicEditActivity.EffectAdapter adapter;
            final int position;

            ProfilePicSwapListener(BordersProfilePicEditActivity.EffectAdapter effectAdapter, int position) {
                this.adapter = effectAdapter;
                this.position = position;
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            /**
             * Starts again from sourceBitmap, so effects do not stack, and replaces what
             * mainImageView shows.
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    BordersProfilePicEditActivity.clearStickerSelection();
                    this.adapter.activity.resultBitmap = this.adapter.activity.applyEffect(this.position, this.adapter.activity.sourceBitmap);
                    this.adapter.activity.mainImageView.setImageBitmap(this.adapter.activity.resultBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @NonNull
        @Override
        public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(itemLayoutId, parent, false);
            return new EffectViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Fixed at 14 to match applyEffect's cases 0 to 13.
            return 14;
        }

        class EffectViewHolder extends RecyclerView.ViewHolder {
            private final ImageView effectImage;

            EffectViewHolder(View view) {
                super(view);
                this.effectImage = (ImageView) view.findViewById(R.id.iv);
            }
        }
    }
}
