/*
 * Animates two int edges of an EdgeState one after the other and reports each frame to the host
 * listener. animateTo stores a center pair, an offset and a direction. When any of them differs
 * from what is stored, it builds a new AnimatorSet of two half-duration ValueAnimators, one per
 * edge, played in sequence. Every frame goes through applyValue into one shared EdgeState, and
 * setProgress seeks the set by spreading elapsed time over its children in play order.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.animation.AnimationHost;
import app.values.EdgeState;

public class OffsetAnimator extends BaseAnimator<AnimatorSet> {

    /**
     * Reused for every set and every frame, so the listener always gets this same object, changed
     * in place.
     */
    private EdgeState state = new EdgeState();

    /**
     * Inputs of the last set that was built. They start at 0 and false, so a first animateTo with
     * exactly those values builds nothing.
     */
    int centerX;
    int centerY;
    int offset;
    boolean reverse;

    /**
     * Center X 100 with offset 10 gives 90 and 110, which seed the two edges before the first
     * frame.
     */
    int lowerBound;
    int upperBound;

    public OffsetAnimator(final AnimationHost.Listener listener) {
        super(listener);
    }

    // Which edge the value goes to depends on the direction and on which half of the animation is running.
    private void applyValue(final EdgeState state, final ValueAnimator update,
            final boolean onSecondHalf) {
        final int value = (int) update.getAnimatedValue();
        if (reverse) {
            if (!onSecondHalf) state.setEndEdge(value);
            else state.setStartEdge(value);
        } else {
            if (!onSecondHalf) state.setStartEdge(value);
            else state.setEndEdge(value);
        }
        if (listener != null) listener.onValueUpdated(state);
    }

    @Override
    public AnimatorSet createSet() {
        final AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animSet;
    }

    /**
     * Reverse false with center X 100, center Y 40 and offset 10 gives 90, 30, 110, 50; reverse
     * true flips each sign, giving 110, 50, 90, 30.
     */
    Bounds computeBounds(final boolean reverse) {
        final int updatedLeft;
        final int updatedTop;
        final int updatedRight;
        final int updatedBottom;
        if (reverse) {
            updatedLeft = centerX + offset;
            updatedTop = centerY + offset;
            updatedRight = centerX - offset;
            updatedBottom = centerY - offset;
        } else {
            updatedLeft = centerX - offset;
            updatedTop = centerY - offset;
            updatedRight = centerX + offset;
            updatedBottom = centerY + offset;
        }
        return new Bounds(updatedLeft, updatedTop, updatedRight, updatedBottom);
    }

    ValueAnimator createAnimator(final int fromValue, final int toValue, final long animationDuration,
            final boolean onSecondHalf, final EdgeState state) {
        // onSecondHalf is captured so that every frame of this child lands on the same edge.
        final ValueAnimator anim = ValueAnimator.ofInt(fromValue, toValue);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(animationDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator update) {
                applyValue(state, update, onSecondHalf);
            }
        });
        return anim;
    }

    public OffsetAnimator withDuration(final long duration) {
        super.setDuration(duration);
        return this;
    }

    boolean hasChanged(final int X, final int Y, final int offset, final boolean reverse) {
        if (centerX != X) return true;
        if (centerY != Y) return true;
        if (this.offset != offset) return true;
        if (this.reverse != reverse) return true;
        return false;
    }

    @Override
    public OffsetAnimator setProgress(final float progress) {
        if (animator == null) return this;
        // With duration 400 each half is 200, so progress 0.75 gives 300: 200 goes to the first
        // child and 100 to the second. With 401 the halves are still 200 each, so progress 1.0
        // leaves 1 ms unused.
        long remainingTime = (long) (progress * duration);
        for (final Animator listAnimator : animator.getChildAnimations()) {
            final ValueAnimator supportListAnimator = (ValueAnimator) listAnimator;
            final long childDuration = supportListAnimator.getDuration();
            final long forChild = remainingTime > childDuration ? childDuration : remainingTime;
            supportListAnimator.setCurrentPlayTime(forChild);
            remainingTime -= forChild;
        }
        return this;
    }

    public OffsetAnimator animateTo(final int updatedCenterX, final int updatedCenterY,
            final int updatedOffset, final boolean updatedReverse) {
        if (hasChanged(updatedCenterX, updatedCenterY, updatedOffset, updatedReverse)) {
            this.animator = createSet();
            this.centerX = updatedCenterX;
            this.centerY = updatedCenterY;
            this.offset = updatedOffset;
            this.reverse = updatedReverse;
            this.lowerBound = updatedCenterX - updatedOffset;
            this.upperBound = updatedCenterX + updatedOffset;

            state.setStartEdge(lowerBound);
            state.setEndEdge(upperBound);

            final Bounds bounds = computeBounds(updatedReverse);

            // The duration is read at build time, so a later withDuration leaves these children as
            // they are but changes what setProgress multiplies by.
            final long duration = this.duration/2;
            // With the numbers above and reverse false, the start edge moves from 90 to 30, then
            // the end edge from 110 to 50.
            final ValueAnimator firstAnimator = createAnimator(bounds.left, bounds.top, duration, false, state);
            final ValueAnimator secondAnimator = createAnimator(bounds.right, bounds.bottom, duration, true, state);

            this.animator.playSequentially(firstAnimator, secondAnimator);
        }
        return this;
    }

    class Bounds {
        final int left;
        final int top;
        final int right;
        final int bottom;

        Bounds(final int left, final int top, final int right, final int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
