/*
 * Shows a two-pane picker over the device's MediaStore images: a vertical list of image folders
 * (buckets) and a two-column grid of the images in the chosen folder. Construction looks up the
 * views and starts an RxJava chain that queries the folders on an io thread, then, on the main
 * thread, stores them, fills the grid for the selected folder and installs the folder adapter.
 * Tapping a folder row reloads the grid with that bucket's images and redraws the old and new
 * highlighted rows. Tapping an image sets an activity result carrying that image's content URI
 * under "img_uri" and finishes the hosting activity. The scroll states of both lists can be saved
 * out and handed to a later construction so positions come back, and release() clears the pending
 * subscription.
 */
package gallery;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ralrodor.profile.pic.all.GridLayoutManager.GridLayoutManagerWrapper;
import com.ralrodor.profile.pic.all.GridLayoutManager.LinearLayoutManagerWrapper;
import com.ralrodor.profile.pic.all.MainActivity;
import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.coverpageactivites.BorderFramesForCoverPagesDownloadActivity;
import com.ralrodor.profile.pic.all.coverpageactivites.BordersCoverPageActivity;
import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BorderFramesForProfilePicsDownloadActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersForProfileDownloadActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersFramesProfilePicEditActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.ShapesProfilePicActivity;

import com.bumptech.glide.Glide;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import model.MediaItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * Construction both binds the views and starts the asynchronous folder load, so the root layout
 * must already contain the folder list, the grid and the empty-text view looked up in the
 * constructor.
 */
public class GalleryFoldersController {

    private final ConstraintLayout rootLayout;
    private final RecyclerView foldersRecycler;
    private final RecyclerView imageGrid;
    /**
     * Null until onNext delivers the query result; FolderAdapter holds this same list and its
     * click handler indexes it by adapter position.
     */
    private ArrayList<FolderInfo> folders;
    /**
     * URIs of the grid now shown; each loadFolderImages call builds a new list, and
     * returnSelectedImage reads it by adapter position, which lines up because the same instance
     * is handed to the ImageAdapter.
     */
    private ArrayList<Uri> selectedImages;
    /**
     * Row highlighted before the last tap, kept so that row can be rebound without the highlight.
     */
    private int previousFolder = -1;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TextView emptyText;
    /**
     * Applied to every new grid layout manager in loadFolderImages, so a saved grid position is
     * reapplied on each folder change, not only the first.
     */
    private Parcelable gridState;
    /**
     * Compared against fixed strings in returnSelectedImage to choose the activity class named in
     * the result intent.
     */
    private final String source;
    private Parcelable foldersState;
    /**
     * Index into folders of the highlighted row. It is taken from the constructor so a restored
     * selection survives, and it is reset to 0 once folders arrives if it is past the end.
     */
    private int selectedFolder;
    private final GalleryActivity activity;
    /**
     * Set true at the start of queryFolders, before the query runs; folder taps reload the grid
     * only once it is true.
     */
    private boolean foldersLoaded;


    /**
     * gridState and foldersState may be null, in which case no scroll position is restored;
     * selectionFolder restores the highlighted row.
     */
    public GalleryFoldersController(ConstraintLayout rootView, Parcelable gridState, Parcelable foldersState, int selectionFolder, GalleryActivity activity, String source) {
        rootLayout = rootView;
        foldersRecycler = rootLayout.findViewById(R.id.folders_recycler_view);
        emptyText = rootLayout.findViewById(R.id.textview_no_gallery_image);
        imageGrid = rootLayout.findViewById(R.id.gridGallery);
        this.gridState = gridState;
        this.source = source;
        this.foldersState = foldersState;
        this.selectedFolder = selectionFolder;
        this.activity = activity;

        // Returns at once; folders arrive later on the main thread, so both lists stay empty until
        // onComplete runs.
        setupFolders();
    }

