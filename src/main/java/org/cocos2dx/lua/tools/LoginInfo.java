/*
 * Gathers build brand, model and device, screen pixels, subscriber id and line number into a new
 * PhoneInfo, then swaps it into the static phoneinfo, which holds a default PhoneInfo until init
 * runs. A refused or null telephony answer leaves those two fields as empty strings.
 */
package org.cocos2dx.lua.tools;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class LoginInfo {
    public static PhoneInfo phoneinfo = new PhoneInfo();

    public static void init(Context context) {
        PhoneInfo info = new PhoneInfo();
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.device = Build.DEVICE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.width = metrics.widthPixels;
        info.height = metrics.heightPixels;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both telephony reads share one try, so if getSubscriberId throws, getLine1Number is
        // never asked.
        try {
            info.imsi = tm.getSubscriberId();
            info.mobile = tm.getLine1Number();
        } catch (SecurityException e) {
            // the system refused the phone state: what it did not give stays empty
        }
        if (info.imsi == null) {
            info.imsi = "";
        }
        if (info.mobile == null) {
            info.mobile = "";
        }
        phoneinfo = info;
    }
}
