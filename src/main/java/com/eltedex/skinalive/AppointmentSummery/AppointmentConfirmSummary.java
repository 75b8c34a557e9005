/*
 * Shows a summary of an appointment that arrives as a JSON "slotRequest" extra, and lets the user
 * add a comment, pick a loyalty stage, offer or membership, or validate a coupon code before
 * submitting the booking. Three AsyncTasks do the network work: processGetOffers fetches rewards
 * and opens SelectOffer, processCheckCoupon validates a code, and processBookAppointment sends the
 * booking. They share state through the activity fields couponApplied, rewardSelStr,
 * rewardSelected and checkThread. Results from SelectOffer arrive in onActivityResult and are read
 * later by the booking task, so a selection only counts if it is made before booking starts.
 */
package com.eltedex.skinalive.AppointmentSummery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.AppointmentSummery.dto.CheckCoupon;
import com.eltedex.skinalive.AppointmentSummery.dto.CouponResponse;
import com.eltedex.skinalive.AppointmentSummery.dto.Membership;
import com.eltedex.skinalive.AppointmentSummery.dto.OfferResponseAppointment;
import com.eltedex.skinalive.AppointmentSummery.dto.RequestOffers;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.Login.dto.LoyaltyStages;
import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.OrderStatusSMS;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.Reward.dto.RewardArray;
import com.eltedex.skinalive.Reward.dto.RewardResponse;
import com.eltedex.skinalive.common.AppConstant;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Offers;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.dto.BookAppointmentRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable view registers this activity as its listener, and onClick tells them apart by
 * comparing the clicked view with the stored fields.
 */
