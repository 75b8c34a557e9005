/*
 * Robolectric tests of the appointment alarm, the local SQLite profile and appointment tables, and
 * the SMS sent to the store when an appointment is cancelled. Each result is checked through
 * shadowed system services, raw queries or the backend's outbox. rows flattens any query into one
 * comparable string, and shownText reads the text view a screen puts first in its content frame.
 * summary signs the customer in and opens the appointment screen with one backend order. The
 * time-zone test restores the default zone in a finally block so later tests are not shifted.
 */
package com.eltedex.skinalive.notify;

import static com.eltedex.skinalive.notify.NotificationsTest.follow;
import static com.eltedex.skinalive.notify.NotificationsTest.press;
import static com.eltedex.skinalive.notify.NotificationsTest.signInPriya;
import static com.eltedex.skinalive.notify.NotificationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;
import com.eltedex.skinalive.Alarm;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.AppointmentSummery.AppointmentSummery;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Login.ui.LoginScreen;
import com.eltedex.skinalive.Notification.ui.NotificationReceiverActivity;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.DatabaseManager;
import com.eltedex.skinalive.common.SQLQueries;
import com.eltedex.skinalive.common.SQLiteHelper;
import com.eltedex.skinalive.common.SynchAppointmentAlarmProcess;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import salonstub.SalonBackend;

/** Appointment alarms, the local profile/appointment database, the order-status SMS to the business. */
public class AlarmDatabaseSmsTest extends AppTest {
    /**
     * Joins columns with commas and ends each row with a semicolon, so rows (1,a) and (2,b) give
     * "1,a;2,b;" and no rows give an empty string. The cursor is closed by try-with-resources.
     */
    private static String rows(String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = SQLiteHelper.getInstance(getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : ",").append(c.getString(i));
                }
                out.append(";");
            }
        }
        return out.toString();
    }

    /**
     * Assumes the first child of the content frame is a TextView; any other view makes the cast
     * throw.
     */
    private static String shownText(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void anAppointmentAlarmRingsAndItsNotificationOpensTheReceiverScreen() throws Exception {
        final AlarmManager alarms = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        // Now plus 86,400,000 ms, which is one day. It is formatted in the default zone so it can
        // be compared as text with the trigger time below.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        new SynchAppointmentAlarmProcess(getApplication(), tomorrow, "10:30:00", "Hair spa");
        Flow.until(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // peek leaves the alarm queued, so getNextScheduledAlarm still finds it here.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A repeat interval of 40 × 60 × 1000 = 2,400,000 ms, which is forty minutes.
        assertEquals(40 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(tomorrow + " 10:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.getTriggerAtMs())));

        // Sending the alarm's PendingIntent by hand does what the system would do at trigger time;
        // the toast and notification checked next follow from it.
        alarm.operation.send(); // the alarm goes off
        Flow.idle();
        assertEquals("I'm running", ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationReceiverActivity.class.getName(), tap.getComponent().getClassName());
        String appName = getApplication().getString(R.string.app_name);
        // The receiver is built with the notification's own Intent, and its text must be the app
        // name.
        assertEquals(appName, shownText(Robolectric.buildActivity(NotificationReceiverActivity.class, tap).setup().get()));
    }

    @Test
    public void theAlarmScreenSetsItsAlarmForTodayAtItsTime() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // a zone where it is now about 4 in the morning, so the screen's 15:51 is still ahead today
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (40 - utcHour) % 24 - 12)));
        try {
            Robolectric.buildActivity(Alarm.class).setup().get().findViewById(R.id.stopAlarmAt10).performClick();
            ScheduledAlarm alarm = shadowOf((AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm();
            // new Date() is formatted after the switch, so today is the date in the shifted zone,
            // where 15:51 is still to come.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 15:51",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.getTriggerAtMs())));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFacebookSignInKeepsTheProfileRow() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.loginButtonFacebook).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        // The external sign-in started by the button is answered with RESULT_OK and with id, name
        // and email extras.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("id", "10211122233344455")
                .putExtra("name", "Rahul Verma").putExtra("email", "rahul@example.com"));
        follow(login, Dashboard.class);
        // 1002 is not the id extra handed back, so the stored id does not come straight from the
        // sign-in result.
        assertEquals(1002, SQLQueries.getUserId());
        assertEquals("1002,Rahul Verma,rahul@example.com;", rows("select user_id, user_name, user_email from profile_table"));
    }

    @Test
    public void databaseRowsAreKeptAcrossCallsAndASecondCloseIsTolerated() throws Exception {
        SQLQueries q = SQLQueries.getInstance(getApplication());
        q.insertUser(1001, "Priya", "priya@example.com", "9876543210", null, "Female", "", "Hyderabad", "", "");
        // After this unmatched close, the next insert must still work.
        DatabaseManager.getInstance().closeDatabase(); // one close too many
        // The same user id 1001 again: the row is replaced, not added, as the single-row check
        // below shows.
        q.insertUser(1001, "Priya Sharma", "priya@example.com", "9876543210", null, "Female", "", "Hyderabad", "", "");
        q.insertAppointment(30549251, 1001, 1, "true", "2030-06-15", "10:30:00", "Hair spa");
        assertEquals(1001, SQLQueries.getUserId());
        assertEquals("1001,Priya Sharma;", rows("select user_id, user_name from profile_table"));
        assertEquals("30549251,1001,1,true,2030-06-15,10:30:00,Hair spa;", rows("select * from appointment_table"));
    }

    /** The appointment screen as the Dashboard opens it for one of the customer's orders. */
    private AppointmentSummery summary(int orderId) {
        signInPriya();
        String order = null;
        for (JsonObject o : backend.orders()) {
            // Keeps the JSON of the order whose id matches. If none matches, order stays null, and
            // so does the slotRequest extra.
            order = o.get("order_id").getAsInt() == orderId ? o.toString() : order;
        }
        Intent i = new Intent(getApplication(), AppointmentSummery.class).putExtra("notificationCount", 0)
                .putExtra("slotRequest", order);
        return Robolectric.buildActivity(AppointmentSummery.class, i).setup().get();
    }

    @Test
    public void cancellingAnAppointmentTextsTheStore() throws Exception {
        summary(103).findViewById(R.id.cancel_layout).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Flow.until(() -> !backend.outbox().isEmpty());
        List<SalonBackend.Sms> sent = backend.outbox();
        assertEquals(1, sent.size());
        // The body doubles as the failure message. Only its prefix with the order number and the
        // store part are checked.
        assertTrue(sent.get(0).body, sent.get(0).body.startsWith("Appointment cancelled: order #103 ")
                && sent.get(0).body.contains(", store 1,"));
    }

    @Test
    public void aNoonBookingReadsPm() {
        // Order 104 is booked at noon, which the 12-hour time field must show as PM.
        assertEquals("12:00 PM", text(summary(104), R.id.time));
    }
}
