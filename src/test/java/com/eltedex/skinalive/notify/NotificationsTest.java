/*
 * Tests the notifications screen against the backend: a signed-in customer's list with formatted
 * send times, the empty panel for a customer with none, and the offline dialog when the backend
 * refuses or is stopped. Its public static helpers are reused by the other test classes. signIn
 * stores a customer in the app's preferences, and dashboard runs the splash screen through its
 * delay to the Dashboard. follow picks one target screen out of everything a screen started, text
 * reads a TextView, and press clicks a button of the latest dialog and idles.
 */
package com.eltedex.skinalive.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.Notification.ui.NotificationAdaptor;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.notificationScreen.dto.Notifications;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Notifications screen: the customer's list from getNotifications, the empty panel, the offline dialog. */
public class NotificationsTest extends AppTest {

    /** A signed-in customer, stored as the app's sign-in stores it. */
    public static void signIn(int id, String number, String name, String email, String password) {
        // Only the customer fields vary between callers; the trailing arguments are always "", "",
        // 1, null and 0 here.
        UtilMethods.INSTANCE.setUserPreference(getApplication(), number, id, name, email, password, "", "", 1, null, 0);
    }

    public static void signInPriya() {
        signIn(1001, "9876543210", "Priya Sharma", "priya@example.com", "482913");
    }

    /** Starts SplashScreen with the intent (or as the launcher does), lets its 3 s pass, follows it to the Dashboard. */
    public static Dashboard dashboard(Intent splash) throws Exception {
        // A null Intent means the launcher's case: an explicit Intent for SplashScreen with no
        // extras.
        splash = splash != null ? splash : new Intent(getApplication(), SplashScreen.class);
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        // idleFor advances the main looper's clock and runs whatever falls due, so the splash
        // delay passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return Flow.next(s, Dashboard.class);
    }

    /** Like Flow.next, but passes over other screens started meanwhile (the Dashboard also asks for permissions). */
    public static <T extends Activity> T follow(final Activity from, final Class<T> cls) throws Exception {
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final.
        final Intent[] found = new Intent[1];
        Flow.until(() -> {
            // Drains every activity started so far, and each read removes it from the queue. If
            // cls was started more than once, the last Intent wins.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                // Implicit Intents carry no component and are passed over.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // The target is built with the started Intent itself, so it sees the extras the source
        // set.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the AlertDialog shown last. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click lets the dialog's handlers, and anything they post, run before
        // the test checks results.
        Flow.idle();
    }

    @Test
    public void theBellListsTheCustomersNotificationsWithTheirTimes() throws Exception {
        signInPriya();
        Dashboard d = dashboard(null);
        Flow.idle();
        ((Toolbar) d.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.bell).getActionView().performClick();
        NotificationActivity n = follow(d, NotificationActivity.class);
        final ListView list = (ListView) n.findViewById(R.id.notificationlist);
        // A set adapter marks the list as loaded; until then getAdapter returns null.
        Flow.until(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes each row inflate afresh.
            View row = a.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.notificationtext)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.dateandtime)).getText());
        }
        // Newest first, with each time shown as "Sent by date,hh:mm AM/PM", the date and time
        // joined by a comma.
        assertEquals(Arrays.asList(
                "Your appointment on 2030-06-15 at 10:30 am is approved. | Sent by 2025-01-10,09:15 AM",
                "Monsoon offer: 20% off on hair services. | Sent by 2025-01-05,06:00 PM",
                "Thank you for visiting us today. | Sent by 2025-01-03,12:30 PM"), rows);
        assertEquals(View.GONE, n.findViewById(R.id.nomessage).getVisibility());
    }

    @Test
    public void aTimeThatDoesNotParseIsShownAsSent() {
        Notifications sent = new Gson().fromJson("{'notificationText':'Hi','notificationDate':'2025-01-10 09:15'}", Notifications.class);
        View row = new NotificationAdaptor(getApplication(), new ArrayList<>(Arrays.asList(sent))).getView(0, null, null);
        // The unparsed date comes back as written, with only its space turned into a comma.
        assertEquals("Sent by 2025-01-10,09:15", ((TextView) row.findViewById(R.id.dateandtime)).getText().toString());
    }

    @Test
    public void aCustomerWithoutNotificationsSeesTheEmptyPanel() throws Exception {
        signIn(1002, "9123456780", "Rahul Verma", "rahul@example.com", "");
        final NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Flow.until(() -> n.findViewById(R.id.nomessage).getVisibility() == View.VISIBLE);
        // With no notifications the list gets no adapter at all, not an empty one.
        assertNull(((ListView) n.findViewById(R.id.notificationlist)).getAdapter());
    }

    @Test
    public void aRefusalOrNoServerShowsTheOfflineDialogWhoseOkLeaves() throws Exception {
        signIn(4242, "9000000099", "Nobody Here", "nobody@example.com", "1");
        // Two rounds, first with the backend up and then with it stopped, must end the same way;
        // in the first, customer 4242 is refused.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                backend.stop(); // the stand-in refuses unknown customers; now it is gone altogether
            }
            NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            assertEquals("Unable to access the Internet. Please check your network connection and try again.",
                    Flow.dialogMessage());
            press(AlertDialog.BUTTON_NEUTRAL);
            // The dialog's neutral OK finishes the screen rather than leaving it open behind the
            // dialog.
            assertTrue(n.isFinishing());
        }
    }
}
