/*
 * Reads the clock once and writes it twice, as time and as date, into the given views;
 * TimeChangeReceiver builds a new one on each tick.
 */
package com.example.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes the current time, 12- or 24-hour as the phone is set, and date into two views. */
public class TimeAndDateSetter {

    private final Context context;
    private final TextView time, date;

    public TimeAndDateSetter(Context context, TextView time, TextView date) {
        this.context = context;
        this.time = time;
        this.date = date;
    }

    public void setTimeAndDate() {
        // One Date feeds both formats, so the time and date shown cannot straddle a minute or
        // midnight.
        Date now = new Date();
        // The 12-hour pattern has no AM/PM marker, so 13:05 shows as 1:05.
        String timePattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
        time.setText(new SimpleDateFormat(timePattern, Locale.getDefault()).format(now));
        date.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
    }
}
