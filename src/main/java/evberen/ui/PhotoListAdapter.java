package evberen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenveno.hoopoe.R;

import java.util.ArrayList;

import app.media.ImageHelper;
import app.media.MediaItem;

/**
 * Gallery photos for a GridView, as square cells of the grid's column width, each decoded from its
 * content uri at about that size. A null list counts as empty.
 */
public class PhotoListAdapter extends BaseAdapter {

    private ArrayList<MediaItem> items;
    Context context;

    public PhotoListAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The cell of a grid item: convertView or a new item_photo, square at the grid's column width.
     */
    static ImageView squareCell(Context context, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        }
        int size = ((GridView) parent).getColumnWidth();
        if (size <= 0) {
            size = context.getResources().getDisplayMetrics().widthPixels / 3;
        }
        image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
        return image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = squareCell(context, convertView, parent);
        int size = image.getLayoutParams().height;
        MediaItem item = items.get(position);
        image.setContentDescription(item.getDisplayName());
        image.setImageBitmap(ImageHelper.decodeScaledBitmap(item.getUri(), context, size));
        return image;
    }
}
