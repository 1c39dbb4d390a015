/*
 * Shows the font family names in a RecyclerView, one item_font cell per name, with each cell's
 * TextView set to itemWidth pixels wide when it is bound. Every holder keeps the same
 * FontSelectListener given to the adapter. A tap on a cell sends that holder's current adapter
 * position to the listener, and the position is an index into fontNames.
 */
package evberen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.hoopoe.R;

/**
 * Font family names in cells of itemWidth pixels. A tap reports the position in fontNames.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private String[] fontNames;
    private FontSelectListener listener;
    int itemWidth;
    int columnCount;
    Context context;

    public FontAdapter(String[] fontNames,
                       Context context,
                       int itemWidth,
                       int columnCount,
                       FontSelectListener listener) {
        this.fontNames = fontNames;
        this.context = context;
        this.itemWidth = itemWidth;
        this.columnCount = columnCount;
        this.listener = listener;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_font, viewGroup, false);
        return new FontViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        // A null array is treated as empty, so the list shows no cells and onBindViewHolder never
        // reads fontNames.
        return (fontNames != null) ? fontNames.length : 0;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // The width is changed on the existing layout params object, and requestLayout is what
        // makes the changed width apply to a recycled cell.
        holder.fontName.getLayoutParams().width = itemWidth;
        holder.fontName.requestLayout();
        holder.fontName.setText(fontNames[position]);
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView fontName;
        FontSelectListener listener;

        public FontViewHolder(View itemView, FontSelectListener listener) {
            super(itemView);
            fontName = itemView.findViewById(R.id.txtFontName);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, not at bind time, so it follows inserts and moves.
            // RecyclerView reports NO_POSITION (-1) for a holder that is no longer bound.
            listener.onFontSelected(getBindingAdapterPosition());
        }
    }

    public interface FontSelectListener {
        void onFontSelected(int position);
    }
}
