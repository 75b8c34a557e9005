// Stand-in for the Facebook Android SDK's FacebookSdk: initialisation, which the stand-in does not need.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
