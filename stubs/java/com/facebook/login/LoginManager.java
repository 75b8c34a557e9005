// Stand-in for the Facebook Android SDK's LoginManager: starts FacebookActivity for a result
// (CallbackManager.LOGIN_REQUEST_CODE) and turns its answer into the current AccessToken and Profile and
// onSuccess, or onCancel (RESULT_CANCELED), or onError (no "id" in the answer). FacebookActivity's header
// names the answer's extras.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private List<String> requestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Read and publish sign-in both go straight to logIn; the SDK checks that the permissions are
     * of the matching kind and throws FacebookException otherwise.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
                CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
                    callback.onError(new FacebookAuthorizationException("Sign-in returned no account"));
                } else {
                    Bundle account = data.getExtras();
                    // The token gets the permissions requested at logIn whatever the answer says,
                    // whereas the SDK uses the permissions the sign-in actually granted.
                    AccessToken token = new AccessToken(account, requestedPermissions);
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(account.getString("id"), account.getString("name")));
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
