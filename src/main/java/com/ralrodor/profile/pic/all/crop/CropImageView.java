package com.ralrodor.profile.pic.all.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigInteger;

/**
 * Shows a photo fitted in the view with a crop rectangle over it. A drag inside the rectangle
 * moves it and a drag from a corner resizes it; the rectangle keeps its aspect and stays inside
 * the photo.
 */
public class CropImageView extends View {
    /** Touch modes: 0..3 are the corners top-left, top-right, bottom-right, bottom-left. */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    /** The crop rectangle, in bitmap pixels. */
    private final RectF crop = new RectF();
    /** Where the bitmap is drawn, in view pixels; scale is view pixels per bitmap pixel. */
    private final RectF shown = new RectF();
    private float scale = 1f;
    private final RectF cropShown = new RectF();

    private int mode = NONE;
    private float lastX;
    private float lastY;
    /** The dragged corner, in bitmap pixels; it follows the finger even where the rectangle can't. */
    private float cornerX;
    private float cornerY;

    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Shows bitmap with a centred crop rectangle of aspectX:aspectY, 80% of the largest one that
     * fits.
     */
    void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        float ratio = (float) aspectX / aspectY;
        float w = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratio) * 0.8f;
        float h = w / ratio;
        crop.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        fit();
        invalidate();
    }

    /**
     * The crop rectangle in bitmap pixels, rounded so that its size is exactly aspectX:aspectY.
     */
    Rect getCropRect() {
        int gcd = BigInteger.valueOf(aspectX).gcd(BigInteger.valueOf(aspectY)).intValue();
        int unitX = aspectX / gcd;
        int unitY = aspectY / gcd;
        int units = Math.max(1, Math.min(Math.round(crop.width()) / unitX, Math.round(crop.height()) / unitY));
        int left = Math.max(0, Math.min(Math.round(crop.left), bitmap.getWidth() - units * unitX));
        int top = Math.max(0, Math.min(Math.round(crop.top), bitmap.getHeight() - units * unitY));
        return new Rect(left, top, left + units * unitX, top + units * unitY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the bitmap inside the padding, centred. */
    private void fit() {
        if (bitmap == null) return;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        float left = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2;
        float top = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2;
        shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, shown, bitmapPaint);
        RectF r = cropShown;
        r.set(shown.left + crop.left * scale, shown.top + crop.top * scale,
                shown.left + crop.right * scale, shown.top + crop.bottom * scale);
        // The photo outside the rectangle is dimmed.
        canvas.drawRect(shown.left, shown.top, shown.right, r.top, dimPaint);
        canvas.drawRect(shown.left, r.bottom, shown.right, shown.bottom, dimPaint);
        canvas.drawRect(shown.left, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, shown.right, r.bottom, dimPaint);
        canvas.drawRect(r, borderPaint);
        float radius = 6 * density;
        canvas.drawCircle(r.left, r.top, radius, handlePaint);
        canvas.drawCircle(r.right, r.top, radius, handlePaint);
        canvas.drawCircle(r.right, r.bottom, radius, handlePaint);
        canvas.drawCircle(r.left, r.bottom, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hit((x - shown.left) / scale, (y - shown.top) / scale);
                if (mode == NONE) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - lastX) / scale;
                float dy = (y - lastY) / scale;
                if (mode == MOVE) {
                    crop.offset(Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right)),
                            Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom)));
                } else if (mode != NONE) {
                    resize(dx, dy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Which corner (within 20dp) or the inside of the rectangle the bitmap point (x, y) hits. */
    private int hit(float x, float y) {
        float reach = 20 * density / scale;
        float[] xs = {crop.left, crop.right, crop.right, crop.left};
        float[] ys = {crop.top, crop.top, crop.bottom, crop.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= reach && Math.abs(y - ys[i]) <= reach) {
                cornerX = xs[i];
                cornerY = ys[i];
                return i;
            }
        }
        return crop.contains(x, y) ? MOVE : NONE;
    }

    /**
     * Moves the dragged corner by (dx, dy) with the opposite corner fixed: the rectangle takes the
     * larger of the two sizes the corner asks for, at least 64dp a side and at most what fits.
     */
    private void resize(float dx, float dy) {
        cornerX += dx;
        cornerY += dy;
        boolean right = mode == 1 || mode == 2;
        boolean bottom = mode == 2 || mode == 3;
        float anchorX = right ? crop.left : crop.right;
        float anchorY = bottom ? crop.top : crop.bottom;
        float ratio = (float) aspectX / aspectY;
        float w = Math.max(right ? cornerX - anchorX : anchorX - cornerX,
                (bottom ? cornerY - anchorY : anchorY - cornerY) * ratio);
        float min = 64 * density / scale;
        w = Math.max(w, Math.max(min, min * ratio));
        w = Math.min(w, Math.min(right ? bitmap.getWidth() - anchorX : anchorX,
                (bottom ? bitmap.getHeight() - anchorY : anchorY) * ratio));
        float h = w / ratio;
        crop.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h,
                right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }
}
