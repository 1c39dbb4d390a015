/*
 * Shows the downloaded sticker packs as a strip of icons in a RecyclerView, each one itemSize
 * pixels square and labelled with the pack's name for accessibility. Each icon URL is built from
 * the shared Global prefix and folder, the pack's decrypted folder path and the pack's thumbnail
 * URL, and it is loaded with the loading placeholder type. A tap sends the holder's adapter
 * position, an index into items, to the shared PackListener.
 */
package evberen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.hoopoe.Global;
import com.fenveno.hoopoe.R;

import java.util.ArrayList;

import app.media.ImageHelper;
import app.media.MediaRecord;

/**
 * Strip of downloaded sticker pack icons, each itemSize pixels square. A tap reports the position
 * in items.
 */
public class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder> {

    private ArrayList<MediaRecord> items;
    private PackListener listener;
    int itemSize;
    int itemHeight;
    Context context;

    public PackAdapter(ArrayList<MediaRecord> items,
                       Context context,
                       int itemSize,
                       int itemHeight,
                       PackListener listener) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        this.itemHeight = itemHeight;
        this.listener = listener;
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pack, viewGroup, false);
        return new PackViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding never runs against it.
        return (items != null) ? items.size() : 0;
    }

    /**
     * Same icon URL as the store cards: apiPrefix + folder + trimmed decrypted folder path + icon.
     */
    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        MediaRecord record = items.get(position);
        ImageView icon = holder.packIcon;
        // The width and height are set on the inflated layout params, and requestLayout makes the
        // new size apply to a reused holder.
        icon.getLayoutParams().width = itemSize;
        icon.getLayoutParams().height = itemSize;
        icon.requestLayout();
        icon.setContentDescription(record.getName());
        try {
            // The decrypted path may carry surrounding whitespace, which is why it is trimmed
            // before the join on the next line.
            String decrypted = new String(Global.cipher.decrypt(record.getPath()));
            // The parts are joined with no separators added. For example, a decrypted path of "
            // p1/ " gives apiPrefix + folder + "p1/" + the thumbnail value.
            String url = Global.apiPrefix + Global.folder + decrypted.trim() + record.getThumbnailUrl();
            ImageHelper.loadImageFitXY(context, ImageHelper.TYPE_LOADING, icon, url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class PackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView packIcon;
        PackListener listener;

        public PackViewHolder(View itemView, PackListener listener) {
            super(itemView);
            packIcon = itemView.findViewById(R.id.imgPack);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter position is taken when the tap happens, so it indexes the current items
            // list.
            listener.onPackSelected(getBindingAdapterPosition());
        }
    }

    public interface PackListener {
        void onPackSelected(int position);
    }
}
