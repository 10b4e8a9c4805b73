/*
 * Robolectric tests of HostPluginConnection, reached as AppActivity.pluginConnection, against
 * PluginService, which logs each request bundle under CxxPlugin. Before each test, bindService for
 * action com.cxx.plugin.service in the plugin package is answered with that service's binder, and
 * launchWithPlugin sets which plugin version, if any, is installed. The tests cover request
 * bundles, a share result reaching Lua, the install and update prompts, the apk copy and a request
 * made during binding.
 */
package org.cocos2dx.lua.plugin;

import static com.pririfen.third.StartTest.logged;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.pririfen.third.AppActivity;

import cxx.com.yybrnn.PluginService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostPluginConnectionTest {
    static final String PLUGIN = "cxx.com.yybrnn";
    Application app;

    @Before
    public void handBindServiceThePlugin() {
        app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.cxx.plugin.service").setPackage(PLUGIN);
        // Maps this exact intent to the service's binder, so the connection's bindService gets a
        // working PluginInterface.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PLUGIN, PluginService.class.getName()),
                Robolectric.buildService(PluginService.class).create().get().onBind(bind));
    }

    /**
     * versionCode -1 installs no plugin; LuaFuncCallActivity.PLUGIN_VERSION is 1, so 0 counts as
     * older and 1 as current. The package is installed before the activity, and with it the
     * connection, is built.
     */
    AppActivity launchWithPlugin(int versionCode) {
        if (versionCode >= 0) {
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = PLUGIN;
            plugin.versionCode = versionCode;
            shadowOf(app.getPackageManager()).installPackage(plugin);
        }
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String prompt() {
        // Message of the most recent AlertDialog, where the install and update prompts appear.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void sharesAndPayReachThePluginWithTheirBundle() {
        launchWithPlugin(1);
        HostPluginConnection plugin = AppActivity.pluginConnection;
        plugin.shareWebPageToWX("wx1", "/i.png", "http://u", "T", "D", false, "host");
        // Request numbers seen here: 1 WeChat image, 2 WeChat web page, 3 QQ image, 4 QQ web page,
        // 5 WeChat pay.
        assertTrue(logged("CxxPlugin", "request 2 "));
        assertTrue(logged("CxxPlugin", "title=T,"));
        // Cleared so the next checks see only the second share, where true swaps title and
        // description: title=D, description=T.
        ShadowLog.clear();
        plugin.shareWebPageToWX("wx1", "/i.png", "http://u", "T", "D", true, "host");
        assertTrue(logged("CxxPlugin", "title=D,"));
        assertTrue(logged("CxxPlugin", "description=T,"));
        plugin.shareImgToWX("wx2", "/i.png", false, "host");
        assertTrue(logged("CxxPlugin", "request 1 "));
        assertTrue(logged("CxxPlugin", "app_id=wx2"));
        plugin.shareWebPageToQQ("qq1", "T", "http://u", "S", "/i.png", true, "host");
        assertTrue(logged("CxxPlugin", "request 4 "));
        assertTrue(logged("CxxPlugin", "summary=S"));
        plugin.shareImgToQQ("qq2", "/i.png", false, "host");
        assertTrue(logged("CxxPlugin", "request 3 "));
        assertTrue(logged("CxxPlugin", "app_id=qq2"));
        plugin.payByWX("wx3", "m", "k", "http://n", "gem", "a", "O1", "600");
        assertTrue(logged("CxxPlugin", "request 5 "));
        assertTrue(logged("CxxPlugin", "out_trade_no=O1"));
        assertTrue(logged("CxxPlugin", "total_fee=600"));
    }

    @Test
    public void shareResultReachesLua() {
        launchWithPlugin(1);
        // PluginService answers a share with the com.cxx.share broadcast carrying share_not_made;
        // idle() delivers it, and the connection passes it to Lua function 6.
        AppActivity.pluginConnection.registerShareResultReceiver(6);
        AppActivity.pluginConnection.shareImgToWX("wx", "/i.png", false, "host");
        idle();
        assertTrue(logged("Cocos2dxLuaJavaBridge", "function 6 <- share_not_made"));
    }

    @Test
    public void missingPluginIsInstalledFromAssets() throws Exception {
        AppActivity activity = launchWithPlugin(-1);
        AppActivity.pluginConnection.shareImgToQQ("qq", "/i.png", false, "host");
        idle();
        assertEquals("为了更好地游戏体验，请安装游戏功能插件", prompt());
        // With no plugin installed, the request is not sent at all.
        assertFalse(logged("CxxPlugin", "request"));

        // The apk file is created first with owner-only rights, so the check below sees the copy
        // fill it and make it readable by others (rw-r--r--).
        File apk = new File(activity.getFilesDir(), "CxxPlugin.apk");
        Files.createFile(apk.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(apk.length() > 0);
        // Polls up to 100 times at 20 ms, about 2 s, because the permission change can land after
        // idle() returns.
        for (int i = 0; i < 100 && !Files.getPosixFilePermissions(apk.toPath()).contains(OTHERS_READ); i++) {
            Thread.sleep(20);
        }
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
        // The install is requested as ACTION_VIEW on the file Uri with the apk MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void oldPluginIsOfferedAnUpdate() {
        launchWithPlugin(0);
        AppActivity.pluginConnection.shareImgToWX("wx", "/i.png", false, "host");
        idle();
        assertEquals("为了更好地游戏体验，请更新游戏功能插件", prompt());
    }

    @Test
    public void installedPluginIsBoundAndGetsTheWaitingRequest() throws Exception {
        launchWithPlugin(-1);
        // An install broadcast for another package leaves the plugin missing, so the install
        // prompt still appears.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.app")));
        idle();
        AppActivity.pluginConnection.shareImgToWX("wx", "/i.png", false, "host");
        idle();
        assertEquals("为了更好地游戏体验，请安装游戏功能插件", prompt());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
        // runOneTask runs a single main-looper task, so binding has not completed when wx7 is
        // sent. The request must not show up at once; it must reach the plugin after idle() and
        // polling.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AppActivity.pluginConnection.shareImgToWX("wx7", "/i.png", false, "host");
        assertFalse(logged("CxxPlugin", "app_id=wx7"));
        idle();
        for (int i = 0; i < 100 && !logged("CxxPlugin", "app_id=wx7"); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged("CxxPlugin", "app_id=wx7"));
    }
}
