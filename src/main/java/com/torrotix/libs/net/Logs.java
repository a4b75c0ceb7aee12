/*
 * Writes info-level messages to the Android log under one tag.
 */
package com.torrotix.libs.net;

import android.util.Log;

public class Logs {
    private final static String TAG = "torrotix_libs_net";

    public static void LOG(String msg){
        Log.i(TAG,msg);
    }
}
