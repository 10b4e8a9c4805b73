// Stand-in for the Baidu single-player SDK's settings: the SDK mode that init takes.
package com.duoku.platform.single;

public class DKPlatformSettings {
    public enum SdkMode {
        SDK_PAY
    }
}
