/*
 * Runs the round-border editor under Robolectric with native graphics, then checks what its
 * sticker layer draws after stickers or text are added. Each test first starts the editor with a
 * gray JPEG from the cache directory, passed as final_image_path. Sticker tests go through
 * pickSticker. It takes the intent the editor started for a result, builds the picker from that
 * intent, taps a cell found by content description and hands the picker's result back to the
 * editor. Folder tabs are fed by writing solid-colour images into hidden per-category folders
 * under StorageDirs' storage path. After every click, idle() runs the main looper's queued work
 * before any view or pixel is read.
 */
package com.ralrodor.profile.pic.all;

import static com.ralrodor.profile.pic.all.TestPhotos.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrodor.profile.pic.all.new_sticker_view.StickerView1;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersProfilePicEditActivity;
import com.ralrodor.profile.pic.all.stickers.StickersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import sticker.TextSticker;

/**
 * Stickers and text on the round-border editor, started as the crop screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersAndTextTest {
    // The picker's folder tabs, in tab order, and the folder each one reads.
    private static final String[] FOLDERS = {"Smiley", "Birthday", "Character", "Expression", "Flower", "Love"};

    /**
     * Made fresh in startEditor before each test; stickerView is the editor's sticker layer, the
     * only view that drawStickers renders.
     */
    private BordersProfilePicEditActivity editor;
    private StickerView1 stickerView;

    @Before
    public void startEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The photo's colour does not matter to the assertions, because they draw only the sticker
        // layer and never the photo behind it.
        File photo = new File(context.getCacheDir(), "cropped.jpg");
        writeImage(photo, Color.GRAY, Bitmap.CompressFormat.JPEG);
        Intent intent = new Intent(context, BordersProfilePicEditActivity.class)
                .putExtra("final_image_path", photo.getPath()).putExtra("frame_position", 0);
        // setup() takes the activity through create, start, resume and visible; idle then lets
        // posted start-up work run before the sticker view is looked up.
        editor = Robolectric.buildActivity(BordersProfilePicEditActivity.class, intent).setup().get();
        idle();
        stickerView = editor.findViewById(R.id.sticker_view);
    }

    @Test
    public void builtInStickerIsDrawnOnEditor() {
        // Tab 0 holds the built-in stickers. The expected value is the centre pixel of the same
        // drawable decoded from resources, so this passes only if a new sticker's centre lands on
        // the sticker view's centre.
        pickSticker(0, "sticker 2");
        Bitmap sticker = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_2);
        assertEquals(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2), centrePixel(drawStickers()));
    }

    @Test
    public void fileFromEachFolderTabIsDrawnOnEditor() throws Exception {
        // Picker tab index is folder index plus one, because tab 0 is the built-in set. Each pass
        // uses its own fully saturated hue, 0, 60, up to 300 degrees, so each pass can tell its
        // sticker apart from those added in earlier passes.
        for (int tab = 0; tab < FOLDERS.length; tab++) {
            int color = Color.HSVToColor(new float[]{tab * 60, 1, 1});
            // For example, FOLDERS[1] gives the folder .BirthdayStickers, which is read by picker
            // tab 2.
            File folder = new File(StorageDirs.getStoragePath(editor) + "/Profile Pics For All/." + FOLDERS[tab] + "Stickers");
            folder.mkdirs();
            writeImage(new File(folder, "pic.png"), color, Bitmap.CompressFormat.PNG);
            // The cell's description is the lower-cased folder name plus the file's base name,
            // e.g. "smiley pic sticker" for pic.png in .SmileyStickers.
            pickSticker(tab + 1, FOLDERS[tab].toLowerCase() + " pic sticker");
            assertEquals(FOLDERS[tab], color, centrePixel(drawStickers()));
        }
    }

    @Test
    public void folderTabsOpenWhenTheirFolderCannotBeRead() throws Exception {
        // Creates a plain file where each folder should be, so the folder can't be listed as a
        // directory; every tab must still open.
        for (String name : FOLDERS) {
            File folder = new File(StorageDirs.getStoragePath(editor) + "/Profile Pics For All/." + name + "Stickers");
            folder.getParentFile().mkdirs();
            folder.createNewFile();
        }
        StickersActivity picker = Robolectric.buildActivity(StickersActivity.class).setup().get();
        // Tabs 1 to 6 are selected in turn. The last one has index FOLDERS.length, so the pager
        // only reaches it if no tab failed on its unreadable folder.
        for (int tab = 1; tab <= FOLDERS.length; tab++) {
            ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(tab).select();
            idle();
        }
        assertEquals(FOLDERS.length, ((ViewPager) picker.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void folderTabsRescanShowsAddedAndDropsDeletedStickers() throws Exception {
        StickersActivity picker = Robolectric.buildActivity(StickersActivity.class).setup().get();
        ViewPager pager = picker.findViewById(R.id.viewpager);
        for (int tab = 0; tab < FOLDERS.length; tab++) {
            // The page is made current first so that its fragment has a view, from which the grid
            // is read.
            pager.setCurrentItem(tab + 1);
            idle();
            Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab + 1);
            // getMethod finds only public methods, and the rescan call differs by tab: the first
            // folder tab uses reloadStickers, the others loadStickers.
            Method rescan = fragment.getClass().getMethod(tab == 0 ? "reloadStickers" : "loadStickers");
            RecyclerView grid = fragment.getView().findViewById(R.id.sticker_grid);
            File sticker = new File(StorageDirs.getStoragePath(editor) + "/Profile Pics For All/." + FOLDERS[tab] + "Stickers", "pic.png");
            writeImage(sticker, Color.RED, Bitmap.CompressFormat.PNG);
            rescan.invoke(fragment);
            idle();
            // The grid's child count is its number of laid-out cells: one after writing a single
            // file, zero after that file is deleted and the folder rescanned.
            assertEquals(FOLDERS[tab], 1, grid.getChildCount());
            assertTrue(sticker.delete());
            rescan.invoke(fragment);
            idle();
            assertEquals(FOLDERS[tab], 0, grid.getChildCount());
        }
    }

    @Test
    public void draggingSelectedStickerMovesIt() throws Exception {
        File folder = new File(StorageDirs.getStoragePath(editor) + "/Profile Pics For All/.BirthdayStickers");
        folder.mkdirs();
        writeImage(new File(folder, "cake.png"), Color.MAGENTA, Bitmap.CompressFormat.PNG);
        pickSticker(2, "birthday cake sticker");
        // The touch starts at the sticker view's centre in window coordinates, where the new
        // sticker sits. It goes through the activity's dispatchTouchEvent, as a real touch would.
        int[] at = new int[2];
        stickerView.getLocationInWindow(at);
        float x = at[0] + stickerView.getWidth() / 2f, y = at[1] + stickerView.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The moves end at an offset of (60, 40) from the start; the UP event is sent at that same
        // point.
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(MotionEvent.ACTION_MOVE, x + 60, y + 40);
        touch(MotionEvent.ACTION_UP, x + 60, y + 40);
        Bitmap drawn = drawStickers();
        int cx = drawn.getWidth() / 2, cy = drawn.getHeight() / 2;
        // After the drag, the old centre is fully transparent and magenta appears 60 px right and
        // 40 px down. That only lines up if the window coordinates and the drawn bitmap share one
        // pixel scale.
        assertEquals(0, Color.alpha(drawn.getPixel(cx, cy)));
        assertEquals(Color.MAGENTA, drawn.getPixel(cx + 60, cy + 40));
    }

    @Test
    public void textDoneAddsTextStickerInChosenColourAndFont() {
        Dialog dialog = openTextDialog();
        dialog.findViewById(R.id.font_layout).performClick();
        idle();
        // Position 2 must be AlexBrush-Regular and colour position 14 must be color15, the styles
        // the expected sticker uses below; reordering either list breaks the comparison.
        tapCell(dialog.findViewById(R.id.font_recycler_view), 2); // AlexBrush-Regular.ttf
        dialog.findViewById(R.id.color_layout).performClick();
        idle();
        tapCell(dialog.findViewById(R.id.colors_recycle_view), 14); // color15
        EditText field = dialog.findViewById(R.id.et_text);
        field.setText("Hello");
        dialog.findViewById(R.id.done).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // The reference sticker repeats the editor's styling: text, the field's shadow values,
        // font asset and colour, then updateLayout. It sits in a separate StickerView1 of the same
        // size with handles hidden, and the two drawings must match pixel for pixel.
        TextSticker expected = new TextSticker(editor);
        expected.setText("Hello");
        expected.setShadowLayer(field.getShadowRadius(), field.getShadowDx(), field.getShadowDy(), field.getShadowColor());
        expected.setTypeface(Typeface.createFromAsset(editor.getAssets(), "fonts/AlexBrush-Regular.ttf"));
        expected.setTextColor(ContextCompat.getColor(editor, R.color.color15));
        expected.updateLayout();
        StickerView1 reference = new StickerView1(editor, null);
        reference.layout(0, 0, stickerView.getWidth(), stickerView.getHeight());
        reference.addSticker(expected);
        reference.setHandlesVisible(false);
        assertTrue(draw(reference).sameAs(drawStickers()));
    }

    @Test
    public void emptyTextShowsToastAndAddsNothing() {
        Dialog dialog = openTextDialog();
        dialog.findViewById(R.id.done).performClick();
        idle();
        // With an empty field, Done shows the toast and leaves the dialog open. The layer must
        // then equal a new ARGB_8888 bitmap, which is fully transparent.
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        Bitmap drawn = drawStickers();
        assertTrue(drawn.sameAs(Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Opens the picker from the stickers tab, taps the cell with the description on the given tab
     * and hands the picker's result back to the editor.
     */
    private void pickSticker(int tab, String description) {
        editor.findViewById(R.id.stickers).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The editor must start the picker for a result with request code 1000, and the picker is
        // built from that same intent.
        assertEquals(1000, started.requestCode);
        StickersActivity picker = Robolectric.buildActivity(StickersActivity.class, started.intent).setup().get();
        idle();
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        ArrayList<View> cells = new ArrayList<>();
        // With FIND_VIEWS_WITH_CONTENT_DESCRIPTION, a view matches if its description contains the
        // text, ignoring case. The described view sits inside the clickable cell, so its parent is
        // clicked; with no match, get(0) throws.
        picker.getWindow().getDecorView().findViewsWithText(cells, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) cells.get(0).getParent()).performClick();
        assertTrue(picker.isFinishing());
        // A cell click must finish the picker; its result code and intent then reach the editor as
        // they would through onActivityResult.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private Dialog openTextDialog() {
        editor.findViewById(R.id.text).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void tapCell(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are equal and metaState is 0; the event is recycled right after
        // dispatch, so nothing may keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        editor.dispatchTouchEvent(event);
        event.recycle();
    }

    private Bitmap drawStickers() {
        return draw(stickerView);
    }

    private static int centrePixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void writeImage(File file, int color, Bitmap.CompressFormat format) throws Exception {
        // The images are 80x80 and solid. PNG ignores the quality of 90 and keeps exact colours,
        // which the exact centre-pixel checks need.
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    private static void idle() {
        // Advances the main looper's clock by one second, running posted and delayed tasks that
        // fall due in that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
