// Stand-in for Google Play services' GoogleApiClient: connect() answers on the main thread. It fails with
// SIGN_IN_REQUIRED and a resolution until the user has chosen an account, then reaches onConnected(null).
// The resolution starts AccountManager's account chooser (type "com.google") for a result, with the caller's
// request code, from a headless fragment; the fragment keeps the chosen account (extra
// AccountManager.KEY_ACCOUNT_NAME of a RESULT_OK answer, or else the device's first "com.google" account) and
// passes the result on to the activity's onActivityResult, as the real resolution's result reaches it.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";
    private static final String CHOOSER_TAG = "com.google.android.gms.accountChooser";
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only the last object given is kept, here and in addOnConnectionFailedListener; the real
         * builder registers every callback and listener it is given.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        /**
         * The Api here and the Scope in addScope are ignored. The real builder records them, and
         * its build() throws IllegalArgumentException when no Api was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private String accountName;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (accountName != null) {
                state = CONNECTED;
                if (connectionCallbacks != null) {
                    connectionCallbacks.onConnected(null);
                }
            } else {
                state = DISCONNECTED;
                if (connectionFailedListener != null) {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            new ConnectionResult.Resolution() {
                                @Override
                                public void startForResult(Activity activity, int requestCode) {
                                    startAccountChooser(activity, requestCode);
                                }
                            }));
                }
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListener = builder.connectionFailedListener;
    }

    public void connect() {
        if (state == DISCONNECTED) {
            state = CONNECTING;
            handler.post(answer);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(answer);
        state = DISCONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public Context getContext() {
        return context;
    }

    /** The account the user chose; not part of the real API (Plus answers from it). */
    public String getAccountName() {
        return accountName;
    }

    /**
     * The chooser fragment is reused under CHOOSER_TAG if present; commitNow attaches it at once,
     * so it can start the chooser for a result in the same call.
     */
    private void startAccountChooser(Activity activity, int requestCode) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        AccountChooserFragment chooser = (AccountChooserFragment) fragmentManager.findFragmentByTag(CHOOSER_TAG);
        if (chooser == null) {
            chooser = new AccountChooserFragment();
            fragmentManager.beginTransaction().add(chooser, CHOOSER_TAG).commitNow();
        }
        chooser.client = this;
        chooser.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{ACCOUNT_TYPE}, null, null, null, null), requestCode);
    }

    public static class AccountChooserFragment extends Fragment {
        GoogleApiClient client;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // client is set just before the chooser starts, so a fragment restored without it
            // records no account. The result is still passed on to the activity.
            if (resultCode == Activity.RESULT_OK && client != null) {
                String name = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
                if (name == null) {
                    Account[] accounts = AccountManager.get(getActivity()).getAccountsByType(ACCOUNT_TYPE);
                    name = accounts.length > 0 ? accounts[0].name : null;
                }
                client.accountName = name;
            }
            try {
                // Fragment results do not reach the activity on their own, so Activity's protected
                // onActivityResult is called by reflection. This gives the caller the result under
                // its own request code, as the real resolution does.
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(getActivity(), requestCode, resultCode, data);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
