/*
 * Process-wide wrapper around a private SharedPreferences file holding a first-run flag and
 * per-category download flags. init must run before getInstance, which throws otherwise; destroy
 * drops the instance so that a later init builds a new one.
 */
package com.cylafen.bicepsphotoeditor.f;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static SessionManager instance;
    private SharedPreferences preferences;

    private SessionManager(Context context) {
        preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /**
     * Repeated calls keep the first instance and ignore the new context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
    }

    public static void destroy() {
        if (instance == null) {
            return;
        }
        instance.preferences = null;
        instance = null;
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("SessionManager must be initialize before use.");
        }
        return instance;
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean("st_first_time", firstTime).apply();
    }

    public boolean isFirstTime() {
        // Reads true until setFirstTime(false) has been stored.
        return preferences.getBoolean("st_first_time", true);
    }

    /**
     * Keys are trimmed, so " arms" and "arms" share the flag st_dwn_arms; unknown categories read
     * as not downloaded.
     */
    public boolean isDownloaded(String category) {
        return preferences.getBoolean("st_dwn_" + category.trim(), false);
    }

    public void markDownloaded(String category) {
        preferences.edit().putBoolean("st_dwn_" + category.trim(), true).apply();
    }
}
