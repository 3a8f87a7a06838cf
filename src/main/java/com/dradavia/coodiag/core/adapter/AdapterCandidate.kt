package com.dradavia.coodiag.core.adapter

import android.bluetooth.BluetoothDevice

/**
 * 어댑터 스캔 후보 dataclass.
 *
 * displayName 은 표시용이다.
 *
 * bluetoothDevice / usbDeviceName / bleDevice: 실제 연결 시 필요한 객체.
 */
data class AdapterCandidate(
    val adapterClass: QdtAdapterClass,
    val transportType: QdtTransportType,
    /** 화면 표시 문자열 */
    val displayName: String,
    /** 원문 이름 — 정렬 시 displayName 보다 우선 사용 */
    val originalName: String? = null,
    val address: String? = null,
    /** null = 미확인 */
    val rssi: Int? = null,
    /** 권장 후보 — 정렬 시 가장 앞 */
    val isPreferred: Boolean = false,
    /** 디버그 정보 */
    val debugInfo: String? = null,
    /** BT Classic 연결 시 사용. BLE/USB는 null */
    val bluetoothDevice: BluetoothDevice? = null,
    /** BLE 연결 시 사용 — BleScanner 결과. BT Classic/USB엔 null */
    val bleDevice: BluetoothDevice? = null,
    /** USB 연결 시 사용. BT/BLE엔 null */
    val usbDeviceName: String? = null,
    /** USB adapter identity (VendorId). null = USB가 아니거나 identity 미수집. */
    val usbVendorId: Int? = null,
    /** USB adapter identity (ProductId). */
    val usbProductId: Int? = null,
    /** internal 프로파일 키. */
    val internalProfile: String? = null
) {
    /**
     * The JVM form of the default-arguments constructor, as the Java code calls it: a set bit n of
     * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
     */
    constructor(
        adapterClass: QdtAdapterClass, transportType: QdtTransportType, displayName: String, originalName: String?,
        address: String?, rssi: Int?, isPreferred: Boolean, debugInfo: String?, bluetoothDevice: BluetoothDevice?,
        bleDevice: BluetoothDevice?, usbDeviceName: String?, usbVendorId: Int?, usbProductId: Int?, internalProfile: String?,
        mask: Int, marker: Nothing?
    ) : this(
        adapterClass, transportType, displayName, if (mask and (1 shl 3) != 0) null else originalName,
        if (mask and (1 shl 4) != 0) null else address, if (mask and (1 shl 5) != 0) null else rssi,
        if (mask and (1 shl 6) != 0) false else isPreferred, if (mask and (1 shl 7) != 0) null else debugInfo,
        if (mask and (1 shl 8) != 0) null else bluetoothDevice, if (mask and (1 shl 9) != 0) null else bleDevice,
        if (mask and (1 shl 10) != 0) null else usbDeviceName, if (mask and (1 shl 11) != 0) null else usbVendorId,
        if (mask and (1 shl 12) != 0) null else usbProductId, if (mask and (1 shl 13) != 0) null else internalProfile
    )
}
