package com.LormeVio.cultural;

import android.app.Application;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric (robolectric.properties names it): a device creates the
 * providers that the manifest declares before the app runs, and Picasso's gives Picasso.get() its
 * context; Robolectric creates a provider only on first use, so this does it at start.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }
}
