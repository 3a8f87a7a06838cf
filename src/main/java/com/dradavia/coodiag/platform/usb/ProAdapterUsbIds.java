/*
 * Decides whether an attached USB device looks like a professional diagnostic adapter. A singleton
 * holds three fixed lookups: one exact vendor/product pair, a set of whole vendor ids, and
 * upper-case name fragments. isLikelyProAdapter checks the id sets first. It matches the fragments
 * against the device's manufacturer and product names only when neither id set hits.
 */
package com.dradavia.coodiag.platform.usb;

import android.hardware.usb.UsbDevice;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.ListUtils;
import unnamed.SetUtils;
import unnamed.StringContainsUtils;
import kotlin.Pair;

public final class ProAdapterUsbIds {
    public static final int $stable = 8;
    public static final ProAdapterUsbIds INSTANCE = new ProAdapterUsbIds();
    public static final int TACTRIX_VENDOR_ID = 1027;
    public static final int OPENPORT_2_PRODUCT_ID = 52301;
    private static final Set<Integer> preferredVendorIds = SetUtils.setOf(new Integer[]{TACTRIX_VENDOR_ID, 9114, 4617});
    private static final Set<Pair> preferredVendorProductIds = SetUtils.singletonSet(new Pair(TACTRIX_VENDOR_ID, OPENPORT_2_PRODUCT_ID));
    /**
     * The hints are upper case because isLikelyProAdapter upper-cases the device text with
     * Locale.US before matching.
     */
    private static final List<String> nameHints = ListUtils.listOf(new String[]{"TACTRIX", "OPENPORT", "OPEN PORT", "J2534", "PASS THRU", "PASSTHRU", "PRO ADAPTER"});

    private ProAdapterUsbIds() {
    }

    public final Set<Pair> getPreferredVendorProductIds() {
        return preferredVendorProductIds;
    }

    public final Set<Integer> getPreferredVendorIds() {
        return preferredVendorIds;
    }

    public final List<String> getNameHints() {
        return nameHints;
    }

    // Known VID/PID pair, known vendor, or a name hint in manufacturer/product name
    public final boolean isLikelyProAdapter(UsbDevice device) {
        String manufacturer;
        String product;
        try {
            // The UsbDevice name getters can throw. Either an exception or a null result becomes
            // an empty string, so the id checks still decide for such devices.
            manufacturer = device.getManufacturerName();
        } catch (Exception e) {
            manufacturer = "";
        }
        if (manufacturer == null) {
            manufacturer = "";
        }
        try {
            product = device.getProductName();
        } catch (Exception e2) {
            product = "";
        }
        String text = product;
        // Joins both names with a space. For example, manufacturer "" and product "OpenPort 2.0"
        // give " OpenPort 2.0", which becomes " OPENPORT 2.0" after upper-casing.
        String safeName = manufacturer + " " + (text != null ? text : "");
        Locale US = Locale.US;
        String upperText = safeName.toUpperCase(US);
        Set<Pair> set = preferredVendorProductIds;
        Integer vendorId = Integer.valueOf(device.getVendorId());
        Integer productId = Integer.valueOf(device.getProductId());
        // Either the exact vendor/product pair or a listed vendor id alone is enough to return
        // true. Any product id from vendor 9114, for example, passes without a name match.
        if (!set.contains(new Pair(vendorId, productId)) && !preferredVendorIds.contains(Integer.valueOf(device.getVendorId()))) {
            List<String> hints = nameHints;
            if (hints.isEmpty()) {
                return false;
            }
            for (String hint : hints) {
                // The first hint found anywhere in the upper-cased text returns true. For example,
                // " OPENPORT 2.0" matches "OPENPORT" even though the manufacturer name is empty.
                if (StringContainsUtils.contains(upperText, hint, false)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
