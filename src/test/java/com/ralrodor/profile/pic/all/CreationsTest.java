/*
 * Robolectric tests of the saved-pictures screen. Each test inserts images into MediaStore with
 * TestPhotos, then opens CreationDisplay and waits until both tabs have finished loading. It then
 * checks tab contents, the selected tab, the banner, and a tap-and-delete round trip through
 * SetProfileActivity and ShareActivity. Native graphics mode lets pictures really decode and draw.
 */
package com.ralrodor.profile.pic.all;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralrodor.profile.pic.all.profilepicactivites.SetProfileActivity;
import com.ralrodor.profile.pic.all.stickers.CreationDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.gallery.CoverPagesFragment;
import app.gallery.ProfilesFragment;
import model.MediaItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {

    /**
     * Only pictures in this folder are expected in the tabs.
     */
    private static final String FOLDER = "PROFILE PIC FOR ALL";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsListTheSavedPicturesOpenTheRightTabAndShowTheBanner() throws Exception {
        // These inserts give the cover tab two pictures and the profile tab none. notes.jpeg is
        // expected in neither tab, and effects_3profile.jpeg is in another folder.
        TestPhotos.insert(app, FOLDER, "effects_1coverpage.jpeg");
        TestPhotos.insert(app, FOLDER, "effects_2coverpage.jpeg");
        TestPhotos.insert(app, FOLDER, "notes.jpeg");
        TestPhotos.insert(app, "Camera", "effects_3profile.jpeg");

        // No profile picture yet: the cover tab opens, the profile tab says so, and no banner
        // shows without consent.
        CreationDisplay covers = open();
        // With no profile picture, page 1, the cover tab, is selected.
        assertEquals(1, ((ViewPager) covers.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, list(covers, CoverPagesFragment.class).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab(covers, ProfilesFragment.class).findViewById(R.id.nocreations).getVisibility());
        // The banner stays hidden until consent is gathered.
        assertEquals(View.GONE, covers.findViewById(R.id.ad_view_container).getVisibility());

        TestPhotos.insert(app, FOLDER, "effects_4profile.jpeg");
        TestPhotos.insert(app, FOLDER, "effects_5profile.jpeg");
        // An ad size is set before consent, so that the next screen opened can build its banner.
        ProfilePicMakerApplication.getInstance().getAdsManager().setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(app, 360));
        // Consent is gathered through the open screen, and idle() below delivers its callbacks.
        ProfilePicMakerApplication.getInstance().getConsentManager().gatherConsent(covers, error -> { });
        idle();

        // A new screen is opened because the first was built before these pictures and before
        // consent.
        CreationDisplay both = open();
        // Now that profile pictures exist, page 0, the profile tab, opens first.
        assertEquals(0, ((ViewPager) both.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, list(both, ProfilesFragment.class).getAdapter().getItemCount());
        assertEquals(2, list(both, CoverPagesFragment.class).getAdapter().getItemCount());
        FrameLayout banner = both.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner container's first child must be the AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void tapsOpenTheirScreensAndDeletedPicturesLeaveTheTabs() throws Exception {
        TestPhotos.insert(app, FOLDER, "effects_1profile.jpeg");
        TestPhotos.insert(app, FOLDER, "effects_2profile.jpeg");
        TestPhotos.insert(app, FOLDER, "effects_3coverpage.jpeg");
        TestPhotos.insert(app, FOLDER, "effects_4coverpage.jpeg");
        CreationDisplay creations = open();

        // Four pictures go in and each call deletes one. That leaves two rows in MediaStore and
        // one picture per tab.
        tapAndDelete(creations, ProfilesFragment.class, SetProfileActivity.class);
        tapAndDelete(creations, CoverPagesFragment.class, ShareActivity.class);
        assertEquals(2, count());
        assertEquals(1, list(creations, ProfilesFragment.class).getAdapter().getItemCount());
        assertEquals(1, list(creations, CoverPagesFragment.class).getAdapter().getItemCount());
    }

    /**
     * Taps the second picture of a tab, deletes it on the screen that opens and hands the result
     * back. Intents are parcelled on their way, as between processes on a device.
     */
    private void tapAndDelete(CreationDisplay creations, Class<? extends Fragment> tab, Class<? extends Activity> screen) {
        RecyclerView list = list(creations, tab);
        // Glide fades the first picture in with a view animation, which would replace the tap's.
        ImageView image = list.getChildAt(1).findViewById(R.id.img);
        // The test waits until Glide has set a drawable, then idles so the load finishes before
        // the tap.
        waitFor(() -> image.getDrawable() != null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        image.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Peeking leaves the started intent in place. It is reused at the end to deliver the
        // result.
        Intent started = shadowOf(creations).peekNextStartedActivityForResult().intent;
        Intent intent = parcelled(started);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen gets the tapped index 1, the isFrom flag, the tab's full list of two items
        // and the tapped item itself.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertTrue(intent.getBooleanExtra("isFrom", false));
        assertEquals(2, intent.<MediaItem>getParcelableArrayListExtra("media_object_paths").size());
        MediaItem item = intent.getParcelableExtra("media_object");

        // The screen is built from the parcelled intent, so it reads its extras as it would after
        // crossing processes.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Tapping delete opens a confirmation dialog, and its yes button performs the delete.
        View yes = ShadowDialog.getLatestDialog().findViewById(R.id.yes);
        yes.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Intent result = parcelled(shadowOf(activity).getResultIntent());
        ArrayList<MediaItem> deleted = result.getParcelableArrayListExtra("deleted_list");
        // The deleted item must keep the id it had when passed in, even after both the request and
        // the result were parcelled.
        assertEquals(item.getId(), deleted.get(0).getId());

        // The original started intent is passed back so the result matches CreationDisplay's
        // request.
        shadowOf(creations).receiveResult(started, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound before reading. Otherwise reading would start after the written
        // data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private int count() {
        // All images in MediaStore are counted, so the count shows the deletes removed real rows.
        try (Cursor cursor = app.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private CreationDisplay open() {
        // The wait ends only when both lists exist and both progress bars are GONE, meaning
        // loading has finished. The extra idle lets pending posts run.
        CreationDisplay creations = Robolectric.buildActivity(CreationDisplay.class).setup().get();
        waitFor(() -> list(creations, ProfilesFragment.class) != null && list(creations, CoverPagesFragment.class) != null
                && tab(creations, ProfilesFragment.class).findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && tab(creations, CoverPagesFragment.class).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return creations;
    }

    private static View tab(CreationDisplay creations, Class<? extends Fragment> type) {
        // The first fragment of the requested type wins, and null is returned when there is none.
        for (Fragment fragment : creations.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static RecyclerView list(CreationDisplay creations, Class<? extends Fragment> type) {
        View tab = tab(creations, type);
        // A missing tab gives null rather than throwing, which lets waitFor poll before the tabs
        // exist.
        return tab == null ? null : tab.findViewById(R.id.videos);
    }

    private static void idle() {
        // Only tasks already due on the main looper are run. Delayed posts need the timed idles
        // used elsewhere.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
