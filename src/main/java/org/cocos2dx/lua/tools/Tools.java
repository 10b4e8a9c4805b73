package org.cocos2dx.lua.tools;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Tools {
    // The global Lua function that receives the events Java sends
    public static final String LUA_EVENT_FUNCTION = "java_call_lua";

    public static void call_lua(final String event) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_EVENT_FUNCTION, event);
            }
        });
    }
}
