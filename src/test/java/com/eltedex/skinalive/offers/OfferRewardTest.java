/*
 * Drives the offer and rewards screens through Robolectric, starting from a Dashboard reached
 * through the splash screen after a signed-in user and a store location are written to
 * preferences. The offer test clicks a dashboard row, checks the detail, and claims the offer. It
 * then hands the finishing screen's result back to the Dashboard, so later openings show the offer
 * as claimed. The reward tests either open the rewards screen from the Dashboard or build it
 * directly from a loyalty JSON extra. They then read each list row through the adapter to compare
 * headings, descriptions and the reached marker.
 */
package com.eltedex.skinalive.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Offer.dto.ClaimRequest;
import com.eltedex.skinalive.Offer.ui.OfferScreen;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.Reward.ui.RewardScreen;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Offer detail and claim, and the rewards screen, opened from the Dashboard of a signed-in customer. */
public class OfferRewardTest extends AppTest {

    /** Priya signed in as the app stores her; the start screen signs her in again and opens the Dashboard. */
    static Dashboard dashboard() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Preferences must hold the user before SplashScreen is built, since setup() creates it at
        // once and the test relies on it leading straight to the Dashboard.
        UtilMethods.INSTANCE.setUserPreference(ctx, "9876543210", 1001, "Priya Sharma", "priya@example.com", "482913",
                "", "", 1, null, 30);
        // The location JSON supplies businessId 30549251, the same id the competing claim request
        // sends later in the offer test.
        UtilMethods.INSTANCE.setLocationPref(ctx,
                "{\"businessId\":30549251,\"location_name\":\"Main Street\",\"role_id\":501,\"store_number\":\"04023456789\"}");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent()).setup().get();
        return Flow.next(splash, Dashboard.class);
    }

    private static String text(Activity a, int id) {
        // Casts without checking, so the id must belong to a TextView in the given activity's
        // current layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static OfferScreen openOffer(Dashboard d, int row) throws Exception {
        // Dashboard offer rows are found by the id 1000 plus their index, so row 0 is id 1000 and
        // row 2 is id 1002; the click must start OfferScreen for Flow.next to pick it up.
        d.findViewById(1000 + row).performClick();
        return Flow.next(d, OfferScreen.class);
    }

    @Test
    public void claimingAnOfferThanksGreysTheButtonAndMarksItClaimed() throws Exception {
        Dashboard d = dashboard();
        OfferScreen offer = openOffer(d, 0);
        assertEquals("Hair care 20% off", text(offer, R.id.offerHeading));
        assertEquals("20% off on haircut and hair spa above Rs.500", text(offer, R.id.offerDescription));
        ImageView banner = (ImageView) offer.findViewById(R.id.timelineImage);
        assertEquals(R.drawable.loadingbanner, shadowOf(banner.getDrawable()).getCreatedFromResId());
        View claim = offer.findViewById(R.id.actionButton);
        assertTrue(claim.isEnabled());

        // The button is expected to disable itself as soon as the claim succeeds, before the
        // dialog is dismissed; the screen finishes only after the neutral button is pressed and
        // the looper is idled.
        claim.performClick();
        assertEquals("Thank you. Please visit the business at your earliest convenience to redeem this offer.",
                Flow.dialogMessage());
        assertFalse(claim.isEnabled());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Flow.idle();
        assertTrue(offer.isFinishing());
        // The result carries code 3 and the claimed offer's id, 1 for row 0, which the next step
        // replays to the Dashboard.
        assertEquals(3, shadowOf(offer).getResultCode());
        assertEquals(1, shadowOf(offer).getResultIntent().getExtras().getInt("offerId"));

        // the Dashboard takes the result: the offer now opens claimed, as does the one claimed before (offer 3)
        shadowOf(d).receiveResult(new Intent(d, OfferScreen.class), 3, shadowOf(offer).getResultIntent());
        // receiveResult passes 3 both as request code and as result code, matching what
        // OfferScreen set; afterwards row 0 (offer 1) and row 2 (offer 3) both open with a
        // disabled button.
        assertFalse(openOffer(d, 0).findViewById(R.id.actionButton).isEnabled());
        assertFalse(openOffer(d, 2).findViewById(R.id.actionButton).isEnabled());

        // offer 2 is claimed elsewhere meanwhile: the server's refusal shows and the button stays
        OfferScreen second = openOffer(d, 1);
        // Builds a claim for offer 2 in the request shape the app sends and posts it through
        // soapConnection, so the server already holds a claim when the button is tapped below.
        ClaimRequest other = new ClaimRequest();
        other.setOfferId(2);
        other.setUserId(1001);
        other.setBusinessId(30549251);
        UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "claimIt", "http://tempuri.org", "http://x/api_salon",
                UtilMethods.INSTANCE.createJSONString(other));
        second.findViewById(R.id.actionButton).performClick();
        assertEquals("You have already claimed this offer.", Flow.dialogMessage());
        // After a refusal the button stays enabled and dismissing the dialog leaves the screen
        // open, unlike the success path, which finishes with a result.
        assertTrue(second.findViewById(R.id.actionButton).isEnabled());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Flow.idle();
        assertFalse(second.isFinishing());
    }

    private static String[][] rows(RewardScreen r) {
        ListView list = (ListView) r.findViewById(R.id.rewardListview);
        // Each position is inflated fresh with a null convertView, so no row here carries state
        // from another position.
        String[][] rows = new String[list.getAdapter().getCount()][];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row without a center background yields null, and Integer.equals(null) is false, so
            // such a row reports false as not reached.
            Integer mark = row.findViewById(R.id.center).getBackground() == null ? null
                    : shadowOf(row.findViewById(R.id.center).getBackground()).getCreatedFromResId();
            rows[i] = new String[] {((TextView) row.findViewById(R.id.rewardheading)).getText().toString(),
                    ((TextView) row.findViewById(R.id.rewardDescription)).getText().toString(),
                    String.valueOf(Integer.valueOf(R.drawable.levelreached).equals(mark))};
        }
        return rows;
    }

    @Test
    public void rewardsListTheStagesInOrderWithTheReachedOneMarked() throws Exception {
        Dashboard d = dashboard();
        // Opening rewards from the Dashboard uses the loyalty data the Dashboard holds for this
        // user, unlike rewards(), which supplies its own extra.
        d.findViewById(R.id.rewardHeadingLayout).performClick();
        RewardScreen r = Flow.next(d, RewardScreen.class);
        // two visits on record and one completed order: the 3-visit stage is reached
        assertEquals("[[3rd Visit, 10% off on your 3rd visit, true], [5th Visit, Free hair spa on your 5th visit, false], "
                + "[10th Visit, 25% off on your 10th visit, false]]", Arrays.deepToString(rows(r)));
    }

    private static RewardScreen rewards(String loyalty) {
        // The loyalty JSON is passed as a string in the rewards extra, and setup() runs the
        // activity through resume, so the list is filled when this returns.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RewardScreen.class).putExtra("rewards", loyalty);
        return Robolectric.buildActivity(RewardScreen.class, i).setup().get();
    }

    @Test
    public void stagesSortByTheirThresholdWithHeadingsPerProgrammeAndNoStagesShowsTheDialog() throws Exception {
        // Stages arrive out of order (200, 50, 100). Their amounts sort differently as text than
        // as numbers: as strings, 1000 and 1500.5 would precede 999. The expected rows run 999,
        // 1000, 1500.5, so the comparison is numeric.
        String stages = "[{'stage_points':'200','stage_amount':'1500.5','stage_status':'COUNTING','stage_description':'c'},"
                + "{'stage_points':'50','stage_amount':'999','stage_status':'RECIEVED','stage_description':'a'},"
                + "{'stage_points':'100','stage_amount':'1000','stage_status':'COUNTING','stage_description':'b'}]";
        // POINT sorts by stage_points and prefixes Pts., while AMOUNT sorts by stage_amount and
        // prefixes Rs.; only the RECIEVED stage is marked reached.
        String[][] points = rows(rewards("{'loyalty_type':'POINT','stages':" + stages + "}"));
        assertEquals("[[Pts. 50, a, true], [Pts. 100, b, false], [Pts. 200, c, false]]",
                Arrays.deepToString(points));
        String[][] amount = rows(rewards("{'loyalty_type':'AMOUNT','stages':" + stages + "}"));
        assertEquals("[[Rs. 999, a, true], [Rs. 1000, b, false], [Rs. 1500.5, c, false]]",
                Arrays.deepToString(amount));

        // An empty stages array produces the no-reward dialog instead of a list.
        rewards("{'loyalty_type':'VISIT','stages':[]}");
        assertEquals("No Reward available for you", Flow.dialogMessage());
    }

    @Test
    public void aTypeSentWithSpacesSortsByItsOwnThreshold() {
        // The type ' VISIT ' with surrounding spaces still selects the visit rule: stages 10 and 3
        // sort to 3 then 10, with ordinal headings 3rd and 10th.
        assertEquals("[[3rd Visit, a, true], [10th Visit, b, false]]", Arrays.deepToString(rows(rewards(
                "{'loyalty_type':' VISIT ','stages':[{'stage_visit':'10','stage_status':'COUNTING','stage_description':'b'},"
                + "{'stage_visit':'3','stage_status':'RECIEVED','stage_description':'a'}]}"))));
    }

    @Test
    public void aRecycledRowShowsItsOwnNodeAndConnectors() {
        ListView list = (ListView) rewards("{'loyalty_type':'POINT','stages':[{'stage_points':'50','stage_status':'RECIEVED'},"
                + "{'stage_points':'100','stage_status':'COUNTING'},{'stage_points':'200','stage_status':'COUNTING'}]}")
                .findViewById(R.id.rewardListview);
        // Passing position 0's view as convertView reuses a row drawn as reached and as the first
        // node; the middle row must reset its marker and show its top connector.
        View middle = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertNotEquals(R.drawable.levelreached, shadowOf(middle.findViewById(R.id.center).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, middle.findViewById(R.id.leftViewContainerTop).getVisibility());
        // Recycling the last row's view, which had no neighbour below, must still give position 1
        // a visible bottom connector.
        middle = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
        assertEquals(View.VISIBLE, middle.findViewById(R.id.leftViewContainerBottom).getVisibility());
    }
}
