/*
 * Relays a click to BordersFramesProfilePicEditActivity.openKeyboardPanelFor. It passes the
 * activity and the seven panel views it was built with, plus the clicked view, so the static
 * method does all the work.
 */
package textpanel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrodor.profile.pic.all.profilepicactivites.BordersFramesProfilePicEditActivity;

/**
 * Click listener of the text dialog's keyboard tab: closes the open font or colour panel and
 * brings the keyboard back, through the views it was built with.
 */
public class PanelToggleListener implements View.OnClickListener {
    /**
     * All fields are final and set only by the constructor. The listener always acts on the views
     * it captured, so a rebuilt dialog needs a new listener.
     */
    final BordersFramesProfilePicEditActivity activity;
    final RelativeLayout fontCardView;
    final RelativeLayout fontLayout;
    final RelativeLayout colorCardView;
    final RelativeLayout colorLayout;
    final LinearLayout shadowColorView;
    final RelativeLayout bgColorLayout;
    final RelativeLayout keyboardLayout;

    public PanelToggleListener(BordersFramesProfilePicEditActivity activity, RelativeLayout fontCardView, RelativeLayout fontLayout, RelativeLayout colorCardView, RelativeLayout colorLayout, LinearLayout shadowColorView, RelativeLayout bgColorLayout, RelativeLayout keyboardLayout) {
        this.activity = activity;
        this.fontCardView = fontCardView;
        this.fontLayout = fontLayout;
        this.colorCardView = colorCardView;
        this.colorLayout = colorLayout;
        this.shadowColorView = shadowColorView;
        this.bgColorLayout = bgColorLayout;
        this.keyboardLayout = keyboardLayout;
    }

    @Override
    public void onClick(View view) {
        // Six of the arguments are RelativeLayouts, so their order must match
        // openKeyboardPanelFor's parameters exactly. A swap would still compile.
        BordersFramesProfilePicEditActivity.openKeyboardPanelFor(this.activity, this.fontCardView, this.fontLayout, this.colorCardView, this.colorLayout, this.shadowColorView, this.bgColorLayout, this.keyboardLayout, view);
    }
}
