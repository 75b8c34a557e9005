// Stand-in for the Facebook Android SDK's AccessToken: the granted permissions and the account's fields
// (as the sign-in screen returned them), which GraphRequest answers "/me" from.
package com.facebook;

import android.os.Bundle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    final Bundle account;
    private final Set<String> permissions;

    public AccessToken(Bundle account, Collection<String> permissions) {
        this.account = new Bundle(account);
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
