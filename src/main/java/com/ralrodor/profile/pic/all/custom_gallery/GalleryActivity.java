/*
 * Full-screen activity that hosts the gallery folder browser. It restores the grid scroll state,
 * the folder list state and the selected album from the saved bundle, then hands them, together
 * with the "from" intent extra, to a GalleryFoldersController built on the root layout. On save it
 * asks the controller for the same three values under the same keys. On destroy it clears its weak
 * self reference and releases the controller. Setup and saving catch every exception and only
 * print it, so a failure leaves the screen partly built instead of crashing.
 */
package com.ralrodor.profile.pic.all.custom_gallery;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrodor.profile.pic.all.R;

import gallery.GalleryFoldersController;

import java.lang.ref.WeakReference;

/**
 * Screen that shows the gallery.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Stays null on first launch; the bundle key matches the one written in onSaveInstanceState.
     */
    private Parcelable gridPosition;
    private Parcelable folderRecyclerViewState;
    /**
     * Defaults to 0 when there is no saved state.
     */
    private int albumPosition;
    private GalleryFoldersController galleryView;
    private String from;
    private WeakReference<GalleryActivity> activityRef;

    private void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.grid_collage_gallery);
        // The controller receives the activity through this weak reference, which onDestroy
        // clears.
        activityRef = new WeakReference<>(this);

        try {
            FrameLayout btnBack = findViewById(R.id.back_frame_lay);
            btnBack.setOnClickListener(v -> onBackClicked(v));
            if (savedInstanceState != null) {
                gridPosition = savedInstanceState.getParcelable("gridPosition");
                folderRecyclerViewState = savedInstanceState.getParcelable("folderRecyclerViewState");
                albumPosition = savedInstanceState.getInt("albumPosition");
            }

            // getExtras returns null for an intent without extras; the resulting exception skips
            // controller creation and is printed by the catch below.
            from = getIntent().getExtras().getString("from");

            ConstraintLayout rootLayout = findViewById(R.id.root_layout);
            galleryView = new GalleryFoldersController(rootLayout, gridPosition, folderRecyclerViewState, albumPosition, activityRef.get(), from);
			
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        // The controller is null when onCreate failed before creating it, so release is skipped
        // then.
        if (galleryView != null) {
            galleryView.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // A null state is not stored, so on restore getParcelable returns null for that key,
            // the same as on a first launch.
            if (galleryView.saveGridState() != null) {
                outState.putParcelable("gridPosition", galleryView.saveGridState());
            }
            if (galleryView.saveFoldersState() != null) {
                outState.putParcelable("folderRecyclerViewState", galleryView.saveFoldersState());
            }
            // The selected folder is always stored, so it survives recreation even when both list
            // states were null.
            outState.putInt("albumPosition", galleryView.getSelectedFolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
