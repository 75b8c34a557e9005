/*
 * Shows one week of dates in a grid, lets the user step through the weeks and pick a day, and
 * lists bookable time slots for that day built from the store hours saved in shared preferences.
 * calendarValues turns the Calendar field current into the day, month, year, weekday and
 * week-of-year fields plus seven day numbers. loadWeek and createDays then look up that weekday's
 * hours and call createSlots, which replaces timeSlotList and its adapter. The arrow handlers in
 * onClick move current and call loadWeek again, and swipeCount counts how many weeks ahead of the
 * current week the display is. The book button reads the selected slot and the date text, builds a
 * BookAppointmentRequest from preferences and the chosen services, and opens OrderSummary with its
 * JSON, finishing when that screen returns result code 2 or 4.
 */
package com.eltedex.skinalive.selectTiming.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.AppointmentSummery.OrderSummary;
import com.eltedex.skinalive.Login.dto.WorkingDays;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.dashboard.dto.Location;
import com.eltedex.skinalive.dashboard.dto.Totals;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.dto.BookAppointmentRequest;
import com.eltedex.skinalive.selectTiming.dto.Customer;
import com.eltedex.skinalive.selectTiming.dto.PaymentAddress;
import com.eltedex.skinalive.selectTiming.dto.PaymentMethod;
import com.eltedex.skinalive.selectTiming.dto.ServiceResponse;
import com.eltedex.skinalive.selectTiming.dto.ShippingAddress;
import com.eltedex.skinalive.selectTiming.dto.ShippingMethod;
import com.eltedex.skinalive.selectTiming.dto.TimeSlots;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own click listener; onClick tells the book button and the two arrows apart
 * by comparing the view.
 */
