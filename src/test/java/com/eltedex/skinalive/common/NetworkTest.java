/*
 * Checks UtilMethods' network calls against the SalonBackend test server: the SOAP
 * checkCustomerLogin, REST reads, posts, puts and registrations, and the SMS call. Every test goes
 * through the shared singleton net with the Robolectric application context. Once the backend from
 * AppTest is stopped, each entry point returns the fixed OFFLINE text instead of a reply. The
 * salon.backend system property redirects both SOAP and REST requests, so the last test points it
 * at a second server and then back.
 */
package com.eltedex.skinalive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Login.dto.LoginRequest;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import salonstub.SalonBackend;

public class NetworkTest extends AppTest {
    /**
     * Exact text the calls return when no usable reply arrives, whether the server is down or
     * answers with a SOAP fault.
     */
    private static final String OFFLINE = "Unable to access the Internet. Please check your network connection and try again.";
    private static final String ORDERS = "&customer_id=501&filter_order_status_id=1,2,5,7&business_id=30549251";
    /**
     * PUT body setting an order's status to 7; the last test checks that the receiving server then
     * stores "7" for order 102.
     */
    private static final String CANCEL = "{\"status\" : \"7\"}";
    private final UtilMethods net = UtilMethods.INSTANCE;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** checkCustomerLogin as LoginScreen sends it. */
    private String login(String number, String password) {
        // The password is serialised into JSON by createJSONString, so markup characters reach
        // soapConnection inside the JSON string; the method returns the raw reply text, or OFFLINE
        // on failure.
        LoginRequest req = new LoginRequest();
        req.setMobileNumber(number);
        req.setPassword(password);
        req.setBusinessId(30549251);
        return net.soapConnection("http://tempuri.org/", "checkCustomerLogin", "http://tempuri.org",
                "http://app.vendorco.example/api_salon", net.createJSONString(req));
    }

    /**
     * Returns the order's status as text, or null when no order has that id; reading it from two
     * servers shows which one a request reached.
     */
    private static String status(SalonBackend b, int order) {
        for (JsonObject o : b.orders()) {
            if (o.get("order_id").getAsInt() == order) return o.get("order_status_id").getAsString();
        }
        return null;
    }

    @Test
    public void salonAndOpenCartCallsRoundTrip() throws Exception {
        LoginResponse ok = new Gson().fromJson(login("9876543210", "482913"), LoginResponse.class);
        assertEquals("success", ok.getStatus());
        assertEquals(1001, ok.getCustomerId());
        // markup characters in the JSON travel escaped and the server's verdict comes back
        assertEquals("Invalid login details",
                new Gson().fromJson(login("9876543210", "<&\"'>"), LoginResponse.class).getMessage());

        // the appointment list as Dashboard asks for it (leading '/', query appended)
        JSONArray data = new JSONObject(net.sslOpenRest(ctx, "/order_admin/listorderswithdetails", ORDERS, 1))
                .getJSONArray("data");
        // Rows come back in list order, 101 then 102, which the joined string checks in a single
        // assertion.
        assertEquals(2, data.length());
        assertEquals("101,102", data.getJSONObject(0).getString("order_id") + "," + data.getJSONObject(1).getString("order_id"));
    }

    @Test
    public void newOpenCartCustomerIdIsStoredOnAutoSignIn() throws Exception {
        // Rahul (1002, Facebook sign-in, no OpenCart customer) is signed in as the app stores it
        net.setUserPreference(ctx, "9123456780", 1002, "Rahul Verma", "rahul@example.com", "",
                "10211122233344455", "", 1, "", 30);
        final SharedPreferences prefs = ctx.getSharedPreferences("EltedexConsumerAppPrefs", 0);
        // The sign-in runs after the activity is set up, so the preference is polled with
        // Flow.until rather than read at once.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Flow.until(() -> prefs.getInt("opecart_id", 0) != 0);
        JSONObject found = new JSONObject(net.sslOpenRest(ctx, "customer_admin/customers", "&excl_customer_id=1002", 1));
        // The stored id must equal the customer_id the backend reports for this query, and must
        // not be 501, the id used by the other tests.
        assertEquals(found.getJSONObject("data").getInt("customer_id"), prefs.getInt("opecart_id", 0));
        assertNotEquals(501, prefs.getInt("opecart_id", 0));
    }

    @Test
    public void everyMemberReturnsTheOfflineText() throws Exception {
        // a SOAP fault (unknown method) is no answer either
        assertEquals(OFFLINE, net.soapConnection("http://tempuri.org/", "noSuchMethod", "http://tempuri.org",
                "http://app.example/api_salon", "{}"));
        // From here each call fails to connect; the array holds one reply per UtilMethods entry
        // point.
        backend.stop();
        String[] replies = {
            login("9876543210", "482913"),
            net.sslOpenRest(ctx, "product_admin/products", "", 1),
            net.sslOpenPost(ctx, "order_admin/orderv2", "{}"),
            net.sslOpenPut(ctx, "order_admin/orders", "&id=102", CANCEL),
            net.sslOpenRegister(ctx, "customer_admin/customers", "{\"excl_customer_id\":1002}"),
            net.sslOpenSms("https://booking.example/sms_booking_api?method=smsBookingTobusiness", "1", "7", "102"),
        };
        for (String reply : replies) assertEquals(OFFLINE, reply);
        // None of the failed calls stored an OpenCart id, so the preference keeps its default 0.
        assertEquals(0, ctx.getSharedPreferences("EltedexConsumerAppPrefs", 0).getInt("opecart_id", 0));
    }

    @Test
    public void theSettingDecidesWhereRequestsGo() throws Exception {
        SalonBackend other = SalonBackend.start(0);
        try {
            // With the trailing '/', REST calls go to the second server: the cancel lands there
            // and order 102 stays at status 2 on the default backend.
            System.setProperty("salon.backend", other.baseUrl() + "/");
            // a cancel as AppointmentSummery sends it
            assertEquals(true, new JSONObject(net.sslOpenPut(ctx, "order_admin/orders", "&id=102", CANCEL)).getBoolean("success"));
            assertEquals("7", status(other, 102));
            assertEquals("2", status(backend, 102));
            backend.stop();
            // Login still succeeds after the default backend stops, so the SOAP call also follows
            // the property.
            assertEquals(1001, new Gson().fromJson(login("9876543210", "482913"), LoginResponse.class).getCustomerId());
            System.setProperty("salon.backend", backend.baseUrl());
            // Pointing the property back at the stopped backend makes login fail, so the address
            // is read on each call rather than kept from an earlier one.
            assertEquals(OFFLINE, login("9876543210", "482913"));
        } finally {
            // Stopping in finally releases the second server even when an assertion fails.
            other.stop();
        }
    }
}
