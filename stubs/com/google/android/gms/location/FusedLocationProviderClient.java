// Stand-in for Play services' fused location client, over the platform's LocationManager: the
// last known fix is the newest of its providers' fixes; the current location is a single update
// from the provider the priority picks, or null when none comes or the caller cancels.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
        }
        source.setResult(best);
        return source.getTask();
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        String provider = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!locationManager.isProviderEnabled(provider) || (token != null && token.isCancellationRequested())) {
            source.setResult(null);
        } else {
            locationManager.requestSingleUpdate(provider, location -> {
                if (!source.getTask().isComplete()) {
                    source.setResult(token != null && token.isCancellationRequested() ? null : location);
                }
            }, Looper.getMainLooper());
        }
        return source.getTask();
    }
}
