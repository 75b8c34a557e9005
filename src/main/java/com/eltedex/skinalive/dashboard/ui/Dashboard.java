/*
 * Builds a signed-in customer's home screen from the login JSON passed in the launching intent:
 * header images sized from the screen height, today's opening hours, a loyalty progress line,
 * offer cards and the customer's appointments. onCreate parses that JSON into dashboardResponse
 * and settles on an active location, which is kept as JSON under "location" in the
 * "EltedexConsumerAppPrefs" preferences and read back by the dialing code and the appointment
 * fetch. The processGetAppointments task fetches appointments, sorts them into jobList and calls
 * displayAppointment; the location dialog and results returned from child screens rerun it. The
 * processAppointmentList task loads the product list before SelectMenu opens, and the "type" extra
 * can jump straight to rewards or an offer once setup is done.
 */
package com.eltedex.skinalive.dashboard.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.AppointmentSummery.AppointmentSummery;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.Login.dto.LoyaltyStages;
import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.Offer.dto.OfferResponse;
import com.eltedex.skinalive.Offer.ui.OfferScreen;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.Reward.ui.RewardScreen;
import com.eltedex.skinalive.common.AppConstant;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.common.bg.GetTaxDetails;
import com.eltedex.skinalive.dashboard.dto.AppointmentListResponse;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.dashboard.dto.Location;
import com.eltedex.skinalive.dashboard.dto.Offers;
import com.eltedex.skinalive.dashboard.dto.TempLocation;
import com.eltedex.skinalive.dashboard.dto.Totals;
import com.eltedex.skinalive.notificationScreen.dto.PushRegistrationProcess;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.ui.DaysString;
import com.eltedex.skinalive.selectmenu.ui.SelectMenu;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves the location label, the "view all services" text, the add-appointment
 * row and the reward heading, comparing the tapped view against each field.
 */
