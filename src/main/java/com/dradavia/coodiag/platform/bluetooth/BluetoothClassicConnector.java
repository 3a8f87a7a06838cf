/*
 * Manages one RFCOMM connection to a paired device using the standard Serial Port Profile UUID and
 * hands out that socket's streams. connect tries a secure socket first and falls back to an
 * insecure one. Each attempt runs through tryConnect, which drops any previous socket, creates and
 * connects a new one and reports the outcome. The socket field is the only state: once disconnect
 * clears it, isConnected is false and both stream getters return null. User-facing messages are
 * English when the default locale language is en and German otherwise.
 */
package com.dradavia.coodiag.platform.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ListUtils;

public final class BluetoothClassicConnector {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    /**
     * Serial Port Profile service UUID, used for both secure and insecure sockets.
     */
    private static final UUID SPP_UUID;
    /**
     * The current socket, or null when there is none; each connect attempt replaces it.
     */
    private BluetoothSocket socket;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    private final boolean isEnglish() {
        return ListUtils.areEqual(Locale.getDefault().getLanguage(), "en");
    }

    private final String localize(String english, String german) {
        return isEnglish() ? english : german;
    }

    static {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        SPP_UUID = uuid;
    }

    /**
     * Close errors are swallowed so that the field is always reset to null afterwards.
     */
    public final void disconnect() {
        try {
            BluetoothSocket bluetoothSocket = this.socket;
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Exception ignored) {
        }
        this.socket = null;
    }

    public final boolean isConnected() {
        BluetoothSocket bluetoothSocket = this.socket;
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    /**
     * Returns the current socket's stream, or null without a socket; an IOException propagates
     * unchecked.
     */
    public final InputStream getInputStream() {
        try {
            BluetoothSocket bluetoothSocket = this.socket;
            if (bluetoothSocket != null) {
                return bluetoothSocket.getInputStream();
            }
            return null;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public final OutputStream getOutputStream() {
        try {
            BluetoothSocket bluetoothSocket = this.socket;
            if (bluetoothSocket != null) {
                return bluetoothSocket.getOutputStream();
            }
            return null;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    private final BluetoothConnectResult tryConnect(BluetoothDevice bluetoothDevice, boolean secure) {
        // Label used by the failure branch; it switches to the secure label only when the secure
        // attempt threw.
        String failedMode = "INSECURE_RFCOMM";
        try {
            disconnect();
            BluetoothSocket bluetoothSocket = null;
            // The secure variant asks for an authenticated, encrypted link and the insecure
            // variant does not; both target the same SPP UUID.
            BluetoothSocket newSocket = secure ? bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID) : bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            this.socket = newSocket;
            if (newSocket != null) {
                // connect blocks until the link is up or throws, and a throw sends control to the
                // catch branch, which clears the socket.
                newSocket.connect();
            }
            BluetoothSocket currentSocket = this.socket;
            if (currentSocket != null) {
                bluetoothSocket = currentSocket;
            }
            boolean connected = false;
            // Success means the socket reports isConnected after connect returns. Secure and
            // insecure successes produce the same message and differ only in the mode label.
            if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                connected = true;
            }
            String mode = secure ? "SECURE_RFCOMM" : "INSECURE_RFCOMM";
            return new BluetoothConnectResult(connected, mode, connected ? secure ? localize("Bluetooth connected.", "Bluetooth verbunden.") : localize("Bluetooth connected.", "Bluetooth verbunden.") : localize("Bluetooth connection not established.", "Bluetooth-Verbindung nicht hergestellt."));
        } catch (Exception e) {
            disconnect();
            // Falls back to the exception's class name when the exception carries no message.
            String message = e.getMessage();
            if (secure) {
                failedMode = "SECURE_RFCOMM";
            }
            return new BluetoothConnectResult(false, failedMode, localize("Bluetooth connection failed: ", "Bluetooth-Verbindung fehlgeschlagen: ") + (message == null ? e.getClass().getSimpleName() : message));
        }
    }

    public final BluetoothConnectResult connect(BluetoothDevice bluetoothDevice) {
        disconnect();
        // The insecure attempt runs only if the secure one fails. If both fail, the socket is
        // cleared and a FAILED result pointing the user to the Android Bluetooth settings is
        // returned.
        BluetoothConnectResult secureResult = tryConnect(bluetoothDevice, true);
        if (secureResult.getConnected()) {
            return secureResult;
        }
        BluetoothConnectResult insecureResult = tryConnect(bluetoothDevice, false);
        if (insecureResult.getConnected()) {
            return insecureResult;
        }
        disconnect();
        return new BluetoothConnectResult(false, "FAILED", localize("Bluetooth connection not possible. Please check the adapter in Android Bluetooth settings.", "Bluetooth-Verbindung nicht möglich. Bitte Adapter in Android Bluetooth-Einstellungen prüfen."));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
