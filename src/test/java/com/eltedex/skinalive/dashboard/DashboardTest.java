/*
 * Drives Dashboard under Robolectric against the backend from AppTest and checks what it shows:
 * store hours, rewards progress, offers, the notification count, the location picker with each
 * location's appointment rows, and the screens its buttons open. Most tests prepare state with
 * open, which saves Priya's sign-in, OpenCart id 501 and a location through UtilMethods, then
 * launches Dashboard with a login reply as its response extra; the first test reaches Dashboard
 * through SplashScreen instead. Background work is awaited with Flow.until polling a condition,
 * and dialogs are reached as ShadowDialog's latest one.
 */
package com.eltedex.skinalive.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.Offer.ui.OfferScreen;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.selectmenu.ui.SelectMenu;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTest {
    /**
     * Saved-location JSON for the Lake View branch; its store_number is the number the call menu
     * item dials.
     */
    private static final String LAKE_VIEW = "{\"businessId\":30549252,\"location_name\":\"Lake View\",\"role_id\":502,\"store_number\":\"04098765432\"}";
    /**
     * Store hours holding only a Monday entry, used where a test does not read the timing line.
     */
    private static final String DAYS = "{\"days\":[{\"day\":\"Mon\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"08:00 pm\"}]}";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Mode 0 is Context.MODE_PRIVATE; saved location, tax classes and selections are all read from
     * this one file.
     */
    private SharedPreferences pref() {
        return ctx.getSharedPreferences("EltedexConsumerAppPrefs", 0);
    }

    /** Priya's checkCustomerLogin reply, the "response" the app gives Dashboard. */
    private static String login() {
        // The raw reply text is both the Dashboard extra and the base that loyalty edits.
        return UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "checkCustomerLogin", "http://tempuri.org",
                "https://app.example/api_salon", "{\"emailId\":\"priya@example.com\",\"password\":\"482913\",\"businessId\":30549251}");
    }

    /** Priya signed in as the app stores her (store hours {@code days}, location {@code location} or none). */
    private Dashboard open(String response, String days, String location) {
        // Preferences are written before buildActivity, so the screen starts with the sign-in,
        // OpenCart id 501 and the given location already saved.
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913", "",
                "", 1, days, 30);
        UtilMethods.INSTANCE.setOpeCartPreference(ctx, 501);
        UtilMethods.INSTANCE.setLocationPref(ctx, location);
        // setup() runs create, start and resume, so the returned activity is already resumed.
        Dashboard d = Robolectric.buildActivity(Dashboard.class, new Intent().putExtra("response", response)).setup().get();
        // Drains every activity started during setup, so later getNextStartedActivity calls see
        // only what the test's clicks start.
        while (shadowOf(d).getNextStartedActivity() != null) {
            // the permission request of onCreate
        }
        return d;
    }

    /**
     * Casts the view with that id to TextView; throws NullPointerException when the view holds no
     * such id, or ClassCastException when it is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dashboard d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /** An appointment row: date|time|services|bill|discount|tax|paid|status image. */
    private static String row(View r) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.date, R.id.time, R.id.jobDetail, R.id.total, R.id.disc, R.id.tax, R.id.paid}) {
            b.append(text(r, id)).append('|');
        }
        // Robolectric records which resource a drawable was created from, so the status image
        // compares as an R.drawable id.
        return b.append(shadowOf(r.findViewById(R.id.status).getBackground()).getCreatedFromResId()).toString();
    }

    private static void pick(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.location_list);
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void until(final LinearLayout list, final int rows, final String first) throws Exception {
        Flow.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching the first date as well as the count tells the new location's list apart
                // from the previous one, since both locations list two rows.
                return list.getChildCount() == rows && text(list.getChildAt(0), R.id.date).equals(first);
            }
        });
    }

    @Test
    public void signedInCustomerSeesHerDashboardAndTheAppointmentsOfTheLocationSheChooses() throws Exception {
        // a Lake View appointment whose time has passed while still pending
        assertTrue(UtilMethods.INSTANCE.sslOpenPost(ctx, "order_admin/orderv2", "{\"customer\":{\"customer_id\":\"501\"},"
                + "\"business_id\":30549252,\"booking_data\":{\"date\":\"3-Jan-2025\",\"time\":\"09:00\"},"
                + "\"products\":[{\"product_id\":\"70\",\"quantity\":1}]}").contains("\"success\":true"));
        // Unlike open, this saves no OpenCart id and no location, so the app must pick and store
        // them itself on the way to Dashboard.
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913", "",
                "", 0, null, 0);
        Dashboard dash = Flow.next(Robolectric.buildActivity(SplashScreen.class).setup().get(), Dashboard.class);

        assertEquals("3 out of 5 visits completed", text(dash, R.id.rewardDescription));
        // the banner is asked of the setting's host (the stand-in has no images: the placeholder stays)
        Flow.until(() -> backend.requests().toString().contains("GET /businesses/images/default_banner/Salon/salon/1.jpg"));
        LinearLayout offers = (LinearLayout) dash.findViewById(R.id.offerList);
        // The second offer row is also the one the offer test clicks, expecting offerId 2.
        assertEquals(3, offers.getChildCount());
        assertEquals("Flat Rs.200 off", text(offers.getChildAt(1), R.id.offerHeading));
        Toolbar bar = (Toolbar) dash.findViewById(R.id.toolbar_main);
        assertEquals("1", text(bar.getMenu().findItem(R.id.bell).getActionView(), R.id.count));

        // two locations: the role-501 one is saved and the picker asks; choosing another saves it and lists its appointments
        assertEquals("Main Street", text(dash, R.id.selectlocation));
        // The saved location is text that includes its name, so containment is checked rather than
        // equality.
        assertTrue(pref().getString("location", "").contains("Main Street"));
        // Position 1 is Lake View, whose business id 30549252 matches the order placed above.
        pick(1);
        LinearLayout list = (LinearLayout) dash.findViewById(R.id.listview);
        until(list, 2, "2025-01-03");
        assertTrue(pref().getString("location", "").contains("Lake View"));
        assertEquals("Lake View", text(dash, R.id.selectlocation));
        // Paid is bill plus discount plus tax: 600.00 + 0 + 0 = 600.00 here, and 2400.00 + 432.00
        // = 2832.00 below. The order placed above is this past, still-pending row, shown with the
        // missing image, and "09:00" is shown in 12-hour form.
        assertEquals("2025-01-03|09:00 AM|1 service selected.|Bill : Rs.  600.00|Discount : Rs.  0|Tax : Rs.  0"
                + "|Paid : Rs.  600.00|" + R.drawable.missing, row(list.getChildAt(0)));
        assertEquals("2030-07-01|04:00 PM|1 service selected.|Bill : Rs.  2400.00|Discount : Rs.  0|Tax : Rs.  432.00"
                + "|Paid : Rs.  2832.00|" + R.drawable.pending, row(list.getChildAt(1)));

        // The picker reopens only on a click on the selector; pick(0) returns to Main Street.
        dash.findViewById(R.id.selectlocation).performClick();
        pick(0);
        until(list, 2, "2030-06-15");
        // The discount is negative, so 2100.00 - 200.00 + 244.28 = 2144.28; the next row gives
        // 1300.00 + 234.00 = 1534.00.
        assertEquals("2030-06-15|10:30 AM|2 services selected.|Bill : Rs.  2100.00|Discount : Rs.  -200.00"
                + "|Tax : Rs.  244.28|Paid : Rs.  2144.28|" + R.drawable.approved, row(list.getChildAt(0)));
        assertEquals("2024-12-20|11:00 AM|2 services selected.|Bill : Rs.  1300.00|Discount : Rs.  0|Tax : Rs.  234.00"
                + "|Paid : Rs.  1534.00|" + R.drawable.completed, row(list.getChildAt(1)));

        // GetTaxDetails keeps the business's tax classes
        Flow.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tax classes arrive after the rows, so the test waits until the preference exists
                // before parsing it.
                return pref().getString("tax_pref", null) != null;
            }
        });
        assertEquals(9, new JSONObject(pref().getString("tax_pref", null)).getJSONArray("data").getJSONObject(0).getInt("tax_class_id"));
    }

    @Test
    public void todaysHoursAreThoseOfTodaysOwnEntryOrClosed() throws Exception {
        String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date());
        // The other day is never today (Tue when today is Mon), so the days list always holds an
        // entry that must be skipped before today's.
        String other = "{\"day\":\"" + (today.equals("Mon") ? "Tue" : "Mon") + "\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"08:00 pm\"}";
        String login = login();
        Dashboard open = open(login, "{\"days\":[" + other + ",{\"day\":\"" + today
                + "\",\"timeStart\":\"11:30 am\",\"timeEnd\":\"05:30 pm\"}]}", LAKE_VIEW);
        assertEquals("Open Today - 11:30 am to 05:30 pm", text(open, R.id.timing));
        // Without an entry for today the line reads Closed, even though another day has hours.
        assertEquals("Closed Today", text(open(login, "{\"days\":[" + other + "]}", LAKE_VIEW), R.id.timing));
    }

    @Test
    public void storeDaysSavedEmptyOrWithoutAListShowOpenToday() throws Exception {
        // An empty days list and a missing days key both fall back to the plain text.
        assertEquals("Open Today", text(open(login(), "{\"days\":[]}", LAKE_VIEW), R.id.timing));
        assertEquals("Open Today", text(open(login(), "{}", LAKE_VIEW), R.id.timing));
    }

    @Test
    public void aReplyWithNoLocationsAndNoneSavedOpensWithTheSelectorHidden() throws Exception {
        JSONObject reply = new JSONObject(login()).put("location", new JSONArray());
        // The location list is first empty, then absent; with no saved location the selector is
        // hidden in both cases.
        assertEquals(View.GONE, open(reply.toString(), DAYS, null).findViewById(R.id.selectlocation).getVisibility());
        reply.remove("location");
        assertEquals(View.GONE, open(reply.toString(), DAYS, null).findViewById(R.id.selectlocation).getVisibility());
        // Nothing was chosen, so no location is saved.
        assertNull(pref().getString("location", null));
    }

    /** The reply with a loyalty programme of {@code type} where the customer has {@code have}; stages "need:status". */
    private static String loyalty(String type, String have, String... stages) throws Exception {
        JSONObject r = new JSONObject(login());
        JSONArray list = new JSONArray();
        for (String s : stages) {
            // Each stage "need:status" sets the visit, points and amount targets all to need and
            // the customer's three counters to have, so one reply serves every loyalty type.
            String[] p = s.split(":");
            list.put(new JSONObject().put("stage_visit", p[0]).put("stage_points", p[0]).put("stage_amount", p[0])
                    .put("customer_visit", have).put("customer_points", have).put("customer_amount", have).put("stage_status", p[1]));
        }
        r.put("loyalty", new JSONObject().put("loyalty_id", 1).put("loyalty_type", type).put("stages", list));
        return r.toString();
    }

    @Test
    public void rewardsLineShowsProgressTowardsTheLowestStageStillCounting() throws Exception {
        // Stages 100 and 50 are COUNTING and 20 is RECIEVED, so the lowest counting stage, 50, is
        // the target. In the AMOUNT case 3934.75 shows as 3934: the fraction is dropped, not
        // rounded.
        assertEquals("39 points gained out of 50", text(open(loyalty("POINT", "39", "100:COUNTING", "20:RECIEVED",
                "50:COUNTING"), DAYS, LAKE_VIEW), R.id.rewardDescription));
        assertEquals("3934 worth of sale points, purchased out of 5000", text(open(loyalty("AMOUNT", "3934.75",
                "5000:COUNTING", "1000:RECIEVED"), DAYS, LAKE_VIEW), R.id.rewardDescription));
        // every stage reached: the highest one
        assertEquals("12 out of 10 visits completed", text(open(loyalty("VISIT", "12", "10:REDEEMED", "3:RECIEVED"),
                DAYS, LAKE_VIEW), R.id.rewardDescription));
        // With no stages at all, both the rewards line and the dialog opened from the heading say
        // no rewards are available.
        Dashboard none = open(loyalty("VISIT", "0"), DAYS, LAKE_VIEW);
        assertEquals("No Rewards available", text(none, R.id.rewardDescription));
        none.findViewById(R.id.rewardHeadingLayout).performClick();
        assertEquals("No rewards available", Flow.dialogMessage());
    }

    @Test
    public void offerRowAndMenuItemsOpenTheirScreensAndCallDialsTheLocation() throws Exception {
        Dashboard dash = open(login(), DAYS, LAKE_VIEW);
        ((LinearLayout) dash.findViewById(R.id.offerList)).getChildAt(1).performClick();
        Intent offer = shadowOf(dash).getNextStartedActivity();
        assertEquals(OfferScreen.class.getName(), offer.getComponent().getClassName());
        assertEquals(2, new JSONObject(offer.getStringExtra("offerDetail")).getJSONObject("offer").getInt("offerId"));

        ((Toolbar) dash.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.bell).getActionView().performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dash).clickMenuItem(R.id.user);
        assertEquals(Profile.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

        // Calling takes two steps: the menu item opens a confirmation dialog, and only its yes
        // button starts ACTION_DIAL with the saved location's store_number.
        shadowOf(dash).clickMenuItem(R.id.call);
        assertEquals("Are you sure you want to make this call?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent dial = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:04098765432", dial.getDataString());
    }

    @Test
    public void viewAllServicesShowsTheCatalogueOneTabPerCategoryWithoutTicks() throws Exception {
        Dashboard dash = open(login(), DAYS, LAKE_VIEW);
        dash.findViewById(R.id.viewAllServices).performClick();
        SelectMenu menu = Flow.next(dash, SelectMenu.class);
        // Flow.idle lets SelectMenu finish loading the catalogue before its tabs and list are
        // read.
        Flow.idle();
        TabLayout tabs = (TabLayout) menu.findViewById(R.id.selectmenu_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Hair", tabs.getTabAt(0).getText());
        assertEquals("Nails", tabs.getTabAt(2).getText());
        // Browsing from the dashboard hides the continue button and every row's checkbox.
        assertEquals(View.GONE, menu.findViewById(R.id.selectmenu_continue).getVisibility());
        ListView hair = (ListView) menu.findViewById(R.id.menucategories_list);
        assertEquals(3, hair.getCount());
        View first = hair.getAdapter().getView(0, null, hair);
        assertEquals("Haircut (Rs.  500)", text(first, R.id.menuname));
        assertEquals(View.GONE, first.findViewById(R.id.checkBox).getVisibility());
        hair.performItemClick(first, 0, 0);
        // Clicking a service in this mode stores no selection.
        assertNull(pref().getString("products_selected", null));
    }
}
