/*
 * Keeps the state of the single current adapter connection in static fields behind the INSTANCE
 * singleton, so every caller reads and writes the same session through plain getters and setters.
 * The connection fields should be filled before markConnectionEstablished runs, because it reads
 * them for its log entry. That method starts a new numbered session with a fresh log id, wipes the
 * diagnostic and ECU-profile stores, and logs the event. disconnect logs the request, tears down
 * the ELM327 session, the Bluetooth classic and BLE connectors and the diagnostic transport, then
 * restores every field except the numeric session id. currentTransportKey turns the current fields
 * into a short text key used in both log entries.
 */
package com.dradavia.coodiag.core.session;

import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime;
import com.dradavia.coodiag.core.elm327.Elm327Session;
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger;
import com.dradavia.coodiag.core.transport.DiagnosticTransport;
import com.dradavia.coodiag.platform.ble.BleElm327Connector;
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicConnector;

import java.util.UUID;

import unnamed.StringContainsUtils;

public final class ObdRuntimeSession {

    public static final ObdRuntimeSession INSTANCE;
    private static Elm327Session elm327Session;
    /**
     * Changed only through setConnected and reset by disconnect; markConnectionEstablished does
     * not touch it.
     */
    private static boolean connected;
    private static BluetoothClassicConnector bluetoothConnector;
    private static BleElm327Connector bleConnector;
    private static String adapterName;
    private static String adapterAddress;
    private static DiagnosticTransport diagnosticTransport;
    /**
     * currentTransportKey checks this after an open transport, so USB identity can be reported
     * even when no transport is set.
     */
    private static boolean usbConnected;
    private static String usbDeviceName;
    /**
     * Null when unknown; currentTransportKey writes null as 0.
     */
    private static Integer usbVendorId;
    private static Integer usbProductId;
    private static String usbInternalProfile;
    /**
     * The two running flags and both session ids are volatile, so a write on one thread is seen by
     * reads on others; the remaining fields carry no such guarantee.
     */
    private static volatile boolean diagnosisRunning;
    private static volatile boolean liveDataRunning;
    /**
     * Starts at 0 and is raised only by markConnectionEstablished. disconnect never resets it, so
     * ids keep growing across connections within one process.
     */
    private static volatile long connectionSessionId;
    /**
     * Empty between connections, and a new random UUID string for each established connection.
     */
    private static volatile String connectionLogSessionId;
    public static final int $stable = 8;

    private ObdRuntimeSession() { }

    static {
        ObdRuntimeSession instance = new ObdRuntimeSession();
        INSTANCE = instance;
        // Strings start empty rather than null, matching what disconnect restores, so a fresh
        // process and a disconnected session both produce the transport key NONE.
        ObdRuntimeSession.adapterName = "";
        ObdRuntimeSession.adapterAddress = "";
        ObdRuntimeSession.usbDeviceName = "";
        ObdRuntimeSession.usbInternalProfile = "";
        ObdRuntimeSession.connectionLogSessionId = "";
    }

    public final Elm327Session getElm327Session() {
        return ObdRuntimeSession.elm327Session;
    }

    public final void setElm327Session(Elm327Session elm327Session) {
        ObdRuntimeSession.elm327Session = elm327Session;
    }

    public final boolean getConnected() {
        return ObdRuntimeSession.connected;
    }

    public final void setConnected(boolean connected) {
        ObdRuntimeSession.connected = connected;
    }

    public final BluetoothClassicConnector getBluetoothConnector() {
        return ObdRuntimeSession.bluetoothConnector;
    }

    public final void setBluetoothConnector(BluetoothClassicConnector bluetoothConnector) {
        ObdRuntimeSession.bluetoothConnector = bluetoothConnector;
    }

    public final BleElm327Connector getBleConnector() {
        return ObdRuntimeSession.bleConnector;
    }

    public final void setBleConnector(BleElm327Connector bleConnector) {
        ObdRuntimeSession.bleConnector = bleConnector;
    }

    public final DiagnosticTransport getDiagnosticTransport() {
        return ObdRuntimeSession.diagnosticTransport;
    }

    public final void setDiagnosticTransport(DiagnosticTransport diagnosticTransport) {
        ObdRuntimeSession.diagnosticTransport = diagnosticTransport;
    }

    public final String getAdapterName() {
        return ObdRuntimeSession.adapterName;
    }

    public final void setAdapterName(String adapterName) {
        ObdRuntimeSession.adapterName = adapterName;
    }

    public final String getAdapterAddress() {
        return ObdRuntimeSession.adapterAddress;
    }

    public final void setAdapterAddress(String adapterAddress) {
        ObdRuntimeSession.adapterAddress = adapterAddress;
    }

