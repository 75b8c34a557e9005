/*
 * Shows the signed-in customer's notifications in a list, fetched each time the screen is created
 * by a background task, and hosts a toolbar menu for profile and calling. onCreate wires the views
 * and starts the task. onPreExecute shows a blocking progress dialog, and doInBackground reads the
 * customer id from shared preferences and sends a notifications request through UtilMethods.
 * onPostExecute parses the JSON reply with Gson, then either fills the list through
 * NotificationAdaptor or shows the empty-state layout. Failures go through showDialog, whose OK
 * button leaves the screen for the offline message. The call menu item reads the preferences
 * object that this task loads.
 */
package com.eltedex.skinalive.Notification.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.notificationScreen.dto.NotificationRequest;
import com.eltedex.skinalive.notificationScreen.dto.NotificationResponse;
import com.google.gson.Gson;

public class NotificationActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView notificationlistview;
    NotificationAdaptor adaptor;
    RelativeLayout nomessage;
    /**
     * Set true when the fetch starts and set back to false once its reply has been handled without
     * an exception.
     */
    boolean checkThread = false;
    /**
     * Assigned in doInBackground; the call menu item later reads the business number from it.
     */
    SharedPreferences pref;

    AlertDialog.Builder ab;
    private final String callCustomer = "Are you sure you want to make this call?";
    /**
     * Shared by both buttons of the call confirmation dialog built in onOptionsItemSelected; the
     * No button dismisses that dialog.
     */
    DialogInterface.OnClickListener dialogClickListener;

    public NotificationActivity() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

      toolbar  = (Toolbar) findViewById(R.id.toolbar_notification);
        notificationlistview = (ListView)findViewById(R.id.notificationlist);
        nomessage = (RelativeLayout)findViewById(R.id.nomessage);

        toolbar.setTitle("Notifications");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow behaves like the Back key and leaves this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }

        });

        // Runs on every creation, so a rotation or relaunch fetches the list again.
        new processnorification().execute();
    }

    private class processnorification extends AsyncTask<Void, Void, Void> {
        String responseStr = "";
        ProgressDialog Dialog = new ProgressDialog(NotificationActivity.this);

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the user cannot dismiss it while waiting; only onPostExecute
            // closes it.
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
            checkThread = true;

        }

        @Override
        protected Void doInBackground(Void... urls) {

            // Runs off the main thread, and mode 0 is private mode; a customer with no stored
            // custId is sent as user 0.
            pref = getApplicationContext().getSharedPreferences("EltedexConsumerAppPrefs", 0);
            NotificationRequest notifyObj = new NotificationRequest();
            notifyObj.setUserId(pref.getInt("custId", 0));
            // The same fixed business id goes with every request.
            notifyObj.setBusinessId(30549251);

            // This is a synchronous call, and its string result is kept in responseStr for
            // onPostExecute, which runs back on the main thread.
            responseStr = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "getNotifications", "http://tempuri.org", "http://api.backend.example/api_salon", UtilMethods.INSTANCE.createJSONString(notifyObj));
            Log.e("Notification response", "" + responseStr);

            return null;

        }


        @Override
        protected void onPostExecute(Void e) {

            try {
                // The progress dialog is dismissed first, so it closes whatever the reply holds.
                Dialog.dismiss();

               // The exact offline text is matched, ignoring case, and shown back to the user; its
               // OK button then closes this screen through showDialog.
               if (responseStr.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                    showDialog("Unable to access the Internet. Please check your network connection and try again.");


                } else {

                    // soapConnection hands on only a reply with a status: any other answer arrives
                    // as the offline text above.
                    NotificationResponse response = new Gson().fromJson(responseStr, NotificationResponse.class);
                    // Any status other than success, compared ignoring case, is reported with the
                    // same offline message, so the user is also sent back.
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        // A null or empty list shows the nomessage layout and leaves the ListView
                        // without an adapter.
                        if (response.getNotifications() != null && response.getNotifications().size() > 0) {

                            adaptor = new NotificationAdaptor(NotificationActivity.this, response.getNotifications());
                            notificationlistview.setAdapter(adaptor);

                        } else {
                            nomessage.setVisibility(View.VISIBLE);

                        }
                    } else {
                        showDialog("Unable to access the Internet. Please check your network connection and try again.");

                    }

                }
                checkThread = false;
            } catch (Exception ex) {
                // Any parse or null error ends here and is only logged, which leaves the screen as
                // it was after the progress dialog closed.
                Log.e("Exeption", "" + ex);

            }

        }



    }
    /**
     * Builds an alert titled with the app name that has a single OK button; OK closes the alert,
     * and for the offline message it also goes back out of this screen.
     */
    public void showDialog(final String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                NotificationActivity.this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        if (msg.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {

                            onBackPressed();
                        }

                    }
                });
        builder.show();
    }

    //actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dashboard_menu, menu);
        MenuItem user = menu.findItem(R.id.user);
        final MenuItem bell = menu.findItem(R.id.bell);
        // The bell is hidden on this screen, but its custom action view still gets a click handler
        // below.
        bell.setVisible(false);

        // Replaces the bell's view with the notification_menu_item layout so that the count view
        // can be looked up inside it.
        MenuItemCompat.setActionView(bell, R.layout.notification_menu_item);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(bell);
        TextView tv = (TextView) notifCount.findViewById(R.id.count);


        menu.findItem(R.id.bell).getActionView()
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens another copy of this screen on top of this one, and that copy
                        // fetches the list again.
                        Intent i = new Intent(NotificationActivity.this, NotificationActivity.class);
                        startActivity(i);

                    }
                });


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.user) {
            Log.e("user", "user clicked");
            // Opens the profile screen on top of this one.
            Intent i = new Intent(this,Profile.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.bell) {
            Log.e("bell", "bell clicked");
            return true;
        }
        if (id == R.id.call) {
            // The stored business number must exist and must not be blank after trimming;
            // otherwise the user sees Number not available.
            if (pref.getString("businessNumber", null) != null && pref.getString("businessNumber", null).trim().length() > 0) {


                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // The device is treated as unable to call only when both the SIM state and the
                // network type are unknown; if either one is known, the confirmation is shown.
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN && telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    showDialog("This device cannot make call");

                } else {
                    // Asks Yes or No before going on, and both buttons use dialogClickListener.
                    ab = new AlertDialog.Builder(this);
                    ab.setMessage(callCustomer).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                }


            } else {
                showDialog("Number not available");
            }
            return true;
        }
        // Any other item goes to the default AppCompat handling.
        return super.onOptionsItemSelected(item);
    }

}
