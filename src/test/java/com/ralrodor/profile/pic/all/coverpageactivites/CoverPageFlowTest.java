/*
 * Runs the cover-page screens under Robolectric in the order a user does: category list, one
 * category's frame grid, the gallery picker, the 16:9 crop screen and the cover editor. Each
 * screen is built from the intent the one before it started. A FrameServer is started from
 * src/test/server before each test and stopped after it. Frames it delivers are stored in the
 * hidden .designforcoverphoto folder, and tests also fill, block or delete that folder directly.
 * The start, tap and row helpers idle the main looper. waitUntil adds real sleeps, for work that
 * finishes off the main thread such as downloads, gallery queries and crops. openEditor chains
 * every step with one blue 800x600 photo, so all editor tests begin from the same state.
 */
package com.ralrodor.profile.pic.all.coverpageactivites;

import static com.ralrodor.profile.pic.all.TestPhotos.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.ShareActivity;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.MediaItem;
import server.FrameServer;

/**
 * The cover-page flow as a user runs it: categories, the frame grid with its downloads, the picker,
 * the 16:9 crop and the cover editor, with the frame server standing in for the download hosts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverPageFlowTest {
    /**
     * This colour reaches the screen only after JPEG encoding, cropping and scaling, so it is
     * checked with assertNear, not with exact equality.
     */
    private static final int PHOTO = Color.rgb(40, 80, 200);
    // Corner colours of the served design_5 and design_6 and of the bundled design_coverpage3.
    private static final int SERVED_5 = Color.rgb(220, 40, 40), SERVED_6 = Color.rgb(40, 160, 60), BUNDLED_3 = Color.rgb(240, 76, 76);
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp. Tests create it, copy frames into it, put a plain file in its place or delete
     * it, to control which frames count as already on the device.
     */
    private File folder;
    /**
     * Set by openGrid, so tests can still read the grid after openEditor has moved on to the
     * editor.
     */
    private Activity grid;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // folder for the server's files to be found.
        FrameServer.start(new File("src/test/server"));
        folder = new File(StorageDirs.getStoragePath(app) + "/Profile Pic For All/.designforcoverphoto/");
    }

    @After
    public void tearDown() {
        FrameServer.stop();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Tries up to 500 times, each time sleeping 20 ms of real time and then running 20 ms of
     * looper time. That gives background threads about ten seconds; the final assert fails the
     * test if the condition still doesn't hold.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // visible() attaches the window so that views get laid out and can be drawn; the 100 ms
        // idle runs work posted during start-up.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle(100);
        return activity;
    }

    /** The view viewId in the row at position of the list listId under root, scrolled into view. */
    private static View row(View root, int listId, int position, int viewId) {
        RecyclerView list = root.findViewById(listId);
        // Scrolling first makes the list bind the row. findViewHolderForAdapterPosition gives null
        // for a row that is not laid out, and the next call would then throw.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static View row(Activity activity, int listId, int position, int viewId) {
        return row(activity.getWindow().getDecorView(), listId, position, viewId);
    }

    /** A tap, then the button animation that carries the action. */
    private static void tap(View view) {
        // Tests read the action's result straight after a tap, so they depend on one second of
        // looper time covering the animation.
        view.performClick();
        idle(1000);
    }

    private static void waitForDownload() throws InterruptedException {
        // Each download shows a dialog. Waiting for the latest dialog to close covers both a
        // finished and a failed download.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static int pixel(ImageView view) {
        // Reads the centre of the drawable's own bitmap, not the pixels on screen, so the view's
        // scaling is ignored; the drawable must be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int corner(ImageView view) {
        // Pixel (0, 0) of the bitmap; frames are told apart by the corner colours listed above.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void assertNear(int expected, int actual) {
        // Each of red, green and blue must be within 23 of the expected value; alpha is not
        // compared. For example, an expected blue of 200 accepts 177 to 223. The failure message
        // is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /**
     * Counts pixels whose full ARGB value equals color exactly, so a half-transparent edge pixel
     * doesn't count.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** Picks the newest photo in the picker that from opened with request code 1. */
    private static void pick(Activity from, String source) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // The request must come from the gallery and carry the caller's "from" source, e.g.
        // cover_page_download from the grid or cover_page from the editor.
        assertEquals(GalleryActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(source, request.intent.getStringExtra("from"));
        GalleryActivity gallery = start(GalleryActivity.class, request.intent);
        RecyclerView photos = gallery.findViewById(R.id.gridGallery);
        // The gallery fills its grid asynchronously, so the test polls until at least one cell
        // shows. Child 0 is the cell tapped.
        waitUntil(() -> photos.getChildCount() > 0);
        tap(photos.getChildAt(0).findViewById(R.id.grid_relative));
        // The gallery's result goes back to the caller as it would through onActivityResult.
        shadowOf(from).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle(100);
    }

    /** Takes the crop as the screen proposes it; returns the crop screen once it has finished. */
    private static CropImage crop(Intent intent, int tell) throws Exception {
        assertEquals(CropImage.class.getName(), intent.getComponent().getClassName());
        assertEquals(16, intent.getIntExtra("aspectX", 0));
        assertEquals(9, intent.getIntExtra("aspectY", 0));
        // The crop must ask for 16:9, and its tell extra must be the value the caller expects: 6
        // from the grid, 5 from the editor's background tab.
        assertEquals(tell, intent.getIntExtra("tell", 0));
        CropImage crop = start(CropImage.class, intent);
        tap(crop.findViewById(R.id.crop_done));
        // Cropping finishes asynchronously, so this waits until the crop screen is finishing
        // before the caller reads what it started or returned.
        waitUntil(crop::isFinishing);
        return crop;
    }

    /** Categories, then the Abstract frame grid. */
    private Activity openGrid() {
        Activity categories = start(BordersCategoryActivityForCoverPage.class, new Intent(app, BordersCategoryActivityForCoverPage.class));
        // Row 0 of the category list is tapped, and the frame grid is built from the intent the
        // category screen then started.
        tap(row(categories, R.id.oneframe, 0, R.id.projector_frame_iv));
        return grid = start(BorderFramesForCoverPagesDownloadActivity.class, shadowOf(categories).getNextStartedActivity());
    }

    /** The grid's frame at position with a blue photo, through the picker and the crop. */
    private BordersCoverPageActivity openEditor(int position) throws Exception {
        // Inserted before the gallery opens so the picker finds it. At 800x600 it is 4:3, so the
        // 16:9 crop has to cut it.
        TestPhotos.insert(app, "Camera", "photo.jpg", 800, 600, PHOTO, 1000L);
        openGrid();
        tap(row(grid, R.id.oneframe, position, R.id.iv));
        pick(grid, "cover_page_download");
        // From the grid, the crop is started as a plain activity, and the editor is built from the
        // intent the crop screen starts.
        CropImage crop = crop(shadowOf(grid).getNextStartedActivity(), 6);
        return start(BordersCoverPageActivity.class, shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void categoryTapOpensItsFrameGrid() {
        Activity categories = start(BordersCategoryActivityForCoverPage.class, new Intent(app, BordersCategoryActivityForCoverPage.class));
        // Ten category rows. The tapped row's index is passed on as bordertype, so row 7 gives 7.
        assertEquals(10, ((RecyclerView) categories.findViewById(R.id.oneframe)).getAdapter().getItemCount());
        assertEquals(" Love ", ((TextView) row(categories, R.id.oneframe, 8, R.id.tvSmallThemeName)).getText().toString());
        tap(row(categories, R.id.oneframe, 7, R.id.projector_frame_iv));
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(7, intent.getIntExtra("bordertype", -1));
        Activity frames = start(BorderFramesForCoverPagesDownloadActivity.class, intent);
        assertEquals("India Frames", ((TextView) frames.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void localFrameGoesThroughPickerAndCropToEditor() throws Exception {
        folder.mkdirs();
        // Copying the served design_6 into the folder makes position 4 a frame already on the
        // device, so no download is needed.
        Files.copy(new File("src/test/server/assets/fbcoverpage/artistic/design_6.png").toPath(), new File(folder, "design_6.png").toPath());
        BordersCoverPageActivity editor = openEditor(4);
        // Four bundled frames, the downloaded one, then the rest with the download mark.
        for (int position = 0; position < 6; position++) {
            assertEquals(position < 5 ? View.GONE : View.VISIBLE, row(grid, R.id.oneframe, position, R.id.downloadImage).getVisibility());
        }
        // By the time the editor is open, the grid activity has finished.
        assertTrue(grid.isFinishing());
        ImageView photo = editor.findViewById(R.id.main_image), frame = editor.findViewById(R.id.border);
        Bitmap cropped = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The cropped photo's width over height must be within 0.02 of 16/9; e.g. 800 x 450 gives
        // 1.778.
        assertEquals(16 / 9f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        assertEquals(SERVED_6, corner(frame));
        // Drawing the whole image layout checks that the photo shows in the middle and the frame's
        // colour shows at the corner.
        Bitmap page = draw(editor.findViewById(R.id.image_layout));
        assertNear(PHOTO, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        assertNear(SERVED_6, page.getPixel(1, 1));
    }

    @Test
    public void downloadsMoveToLocalPartWithNewMark() throws Exception {
        openGrid();
        tap(row(grid, R.id.oneframe, 4, R.id.iv));
        waitForDownload();
        // The stored design_5 must have the served file's exact corner colour.
        assertEquals(SERVED_5, BitmapFactory.decodeFile(new File(folder, "design_5.png").getPath()).getPixel(0, 0));
        assertEquals(View.GONE, row(grid, R.id.oneframe, 4, R.id.downloadImage).getVisibility());
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, 4, R.id.cornerNew).getVisibility());
        tap(row(grid, R.id.oneframe, 5, R.id.iv));
        waitForDownload();
        assertTrue(new File(folder, "design_6.png").isFile());
        // After the second download only one row carries the new mark, and which one it is depends
        // on the grid's order. So the test finds the marked row and checks that the other of rows
        // 4 and 5, that is 9 minus marked, is unmarked.
        int marked = row(grid, R.id.oneframe, 4, R.id.cornerNew).getVisibility() == View.VISIBLE ? 4 : 5;
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, marked, R.id.cornerNew).getVisibility());
        assertEquals(View.GONE, row(grid, R.id.oneframe, 9 - marked, R.id.cornerNew).getVisibility());
        assertEquals(View.GONE, row(grid, R.id.oneframe, 5, R.id.downloadImage).getVisibility());
        // Opening the new frame clears its mark.
        View badge = row(grid, R.id.oneframe, marked, R.id.cornerNew);
        tap(row(grid, R.id.oneframe, marked, R.id.iv));
        assertEquals(View.GONE, badge.getVisibility());
        // The default of true means that a missing newFrame key also fails the check; opening the
        // frame must store false.
        assertFalse(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("newFrame", true));
        // Opening a frame that is on the device starts the picker for a result with source
        // cover_page_download.
        assertEquals("cover_page_download", shadowOf(grid).getNextStartedActivityForResult().intent.getStringExtra("from"));
        // design_7 is not on the server: 404.
        tap(row(grid, R.id.oneframe, 7, R.id.iv));
        waitForDownload();
        // A failed download shows the network toast, leaves no design_7 file and keeps the row's
        // download mark.
        assertEquals("Network disconnected,Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "design_7.png").exists());
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, 7, R.id.downloadImage).getVisibility());
    }

    @Test
    public void gridListsRemoteFramesWhenCategoryFolderCannotBeMade() throws Exception {
        // A plain file sits where the folder should be, so the folder can't be made. The grid must
        // still list 22 rows, the same count as the online grid in
        // adRowsJoinGridWhenNetworkReturns.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        openGrid();
        assertEquals(22, ((RecyclerView) grid.findViewById(R.id.oneframe)).getAdapter().getItemCount());
    }

    @Test
    public void adRowsJoinGridWhenNetworkReturns() throws Exception {
        folder.mkdirs();
        for (String name : new String[]{"design_5.png", "design_6.png", "design_7.png"}) {
            Files.copy(new File("src/test/server/assets/fbcoverpage/artistic/design_6.png").toPath(), new File(folder, name).toPath());
        }
        // The current network info is saved so it can be restored. A null active network makes the
        // app see itself as offline.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        openGrid();
        RecyclerView frames = grid.findViewById(R.id.oneframe);
        // Offline, the grid has 20 items. Online again, it has 22, which adds the two ad rows at
        // positions 6 and 15.
        assertEquals(20, frames.getAdapter().getItemCount());
        shadowOf(network).setActiveNetworkInfo(online);
        // No connectivity broadcast is sent; the count must change after a relayout and an idle
        // alone.
        frames.requestLayout();
        idle(100);
        assertEquals(22, frames.getAdapter().getItemCount());
        // Rows 0-5 and 7 are frames on the device, 6 and 15 are ads, the rest wait for download.
        assertEquals(View.GONE, row(grid, R.id.oneframe, 7, R.id.downloadImage).getVisibility());
        assertEquals(View.VISIBLE, row(grid, R.id.oneframe, 8, R.id.downloadImage).getVisibility());
    }

    @Test
    public void bordersTabAppliesLocalAndDownloadsRemoteFrames() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        ImageView frame = editor.findViewById(R.id.border);
        tap(editor.findViewById(R.id.boarders));
        // Row 2 is a bundled frame, which is applied at once and gets the check mark.
        tap(row(editor, R.id.borders_view, 2, R.id.selected_projector_frame_cardview));
        assertEquals(BUNDLED_3, corner(frame));
        assertEquals(View.VISIBLE, row(editor, R.id.borders_view, 2, R.id.check).getVisibility());
        // The first remote frame.
        tap(row(editor, R.id.borders_view, 4, R.id.selected_projector_frame_cardview));
        waitForDownload();
        assertTrue(new File(folder, "design_5.png").isFile());
        assertEquals(SERVED_5, corner(frame));
        assertEquals(View.VISIBLE, row(editor, R.id.borders_view, 4, R.id.check).getVisibility());
        // With the hosts unreachable, nothing is taken as downloaded.
        FrameServer.stop();
        // With the server stopped, tapping row 5 must leave no design_6 file and the frame
        // unchanged. Row 4 keeps the check and row 5 gets none.
        tap(row(editor, R.id.borders_view, 5, R.id.selected_projector_frame_cardview));
        waitForDownload();
        assertFalse(new File(folder, "design_6.png").exists());
        assertEquals(SERVED_5, corner(frame));
        assertEquals(View.VISIBLE, row(editor, R.id.borders_view, 4, R.id.check).getVisibility());
        assertEquals(View.GONE, row(editor, R.id.borders_view, 5, R.id.check).getVisibility());
    }

    @Test
    public void bordersTabListsRemoteFramesWhenCategoryFolderIsGone() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        // delete() succeeds only on an existing, empty directory. So by this point the folder must
        // exist and hold nothing.
        assertTrue(folder.delete());
        // A new editor built from the same intent must then list 20 frames, without the folder.
        editor = start(BordersCoverPageActivity.class, editor.getIntent());
        assertEquals(20, ((RecyclerView) editor.findViewById(R.id.borders_view)).getAdapter().getItemCount());
    }

    @Test
    public void backgroundTabReplacesPhoto() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        // The green photo is taken at 2000, after the blue one at 1000, and it is the one pick is
        // expected to choose.
        TestPhotos.insert(app, "Camera", "green.jpg", 640, 480, Color.GREEN, 2000L);
        tap(editor.findViewById(R.id.background_photo));
        pick(editor, "cover_page");
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        CropImage crop = crop(request.intent, 5);
        // Here the crop was started for a result, so its output goes back to the existing editor
        // rather than opening a new one.
        shadowOf(editor).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle(100);
        assertNear(Color.GREEN, pixel(editor.findViewById(R.id.main_image)));
    }

    @Test
    public void effectsEachStartFromOriginalPhoto() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        tap(editor.findViewById(R.id.effects));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recyclereffects).getVisibility());
        // The effects list has 14 entries. After each tap, the photo's centre must equal the
        // thumbnail's centre, and at least 12 of the 14 must change it from the original.
        assertEquals(14, ((RecyclerView) editor.findViewById(R.id.effects_view)).getAdapter().getItemCount());
        ImageView photo = editor.findViewById(R.id.main_image);
        int original = pixel(photo);
        int changed = 0;
        for (int position = 0; position < 14; position++) {
            ImageView thumbnail = (ImageView) row(editor, R.id.effects_view, position, R.id.iv);
            tap(thumbnail);
            assertEquals(pixel(thumbnail), pixel(photo));
            changed += pixel(photo) != original ? 1 : 0;
        }
        assertTrue(changed >= 12);
    }

    @Test
    public void stickersTabAddsPickedSticker() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        View stickers = editor.findViewById(R.id.sticker_view);
        // There must be no pixels of this exact colour before the sticker is added, and more than
        // 100 after it.
        assertEquals(0, count(draw(stickers), Color.rgb(189, 15, 15)));
        tap(editor.findViewById(R.id.stickers));
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(StickersActivity.class.getName(), request.intent.getComponent().getClassName());
        StickersActivity picker = start(StickersActivity.class, request.intent);
        // The clickable cell is the parent of the newtag view in row 0 of the sticker grid.
        tap((View) row(picker, R.id.sticker_grid, 0, R.id.newtag).getParent());
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
        assertTrue(count(draw(stickers), Color.rgb(189, 15, 15)) > 100);
    }

    @Test
    public void textTabAddsStyledTextSticker() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        tap(editor.findViewById(R.id.text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        tap(root.findViewById(R.id.done));
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) root.findViewById(R.id.et_text)).setText("Hello");
        tap(root.findViewById(R.id.color_layout));
        int blue = ContextCompat.getColor(app, R.color.DeepSkyBlue1);
        // Opening the colour panel sets the colour tab's background to DeepSkyBlue1.
        assertEquals(blue, ((ColorDrawable) root.findViewById(R.id.color_layout).getBackground()).getColor());
        tap(row(root, R.id.colors_recycle_view, 3, R.id.style_option_image));
        // The chosen colour is read back from the swatch's own background, so the count looks for
        // exactly the colour the text should carry; more than 20 pixels must match.
        int color = ((ColorDrawable) row(root, R.id.colors_recycle_view, 3, R.id.style_option_image).getBackground()).getColor();
        tap(root.findViewById(R.id.done));
        assertFalse(dialog.isShowing());
        assertTrue(count(draw(editor.findViewById(R.id.sticker_view)), color) > 20);
    }

    @Test
    public void saveStoresCoverPageAndOpensShare() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        tap(editor.findViewById(R.id.set_profile_pic));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        MediaItem item = share.getExtras().getParcelable("media_object");
        // The saved image is found in MediaStore by a display name containing coverpage. The
        // MediaItem in the share intent must point to that row's content uri.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"%coverpage%"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(0), item.getUri());
        }
        Bitmap page = TestPhotos.read(app, Uri.parse(item.getUri()));
        // The saved page keeps the 16:9 of the crop, within a pixel.
        assertEquals(page.getWidth() * 9 / 16f, page.getHeight(), 1f);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        BordersCoverPageActivity editor = openEditor(0);
        tap(editor.findViewById(R.id.back));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No must close the dialog and keep the editor open.
        tap(dialog.findViewById(R.id.no));
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        // The second attempt goes through onBackPressed. Yes is then tapped on the dialog
        // reference taken after the first press, and that must finish the editor.
        editor.onBackPressed();
        idle(100);
        tap(dialog.findViewById(R.id.yes));
        assertTrue(editor.isFinishing());
    }
}
