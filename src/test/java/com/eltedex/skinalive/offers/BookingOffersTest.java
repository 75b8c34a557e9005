/*
 * Tests how coupon codes, picked offers, loyalty stages and memberships change the order total and
 * what gets booked. This covers both the booking summary and the screen that confirms or rebooks
 * an existing order. setUp stores a signed-in customer, cart role, location, tax classes and
 * product catalogue in preferences. slotRequest builds the booking JSON from catalogue entries,
 * and summary or confirmSummary open a screen with it. Helpers drive the coupon field, the offer
 * picker and the result it hands back. book submits, closes the confirmation and checks the result
 * code, and lastOrder then shows what the backend received.
 */
package com.eltedex.skinalive.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.AppointmentSummery.AppointmentConfirmSummary;
import com.eltedex.skinalive.AppointmentSummery.MembershipPopup;
import com.eltedex.skinalive.AppointmentSummery.OrderSummary;
import com.eltedex.skinalive.AppointmentSummery.SelectOffer;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.common.bg.GetTaxDetails;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.dto.BookAppointmentRequest;
import com.eltedex.skinalive.selectTiming.dto.Customer;
import com.eltedex.skinalive.selectTiming.dto.PaymentMethod;
import com.eltedex.skinalive.selectTiming.dto.TimeSlots;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Coupon codes, offers, loyalty and memberships at booking (OrderSummary) and on the confirm-summary screen. */
public class BookingOffersTest extends AppTest {
    /**
     * Message of the dialog that follows a successful booking.
     */
    private static final String BOOKED = "Your appointment has been created. You will be notified with the confirmation shortly.";
    /**
     * Shown both when the server refuses a request and when it cannot be reached, as the
     * refused-booking test shows.
     */
    private static final String OFFLINE = "Unable to access the Internet. Please check your network connection and try again.";
    /**
     * Application context, set again by setUp before every test.
     */
    private Context ctx;

