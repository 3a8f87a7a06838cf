/*
 * Connects a chosen USB adapter candidate and reports the steps as localized log lines.
 * connectAndTest first drops any existing session, then checks in order: the UsbManager, the
 * device name, that the device is still attached, the exact OpenPort ids, and USB permission. Only
 * after all of these pass does it open an OpenPortJ2534Transport. On success it writes the device
 * details and transport into the shared ObdRuntimeSession singleton, clears the other connectors
 * and remembers the candidate. Every failure returns false with the log so far plus a reason.
 */
package com.dradavia.coodiag.platform.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.dradavia.coodiag.core.adapter.AdapterCandidate;
import com.dradavia.coodiag.core.session.LastAdapterStore;
import com.dradavia.coodiag.core.session.ObdRuntimeSession;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Result;
import unnamed.ListUtils;
import unnamed.ResultUtils;

/**
 * Connect-Logik für QDT USB: prüft das Gerät, öffnet den OpenPort/J2534 Transport,
 * hängt ihn an die Runtime-Session und protokolliert jeden Schritt.
 */
public final class QdtUsbConnectionManager {
    public static final int $stable = 8;
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "QDT_USB_CONNECT";
    private final Context context;

    public QdtUsbConnectionManager(Context context) {
        this.context = context;
    }

    private final boolean isEnglish() {
        // Only the first configured locale counts. Any language other than "en" selects the German
        // text.
        String language = this.context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return ListUtils.areEqual(language, "en");
    }

    private final String localized(String english, String german) {
        return isEnglish() ? english : german;
    }

