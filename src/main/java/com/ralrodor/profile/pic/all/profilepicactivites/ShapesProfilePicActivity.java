package com.ralrodor.profile.pic.all.profilepicactivites;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.MediaStoreHelper;
import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;

import java.io.InputStream;
import java.util.ArrayList;

import model.MediaItem;

/**
 * Shows the user's photo cut to a chosen shape over a chosen background: a picture with an
 * adjustable blur, a plain colour or a gradient. Save stores the picture area and opens
 * SetProfileActivity with it.
 */
public class ShapesProfilePicActivity extends Activity {

    /**
     * Request code for a new photo from GalleryActivity.
     */
    private static final int GET_IMAGE = 1;
    /**
     * Where each of gradients 0 to 9 starts in gradientColors; the next entry is where it ends.
     */
    private static final int[] GRADIENT_SLICES = {0, 3, 7, 11, 16, 21, 25, 28, 31, 34, 37};
    /**
     * The three fixed colours of each of gradients 10 to 19, as GradientAnimationEndListener uses
     * them.
     */
    private static final int[] FIXED_GRADIENT_COLORS = {
            R.color.gradientcolor111, R.color.gradientcolor112, R.color.gradientcolor113,
            R.color.gradientcolor211, R.color.gradientcolor212, R.color.gradientcolor213,
            R.color.gradientcolor311, R.color.gradientcolor312, R.color.gradientcolor313,
            R.color.gradientcolor411, R.color.gradientcolor412, R.color.gradientcolor413,
            R.color.gradientcolor511, R.color.gradientcolor512, R.color.gradientcolor513,
            R.color.gradientcolor611, R.color.gradientcolor612, R.color.gradientcolor613,
            R.color.gradientcolor711, R.color.gradientcolor712, R.color.gradientcolor713,
            R.color.gradientcolor811, R.color.gradientcolor812, R.color.gradientcolor813,
            R.color.gradientcolor911, R.color.gradientcolor912, R.color.gradientcolor913,
            R.color.gradientcolor011, R.color.gradientcolor012, R.color.gradientcolor013};

    /**
     * The four lists, of which one is shown at a time, and the buttons that show them.
     */
    private static final int[] LIST_IDS = {R.id.shapes_mask_list, R.id.shapes_background_list,
            R.id.shapes_color_list, R.id.shapes_gradient_list};
    private static final int[] SHOW_BUTTON_IDS = {R.id.shapes_show_masks,
            R.id.shapes_show_backgrounds, R.id.shapes_show_colors, R.id.shapes_show_gradients};

    /**
     * Which icons a ShapeAdapter shows, and so what a tap on one of them changes.
     */
    enum IconType {BACKGROUND, SHAPES}

    // Tap animations of the colour, background/shape and gradient lists. Each list has its own,
    // because every tap replaces the animation's listener.
    Animation colorPressAnimation;
    Animation shapePressAnimation;
    Animation gradientPressAnimation;
    /**
     * True while a picture background is shown; only then does the blur bar change mainImage.
     */
    boolean pictureBackgroundShown;
    ImageView mainImage;
    ImageView shapeImage;
    private FrameLayout pictureLayout;
    SeekBar blurSeekBar;
    /**
     * Set once the blur bar is shown and listened to.
     */
    boolean blurApplied;
    int seekProgress;
    int blurRadius;
    Bitmap baseBitmap;
    Bitmap maskBitmap;
    Bitmap photoBitmap;
    int maskIndex;
    BitmapAdapter colorAdapter;
    GradientDrawable gradientDrawable;

