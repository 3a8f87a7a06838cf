/*
 * Holds the fixed values the OpenPort J2534 transport works with: the adapter's USB ids, a read
 * buffer limit, response-pending wait times, a log tag, transmit flags and protocol ids. It also
 * has one helper that turns raw bytes into a readable ASCII string for debug traces.
 */
package com.dradavia.coodiag.platform.usb;

import java.util.ArrayList;

import unnamed.CollectionUtils;

public final class OpenPortJ2534TransportKt {
    private static final int OPENPORT_VENDOR_ID = 1027;
    private static final int OPENPORT_PRODUCT_ID = 52301;
    static final int OPENPORT_READ_BUFFER_LIMIT = 16384;
    static final long RESPONSE_PENDING_EXTENSION_MS = 5000;
    static final long RESPONSE_PENDING_MAX_EXTRA_MS = 15000;
    static final String OPENPORT_TRACE_TAG = "QDT_OpenPort";
    static final long TX_FLAG_NONE = 0;
    static final long TX_FLAG_CAN_ISOTP_NORMAL = 100;
    private static final int J2534_CAN = 5;
    static final int J2534_ISO15765 = 6;
    private static final int J2534_ISO9141 = 3;
    private static final int J2534_ISO14230 = 4;

    // Printable ASCII stays, every other byte becomes '.'
    static final String toAsciiDebug(byte[] bytes) {
        ArrayList<Character> chars = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            // Masking with 255 turns the signed byte into 0..255, so a byte of -1 becomes 255 and
            // falls outside the printable range 32..126.
            int value = b & 255;
            chars.add(Character.valueOf(32 <= value && value < 127 ? (char) value : '.'));
        }
        return CollectionUtils.joinToString(chars, "", null, null, null, 62);
    }
}
