/*
 * Shows a list of services parsed from a JSON string passed in the launch intent, lets the user
 * tick services, and passes the ticked ones on to TimeSlotActivity. onCreate parses the "response"
 * extra through getServiceList, which pre-ticks any product already in the "slotrequest"
 * appointment, and then binds serviceArrayList to the inner adapter. The item-click toggle, the
 * choose button and the adapter all read and write that one list. In "view" mode the choose button
 * and every row's checkbox are hidden. When the time-slot screen returns result code 2, this
 * screen passes the same code back and closes.
 */
package com.eltedex.skinalive.selectService.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.dto.ServiceResponse;
import com.eltedex.skinalive.selectTiming.ui.TimeSlotActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectService extends AppCompatActivity implements View.OnClickListener {

    TextView allservice;
    RelativeLayout serviceLayout, choosebtnlayout;
    private Toolbar toolbar_main;
    ListView servicelist;
    /**
     * One list shared by the adapter, the item-click toggle and onClick; each entry's checked flag
     * is the selection state.
     */
    ArrayList<ServiceListResponse> serviceArrayList;
    boolean checkThread = false;
    String type;
    /**
     * Unread-notification count taken from the intent extras; 0 hides the badge in the menu.
     */
    int notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectservice);

        // getExtras() is dereferenced here and below, so the launching intent must carry an extras
        // bundle; a missing int key reads as 0.
        notification = getIntent().getExtras().getInt("notification");
        // type must be present, because it is later compared with equalsIgnoreCase and handed to
        // the adapter.
        type = getIntent().getExtras().getString("type");
        toolbar_main = (Toolbar) findViewById(R.id.toolbar_main_service);

        // The title is blanked; the screen heading is the allservice text set at the end of
        // onCreate.
        toolbar_main.setTitle("");
        this.setSupportActionBar(toolbar_main);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A tap on the navigation icon behaves like the back button.
        toolbar_main.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        allservice = (TextView) findViewById(R.id.allservice);
        serviceLayout = (RelativeLayout) findViewById(R.id.serviceLayout);
        choosebtnlayout = (RelativeLayout) findViewById(R.id.choosebtnlayout);
        choosebtnlayout.setOnClickListener(this);

        servicelist = (ListView) findViewById(R.id.servicelist);
        serviceArrayList = new ArrayList<>();

        // Without a "response" extra the list stays empty, and the dialog below is shown.
        if (getIntent().getExtras().getString("response") != null) {
            getServiceList(getIntent().getExtras().getString("response"));
        }

        // A parse failure also lands here: entries added before a JSONException are kept, so the
        // list is empty only when parsing fails on the first item.
        if (serviceArrayList.size() > 0) {
            servicelist.setAdapter(new SelectServiceAdaptor(this, type, serviceArrayList));
            servicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggles the tapped service. Ticking resets its quantity to 1, and unticking
                    // leaves the quantity as it was. notifyDataSetChanged then makes getView
                    // redraw the checkbox images.
                    if (!serviceArrayList.get(position).isChecked()){
                        serviceArrayList.get(position).setChecked(true);
                        serviceArrayList.get(position).setQuantity(1);
                    }else{
                        serviceArrayList.get(position).setChecked(false);
                    }
                    ((SelectServiceAdaptor) servicelist.getAdapter()).notifyDataSetChanged();
                }
            });
        } else {
            showDialog("No Service available");
        }

        // In "view" mode nothing can be submitted, so the choose button is hidden; the adapter
        // hides each row's checkbox for the same type.
        if (type.equalsIgnoreCase("view")) {
            allservice.setText("All Services");
            choosebtnlayout.setVisibility(View.GONE);
        } else {
            allservice.setText("Select Services");
        }
    }

    /****
     * get service List from json response string
     * @param response String
     */

    private void getServiceList(String response) {

        try {

            // Services of an existing appointment, if any; their product ids decide which
            // catalogue entries start ticked. The list stays empty when there is no "slotrequest"
            // extra.
            ArrayList<ServiceListResponse> selectedService = new ArrayList<>();

            if (getIntent().getExtras().getString("slotrequest") != null) {
                selectedService = new Gson().fromJson(getIntent().getExtras().getString("slotrequest"), Appointments.class).getProducts();
            }

            JSONObject object = new JSONObject(response);
            // Expects an object holding a "data" array; each element is both mapped by Gson into a
            // ServiceListResponse and read by key for its id, name and description.
            JSONArray jsonArray = object.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // price and tax_class_id come over under their catalogue keys (OrderSummary needs them)
                ServiceListResponse serviceResponse = new Gson().fromJson(jsonObject.toString(), ServiceListResponse.class);

                // product_id, name and description are set by hand from the JSON after Gson has
                // run. Name and description come from the object under key "1" inside
                // product_description, and a missing key throws and ends the loop.
                serviceResponse.setProduct_id(jsonObject.getString("id"));
                JSONObject description = jsonObject.getJSONObject("product_description");
                serviceResponse.setServicedescription(description.getJSONObject("1").getString("description"));
                serviceResponse.setServicename(description.getJSONObject("1").getString("name"));
                // Case-insensitive id match: a selected product_id "12" ticks the catalogue item
                // whose id is "12" and sets its quantity to 1. break stops at the first match.
                for (ServiceListResponse selected : selectedService){
                    if (selected.getProduct_id().equalsIgnoreCase(jsonObject.getString("id"))){
                        serviceResponse.setChecked(true);
                        serviceResponse.setQuantity(1);
                        break;
                    }
                }
                serviceArrayList.add(serviceResponse);
            }
        } catch (JSONException e) {
            // Any JSON error ends parsing, but services already added stay in the list.
            Log.e("Exception", "JSON EXc = " + e.toString());
        }
    }


    /********
     * initiate notification menu view
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        MenuItem bellMenu = menu.findItem(R.id.bell);

        // The bell item gets a custom action view that holds a count badge; taps on it are handled
        // by its own listener below.
        MenuItemCompat.setActionView(bellMenu, R.layout.notification_menu_item);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(bellMenu);
        TextView textView = (TextView) notifCount.findViewById(R.id.count);

        // The badge shows the count passed in at launch (a value of 3 shows "3"); 0 hides it.
        if (notification == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(notification + "");
        }

        menu.findItem(R.id.bell)
                .getActionView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectService.this, NotificationActivity.class);
                        startActivity(intent);
                    }
                });
        return true;
    }


    /********
     * onItem menu selected
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no action, user opens Profile and bell only logs; any
        // other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.user) {

            Intent intent = new Intent(SelectService.this, Profile.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.bell) {

            Log.e("bell", "bell clicked");

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /********
     * OnClick
     */

    @Override
    public void onClick(View v) {
        // Only the choose button is registered with this listener.
        if (v == choosebtnlayout) {
            ServiceResponse service = new ServiceResponse();
            ArrayList<ServiceListResponse> services = new ArrayList<>();
            // Collects the ticked services in list order; each one carries its quantity with it.
            for (ServiceListResponse response : serviceArrayList){
                if (response.isChecked()){
                    services.add(response);
                }
            }
            service.setServices(services);
            if (service.getServices().size() > 0) {
                Intent intent = new Intent(SelectService.this, TimeSlotActivity.class);
                // The selection is sent as a Gson JSON string under "services", together with
                // type; request code 2 pairs with onActivityResult.
                intent.putExtra("services", new Gson().toJson(service));
                intent.putExtra("type", type);
                startActivityForResult(intent, 2);
            }else{
                showDialog("You have not selected any service please select sevices first!!!");
            }

        }
    }

    /***
     * show alert dialog
     * @param message String
     */

    public void showDialog(String message) {
        // Both fonts are loaded from assets on every call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.oneactiondialog);
        // Not cancelable, so back presses and outside taps don't close the dialog; only the OK
        // layout dismisses it.
        d.setCancelable(false);

        // The transparent window background lets only the dialog layout's own background show.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        RelativeLayout positiveButton = (RelativeLayout) d.findViewById(R.id.submitlayout);
        TextView title = (TextView) d.findViewById(R.id.title);

        title.setText(getResources().getString(R.string.app_name));
        title.setTypeface(tf);

        TextView messagetext = (TextView) d.findViewById(R.id.message);
        messagetext.setText(message);
        messagetext.setTypeface(tf1);

        TextView button = (TextView) d.findViewById(R.id.positive);
        button.setText("OK");
        button.setTypeface(tf1);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 is acted on, whatever the requestCode. The code is passed back so the
        // caller also receives 2, and then this screen finishes.
        if (resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    /******
     * Custom Adapter
     */

    private class SelectServiceAdaptor extends BaseAdapter {
        Context context;
        String type;
        /**
         * Reused across getView calls; it only holds the row currently being bound.
         */
        ViewHolder holder = null;

        public SelectServiceAdaptor(SelectService selectService, String type, ArrayList<ServiceListResponse> serviceArrayList) {
            this.type = type;
            context = selectService;
            // Assigns the given list to the activity's field. onCreate passes that same field, so
            // the adapter and the activity keep working on one list.
            SelectService.this.serviceArrayList = serviceArrayList;
        }

        @Override
        public int getCount() {
            return serviceArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows have no separate stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // New rows are inflated and their views cached in a ViewHolder tag; recycled rows
            // reuse the tag and skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.select_service_items, null);

                holder.serviceName = (TextView) convertView.findViewById(R.id.servicname);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkBox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is never set back to VISIBLE, but type is fixed for the adapter, so every
            // row gets the same treatment.
            if (type.equalsIgnoreCase("view")) {
                holder.checkbox.setVisibility(View.GONE);
            }

            holder.serviceName.setText(serviceArrayList.get(position).getServicename());
            // The image is set for both states because a recycled row still shows the checkbox of
            // the item it last displayed.
            if (serviceArrayList.get(position).isChecked()){
                holder.checkbox.setImageResource(R.drawable.checkbox);
            }else{
                holder.checkbox.setImageResource(R.drawable.uncheckbox);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView serviceName;

            ImageView checkbox;

        }
    }
}
