/*
 * Connects the game host to a separately installed plugin app through a bound AIDL service. Share
 * and pay calls pack their arguments into a Bundle tagged with an integer "request" code and hand
 * it to sendRequestToPlugin. Construction checks the installed plugin's version: a current plugin
 * is bound at once, otherwise a package-install receiver waits for it, and a request prompts the
 * user to install the bundled APK. Requests made while unbound are chained in timerTask and
 * flushed on a Timer once the connection arrives. Share results come back as a broadcast and reach
 * a Lua callback on the GL thread, and release() undoes the receiver, binding and timer.
 */
package org.cocos2dx.lua.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cxx.aidl.PluginInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class HostPluginConnection {
    /**
     * Used to find the installed plugin, as the explicit package of the bind intent, and to match
     * install broadcasts.
     */
    private static final String PLUGIN_PACKAGE_NAME = "cxx.com.yybrnn";
    /**
     * Asset name of the bundled plugin APK, reused as its file name in internal storage.
     */
    private static final String PLUGIN_FILE_NAME = "CxxPlugin.apk";
    private static final String SERVICE_FILTER = "com.cxx.plugin.service";
    private static final String SHARE_ACTION = "com.cxx.share";
    private static final String TAG = "HostPluginConnection";

    /**
     * Static, so every instance shares it; the default -1 fails callbackLuaFunc's funcId > 0
     * check, so results are dropped until registerShareResultReceiver sets an id.
     */
    private static int shareResultCallBackId = -1;

    /**
     * Requests waiting for the connection; each new task wraps the previous one and runs it first,
     * so running the newest replays every queued request in order of arrival.
     */
    private TimerTask timerTask;

    private static final int PLUGIN_SERVICE_STATE_UNAVAILABLE = 0;
    private static final int PLUGIN_SERVICE_STATE_OLD = 1;
    private static final int PLUGIN_SERVICE_STATE_LASTEST = 2;

    /**
     * Only LASTEST lets requests through to the service; the other two states lead to the install
     * prompt.
     */
    private int pluginServiceState = PLUGIN_SERVICE_STATE_UNAVAILABLE;

    private PluginServiceConnection connection = new PluginServiceConnection();

    /**
     * Non-null only from onServiceConnected until onServiceDisconnected or a DeadObjectException
     * clears it.
     */
    private PluginInterface mService;

    private Activity context;

    private int pluginServiceVersion;

    /**
     * Runs queued requests off the main thread; once release cancels it, it cannot schedule again.
     */
    private Timer timer = new Timer();

    private PluginStateReceiver pluginInstallReceiver;

    //version:插件最新版本
    public HostPluginConnection(Activity ctx, int version) {
        pluginServiceVersion = version;
        context = ctx;
        connectToPlugin();
    }

    //插件连接
    private void connectToPlugin() {
        // Read once here; afterwards only PluginStateReceiver changes the state.
        pluginServiceState = readPluginServiceState();

        switch (pluginServiceState) {
            case PLUGIN_SERVICE_STATE_UNAVAILABLE:
            case PLUGIN_SERVICE_STATE_OLD:
                // A missing or old plugin is not bound; binding waits for the install or replace
                // broadcast.
                registerPluginInstallReceiver();
                break;
            case PLUGIN_SERVICE_STATE_LASTEST:
                startPluginService();
                break;
        }
    }

    //当插件不可用或者服务版本较低的时候需要安装或者更新插件
    private void alertToInstallPlugin(final int state) {
        // The dialog is built on the UI thread because callers may be on other threads.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                if (state == PLUGIN_SERVICE_STATE_UNAVAILABLE) {
                    msg = "为了更好地游戏体验，请安装游戏功能插件";
                } else {
                    msg = "为了更好地游戏体验，请更新游戏功能插件";
                }

                AlertDialog dialog = new AlertDialog
                        .Builder(context)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                installPluginApk();
                            }
                        })
                        .setNegativeButton("取消", null).create();
                dialog.show();
            }
        });
    }

    private class PluginServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = PluginInterface.Stub.asInterface(service);
            Log.w(TAG, "onServiceConnected");

            // Flushes the queued chain on the timer thread after 18 ms; clearing timerTask keeps
            // later requests from being appended to a chain already scheduled.
            if (timerTask != null) {
                timer.schedule(timerTask, 18);
                timerTask = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The next send sees null, rebinds and queues instead of calling a dead binder.
            mService = null;
            Log.w(TAG, "onServiceDisconnected");
        }
    }

    /**
     * 绑定插件服务
     */
    private void startPluginService() {
        Intent intent = new Intent(SERVICE_FILTER);
        intent.setPackage(PLUGIN_PACKAGE_NAME);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // connection, not from this call.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 微信分享网页，分享到朋友圈时标题和描述互换
     *
     * @param img_path      图片路径
     * @param webpageUrl    URL
     * @param title         标题
     * @param description   描述
     * @param isTimeline    true:分享到朋友圈；false:分享给朋友
     * @param hostPackageName  宿主 App 包名
     */
    public void shareWebPageToWX(String wx_app_id, String img_path, String webpageUrl, String title, String description,
                                 boolean isTimeline, String hostPackageName) {
        Bundle bundle = new Bundle();
        // Code 2 marks a WX webpage share; the codes in use are 1 WX image, 2 WX webpage, 3 QQ
        // image, 4 QQ webpage and 5 WX pay.
        bundle.putInt("request", 2);
        bundle.putString("app_id", wx_app_id);
        bundle.putBoolean("isTimeline", isTimeline);
        bundle.putString("img_path", img_path);
        bundle.putString("webpageUrl", webpageUrl);
        bundle.putString("host", hostPackageName);

        // Example: title "A" and description "B" with isTimeline true are sent as title "B" and
        // description "A".
        if (!isTimeline) {
            bundle.putString("title", title);
            bundle.putString("description", description);
        } else {
            bundle.putString("title", description);
            bundle.putString("description", title);
        }

        sendRequestToPlugin(bundle);
    }

    /**
     * 微信分享仅图片
     *
     * @param img_path      图片路径
     * @param isTimeline    true:分享到朋友圈；false:分享给朋友
     * @param hostPackageName  宿主 App 包名
     */
    public void shareImgToWX(String wx_app_id, String img_path, boolean isTimeline, String hostPackageName) {
        Bundle bundle = new Bundle();
        bundle.putInt("request", 1);
        bundle.putString("app_id", wx_app_id);
        bundle.putBoolean("isTimeline", isTimeline);
        bundle.putString("img_path", img_path);
        bundle.putString("host", hostPackageName);

        sendRequestToPlugin(bundle);
    }

    /**
     * @param qq_app_id     QQ APP Id
     * @param title         标题
     * @param targetUrl     URL
     * @param summary       描述
     * @param img_path      图片路径
     * @param isQzone       true:分享到Qzone；false:分享给朋友
     * @param hostPackageName  宿主 App 包名
     */
    public void shareWebPageToQQ(String qq_app_id, String title, String targetUrl, String summary, String img_path,
                                 boolean isQzone, String hostPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", qq_app_id);
        bundle.putString("title", title);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("summary", summary);
        // The image path travels under the key imageUrl.
        bundle.putString("imageUrl", img_path);
        bundle.putInt("request", 4);
        bundle.putBoolean("isQzone", isQzone);
        bundle.putString("host", hostPackageName);

        sendRequestToPlugin(bundle);
    }

    /**
     * @param qq_app_id        QQ APP Id
     * @param img_path      图片路径
     * @param isQzone       true:分享到Qzone；false:分享给朋友
     * @param hostPackageName  宿主 App 包名
     */
    public void shareImgToQQ(String qq_app_id, String img_path, boolean isQzone, String hostPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", qq_app_id);
        bundle.putString("imageUrl", img_path);
        bundle.putInt("request", 3);
        bundle.putBoolean("isQzone", isQzone);
        bundle.putString("host", hostPackageName);

        sendRequestToPlugin(bundle);
    }

    /**
     * 微信支付
     *
     * @param wx_app_id   WX开发者 ID(APPID)
     * @param mch_id      商户号
     * @param api_key     微信支付密钥
     * @param notify_url  通知地址
     * @param body        商品或支付单简要描述
     * @param attach      附加数据
     * @param out_trade_no  商户订单号
     * @param price         支付金额
     */
    public void payByWX(String wx_app_id, String mch_id, String api_key, String notify_url,
                        String body, String attach, String out_trade_no, String price) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", wx_app_id);
        bundle.putString("mch_id", mch_id);
        bundle.putString("api_key", api_key);
        bundle.putString("notify_url", notify_url);
        bundle.putString("body", body);
        bundle.putString("attach", attach);
        bundle.putString("out_trade_no", out_trade_no);
        // The price string is passed unchanged under total_fee.
        bundle.putString("total_fee", price);
        bundle.putInt("request", 5);

        sendRequestToPlugin(bundle);
    }

    public void sendRequestToPlugin(final Bundle data) {
        // Only a current plugin receives requests; otherwise the user is asked to install or
        // update.
        if (pluginServiceState == PLUGIN_SERVICE_STATE_LASTEST) {
            if (mService != null) {
                try {
                    mService.sendRequest(data);
                } catch (DeadObjectException e) {
                    // 插件进程已退出，服务重连后再发送
                    mService = null;
                    sendRequestToPlugin(data);
                } catch (RemoteException e) {
                    // Other remote failures drop the request.
                    e.printStackTrace();
                }
            } else {
                // 服务未连接时先绑定，连接成功后按顺序发送
                startPluginService();
                // The chain so far is captured before timerTask is replaced, so no earlier request
                // is lost.
                final TimerTask previousTask = timerTask;
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (previousTask != null) {
                            previousTask.run();
                        }
                        sendRequestToPlugin(data);
                    }
                };
            }
        } else {
            // Reached for UNAVAILABLE or OLD, which pick the install or update message.
            alertToInstallPlugin(pluginServiceState);
        }
    }

    private class PluginStateReceiver extends BroadcastReceiver {
        private static final int PACKAGE_NAME_START_INDEX = 8;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
                    || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {

                // The data string reads "package:<name>", and "package:" has 8 characters, so
                // substring(8) of "package:cxx.com.yybrnn" yields "cxx.com.yybrnn".
                String packageName = intent.getDataString().substring(PACKAGE_NAME_START_INDEX);

                if (packageName.equals(PLUGIN_PACKAGE_NAME)) {
                    // Marked current without re-checking versionCode, then bound so queued and
                    // later requests can go through.
                    pluginServiceState = PLUGIN_SERVICE_STATE_LASTEST;
                    startPluginService();
                }
            }
        }
    }

    /**
     * 获取插件的安装状态
     */
    private int readPluginServiceState() {
        int pluginState = PLUGIN_SERVICE_STATE_UNAVAILABLE;

        try {
            List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);

            for (int i = 0; i < packageList.size(); i++) {
                PackageInfo pi = packageList.get(i);
                // The package name is matched case-insensitively, and the first match ends the
                // scan.
                if (pi.packageName.equalsIgnoreCase(PLUGIN_PACKAGE_NAME)) {
                    // Example: with a required version of 5, installed versionCode 3 gives OLD,
                    // while 5 or 6 gives LASTEST.
                    if (pi.versionCode < pluginServiceVersion) {
                        pluginState = PLUGIN_SERVICE_STATE_OLD;
                    } else {
                        pluginState = PLUGIN_SERVICE_STATE_LASTEST;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while listing packages leaves the state UNAVAILABLE.
            e.printStackTrace();
        }

        return pluginState;
    }

    /**
     * 安装插件apk
     */
    private boolean installPluginApk() {
        try {
            // 读插件apk文件流，写入到内置存储
            InputStream inputStream = context.getAssets().open(PLUGIN_FILE_NAME);
            File fileName = new File(context.getFilesDir(), PLUGIN_FILE_NAME);
            // openFileOutput writes to the same files-directory path as fileName, replacing any
            // earlier copy.
            FileOutputStream outputStream = context.openFileOutput(PLUGIN_FILE_NAME, Context.MODE_PRIVATE);
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[1024];
            int count;
            while (true) {
                count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // 修改插件apk读写权限
            chmod("644", fileName.getAbsolutePath());

            //调起系统安装
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Points the view intent at the copied APK with the package-archive MIME type so the
            // system installer handles it.
            intent.setDataAndType(Uri.parse("file://" + fileName.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure at any step returns false, and no install screen is shown.
            return false;
        }
    }

    // 修改文件读写权限
    private void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            // Runs chmod as a separate process through the shell command string.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //插件安装的监听
    private void registerPluginInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Install and replace broadcasts carry a package: URI, so the filter needs this scheme to
        // match them.
        intentFilter.addDataScheme("package");

        pluginInstallReceiver = new PluginStateReceiver();
        context.registerReceiver(pluginInstallReceiver, intentFilter);
    }

    //页面销毁时注销插件安装监听，解绑插件服务，停止定时器
    public void release() {
        // A receiver exists only when construction found the plugin missing or old.
        if (pluginInstallReceiver != null) {
            context.unregisterReceiver(pluginInstallReceiver);
        }
        // Unbinds only in LASTEST, the only state in which startPluginService is called.
        if (pluginServiceState == PLUGIN_SERVICE_STATE_LASTEST) {
            context.unbindService(connection);
        }
        // Discards any request chain still scheduled.
        timer.cancel();
    }

    public void registerShareResultReceiver(int callbackId) {
        // The id is stored statically, and each call registers another receiver.
        shareResultCallBackId = callbackId;
        IntentFilter to_hostFilter = new IntentFilter();
        to_hostFilter.addAction(SHARE_ACTION);
        ShareResultReceiver resultReceiver = new ShareResultReceiver();
        context.registerReceiver(resultReceiver, to_hostFilter);
    }

    private static void callbackLuaFunc(final int funcId, final String param) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Ids of 0 or less, including the default -1, skip the Lua call.
                if (funcId > 0)
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, param);
            }
        });
    }

    private class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SHARE_ACTION)) {
                // The "type" extra is handed to Lua unchanged as the share result.
                String scode = intent.getStringExtra("type");
                callbackLuaFunc(shareResultCallBackId, scode);
            }
        }
    }
}
