/*
 * Forwards info and verbose messages, with their tag, straight to android.util.Log and adds
 * nothing.
 */
package com.bralevo;

import android.util.Log;

public class PokerLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
