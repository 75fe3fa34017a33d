package com.example.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The two app lists, as JSON arrays of AppData, in the app's default shared preferences: the fixed
 * list under "fixdata" and the random list under "randomdata". Each reads "" when nothing is stored.
 */
public class PrefUtils {

    /**
     * Nothing is kept here, so each call returns what is stored at that moment, including later
     * writes.
     */
    public static String getFixData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("fixdata", "");
    }

    public static String getRandomData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("randomdata", "");
    }
}
