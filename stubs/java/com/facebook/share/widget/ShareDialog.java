// Stand-in for the Facebook Android SDK's ShareDialog: starts FacebookActivity for a result
// (CallbackManager.SHARE_REQUEST_CODE); RESULT_OK (optional String extra "post_id") is onSuccess, else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true in this stub; the SDK answers from whether a dialog for that content type can be
     * shown on the device.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra("post_id") : null));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The content is ignored; only the share request code reaches FacebookActivity.
     */
    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
                CallbackManager.SHARE_REQUEST_CODE);
    }
}
