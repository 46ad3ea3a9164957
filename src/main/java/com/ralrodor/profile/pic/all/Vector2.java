package com.ralrodor.profile.pic.all;

import android.graphics.PointF;

/**
 * A mutable 2-D vector.
 */
public class Vector2 extends PointF {

    /**
     * Signed angle in degrees that turns from onto to.
     */
    public static float getAngle(Vector2 from, Vector2 to) {
        return (float) Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
    }
}
