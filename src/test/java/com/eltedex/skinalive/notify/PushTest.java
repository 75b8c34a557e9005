/*
 * Tests push handling. A data message handed to the messaging service must post a notification,
 * and tapping it opens either a popup or the splash screen. The popup's button then either just
 * closes or leads through the Dashboard to the offer or rewards screen. push clears earlier
 * notifications, delivers the message and returns what was posted; tap checks which activity the
 * notification's Intent targets and builds the popup; goToApp chains popup, splash and Dashboard.
 * Every test starts with the customer signed in, and the last checks that a refreshed push token
 * is stored and then sent by the Dashboard.
 */
package com.eltedex.skinalive.notify;

import static com.eltedex.skinalive.notify.NotificationsTest.dashboard;
import static com.eltedex.skinalive.notify.NotificationsTest.follow;
import static com.eltedex.skinalive.notify.NotificationsTest.signInPriya;
import static com.eltedex.skinalive.notify.NotificationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.MyFirebaseInstanceIDService;
import com.eltedex.skinalive.MyFirebaseMessagingService;
import com.eltedex.skinalive.Notification.ui.NotificationDialog;
import com.eltedex.skinalive.Offer.ui.OfferScreen;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.Reward.ui.RewardScreen;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages, their popup and deep links; push-token registration. */
public class PushTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every push and Dashboard finds a signed-in customer.
        signInPriya();
    }

    /** Hands a data message to the service as the host does; returns the notification it posted, or null. */
    private static Notification push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs: push("a", "1", "b", "2") gives {a=1, b=2}. An
        // odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        NotificationManager manager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first makes the first posted notification the one this message produced, not
        // one left by an earlier push in the same test.
        manager.cancelAll();
        // setupService creates the service and runs onCreate; the message is then handed over
        // directly, as on delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Null when the service posted nothing.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static NotificationDialog tap(Notification n, Class<?> opens) {
        // The saved Intent is what a tap would launch; its component names the screen it opens.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(opens.getName(), tap.getComponent().getClassName());
        // Only the popup is built. Other targets are just checked, so null is returned for them.
        return opens == NotificationDialog.class ? Robolectric.buildActivity(NotificationDialog.class, tap).setup().get() : null;
    }

    /** Taps the notification, checks the popup, presses "Go to App" and follows SplashScreen to the Dashboard. */
    private static Dashboard goToApp(Notification n, String message) throws Exception {
        NotificationDialog dialog = tap(n, NotificationDialog.class);
        assertEquals(message, text(dialog, R.id.notificationDesc));
        assertEquals("Go to App", text(dialog, R.id.okBtn));
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(dialog.isFinishing());
        // The popup started SplashScreen; passing that same Intent on lets the splash and the
        // Dashboard see whatever the popup put in it.
        Intent splash = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        return dashboard(splash);
    }

    @Test
    public void anOfferPushOpensItsPopupAndGoToAppOpensTheOffer() throws Exception {
        // The offer is itself a JSON string, held as one value of the data map.
        Notification n = push("notificationText", "Hair care 20% off this week", "notificationType", "offer",
                "offer", "{\"offerId\":1,\"offerTitle\":\"Hair care 20% off\",\"offerDesc\":\"On haircut and hair spa\"}");
        assertEquals(getApplication().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hair care 20% off this week", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The offer screen's heading comes from offerTitle in that JSON, not from the notification
        // text.
        OfferScreen offer = follow(goToApp(n, "Hair care 20% off this week"), OfferScreen.class);
        assertEquals("Hair care 20% off", text(offer, R.id.offerHeading));
    }

    @Test
    public void aLoyaltyPushLeadsToTheRewards() throws Exception {
        Notification n = push("notificationText", "One visit to 10% off", "notificationType", "loyalty");
        follow(goToApp(n, "One visit to 10% off"), RewardScreen.class);
    }

    @Test
    public void anAppointmentPopupShowsTheServicesAndOkJustClosesOtherTypesOpenTheApp() throws Exception {
        // An Appointment push with an order id and services opens the popup checked next.
        NotificationDialog dialog = tap(push("notificationText", "Your appointment is approved.",
                "notificationType", "Appointment", "orderId", "102", "services", "Hair spa"), NotificationDialog.class);
        assertEquals("Your appointment is approved.", text(dialog, R.id.notificationDesc));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.servicesSelected).getVisibility());
        assertEquals("Services selected : Hair spa", text(dialog, R.id.servicesSelected));
        assertEquals("OK", text(dialog, R.id.okBtn));
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(dialog.isFinishing());
        // OK only finishes the popup; unlike Go to App, it starts no other screen.
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // Another type, or no type at all, opens SplashScreen directly instead of the popup.
        tap(push("notificationText", "Hello", "notificationType", "news"), SplashScreen.class);
        tap(push("notificationText", "Hello"), SplashScreen.class);
        assertNull(push("notificationType", "offer")); // no text: nothing is posted
    }

    @Test
    public void aReminderPopupIsTitledAsOneAndShowsTheServices() {
        NotificationDialog dialog = tap(push("notificationText", "See you tomorrow at 10:30.",
                "notificationType", "reminder", "services", "Hair spa"), NotificationDialog.class);
        // A reminder's title is built from the app name.
        assertEquals("Reminder from " + getApplication().getString(R.string.app_name), text(dialog, R.id.notificationTitle));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.servicesSelected).getVisibility());
        assertEquals("Services selected : Hair spa", text(dialog, R.id.servicesSelected));
    }

    @Test
    public void aRefreshedTokenIsStoredAndTheDashboardRegistersIt() throws Exception {
        // onTokenRefresh is called directly on a created service, as happens when the token
        // changes.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is kept under gcm_token in the EltedexConsumerAppPrefs file, opened with mode
        // 0 (private).
        assertEquals(token, getApplication().getSharedPreferences("EltedexConsumerAppPrefs", 0).getString("gcm_token", null));

        dashboard(null);
        // The Dashboard sends the stored token after it starts; the test waits until the backend
        // has recorded one.
        Flow.until(() -> !backend.deviceTokens().isEmpty());
        JsonObject kept = backend.deviceTokens().get(0);
        // The registration carries the user id stored in setUp, the same token and the platform
        // name.
        assertEquals(1001, kept.get("userId").getAsInt());
        assertEquals(token, kept.get("deviceToken").getAsString());
        assertEquals("android", kept.get("deviceType").getAsString());
    }
}
