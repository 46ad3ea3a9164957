package com.ralrodor.profile.pic.all;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralrodor.profile.pic.all.custom_gallery.GalleryActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersCategoryActivityForProfilePic;
import com.ralrodor.profile.pic.all.profilepicactivites.BordersForProfileDownloadActivity;
import com.ralrodor.profile.pic.all.profilepicactivites.ShapesProfilePicActivity;

/**
 * Profile-picture hub behind the home screen's Profile Picture card. It opens the frame
 * categories, the round borders, or the shapes screen for a photo picked in the gallery. The
 * optional "profile" extra changes nothing here: profile pictures are the only mode.
 */
public class MainActivity extends Activity {
    // Request code of the gallery pick that feeds the shapes screen
    private static final int PICK_SHAPES_PHOTO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.profile_tools);

        findViewById(R.id.tools_back).setOnClickListener(v -> finish());
        findViewById(R.id.tools_frames).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), BordersCategoryActivityForProfilePic.class)));
        // The borders screen reads "bordertype" and only hands it on to the crop screen.
        findViewById(R.id.tools_borders).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), BordersForProfileDownloadActivity.class).putExtra("bordertype", 0)));
        findViewById(R.id.tools_shapes).setOnClickListener(v ->
                startActivityForResult(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("from", "main_activity"), PICK_SHAPES_PHOTO));
    }

    /**
     * The gallery returns the picked image as an "img_uri" string, passed on to the shapes screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_SHAPES_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent(getApplicationContext(), ShapesProfilePicActivity.class);
            intent.putExtra("img_uri", data.getStringExtra("img_uri"));
            startActivity(intent);
        }
    }
}
