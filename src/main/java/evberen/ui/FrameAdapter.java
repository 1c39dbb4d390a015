/*
 * Lists Frame thumbnails in a RecyclerView, with each image forced to an itemSize-pixel square. A
 * null entry in items gets its own view type and an item_loading row, so the caller can add a null
 * to show a pending page and remove it again. Frame cells decrypt the frame path, build the file
 * URL from it and load the image with the adapter's frameType. A tap passes the adapter position,
 * which indexes items, to the shared OnFrameClickListener.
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

import app.media.Frame;
import app.media.ImageHelper;

/**
 * Frame thumbnails of itemSize pixels. A null entry is the pending page and shows a loading row.
 * Taps report the adapter position.
 */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type numbers that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int VIEW_FRAME = 0;
    private static final int VIEW_LOADING = 1;

    private ArrayList<Frame> items;
    private OnFrameClickListener listener;
    int itemSize;
    int frameType;
    Context context;

    public FrameAdapter(ArrayList<Frame> items,
                        Context context,
                        int itemSize,
                        int frameType,
                        OnFrameClickListener listener) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        this.frameType = frameType;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of [frame, frame, null] has a loading row at position 2.
        return items.get(position) == null ? VIEW_LOADING : VIEW_FRAME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == VIEW_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, viewGroup, false));
        }
        return new FrameViewHolder(inflater.inflate(R.layout.item_frame, viewGroup, false), listener);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * The frame path travels encrypted; it is decrypted and joined to the file base URL, as the
     * editor does. The frame type picks the placeholder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data, so binding stops here for them.
        if (!(holder instanceof FrameViewHolder)) {
            return;
        }
        Frame frame = items.get(position);
        ImageView image = ((FrameViewHolder) holder).frameImage;
        // Both sides are set on the image's existing layout params. requestLayout applies the new
        // size on a recycled holder.
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
        image.requestLayout();
        image.setContentDescription(frame.getName());
        try {
            // The decrypted bytes become a String using the platform's default charset. trim
            // removes leading and trailing whitespace before the path is joined to the file base
            // URL.
            String url = ImageHelper.buildUrl(new String(Global.cipher.decrypt(frame.getPath())).trim());
            ImageHelper.loadImage(context, frameType, image, url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView frameImage;
        OnFrameClickListener listener;

        public FrameViewHolder(View itemView, OnFrameClickListener listener) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.imgFrame);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens, so it matches the current index in items.
            listener.onFrameSelected(getBindingAdapterPosition());
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnFrameClickListener {
        void onFrameSelected(int position);
    }
}
