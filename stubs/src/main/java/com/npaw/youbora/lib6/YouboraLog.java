package com.npaw.youbora.lib6;

import android.util.Log;

/**
 * Stand-in for the Youbora analytics library's log, which no registry here serves: writes to
 * android.util.Log under the tag {@link #TAG}.
 */
public class YouboraLog {

    public static final String TAG = "Youbora";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
