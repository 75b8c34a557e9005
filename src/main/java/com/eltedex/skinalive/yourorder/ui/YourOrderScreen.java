/*
 * Shows the services stored as JSON under the "products_selected" key of the
 * "EltedexConsumerAppPrefs" shared preferences as a checkable list, and shows a running total and
 * item count. onCreate builds the views, then createList deserialises the stored Appointments with
 * Gson, hands its products to the inner adapter and calls updatecart. Each checkbox tap rewrites
 * the stored JSON and then calls updatecart, which re-reads the preferences rather than the
 * adapter's list. Tapping the order layout opens TimeSlotActivity when something is stored, and
 * this screen passes certain result codes from it back to its own caller before finishing.
 */
package com.eltedex.skinalive.yourorder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.ui.TimeSlotActivity;
import com.eltedex.skinalive.selectmenu.dto.MenuResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

public class YourOrderScreen extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    /**
     * Rows the adapter draws; the adapter constructor assigns this outer field from the products
     * createList deserialised.
     */
    ArrayList<ServiceListResponse> items;
    ListView listview;
    MenuResponse menuResponse;
    TextView textViewMenu;
    ImageView addmoreitem;
    boolean flag = false;
    RelativeLayout orderlayout;
    YourorderMenuCategoriesAdaptor adaptor;
    int Total;
    /**
     * Reset to zero at the start of every updatecart, so totals never accumulate across calls.
     */
    int Totalprice = 0;
    Appointments appointments;
    TextView totalAmount;
    String type;
    /**
     * Set only in onClick; updatecart declares a local of the same name that shadows this field.
     */
    ArrayList<ServiceListResponse> itemvalues;
    String placeorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yourorder);
        // getExtras() must not be null; the "type" value may be null and is forwarded unchanged to
        // TimeSlotActivity.
        type = getIntent().getExtras().getString("type");

        toolbar = (Toolbar) findViewById(R.id.yourorder_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setTitle("Services Selected");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listview = (ListView) findViewById(R.id.yourmenulist);
        textViewMenu = (TextView) findViewById(R.id.count);
        totalAmount = (TextView) findViewById(R.id.totalamount);
        orderlayout = (RelativeLayout) findViewById(R.id.order_layout);
        // Clicks on the order layout reach this activity's own onClick, which checks for that
        // view.
        orderlayout.setOnClickListener(this);

        createList();


    }

    /**
     * Requires the preference to already hold an Appointments JSON when the screen opens, since
     * the result is used without a null check.
     */
    public void createList() {

        SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
        Gson gson = new Gson();
        appointments = gson.fromJson(pref.getString("products_selected", null), Appointments.class);

        // Constructing the adapter also sets the outer items field, which every adapter method
        // reads.
        listview.setAdapter(new YourorderMenuCategoriesAdaptor(this, appointments.getProducts()));
        updatecart();
    }

    /**
     * Sums price times quantity over the stored products, so prices "250" with quantity 1 and
     * "100" with quantity 2 give 250 + 200 = 450, shown as "Total: " plus the currency string and
     * 450. The count shows list entries, 2 here, not the summed quantities. A price that is not an
     * integer string makes Integer.parseInt throw NumberFormatException.
     */
    public void updatecart() {
        Totalprice = 0;
        SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
        ArrayList<ServiceListResponse> itemvalues = null;
        if (pref.getString("products_selected", null) != null) {
            Gson gson = new Gson();
            itemvalues = gson.fromJson(pref.getString("products_selected", null), Appointments.class).getProducts();
        }
        // A missing key or an empty list takes the else branch, showing a total of 0 and a count
        // of "0".
        if (itemvalues != null && itemvalues.size() > 0) {
            for (ServiceListResponse ss : itemvalues) {
                Totalprice = Totalprice + (Integer.parseInt(ss.getPrice()) * ss.getQuantity());
            }

            totalAmount.setText("Total: " + getResources().getString(R.string.rs) + Totalprice);
            textViewMenu.setText(Integer.toString(itemvalues.size()));
        } else {

            totalAmount.setText("Total: " + getResources().getString(R.string.rs) + Totalprice);
            textViewMenu.setText("0");
        }

    }


    /**
     * Builds a single-button message dialog titled with the app name; it cannot be cancelled, so
     * only the OK layout closes it. Both fonts are loaded from assets again on every call.
     */
    public void showDialog(String s) {
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Medium.ttf");
        Typeface tfregular = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
        final Dialog dialog = new Dialog(YourOrderScreen.this);
        dialog.setContentView(R.layout.oneactiondialog);
        dialog.setCancelable(false);
        // A color of 0 is fully transparent, so the window background behind the inflated layout
        // shows nothing.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.app_name));
        title.setTypeface(tf);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(s);
        message.setTypeface(tfregular);
        RelativeLayout okbutton = (RelativeLayout) dialog.findViewById(R.id.submitlayout);
        TextView positive = (TextView) dialog.findViewById(R.id.positive);
        positive.setText("OK");
        positive.setTypeface(tfregular);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Re-reads the preferences at tap time so the check sees the latest checkbox changes.
        if (v == orderlayout) {
            SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
            if (pref.getString("products_selected", null) != null) {
                Gson gson = new Gson();
                itemvalues = gson.fromJson(pref.getString("products_selected", null), Appointments.class).getProducts();
            }
            if (itemvalues != null && itemvalues.size() > 0) {
                Intent myintent = new Intent(YourOrderScreen.this, TimeSlotActivity.class);
                myintent.putExtra("type", type);
                myintent.putExtra("notification",0);
                // Request code 3 marks a launch whose own intent carried a "type" string, 2 one
                // without; onActivityResult uses this to choose the result code it returns.
                if (this.getIntent().getExtras().getString("type") != null) {
                    startActivityForResult(myintent, 3);
                } else {
                    startActivityForResult(myintent, 2);
                }
            } else {
                showDialog("Please select an item first");
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Result 1 is returned for the hardware back key, the toolbar arrow and the "add" menu
        // item alike.
        setResult(1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 from TimeSlotActivity closes this screen, echoing the request code:
        // request 2 returns 2 and request 3 returns 3. Any other result leaves the screen open.
        if (resultCode == 2) {
            if (requestCode == 2) {
                setResult(2);
                finish();
            } else if (requestCode == 3) {
                setResult(3);
                finish();
            }
        }
    }

    /**
     * Each row shows a service's name and price with a checkbox image taken from its checked flag;
     * tapping the image flips the flag, sets quantity to 1 and adds the item to, or removes it
     * from, the stored product list.
     */
    public class YourorderMenuCategoriesAdaptor extends BaseAdapter {
        ViewHolder holder;

        Context context;

        public YourorderMenuCategoriesAdaptor(Context context, ArrayList<ServiceListResponse> items) {
            this.context = context;
            // Writes the enclosing activity's field rather than a field of the adapter, so
            // getCount, getItem and getView read YourOrderScreen.items.
            YourOrderScreen.this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.menucategories_item, null);
                holder.menuname = (TextView) convertView.findViewById(R.id.menuname);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For a service named "Facial" priced "500" the row reads "Facial (" + currency string
            // + " 500)".
            holder.menuname.setText(items.get(position).getServicename()+" ("+getResources().getString(R.string.rs)+" "+items.get(position).getPrice()+")");
            if (items.get(position).isChecked()) {
                holder.checkbox.setImageResource(R.drawable.checkbox);
            } else {
                holder.checkbox.setImageResource(R.drawable.uncheckbox);
            }

            // A new listener is attached on every bind so it captures this call's final position,
            // which matters when rows are recycled.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking appends this row's object to the stored products, or starts a new
                    // Appointments holding just that item when nothing is stored yet.
                    if (!items.get(position).isChecked()) {
                        Log.e("Position", "Clicked" + position);
                        items.get(position).setChecked(true);
                        items.get(position).setQuantity(1);
                        holder.checkbox.setImageResource(R.drawable.checkbox);
                        SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
                        ArrayList<ServiceListResponse> values = new ArrayList<ServiceListResponse>();
                        if (pref.getString("products_selected", null) != null) {
                            Gson gson = new Gson();
                            Appointments appoint = gson.fromJson(pref.getString("products_selected", null), Appointments.class);
                            ArrayList<ServiceListResponse> val = appoint.getProducts();
                            val.add(items.get(position));
                            appoint.setProducts(val);
                            // The whole Appointments object is re-serialised with Gson and passed
                            // to UtilMethods.setSelectedPref along with the context.
                            UtilMethods.INSTANCE.setSelectedPref(context, new Gson().toJson(appoint));
                        } else {
                            Appointments appoint = new Appointments();
                            values.add(items.get(position));
                            appoint.setProducts(values);
                            UtilMethods.INSTANCE.setSelectedPref(context, new Gson().toJson(appoint));
                        }
                    } else {
                        Log.e("Position", "Clicked" + position);
                        // Quantity goes back to 1 on unchecking as well, so a later re-check
                        // starts from 1.
                        items.get(position).setQuantity(1);
                        items.get(position).setChecked(false);
                        holder.checkbox.setImageResource(R.drawable.uncheckbox);
                        SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
                        ArrayList<ServiceListResponse> val = new ArrayList<ServiceListResponse>();
                        // With nothing stored, unchecking changes only the in-memory flag and the
                        // image.
                        if (pref.getString("products_selected", null) != null) {
                            Gson gson = new Gson();
                            Appointments appoint = gson.fromJson(pref.getString("products_selected", null), Appointments.class);
                            val = appoint.getProducts();
                            // drop the first stored product with the same id
                            int position1=0;
                            // Matching ignores case; the break right after remove(index) stops the
                            // for-each before its iterator advances past the removal. With stored
                            // ids [a, b, b], unchecking b removes index 1 and leaves [a, b].
                            for (ServiceListResponse s:val){
                                if(s.getProduct_id().equalsIgnoreCase(items.get(position).getProduct_id())){
                                    val.remove(position1);
                                    break;
                                }
                                position1++;
                            }
                            appoint.setProducts(val);
                            UtilMethods.INSTANCE.setSelectedPref(context, new Gson().toJson(appoint));
                        }
                    }
                    // Rows are redrawn from the in-memory flags, then updatecart recomputes the
                    // total and count from the preferences just written.
                    YourorderMenuCategoriesAdaptor.this.notifyDataSetChanged();
                    updatecart();
                }

            });

            return convertView;
        }

        public class ViewHolder {
            TextView menuname;
            ImageView checkbox;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.yourorder_menu, menu);
        // Returning true makes the inflated menu show in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The "add" item simply leaves the screen with result 1, the same as back.
        if (id == R.id.add) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
