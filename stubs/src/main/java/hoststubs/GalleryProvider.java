// Stand-in for the device's MediaStore provider (authority "media"): the gallery's images.
package hoststubs;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class GalleryProvider extends ContentProvider {
    private SQLiteDatabase db;
    private long lastAdded;

    @Override
    public boolean onCreate() {
        // An in-memory database, so every row is gone when the process ends, whereas MediaStore
        // keeps its rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, "
                + "relative_path TEXT, mime_type TEXT, _size INTEGER DEFAULT 0, date_added INTEGER, "
                + "is_pending INTEGER DEFAULT 0, _data TEXT, owner_package_name TEXT)");
        return true;
    }

    // content://media/<external|external_primary>/images/media[/id]: the id narrows the selection.
    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 4) {
            return selection;
        }
        String id = "_id=" + Long.parseLong(seg.get(3));
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // MediaStore keeps relative paths with a trailing "/".
        String path = row.getAsString("relative_path");
        if (path != null && !path.endsWith("/")) {
            row.put("relative_path", path + "/");
        }
        // Each insert gets a date_added at least one second past the previous one, so no two rows
        // tie as they can in MediaStore.
        lastAdded = Math.max(System.currentTimeMillis() / 1000, lastAdded + 1);
        row.put("date_added", lastAdded);
        // owner_package_name is whatever the caller put in values; MediaStore fills it in with the
        // inserting app.
        long id = db.insert("images", null, row);
        File dir = new File(getContext().getFilesDir(), "gallery");
        dir.mkdirs();
        row.clear();
        row.put("_data", new File(dir, id + "_" + values.getAsString("_display_name")).getPath());
        db.update("images", row, "_id=" + id, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try (Cursor c = db.query("images", new String[] {"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                db.execSQL("UPDATE images SET _size=? WHERE _id=?", new Object[] {new File(c.getString(1)).length(), c.getLong(0)});
            }
        }
        String sel = where(uri, selection);
        sel = sel == null ? "is_pending=0" : "is_pending=0 AND (" + sel + ")";
        return db.query("images", projection, sel, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String sel = where(uri, selection);
        // As on Android 10+: a row another app owns is deleted only after the user allows it.
        try (Cursor c = db.query("images", new String[] {"owner_package_name"}, sel, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null && !c.getString(0).equals(getContext().getPackageName())) {
                    PendingIntent consent = PendingIntent.getActivity(getContext(), 0, new Intent(Intent.ACTION_DELETE, uri), PendingIntent.FLAG_IMMUTABLE);
                    throw new RecoverableSecurityException(new SecurityException(c.getString(0) + " owns " + uri), "Allow deleting this photo?",
                            new RemoteAction(Icon.createWithResource(getContext(), android.R.drawable.ic_delete), "Allow", "Delete this photo", consent));
                }
            }
        }
        try (Cursor c = db.query("images", new String[] {"_data"}, sel, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("images", sel, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("images", new String[] {"_data"}, where(uri, null), null, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always JPEG, whatever mime_type the row holds, unlike MediaStore.
        return "image/jpeg";
    }
}
