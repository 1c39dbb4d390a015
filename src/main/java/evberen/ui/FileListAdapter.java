package evberen.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenveno.hoopoe.ViewFilesActivity;

/**
 * Saved photo files for a GridView, as square cells of the grid's column width. The items are
 * ViewFilesActivity.pathList itself, so grid taps and the share pager index the same list.
 */
public class FileListAdapter extends BaseAdapter {

    Context context;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(String path) {
        ViewFilesActivity.pathList.add(path);
    }

    public void clearItems() {
        ViewFilesActivity.pathList.clear();
    }

    @Override
    public int getCount() {
        return ViewFilesActivity.pathList.size();
    }

    @Override
    public Object getItem(int position) {
        return ViewFilesActivity.pathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = PhotoListAdapter.squareCell(context, convertView, parent);
        int size = image.getLayoutParams().height;
        image.setImageBitmap(StickerImagePagerAdapter.decodeSampledBitmap(ViewFilesActivity.pathList.get(position), size, size));
        return image;
    }
}
