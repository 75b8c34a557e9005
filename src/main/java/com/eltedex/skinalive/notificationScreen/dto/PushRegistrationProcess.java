/*
 * Sends this device's push token and the stored customer id to the server. The constructor starts
 * a new thread at once that runs run(), and each new instance overwrites the static thread field
 * with its own thread. run reads the token from pref gcm_token, or from Firebase when that is
 * absent, and the customer id from pref custId, then builds a JSON request, sends it through
 * UtilMethods and logs the reply.
 */
package com.eltedex.skinalive.notificationScreen.dto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltedex.skinalive.common.UtilMethods;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's push token for the signed-in customer to the salon API on a background thread.
 */
public class PushRegistrationProcess implements Runnable {
    Context context;
    public static Thread thread;

    public PushRegistrationProcess(Context context) {
        this.context = context;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        SharedPreferences pref = context.getSharedPreferences("EltedexConsumerAppPrefs", 0);
        String token = pref.getString("gcm_token", null);
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        int custId = pref.getInt("custId", 0);
        // A missing token, or a custId still at its default 0, ends the run without any request.
        if (token == null || custId == 0) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("userId", custId);
            request.put("businessId", 30549251);
            request.put("deviceToken", token);
            request.put("deviceType", "android");
            String response = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "registerDeviceToken",
                    "http://tempuri.org", "https://app.pushservice.example/api_salon", request.toString());
            Log.e("PushRegistration", "" + response);
        } catch (JSONException e) {
            Log.e("PushRegistration", e.toString());
        }
    }
}
