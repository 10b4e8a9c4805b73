// Stand-in for the plugin app cxx.com.yybrnn (another app, not rebuilt): its bound service takes the
// host's requests. It reaches neither WeChat nor QQ, so each share (requests 1 to 4) is answered with
// the "com.cxx.share" broadcast saying that the share was not made, and WeChat pay (5) makes no payment.
package cxx.com.yybrnn;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cxx.aidl.PluginInterface;

public class PluginService extends Service {
    private static final String TAG = "CxxPlugin";

    public IBinder onBind(Intent intent) {
        return new PluginInterface.Stub() {
            public void sendRequest(Bundle data) {
                int request = data.getInt("request");
                Log.i(TAG, "request " + request + " " + data);
                if (request >= 1 && request <= 4) {
                    sendBroadcast(new Intent("com.cxx.share").putExtra("type", "share_not_made"));
                } else if (request == 5) {
                    Log.i(TAG, "WeChat pay not made: unpaid");
                }
            }
        };
    }
}
