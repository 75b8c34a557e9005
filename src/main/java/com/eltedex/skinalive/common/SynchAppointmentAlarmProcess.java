/*
 * Schedules a repeating wake-up alarm that broadcasts to AlarmReceiver, starting at an
 * appointment's date and time. The work runs on a background thread started by the constructor.
 * Appointments at or before the current time schedule nothing.
 */
package com.eltedex.skinalive.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SynchAppointmentAlarmProcess implements Runnable {

    private Context context;
    Thread requestThread;
    private PendingIntent pendingIntent;
    String date,time,services;

    public SynchAppointmentAlarmProcess(Context context, String date,String time, String services) {
        this.context = context;
        this.date = date;
        this.time = time;
        this.services = services;
        requestThread = new Thread(this);
        requestThread.start();
    }


    @Override
    public void run() {

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and no flags give every instance the same PendingIntent, so a new alarm
        // replaces the one set earlier by this class.
        pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        String dateTime = (date + " " + time);

        // date and time must join into yyyy-MM-dd HH:mm:ss; any other shape throws ParseException,
        // which is only logged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        try {
            date1 = sdf.parse(dateTime);
            Calendar gc = Calendar.getInstance();
            gc.setTime(date1);
            Calendar currentCal = Calendar.getInstance();
            Log.e("Loge","current : "+currentCal.getTime());
            Log.e("Value","Caompared = "+gc.compareTo(currentCal));
            // Calendar.compareTo yields 1 only when the appointment is later than now.
            if(gc.compareTo(currentCal)==1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date1);
                calendar.set(Calendar.HOUR_OF_DAY, gc.getTime().getHours());
                calendar.set(Calendar.MINUTE, gc.getTime().getMinutes());
                calendar.set(Calendar.SECOND, gc.getTime().getSeconds());

                Log.e("time of alarm", "is: " + calendar.getTime());

                // 2400000 ms is 40 minutes between repeats after the first trigger.
                long interval = 2400000;

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
