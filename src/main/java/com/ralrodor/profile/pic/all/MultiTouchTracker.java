/*
 * Follows two pointers through a MotionEvent stream and reports a pinch-and-turn gesture to a
 * ScaleListener. handleTouch runs a small state machine. A second finger going down stores a
 * reference event and starts the gesture, moves refresh the measurements and call onGestureUpdate,
 * and lifts or cancels either hand the gesture to another pointer or end it with onScaleEnd.
 * setupSpans derives every measurement from the reference event and the current event: the focus
 * is the midpoint of the two pointers, focusDelta the vector from primary to secondary, and the
 * scale factor the ratio of the current to the reference span. During moves the reference event is
 * replaced only when onGestureUpdate returns true.
 */
package com.ralrodor.profile.pic.all;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchTracker {

    private final ScaleListener listener;

    /**
     * Midpoint of the two tracked pointers in the current event, except after a gesture ends, when
     * it holds the remaining pointer's position.
     */
    private float focusX;
    private float focusY;
    /**
     * Vector from the primary to the secondary pointer in the current event. getFocusDelta returns
     * this same object, so callers that keep it see later changes.
     */
    private Vector2 focusDelta;
    private float currentPressure;
    private float previousPressure;
    private float startSpanX;
    private float startSpanY;
    private float currentSpanX;
    private float currentSpanY;
    /**
     * Lazily computed lengths and ratio; -1 marks a stale value, and setupSpans resets all three.
     */
    private float cachedCurrentSpan;
    private float cachedStartSpan;
    private float cachedScaleFactor;
    private boolean inProgress;
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * previousEvent is the reference for spans and pressure, and currentEvent is a copy of the
     * latest event. Both are obtained copies, recycled on replacement and in reset.
     */
    private MotionEvent previousEvent;
    private MotionEvent currentEvent;
    /**
     * Decides which old pointer is kept when a third finger lands during a gesture.
     */
    private boolean primaryIsFirst;
    /**
     * Set when a tracked pointer is missing from an event; handleTouch then ignores everything
     * until the next ACTION_DOWN resets it.
     */
    private boolean aborted;

    public MultiTouchTracker(ScaleListener listener) {
        this.listener = listener;
        focusDelta = new Vector2();
    }

    /**
     * Returns the lowest index that is neither excludeIndex nor the index of pointerId, or -1 if
     * there is none. With three pointers, pointerId at index 0 and excludeIndex 1, the result is
     * 2.
     */
    private int findNewPointerIndex(MotionEvent event, int pointerId, int excludeIndex) {

        final int pointerCount = event.getPointerCount();
        final int pointerIndex = event.findPointerIndex(pointerId);
        for (int i = 0; i < pointerCount; i++) {
            if (i == excludeIndex || i == pointerIndex)
                continue;

            return i;
        }
        return -1;
    }

    /**
     * Euclidean length of the span vector; e.g. spans of 30 and 40 give 50.
     */
    private float getCurrentSpan() {

        if (cachedCurrentSpan == -1) {
            float sx = currentSpanX;
            float sy = currentSpanY;
            cachedCurrentSpan = (float) Math.sqrt(sx * sx + sy * sy);
        }
        return cachedCurrentSpan;
    }

    private float getStartSpan() {

        if (cachedStartSpan == -1) {
            float sx = startSpanX;
            float sy = startSpanY;
            cachedStartSpan = (float) Math.sqrt(sx * sx + sy * sy);
        }
        return cachedStartSpan;
    }

    /**
     * Releases both stored events and clears the ids and flags; the focus and cached values keep
     * their values.
     */
    private void reset() {

        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
        primaryPointerId = -1;
        secondaryPointerId = -1;
        aborted = false;
    }

    /**
     * Requires previousEvent to be set. If either tracked pointer is absent from the reference or
     * the current event, the tracker aborts and, when a gesture was running, calls onScaleEnd. The
     * fields then keep their earlier values, except that focusDelta is already zeroed.
     */
    private void setupSpans(View v, MotionEvent event) {

        if (currentEvent != null)
            currentEvent.recycle();

        currentEvent = MotionEvent.obtain(event);
        cachedCurrentSpan = -1;
        cachedStartSpan = -1;
        cachedScaleFactor = -1;
        focusDelta.set(0f, 0f);

        MotionEvent prev = previousEvent;
        int prevPrimaryIndex = prev.findPointerIndex(primaryPointerId);
        int prevSecondaryIndex = prev.findPointerIndex(secondaryPointerId);
        int currPrimaryIndex = event.findPointerIndex(primaryPointerId);
        int currSecondaryIndex = event.findPointerIndex(secondaryPointerId);
        if (prevPrimaryIndex < 0 || prevSecondaryIndex < 0 || currPrimaryIndex < 0 || currSecondaryIndex < 0) {
            aborted = true;
            if (inProgress)
                listener.onScaleEnd(v, this);

            return;
        }

        float prevX0 = prev.getX(prevPrimaryIndex);
        float prevY0 = prev.getY(prevPrimaryIndex);
        float prevX1 = prev.getX(prevSecondaryIndex);
        float prevY1 = prev.getY(prevSecondaryIndex);
        float currX0 = event.getX(currPrimaryIndex);
        float currY0 = event.getY(currPrimaryIndex);
        float currX1 = event.getX(currSecondaryIndex);
        float currY1 = event.getY(currSecondaryIndex);
        // With the primary at (100, 200) and the secondary at (300, 200), focusDelta is (200, 0)
        // and the focus is (200, 200).
        float focusDeltaX = currX1 - currX0;
        float focusDeltaY = currY1 - currY0;
        focusDelta.set(focusDeltaX, focusDeltaY);
        startSpanX = prevX1 - prevX0;
        startSpanY = prevY1 - prevY0;
        currentSpanX = focusDeltaX;
        currentSpanY = focusDeltaY;
        focusX = currX0 + focusDeltaX * 0.5f;
        focusY = currY0 + focusDeltaY * 0.5f;
        // The pressure sums feed the 0.67 ratio test in handleTouch.
        currentPressure = event.getPressure(currPrimaryIndex) + event.getPressure(currSecondaryIndex);
        previousPressure = prev.getPressure(prevPrimaryIndex) + prev.getPressure(prevSecondaryIndex);
    }

    float getFocusX() {
        return focusX;
    }

    float getFocusY() {
        return focusY;
    }

    Vector2 getFocusDelta() {
        return focusDelta;
    }

    /**
     * If the reference span is 0 the float division gives Infinity, or NaN when the current span
     * is 0 too.
     */
    float getScaleFactor() {

        if (cachedScaleFactor == -1) {
            float prevSpan = getStartSpan();
            float currSpan = getCurrentSpan();
            cachedScaleFactor = currSpan / prevSpan;
        }
        return cachedScaleFactor;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Returns false only while aborted; every other event, handled or not, returns true.
     */
    public boolean handleTouch(View v, MotionEvent event) {

        final int action = event.getActionMasked();
        // A fresh down starts a new stream, so state left from any earlier gesture is cleared
        // first.
        if (action == MotionEvent.ACTION_DOWN)
            reset();

        if (aborted)
            return false;

        if (!inProgress) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    primaryPointerId = event.getPointerId(0);
                    primaryIsFirst = true;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (previousEvent != null)
                        previousEvent.recycle();

                    previousEvent = MotionEvent.obtain(event);
                    // The new finger becomes the secondary pointer. If the primary is missing or
                    // is that same finger, it is replaced by another pointer, which with two
                    // pointers is the other one.
                    int secondaryPointerIndex = event.getActionIndex();
                    int primaryPointerIndex = event.findPointerIndex(primaryPointerId);
                    secondaryPointerId = event.getPointerId(secondaryPointerIndex);
                    if (primaryPointerIndex < 0 || primaryPointerIndex == secondaryPointerIndex)
                        primaryPointerId = event.getPointerId(findNewPointerIndex(event, secondaryPointerId, -1));

                    primaryIsFirst = false;
                    setupSpans(v, event);
                    // The gesture counts as running only if the listener accepts it.
                    inProgress = listener.onGestureBegin(v, this);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    reset();
                    break;
                }
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A third finger restarts the gesture. The current gesture ends, the primary
                    // is kept when primaryIsFirst is set and the old secondary otherwise, and the
                    // newcomer becomes the secondary, measured from this event.
                    listener.onScaleEnd(v, this);
                    int primaryPointerId = this.primaryPointerId;
                    int secondaryPointerId = this.secondaryPointerId;
                    reset();
                    previousEvent = MotionEvent.obtain(event);
                    this.primaryPointerId = primaryIsFirst ? primaryPointerId : secondaryPointerId;
                    this.secondaryPointerId = event.getPointerId(event.getActionIndex());

                    primaryIsFirst = false;
                    int primaryPointerIndex = event.findPointerIndex(this.primaryPointerId);
                    if (primaryPointerIndex < 0 || this.primaryPointerId == this.secondaryPointerId)
                        this.primaryPointerId = event.getPointerId(findNewPointerIndex(event, this.secondaryPointerId, -1));

                    setupSpans(v, event);
                    inProgress = listener.onGestureBegin(v, this);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    setupSpans(v, event);
                    // Updates are passed on only while the summed pressure stays above 0.67 of its
                    // reference value; e.g. 0.9 against 1.2 gives 0.75 and passes. With a
                    // reference pressure of 0 the ratio is Infinity, or NaN if the current
                    // pressure is also 0, and NaN fails the test.
                    float pressureRatio = currentPressure / previousPressure;
                    if (pressureRatio > 0.67f && listener.onGestureUpdate(v, this)) {
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                    break;
                }

                // With more than two pointers, lifting a tracked pointer hands its role to another
                // finger and restarts the gesture, while lifting an untracked finger only resets
                // the reference. With two pointers, or with no replacement available, the gesture
                // ends.
                case MotionEvent.ACTION_POINTER_UP: {

                    final int pointerCount = event.getPointerCount();
                    final int actionIndex = event.getActionIndex();
                    final int actionId = event.getPointerId(actionIndex);
                    boolean gestureEnded = false;
                    if (pointerCount > 2) {

                        if (actionId == primaryPointerId) {
                            int newPrimaryPointerIndex = findNewPointerIndex(event, secondaryPointerId, actionIndex);
                            if (newPrimaryPointerIndex >= 0) {
                                listener.onScaleEnd(v, this);
                                primaryPointerId = event.getPointerId(newPrimaryPointerIndex);
                                primaryIsFirst = true;
                                previousEvent = MotionEvent.obtain(event);
                                setupSpans(v, event);
                                inProgress = listener.onGestureBegin(v, this);
                            } else {
                                gestureEnded = true;
                            }
                        } else if (actionId == secondaryPointerId) {

                            int newSecondaryPointerIndex = findNewPointerIndex(event, primaryPointerId, actionIndex);
                            if (newSecondaryPointerIndex >= 0) {
                                listener.onScaleEnd(v, this);
                                secondaryPointerId = event.getPointerId(newSecondaryPointerIndex);
                                primaryIsFirst = false;
                                previousEvent = MotionEvent.obtain(event);
                                setupSpans(v, event);
                                inProgress = listener.onGestureBegin(v, this);
                            } else {
                                gestureEnded = true;
                            }
                        }
                        // Whichever branch ran, the reference becomes this event before spans are
                        // measured again.
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                        setupSpans(v, event);
                    } else
                        gestureEnded = true;

                    if (gestureEnded) {
                        setupSpans(v, event);
                        // The pointer that stays becomes the primary. Its position is the focus
                        // reported to onScaleEnd, and it remains primary for the next second
                        // finger.
                        int primaryPointerId = actionId == this.primaryPointerId ? this.secondaryPointerId : this.primaryPointerId;
                        int primaryPointerIndex = event.findPointerIndex(primaryPointerId);
                        focusX = event.getX(primaryPointerIndex);
                        focusY = event.getY(primaryPointerIndex);
                        listener.onScaleEnd(v, this);
                        reset();
                        this.primaryPointerId = primaryPointerId;
                        primaryIsFirst = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // The last finger going up ends tracking without onScaleEnd, while cancel
                    // below does call it.
                    reset();
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    listener.onScaleEnd(v, this);
                    reset();
                    break;
                }
            }
        }

        return true;
    }

    /**
     * onGestureBegin's result decides whether the gesture runs, and onGestureUpdate's result
     * decides whether the current event becomes the new reference.
     */
    interface ScaleListener {

        boolean onGestureBegin(View v, MultiTouchTracker multiTouchTracker);

        boolean onGestureUpdate(View v, MultiTouchTracker multiTouchTracker);

        void onScaleEnd(View v, MultiTouchTracker multiTouchTracker);
    }

    /**
     * Supplies an empty onScaleEnd so subclasses implement only begin and update.
     */
    static abstract class NoOpScaleListener implements ScaleListener {

        @Override
        public void onScaleEnd(View v, MultiTouchTracker multiTouchTracker) {

        }
    }
}