    int[] backgroundIcons = {R.drawable.shape_background_1, R.drawable.shape_background_2,
            R.drawable.shape_background_3, R.drawable.shape_background_4,
            R.drawable.shape_background_5, R.drawable.shape_background_6};
    int[] maskIcons = {R.drawable.shape_mask_circle, R.drawable.shape_mask_square,
            R.drawable.shape_mask_triangle, R.drawable.shape_mask_diamond,
            R.drawable.shape_mask_hexagon, R.drawable.shape_mask_star};
    int[] meterialColors = {R.color.color1, R.color.color10, R.color.color15, R.color.color18,
            R.color.color25, R.color.color35, R.color.color38, R.color.color45, R.color.color55,
            R.color.color58, R.color.color65, R.color.color75, R.color.color78, R.color.color85,
            R.color.color95, R.color.color98, R.color.color105, R.color.color115, R.color.color125,
            R.color.color135};
    int[] gradientColors = {R.color.color12, R.color.color14, R.color.color16, R.color.color22,
            R.color.color24, R.color.color26, R.color.color28, R.color.color32, R.color.color34,
            R.color.color36, R.color.color38, R.color.color42, R.color.color44, R.color.color46,
            R.color.color48, R.color.color50, R.color.color52, R.color.color54, R.color.color56,
            R.color.color58, R.color.color60, R.color.color62, R.color.color64, R.color.color66,
            R.color.color68, R.color.color72, R.color.color74, R.color.color76, R.color.color82,
            R.color.color84, R.color.color86, R.color.color92, R.color.color94, R.color.color96,
            R.color.color102, R.color.color104, R.color.color106};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shapes_profile);
        try {
            this.mainImage = findViewById(R.id.shapes_main_image);
            this.shapeImage = findViewById(R.id.shapes_shape_image);
            this.pictureLayout = findViewById(R.id.shapes_picture_layout);
            this.blurSeekBar = findViewById(R.id.shapes_blur_seekbar);
            this.colorPressAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_item);
            this.shapePressAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_item);
            this.gradientPressAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation_item);
            horizontalList(R.id.shapes_mask_list).setAdapter(new ShapeAdapter(this, maskIcons, IconType.SHAPES));
            horizontalList(R.id.shapes_background_list).setAdapter(new ShapeAdapter(this, backgroundIcons, IconType.BACKGROUND));
            horizontalList(R.id.shapes_gradient_list).setAdapter(new GradientAdapter(this));
            // The swatches are drawn on a worker thread; the task sets colorAdapter when they are
            // ready.
            new Thread(new ThumbnailLoadTask(this, horizontalList(R.id.shapes_color_list))).start();
            for (int i = 0; i < LIST_IDS.length; i++) {
                final int listId = LIST_IDS[i];
                findViewById(SHOW_BUTTON_IDS[i]).setOnClickListener(view -> showList(listId));
            }
            findViewById(R.id.shapes_back).setOnClickListener(view -> finish());
            findViewById(R.id.shapes_photo).setOnClickListener(view -> pickPhoto());
            findViewById(R.id.shapes_save).setOnClickListener(view -> saveProfilePic());
            // The opening screen passes the picked photo as a content uri string.
            loadPhoto(getIntent().getStringExtra("img_uri"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RecyclerView horizontalList(int id) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return list;
    }

    private void showList(int shownId) {
        for (int listId : LIST_IDS) {
            findViewById(listId).setVisibility(listId == shownId ? View.VISIBLE : View.GONE);
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        intent.putExtra("from", "shapes_profile");
        startActivityForResult(intent, GET_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_IMAGE && resultCode == RESULT_OK && data != null) {
            loadPhoto(data.getStringExtra("img_uri"));
        }
    }

    /**
     * Decodes the photo at the uri, halved until its longer side is at most 2048 px, and shows it
     * cut to the current shape. Without a uri nothing changes.
     */
    private void loadPhoto(String uri) {
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
                photoBitmap = BitmapFactory.decodeStream(in, null, options);
            }
            maskBitmap = BitmapFactory.decodeResource(getResources(), maskIcons[maskIndex]);
            applyShapeMask(shapeImage, maskBitmap, photoBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows in view the photo, scaled to cover the mask and kept only where the mask is opaque.
     * The result is as wide as the photo's shorter side. Without a photo nothing changes.
     */
    void applyShapeMask(ImageView view, Bitmap mask, Bitmap photo) {
        if (photo == null) {
            return;
        }
        int width = Math.min(photo.getWidth(), photo.getHeight());
        int height = width * mask.getHeight() / mask.getWidth();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float scale = Math.max((float) width / photo.getWidth(), (float) height / photo.getHeight());
        RectF photoRect = new RectF(0, 0, photo.getWidth() * scale, photo.getHeight() * scale);
        photoRect.offset((width - photoRect.width()) / 2, (height - photoRect.height()) / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, null, photoRect, paint);
        // DST_IN keeps the photo's pixels only where the mask drawn over them is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), paint);
        view.setImageBitmap(result);
    }

    /**
     * Shows the blur bar and listens to it, then shows baseBitmap unblurred (the bar starts at 0).
     */
    void setupBlurSeekBar() {
        blurApplied = true;
        blurSeekBar.setVisibility(View.VISIBLE);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekProgress = progress;
                blurRadius = progress;
                // Colours and gradients are left as they are; the value applies to the next
                // picture background.
                if (!pictureBackgroundShown) {
                    return;
                }
                if (progress == 0) {
                    mainImage.setImageBitmap(baseBitmap);
                } else {
                    applyBlur(blurRadius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mainImage.setImageBitmap(baseBitmap);
    }

    /**
     * Shows baseBitmap blurred: shrunk by radius + 1 and stretched back with filtering, so a larger
     * radius is softer.
     */
    void applyBlur(int radius) {
        int width = baseBitmap.getWidth();
        int height = baseBitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(baseBitmap, Math.max(1, width / (radius + 1)), Math.max(1, height / (radius + 1)), true);
        mainImage.setImageBitmap(Bitmap.createScaledBitmap(small, width, height, true));
    }

    /**
     * A small square of one colour, for the colour list.
     */
    Bitmap createColorSquare(int color) {
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(color);
        return square;
    }

    /**
     * The colours of gradient position for its list icon, the ones GradientAnimationEndListener
     * uses: a slice of gradientColors for 0 to 9, three fixed colours for 10 to 19.
     */
    int[] gradientStops(int position) {
        int[] stops = new int[position < 10 ? GRADIENT_SLICES[position + 1] - GRADIENT_SLICES[position] : 3];
        for (int i = 0; i < stops.length; i++) {
            int colorRes = position < 10 ? gradientColors[GRADIENT_SLICES[position] + i] : FIXED_GRADIENT_COLORS[(position - 10) * 3 + i];
            stops[i] = ContextCompat.getColor(this, colorRes);
        }
        return stops;
    }

    /**
     * Saves the picture area as a JPEG and opens SetProfileActivity with it.
     */
    private void saveProfilePic() {
        try {
            Bitmap bitmap = captureView(pictureLayout);
            Uri destination = null;
            if (bitmap != null) {
                // The time in milliseconds gives each save a new file name.
                long currentTime = System.currentTimeMillis();
                destination = MediaStoreHelper.saveBitmap(this, bitmap, "shapes_" + currentTime + "profile.jpeg");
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
            }
            if (destination == null) {
                Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view drawn into a new bitmap at its current size; null if that fails (e.g. zero size).
     */
    private Bitmap captureView(View view) {
        try {
            Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screenshot));
            return screenshot;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private View inflateItem(ViewGroup parent) {
        return LayoutInflater.from(this).inflate(R.layout.shapes_profile_item, parent, false);
    }

    /**
     * The colour swatches; a tap shows that colour as the background (AnimatedClickListener).
     */
    public class BitmapAdapter extends RecyclerView.Adapter<BitmapAdapter.BitmapHolder> {
        final ShapesProfilePicActivity activity;
        final ArrayList<Bitmap> swatches;

        BitmapAdapter(ShapesProfilePicActivity activity, ArrayList<Bitmap> swatches) {
            this.activity = activity;
            this.swatches = swatches;
        }

        class BitmapHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            BitmapHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.shapes_item_image);
            }
        }

        @NonNull
        @Override
        public BitmapHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BitmapHolder(inflateItem(parent));
        }

        @Override
        public void onBindViewHolder(@NonNull BitmapHolder holder, int position) {
            holder.imageView.setImageBitmap(swatches.get(position));
            holder.imageView.setOnClickListener(new AnimatedClickListener(this, holder, position));
        }

        @Override
        public int getItemCount() {
            return swatches.size();
        }
    }

    /**
     * Picture backgrounds or shape masks, as iconType says; a tap applies the icon
     * (ShapeClickListener).
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {
        final ShapesProfilePicActivity activity;
        final int[] icons;
        final IconType iconType;

        ShapeAdapter(ShapesProfilePicActivity activity, int[] icons, IconType iconType) {
            this.activity = activity;
            this.icons = icons;
            this.iconType = iconType;
        }

        class ShapeHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            ShapeHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.shapes_item_image);
            }
        }

        @NonNull
        @Override
        public ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShapeHolder(inflateItem(parent));
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeHolder holder, int position) {
            holder.imageView.setImageResource(icons[position]);
            holder.imageView.setOnClickListener(new ShapeClickListener(this, holder, position));
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }
    }

    /**
     * The 20 gradients GradientAnimationEndListener knows; a tap makes one the background
     * (ShapeAnimationClickListener).
     */
    public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientHolder> {
        final ShapesProfilePicActivity activity;

        GradientAdapter(ShapesProfilePicActivity activity) {
            this.activity = activity;
        }

        class GradientHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            GradientHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.shapes_item_image);
            }
        }

        @NonNull
        @Override
        public GradientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GradientHolder(inflateItem(parent));
        }

        @Override
        public void onBindViewHolder(@NonNull GradientHolder holder, int position) {
            holder.imageView.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, activity.gradientStops(position)));
            holder.imageView.setOnClickListener(new ShapeAnimationClickListener(this, holder, position));
        }

        @Override
        public int getItemCount() {
            return 20;
        }
    }
}
