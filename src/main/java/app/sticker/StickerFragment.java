/*
 * Shows the .jpg, .jpeg and .png files of a sticker folder under the app's storage path in a
 * three-column grid, and reports a tapped item to the hosting activity through ResultCallback.
 * onCreateView builds the folder path, creates the folder if needed, lists matching names and
 * attaches an adapter only when at least one is found. reloadStickers re-reads the same folder and
 * replaces the adapter, so it needs onCreateView to have set stickerDir, context and stickerGrid
 * first. The adapter's constructor casts its context to ResultCallback and stores it in the
 * fragment's listener field, so the hosting activity must implement that interface.
 */
package app.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.ResultCallback;
import com.ralrodor.profile.pic.all.StorageDirs;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class StickerFragment extends Fragment {
    public Context context;
    public ResultCallback listener;
    public RecyclerView stickerGrid;
    public ArrayList<String> stickerFiles;
    private String stickerDir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.stickers_fragemnt, container, false);


        stickerDir = StorageDirs.getStoragePath(getActivity()) + "/Profile Pics For All/.SmileyStickers/";
        File stickers = new File(stickerDir);
        if (!stickers.exists()) {
            stickers.mkdirs();
        }
        // The suffix test is case-sensitive, so "smile.PNG" is left out; list returns null when
        // the path is not a readable directory.
        String[] stickerList = stickers.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    return true;
                else
                    return false;
            }
        });
        // With no matching files or an unreadable folder, stickerFiles stays null and no adapter is
        // set, so the grid stays empty.
        if (stickerList != null && stickerList.length != 0) {
            stickerFiles = new ArrayList<String>();
            Collections.addAll(stickerFiles, stickerList);
        }

        context = getActivity();
        stickerGrid = view.findViewById(R.id.sticker_grid);

        // Three items per row, filled left to right.
        stickerGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        if (stickerFiles != null) {
            RecyclerView.Adapter adapter = new StickerFragment.StickerAdapter(getActivity(), stickerFiles);
            stickerGrid.setAdapter(adapter);
        }

        return view;
    }

    /**
     * Re-lists the folder after its contents change and swaps in a fresh adapter over the grid set
     * up in onCreateView.
     */
    public void reloadStickers() {

        File stickers = new File(stickerDir);
        if (!stickers.exists()) {
            stickers.mkdirs();
        }
        String[] stickerList = stickers.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    return true;
                else
                    return false;
            }
        });
        // If the folder now has no images, the list empties; if it cannot be read, the earlier list
        // is kept.
        if (stickerList != null) {
            stickerFiles = new ArrayList<String>();
            stickerFiles.clear();
            Collections.addAll(stickerFiles, stickerList);
        }


        RecyclerView.Adapter adapter = new StickerFragment.StickerAdapter(context, stickerFiles);
        if (stickerFiles != null) {
            // Setting a new adapter makes the grid rebind every visible cell from the new list.
            stickerGrid.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();

    }

    private class StickerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        StickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.newtag);
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {
        private final ArrayList<String> stickers;
        Context context;

        public StickerAdapter(Context context, ArrayList<String> stickers) {
            this.context = context;
            this.stickers = stickers;
            // Throws ClassCastException unless the context implements ResultCallback; the result
            // is kept in the outer fragment's listener, which every click handler uses.
            listener = (ResultCallback) context;

        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sticker, parent, false);
            return new StickerViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // Binding reads the fragment's stickerFiles, while getItemCount counts this adapter's
            // list; both refer to the list passed in when the adapter was made.
            File file = new File(stickerDir + "/" + stickerFiles.get(position));
            // file name with its extension cut off
            String desc = stickerFiles.get(position).substring(0, stickerFiles.get(position).lastIndexOf('.'));
            // For "happy.png" the description becomes "smiley happy sticker".
            holder.thumbnail.setContentDescription("smiley " + desc + " sticker");
            // Glide first shows a copy at one tenth of the full size, then the full image, with no
            // fade between them.
            Glide.with(context).load(file).dontAnimate().thumbnail(0.1f).into(holder.thumbnail);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the tag "SmileyStickers", the position fixed when this cell was bound,
                    // and the whole name list, so the receiver picks the file by index.
                    listener.onResult("SmileyStickers", position, stickerFiles);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public long getItemId(int position) {
            // Each item's id is its position, so ids change when the list is reloaded.
            return position;
        }

    }

}
