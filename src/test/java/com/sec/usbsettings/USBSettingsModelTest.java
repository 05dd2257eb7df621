package com.sec.usbsettings;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * USBSettings reads ro.product.model once, when its class loads. Naming the app's package as
 * instrumented gives this class a sandbox, and so a class load, of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sec.usbsettings")
public class USBSettingsModelTest {
    @Test
    public void listedModelShowsTheDm2cpEntries() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        ShadowSystemProperties.override("ro.product.model", "SM-G977N");
        USBSettingsTest.adb(1);
        assertTrue(USBSettingsTest.shown(Phone.dial("0808"), USBSettingsTest.DM2CP));
    }
}
