package com.sec.usbsettings;

import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/** Records the function mask that USBSettings sets, which Robolectric's UsbManager drops. */
@Implements(UsbManager.class)
public class UsbFunctionsShadow extends ShadowUsbManager {
    long functions;

    @Implementation
    protected void setCurrentFunctions(long functions) {
        this.functions = functions;
    }
}
