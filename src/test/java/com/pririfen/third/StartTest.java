/*
 * Robolectric test of app start: the application class and its SDK call, the launcher activity
 * with its window settings and engine view, the device info that LoginInfo gathers, and the resume
 * and pause hooks. It also holds logged, the log search that the other test classes import.
 */
package com.pririfen.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lua.tools.LoginInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Substring search over every ShadowLog line with this tag; entries stay until
     * ShadowLog.clear(), so callers clear the log before asserting that something was not logged.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchShowsTheEngineViewAndFollowsResumeAndPause() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Logged while the application was created, before any activity exists.
        assertTrue(logged("DKPlatform", "invokeBDInitApplication"));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the resume hooks checked below have already
        // run.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        AppActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Brand and model match Build, showing that LoginInfo.init ran during launch.
        assertEquals(Build.BRAND, LoginInfo.phoneinfo.brand);
        assertEquals(Build.MODEL, LoginInfo.phoneinfo.model);
        assertTrue(AppActivity.on_resume);
        assertTrue(logged("DKPlatform", "resumeBaiduMobileStatistic"));

        controller.pause();
        assertTrue(!AppActivity.on_resume);
        assertTrue(logged("DKPlatform", "pauseBaiduMobileStatistic"));
    }
}
