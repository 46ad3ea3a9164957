/*
 * Names the callback through which animators push each frame's EdgeState.
 */
package app.animation;

import app.values.EdgeState;

public class AnimationHost {

    /**
     * Receives every frame's edges.
     */
    public interface Listener {
        void onValueUpdated(EdgeState state);
    }
}
