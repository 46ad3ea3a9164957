/*
 * Feeds one of the text dialog's option grids. The constructor chosen sets either fonts or
 * colorIds and leaves the other null. The null check on fonts decides how cells are drawn and
 * counted. mode only chooses which listener of the context a tap goes to, so the context must
 * implement the listener that matches the mode.
 */
package textstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.R;

/**
 * One grid of the text dialog. In "FONTS" mode each cell shows a sample drawn in the font file
 * fonts/&lt;name&gt; of the assets; in "COLOR LIST" and "BG LIST" mode each cell shows a colour
 * resource. A tap reports the position to the context, which implements the listener of the mode.
 */
public class StyleOptionAdapter extends RecyclerView.Adapter<StyleOptionAdapter.OptionViewHolder> {
    private final Context context;
    private final String mode;
    private String[] fonts;
    private int[] colorIds;

    /**
     * colorIds stays null here, which sends every bind and count down the font branch.
     */
    public StyleOptionAdapter(Context context, String[] fonts, String mode) {
        this.context = context;
        this.fonts = fonts;
        this.mode = mode;
    }

    /**
     * fonts stays null here, which sends every bind and count down the colour branch.
     */
    public StyleOptionAdapter(Context context, int[] colorIds, String mode) {
        this.context = context;
        this.colorIds = colorIds;
        this.mode = mode;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.style_option_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        if (fonts != null) {
            // Both branches reset the image and the background because holders are recycled.
            // Without the reset, a cell that last showed a font sample could keep that bitmap over
            // a colour.
            holder.image.setBackgroundColor(Color.WHITE);
            holder.image.setImageBitmap(drawFontSample(fonts[position]));
        } else {
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(ContextCompat.getColor(context, colorIds[position]));
        }
        // The listener is replaced on each bind and captures the position bound now.
        holder.image.setOnClickListener(v -> onOptionClicked(position, holder.image));
    }

    private void onOptionClicked(int position, ImageView view) {
        // An unknown mode string does nothing, and a null mode throws NullPointerException. Each
        // cast throws ClassCastException if the context lacks that interface.
        switch (mode) {
            case "FONTS":
                ((FontListener) context).onFontSelected(position, view);
                break;
            case "COLOR LIST":
                ((TextColorListener) context).onTextColorSelected(position);
                break;
            case "BG LIST":
                ((ShadowColorListener) context).onShadowColorSelected(position);
                break;
        }
    }

    // A font file that is missing or unreadable throws; the sample then keeps the default typeface.
    private Bitmap drawFontSample(String font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(Color.BLACK);
        // The size is in raw pixels and is not scaled for screen density.
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        // The sample is centred in a 120 by 48 bitmap. Align.CENTER puts x at 60. The baseline 24
        // - (descent + ascent) / 2 puts the middle of the glyph box at 24: with ascent -34 and
        // descent 9, the baseline lands at 36.5.
        Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText("Abc", 60, 24 - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    @Override
    public int getItemCount() {
        // The count uses the same null check as binding, so the two always agree on which array
        // applies.
        return fonts != null ? fonts.length : colorIds.length;
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        OptionViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.style_option_image);
        }
    }

    public interface TextColorListener {
        void onTextColorSelected(int position);
    }

    public interface ShadowColorListener {
        void onShadowColorSelected(int position);
    }

    public interface FontListener {
        void onFontSelected(int position, ImageView view);
    }
}
