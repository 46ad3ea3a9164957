/*
 * Exercises the crop screen under Robolectric with native graphics. It feeds the screen a
 * two-coloured photo written into MediaStore and drives it with the same intent extras its callers
 * send. Each test starts the screen through start, may drag the crop rectangle with synthetic
 * touch events, and presses Done. It then reads what the screen handed back: either the result
 * intent's image file or the intent of the next activity it launched. The Done helper waits for
 * the screen to finish, because the save runs off the main thread and checks on its output must
 * come after it.
 */
package com.ralrodor.profile.pic.all.crop;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.TestPhotos;
import com.ralrodor.profile.pic.all.coverpageactivites.BordersCoverPageActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersFramesProfilePicEditActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersProfilePicEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    /**
     * The Robolectric application, used both to write the test photo through its content resolver
     * and to build the crop intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 400x300 photo in MediaStore: red on the left half, blue on the right. */
    private Uri photo() throws Exception {
        Uri uri = TestPhotos.insert(context, "Camera", "halves.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Overwrites only the right half: 200x300 blue pixels written from x 200, y 0 with a row
        // stride of 200, so the colour split falls exactly on the middle column.
        bitmap.setPixels(blue(200 * 300), 0, 200, 200, 0, 200, 300);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // JPEG at quality 95 bleeds colours a little, which is why the pixel checks below use
            // thresholds rather than exact colours.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return uri;
    }

    private static int[] blue(int n) {
        int[] pixels = new int[n];
        java.util.Arrays.fill(pixels, Color.BLUE);
        return pixels;
    }

    /** Starts the crop screen as the callers do and lays it out. */
    private ActivityController<CropImage> start(Uri source, int aspectX, int aspectY, int tell) {
        Intent intent = new Intent(context, CropImage.class);
        // With a null source the save_path extra is left out entirely, which the cancel test uses
        // to reach the no-source case.
        if (source != null) intent.putExtra("save_path", source);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", 0);
        intent.putExtra("outputY", 0);
        intent.putExtra("tell", tell);
        // These three extras are only passed along: the editor test expects frame_position 3 and
        // the categories 2 and 5 to reappear on the next screen's intent.
        intent.putExtra("frame_icon_position", 3);
        intent.putExtra("boarders_category", 2);
        intent.putExtra("boarders_category1", 5);
        // setup runs the create, start, resume and visible steps, and idle then runs what those
        // steps posted to the main looper, so the crop view has a size before any test measures
        // it.
        ActivityController<CropImage> controller = Robolectric.buildActivity(CropImage.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Done and waits until the background save has reached the main thread. */
    private static void done(CropImage activity) throws Exception {
        activity.findViewById(R.id.crop_done).performClick();
        waitFor(activity::isFinishing);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags on the view from (x, y) by (dx, dy) in a few steps. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            // Moves go out in quarter steps, so a drag of dx 80 sends moves at +20, +40, +60 and
            // +80 before the final up at the end point.
            touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static Bitmap result(CropImage activity) {
        // The result code is checked before the path is read, so a cancelled crop fails here
        // rather than on a missing extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("image_path");
        assertNotNull(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertNotNull(bitmap);
        return bitmap;
    }

    @Test
    public void tell5ReturnsSquareCropPath() throws Exception {
        CropImage activity = start(photo(), 1, 1, 5).get();
        done(activity);
        Bitmap bitmap = result(activity);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // 240 is the side of the centred starting square on the 300-pixel-high photo, as the drag
        // test describes, since no drag is applied here.
        assertEquals(240, bitmap.getWidth());
    }

    @Test
    public void coverCropKeeps16To9WhenResizedFromCorner() throws Exception {
        CropImage activity = start(photo(), 16, 9, 5).get();
        View view = activity.findViewById(R.id.crop_view);
        assertTrue(view.getWidth() > 0);
        // The photo is fitted inside the padding and centred; the rectangle starts as 320x180 in
        // its middle. The top-left corner is dragged in and down.
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // Fit-inside scale: for a content area of 800x800, 800/400 = 2 and 800/300 ≈ 2.67, so 2 is
        // used and the photo is letterboxed top and bottom.
        float scale = Math.min(width / 400, height / 300);
        // The rectangle's top-left corner sits at photo x (400-320)/2 = 40 and y (300-180)/2 = 60;
        // these two lines map that point into view coordinates.
        float left = view.getPaddingLeft() + (width - 400 * scale) / 2 + 40 * scale;
        float top = view.getPaddingTop() + (height - 300 * scale) / 2 + 60 * scale;
        // Dragging by 80 by 45 photo pixels keeps 16:9, so the expected crop is 320-80 = 240 wide
        // and 180-45 = 135 high, which the checks below test as 240*9 == 135*16.
        drag(view, left, top, 80 * scale, 45 * scale);
        done(activity);
        Bitmap bitmap = result(activity);
        assertEquals(bitmap.getWidth() * 9, bitmap.getHeight() * 16);
        assertEquals(240, bitmap.getWidth());
    }

    @Test
    public void dragMovesWhichPixelsAreCropped() throws Exception {
        CropImage activity = start(photo(), 1, 1, 5).get();
        View view = activity.findViewById(R.id.crop_view);
        // Centred, the rectangle spans x 80..320, so its x 180 is blue; dragged fully left it
        // spans 0..240 and its x 180 is red.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, -view.getWidth(), 0);
        done(activity);
        // Output x 180 maps to photo x 180 after the drag, inside the red half; centred it would
        // have mapped to photo x 260, inside the blue half.
        int pixel = result(activity).getPixel(180, 120);
        // Loose thresholds absorb JPEG colour bleed, and the hex colour becomes the failure
        // message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void tells467OpenTheirEditorWithFrameAndCategory() throws Exception {
        Uri source = photo();
        // The editor classes and the tells pair by index: tell 4 opens the frames editor, 6 the
        // cover page screen and 7 the profile pic editor.
        Class<?>[] editors = {BordersFramesProfilePicEditActivity.class, BordersCoverPageActivity.class,
                BordersProfilePicEditActivity.class};
        int[] tells = {4, 6, 7};
        for (int i = 0; i < 3; i++) {
            CropImage activity = start(source, 1, 1, tells[i]).get();
            done(activity);
            // The crop screen launches the editor instead of returning a result; the same source
            // photo is reused for all three runs.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(editors[i].getName(), next.getComponent().getClassName());
            assertNotNull(BitmapFactory.decodeFile(next.getStringExtra("final_image_path")));
            assertEquals(3, next.getIntExtra("frame_position", -1));
            // Only tell 4 passes boarders_category along and only tell 6 passes
            // boarders_category1; an absent extra reads as the default -1.
            assertEquals(tells[i] == 4 ? 2 : -1, next.getIntExtra("boarders_category", -1));
            assertEquals(tells[i] == 6 ? 5 : -1, next.getIntExtra("boarders_category1", -1));
        }
    }

    @Test
    public void noSourceOrCancelEndsCanceled() throws Exception {
        CropImage activity = start(null, 1, 1, 5).get();
        // Without save_path the screen has already finished during setup, before any click.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start(photo(), 1, 1, 5).get();
        activity.findViewById(R.id.crop_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void destroyWhileSavingDoesNotCrash() throws Exception {
        ActivityController<CropImage> controller = start(photo(), 1, 1, 5);
        // Done is clicked but not waited for, so the save is still running when the activity is
        // destroyed.
        controller.get().findViewById(R.id.crop_done).performClick();
        // The save job's listener removes itself while onDestroy tells the listeners.
        controller.pause().stop().destroy();
        // The sleep gives the background save time to complete, and idle then delivers whatever it
        // posted; the test passes if neither step throws.
        Thread.sleep(200);
        idle();
    }
}
