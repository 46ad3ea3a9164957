package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker: centred lines in one typeface and colour, with an optional shadow. Set the text
 * and style first, then call updateLayout, which measures the box the view places.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private StaticLayout layout;
    // Room around the lines so the shadow is not cut off at the box's edge.
    private int padding;
    private float shadowRadius, shadowDx, shadowDy;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics()));
        paint.setColor(Color.BLACK);
    }

    /**
     * Copies the text as it is now, so later edits of the source (an EditText's Editable) do not
     * reach the sticker.
     */
    public void setText(CharSequence text) {
        this.text = text.toString();
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /**
     * Measures the lines with the current text, typeface and shadow. The width is the widest line,
     * so no line wraps.
     */
    public void updateLayout() {
        int width = Math.max(1, (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint)));
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        padding = (int) Math.ceil(shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy)));
    }

    @Override
    public int getWidth() {
        return layout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.translate(padding, padding);
        layout.draw(canvas);
    }
}
