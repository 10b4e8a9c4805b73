/*
 * Gathers device facts for the game layer. getDeviceNotchType probes vendor-specific notch APIs
 * chosen by manufacturer and reports -1 when it cannot tell. getDeviceInfo packs Build fields and
 * the baseband from getBaseBand into one JSON string. The instance fields are filled elsewhere and
 * flattened by toString; the static methods share no state and can be called in any order.
 */
package org.cocos2dx.lua.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers that read device details through Build and platform reflection. The instance
 * fields hold what LoginInfo collects, and toString gives them to Lua.
 */
public class PhoneInfo {
    public String mobile;
    public String brand;
    public String model;
    public String device;
    public String imsi;
    public int width;
    public int height;

    // key=value pairs joined by ';', the form ParseParamString reads
    public String toString() {
        // Null fields print as "null"; with width 1080 and height 1920 the string ends
        // ";width=1080;height=1920".
        return "mobile=" + mobile + ";brand=" + brand + ";model=" + model + ";device=" + device
                + ";imsi=" + imsi + ";width=" + width + ";height=" + height;
    }

    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角

    /**
     * Feature code passed to FtFeature.isFeatureSupport in the vivo branch.
     */
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽

    /**
     * Returns 1 for a notch, 0 for none, or -1 for an unlisted maker or a failed probe; the Xiaomi
     * branch returns the raw property value instead.
     */
    public static int getDeviceNotchType(Context mContext) {
        int result = -1;
        String manufacturer = Build.MANUFACTURER;
        ClassLoader cl = mContext.getClassLoader();
        Class vendorClass;

        try {

            // Locale.ENGLISH keeps "HUAWEI" matching "huawei" even under locales with other casing
            // rules.
            switch (manufacturer.toLowerCase(Locale.ENGLISH)) {

                case "huawei":
                    vendorClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method hasNotchInScreen = vendorClass.getMethod("hasNotchInScreen");
                    // If loading, lookup or invoke throws, result is never assigned and stays -1.
                    boolean hasNotchInScreenResult = (boolean) hasNotchInScreen.invoke(vendorClass);
                    if (hasNotchInScreenResult) {
                        result = 1;
                    }
                    else
                    {
                        result = 0;
                    }
                    break;
                case "xiaomi":
                    vendorClass = cl.loadClass("android.os.SystemProperties");
                    Class[] paramTypes = {String.class, int.class};
                    Method getInt = vendorClass.getMethod("getInt", paramTypes);
                    //参数
                    Object[] params = {"ro.miui.notch", 0};
                    // Passes the property through unchanged; the default 0 is returned when
                    // ro.miui.notch is unset.
                    result = (int) getInt.invoke(vendorClass, params);
                    break;
                case "vivo":
                    vendorClass = cl.loadClass("android.util.FtFeature");
                    Method isFeatureSupport = vendorClass.getMethod("isFeatureSupport", int.class);
                    boolean isFeatureSupportResult = (boolean) isFeatureSupport.invoke(vendorClass, NOTCH_IN_SCREEN_VIVO);
                    if (isFeatureSupportResult) {
                        result = 1;
                    }
                    else
                    {
                        result = 0;
                    }

                    break;
                // Samsung, Meizu and 360 have no probe, so they return -1 like unknown makers.
                case "samsung":
//                    三星
                    break;

                case "oppo":
                    PackageManager pm = mContext.getPackageManager();
                    // Reads a system feature flag through PackageManager, so no reflection can
                    // fail here.
                    boolean isFeatureSupportResult2 = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                    if (isFeatureSupportResult2) {
                        result = 1;
                    }
                    else
                    {
                        result = 0;
                    }
                    break;

                case "meizu":
//                    魅族
                    break;

                case "360":
//                    360
                    break;
            }
        } catch (Exception e) {
            // Each branch assigns result only after its last call, so an exception leaves -1.
            Log.e("game_debug","getDeviceNotchType Exception!"+e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Returns the JSON text, or an empty string if building it throws.
     */
    public static String getDeviceInfo() {
        String ret = "";
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("id", Build.ID);
            infoObj.put("host", Build.HOST);
            infoObj.put("brand", Build.BRAND);
            infoObj.put("model", Build.MODEL);
            infoObj.put("device", Build.DEVICE);
            infoObj.put("product", Build.PRODUCT);
            infoObj.put("display", Build.DISPLAY);
            infoObj.put("basebrand", getBaseBand());
            infoObj.put("rom", Build.MANUFACTURER);
            infoObj.put("hardware", Build.HARDWARE);
            infoObj.put("sdk", android.os.Build.VERSION.SDK_INT);
            infoObj.put("release", android.os.Build.VERSION.RELEASE);
            infoObj.put("codename", android.os.Build.VERSION.CODENAME);
            // SUPPORTED_ABIS exists from API 21; older devices report only the single CPU_ABI.
            if (Build.VERSION.SDK_INT >= 21) {
                String cpu = "";
                for (String item : Build.SUPPORTED_ABIS) {
                    cpu = cpu + (item) + ",";
                }
                // Drops the trailing comma, so "arm64-v8a,armeabi-v7a," becomes
                // "arm64-v8a,armeabi-v7a".
                cpu = cpu.substring(0, cpu.length() - 1);
                infoObj.put("cpu", cpu);
            } else {
                infoObj.put("cpu", Build.CPU_ABI);
            }
            ret = infoObj.toString();
        }catch (Exception e){
            Log.e("game_debug","getDeviceInfo Exception!"+e.getLocalizedMessage());
        };
        return ret;
    }

    /**
     * Reads the system property through reflection on the hidden SystemProperties class.
     */
    public static String getBaseBand() {
        String baseband = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Yields "no message" when the property is unset, and "" if the reflective call
            // throws.
            baseband = (String) get.invoke(null, "gsm.version.baseband", "no message");
        }catch (Exception e){
            Log.e("game_debug","getBaseBand Exception!"+e.getLocalizedMessage());
        };

        return baseband;
    }
}
