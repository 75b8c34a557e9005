/*
 * Schedules a repeating broadcast to AlarmReceiver when the screen's button is tapped. onCreate
 * builds the PendingIntent that startAt10 later hands to AlarmManager, so startAt10 relies on
 * onCreate having run first. The alarm is only registered if a fixed time of day is still ahead of
 * the current moment.
 */
package com.eltedex.skinalive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.eltedex.skinalive.common.AlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Alarm extends  Activity
{

    /**
     * Broadcast wrapper built once in onCreate with request code 0 and no flags, then reused for
     * every scheduling call.
     */
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);

        Intent alarmIntent = new Intent(Alarm.this, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(Alarm.this, 0, alarmIntent, 0);

        findViewById(R.id.stopAlarmAt10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startAt10();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    public void startAt10() {

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            // Joins today's date text with the fixed time 15:51:00 and parses it back into a Date
            // in the default time zone.
            date = format.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 15:51:00");
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date);
            Calendar calendar2 = Calendar.getInstance();
            Log.e("Loge", "current : "+ calendar2.getTime());
            Log.e("Value", "Caompared = "+ calendar1.compareTo(calendar2) );
            // Proceeds only when that time is later than now, so once 15:51:00 has passed, tapping
            // the button schedules nothing.
            if (calendar1.compareTo(calendar2) == 1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Copies hour, minute and second onto the current moment, leaving the milliseconds
                // from now.
                calendar.set(Calendar.HOUR_OF_DAY, calendar1.getTime().getHours());
                calendar.set(Calendar.MINUTE, calendar1.getTime().getMinutes());
                calendar.set(Calendar.SECOND, calendar1.getTime().getSeconds());
                Log.e("time of alarm", "is: " + calendar.getTime());

                // Repeats every 40 minutes from today's copy of the parsed time.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 40, pendingIntent);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
