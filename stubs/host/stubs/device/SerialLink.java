// Stand-in for the byte streams of a Bluetooth RFCOMM link to the adapter: what the app writes goes to the ELM327, its answer comes back.
package stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The app's two streams of one RFCOMM socket, joined to one adapter; closing the socket ends both. */
final class SerialLink {
    private final Elm327 elm;
    private final Object lock = new Object();
    private byte[] buffer = new byte[0];
    private volatile boolean closed;

    SerialLink(Elm327 elm) {
        this.elm = elm;
    }

    void close() {
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
    }

    final InputStream input = new InputStream() {
        @Override
        public int available() throws IOException {
            synchronized (lock) {
                if (closed) throw new IOException("socket closed");
                return buffer.length;
            }
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (lock) {
                while (buffer.length == 0) {
                    if (closed) throw new IOException("socket closed");
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException(e);
                    }
                }
                int n = Math.min(len, buffer.length);
                System.arraycopy(buffer, 0, b, off, n);
                buffer = java.util.Arrays.copyOfRange(buffer, n, buffer.length);
                return n;
            }
        }
    };

    final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (closed) throw new IOException("socket closed");
            byte[] answer = elm.receive(b, off, len);
            synchronized (lock) {
                buffer = Vehicle.concat(buffer, answer);
                lock.notifyAll();
            }
        }
    };
}
