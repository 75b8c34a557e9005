// Stand-in for the Facebook Android SDK's FacebookAuthorizationException: sign-in that ended without an account.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
