/*
 * The constructor starts the thread at once, so creating an instance is enough to run it, and the
 * static thread field points only at the latest one. run reads storeId, 0 if unset, calls
 * tax_admin/taxclasses for that store and keeps the reply only when success is true.
 */
package com.eltedex.skinalive.common.bg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltedex.skinalive.common.UtilMethods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the store's tax classes on a background thread and keeps the reply in pref "tax_pref".
 */
public class GetTaxDetails implements Runnable {
    Context context;
    public static Thread thread;

    public GetTaxDetails(Context context) {
        this.context = context;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        SharedPreferences pref = context.getSharedPreferences("EltedexConsumerAppPrefs", 0);
        String response = UtilMethods.INSTANCE.sslOpenRest(context, "tax_admin/taxclasses", "", pref.getInt("storeId", 0));
        try {
            // OFFLINE text, non-JSON or a missing success key throws JSONException; it is logged
            // and any earlier tax_pref stays.
            if (new JSONObject(response).getBoolean("success")) {
                pref.edit().putString("tax_pref", response).apply();
            }
        } catch (JSONException e) {
            Log.e("GetTaxDetails", "Tax classes not loaded: " + response);
        }
    }
}
