/*
 * Lists attached USB devices for pro adapter selection and asks Android for access to one of them.
 * The list is sorted with a chain of three comparators and mapped to UsbProAdapterDeviceInfo. The
 * permission helper reports whether access already exists. If not, it starts an asynchronous
 * request whose answer arrives as an ACTION_QDT_USB_PERMISSION broadcast.
 */
package com.dradavia.coodiag.platform.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import unnamed.EmptyLists;
import unnamed.IterableSizeUtils;

public final class UsbProAdapterRawTransportKt {
    // Likely pro adapters first, then by vendor id and product id
    public static final List<UsbProAdapterDeviceInfo> listUsbProAdapterCandidates(Context context) {
        Object systemService = context.getSystemService("usb");
        UsbManager usbManager = systemService instanceof UsbManager ? (UsbManager) systemService : null;
        if (usbManager == null) {
            // No UsbManager gives an empty list. Unlike the scanner, an empty device list needs no
            // special case because it simply sorts to an empty result.
            return EmptyLists.EMPTY;
        }
        Collection<UsbDevice> devices = usbManager.getDeviceList().values();
        final Comparator<UsbDevice> likelyDescending = new Comparator<UsbDevice>() {
            @Override
            public final int compare(UsbDevice first, UsbDevice second) {
                ProAdapterUsbIds ids = ProAdapterUsbIds.INSTANCE;
                // Swapping the arguments puts likely pro adapters before the rest.
                // isLikelyProAdapter runs again on every comparison and reads the device names
                // each time.
                return ComparisonUtils.compareValues(Boolean.valueOf(ids.isLikelyProAdapter(second)), Boolean.valueOf(ids.isLikelyProAdapter(first)));
            }
        };
        final Comparator<UsbDevice> thenByVendorId = new Comparator<UsbDevice>() {
            @Override
            public final int compare(UsbDevice first, UsbDevice second) {
                int res = likelyDescending.compare(first, second);
                // Ties on likelihood fall back to ascending vendor id. For two likely devices with
                // vendors 4617 and 1027, the one with 1027 comes first.
                return res != 0 ? res : ComparisonUtils.compareValues(Integer.valueOf(first.getVendorId()), Integer.valueOf(second.getVendorId()));
            }
        };
        List<UsbDevice> sortedDevices = CollectionUtils.sortedWith(devices, new Comparator<UsbDevice>() {
            @Override
            public final int compare(UsbDevice first, UsbDevice second) {
                int res = thenByVendorId.compare(first, second);
                // The last tiebreak is ascending product id, so devices match on both earlier keys
                // before product id is compared.
                return res != 0 ? res : ComparisonUtils.compareValues(Integer.valueOf(first.getProductId()), Integer.valueOf(second.getProductId()));
            }
        });
        ArrayList<UsbProAdapterDeviceInfo> result = new ArrayList<>(IterableSizeUtils.sizeOrDefault(sortedDevices));
        for (UsbDevice usbDevice : sortedDevices) {
            result.add(UsbProAdapterModelsKt.toUsbProAdapterDeviceInfo(usbDevice));
        }
        return result;
    }

    /**
     * Returns true only when permission is already held. It returns false when the manager or
     * device is missing, and also right after sending a request, so callers must wait for the
     * broadcast and check again.
     */
    public static final boolean requestUsbProAdapterPermission(Context context, String deviceName) {
        Object systemService = context.getSystemService("usb");
        UsbManager usbManager = systemService instanceof UsbManager ? (UsbManager) systemService : null;
        if (usbManager == null) {
            return false;
        }
        UsbDevice device = usbManager.getDeviceList().get(deviceName);
        if (device == null) {
            return false;
        }
        if (usbManager.hasPermission(device)) {
            return true;
        }
        Intent intent = new Intent(QdtUsbConnectionManagerKt.ACTION_QDT_USB_PERMISSION);
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, 33554432);
        usbManager.requestPermission(device, permissionIntent);
        return false;
    }
}