    public final boolean getUsbConnected() {
        return ObdRuntimeSession.usbConnected;
    }

    public final void setUsbConnected(boolean usbConnected) {
        ObdRuntimeSession.usbConnected = usbConnected;
    }

    public final String getUsbDeviceName() {
        return ObdRuntimeSession.usbDeviceName;
    }

    public final void setUsbDeviceName(String usbDeviceName) {
        ObdRuntimeSession.usbDeviceName = usbDeviceName;
    }

    public final Integer getUsbVendorId() {
        return ObdRuntimeSession.usbVendorId;
    }

    public final void setUsbVendorId(Integer usbVendorId) {
        ObdRuntimeSession.usbVendorId = usbVendorId;
    }

    public final Integer getUsbProductId() {
        return ObdRuntimeSession.usbProductId;
    }

    public final void setUsbProductId(Integer usbProductId) {
        ObdRuntimeSession.usbProductId = usbProductId;
    }

    public final String getUsbInternalProfile() {
        return ObdRuntimeSession.usbInternalProfile;
    }

    public final void setUsbInternalProfile(String usbInternalProfile) {
        ObdRuntimeSession.usbInternalProfile = usbInternalProfile;
    }

    public final boolean getDiagnosisRunning() {
        return ObdRuntimeSession.diagnosisRunning;
    }

    public final void setDiagnosisRunning(boolean diagnosisRunning) {
        ObdRuntimeSession.diagnosisRunning = diagnosisRunning;
    }

    public final boolean getLiveDataRunning() {
        return ObdRuntimeSession.liveDataRunning;
    }

    public final void setLiveDataRunning(boolean liveDataRunning) {
        ObdRuntimeSession.liveDataRunning = liveDataRunning;
    }

    /**
     * Has no setter; only markConnectionEstablished changes it.
     */
    public final long getConnectionSessionId() {
        return ObdRuntimeSession.connectionSessionId;
    }

    public final String getConnectionLogSessionId() {
        return ObdRuntimeSession.connectionLogSessionId;
    }

    /**
     * False when no transport is set; otherwise whatever the transport's isOpen reports.
     */
    public final boolean hasOpenDiagnosticTransport() {
        boolean open = false;
        DiagnosticTransport transport = ObdRuntimeSession.diagnosticTransport;
        if (transport != null) {
            open = transport.isOpen();
        }

        return open;
    }

    public final void markConnectionEstablished() {
        // Wraps around to 1 instead of overflowing
        ObdRuntimeSession.connectionSessionId = ObdRuntimeSession.connectionSessionId == Long.MAX_VALUE ? 1L : ObdRuntimeSession.connectionSessionId + 1L;
        // The UUID groups the log entries of this connection; disconnect logs with the same id
        // before setting it back to empty.
        String logSessionId = UUID.randomUUID().toString();
        ObdRuntimeSession.connectionLogSessionId = logSessionId;
        // The stores are wiped on each new connection as well as on disconnect, so a connection
        // always starts with an empty DiagnosticSessionStore and a reset EcuProfileRuntime.
        DiagnosticSessionStore.INSTANCE.clear();
        EcuProfileRuntime.INSTANCE.reset();
        DiagnosticRawLogger logger = DiagnosticRawLogger.INSTANCE;
        String currentAdapterName = ObdRuntimeSession.adapterName;
        String event = "CONNECTION_ESTABLISHED";
        StringBuilder details = new StringBuilder();
        // Example: with id 3, adapter name MyAdapter and no address, USB or transport, the details
        // read group_session_id=<uuid>;connection_session_id=3;transport=OBD:MyAdapter;usb=false.
        details = details.append("group_session_id=").append(ObdRuntimeSession.connectionLogSessionId).append(";connection_session_id=").append(ObdRuntimeSession.connectionSessionId).append(";transport=");
        String transportKey = currentTransportKey();
        logger.logAppEvent(event, currentAdapterName, details.append(transportKey).append(";usb=").append(ObdRuntimeSession.usbConnected).toString());
    }

