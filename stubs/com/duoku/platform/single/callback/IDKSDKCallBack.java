// Stand-in for the Baidu single-player SDK's callback: the SDK answers each call with a JSON string.
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
    void onResponse(String paramString);
}