    /**
     * Loads the grid for the folder at selectedFolder, which need not be index 0. A selection past
     * the end falls back to the first folder. With no folders the grid stays empty and the empty
     * text shows.
     */
    private void selectFirstFolder() {
        // For example, a restored selection of 5 with only 3 folders becomes 0.
        if (selectedFolder >= folders.size())
            selectedFolder = 0;
        // With no folders, null is passed, the query is skipped, the image list is empty and the
        // empty text is shown.
        if (foldersRecycler != null)
            loadFolderImages(folders.isEmpty() ? null : folders.get(selectedFolder).bucketId);
    }

    /**
     * Reads each image's id, bucket name and bucket id, newest first by DATE_TAKEN, and keeps one
     * FolderInfo per distinct bucket name whose cover is that bucket's newest image. Buckets are
     * told apart by display name, so two buckets sharing a name give one entry holding the first
     * one's bucket id. An exception is printed and the list built so far is returned.
     */
    private ArrayList<FolderInfo> queryFolders() {

        FolderInfo folderItem;
        ArrayList<FolderInfo> folderList = new ArrayList<>();
        try {
            foldersLoaded = true;
            Context context = rootLayout.getContext();
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.BUCKET_ID
                    },
                    null,
                    null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC "
            );
            // Names already turned into entries; add() returns false for a repeat, which is how
            // later, older rows are dropped.
            HashSet<String> folderName = new HashSet<>();
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    folderItem = new FolderInfo();
                    cursor.moveToPosition(i);
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    folderItem.setBucketName(bucketName);
                    int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    // Cover URI is the images collection URI with this row's _ID appended, the
                    // form Glide loads in FolderAdapter.
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    folderItem.setCoverUri(contentUri);
                    folderItem.bucketId = cursor.getString(bucketIdColumn);

                    // Only the newest image of each folder becomes its entry
                    if (folderName.add(bucketName)) {
                        folderList.add(folderItem);
                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folderList;
    }

    /**
     * Queries the _ID of each image whose BUCKET_ID equals the given id, newest first, turns each
     * into a content URI and rebuilds the grid with a fresh layout manager and adapter. A null id
     * skips the query and yields an empty grid. Exceptions are printed and leave the grid as it
     * stood.
     */
    private void loadFolderImages(String bucketId) {
        Cursor cursor = null;
        try {
            Context context = rootLayout.getContext();
            if (bucketId != null) {
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Images.Media._ID,
                        },
                        MediaStore.Images.Media.BUCKET_ID + "=?",
                        new String[]{bucketId},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC"
                );
            }

