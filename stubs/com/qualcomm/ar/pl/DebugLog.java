/*
 * Stand-in for Vuforia's debug log (part of the AR engine, not to be had here): it logs.
 */
package com.qualcomm.ar.pl;

import android.util.Log;

public class DebugLog {

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
