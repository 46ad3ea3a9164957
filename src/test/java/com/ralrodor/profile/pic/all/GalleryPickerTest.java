/*
 * Drives GalleryActivity over photos inserted with TestPhotos and checks several things. These are
 * the folder list and its cover image, the grid for the chosen folder, and the URI handed back as
 * "img_uri". The empty state, a restored folder position and a start without extras are checked as
 * well. The open helper builds the activity with a "from" extra and waits until the grid has
 * children. tapFirstImage clicks the first cell, which must finish the activity with RESULT_OK.
 * The cover colour is checked by drawing its drawable into a small bitmap and mapping the centre
 * pixel to red, green or blue.
 */
package com.ralrodor.profile.pic.all;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * NATIVE graphics makes bitmaps hold real pixels, which the cover colour check reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void foldersShowNewestImageAndATapReturnsItToEveryCaller() throws Exception {
        // The test expects the Camera cover to be red, meaning new.jpg with the largest final
        // argument 3000 ranks ahead of old.jpg at 1000; shot.jpg sits alone in a second folder.
        TestPhotos.insert(app, "Camera", "old.jpg", 200, 200, Color.BLUE, 1000);
        Uri newest = TestPhotos.insert(app, "Camera", "new.jpg", 200, 200, Color.RED, 3000);
        Uri shot = TestPhotos.insert(app, "Screenshots", "shot.jpg", 200, 200, Color.GREEN, 2000);

        GalleryActivity gallery = open("main_activity");
        RecyclerView folders = gallery.findViewById(R.id.folders_recycler_view);
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        // Two folders in this order, Camera then Screenshots, and the grid starts on Camera's two
        // photos.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.albumName)).getText().toString());
        assertEquals("Screenshots", ((TextView) folders.getChildAt(1).findViewById(R.id.albumName)).getText().toString());
        ImageView cover = folders.getChildAt(0).findViewById(R.id.imageView1);
        waitFor(() -> cover.getDrawable() != null);
        assertEquals(Color.RED, nearest(centerPixel(cover.getDrawable())));
        assertEquals(2, grid.getAdapter().getItemCount());

        // Clicking the second row's folder view switches the grid to Screenshots; idle runs the
        // posted main-thread work before the count is read.
        folders.getChildAt(1).findViewById(R.id.folder_back).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        tapFirstImage(gallery);
        assertEquals(shot.toString(), shadowOf(gallery).getResultIntent().getStringExtra("img_uri"));

        // Whatever the caller name, the first grid cell is the newest Camera photo; the name is
        // also the assertion message, so a failure says which caller broke.
        for (String from : new String[]{"cover_page_download", "cover_page", "boarders_download",
                "profile_download", "boarder_profile_pic", "shapes_profile"}) {
            GalleryActivity picker = open(from);
            tapFirstImage(picker);
            assertEquals(from, newest.toString(), shadowOf(picker).getResultIntent().getStringExtra("img_uri"));
        }
    }

    @Test
    public void noImagesShowsTheEmptyText() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("from", "cover_page")).setup().get();
        View empty = gallery.findViewById(R.id.textview_no_gallery_image);
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        // With nothing inserted, the grid is expected to leave the VISIBLE state, the empty text
        // to show and the folder adapter to hold zero items.
        waitFor(() -> grid.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        RecyclerView folders = gallery.findViewById(R.id.folders_recycler_view);
        assertEquals(0, folders.getAdapter().getItemCount());
    }

    @Test
    public void aRestoredFolderPastTheEndOpensTheFirstFolder() throws Exception {
        TestPhotos.insert(app, "Camera", "a.jpg");
        Bundle saved = new Bundle();
        // Position 3 lies past the only folder, yet the gallery must still fill its grid and list
        // that one folder.
        saved.putInt("albumPosition", 3);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("from", "cover_page")).setup(saved).get();
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        waitFor(() -> grid.getChildCount() > 0);
        RecyclerView folders = gallery.findViewById(R.id.folders_recycler_view);
        assertEquals(1, folders.getAdapter().getItemCount());
    }

    @Test
    public void startedWithoutExtrasClosesWithoutCrashing() {
        // No "from" extra at all: create through destroy must complete without throwing, which is
        // the whole assertion.
        Robolectric.buildActivity(GalleryActivity.class).setup().destroy();
    }

    private GalleryActivity open(String from) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("from", from)).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        // The grid fills asynchronously, so no caller may touch its children before this wait
        // returns.
        waitFor(() -> grid.getChildCount() > 0);
        return gallery;
    }

    private void tapFirstImage(GalleryActivity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        grid.getChildAt(0).findViewById(R.id.grid_relative).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    /**
     * Renders into a 20 by 20 bitmap and samples (10, 10), the centre, so borders or scaling at
     * the edges do not sway the reading.
     */
    private static int centerPixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    /**
     * Returns the last of red, green and blue whose summed channel distance to the colour is under
     * 200, or 0 when none is. For example, a JPEG red of (250, 4, 3) is 12 from RED and 500 or
     * more from the others, so it maps to Color.RED.
     */
    private static int nearest(int color) {
        int[] choices = {Color.RED, Color.GREEN, Color.BLUE};
        int best = 0;
        for (int c : choices) {
            if (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                    + Math.abs(Color.blue(c) - Color.blue(color)) < 200) {
                best = c;
            }
        }
        return best;
    }

    private static void idle() {
        // Runs all tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
