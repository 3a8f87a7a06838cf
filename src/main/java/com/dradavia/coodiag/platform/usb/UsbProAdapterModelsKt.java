/*
 * Copies a UsbDevice's ids, names, serial number and interface count into a
 * UsbProAdapterDeviceInfo, and formats ids as four-digit hex.
 */
package com.dradavia.coodiag.platform.usb;

import android.hardware.usb.UsbDevice;

import java.util.Arrays;
import java.util.Locale;

public final class UsbProAdapterModelsKt {
    // Names that cannot be read stay null
    public static final UsbProAdapterDeviceInfo toUsbProAdapterDeviceInfo(UsbDevice device) {
        String deviceName = device.getDeviceName();
        int vendorId = device.getVendorId();
        int productId = device.getProductId();
        // Each name getter is wrapped in its own try block, so one getter failing does not stop
        // the others from being read.
        String serialNumber = null;
        String manufacturerName = null;
        try {
            manufacturerName = device.getManufacturerName();
        } catch (Exception e) {
        }
        String productName = null;
        try {
            productName = device.getProductName();
        } catch (Exception e2) {
        }
        try {
            serialNumber = device.getSerialNumber();
        } catch (Exception e3) {
        }
        int interfaceCount = device.getInterfaceCount();
        return new UsbProAdapterDeviceInfo(deviceName, vendorId, productId, manufacturerName, productName, serialNumber, interfaceCount);
    }

    public static final String toHex4(int value) {
        // Keeps only the low 16 bits before formatting, so 70000 becomes 4464 and prints as
        // "1170".
        return String.format(Locale.US, "%04X", Arrays.copyOf(new Object[]{Integer.valueOf(value & 65535)}, 1));
    }
}
