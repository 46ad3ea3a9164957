/*
 * Drives the round-borders screens under Robolectric with native graphics, from MainActivity's
 * borders control to the border grid, then through the gallery picker and crop screen into the
 * borders editor. Each step builds the next activity from the intent the previous one started, and
 * hands results back with receiveResult. The tests share a photo inserted in setUp and the borders
 * folder on storage, whose files they add or check directly. A local frame server runs only in the
 * tests that start it and is stopped before and after each test. Between steps, idle runs due
 * main-looper work, and waitFor sleeps and idles until a condition holds, for work that ends off
 * the main looper.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import static com.ralrodor.profile.pic.all.TestPhotos.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.MainActivity;
import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.StorageDirs;
import com.ralrodor.profile.pic.all.TestPhotos;
import com.ralrodor.profile.pic.all.crop.CropImage;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;
import com.ralrodor.profile.pic.all.stickers.StickersActivity;

import org.junit.After;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.MediaItem;
import server.FrameServer;

/**
 * The round-borders flow from the hub's borders control: the border grid with its downloads,
 * then picker, crop and the borders editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundBordersTest {
    /**
     * Colour of the photo inserted in setUp; checks against it go through assertNear because the
     * photo is stored as a JPEG.
     */
    private static final int PHOTO = Color.rgb(200, 80, 40);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder in which the app stores downloaded borders; tests seed it with copies or count its
     * files.
     */
    private File borders;

    @Before
    public void setUp() throws Exception {
        // Stopping any server left running means each test starts with an unreachable server
        // unless it starts one itself, which the failure tests rely on.
        FrameServer.stop();
        TestPhotos.insert(app, "Camera", "me.jpg", 300, 300, PHOTO, 1000);
        borders = new File(StorageDirs.getStoragePath(app) + "/Profile Pic For All/.profilepicboarders/");
    }

    @After
    public void stopServer() {
        FrameServer.stop();
    }

    @Test
    public void gridListsBordersAndALocalBorderOpensTheEditorWithIt() throws Exception {
        // The folder may not exist yet, so it is created before a server border is copied in as if
        // it had been downloaded.
        borders.mkdirs();
        Files.copy(new File("src/test/server/profilepicmaker/roundframes/profile_boarder_2.png").toPath(),
                new File(borders, "profile_boarder_2.png").toPath());
        BordersForProfileDownloadActivity grid = openGrid();
        assertEquals("Profile Borders", ((TextView) grid.findViewById(R.id.text)).getText().toString());
        // Rows 0 to 4 are local: the copied border shows up as the fifth local row, as the editor
        // check below confirms, so row 5 is the first border still to download.
        for (int position = 0; position < 5; position++) {
            assertEquals(View.GONE, row(grid, R.id.oneframe, position).findViewById(R.id.downloadImage).getVisibility());
        }
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, 5).findViewById(R.id.downloadImage).getVisibility());
        // Row 8 holds an ad placeholder with exactly one child view.
        ViewGroup ad = row(grid, R.id.oneframe, 8).findViewById(R.id.popup_adplaceholder);
        assertEquals(1, ad.getChildCount());

        // Row 4 is the copied border, so the editor's border image must be that same file decoded.
        BordersProfilePicEditActivity editor = openEditor(grid, 4);
        assertTrue(bitmap((ImageView) editor.findViewById(R.id.border))
                .sameAs(BitmapFactory.decodeFile(new File(borders, "profile_boarder_2.png").getPath())));
        assertNear(PHOTO, pixel(editor.findViewById(R.id.main_image), 0.5f, 0.5f));
    }

    @Test
    public void downloadedBordersAreSavedAndShownAsNew() throws Exception {
        FrameServer.start(new File("src/test/server"));
        BordersForProfileDownloadActivity grid = openGrid();
        // Rows 4 and 5 are the first two remote rows; they are saved as profile_boarder_1 and
        // profile_boarder_2, in that order.
        downloadFromGrid(grid, 4);
        downloadFromGrid(grid, 5);
        assertTrue(new File(borders, "profile_boarder_1.png").isFile());
        assertTrue(new File(borders, "profile_boarder_2.png").isFile());
        View first = row(grid, R.id.oneframe, 4), second = row(grid, R.id.oneframe, 5);
        assertEquals(View.GONE, first.findViewById(R.id.downloadImage).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.downloadImage).getVisibility());
        // After two downloads only the later row shows the new mark.
        assertEquals(View.GONE, first.findViewById(R.id.cornerNew).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.cornerNew).getVisibility());
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, 6).findViewById(R.id.downloadImage).getVisibility());

        // Picking the new border clears its mark on that row, also once back from the picker.
        second.findViewById(R.id.iv).performClick();
        idle();
        assertEquals(View.GONE, second.findViewById(R.id.cornerNew).getVisibility());
        // The tap starts the picker for a result, tagged as coming from the borders grid.
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals("boarders_download", pick.intent.getStringExtra("from"));
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Scrolling to row 40 and back makes row 5 bind again from the adapter, so the check reads
        // the stored state and not a view left as it was.
        row(grid, R.id.oneframe, 40);
        assertEquals(View.GONE, row(grid, R.id.oneframe, 5).findViewById(R.id.cornerNew).getVisibility());
    }

    @Test
    public void unreachableServerTakesTheFailurePath() throws Exception {
        // No server was started, so the download fails.
        BordersForProfileDownloadActivity grid = openGrid();
        downloadFromGrid(grid, 4);
        assertEquals("Network disconnected,Please try again", ShadowToast.getTextOfLatestToast());
        // The folder is expected to exist even after the failure, since list() would return null
        // otherwise.
        assertEquals(0, borders.list().length);
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, 4).findViewById(R.id.downloadImage).getVisibility());
        // Row 3 is a built-in border, so it has no new mark to show.
        assertEquals(View.GONE, row(grid, R.id.oneframe, 3).findViewById(R.id.cornerNew).getVisibility());
    }

    @Test
    public void gridOpenedOfflineTakesItsAdRowsOnceOnlineAndKeepsSavedBordersLocal() throws Exception {
        borders.mkdirs();
        for (int i = 1; i <= 5; i++) {
            Files.copy(new File("src/test/server/profilepicmaker/roundframes/profile_boarder_1.png").toPath(),
                    new File(borders, "profile_boarder_" + i + ".png").toPath());
        }
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after the grid opens offline.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        BordersForProfileDownloadActivity grid = openGrid();
        RecyclerView list = grid.findViewById(R.id.oneframe);
        // Offline, the grid has 50 rows and no ad rows.
        assertEquals(50, list.getAdapter().getItemCount());

        shadowOf(manager).setActiveNetworkInfo(online);
        // The new row count shows up only after a layout pass, so the list is asked to lay out
        // again and the looper is run.
        list.requestLayout();
        idle();
        // Online the count grows by 6, from 50 to 56; row 8 turns into an ad row and moves the
        // later rows down by one.
        assertEquals(56, list.getAdapter().getItemCount());
        assertEquals(1, ((ViewGroup) row(grid, R.id.oneframe, 8).findViewById(R.id.popup_adplaceholder)).getChildCount());
        // The fifth saved border now sits after the first ad row, still a local border.
        assertEquals(View.GONE, row(grid, R.id.oneframe, 9).findViewById(R.id.downloadImage).getVisibility());
        // Row 10 is the first remote border: 4 built-in rows, 5 saved rows and 1 ad row come
        // before it.
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, 10).findViewById(R.id.downloadImage).getVisibility());
    }

    @Test
    public void photoSitsUnderTheRoundBorderAndMaskAndFollowsTheFingers() throws Exception {
        // Row 1 is a built-in border, the profile_boarder_37 drawable, as the last assertion
        // checks.
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 1);
        View layout = editor.findViewById(R.id.image_layout);
        ImageView photo = editor.findViewById(R.id.main_image);
        // The picture area is square, so the round border fits it exactly.
        assertEquals(layout.getWidth(), layout.getHeight());
        assertNear(PHOTO, pixel(layout, 0.5f, 0.5f));
        // The corner is outside the round mask and reads pure white, while the top centre falls on
        // the border ring's colour.
        assertEquals(Color.WHITE, pixel(layout, 0.01f, 0.01f));
        assertEquals(Color.rgb(19, 127, 236), pixel(layout, 0.5f, 0.01f));

        // dispatchTouchEvent on the activity takes window coordinates, so the layout's centre is
        // moved by its position in the window.
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        float x = at[0] + layout.getWidth() / 2f, y = at[1] + layout.getHeight() / 2f;
        float[] start = values(photo);
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(editor, MotionEvent.ACTION_UP, x + 30, y + 20);
        float[] moved = values(photo);
        // A one-finger drag of (30, 20) px must move the photo's matrix translation by the same
        // amounts, within half a pixel.
        assertEquals(start[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.5f);
        assertEquals(start[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.5f);

        // Two fingers from 100 px apart side by side to 200 px apart one above the other: twice
        // the size, turned a quarter.
        touch(editor, MotionEvent.ACTION_DOWN, x - 50, y);
        // The second finger's index (1) is shifted into the action bits, as Android expects for
        // ACTION_POINTER_DOWN.
        touch(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y);
        // Both fingers move together: their 100 px horizontal distance becomes a 200 px vertical
        // distance, which is a scale of 2 and a turn of 90 degrees.
        touch(editor, MotionEvent.ACTION_MOVE, x, y - 100, x, y + 100);
        float[] turned = values(photo);
        // Under a 90 degree turn, MSCALE_X becomes scale times cos 90, which is 0, and MSKEW_Y
        // becomes plus or minus scale times sin 90. Its sign depends on the turn's direction,
        // hence abs. The scale before the gesture can be read from moved, whose rotation is still
        // 0.
        assertEquals(0, turned[Matrix.MSCALE_X], 0.01f);
        assertEquals(2 * moved[Matrix.MSCALE_X], Math.abs(turned[Matrix.MSKEW_Y]), 0.01f);
        // The gestures move only the photo; the border image stays the same drawable.
        assertTrue(bitmap((ImageView) editor.findViewById(R.id.border))
                .sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.profile_boarder_37)));
    }

    @Test
    public void bordersTabAppliesLocalAndDownloadedBordersAndAsksForInternetOffline() throws Exception {
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 0);
        ImageView border = editor.findViewById(R.id.border);
        // The borders tab must show its list before any border in it is tapped.
        editor.findViewById(R.id.boarders).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recyclerborders).getVisibility());
        // Row 3 of the editor's list is the built-in profile_boarder_44.
        tapBorder(editor, 3);
        Bitmap local = bitmap(border);
        assertTrue(local.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.profile_boarder_44)));

        // Server down: the failed download leaves the border and the list as they were.
        tapBorder(editor, 4);
        // The dialog shown while downloading must close before the border and the folder are
        // checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(bitmap(border).sameAs(local));
        assertEquals(0, borders.list().length);

        FrameServer.start(new File("src/test/server"));
        // Row 4 is the first remote border in the editor's list, so it downloads
        // profile_boarder_1.
        tapBorder(editor, 4);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(borders, "profile_boarder_1.png").isFile());
        Bitmap downloaded = bitmap(border);
        // The pixel 3 px below the top centre reads the served border's own colour, which tells it
        // apart from the local border still in place.
        assertEquals(Color.rgb(200, 60, 200), downloaded.getPixel(downloaded.getWidth() / 2, 3));
        View row = row(editor, R.id.borders_view, 4);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cornerNew).getVisibility());
        // After the download the row is marked new and selected, and is no longer shown as remote.
        assertEquals(View.VISIBLE, row.findViewById(R.id.check).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.downloadImage).getVisibility());

        // With no active network, tapping the next remote row shows a dialog with the no-internet
        // text and writes no file.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapBorder(editor, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "No internet connection", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertFalse(new File(borders, "profile_boarder_2.png").exists());
    }

    @Test
    public void backgroundTabReplacesThePhotoWithACroppedPick() throws Exception {
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 0);
        // sky.jpg is inserted after the editor opens, so it is the photo the picker shows first,
        // which is the one pick taps.
        TestPhotos.insert(app, "Camera", "sky.jpg", 300, 200, Color.BLUE, 5000);
        editor.findViewById(R.id.background_photo).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, pick(pick.intent));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        // From the background tab the crop screen is started with tell set to 5, where the grid
        // path in openEditor uses 7.
        assertEquals(5, crop.intent.getIntExtra("tell", 0));
        CropImage cropper = crop(crop.intent);
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // The editor shows the cropped blue photo in place of the orange one.
        assertNear(Color.BLUE, pixel(editor.findViewById(R.id.main_image), 0.5f, 0.5f));
    }

    @Test
    public void effectsTabOffersFourteenEffects() throws Exception {
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 0);
        editor.findViewById(R.id.effects).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recyclereffects).getVisibility());
        // Opening the effects tab hides the borders list (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.recyclerborders).getVisibility());
        assertEquals(14, ((RecyclerView) editor.findViewById(R.id.effects_view)).getAdapter().getItemCount());
        // Row 1's effect turns the orange photo grey: the red, green and blue channels end up
        // within 2 of one another.
        row(editor, R.id.effects_view, 1).findViewById(R.id.iv).performClick();
        idle();
        int grey = pixel(editor.findViewById(R.id.main_image), 0.5f, 0.5f);
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertEquals(Color.green(grey), Color.blue(grey), 2);
    }

    @Test
    public void stickerFromThePickerLandsOnThePicture() throws Exception {
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 0);
        editor.findViewById(R.id.stickers).performClick();
        idle();
        // The stickers tab starts the sticker picker for a result; the picker is built from that
        // intent, and its first sticker is tapped.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        StickersActivity picker = Robolectric.buildActivity(StickersActivity.class, started.intent).setup().get();
        idle();
        ((RecyclerView) picker.findViewById(R.id.sticker_grid)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The sticker lands at the centre of the picture area and covers the photo there; the
        // colour is compared exactly, not with assertNear.
        assertEquals(Color.rgb(189, 15, 15), pixel(editor.findViewById(R.id.image_layout), 0.5f, 0.5f));
    }

    @Test
    public void textDialogAddsTextWithItsTabsInTheHighlightColour() throws Exception {
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 0);
        editor.findViewById(R.id.text).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int highlight = ContextCompat.getColor(editor, R.color.DeepSkyBlue1);
        // The dialog opens with its keyboard tab highlighted in the app's highlight colour.
        assertEquals(highlight, ((ColorDrawable) dialog.findViewById(R.id.keyboard_layout).getBackground()).getColor());
        // Done with no text shows a toast and leaves the dialog open, so the same dialog can still
        // be used below.
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.font_layout).performClick();
        assertEquals(highlight, ((ColorDrawable) dialog.findViewById(R.id.font_layout).getBackground()).getColor());
        // The picture is drawn before the text is added, so the two drawings can be compared.
        Bitmap before = draw(editor.findViewById(R.id.image_layout));
        ((EditText) dialog.findViewById(R.id.et_text)).setText("WWWWWW");
        dialog.findViewById(R.id.done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(draw(editor.findViewById(R.id.image_layout)).sameAs(before));
    }

    @Test
    public void saveStoresTheProfilePictureAndOpensTheProfileScreen() throws Exception {
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 0);
        editor.findViewById(R.id.set_profile_pic).performClick();
        idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SetProfileActivity.class.getName(), next.getComponent().getClassName());
        // The media item's path is a content Uri, which is queried for the saved image's display
        // name.
        Uri saved = Uri.parse(((MediaItem) next.getParcelableExtra("media_object")).getPath());
        try (Cursor cursor = app.getContentResolver().query(saved,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(0).contains("profile"));
        }
        Bitmap picture = TestPhotos.read(app, saved);
        assertNear(PHOTO, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // The profile screen built from the same intent must load the saved picture into its image
        // view.
        SetProfileActivity profile = Robolectric.buildActivity(SetProfileActivity.class, next).setup().get();
        assertNotNull(((ImageView) profile.findViewById(R.id.profile_imageview)).getDrawable());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        BordersProfilePicEditActivity editor = openEditor(openGrid(), 0);
        editor.findViewById(R.id.back).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and keeps the editor open; a second back followed by yes finishes
        // it.
        dialog.findViewById(R.id.no).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.back).performClick();
        idle();
        dialog.findViewById(R.id.yes).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    /**
     * The main screen's borders control starts the grid; the grid is built from that started
     * intent, and the looper is run so its list binds rows.
     */
    private BordersForProfileDownloadActivity openGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tools_borders).performClick();
        BordersForProfileDownloadActivity grid = Robolectric.buildActivity(BordersForProfileDownloadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return grid;
    }

    /** Taps a remote border and waits until the download has ended. */
    private void downloadFromGrid(BordersForProfileDownloadActivity grid, int position) throws Exception {
        // The row is checked to be remote first, so the test fails here if the rows have moved.
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, position).findViewById(R.id.downloadImage).getVisibility());
        row(grid, R.id.oneframe, position).findViewById(R.id.iv).performClick();
        idle();
        // This relies on a dialog being shown during the download.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a border in the grid, picks the photo, crops it and opens the editor as the crop screen does. */
    private BordersProfilePicEditActivity openEditor(BordersForProfileDownloadActivity grid, int position) throws Exception {
        row(grid, R.id.oneframe, position).findViewById(R.id.iv).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK, pick(pick.intent));
        // After the picked photo comes back, the grid starts the crop screen directly with tell 7
        // and a 1:1 aspect, and finishes itself.
        Intent crop = shadowOf(grid).getNextStartedActivity();
        assertEquals(7, crop.getIntExtra("tell", 0));
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertTrue(grid.isFinishing());
        // The finished crop screen has started the editor; that intent opens it.
        Intent edit = shadowOf(crop(crop)).getNextStartedActivity();
        BordersProfilePicEditActivity editor = Robolectric.buildActivity(BordersProfilePicEditActivity.class, edit).setup().get();
        idle();
        return editor;
    }

    /** Opens the picker and taps its first (newest) photo; returns the picker's result. */
    private Intent pick(Intent intent) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.gridGallery);
        // Gallery rows appear only after the photos load, so the picker is polled until the grid
        // has a child.
        waitFor(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).findViewById(R.id.grid_relative).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        return shadowOf(gallery).getResultIntent();
    }

    private CropImage crop(Intent intent) throws Exception {
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // Done finishes the crop screen only after its work ends, so its result and started intent
        // are read once isFinishing holds.
        crop.findViewById(R.id.crop_done).performClick();
        waitFor(crop::isFinishing);
        return crop;
    }

    private void tapBorder(BordersProfilePicEditActivity editor, int position) {
        // The click goes to the row's card view, which handles taps, not to the row's root view.
        row(editor, R.id.borders_view, position).findViewById(R.id.selected_projector_frame_cardview).performClick();
        idle();
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list scrolls
        // to the position and runs the looper first.
        recycler.scrollToPosition(position);
        idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(Activity activity, int action, float... xy) {
        // xy holds x,y pairs, one per pointer; pointer ids are the pair's index, so ids 0 and 1
        // stay the same across the down, pointer-down and move events.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pressure and size are 0, and x and y precision are 1. Each event gets the current time
        // as both its down time and its event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        // The event is recycled after dispatch, because it came from obtain.
        event.recycle();
    }

    private static float[] values(ImageView view) {
        // The nine values of the image matrix, to be read with Matrix.MTRANS_X, MSCALE_X and the
        // other index constants.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private static Bitmap bitmap(ImageView view) {
        // This throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int pixel(View view, float x, float y) {
        Bitmap bitmap = draw(view);
        // Fractions are scaled to the last pixel index, so 1.0 reads the edge. For example, 0.5 on
        // a 300 px drawing gives (int) 149.5, which is pixel 149.
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    /** JPEG keeps colours within a few steps. */
    private static void assertNear(int expected, int actual) {
        // The delta is inclusive, so each channel may be off by up to 12.
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep. At most 500 rounds of 20 ms sleep plus an
        // idle give about 10 s, after which the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs what falls due, so posted delays
        // of up to a second complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
