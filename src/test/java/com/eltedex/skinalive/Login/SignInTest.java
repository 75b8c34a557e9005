/*
 * Runs the sign-in paths end to end. Each test builds the screen the app would show, drives its
 * views, then waits through Flow for the screen it starts, the dialog it shows or the preference
 * it writes. The backend from AppTest records every SMS in an outbox and answers customer lookups,
 * so helpers read OTP codes and counts from it and assertions check what reached it. State shared
 * with the app lives in the EltedexConsumerAppPrefs preferences and the SQLite helper, both left
 * from one step to the next within a test. Each dialog is closed with clickOk so the next
 * dialogMessage reads a new dialog rather than the one still showing.
 */
package com.eltedex.skinalive.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Login.ui.LoginScreen;
import com.eltedex.skinalive.Login.ui.MandatoryLoginClass;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.RegisterOpenCart;
import com.eltedex.skinalive.common.SQLiteHelper;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.otp.ui.OTPScreen;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import salonstub.SalonBackend;

/** The sign-in jobs, each from the screen the app opens it from, against the backend stand-in. */
public class SignInTest extends AppTest {
    /**
     * The same text appears both when the server cannot be reached and when a reply carries no
     * status, as the last tests show.
     */
    private static final String OFFLINE = "Unable to access the Internet. Please check your network connection and try again.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS);
    }

    // ---- job 1: start with a saved sign-in

    @Test
    public void savedSignInOpensDashboardAndKeepsTheOpenCartCustomer() throws Exception {
        // The password is the OTP the seed accepts for customer 1001; with it the splash signs in
        // and store customer id 501 is kept.
        save("9876543210", 1001, "Priya Sharma", "priya@example.com", "482913");
        assertOpens(splash(), Dashboard.class);
        assertEquals(501, prefs().getInt("opecart_id", 0));
    }

    @Test
    public void savedSignInRejectedOrOffline() throws Exception {
        // A wrong saved password: the splash shows the server's refusal and clears the saved email
        // before the login screen opens.
        save("9876543210", 1001, "Priya Sharma", "priya@example.com", "111111");
        SplashScreen splash = splash();
        assertEquals("Invalid login details", Flow.dialogMessage());
        assertNull(prefs().getString("email", null));
        clickOk();
        assertOpens(splash, LoginScreen.class);

        save("9876543210", 1001, "Priya Sharma", "priya@example.com", "482913");
        // Flow.backend() starts a second backend and repoints salon.backend at it, so stopping
        // that one leaves the app aimed at a closed port while AppTest's backend keeps running.
        Flow.backend().stop(); // the app now points at a closed port
        splash = splash();
        assertEquals(OFFLINE, Flow.dialogMessage());
        clickOk();
        // Offline, the OK button ends the splash instead of opening another screen.
        assertTrue(splash.isFinishing());
    }

    // ---- jobs 2 and 3: mobile number and OTP

    @Test
    public void mobileNumberAndTypedOtpSignInAKnownCustomer() throws Exception {
        OTPScreen otp = otpScreenFor("9876543210");
        // The code is read from the last SMS the backend sent to this number.
        type(otp, R.id.et_otp, lastOtp("9876543210"));
        otp.findViewById(R.id.btnotp).performClick();
        assertOpens(otp, Dashboard.class);
        assertEquals(501, prefs().getInt("opecart_id", 0));
    }

    @Test
    public void otpFromTheSmsSignsInANewNumberThroughTheProfileAndTheNextStartSignsInAgain() throws Exception {
        OTPScreen otp = otpScreenFor("9012345678");
        // This number is not a seed customer, yet reaching the OTP screen has already given it
        // store id 502.
        assertEquals(502, prefs().getInt("opecart_id", 0));
        SalonBackend.Sms sms = lastSms("9012345678");
        // The SMS arrives as a broadcast carrying a raw PDU, so the app must decode it and fill in
        // the code itself; nothing is typed.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu(sms.from, sms.body)}));
        MandatoryLoginClass profile = Flow.next(otp, MandatoryLoginClass.class);
        // The OTP field holds the six characters at offsets 31 to 36 of the SMS body, the same
        // slice lastOtp takes.
        assertEquals(sms.body.substring(31, 37), text(otp, R.id.et_otp));
        type(profile, R.id.et_firstname, "Meera Iyer");
        profile.findViewById(R.id.save_layout).performClick();
        assertEquals("Updated successfully.", Flow.dialogMessage());
        clickOk();
        // The expected hours depend on today's weekday, because the Dashboard shows only today's
        // entry of the seed's opening days.
        String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date()); // the seed's days, today's entry
        String hours = today.equals("Sat") ? "09:00 am to 09:00 pm"
                : today.equals("Sun") ? "11:00 am to 06:00 pm" : "10:00 am to 08:00 pm";
        TextView timing = Flow.next(profile, Dashboard.class).findViewById(R.id.timing);
        assertEquals("Open Today - " + hours, timing.getText().toString());
        // The name typed on the profile screen reached the backend's customer record, not only the
        // screen.
        assertEquals("Meera Iyer", backend.customerByNumber("9012345678").get("customerName").getAsString());
        assertEquals("", prefs().getString("email", null)); // no email, yet kept: the OTP is the saved password
        // The OTP kept as the password is enough for the next start to sign in directly.
        assertOpens(splash(), Dashboard.class);
    }

    @Test
    public void mobileNumberAndOtpRules() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // Nine digits and a non-digit are each refused with the same dialog, and no screen is
        // started.
        for (String bad : new String[] {"987654321", "98765x3210"}) {
            type(login, R.id.et_phonnumber, bad);
            login.findViewById(R.id.continueButton).performClick();
            assertEquals("Please enter a valid mobile number", Flow.dialogMessage());
            clickOk();
        }
        assertNull(shadowOf(login).getNextStartedActivity());

        OTPScreen otp = otpScreenFor("9876543210");
        // Five digits fail the length check before anything is sent.
        type(otp, R.id.et_otp, "48291");
        otp.findViewById(R.id.btnotp).performClick();
        assertEquals("Please enter a valid 6 digit OTP", Flow.dialogMessage());
        clickOk();
        String code = lastOtp("9876543210");
        // Replacing the first digit (1 by 2, anything else by 1) always yields a code that differs
        // from the one sent; for example 482913 becomes 182913.
        type(otp, R.id.et_otp, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        otp.findViewById(R.id.btnotp).performClick();
        assertEquals("Invalid OTP. Please enter the code sent to 9876543210.", Flow.dialogMessage());
        clickOk();

        View resend = otp.findViewById(R.id.resendLayout);
        // Each resend disables the link until ten seconds of looper time pass. n is the number of
        // SMS sent to this number so far, the first having come from the login screen.
        for (int n = 2; n <= 4; n++) {
            resend.performClick();
            assertFalse(resend.isEnabled());
            assertEquals("OTP sent successfully.", Flow.dialogMessage());
            clickOk();
            assertEquals(n, smsCount("9876543210"));
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertTrue(resend.isEnabled());
        }
        // A fourth resend sends no SMS: the count stays at four, so the test only idles instead of
        // waiting for a dialog.
        resend.performClick();
        Flow.idle();
        assertEquals(4, smsCount("9876543210"));
        // The most recent code still signs in after the resends.
        type(otp, R.id.et_otp, lastOtp("9876543210"));
        otp.findViewById(R.id.btnotp).performClick();
        assertOpens(otp, Dashboard.class);
    }

    // ---- job 4: Facebook

    @Test
    public void facebookSignInCancelThenKnownAccountToDashboard() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        View button = login.findViewById(R.id.loginButtonFacebook);
        // Clicking disables the button until a result comes back, whether cancelled or successful.
        button.performClick();
        assertFalse(button.isEnabled());
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(button.isEnabled());

        button.performClick();
        // The result intent carries the fields the app reads from the account: id, name and email.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("id", "10211122233344455").putExtra("name", "Rahul Verma").putExtra("email", "rahul@example.com"));
        assertOpens(login, Dashboard.class);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("email"));
        // This account signs in straight to the Dashboard as customer 1002.
        assertEquals(1002, prefs().getInt("custId", 0));
        // The picture preference is built from the account id.
        assertEquals("https://graph.facebook.com/10211122233344455/picture?type=large", prefs().getString("customer_img", null));
        assertEquals(502, prefs().getInt("opecart_id", 0)); // job 7: created in the store
    }

    // ---- job 5: Google

    @Test
    public void googleSignInWithTheDeviceAccountWritesTheProfileRow() throws Exception {
        // The device account's user data supplies the birthday, a gender code and an image URL,
        // which end up in the local profile table.
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account("anita.rao@example.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "birthday", "1990-04-12");
        accounts.setUserData(account, "gender", "1");
        accounts.setUserData(account, "imageUrl", "https://img.example/anita.png");
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // Idling lets the login screen finish its start-up work before the button is pressed.
        Flow.idle();
        login.findViewById(R.id.btnlogingmail).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser's result names the chosen account, as the system picker returns it.
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        assertOpens(login, Dashboard.class);
        SQLiteDatabase db = SQLiteHelper.getInstance(app).getReadableDatabase();
        Cursor row = db.rawQuery(
                "select user_email, user_gender, user_dob, user_image from profile_table where user_id = ?",
                new String[] {"1003"});
        assertTrue(row.moveToFirst());
        // The stored gender is the text Female, although the account held the code 1.
        assertEquals("anita.rao@example.com|Female|1990-04-12|https://img.example/anita.png",
                row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3));
        row.close();
        db.close();
    }

    // ---- job 6: the mandatory profile

    @Test
    public void facebookNewcomerAddsNumberAndEmailThenOtpToDashboard() throws Exception {
        // This result has no email, so the app asks for the missing details on the profile screen.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.loginButtonFacebook).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "777000111").putExtra("name", "Kiran Das"));
        MandatoryLoginClass profile = Flow.next(login, MandatoryLoginClass.class);
        assertEquals("Kiran Das", text(profile, R.id.et_firstname));
        View save = profile.findViewById(R.id.save_layout);

        type(profile, R.id.et_number, "12345");
        type(profile, R.id.et_email, "kiran@");
        // Comparing the count of shown dialogs proves that the invalid form sent nothing: only
        // field errors appear.
        int dialogs = ShadowDialog.getShownDialogs().size();
        save.performClick();
        assertEquals("Please Enter Valid Mobile number", error(profile, R.id.number));
        assertEquals("please enter Valid Email", error(profile, R.id.email));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // nothing sent

        type(profile, R.id.et_number, "9876543210");
        type(profile, R.id.et_email, "kiran@example.com");
        save.performClick();
        // A number that belongs to another customer is refused by the server; the field is emptied
        // and marked.
        assertEquals("Mobile already exist.", Flow.dialogMessage());
        clickOk();
        assertEquals("", text(profile, R.id.et_number));
        assertEquals("Please Enter Valid Mobile number", error(profile, R.id.number));

        type(profile, R.id.et_number, "9012345678");
        save.performClick();
        assertEquals("Updated successfully.", Flow.dialogMessage());
        clickOk();
        // A new number must still be confirmed by OTP before the Dashboard opens.
        OTPScreen otp = Flow.next(profile, OTPScreen.class);
        type(otp, R.id.et_otp, lastOtp("9012345678"));
        otp.findViewById(R.id.btnotp).performClick();
        assertEquals("Login successfully", Flow.dialogMessage());
        clickOk();
        assertOpens(otp, Dashboard.class);
        // The email typed on the profile is stored with the new customer, and the account id is
        // kept in preferences.
        assertEquals("kiran@example.com", backend.customerByNumber("9012345678").get("customerEmail").getAsString());
        assertEquals("777000111", prefs().getString("facebookId", null));
    }

    @Test
    public void savedSignInWithoutNameOpensTheProfileWhichChecksNameAndTakenEmail() throws Exception {
        // A saved sign-in with an empty name and email makes the splash open the profile screen
        // instead of the Dashboard.
        save("9000000004", 1004, "", "", "246810");
        MandatoryLoginClass profile = Flow.next(splash(), MandatoryLoginClass.class);
        // The number comes from the sign-in and cannot be edited here.
        assertFalse(profile.findViewById(R.id.et_number).isEnabled());
        type(profile, R.id.et_firstname, "Jo");
        int dialogs = ShadowDialog.getShownDialogs().size();
        profile.findViewById(R.id.save_layout).performClick();
        // Two characters are too few for the full name; the check runs before any request is made.
        assertEquals("Full name Should be more than 2 characters", error(profile, R.id.fullname));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // nothing sent

        type(profile, R.id.et_firstname, "Joseph");
        type(profile, R.id.et_email, "priya@example.com");
        profile.findViewById(R.id.save_layout).performClick();
        // An email already used by another customer is refused; the field is cleared and marked.
        assertEquals("Email already exist.", Flow.dialogMessage());
        clickOk();
        assertEquals("", text(profile, R.id.et_email));
        assertEquals("please enter Valid Email", error(profile, R.id.email));
    }

    @Test
    public void aResultWithoutAStatusIsNoAnswer() throws Exception {
        save("9000000004", 1004, "", "", "246810");
        MandatoryLoginClass profile = Flow.next(splash(), MandatoryLoginClass.class);
        // From here every SOAP call gets a result element with no status in it, and the app
        // handles that the same way as no answer.
        HttpServer server = Flow.emptyResults();
        try {
            type(profile, R.id.et_firstname, "Joseph");
            profile.findViewById(R.id.save_layout).performClick();
            assertEquals(OFFLINE, Flow.dialogMessage());
            clickOk();
            LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
            type(login, R.id.et_phonnumber, "9876543210");
            login.findViewById(R.id.continueButton).performClick();
            assertEquals(OFFLINE, Flow.dialogMessage());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    // ---- job 7: RegisterOpenCart on its own thread

    @Test
    public void registerOpenCartFindsOrCreatesTheStoreCustomer() throws Exception {
        // Preferences hold customer 1003 as the signed-in user.
        UtilMethods.INSTANCE.setUserPreference(app, "", 1003, "Anita Rao", "anita.rao@example.com", "", "", "", 1, null, 30);
        // RegisterOpenCart works on its own thread, so the test polls the preference; for 1001 it
        // finds the existing store customer 501.
        new RegisterOpenCart(app, 1001);
        Flow.until(() -> prefs().getInt("opecart_id", 0) == 501);
        // For 1003 a store customer is created and id 502 is stored.
        new RegisterOpenCart(app, 1003);
        Flow.until(() -> prefs().getInt("opecart_id", 0) == 502);
    }

    // ---- helpers

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name is the one the app reads and writes.
        return app.getSharedPreferences("EltedexConsumerAppPrefs", 0);
    }

    /** Stores a sign-in as the app's OTP screen does (number, id, name, email, the OTP as password). */
    private void save(String number, int id, String name, String email, String password) {
        UtilMethods.INSTANCE.setUserPreference(app, number, id, name, email, password, "", "", 1, null, 30);
    }

    private static SplashScreen splash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Three seconds of looper time let the splash's delayed step run before the caller waits
        // for a screen or a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return splash;
    }

    private static OTPScreen otpScreenFor(String number) throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(login, R.id.et_phonnumber, number);
        login.findViewById(R.id.continueButton).performClick();
        OTPScreen otp = Flow.next(login, OTPScreen.class);
        // The OTP screen receives the number as the mobileNumber extra.
        assertEquals(number, otp.getIntent().getStringExtra("mobileNumber"));
        return otp;
    }

    /** Waits for the next screen {@code from} starts and checks which it is (without starting it). */
    private static void assertOpens(final Activity from, Class<? extends Activity> cls) throws Exception {
        final Intent[] started = new Intent[1];
        // Unlike Flow.next, the started screen is only checked, not built, so it never runs.
        Flow.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
    }

    /**
     * Presses the neutral button, the OK of the app's support AlertDialogs, then idles so whatever
     * the click posts runs.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Flow.idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Null when the field has no error, so a valid field compares equal to null.
        return e == null ? null : e.toString();
    }

    private SalonBackend.Sms lastSms(String number) {
        SalonBackend.Sms last = null;
        // Walks the whole outbox so that the last matching message wins; earlier codes sent to the
        // same number are ignored.
        for (SalonBackend.Sms s : backend.outbox()) {
            if (s.to.equals(number)) {
                last = s;
            }
        }
        assertNotNull(last);
        return last;
    }

    private String lastOtp(String number) {
        // The code is the six characters at offsets 31 to 36, which relies on the fixed wording of
        // the backend's SMS.
        return lastSms(number).body.substring(31, 37);
    }

    private int smsCount(String number) {
        int n = 0;
        for (SalonBackend.Sms s : backend.outbox()) {
            n += s.to.equals(number) ? 1 : 0;
        }
        return n;
    }

    /** A GSM SMS-DELIVER pdu (no SMSC, alphanumeric sender, default alphabet) as the radio hands it over. */
    private static byte[] deliverPdu(String sender, String body) {
        // The sender and the body are packed as 7-bit characters; a 6-character sender takes 42
        // bits and so 6 bytes.
        byte[] from = pack7(sender), text = pack7(body);
        // Four header bytes and the packed sender, then ten bytes (protocol id, coding scheme,
        // seven timestamp bytes and the user data length), then the packed body. Byte 0 stays
        // zero, so no SMSC is given.
        byte[] pdu = new byte[4 + from.length + 10 + text.length];
        pdu[1] = 0x04;
        // The address length counts the semi-octets in use: 7 bits per character rounded up to
        // 4-bit units, so 6 characters give (42 + 3) / 4 = 11.
        pdu[2] = (byte) ((sender.length() * 7 + 3) / 4);
        pdu[3] = (byte) 0xD0;
        System.arraycopy(from, 0, pdu, 4, from.length);
        // Both bytes stay zero from the array's creation, so only p moves past them.
        int p = 4 + from.length + 2; // protocol id and data coding scheme 0
        byte[] stamp = {0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00};
        System.arraycopy(stamp, 0, pdu, p, 7);
        // For the default alphabet this field counts characters, not bytes.
        pdu[p + 7] = (byte) body.length();
        System.arraycopy(text, 0, pdu, p + 8, text.length);
        return pdu;
    }

    private static byte[] pack7(String s) {
        // Room for 7 bits per character, rounded up: 37 characters need (259 + 7) / 8 = 33 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7, c = s.charAt(i) & 0x7f;
            // Character i starts at bit 7i; its low bits fill the current byte from that offset,
            // and the compound assignment narrows the int result to a byte.
            out[bit / 8] |= c << (bit % 8);
            // From an offset of 2 upward the 7 bits run past the byte, so the rest goes into the
            // next byte. For i = 1, which starts at bit 7, one bit lands in byte 0 and c >> 1 in
            // byte 1; offsets 0 and 1 fit wholly in one byte.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= c >> (8 - bit % 8);
            }
        }
        return out;
    }
}