            // A new list each call, so an earlier ImageAdapter keeps its old list while the new
            // adapter gets this one.
            selectedImages = new ArrayList<>();

            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    long id = cursor.getLong(idColumn);
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    MediaItem item = new MediaItem();
                    item.setUri(uri.toString());
                    item.setId(id);
                    int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    selectedImages.add(contentUri);
                }
                cursor.close();
            }

            // Shown by default here; the check after the adapter is set hides the grid again when
            // the folder has no images.
            emptyText.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);

            // Two columns; cell size is fixed by ImageAdapter from the screen metrics rather than
            // by the span count.
            GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(activity, 2);

            imageGrid.setLayoutManager(layoutManager);

            // Restored before setAdapter so the layout manager scrolls to the saved position once
            // items are bound.
            if (gridState != null)
                Objects.requireNonNull(imageGrid.getLayoutManager()).onRestoreInstanceState(gridState);

            ImageAdapter imageAdapter = new ImageAdapter(rootLayout.getContext(), selectedImages);
            imageGrid.setAdapter(imageAdapter);

            // Turning off change animations means notifyItemChanged rebinds a row without the
            // crossfade the default animator would run.
            if (imageGrid.getItemAnimator() != null) {
                ((SimpleItemAnimator) imageGrid.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            if (selectedImages == null || selectedImages.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
                imageGrid.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The trigger string is ignored; the result of queryFolders is returned, and should it throw,
     * the empty list created first is returned instead.
     */
    private ArrayList<FolderInfo> loadFolders(String trigger) {
        ArrayList<FolderInfo> list = null;
        try {
            list = new ArrayList<>();
            list = queryFolders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // Single empty value that starts the folder query
    private static Observable<String> createTrigger() {
        return Observable.just("");
    }


    /**
     * onComplete() reads folders, which only onNext() assigns.
     */
    private void setupFolders() {
        try {
            // subscribeOn moves the map, and so the MediaStore query, onto an io thread; observeOn
            // delivers onNext and onComplete on the main thread, where the views are touched.
            // Adding the subscription to disposables lets release() cancel it.
            disposables.add(createTrigger()
                    .map(trigger -> loadFolders(trigger))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<ArrayList<FolderInfo>>() {

                        @Override
                        public void onComplete() {
                            // onComplete follows onNext, so folders is set here; selectFirstFolder
                            // runs before the adapter exists so the clamped selectedFolder is the
                            // one the first bind highlights.
                            try {
                                selectFirstFolder();
                                FolderAdapter folderAdapter = new FolderAdapter(rootLayout.getContext(), folders);
                                LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(rootLayout.getContext(), LinearLayout.VERTICAL, false);
                                foldersRecycler.setLayoutManager(layoutManager);
                                // Restored before setAdapter, as for the grid, so the list opens
                                // at its saved scroll position.
                                if (foldersState != null)
                                    Objects.requireNonNull(foldersRecycler.getLayoutManager()).onRestoreInstanceState(foldersState);
                                foldersRecycler.setAdapter(folderAdapter);
                                if (foldersRecycler.getItemAnimator() != null) {
                                    ((SimpleItemAnimator) foldersRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                        }


                        @Override
                        public void onNext(ArrayList<FolderInfo> response) {
                            // Copies the response into a new list, which becomes the list
                            // FolderAdapter is built with.
                            folders = new ArrayList<>();
                            folders.addAll(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value a host can save and pass back as selectionFolder to keep the same row highlighted.
     */
    public int getSelectedFolder() {
        return selectedFolder;
    }

    /**
     * One folder row: the bucket id used for the grid query, the URI of the bucket's newest image
     * as its cover, and the display name.
     */
    private static class FolderInfo {
        private String bucketId;
        private Uri coverUri;
        private String bucketName;

        public void setBucketName(String name) {
            bucketName = name;
        }

        public void setCoverUri(Uri contentUri) {
            coverUri = contentUri;
        }


    }

    /**
     * Binds the list given at construction, which is the same instance as the outer folders, and
     * draws the row at selectedFolder highlighted.
     */
    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
        Context context;
        ArrayList<FolderInfo> folders;

        public FolderAdapter(Context context, ArrayList<FolderInfo> folders) {

            this.context = context;
            LayoutInflater.from(context);
            this.folders = new ArrayList<>();
            this.folders = folders;

        }

        /**
         * Loads the grid for the tapped row, then moves the highlight and rebinds both rows. For
         * example, with row 0 selected, tapping row 2 sets previousFolder to 0 and selectedFolder
         * to 2, and rows 2 and 0 are redrawn.
         */
        private void onFolderClick(FolderHolder holder, View view) {
            try {
                if (foldersLoaded)
                    loadFolderImages(GalleryFoldersController.this.folders.get(holder.getAdapterPosition()).bucketId);
                previousFolder = selectedFolder;
                selectedFolder = holder.getAdapterPosition();
                notifyItemChanged(selectedFolder);
                notifyItemChanged(previousFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.grid_collage_row_album_item, parent, false);
            return new FolderHolder(convertView);
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, final int position) {
            try {
                // Data is read at the holder's adapter position, while the highlight check below
                // compares the bound position.
                Glide.with(context).load(folders.get(holder.getAdapterPosition()).coverUri).into(holder.imageView);
                holder.albumName.setText(folders.get(holder.getAdapterPosition()).bucketName);
                holder.folderBack.setOnClickListener(view -> onFolderClick(holder, view));

                // Both branches give a white image background and black text; only the row
                // background marks the selection.
                if (selectedFolder == position) {
                    holder.folderBack.setBackgroundResource(R.drawable.selected_folder_background);
                    holder.imageBackLayout.setBackgroundResource(R.drawable.white_background);
                    holder.albumName.setTextColor(Color.BLACK);
                } else {
                    holder.folderBack.setBackgroundResource(R.drawable.unselected_folder_background);
                    holder.albumName.setTextColor(Color.BLACK);
                    holder.imageBackLayout.setBackgroundResource(R.drawable.white_background);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class FolderHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView albumName;
            private final LinearLayout folderBack;
            private final LinearLayout imageBackLayout;

            public FolderHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView1);
                albumName = itemView.findViewById(R.id.albumName);
                folderBack = itemView.findViewById(R.id.folder_back);
                imageBackLayout = itemView.findViewById(R.id.image_back_lay);
            }
        }
    }

    /**
     * Shows the URIs of one folder as fixed-size cells and turns a tap into the picker's result.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
        private ArrayList<Uri> images;
        private final Context context;
        private final int rowHeight;
        private final int columnWidth;

        public ImageAdapter(Context context, ArrayList<Uri> images) {
            this.context = context;
            this.images = new ArrayList<>();
            this.images = images;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // Width divided by 2.8 and height by 5, truncated; a 1080 by 1920 screen gives cells
            // 385 pixels wide and 384 high.
            columnWidth = (int) (width / 2.8);
            rowHeight = height / 5;
        }

        /**
         * Reads the URI from the outer selectedImages at the tapped position, which matches this
         * adapter's list, builds an intent naming the activity chosen by source, puts the URI
         * string under "img_uri", sets RESULT_OK and finishes the host activity. Exceptions are
         * printed and the activity stays open.
         */
        private void returnSelectedImage(ImageHolder holder, View view) {
            try {
                Uri img_uri = selectedImages.get(holder.getAdapterPosition());
                Intent intent = null;
                // Each of the seven source strings selects one target activity class for the
                // result intent.
                if (source.equals("main_activity")) {
                    intent = new Intent(context.getApplicationContext(), MainActivity.class);
                } else if (source.equals("cover_page_download")) {
                    intent = new Intent(context.getApplicationContext(), BorderFramesForCoverPagesDownloadActivity.class);
                } else if (source.equals("cover_page")) {
                    intent = new Intent(context.getApplicationContext(), BordersCoverPageActivity.class);
                } else if (source.equals("boarders_download")) {
                    intent = new Intent(context.getApplicationContext(), BordersForProfileDownloadActivity.class);
                } else if (source.equals("profile_download")) {
                    intent = new Intent(context.getApplicationContext(), BorderFramesForProfilePicsDownloadActivity.class);
                } else if (source.equals("boarder_profile_pic")) {
                    intent = new Intent(context.getApplicationContext(), BordersFramesProfilePicEditActivity.class);
                } else if (source.equals("shapes_profile")) {
                    intent = new Intent(context.getApplicationContext(), ShapesProfilePicActivity.class);
                }

                intent.putExtra("img_uri", img_uri.toString());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            try {
                Glide.with(context).load(images.get(holder.getAdapterPosition())).into(holder.imageView);
                holder.cardView.setOnClickListener(view -> returnSelectedImage(holder, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.grid_collage_row_multiphoto_item, parent, false);
            return new ImageHolder(convertView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        private class ImageHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final CardView cardView;

            public ImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView1);
                cardView = itemView.findViewById(R.id.grid_relative);
                // Gives every cell the same width and height computed once in the constructor,
                // regardless of the grid's span width.
                itemView.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, rowHeight));

            }
        }
    }

    /**
     * Stores and returns the folder list's scroll state; the layout manager is only set in
     * onComplete, so before that requireNonNull throws.
     */
    public Parcelable saveFoldersState() {
        foldersState = Objects.requireNonNull(foldersRecycler.getLayoutManager()).onSaveInstanceState();
        return foldersState;
    }

    /**
     * Stores as well as returns the grid's scroll state, so the next folder load within this
     * instance restores that position too. The grid needs a layout manager, set by the first
     * loadFolderImages call.
     */
    public Parcelable saveGridState() {
        gridState = Objects.requireNonNull(imageGrid.getLayoutManager()).onSaveInstanceState();
        return gridState;
    }

    /**
     * clear() disposes the folder subscription so its callbacks no longer run; the container
     * itself stays usable for later additions.
     */
    public void release() {
        disposables.clear();
    }
}