    /**
     * Returns a QdtUsbConnectionResult whose flag is true only on the final path. The log lines
     * hold the candidate details followed by either the success messages or one or two failure
     * messages.
     */
    public final QdtUsbConnectionResult connectAndTest(AdapterCandidate candidate) {
        ObdRuntimeSession obdRuntimeSession = ObdRuntimeSession.INSTANCE;
        // The session is disconnected before any check, so even a failed attempt leaves no earlier
        // connection active.
        obdRuntimeSession.disconnect();
        List<String> logLines = new ArrayList<>();
        logLines.add(localized("Preparing USB connection...", "USB-Verbindung wird vorbereitet..."));
        logLines.add("Adapter: " + candidate.getDisplayName());
        String profileEnglish = candidate.getInternalProfile();
        // A null internal profile is shown as OPENPORT_PROFILE. The same default is stored in the
        // session further down.
        String englishLine = "Internal profile: " + (profileEnglish == null ? UsbAdapterScanner.OPENPORT_PROFILE : profileEnglish);
        String profileGerman = candidate.getInternalProfile();
        logLines.add(localized(englishLine, "Internes Profil: " + (profileGerman == null ? UsbAdapterScanner.OPENPORT_PROFILE : profileGerman)));
        String originalName = candidate.getOriginalName();
        logLines.add("Name: " + (originalName == null ? "-" : originalName));
        String shownDeviceName = candidate.getUsbDeviceName();
        // The USB device name is preferred, with the candidate address as fallback. The lookup
        // below uses this same order.
        if (shownDeviceName == null) {
            shownDeviceName = candidate.getAddress();
        }
        logLines.add("Device: " + (shownDeviceName != null ? shownDeviceName : "-"));
        Integer usbVendorId = candidate.getUsbVendorId();
        logLines.add("VID: " + (usbVendorId == null ? "-" : usbVendorId));
        Integer usbProductId = candidate.getUsbProductId();
        logLines.add("PID: " + (usbProductId == null ? "-" : usbProductId));
        Object systemService = this.context.getSystemService("usb");
        UsbManager usbManager = systemService instanceof UsbManager ? (UsbManager) systemService : null;
        if (usbManager == null) {
            // The failure list is built with plus, which appends the reason to the lines collected
            // so far.
            return new QdtUsbConnectionResult(false, CollectionUtils.plus(logLines, localized("USB manager not available.", "USB-Manager nicht verfügbar.")));
        }
        String deviceName = candidate.getUsbDeviceName();
        if (deviceName == null) {
            deviceName = candidate.getAddress();
        }
        if (deviceName == null) {
            return new QdtUsbConnectionResult(false, CollectionUtils.plus(logLines, localized("USB device not available.", "USB-Gerät nicht verfügbar.")));
        }
        // The device list is keyed by device name. A device unplugged since the scan is therefore
        // absent here.
        UsbDevice device = usbManager.getDeviceList().get(deviceName);
        if (device == null) {
            return new QdtUsbConnectionResult(false, CollectionUtils.plus(logLines, localized("USB device could no longer be found.", "USB-Gerät wurde nicht mehr gefunden.")));
        }
        // Only the single OpenPort vendor/product pair is accepted, which is stricter than the
        // broader ProAdapterUsbIds check.
        if (device.getVendorId() != 1027 || device.getProductId() != UsbAdapterScanner.OPENPORT_PRODUCT_ID) {
            return new QdtUsbConnectionResult(false, CollectionUtils.plus(logLines, localized("USB device is not a valid QDT USB / OpenPort adapter.", "USB-Gerät ist kein gültiger QDT USB / OpenPort Adapter.")));
        }
        // Without permission the method asks for it and returns failure right away. The user's
        // answer arrives later as a broadcast, so the caller must run connectAndTest again after
        // access is granted.
        if (!usbManager.hasPermission(device)) {
            Log.d(TAG, "USB permission missing, requesting permission for " + device.getDeviceName());
            requestPermission(usbManager, deviceName);
            return new QdtUsbConnectionResult(false, CollectionUtils.plusAll(logLines, ListUtils.listOf(new String[]{localized("USB access missing.", "USB-Zugriff fehlt."), localized("Please confirm Android USB access and reconnect afterwards.", "Bitte Android USB-Zugriff bestätigen und danach erneut verbinden.")})));
        }
        logLines.add(localized("USB access available.", "USB-Zugriff vorhanden."));
        logLines.add(localized("Opening OpenPort/J2534 transport...", "OpenPort/J2534 Transport wird geöffnet..."));
        OpenPortJ2534Transport usbTransport = new OpenPortJ2534Transport(this.context, device.getDeviceName());
        // The result comes back as a plain Object, and a Result.Failure instance marks failure.
        Object opened = usbTransport.open_d1pmJ48();
        if (opened instanceof Result.Failure) {
            Throwable exceptionOrNull = ResultUtils.exceptionOrNull(opened);
            String message = exceptionOrNull != null ? exceptionOrNull.getMessage() : null;
            // A failure without a message falls back to a localized generic text, so the log
            // always ends with a reason.
            if (message == null) {
                message = localized("Unknown USB/J2534 error", "Unbekannter USB/J2534 Fehler");
            }
            // The transport is closed after a failed open, and close errors are swallowed so that
            // the open error is the one reported.
            try {
                usbTransport.close();
            } catch (Exception exception) {
            }
            Log.e(TAG, "OpenPort/J2534 open failed: " + message, ResultUtils.exceptionOrNull(opened));
            return new QdtUsbConnectionResult(false, CollectionUtils.plusAll(logLines, ListUtils.listOf(new String[]{localized("OpenPort/J2534 transport could not be opened.", "OpenPort/J2534 Transport konnte nicht geöffnet werden."), message})));
        }
        // Session fields are written only after the transport has opened, so a failed attempt
        // never leaves USB details in the session.
        obdRuntimeSession.setConnected(true);
        obdRuntimeSession.setAdapterName(candidate.getDisplayName());
        String adapterAddress = device.getDeviceName();
        obdRuntimeSession.setAdapterAddress(adapterAddress);
        String usbDeviceName = device.getDeviceName();
        obdRuntimeSession.setUsbDeviceName(usbDeviceName);
        obdRuntimeSession.setUsbVendorId(Integer.valueOf(device.getVendorId()));
        obdRuntimeSession.setUsbProductId(Integer.valueOf(device.getProductId()));
        String internalProfile = candidate.getInternalProfile();
        if (internalProfile == null) {
            internalProfile = UsbAdapterScanner.OPENPORT_PROFILE;
        }
        obdRuntimeSession.setUsbInternalProfile(internalProfile);
        obdRuntimeSession.setUsbConnected(true);
        // The USB transport becomes the session's diagnostic transport, and the ELM327, Bluetooth
        // and BLE handles are cleared so that no other link stays attached.
        obdRuntimeSession.setDiagnosticTransport(usbTransport);
        obdRuntimeSession.setElm327Session(null);
        obdRuntimeSession.setBluetoothConnector(null);
        obdRuntimeSession.setBleConnector(null);
        // Called after all session fields are set, so anything reacting to it sees the complete
        // USB state.
        obdRuntimeSession.markConnectionEstablished();
        // Only a successful connection is saved as the last adapter.
        LastAdapterStore.INSTANCE.save(candidate);
        logLines.add(localized("QDT USB detected.", "QDT USB erkannt."));
        logLines.add(localized("OpenPort/J2534 transport opened.", "OpenPort/J2534 Transport geöffnet."));
        logLines.add(localized("Bluetooth and BLE are ignored while QDT USB is active.", "Bluetooth und BLE werden ignoriert, solange QDT USB aktiv ist."));
        logLines.add(localized("QDT USB connection successful.", "QDT USB Verbindung erfolgreich."));
        Log.d(TAG, "QDT USB connected candidate=" + candidate.getDebugInfo());
        return new QdtUsbConnectionResult(true, logLines);
    }

    /**
     * Looks the device up again by name and does nothing if it has disappeared. The permission
     * reply is sent as a broadcast with ACTION_QDT_USB_PERMISSION.
     */
    private final void requestPermission(UsbManager usbManager, String deviceName) {
        UsbDevice device = usbManager.getDeviceList().get(deviceName);
        if (device == null) {
            return;
        }
        Intent intent = new Intent(QdtUsbConnectionManagerKt.ACTION_QDT_USB_PERMISSION);
        // Uses request code 0 and the same action for every device, so one receiver handles the
        // replies for all of them.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0, intent, 33554432);
        usbManager.requestPermission(device, permissionIntent);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
