/*
 * Supplies a ViewPager with one full-size ImageView per entry in a list of image file paths. When
 * the pager asks for a page, instantiateItem checks that the file exists, decodes it through
 * decodeSampledBitmap with a sample size aimed at 800 by 480, and adds the view to the pager. It
 * returns that view as the page key, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package evberen.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// this class receives a list of image file paths
public class StickerImagePagerAdapter extends PagerAdapter {
    /**
     * Used only as the Context for creating page ImageViews.
     */
    Activity activity;
    /**
     * Public and shared with the caller; positions from the pager index straight into it.
     */
    public ArrayList<String> imagePaths;

    // constructor
    public StickerImagePagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // handles the decode of stickers images before displayed to the user
    public static Bitmap decodeSampledBitmap(String imagePath,
                                             int requiredWidth,
                                             int requiredHeight) {

        try {

            final BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass only reads the image dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;

            InputStream stream = new FileInputStream(imagePath);

            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            int sampleSize = 1;

            // Doubles the sample size while halving once more would still leave both sides at or
            // above the target; e.g. 3200x1920 with 800x480 goes 1 to 2 (1600, 960 fit), 2 to 4
            // (800, 480 fit), then stops since 400 < 800, decoding at 800x480.
            while (((options.outWidth / sampleSize) / 2 >= requiredWidth)
                    && ((options.outHeight / sampleSize) / 2 >= requiredHeight)) {
                sampleSize *= 2;
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // A new stream is opened because the bounds pass consumed the first one.
            stream = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bitmap;

        } catch (IOException ex) {
            // On a read failure the exception is reported to Crashlytics and null is returned, so
            // the page shows no image.
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the bitmap to fill the view in both directions, ignoring its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);


        File file = new File(this.imagePaths.get(position));

        // When the file is missing, the empty ImageView is still returned as the key but is not
        // added to the container.
        if (file.exists()) {
            Bitmap bitmap = decodeSampledBitmap(this.imagePaths.get(position), 800, 480);
            imageView.setImageBitmap(bitmap);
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
        // Returning null means no adapter state is saved for the pager to restore.
        return null;
    }
}
