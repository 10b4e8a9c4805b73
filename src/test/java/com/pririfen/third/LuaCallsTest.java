/*
 * Robolectric tests of AppActivity's static entry points: SDK init and login, pay, exit, phone
 * info, logging and Lua callbacks. DKPlatform and Cocos2dxLuaJavaBridge report through log lines
 * here, so outcomes are read with StartTest.logged and from the latest toast. Each test starts
 * with a fresh resumed AppActivity and with ThirdActivity's init and login flags set back to
 * false, since static fields would otherwise carry one test's login into the next.
 */
package com.pririfen.third;

import static com.pririfen.third.StartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lua.tools.LoginInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LuaCallsTest {
    static final String LUA = "Cocos2dxLuaJavaBridge";
    AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ThirdActivity.is_init_sdk_succ = false;
        ReflectionHelpers.setStaticField(ThirdActivity.class, "has_login", false);
    }

    /**
     * The guest id that DKPlatform's login stored under bd_uid; it is null until a login has run,
     * so it is read after the expected login.
     */
    static String guestId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DKPlatform", 0).getString("bd_uid", null);
    }

    @Test
    public void initSdkLogsInOnceAndTellsLua() {
        AppActivity.setThirdLoginCallback(7);
        assertFalse(AppActivity.hasLogin());
        AppActivity.initSDK("");
        // Runs what the calls posted to the main looper, so the callback lines exist before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged(LUA, "function 7 <- event=succ;openuid=" + guestId() + ";token="));
        assertTrue(AppActivity.hasLogin());
        // Feeds the saved login listener a 7001 answer directly, so a failure must reach function
        // 7 with its code.
        ThirdActivity.loginlistener.onResponse("{\"function_code\":7001}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged(LUA, "function 7 <- event=fail;code=7001"));

        // DKPlatform.init logs "init" on every call, so once the log is cleared, its absence shows
        // the second initSDK did not init again.
        ShadowLog.clear();
        AppActivity.initSDK("");
        assertFalse(logged("DKPlatform", "init"));
    }

    @Test
    public void sdkLoginWaitsForTheSdk() {
        AppActivity.setThirdLoginCallback(8);
        AppActivity.sdkLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged(LUA, "function 8"));

        AppActivity.initSDK("");
        shadowOf(Looper.getMainLooper()).idle();
        // initSDK already logs a success for function 8, so the log is cleared to check sdkLogin's
        // own answer.
        ShadowLog.clear();
        AppActivity.sdkLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged(LUA, "function 8 <- event=succ;openuid=" + guestId()));
    }

    @Test
    public void sdkPayOpensThePayCenterAndReportsTheAnswer() {
        AppActivity.sdkPay("app_id=1;price=6;ware_id=w1;orderid=ABCD123;ware_name=gem;app_secret=s;"
                + "notify_url=http://x/n?a=1;tranferData=t");
        // The pay center logs the GamePropsInfo it received, which shows how ware_id, price and
        // ware_name fill props, price and title.
        assertTrue(logged("DKPlatform", "props=w1;price=6;title=gem;userdata=123;thirdpay=qpfangshua"));
        // DKPlatform's pay center answers 3014, so the closed-center toast is expected, along with
        // a Lua JSON carrying that code and the given orderId.
        assertEquals("玩家关闭支付中心", ShadowToast.getTextOfLatestToast());
        assertTrue(logged(LUA, "\"paycode\":\"3014\""));
        assertTrue(logged(LUA, "\"paytype\":\"BaiDu\""));
        assertTrue(logged(LUA, "\"orderId\":\"ABCD123\""));
    }

    @Test
    public void payAnswersReachLuaByTheirCode() {
        ThirdActivity.RechargeCallBack callback = new ThirdActivity.RechargeCallBack();
        callback.orderId = "ORD1";
        // 3010 is success: the toast shows bd_order_price, here 6, as the amount.
        callback.onResponse("{\"function_status_code\":3010,\"bd_order_price\":\"6\"}");
        assertEquals("道具购买成功!\n金额:6元", ShadowToast.getTextOfLatestToast());
        assertTrue(logged(LUA, "\"paycode\":\"3010\",\"payinfo\":\"支付成功\""));

        callback.onResponse("{\"function_status_code\":9999}");
        assertEquals("未知情况", ShadowToast.getTextOfLatestToast());
        assertTrue(logged(LUA, "\"paycode\":\"9999\""));

        // Cleared first so the check covers only the unparsable answer, which must send nothing to
        // Lua.
        ShadowLog.clear();
        callback.onResponse("not json");
        assertFalse(logged(LUA, "paypoint"));
    }

    @Test
    public void sdkExitFinishesAndKillsTheProcess() {
        AppActivity.sdkExit();
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void phoneInfoLogAndCallback() {
        assertEquals(LoginInfo.phoneinfo.toString(), AppActivity.getPhoneInfo());
        assertTrue(AppActivity.getPhoneInfo().contains("brand=" + android.os.Build.BRAND + ";"));

        AppActivity.Log("game", "hello");
        assertTrue(logged("game", "hello"));

        AppActivity.callbackLuaFunc(3, "p");
        // Id 0 is no function, so only the call with 3 may reach the bridge.
        AppActivity.callbackLuaFunc(0, "q");
        assertTrue(logged(LUA, "function 3 <- p"));
        assertFalse(logged(LUA, "<- q"));
    }
}
