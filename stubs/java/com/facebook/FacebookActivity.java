// Stand-in for the Facebook Android SDK's FacebookActivity: the sign-in and share screen. The host answers it;
// started for real it just closes with RESULT_CANCELED.
// Sign-in (request code CallbackManager.LOGIN_REQUEST_CODE): RESULT_OK with the account's fields as String
// extras named as the Graph fields: "id" (required), "name", "email", "first_name", "last_name", "birthday",
// "link"; any other String extra is kept as a field too. RESULT_CANCELED cancels.
// Share (CallbackManager.SHARE_REQUEST_CODE): RESULT_OK, optionally with String extra "post_id".
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
