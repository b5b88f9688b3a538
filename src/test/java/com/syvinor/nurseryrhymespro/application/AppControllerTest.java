/*
 * Checks that AppController is the application object and that getDeviceMetrics fills
 * DeviceConfig's static fields from the configured screen. At mdpi one pixel is one dp, so the
 * qualifiers' dp sizes are the expected pixel sizes. A 640x360dp portrait phone must be stored
 * with the longer side as width and rated small, and a 1280x800dp tablet must be rated large.
 */
package com.syvinor.nurseryrhymespro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    @Config(qualifiers = "w640dp-h360dp-port-mdpi")
    public void phoneMetricsAreStoredLandscapeAndSmall() {
        // Confirms that Robolectric created AppController as the application, so getInstance
        // refers to that object.
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        AppController.getInstance().getDeviceMetrics();
        assertEquals(640, DeviceConfig.Width);
        assertEquals(360, DeviceConfig.Height);
        assertEquals(DeviceConfig.DEVICE_SMALL, DeviceConfig.DeviceScreenSize);
        assertTrue(DeviceConfig.DeviceInch < 8);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletMetricsAreLarge() {
        // Called again so the fields reflect this test's qualifiers rather than any value set
        // earlier.
        AppController.getInstance().getDeviceMetrics();
        assertEquals(1280, DeviceConfig.Width);
        assertEquals(DeviceConfig.DEVICE_LARGE, DeviceConfig.DeviceScreenSize);
    }
}
