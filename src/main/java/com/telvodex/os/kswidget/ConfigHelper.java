/*
 * Reads and writes widget settings in the app's default SharedPreferences. Account and token
 * strings are app-wide, read through static getters that return null when unset. Auto update and
 * transparency are kept per widget: the widget id is appended to the key, so each widget instance
 * has its own values.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.preference.PreferenceManager;

public class ConfigHelper {

    public static String getGsmAccount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("GSM_ACC", null);
    }

    public static String getGsmToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("GSM_TOKEN", null);
    }

    public static String getFttbAccount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("FTTB_ACC", null);
    }

    public static String getFttbToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("FTTB_TOKEN", null);
    }

    public boolean getAutoUpdate(Context context, int widgetId) {
        // Defaults to true when nothing is stored for this widget; for widget 42 the key is
        // "AUTO_UPDATE_42".
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("AUTO_UPDATE_" + widgetId, true);
    }

    public int getTransparent(Context context, int widgetId) {
        // Defaults to 0 when nothing is stored for this widget.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("TRANSPARENT_MODE_" + widgetId, 0);
    }

    public void setTransparent(Context context, int widgetId, int transparent) {
        // commit blocks until the value is written to storage, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("TRANSPARENT_MODE_" + widgetId, transparent)
                .commit();
    }

    public void setAutoUpdate(Context context, int widgetId, boolean autoUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("AUTO_UPDATE_" + widgetId, autoUpdate).commit();
    }

}
