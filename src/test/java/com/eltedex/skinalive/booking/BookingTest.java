/*
 * Walks booking and appointment handling through the real screens: Dashboard, SelectMenu,
 * YourOrderScreen, TimeSlotActivity, OrderSummary and AppointmentSummery. Each started screen is
 * built with Flow.next, and back() hands its result to the screen below, because Robolectric does
 * not deliver results on its own. Expected dates and slot lists are computed from the clock at run
 * time by week, format and slotsFrom, so they hold on any day. State passes through the app's
 * EltedexConsumerAppPrefs preferences, which signIn and openSlots fill before a screen starts. It
 * also passes through the backend, whose orders and SMS outbox confirm what the app sent.
 */
package com.eltedex.skinalive.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.AppointmentSummery.AppointmentSummery;
import com.eltedex.skinalive.AppointmentSummery.OrderSummary;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.dto.TimeSlots;
import com.eltedex.skinalive.selectTiming.ui.TimeSlotActivity;
import com.eltedex.skinalive.selectmenu.ui.SelectMenu;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import com.eltedex.skinalive.yourorder.ui.YourOrderScreen;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Booking from the Dashboard; appointment detail, cancel and change. */
public class BookingTest extends AppTest {
    /**
     * Shown after each successful confirm, for a new booking and for a change alike.
     */
    private static final String CREATED = "Your appointment has been created. You will be notified with the confirmation shortly.";
    /**
     * Indexed like Calendar.DAY_OF_WEEK - 1, so 0 is Sunday, matching the date grid's first
     * column.
     */
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private Context ctx;
    /**
     * The currency prefix comes from the app's resources, so the expected amounts do not depend on
     * the symbol.
     */
    private String rs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        rs = ctx.getString(R.string.rs);
        // granted earlier, so Dashboard asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void bookingFromTheDashboardShowsTheNewAppointment() throws Exception {
        // The seed has two appointments for this customer before the booking.
        Dashboard dash = signIn(2);
        dash.findViewById(R.id.addAppointmentLayout).performClick();
        SelectMenu menu = Flow.next(dash, SelectMenu.class);
        // Items 0 and 1 of Hair and item 0 of Skin are products 50, 51 and 60, and the
        // products_selected preference lists them in that order.
        menuList(menu, "Hair").performItemClick(null, 0, 0);
        menuList(menu, "Hair").performItemClick(null, 1, 1);
        ((TabLayout) menu.findViewById(R.id.selectmenu_tabs)).getTabAt(1).select();
        menuList(menu, "Skin").performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("50", "51", "60"), selected());

        YourOrderScreen order = continueToOrder(menu);
        // Three services total 3200; unticking the third, worth 1500, leaves 1700 for two.
        assertEquals("3|Total: " + rs + "3200", texts(order, R.id.count, R.id.totalamount));
        ((ListView) order.findViewById(R.id.yourmenulist)).getChildAt(2).findViewById(R.id.checkBox).performClick();
        assertEquals("2|Total: " + rs + "1700", texts(order, R.id.count, R.id.totalamount));
        assertEquals(Arrays.asList("50", "51"), selected());
        // The add menu item finishes the order screen and returns to the menu with the choice
        // kept.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        back(order, menu);
        assertFalse(menu.isFinishing());
        order = continueToOrder(menu);
        // Reopening the order shows only the two services kept.
        assertEquals(2, ((ListView) order.findViewById(R.id.yourmenulist)).getAdapter().getCount());

        order.findViewById(R.id.order_layout).performClick();
        TimeSlotActivity slots = Flow.next(order, TimeSlotActivity.class);
        OrderSummary summary = bookNextMonday(slots);
        LinearLayout services = summary.findViewById(R.id.listview);
        assertEquals("1 Haircut|" + rs + "500", texts(services.getChildAt(0), R.id.itemname, R.id.item_price));
        assertEquals("1 Hair Spa|" + rs + "1200", texts(services.getChildAt(1), R.id.itemname, R.id.item_price));
        // The taxes are 9% each on 1700, so 153 + 153, and the total is 1700 + 306 = 2006.
        assertEquals(format("d-MMM-yyyy") + "|11:30|CGST 9.0%|153.00|SGST 9.0%|153.00|" + rs + "2006.00", texts(summary,
                R.id.date, R.id.time, R.id.tax, R.id.tax_amount, R.id.tax1, R.id.tax_amount1, R.id.total_amount));
        // edit closes the summary and the time slots: back at the services chosen
        summary.findViewById(R.id.edit_layout).performClick();
        back(summary, slots);
        back(slots, order);
        assertFalse(order.isFinishing());

        order.findViewById(R.id.order_layout).performClick();
        slots = Flow.next(order, TimeSlotActivity.class);
        summary = bookNextMonday(slots);
        ((EditText) summary.findViewById(R.id.et_comment)).setText("Window seat");
        summary.findViewById(R.id.confirm_layout).performClick();
        assertEquals(CREATED, Flow.dialogMessage());
        List<JsonObject> orders = backend.orders();
        JsonObject booked = orders.get(orders.size() - 1);
        // The order reaches the backend with next Monday's date, the 11:30 slot with seconds, the
        // comment and two products.
        assertEquals(format("yyyy-MM-dd") + " 11:30:00 Window seat 2", booked.get("booking_date").getAsString() + " "
                + booked.get("booking_time").getAsString() + " " + booked.get("comment").getAsString() + " "
                + booked.getAsJsonArray("products").size());
        // The single SMS in the outbox names the new order's id.
        assertTrue(sms().startsWith("New appointment: order #" + booked.get("order_id").getAsString() + " "));

        // Closing the dialog lets the screens finish; each back() then hands one result down until
        // the Dashboard has it.
        ok();
        back(summary, slots);
        back(slots, order);
        back(order, menu);
        back(menu, dash);
        // The Dashboard reloads after the result and shows three rows, with the new booking first.
        Flow.until(() -> rows(dash).getChildCount() == 3);
        // Bill 1700 plus tax 306 gives the paid 2006.
        assertEquals(format("yyyy-MM-dd") + "|11:30 AM|2 services selected.|Bill : " + rs + " 1700.00|Tax : " + rs
                + " 306.00|Paid : " + rs + " 2006.00", texts(rows(dash).getChildAt(0),
                R.id.date, R.id.time, R.id.jobDetail, R.id.total, R.id.tax, R.id.paid));
    }

    @Test
    public void timeSlotsFollowTheWeekTheHoursAndTheClock() throws Exception {
        Calendar now = Calendar.getInstance();
        // Runs from 0 for Sunday to 6 for Saturday, which is also the index of today's cell in
        // this week's grid.
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        // Tomorrow's weekday is left out of the store days, so next week has exactly one closed
        // day; every other day opens 01:00 am to 11:00 pm.
        String closed = DAYS[(today + 1) % 7];
        StringBuilder days = new StringBuilder();
        for (String d : DAYS) {
            if (!d.equals(closed)) {
                days.append(days.length() == 0 ? "" : ",").append("{\"day\":\"" + d + "\",\"timeStart\":\"01:00 am\",\"timeEnd\":\"11:00 pm\"}");
            }
        }
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913", null,
                null, 1, "{\"days\":[" + days + "]}", 30);
        // Slots are computed before and after the screen starts, so a minute that turns during
        // setup still matches one of the two lists.
        List<String> before = slotsFrom(Calendar.getInstance());
        TimeSlotActivity slots = Robolectric.buildActivity(TimeSlotActivity.class, new Intent(ctx, TimeSlotActivity.class)
                .putExtra("type", "select").putExtra("notification", 0)).setup().get();
        List<String> after = slotsFrom(Calendar.getInstance());
        GridView dates = slots.findViewById(R.id.dateGrid);
        String todayText = text(slots, R.id.dateSelected);

        // this week: days before today blocked, today's passed slots left out
        assertEquals(week(0), cells(dates));
        for (int i = 0; i < 7; i++) {
            // Cells before today are disabled; today and the days after it are enabled.
            assertEquals(i >= today, dates.getAdapter().isEnabled(i));
        }
        if (today > 0) {
            // Tapping a disabled past day leaves the selected date unchanged.
            dates.performItemClick(null, 0, 0);
            assertEquals(todayText, text(slots, R.id.dateSelected));
        }
        List<String> shown = labels(slots);
        assertTrue(shown.equals(before) || shown.equals(after));
        // Late in the day no slots remain for today, and the closed notice shows in place of the
        // list.
        assertEquals(shown.isEmpty() ? View.VISIBLE : View.GONE, slots.findViewById(R.id.storeClosed).getVisibility());

        // next week: every day open to taps, a closed day says so, an open day has all its slots
        slots.findViewById(R.id.right).performClick();
        assertEquals(week(1), cells(dates));
        assertEquals(View.VISIBLE, slots.findViewById(R.id.left).getVisibility());
        // Tomorrow's weekday in next week is the closed day.
        dates.performItemClick(null, (today + 1) % 7, 0);
        assertEquals(View.VISIBLE, slots.findViewById(R.id.storeClosed).getVisibility());
        assertEquals(View.GONE, slots.findViewById(R.id.timingsList).getVisibility());
        dates.performItemClick(null, today, 0);
        assertEquals(View.GONE, slots.findViewById(R.id.storeClosed).getVisibility());
        // An open day in the future shows every slot from 01:00 am to 11:00 pm, 45 in all.
        assertEquals(slotsFrom(null), labels(slots));

        // one slot at a time; a second tap clears it; booking without a slot says so
        slots.findViewById(R.id.bookBtn).performClick();
        assertEquals("Please select time slot first", Flow.dialogMessage());
        ok();
        tapSlot(slots, "01:00 am");
        tapSlot(slots, "02:00 am");
        // Picking a second slot replaces the first, and tapping it again clears the choice.
        assertEquals(Arrays.asList("02:00 am"), chosen(slots));
        tapSlot(slots, "02:00 am");
        assertEquals(new ArrayList<String>(), chosen(slots));

        slots.findViewById(R.id.left).performClick();
        assertEquals(week(0), cells(dates));
        assertEquals(View.GONE, slots.findViewById(R.id.left).getVisibility());
        // Back in this week the left arrow hides and past days are disabled again; cell 0, Sunday,
        // is enabled only when today is Sunday.
        assertEquals(today == 0, dates.getAdapter().isEnabled(0));
    }

    @Test
    public void appointmentDetailShowsTheOrderAndCancelMarksItCancelled() throws Exception {
        // The order carries a coupon and an offer; its products come out as two Haircuts and one
        // Manicure.
        int id = pendingOrder("\"comment\":\"Quiet room\",\"coupon\":\"FLAT200\",\"excl_offer\":{\"type\":\"offer\",\"offer_id\":1,"
                + "\"description\":\"Hair care 20% off\"},\"products\":[{\"product_id\":\"50\",\"quantity\":2},{\"product_id\":\"70\",\"quantity\":1}]");
        Dashboard dash = signIn(3);
        View row = rows(dash).getChildAt(0);
        // The pending order is the first of the three rows and shows the pending icon.
        assertEquals(R.drawable.pending, status(row));
        row.performClick();
        AppointmentSummery detail = Flow.next(dash, AppointmentSummery.class);
        // Idling lets the detail screen finish loading the order before its views are read.
        Flow.idle();
        LinearLayout services = detail.findViewById(R.id.listview);
        assertEquals("2 Haircut|" + rs + "1000", texts(services.getChildAt(0), R.id.itemname, R.id.item_price));
        assertEquals("1 Manicure|" + rs + "600", texts(services.getChildAt(1), R.id.itemname, R.id.item_price));
        // Bill 1600, less the 200 discount, plus 157.50 tax gives the paid 1557.50. The 14:30
        // booking shows as 02:30 PM, and the offer's description appears on the coupon line.
        assertEquals(rs + "1600.00|" + rs + "-200.00|" + rs + "157.50|" + rs + "1557.50|2031-06-15|02:30 PM|Remark : Quiet room|"
                + "Coupon applied : Hair care 20% off", texts(detail, R.id.bill_amount, R.id.dis_amount, R.id.tax_amount,
                R.id.paid_amount, R.id.date, R.id.time, R.id.remarks, R.id.offerApplied));
        // The bell must show the notification count stored in the login_response preference.
        int count = new Gson().fromJson(prefs("login_response"), LoginResponse.class).getNotificationCount();
        assertTrue(count > 0);
        TextView bell = detail.findViewById(R.id.count);
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals(String.valueOf(count), bell.getText().toString());

        // Cancel first asks for confirmation, and the positive button then sends the request.
        detail.findViewById(R.id.cancel_layout).performClick();
        assertEquals("Do you want cancel this Appointment?", Flow.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Your appointment has been cancelled.", Flow.dialogMessage());
        // The backend now holds the order with status id 7, and the outbox has an SMS about the
        // cancellation.
        assertEquals(7, order(id).get("order_status_id").getAsInt());
        assertTrue(sms().startsWith("Appointment cancelled: order #" + id + " "));
        ok();
        back(detail, dash);
        // the list reloads; status 7 is among those it asks for and shows as missed
        Flow.until(() -> rows(dash).getChildAt(0) != row && status(rows(dash).getChildAt(0)) == R.drawable.missing);
        // The reload keeps all three rows.
        assertEquals(3, rows(dash).getChildCount());
    }

    @Test
    public void aNoonTimeShowsAsPmAndARefusedCancelSaysSo() throws Exception {
        // an order the salon has since removed: the server refuses to cancel it
        AppointmentSummery detail = Robolectric.buildActivity(AppointmentSummery.class, new Intent(ctx, AppointmentSummery.class)
                .putExtra("slotRequest", "{\"order_id\":999,\"order_status_id\":1,\"booking_time\":\"12:30:00\"}")).setup().get();
        // A noon hour reads as PM: 12:30:00 becomes 12:30 PM.
        assertEquals("12:30 PM", text(detail, R.id.time));
        detail.findViewById(R.id.cancel_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal shows the same network message as an unreachable server.
        assertEquals("Unable to access the Internet. Please check your network connection and try again.", Flow.dialogMessage());
    }

    @Test
    public void changeBooksAgainAndMarksTheOldOrder() throws Exception {
        // A pending order with product 51 alone; changing it must pre-tick that product.
        int old = pendingOrder("\"products\":[{\"product_id\":\"51\",\"quantity\":1}]");
        Dashboard dash = signIn(3);
        rows(dash).getChildAt(0).performClick();
        AppointmentSummery detail = Flow.next(dash, AppointmentSummery.class);
        detail.findViewById(R.id.change_layout).performClick();
        SelectMenu menu = Flow.next(detail, SelectMenu.class);
        ListView hair = menuList(menu, "Hair");
        // Row 1 of Hair is product 51, and building its view shows the ticked checkbox drawable.
        ImageView tick = hair.getAdapter().getView(1, null, hair).findViewById(R.id.checkBox);
        assertEquals(R.drawable.checkbox, shadowOf(tick.getDrawable()).getCreatedFromResId());

        YourOrderScreen order = continueToOrder(menu);
        order.findViewById(R.id.order_layout).performClick();
        TimeSlotActivity slots = Flow.next(order, TimeSlotActivity.class);
        OrderSummary summary = bookNextMonday(slots);
        summary.findViewById(R.id.confirm_layout).performClick();
        assertEquals(CREATED, Flow.dialogMessage());
        // Confirming a change gives the old order status id 8 and links the new one to it through
        // order_ref.
        assertEquals(8, order(old).get("order_status_id").getAsInt());
        List<JsonObject> orders = backend.orders();
        JsonObject fresh = orders.get(orders.size() - 1);
        assertEquals(String.valueOf(old), fresh.get("order_ref").getAsString());
        assertTrue(sms().startsWith("New appointment: order #" + fresh.get("order_id").getAsString() + " "));

        ok();
        back(summary, slots);
        back(slots, order);
        back(order, menu);
        back(menu, detail);
        back(detail, dash);
        // Waits until the reload puts the new booking first; after that, no row may still show the
        // old order's date.
        Flow.until(() -> text(rows(dash).getChildAt(0), R.id.date).equals(format("yyyy-MM-dd")));
        for (int i = 0; i < rows(dash).getChildCount(); i++) {
            assertFalse(text(rows(dash).getChildAt(i), R.id.date).equals("2031-06-15"));
        }
    }

    /** Priya signed in before at Main Street (prefs as the app keeps them); the app opens on the Dashboard. */
    private Dashboard signIn(int appointments) throws Exception {
        // The password is the OTP the seed accepts for customer 1001, so the splash signs in by
        // itself.
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913", null,
                null, 0, null, 0);
        // The location carries the same business id that pendingOrder posts.
        UtilMethods.INSTANCE.setLocationPref(ctx, "{\"businessId\":30549251,\"location_name\":\"Main Street\",\"role_id\":501}");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Three seconds of looper time for the splash's delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dashboard dash = Flow.next(splash, Dashboard.class);
        // Waits for the expected number of rows and for the tax_pref preference, so both the list
        // and the tax settings are in place before the test goes on.
        Flow.until(() -> rows(dash).getChildCount() == appointments && prefs("tax_pref") != null);
        return dash;
    }

    /** A pending order of Priya's at Main Street for 15 June 2031, 2:30 pm, booked earlier. */
    private int pendingOrder(String fields) {
        // Posts straight to the backend through the app's own sslOpenPost, so the order exists
        // before signIn; the given fields are spliced into the JSON body after payment_method.
        String reply = UtilMethods.INSTANCE.sslOpenPost(ctx, "order_admin/orderv2", "{\"customer\":{\"customer_id\":\"501\","
                + "\"firstname\":\"Priya Sharma\",\"telephone\":\"9876543210\"},\"store_id\":\"1\",\"business_id\":30549251,"
                + "\"booking_data\":{\"date\":\"15-Jun-2031\",\"time\":\"14:30\"},\"payment_method\":{\"code\":\"cod\"}," + fields + "}");
        // The new order's id is read from data.id in the reply.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
    }

    /** Next week (right arrow), its Monday, the 11:30 am slot, Book: the summary opens. */
    private OrderSummary bookNextMonday(TimeSlotActivity slots) throws Exception {
        // Monday is cell 1 of next week's Sunday-first grid, the same date that format yields.
        slots.findViewById(R.id.right).performClick();
        ((GridView) slots.findViewById(R.id.dateGrid)).performItemClick(null, 1, 1);
        assertEquals(format("EEE, d MMM yyyy"), text(slots, R.id.dateSelected));
        List<String> day = labels(slots);
        // The seed's Monday hours, 10:00 am to 08:00 pm in 30-minute steps, give 10 × 2 + 1 = 21
        // slots.
        assertEquals(21, day.size());
        assertEquals("10:00 am 08:00 pm", day.get(0) + " " + day.get(20));
        tapSlot(slots, "11:30 am");
        slots.findViewById(R.id.bookBtn).performClick();
        return Flow.next(slots, OrderSummary.class);
    }

    private YourOrderScreen continueToOrder(SelectMenu menu) throws Exception {
        menu.findViewById(R.id.selectmenu_continue).performClick();
        YourOrderScreen order = Flow.next(menu, YourOrderScreen.class);
        // Idling lets the order list fill before the test reads it.
        Flow.idle();
        return order;
    }

    /** The child finished: its result goes to the parent as the host would deliver it. */
    private static void back(Activity child, Activity parent) {
        // The child must already be finishing; its result code and intent are then delivered to
        // the parent as the host would.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Flow.idle();
    }

    private static void ok() {
        // The app's own dialog layout closes through its submitlayout view, not through an
        // AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitlayout).performClick();
        Flow.idle();
    }

    private static ListView menuList(SelectMenu menu, String category) {
        // Idling first attaches the tab fragments; each one is matched by its category argument.
        Flow.idle();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (category.equals(f.getArguments().getString("category"))) {
                return f.getView().findViewById(R.id.menucategories_list);
            }
        }
        throw new AssertionError("no tab " + category);
    }

    private static void tapSlot(TimeSlotActivity slots, String label) {
        ListView list = slots.findViewById(R.id.timingsList);
        int i = labels(slots).indexOf(label);
        // The item click gets a row view freshly built for that position; the label must be in the
        // list.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static List<String> labels(TimeSlotActivity slots) {
        ListView list = slots.findViewById(R.id.timingsList);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TimeSlots) list.getAdapter().getItem(i)).getLable());
        }
        return labels;
    }

    private static List<String> chosen(TimeSlotActivity slots) {
        ListView list = slots.findViewById(R.id.timingsList);
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TimeSlots slot = (TimeSlots) list.getAdapter().getItem(i);
            if (slot.isSelected()) {
                chosen.add(slot.getLable());
            }
        }
        return chosen;
    }

    /** The 30-minute slots from 01:00 am to 11:00 pm, those before the given minute left out (none when null). */
    private static List<String> slotsFrom(Calendar now) {
        // Minutes since midnight; 0 keeps every slot.
        int from = now == null ? 0 : now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        List<String> slots = new ArrayList<>();
        // 60 to 1380 in steps of 30 gives 45 slots.
        for (int m = 60; m <= 23 * 60; m += 30) {
            if (m >= from) {
                // Hours 0 and 12 print as 12; m = 750 gives h = 12, minute 30 and pm, so 12:30 pm.
                int h = m / 60 % 12 == 0 ? 12 : m / 60 % 12;
                slots.add(String.format(Locale.US, "%02d:%02d %s", h, m % 60, m < 720 ? "am" : "pm"));
            }
        }
        return slots;
    }

    /** Dates of this week (0) or the next (1), Sunday first. */
    private static List<Integer> week(int ahead) {
        Calendar c = Calendar.getInstance();
        // Moves back to this week's Sunday, then forward whole weeks: on a Wednesday (day 4) with
        // ahead 1 the shift is 7 - 3 = +4, which is next Sunday.
        c.add(Calendar.DATE, 7 * ahead - (c.get(Calendar.DAY_OF_WEEK) - 1));
        List<Integer> dates = new ArrayList<>();
        // Only the day of the month is kept, the value the grid's items are compared against.
        for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
            dates.add(c.get(Calendar.DAY_OF_MONTH));
        }
        return dates;
    }

    private static List<Object> cells(GridView dates) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < dates.getAdapter().getCount(); i++) {
            cells.add(dates.getAdapter().getItem(i));
        }
        return cells;
    }

    /** Next week's Monday in the given pattern. */
    private static String format(String pattern) {
        Calendar c = Calendar.getInstance();
        // A Sunday (day 1) moves 8 days and a Saturday (day 7) moves 2; both land on the Monday of
        // the following Sunday-first week.
        c.add(Calendar.DATE, 8 - (c.get(Calendar.DAY_OF_WEEK) - 1));
        // Locale.US keeps month and day names in English.
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    private String sms() throws Exception {
        // Each test starts with a fresh backend, so the first and only SMS is the one this test
        // caused.
        Flow.until(() -> backend.outbox().size() == 1);
        return backend.outbox().get(0).body;
    }

    private JsonObject order(int id) {
        for (JsonObject o : backend.orders()) {
            if (o.get("order_id").getAsInt() == id) {
                return o;
            }
        }
        throw new AssertionError("no order " + id);
    }

    private List<String> selected() {
        List<String> ids = new ArrayList<>();
        // The selection is stored as Appointments JSON, whose products give the ids.
        for (ServiceListResponse s : new Gson().fromJson(prefs("products_selected"), Appointments.class).getProducts()) {
            ids.add(s.getProduct_id());
        }
        return ids;
    }

    private String prefs(String key) {
        return ctx.getSharedPreferences("EltedexConsumerAppPrefs", 0).getString(key, null);
    }

    private static LinearLayout rows(Dashboard dash) {
        return dash.findViewById(R.id.listview);
    }

    private static int status(View row) {
        // The resource id that the status icon's background was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.status)).getBackground()).getCreatedFromResId();
    }

    private static String text(Object root, int id) {
        // Accepts an Activity or a View, so screens and list rows share one helper.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String texts(Object root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with |, with no separator before the first.
            out.append(out.length() == 0 ? "" : "|").append(text(root, id));
        }
        return out.toString();
    }

    /** The time slots screen for a store open on {@code days} ("Mon=10:00 am-08:00 pm" each; "*" for every day). */
    private TimeSlotActivity openSlots(String... days) {
        StringBuilder json = new StringBuilder();
        for (String d : days) {
            // Splitting on = or - turns "Mon=10:00 am-08:00 pm" into day, start and end; "*"
            // expands to all seven days.
            String[] p = d.split("[=-]");
            for (String name : p[0].equals("*") ? DAYS : new String[] {p[0]}) {
                json.append(json.length() == 0 ? "" : ",").append("{\"day\":\"" + name + "\",\"timeStart\":\"" + p[1]
                        + "\",\"timeEnd\":\"" + p[2] + "\"}");
            }
        }
        // With no days given, {} is saved: a store-days value with no list in it.
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913", null,
                null, 1, days.length == 0 ? "{}" : "{\"days\":[" + json + "]}", 30);
        UtilMethods.INSTANCE.setLocationPref(ctx, "{\"businessId\":30549251,\"location_name\":\"Main Street\",\"role_id\":501}");
        return Robolectric.buildActivity(TimeSlotActivity.class, new Intent(ctx, TimeSlotActivity.class)
                .putExtra("type", "select").putExtra("notification", 0)).setup().get();
    }

    @Test
    public void weekArrowsStepOneWeekAtATimeAcrossTheTurnOfTheYear() throws Exception {
        TimeSlotActivity slots = openSlots("*=10:00 am-08:00 pm");
        GridView dates = slots.findViewById(R.id.dateGrid);
        // Sixty weeks span more than a year, so the turn of the year is crossed; each step checks
        // forward, back and forward again.
        for (int n = 1; n <= 60; n++) {
            slots.findViewById(R.id.right).performClick();
            assertEquals("week " + n, week(n), cells(dates));
            slots.findViewById(R.id.left).performClick();
            assertEquals("back from week " + n, week(n - 1), cells(dates));
            slots.findViewById(R.id.right).performClick();
            assertEquals("week " + n + " again", week(n), cells(dates));
        }
    }

    @Test
    public void noonOpeningOrClosingGivesTheSlotsBetween() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Next week, today's weekday opens at noon and the following day closes at noon, so 12
        // o'clock is checked as pm at both ends.
        TimeSlotActivity slots = openSlots(DAYS[today] + "=12:00 pm-02:00 pm", DAYS[(today + 1) % 7] + "=10:00 am-12:00 pm");
        slots.findViewById(R.id.right).performClick();
        GridView dates = slots.findViewById(R.id.dateGrid);
        dates.performItemClick(null, today, 0);
        // 12:00 pm to 02:00 pm inclusive, in 30-minute steps, is five slots.
        assertEquals(Arrays.asList("12:00 pm", "12:30 pm", "01:00 pm", "01:30 pm", "02:00 pm"), labels(slots));
        dates.performItemClick(null, (today + 1) % 7, 0);
        assertEquals(Arrays.asList("10:00 am", "10:30 am", "11:00 am", "11:30 am", "12:00 pm"), labels(slots));
    }

    @Test
    public void aSlotChosenThenAClosedDayLeavesNothingToBook() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        TimeSlotActivity slots = openSlots(DAYS[today] + "=10:00 am-08:00 pm");
        slots.findViewById(R.id.right).performClick();
        GridView dates = slots.findViewById(R.id.dateGrid);
        dates.performItemClick(null, today, 0);
        tapSlot(slots, "11:30 am");
        // Switching to a closed day drops the slot picked on the open day.
        dates.performItemClick(null, (today + 1) % 7, 0);
        slots.findViewById(R.id.bookBtn).performClick();
        assertEquals("Please select time slot first", Flow.dialogMessage());
    }

    @Test
    public void storeDaysSavedWithoutAListShowTheStoreClosed() throws Exception {
        assertEquals(View.VISIBLE, openSlots().findViewById(R.id.storeClosed).getVisibility());
    }

    @Test
    public void todayInTheAfternoonKeepsTheSlotsAfterMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes local time 3 pm: with a UTC hour of 20, (15 - 20 + 36) % 24 - 12 = -5
        // hours, giving 15:00. The offset always stays within -12 to +11 hours.
        TimeZone.setDefault(new SimpleTimeZone(((15 - utc + 36) % 24 - 12) * 3600000, "afternoon")); // 3 pm there now
        try {
            // Every day opens at 11:00 am and closes at 02:00 am, so today's list runs past
            // midnight, and those slots read with hour 00.
            List<String> shown = labels(openSlots("*=11:00 am-02:00 am"));
            assertEquals(Arrays.asList("00:00 am", "00:30 am", "01:00 am", "01:30 am", "02:00 am"), shown.subList(shown.size() - 5, shown.size()));
        } finally {
            // Restoring the default zone puts later tests back on the real local time.
            TimeZone.setDefault(zone);
        }
    }
}
