/*
 * Supplies a ViewPager with one full-size ImageView per MediaItem, loading each image straight
 * from the item's URI without downsampling. Each page's view is also its key, so isViewFromObject
 * compares by identity and destroyItem removes that view.
 */
package evberen.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.media.MediaItem;

public class StickerUriPagerAdapter extends PagerAdapter {
    Activity activity;
    public ArrayList<MediaItem> items;

    // constructor
    public StickerUriPagerAdapter(Activity activity, ArrayList<MediaItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to fill the view in both directions.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        MediaItem item = items.get(position);
        // A null entry still counts as a page, but its ImageView is returned without being added
        // to the pager.
        if (item != null) {
                // setImageURI reads and decodes the image on the calling thread.
                imageView.setImageURI(item.getUri());
                ViewPager vp = (ViewPager) container;
                vp.addView(imageView, 0);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so the pager has nothing to restore.
        return null;
    }
}
