/*
 * Exercises the Profile screen through Robolectric, reusing the sign-in, Dashboard and dialog
 * helpers of NotificationsTest. One test opens Profile from the Dashboard menu after a full
 * sign-in, checks which fields are locked, declines the call dialog and saves a new name. It then
 * checks both the stored preference and the backend record. The other test starts Profile after a
 * sign-in lacking number and email. It checks that save tracks differences from the stored values,
 * that invalid input shows field errors without any request, and that a server refusal leaves the
 * screen and stored name unchanged.
 */
package com.eltedex.skinalive.profile;

import static com.eltedex.skinalive.notify.NotificationsTest.dashboard;
import static com.eltedex.skinalive.notify.NotificationsTest.follow;
import static com.eltedex.skinalive.notify.NotificationsTest.press;
import static com.eltedex.skinalive.notify.NotificationsTest.signIn;
import static com.eltedex.skinalive.notify.NotificationsTest.signInPriya;
import static com.eltedex.skinalive.notify.NotificationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Profile edit: stored values, save enabling, validation, updateUserProfile, the call item. */
public class ProfileTest extends AppTest {

    private static String stored(String key) {
        // Reads the app's private preferences file (mode 0); returns null when the key was never
        // written.
        return getApplication().getSharedPreferences("EltedexConsumerAppPrefs", 0).getString(key, null);
    }

    private static void type(Profile p, int id, String text) {
        ((EditText) p.findViewById(id)).setText(text);
    }

    private static String error(Profile p, int id) {
        // String.valueOf turns a missing error into the text null, so each assertion compares
        // against the exact message.
        return String.valueOf(((TextInputLayout) p.findViewById(id)).getError());
    }

    @Test
    public void theUserItemOpensTheProfileWhoseSaveStoresANewName() throws Exception {
        signInPriya();
        Dashboard d = dashboard(null);
        shadowOf(d).clickMenuItem(R.id.user);
        Profile p = follow(d, Profile.class);
        assertEquals("Priya Sharma|9876543210|priya@example.com",
                text(p, R.id.et_firstname) + "|" + text(p, R.id.et_number) + "|" + text(p, R.id.et_email));
        // Number and email arrived with the sign-in, so they are expected to be read-only while
        // the name stays editable.
        assertFalse(p.findViewById(R.id.et_number).isEnabled());
        assertFalse(p.findViewById(R.id.et_email).isEnabled());
        // Save starts disabled because nothing differs yet from the stored values.
        assertFalse(p.findViewById(R.id.save_layout).isEnabled());

        shadowOf(p).clickMenuItem(R.id.call);
        assertEquals("Are you sure you want to make this call?", Flow.dialogMessage());
        // Declining leaves the call unplaced and the screen open for the edit below.
        press(DialogInterface.BUTTON_NEGATIVE);

        type(p, R.id.et_firstname, "Priya S Rao");
        assertTrue(p.findViewById(R.id.save_layout).isEnabled());
        p.findViewById(R.id.save_layout).performClick();
        assertEquals("Updated successfully.", Flow.dialogMessage());
        assertEquals("Priya S Rao", stored("custName"));
        // The backend record is looked up by number to show the update was sent to the server and
        // not only stored locally.
        assertEquals("Priya S Rao", backend.customerByNumber("9876543210").get("customerName").getAsString());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(p.isFinishing());
    }

    @Test
    public void saveWaitsForAChangeInvalidFieldsShowErrorsAndARefusalKeepsTheScreen() throws Exception {
        signIn(1002, "", "Rahul Verma", "", ""); // a sign-in that brought neither number nor email
        Profile p = Robolectric.buildActivity(Profile.class).setup().get();
        // With number and email empty at sign-in, both fields are expected to be editable.
        assertTrue(p.findViewById(R.id.et_number).isEnabled());
        assertTrue(p.findViewById(R.id.et_email).isEnabled());
        type(p, R.id.et_firstname, "Rahul");
        assertTrue(p.findViewById(R.id.save_layout).isEnabled());
        type(p, R.id.et_firstname, "Rahul Verma");
        // Typing the original name back disables save again, so enabling compares against the
        // stored value rather than tracking any edit.
        assertFalse(p.findViewById(R.id.save_layout).isEnabled());

        type(p, R.id.et_firstname, "Al");
        type(p, R.id.et_number, "98765");
        type(p, R.id.et_email, "rahul@");
        // Expected errors: a two-letter name fails the more-than-2 rule, five digits fail the
        // 10-digit rule, and an address ending at the at-sign fails email validation.
        p.findViewById(R.id.save_layout).performClick();
        assertEquals("Full name should be more than 2 characters", error(p, R.id.fullname));
        assertEquals("Please enter valid 10 digit mobile number", error(p, R.id.number));
        assertEquals("Please enter valid email id", error(p, R.id.email));
        // No dialog at all means validation stopped the save before any request could report back.
        assertNull(ShadowDialog.getLatestDialog()); // nothing was sent

        type(p, R.id.et_firstname, "Rahul V");
        // The number already belongs to the other test customer, so the server refuses it.
        type(p, R.id.et_number, "9876543210"); // Priya's number
        type(p, R.id.et_email, "");
        p.findViewById(R.id.save_layout).performClick();
        assertEquals("Mobile already exist.", Flow.dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        // A refusal keeps the screen open and leaves the stored name at its prior value, even
        // though the name field was changed.
        assertFalse(p.isFinishing());
        assertEquals("Rahul Verma", stored("custName"));
    }
}
