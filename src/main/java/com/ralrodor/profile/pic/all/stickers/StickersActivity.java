/*
 * Builds the sticker picker's tabbed pager and turns a tap in any tab into this activity's result.
 * onCreate fills a CreationPagerAdapter in a fixed order, so the first fragment added is page 0,
 * and TabLayout mirrors those pages as tabs. The bundled tab's fragment casts its host activity to
 * ResultCallback and calls onResult. onResult packs the three values into an intent, sets the
 * result and finishes.
 */
package com.ralrodor.profile.pic.all.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.ResultCallback;

import java.util.ArrayList;

import app.sticker.BirthdayStickersFragment;
import app.sticker.CharacterStickersFragment;
import app.sticker.ExpressionStickersFragment;
import app.sticker.FlowerStickersFragment;
import app.sticker.LoveStickersFragment;
import app.sticker.StickerFragment;

/**
 * Sticker picker, started for result by the editors. One tab shows the bundled stickers, the
 * others the files of the sticker folders. A tap returns RESULT_OK with "fromWhichTab",
 * "clickPosition" and "paths" (the tab's file names; empty for the bundled tab) and closes.
 */
public class StickersActivity extends AppCompatActivity implements ResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_activity);
        // Any exception while the pager is built is printed and swallowed, so the activity stays
        // open with whatever had been set up before the failure.
        try {
            ViewPager viewPager = findViewById(R.id.viewpager);
            // The order of the addFragment calls fixes each page's index and title. The bundled
            // stickers are page 0 and "Love" is page 6.
            CreationPagerAdapter adapter = new CreationPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new BundledStickersFragment(), "Stickers");
            adapter.addFragment(new StickerFragment(), "Smiley");
            adapter.addFragment(new BirthdayStickersFragment(), "Birthday");
            adapter.addFragment(new CharacterStickersFragment(), "Character");
            adapter.addFragment(new ExpressionStickersFragment(), "Expression");
            adapter.addFragment(new FlowerStickersFragment(), "Flower");
            adapter.addFragment(new LoveStickersFragment(), "Love");
            // The adapter is set before setupWithViewPager so TabLayout can build one tab per page
            // from the adapter's titles.
            viewPager.setAdapter(adapter);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, int id, ArrayList<String> uriPaths) {
        // The caller reads status under "fromWhichTab" and id under "clickPosition". The bundled
        // tab sends "stickerTab" and its grid position.
        Intent intent = new Intent();
        intent.putExtra("fromWhichTab", status);
        intent.putExtra("clickPosition", id);
        intent.putStringArrayListExtra("paths", uriPaths);
        // The result is set before finish so that it is what the starting activity receives.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The bundled stickers in a three-column grid. A tap reports the "stickerTab" tab and the
     * position, which the editors use as an index into their sticker_1..sticker_60 arrays.
     */
    public static class BundledStickersFragment extends Fragment {
        // Same order as the editors' arrays.
        static final int[] STICKER_IDS = {
                R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4,
                R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8,
                R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12,
                R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15, R.drawable.sticker_16,
                R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
                R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23, R.drawable.sticker_24,
                R.drawable.sticker_25, R.drawable.sticker_26, R.drawable.sticker_27, R.drawable.sticker_28,
                R.drawable.sticker_29, R.drawable.sticker_30, R.drawable.sticker_31, R.drawable.sticker_32,
                R.drawable.sticker_33, R.drawable.sticker_34, R.drawable.sticker_35, R.drawable.sticker_36,
                R.drawable.sticker_37, R.drawable.sticker_38, R.drawable.sticker_39, R.drawable.sticker_40,
                R.drawable.sticker_41, R.drawable.sticker_42, R.drawable.sticker_43, R.drawable.sticker_44,
                R.drawable.sticker_45, R.drawable.sticker_46, R.drawable.sticker_47, R.drawable.sticker_48,
                R.drawable.sticker_49, R.drawable.sticker_50, R.drawable.sticker_51, R.drawable.sticker_52,
                R.drawable.sticker_53, R.drawable.sticker_54, R.drawable.sticker_55, R.drawable.sticker_56,
                R.drawable.sticker_57, R.drawable.sticker_58, R.drawable.sticker_59, R.drawable.sticker_60
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            View view = inflater.inflate(R.layout.stickers_fragemnt, container, false);
            RecyclerView stickerGrid = view.findViewById(R.id.sticker_grid);
            // Three columns put position 4, for example, in row 1, column 1, counting from 0.
            stickerGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            // A single view type is enough, since every cell is one ImageView showing one
            // drawable.
            stickerGrid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // The empty body is there because RecyclerView.ViewHolder is abstract and
                    // needs a subclass.
                    return new RecyclerView.ViewHolder(inflater.inflate(R.layout.sticker, parent, false)) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ImageView thumbnail = holder.itemView.findViewById(R.id.newtag);
                    // Numbering is 1-based, so position 0 reads "sticker 1", which matches
                    // STICKER_IDS[0], sticker_1.
                    thumbnail.setContentDescription("sticker " + (position + 1));
                    // dontAnimate keeps Glide from fading recycled cells in each time they are
                    // rebound.
                    Glide.with(getContext()).load(STICKER_IDS[position]).dontAnimate().into(thumbnail);
                    // The position is read when the tap happens, not when the cell is bound, so
                    // the value is current for the recycled holder. The cast throws if the host
                    // does not implement ResultCallback. The callback finishes the activity.
                    holder.itemView.setOnClickListener(v -> ((ResultCallback) getActivity())
                            .onResult("stickerTab", holder.getAdapterPosition(), new ArrayList<>()));
                }

                @Override
                public int getItemCount() {
                    // The grid shows exactly as many cells as STICKER_IDS has entries, 60, so each
                    // position is a valid index into that array.
                    return STICKER_IDS.length;
                }
            });
            return view;
        }
    }
}
