/*
 * Shows one offer, passed in as JSON through the launching intent, and lets the user claim it.
 * onCreate parses that JSON into an OfferResponse, fills in the heading, description and banner,
 * and makes the action button clickable only when the offer's claimed flag is null or "no". A tap
 * runs processClaimIt, which builds a ClaimRequest from the offer and the saved customer details
 * and sends it through UtilMethods.soapConnection in the background. On success the task greys out
 * the button and sets flagClaimed, and showDialog reports the outcome. Closing the success message
 * finishes the screen, returning result code 3 with the offer id when the claim just succeeded
 * here.
 */
package com.eltedex.skinalive.Offer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.Offer.dto.ClaimRequest;
import com.eltedex.skinalive.Offer.dto.ClaimResponse;
import com.eltedex.skinalive.Offer.dto.OfferResponse;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class OfferScreen extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar_main;
    /**
     * Filled in onCreate from the default display and used only to size the banner.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    int screenWidth, screenHeight, notificationCount;
    boolean checkThread = false;

    ImageView timelineImage;
    TextView offerHeading, offerDescription, actionButton;
    OfferResponse offerResponse;
    String response, categoryImage, categoryName;
    /**
     * Set to true only after a successful claim response; showDialog reads it to decide whether to
     * hand the offer id back to the caller.
     */
    boolean flagClaimed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_detail_activity);

        // getExtras() is dereferenced without a check, so this screen needs its launching intent
        // to carry extras, and "offerDetail" must be JSON that Gson can map to OfferResponse; a
        // missing "notificationCount" reads as 0.
        response = getIntent().getExtras().getString("offerDetail");
        categoryImage = getIntent().getExtras().getString("categoryImage");
        categoryName = getIntent().getExtras().getString("categoryName");
        notificationCount =  getIntent().getExtras().getInt("notificationCount");
        Log.e("Offer", "Offer = " + response);

        toolbar_main = (Toolbar) findViewById(R.id.toolbar_main);

        toolbar_main.setTitle("Offer Detail");
        setSupportActionBar(toolbar_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar_main.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        timelineImage = (ImageView) findViewById(R.id.timelineImage);

        // The banner spans the full width and a quarter of the screen height, e.g. a 1920 px tall
        // display gives a 480 px banner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 4);
        timelineImage.setLayoutParams(layoutParams);

        Gson gson = new Gson();
        // The parsed offer is used unchecked below, so the JSON must contain an offer object.
        offerResponse = gson.fromJson(response, OfferResponse.class);

        offerHeading = (TextView) findViewById(R.id.offerHeading);
        offerHeading.setText(offerResponse.getOffer().getOfferTitle());

        offerDescription = (TextView) findViewById(R.id.offerDescription);
        offerDescription.setText(offerResponse.getOffer().getOfferDesc());

        actionButton = (TextView) findViewById(R.id.actionButton);

        // A flag equal to "no" in any letter case, or no flag at all, leaves the button clickable;
        // any other value, such as "yes", shows the disabled grey style with no click listener.
        if (offerResponse.getOffer().getIsClaimed() != null && offerResponse.getOffer().getIsClaimed().equalsIgnoreCase("no"))
        {
            actionButton.setTextColor(getResources().getColor(R.color.white));
            actionButton.setBackgroundResource(R.drawable.actionbutton_backgroundgreen);
            actionButton.setOnClickListener(this);
        }
        else if (offerResponse.getOffer().getIsClaimed() == null)
        {
            actionButton.setTextColor(getResources().getColor(R.color.white));
            actionButton.setBackgroundResource(R.drawable.actionbutton_backgroundgreen);
            actionButton.setOnClickListener(this);
        }
        else
        {
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(R.color.graytextcolor));
            actionButton.setBackgroundResource(R.drawable.actionbutton_background);
        }

        // Banner source in order of preference: the offer's own image name (trimmed), then a
        // default category banner built from categoryName and categoryImage (e.g. "Spa" and "3"
        // give .../Spa/3/1.jpg), then the local placeholder alone.
        if (offerResponse.getOffer().getOfferImage() != null && offerResponse.getOffer().getOfferImage().length() > 0)
            Picasso.with(OfferScreen.this).load("https://s3-ap-southeast-1.amazonaws.com/s3fileslive/public/coupons/" + offerResponse.getOffer().getOfferImage().trim()).placeholder(R.drawable.loadingbanner).into(timelineImage);

        else if (categoryImage != null && categoryName != null)
            Picasso.with(OfferScreen.this).load("https://vendor.example/businesses/images/default_banner/" + categoryName + "/" + categoryImage + "/1.jpg").placeholder(R.drawable.loadingbanner).into(timelineImage);

        else
            timelineImage.setImageResource(R.drawable.loadingbanner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The bell item gets a custom action view with a count badge; its clicks go to the
        // listener set below, which opens NotificationActivity.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        MenuItem item = menu.findItem(R.id.bell);
        MenuItemCompat.setActionView(item, R.layout.notification_menu_item);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(item);

        TextView tv = (TextView) notifCount.findViewById(R.id.count);

        // The count is written from an int and parsed back, so the text is always numeric; a count
        // of 0 hides the badge.
        tv.setText(""+notificationCount);

        if (Integer.parseInt(tv.getText().toString().trim()) == 0)
        {
            tv.setVisibility(View.GONE);
        }

        menu.findItem(R.id.bell).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(OfferScreen.this, NotificationActivity.class);
                startActivity(i);

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Settings is consumed with no action, user opens Profile, and the bell branch only logs.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.user) {

            Log.e("user", "user clicked");
            startActivity(new Intent(OfferScreen.this, Profile.class));
            return true;

        } else if (id == R.id.bell) {

            Log.e("bell", "bell clicked");
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Only actionButton is registered with this listener, and only while the offer is
        // unclaimed; the task's non-cancelable progress dialog blocks further taps while a claim
        // is in flight.
        if (v == actionButton)
        {
            new processClaimIt().execute("");
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The dialog cannot be dismissed except through OK. Only the exact success text, compared
     * ignoring case, closes the screen; any other message just closes the dialog.
     */
    public void showDialog(final String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(OfferScreen.this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (msg.equalsIgnoreCase("Thank you. Please visit the business at your earliest convenience to redeem this offer."))
                {
                    if (flagClaimed)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("offerId", offerResponse.getOffer().getOfferId());

                        // Result code 3 with "offerId" tells the calling screen which offer was
                        // just claimed.
                        setResult(3, intent);
                        finish();
                    }
                    else
                    {
                        finish();
                    }
                }

            }
        });
        builder.show();
    }

    /**
     * Sends the claim off the UI thread; the String argument passed to execute is ignored, and
     * this response field shadows the activity's offer JSON.
     */
    private class processClaimIt extends AsyncTask<String, Void, Void>
    {
        private ProgressDialog Dialog = new ProgressDialog(OfferScreen.this);
        private String response;

        @Override
        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ClaimRequest request = new ClaimRequest();

            // Offer id and type come from the parsed offer, while the association flag and
            // business id are fixed values.
            request.setOfferId(offerResponse.getOffer().getOfferId());
            request.setOfferType(offerResponse.getOffer().getOfferType());
            request.setIsAssociated("yes");

            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("EltedexConsumerAppPrefs"
                    ,Context.MODE_PRIVATE);

            // A missing number stays null, a missing customer id becomes 0, and a missing or empty
            // name is sent as an empty string.
            String custNumber = sharedPreferences.getString("number", null);
            String custName = sharedPreferences.getString("custName", null);
            int custId = sharedPreferences.getInt("custId", 0);
            request.setBusinessId(30549251);
            request.setUserId(custId);
            if (custName != null && custName.length() > 0) {
                request.setUserName(custName);
            } else {
                request.setUserName("");
            }
            request.setUserNumber(custNumber);

            // Calls the "claimIt" operation with the request serialized to JSON; the returned
            // string is either the service reply or the no-network message checked in
            // onPostExecute.
            response = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/",
                    "claimIt",
                    "http://tempuri.org",
                    "https://app.vendor.example/api_salon",
                    UtilMethods.INSTANCE.createJSONString(request));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed first so the result dialog is not hidden behind it.
            Dialog.dismiss();

            // Any reply other than the exact no-network text is treated as ClaimResponse JSON, and
            // a status of "success" in any case counts as claimed.
            if (!response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again."))
            {
                Gson gson = new Gson();
                ClaimResponse claimResponse = gson.fromJson(response, ClaimResponse.class);

                if (claimResponse.getStatus().equalsIgnoreCase("success"))
                {
                    // Applies the same disabled style as an already-claimed offer, so the offer
                    // cannot be claimed twice from this screen.
                    actionButton.setEnabled(false);
                    actionButton.setTextColor(getResources().getColor(R.color.graytextcolor));
                    actionButton.setBackgroundResource(R.drawable.actionbutton_background);

                    flagClaimed = true;

                    showDialog("Thank you. Please visit the business at your earliest convenience to redeem this offer.");
                }
                else
                {
                    // Failures show the server's own message, which leaves the screen open with
                    // the button still active for another try.
                    showDialog(claimResponse.getMessage());
                }
            }
            else
            {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            }
        }
    }
}
