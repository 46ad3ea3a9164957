package com.ralrodor.profile.pic.all.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** {@link Bitmap} with information about its rotation. */
class RotatedBitmap {

    /**
     * Degrees. isSideways uses integer division, so 90..179 and 270..359 swap width and height; 45
     * does not.
     */
    private int rotation;
    private Bitmap bitmap;

    RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    /** Returns the bitmap displayed in this instance. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Returns the height of the view containing rotated bitmap. */
    public int getDisplayHeight() {
        int displayHeight;
        if (isSideways()) {
            displayHeight = bitmap.getWidth();
        } else {
            displayHeight = bitmap.getHeight();
        }
        return displayHeight;
    }

    /** Returns the rotation applied to the underlying bitmap, in degrees. */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotationDegrees) {
        this.rotation = rotationDegrees;
    }

    /** Returns the width of the view containing rotated bitmap. */
    public int getDisplayWidth() {
        int displayWidth;
        if (isSideways()) {
            displayWidth = bitmap.getHeight();
        } else {
            displayWidth = bitmap.getWidth();
        }
        return displayWidth;
    }

    /** Returns a matrix which can be used, to rotate a point or matrix before drawing. */
    Matrix getRotationMatrix() {
        Matrix m = new Matrix();

        // A rotation of zero gives the identity matrix.
        if (this.rotation != 0f) {
            m.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            m.postRotate(rotation);
            m.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }


        return m;
    }

    /**
     * 90, 270 and -90 count as sideways; 0 and 180 do not.
     */
    private boolean isSideways() {
        return (rotation / 90) % 2 != 0;
    }
}
