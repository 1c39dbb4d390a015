/*
 * Lists the current pack's stickers in a RecyclerView, with each image forced to an itemSize-pixel
 * square. A null entry in items gets the loading view type and an item_loading row. Each sticker
 * cell looks for a file named after the sticker in SelectStickerPackActivity.stickerRootDir. If
 * that file exists, the cell loads the local file. If it does not, the cell loads the image from
 * the decrypted server URL and also downloads it into that file. A tap passes the adapter
 * position, an index into items, to the shared StickerListener.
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
import com.fenveno.hoopoe.SelectStickerPackActivity;

import java.io.File;
import java.util.ArrayList;

import app.media.ImageHelper;
import app.media.ImageInfo;

/**
 * Stickers of the current pack in cells of itemSize pixels. A sticker shows its file in the pack
 * folder when present; otherwise it is shown from the server and downloaded there. A null entry
 * is the pending page and shows a loading row.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_STICKER = 0;
    private static final int VIEW_LOADING = 1;

    private ArrayList<ImageInfo> items;
    private StickerListener listener;
    int itemSize;
    Context context;

    public StickerAdapter(ArrayList<ImageInfo> items,
                          Context context,
                          int itemSize,
                          StickerListener listener) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of [sticker, null] shows a sticker at position 0 and a loading row
        // at position 1.
        return items.get(position) == null ? VIEW_LOADING : VIEW_STICKER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == VIEW_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, viewGroup, false));
        }
        return new StickerViewHolder(inflater.inflate(R.layout.item_sticker, viewGroup, false), listener);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * The file is the sticker's name in the pack folder, the path the picker returns. Its image
     * path travels encrypted and is decrypted into the file URL.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (!(holder instanceof StickerViewHolder)) {
            return;
        }
        ImageInfo sticker = items.get(position);
        ImageView image = ((StickerViewHolder) holder).stickerImage;
        // The size is applied through the existing layout params, and requestLayout makes it take
        // effect on a recycled holder.
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
        image.requestLayout();
        try {
            File file = new File(SelectStickerPackActivity.stickerRootDir, sticker.getName());
            // A file of zero length counts as missing, so its sticker is shown from the server and
            // downloaded again.
            if (file.exists() && file.length() > 0) {
                ImageHelper.loadImage(context, ImageHelper.TYPE_SQUARE, image, file.getAbsolutePath());
            } else {
                // The decrypted bytes are decoded with the default charset and trimmed before the
                // file base URL is added.
                String url = ImageHelper.buildUrl(new String(Global.cipher.decrypt(sticker.getPath())).trim());
                // The image is shown from the URL right away, without waiting for the local copy.
                ImageHelper.loadImage(context, ImageHelper.TYPE_SQUARE, image, url);
                // The file's parent folders are created before the download so the target path
                // exists. mkdirs does nothing when the folders are already there.
                file.getParentFile().mkdirs();
                ImageHelper.downloadFile(context, sticker.getName(), file, url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView stickerImage;
        StickerListener listener;

        public StickerViewHolder(View itemView, StickerListener listener) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.imgSticker);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onStickerSelected(getBindingAdapterPosition());
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface StickerListener {
        void onStickerSelected(int position);
    }
}
