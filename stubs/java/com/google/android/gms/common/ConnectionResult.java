// Stand-in for Google Play services' ConnectionResult: why GoogleApiClient.connect() failed and, when the user
// can resolve it (SIGN_IN_REQUIRED), the screen that does so.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    public interface Resolution {
        void startForResult(Activity activity, int requestCode);
    }

    private final int errorCode;
    private final Resolution resolution;

    /**
     * Takes a callback as the resolution where the real class takes a PendingIntent, which
     * startResolutionForResult sends through the activity.
     */
    public ConnectionResult(int errorCode, Resolution resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            resolution.startForResult(activity, requestCode);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + ", hasResolution=" + hasResolution() + "}";
    }
}
