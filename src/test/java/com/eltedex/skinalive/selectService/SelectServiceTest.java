/*
 * Drives the service-picking screen under Robolectric from its intent through to the booking. One
 * test starts with one service already booked and ticks a second. It then goes on through the
 * time-slot screen to the order summary, confirms, and checks the order the backend recorded. The
 * other test checks that view mode hides the ticks and the choose button, and that choosing with
 * nothing ticked shows a dialog. setUp stores a user, a cart, a location and the tax details
 * before each test, so they are in place before any screen is opened.
 */
package com.eltedex.skinalive.selectService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.AppointmentSummery.OrderSummary;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.common.bg.GetTaxDetails;
import com.eltedex.skinalive.selectService.ui.SelectService;
import com.eltedex.skinalive.selectTiming.ui.TimeSlotActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SelectServiceTest extends AppTest {
    /**
     * Application context shared by setUp and the open helper for every preference write and
     * intent.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Builds seven day entries joined by commas, with no comma before the first, e.g.
        // {"day":"Sun",...},{"day":"Mon",...}, each open 10:00 am to 08:00 pm.
        StringBuilder days = new StringBuilder();
        for (String d : new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
            days.append(days.length() == 0 ? "" : ",").append("{\"day\":\"").append(d)
                    .append("\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"08:00 pm\"}");
        }
        // Stores the user together with the week built above, wrapped as {"days":[...]}.
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913", "",
                "", 1, "{\"days\":[" + days + "]}", 30);
        UtilMethods.INSTANCE.setOpeCartPreference(ctx, 501);
        // The location's role_id 501 is the same value just stored as the cart preference.
        UtilMethods.INSTANCE.setLocationPref(ctx, "{\"businessId\":30549251,\"location_name\":\"Main Street\",\"role_id\":501,"
                + "\"store_number\":\"04023456789\"}");
        // GetTaxDetails works on its static thread; joining it means the tax details have been
        // fetched before a test opens a screen and totals a booking.
        new GetTaxDetails(ctx);
        GetTaxDetails.thread.join();
    }

    /**
     * type is "select" or "view" and slotrequest is the JSON of products already booked, or null.
     * The product catalogue is fetched from product_admin/products and passed as the response
     * extra. setup() takes the activity through create, start and resume.
     */
    private SelectService open(String type, String slotrequest) {
        Intent intent = new Intent(ctx, SelectService.class).putExtra("type", type).putExtra("notification", 1)
                .putExtra("response", UtilMethods.INSTANCE.sslOpenRest(ctx, "product_admin/products", "", 1))
                .putExtra("slotrequest", slotrequest);
        return Robolectric.buildActivity(SelectService.class, intent).setup().get();
    }

    /**
     * Asks the adapter for a fresh row view, with null as the view to reuse, so any position can
     * be inspected whether or not the list has laid it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Gives the resource id the row's checkbox drawable was created from, so a test can tell
     * R.drawable.checkbox from R.drawable.uncheckbox.
     */
    private static int tick(ListView list, int position) {
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.checkBox)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the row with its position also used as the item id, which reaches the list's item
     * click listener as a user tap would.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void chosenServicesGoOnToTheTimeSlotsAndAreBooked() throws Exception {
        // the catalogue lists 50, 51, 52, 60, 61, 70, 71; 60 is already booked
        SelectService select = open("select", "{\"products\":[{\"product_id\":\"60\",\"quantity\":1}]}");
        ListView list = (ListView) select.findViewById(R.id.servicelist);
        // One row for each of the seven catalogue products named above.
        assertEquals(7, list.getCount());
        // Row 3 is product 60 in the order 50, 51, 52, 60, so it is the booked service and must
        // already show a tick.
        assertEquals("Classic Facial", ((TextView) row(list, 3).findViewById(R.id.servicname)).getText().toString());
        assertEquals(R.drawable.checkbox, tick(list, 3));
        assertEquals(R.drawable.uncheckbox, tick(list, 0));
        // Tapping row 0 (product 50) ticks it alongside the booked one.
        tap(list, 0);
        assertEquals(R.drawable.checkbox, tick(list, 0));
        select.findViewById(R.id.choosebtnlayout).performClick();

        // Moves on to the time-slot screen reached by pressing choose.
        TimeSlotActivity slots = Flow.next(select, TimeSlotActivity.class);
        // Clicks the control with id right, then picks cell 3 of the date grid and the first time
        // in the timings list before booking.
        slots.findViewById(R.id.right).performClick();
        ((GridView) slots.findViewById(R.id.dateGrid)).performItemClick(null, 3, 3);
        tap((ListView) slots.findViewById(R.id.timingsList), 0);
        slots.findViewById(R.id.bookBtn).performClick();

        OrderSummary summary = Flow.next(slots, OrderSummary.class);
        LinearLayout items = (LinearLayout) summary.findViewById(R.id.listview);
        // Two lines: the newly ticked product 50 and the booked product 60, each with quantity 1.
        assertEquals(2, items.getChildCount());
        assertEquals("1 Haircut", ((TextView) items.getChildAt(0).findViewById(R.id.itemname)).getText().toString());
        assertEquals("1 Classic Facial", ((TextView) items.getChildAt(1).findViewById(R.id.itemname)).getText().toString());
        assertEquals("Rs. 2360.00", ((TextView) summary.findViewById(R.id.total_amount)).getText().toString());
        summary.findViewById(R.id.confirm_layout).performClick();
        assertEquals("Your appointment has been created. You will be notified with the confirmation shortly.", Flow.dialogMessage());

        List<JsonObject> orders = backend.orders();
        // The last recorded order is the one this confirm just created.
        JsonObject booked = orders.get(orders.size() - 1);
        // Matches the first time tapped in the list, which equals the 10:00 am opening time stored
        // in setUp.
        assertEquals("10:00:00", booked.get("booking_time").getAsString());
        StringBuilder lines = new StringBuilder();
        for (JsonElement p : booked.getAsJsonArray("products")) {
            // Each product adds "idxqty " with a trailing space, so products 50 and 60 at quantity
            // 1 give "50x1 60x1 ".
            lines.append(p.getAsJsonObject().get("product_id").getAsString()).append('x').append(p.getAsJsonObject().get("quantity").getAsInt()).append(' ');
        }
        assertEquals("50x1 60x1 ", lines.toString());
    }

    @Test
    public void viewModeHidesTheTicksAndChoosingNothingAsks() throws Exception {
        // View mode with no booked products.
        SelectService view = open("view", null);
        assertEquals("All Services", ((TextView) view.findViewById(R.id.allservice)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.choosebtnlayout).getVisibility());
        assertEquals(View.GONE, row((ListView) view.findViewById(R.id.servicelist), 0).findViewById(R.id.checkBox).getVisibility());

        // Select mode with no slotrequest, so nothing starts ticked and choosing must show the
        // prompt.
        SelectService select = open("select", null);
        assertEquals(View.VISIBLE, select.findViewById(R.id.choosebtnlayout).getVisibility());
        select.findViewById(R.id.choosebtnlayout).performClick();
        assertEquals("You have not selected any service please select sevices first!!!", Flow.dialogMessage());
    }
}
