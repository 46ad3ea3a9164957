package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something a StickerView1 shows over the photo. The sticker draws itself in its own box, 0 to
 * getWidth() by 0 to getHeight(); its matrix places that box on the view (move, scale, rotate).
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the sticker in its own box. draw applies the matrix first.
     */
    protected abstract void drawContent(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * The box's corners on the view, clockwise from the top left, as x0, y0 ... x3, y3.
     */
    public float[] getCorners() {
        float[] corners = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /**
     * The box's centre on the view, as x, y.
     */
    public float[] getCentre() {
        float[] centre = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(centre);
        return centre;
    }

    /**
     * Whether the view point x, y falls inside the box, whatever its rotation.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