public class AppointmentConfirmSummary extends AppCompatActivity implements
        OnClickListener {
    private Toolbar toolbar_main;
    /**
     * Set true in each task's onPreExecute and back to false at the end of its onPostExecute.
     */
    boolean checkThread = false;
    TextView servicename, date, time, confirmButton;
    BookAppointmentRequest appointmentsRequest;
    RelativeLayout cancel_layout, change_layout;
    LoginResponse loginresponse;
    /**
     * Tracks the coupon checkbox state and decides whether the extra_coupon row is shown.
     */
    boolean couponsCheck;
    int notification;
    EditText et_comment;
    TextInputLayout comment;
    TextView coupons_dropdown;
    LinearLayout extra_coupon;
    /**
     * A value of -1 means nothing is chosen. Otherwise it holds the offer id or the stage id of
     * the chosen reward, and it is passed to SelectOffer as "selected".
     */
    int rewardSelected = -1;
    ImageView coupon_check;
    EditText edittext_copons;
    TextView apply_coupons;
    ArrayList<RewardArray> lStages;
    /**
     * Raw JSON of the chosen RewardArray, kept as a string so the booking task can parse it into
     * excl_offer.
     */
    String rewardSelStr;
    /**
     * Stays null until the server accepts a code. It is reset before every check, so a rejected
     * code leaves nothing applied.
     */
    String couponApplied = null;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointmentsummery);

        toolbar_main = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar_main.setTitle("");

        setSupportActionBar(toolbar_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar_main.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        comment = (TextInputLayout) findViewById(R.id.comment);
        comment.setHint("Comment (Optional)");
        SharedPreferences mysharedpreferences = getSharedPreferences(
                "EltedexConsumerAppPrefs",
                Context.MODE_PRIVATE);
        // With no stored "login_response", getString returns null and Gson returns null, so
        // loginresponse is null in that case.
        String login_response = mysharedpreferences.getString("login_response", null);
        Gson gson = new Gson();
        loginresponse = gson.fromJson(login_response, LoginResponse.class);

        coupons_dropdown = (TextView) findViewById(R.id.coupons_dropdown);
        coupon_check = (ImageView) findViewById(R.id.coupon_check);
        extra_coupon = (LinearLayout) findViewById(R.id.extra_coupon);
        edittext_copons = (EditText) findViewById(R.id.edittext_copons);
        apply_coupons = (TextView) findViewById(R.id.apply_coupons);
        coupons_dropdown.setOnClickListener(this);
        coupon_check.setOnClickListener(this);
        apply_coupons.setOnClickListener(this);

        et_comment = (EditText) findViewById(R.id.et_comment);
        Bundle extras = getIntent().getExtras();
        // Assumes the intent has extras. A missing "notification" key yields 0, which hides the
        // badge in onCreateOptionsMenu.
        notification = extras.getInt("notification");

        servicename = (TextView) findViewById(R.id.servicename);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
        cancel_layout.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.confirmButton);
        confirmButton.setText("Confirm");
        change_layout = (RelativeLayout) findViewById(R.id.change_layout);
        change_layout.setOnClickListener(this);
        // Parsed once here for display and coupon or offer lookups; the booking task parses the
        // same extra again for its own copy.
        appointmentsRequest = new Gson().fromJson(
                getIntent().getExtras().getString(
                        "slotRequest"), BookAppointmentRequest.class);
        // Joins products as "quantity name". For example, [2 Facial, 1 Haircut] becomes "2 Facial,
        // 1 Haircut"; the comma is only added once the string holds non-blank text.
        String lServicesList = "";
        for (ServiceListResponse lServices : appointmentsRequest.getProducts()) {
            if ( lServicesList.trim().length() > 0 )
                lServicesList = lServicesList + ", "+lServices.getQuantity()+" "+lServices.getServicename();
            else
                lServicesList = lServicesList + lServices.getQuantity()+" "+lServices.getServicename();
        }
        servicename.setText(lServicesList);

        // Date and time are shown exactly as the request strings hold them, with no formatting.
        date.setText(appointmentsRequest.getBooking_data().getDate());
        time.setText(appointmentsRequest.getBooking_data().getTime());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.bell);

        MenuItemCompat.setActionView(menuItem, R.layout.notification_menu_item);
        // The bell item uses a custom layout, so the count TextView is looked up inside that
        // action view.
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        // check for notification count here
        TextView tv = (TextView) notifCount.findViewById(R.id.count);
        // A count of 0 hides the badge; for example, 3 is shown as "3".
        if (notification == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(notification + "");
        }
        // The click is handled on the action view itself, and it opens NotificationActivity.
        menu.findItem(R.id.bell).getActionView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(AppointmentConfirmSummary.this, NotificationActivity.class);
                startActivity(mainIntent);
            }
        });
        return true;
    }

    /**
     * Shows a one-button dialog that cannot be cancelled and is titled "Confirmation". Closing it
     * only leaves the screen when msg equals the booking success text, ignoring case; every other
     * message keeps the user here.
     */
    public void showDialog(final String msg) {

        // Both fonts are loaded from assets again on each call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // The local is named Dialog, so inside this method that name means the variable and not
        // the class.
        final Dialog Dialog = new Dialog(this);
        Dialog.setContentView(R.layout.oneactiondialog);
        Dialog.setCancelable(false);
        Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        RelativeLayout submitlayout = (RelativeLayout) Dialog.findViewById(R.id.submitlayout);
        TextView title = (TextView) Dialog.findViewById(R.id.title);
        title.setText("Confirmation");
        title.setTypeface(tf);
        TextView message = (TextView) Dialog.findViewById(R.id.message);
        message.setText(msg);
        message.setTypeface(tf1);
        TextView positive = (TextView) Dialog.findViewById(R.id.positive);
        positive.setText("OK");
        positive.setTypeface(tf1);

        submitlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.dismiss();
                // Leave the screen only after a successful booking
                if ( msg.equalsIgnoreCase("Your appointment has been created. You will be notified with the confirmation shortly.") ) {
                    // Result 2 tells the caller that a booking was created.
                    setResult(2);
                    finish();
                }
            }
        });
        Dialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.user) {

            Intent mainIntent = new Intent(AppointmentConfirmSummary.this, Profile.class);
            startActivity(mainIntent);
            return true;
        } else if (id == R.id.bell) {
            Log.e("bell", "bell clicked");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 16 and 18 are handled the same way. The selection is parsed and the stage id wins
        // if both ids are set; for example, offer_id 5 with stage_id 0 gives 5, offer_id 5 with
        // stage_id 7 gives 7, and both 0 keeps the previous rewardSelected.
        if (resultCode == 16) {
            rewardSelStr = data.getExtras().getString("selected");
            RewardArray rewardArr = new Gson().fromJson(rewardSelStr,
                    RewardArray.class);
            if (rewardArr.getOffer_id() != 0)
                rewardSelected = rewardArr.getOffer_id();
            if (rewardArr.getStage_id() != 0)
                rewardSelected = rewardArr.getStage_id();

            coupons_dropdown.setText(rewardArr.getDescription());
        }
        if (resultCode == 18) {
            rewardSelStr = data.getExtras().getString("selected");
            RewardArray rewardArr = new Gson().fromJson(rewardSelStr,
                    RewardArray.class);
            if (rewardArr.getOffer_id() != 0)
                rewardSelected = rewardArr.getOffer_id();
            if (rewardArr.getStage_id() != 0)
                rewardSelected = rewardArr.getStage_id();

            coupons_dropdown.setText(rewardArr.getDescription());
        }
        // Code 17 clears the selection. With empty dropdown text and a null rewardSelStr, the
        // booking task then sends no excl_offer.
        if (resultCode == 17) {
            rewardSelStr = null;
            rewardSelected = -1;
            coupons_dropdown.setText("");
        }
    }

    @Override
    public void onClick(View view) {

        // Tapping cancel_layout starts the booking. It passes the raw "slotRequest" string, and
        // the task parses that string itself.
        if (view == cancel_layout) {
            // Updating PostData in servers
            new processBookAppointment().execute(getIntent().getExtras().getString("slotRequest"));

        }
        // Hiding the coupon row does not clear couponApplied, so a code that was accepted earlier
        // is still sent with the booking.
        if (view == coupon_check) {
            if (couponsCheck) {
                couponsCheck = false;
                extra_coupon.setVisibility(View.GONE);
                coupon_check.setImageResource(R.drawable.uncheckbox);
            } else {
                couponsCheck = true;
                coupon_check.setImageResource(R.drawable.checkbox);
                extra_coupon.setVisibility(View.VISIBLE);
            }
        }
        if (view == coupons_dropdown) {
            // getOffers
            new processGetOffers().execute("");
        }
        // Result 4 returns to the caller without any network call.
        if (view == change_layout) {
            setResult(4);
            finish();
        }
        if (view == apply_coupons) {
            // check the entered coupon code
            if (edittext_copons.getText().toString().trim().length() > 0) {
                couponApplied = null;
                new processCheckCoupon().execute("");
            }
        }
    }

    /**
     * Validates the typed coupon for this customer's phone number. It sets couponApplied only when
     * the server does not report "failure".
     */
    private class processCheckCoupon extends AsyncTask<String, Void, Void> {

        /**
         * The progress dialog is created along with the task, so each execute gets its own dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(AppointmentConfirmSummary.this);
        String response = "";

        @Override
        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // The request carries a fixed business id, the customer's telephone from the parsed
            // slot request, and the trimmed code.
            CheckCoupon checkCoupons = new CheckCoupon();
            checkCoupons.setBusinessId(30549251);
            checkCoupons.setCustomerNumber(appointmentsRequest.getCustomer()
                    .getTelephone());
            checkCoupons.setCouponCode(edittext_copons.getText().toString().trim());

            // soapConnection returns either the network error text or a JSON body, and
            // onPostExecute checks for that text first.
            response = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/",
                    "checkCoupon", "http://tempuri.org",
                    "http://app.bookingservice.example/api_salon",
                    UtilMethods.INSTANCE.createJSONString(checkCoupons));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();

            if (response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                // A connection failure is reported to the user as a coupon message.
                showDialog("Please check the coupon code and try again");
            } else {
                CouponResponse couponResponse = new Gson().fromJson(response,
                        CouponResponse.class);

                if (couponResponse.getStatus().equalsIgnoreCase("failure")) {
                    showDialog(couponResponse.getMessage());
                } else {
                    // The code is read from the field again at this point, so what is stored is
                    // the field's current text, not the text that was sent.
                    couponApplied = edittext_copons.getText().toString().trim();
                }

            }
            checkThread = false;
        }

    }

    /**
     * Fetches the customer's loyalty stages, offers and memberships and merges them into one
     * RewardArray list for SelectOffer.
     */
    private class processGetOffers extends AsyncTask<String, Void, Void> {

        private ProgressDialog Dialog = new ProgressDialog(AppointmentConfirmSummary.this);
        String response = "";

        @Override
        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // Same business id and customer telephone as the coupon check.
            RequestOffers requestOffers = new RequestOffers();
            requestOffers.setBusinessId(30549251);
            requestOffers.setCustomer_number(appointmentsRequest.getCustomer()
                    .getTelephone());

            response = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/",
                    "getCustomerOffers", "http://tempuri.org",
                    "http://app.bookingservice.example/api_salon",
                    UtilMethods.INSTANCE.createJSONString(requestOffers));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();

            if (response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            } else {
                OfferResponseAppointment offerResponse = new Gson().fromJson(response,
                        OfferResponseAppointment.class);
                if (offerResponse.getStatus().equalsIgnoreCase("failure")) {
                    showDialog(offerResponse.getMessage());
                } else {
                    // A new list is built on every fetch, replacing the result of any earlier tap.
                    lStages = new ArrayList<RewardArray>();
                    if (offerResponse.getLoyalty() != null) {
                        if (offerResponse.getLoyalty().getStages() != null) {
                            for (LoyaltyStages vo : offerResponse.getLoyalty()
                                    .getStages()) {
                                // Only stages whose status matches "RECIEVED", spelled as in the
                                // response and ignoring case, are offered. Each one copies the
                                // loyalty type and id from the parent loyalty object.
                                if (vo.getStage_status().equalsIgnoreCase(
                                        "RECIEVED")) {
                                    RewardArray rewardArr = new RewardArray();
                                    rewardArr.setType("loyalty");
                                    rewardArr.setDescription(vo.getStage_description());
                                    rewardArr.setLoyalty_type(offerResponse.getLoyalty().getLoyalty_type());
                                    rewardArr.setLoyalty_id(offerResponse.getLoyalty().getLoyalty_id());
                                    rewardArr.setStage_id(vo.getStage_id());
                                    lStages.add(rewardArr);
                                }
                            }
                        }
                    }
                    if (offerResponse.getOffers() != null
                            && offerResponse.getOffers().size() > 0) {
                        for (Offers vo : offerResponse.getOffers()) {
                            // Only offers whose isClaimed value is "no" are added, tagged "offer"
                            // with their id and type.
                            if (vo.getIsClaimed().equalsIgnoreCase("no")) {
                                RewardArray rewardArr = new RewardArray();
                                rewardArr.setType("offer");
                                rewardArr.setDescription(vo.getOfferDesc());
                                rewardArr.setOffer_id(vo.getOfferId());
                                rewardArr.setOffer_type(vo.getOfferType());
                                lStages.add(rewardArr);
                            }
                        }
                    }
                    if (offerResponse.getMembership() != null) {
                        // Every membership is added without a filter, carrying its ids, services,
                        // amount and name.
                        for (Membership vo : offerResponse.getMembership()) {
                            RewardArray rewardArr = new RewardArray();
                            rewardArr.setType("membership");
                            rewardArr.setDescription(vo.getName());
                            rewardArr.setMem_id(vo.getMem_id());
                            rewardArr.setMxc_id(vo.getMxc_id());
                            rewardArr.setServices(vo.getServices());
                            rewardArr.setAmount(vo.getAmount());
                            rewardArr.setName(vo.getName());
                            lStages.add(rewardArr);
                        }
                    }
                    // For example, one received stage, two offers with one of them claimed, and no
                    // memberships give two entries, so SelectOffer opens; an empty list shows "No
                    // offers available" instead.
                    if (lStages.size() > 0) {
                        RewardResponse rewards = new RewardResponse();
                        rewards.setRewardArray(lStages);
                        Intent i = new Intent(AppointmentConfirmSummary.this,
                                SelectOffer.class);
                        i.putExtra("rewards", new Gson().toJson(rewards));
                        i.putExtra("selected", rewardSelected);
                        // Request code 16 is used here, and onActivityResult reacts to the result
                        // codes 16, 17 and 18 that come back.
                        startActivityForResult(i, 16);
                    } else {
                        showDialog("No offers available");
                    }
                }

            }
            checkThread = false;

        }

    }


    /**
     * Submits the booking. When a "type" extra is present, the referenced order is first updated,
     * and the POST only happens if that update reports success.
     */
    private class processBookAppointment extends AsyncTask<String, Void, Void> {

        private ProgressDialog Dialog = new ProgressDialog(AppointmentConfirmSummary.this);


        BookAppointmentRequest slotRequest;
        /**
         * Any failure in the order update sets this false, which skips the POST and leads straight
         * to the error dialog.
         */
        boolean allGood = true;
        String responseStr;

        @Override
        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // The request is parsed again from the intent string rather than taken from
            // appointmentsRequest. Comment, coupon and offer are therefore written onto a fresh
            // copy on every tap; an accepted code replaces the coupon a changed order brings.
            slotRequest = new Gson().fromJson(arg0[0], BookAppointmentRequest.class);
            slotRequest.setComment(et_comment.getText().toString().trim());
            if (couponApplied != null)
                slotRequest.setCoupon(couponApplied);
            // The offer is only attached when the dropdown shows text and a selection string
            // exists.
            if (coupons_dropdown.getText().toString().trim().length() > 0
                    && rewardSelStr != null) {
                slotRequest.setExcl_offer(new Gson().fromJson(rewardSelStr, RewardArray.class));
            }

            if (getIntent().getExtras().getString("type") != null) {
                // Mark the referenced order with status 8 before booking
                String responseOfWebServices = UtilMethods.INSTANCE.sslOpenPut(AppointmentConfirmSummary.this,
                        "order_admin/orders",
                        "&id=" + getIntent().getExtras().getString("type"),
                        "{\"status\" : \"8\"}");
                // A network failure, a JSON body without success true, or unparsable JSON all set
                // allGood to false.
                if (!responseOfWebServices.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                    try {

                        JSONObject jObject = new JSONObject(
                                responseOfWebServices);
                        boolean success = jObject.getBoolean("success");
                        if (success) {
                            // On success the booking is linked to that order id through order_ref.
                            slotRequest.setOrder_ref(getIntent().getExtras()
                                    .getString("type"));
                        } else {
                            allGood = false;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        allGood = false;
                    }

                } else {
                    allGood = false;

                }

            } else {
                // Without "type", order_ref is sent as an empty string.
                slotRequest.setOrder_ref("");
            }

            if (allGood) {
                // The whole request, with its comment, coupon, offer and order_ref, is posted as
                // JSON; responseStr stays null if this line is skipped.
                responseStr = UtilMethods.INSTANCE.sslOpenPost(AppointmentConfirmSummary.this,
                        "order_admin/orderv2",
                        new Gson().toJson(slotRequest));

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();

            // The user sees the same network message for a failed update, a failed POST, a success
            // flag of false and unparsable JSON.
            if (allGood) {

                try {
                    JSONObject jObject = new JSONObject(
                            responseStr);
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // The success dialog is shown first, and its OK button later finishes the
                        // screen with result 2.
                        showDialog("Your appointment has been created. You will be notified with the confirmation shortly.");
                        JSONObject data = jObject.getJSONObject("data");
                        // The new order id is read from data.id as a string and parsed to int.
                        // OrderStatusSMS gets status 8 for an order from the "type" path and 1 for
                        // a new booking.
                        if ( getIntent().getExtras().getString("type") != null )
                            new OrderStatusSMS(AppointmentConfirmSummary.this, 8, Integer.parseInt(data.getString("id")));
                        else
                            new OrderStatusSMS(AppointmentConfirmSummary.this, 1, Integer.parseInt(data.getString("id")));
                    } else {
                        showDialog("Unable to access the Internet. Please check your network connection and try again.");
                    }

                } catch (JSONException e) {

                    showDialog("Unable to access the Internet. Please check your network connection and try again.");
                }
            } else {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            }
            checkThread = false;
        }

    }
}
