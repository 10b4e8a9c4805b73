package org.cocos2dx.lua.tools;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.plugin.HostPluginConnection;

public class LuaFuncCallActivity extends Cocos2dxActivity {
    // The plugin app's newest version: an older one is offered for update
    public static final int PLUGIN_VERSION = 1;
    // The link to the plugin app (WeChat and QQ share, WeChat pay), one per activity
    public static HostPluginConnection pluginConnection;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginConnection = new HostPluginConnection(this, PLUGIN_VERSION);
    }

    protected void onDestroy() {
        pluginConnection.release();
        super.onDestroy();
    }

    // Hands param to the Lua function funcId on the GL thread; ids of 0 or less are no function
    public static void callbackLuaFunc(final int funcId, final String param) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                if (funcId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, param);
                }
            }
        });
    }
}
