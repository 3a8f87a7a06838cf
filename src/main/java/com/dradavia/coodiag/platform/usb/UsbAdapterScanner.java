/*
 * Scans attached USB devices for OpenPort adapters and turns each match into an AdapterCandidate.
 * scan logs every device with decimal and hex ids, names, serial number and interface count,
 * whether or not it is supported. It keeps only devices with the exact OpenPort vendor/product
 * pair and sorts them so preferred candidates come first. The safe name getters turn failures and
 * nulls into empty strings, and buildOriginalName uses them to compose a readable name.
 */
package com.dradavia.coodiag.platform.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.dradavia.coodiag.core.adapter.AdapterCandidate;
import com.dradavia.coodiag.core.adapter.AdapterScanner;
import com.dradavia.coodiag.core.adapter.QdtAdapterClass;
import com.dradavia.coodiag.core.adapter.QdtTransportType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EmptyLists;
import unnamed.StringContainsUtils;
import kotlin.coroutines.Continuation;

/*
 * USB Scanner für QDT USB.
 *
 * Erkannt wird:
 * - Tactrix OpenPort 2.0
 * - VID 0403
 * - PID CC4D
 */
public final class UsbAdapterScanner implements AdapterScanner {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);
    public static final int OPENPORT_PRODUCT_ID = 52301;
    public static final String OPENPORT_PROFILE = "OPENPORT_J2534_USB";
    public static final int OPENPORT_VENDOR_ID = 1027;
    private static final String TAG = "QDT_USB_SCAN";

    @Override
    public Object scan(Context context, Continuation<? super List<AdapterCandidate>> continuation) {
        Object systemService = context.getSystemService("usb");
        UsbManager usbManager = systemService instanceof UsbManager ? (UsbManager) systemService : null;
        if (usbManager == null) {
            Log.e(TAG, "UsbManager not available");
            return EmptyLists.EMPTY;
        }
        Collection<UsbDevice> devices = usbManager.getDeviceList().values();
        if (devices.isEmpty()) {
            Log.d(TAG, "No USB devices attached");
            return EmptyLists.EMPTY;
        }
        List<AdapterCandidate> candidates = new ArrayList<>();
        for (UsbDevice usbDevice : devices) {
            // Support means only the exact vendor and product pair. Other devices are still logged
            // but produce no candidate.
            boolean supported = isSupportedQdtUsb(usbDevice);
            String vendorHex = toHex4(usbDevice.getVendorId());
            String productHex = toHex4(usbDevice.getProductId());
            String manufacturer = safeManufacturerName(usbDevice);
            String product = safeProductName(usbDevice);
            String serial = safeSerialNumber(usbDevice);
            String deviceName = usbDevice.getDeviceName();
            int vendorId = usbDevice.getVendorId();
            int productId = usbDevice.getProductId();
            int interfaceCount = usbDevice.getInterfaceCount();
            Log.d(TAG, "USB device name=" + deviceName + ", vendorId=" + vendorId + " / 0x" + vendorHex + ", productId=" + productId + " / 0x" + productHex + ", manufacturer=" + manufacturer + ", product=" + product + ", serial=" + serial + ", interfaces=" + interfaceCount + ", supported=" + supported);
            // A supported device becomes a QDT_USB candidate with transport type USB and profile
            // OPENPORT_J2534_USB. Its debug text repeats the ids in decimal and hex together with
            // the names, serial number, device name and interface count.
            AdapterCandidate adapterCandidate = supported ? new AdapterCandidate(QdtAdapterClass.QDT_USB, QdtTransportType.USB, QdtAdapterClass.QDT_USB.getDisplayName(), buildOriginalName(usbDevice), usbDevice.getDeviceName(), null, true, "USB profile=OPENPORT_J2534_USB, vendorId=" + usbDevice.getVendorId() + "/0x" + vendorHex + ", productId=" + usbDevice.getProductId() + "/0x" + productHex + ", manufacturer=" + manufacturer + ", product=" + product + ", serial=" + serial + ", deviceName=" + usbDevice.getDeviceName() + ", interfaces=" + usbDevice.getInterfaceCount(), null, null, usbDevice.getDeviceName(), Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId()), OPENPORT_PROFILE, 800, null) : null;
            if (adapterCandidate != null) {
                candidates.add(adapterCandidate);
            }
        }
        // Preferred candidates first
        List result = CollectionUtils.sortedWith(candidates, new Comparator<AdapterCandidate>() {
            @Override
            public final int compare(AdapterCandidate first, AdapterCandidate second) {
                // The arguments are swapped, second before first, so the ordering is reversed and
                // true sorts ahead of false.
                return ComparisonUtils.compareValues(Boolean.valueOf(second.isPreferred()), Boolean.valueOf(first.isPreferred()));
            }
        });
        Log.d(TAG, "QDT USB candidates=" + result.size());
        return result;
    }

    private final boolean isSupportedQdtUsb(UsbDevice device) {
        return device.getVendorId() == OPENPORT_VENDOR_ID && device.getProductId() == OPENPORT_PRODUCT_ID;
    }

    /**
     * Blank names count as missing. With manufacturer "Tactrix" and product "OpenPort 2.0" the
     * result is "Tactrix OpenPort 2.0". With only a product, it is the product. With neither, it
     * is "OpenPort J2534 USB".
     */
    private final String buildOriginalName(UsbDevice device) {
        String name;
        String manufacturerName = safeManufacturerName(device);
        String manufacturer = StringContainsUtils.isBlank(manufacturerName) ? null : manufacturerName;
        String productName = safeProductName(device);
        String product = StringContainsUtils.isBlank(productName) ? null : productName;
        if (manufacturer != null && product != null) {
            name = manufacturer + " " + product;
        } else if (product != null) {
            name = product;
        } else {
            name = manufacturer == null ? "OpenPort J2534 USB" : manufacturer;
        }
        return name;
    }

    /**
     * This getter and the two below catch any exception from the UsbDevice call and map both
     * failure and null to an empty string.
     */
    private final String safeManufacturerName(UsbDevice device) {
        String str;
        try {
            String it = device.getManufacturerName();
            str = it == null ? "" : it;
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    private final String safeProductName(UsbDevice device) {
        String str;
        try {
            String it = device.getProductName();
            str = it == null ? "" : it;
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    private final String safeSerialNumber(UsbDevice device) {
        String str;
        try {
            String it = device.getSerialNumber();
            str = it == null ? "" : it;
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    private final String toHex4(int value) {
        // Masks to the low 16 bits and pads to four upper-case hex digits, so 255 gives "00FF" and
        // -1 gives "FFFF".
        return String.format(Locale.US, "%04X", Arrays.copyOf(new Object[]{Integer.valueOf(value & 65535)}, 1));
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