    public final void disconnect() {
        // Logging comes first, while the ids, adapter name and transport are still set, so the
        // entry names the connection being closed. Moved after the reset below, it would log an
        // empty group id and transport NONE.
        DiagnosticRawLogger logger = DiagnosticRawLogger.INSTANCE;
        String currentAdapterName = ObdRuntimeSession.adapterName;
        StringBuilder details = new StringBuilder();
        details = details.append("group_session_id=");
        String logSessionId = ObdRuntimeSession.connectionLogSessionId;
        long sessionId = ObdRuntimeSession.connectionSessionId;
        details = details.append(logSessionId).append(";connection_session_id=").append(sessionId).append(";transport=");
        String transportKey = currentTransportKey();
        logger.logAppEvent("CONNECTION_DISCONNECT_REQUESTED", currentAdapterName, details.append(transportKey).toString());

        // Each teardown step has its own try block whose exceptions are dropped, so one failing
        // step neither skips the later ones nor stops the field reset below.
        try {
            // Order: the ELM327 session is marked disconnected first, then the Bluetooth classic
            // and BLE connectors are disconnected, and the transport is closed last.
            Elm327Session session = ObdRuntimeSession.elm327Session;
            if (session != null) {
                session.markDisconnected();
            }
        } catch (Exception e) {
        }

        try {
            BluetoothClassicConnector connector = ObdRuntimeSession.bluetoothConnector;
            if (connector != null) {
                connector.disconnect();
            }
        } catch (Exception e) {
        }

        try {
            BleElm327Connector connector = ObdRuntimeSession.bleConnector;
            if (connector != null) {
                connector.disconnect();
            }
        } catch (Exception e) {
        }

        try {
            DiagnosticTransport diagnosticTransport = ObdRuntimeSession.diagnosticTransport;
            if (diagnosticTransport != null) {
                diagnosticTransport.close();
            }
        } catch (Exception e) {
        }

        // Every field returns to its static-initializer value except connectionSessionId, which
        // keeps its count.
        ObdRuntimeSession.elm327Session = null;
        ObdRuntimeSession.diagnosticTransport = null;
        ObdRuntimeSession.bluetoothConnector = null;
        ObdRuntimeSession.bleConnector = null;
        ObdRuntimeSession.connected = false;
        ObdRuntimeSession.adapterName = "";
        ObdRuntimeSession.adapterAddress = "";
        ObdRuntimeSession.usbConnected = false;
        ObdRuntimeSession.usbDeviceName = "";
        ObdRuntimeSession.usbVendorId = null;
        ObdRuntimeSession.usbProductId = null;
        ObdRuntimeSession.usbInternalProfile = "";
        ObdRuntimeSession.diagnosisRunning = false;
        ObdRuntimeSession.liveDataRunning = false;
        ObdRuntimeSession.connectionLogSessionId = "";
        // The same reset and clear as in markConnectionEstablished, in reverse order.
        EcuProfileRuntime.INSTANCE.reset();
        DiagnosticSessionStore.INSTANCE.clear();
    }

    /**
     * Behaves exactly like disconnect, including its CONNECTION_DISCONNECT_REQUESTED log entry,
     * even when nothing is connected.
     */
    public final void clear() {
        disconnect();
    }

    /**
     * Picks the first case that applies: an open transport, then the usbConnected flag, then a
     * non-blank adapter address, then a non-blank adapter name, else NONE. Any open transport is
     * written with the USB prefix.
     */
    public final String currentTransportKey() {
        int productId = 0;
        DiagnosticTransport transport = ObdRuntimeSession.diagnosticTransport;
        String key;
        if (transport != null && transport.isOpen()) {
            Integer id = ObdRuntimeSession.usbVendorId;
            // Example: vendor 1234, product null, a blank device name and a transport display name
            // of Serial give USB:1234:0:Serial.
            int vendorId = id != null ? id.intValue() : 0;
            id = ObdRuntimeSession.usbProductId;
            productId = id != null ? id.intValue() : 0;
            String deviceName = ObdRuntimeSession.usbDeviceName;
            if (StringContainsUtils.isBlank(deviceName)) {
                deviceName = transport.getCapabilities().getDisplayName();
            }

            key = "USB:" + vendorId + ":" + productId + ":" + deviceName;
            return key;
        } else if (ObdRuntimeSession.usbConnected) {
            Integer id = ObdRuntimeSession.usbVendorId;
            int vendorId = id != null ? id.intValue() : 0;
            id = ObdRuntimeSession.usbProductId;
            productId = id != null ? id.intValue() : 0;
            String deviceName = ObdRuntimeSession.usbDeviceName;
            if (StringContainsUtils.isBlank(deviceName)) {
                // Without an open transport there is no display name to read, so the internal
                // profile is used when the device name is blank.
                deviceName = ObdRuntimeSession.usbInternalProfile;
            }

            key = "USB:" + vendorId + ":" + productId + ":" + deviceName;
            return key;
        } else if (!StringContainsUtils.isBlank(ObdRuntimeSession.adapterAddress)) {
            // The adapter name is appended even when blank, leaving a trailing colon, as in
            // OBD:<address>:.
            key = "OBD:" + ObdRuntimeSession.adapterAddress + ":" + ObdRuntimeSession.adapterName;
            return key;
        } else if (!StringContainsUtils.isBlank(ObdRuntimeSession.adapterName)) {
            key = "OBD:" + ObdRuntimeSession.adapterName;
            return key;
        } else {
            return "NONE";
        }
    }
}
