/*
 * Category tabs over the stored catalogue, with a Continue button that leads to the order screen.
 * onCreate reads the mode and the order id from the extras, seeds the stored selection from an
 * existing order, then builds one tab per distinct category title. Each tab's fragment manages the
 * ticks in pref products_selected. Continue checks that this selection is not empty before it
 * opens YourOrderScreen for a result.
 */
package com.eltedex.skinalive.selectmenu.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.yourorder.ui.YourOrderScreen;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The catalogue in pref products_str, one tab per category. Extra "view" is "view" (browse only)
 * or "select"; extra "type" carries the order id when an order is changed, with its Appointments
 * JSON in "slotrequest". Continue goes on to YourOrderScreen; its results 2 and 3 close this screen
 * with result 2.
 */
public class SelectMenu extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TabLayout tabs;
    ViewPager pager;
    RelativeLayout continueLayout;
    String view, type;
    int notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectmenu_activity);

        Bundle extras = getIntent().getExtras();
        // getExtras must be non-null, so this screen has to be started with extras; notification
        // is 0 when that extra is absent.
        notification = extras.getInt("notification");
        // Without a view extra the mode is "select".
        view = extras.getString("view", "select");
        // the order id when an order is changed, otherwise the mode
        type = extras.getString("type", view);
        // Seeding only on first creation keeps a recreated screen from overwriting later ticks
        // with the original order.
        if (savedInstanceState == null && extras.getString("slotrequest") != null) {
            UtilMethods.INSTANCE.setSelectedPref(this, extras.getString("slotrequest"));
        }

        toolbar = (Toolbar) findViewById(R.id.selectmenu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Any view value other than "view", in any case, counts as select mode.
        toolbar.setTitle(view.equalsIgnoreCase("view") ? "All Services" : "Select Services");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        continueLayout = (RelativeLayout) findViewById(R.id.selectmenu_continue);
        continueLayout.setOnClickListener(this);
        // View mode has no Continue button, so nothing leads on to ordering from here.
        if (view.equalsIgnoreCase("view")) {
            continueLayout.setVisibility(View.GONE);
        }

        ArrayList<String> titles = new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
        // Titles are "id|name" strings, de-duplicated on the whole string and kept in first-seen
        // order. A missing or broken catalogue leaves the list empty or partial, and the pager
        // gets that many tabs.
        try {
            JSONArray data = new JSONObject(pref.getString("products_str", null)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                String title = MenuCategoriesFragment.categoryTitle(data.getJSONObject(i));
                if (!titles.contains(title)) {
                    titles.add(title);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", "Catalogue = " + e.toString());
        }
        pager = (ViewPager) findViewById(R.id.selectmenu_pager);
        // The adapter receives the titles as an Object array, along with their count and the mode.
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), titles.toArray(), titles.size(), view));
        tabs = (TabLayout) findViewById(R.id.selectmenu_tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onClick(View v) {
        if (v == continueLayout) {
            String json = getSharedPreferences("EltedexConsumerAppPrefs", 0).getString("products_selected", null);
            Appointments selected = json == null ? null : new Gson().fromJson(json, Appointments.class);
            // The selection must parse to at least one product; a missing pref, a null list or an
            // empty list shows the toast instead.
            if (selected != null && selected.getProducts() != null && selected.getProducts().size() > 0) {
                Intent intent = new Intent(this, YourOrderScreen.class);
                // Passes the order id, or the mode when no order is being changed, on to the order
                // screen.
                intent.putExtra("type", type);
                intent.putExtra("notification", notification);
                // onActivityResult ignores this request code and looks only at the result code.
                startActivityForResult(intent, 2);
            } else {
                Toast.makeText(this, "Please select a service first", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 or 3: booked; Dashboard reloads on 2 and AppointmentSummery takes either.
        // 1 (add more) keeps this screen open.
        if (resultCode == 2 || resultCode == 3) {
            setResult(2);
            finish();
        }
    }
}
