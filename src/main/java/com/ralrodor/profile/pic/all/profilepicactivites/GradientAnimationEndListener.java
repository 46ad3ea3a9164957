/*
 * When the press animation on a gradient swatch finishes, replaces what the main image shows with
 * a multi-stop gradient chosen by the swatch's position. The position and the activity are reached
 * through the click listener passed in. Each case builds a GradientDrawable from colour resources,
 * clears the image's bitmap and sets the gradient as the image's background, so the gradient is
 * what shows. Positions 0 to 9 take colour ids from consecutive slices of the activity's
 * gradientColors array, and positions 10 to 19 name their colour resources directly.
 */
package com.ralrodor.profile.pic.all.profilepicactivites;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.ralrodor.profile.pic.all.R;

class GradientAnimationEndListener implements Animation.AnimationListener {
    final ShapeAnimationClickListener clickListener;
    /**
     * Holds the click listener and reads its position and adapter only in onAnimationEnd, so the
     * activity's fields are used as they stand when the animation finishes.
     */
    GradientAnimationEndListener(ShapeAnimationClickListener shapeAnimationClickListener) {
        clickListener = shapeAnimationClickListener;
    }

    /**
     * Nothing needs to happen when the press animation starts; the gradient is applied only once
     * it ends.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Every case from 0 to 19 builds, applies and drops its drawable and then returns, so no case
     * falls through into the next.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Cleared before the switch, so even an unknown position leaves the blur bar idle.
        clickListener.adapter.activity.pictureBackgroundShown = false;
        // The position is used as given and is not checked against gradientColors. Positions 0 to
        // 9 together need that array to hold at least 37 colour ids, because the last slice ends
        // at index 36.
        switch (clickListener.position) {
            // Position 0 uses three stops, gradientColors[0], [1] and [2], spread evenly from top
            // to bottom: [0] sits at the top edge, [1] in the middle and [2] at the bottom.
            case 0:
                // ContextCompat.getColor turns each colour resource id into a packed ARGB int,
                // using the activity as context. A missing id throws Resources.NotFoundException
                // before anything on screen changes.
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[0]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[1]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[2])});
                // The bitmap is cleared first because an image is drawn over the background, so a
                // previous photo or colour square would otherwise hide the gradient.
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                // setBackground hands the drawable to the view, which keeps its own reference for
                // drawing and stretches it to the view's bounds.
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                // The activity field is only a slot for building the drawable. Nulling it leaves
                // the view's reference as the one that keeps the gradient drawn, and the next tap
                // builds a fresh one.
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 1 uses four stops, indices 3 to 6, laid diagonally from the top-left corner
            // to the bottom-right.
            case 1:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TL_BR, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[3]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[4]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[5]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[6])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 2 uses four stops, indices 7 to 10, from top to bottom. This is the
            // direction of position 0 with one more stop, so each band between stops covers a
            // third of the height instead of a half.
            case 2:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[7]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[8]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[9]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[10])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 3 uses five stops, indices 11 to 15, drawn from right to left. [11] sits at
            // the right edge and [15] at the left, and five stops make four bands, each a quarter
            // of the width.
            case 3:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[11]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[12]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[13]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[14]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[15])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 4 also uses five stops from right to left, taking the next slice, indices
            // 16 to 20. Apart from that offset, the case body matches position 3.
            case 4:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[16]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[17]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[18]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[19]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[20])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 5 uses four stops, indices 21 to 24, running upward, so [21] colours the
            // bottom edge and [24] the top.
            case 5:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[21]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[22]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[23]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[24])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 6 uses three stops, indices 25 to 27, from the bottom-left corner toward
            // the top-right.
            case 6:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.BL_TR, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[25]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[26]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[27])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 7 keeps the bottom-left to top-right direction of position 6 and uses the
            // following three ids, 28 to 30.
            case 7:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.BL_TR, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[28]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[29]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[30])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 8 uses three stops, indices 31 to 33, from the bottom-right corner toward
            // the top-left.
            case 8:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.BR_TL, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[31]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[32]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[33])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 9 uses three stops, indices 34 to 36, from top-left to bottom-right; index
            // 36 is the highest this switch reads from gradientColors.
            case 9:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TL_BR, new int[]{ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[34]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[35]), ContextCompat.getColor(clickListener.adapter.activity, clickListener.adapter.activity.gradientColors[36])});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // From position 10 on, colour ids come straight from R.color rather than
            // gradientColors, so changing that array does not affect positions 10 to 19. Position
            // 10 uses three stops from left to right.
            case 10:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor111), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor112), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor113)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 11 uses three stops from the top-right corner toward the bottom-left.
            case 11:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TR_BL, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor211), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor212), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor213)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 12 uses three stops from bottom-left to top-right, the direction also used
            // by positions 6 and 7.
            case 12:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.BL_TR, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor311), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor312), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor313)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 13 uses three stops from top-right to bottom-left, the direction of
            // position 11 with its own colours.
            case 13:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TR_BL, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor411), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor412), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor413)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 14 uses three stops from left to right, like position 10.
            case 14:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor511), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor512), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor513)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 15 uses three stops from right to left, so the first listed colour is at
            // the right edge.
            case 15:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor611), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor612), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor613)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 16 uses three stops running upward from the bottom edge.
            case 16:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor711), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor712), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor713)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 17 uses three stops from top to bottom.
            case 17:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor811), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor812), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor813)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 18 uses three stops from top to bottom, like 17 with other colours.
            case 18:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor911), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor912), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor913)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Position 19, the last one handled, uses three stops from the bottom-right corner
            // toward the top-left.
            case 19:
                clickListener.adapter.activity.gradientDrawable = new GradientDrawable(Orientation.BR_TL, new int[]{ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor011), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor012), ContextCompat.getColor(clickListener.adapter.activity, R.color.gradientcolor013)});
                clickListener.adapter.activity.mainImage.setImageBitmap(null);
                clickListener.adapter.activity.mainImage.setBackground(clickListener.adapter.activity.gradientDrawable);
                clickListener.adapter.activity.gradientDrawable = null;
                return;
            // Any other position, including a negative one, changes nothing on screen; only the
            // flag cleared above has taken effect.
            default:
                return;
        }
    }

    /**
     * No work is tied to repeats; only the end of the animation applies a gradient.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
