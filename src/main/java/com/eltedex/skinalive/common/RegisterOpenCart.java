/*
 * Checks in the background whether the customer already exists on the customer_admin/customers
 * endpoint. If it does, the returned store customer id is saved locally; if not, a new customer is
 * registered there. The work starts as soon as the object is constructed, so callers only need to
 * create it.
 */
package com.eltedex.skinalive.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltedex.skinalive.Login.dto.AddCustomerOpencart;
import com.eltedex.skinalive.Login.dto.Address;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOpenCart implements Runnable{
    Context context;
    Thread registerThread;
    int customerId;
    /**
     * Starts the worker thread before returning, so context and customerId must be assigned first,
     * as they are here; run then executes off the caller's thread.
     */
    public RegisterOpenCart(Context cont,int id) {
        context = cont;
        customerId=id;
        registerThread = new Thread(this);
        registerThread.start();

    }

    @Override
    public void run() {

        SharedPreferences sharedPreferences = context.getSharedPreferences("EltedexConsumerAppPrefs", 0);
        // storeId falls back to 0 when the preference was never saved, and the same default is
        // reused for the new customer below.
        String response = UtilMethods.INSTANCE.sslOpenRest(context, "customer_admin/customers", "&excl_customer_id="+customerId, sharedPreferences.getInt("storeId",0));
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A false success flag is taken as no matching customer, so a new one is posted;
            // otherwise data.customer_id is stored through setOpeCartPreference.
            if(!jsonObject.getBoolean("success")){
                AddCustomerOpencart addCustomerOpencart = new AddCustomerOpencart();
                Address address = new Address();
                address.setCountry_id("1");
                address.setCountry("india");
                addCustomerOpencart.setCustomer_group_id("1");
                addCustomerOpencart.setStatus("1");
                addCustomerOpencart.setApproved("1");
                addCustomerOpencart.setTelephone("");
                addCustomerOpencart.setFirstname("");
                addCustomerOpencart.setExcl_customer_id(customerId);
                addCustomerOpencart.setStore_id(sharedPreferences.getInt("storeId",0));
                ArrayList<com.eltedex.skinalive.Login.dto.Address> addresses = new ArrayList<>();
                addresses.add(address);
                addCustomerOpencart.setAddress(addresses);

                UtilMethods.INSTANCE.sslOpenRegister(context, "customer_admin/customers", new Gson().toJson(addCustomerOpencart));

            } else {
                JSONObject data = jsonObject.getJSONObject("data");
                UtilMethods.INSTANCE.setOpeCartPreference(context, data.getInt("customer_id"));
            }

        } catch (JSONException e) {
            // A malformed response only prints the stack trace, so nothing is registered or
            // stored.
            e.printStackTrace();
        }

    }
}
