package com.cxx.aidl;

import android.os.Bundle;

// The plugin app's service: HostPluginConnection sends it each share and pay request.
interface PluginInterface {
    void sendRequest(in Bundle data);
}
