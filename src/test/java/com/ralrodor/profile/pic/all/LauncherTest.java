/*
 * Starts LauncherActivity as the manifest would, then follows each card, link button and back
 * press to the screen it opens, building those screens to see that they start. Permission prompts
 * are answered by popping the started REQUEST_PERMISSIONS intent and delivering a matching result
 * to the activity. Timing runs on the main looper's clock: launch idles 600 ms for startup work,
 * and tap idles 300 ms so a press animation ends before its action is checked. Tests that need
 * promo data start FrameServer; it is stopped after every test. AdStorage.saved is reset before
 * each test so a previous download cannot satisfy a wait.
 */
package com.ralrodor.profile.pic.all;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.coverpageactivites.BordersCategoryActivityForCoverPage;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;
import com.ralrodor.profile.pic.all.exitpage.AdStorage;
import com.ralrodor.profile.pic.all.exitpage.ExitActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersCategoryActivityForProfilePic;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersForProfileDownloadActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.ShapesProfilePicActivity;
import com.ralrodor.profile.pic.all.stickers.CreationDisplay;
import com.smarteist.autoimageslider.SliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import server.FrameServer;

/**
 * The home screen as the manifest starts it, and every screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The only permission every prompt here is expected to ask for.
     */
    private static final String STORAGE = Manifest.permission.READ_MEDIA_IMAGES;
    /**
     * Extra keys of the platform's permission request intent, for the asked names and their grant
     * results; answerPermissionDialog reuses them to build the reply.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static flag shared across tests; without the reset, a save done by an earlier test would
        // make waitFor on it pass at once.
        AdStorage.saved = false;
    }

    @After
    public void tearDown() {
        // Runs after every test so the next one starts without a server still running.
        FrameServer.stop();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // 600 ms lets the launcher's delayed startup run; by then the blocker layout is expected
        // to be gone.
        idle(600);
        return launcher;
    }

    /** Taps a view and lets its press animation end. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    /** The user answers the system's permission dialog, the next screen the activity started. */
    private void answerPermissionDialog(Activity activity, boolean allow) {
        // Fails the test unless the next started screen is a permission request for exactly the
        // storage permission.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        String[] asked = dialog.getStringArrayExtra(NAMES);
        assertArrayEquals(new String[]{STORAGE}, asked);
        // The grant is applied before the result is delivered, so any check of the permission
        // while the activity handles the answer sees it held.
        if (allow) shadowOf(app).grantPermissions(asked);
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Names and results are parallel arrays matched by index, one result for the one asked
        // name.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, asked).putExtra(RESULTS, new int[]{result}));
    }

    /**
     * Index of the first visible slider child, or -1 when none is visible.
     */
    private static int shownPage(SliderView slider) {
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsHomeAndPreloadsPromoOnceGranted() throws Exception {
        // Files under src/test/server supply the promo headline and images this test expects.
        FrameServer.start(new File("src/test/server"));
        // Only create is run first so the blocker layout can be seen while visible, before start
        // and resume.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).create();
        LauncherActivity launcher = controller.get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.blocker_layout).getVisibility());
        controller.start().postCreate(null).resume().visible();
        idle(600);
        assertEquals(View.GONE, launcher.findViewById(R.id.blocker_layout).getVisibility());
        assertEquals("Profile Pic For All", ((TextView) launcher.findViewById(R.id.main_title)).getText().toString());

        SliderView slider = launcher.findViewById(R.id.imageSlider);
        // Three pages; sampling at 3000 ms steps must read 0, 1, 2, 1, so after the last page the
        // slider moves back to 1 rather than jumping to 0.
        assertEquals(3, slider.getChildCount());
        int[] pages = new int[4];
        for (int i = 0; i < 4; i++) {
            pages[i] = shownPage(slider);
            idle(3000);
        }
        assertEquals("0121", "" + pages[0] + pages[1] + pages[2] + pages[3]);

        TextView headline = launcher.findViewById(R.id.ad_frame_layout).findViewById(R.id.ad_headline);
        assertEquals("Sample ad", headline.getText().toString());

        // Nothing is saved before storage is granted; granting must lead to 0.png and 1.png being
        // written under AdStorage.closePath.
        assertFalse(AdStorage.saved);
        answerPermissionDialog(launcher, true);
        waitFor(() -> AdStorage.saved);
        assertTrue(new File(AdStorage.closePath + "0.png").isFile() && new File(AdStorage.closePath + "1.png").isFile());

        // The screen as a person sees it, for README's start command.
        waitFor(() -> ((ImageView) slider.getChildAt(shownPage(slider)).findViewById(R.id.iv_auto_image_slider)).getDrawable() != null);
        // Draws the whole decor view and writes it as a PNG; mkdirs creates target/screenshots the
        // first time.
        Bitmap screen = TestPhotos.draw(launcher.getWindow().getDecorView());
        File png = new File("target/screenshots/launcher.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void profilePictureCardOpensHubWithPermissionHeld() {
        shadowOf(app).grantPermissions(STORAGE);
        LauncherActivity launcher = launch();
        launcher.findViewById(R.id.profilepicture).performClick();
        // Right after the click nothing has started yet, so the card waits for its press
        // animation; the 300 ms idle lets the start happen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        idle(300);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing "profile" extra fails this check as surely as a
        // wrong value.
        assertEquals(1, next.getIntExtra("profile", 0));
        // Building the hub from the exact intent the launcher started proves that intent can start
        // it.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void profilePictureCardOpensHubOnceGrantAsked() {
        LauncherActivity launcher = launch();
        // Without the grant the launcher asks at startup; denying leaves the card to ask again
        // when tapped, and allowing that second prompt opens the hub.
        answerPermissionDialog(launcher, false);
        tap(launcher, R.id.profilepicture);
        answerPermissionDialog(launcher, true);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("profile", 0));
    }

    @Test
    public void hubOpensFramesBordersAndShapesForAPickedPhoto() throws Exception {
        Uri photo = TestPhotos.insert(app, "Camera", "me.jpg");
        shadowOf(app).grantPermissions(STORAGE);
        LauncherActivity launcher = launch();
        tap(launcher, R.id.profilepicture);
        // The hub is built from the launcher's real intent so it gets the same extras.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();

        hub.findViewById(R.id.tools_frames).performClick();
        Intent frames = shadowOf(hub).getNextStartedActivity();
        assertEquals(BordersCategoryActivityForProfilePic.class.getName(), frames.getComponent().getClassName());
        // Each target screen is only set up, to show it starts with the intent the hub built.
        Robolectric.buildActivity(BordersCategoryActivityForProfilePic.class, frames).setup();

        hub.findViewById(R.id.tools_borders).performClick();
        Intent borders = shadowOf(hub).getNextStartedActivity();
        assertEquals(BordersForProfileDownloadActivity.class.getName(), borders.getComponent().getClassName());
        assertTrue(borders.hasExtra("bordertype"));
        Robolectric.buildActivity(BordersForProfileDownloadActivity.class, borders).setup();

        hub.findViewById(R.id.tools_shapes).performClick();
        // Shapes needs a photo first, so the hub starts the gallery for a result with "from" set
        // to main_activity.
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("main_activity", pick.intent.getStringExtra("from"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.grid_relative).performClick();
        assertTrue(gallery.isFinishing());
        // Hands the gallery's result back to the hub as the system would; the hub then starts the
        // shapes screen carrying the picked URI as "img_uri".
        shadowOf(hub).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent shapes = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShapesProfilePicActivity.class.getName(), shapes.getComponent().getClassName());
        assertEquals(photo.toString(), shapes.getStringExtra("img_uri"));
        Robolectric.buildActivity(ShapesProfilePicActivity.class, shapes).setup();

        hub.findViewById(R.id.tools_back).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void coverPhotoAndCreationsCardsOpenTheirScreens() {
        shadowOf(app).grantPermissions(STORAGE);
        LauncherActivity launcher = launch();
        tap(launcher, R.id.coverphoto);
        Intent cover = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BordersCategoryActivityForCoverPage.class.getName(), cover.getComponent().getClassName());
        Robolectric.buildActivity(BordersCategoryActivityForCoverPage.class, cover).setup();

        tap(launcher, R.id.creations);
        Intent creations = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CreationDisplay.class.getName(), creations.getComponent().getClassName());
        Robolectric.buildActivity(CreationDisplay.class, creations).setup();
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        LauncherActivity launcher = launch();
        // Startup may already have recorded starts such as the permission request; clearing them
        // means each pop below belongs to the button just tapped.
        shadowOf(launcher).clearNextStartedActivities();
        int[] buttons = {R.id.rateus, R.id.photocollage, R.id.editphoto, R.id.more};
        // Expected links pair with the buttons by index; the last one comes from the moreapps
        // string resource.
        String[] links = {
                "https://play.google.com/store/apps/details?id=com.ralrodor.profile.pic.all",
                "https://play.google.com/store/apps/details?id=com.ralrodor.photo.collage.grid.pic.maker",
                "https://play.google.com/store/apps/details?id=com.ralrodor.newyear.fireworks",
                launcher.getString(R.string.moreapps)};
        for (int i = 0; i < buttons.length; i++) {
            tap(launcher, buttons[i]);
            Intent view = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    private ExitActivity openExit(LauncherActivity launcher) {
        // peek leaves the request recorded so returnToLauncher can pop it later; the exit screen
        // must be started for result with request code 40.
        launcher.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(launcher).peekNextStartedActivityForResult();
        assertEquals(40, exit.requestCode);
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
    }

    private void returnToLauncher(LauncherActivity launcher, ExitActivity exit) {
        // Pops the request left by openExit and delivers the exit screen's code and intent to the
        // launcher.
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(started, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
    }

    @Test
    public void backShowsPromotedAppsThenExitClosesOrRateUsStays() throws Exception {
        FrameServer.start(new File("src/test/server"));
        shadowOf(app).grantPermissions(STORAGE);
        LauncherActivity launcher = launch();
        // Waits for the promo data to be stored; backWithoutPromoDataClosesAtOnce shows the exit
        // screen only stays open when that data exists.
        waitFor(() -> AdStorage.saved);

        ExitActivity exit = openExit(launcher);
        assertFalse(exit.isFinishing());
        int[] icons = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3};
        int[] titles = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3};
        // Two promoted apps are expected; the third slot must have an empty title and no icon,
        // which i < 2 encodes.
        String[] names = {"Photo Collage", "New Year Fireworks", ""};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) exit.findViewById(titles[i])).getText().toString());
            assertEquals(i < 2, ((ImageView) exit.findViewById(icons[i])).getDrawable() != null);
        }
        exit.findViewById(R.id.app_image_2).performClick();
        Intent link = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralrodor.newyear.fireworks", link.getDataString());

        // Rate us finishes the exit screen yet the launcher stays; the second pass shows Exit
        // returning RESULT_OK and the launcher then finishing too.
        exit.findViewById(R.id.rate_us).performClick();
        assertTrue(exit.isFinishing());
        returnToLauncher(launcher, exit);
        assertFalse(launcher.isFinishing());

        exit = openExit(launcher);
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        returnToLauncher(launcher, exit);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void backWithoutPromoDataClosesAtOnce() {
        // No server and no grant here, so no promo data: the exit screen finishes at once with
        // RESULT_OK and the launcher closes.
        LauncherActivity launcher = launch();
        ExitActivity exit = openExit(launcher);
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        returnToLauncher(launcher, exit);
        assertTrue(launcher.isFinishing());
    }
}
