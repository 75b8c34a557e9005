// Stand-in for the Facebook Android SDK's FacebookCallback: the outcome of a sign-in or share screen.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
