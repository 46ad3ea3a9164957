/*
 * Opens the set-profile screen for the tapped grid item once ProfilesFragment's bounce animation
 * ends. It passes the chosen MediaItem, the fragment's whole list, the position and an "isFrom"
 * flag. The activity is started through the fragment with request code 12345, which
 * ProfilesFragment.onActivityResult checks for.
 */
package app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import com.ralrodor.profile.pic.all.profilepicactivites.SetProfileActivity;

import model.MediaItem;

class OpenSetProfileListener implements Animation.AnimationListener {
    final int position;
    final ProfilesFragment.ProfileAdapter adapter;

    OpenSetProfileListener(ProfilesFragment.ProfileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        try {

            // requireContext throws when the fragment is no longer attached; that exception is
            // caught below and nothing opens.
            Intent i = new Intent(adapter.fragment.requireContext().getApplicationContext(), SetProfileActivity.class);
            Bundle extras = new Bundle();
            MediaItem mediaItem = adapter.fragment.items.get(position);
            extras.putParcelable("media_object", mediaItem);
            extras.putParcelableArrayList("media_object_paths", adapter.fragment.items);
            i.putExtra("isFrom", true);
            i.putExtra("position", position);
            i.putExtras(extras);

            adapter.fragment.startActivityForResult(i, 12345);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
