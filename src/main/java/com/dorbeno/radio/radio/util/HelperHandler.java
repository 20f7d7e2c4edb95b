/*
 * Static getters and setters over the default SharedPreferences. They hold the app's timing and UI
 * state: interval and update timestamps in epoch seconds, a rate flag, the last spinner position,
 * the last category, the selected radio id and the favorites flag. Writes use apply(), so later
 * reads in the same process see the value at once, while the disk write happens in the background.
 * DataHelper reads the category, favorites flag and item id from here to choose and navigate
 * radios.
 */
package com.dorbeno.radio.radio.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class HelperHandler {

    /**
     * The value -1 marks it as unset. The first call stores now plus 864000 seconds (10 days) and
     * returns that. For example, at now = 1,000,000 it stores and returns 1,864,000, and every
     * later call returns that same stored value.
     */
    public static long getInterval(Context context) {
        long interval = PreferenceManager.getDefaultSharedPreferences(context).getLong("interval", -1);
        if (interval != -1) {
            return interval;
        }
        interval = (System.currentTimeMillis() / 1000) + 864000;
        setInterval(context, interval);
        return interval;
    }

    public static void setUpdateDate(Context context) {
        // Stores a timestamp 4,320,000 seconds (50 days) after now, in epoch seconds.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("updateDate", (System.currentTimeMillis() / 1000) + 4320000).apply();
    }

    public static long getUpdateDate(Context context) {
        // When never set, the default is 100 seconds before now, so the timestamp is already in
        // the past.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("updateDate", (System.currentTimeMillis() / 1000) - 100);
    }

    public static void setInterval(Context context, Long interval) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("interval", interval).apply();
    }

    public static boolean isRate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rate", false);
    }

    public static void setRate(Context context, boolean rate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rate", rate).apply();
    }

    public static int getLastSpinnerItem(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastSpinnerItem", 0);
    }

    public static void setLastSpinnerItem(Context context, int lastSpinnerItem) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lastSpinnerItem", lastSpinnerItem).apply();
    }

    public static String getLastCategory(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastCategory", "All");
    }

    public static void setCategory(Context context, String category) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastCategory", category).apply();
    }

    public static int getLastItemId(Context context) {
        // Default 0 is the same id as the empty placeholder radio in DataHelper.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastItemId2", 0);
    }

    public static void setLastItemId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lastItemId2", id).apply();
    }

    public static boolean isFavBtn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFav", false);
    }

    public static void setFavBtn(Context context, boolean fav) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFav", fav).apply();
    }

    /**
     * Returns the constant "UA" and reads no preferences.
     */
    public static String getDBLang() {
        return "UA";
    }
}
