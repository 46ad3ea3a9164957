/*
 * Tests the shapes screen, started with a photo Uri, for masks, colour, gradient and picture
 * backgrounds, blur, choosing another photo, and saving. start inserts the photo, builds the
 * activity from an img_uri intent and runs the looper so the first mask is applied. tap shows a
 * list with its button, clicks one cell and runs the looper for a second so the tap completes
 * before the views are read. Colour checks on the photo go through assertNear because the photo is
 * stored as a JPEG.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.TestPhotos;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import model.MediaItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesProfilePicTest {

    /**
     * The photo inserted by start has this colour at its centre, as the mask and save tests check.
     */
    private static final int PHOTO = Color.rgb(200, 80, 40);
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the screen as MainActivity does, with a picked photo. */
    private ShapesProfilePicActivity start() throws Exception {
        Uri photo = TestPhotos.insert(context, "Camera", "photo.jpg");
        Intent intent = new Intent(context, ShapesProfilePicActivity.class).putExtra("img_uri", photo.toString());
        ShapesProfilePicActivity activity = Robolectric.buildActivity(ShapesProfilePicActivity.class, intent).setup().get();
        // Running the looper lets the initial circle mask be applied before a test reads the shape
        // image.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Shows the list with the button, taps its cell at position and lets the tap animation end. */
    private static ImageView tap(Activity activity, int buttonId, int listId, int position) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        // The list binds its rows only once its button shows it, so the cell is looked up after
        // that click. The cell itself is the ImageView.
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        cell.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (ImageView) cell;
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertNear(int expected, int actual) {
        // Unlike an inclusive delta, each channel must differ by less than 12; the message shows
        // both colours in hex.
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void choosingShapeMasksPhoto() throws Exception {
        ShapesProfilePicActivity activity = start();
        ImageView shape = activity.findViewById(R.id.shapes_shape_image);
        // The circle, first in the list, is applied on start; its quarter point is inside.
        assertEquals(255, Color.alpha(bitmapOf(shape).getPixel(75, 75)));
        // Mask position 2 is the triangle, as the check below relies on.
        tap(activity, R.id.shapes_show_masks, R.id.shapes_mask_list, 2);
        Bitmap masked = bitmapOf(shape);
        // The masked bitmap keeps the photo's 300 px width, so (150, 150) is its centre.
        assertEquals(300, masked.getWidth());
        assertNear(PHOTO, masked.getPixel(150, 150));
        // The triangle leaves the quarter point out.
        assertEquals(0, Color.alpha(masked.getPixel(75, 75)));
    }

    @Test
    public void choosingColourShowsIt() throws Exception {
        ShapesProfilePicActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.shapes_color_list);
        // The swatches are drawn on a worker thread.
        waitFor(() -> list.getAdapter() != null);
        ImageView cell = tap(activity, R.id.shapes_show_colors, R.id.shapes_color_list, 3);
        ImageView main = activity.findViewById(R.id.shapes_main_image);
        // The main image becomes a ColorDrawable of exactly the colour at the swatch's centre
        // pixel.
        assertEquals(bitmapOf(cell).getPixel(50, 50), ((ColorDrawable) main.getDrawable()).getColor());
    }

    @Test
    public void choosingGradientShowsIt() throws Exception {
        ShapesProfilePicActivity activity = start();
        ImageView main = activity.findViewById(R.id.shapes_main_image);
        // A picture background is set first, so the gradient is seen to replace a picture.
        tap(activity, R.id.shapes_show_backgrounds, R.id.shapes_background_list, 0);
        ImageView cell = tap(activity, R.id.shapes_show_gradients, R.id.shapes_gradient_list, 1);
        // The picture is cleared and the gradient of the cell becomes the background.
        assertNull(bitmapOf(main));
        GradientDrawable gradient = (GradientDrawable) main.getBackground();
        assertEquals(GradientDrawable.Orientation.TL_BR, gradient.getOrientation());
        assertArrayEquals(((GradientDrawable) cell.getDrawable()).getColors(), gradient.getColors());
    }

    @Test
    public void pictureBackgroundFollowsBlur() throws Exception {
        ShapesProfilePicActivity activity = start();
        ImageView main = activity.findViewById(R.id.shapes_main_image);
        SeekBar blur = activity.findViewById(R.id.shapes_blur_seekbar);
        tap(activity, R.id.shapes_show_backgrounds, R.id.shapes_background_list, 0);
        // Unblurred at first: the disc's edge is sharp.
        assertEquals(View.VISIBLE, blur.getVisibility());
        // At row 128 the pixel at x 30 is white and the one at x 34 is the disc's red, so the edge
        // is at most 4 px wide.
        assertEquals(Color.WHITE, bitmapOf(main).getPixel(30, 128));
        assertNear(Color.rgb(229, 57, 53), bitmapOf(main).getPixel(34, 128));
        // The bitmap is read right after setProgress with no looper run, so the blur is applied
        // within that call.
        blur.setProgress(10);
        Bitmap blurred = bitmapOf(main);
        assertFalse(blurred.getPixel(30, 128) == Color.WHITE);
        // The next picture comes blurred at the same value.
        tap(activity, R.id.shapes_show_backgrounds, R.id.shapes_background_list, 1);
        Bitmap next = bitmapOf(main);
        // The second picture's centre has its own colour, and its edge pixel is already no longer
        // white.
        assertNear(Color.rgb(251, 140, 0), next.getPixel(128, 128));
        assertFalse(next.getPixel(30, 128) == Color.WHITE);
    }

    @Test
    public void photoButtonPicksNewPhoto() throws Exception {
        ShapesProfilePicActivity activity = start();
        activity.findViewById(R.id.shapes_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("shapes_profile", pick.intent.getStringExtra("from"));
        // The result intent carries the new photo's Uri under img_uri, as the gallery's result
        // would.
        Uri other = TestPhotos.insert(context, "Camera", "blue.jpg", 200, 200, Color.BLUE, 0);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("img_uri", other.toString()));
        Bitmap masked = bitmapOf(activity.findViewById(R.id.shapes_shape_image));
        // (100, 100) is the centre of the 200 px blue photo, now under the mask.
        assertNear(Color.BLUE, masked.getPixel(100, 100));
    }

    @Test
    public void saveOpensSetProfileWithPicture() throws Exception {
        ShapesProfilePicActivity activity = start();
        View picture = activity.findViewById(R.id.shapes_picture_layout);
        activity.findViewById(R.id.shapes_save).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetProfileActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so this passes only if the extra is set to false.
        assertFalse(next.getBooleanExtra("isFrom", true));
        MediaItem item = next.getParcelableExtra("media_object");
        Bitmap saved = TestPhotos.read(context, Uri.parse(item.getPath()));
        assertNotNull(saved);
        // The saved image is as wide as the picture area on screen.
        assertEquals(picture.getWidth(), saved.getWidth());
        // The masked photo sits in the middle of the picture area.
        assertNear(PHOTO, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }
}
