/*
 * Adapts OutputStream writes to the connector: every overload ends in write(byte[]), which hands
 * the whole array to the connector's writeBytes.
 */
package com.dradavia.coodiag.platform.ble;

import java.io.OutputStream;

import unnamed.ArrayUtils;

public final class BleOutputStream extends OutputStream {
    public static final int $stable = 8;
    private final BleElm327Connector connector;

    public BleOutputStream(BleElm327Connector bleElm327Connector) {
        this.connector = bleElm327Connector;
    }

    @Override // java.io.OutputStream
    public void write(byte[] bytes, int offset, int length) {
        // Copies the slice from offset up to offset+length, so offset 2 with length 3 sends bytes
        // 2, 3 and 4.
        write(ArrayUtils.copyOfRange(bytes, offset, length + offset));
    }

    @Override // java.io.OutputStream
    public void write(byte[] bytes) {
        this.connector.writeBytes(bytes);
    }

    @Override // java.io.OutputStream
    public void write(int value) {
        write(new byte[]{(byte) value});
    }
}
