/*
 * Shows a two-column grid of saved profile images read from the device media store, and opens the
 * set-profile screen when one is tapped. onCreateView binds the views, reads the display metrics
 * and starts loadProfiles. That runs queryProfiles on an IO thread to refill the shared items
 * list, then on the main thread attaches a new ProfileAdapter or shows the empty-state layout. A
 * tap plays the shared bounce animation, and its OpenSetProfileListener starts SetProfileActivity
 * with request code 12345. onActivityResult then removes the ids in the returned "deleted_list"
 * from items and the grid.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.SortPreferences;
import com.ralrodor.profile.pic.all.StorageDirs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import model.MediaItem;
import com.bumptech.glide.Glide;
import io.reactivex.Observable;

public class ProfilesFragment extends Fragment {

    /**
     * Read by OpenSetProfileListener for the tapped item and the full list. It is written by
     * queryProfiles on the IO thread, then reversed, read and trimmed on the main thread.
     */
    final ArrayList<MediaItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Animation animation;
    /**
     * Screen metrics taken in onCreateView, used by the adapter to size each cell.
     */
    private DisplayMetrics displayMetrics;
    private ProfileAdapter adapter;
    private RelativeLayout noCreations;

    /**
     * Held weakly for the background query; a cleared reference makes queryProfiles throw inside
     * its own try, leaving items empty.
     */
    private WeakReference<Context> contextRef;

    /**
     * For each deleted entry, finds the first item with the same id, removes it and notifies the
     * adapter; ids not in the list are ignored. notifyItemRangeChanged rebinds rows from the
     * removed index on, so their click listeners capture the shifted positions. For example, with
     * items A, B, C, D and B deleted, C moves to index 1 and its rebound listener opens index 1
     * instead of 2. Exceptions are caught and printed.
     */
    private void removeDeleted(Intent data) {

        try {

            ArrayList<MediaItem> deletedList = data.getParcelableArrayListExtra("deleted_list");

            if (deletedList != null) {

                if (deletedList.size() > 0) {

                    for (int i = 0; i < deletedList.size(); i++) {
                        long id = deletedList.get(i).getId();

                        int pos = -1;
                        for (int k = 0; k < items.size(); k++) {
                            if (items.get(k).getId() == id) {
                                pos = k;
                                break;
                            }
                        }

                        if (pos > -1) {
                            items.remove(pos);
                            adapter.notifyItemRemoved(pos);
                            adapter.notifyItemRangeChanged(pos, items.size());
                        }
                    }

                    if (items.size() == 0) {

                        noCreations.setVisibility(View.VISIBLE);
                    }

                    deletedList.clear();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Acts only on the set-profile screen's request code 12345 with RESULT_OK and non-null extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12345) {

            if (resultCode == Activity.RESULT_OK) {

                if (data.getExtras() != null) {

                    // Deferred 250 ms on the main looper, so the item-count check just below runs
                    // first, on the count before removal; removeDeleted shows the empty layout
                    // itself if the list empties.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {

                        removeDeleted(data);
                    }, 250);

                    if (adapter.getItemCount() == 0) {

                        noCreations.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Reads the fragment's items directly, so every change to that list needs a matching notify
     * call here.
     */
    class ProfileAdapter extends RecyclerView.Adapter<ProfileHolder> {

        // Outer fragment, used by the click animation listener
        final ProfilesFragment fragment = ProfilesFragment.this;

        @Override
        public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Cells are square and half the screen width: a 1080-pixel-wide screen gives 540 by
            // 540, since columnWidth * 200 / 200 equals columnWidth.
            final int columnWidth = displayMetrics.widthPixels / 2;
            final int itemHeight = columnWidth * 200 / 200;

            View view = inflater.inflate(R.layout.horizonta_bg_view, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, itemHeight));
            return new ProfileHolder(view);
        }

        /**
         * The Animation object is shared across rows, so setting the listener replaces the one
         * from an earlier tap. When the animation ends, the listener for the last tapped position
         * opens the set-profile screen.
         */
        private void onImageClick(ProfileHolder holder, int position, View view) {

            holder.thumbnail.startAnimation(animation);
            animation.setAnimationListener(new OpenSetProfileListener(this, position));
        }

        @Override
        public void onBindViewHolder(ProfileHolder holder, @SuppressLint("RecyclerView") int position) {

            // Loads the item's content URI, showing a one-tenth-size preview first.
            Glide.with(getActivity()).load(Uri.parse(items.get(position).getUri())).thumbnail(0.1f).into(holder.thumbnail);

            // Captures the bind-time position, which the range rebinds in removeDeleted keep
            // accurate after removals.
            holder.thumbnail.setOnClickListener(v -> onImageClick(holder, position, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns the position as the id, so ids shift whenever an earlier item is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    static class ProfileHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;

        ProfileHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.img);
        }
    }

    /**
     * Cleared in onDestroyView so a query finishing after the view is gone does not update
     * released views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * A single empty emission that only triggers the map step; queryProfiles ignores its argument.
     */
    private static Observable<String> emptySource() {
        return Observable.just("");
    }

    /**
     * The query runs on the IO scheduler and the observer on the main thread. The emitted Boolean
     * is always false and serves only as a completion signal.
     */
    private void loadProfiles() {

        try {

            disposables.add(emptySource()
                    .map(k -> queryProfiles(k))
                    .subscribeOn(
                            // Configures source operations to happen on the IO scheduler
                            Schedulers.io()
                    )
                    .observeOn(
                            // Configures observer methods to be invoked on the MainThread scheduler
                            AndroidSchedulers.mainThread()
                    )
                    .subscribeWith(new DisposableObserver<Boolean>() {

                        @Override
                        public void onComplete() {
                        }

                        // Shows the progress bar as soon as the subscription starts.
                        @Override
                        protected void onStart() {
                            super.onStart();
                            try {
                                if (progressBar.getVisibility() == View.GONE) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {

                            try {

                                progressBar.setVisibility(View.GONE);

                                // The query returns newest date taken first, and this reverses it
                                // when SortPreferences.isReverseOrder() is true. Because
                                // queryProfiles clears and refills items on every load, the
                                // reversal never stacks.
                                if (SortPreferences.isReverseOrder()) {
                                    Collections.reverse(items);
                                }

                                if (items.size() > 0) {

                                    noCreations.setVisibility(View.GONE);
                                    // Each non-empty load installs a new adapter; this is the only
                                    // place the field is assigned.
                                    adapter = new ProfileAdapter();
                                    recyclerView.setAdapter(adapter);

                                } else {

                                    if (noCreations != null)
                                        noCreations.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        // Empty because queryProfiles catches its own exceptions, so query errors
                        // do not reach this callback.
                        @Override
                        public void onError(Throwable throwable) {

                        }
                    }));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Clears and refills items, always returning false. It queries images in either bucket name
     * spelling, sorted by date taken descending. It keeps rows whose display name contains
     * lower-case "profile": "my_profile_1.png" matches, "Profile.jpg" does not. Each kept row gets
     * a MediaItem with its content URI built from its id.
     */
    private Boolean queryProfiles(String s) {

        try {

            items.clear();
            String includeBuckets[] = new String[]{"Profile Pic For All", "PROFILE PIC FOR ALL"};
            ContentResolver contentResolver = contextRef.get().getContentResolver();
            Cursor images = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME,
                    },
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ",
                    includeBuckets,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC"
            );

            if (images != null) {
                try {
                    for (int i = 0; i < images.getCount(); i++) {

                        images.moveToPosition(i);
                        String displayName = images.getString(images.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        if (displayName != null && displayName.contains("profile")) {
                            long id = images.getLong(images.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setUri(uri.toString());
                            mediaItem.setName(displayName);
                            mediaItem.setId(id);
                            items.add(mediaItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the loop even if reading a row failed, because the inner catch ends
                // before it.
                images.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.creation_display, container, false);

        // Creates the "Profile Pic For All" folder under the storage path when it does not exist
        // yet.
        File mediaStorageDir = new File(StorageDirs.getStoragePath(getActivity()).toString() + "/" + "Profile Pic For All");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        noCreations = v.findViewById(R.id.nocreations);
        progressBar = v.findViewById(R.id.progress_bar);
        displayMetrics = getResources().getDisplayMetrics();
        // Taken before loadProfiles so the background query can reach a content resolver.
        contextRef = new WeakReference<>(getActivity());
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_animation_item);
        recyclerView = v.findViewById(R.id.videos);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        try {
            // Called last, once every view and field the observer and adapter use has been
            // assigned.
            loadProfiles();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the pending load but leaves the container usable when a new view is
        // created.
        disposables.clear();
    }
}