    /** Priya signed in as the app stores her, the tax classes as GetTaxDetails keeps them, the catalogue as Dashboard keeps it. */
    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913",
                "", "", 1, null, 30);
        UtilMethods.INSTANCE.setOpeCartPreference(ctx, 501);
        UtilMethods.INSTANCE.setLocationPref(ctx,
                "{\"businessId\":30549251,\"location_name\":\"Main Street\",\"role_id\":501,\"store_number\":\"04023456789\"}");
        new GetTaxDetails(ctx);
        // Joining GetTaxDetails.thread waits for the tax work begun by the constructor, so the tax
        // classes are stored before any summary computes tax.
        GetTaxDetails.thread.join();
        // The catalogue reply is stored with setProductPref; slotRequest later reads it back from
        // products_str.
        UtilMethods.INSTANCE.setProductPref(ctx, UtilMethods.INSTANCE.sslOpenRest(ctx, "product_admin/products", "", 1));
    }

    /** The booking TimeSlotActivity hands on: the chosen catalogue services at 11:00 three days from now. */
    private String slotRequest(String... productIds) throws Exception {
        JSONArray catalogue = new JSONObject(ctx.getSharedPreferences("EltedexConsumerAppPrefs", 0)
                .getString("products_str", null)).getJSONArray("data");
        ArrayList<ServiceListResponse> services = new ArrayList<>();
        // For each requested id in turn, every catalogue entry with that id becomes a service with
        // quantity 1, named from its product_description entry "1". An unknown id adds nothing,
        // and a repeated id adds the service twice.
        for (String id : productIds) {
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject p = catalogue.getJSONObject(i);
                if (p.getString("id").equals(id)) {
                    ServiceListResponse s = new Gson().fromJson(p.toString(), ServiceListResponse.class);
                    s.setProduct_id(id);
                    s.setServicename(p.getJSONObject("product_description").getJSONObject("1").getString("name"));
                    s.setQuantity(1);
                    services.add(s);
                }
            }
        }
        // The slot is three days from today, formatted as day, short English month name and year
        // whatever the device locale.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        TimeSlots slot = new TimeSlots();
        slot.setDate(new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH).format(day.getTime()));
        slot.setTime("11:00");
        slot.setSelected(true);
        Customer customer = new Customer();
        customer.setCustomer_id("501");
        customer.setCustomer_group_id(1);
        customer.setFirstname("Priya Sharma");
        customer.setEmail("priya@example.com");
        customer.setTelephone("9876543210");
        PaymentMethod pay = new PaymentMethod();
        pay.setTitle("Cash OnDelivery");
        pay.setCode("cod");
        BookAppointmentRequest data = new BookAppointmentRequest();
        data.setBusiness_id(30549251);
        data.setOrder_status_id(1);
        data.setCustomer(customer);
        data.setStore_id("1");
        data.setProducts(services);
        data.setBooking_data(slot);
        data.setPayment_method(pay);
        // Tests below edit this JSON as text, so they depend on Gson's exact spelling of fields
        // such as "discountValue":0.0 and "product_id":"50".
        return new Gson().toJson(data);
    }

    private OrderSummary summary(String... productIds) throws Exception {
        // The notificationCount and slotRequest extras are what the summary reads on start.
        Intent i = new Intent(ctx, OrderSummary.class).putExtra("notificationCount", 0)
                .putExtra("slotRequest", slotRequest(productIds));
        return Robolectric.buildActivity(OrderSummary.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static double discount(Activity a) {
        // A hidden discount line counts as 0. A visible one is parsed, so "-200.00" gives -200.
        return a.findViewById(R.id.discount_layout).getVisibility() == View.VISIBLE
                ? Double.parseDouble(text(a, R.id.discount_amount)) : 0;
    }

    /** Waits for the app's background task to finish (its progress dialog closes). */
    private static void settle() throws Exception {
        // With no dialog at all, getLatestDialog returns null and the check throws, so a dialog
        // must have been shown first.
        Flow.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the OK of the app's one-button dialog. */
    private static void ok() {
        // The one-button dialog's OK is a layout with id submitlayout, not a standard AlertDialog
        // button, so it is clicked by view id.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitlayout).performClick();
        Flow.idle();
    }

    private static void applyCode(Activity a, String code) {
        ((EditText) a.findViewById(R.id.edittext_copons)).setText(code);
        // Applying answers either with a message dialog or with a progress dialog that settle
        // waits on.
        a.findViewById(R.id.apply_coupons).performClick();
    }

    private static SelectOffer picker(Activity a) throws Exception {
        a.findViewById(R.id.coupons_dropdown).performClick();
        return Flow.next(a, SelectOffer.class);
    }

    private static List<String> choices(SelectOffer p) {
        List<String> out = new ArrayList<>();
        // Rows are rendered through the adapter in order, so index i here is the row that
        // tapRow(p, i) selects.
        ListView list = p.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.post)).getText().toString());
        }
        return out;
    }

    private static void tapRow(SelectOffer p, int row) {
        ListView list = p.getListView();
        // Passing the same index as position and id runs the list's item-click listener as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The host hands the child's result back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The parent gets the child's own starting Intent, result code and result Intent, then
        // idles so work started in onActivityResult runs before the next check.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Flow.idle();
    }

    private static void choose(Activity a, int row) throws Exception {
        // Row numbers follow the picker order: row 1 is the 20% haircut and hair spa offer, row 2
        // the flat Rs.200 one, row 3 the membership.
        SelectOffer p = picker(a);
        tapRow(p, row);
        returnTo(a, p);
    }

    private JsonObject lastOrder() {
        List<JsonObject> orders = backend.orders();
        // Throws when the backend holds no orders, since index -1 is out of range.
        return orders.get(orders.size() - 1);
    }

    private static String total(JsonObject order, String prefix) {
        // Returns the first totals entry whose title starts with prefix, as title, space and
        // value, e.g. "Coupon (WELCOME10) -200.00"; returns null when none matches.
        for (JsonElement t : order.getAsJsonArray("totals")) {
            if (t.getAsJsonObject().get("title").getAsString().startsWith(prefix)) {
                return t.getAsJsonObject().get("title").getAsString() + " " + t.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    private void book(Activity a, int submit) throws Exception {
        a.findViewById(submit).performClick();
        assertEquals(BOOKED, Flow.dialogMessage());
        ok();
        // Besides the message, the screen must finish with result code 2.
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anAcceptedCouponCodeGoesWithTheBooking() throws Exception {
        OrderSummary s = summary("50", "60");
        // Services 50 and 60 come to 2000. 9% CGST and 9% SGST are 180.00 each, so the total is
        // 2000 + 360 = 2360.
        assertEquals("CGST 9.0% 180.00 SGST 9.0% 180.00 Rs. 2360.00", text(s, R.id.tax) + " " + text(s, R.id.tax_amount)
                + " " + text(s, R.id.tax1) + " " + text(s, R.id.tax_amount1) + " " + text(s, R.id.total_amount));
        // Ticking the coupon box reveals the code field.
        s.findViewById(R.id.coupon_check).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.extra_coupon).getVisibility());
        applyCode(s, "SUMMER15");
        assertEquals("This coupon has expired.", Flow.dialogMessage());
        // The refusal dialog must be closed before another code is tried.
        ok();
        applyCode(s, "WELCOME10");
        // An accepted code runs a background request; settle waits for its progress dialog to
        // close.
        settle();
        book(s, R.id.confirm_layout);
        JsonObject order = lastOrder();
        assertEquals("WELCOME10", order.get("coupon").getAsString());
        // -200.00 is 10% of the 2000 subtotal.
        assertEquals("Coupon (WELCOME10) -200.00", total(order, "Coupon"));
    }

    @Test
    public void aDiscountOfferFromThePickerLowersTheTotalAndIsBookedAsAOneOffCoupon() throws Exception {
        OrderSummary s = summary("50", "60");
        SelectOffer p = picker(s);
        // the reached loyalty stage, the unclaimed offers (3 is claimed) and the membership
        assertEquals("[10% off on your 3rd visit, 20% off on haircut and hair spa above Rs.500, "
                + "Rs.200 off on bills above Rs.1000, Gold Hair Care]", choices(p).toString());
        // The flat Rs.200 offer; the 2000 subtotal is above its 1000 minimum.
        tapRow(p, 2);
        returnTo(s, p);
        assertEquals("Rs.200 off on bills above Rs.1000", text(s, R.id.coupons_dropdown));
        assertEquals(-200, discount(s), 0);
        // Tax is now taken on 2000 − 200 = 1800: 9% is 162.00 each, and 1800 + 324 = 2124.
        assertEquals("162.00 162.00 Rs. 2124.00", text(s, R.id.tax_amount) + " " + text(s, R.id.tax_amount1) + " "
                + text(s, R.id.total_amount));
        book(s, R.id.confirm_layout);
        JsonObject order = lastOrder();
        // The coupon code is not fixed in advance, so it is read back from the order and only the
        // line's format is checked.
        String code = order.get("coupon").getAsString();
        assertEquals("Coupon (" + code + ") -200.00", total(order, "Coupon"));
        assertEquals("Total 2124.00", total(order, "Total"));
        // excl_offer records the chosen offer, id 2.
        assertEquals(2, order.getAsJsonObject("excl_offer").get("offer_id").getAsInt());
    }

    @Test
    public void discountRulesIncludeExcludeAllAndMinimumBillAndRemoval() throws Exception {
        // include, percentage: 20% of the listed Haircut only
        OrderSummary s = summary("50", "60");
        choose(s, 1);
        // 20% of the Haircut's 500 is 100; the other service is not listed, so it gets nothing.
        assertEquals(-100, discount(s), 0);
        // the chosen offer is removed after asking
        s.findViewById(R.id.coupons_dropdown).performClick();
        // With an offer already chosen, the dropdown asks before removing it instead of opening
        // the picker.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to remove this coupons?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, discount(s), 0);
        assertEquals("", text(s, R.id.coupons_dropdown));
        // Removal brings back the full 2360.00.
        assertEquals("Rs. 2360.00", text(s, R.id.total_amount));

        // include, but nothing listed is booked
        s = summary("60", "61");
        choose(s, 1);
        assertEquals("This coupon is not applicable for the some of the items added in the cart", Flow.dialogMessage());
        // The refusal leaves no discount applied.
        assertEquals(0, discount(s), 0);

        // exclude, percentage: 10% of what is not listed
        s = summary("50", "60");
        // The picker is opened so the summary waits for its result, which is then delivered by
        // hand with code 16 and an offer built here.
        picker(s);
        String exclude = "{'type':'order','description':'10% off except haircut','offer_id':9,'discount_arr':"
                + "{'includeOrExclude':'exclude','productList':'50','discountIn':'percentage','discountValue':'10',"
                + "'minimumBillValue':'0'}}";
        shadowOf(s).receiveResult(new Intent(s, SelectOffer.class), 16, new Intent().putExtra("selected", exclude));
        // Excluding product 50 leaves the 1500 of service 60, and 10% of that is 150.
        assertEquals(-150, discount(s), 0);

        // all, amount, below the minimum bill
        s = summary("50");
        choose(s, 2);
        // The Haircut alone is 500, below the flat offer's 1000 minimum.
        assertEquals("This coupon is only applicable when the bill amount is more than Rs. 1000", Flow.dialogMessage());
        assertEquals(0, discount(s), 0);
    }

    @Test
    public void anOfferForOtherServicesWhoseIdsHoldTheBookedOnesDoesNotApply() throws Exception {
        OrderSummary s = summary("50", "60");
        picker(s);
        String include = "{'type':'order','description':'20% off nail art','offer_id':9,'discount_arr':"
                + "{'includeOrExclude':'include','productList':'150,160','discountIn':'percentage','discountValue':'20',"
                + "'minimumBillValue':'0'}}";
        // 150 and 160 contain the booked ids 50 and 60 as text; only whole ids may match, so the
        // offer is refused.
        shadowOf(s).receiveResult(new Intent(s, SelectOffer.class), 16, new Intent().putExtra("selected", include));
        assertEquals("This coupon is not applicable for the some of the items added in the cart", Flow.dialogMessage());
        assertEquals(0, discount(s), 0);
    }

    @Test
    public void aChangedBookingKeepsTheCouponItWasMadeWith() throws Exception {
        // the old order's coupon and its discount come along on a change
        String request = slotRequest("50", "60").replace("\"discountValue\":0.0", "'discountValue':200,'coupon':'FLAT200'");
        OrderSummary s = Robolectric.buildActivity(OrderSummary.class, new Intent(ctx, OrderSummary.class)
                .putExtra("slotRequest", request)).setup().get();
        // The carried discount applies with no picker: 2000 − 200 = 1800, and 1800 plus 18% tax is
        // 2124.
        assertEquals("Rs. 2124.00", text(s, R.id.total_amount));
        book(s, R.id.confirm_layout);
        assertEquals("Coupon (FLAT200) -200.00 Total 2124.00", total(lastOrder(), "Coupon") + " " + total(lastOrder(), "Total"));
        AppointmentConfirmSummary c = Robolectric.buildActivity(AppointmentConfirmSummary.class,
                new Intent(ctx, AppointmentConfirmSummary.class).putExtra("slotRequest", request)).setup().get();
        // On the confirm screen, cancel_layout is the submit; booking from it keeps the same
        // coupon.
        book(c, R.id.cancel_layout);
        assertEquals("FLAT200", lastOrder().get("coupon").getAsString());
    }

    @Test
    public void aChangedBookingBelowItsOffersMinimumBillShowsTheFullTotal() throws Exception {
        // the old order's offer comes along on a change, but only the Haircut is booked now
        String request = slotRequest("50").replaceFirst("\\{", "{'excl_offer':{'type':'order','description':'Rs.200 off','offer_id':2,"
                + "'discount_arr':{'includeOrExclude':'all','productList':'','discountIn':'amount','discountValue':'200','minimumBillValue':'1000'}},");
        Intent i = new Intent(ctx, OrderSummary.class).putExtra("slotRequest", request);
        OrderSummary s = Robolectric.buildActivity(OrderSummary.class, i).setup().get();
        assertEquals("This coupon is only applicable when the bill amount is more than Rs. 1000", Flow.dialogMessage());
        assertEquals(0, discount(s), 0);
        // With no discount, tax is 9% of 500 = 45 twice, so the total is 500 + 90 = 590.
        assertEquals("45.00 Rs. 590.00", text(s, R.id.tax_amount) + " " + text(s, R.id.total_amount));
    }

    @Test
    public void aMembershipAddsItsTickedServicesFreeAndIsBookedAsAOneOffCoupon() throws Exception {
        OrderSummary s = summary("60");
        SelectOffer p = picker(s);
        // Row 3 is the membership; tapping it opens MembershipPopup from the picker instead of
        // returning at once.
        tapRow(p, 3);
        MembershipPopup m = Flow.next(p, MembershipPopup.class);
        // The popup's title and its services container are found by the numeric ids 8000 and 9000,
        // not by resource ids.
        assertEquals("Gold Hair Care Rs. 4999", text(m, 8000));
        ViewGroup services = (ViewGroup) m.findViewById(9000);
        assertEquals("Haircut Rs. 500", ((TextView) services.getChildAt(0).findViewById(R.id.lblListItem)).getText().toString());
        assertEquals("Hair Spa Rs. 1200", ((TextView) services.getChildAt(1).findViewById(R.id.lblListItem)).getText().toString());
        // Before any tick, 500 + 1200 = 1700 remains and nothing is selected.
        assertEquals("Rs. 1700 Rs. 0", text(m, R.id.remainingValue) + " " + text(m, R.id.selectedValue));
        m.findViewById(R.id.useMembershipBtn).performClick();
        // Using the membership with no service ticked is refused with a dialog.
        assertEquals("Please select membership services to redeem", Flow.dialogMessage());
        ok();
        services.getChildAt(0).findViewById(R.id.checkBox).performClick();
        // Ticking the Haircut moves its 500 to selected, leaving 1700 − 500 = 1200.
        assertEquals("Rs. 1200 Rs. 500", text(m, R.id.remainingValue) + " " + text(m, R.id.selectedValue));
        m.findViewById(R.id.useMembershipBtn).performClick();
        // The result passes up two levels: from the popup to the picker, then from the picker to
        // the summary.
        returnTo(p, m);
        returnTo(s, p);
        settle();
        ViewGroup items = (ViewGroup) s.findViewById(R.id.listview);
        // The Haircut is added as a second item, at index 1 after the booked service.
        assertEquals(2, items.getChildCount());
        assertEquals("1 Haircut", ((TextView) items.getChildAt(1).findViewById(R.id.itemname)).getText().toString());
        // The redeemed Haircut is granted as a 500 discount.
        assertEquals(-500, discount(s), 0);

        book(s, R.id.confirm_layout);
        JsonObject order = lastOrder();
        // The booked 60 stays first, followed by the membership's 50.
        assertEquals("[60, 50]", productIds(order));
        assertEquals("Coupon (" + order.get("coupon").getAsString() + ") -500.00", total(order, "Coupon"));
        // mem_ser is compared as one whole string.
        assertEquals("3@1@11@50@500", order.getAsJsonObject("excl_offer").get("mem_ser").getAsString());
    }

    @Test
    public void aRefusedBookingOrAChangeWhileOfflineSaysSo() throws Exception {
        // a service the salon has withdrawn since it was chosen: the server refuses the order
        String refused = slotRequest("50").replace("\"product_id\":\"50\"", "\"product_id\":\"53\"");
        Intent i = new Intent(ctx, OrderSummary.class).putExtra("slotRequest", refused);
        Robolectric.buildActivity(OrderSummary.class, i).setup().get().findViewById(R.id.confirm_layout).performClick();
        assertEquals(OFFLINE, Flow.dialogMessage());
        ok();
        i = new Intent(ctx, AppointmentConfirmSummary.class).putExtra("slotRequest", refused);
        Robolectric.buildActivity(AppointmentConfirmSummary.class, i).setup().get().findViewById(R.id.cancel_layout).performClick();
        // The confirm screen's submit reports the refusal the same way.
        assertEquals(OFFLINE, Flow.dialogMessage());
        ok();

        i = new Intent(ctx, OrderSummary.class).putExtra("slotRequest", slotRequest("50")).putExtra("type", "103");
        OrderSummary s = Robolectric.buildActivity(OrderSummary.class, i).setup().get();
        // The salon.backend property is changed only after the screen is built, so only the
        // submit's request sees the new address.
        System.setProperty("salon.backend", "http://127.0.0.1:9");
        s.findViewById(R.id.confirm_layout).performClick();
        assertEquals(OFFLINE, Flow.dialogMessage());
    }

    private static String productIds(JsonObject order) {
        // Lists the order's product ids in order, e.g. [60, 50].
        List<String> ids = new ArrayList<>();
        for (JsonElement e : order.getAsJsonArray("products")) {
            ids.add(e.getAsJsonObject().get("product_id").getAsString());
        }
        return ids.toString();
    }

    private AppointmentConfirmSummary confirmSummary(String type) throws Exception {
        Intent i = new Intent(ctx, AppointmentConfirmSummary.class).putExtra("notification", 0)
                .putExtra("slotRequest", slotRequest("50", "60"));
        // The type extra is added only when given; the rebook test shows it reaching the order as
        // order_ref.
        if (type != null) {
            i.putExtra("type", type);
        }
        return Robolectric.buildActivity(AppointmentConfirmSummary.class, i).setup().get();
    }

    @Test
    public void confirmSummaryShowsTheBookingChecksCodesTakesAnOfferAndRebooksAnOldOrder() throws Exception {
        AppointmentConfirmSummary c = confirmSummary("103");
        // Services are shown as quantity and name, joined by commas.
        assertEquals("1 Haircut, 1 Classic Facial", text(c, R.id.servicename));
        // The expected date is read back from the request, so it matches whatever day slotRequest
        // computed.
        assertEquals(new Gson().fromJson(c.getIntent().getStringExtra("slotRequest"), BookAppointmentRequest.class)
                .getBooking_data().getDate() + " 11:00", text(c, R.id.date) + " " + text(c, R.id.time));
        c.findViewById(R.id.coupon_check).performClick();
        applyCode(c, "SUMMER15");
        assertEquals("This coupon has expired.", Flow.dialogMessage());
        ok();
        applyCode(c, "WELCOME10");
        settle();
        // After a code is accepted, an offer can still be chosen, and both reach the order.
        choose(c, 1);
        assertEquals("20% off on haircut and hair spa above Rs.500", text(c, R.id.coupons_dropdown));

        book(c, R.id.cancel_layout);
        JsonObject order = lastOrder();
        assertEquals("WELCOME10", order.get("coupon").getAsString());
        assertEquals("Coupon (WELCOME10) -200.00", total(order, "Coupon"));
        // order_ref carries the type extra 103, and excl_offer holds the picked offer, id 1.
        assertEquals("103", order.get("order_ref").getAsString());
        assertEquals(1, order.getAsJsonObject("excl_offer").get("offer_id").getAsInt());
        // The earlier order 103 on the backend must now have status 8.
        for (JsonObject o : backend.orders()) {
            if (o.get("order_id").getAsInt() == 103) {
                assertEquals(8, o.get("order_status_id").getAsInt());
            }
        }

        AppointmentConfirmSummary change = confirmSummary(null);
        change.findViewById(R.id.change_layout).performClick();
        // Without a type, change_layout finishes the screen with result code 4.
        assertEquals(4, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
    }
}
