package org.cocos2dx.lua.tools;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaFuncCallActivity extends Cocos2dxActivity {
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
