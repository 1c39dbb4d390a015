/*
 * Reads and sets boolean flags in one private preferences file; setFlag only ever stores true, and
 * apply saves in the background.
 */
package util;

import android.content.Context;

/**
 * Boolean flags in the app's shared preferences.
 */
public class Prefs {
    private static final String PREFS_NAME = "fenveno";

    public static boolean getBoolean(String key, boolean defValue, Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setFlag(String key, Context ctx) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
