/*
 * Shows the details of one booked appointment, which arrives as JSON under the "slotRequest"
 * extra: its products, totals, offer, booking time, remark, address and delivery type. When the
 * order status id is 1, a footer with cancel and change buttons appears. Cancel asks for
 * confirmation and then runs processCancelAppointment, which sets the order to status 7 and shows
 * a dialog; for the success message, that dialog's OK button finishes with result 2. Change runs
 * processAppointmentList, which fetches the store's products and then opens SelectMenu for a
 * result. A result of 2 or 3 from SelectMenu makes this screen finish with result 2 as well, so
 * its caller sees one code either way.
 */
package com.eltedex.skinalive.AppointmentSummery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.OrderStatusSMS;
import com.eltedex.skinalive.Profile.ui.Profile;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.dashboard.dto.Totals;
import com.eltedex.skinalive.selectmenu.ui.SelectMenu;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentSummery extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar_main;
    /**
     * Bell badge count taken from the extras; it is also forwarded to SelectMenu under
     * "notification".
     */
    int notification;
    LinearLayout orderlistview;
    TextView paid_amount;

    boolean checkThread;

    AlertDialog.Builder ab;

    /**
     * Shared by the Yes and No buttons of the cancel prompt. Yes passes the order id as a string
     * to the cancel task, so order 42 becomes "42". No only closes the prompt.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    new processCancelAppointment().execute(""+appointments.getOrder_id());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Parsed once in onCreate; createList, the totals loop and both tasks read it, so it must be
     * set before any of them run.
     */
    Appointments appointments;

    LinearLayout footerbtn;

    TextView bill, disc, tax_amount, tax, servicename, remarks, date, time, addres, type;
    TextView offerApplied;

    RelativeLayout cancel_layout, change_layout;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointmentsummery);

        toolbar_main = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar_main.setTitle("");
        setSupportActionBar(toolbar_main);
        toolbar_main.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar_main.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        footerbtn = (LinearLayout) findViewById(R.id.footerbtn);
        // The footer stays hidden unless the status check at the end of onCreate reveals it.
        footerbtn.setVisibility(View.GONE);

        // The bell count is "notificationCount", as Dashboard puts it. The extras and "slotRequest"
        // are required: their absence fails here or at the Gson parse below.
        notification = getIntent().getExtras().getInt("notificationCount");

        orderlistview = (LinearLayout) findViewById(R.id.listview);

        remarks = (TextView) findViewById(R.id.remarks);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        addres = (TextView) findViewById(R.id.addres);
        type = (TextView) findViewById(R.id.type);
        offerApplied = (TextView) findViewById(R.id.offerApplied);


        cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
        cancel_layout.setOnClickListener(this);

        change_layout = (RelativeLayout) findViewById(R.id.change_layout);
        change_layout.setOnClickListener(this);

        // Must come before createList on the next line, since createList reads appointments.
        appointments = new Gson().fromJson(getIntent().getExtras().getString("slotRequest"), Appointments.class);

        createList();
        paid_amount = (TextView) findViewById(R.id.paid_amount);
        disc = (TextView) findViewById(R.id.dis_amount);
        bill = (TextView) findViewById(R.id.bill_amount);
        tax = (TextView) findViewById(R.id.tax);
        tax_amount = (TextView) findViewById(R.id.tax_amount);

        // The pattern keeps exactly two decimals but forces no integer digit, so 1234.5 gives
        // "1234.50" and 0.5 gives ".50".
        DecimalFormat form = new DecimalFormat("#.00");

        // This local double shadows the tax field, so within this method tax means the running sum
        // of unmatched totals.
        double tax = 0d;
        // Tax and discount start at zero so they still show a value when no matching total
        // arrives.
        tax_amount.setText(getResources().getString(R.string.rs) +""+ "0");
        disc.setText(getResources().getString(R.string.rs) +""+ "0");
        if (appointments.getTotals() != null){
            // Each total is routed by a substring of its title, tested in order, so "Sub-Total"
            // lands in bill before the "Total" test is reached. A title matching none of the three
            // is added to tax; for example "CGST" 9 and "SGST" 9 give 18, shown as "18.00". Every
            // value must parse as a double, or parseDouble throws.
            for (Totals totals : appointments.getTotals()){
                if (totals.getTitle().contains("Sub")){
                    bill.setText(getResources().getString(R.string.rs) +""+ form.format(Double.parseDouble(totals.getValue())));
                }else if (totals.getTitle().contains("Total")){
                    paid_amount.setText(getResources().getString(R.string.rs) +""+ form.format(Double.parseDouble(totals.getValue())));
                }else if (totals.getTitle().contains("Coupon")){
                    disc.setText(getResources().getString(R.string.rs) +""+ form.format(Double.parseDouble(totals.getValue())));
                }else {
                    tax += Double.parseDouble(totals.getValue());
                    tax_amount.setText(getResources().getString(R.string.rs) +""+ form.format(tax));
                }
            }
        }
        // With a nonzero membership id, the text counts the comma-separated services, so "3,7,9"
        // shows "3 service(s) redeemed". Otherwise the coupon description is shown, or the view is
        // hidden if there is none.
        if (appointments.getExcl_offer() != null)
        {
            offerApplied.setVisibility(View.VISIBLE);
            if (appointments.getExcl_offer().getMem_id() != 0)
            {
                String[] arr = appointments.getExcl_offer().getMem_ser().split(",");
                offerApplied.setText(arr.length+" service(s) redeemed");
            }
            else
            {
                if (appointments.getExcl_offer().getDescription() != null)
                {
                    offerApplied.setText("Coupon applied : "+appointments.getExcl_offer().getDescription());
                }
                else
                    offerApplied.setVisibility(View.GONE);
            }
        }
        else
            offerApplied.setVisibility(View.GONE);

        date.setText(appointments.getBooking_date());
        // The booking time arrives as 24-hour hours, minutes and seconds and is shown with AM/PM. If
        // parsing fails, the time view keeps its layout text.
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        Date dd = null;
        try
        {
            // For example, "14:30:00" parses and is shown as "02:30 PM".
            dd = parser.parse(appointments.getBooking_time());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        if (dd != null)
        {
            time.setText(formatter.format(dd));
        }

        // Remark, address and delivery type keep their layout visibility unless their value is
        // non-blank; each is trimmed before display.
        if (appointments.getComment() != null && appointments.getComment().trim().length() > 0)
        {
            remarks.setVisibility(View.VISIBLE);
            remarks.setText("Remark : "+appointments.getComment().trim());
        }

        if (appointments.getPayment_address_1() != null && appointments.getPayment_address_1().trim().length() > 0)
        {
            addres.setVisibility(View.VISIBLE);
            addres.setText("Address : "+appointments.getPayment_address_1().trim());
        }

        if (appointments.getPaytype() != null && appointments.getPaytype().trim().length() > 0)
        {
            type.setVisibility(View.VISIBLE);
            // A pay type other than TAKE or CASH makes the view visible but leaves its layout text
            // unchanged.
            if (appointments.getPaytype().equalsIgnoreCase("TAKE"))
                type.setText("Delivery Type : Take Away");
            else if (appointments.getPaytype().equalsIgnoreCase("CASH"))
                type.setText("Delivery Type : Cash on Delivery");
        }

        // Only status 1 exposes the cancel and change buttons.
        if (appointments.getOrder_status_id() == 1)
        {
            footerbtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one inflated row per product, with the quantity before the name. With a quantity
     * above 1, the price is parsed as an int and multiplied, so price "250" with quantity 3 shows
     * "750". A quantity of 1 shows the price string as given, while a decimal price with a
     * quantity above 1 makes parseInt throw.
     */
    public void createList()
    {
        // Clearing first keeps repeated calls from duplicating rows.
        orderlistview.removeAllViews();

        if (appointments.getProducts() != null && appointments.getProducts().size() > 0)
        {
            for (int k = 0; k < appointments.getProducts().size(); k++)
            {
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = vi.inflate(R.layout.order_summary_item, null);

                TextView itemname = (TextView) view.findViewById(R.id.itemname);
                TextView item_price = (TextView) view.findViewById(R.id.item_price);
                String rs = getResources().getString(R.string.rs);
                itemname.setText(Integer.toString(appointments.getProducts().get(k).getQuantity())
                        +" "+appointments.getProducts().get(k).getServicename());
                if (appointments.getProducts().get(k).getQuantity() > 1)
                {
                    item_price.setText(rs+""+Integer.toString(Integer.parseInt(appointments.getProducts().get(k).getPrice())
                            *appointments.getProducts().get(k).getQuantity()));
                }
                else
                {
                    item_price.setText(rs+""+appointments.getProducts().get(k).getPrice());
                }

                orderlistview.addView(view);
            }
        }
    }

    /**
     * Gives the bell a custom action view whose badge shows the count; a count of zero hides the
     * badge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        MenuItem item = menu.findItem(R.id.bell);
        MenuItemCompat.setActionView(item, R.layout.notification_menu_item);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(item);
        TextView tv = (TextView) notifCount.findViewById(R.id.count);
        if (notification == 0)
        {
            tv.setVisibility(View.GONE);
        }
        else
        {
            tv.setText(notification + "");
        }
        // Taps on a custom action view go to that view, so this listener, not
        // onOptionsItemSelected, opens NotificationActivity.
        menu.findItem(R.id.bell).getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AppointmentSummery.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        return true;
    }

    /**
     * Shows a one-button modal dialog with the given message. Only the exact cancellation-success
     * text makes OK set result 2 and finish, so that text must match the string passed in
     * processCancelAppointment.
     */
    public void showDialog(final String msg)
    {
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface myFont2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.oneactiondialog);
        // Back cannot close the dialog, so OK is the only way out and the cancellation result path
        // cannot be skipped.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.submitlayout);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("Confirmation");
        title.setTypeface(myFont);
        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(msg);
        text.setTypeface(myFont2);

        TextView positive = (TextView) dialog.findViewById(R.id.positive);
        positive.setText("OK");
        positive.setTypeface(myFont2);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (msg.equalsIgnoreCase("Your appointment has been cancelled."))
                {
                    setResult(2);
                    finish();
                }
            }
        });

        dialog.show();

    }

    /**
     * The profile item opens Profile; the settings and bell items are consumed without further
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            return true;
        }
        else if (id == R.id.user)
        {
            Intent intent = new Intent(AppointmentSummery.this, Profile.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.bell)
        {
            Log.e("bell", "bell clicked");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Handles the cancel and change footer buttons, telling them apart by comparing view
        // references.
        if (v == cancel_layout)
        {
            ab = new AlertDialog.Builder(this);
            ab.setMessage("Do you want cancel this Appointment?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }

        if (v == change_layout)
        {
            new processAppointmentList().execute("");

        }
    }

    /**
     * The request code is ignored; a result of 2 or 3 from any child finishes this screen with 2.
     * Any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == 2)
        {
        	setResult(2);
           	finish();
        }
        
        if (resultCode == 3)
        {
        	setResult(2);
           	finish();
        }


    }

    /**
     * The progress dialog is shown on the UI thread before the request, the request runs in
     * doInBackground, and onPostExecute reads the response back on the UI thread.
     */
    private class processAppointmentList extends AsyncTask<String, Void, Void>
    {
        private ProgressDialog Dialog = new ProgressDialog(AppointmentSummery.this);
        String response;

        @Override
        protected void onPreExecute()
        {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();

            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // The store id defaults to 0 when no value is stored.
            SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", MODE_PRIVATE);

            response = UtilMethods.INSTANCE.sslOpenRest(AppointmentSummery.this, "product_admin/products", "", pref.getInt("storeId", 0));
            // The response is saved through setProductPref before its success flag is checked.
            UtilMethods.INSTANCE.setProductPref(AppointmentSummery.this, response);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            Dialog.dismiss();


            try
            {
                // A response without a boolean "success" throws JSONException, which ends in the
                // same network message as a false flag.
                JSONObject jobj = new JSONObject(response);
                boolean success = jobj.getBoolean("success");

                if (success)
                {
                    // SelectMenu receives the order id as "type" and the raw slotRequest JSON.
                    // That JSON is also saved through setSelectedPref, and the returned result is
                    // handled in onActivityResult.
                    Intent intent = new Intent(AppointmentSummery.this, SelectMenu.class);
                    intent.putExtra("notification", notification);
                    intent.putExtra("type", Integer.toString(appointments.getOrder_id()));
                    intent.putExtra("slotrequest", getIntent().getExtras().getString("slotRequest"));
                    UtilMethods.INSTANCE.setSelectedPref(AppointmentSummery.this, getIntent().getExtras().getString("slotRequest"));
                    startActivityForResult(intent, 2);
                }
                else
                {
                    showDialog("Unable to access the Internet. Please check your network connection and try again.");
                }
            }
            catch (JSONException e)
            {
                Log.e("Exception", "JSON EXc = "+e.toString());
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            }

            checkThread = true;
        }
    }

    /**
     * params[0] is the order id as a string, and the request body sets the status to "7".
     */
    private class processCancelAppointment extends AsyncTask<String, Void, Void>
    {
        private ProgressDialog Dialog = new ProgressDialog(AppointmentSummery.this);
        String responseStr;
        String orderId;

        @Override
        protected void onPreExecute()
        {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();

            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... params)
        {

            responseStr = UtilMethods.INSTANCE.sslOpenPut(AppointmentSummery.this, "order_admin/orders",
                    "&id="+params[0], "{\"status\" : \"7\"}");
            // Kept so onPostExecute can send the status SMS for the same order.
            orderId = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            Dialog.dismiss();

            try
            {
                JSONObject jobj = new JSONObject(responseStr);
                boolean success = jobj.getBoolean("success");

                if (success)
                {
                    // This text must match the string in showDialog exactly, or OK will not finish
                    // the screen.
                    showDialog("Your appointment has been cancelled.");
                    // Integer.parseInt reverses the string conversion done in dialogClickListener,
                    // and 7 matches the status sent in the request.
                    new OrderStatusSMS(AppointmentSummery.this, 7, Integer.parseInt(orderId));
                }
                else
                {
                    showDialog("Unable to access the Internet. Please check your network connection and try again.");
                }

            }
            catch (JSONException e)
            {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            }
            checkThread = false;
        }
    }

}
