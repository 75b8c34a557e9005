package com.eltedex.skinalive.common;

import android.app.Application;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * The application: Picasso loads the images the screens name (business logos, banners, offer images) from the host of
 * the "salon.backend" setting, as UtilMethods' calls do.
 */
public class SalonApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
                @Override
                public Request transformRequest(Request request) {
                    return request.uri == null ? request
                            : request.buildUpon().setUri(Uri.parse(UtilMethods.INSTANCE.rebase(request.uri.toString()))).build();
                }
            }).build());
        } catch (IllegalStateException e) {
            // set by an earlier start in this process: Picasso keeps one instance
        }
    }
}