public class TimeSlotActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Column headers for DayAdapter, Sunday first, so index i matches Calendar.DAY_OF_WEEK i + 1
     * as used by dateValues and createDays.
     */
    String dayValues[] = new String[]{"S", "M", "T", "W", "T", "F", "S"};

    GridView dayGrid, dateGrid;
    DayAdapter dayAdapter;
    TextView bookBtn, dateSelected;
    /**
     * Seven day-of-month numbers for the shown week, with Sunday at index 0. Numbers from the
     * neighbouring month appear where the week crosses a month boundary, for example 29 30 31 1 2
     * 3 4.
     */
    int[] dateValues;
    TextView monthYear;
    /**
     * Slots for the selected day. createSlots replaces the list, it is set to null when the day
     * has none, and both the list click handler and the book button read it.
     */
    ArrayList<TimeSlots> timeSlotList;
    ListView timingsList;

    CalendarAdapter gridAdapter;
    ImageView left, right;
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Number of weeks the shown week lies after the current one: the right arrow adds one and the
     * left arrow removes one, never going below 0. At 0, columns before today cannot be tapped and
     * slots already past are dropped.
     */
    int swipeCount = 0;

    /**
     * Calendar whose date calendarValues reads. It starts at now, and the arrow handlers reset it
     * or move it to a week of the year before each loadWeek.
     */
    Calendar current;
    int weekNumber;

    /**
     * Set from current by calendarValues: week is Calendar.DAY_OF_WEEK (1 = Sunday), day is the
     * day of month, month is 0-based, and year is the year. createDays and the arrows read them,
     * and the arrows also change year.
     */
    int week, day, month, year;
    int monthChanged = 0;
    boolean checkThread = false;
    TextView storeClosed;
    String response = "";
    String monthName = "";
    String weekName = "";

    /**
     * Month lengths that setWeekMonthName sets for the month before, the given month and the month
     * after; calendarValues wraps day numbers using the first two.
     */
    int lastMonthDays = 0, currentMonthDays = 0, nextMonthDays = 0;

    ArrayList<ServiceListResponse> services;
    /**
     * originalPos is today's column in the first week shown, recorded only when loadWeek gets 2;
     * currentPos is the column of day in the latest loaded week.
     */
    int currentPos = 0, originalPos = 0;

    /**
     * Int extra "notification", passed on to OrderSummary as "notificationCount".
     */
    int notification;
    private Toolbar toolbar_main;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeslot);

        // Extras must be present, since getExtras() is dereferenced here and again in onClick; a
        // missing "notification" key reads as 0.
        notification=getIntent().getExtras().getInt("notification");

        toolbar_main = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar_main.setTitle("Select Date and Time");
        setSupportActionBar(toolbar_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar_main.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Mode 0 is Context.MODE_PRIVATE; every preference read in this class uses this same file.
        SharedPreferences settings = getSharedPreferences("EltedexConsumerAppPrefs", 0);

        // Starting at now makes the first week shown the current one and makes day today's date.
        current = Calendar.getInstance();

        try
        {
            Gson gson = new Gson();
            // SelectService passes the chosen services as "services" (ServiceResponse JSON); otherwise
            // they come from products_selected. If that is missing or unreadable, the exception is
            // logged and services stays null.
            String chosen = getIntent().getExtras().getString("services");
            // products_selected is parsed before the choice is made, so malformed JSON there
            // leaves services null even when "services" was passed.
            Appointments data = gson.fromJson(settings.getString("products_selected", null), Appointments.class);
            services = chosen != null ? gson.fromJson(chosen, ServiceResponse.class).getServices() : data.getProducts();
        }
        catch (Exception e)
        {
            Log.e("Exception", "Exc = " + e.toString());
        }


        bookBtn = (TextView) findViewById(R.id.bookBtn);
        bookBtn.setOnClickListener(this);
        dateSelected = (TextView) findViewById(R.id.dateSelected);
        monthYear = (TextView) findViewById(R.id.monthYear);

        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(this);
        // Hidden at first because swipeCount is 0 and the calendar does not go back before the
        // current week; the right arrow shows it again.
        left.setVisibility(View.GONE);
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(this);

        timingsList = (ListView) findViewById(R.id.timingsList);
        storeClosed = (TextView) findViewById(R.id.storeClosed);
        storeClosed.setVisibility(View.GONE);

        // Argument 2 marks the first load, so loadWeek records today's column as originalPos; the
        // arrows pass 1 and keep that value.
        loadWeek(2);

        timingsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only slots whose isBooked is null, blank or "no" react to a tap; createSlots
                // marks each slot it makes as "no".
                if (timeSlotList.get(position).getIsBooked() == null || timeSlotList.get(position).getIsBooked().trim().length() == 0 || timeSlotList.get(position).getIsBooked().equalsIgnoreCase("no"))
                {
                    // Single selection: tapping an unselected slot clears every flag and then
                    // selects that slot, while tapping the selected slot clears all flags. The
                    // row's first child is switched to the checkbox image at once, and
                    // notifyDataSetChanged then asks the adapter to redraw the rows. The cast
                    // assumes each row is a RelativeLayout whose first child is an ImageView.
                    if (!timeSlotList.get(position).isSelected())
                    {
                        for (int i = 0; i < timeSlotList.size(); i++)
                        {
                            timeSlotList.get(i).setSelected(false);
                        }
                        timeSlotList.get(position).setSelected(true);
                        ((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageResource(R.drawable.checkbox);
                    } else
                    {
                        for (int i = 0; i < timeSlotList.size(); i++)
                        {
                            timeSlotList.get(i).setSelected(false);
                        }
                        timeSlotList.get(position).setSelected(false);
                        ((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageResource(R.drawable.uncheckbox);
                    }

                    ((TimeSlotAdapter) timingsList.getAdapter()).notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Returns the pixels for a dp value, so 10 on a screen with density 2.0 gives 20.
     */
    public int convertDpToPixels(float dp)
    {
        Resources resources = getResources();
        // applyDimension returns a float and the cast truncates toward zero, so 3 dp at density
        // 1.5 gives 4.5 and then 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Rebuilds the shown week from current. calendarValues fills the date fields and dateValues,
     * the date grid gets a new adapter and tap handler, and the store hours for weekName, the
     * weekday of day, feed createSlots. n is 2 only on the first load, so originalPos is fixed
     * there and kept across later arrow loads.
     */
    private void loadWeek(int n)
    {

        dateValues = null;
        gridAdapter = null;

        dateValues = calendarValues();

        // calendarValues puts day at index week - 1, so the loop stops at that column.
        for (int i = 0; i < dateValues.length; i++)
        {
            if (dateValues[i] == day)
            {
                if (n == 2)
                {
                    originalPos = i;
                }
                currentPos = i;
                break;
            }
        }

        dateGrid = (GridView) findViewById(R.id.dateGrid);
        dateGrid.setAdapter(new CalendarAdapter(this, dateValues, day, swipeCount, originalPos));
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     if (swipeCount != 0) {
                            createDays(position);
                        } else {
                            if (position >= originalPos) {
                                createDays(position);
                        }
                    }
                }
        });

        dayGrid = (GridView) findViewById(R.id.dayGrid);
        dayGrid.setAdapter(new DayAdapter(this, dayValues));
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;
        // Both grids take the full screen width in pixels as their column width.
        dayGrid.setColumnWidth(deviceWidth);
        dateGrid.setColumnWidth(deviceWidth);

        SharedPreferences settings = getSharedPreferences("EltedexConsumerAppPrefs", 0);

        Gson gson = new Gson();
        // store_timings must hold DaysString JSON: Gson returns null for a missing value, and
        // getDays() is called on the result without a check.
        DaysString data = gson.fromJson(settings.getString("store_timings", null), DaysString.class);

        boolean openStore = false;
        // The first entry of store_timings' days whose name matches weekName, ignoring case and
        // surrounding spaces, gives the opening hours. No match, or no days list, means the store
        // is closed that day.
        if (data.getDays() != null)
        for (WorkingDays obj : data.getDays())
        {
            if(obj.getDay().trim().equalsIgnoreCase(weekName.trim()))
            {
                openStore=true;
                String startTime = obj.getTimeStart();
                String endTime = obj.getTimeEnd();

                // Step in minutes between slots, read from the timeSlot preference.
                int step = settings.getInt("timeSlot", 0);

                // Slots are built for day, which is today on the first load and, after an arrow
                // moves current, the day it resolves to.
                createSlots(startTime, endTime, step, day);
                break;
            }
        }

        if(!openStore)
        {
            // a slot chosen on another day is not booked on this closed one
            timeSlotList = null;
            timingsList.setVisibility(View.GONE);
            storeClosed.setVisibility(View.VISIBLE);
        } else
        {
            // An open day can still have no slots. For example, once every slot time today has
            // passed, createSlots drops them all, and the closed message is shown.
            if(timeSlotList==null || timeSlotList.size() == 0)
            {
                timingsList.setVisibility(View.GONE);
                storeClosed.setVisibility(View.VISIBLE);
            }
            else
            {
                timingsList.setVisibility(View.VISIBLE);
                storeClosed.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Handles a tap on column position. It works out which month the tapped number belongs to
     * relative to the loaded day, updates the header and date texts, re-highlights the grid and
     * rebuilds the slots for that weekday. month and year are not changed, so every tap is judged
     * against the week loadWeek last built.
     */
    private void createDays(int position)
    {
        int tempMonth = month;
        int tempYear = 0;

        int setPosition = 7;
        for (int i = 0; i < 7; i++)
        {
            if (dateValues[i] == day)
            {
                setPosition = i;
                break;
            }
        }

        // The month is chosen by comparing the tapped number and column with day and its column,
        // setPosition. A larger number to the left of day belongs to the month before, a smaller
        // number to the right belongs to the month after, and anything else is month. For 28 29 30
        // 31 1 2 3 with day 31 in column 3, tapping column 5 (2) gives month + 1, and from
        // December it gives January with tempYear 1. If day is not found, setPosition stays 7.
        for (int i = 0; i < 7; i++)
        {
            if (i == position)
            {
                if (dateValues[i] > day)
                {
                    if (i >= setPosition)
                    {
                        tempMonth = month;
                    } else
                    {
                        if (month == 0)
                        {
                            tempMonth = 11;
                            tempYear = -1;
                        } else
                        {
                            tempMonth = month - 1;
                        }
                    }
                }
                else if (dateValues[i] < day)
                {
                    if (i <= setPosition)
                    {
                        tempMonth = month;
                    } else
                    {
                        if (month == 11)
                        {
                            tempMonth = 0;
                            tempYear = 1;
                        } else
                        {
                            tempMonth = month + 1;
                        }
                    }
                }
                else
                {
                    tempMonth = month;
                }
            }
        }

        // Column index plus one is the DAY_OF_WEEK number because column 0 is Sunday. The call
        // also resets the month-length fields to tempMonth until the next calendarValues.
        setWeekMonthName(position + 1, tempMonth);
        // tempYear is -1, 0 or 1 and only shifts the displayed year across a December-January
        // boundary.
        monthYear.setText(monthName + " " + (year + tempYear));

        // The text has the form "weekName, day monthName year"; the book button splits it on the
        // comma and spaces to build the booking date.
        dateSelected.setText(weekName + ", " + dateValues[position] + " " + monthName + " " + (year + tempYear));
        // The adapter is rebuilt with the tapped number as the day to highlight; swipeCount and
        // originalPos pass through unchanged.
        dateGrid.setAdapter(new CalendarAdapter(this, dateValues, dateValues[position], swipeCount, originalPos));

        SharedPreferences settings = getSharedPreferences("EltedexConsumerAppPrefs", 0);

        Gson gson = new Gson();
        DaysString data = gson.fromJson(settings.getString("store_timings", null), DaysString.class);

        boolean openStore = false;
        if (data.getDays() != null)
        for (WorkingDays obj : data.getDays())
        {
            if(obj.getDay().trim().equalsIgnoreCase(weekName.trim()))
            {
                openStore=true;
                String startTime = obj.getTimeStart();
                String endTime = obj.getTimeEnd();

                int step = settings.getInt("timeSlot", 0);

                // Passing the tapped day number lets createSlots compare it with today's day of
                // month and drop past times only for today.
                createSlots(startTime, endTime, step, dateValues[position]);
                break;
            }
        }

        // A closed day and an open day with no slots left both show the closed message.
        if(!openStore || timeSlotList.size() == 0)
        {
            // The || above short-circuits, so timeSlotList, which may be null, is read only when
            // the store is open and createSlots has just assigned it. Setting the list to null
            // makes the book button show the select-a-slot prompt.
            timeSlotList = null;
            timingsList.setVisibility(View.GONE);
            storeClosed.setVisibility(View.VISIBLE);
        } else
        {
            timingsList.setVisibility(View.VISIBLE);
            storeClosed.setVisibility(View.GONE);
        }
    }

    /**
     * Builds timeSlotList from startTime to endTime, one slot every interval minutes, labelled
     * "hh:mm am" or "hh:mm pm", and attaches a new TimeSlotAdapter. The opening time is always the
     * first candidate. One of three loops runs: closing in pm hours, opening in pm and closing in
     * am hours, or both in am hours, which also covers an am closing at or before the opening
     * hour. When swipeCount is 0 and date equals today's day of month, slots earlier than now are
     * left out.
     */
    @SuppressLint("SimpleDateFormat")
    public void createSlots(String startTime, String endTime, int interval, int date)
    {
        // A new list on each call drops any earlier selection.
        timeSlotList = new ArrayList<>();
        TimeSlots timeSlot = new TimeSlots();
        timeSlot.setLable(startTime);
        timeSlot.setTime(startTime);
        timeSlot.setIsBooked("no");

        // Both checks are needed: swipeCount 0 limits the filter to the current week, and the day
        // number then picks out today within it.
        if (swipeCount == 0 && date == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
        {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            try
            {
                // Formatting now as "hh:mm a" and parsing it back drops the date, so compareTo
                // compares clock times only, matching the parsed startTime. At 10:15 am a "10:00
                // am" start is left out and a "10:30 am" start is kept. If either parse fails, the
                // slot is kept.
                Date currentTime = sdf.parse((sdf.format(calendar.getTime())));
                Date endSlot = sdf.parse(startTime);

                if ((currentTime.compareTo(endSlot) <= 0))
                {
                    timeSlotList.add(timeSlot);
                }
            }
            catch (ParseException e)
            {
                timeSlotList.add(timeSlot);
                Log.e("Exception", "Exc = " + e.toString());
            }
        } else
        {
            timeSlotList.add(timeSlot);
        }

        String start = startTime;
        String end = endTime;

        // Times must be a zero-padded "hh:mm" followed by a lowercase am or pm, for example "09:30
        // am". The hour is read from characters 0-1 and the minute from 3-4. Only the hour of
        // endTime is read, so "06:45 pm" closes at hour 18, and "12:00 pm" (noon) is hour 12.
        int hour = Integer.parseInt(start.substring(0, 2));
        int minute = Integer.parseInt(start.substring(3, 5));

        // Only the hour moves to 24-hour form: "01:30 pm" gives 13 and "12:00 pm" stays 12, while
        // an am start keeps the hour as read.
        if (start.contains("pm"))
        {
            hour = 12 + hour % 12;
        }
        int endHour = Integer.parseInt(end.substring(0, 2));

        // Store closes in the pm hours
        if (end.contains("pm"))
        {
            endHour = 12 + endHour % 12;

            // The loop tests the hour before stepping, so the last slot is the first time that
            // reaches endHour. With endHour 18 and a 30-minute step, 05:30 pm leads to 06:00 pm
            // and then the loop stops.
            while (hour < endHour)
            {
                // Overflowing minutes carry into the hour at most twice, which keeps minute within
                // 0-59 for steps up to 120 minutes; for example, 45 + 30 = 75 becomes the next
                // hour with minute 15.
                minute = minute + interval;
                if (minute == 60)
                {
                    hour = hour + 1;
                    minute = 0;
                } else if (minute > 60)
                {
                    int temp = minute;
                    minute = temp - 60;
                    hour = hour + 1;

                    if (minute == 60)
                    {
                        minute = 0;
                        hour = hour + 1;
                    } else if (minute > 60)
                    {
                        temp = minute;
                        minute = temp - 60;
                        hour = hour + 1;
                    }
                }
                // Hour 24 is midnight, and it is labelled 00 in the am branch.
                int value = 0;
                if (hour == 24)
                    value = 0;
                else
                    value = hour;

                // From 13 up, 12 - value is negative and negating it gives the 12-hour number, so
                // 15 becomes 3 and "03:xx pm"; 12 stays "12:xx pm".
                if (value >= 12)
                {
                    if (value > 12)
                        value = 12 - value;
                    if (value < 0)
                        value = value * (-1);

                    String strHour = "";

                    if (value < 10) {
                        strHour = "0" + value;
                    } else
                        strHour = value + "";

                    String strMin = "";

                    if (minute < 10)
                        strMin = "0" + minute;
                    else
                        strMin = minute + "";

                    if (strHour.contains("-"))
                        strHour = strHour.replace("-", "");

                    TimeSlots slot = new TimeSlots();
                    slot.setLable(strHour + ":" + strMin + " pm");
                    slot.setTime(strHour + ":" + strMin + " pm");
                    slot.setIsBooked("no");

                    if (swipeCount == 0 && date == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        try
                        {
                            Date currentTime = sdf.parse((sdf.format(calendar.getTime())));
                            // The same clock-time comparison as for the opening slot, here using
                            // the generated label.
                            Date endSlot = sdf.parse(strHour + ":" + strMin + " pm");

                            if ((currentTime.compareTo(endSlot) <= 0))
                            {
                                timeSlotList.add(slot);
                            }
                        }
                        catch (ParseException e)
                        {
                            timeSlotList.add(slot);
                        }
                    } else
                    {
                        timeSlotList.add(slot);
                    }

                } else
                {
                    // Hours below 12, including 0 for midnight, are zero-padded and labelled am.
                    String strHour = "";

                    if (value < 10) {
                        strHour = "0" + value;
                    } else
                        strHour = value + "";

                    String strMin = "";

                    if (minute < 10)
                        strMin = "0" + minute;
                    else
                        strMin = minute + "";
                    TimeSlots slot = new TimeSlots();
                    slot.setLable(strHour + ":" + strMin + " am");
                    slot.setTime(strHour + ":" + strMin + " am");
                    slot.setIsBooked("no");
                    if (swipeCount == 0 && date == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        try
                        {
                            Date currentTime = sdf.parse((sdf.format(calendar.getTime())));
                            Date endSlot = sdf.parse(strHour + ":" + strMin + " am");

                            if ((currentTime.compareTo(endSlot) <= 0))
                            {
                                timeSlotList.add(slot);
                            }
                        }
                        catch (ParseException e)
                        {
                            timeSlotList.add(slot);
                            Log.e("Exception", "Exc = " + e.toString());
                        }
                    } else
                    {
                        timeSlotList.add(slot);
                    }

                }
            }
        } else if (start.contains("pm"))
        {
            // Opens in the pm hours and closes in the am hours (past midnight)
            if (endHour == 12)
                endHour = 0;

            // An end of 12 am was turned into 0 so that the midnight slot itself can end the loop.
            // hour1 stays -1 until the loop reaches midnight; from then on it holds the hour after
            // midnight, and each pass restarts from it. The checks at the bottom keep hour above
            // endHour until hour1 reaches endHour.
            int value = 0;
            int hour1 = -1;
            // With start "08:00 pm", end "02:00 am" and a 60-minute step, the slots run from 08:00
            // pm through 11:00 pm, then 00:00 am, 01:00 am and 02:00 am. At that point hour1
            // equals endHour and hour is set to endHour, which stops the loop.
            while (hour > endHour)
            {
                if (hour1 >= 0) {
                    hour = hour1;
                }

                minute = minute + interval;
                if (minute == 60) {
                    hour = hour + 1;
                    minute = 0;
                } else if (minute > 60) {
                    int temp = minute;
                    minute = temp - 60;
                    hour = hour + 1;

                    if (minute == 60) {
                        minute = 0;
                        hour = hour + 1;
                    } else if (minute > 60) {
                        temp = minute;
                        minute = temp - 60;
                        hour = hour + 1;
                    }
                }

                value = 0;
                // At 24 the count restarts: hour and hour1 become 0, and value 0 is labelled
                // "00:xx am".
                if (hour == 24) {
                    value = 0;
                    hour1 = 0;
                    hour = hour1;
                } else
                    value = hour;

                if (hour1 >= 0)
                    hour1 = hour;

                if (hour >= 12) {
                    if (value > 12)
                        value = 12 - value;

                    if (value < 0)
                        value = value * (-1);

                    String strHour = "";

                    if (value < 10) {
                        strHour = "0" + value;
                    } else
                        strHour = value + "";

                    String strMin = "";

                    if (minute < 10)
                        strMin = "0" + minute;
                    else
                        strMin = minute + "";

                    if (strHour.contains("-"))
                        strHour = strHour.replace("-", "");

                    TimeSlots slot = new TimeSlots();
                    slot.setLable(strHour + ":" + strMin + " pm");
                    slot.setTime(strHour + ":" + strMin + " pm");
                    slot.setIsBooked("no");
                    if (swipeCount == 0 && date == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        try
                        {
                            Date currentTime = sdf.parse((sdf.format(calendar.getTime())));
                            Date endSlot = sdf.parse(strHour + ":" + strMin + " pm");

                            if ((currentTime.compareTo(endSlot) <= 0))
                            {
                                timeSlotList.add(slot);
                            }
                        }
                        catch (ParseException e)
                        {
                            timeSlotList.add(slot);
                        }
                    } else
                    {
                        timeSlotList.add(slot);
                    }


                } else
                {
                    String strHour = "";

                    if (value < 10)
                    {
                        strHour = "0" + value;
                    } else
                        strHour = value + "";

                    String strMin = "";

                    if (minute < 10)
                        strMin = "0" + minute;
                    else
                        strMin = minute + "";

                    TimeSlots slot = new TimeSlots();
                    slot.setLable(strHour + ":" + strMin + " am");
                    slot.setTime(strHour + ":" + strMin + " am");
                    slot.setIsBooked("no");

                    // Slots after midnight are added without the past-time check.
                    timeSlotList.add(slot);
                }

                // After midnight, hour is forced to endHour + 1 while hour1 is below endHour, so
                // hour > endHour still holds; once they match, hour is set to endHour and the loop
                // ends.
                if (hour1 >= 0) {
                    if (hour1 < endHour) {
                        hour = endHour + 1;
                    }
                }

                if (hour1 >= 0) {
                    if (hour1 == endHour) {
                        hour = endHour;
                    }
                }
            }
        } else
        {
            // Both opening and closing times are in the am hours
            if (hour < endHour)
            {
                // A 12 am close becomes 24, meaning midnight. A close at or before the opening
                // hour becomes 24 + endHour on the next day, so "10:00 am" to "02:00 am" runs
                // while hour < 26.
                if (endHour >= 12) {
                    endHour = endHour + 12;
                }
            } else
            {
                endHour = 24 + endHour;
            }

            while (hour < endHour)
            {
                minute = minute + interval;
                if (minute == 60)
                {
                    hour = hour + 1;
                    minute = 0;
                } else if (minute > 60)
                {
                    int temp = minute;
                    minute = temp - 60;
                    hour = hour + 1;

                    if (minute == 60)
                    {
                        minute = 0;
                        hour = hour + 1;
                    } else if (minute > 60)
                    {
                        temp = minute;
                        minute = temp - 60;
                        hour = hour + 1;
                    }
                }
                // flag marks exactly midnight, hour 24, which goes to the am branch as "00:xx am".
                boolean flag = true;
                if (hour == 24)
                    flag = false;

                // Hours 13-23 are labelled pm through the same negation as above. From 25 up the
                // slot falls next morning, using value 24 - hour negated, so 26 gives "02:xx am".
                if (hour >= 12 && flag)
                {
                    String meridian = "pm";
                    int value = hour;

                    if (value > 12)
                        value = 12 - value;
                    if (hour >= 24)
                    {
                        meridian = "am";
                        value = 24 - hour;
                        if (value >= 12)
                            value = value - 12;
                    }

                    if (value < 0)
                        value = value * (-1);

                    String strHour = "";

                    if (value < 10) {
                        strHour = "0" + value;
                    } else
                        strHour = value + "";

                    String strMin = "";

                    if (minute < 10)
                        strMin = "0" + minute;
                    else
                        strMin = minute + "";

                    if (strHour.contains("-"))
                        strHour = strHour.replace("-", "");

                    TimeSlots slot = new TimeSlots();
                    slot.setLable(strHour + ":" + strMin + " " + meridian);
                    slot.setTime(strHour + ":" + strMin + " " + meridian);
                    slot.setIsBooked("no");
                    if (swipeCount == 0 && date == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        try
                        {
                            Date currentTime = sdf.parse((sdf.format(calendar.getTime())));
                            Date endSlot = sdf.parse(strHour + ":" + strMin + " pm");

                            // Hours from 25 up are after midnight, so later than now.
                            if ((currentTime.compareTo(endSlot) <= 0) || hour > 24)
                            {
                                timeSlotList.add(slot);
                            }
                        }
                        catch (ParseException e)
                        {
                            timeSlotList.add(slot);
                        }
                    } else
                    {
                        timeSlotList.add(slot);
                    }

                } else
                {
                    int value = hour;
                    // Below 12 the hour is used as it is; at midnight (flag false) it is 0.
                    if (flag == false)
                        value = 0;

                    String strHour = "";

                    if (value < 10) {
                        strHour = "0" + value;
                    } else
                        strHour = value + "";

                    String strMin = "";

                    if (minute < 10)
                        strMin = "0" + minute;
                    else
                        strMin = minute + "";

                    TimeSlots slot = new TimeSlots();
                    slot.setLable(strHour + ":" + strMin + " am");
                    slot.setTime(strHour + ":" + strMin + " am");
                    slot.setIsBooked("no");
                    if (swipeCount == 0 && date == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        try
                        {
                            Date currentTime = sdf.parse((sdf.format(calendar.getTime())));
                            Date endSlot = sdf.parse(strHour + ":" + strMin + " am");

                            if ((currentTime.compareTo(endSlot) <= 0))
                            {
                                timeSlotList.add(slot);
                            }
                            else
                            {
                                // The midnight slot is kept even when its 00:xx am time compares
                                // earlier than now, since it falls at the end of the day.
                                if (flag == false)
                                    timeSlotList.add(slot);
                            }
                        }
                        catch (ParseException e)
                        {
                            timeSlotList.add(slot);
                            Log.e("Exception", "Exc = " + e.toString());
                        }
                    } else
                    {
                        timeSlotList.add(slot);
                    }

                }
            }
        }

        // Callers still hide the list afterwards when it comes back empty.
        timingsList.setVisibility(View.VISIBLE);
        timingsList.setAdapter(new TimeSlotAdapter(this, timeSlotList));

    }

    /**
     * Reads current into weekNumber, day, month, week and year, sets the names and month lengths,
     * and fills seven day numbers, Sunday first, by offset from day. Numbers wrap into the
     * previous or next month: day 30 on a Tuesday (week 3) in a 31-day month gives 28 29 30 31 1 2
     * 3, and day 2 on a Thursday (week 5) after a 31-day month starts 29 30 31 1 2. It also writes
     * the header and date texts for day.
     */
    public int[] calendarValues()
    {
        int[] values = new int[7];
        weekNumber = current.get(Calendar.WEEK_OF_YEAR);
        day = current.get(Calendar.DAY_OF_MONTH);
        month = current.get(Calendar.MONTH);
        week = current.get(Calendar.DAY_OF_WEEK);
        year = current.get(Calendar.YEAR);

        // Must run before the loop, which needs currentMonthDays and lastMonthDays for current's
        // month.
        setWeekMonthName(week, month);

        for (int i = 1; i < 8; i++)
        {
            if (i == week)
            {
                values[i - 1] = day;
                monthChanged = -1;
            } else if (i > week)
            {
                int total = (day + (i - week));

                if (total > currentMonthDays)
                {
                    total = total - currentMonthDays;
                    monthChanged = 1;
                }

                values[i - 1] = total;
            } else
            {
                int total = (day - (week - i));

                if (total <= 0)
                    total = total + lastMonthDays;

                values[i - 1] = total;
            }
        }

        monthYear.setText(monthName + " " + year);
        dateSelected.setText(weekName + ", " + day + " " + monthName + " " + year);

        return values;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v)
    {
        // The book button needs a non-empty slot list with a selected slot; otherwise the
        // select-a-slot dialog is shown.
        if (v == bookBtn)
        {
            if (timeSlotList != null && timeSlotList.size() > 0)
            {
                TimeSlots slotsData = null;
                String saveTime = "";
                String apiTime = "";

                // Any selected slot is taken; the list handler keeps at most one selected.
                for (TimeSlots slot : timeSlotList)
                {
                    if (slot.isSelected())
                    {
                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        try
                        {
                            // Upper-casing gives AM or PM for the English "hh:mm a" parse, so
                            // "02:30 pm" yields saveTime "02:30 PM" and apiTime "14:30". If
                            // parsing fails, both stay empty strings.
                            Date _24HourDt = _12HourSDF.parse(slot.getTime().toUpperCase());
                            saveTime = slot.getTime().toUpperCase();
                            apiTime = _24HourSDF.format(_24HourDt);
                        } catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        String date = dateSelected.getText().toString();
                        // After the comma the date text is "day monthName year", and its three
                        // parts become a date such as "5-Jan-" followed by the year.
                        date = date.substring(date.indexOf(",") + 1).trim();
                        String[] dateParts = date.split(" ");
                        slot.setDate(dateParts[0] + "-" + dateParts[1] + "-" + dateParts[2]);
                        slotsData = slot;
                    }
                }

                if (slotsData != null)
                {
                    // The slot holds the 24-hour time only while the request is serialized. The
                    // 12-hour label is put back after toJson has run, so that order must stay.
                    slotsData.setTime(apiTime);

                    BookAppointmentRequest data = new BookAppointmentRequest();

                    SharedPreferences settings = getSharedPreferences("EltedexConsumerAppPrefs", 0);
                    Gson gson = new Gson();
                    // location must hold JSON with a business id; a non-zero business id in
                    // products_selected replaces it.
                    Location obj = gson.fromJson(settings.getString("location", null), Location.class);
                    data.setBusiness_id(obj.getBusinessId());

                    if(settings.getString("products_selected", null)!=null)
                    {
                        if (settings.getString("products_selected", null).trim().length() > 0)
                        {
                            Appointments orderObj = gson.fromJson(settings.getString("products_selected", null), Appointments.class);
                            data.setExcl_offer(orderObj.getExcl_offer());
                            if(orderObj.getBusiness_id()!=0)
                                data.setBusiness_id(orderObj.getBusiness_id());
                            if (orderObj.getTotals() != null && orderObj.getTotals().size() > 0)
                            {
                                for (Totals t : orderObj.getTotals())
                                {
                                    // Each total whose title contains "Coupon" sets the coupon to
                                    // the text between the first "(" and the last character, and
                                    // sets the discount to the negated value. So "Coupon (ABC)"
                                    // with "-5.00" gives code ABC and 5.0, and a later match
                                    // overwrites an earlier one.
                                    if (t.getTitle().contains("Coupon"))
                                    {
                                        String coupon = t.getTitle().substring(t.getTitle().indexOf("(") + 1, t.getTitle().length() - 1);
                                        data.setCoupon(coupon);
                                        data.setDiscountValue((-1 * Double.parseDouble(t.getValue())));
                                    }
                                }
                            }
                        }
                    }

                    // The "type" extra, when present, becomes the order reference.
                    if(getIntent().getExtras().getString("type")!=null)
                    {
                        data.setOrder_ref(getIntent().getExtras().getString("type"));
                    }

                    data.setOrder_status_id(1);

                    Customer customer = new Customer();
                    // The customer id is the int stored under "opecart_id", turned into text, or
                    // "0" if absent.
                    customer.setCustomer_id(Integer.toString(settings.getInt("opecart_id", 0)));
                    customer.setCustomer_group_id(1);
                    // custName must be stored, since it is trimmed here and again for both
                    // addresses.
                    customer.setFirstname(settings.getString("custName", null).trim());
                    customer.setEmail(settings.getString("email", null));
                    customer.setTelephone(settings.getString("number", null));
                    data.setCustomer(customer);

                    data.setStore_id(Integer.toString(settings.getInt("storeId", 0)));
                    // services as loaded in onCreate; the slot carries the date and the 24-hour
                    // time.
                    data.setProducts(services);
                    data.setBooking_data(slotsData);

                    PaymentAddress addr1 = new PaymentAddress();
                    addr1.setFirstname(settings.getString("custName", null).trim());
                    data.setPayment_address(addr1);

                    ShippingAddress addr2 = new ShippingAddress();
                    addr2.setFirstname(settings.getString("custName", null).trim());
                    data.setShipping_address(addr2);

                    // Payment and shipping methods are fixed values on every request.
                    PaymentMethod pay = new PaymentMethod();
                    pay.setTitle("Cash OnDelivery");
                    pay.setCode("cod");
                    data.setPayment_method(pay);

                    ShippingMethod ship = new ShippingMethod();
                    ship.setTitle("Flat Shipping Rate");
                    ship.setCode("flat.flat");

                    data.setShipping_method(ship);

                    String serviceNames="";

                    for(ServiceListResponse service : services)
                    {
                        if (serviceNames.length() == 0)
                            serviceNames = service.getServicename();
                        else
                            serviceNames = serviceNames+","+service.getServicename();
                    }

                    Intent orderSummary = new Intent(this, OrderSummary.class);
                    orderSummary.putExtra("notificationCount", notification);
                    // The request reaches OrderSummary as JSON under "slotRequest".
                    orderSummary.putExtra("slotRequest", new Gson().toJson(data));

                    Log.e("Slot", "Request = " + new Gson().toJson(data));
                    // "type" is forwarded only when it contains neither "view" nor "select".
                    if(getIntent().getExtras().getString("type")!=null && !getIntent().getExtras().getString("type").contains("view") && !getIntent().getExtras().getString("type").contains("select"))
                    {
                        orderSummary.putExtra("type", getIntent().getExtras().getString("type"));
                    }

                    // Request code 2; onActivityResult acts on the result code only.
                    startActivityForResult(orderSummary, 2);

                    slotsData.setTime(saveTime);


                } else
                {
                    showDialog("Please select time slot first");
                }
            } else
            {
                showDialog("Please select time slot first");
            }
        }

        // The left arrow moves current one week back and reloads.
        if (v == left)
        {
            // Going back from one week ahead resets current to now first. After the decrement, the
            // swipeCount == 0 check below resets it to now again, so the current week is shown
            // with today as day.
            if (swipeCount == 1)
            {
                current.clear();
                current = null;
                current = Calendar.getInstance();
                loadWeek(1);
            }

            // From further ahead, weekNumber steps back, current is rebuilt from year and that
            // week, and loadWeek shows it.
            if (swipeCount != 0)
            {
                swipeCount--;

                // week 1 shown under December's year belongs to the next year
                if (weekNumber == 1 && month == Calendar.DECEMBER)
                    year = year + 1;

                weekNumber--;

                // After clear, only YEAR and WEEK_OF_YEAR are set, so Calendar resolves to the
                // first day of that week, and loadWeek uses it as day.
                current.set(year, Calendar.JANUARY, 1);
                current.clear();
                current.set(Calendar.YEAR, year);
                current.set(Calendar.WEEK_OF_YEAR, weekNumber);
                loadWeek(1);
            } else
            {
                left.setVisibility(View.GONE);
            }

            // Left is hidden once swipeCount reaches 0, the current week.
            if (swipeCount - 1 < 0)
            {
                left.setVisibility(View.GONE);
            }

            if (swipeCount == 0)
            {
                current.clear();
                current = null;
                current = Calendar.getInstance();
                loadWeek(1);
            }
        }

        // The right arrow shows the left arrow, counts one more week ahead and moves current to
        // the next week of the year. After the year's last week, it rolls into week 1 of the next
        // year.
        if (v == right)
        {
            left.setVisibility(View.VISIBLE);
            swipeCount++;
            // week 1 shown under December's year belongs to the next year, as on the left arrow
            if (weekNumber == 1 && month == Calendar.DECEMBER)
                year = year + 1;

            Calendar cal_last = Calendar.getInstance();
            cal_last.set(Calendar.YEAR, year);
            cal_last.set(Calendar.MONTH, 11);
            cal_last.set(Calendar.DATE, 31);

            // cal_last lands on 31 December of year, so days is the year's length, 365 or 366, and
            // dayOfWeek is that day's weekday.
            int days = cal_last.get(Calendar.DAY_OF_YEAR);
            int dayOfWeek = cal_last.get(Calendar.DAY_OF_WEEK);
            // weekLastNumber - 1 is the year's last week: the week holding 31 December belongs to
            // the next year unless that day is a Saturday. With 365 days and the last day on a
            // Wednesday (4), this gives (365 - 4 + 13) / 7 = 53, so the year rolls over when
            // weekNumber is 52; with the last day on a Saturday (7), (365 - 0 + 13) / 7 = 54.
            int weekLastNumber = (days - dayOfWeek % 7 + 13) / 7;

            // Past the year's last week, the next week is week 1 of year + 1.
            if (weekNumber == weekLastNumber - 1)
            {
                year = year + 1;
                weekNumber = 1;

                current.clear();

                current.set(year, Calendar.JANUARY, 1);
                current.set(Calendar.WEEK_OF_YEAR, weekNumber);
            } else
            {
                weekNumber++;

                current.set(year, Calendar.JANUARY, 1);
                current.clear();
                current.set(Calendar.YEAR, year);
                current.set(Calendar.WEEK_OF_YEAR, weekNumber);
            }

            loadWeek(1);
        }
    }

    /**
     * Sets weekName from DAY_OF_WEEK 1-7, and sets monthName with the previous, current and next
     * month lengths from a month 0-11; values outside those ranges leave the fields unchanged.
     * February gets 29 days when current's year divides by 4 and 28 otherwise, and the same test
     * applies to January's next month and March's previous month.
     */
    public void setWeekMonthName(int dayOfWeek, int month)
    {
        switch (dayOfWeek)
        {
            case 1:
                this.weekName = "Sun";
                break;
            case 2:
                this.weekName = "Mon";
                break;
            case 3:
                this.weekName = "Tue";
                break;
            case 4:
                this.weekName = "Wed";
                break;
            case 5:
                this.weekName = "Thu";
                break;
            case 6:
                this.weekName = "Fri";
                break;
            case 7:
                this.weekName = "Sat";
                break;
        }

        switch (month)
        {
            case 0:
                this.monthName = "Jan";
                lastMonthDays = 31;
                currentMonthDays = 31;

                if (current.get(Calendar.YEAR) % 4 == 0)
                    nextMonthDays = 29;
                else
                    nextMonthDays = 28;
                break;
            case 1:
                this.monthName = "Feb";
                lastMonthDays = 31;

                if (current.get(Calendar.YEAR) % 4 == 0)
                    currentMonthDays = 29;
                else
                    currentMonthDays = 28;

                nextMonthDays = 31;
                break;
            case 2:
                this.monthName = "Mar";

                if (current.get(Calendar.YEAR) % 4 == 0)
                    lastMonthDays = 29;
                else
                    lastMonthDays = 28;

                currentMonthDays = 31;
                nextMonthDays = 30;
                break;
            case 3:
                this.monthName = "Apr";
                lastMonthDays = 31;
                currentMonthDays = 30;
                nextMonthDays = 31;
                break;
            case 4:
                this.monthName = "May";
                lastMonthDays = 30;
                currentMonthDays = 31;
                nextMonthDays = 30;
                break;
            case 5:
                this.monthName = "Jun";
                lastMonthDays = 31;
                currentMonthDays = 30;
                nextMonthDays = 31;
                break;
            case 6:
                this.monthName = "Jul";
                lastMonthDays = 30;
                currentMonthDays = 31;
                nextMonthDays = 31;
                break;
            case 7:
                this.monthName = "Aug";
                lastMonthDays = 31;
                currentMonthDays = 31;
                nextMonthDays = 30;
                break;
            case 8:
                this.monthName = "Sep";
                lastMonthDays = 31;
                currentMonthDays = 30;
                nextMonthDays = 31;
                break;
            case 9:
                this.monthName = "Oct";
                lastMonthDays = 30;
                currentMonthDays = 31;
                nextMonthDays = 30;
                break;
            case 10:
                this.monthName = "Nov";
                lastMonthDays = 31;
                currentMonthDays = 30;
                nextMonthDays = 31;
                break;
            case 11:
                this.monthName = "Dec";
                lastMonthDays = 30;
                currentMonthDays = 31;
                nextMonthDays = 30;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 2 is passed back to this screen's caller before finishing, and 4 finishes
        // without setting a result; other codes leave the screen open.
        if(resultCode == 2)
        {
            setResult(2);
            finish();
        }

        if(resultCode == 4)
        {
            finish();
        }
    }

    /**
     * Shows a non-cancelable dialog with the app name, msg and one OK button, loading both fonts
     * from assets on each call.
     */
    public void showDialog(final String msg)
    {
        final Typeface boldFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        final Typeface regularFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        final Dialog dialog = new Dialog(TimeSlotActivity.this);
        dialog.setContentView(R.layout.oneactiondialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout submit = (RelativeLayout) dialog.findViewById(R.id.submitlayout);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.app_name));
        title.setTypeface(boldFace);

        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(msg);
        message.setTypeface(regularFace);

        TextView positive = (TextView) dialog.findViewById(R.id.positive);
        positive.setText("OK");
        positive.setTypeface(regularFace);

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Only this exact confirmation text also sets result 2 and finishes; the
                // select-a-slot prompt used by this class just closes the dialog.
                if (msg.equalsIgnoreCase("Your appointment has been created. You will be notified with the confirmation shortly.")) {
                    setResult(2);
                    finish();
                }


            }
        });

        dialog.show();
    }
}
