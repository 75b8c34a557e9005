/*
 * Shows a customer's loyalty stages as an ordered list, read from a JSON string passed in the
 * launching intent. onCreate parses the JSON with Gson and picks a numeric sort key from the
 * loyalty type: visit count, points or amount. It sorts the stages in place and hands them to
 * RewardAdapter through listView, or shows a dialog when there are no stages. The toolbar carries
 * a notification bell whose badge shows the count from the same intent, and menu items open the
 * profile or notification screens.
 */
package com.eltedex.skinalive.Reward.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Login.dto.LoyaltyResponse;
import com.eltedex.skinalive.Login.dto.LoyaltyStages;
import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RewardScreen extends AppCompatActivity implements View.OnClickListener {

    int notificationCount;
    private Toolbar toolbar_main_reward;
    ListView rewardListview;
    RewardAdapter adapter;
    String response;
    LoyaltyResponse rewardResponse;
    ArrayList<LoyaltyStages> rewardList=new ArrayList<LoyaltyStages>();
    /**
     * onClick finishes the activity only while this is false, which is its starting value.
     */
    boolean checkThread=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);


        // getExtras() must be non-null and "rewards" must hold LoyaltyResponse JSON; a missing
        // count reads as 0, which hides the badge.
        response = getIntent().getExtras().getString("rewards");
        notificationCount = getIntent().getExtras().getInt("notificationCount");

        toolbar_main_reward = (Toolbar) findViewById(R.id.toolbar_main_reward);
        toolbar_main_reward.setTitle("Reward");
        setSupportActionBar(toolbar_main_reward);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar_main_reward.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rewardListview=(ListView) findViewById(R.id.rewardListview);

        // getLoyalty_type() is read whenever stages exist, so the JSON must carry a loyalty type
        // alongside a non-empty stage list.
        rewardResponse = new Gson().fromJson(response, LoyaltyResponse.class);

        // A null stage list and an empty one both lead to the dialog, and no adapter is set, so
        // the list stays empty.
        if(rewardResponse.getStages()==null|| rewardResponse.getStages().size()==0){
            showDialog("No Reward available for you");
        }else{
            // Compared trimmed and ignoring case, as the adapter receives it. Any other type sorts
            // by amount, matching the adapter's Rs heading.
            if(rewardResponse.getLoyalty_type().trim().equalsIgnoreCase("VISIT")){
                listView(sortLoyaltyVisits(rewardResponse.getStages()));
            }else if(rewardResponse.getLoyalty_type().trim().equalsIgnoreCase("POINT")) {
                listView(sortLoyaltyPoints(rewardResponse.getStages()));
            }else {
                listView(sortLoyaltyAmount(rewardResponse.getStages()));
            }

        }


    }

    /**
     * The list is sorted in place and becomes the new adapter's list.
     */
    public void listView(ArrayList<LoyaltyStages> rewardList) {
        this.rewardList = rewardList;

        // The adapter compares this trimmed type against VISIT and POINT to choose its heading, so
        // it agrees with the sort chosen in onCreate.
        adapter = new RewardAdapter(this, this.rewardList, rewardResponse.getLoyalty_type().trim());
         rewardListview.setAdapter(adapter);

    }

    /**
     * Orders stages by visit count compared as numbers, not text, so "9" comes before "10". Each
     * value must parse as a float, otherwise parseFloat throws and onCreate fails.
     * Collections.sort is stable, so equal counts keep their JSON order.
     */
    private ArrayList<LoyaltyStages> sortLoyaltyVisits(ArrayList<LoyaltyStages> rewardList) {

        Collections.sort(rewardList, new Comparator<LoyaltyStages>() {
            @Override
            public int compare(LoyaltyStages lhs, LoyaltyStages rhs) {

                if (Float.parseFloat(lhs.getStage_visit()) > Float.parseFloat(rhs.getStage_visit()))
                    return 1;
                else if (Float.parseFloat(lhs.getStage_visit()) < Float.parseFloat(rhs.getStage_visit()))
                    return -1;
                else
                    return 0;
            }
        });

        return rewardList;
    }


    /**
     * Uses the same numeric ordering keyed on the stage amount, e.g. "250.5" before "1000".
     */
    private ArrayList<LoyaltyStages> sortLoyaltyAmount(ArrayList<LoyaltyStages> rewardList) {

        Collections.sort(rewardList, new Comparator<LoyaltyStages>() {
            @Override
            public int compare(LoyaltyStages lhs, LoyaltyStages rhs) {

                if (Float.parseFloat(lhs.getStage_amount()) > Float.parseFloat(rhs.getStage_amount()))
                    return 1;
                else if (Float.parseFloat(lhs.getStage_amount()) < Float.parseFloat(rhs.getStage_amount()))
                    return -1;
                else
                    return 0;
            }
        });

        return rewardList;
    }


    /**
     * Uses the same numeric ordering keyed on stage points; a null or non-numeric value throws
     * during the sort.
     */
    private ArrayList<LoyaltyStages> sortLoyaltyPoints(ArrayList<LoyaltyStages> rewardList) {

        Collections.sort(rewardList, new Comparator<LoyaltyStages>() {
            @Override
            public int compare(LoyaltyStages lhs, LoyaltyStages rhs) {

                if (Float.parseFloat(lhs.getStage_points()) > Float.parseFloat(rhs.getStage_points()))
                    return 1;
                else if (Float.parseFloat(lhs.getStage_points()) < Float.parseFloat(rhs.getStage_points()))
                    return -1;
                else
                    return 0;
            }
        });

        return rewardList;
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);

        // The bell gets a custom action view so it can show a count badge; clicks on that view go
        // to the listener set below.
        MenuItem alertMenuItem = menu.findItem(R.id.bell);

        MenuItemCompat.setActionView(alertMenuItem, R.layout.notification_menu_item);
        RelativeLayout rootView = (RelativeLayout) MenuItemCompat.getActionView(alertMenuItem);

        TextView txtCount=(TextView) rootView.findViewById(R.id.count);

        if(notificationCount==0){
            txtCount.setVisibility(View.GONE);
        }else
        {
            // Concatenating with "" passes a String, because setText(int) would treat the number
            // as a string resource id; a count of 5 shows "5".
            txtCount.setText(""+notificationCount);
        }


        menu.findItem(R.id.bell).getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View l_view) {



                final Intent l_intent = new Intent(RewardScreen.this,NotificationActivity.class);
                startActivity(l_intent);

            }});
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the item as handled; settings is consumed with no action, and
        // unmatched ids fall through to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }else if (id == R.id.user){
            Intent l_intent = new Intent(RewardScreen.this, Profile.class);
            startActivity(l_intent);
            return true;
        }else if (id == R.id.bell){
            Log.e("bell","bell clicked");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Displays the dialog (Alert).
     *
     * @param msg
     *            The message to be displayed.
     */
    public void showDialog(final String msg) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getResources().getString(R.string.app_name));
        builderSingle.setMessage(msg);
        builderSingle.setCancelable(false);

        // The dialog can't be cancelled, so OK is its only exit. OK finishes the activity only for
        // these two exact messages, ignoring case; for any other message, including the no-reward
        // one from onCreate, the screen stays open.
        builderSingle.setNeutralButton(
                "OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (msg.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                            finish();

                        }
                        if (msg.equalsIgnoreCase("No Notification available for you")) {
                            finish();
                        }

                    }
                });

        builderSingle.show();
    }


    @Override
    public void onClick(View v) {

            if(checkThread){

            }else{
                finish();
            }


    }
}
