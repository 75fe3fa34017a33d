package com.example.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.utils.TimeAndDateSetter;

/** Registered for ACTION_TIME_TICK: writes the time and date into its two views on every tick. */
public class TimeChangeReceiver extends BroadcastReceiver {

    private final TextView time, date;

    public TimeChangeReceiver(TextView time, TextView date) {
        this.time = time;
        this.date = date;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The phone's 12- or 24-hour setting is read again on every tick, so a change to it shows
        // on the next tick.
        new TimeAndDateSetter(context, time, date).setTimeAndDate();
    }
}
