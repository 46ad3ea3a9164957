/*
 * Exercises ShareActivity and SetProfileActivity as they are opened after a picture is saved. It
 * checks the intent each share button starts and the toast when a target package is missing. It
 * also checks the home button, the ad placeholder and how it depends on connectivity, and a delete
 * that needs the user's consent. Target apps are faked by installing a package with a launcher
 * activity in the shadow package manager. tap clicks a view, idles the main looper 400 ms so its
 * bounce ends, then pops the next started activity, so each assertion sees only the start that
 * click caused.
 */
package com.ralrodor.profile.pic.all;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrodor.profile.pic.all.profilepicactivites.SetProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import model.MediaItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void shareButtonsStartTheirTargetsHomeGoesBackAndTheAdShows() throws Exception {
        Uri saved = TestPhotos.insert(app, "PROFILE PIC FOR ALL", "effects_1coverpage.jpeg");
        install("com.facebook.katana");
        install("com.whatsapp");
        install("com.twitter.android");
        Activity share = open(ShareActivity.class, saved);

        ViewGroup placeholder = share.findViewById(R.id.popup_adplaceholder);
        waitFor(() -> placeholder.getChildCount() > 0);
        assertEquals("Sample ad", ((TextView) placeholder.findViewById(R.id.ad_headline)).getText().toString());
        // Opened with isFrom false, which the test expects to leave the delete button invisible.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.delete).getVisibility());

        // The button wraps its send intent in a chooser; chosen unwraps it so the target package
        // and stream can be checked.
        Intent facebook = chosen(tap(share, R.id.facebook));
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(saved, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("com.whatsapp", tap(share, R.id.whatsapp).getPackage());
        Intent twitter = tap(share, R.id.twitter);
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        // No package was installed for this button, so nothing starts and a toast names the
        // missing app.
        assertNull(tap(share, R.id.instagram));
        assertEquals("Instagram is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        Intent more = chosen(tap(share, R.id.more));
        // The more button sets no package, leaving any app free to take the stream.
        assertNull(more.getPackage());
        assertEquals(saved, more.getParcelableExtra(Intent.EXTRA_STREAM));

        assertHome(share);
    }

    @Test
    public void setProfileButtonsStartTheirTargetsHomeGoesBackAndTheAdShowsOnlyOnline() throws Exception {
        Uri saved = TestPhotos.insert(app, "PROFILE PIC FOR ALL", "effects_1profile.jpeg");
        install("com.whatsapp");
        install("com.facebook.katana");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the online half at the end.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity profile = open(SetProfileActivity.class, saved);
        // With no active network, the ad container is expected to be GONE.
        assertEquals(View.GONE, profile.findViewById(R.id.ad_relative).getVisibility());

        Intent whatsapp = chosen(tap(profile, R.id.whatsapp));
        assertEquals(Intent.ACTION_ATTACH_DATA, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(saved, whatsapp.getData());

        // Facebook opens first, then the chooser sends it the picture (the latest start comes first).
        Intent facebook = chosen(tap(profile, R.id.facebook));
        // The second pop is the launch intent, aimed at the Main activity that install registered.
        Intent launch = shadowOf(profile).getNextStartedActivity();
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.katana.Main"), launch.getComponent());
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(saved, facebook.getParcelableExtra(Intent.EXTRA_STREAM));

        // Not installed, so the same toast pattern as on the share screen applies.
        assertNull(tap(profile, R.id.hike));
        assertEquals("Hike is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

        assertHome(profile);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ViewGroup placeholder = open(SetProfileActivity.class, saved).findViewById(R.id.popup_adplaceholder);
        waitFor(() -> placeholder.getChildCount() > 0);
        assertEquals("Sample ad", ((TextView) placeholder.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void deleteWaitsForTheUsersConsentAndNoKeepsThePicture() {
        ConsentingProvider provider = Robolectric.setupContentProvider(ConsentingProvider.class, "media");
        MediaItem first = item(11);
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(first);
        items.add(item(12));
        // isFrom true with a list and position 0 is the mode in which the delete button is used.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("media_object", first)
                .putParcelableArrayListExtra("media_object_paths", items).putExtra("isFrom", true).putExtra("position", 0);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        tap(share, R.id.delete);
        // Choosing no must dismiss the dialog without a single delete call.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, provider.deleted);

        tap(share, R.id.delete);
        // Yes calls delete; the provider's first call throws RecoverableSecurityException, and the
        // screen must then start the consent intent sender with request code 40045 while staying
        // open.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertEquals(40045, shadowOf(share).getLastIntentSenderRequest().requestCode);
        assertFalse(share.isFinishing());

        // Simulates the user allowing; the repeated delete now succeeds, and the 200 ms idle lets
        // the screen finish and return the removed item in "deleted_list".
        share.onActivityResult(40045, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, provider.deleted);
        assertTrue(share.isFinishing());
        ArrayList<MediaItem> deleted = shadowOf(share).getResultIntent().getParcelableArrayListExtra("deleted_list");
        assertEquals(Long.valueOf(11), deleted.get(0).getId());
    }

    /**
     * A media provider that, like Android 10 and later for a picture the app no longer owns,
     * asks the user once before it deletes.
     */
    public static class ConsentingProvider extends ContentProvider {
        /**
         * Count of deletes that went through, read directly by the test.
         */
        int deleted;
        /**
         * False until the first delete; that call throws for consent and later calls are counted.
         */
        private boolean asked;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (!asked) {
                asked = true;
                // An immutable PendingIntent over an empty intent is enough to build the
                // RemoteAction the exception carries.
                PendingIntent consent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException(), "not owned",
                        new RemoteAction(Icon.createWithResource("android", android.R.drawable.ic_delete), "Allow", "Allow", consent));
            }
            deleted++;
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Builds an item whose URI ends in its id under the "media" authority, with no name set.
     */
    private static MediaItem item(long id) {
        MediaItem item = new MediaItem();
        item.setUri("content://media/external/images/media/" + id);
        item.setId(id);
        return item;
    }

    /**
     * Opens the screen as the editors do after saving a picture.
     */
    private Activity open(Class<? extends Activity> screen, Uri saved) {
        MediaItem item = new MediaItem();
        item.setUri(saved.toString());
        // isFrom false and no list: the plain after-save mode.
        Intent intent = new Intent(app, screen).putExtra("media_object", item).putExtra("isFrom", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void assertHome(Activity screen) {
        Intent home = tap(screen, R.id.home);
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP plus SINGLE_TOP, so an existing launcher is brought
        // back instead of a new one being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(screen.isFinishing());
    }

    /**
     * Installs the package with a Main activity filtered for MAIN and LAUNCHER, so a lookup of the
     * package's launch activity finds it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the started intent is a chooser, then returns the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Taps a button, lets its bounce start the action and returns the screen it opened, if any.
     */
    private static Intent tap(Activity screen, int id) {
        tap(screen.findViewById(id));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void tap(View view) {
        view.performClick();
        // 400 ms covers the button's bounce, after which its action runs.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
