/*
 * Displays the images of one storage folder in a grid and passes a tap on one of them to the host
 * activity. onCreateView creates the folder if it is missing, lists its .jpg, .jpeg and .png names
 * and attaches a StickerAdapter when any were found. loadStickers later repeats the listing and
 * builds a new adapter. It depends on folderPath, context and recyclerView, all set in
 * onCreateView, and every adapter requires the host activity to implement ResultCallback.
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

public class LoveStickersFragment extends Fragment {

    /**
     * Swapped for a new list on every listing, never refilled, so each adapter keeps the list it
     * was given.
     */
    public ArrayList<String> fileNames;
    public RecyclerView recyclerView;
    public Context context;
    private String folderPath;
    public ResultCallback stickerListener;

    public void loadStickers(){
        File folder = new File(folderPath);

        if (!folder.exists())
            folder.mkdirs();

        // The suffix test is exact, so upper-case extensions are not listed.
        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // If no file matches, fileNames becomes empty; if the folder cannot be read, it is left as
        // it was (null before any match) and a null list attaches no adapter.
        if (list != null) {
            fileNames = new ArrayList<>();
            fileNames.clear();
            Collections.addAll(fileNames, list);
        }

        // Made even for a null fileNames; such an adapter is not attached and so is never asked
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

        // The folder name begins with a dot, and with the slash added while binding, the paths
        // hold a doubled separator, which File collapses.
        folderPath = StorageDirs.getStoragePath(getActivity()) + "/Profile Pics For All/.LoveStickers/";

        File folder = new File(folderPath);

        if (!folder.exists())
            folder.mkdirs();

        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // An empty listing is skipped here as well, so a first view over an empty folder leaves
        // fileNames null and sets no adapter.
        if (list != null && list.length != 0) {
            fileNames = new ArrayList<>();
            Collections.addAll(fileNames, list);
        }

        context = getActivity();
        recyclerView = rootView.findViewById(R.id.sticker_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));

        if (fileNames != null)
            recyclerView.setAdapter(new StickerAdapter(getActivity(),fileNames));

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
            // The cast throws if the context is not a ResultCallback, and each adapter built
            // overwrites stickerListener.
            stickerListener = (ResultCallback) context;
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sticker,parent,false);
            return new StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerHolder holder,@SuppressLint("RecyclerView") final int position) {
            // Positions index the fragment's current list, while the count comes from the list
            // given to the constructor; they line up only while both are one list.
            File file = new File(folderPath+"/"+LoveStickersFragment.this.fileNames.get(position));
            // The extension is removed: "heart.png" gives "heart".
            String sticker = LoveStickersFragment.this.fileNames.get(position).substring(0,LoveStickersFragment.this.fileNames.get(position).lastIndexOf('.'));
            holder.image.setContentDescription("Love "+sticker+" sticker");
            // Glide shows a tenth-size thumbnail first and then the full image without a fade.
            Glide.with(context)
                            .load(file)
                            .dontAnimate()
                    .thumbnail(0.1f)
                            .into(holder.image);

            holder.itemView.setOnClickListener(view -> {
                stickerListener.onResult("LoveStickers",position,LoveStickersFragment.this.fileNames);
            });
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id tracks the slot, not the file.
            return position;
        }

        @Override
        public int getItemCount() {
            return fileNames.size();
        }
    }
}
