/*
 * Forwards a tag and message to Android's info-level log.
 */
package org.cocos2dx.lua.tools;

import android.util.Log;

public class LogCxx {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
