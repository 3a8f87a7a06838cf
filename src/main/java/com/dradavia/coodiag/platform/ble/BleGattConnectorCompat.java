package com.dradavia.coodiag.platform.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattConnectionSettings;
import android.content.Context;
import android.os.Build;

public final class BleGattConnectorCompat {
    public static final int $stable = 0;
    public static final BleGattConnectorCompat INSTANCE = new BleGattConnectorCompat();

    private BleGattConnectorCompat() {
    }

    // Transport 2 is BluetoothDevice.TRANSPORT_LE.
    private final BluetoothGatt connectLegacy(Context context, BluetoothDevice bluetoothDevice, BluetoothGattCallback bluetoothGattCallback) {
        return bluetoothDevice.connectGatt(context, false, bluetoothGattCallback, 2);
    }

    private final BluetoothGatt connectApi37(Context context, BluetoothDevice bluetoothDevice, BluetoothGattCallback bluetoothGattCallback) {
        // All three automatic options are off and transport 2 is LE, so this path requests the
        // same direct LE connection as the legacy call. Callbacks are delivered on the main
        // executor.
        BluetoothGattConnectionSettings settings = new BluetoothGattConnectionSettings.Builder().setAutoConnectEnabled(false).setAutomaticMtuEnabled(false).setOpportunisticEnabled(false).setTransport(2).build();
        return bluetoothDevice.connectGatt(settings, context.getMainExecutor(), bluetoothGattCallback);
    }

    public final BluetoothGatt connect(Context context, BluetoothDevice bluetoothDevice, BluetoothGattCallback bluetoothGattCallback) {
        // The settings-based overload is used only from SDK 37; every older version takes the
        // legacy path.
        return Build.VERSION.SDK_INT >= 37 ? connectApi37(context, bluetoothDevice, bluetoothGattCallback) : connectLegacy(context, bluetoothDevice, bluetoothGattCallback);
    }
}
