// Stand-in for the Google fonts provider (authority "com.google.android.gms.fonts"): any family is a copy of a local font.
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class FontsProvider extends ContentProvider {
    // The font every family is served as: -Dhoststubs.font, else DejaVu Sans, else the first TTF found.
    private static final String SOURCE = System.getProperty("hoststubs.font", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    private final List<String> families = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static Path source() throws IOException {
        Path p = Paths.get(SOURCE);
        if (Files.isRegularFile(p)) {
            return p;
        }
        try (Stream<Path> s = Files.walk(Paths.get("/usr/share/fonts"))) {
            return s.filter(f -> f.toString().endsWith(".ttf")).sorted().findFirst().orElse(null);
        }
    }

    private File fontFile(String family) {
        return new File(new File(getContext().getCacheDir(), "fonts"), family + ".ttf");
    }

    // The request's query is "name=<family>" (further "&key=value" parts are ignored).
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String family = "";
        for (String part : selectionArgs[0].split("&")) {
            if (part.startsWith("name=")) {
                family = part.substring(5).trim();
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        int result = 1;
        int id = -1;
        try {
            Path src = source();
            if (!family.isEmpty() && src != null) {
                File out = fontFile(family);
                out.getParentFile().mkdirs();
                Files.copy(src, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (!families.contains(family)) {
                    families.add(family);
                }
                id = families.indexOf(family);
                result = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Weight 400 and upright are sent whatever the request asks, where the real provider
        // answers with the style it matched.
        cursor.newRow().add("_id", id).add("file_id", id).add("font_ttc_index", 0)
                .add("font_weight", 400).add("font_italic", 0).add("result_code", result);
        return cursor;
    }

    // content://com.google.android.gms.fonts/file/<id>
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id < 0 || id >= families.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(fontFile(families.get(id)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
