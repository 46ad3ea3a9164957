/*
 * Drives the profile-frames screens in the order the app chains them: main screen, category list,
 * frame grid, gallery picker, crop screen and frames editor. Robolectric records started intents
 * instead of launching them, so each helper builds the next screen from the intent the previous
 * one recorded. ProfileFramesEditorTest reuses these static helpers. settle pumps the main looper
 * between short real sleeps, so results from background threads can arrive. The tests here cover
 * category titles and the banner, the grid's mix of frame and ad rows, offline behaviour, and
 * downloads from a local FrameServer that is stopped after each test.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralrodor.profile.pic.all.MainActivity;
import com.ralrodor.profile.pic.all.ProfilePicMakerApplication;
import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.StorageDirs;
import com.ralrodor.profile.pic.all.TestPhotos;
import com.ralrodor.profile.pic.all.crop.CropImage;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.FrameServer;

/**
 * The profile-frames flow from the main screen's frames control: categories, a category's frame
 * grid, downloads from it, and a local frame through the picker and the crop into the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFramesFlowTest {

    /**
     * The test photo's colour, far from blue and from any grey, so near can tell it apart from a
     * replaced photo or an effect result.
     */
    static final int PHOTO = Color.rgb(200, 80, 40);

    @After
    public void stopServer() {
        FrameServer.stop();
    }

    // ---- the screens as the program joins them ----

    static BordersCategoryActivityForProfilePic openCategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the frames control only records an intent; the category screen is built from it
        // on the next line.
        main.findViewById(R.id.tools_frames).performClick();
        return Robolectric.buildActivity(BordersCategoryActivityForProfilePic.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static Intent tapCategory(BordersCategoryActivityForProfilePic categories, int index) throws Exception {
        cell(categories, R.id.oneframe, index).itemView.findViewById(R.id.projector_frame_iv).performClick();
        settle();
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // intent can be read only once.
        return shadowOf(categories).getNextStartedActivity();
    }

    static BorderFramesForProfilePicsDownloadActivity openGrid(int category) throws Exception {
        Intent grid = tapCategory(openCategories(), category);
        return Robolectric.buildActivity(BorderFramesForProfilePicsDownloadActivity.class, grid).setup().get();
    }

    static void tapGridFrame(BorderFramesForProfilePicsDownloadActivity grid, int position) throws Exception {
        cell(grid, R.id.oneframe, position).itemView.findViewById(R.id.iv).performClick();
        settle();
    }

    /** Answers the picker the caller started with the newest photo, as a user picks it. */
    static Intent pickPhoto(Activity caller) throws Exception {
        // Removes the pending picker request; its intent both builds the gallery and is passed
        // back with the result so the caller can match the request.
        Intent picker = shadowOf(caller).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, picker).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.gridGallery);
        // Gallery photos load asynchronously, so the grid is polled until its first cell exists.
        await(() -> photos.getChildCount() > 0);
        // Clicking the first cell's inner layout picks that photo and sets the gallery's result,
        // which is read on the next line.
        photos.getChildAt(0).findViewById(R.id.grid_relative).performClick();
        shadowOf(caller).receiveResult(picker, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The picker intent is returned so tests can read the extras the caller put on it.
        return picker;
    }

    /** Crops with the crop screen's Done and waits for its background save to go on. */
    static CropImage crop(Intent cropIntent) throws Exception {
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        await(crop::isFinishing);
        return crop;
    }

    /** Local frame at position → picker → crop → frames editor. */
    static BordersFramesProfilePicEditActivity openEditor(BorderFramesForProfilePicsDownloadActivity grid, int position) throws Exception {
        tapGridFrame(grid, position);
        pickPhoto(grid);
        // The grid starts the crop screen as a plain activity once the picker result arrives, and
        // the crop screen starts the editor the same way.
        CropImage crop = crop(shadowOf(grid).getNextStartedActivity());
        BordersFramesProfilePicEditActivity editor = Robolectric.buildActivity(BordersFramesProfilePicEditActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
        settle();
        return editor;
    }

    // ---- helpers ----

    static RecyclerView.ViewHolder cell(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // Scrolling and settling lay out and bind the position; without them
        // findViewHolderForAdapterPosition returns null for off-screen rows.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    static void settle() throws InterruptedException {
        // Twenty rounds of a 10 ms real sleep and a 50 ms looper advance: about 200 ms of wall
        // time for background threads to post, and 1 s of looper time so delayed main-thread tasks
        // up to that long run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Waits on the condition first, then settles so that work posted as the condition became
        // true also runs.
        waitFor(done);
        settle();
    }

    static void awaitDownload() throws InterruptedException {
        // The latest dialog must be the progress dialog the download just opened, so this is
        // called right after the tap that starts it.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; coming back online needs a saved NetworkInfo, as
        // the offline grid test keeps one.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static File frameFolder() {
        // Pre-seeded and downloaded frames are stored here as design_<n>.png.
        return new File(StorageDirs.getStoragePath(RuntimeEnvironment.getApplication()), "Profile Pic For All/.designforprofilepic");
    }

    static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static boolean near(int color, int expected) {
        // Alpha is ignored, and each channel must be within 15: (198, 83, 41) is near PHOTO, (216,
        // 80, 40) is not.
        return Math.abs(Color.red(color) - Color.red(expected)) < 16 && Math.abs(Color.green(color) - Color.green(expected)) < 16
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 16;
    }

    static int visibility(RecyclerView.ViewHolder cell, int id) {
        return cell.itemView.findViewById(id).getVisibility();
    }

    // ---- jobs ----

    @Test
    public void tenCategoriesOpenTheirFrameGridsAndBannerShowsWhenAdsAllowedAndOnline() throws Exception {
        // Title resources in category order; index i must match the bordertype i checked below.
        int[] titles = {R.string.abstract_frames, R.string.birthday_frames, R.string.christmas_frames, R.string.creative_frames,
                R.string.farmer_frames, R.string.flower_frames, R.string.friends_frames, R.string.india_frames,
                R.string.love_frames, R.string.nature_frames};
        BordersCategoryActivityForProfilePic categories = openCategories();
        assertEquals(10, ((RecyclerView) categories.findViewById(R.id.oneframe)).getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            Intent intent = tapCategory(categories, i);
            assertEquals(i, intent.getIntExtra("bordertype", -1));
            Activity grid = Robolectric.buildActivity(BorderFramesForProfilePicsDownloadActivity.class, intent).setup().get();
            assertEquals(grid.getString(titles[i]), ((TextView) grid.findViewById(R.id.text)).getText().toString());
        }
        // No consent yet: no banner.
        assertEquals(View.GONE, categories.findViewById(R.id.ad_view_container).getVisibility());

        // As the launcher does: consent gathered and a banner size set.
        ProfilePicMakerApplication app = ProfilePicMakerApplication.getInstance();
        // The consent callback ignores errors, and a bare Robolectric activity hosts the consent
        // step.
        app.getConsentManager().gatherConsent(Robolectric.buildActivity(Activity.class).setup().get(), error -> { });
        app.getAdsManager().setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(app, 320));
        settle();
        // A new categories screen is opened once consent and banner size are set, and settle lets
        // the banner load before the check.
        ViewGroup banner = openCategories().findViewById(R.id.ad_view_container);
        settle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        goOffline();
        // Offline, a newly opened screen hides the banner again.
        banner = openCategories().findViewById(R.id.ad_view_container);
        settle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void gridListsBundledDownloadedRemoteAndAdsAndLocalFrameGoesThroughPickerAndCropToEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        frameFolder().mkdirs();
        Bitmap earlier = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        earlier.eraseColor(Color.BLUE);
        // design_9.png is a solid blue frame treated as already downloaded; the grid lists it
        // right after the four bundled frames, at position 4.
        try (FileOutputStream out = new FileOutputStream(new File(frameFolder(), "design_9.png"))) {
            earlier.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestPhotos.insert(context, "Camera", "me.jpg", 400, 300, PHOTO, 1000L);
        BorderFramesForProfilePicsDownloadActivity grid = openGrid(0);

        // 4 bundled, 1 downloaded, 15 to download, and ad rows at 6 and 15
        assertEquals(22, ((RecyclerView) grid.findViewById(R.id.oneframe)).getAdapter().getItemCount());
        for (int p = 0; p < 22; p++) {
            RecyclerView.ViewHolder cell = cell(grid, R.id.oneframe, p);
            // Rows 6 and 15 use view type 1, the ad rows; every other row is type 0, a frame.
            assertEquals("ad row at " + p, p == 6 || p == 15 ? 1 : 0, cell.getItemViewType());
            if (cell.getItemViewType() == 0) {
                // Positions 0 to 3 (bundled) and 4 (the saved design_9) have no download mark;
                // every remote frame has one.
                assertEquals("download mark at " + p, p < 5 ? View.GONE : View.VISIBLE, visibility(cell, R.id.downloadImage));
            } else {
                // Each ad row holds exactly one view in its placeholder.
                assertEquals(1, ((ViewGroup) cell.itemView.findViewById(R.id.popup_adplaceholder)).getChildCount());
            }
        }

        tapGridFrame(grid, 4);
        // A local frame opens the gallery first, and the picker intent names the grid with from =
        // profile_download.
        assertEquals("profile_download", pickPhoto(grid).getStringExtra("from"));
        Intent cropIntent = shadowOf(grid).getNextStartedActivity();
        // tell 4 with a 1:1 aspect makes the crop screen open the frames editor rather than return
        // a result.
        assertEquals(4, cropIntent.getIntExtra("tell", 0));
        assertEquals(1, cropIntent.getIntExtra("aspectX", 0));
        assertEquals(1, cropIntent.getIntExtra("aspectY", 0));
        CropImage crop = crop(cropIntent);
        Intent editorIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(4, editorIntent.getIntExtra("frame_position", -1));
        // boarders_category carries the grid's category, 0 here.
        assertEquals(0, editorIntent.getIntExtra("boarders_category", -1));
        BordersFramesProfilePicEditActivity editor = Robolectric.buildActivity(BordersFramesProfilePicEditActivity.class, editorIntent).setup().get();
        settle();
        // The blue corner pixel shows that position 4 resolved to the pre-seeded design_9.png.
        assertEquals(Color.BLUE, shown(editor.findViewById(R.id.border)).getPixel(0, 0));
        Bitmap photo = shown(editor.findViewById(R.id.main_image));
        assertTrue(near(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2), PHOTO));
    }

    @Test
    public void gridOpenedOfflineTakesItsAdRowsOnceOnlineAndKeepsSavedFramesLocal() throws Exception {
        frameFolder().mkdirs();
        for (String name : new String[]{"design_5.png", "design_6.png", "design_7.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(frameFolder(), name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Saved before going offline so the same network can be restored later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        goOffline();
        BorderFramesForProfilePicsDownloadActivity grid = openGrid(0);
        RecyclerView list = grid.findViewById(R.id.oneframe);
        // Offline the grid has no ad rows: 4 bundled, 3 saved and 13 remote frames make 20.
        assertEquals(20, list.getAdapter().getItemCount());

        shadowOf(manager).setActiveNetworkInfo(online);
        // A layout pass after coming back online lets the adapter add its two ad rows, giving 22.
        list.requestLayout();
        settle();
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals(1, cell(grid, R.id.oneframe, 6).getItemViewType());
        // The third saved frame now sits after the first ad row, still a local frame.
        assertEquals(View.GONE, visibility(cell(grid, R.id.oneframe, 7), R.id.downloadImage));
        // Position 8 is a remote frame again, so it shows the download mark.
        assertEquals(View.VISIBLE, visibility(cell(grid, R.id.oneframe, 8), R.id.downloadImage));
    }

    @Test
    public void downloadedFramesAreSavedInTheCategoryFolderAndShownAsLocalAndNew() throws Exception {
        FrameServer.start(new File("src/test/server"));
        BorderFramesForProfilePicsDownloadActivity grid = openGrid(0);

        tapGridFrame(grid, 4);
        // No frames are saved yet, so position 4 is the first remote frame and is saved as
        // design_5.png.
        awaitDownload();
        assertTrue(new File(frameFolder(), "design_5.png").isFile());
        RecyclerView.ViewHolder first = cell(grid, R.id.oneframe, 4);
        assertEquals(View.GONE, visibility(first, R.id.downloadImage));
        assertEquals(View.VISIBLE, visibility(first, R.id.cornerNew));

        tapGridFrame(grid, 5);
        awaitDownload();
        assertTrue(new File(frameFolder(), "design_6.png").isFile());
        // Only the latest download keeps the new mark; position 4 has lost it.
        assertEquals(View.GONE, visibility(cell(grid, R.id.oneframe, 4), R.id.cornerNew));
        RecyclerView.ViewHolder second = cell(grid, R.id.oneframe, 5);
        assertEquals(View.GONE, visibility(second, R.id.downloadImage));
        assertEquals(View.VISIBLE, visibility(second, R.id.cornerNew));

        // Tapping the new frame opens the picker and takes its mark away, also once rebound.
        tapGridFrame(grid, 5);
        assertEquals(GalleryActivity.class.getName(), shadowOf(grid).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(View.GONE, visibility(cell(grid, R.id.oneframe, 5), R.id.cornerNew));
        // Scrolling to the last row and back makes position 5 rebind from the adapter's data, so
        // the cleared mark must come from that data.
        cell(grid, R.id.oneframe, 21);
        assertEquals(View.GONE, visibility(cell(grid, R.id.oneframe, 5), R.id.cornerNew));

        // Server unreachable: the code's toast, nothing saved.
        FrameServer.stop();
        tapGridFrame(grid, 7);
        awaitDownload();
        assertEquals("Network disconnected,Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("design_5.png", "design_6.png"), Arrays.asList(sortedNames(frameFolder())));
        // A failed download leaves the grid open.
        assertFalse(grid.isFinishing());
    }

    private static String[] sortedNames(File folder) {
        // folder.list() returns null for a missing folder; the caller passes only a folder that
        // downloads have already written to.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }
}
