/*
 * Hosts the Cocos2d-x GL view as the game activity and stores itself in static fields during
 * creation. It keeps a static flag that is true only between onResume and onPause. Its static
 * helpers let native or Lua code call back into Lua on the GL thread, read phone info gathered by
 * LoginInfo, and log through LogCxx. Each lifecycle method calls super first, so ThirdActivity's
 * platform SDK hooks run before the local flag changes.
 */
package com.pririfen.third;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.tools.LogCxx;
import org.cocos2dx.lua.tools.LoginInfo;

@SuppressLint("HandlerLeak")
public class AppActivity extends ThirdActivity {
    private static Context mContext = null;
    private static Activity activity = null;
    protected Dialog mSplashDialog;
    public static boolean on_resume = false;
    public static Handler mHandler;

    /**
     * Requests an RGB565 surface with no alpha channel, a 16-bit depth buffer and an 8-bit stencil
     * buffer.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so ThirdActivity has already set its static activity and
        // handler before LoginInfo is initialised with this context.
        super.onCreate(savedInstanceState);
        mContext = this;
        activity = this;
        LoginInfo.init(mContext);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onResume() {
        super.onResume();
        on_resume = true;
    }

    protected void onPause() {
        super.onPause();
        on_resume = false;
    }

    /**
     * Ids of zero or below are dropped, and the call is queued with runOnGLThread, so Lua runs
     * later on the GL thread instead of on the caller's thread.
     */
    public static void callbackLuaFunc(final int funcId, final String param) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (funcId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, param);
                }
            }
        };
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    public static String getPhoneInfo() {
        return LoginInfo.phoneinfo.toString();
    }

    public static void Log(String tag, String msg) {
        LogCxx.i(tag, msg);
    }
}
