/*
 * Binds a list of MediaRecord sticker packs to RecyclerView cards, each sized to a square of
 * itemSize pixels. onBindViewHolder fills the title, a count built from the record's duration
 * value and a localized label, and shows or hides the badge and remove button by the record's
 * visible flag. It then loads a thumbnail whose URL is built from the decrypted record path. Each
 * view holder forwards taps on the whole card to onPackClick and taps on the remove button to
 * onRemoveClick, passing the adapter position.
 */
package evberen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.hoopoe.Global;
import com.fenveno.hoopoe.R;

import java.util.ArrayList;
import java.util.Locale;

import app.media.ImageHelper;
import app.media.MediaRecord;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list; onBindViewHolder indexes it
     * directly.
     */
    private ArrayList<MediaRecord> items;
    private OnStickerPackClickListener listener;
    int itemHeight;
    int itemSize;
    /**
     * Used to resolve the count label string and to load the thumbnail.
     */
    Context context;

    public StickerPackAdapter(ArrayList<MediaRecord> items,
                              Context context,
                              int itemSize,
                              int itemHeight,
                              OnStickerPackClickListener listener) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        this.itemHeight = itemHeight;
        this.listener = listener;
    }

    /**
     * Builds the URL as Global.apiPrefix + Global.folder + the decrypted, trimmed record path +
     * the record's thumbnail URL, then loads it stretched into the view. Any exception from
     * decryption or loading is printed and swallowed, so binding still completes.
     */
    private void loadStickerPackIcon(ImageView imageView, MediaRecord record) {
        try {
                String path  = record.getPath();
                String decrypted = new String(Global.cipher.decrypt(path));
                String url = Global.apiPrefix + Global.folder + decrypted.trim() + record.getThumbnailUrl();

                ImageHelper.loadImageFitXY(this.context, ImageHelper.TYPE_LOADING, imageView, url);

        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cards_layout_stickerpack_store, viewGroup, false);
        return new StickerPackAdapter.StickerPackViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {

        MediaRecord record = items.get(position);

        TextView title = holder.title;
        TextView totalCount = holder.totalCount;
        View downloadBadge =  holder.downloadBadge;
        ImageView categoryImage = holder.categoryImage;
        ImageView ivRemove = holder.removeButton;
        View imageCardView = holder.cardView;

        // set container width
        imageCardView.getLayoutParams().width = itemSize;
        // The layout params are changed in place, so requestLayout is needed for the new width to
        // take effect.
        imageCardView.requestLayout();

        // set image container width & height
        categoryImage.getLayoutParams().height = itemSize;
        categoryImage.getLayoutParams().width = itemSize;
        categoryImage.requestLayout();

        // The number is formatted for the device locale and followed by the label; e.g. a duration
        // of 12 and label L give "12 L".
        totalCount.setText(String.format(Locale.getDefault(), "%d %s", record.getDuration(), this.context.getResources().getString(R.string.total_sticker)));
        title.setText(record.getName());
        categoryImage.setContentDescription(record.getName());

        // Both branches set both visibilities, because holders are recycled and would otherwise
        // keep the state of an earlier record.
        if (record.getVisible()) {

            // set the initial size of the badge
            downloadBadge.getLayoutParams().height = itemSize;
            downloadBadge.getLayoutParams().width = itemSize;
            // The badge is made the same square size as the image so it covers it.
            downloadBadge.requestLayout();

            downloadBadge.setVisibility(View.VISIBLE);
            ivRemove.setVisibility(View.VISIBLE);
        }
        else {
            downloadBadge.setVisibility(View.GONE);
            ivRemove.setVisibility(View.GONE);
        }


        // load an icon
        loadStickerPackIcon(categoryImage, record);

    }

    /**
     * Looks up the card's child views once per inflated layout so that each bind reuses them.
     */
    public static class StickerPackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView totalCount;
        /**
         * The layout's txt_download_badge view must be a TextView, or this assignment fails with a
         * cast error.
         */
        TextView downloadBadge;
        ImageView categoryImage;
        ImageView removeButton;
        CardView cardView;
        OnStickerPackClickListener listener;

        public StickerPackViewHolder(View itemView, final OnStickerPackClickListener listener) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_category_name);
            downloadBadge =  itemView.findViewById(R.id.txt_download_badge);
            totalCount = itemView.findViewById(R.id.txt_category_total);
            categoryImage = itemView.findViewById(R.id.img_category);
            removeButton = itemView.findViewById(R.id.btnRemoveStickerPack);
            cardView = itemView.findViewById(R.id.llCategoryCards);

            this.listener = listener;
            // The lambda captures the constructor argument rather than the field; both hold the
            // same listener.
            removeButton.setOnClickListener(v -> onRemoveButtonClicked(listener, v));
            itemView.setOnClickListener(this);

        }

        private void onRemoveButtonClicked(OnStickerPackClickListener listener, View view) {
            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) if the item was removed
            // before the tap is handled, and the value is passed on unchecked.
            listener.onRemoveClick(getAdapterPosition());
        }

        @Override
        public void onClick(View view) {
            listener.onPackClick(getAdapterPosition());
        }
    }

    /**
     * Receives adapter positions of tapped cards; the same listener instance is shared by every
     * holder this adapter creates.
     */
    public interface OnStickerPackClickListener {
        void onPackClick(int position);
        void onRemoveClick(int position);
    }

}
