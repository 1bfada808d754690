package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services' SafetyNet attestation, which no registry here serves and which
 * can't be reached: see {@link com.google.android.gms.safetynet.SafetyNet}.
 */
public class GoogleApiClient {

    private final Context context;
    private final Handler handler;

    private GoogleApiClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The stand-in connects at once.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        // The timeout is ignored here; the real client waits up to it.
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    /**
     * Does nothing here; the real client closes its connection.
     */
    public void disconnect() {
    }

    public Context getContext() {
        return context;
    }

    /**
     * The handler that results are delivered on.
     */
    public Handler getHandler() {
        return handler;
    }

    public static class Builder {

        private final Context context;
        private Handler handler;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The stand-in serves SafetyNet alone, whatever is added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Without a handler, results come on the main thread.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, handler != null ? handler : new Handler(Looper.getMainLooper()));
        }
    }
}
