/* Stand-in for AppLovin MAX's adapter API (not served as a jar): the types a mediation adapter implements and calls. */
package com.applovin.mediation.adapters;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class MediationAdapterBase implements MaxAdapter {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final AppLovinSdk sdk;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    /** Fetches and decodes an image off the calling thread. */
    protected Future<Drawable> createDrawableFuture(String url, Resources resources) {
        return LOADER.submit(() -> {
            try (InputStream in = new URL(url).openStream()) {
                return new BitmapDrawable(resources, in);
            }
        });
    }
}
