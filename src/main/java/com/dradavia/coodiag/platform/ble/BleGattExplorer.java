/*
 * Connects to a device, discovers its GATT services and hands the caller a flat list of service
 * and characteristic UUID pairs with readable property names. The callback drives the sequence. A
 * connected state starts service discovery, discovery fills the shared list and then disconnects,
 * and a disconnected state closes the client. Discovery and disconnection can both resume the
 * waiting call, and the isActive checks stop a second resume. If no GATT client is returned the
 * caller gets an empty list, and cancelling the call closes the client.
 */
package com.dradavia.coodiag.platform.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import unnamed.CancellableCall;
import unnamed.ContinuationUtils;
import unnamed.EmptyLists;
import kotlinx.coroutines.NotCompleted;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class BleGattExplorer {
    public static final int $stable = 0;

    public final Object explore(Context context, BluetoothDevice bluetoothDevice, Continuation continuation) {
        // The result comes from resuming this object, either from the callbacks or from the
        // null-client branch below; explore returns whatever its getResult gives.
        CancellableCall cancellable = new CancellableCall(1, ContinuationUtils.intercepted(continuation));
        cancellable.initCancellability();
        ArrayList<BleGattInfo> arrayList = new ArrayList<>();
        // Shared by both callbacks: discovery appends to it, and both resume paths hand over this
        // same list.
        final List<BleGattInfo> list = arrayList;
        BluetoothGattCallback callback = new BluetoothGattCallback() { // from class: com.dradavia.coodiag.platform.ble.BleGattExplorer$explore$2$callback$1
            public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
                // newState 0 is STATE_DISCONNECTED and 2 is STATE_CONNECTED. A disconnect that
                // arrives before discovery finishes resumes with whatever was collected, which may
                // be nothing.
                if (newState == 0) {
                    bluetoothGatt.close();
                    if (cancellable.isActive()) {
                        cancellable.resumeWith(list);
                    }
                } else if (newState == 2) {
                    bluetoothGatt.discoverServices();
                }
            }

            public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
                for (BluetoothGattService bluetoothGattService : bluetoothGatt.getServices()) {
                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                        ArrayList propertyNames = new ArrayList();
                        int properties = bluetoothGattCharacteristic.getProperties();
                        // Property bits 2, 8, 16 and 32 are READ, WRITE, NOTIFY and INDICATE. For
                        // example, properties 18 gives 18&2=2 and 18&16=16, so the result is READ
                        // and NOTIFY.
                        if ((properties & 2) != 0) {
                            propertyNames.add("READ");
                        }
                        if ((properties & 8) != 0) {
                            propertyNames.add("WRITE");
                        }
                        if ((properties & 16) != 0) {
                            propertyNames.add("NOTIFY");
                        }
                        if ((properties & 32) != 0) {
                            propertyNames.add("INDICATE");
                        }
                        List infos = list;
                        String serviceUuid = bluetoothGattService.getUuid().toString();
                        String characteristicUuid = bluetoothGattCharacteristic.getUuid().toString();
                        infos.add(new BleGattInfo(serviceUuid, characteristicUuid, propertyNames));
                    }
                }
                // Disconnecting later triggers onConnectionStateChange with state 0, which closes
                // the client. Because the list is delivered just below, that later resume is
                // skipped by its isActive check.
                bluetoothGatt.disconnect();
                if (cancellable.isActive()) {
                    cancellable.resumeWith(list);
                }
            }
        };
        BluetoothGatt gatt = BleGattConnectorCompat.INSTANCE.connect(context, bluetoothDevice, callback);
        if (gatt == null) {
            // Resumes only while the call has not already completed.
            if (cancellable.getState() instanceof NotCompleted) {
                cancellable.resumeWith(EmptyLists.INSTANCE);
            }
        } else {
            // Closes the GATT client if the waiting caller is cancelled before a result arrives.
            cancellable.invokeOnCancellation(new Function1() { // from class: com.dradavia.coodiag.platform.ble.BleGattExplorer$explore$2$1
                @Override // kotlin.jvm.functions.Function1
                public Object invoke(Object value) {
                    invoke((Throwable) value);
                    return Unit.INSTANCE;
                }

                public final void invoke(Throwable cause) {
                    gatt.close();
                }
            });
        }
        return cancellable.getResult();
    }
}
