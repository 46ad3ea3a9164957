/*
 * Shows the image files of one storage folder as a grid and hands a tapped image to the host
 * activity through ResultCallback. onCreateView fixes folderPath, makes the folder when it is
 * absent, lists names ending in .jpg, .jpeg or .png and attaches a StickerAdapter only for a
 * non-empty listing. loadStickers re-reads the folder later and relies on onCreateView having set
 * folderPath, context and recyclerView; before that, new File(null) throws NullPointerException.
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

public class CharacterStickersFragment extends Fragment {

    /**
     * Holds the latest listing; each refresh swaps in a new list, so an adapter built earlier
     * keeps the old one.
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

        // Matching is case-sensitive on the suffix, so IMG.JPG is skipped.
        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // An empty folder empties the list; an unreadable one leaves fileNames untouched (null if
        // nothing was ever found), and a null list skips attaching the adapter.
        if (list != null) {
            fileNames = new ArrayList<>();
            fileNames.clear();
            Collections.addAll(fileNames, list);
        }

        // Created whether or not fileNames is null; a null list leaves it unattached, so nothing
        // calls getItemCount on it.
        RecyclerView.Adapter adapter = new StickerAdapter(context,fileNames);

        if (fileNames != null)
            recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stickers_fragemnt,container,false);

        // The path ends in a slash, so the extra slash added in onBindViewHolder yields a doubled
        // separator, which File reduces to one.
        folderPath = StorageDirs.getStoragePath(getActivity()) + "/Profile Pics For All/.CharacterStickers/";

        File folder = new File(folderPath);

        if (!folder.exists())
            folder.mkdirs();

        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // Here an empty folder is ignored as well as an unreadable one, so fileNames stays null on
        // a first creation.
        if (list != null && list.length != 0) {
            fileNames = new ArrayList<>();
            fileNames.clear();
            Collections.addAll(fileNames, list);
        }

        context = getActivity();
        recyclerView = rootView.findViewById(R.id.sticker_grid);

        // Three stickers per row; the adapter is set only when some sticker was found.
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
            // Throws ClassCastException if the context is not a ResultCallback, and each new
            // adapter resets the fragment's stickerListener.
            stickerListener = (ResultCallback) context;
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sticker,parent,false);
            return new StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerHolder holder,@SuppressLint("RecyclerView") final int position) {
            // Reads the fragment's current list, while the count comes from the list given to the
            // constructor; both must be the same list for positions to line up.
            File file = new File(folderPath+"/"+CharacterStickersFragment.this.fileNames.get(position));
            // The extension is cut off: "hero.png" gives "hero".
            String sticker = CharacterStickersFragment.this.fileNames.get(position).substring(0,CharacterStickersFragment.this.fileNames.get(position).lastIndexOf('.'));
            holder.image.setContentDescription("character "+sticker+" sticker");
            // A thumbnail at 10% size is loaded alongside the full image, and no transition is
            // played.
            Glide.with(context)
                            .load(file)
                            .dontAnimate()
                    .thumbnail(0.1f)
                            .into(holder.image);

            holder.itemView.setOnClickListener(view -> {
                // Hands over the fragment's whole current list with the position captured when
                // this holder was bound.
                stickerListener.onResult("CharacterStickers",position,CharacterStickersFragment.this.fileNames);
            });
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it follows the slot rather than the file.
            return position;
        }

        @Override
        public int getItemCount() {
            return fileNames.size();
        }
    }
}
