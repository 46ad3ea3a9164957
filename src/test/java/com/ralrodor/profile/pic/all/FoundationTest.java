/*
 * Checks three building blocks under Robolectric, each test setting up its own state. The first is
 * that a MediaItem keeps its URI and id through a Parcel round trip. The second is that
 * BackgroundTasks runs doInBackground on another thread and calls onPostExecute back on the test's
 * own thread. The third is that NetworkUtils.isNetworkAvailable follows whatever active network
 * the shadowed ConnectivityManager reports.
 */
package com.ralrodor.profile.pic.all;

import static com.ralrodor.profile.pic.all.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void mediaItemSurvivesParcelWithUriAsPath() {
        MediaItem item = new MediaItem();
        item.setUri("content://media/external/images/media/7");
        item.setId(7L);
        item.setName("7.jpg");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Reading has to start where writing started; without rewinding to zero, createFromParcel
        // would begin after the written data.
        parcel.setDataPosition(0);
        MediaItem copy = MediaItem.CREATOR.createFromParcel(parcel);
        // Only setUri was called on the original, yet getPath on the copy must return that same
        // string, so the round trip has to carry the URI into the path.
        assertEquals("content://media/external/images/media/7", copy.getPath());
        assertEquals(Long.valueOf(7), copy.getId());
    }

    @Test
    public void backgroundTaskRunsOffMainAndDeliversOnMain() throws Exception {
        // Under Robolectric the test body runs on the main thread, so this is the thread
        // onPostExecute is required to use and doInBackground is required to avoid.
        Thread main = Thread.currentThread();
        // Single-slot arrays let the anonymous task hand values back, since it can only capture
        // effectively final locals.
        Thread[] threads = new Thread[2];
        String[] delivered = new String[1];
        CountDownLatch worked = new CountDownLatch(1);
        BackgroundTasks.execute(new BackgroundTasks.Task<String>() {
            @Override
            public String doInBackground() {
                threads[0] = Thread.currentThread();
                worked.countDown();
                return "done";
            }

            @Override
            public void onPostExecute(String result) {
                threads[1] = Thread.currentThread();
                delivered[0] = result;
            }
        });
        // The latch proves the background step ran within five seconds; the result is delivered
        // afterwards, so it is polled for separately through waitFor before the threads are
        // compared.
        assertTrue(worked.await(5, TimeUnit.SECONDS));
        waitFor(() -> delivered[0] != null);
        assertNotSame(main, threads[0]);
        assertSame(main, threads[1]);
        assertEquals("done", delivered[0]);
    }

    @Test
    public void networkFollowsConnectivity() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the helper return true; setting the active network to
        // null right after must flip it to false with the same context.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
    }
}