public class Dashboard extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar_main;
    /**
     * Filled in onCreate before any layout sizing; only the height is used to size the timeline,
     * banner and offer images.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    int screenWidth, screenHeight;
    RelativeLayout circleBanner;
    /**
     * Set to true in each task's onPreExecute; processGetAppointments sets it back to false when
     * it finishes.
     */
    boolean checkThread = false;
    LinearLayout listView, offerList;
    ImageView timeline, banner;
    TextView selectlocation, noAppointment, timing, rewardDescription, viewAllServices, noOffers;
    /**
     * Parsed once in onCreate from the "response" extra and read by almost every method
     * afterwards, so it must be set before the menu or any task runs.
     */
    LoginResponse dashboardResponse;
    /**
     * Holds the fetched appointments, newest first; null when a fetch fails or returns none.
     * Appointment row view ids are indexes into this list, so it must not be reordered between
     * drawing and a tap.
     */
    ArrayList<Appointments> jobList;
    /**
     * The same list object the login response holds. Offer row ids are 1000 plus the index into
     * it, and claimed flags set in onActivityResult change these objects in place.
     */
    ArrayList<Offers> offers;
    ProgressBar progressLogo, progressBusiness;
    /**
     * Raw login JSON from the launching intent; it is stored as the login preference and then
     * parsed into dashboardResponse.
     */
    String response;
    /**
     * dialog is reused as the builder for both the location picker and the call confirmation
     * popup.
     */
    AlertDialog.Builder ab, dialog;
    /**
     * Message shown in the call confirmation popup opened from the call menu item.
     */
    private final String callCustomer = "Are you sure you want to make this call?";
    RelativeLayout addAppointmentLayout, rewardHeadingLayout;
    /**
     * Either "view" or "select"; it is set before processAppointmentList runs and passed to
     * SelectMenu as the "view" extra.
     */
    String type;

    // Dials the store number of the selected location on "Yes", dismisses on "No"
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // which is one of the DialogInterface button constants; any other value is ignored.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialogInterface.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    Intent callintent = new Intent(Intent.ACTION_DIAL);
                    // Mode 0 is Context.MODE_PRIVATE; every preference read in this class uses
                    // this same file name.
                    SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
                    Gson gson = new Gson();
                    // The number dialed is the selected location's store number, read back from
                    // preferences, not the business number in the login response.
                    Location location = gson.fromJson(pref.getString("location", null), Location.class);
                    callintent.setData(Uri.parse("tel:" + location.getStore_number()));
                    startActivity(callintent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The location label is looked up inside the toolbar, because it sits in the toolbar's own
        // layout and not directly in the activity layout.
        toolbar_main = (Toolbar) findViewById(R.id.toolbar_main);
        selectlocation = (TextView) toolbar_main.findViewById(R.id.selectlocation);
        selectlocation.setOnClickListener(this);
        // Clears the toolbar title so the label text does not sit beside the toolbar's custom
        // views.
        toolbar_main.setTitle("");
        setSupportActionBar(toolbar_main);

        SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
        // Metrics must be filled here because the layout parameters below are computed from
        // screenHeight.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // ---- Progressbar
        progressBusiness = (ProgressBar) findViewById(R.id.progressBusiness);
        progressLogo = (ProgressBar) findViewById(R.id.progressLogo);

        // The launching intent must carry extras with the login JSON under "response"; everything
        // below depends on it.
        response = getIntent().getExtras().getString("response");

        // The raw JSON is saved before parsing so other screens can read the login data from
        // preferences.
        UtilMethods.INSTANCE.setLoginPreference(this, response);
        dashboardResponse = new Gson().fromJson(response, LoginResponse.class);
        rewardDescription = (TextView) findViewById(R.id.rewardDescription);
        UtilMethods.INSTANCE.setBusinessnumber(this, dashboardResponse.getBusinessNumber());
        timeline = (ImageView) findViewById(R.id.timeline);
        banner = (ImageView) findViewById(R.id.banner);
        noAppointment = (TextView) findViewById(R.id.noAppointment);
        noAppointment.setVisibility(View.GONE);
        viewAllServices = (TextView) findViewById(R.id.viewAllServices);
        viewAllServices.setOnClickListener(this);
        noOffers = (TextView) findViewById(R.id.noOffers);
        noOffers.setVisibility(View.GONE);
        addAppointmentLayout = (RelativeLayout) findViewById(R.id.addAppointmentLayout);
        addAppointmentLayout.setOnClickListener(this);
        rewardHeadingLayout = (RelativeLayout) findViewById(R.id.rewardHeadingLayout);
        rewardHeadingLayout.setOnClickListener(this);
        circleBanner = (RelativeLayout) findViewById(R.id.circleBanner);
        // The timeline image spans the full width and a quarter of the screen height, e.g. a 1920
        // px tall screen gives a 480 px tall header.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (screenHeight / 4));
        timeline.setLayoutParams(params);

        // The logo banner is a square half the timeline's height, centred in its parent; with 1920
        // px that is 240 x 240.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(((screenHeight / 4) / 2), ((screenHeight / 4) / 2));
        int size = (screenHeight / 4) / 2;
        Log.e("Size", "Banne = " + size);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        banner.setLayoutParams(params2);

        // The circle frame is 2 px wider and taller than the banner (242 x 242 in the example),
        // placed above timingSchedualInner and centred horizontally, so it shows a thin ring
        // around the logo.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(params2.width + 2, params2.width + 2);
        params3.addRule(RelativeLayout.ABOVE, R.id.timingSchedualInner);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleBanner.setLayoutParams(params3);

        // Header source order: the business timeline image when its name is not blank, else the
        // category default banner when the category id is non-zero, else whatever image the layout
        // already holds.
        if (dashboardResponse.getTimlineImage() != null && dashboardResponse.getTimlineImage().trim().length() > 0) {
            Log.e("Timelineurl", "https://s3-ap-southeast-1.amazonaws.com/s3fileslive/public/timeline_images/" + dashboardResponse.getTimlineImage().trim());
            Picasso.with(this).load("https://s3-ap-southeast-1.amazonaws.com/s3fileslive/public/timeline_images/" + dashboardResponse.getTimlineImage().trim()).placeholder(R.drawable.loadingbanner).into(timeline);
        } else if (dashboardResponse.getCategoryId() != 0) {
            Picasso.with(this).load("https://cdn.example/businesses/images/default_banner/" + dashboardResponse.getCategoryName() + "/"
                    + dashboardResponse.getCategoryImage() + "/1.jpg").placeholder(R.drawable.loadingbanner).into(timeline);
        }
        // ------ For loading banner
        if (dashboardResponse.getLogo_file() != null && dashboardResponse.getLogo_file().trim().length() != 0) {
            // A non-blank logo file is loaded with the launcher icon as placeholder; otherwise the
            // category default banner is used, with the time drawable as placeholder.
            Picasso.with(this).load("https://s3-ap-southeast-1.amazonaws.com/s3fileslive/public/logo/" + dashboardResponse.getLogo_file()).placeholder(R.drawable.ic_launcher).into(banner);
        } else {
            Picasso.with(this).load("https://cdn.example/businesses/images/default_banner/" + dashboardResponse.getCategoryName() + "/"
                    + dashboardResponse.getCategoryImage() + "/1.jpg").placeholder(R.drawable.time).into(banner);
        }

        // ------ For Timing
        timing = (TextView) findViewById(R.id.timing);
        // ---- Getting current day of the week
        Gson gson = new Gson();
        // The "store_timings" preference must already be set when this screen opens, because days
        // is dereferenced right below with no null check.
        DaysString days = gson.fromJson(pref.getString("store_timings", null), DaysString.class);
        Calendar calendar = Calendar.getInstance();

        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7); weekName turns it
        // into the three-letter name the stored days use.
        int todayNumber = calendar.get(Calendar.DAY_OF_WEEK);

        // ----- Comparing
        String today;
        today = weekName(todayNumber);

        // Stored days are matched case-insensitively and the first match wins, e.g. on a Tuesday
        // an entry with day "tue", start "09:00" and end "18:00" gives "Open Today - 09:00 to
        // 18:00"; a day with no entry stays "Closed Today".
        if (days.getDays() != null && days.getDays().size() > 0) {
            String timingText = "Closed Today";
            for (int i = 0; i < days.getDays().size(); i++) {
                if (today.equalsIgnoreCase(days.getDays().get(i).getDay())) {
                    timingText = "Open Today - " + days.getDays().get(i).getTimeStart() + " to " + days.getDays().get(i).getTimeEnd();
                    break;
                }
            }
            timing.setText(timingText);
        } else {
            // With no days saved every weekday counts as open, and there are no hours to show.
            String timingText = "Closed Today";
            for (int i = 0; i < AppConstant.INSTANCE.WEEK.length; i++) {
                if (today.equalsIgnoreCase(AppConstant.INSTANCE.WEEK[i])) {
                    timingText = "Open Today";
                    break;
                }
            }
            timing.setText(timingText);
        }

        // -------- For Appointments
        listView = (LinearLayout) findViewById(R.id.listview);

        // -------- Offer List
        offerList = (LinearLayout) findViewById(R.id.offerList);

        // Progress text is built only when the login response has a loyalty object with at least
        // one stage; otherwise a fixed no-rewards message is shown.
        if (dashboardResponse.getLoyalty() != null) {
            if (dashboardResponse.getLoyalty().getStages() != null && dashboardResponse.getLoyalty().getStages().size() > 0) {
                setRewardsDesc();
            } else {
                rewardDescription.setText("No Rewards available");
            }
        } else {
            rewardDescription.setText("No Rewards available");
        }
        // jobList is still null in a freshly created activity, so this block runs on every
        // onCreate.
        if (jobList == null || jobList.size() == 0) {

            // Appointments are fetched only once a location is stored, because the task reads the
            // business id from it. With a single location in the response, it is saved first so
            // the task can read it; with several and none stored, the location dialog's choice or
            // its close button starts the fetch.
            if (pref.getString("location", null) != null) {
                new processGetAppointments().execute("");
            } else {
                if (dashboardResponse.getLocation() != null && dashboardResponse.getLocation().size() == 1) {
                    UtilMethods.INSTANCE.setLocationPref(this, new Gson().toJson(dashboardResponse.getLocation().get(0)));
                    new processGetAppointments().execute("");
                }
            }

            // Offers come from the login response itself, so they are drawn whether or not a
            // location exists.
            displayOffers();
        }

        // A stored location only sets the label; with several locations and none stored, the first
        // one whose role_id is 501 becomes the stored default, and the picker still opens so the
        // user can keep it or choose another.
        if (pref.getString("location", null) != null) {
            TempLocation location = gson.fromJson(pref.getString("location", null), TempLocation.class);
            selectlocation.setText(location.getLocation_name());
        } else {
            if (dashboardResponse.getLocation() != null && dashboardResponse.getLocation().size() > 1) {
                for (Location location : dashboardResponse.getLocation()) {
                    if (location.getRole_id() == 501) {
                        UtilMethods.INSTANCE.setLocationPref(this, new Gson().toJson(location));
                        selectlocation.setText(location.getLocation_name());
                        break;
                    }
                }
                openLocationDialog();
            } else {
                // With one location it is stored, and the location selector is hidden because
                // there is nothing to switch. With none, nothing is stored.
                if (dashboardResponse.getLocation() != null && dashboardResponse.getLocation().size() == 1)
                    UtilMethods.INSTANCE.setLocationPref(this, new Gson().toJson(dashboardResponse.getLocation().get(0)));
                selectlocation.setVisibility(View.GONE);
            }
        }

        // --------- For registering push notifications and loading tax details
        if (UtilMethods.INSTANCE.isNetworkAvailable(this)) {
            new PushRegistrationProcess(this);
            new GetTaxDetails(this);
        }

        // A "type" extra of "loyalty" opens the reward screen with the loyalty JSON, "offer" opens
        // the offer screen for the offer JSON in the "offer" extra, and any other or missing type
        // stays on this screen. Both run after the location setup above has started.
        if (getIntent().getExtras().getString("type") != null && getIntent().getExtras().getString("type").equalsIgnoreCase("loyalty")) {
            if (dashboardResponse.getLoyalty() != null) {
                if (dashboardResponse.getLoyalty().getStages() != null && dashboardResponse.getLoyalty().getStages().size() > 0) {
                    Intent addedIntent = new Intent(Dashboard.this, RewardScreen.class);
                    addedIntent.putExtra("notificationCount", dashboardResponse.getNotificationCount());
                    addedIntent.putExtra("rewards", new Gson().toJson(dashboardResponse.getLoyalty()));
                    startActivity(addedIntent);
                } else {
                    showDialog("No rewards available");
                }
            } else {
                showDialog("No rewards available");
            }
        } else if (getIntent().getExtras().getString("type") != null && getIntent().getExtras().getString("type").equalsIgnoreCase("offer")) {
            Intent intent = new Intent(Dashboard.this, OfferScreen.class);
            OfferResponse offerResponse = new OfferResponse();
            offerResponse.setOffer(new Gson().fromJson(getIntent().getExtras().getString("offer"), Offers.class));
            intent.putExtra("categoryImage", dashboardResponse.getCategoryImage());
            intent.putExtra("categoryName", dashboardResponse.getCategoryName());
            intent.putExtra("offerDetail", new Gson().toJson(offerResponse));
            intent.putExtra("notificationCount", dashboardResponse.getNotificationCount());
            // Request code 3; onActivityResult checks the result code that OfferScreen returns,
            // not this request code.
            startActivityForResult(intent, 3);
        }

        // Requested under code 101; onRequestPermissionsResult only forwards the answer, so
        // nothing waits on the grant.
        String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS};
        // Request the permissions that are not granted yet
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 101);
        }
    }

    /**
     * Returns false at the first permission that is not granted; a null context, a null array or
     * an empty array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens a non-cancelable list of the login response's locations. Both the close icon and a row
     * tap start processGetAppointments before dismissing, so the appointment list always reloads
     * for whatever location is stored at that moment.
     */
    private void openLocationDialog() {
        dialog = new AlertDialog.Builder(this);

        LayoutInflater alertDialogInflater = LayoutInflater
                .from(this);

        View dialogView = alertDialogInflater.inflate(R.layout.location_dialog_layout, null, false);
        final ListView locationList = (ListView) dialogView.findViewById(R.id.location_list);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);
        // The adapter shows dashboardResponse.getLocation() in order, so the tapped position
        // indexes straight into that same list below.
        final AlertListAdapter adapter = new AlertListAdapter(this, dashboardResponse.getLocation());
        locationList.setAdapter(adapter);
        locationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        final AlertDialog ad = dialog.show();

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing without a choice keeps the stored location, e.g. the role 501 default
                // saved in onCreate, and still reloads its appointments.
                new processGetAppointments().execute("");
                ad.dismiss();
            }
        });

        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                selectlocation.setText(dashboardResponse.getLocation().get(position).getLocation_name());
                // The stored location is cleared and then replaced, so the task started next reads
                // the newly chosen location from preferences.
                UtilMethods.INSTANCE.setLocationPref(Dashboard.this, null);
                UtilMethods.INSTANCE.setLocationPref(Dashboard.this, new Gson().toJson(dashboardResponse.getLocation().get(position)));
                new processGetAppointments().execute("");
                ad.dismiss();
            }
        });
    }

    /**
     * Returns "Sun" to "Sat" for the Calendar day constants; any other value gives an empty
     * string, which matches no stored day and so shows "Closed Today".
     */
    private String weekName(int day) {
        String name = "";
        switch (day) {
            case Calendar.SUNDAY:
                name = "Sun";
                break;
            case Calendar.MONDAY:
                name = "Mon";
                break;
            case Calendar.TUESDAY:
                name = "Tue";
                break;
            case Calendar.WEDNESDAY:
                name = "Wed";
                break;
            case Calendar.THURSDAY:
                name = "Thu";
                break;
            case Calendar.FRIDAY:
                name = "Fri";
                break;
            case Calendar.SATURDAY:
                name = "Sat";
                break;
        }
        return name;
    }

    /**
     * Sorts the stages ascending by the threshold for the loyalty type (visits, points, or amount
     * for any other type), then writes the customer's progress against the first stage whose
     * status is "counting". E.g. visit stages 5, 10 and 15 with the 10 stage counting and 7
     * customer visits give "7 out of 10 visits completed".
     */
    private void setRewardsDesc() {
        ArrayList<LoyaltyStages> loyaltyList = new ArrayList<>();
        if (dashboardResponse.getLoyalty().getLoyalty_type().equalsIgnoreCase("VISIT")) {
            loyaltyList = sortLoyaltyVisits(dashboardResponse.getLoyalty().getStages());
        } else if (dashboardResponse.getLoyalty().getLoyalty_type().equalsIgnoreCase("POINT")) {
            loyaltyList = sortLoyaltyPoints(dashboardResponse.getLoyalty().getStages());
        } else {
            loyaltyList = sortLoyaltyAmount(dashboardResponse.getLoyalty().getStages());
        }

        // j is the 1-based position of the current stage; it is incremented before the checks, so
        // loyaltyList.get(j - 1) is the current stage itself.
        int j = 0;
        for (LoyaltyStages loyalty : loyaltyList) {
            j++;
            if (dashboardResponse.getLoyalty().getLoyalty_type().equalsIgnoreCase("VISIT")) {
                if (loyalty.getStage_status().equalsIgnoreCase("counting")) {
                    if (j == loyaltyList.size()) {
                        rewardDescription.setText(loyalty.getCustomer_visit() + " out of " + loyalty.getStage_visit() + " visits completed");
                    } else if (j < loyaltyList.size()) {
                        rewardDescription.setText(loyalty.getCustomer_visit() + " out of " + loyaltyList.get((j - 1)).getStage_visit() + " visits completed");
                    }
                    break;
                }
            } else if (dashboardResponse.getLoyalty().getLoyalty_type().equalsIgnoreCase("POINT")) {
                if (loyalty.getStage_status().equalsIgnoreCase("counting")) {
                    if (j == loyaltyList.size()) {
                        rewardDescription.setText(loyalty.getCustomer_points() + " points gained out of " + loyalty.getStage_points());
                    } else if (j < loyaltyList.size()) {
                        rewardDescription.setText(loyalty.getCustomer_points() + " points gained out of " + loyaltyList.get((j - 1)).getStage_points());
                    }
                    break;
                }
            } else {
                if (loyalty.getStage_status().equalsIgnoreCase("counting")) {
                    if (j == loyaltyList.size()) {
                        // The customer amount is parsed as a float and truncated toward zero, e.g.
                        // "1234.75" is shown as 1234.
                        int cust_amount = (int) Float.parseFloat(loyalty.getCustomer_amount());
                        rewardDescription.setText(cust_amount + " worth of sale points, " + "purchased out of " + loyalty.getStage_amount());
                    } else {
                        int cust_amount = (int) Float.parseFloat(loyalty.getCustomer_amount());
                        if (j < loyaltyList.size()) {
                            rewardDescription.setText(cust_amount + " worth of sale points, " + "purchased out of " + loyaltyList.get((j - 1)).getStage_amount());
                        }
                    }
                    break;
                }
            }
        }

        // When no stage is "counting", the loop leaves the text unset; if the view is still blank,
        // the last and highest stage is summarised instead, with the raw amount string and no
        // truncation.
        if (rewardDescription.getText().toString().trim().length() == 0) {
            if (dashboardResponse.getLoyalty().getLoyalty_type().equalsIgnoreCase("VISIT")) {
                rewardDescription.setText(loyaltyList.get(loyaltyList.size() - 1).getCustomer_visit()
                        + " out of " + loyaltyList.get(loyaltyList.size() - 1).getStage_visit() + " visits completed");
            } else if (dashboardResponse.getLoyalty().getLoyalty_type().equalsIgnoreCase("POINT")) {
                rewardDescription.setText(loyaltyList.get(loyaltyList.size() - 1).getCustomer_points()
                        + " points gained out of " + loyaltyList.get(loyaltyList.size() - 1).getStage_points());
            } else {
                rewardDescription.setText(loyaltyList.get(loyaltyList.size() - 1).getCustomer_amount()
                        + " worth of sale points, purchased out of " + loyaltyList.get(loyaltyList.size() - 1).getStage_amount());
            }
        }
    }

    /**
     * Sorts in place and returns the same list, highest getDate_added() first by its compareTo; a
     * comparison that throws, such as on a null date, is logged and counts as equal.
     */
    private ArrayList<Appointments> sortRequests(ArrayList<Appointments> data) {
        Collections.sort(data, new Comparator<Appointments>() {
            @Override
            public int compare(Appointments item, Appointments item2) {

                int result = 0;
                try {
                    result = item2.getDate_added().compareTo(item.getDate_added());
                } catch (Exception e) {
                    Log.e("Exception", "Sort Exception = " + e.toString());
                }
                return result;
            }

        });

        return data;
    }

    /**
     * Sorts the stage list from the login response in place, ascending by stage_visit, so the
     * first stage is the lowest target.
     */
    private ArrayList<LoyaltyStages> sortLoyaltyVisits(ArrayList<LoyaltyStages> data) {
        Collections.sort(data, new Comparator<LoyaltyStages>() {
            @Override
            public int compare(LoyaltyStages item, LoyaltyStages item2) {
                return Integer.valueOf(item.getStage_visit()).compareTo(Integer.valueOf(item2.getStage_visit()));
            }

        });

        return data;
    }

    /**
     * In-place ascending sort by stage_amount, used for any loyalty type other than VISIT and
     * POINT.
     */
    private ArrayList<LoyaltyStages> sortLoyaltyAmount(ArrayList<LoyaltyStages> data) {
        Collections.sort(data, new Comparator<LoyaltyStages>() {
            @Override
            public int compare(LoyaltyStages item, LoyaltyStages item2) {
                return Integer.valueOf(item.getStage_amount()).compareTo(Integer.valueOf(item2.getStage_amount()));
            }

        });

        return data;
    }

    /**
     * In-place ascending sort by stage_points for the POINT loyalty type.
     */
    private ArrayList<LoyaltyStages> sortLoyaltyPoints(ArrayList<LoyaltyStages> data) {
        Collections.sort(data, new Comparator<LoyaltyStages>() {
            @Override
            public int compare(LoyaltyStages item, LoyaltyStages item2) {
                return Integer.valueOf(item.getStage_points()).compareTo(Integer.valueOf(item2.getStage_points()));
            }

        });

        return data;
    }

    /**
     * Adds one inflated card per offer to offerList, each with a quarter-screen-height image, and
     * shows noOffers when the list is null or empty. Cards are only added, never removed, so a
     * second call would duplicate them.
     */
    private void displayOffers() {
        offers = dashboardResponse.getOffers();
        if (offers != null && offers.size() > 0) {
            for (int i = 0; i < offers.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.offerrowlayout, null);
                // The view id carries the offer's index: the click handler subtracts 1000, e.g.
                // the third card has id 1002 and opens offers.get(2).
                rowView.setId(1000 + i);
                TextView offerHeading = ((TextView) rowView.findViewById(R.id.offerHeading));
                TextView offerDescription = ((TextView) rowView.findViewById(R.id.offerDescription));
                ImageView offerImage = ((ImageView) rowView.findViewById(R.id.offerImage));

                RelativeLayout.LayoutParams offerImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (screenHeight / 4));
                offerImage.setLayoutParams(offerImageParams);

                String heading = offers.get(i).getOfferTitle();
                String desc = offers.get(i).getOfferDesc();

                offerHeading.setText(heading);
                offerDescription.setText(desc);

                // Image order: the offer's own image when present, else the category default
                // banner when category id, name and image are all set, else no image is loaded.
                if (offers.get(i).getOfferImage() != null && offers.get(i).getOfferImage().length() > 0) {
                    Picasso.with(this).load("https://s3-ap-southeast-1.amazonaws.com/s3fileslive/public/coupons/" + offers.get(i).getOfferImage().trim()).into(offerImage);
                } else if (dashboardResponse.getCategoryId() != 0 && dashboardResponse.getCategoryName() != null && dashboardResponse.getCategoryImage() != null) {
                    Picasso.with(this).load("https://cdn.example/businesses/images/default_banner/" + dashboardResponse.getCategoryName() + "/"
                            + dashboardResponse.getCategoryImage() + "/1.jpg").placeholder(R.drawable.loadingbanner).into(offerImage);
                }

                offerList.addView(rowView);

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int id = v.getId();
                        int offerPosition = id - 1000;
                        Intent intent = new Intent(Dashboard.this, OfferScreen.class);
                        intent.putExtra("notificationCount", dashboardResponse.getNotificationCount());
                        OfferResponse offerResponse = new OfferResponse();
                        // The offer comes from the offers field, so an offer marked claimed in
                        // onActivityResult is sent with that flag on later taps.
                        offerResponse.setOffer(offers.get(offerPosition));
                        intent.putExtra("categoryImage", dashboardResponse.getCategoryImage());
                        intent.putExtra("categoryName", dashboardResponse.getCategoryName());
                        intent.putExtra("offerDetail", new Gson().toJson(offerResponse));
                        startActivityForResult(intent, 3);
                    }
                });
            }
        } else {
            noOffers.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears listView and builds one row per jobList entry, using the row's index as its view id.
     * Any exception while building a row drops only that row, so later rows keep ids that still
     * match their jobList positions.
     */
    @SuppressLint("SimpleDateFormat")
    private void displayAppointment() {

        if (dashboardResponse != null) {
            listView.removeAllViews();


            if (jobList != null && jobList.size() > 0) {
                View rowView = null;
                noAppointment.setVisibility(View.GONE);
                for (int i = 0; i < jobList.size(); i++) {
                    try {
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                .getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.appointmentrowlayout, null);
                        rowView.setId(i);
                        TextView total = ((TextView) rowView.findViewById(R.id.total));
                        TextView offerApplied = ((TextView) rowView.findViewById(R.id.offerApplied));
                        TextView jobDetail = ((TextView) rowView.findViewById(R.id.jobDetail));
                        TextView date = ((TextView) rowView.findViewById(R.id.date));
                        TextView time = ((TextView) rowView.findViewById(R.id.time));
                        ImageView status = ((ImageView) rowView.findViewById(R.id.status));
                        View dividerView = ((View) rowView.findViewById(R.id.dividerview));
                        TextView disc = ((TextView) rowView.findViewById(R.id.disc));
                        TextView paid = ((TextView) rowView.findViewById(R.id.paid));
                        TextView tax = ((TextView) rowView.findViewById(R.id.tax));
                        // "#.00" always shows two decimals and drops a leading zero, e.g. 1234.5
                        // becomes "1234.50" and 0.5 becomes ".50".
                        DecimalFormat df = new DecimalFormat("#.00");
                        double taxValue = 0.0;
                        // Tax and discount start at zero and keep that text when the totals hold
                        // no matching rows.
                        tax.setText("Tax : " + getResources().getString(R.string.rs) + " 0");
                        disc.setText("Discount : " + getResources().getString(R.string.rs) + " 0");

                        if (jobList.get(i).getTotals() != null) {
                            for (Totals totals : jobList.get(i).getTotals()) {
                                // Titles are matched by substring in this order, so a title such
                                // as "Sub-Total" goes to Bill even though it also contains
                                // "Total". Any title without "Sub", "Total" or "Coupon" is summed
                                // into tax, e.g. two rows of 9.00 show "18.00".
                                if (totals.getTitle().contains("Sub")) {
                                    total.setText("Bill : " + getResources().getString(R.string.rs) + " " + df.format(Double.parseDouble(totals.getValue())));
                                } else if (totals.getTitle().contains("Total")) {
                                    paid.setText("Paid : " + getResources().getString(R.string.rs) + " " + df.format(Double.parseDouble(totals.getValue())));
                                } else if (totals.getTitle().contains("Coupon")) {
                                    disc.setText("Discount : " + getResources().getString(R.string.rs) + " " + df.format(Double.parseDouble(totals.getValue())));
                                } else {
                                    taxValue += Double.parseDouble(totals.getValue());
                                    tax.setText("Tax : " + getResources().getString(R.string.rs) + " " + df.format(taxValue));
                                }
                            }
                        }


                        // A non-zero mem_id counts the comma-separated entries in mem_ser, e.g.
                        // "3,8,12" gives "3 service(s) redeemed"; otherwise a non-null description
                        // shows "Coupon applied", and anything else hides the label.
                        if (jobList.get(i).getExcl_offer() != null) {
                            offerApplied.setVisibility(View.VISIBLE);
                            if (jobList.get(i).getExcl_offer().getMem_id() != 0) {
                                offerApplied.setText(jobList.get(i).getExcl_offer().getMem_ser().split(",").length + " service(s) redeemed");
                            } else {
                                if (jobList.get(i).getExcl_offer().getDescription() != null) {
                                    offerApplied.setText("Coupon applied");
                                } else {
                                    offerApplied.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            offerApplied.setVisibility(View.GONE);
                        }

                        // The divider is hidden on the only row or on the row that is the same
                        // object as the list's last element.
                        if (jobList.size() == 1) {
                            dividerView.setVisibility(View.GONE);
                        } else if (jobList.get(i) == jobList.get(jobList.size() - 1)) {
                            dividerView.setVisibility(View.GONE);
                        }

                        // Status id 2 shows the approved icon, 5 completed, 7 and 8 missing, and
                        // any other id pending.
                        if (jobList.get(i).getOrder_status_id() == 2) {
                            status.setBackgroundResource(R.drawable.approved);
                        } else if (jobList.get(i).getOrder_status_id() == 5) {
                            status.setBackgroundResource(R.drawable.completed);
                        } else if (jobList.get(i).getOrder_status_id() == 7) {
                            status.setBackgroundResource(R.drawable.missing);
                        } else if (jobList.get(i).getOrder_status_id() == 8) {
                            status.setBackgroundResource(R.drawable.missing);
                        } else {
                            status.setBackgroundResource(R.drawable.pending);
                        }

                        // Pending appointments whose time has passed are shown as missed
                        Calendar calendar = Calendar.getInstance();
                        // The current time is formatted and parsed again, which drops its
                        // milliseconds so it compares with the booking time at whole-second
                        // precision.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d1 = format.parse(format.format(calendar.getTime()));
                            // Booking date (trimmed) and booking time are joined to fit the same
                            // "yyyy-MM-dd HH:mm:ss" pattern; a parse failure is logged and the
                            // icon chosen above stays.
                            Date d2 = format.parse(jobList.get(i).getBooking_date().trim() + " " + jobList.get(i).getBooking_time());
                            if (jobList.get(i).getOrder_status_id() == 1) {
                                if (d1.compareTo(d2) >= 0) {
                                    status.setBackgroundResource(R.drawable.missing);
                                    final Appointments job = jobList.get(i);
                                    // Status 1 at or past its booking time is changed to 10 on the
                                    // object in jobList, so a later tap on this row sends status
                                    // 10 to AppointmentSummery.
                                    job.setOrder_status_id(10);
                                    jobList.set(i, job);
                                }
                            }
                        } catch (ParseException e) {
                            Log.e("Exception", "Exce = " + e.toString());
                            Log.e("Exception", "Date Exce = " + jobList.get(i).getOrder_id());
                        } catch (Exception e) {

                        }


                        // One product gives "1 service selected.", any other count the plural
                        // form.
                        jobDetail.setText(jobList.get(i).getProducts().size() == 1
                                ? jobList.get(i).getProducts().size()
                                + " service selected." : jobList.get(i).getProducts().size()
                                + " services selected.");
                        date.setText(jobList.get(i).getBooking_date());
                        Date dateObj = null;
                        // Booking time is read as 24-hour "HH:mm:ss" and shown as 12-hour, e.g.
                        // "14:30:00" becomes "02:30 PM". If parsing fails, dateObj stays null, the
                        // format call throws and the outer catch drops the row.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");

                        try {
                            dateObj = sdf.parse(jobList.get(i).getBooking_time());

                        } catch (final ParseException e) {
                            e.printStackTrace();
                            Log.e("Exception", "Date Exce = " + jobList.get(i).getOrder_id());
                        }
                        time.setText(sdf1.format(dateObj));

                    } catch (Exception e) {
                        // Any failure while building the row logs the order id and discards the
                        // row instead of adding a half-filled one.
                        Log.e("Excep", "Final Excep = " + jobList.get(i).getOrder_id());
                        rowView = null;
                    }

                    if (rowView != null) {
                        listView.addView(rowView);

                        // The tapped row's id is its jobList index. Every product is marked
                        // checked before the appointment is sent as JSON in "slotRequest" under
                        // request code 2.
                        rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int id = v.getId();
                                Appointments request = jobList.get(id);

                                ArrayList<ServiceListResponse> responseList = new ArrayList<>();
                                for (ServiceListResponse serviceListResponse : request.getProducts()) {
                                    serviceListResponse.setChecked(true);
                                    responseList.add(serviceListResponse);
                                }
                                request.setProducts(responseList);

                                Intent intent = new Intent(Dashboard.this, AppointmentSummery.class);
                                intent.putExtra("notificationCount", dashboardResponse.getNotificationCount());
                                intent.putExtra("slotRequest", new Gson().toJson(request));
                                startActivityForResult(intent, 2);
                            }
                        });
                    }

                }
            } else {
                noAppointment.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gives the bell item a custom action view with a count badge that is hidden when the count is
     * zero. A custom action view does not pass taps to onOptionsItemSelected, so the notification
     * screen is opened from a listener on the view itself.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.only_dashboard_menu, menu);
        MenuItem register = menu.findItem(R.id.bell);
        MenuItemCompat.setActionView(register, R.layout.notification_menu_item);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(register);
        TextView textCount = (TextView) notifCount.findViewById(R.id.count);

        if (dashboardResponse.getNotificationCount() == 0) {
            textCount.setVisibility(View.GONE);
        } else {
            textCount.setText(dashboardResponse.getNotificationCount() + "");
        }

        menu.findItem(R.id.bell).getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        return true;
    }

    /**
     * Handles the profile and call items; a bell tap here only logs, and unknown items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.user) {
            Log.e("user", "user clicked");
            Intent profile = new Intent(Dashboard.this, Profile.class);
            startActivity(profile);
            return true;
        } else if (id == R.id.bell) {
            Log.e("bell", "bell clicked");
            return true;
        } else if (id == R.id.call) {
            // The call option needs a non-blank business number in the login response, but the
            // number actually dialed is the selected location's store number. A device whose SIM
            // state and network type are both unknown gets a cannot-call message instead.
            if (dashboardResponse.getBusinessNumber() != null && dashboardResponse.getBusinessNumber().trim().length() > 0) {
                TelephonyManager telMgr = (TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE);
                int simState = telMgr.getSimState();

                // --- Checking if it can make Call
                if (simState == TelephonyManager.SIM_STATE_UNKNOWN && telMgr.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    showDialog("This device cannot make call");
                } else {
                    dialog = new AlertDialog.Builder(this);

                    // Both fonts are loaded from assets each time the popup opens.
                    Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
                    Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                    LayoutInflater alertDialogInflater = LayoutInflater
                            .from(Dashboard.this);

                    View dialogView = alertDialogInflater.inflate(R.layout.call_popup, null, false);
                    TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
                    tv_title.setTypeface(typefaceMedium);
                    TextView msg = (TextView) dialogView.findViewById(R.id.msg);
                    msg.setText(callCustomer);
                    msg.setTypeface(typefaceRegular);
                    tv_title.setText(getResources().getString(R.string.app_name));
                    LinearLayout noBtn = (LinearLayout) dialogView.findViewById(R.id.no);
                    LinearLayout yesBtn = (LinearLayout) dialogView.findViewById(R.id.yes);
                    dialog.setView(dialogView);
                    final AlertDialog ad = dialog.show();
                    noBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                        }
                    });

                    yesBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself, so no call permission is needed.
                            Intent callintent = new Intent(Intent.ACTION_DIAL);
                            Gson gson = new Gson();
                            SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
                            Location location = gson.fromJson(pref.getString("location", null), Location.class);

                            callintent.setData(Uri.parse("tel:" + location.getStore_number()));
                            startActivity(callintent);
                            ad.dismiss();
                        }
                    });
                }
            } else {
                showDialog("Number not available");
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each view is tested separately; type is set before processAppointmentList starts because
        // its onPostExecute passes it on to SelectMenu.
        if (view == selectlocation) {
            openLocationDialog();
        }
        if (view == viewAllServices) {
            type = "view";
            new processAppointmentList().execute("");
        }
        if (view == addAppointmentLayout) {
            type = "select";
            new processAppointmentList().execute("");
        }
        if (view == rewardHeadingLayout) {
            if (dashboardResponse.getLoyalty() != null) {
                if (dashboardResponse.getLoyalty().getStages() != null && dashboardResponse.getLoyalty().getStages().size() > 0) {
                    Intent addedIntent = new Intent(Dashboard.this, RewardScreen.class);
                    addedIntent.putExtra("notificationCount", dashboardResponse.getNotificationCount());
                    addedIntent.putExtra("rewards", new Gson().toJson(dashboardResponse.getLoyalty()));
                    startActivity(addedIntent);
                } else {
                    showDialog("No rewards available");
                }
            } else {
                showDialog("No rewards available");
            }
        }
    }

    /**
     * Shows a single-button message dialog that can only be closed with OK, since it is not
     * cancelable.
     */
    public void showDialog(String displayMsg) {
        Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.oneactiondialog);
        dialog.setCancelable(false);

        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        RelativeLayout okLayout = (RelativeLayout) dialog.findViewById(R.id.submitlayout);
        TextView toptitle = (TextView) dialog.findViewById(R.id.title);
        toptitle.setText(getResources().getString(R.string.app_name));
        toptitle.setTypeface(typefaceMedium);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(displayMsg);
        message.setTypeface(typefaceRegular);
        TextView ok = (TextView) dialog.findViewById(R.id.positive);
        ok.setText("OK");
        ok.setTypeface(typefaceRegular);

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the result code: 2 reloads the appointments, 3 marks every offer with the
     * returned "offerId" as claimed. A result of 3 must come with extras, and a missing id reads
     * as 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            new processGetAppointments().execute("");
        }
        if (resultCode == 3) {
            int offerId = data.getExtras().getInt("offerId");
            Log.e("offerId cLAIMED", "is : " + offerId);
            if (offers != null) {
                for (int i = 0; i < offers.size(); i++) {
                    if (offers.get(i).getOfferId() == offerId) {
                        offers.get(i).setIsClaimed("yes");
                    }
                }
            }
        }
    }

    /**
     * Passes the result of the code 101 request to the superclass; nothing else depends on the
     * outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fetches the selected location's appointments behind a non-cancelable progress dialog, then
     * replaces jobList and redraws the list. A location must already be stored in preferences
     * before execute is called.
     */
    private class processGetAppointments extends AsyncTask<String, Void, Void> {
        private ProgressDialog Dialog = new ProgressDialog(Dashboard.this);
        String response;

        @Override
        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... params) {

            SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
            Gson gson = new Gson();
            Location location = gson.fromJson(pref.getString("location", null), Location.class);
            // The query asks for orders with status 1, 2, 5 or 7 for the customer id in
            // "opecart_id" and the stored location's business id; missing integer preferences
            // default to 0.
            String query = "&customer_id=" + pref.getInt("opecart_id", 0)
                    + "&filter_order_status_id=1,2,5,7&business_id=" + location.getBusinessId();
            response = UtilMethods.INSTANCE.sslOpenRest(Dashboard.this, "/order_admin/listorderswithdetails", query, pref.getInt("storeId", 0));

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();
            // A response equal to this exact message is treated as no connection; every other
            // response is parsed as an appointment list.
            if (!response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                try {
                    AppointmentListResponse appointmentListResponse = new Gson().fromJson(response, AppointmentListResponse.class);

                    if (appointmentListResponse.isSuccess()) {
                        if (appointmentListResponse.getData() != null && appointmentListResponse.getData().size() > 0) {
                            // A successful, non-empty result is sorted newest first; an empty,
                            // unsuccessful or unparseable result sets jobList to null, which
                            // clears the rows and shows the no-appointment text.
                            jobList = sortRequests(appointmentListResponse.getData());
                            displayAppointment();
                        } else {
                            jobList = null;
                            displayAppointment();
                            noAppointment.setVisibility(View.VISIBLE);
                        }
                    } else {
                        jobList = null;
                        displayAppointment();
                        noAppointment.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    jobList = null;
                    displayAppointment();
                    noAppointment.setVisibility(View.VISIBLE);
                }
            } else {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
                noAppointment.setVisibility(View.VISIBLE);
            }
            checkThread = false;
        }
    }

    /**
     * Loads the product list behind a progress dialog and opens SelectMenu for result code 2 when
     * the response's "success" flag is true; otherwise it shows the response's "error" text.
     */
    private class processAppointmentList extends AsyncTask<String, Void, Void> {
        private ProgressDialog Dialog = new ProgressDialog(Dashboard.this);
        String response;

        @Override
        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Category, selected-item and product preferences are cleared before fetching, so no
            // earlier choices remain when SelectMenu reads them.
            UtilMethods.INSTANCE.setCategoryPref(Dashboard.this, null, null);
            UtilMethods.INSTANCE.setSelectedPref(Dashboard.this, null);
            UtilMethods.INSTANCE.setProductPref(Dashboard.this, null);

            SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
            response = UtilMethods.INSTANCE.sslOpenRest(Dashboard.this, "product_admin/products", "", pref.getInt("storeId", 0));
            // The raw response is stored as the product preference before it is checked, so an
            // error reply is stored too.
            UtilMethods.INSTANCE.setProductPref(Dashboard.this, response);

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();
            try {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("success")) {
                    Intent select = new Intent(Dashboard.this, SelectMenu.class);
                    select.putExtra("notification", dashboardResponse.getNotificationCount());
                    select.putExtra("view", type);
                    startActivityForResult(select, 2);
                } else {
                    showDialog(json.getString("error"));
                }
            } catch (JSONException e) {
                Log.e("Exception", "JSON EXc = " + e.toString());
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            }
            checkThread = true;
        }
    }

}
