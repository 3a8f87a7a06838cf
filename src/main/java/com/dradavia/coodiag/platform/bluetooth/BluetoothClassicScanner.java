/*
 * Finds supported adapters among the devices already paired with the phone and returns them as
 * sorted adapter candidates. scan checks the connect permission, the Bluetooth service, the
 * adapter and whether it is enabled. Any failed check, or a SecurityException while reading paired
 * devices, logs an error and returns an empty list. Each paired device whose trimmed name starts
 * with V011 becomes a classic Bluetooth candidate. Preferred candidates come first in the list,
 * then candidates ordered by name. The result is returned directly without suspending on the
 * continuation.
 */
package com.dradavia.coodiag.platform.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dradavia.coodiag.core.adapter.AdapterCandidate;
import com.dradavia.coodiag.core.adapter.AdapterScanner;
import com.dradavia.coodiag.core.adapter.QdtAdapterClass;
import com.dradavia.coodiag.core.adapter.QdtTransportType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EmptyLists;
import unnamed.EmptySets;
import unnamed.IterableSizeUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class BluetoothClassicScanner implements AdapterScanner {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 0;
    /**
     * Name prefix that a paired device must have to be offered as a candidate.
     */
    private static final String SUPPORTED_DEVICE_NAME = "V011";
    private static final String TAG = "QDT_BT_SCAN";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    private final boolean hasBluetoothConnectPermission(Context context) {
        // BLUETOOTH_CONNECT is a runtime permission from API 31 onward, so on older versions it
        // counts as granted; a check result of 0 means PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT >= 31 ? ComparisonUtils.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0 : true;
    }

    /**
     * A SecurityException or a null name gives an empty string, which can never match the V011
     * prefix, so such devices are skipped rather than failing the scan.
     */
    private final String safeDeviceName(BluetoothDevice bluetoothDevice) {
        try {
            String name = bluetoothDevice.getName();
            return name == null ? "" : name;
        } catch (SecurityException ignored) {
            return "";
        }
    }

    /**
     * Uses the same empty-string fallback for the address, so logging and candidate building never
     * receive null.
     */
    private final String safeDeviceAddress(BluetoothDevice bluetoothDevice) {
        try {
            String address = bluetoothDevice.getAddress();
            return address == null ? "" : address;
        } catch (SecurityException ignored) {
            return "";
        }
    }

    /**
     * Surrounding whitespace is removed before the prefix test, so " V011-ABC " matches while
     * "MyV011" does not.
     */
    private final boolean isV011Device(String name) {
        String trimmed = StringContainsUtils.trim(name).toString();
        return StringReplaceUtils.startsWith(trimmed, SUPPORTED_DEVICE_NAME);
    }

    private final AdapterCandidate toQdtBtCandidate(BluetoothDevice bluetoothDevice, String source) {
        String safeDeviceName = safeDeviceName(bluetoothDevice);
        String safeDeviceAddress = safeDeviceAddress(bluetoothDevice);
        QdtAdapterClass qdtAdapterClass = QdtAdapterClass.QDT_BT;
        QdtTransportType qdtTransportType = QdtTransportType.BLUETOOTH_CLASSIC;
        // The display name comes from the QDT_BT adapter class, while the device's own name and
        // address are kept in separate fields, along with a diagnostic text naming the source and
        // the device object itself.
        return new AdapterCandidate(qdtAdapterClass, qdtTransportType, qdtAdapterClass.getDisplayName(), safeDeviceName, safeDeviceAddress, null, true, ("BT classic source=" + source + ", displayName=" + qdtAdapterClass.getDisplayName() + ", originalName=" + safeDeviceName) + ", address=" + safeDeviceAddress, bluetoothDevice, null, null, null, null, null, 15904, null);
    }

    @Override // com.dradavia.coodiag.core.adapter.AdapterScanner
    public Object scan(Context context, Continuation<? super List<AdapterCandidate>> continuation) {
        if (!hasBluetoothConnectPermission(context)) {
            Log.e(TAG, "Bluetooth Classic scan blocked: missing BLUETOOTH_CONNECT permission");
            return EmptyLists.INSTANCE;
        }
        // The service counts as available only when it really is a BluetoothManager; any other
        // object is treated like a missing manager.
        Object systemService = context.getSystemService("bluetooth");
        Object manager = null;
        if (systemService instanceof BluetoothManager) {
            manager = systemService;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) manager;
        if (bluetoothManager == null) {
            Log.e(TAG, "BluetoothManager not available");
            return EmptyLists.INSTANCE;
        }
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            Log.e(TAG, "BluetoothAdapter not available");
            return EmptyLists.INSTANCE;
        } else if (!adapter.isEnabled()) {
            Log.e(TAG, "BluetoothAdapter is disabled");
            return EmptyLists.INSTANCE;
        }
        Set bondedDevices;
        try {
            bondedDevices = adapter.getBondedDevices();
            // A null set is treated as having no paired devices rather than as an error.
            if (bondedDevices == null) {
                bondedDevices = EmptySets.INSTANCE;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Cannot read bonded Bluetooth devices: " + e.getMessage(), e);
            return EmptyLists.INSTANCE;
        }
        // Every paired device is logged with its match result, including the ones filtered out.
        Log.d(TAG, "bonded devices count=" + bondedDevices.size());
        ArrayList matchingDevices = new ArrayList();
        for (Object device : bondedDevices) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) device;
            String safeDeviceName = safeDeviceName(bluetoothDevice);
            boolean isV011Device = isV011Device(safeDeviceName);
            Log.d(TAG, "bonded device name=" + safeDeviceName + " address=" + safeDeviceAddress(bluetoothDevice) + " isV011=" + isV011Device);
            if (isV011Device) {
                matchingDevices.add(device);
            }
        }
        // Second pass: turns every matching device into a candidate tagged with the source
        // "bonded".
        ArrayList candidates = new ArrayList(IterableSizeUtils.collectionSizeOrDefault(matchingDevices));
        for (Object matchingDevice : matchingDevices) {
            candidates.add(toQdtBtCandidate((BluetoothDevice) matchingDevice, "bonded"));
        }
        // Preferred candidates first, then by original (or display) name.
        final Comparator byPreferred = new Comparator() {
            /* class com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner$scan$$inlined$compareByDescending$1 */

            @Override // java.util.Comparator
            public final int compare(Object first, Object second) {
                // Swapping second and first reverses the usual false-before-true order of
                // compareValues.
                return ComparisonUtils.compareValues(((AdapterCandidate) second).isPreferred(), ((AdapterCandidate) first).isPreferred());
            }
        };
        List sortedCandidates = CollectionUtils.sortedWith(candidates, new Comparator() {
            /* class com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner$scan$$inlined$thenBy$1 */

            @Override // java.util.Comparator
            public final int compare(Object first, Object second) {
                // Names are compared only when the preferred flags tie.
                int compare = byPreferred.compare(first, second);
                if (compare != 0) {
                    return compare;
                }
                AdapterCandidate adapterCandidate = (AdapterCandidate) first;
                String originalName = adapterCandidate.getOriginalName();
                // A null original name falls back to the display name. For example, two equally
                // preferred candidates named V011-B and V011-A end up ordered V011-A, V011-B.
                if (originalName == null) {
                    originalName = adapterCandidate.getDisplayName();
                }
                AdapterCandidate adapterCandidate2 = (AdapterCandidate) second;
                String originalName2 = adapterCandidate2.getOriginalName();
                if (originalName2 == null) {
                    originalName2 = adapterCandidate2.getDisplayName();
                }
                return ComparisonUtils.compareValues(originalName, originalName2);
            }
        });
        Log.d(TAG, "QDT BT bonded candidates=" + sortedCandidates.size());
        return sortedCandidates;
    }
}
