/*
 * Robolectric tests of PhoneInfo's static helpers: the device info JSON, the notch type chosen by
 * manufacturer and system feature, and the baseband fallback text.
 */
package org.cocos2dx.lua.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {
    @Test
    public void deviceInfoIsJsonWithAbisJoined() throws Exception {
        // With two ABIs faked, cpu must join them with a comma and no space:
        // "arm64-v8a,armeabi-v7a".
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"arm64-v8a", "armeabi-v7a"});
        JSONObject info = new JSONObject(PhoneInfo.getDeviceInfo());
        assertEquals("arm64-v8a,armeabi-v7a", info.getString("cpu"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk"));
        assertEquals(PhoneInfo.getBaseBand(), info.getString("basebrand"));
    }

    @Test
    public void notchTypeByVendor() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("OPPO");
        // OPPO gives 0 until the com.oppo.feature.screen.heteromorphism feature is present, then
        // 1.
        assertEquals(0, PhoneInfo.getDeviceNotchType(context));
        shadowOf(context.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(1, PhoneInfo.getDeviceNotchType(context));
        ShadowBuild.setManufacturer("samsung");
        // samsung gives -1 even with that OPPO feature still set.
        assertEquals(-1, PhoneInfo.getDeviceNotchType(context));
    }

    @Test
    public void baseBandSaysWhenUnset() {
        // In this test environment no baseband is found, so the fallback text comes back.
        assertEquals("no message", PhoneInfo.getBaseBand());
    }
}
