/*
 * Static helpers that tie the app's image handling to shared Global state and Android services.
 * They build and decrypt URLs with Global's prefixes and Global.cipher, read settings from
 * Global.database, and load images into views through Ion with a placeholder chosen by type. They
 * also read and write the device's MediaStore image collection. decodeScaledBitmap reads an
 * image's bounds before decoding a downsampled copy, and saveBitmapToGallery inserts a pending
 * MediaStore row, writes the JPEG, then publishes it.
 */
package app.media;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenveno.hoopoe.Global;
import com.fenveno.hoopoe.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageHelper {
    /**
     * Placeholder selectors for loadImage and loadImageFitXY. TYPE_SQUARE equals TYPE_LOADING
     * (both 1), so the two cannot be told apart and each gets the loading drawable.
     */
    public static int TYPE_LOADING = 1;
    public static int TYPE_LOADING_HORIZONTAL = 3;
    public static int TYPE_SQUARE = 1;
    /**
     * Name of the private SharedPreferences file that saveInt writes to.
     */
    private static String PREFS_NAME = "fenveno";

    public static String CHOOSE_FRM_TYPE_KEY = "choose_frm_type";

    /**
     * Plain concatenation with no separator added, so any slash must already be in Global.folder
     * or val.
     */
    public static String buildUrl(String val){
        return Global.apiPrefix+Global.folder+val;
    }//end buildUrl

    /**
     * Returns the stored placement value trimmed, or "" when there is no placement or its value is
     * empty; a whitespace-only value also comes back as "" after the trim. Global.database must be
     * set before this is called.
     */
    public static String getSetting(String key){
        String setting = "";

        KeyValue placement = Global.database.getPlacement(key);

        if(placement != null && !placement.getValue().equalsIgnoreCase("")){
            setting = placement.getValue();
        }//end if

        return setting.trim();
    }//end getSetting

    /**
     * Largest power of two not above floor(x), with 1 for anything below 1: 5.0 gives 4, 8.0 gives
     * 8, and 0.5 floors to 0 and gives 1. This keeps the sample size handed to BitmapFactory a
     * power of two.
     */
    private static int floorPowerOfTwo(double x) {
        int floor = (int) Math.floor(x);
        int powerOfTwo = Integer.highestOneBit(floor);

        return powerOfTwo == 0 ? 1 : powerOfTwo;
    }//end floorPowerOfTwo

    /**
     * Returns a downsampled bitmap, or null when the bounds can't be read or any step throws,
     * including baseImageSize 0, which divides by zero. Example: 4000x3000 with base 1024 gives
     * 4000/1024 = 3, floored to sample size 2, so the bitmap is 2000x1500.
     */
    public static Bitmap decodeScaledBitmap(Uri uri, Context ctx, int baseImageSize) {
        try {
            // step 1: read the dimension of the image without loading it
            InputStream stream = ctx.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, but it
            // consumes the stream, which is why the Uri is reopened for the real decode.
            options.inJustDecodeBounds = true;
            options.inDither = true;//optional
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // -1 means the decoder could not read the image header.
            if (imageWidth == -1 || imageHeight == -1) {
                return null;
            }//end if

            // step 2: calculate ideal scale for the image
            int originalSize = (imageHeight > imageWidth) ? imageHeight : imageWidth;
            int requiredSize = baseImageSize;

            // Integer ratio of the longer side to the target, at least 1; images already at or
            // under the target decode at full size.
            requiredSize = originalSize > requiredSize ? originalSize / requiredSize : 1;

            // step 3: decode only some bytes to generate a small bitmap
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = floorPowerOfTwo(requiredSize);
            options2.inDither = true;//optional
            options2.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            stream = ctx.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options2);
            stream.close();

            return bitmap;
        } catch (Exception e) {
        }//end try catch

        return null;
    }//end decodeScaledBitmap

    public static String decryptUrl(String val){
        try {
            // The decrypted bytes become a String in the platform default charset and are trimmed
            // before the base URL is prefixed. Any failure, including empty input, is reported to
            // Crashlytics and yields null.
            return Global.apiBaseUrl + new String(Global.cipher.decrypt(val)).trim();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }//end try catch
    }//end decryptUrl

    public static Uri findImageUri(String displayName, Context ctx){
        Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = {MediaStore.Images.ImageColumns._ID};

        // LIKE makes "%" and "_" in displayName act as wildcards. Only the first matching row's id
        // is used; with no match the result is null.
        Cursor cursor = ctx.getContentResolver().query(
                external, projection, MediaStore.Images.ImageColumns.DISPLAY_NAME + " LIKE ?", new String[] { displayName }, null
        );//end query

        // With no matching row there is nothing to read, so the cursor is closed and null
        // returned.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }//end if

        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));

        cursor.close();

        // Appending the row id to the collection Uri gives the item's content Uri.
        return Uri.parse(external.toString() + "/" + id);
    }//end findImageUri

    public static void reloadSettings(){
        // Without a database, the previous Global.adSettings are kept unchanged.
        if(Global.database != null){
            Global.adSettings = Global.database.getAdsConfig();
        }//end if
    }//end reloadSettings

    /**
     * True for null, "", whitespace-only text and the exact string "null". The "null" test is
     * case-sensitive and untrimmed, so "NULL" or " null " return false.
     */
    public static boolean isEmptyOrNull(String value){
        if(TextUtils.isEmpty(value)){
            return true;
        }//end if

        if(value.trim().equalsIgnoreCase("")){
            return true;
        }//end if

        if(value.isEmpty()){
            return true;
        }//end if

        if(value.equals("null")){
            return true;
        }//end if

        return false;
    }//end isEmptyOrNull

    public static void loadImage(Context ctx, int theType, ImageView element, String url){
        // Type 1 (TYPE_LOADING or TYPE_SQUARE) shows the loading drawable, type 3 the horizontal
        // one, and any other value the logo. Load failures show icon_error.
        int resource = R.drawable.logo;

        if(theType == ImageHelper.TYPE_LOADING){
            resource = R.drawable.loading;
        }else if(theType == ImageHelper.TYPE_LOADING_HORIZONTAL){
            resource = R.drawable.loading_horizontal;
        }//end if

        Ion.with(element)
                .placeholder(resource)
                .error(R.drawable.icon_error)
                .smartSize(false)
                .load(url);
    }//end loadImage

    public static void loadImageFitXY(Context ctx, int theType, ImageView element, String url){
        int resource = R.drawable.logo;

        // Unlike loadImage, this does not match TYPE_LOADING_HORIZONTAL, so type 3 falls back to
        // the logo.
        if(theType == ImageHelper.TYPE_LOADING || theType == ImageHelper.TYPE_SQUARE){
            resource = R.drawable.loading;
        }//end if

        // fitXY stretches the image to fill the view without keeping its aspect ratio.
        Ion.with(element)
                .placeholder(resource)
                .error(R.drawable.icon_error)
                .fitXY()
                .load(url);
    }//end loadImageFitXY

    public static ArrayList<MediaItem> listGalleryImages(Context ctx) {
        ArrayList<MediaItem> results = new ArrayList<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED
        };
        // With no wildcard in the argument, LIKE matches the relative path Pictures/<app_path>/
        // itself, so images in subfolders are not listed.
        String selection = MediaStore.Images.ImageColumns.RELATIVE_PATH+" LIKE ?";
        // Newest first, by the time each item was added.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        String path = Environment.DIRECTORY_PICTURES+"/"+ctx.getResources().getString(R.string.app_path)+"/";
        String[] selectionArgs = {path};

        Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

        // Each row becomes a MediaItem holding its id, display name, byte size and a content Uri
        // built from the id.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            String displayName = cursor.getString(displayNameColumn);
            int size = cursor.getInt(sizeColumn);
            Uri contentUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            MediaItem m = new MediaItem();
            m.setDisplayName(displayName);
            m.setSize(size);
            m.setId(id);
            m.setUri(contentUri);

            results.add(m);
        }//end while

        cursor.close();

        return results;
    }//end listGalleryImages

    /**
     * Starts an Ion request that writes the response body to destination and returns at once;
     * completion is not awaited here.
     */
    public static void downloadFile(Context ctx, String file, File destination, String url){
            Ion.with(ctx)
                    .load(url)
                    .write(destination);
    }//end downloadFile

    /**
     * Writes one int under attr in the PREFS_NAME file; commit writes synchronously. It returns
     * true when no exception was thrown; an exception is recorded to Crashlytics and gives false.
     */
    public static boolean saveInt(String attr, int value, Context ctx) {
        try {
            // We need an Editor object to make changes
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();

            editor.putInt(attr, value);
            editor.commit();

            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }//end try catch

        return false;
    }//end saveInt

    /**
     * Saves bitmap as a JPEG named finalName under Pictures/<app_path> on the primary external
     * volume. Returns true once the data is written and the row published, and false when the
     * insert returns null or writing fails.
     */
    public static boolean saveBitmapToGallery(Context ctx, Activity activity, Bitmap bitmap, String finalName){
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DISPLAY_NAME, finalName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/"+ctx.getResources().getString(R.string.app_path));
        // IS_PENDING 1 keeps the new row hidden from other apps while its bytes are written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        Uri fileUri = ctx.getContentResolver().insert(collection, values);

        if (fileUri != null) {
            try {
                OutputStream os = ctx.getContentResolver().openOutputStream(fileUri);
                // Quality 100 is the highest JPEG quality, trading file size for fidelity.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
                values.clear();
                // Clearing IS_PENDING publishes the finished image.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                ctx.getContentResolver().update(fileUri, values, null, null);
                return true;
            }catch (Exception e){
                e.printStackTrace();
                // The row is still pending and may hold a partial JPEG, so it is removed.
                ctx.getContentResolver().delete(fileUri, null, null);
            }//end try catch
        }//end if
        return false;
    }//end saveBitmapToGallery
}
