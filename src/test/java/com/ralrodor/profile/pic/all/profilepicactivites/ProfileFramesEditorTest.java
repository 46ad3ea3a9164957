/*
 * Checks the frames editor's tabs, its save action and its back action. Each test starts from an
 * editor opened through the real screen chain by ProfileFramesFlowTest.openEditor. Before each
 * test a 400x300 photo of colour PHOTO goes into MediaStore, and the editor is opened from grid
 * category 0 at frame position 1, so the border starts as the second bundled frame. Taps go
 * through tap and tapFrame, which settle the main looper afterwards so that posted work and
 * background results land before the assertions. Tests that start the local frame server rely on
 * the @After method to stop it.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import static com.ralrodor.profile.pic.all.TestPhotos.draw;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.PHOTO;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.awaitDownload;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.cell;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.crop;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.frameFolder;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.goOffline;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.near;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.openGrid;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.pickPhoto;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.settle;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.shown;
import static com.ralrodor.profile.pic.all.profilepicactivites.ProfileFramesFlowTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.TestPhotos;
import com.ralrodor.profile.pic.all.crop.CropImage;
import com.ralrodor.profile.pic.all.stickers.StickersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import model.MediaItem;
import server.FrameServer;

/**
 * The frames editor, opened as a user reaches it: frames control, Abstract, the second bundled
 * frame, a photo from the picker, cropped at 1:1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFramesEditorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test by openEditor, so no state carries over between tests.
     */
    private BordersFramesProfilePicEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        TestPhotos.insert(context, "Camera", "me.jpg", 400, 300, PHOTO, 1000L);
        // Category 0 and grid position 1 give frame_position 1, which the editor shows as
        // design_profilepic2, as the first test checks.
        editor = ProfileFramesFlowTest.openEditor(openGrid(0), 1);
    }

    @After
    public void stopServer() {
        FrameServer.stop();
    }

    private void tap(int id) throws Exception {
        editor.findViewById(id).performClick();
        settle();
    }

    private void tapFrame(int position) throws Exception {
        // The click goes to the card inside the cell's item view; cell scrolls the position into
        // view first so its holder exists.
        cell(editor, R.id.borders_view, position).itemView.findViewById(R.id.selected_projector_frame_cardview).performClick();
        settle();
    }

    private Bitmap border() {
        // shown casts the drawable to BitmapDrawable, so this works only while the border view
        // holds a bitmap.
        return shown(editor.findViewById(R.id.border));
    }

    private Bitmap resource(int id) {
        // Results are compared with sameAs, which needs equal size and pixels, so the border must
        // match the decoded resource pixel for pixel.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    private static int centre(Bitmap bitmap) {
        // For a 300x300 bitmap this reads (150, 150); integer division rounds down for odd sizes.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void bordersTabAppliesLocalFramesAndDownloadsRemoteOnes() throws Exception {
        // Frame names run one above the list position: position 1 shows design_profilepic2, list
        // position 2 below gives design_profilepic3, and remote position 4 saves as design_5.png.
        assertTrue(border().sameAs(resource(R.drawable.design_profilepic2)));
        // Switching to effects and back to borders checks that the borders tab brings its list
        // into view again.
        tap(R.id.effects);
        tap(R.id.boarders);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recyclerborders).getVisibility());
        tapFrame(2);
        assertTrue(border().sameAs(resource(R.drawable.design_profilepic3)));

        // Server unreachable: nothing saved, the frame on the photo stays.
        tapFrame(4);
        // No server is running yet, so the download fails; awaitDownload only waits for the
        // progress dialog to close.
        awaitDownload();
        assertFalse(new File(frameFolder(), "design_5.png").exists());
        assertTrue(border().sameAs(resource(R.drawable.design_profilepic3)));
        // The check mark stays on cell 2, the frame last applied.
        assertEquals(View.VISIBLE, visibility(cell(editor, R.id.borders_view, 2), R.id.check));

        // Serves files from the src/test/server folder, so the same tap now downloads position 4
        // and writes it to the frame folder.
        FrameServer.start(new File("src/test/server"));
        tapFrame(4);
        awaitDownload();
        File saved = new File(frameFolder(), "design_5.png");
        assertTrue(saved.isFile());
        assertTrue(border().sameAs(BitmapFactory.decodeFile(saved.getPath())));
        RecyclerView.ViewHolder downloaded = cell(editor, R.id.borders_view, 4);
        assertEquals(View.VISIBLE, visibility(downloaded, R.id.cornerNew));
        // A frame just downloaded is marked both as new and as the applied frame.
        assertEquals(View.VISIBLE, visibility(downloaded, R.id.check));

        goOffline();
        // Offline, the tap opens a message dialog, and nothing is written for position 5.
        tapFrame(5);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        // The message TextView is the first child of the content view's first child; this walk
        // depends on that dialog layout.
        ViewGroup message = (ViewGroup) ((ViewGroup) offline.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("No internet connection", ((TextView) message.getChildAt(0)).getText().toString());
        assertFalse(new File(frameFolder(), "design_6.png").exists());
    }

    @Test
    public void backgroundTabReplacesThePhotoWithAPickedAndCroppedOne() throws Exception {
        TestPhotos.insert(context, "Camera", "new.jpg", 300, 300, Color.BLUE, 2000L);
        tap(R.id.background_photo);
        // The picker intent from this tab carries from = boarder_profile_pic, where the grid sends
        // profile_download.
        assertEquals("boarder_profile_pic", pickPhoto(editor).getStringExtra("from"));
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        // tell 5 makes the crop screen return its file as a result instead of opening another
        // editor, as CropImageTest checks.
        assertEquals(5, cropIntent.getIntExtra("tell", 0));
        CropImage crop = crop(cropIntent);
        // The crop's result code and intent are handed back to the editor as if the crop screen
        // had returned to it.
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
        // The newly inserted blue photo has replaced the PHOTO-coloured one.
        assertTrue(near(centre(shown(editor.findViewById(R.id.main_image))), Color.BLUE));
    }

    @Test
    public void backgroundTabTakesAPhotoFromTheSystemPickerToo() throws Exception {
        Uri photo = TestPhotos.insert(context, "Camera", "new.jpg", 300, 300, Color.BLUE, 2000L);
        tap(R.id.background_photo);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The system picker answers with the image as the result's data, without extras.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // There is no gallery step here: the editor goes straight to the crop screen with the
        // returned uri as save_path.
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(photo, cropIntent.getParcelableExtra("save_path"));
    }

    @Test
    public void effectsTabOffersFourteenEffectsAndAppliesTheTappedOne() throws Exception {
        tap(R.id.effects);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recyclereffects).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.recyclerborders).getVisibility());
        assertEquals(14, ((RecyclerView) editor.findViewById(R.id.effects_view)).getAdapter().getItemCount());
        cell(editor, R.id.effects_view, 1).itemView.findViewById(R.id.iv).performClick();
        settle();
        int grey = centre(shown(editor.findViewById(R.id.main_image)));
        // Equal channels means a grey result, and near rules out the unchanged photo, so the
        // tapped effect did alter the pixels.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertFalse(near(grey, PHOTO));
    }

    @Test
    public void stickersTabAddsThePickedSticker() throws Exception {
        View stickers = editor.findViewById(R.id.sticker_view);
        // An empty sticker layer draws fully transparent at its centre.
        assertEquals(0, Color.alpha(centre(draw(stickers))));
        tap(R.id.stickers);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The sticker picker is built from the exact intent the editor started, and its first grid
        // cell is clicked to pick.
        StickersActivity picker = Robolectric.buildActivity(StickersActivity.class, pick).setup().get();
        settle();
        RecyclerView grid = picker.findViewById(R.id.sticker_grid);
        grid.getChildAt(0).performClick();
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The check expects the first sticker's centre colour at the centre of the sticker layer.
        assertEquals(centre(resource(R.drawable.sticker_1)), centre(draw(stickers)));
    }

    @Test
    public void textTabAddsTheTypedTextAndRefusesEmptyText() throws Exception {
        View stickers = editor.findViewById(R.id.sticker_view);
        Bitmap before = draw(stickers);
        tap(R.id.text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ContextCompat.getColor(context, R.color.DeepSkyBlue1),
                ((ColorDrawable) dialog.findViewById(R.id.keyboard_layout).getBackground()).getColor());

        // Done with an empty field shows the toast and leaves the dialog open.
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_text)).setText("Hi");
        dialog.findViewById(R.id.done).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // Any change in how the sticker layer draws counts as the text having been added.
        assertFalse(draw(stickers).sameAs(before));
    }

    @Test
    public void savePutsThePictureInMediaStoreAndOpensSetProfile() throws Exception {
        tap(R.id.set_profile_pic);
        // Saving starts SetProfileActivity directly, not for a result.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SetProfileActivity.class.getName(), next.getComponent().getClassName());
        // media_object's path holds a content uri string, parsed back here so its MediaStore row
        // can be queried.
        Uri saved = Uri.parse(next.<MediaItem>getParcelableExtra("media_object").getPath());
        try (Cursor row = context.getContentResolver().query(saved, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0).contains("profile"));
        }
        Bitmap picture = TestPhotos.read(context, saved);
        // The photo under the frame
        assertTrue(near(centre(picture), PHOTO));
        // Pixel (1, 1) is expected to come from the frame, so the saved picture has the frame
        // drawn over the photo's edge.
        assertTrue(near(picture.getPixel(1, 1), resource(R.drawable.design_profilepic2).getPixel(1, 1)));

        // SetProfileActivity is built from the same intent to check that it loads the saved
        // picture.
        SetProfileActivity setProfile = Robolectric.buildActivity(SetProfileActivity.class, next).setup().get();
        assertNotNull(((ImageView) setProfile.findViewById(R.id.profile_imageview)).getDrawable());
    }

    @Test
    public void backAsksFirstAndLeavesOnlyOnYes() throws Exception {
        // System back opens the confirmation dialog; the back button later shows the same dialog
        // instance, which is why the same variable is checked again.
        editor.onBackPressed();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // No closes the dialog, and the editor stays open.
        assertFalse(editor.isFinishing());

        tap(R.id.back);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        settle();
        assertTrue(editor.isFinishing());
    }
}
