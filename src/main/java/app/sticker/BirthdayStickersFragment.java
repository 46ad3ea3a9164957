/*
 * Lists the .jpg, .jpeg and .png files of one storage folder in a three-column grid and reports a
 * tapped file to the host activity. onCreateView builds the folder path, creates the folder if it
 * is missing, lists it and attaches an adapter when names were found. loadStickers repeats that
 * listing and needs onCreateView to have run first, because it uses folderPath, context and
 * recyclerView. Each adapter casts its context to ResultCallback, so the host activity must
 * implement it.
 */
package app.sticker;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.profile.pic.all.R;
import com.ralrodor.profile.pic.all.ResultCallback;
import com.ralrodor.profile.pic.all.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class BirthdayStickersFragment extends Fragment {

    /**
     * Replaced by a new list on each listing rather than refilled, so each adapter keeps the list
     * that existed when it was built.
     */
    public ArrayList<String> fileNames;
    public RecyclerView recyclerView;
    public Context context;
    /**
     * Set only in onCreateView; loadStickers declares a local of the same name and leaves this
     * field alone.
     */
    private StickerAdapter adapter;
    private String folderPath;
    public ResultCallback stickerListener;

    public void loadStickers(){
        File folder = new File(folderPath);

        if (!folder.exists())
            folder.mkdirs();

        // The suffix check is case-sensitive, so photo.PNG is not listed.
        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // An empty folder empties the list; a folder that cannot be read keeps the previous list
        // (null before any match), and then no new adapter is attached while it is null.
        if (list != null) {
            fileNames = new ArrayList<>();
            fileNames.clear();
            Collections.addAll(fileNames, list);
        }

        // Built even when fileNames is null; it is then not attached, so the grid never asks it
        // for a count.
        RecyclerView.Adapter adapter = new StickerAdapter(context,fileNames);

        if (fileNames != null)
            recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stickers_fragemnt,container,false);

        // The subfolder name begins with a dot, and the trailing slash means bind paths hold a
        // double slash, which File collapses.
        folderPath = StorageDirs.getStoragePath(getActivity()) + "/Profile Pics For All/.BirthdayStickers/";

        File folder = new File(folderPath);
        if (!folder.exists())
            folder.mkdirs();

        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // Unlike loadStickers, this also skips an empty listing, so a first view over an empty
        // folder leaves fileNames null and sets no adapter.
        if (list != null && list.length != 0) {
            fileNames = new ArrayList<>();
            fileNames.clear();
            Collections.addAll(fileNames, list);
        }

        context = getActivity();
        recyclerView = rootView.findViewById(R.id.sticker_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        adapter = new StickerAdapter(getActivity(),fileNames);

        if (fileNames != null)
            recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        return rootView;
    }

    private class StickerHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        StickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.newtag);
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {
        private final ArrayList<String> fileNames;
        Context context;

        public StickerAdapter(Context context, ArrayList<String> fileNames) {
            this.context = context;
            this.fileNames = fileNames;
            // Every new adapter also overwrites the fragment's stickerListener.
            stickerListener = (ResultCallback) context;
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sticker,parent,false);
            return new BirthdayStickersFragment.StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerHolder holder,@SuppressLint("RecyclerView") final int position) {
            // Binding reads the fragment's current list, while getItemCount uses the constructor's
            // list; they agree only while both refer to the same list.
            File file = new File(folderPath+"/"+BirthdayStickersFragment.this.fileNames.get(position));
            // The extension is dropped, so "cake.png" gives "cake".
            String sticker = BirthdayStickersFragment.this.fileNames.get(position).substring(0,BirthdayStickersFragment.this.fileNames.get(position).lastIndexOf('.'));
            holder.image.setContentDescription("birthday "+sticker+" sticker");
            // Glide shows a one-tenth-size thumbnail first, and dontAnimate drops the fade when
            // the full image arrives.
            Glide.with(context)
                            .load(file)
                            .dontAnimate()
                    .thumbnail(0.1f)
                            .into(holder.image);

            holder.itemView.setOnClickListener(view -> {
                // The tag names the folder, and the position is the one captured at bind time.
                stickerListener.onResult("BirthdayStickers",position,BirthdayStickersFragment.this.fileNames);
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return fileNames.size();
        }
    }
}
