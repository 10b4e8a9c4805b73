// Stand-in for the Baidu single-player SDK (billing, sign-in and ads; no Baidu service is reached).
// It answers as the SDK does, with JSON: init succeeds (5001), login signs in a guest whose id is made
// once and kept in the app's SharedPreferences (7000), and the pay center answers unpaid (3014, the
// player closed it). The other calls write a log line.
package com.duoku.platform.single;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import java.util.UUID;

public class DKPlatform {
    private static final String TAG = "DKPlatform";
    private static final DKPlatform instance = new DKPlatform();

    public static DKPlatform getInstance() {
        return instance;
    }

    public void invokeBDInitApplication(Application application) {
        Log.i(TAG, "invokeBDInitApplication " + application.getPackageName());
    }

    public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, Object category,
                     Object orientation, Object gameInfo, IDKSDKCallBack callback) {
        Log.i(TAG, "init " + mode);
        callback.onResponse("{\"function_code\":5001}");
    }

    public void invokeBDInit(Activity activity, IDKSDKCallBack callback) {
        Log.i(TAG, "invokeBDInit");
    }

    public void invokeBDLogin(Activity activity, IDKSDKCallBack callback) {
        SharedPreferences prefs = activity.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        String uid = prefs.getString("bd_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("bd_uid", uid).apply();
        }
        callback.onResponse("{\"function_code\":7000,\"bd_uid\":\"" + uid + "\"}");
    }

    public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
        callback.onResponse("{\"function_code\":0}");
    }

    public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object a, Object b, Object c,
                                        Object d, Object e, IDKSDKCallBack callback) {
        Log.i(TAG, "pay center: " + props);
        callback.onResponse("{\"function_status_code\":3014}");
    }

    public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
        callback.onResponse("{\"function_code\":0}");
    }

    public void resumeBaiduMobileStatistic(Activity activity) {
        Log.i(TAG, "resumeBaiduMobileStatistic");
    }

    public void pauseBaiduMobileStatistic(Activity activity) {
        Log.i(TAG, "pauseBaiduMobileStatistic");
    }
}
