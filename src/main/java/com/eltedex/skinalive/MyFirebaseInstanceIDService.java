package com.eltedex.skinalive;

import android.util.Log;

import com.eltedex.skinalive.common.UtilMethods;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives InstanceID token refreshes and saves the new token.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{

    private static final String TAG = "MyFirebaseIIDService";
    @Override
    public void onTokenRefresh() {

        try
        {

            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.e("Coming","here 1");
            Log.e(TAG, "Refreshed token received");

            // Store the token in preferences so it can be sent to the app server.
            UtilMethods.INSTANCE.setGcmPreference(getApplicationContext(),true,refreshedToken);
        }
        catch (Exception e)
        {
            // Any failure is only logged, so the previous stored token stays in place.
            Log.e("Exception","Firebase exception = "+ e.toString());
        }
    }
}
