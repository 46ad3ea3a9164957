/*
 * Fills a grid with the images stored in one folder and forwards a tap to the host activity.
 * onCreateView derives folderPath from StorageDirs, creates the folder if needed, collects the
 * .jpg, .jpeg and .png names and sets an adapter when at least one was found; the grid has three
 * columns. loadStickers rebuilds the list and adapter from the same folder and only works after
 * onCreateView has set folderPath, context and recyclerView.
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

public class ExpressionStickersFragment extends Fragment {

    public ArrayList<String> fileNames;
    /**
     * The annotation only silences a lint check; the field still holds the grid view found in
     * onCreateView.
     */
    public @SuppressLint("StaticFieldLeak") RecyclerView recyclerView;
    public Context context;
    private String folderPath;
    public ResultCallback stickerListener;

    public void loadStickers(){
        File folder = new File(folderPath);

        if (!folder.exists())
            folder.mkdirs();

        // Names ending in .JPG or .Png do not match, since endsWith compares case exactly.
        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // If nothing matches, fileNames becomes empty; if the folder cannot be read, it stays as it
        // was (null before the first match) and a null list leaves the grid's old adapter.
        if (list != null) {
            fileNames = new ArrayList<>();
            fileNames.clear();
            Collections.addAll(fileNames, list);
        }

        // A null fileNames still yields an adapter here, but it is not attached, so its size is
        // never read.
        RecyclerView.Adapter adapter = new StickerAdapter(context,fileNames);

        if (fileNames != null)
            recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stickers_fragemnt,container,false);

        // The folder name starts with a dot; the trailing slash plus the one added in
        // onBindViewHolder gives a double slash that File treats as one.
        folderPath = StorageDirs.getStoragePath(getActivity()) + "/Profile Pics For All/.ExpressionStickers/";

        File folder = new File(folderPath);

        if (!folder.exists())
            folder.mkdirs();

        String[] list = folder.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));

        // Here an empty listing is skipped as well, so a first view of an empty folder keeps
        // fileNames null and attaches nothing.
        if (list != null && list.length != 0) {
            fileNames = new ArrayList<>();
            fileNames.clear();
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
            // The host activity must implement ResultCallback or this cast throws; each adapter
            // created also replaces stickerListener.
            stickerListener = (ResultCallback) context;
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sticker,parent,false);
            return new StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerHolder holder,@SuppressLint("RecyclerView") final int position) {
            // Files are resolved from the fragment's current list, but the item count comes from
            // the list stored at construction, so the two must be the same list.
            File file = new File(folderPath+"/"+ExpressionStickersFragment.this.fileNames.get(position));
            // Strips the extension: "smile.png" becomes "smile".
            String sticker = ExpressionStickersFragment.this.fileNames.get(position).substring(0,ExpressionStickersFragment.this.fileNames.get(position).lastIndexOf('.'));
            holder.image.setContentDescription("Expression "+sticker+" sticker");
            // Glide loads a thumbnail at 0.1 of full size first and shows the result without a
            // crossfade.
            Glide.with(context)
                            .load(file)
                            .dontAnimate()
                    .thumbnail(0.1f)
                            .into(holder.image);

            holder.itemView.setOnClickListener(view -> {
                // The position passed is the one fixed when this row was bound, together with the
                // fragment's current list.
                stickerListener.onResult("ExpressionStickers",position,ExpressionStickersFragment.this.fileNames);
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
