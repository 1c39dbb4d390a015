/*
 * Keeps a local SQLite copy of app configuration received as JSON: ad settings, promoted apps, ad
 * placements, frames, stickers and sticker packs. Each save method reads fields from a JSONObject
 * and writes them with an update-then-insert step keyed on one id column, because the tables
 * declare no primary keys. Read methods run a query and map each cursor row into AdsConfig,
 * AppEntry, Frame, KeyValue, ImageInfo or MediaRecord, returning null when nothing matches. Every
 * public method opens the database with getWritableDatabase and closes it before returning, so no
 * connection is held between calls.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file; changing it makes the helper open a new, empty file under that
     * name instead of the existing one.
     */
    private static final String DATABASE_NAME = "fenveno_aug_2021.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file, which drops and
     * rebuilds every table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Only six of the ten table names have constants; the category and sub-category tables are
     * named inline in onCreate and onUpgrade.
     */
    private static final String TABLE_AD = "adv_master";
    private static final String TABLE_AP = "app_master";
    private static final String TABLE_FR = "frames_master";
    private static final String TABLE_PL = "placement_master";
    private static final String TABLE_STICKER = "sticker_master";
    private static final String TABLE_STICKER_PACKS = "sticker_packs_master";

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper when the file has no schema yet, and by onUpgrade after its
     * drops. No table declares a primary key or unique column, so the schema itself does not stop
     * duplicate ids; the save methods keep one row per id by updating first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite has no real boolean type: BOOLEAN columns hold the 1 or 0 that ContentValues
        // writes for a Java boolean, and readers turn it back with getInt(...) > 0.
        String CREATE_AD_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_AD
                + "("
                + "  ads_id INTEGER ,"
                + "  active_admob BOOLEAN,"
                + "  admob_app_id TEXT,"
                + "  is_admob_banner BOOLEAN ,"
                + " is_admob_inter BOOLEAN,"
                + " is_admob_mrect BOOLEAN ,"
                + " is_admob_rewarded BOOLEAN ,"
                + " tiny_url TEXT,"
                + " auto_time INTEGER,"
                + " failed_request INTEGER,"
                + " my_update_time TEXT,"
                + " is_admob_native BOOLEAN "
                + " ,is_online_frames_available BOOLEAN "
                + "  )";

        String CREATE_APP_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_AP
                + "("
                + "  apps_id INTEGER ,"
                + "  app_image TEXT,"
                + "  app_url TEXT,"
                + "  app_name TEXT "
                + "  )";

        String CREATE_PL_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_PL
                + "("
                + "  placement_name TEXT ,"
                + "  placement_id TEXT "
                + "   )";

        // The frame and background category tables share one column layout; only the table name
        // differs.
        String CATEGORY_FRAME_TABLE = "CREATE TABLE IF NOT EXISTS " +
                "category_frame_master" +
                "(" +
                "  applist_category_id INTEGER ," +
                "  applist_category_name TEXT," +
                "  applist_category_icon TEXT," +
                "  applist_category_banner TEXT," +
                "  app_icon_url TEXT," +
                "  is_trending BOOLEAN," +
                "  is_enable BOOLEAN," +
                "  is_delete BOOLEAN " +
                "  )";

        String CATEGORY_BG_TABLE = "CREATE TABLE IF NOT EXISTS " +
                "category_bg_master" +
                "(" +
                "  applist_category_id INTEGER ," +
                "  applist_category_name TEXT," +
                "  applist_category_icon TEXT," +
                "  applist_category_banner TEXT," +
                "  app_icon_url TEXT," +
                "  is_trending BOOLEAN," +
                "  is_enable BOOLEAN," +
                "  is_delete BOOLEAN " +
                "  )";

        // The two sub-category tables also share one layout and link to a category through
        // applist_category_id.
        String SUB_CATEGORY_FRAME_TABLE = "CREATE TABLE IF NOT EXISTS " +
                "sub_category_frame" +
                "(" +
                "  multi_apps_id INTEGER ," +
                "  app_name TEXT," +
                "  app_package TEXT," +
                "  app_icon TEXT," +
                "  app_banner TEXT," +
                "  applist_category_id INTEGER," +
                "  app_icon_url TEXT," +
                "  is_trending BOOLEAN," +
                "  is_enable BOOLEAN," +
                "  is_delete BOOLEAN " +
                "  )";

        String SUB_CATEGORY_BG_TABLE = "CREATE TABLE IF NOT EXISTS " +
                "sub_category_bg" +
                "(" +
                "  multi_apps_id INTEGER ," +
                "  app_name TEXT," +
                "  app_package TEXT," +
                "  app_icon TEXT," +
                "  app_banner TEXT," +
                "  applist_category_id INTEGER," +
                "  app_icon_url TEXT," +
                "  is_trending BOOLEAN," +
                "  is_enable BOOLEAN," +
                "  is_delete BOOLEAN " +
                "  )";

        // Column order matters here: getFrames reads frame_id, multi_apps_id, frame_name,
        // frame_path and frame_type by positions 0 to 4.
        String CREATE_FR_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_FR
                + "("
                + "  frame_id INTEGER ,"
                + "  multi_apps_id INTEGER ,"
                + "  frame_name TEXT,"
                + "  frame_path TEXT,"
                + " frame_type INTEGER "
                + "  )";
        // getStickers reads columns by position, so sticker_image_name must stay at index 2 and
        // sticker_image_path at index 3.
        String CREATE_STICKER_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_STICKER
                + "("
                + "  sticker_id INTEGER ,"
                + "  sticker_app_id INTEGER ,"
                + "  sticker_image_name TEXT,"
                + "  sticker_image_path TEXT"
                + "  )";

        // is_downloaded is not taken from the JSON; saveStickerPack sets it false only on first
        // insert, and markStickerPackDownloaded changes it later.
        String CREATE_STICKER_PACK_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_STICKER_PACKS
                + "("
                + "  sticker_app_id INTEGER ,"
                + "  sticker_app_name TEXT,"
                + "  sticker_package TEXT,"
                + "  sticker_wp_icon TEXT,"
                + "  sticker_app_icon TEXT,"
                + "  sticker_folder_path TEXT,"
                + "  sticker_app_banner TEXT,"
                + "  is_trending BOOLEAN,"
                + "  is_for_wp BOOLEAN,"
                + "  is_enable BOOLEAN,"
                + "  is_delete BOOLEAN,"
                + "  is_free BOOLEAN,"
                + "  is_downloaded BOOLEAN,"
                + "  total_sticker INTEGER "
                + "  )";

        // create the tables
        db.execSQL(CREATE_AD_TABLE);
        db.execSQL(CREATE_APP_TABLE);
        db.execSQL(CREATE_PL_TABLE);
        db.execSQL(CATEGORY_FRAME_TABLE);
        db.execSQL(CATEGORY_BG_TABLE);
        db.execSQL(SUB_CATEGORY_FRAME_TABLE);
        db.execSQL(SUB_CATEGORY_BG_TABLE);
        db.execSQL(CREATE_FR_TABLE);
        db.execSQL(CREATE_STICKER_TABLE);
        db.execSQL(CREATE_STICKER_PACK_TABLE);
    }

    /**
     * Drops all ten tables, including the four named inline, and then rebuilds them; no data is
     * carried over, so the tables stay empty until the save methods run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PL);

        db.execSQL("DROP TABLE IF EXISTS " + "category_frame_master");
        db.execSQL("DROP TABLE IF EXISTS " + "category_bg_master");
        db.execSQL("DROP TABLE IF EXISTS " + "sub_category_frame");
        db.execSQL("DROP TABLE IF EXISTS " + "sub_category_bg");

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STICKER_PACKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STICKER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FR);

        // Create tables again
        onCreate(db);
    }

    /**
     * Removes every app row but keeps the table, so getApps returns null afterwards until saveApp
     * adds rows again.
     */
    public void clearApps() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_AP + ";");
        db.close();
    }

    /**
     * Stores the single ad settings row, always under ads_id 1, so repeated calls overwrite one
     * row rather than adding more.
     */
    public void saveAdsConfig(
            JSONObject object,
            String updateTime
    ) {
        // Opened before parsing so one handle serves both the update and the insert; it is closed
        // at the end whichever branch runs.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // If a key is missing or has the wrong type, filling stops at that key. The values put
        // before it are still written below, and the exception is printed and sent to Crashlytics
        // rather than thrown.
        try {
            values.put("ads_id", 1);
            values.put("active_admob", object.getBoolean("active_admob"));
            values.put("admob_app_id", object.getString("admob_app_id"));
            values.put("is_admob_banner", object.getBoolean("is_admob_banner"));
            values.put("is_admob_inter", object.getBoolean("is_admob_inter"));
            values.put("is_admob_mrect", object.getBoolean("is_admob_mrect"));
            values.put("is_admob_native", object.getBoolean("is_admob_native"));
            values.put("is_admob_rewarded", object.getBoolean("is_admob_rewarded"));
            values.put("tiny_url", object.getString("tiny_url"));
            values.put("auto_time", object.getInt("auto_time"));
            values.put("failed_request", object.getInt("failed_request"));
            // updateTime comes from the caller, not from the JSON object.
            values.put("my_update_time", updateTime);
            values.put("is_online_frames_available", object.getBoolean("is_online_frames_available"));
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        String table = TABLE_AD;

        // update returns the number of rows changed, and 0 means no row with ads_id 1 exists yet,
        // so the same values are inserted. Example: the first call updates 0 rows and inserts; the
        // second updates 1 row and skips the insert.
        int c = db.update(table, values, "ads_id=?", new String[]{String.valueOf(1)});
        if (c == 0) { //record doesn't exist so insert new record
            db.insert(table, null, values);
        }
        db.close();
    }

    /**
     * Upserts one promoted app keyed by the caller's id rather than an id from the JSON; every row
     * already holding that apps_id is overwritten.
     */
    public void saveApp(
            JSONObject object, int id
    ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("apps_id", id);
            values.put("app_image", object.getString("app_image"));
            values.put("app_url", object.getString("app_url"));
            values.put("app_name", object.getString("app_name"));
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        String table = TABLE_AP;

        int c = db.update(table, values, "apps_id=?", new String[]{String.valueOf(id)});
        if (c == 0) { //record doesn't exist so insert new record
            db.insert(table, null, values);
        }
        db.close();
    }

    /**
     * Upserts one frame keyed by the JSON frame_id. type and appId come from the caller and are
     * stored as frame_type and multi_apps_id, which getFrames filters on.
     */
    public void saveFrame(
            JSONObject object, int type, int appId
    ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stays 0 if frame_id is missing, so the update then targets rows with frame_id 0.
        int frameId = 0;
        try {
            frameId = object.getInt("frame_id");
            values.put("frame_id", frameId);
            values.put("multi_apps_id", appId);
            values.put("frame_name", object.getString("frame_name"));
            values.put("frame_path", object.getString("frame_path"));
            values.put("frame_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        String table = TABLE_FR;

        int c = db.update(table, values, "frame_id=?", new String[]{String.valueOf(frameId)});
        if (c == 0) { //record doesn't exist so insert new record
            db.insert(table, null, values);
        }
        db.close();
    }

    /**
     * Upserts a placement keyed by its name, so saving the same placement_name with a new
     * placement_id replaces the old id.
     */
    public void savePlacement(
            JSONObject object
    ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // If placement_name is missing, this stays empty and the update matches rows with an empty
        // name.
        String placementName = "";
        try {
            placementName = object.getString("placement_name");
            values.put("placement_name", placementName);
            values.put("placement_id", object.getString("placement_id"));
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        String table = TABLE_PL;

        int c = db.update(table, values, "placement_name=?", new String[]{String.valueOf(placementName)});
        if (c == 0) { //record doesn't exist so insert new record
            db.insert(table, null, values);
        }
        db.close();
    }

    /**
     * Upserts one sticker keyed by sticker_id and links it to the pack id passed in, which
     * getStickers later filters on.
     */
    public void saveSticker(
            JSONObject object, int id
    ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int stickerId = 0;
        try {
            stickerId = object.getInt("sticker_id");
            values.put("sticker_id", stickerId);
            values.put("sticker_app_id", id);
            values.put("sticker_image_name", object.getString("sticker_image_name"));
            values.put("sticker_image_path", object.getString("sticker_image_path"));
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        String table = TABLE_STICKER;

        int c = db.update(table, values, "sticker_id=?", new String[]{String.valueOf(stickerId)});
        if (c == 0) { //record doesn't exist so insert new record
            db.insert(table, null, values);
        }
        db.close();
    }

    /**
     * Returns null when the ad table has no row; otherwise it returns the first row mapped into an
     * AdsConfig.
     */
    public AdsConfig getAdsConfig() {
        AdsConfig config = new AdsConfig();
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            String selectQuery = "SELECT  * FROM " + TABLE_AD + " LIMIT 1 ;";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // A missing cursor, a closed database or an empty result all end here, closing
            // whatever was opened before returning null.
            if (cursor == null || !db.isOpen() || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                return null;
            }
            // LIMIT 1 means this loop runs once. Columns are looked up by name, except ads_id,
            // which is read by position 0.
            do {
                config.setAdsId(Integer.parseInt(cursor.getString(0)));
                config.setActiveAdmob((cursor.getInt(cursor.getColumnIndex("active_admob"))) > 0);
                config.setAdmobAppId(cursor.getString(cursor.getColumnIndex("admob_app_id")));
                config.setAdmobBanner((cursor.getInt(cursor.getColumnIndex("is_admob_banner"))) > 0);
                config.setAdmobInter((cursor.getInt(cursor.getColumnIndex("is_admob_inter"))) > 0);
                config.setAdmobMrect((cursor.getInt(cursor.getColumnIndex("is_admob_mrect"))) > 0);
                config.setAdmobRewarded((cursor.getInt(cursor.getColumnIndex("is_admob_rewarded"))) > 0);
                config.setTinyUrl(cursor.getString(cursor.getColumnIndex("tiny_url")));
                config.setAutoTime(cursor.getInt(cursor.getColumnIndex("auto_time")));
                config.setFailedRequest(cursor.getInt(cursor.getColumnIndex("failed_request")));
                config.setMyUpdateTime(cursor.getString(cursor.getColumnIndex("my_update_time")));
                config.setAdmobNative((cursor.getInt(cursor.getColumnIndex("is_admob_native"))) > 0);
                config.setOnlineFramesAvailable((cursor.getInt(cursor.getColumnIndex("is_online_frames_available"))) > 0);
            } while (cursor.moveToNext());

            cursor.close();
            db.close();
        }
        return config;
    }

    /**
     * Returns at most four apps in the table's stored order, or null when the table is empty, so
     * callers must check for null rather than for an empty list.
     */
    public ArrayList<AppEntry> getApps() {
        ArrayList<AppEntry> apps = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_AP + " LIMIT 4;";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                AppEntry app = new AppEntry();
                // Positions 0 to 3 follow the CREATE order: apps_id, app_image, app_url, app_name.
                app.setId(Integer.parseInt(cursor.getString(0)));
                app.setImage(cursor.getString(1));
                if (app.getImage() != null) {
                    // Image text is trimmed to drop surrounding whitespace; a null image stays
                    // null.
                    app.setImage(app.getImage().trim());
                }
                app.setUrl(cursor.getString(2));
                app.setName(cursor.getString(3));
                apps.add(app);
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
            return apps;
        }
        cursor.close();
        database.close();
        return null;
    }

    /**
     * Returns the frames of one type sorted by frame_name, or null when none match.
     */
    public ArrayList<Frame> getFrames(int type, int appsId) {
        ArrayList<Frame> frameList = new ArrayList<>();
        String selectQuery = "";
        // An appsId of 0 means no app filter, so every frame of that type is returned. Example:
        // getFrames(2, 0) lists all type-2 frames, while getFrames(2, 7) lists only those saved
        // with appId 7.
        if (appsId == 0) {
            // type and appsId are ints, so concatenating them puts only numeric text into the SQL.
            selectQuery = "SELECT  * FROM " +
                    TABLE_FR +
                    " WHERE frame_type = " +  type +
                    " " +
                    "order by frame_name;";
        } else {
            selectQuery = "SELECT  * FROM " +
                    TABLE_FR +
                    " WHERE frame_type = " +  type +
                    " " +
                    "AND multi_apps_id = " + appsId +  " order by frame_name;";
        }
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Frame frame = new Frame();
                frame.setId(Integer.parseInt(cursor.getString(0)));
                frame.setAppsId(Integer.parseInt(cursor.getString(1)));
                frame.setName(cursor.getString(2));
                frame.setPath(cursor.getString(3));
                frame.setType(Integer.parseInt(cursor.getString(4)));
                frameList.add(frame);
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
            return frameList;
        }
        cursor.close();
        database.close();
        return null;
    }

    /**
     * Looks up a placement by name with a bound argument. It returns the name as the key and
     * placement_id as the value, or null if no row matches.
     */
    public KeyValue getPlacement(String placementName) {
        KeyValue value = new KeyValue();
        String selectQuery = "SELECT  * FROM " + TABLE_PL + " WHERE placement_name = ? ;";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(placementName)});
        if (cursor.moveToFirst()) {
            // If several rows share the name, each pass overwrites value, so the last row returned
            // wins.
            do {
                value.setKey(cursor.getString(0));
                value.setValue(cursor.getString(1));
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
            return value;
        }
        cursor.close();
        database.close();
        return null;
    }

    /**
     * Returns the stickers of one pack sorted by image name, or null if that pack has none stored.
     */
    public ArrayList<ImageInfo> getStickers(int stickerAppId) {
        ArrayList<ImageInfo> stickerList = new ArrayList<>();
        // stickerAppId is an int concatenated into the query, so only a number reaches the SQL.
        String selectQuery = "SELECT  * FROM " + TABLE_STICKER + " WHERE sticker_app_id = " + stickerAppId + " order by sticker_image_name;";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ImageInfo sticker = new ImageInfo();
                sticker.setId(Integer.parseInt(cursor.getString(0)));
                sticker.setHeight(Integer.parseInt(cursor.getString(1)));
                sticker.setPath(cursor.getString(3));
                sticker.setName(cursor.getString(2));
                stickerList.add(sticker);
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
            return stickerList;
        }
        cursor.close();
        database.close();
        return null;
    }

    /**
     * Upserts a sticker pack keyed by sticker_app_id; folderPath comes from the caller, not from
     * the JSON.
     */
    public void saveStickerPack(
            JSONObject object, String folderPath
    ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int packId = 0;
        try {
            packId = object.getInt("sticker_app_id");
            values.put("sticker_app_id", packId);

            values.put("sticker_app_name", object.getString("sticker_app_name"));
            values.put("sticker_package", object.getString("sticker_package"));
            values.put("sticker_wp_icon", object.getString("sticker_wp_icon"));
            values.put("sticker_app_icon", object.getString("sticker_app_icon"));
            values.put("sticker_folder_path", folderPath);
            values.put("is_trending", object.getBoolean("is_trending"));
            values.put("is_for_wp", object.getBoolean("is_for_wp"));
            values.put("is_enable", object.getBoolean("is_enable"));
            values.put("is_delete", object.getBoolean("is_delete"));
            values.put("is_free", object.getBoolean("is_free"));
            values.put("total_sticker", object.getInt("total_sticker"));
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // On update, is_downloaded is left out of values, so a pack already marked downloaded
        // keeps that flag; only a newly inserted pack starts with is_downloaded false.
        int c = db.update(TABLE_STICKER_PACKS, values, "sticker_app_id=?", new String[]{String.valueOf(packId)});
        if (c == 0) { //record doesn't exist so insert new record
            values.put("is_downloaded", false);
            db.insert(TABLE_STICKER_PACKS, null, values);
        }
        db.close();
    }

    /**
     * Sets is_downloaded for an existing pack whose id is given as text. It only updates, so an id
     * with no row changes nothing.
     */
    public void markStickerPackDownloaded(
            String id, boolean downloaded
    ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int packId = 0;
        try {
            // A non-numeric id throws here, is logged, and leaves packId at 0.
            packId = Integer.parseInt(id);
            values.put("sticker_app_id", packId);
            values.put("is_downloaded", downloaded);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        db.update(TABLE_STICKER_PACKS, values, "sticker_app_id=?", new String[]{String.valueOf(packId)});
        db.close();
    }

    /**
     * Lists packs that are downloaded, enabled and not deleted, sorted by name ignoring case;
     * returns null when none qualify.
     */
    public ArrayList<MediaRecord> getDownloadedStickerPacks() {
        ArrayList<MediaRecord> packs = new ArrayList<>();
        // A pack saved by saveStickerPack enters this list once markStickerPackDownloaded has been
        // called with true for its id.
        String selectQuery = "SELECT  * FROM "
                + TABLE_STICKER_PACKS
                + " WHERE is_downloaded = 1 and is_enable = 1 and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
                return null;
            }
            do {
                MediaRecord app = new MediaRecord();
                // Column 0 is sticker_app_id; the other fields are found by name, so column order
                // does not matter for them.
                app.setId(Integer.parseInt(cursor.getString(0)));
                app.setName(cursor.getString(cursor.getColumnIndex("sticker_app_name")));
                app.setDescription(cursor.getString(cursor.getColumnIndex("sticker_package")));
                app.setUrl(cursor.getString(cursor.getColumnIndex("sticker_wp_icon")));
                app.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("sticker_app_icon")));
                app.setPath(cursor.getString(cursor.getColumnIndex("sticker_folder_path")));
                app.setMimeType(cursor.getString(cursor.getColumnIndex("sticker_app_banner"))); // sticker_app_banner as mime-type
                app.setFavorite((cursor.getInt(cursor.getColumnIndex("is_trending")) > 0));
                app.setDownloaded((cursor.getInt(cursor.getColumnIndex("is_for_wp")) > 0));
                app.setHidden((cursor.getInt(cursor.getColumnIndex("is_free")) > 0));
                app.setVisible((cursor.getInt(cursor.getColumnIndex("is_downloaded")) > 0));
                app.setDuration(cursor.getInt(cursor.getColumnIndex("total_sticker")));
                packs.add(app);
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
        }
        return packs;
    }

    /**
     * Uses the same row mapping as getDownloadedStickerPacks but selects free, enabled, undeleted
     * packs whose trending flag equals isTrending; download state is not filtered. Example:
     * passing true selects rows with is_trending = 1.
     */
    public ArrayList<MediaRecord> getFreeStickerPacks(boolean isTrending) {
        ArrayList<MediaRecord> packs = new ArrayList<>();
        String selectQuery = "SELECT  * FROM "
                + TABLE_STICKER_PACKS
                + " WHERE is_free = 1  and is_trending = " + (isTrending ? 1 : 0)  + " and is_enable = 1 and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
                return null;
            }
            do {
                MediaRecord app = new MediaRecord();
                app.setId(Integer.parseInt(cursor.getString(0)));
                app.setName(cursor.getString(cursor.getColumnIndex("sticker_app_name")));
                app.setDescription(cursor.getString(cursor.getColumnIndex("sticker_package")));
                app.setUrl(cursor.getString(cursor.getColumnIndex("sticker_wp_icon")));
                app.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("sticker_app_icon")));
                app.setPath(cursor.getString(cursor.getColumnIndex("sticker_folder_path")));
                app.setMimeType(cursor.getString(cursor.getColumnIndex("sticker_app_banner"))); // sticker_app_banner as mime-type
                app.setFavorite((cursor.getInt(cursor.getColumnIndex("is_trending")) > 0));
                app.setDownloaded((cursor.getInt(cursor.getColumnIndex("is_for_wp")) > 0));
                app.setHidden((cursor.getInt(cursor.getColumnIndex("is_free")) > 0));
                app.setVisible((cursor.getInt(cursor.getColumnIndex("is_downloaded")) > 0));
                app.setDuration(cursor.getInt(cursor.getColumnIndex("total_sticker")));
                packs.add(app);
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
        }
        return packs;
    }
}
