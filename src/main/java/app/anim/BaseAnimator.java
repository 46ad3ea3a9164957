package app.anim;

import android.animation.Animator;

import app.animation.AnimationHost;

/**
 * An animation that reports its values to a listener and can be sought to a progress.
 */
public abstract class BaseAnimator<T extends Animator> {

    protected AnimationHost.Listener listener;
    protected T animator;
    protected long duration;

    public BaseAnimator(AnimationHost.Listener listener) {
        this.listener = listener;
    }

    public abstract T createSet();

    public abstract BaseAnimator setProgress(float progress);

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }
}
