/*
 * Opens a GATT client connection to a Bluetooth device over the LE transport with autoConnect off,
 * through a single shared instance whose public connect passes everything straight to the private
 * helper.
 */
package com.dradavia.coodiag.platform.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public final class BleGattConnectorCompat {
    public static final int $stable = 0;
    public static final BleGattConnectorCompat INSTANCE = new BleGattConnectorCompat();

    private BleGattConnectorCompat() {
    }

    // Transport 2 is BluetoothDevice.TRANSPORT_LE.
    private final BluetoothGatt connectLegacy(Context context, BluetoothDevice bluetoothDevice, BluetoothGattCallback bluetoothGattCallback) {
        // With autoConnect false the platform makes one direct connection attempt instead of
        // waiting in the background for the device to appear.
        return bluetoothDevice.connectGatt(context, false, bluetoothGattCallback, 2);
    }

    public final BluetoothGatt connect(Context context, BluetoothDevice bluetoothDevice, BluetoothGattCallback bluetoothGattCallback) {
        return connectLegacy(context, bluetoothDevice, bluetoothGattCallback);
    }
}
