/*
 * Stand-in for Google Play services' GoogleApiClient (not served by any registry). Connecting
 * always succeeds: onConnected is posted to the main thread, as the real client delivers it.
 * The location API behind it hands on to android.location.LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> onDisconnect = new ArrayList<Runnable>();
    private boolean connected;

    private final Runnable notifyConnected = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (!connected) {
            handler.removeCallbacks(notifyConnected);
            handler.post(notifyConnected);
        }
    }

    /** Also undoes what the APIs registered for this client (location updates). */
    public void disconnect() {
        handler.removeCallbacks(notifyConnected);
        connected = false;
        for (Runnable r : onDisconnect) {
            r.run();
        }
        onDisconnect.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Stand-in hook: the APIs register here what disconnect() must undo. */
    public void addOnDisconnect(Runnable undo) {
        onDisconnect.add(undo);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Only the location API exists in the stand-in, so the API itself is not kept. */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** The stand-in never fails to connect, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
