package com.ralrodor.profile.pic.all.new_sticker_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * Transparent layer over the photo that draws the stickers, so a capture of the photo's layout
 * holds them. A touch on a sticker selects it: one finger drags it, two fingers scale and rotate
 * it about its centre. The selected sticker is outlined with handles at its corners. A touch that
 * misses every sticker is left to the views below.
 */
public class StickerView1 extends View {
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Sticker selected;
    private boolean handlesVisible = true;
    private boolean constrained;

    // Touch state: the last drag point, and the two-finger gesture's start.
    private float lastX, lastY;
    private boolean pinching;
    private float startSpacing, startAngle;
    private final Matrix startMatrix = new Matrix();

    public StickerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 6 * density;
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.rgb(0, 178, 238));
    }

    /**
     * Adds the sticker on top, centred and shrunk to fit within half the view's shorter side, and
     * selects it with its handles shown.
     */
    public void addSticker(Sticker sticker) {
        float width = sticker.getWidth();
        float height = sticker.getHeight();
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f / Math.max(width, height));
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        }
        stickers.add(sticker);
        selected = sticker;
        handlesVisible = true;
        invalidate();
    }

    public void setHandlesVisible(boolean visible) {
        handlesVisible = visible;
        invalidate();
    }

    /**
     * Deselects the sticker, so no touch moves it until it is touched again.
     */
    public void clearSelection() {
        selected = null;
        invalidate();
    }

    /**
     * When true, a sticker's centre is kept inside the view while it is dragged, scaled or rotated,
     * so it cannot be pushed off the picture.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlesVisible && selected != null) {
            float[] c = selected.getCorners();
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                    c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, handlePaint);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawCircle(c[i], c[i + 1], handleRadius, handlePaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            selected = findStickerAt(event.getX(), event.getY());
            handlesVisible = selected != null;
            invalidate();
            pinching = false;
            lastX = event.getX();
            lastY = event.getY();
            return selected != null;
        }
        if (selected == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startSpacing = spacing(event);
                    startAngle = angle(event);
                    startMatrix.set(selected.getMatrix());
                    pinching = startSpacing > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = selected.getMatrix();
                if (pinching) {
                    // Scale and turn from the gesture's start, about the sticker's centre then.
                    matrix.set(startMatrix);
                    float[] centre = selected.getCentre();
                    float scale = spacing(event) / startSpacing;
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    matrix.postRotate(angle(event) - startAngle, centre[0], centre[1]);
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (constrained) {
                    float[] centre = selected.getCentre();
                    matrix.postTranslate(Math.max(0, Math.min(getWidth(), centre[0])) - centre[0],
                            Math.max(0, Math.min(getHeight(), centre[1])) - centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with a finger that stays down.
                pinching = false;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
        }
        return true;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
