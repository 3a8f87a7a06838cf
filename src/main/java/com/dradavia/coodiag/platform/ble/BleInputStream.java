/*
 * Buffers bytes pushed in from elsewhere and exposes them as an InputStream. append enqueues each
 * byte, available reports how many are queued, and read() blocks until a byte arrives.
 */
package com.dradavia.coodiag.platform.ble;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public final class BleInputStream extends InputStream {
    public static final int $stable = 8;
    private final LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<>();

    public final void append(byte[] bytes) {
        for (byte b : bytes) {
            // Masking with 255 keeps each value in the 0..255 range that read() must return, so
            // byte -1 is stored as 255.
            this.queue.offer(Integer.valueOf(b & 255));
        }
    }

    @Override // java.io.InputStream
    public int available() {
        return this.queue.size();
    }

    // Does not block: returns -1 when no data is queued.
    @Override // java.io.InputStream
    public int read(byte[] bytes, int offset, int length) {
        if (length <= 0) {
            return 0;
        }
        int count = 0;
        while (count < length && !this.queue.isEmpty()) {
            Integer value = this.queue.poll();
            if (value == null) {
                break;
            }
            // Casting back to byte restores the signed form, so 255 becomes -1 again.
            bytes[offset + count] = (byte) value.intValue();
            count++;
        }
        return count > 0 ? count : -1;
    }

    @Override // java.io.InputStream
    public int read() {
        try {
            Object next = this.queue.take();
            return ((Number) next).intValue();
        } catch (InterruptedException e) {
            // An interrupt during the wait is rethrown as the original InterruptedException, not
            // wrapped.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
