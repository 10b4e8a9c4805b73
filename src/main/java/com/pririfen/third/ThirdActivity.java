/*
 * Connects Lua game code to the DKPlatform SDK for init, login, payment and exit, keeping static
 * state so that static entry points can reach the live activity. initSDK has to run first: when
 * its init callback reports code 5001, it builds the login listener, starts the game module and
 * opens login, and sdkLogin does nothing before that. Login callbacks become messages through
 * sendEvent and are handled on the main looper, which forwards strings of the form "event=succ;…"
 * or "event=fail;…" to the Lua function registered with setThirdLoginCallback. Payments open the
 * pay center on the UI thread and report every status to Lua through uploadPayInfo.
 */
package com.pririfen.third;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.cocos2dx.lua.tools.ParseParamString;
import org.cocos2dx.lua.tools.Tools;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends LuaFuncCallActivity {
    /**
     * Set in onCreate, and initSDK, sdkPay, sdkExit and the SDK calls all dereference it, so they
     * need onCreate to have run.
     */
    static Activity mActivity = null;
    /**
     * Created by initLogin and reused by sdkLogin, so it stays null until SDK init has succeeded.
     */
    static IDKSDKCallBack loginlistener = null;
    /**
     * Lua function id that receives login results; it stays -1 until setThirdLoginCallback is
     * called.
     */
    private static int thirdLoginCallback = -1;
    private static int thirdLogoutCallback = -1;
    private static boolean paramInited = false;
    /**
     * Bound to the main looper in onCreate, so messages from sendEvent are handled on the main
     * thread whichever thread posts them.
     */
    private static Handler uiHandler = null;
    /**
     * Set to true only by a LOGIN_SUCC message and never set back to false in this class.
     */
    private static boolean has_login = false;
    /**
     * Guards initSDK against repeated init and is set only when the init callback reports code
     * 5001.
     */
    static boolean is_init_sdk_succ = false;
    private static boolean is_init_Login_succ = false;

    /**
     * Values for Message.what that pass between sendEvent and uiHandler.
     */
    class EventCode {
        public static final int INIT_FAIL = 1;
        public static final int LOGIN_FAIL = 2;
        public static final int LOGIN_SUCC = 3;
        public static final int LOGOUT = 4;

        EventCode() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Stored statically although it is created per instance, so the most recently created
        // activity's main looper receives all login events.
        uiHandler = new Handler(getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.getData() != null) {
                    if (msg.what == EventCode.INIT_FAIL) {
                        ThirdActivity.callbackLuaFunc(ThirdActivity.thirdLoginCallback, "event=fail");
                    } else if (msg.what == EventCode.LOGIN_FAIL) {
                        // The payload is appended after a semicolon, so a 7001 failure reaches Lua
                        // as "event=fail;code=7001".
                        String login_result = "event=fail";
                        if (login_result.length() > 0) {
                            login_result = login_result + ";" + msg.getData().getString("msg");
                        }
                        ThirdActivity.callbackLuaFunc(ThirdActivity.thirdLoginCallback, login_result);
                    } else if (msg.what == EventCode.LOGIN_SUCC) {
                        // Recorded before the Lua callback is invoked, so hasLogin already returns
                        // true when Lua handles the event.
                        ThirdActivity.has_login = true;
                        // With bd_uid "42" the payload is "openuid=42;token=", so Lua receives
                        // "event=succ;openuid=42;token=".
                        String login_result2 = "event=succ";
                        if (login_result2.length() > 0) {
                            login_result2 = login_result2 + ";" + msg.getData().getString("msg");
                        }
                        ThirdActivity.callbackLuaFunc(ThirdActivity.thirdLoginCallback, login_result2);
                    }
                }
            }
        };
    }

    /**
     * The work is posted to the UI thread and skipped once is_init_sdk_succ is true. A non-5001
     * response or a parse error leaves the flag false, so a later call runs init again.
     */
    public static void initSDK(String strParam) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ThirdActivity.is_init_sdk_succ) {
                    IDKSDKCallBack initcompletelistener = new IDKSDKCallBack() {
                        @Override
                        public void onResponse(String paramString) {
                            Log.d("AppActivity", paramString);
                            try {
                                JSONObject jsonObj = new JSONObject(paramString);
                                int mFunctionCode = jsonObj.getInt("function_code");
                                // Only 5001 counts as success, and the order of the next calls
                                // matters: initLogin must create loginlistener before
                                // invokeBDLogin receives it.
                                if (mFunctionCode == 5001) {
                                    ThirdActivity.is_init_sdk_succ = true;
                                    ThirdActivity.initLogin();
                                    ThirdActivity.initAds();
                                    DKPlatform.getInstance().invokeBDLogin(ThirdActivity.mActivity, ThirdActivity.loginlistener);
                                }
                            } catch (Exception e) {
                                ThirdActivity.is_init_sdk_succ = false;
                                e.printStackTrace();
                            }
                        }
                    };
                    DKPlatform.getInstance().init(ThirdActivity.mActivity, true, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, initcompletelistener);
                }
            }
        });
    }

    /**
     * Builds the shared login listener and registers it with the SDK. Codes 7000 and 7007 are both
     * reported as success with the SDK user id, 7001 is reported as failure, and any other code is
     * dropped without a message.
     */
    static void initLogin() {
        loginlistener = new IDKSDKCallBack() {
            @Override
            public void onResponse(String paramString) {
                try {
                    JSONObject jsonObject = new JSONObject(paramString);
                    int mFunctionCode = jsonObject.getInt("function_code");
                    // optString gives an empty string when bd_uid is absent, so openuid can be
                    // empty while the login still reports success.
                    String bduid = jsonObject.optString("bd_uid");
                    if (mFunctionCode == 7000) {
                        Log.d("用户登入成功bduid:", bduid);
                        // The token field is always sent empty.
                        String login_result = "openuid=" + bduid + ";token=";
                        Log.d("login_result:", login_result);
                        ThirdActivity.sendEvent(login_result, EventCode.LOGIN_SUCC);
                    } else if (mFunctionCode == 7001) {
                        ThirdActivity.sendEvent("code=" + mFunctionCode, EventCode.LOGIN_FAIL);
                    } else if (mFunctionCode == 7007) {
                        Log.d("用户登入成功bduid:", bduid);
                        String login_result = "openuid=" + bduid + ";token=";
                        Log.d("login_result:", login_result);
                        ThirdActivity.sendEvent(login_result, EventCode.LOGIN_SUCC);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        DKPlatform.getInstance().invokeBDInit(mActivity, loginlistener);
    }

    static void initAds() {
        // The callback only logs the response, and nothing waits on it.
        IDKSDKCallBack mAdsCallback = new IDKSDKCallBack() {
            @Override
            public void onResponse(String paramString) {
                Log.d("ThirdActivity", "bggameInit successparamString:" + paramString);
            }
        };
        DKPlatform.getInstance().bdgameInit(mActivity, mAdsCallback);
    }

    public static void sdkLogout() {
    }

    static void exitGameDirectly() {
        // The process is killed right after finish, so onDestroy and any later cleanup may not get
        // to run.
        mActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Puts the text under the "msg" key that uiHandler reads, and needs onCreate to have created
     * uiHandler first.
     */
    private static void sendEvent(String strMsg, int what) {
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("msg", strMsg);
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }

    public static void setThirdLoginCallback(int callBackId) {
        thirdLoginCallback = callBackId;
    }

    public static void setThirdLogoutCallBack(int callBackId) {
        thirdLogoutCallback = callBackId;
    }

    public static void sdkLogin() {
        // Does nothing until initSDK's callback has succeeded; later calls reopen the SDK login
        // with the same listener.
        if (is_init_sdk_succ) {
            DKPlatform.getInstance().invokeBDLogin(mActivity, loginlistener);
        }
    }

    /**
     * Returns null for null input; otherwise it returns whatever ParseParamString.parse produces
     * with ";" as the separator.
     */
    private static Hashtable<String, String> parsePayParam(String strParams) {
        Hashtable<String, String> hash = null;
        if (strParams != null) {
            hash = ParseParamString.parse(strParams, ";");
        }
        return hash;
    }

    public static void sdkPay(String strParams) {
        // Keys are matched by their exact names, such as lower-case "orderid" and mixed-case
        // "tranferData", and an absent key gives null. The lookups happen on the calling thread,
        // and only the SDK call moves to the UI thread.
        final Map<String, String> mapParams = parsePayParam(strParams);
        final String appId = mapParams.get("app_id");
        final String price = mapParams.get("price");
        final String wareId = mapParams.get("ware_id");
        final String orderId = mapParams.get("orderid");
        final String wareName = mapParams.get("ware_name");
        final String appSecret = mapParams.get("app_secret");
        final String notify_url = mapParams.get("notify_url");
        final String tranferData = mapParams.get("tranferData");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThirdActivity.pay(appId, price, wareId, orderId, wareName, appSecret, notify_url, tranferData);
            }
        });
    }

    public static void pay(String appId, String price, String wareId, String orderId, String wareName, String appSecret, String notify_url, String tranferData) {
        // The order id without its first four characters is passed to the SDK as user data
        String mUserdata = orderId.substring(4);
        GamePropsInfo gamePropsInfo = new GamePropsInfo(wareId, price, wareName, mUserdata);
        gamePropsInfo.setThirdPay("qpfangshua");
        // Each payment gets its own callback that carries the full order id, so overlapping
        // payments report their own ids to Lua.
        RechargeCallBack rechargeCallback = new RechargeCallBack();
        rechargeCallback.orderId = orderId;
        DKPlatform.getInstance().invokePayCenterActivity(mActivity, gamePropsInfo, null, null, null, null, null, rechargeCallback);
    }

    /**
     * On the UI thread, sdkLogout runs before the SDK exit flow, whose callback ends the game
     * whatever response it receives.
     */
    public static void sdkExit() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThirdActivity.sdkLogout();
                DKPlatform.getInstance().bdgameExit(ThirdActivity.mActivity, new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String paramString) {
                        ThirdActivity.exitGameDirectly();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK statistics session follows the activity lifecycle and uses the static mActivity,
        // which is the most recently created activity.
        DKPlatform.getInstance().resumeBaiduMobileStatistic(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DKPlatform.getInstance().pauseBaiduMobileStatistic(mActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static boolean hasLogin() {
        // Stays true for the rest of the process once any login has succeeded.
        return has_login;
    }

    private static void uploadPayInfo(String code, String info, String pay_type, String orderId) {
        // Lua receives paycode, payinfo, paytype, orderId and the fixed event "paypoint" together
        // in one JSON string. A JSONException only prints a stack trace, and Lua is not called.
        JSONObject obj = new JSONObject();
        try {
            obj.put("paycode", code);
            obj.put("payinfo", info);
            obj.put("paytype", pay_type);
            obj.put("event", "paypoint");
            obj.put("orderId", orderId);
            Tools.call_lua(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of one payment. Every status code, known or unknown, shows a toast and is
     * forwarded to Lua with the code as a string, a message text and a fixed pay type.
     */
    static class RechargeCallBack implements IDKSDKCallBack {
        public String orderId = "";

        RechargeCallBack() {
        }

        @Override
        public void onResponse(String paramString) {
            Log.d("ThirdActivity", paramString);
            try {
                JSONObject jsonObject = new JSONObject(paramString);
                int mStatusCode = jsonObject.getInt("function_status_code");
                // 3010 is the branch that reports success. bd_order_price is optional, so if it is
                // missing the toast shows "null" as the amount.
                if (mStatusCode == 3010) {
                    String mOrderPrice = null;
                    if (jsonObject.has("bd_order_price")) {
                        mOrderPrice = jsonObject.getString("bd_order_price");
                    }
                    Toast.makeText(ThirdActivity.mActivity, "道具购买成功!\n金额:" + mOrderPrice + "元", Toast.LENGTH_LONG).show();
                    ThirdActivity.uploadPayInfo(String.valueOf(mStatusCode), "支付成功", "BaiDu", this.orderId);
                } else if (mStatusCode == 3015) {
                    Toast.makeText(ThirdActivity.mActivity, "用户透传数据不合法", Toast.LENGTH_LONG).show();
                    ThirdActivity.uploadPayInfo(String.valueOf(mStatusCode), "用户透传数据不合法", "BaiDu", this.orderId);
                } else if (mStatusCode == 3014) {
                    Toast.makeText(ThirdActivity.mActivity, "玩家关闭支付中心", Toast.LENGTH_LONG).show();
                    ThirdActivity.uploadPayInfo(String.valueOf(mStatusCode), "玩家关闭支付中心", "BaiDu", this.orderId);
                } else if (mStatusCode == 3011) {
                    Toast.makeText(ThirdActivity.mActivity, "购买失败", Toast.LENGTH_LONG).show();
                    ThirdActivity.uploadPayInfo(String.valueOf(mStatusCode), "购买失败", "BaiDu", this.orderId);
                } else if (mStatusCode == 3013) {
                    Toast.makeText(ThirdActivity.mActivity, "购买出现异常", Toast.LENGTH_LONG).show();
                    ThirdActivity.uploadPayInfo(String.valueOf(mStatusCode), "购买出现异常", "BaiDu", this.orderId);
                } else if (mStatusCode == 3012) {
                    Toast.makeText(ThirdActivity.mActivity, "玩家取消支付", Toast.LENGTH_LONG).show();
                    ThirdActivity.uploadPayInfo(String.valueOf(mStatusCode), "玩家取消支付", "BaiDu", this.orderId);
                } else {
                    Toast.makeText(ThirdActivity.mActivity, "未知情况", Toast.LENGTH_LONG).show();
                    ThirdActivity.uploadPayInfo(String.valueOf(mStatusCode), "未知情况", "BaiDu", this.orderId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
