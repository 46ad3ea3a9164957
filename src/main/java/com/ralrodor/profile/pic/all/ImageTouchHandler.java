/*
 * Moves, scales and rotates a RelativeLayout in response to touches. onTouch feeds each event to a
 * MultiTouchTracker, whose ScaleGestureListener turns two-finger motion into a TransformData that
 * applyTransform puts on the view. Single-finger drags are handled in onTouch itself and passed to
 * translateView. The public flags and scale bounds are read on every event, so changing them takes
 * effect during a gesture. A GestureDetector also receives events while no multi-touch gesture
 * runs, and its boolean callbacks return false except onSingleTapConfirmed.
 */
package com.ralrodor.profile.pic.all;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ImageTouchHandler implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Last view handed to the multi-touch listener, overwritten at each gesture begin and update.
     */
    RelativeLayout targetLayout;
    public boolean rotateEnabled = true;
    public boolean translateEnabled = true;
    public boolean scaleEnabled = true;
    public float minScale = 0.1f;
    public float maxScale = 10f;
    private float lastX;
    private float lastY;
    /**
     * Id of the pointer driving single-finger drags; -1 means none, and it is set back to -1 on up
     * or cancel.
     */
    private int activePointerId = -1;

    private MultiTouchTracker multiTouchTracker = new MultiTouchTracker(new ScaleGestureListener());
    private GestureDetector gestureDetector = new GestureDetector(this);

    public ImageTouchHandler(Context context) {
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * mapVectors applies only the view's scale and rotation, not its translation, so a delta
     * measured in the view's own coordinates becomes the matching shift in the parent; e.g. at
     * scale 2 a local delta of 5 becomes a 10-pixel translation, matching the finger's on-screen
     * movement.
     */
    private void translateView(View v, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        v.getMatrix().mapVectors(deltaVector);
        v.setTranslationX(v.getTranslationX() + deltaVector[0]);
        v.setTranslationY(v.getTranslationY() + deltaVector[1]);
    }

    /**
     * Changing the pivot alone would shift a scaled or rotated view on screen. Mapping the local
     * origin before and after the change and subtracting the difference from the translation keeps
     * the view where it was. The early return skips this work when the pivot is unchanged.
     */
    private void setPivot(View v, float pivotX, float pivotY) {
        if (v.getPivotX() == pivotX && v.getPivotY() == pivotY)
            return;
        float[] mapPoint = {0f, 0f};
        v.getMatrix().mapPoints(mapPoint);
        v.setPivotX(pivotX);
        v.setPivotY(pivotY);
        // apply a translation so there is no apparent movement
        float[] new_mapPoint = {0f, 0f};
        v.getMatrix().mapPoints(new_mapPoint);
        float xDiff = new_mapPoint[0] - mapPoint[0];
        float yDiff = new_mapPoint[1] - mapPoint[1];
        v.setTranslationX(v.getTranslationX() - xDiff);
        v.setTranslationY(v.getTranslationY() - yDiff);
    }

    /**
     * The pivot is set first so the scale and rotation that follow turn about the gesture's start
     * focus. The new scale is the current one times the factor, then clamped; e.g. 8 × 1.5 = 12
     * becomes 10 with the default maxScale. Rotation is summed and then wrapped by normalizeAngle.
     */
    private void applyTransform(View v, TransformData data) {

        RelativeLayout view = (RelativeLayout) v;
        setPivot(v, data.pivotX, data.pivotY);
        translateView(v, data.deltaX, data.deltaY);
        float scale = v.getScaleX() * data.scale;
        scale = Math.max(data.minScale, Math.min(data.maxScale, scale));
        v.setScaleX(scale);
        v.setScaleY(scale);
        float rotation = v.getRotation() + data.rotation;
        rotation = normalizeAngle(rotation);
        v.setRotation(rotation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast throws ClassCastException for any view that is not a RelativeLayout.
        RelativeLayout view = (RelativeLayout) v;
        multiTouchTracker.handleTouch(v, event);
        boolean isMultiTouch = multiTouchTracker.isInProgress();

        // The gesture detector only sees events while no two-finger gesture is running.
        if (!isMultiTouch) {
            isMultiTouch = gestureDetector.onTouchEvent(event);
        }

        // With translation off the event is still consumed, and the tracker has already seen it
        // above.
        if (!translateEnabled)
            return true;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Down records the local touch point and takes the first pointer as the drag
                // pointer.
                lastX = event.getX();
                lastY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    // Only move if no multi-touch gesture is in progress.
                    if (!multiTouchTracker.isInProgress()) {
                        // lastX and lastY are not updated here: after translateView moves the
                        // view, the finger sits again at about the same local point, so x - lastX
                        // measures only the newest movement.
                        final float dx = x - lastX;
                        final float dy = y - lastY;
                        translateView(v, dx, dy);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The action bits carry the index of the lifted pointer. If that pointer was the
                // drag pointer, the other of the first two pointers takes over from its current
                // position, so the drag continues without a jump.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        if (!isMultiTouch) {
            isMultiTouch = multiTouchTracker.handleTouch(v, event);
        }

        return isMultiTouch;
    }

    /**
     * Applies a single 360 wrap: 190 becomes -170 and -200 becomes 160, while values beyond ±540
     * stay outside [-180, 180].
     */
    private float normalizeAngle(float angle) {
        if (angle > 180f)
            angle -= 360f;
        else if (angle < -180f)
            angle += 360f;
        return angle;
    }

    /**
     * Returning false reports these gestures to the detector as unhandled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Turns tracker updates into transforms. onGestureBegin records the starting focus and the
     * vector between the two pointers, then returns true so the tracker marks the gesture as in
     * progress.
     */
    private class ScaleGestureListener extends MultiTouchTracker.NoOpScaleListener {

        private Vector2 startVector = new Vector2();
        private float startFocusX;
        private float startFocusY;

        @Override
        public boolean onGestureBegin(View v, MultiTouchTracker multiTouchTracker) {
            targetLayout = (RelativeLayout) v;
            startFocusX = multiTouchTracker.getFocusX();
            startFocusY = multiTouchTracker.getFocusY();
            startVector.set(multiTouchTracker.getFocusDelta());
            return true;
        }

        @Override
        public boolean onGestureUpdate(View v, MultiTouchTracker multiTouchTracker) {
            targetLayout = (RelativeLayout) v;
            TransformData data = new TransformData();
            // Each disabled part falls back to its identity value: scale 1, rotation 0 and no
            // shift.
            data.scale = scaleEnabled ? multiTouchTracker.getScaleFactor() : 1f;
            // Rotation is the angle Vector2.getAngle reports between the starting and current
            // pointer-to-pointer vectors.
            data.rotation = rotateEnabled ? Vector2.getAngle(startVector, multiTouchTracker.getFocusDelta()) : 0f;
            data.deltaX = translateEnabled ? multiTouchTracker.getFocusX() - startFocusX : 0f;
            data.deltaY = translateEnabled ? multiTouchTracker.getFocusY() - startFocusY : 0f;
            // The pivot stays at the start focus for the whole gesture.
            data.pivotX = startFocusX;
            data.pivotY = startFocusY;
            data.minScale = minScale;
            data.maxScale = maxScale;
            applyTransform(v, data);
            // Returning false makes the tracker keep its reference event, so getScaleFactor keeps
            // comparing against the span the gesture began with rather than the last update.
            return false;
        }
    }

    /**
     * Values for one applyTransform call, filled on each update by onGestureUpdate.
     */
    private class TransformData {
        public float pivotX;
        public float pivotY;
        public float deltaX;
        public float deltaY;
        public float scale;
        public float rotation;
        public float minScale;
        public float maxScale;
    }
}
