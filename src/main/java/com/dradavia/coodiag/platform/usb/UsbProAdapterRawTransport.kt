/*
 * Opens one named USB device through Android's UsbManager and claims the first interface that has
 * both a bulk IN and a bulk OUT endpoint. It then exchanges raw byte payloads over those endpoints
 * as a DiagnosticTransport. open must succeed before send, because it stores the connection,
 * interface and endpoints that rawUsbTransact reads and that close clears. Each RAW_USB_ADAPTER
 * request is one bulk write followed by one bulk read. Errors come back as Result.failure rather
 * than as thrown exceptions.
 */
package com.dradavia.coodiag.platform.usb

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.dradavia.coodiag.core.transport.DiagnosticProtocol
import com.dradavia.coodiag.core.transport.DiagnosticRequest
import com.dradavia.coodiag.core.transport.DiagnosticResponse
import com.dradavia.coodiag.core.transport.DiagnosticTransport
import com.dradavia.coodiag.core.transport.DiagnosticTransportCapabilities
import com.dradavia.coodiag.core.transport.DiagnosticTransportType
import com.dradavia.coodiag.core.transport.hexStringToByteArray
import com.dradavia.coodiag.core.transport.toHexString

class UsbProAdapterRawTransport(
    private val context: Context,
    private val deviceName: String
) : DiagnosticTransport {
    private var usbManager: UsbManager? = null
    private var device: UsbDevice? = null
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var bulkIn: UsbEndpoint? = null
    private var bulkOut: UsbEndpoint? = null
    /**
     * This becomes true only after the interface is claimed and every connection field is set, and
     * close resets it to false.
     */
    private var open = false

    override val capabilities: DiagnosticTransportCapabilities = DiagnosticTransportCapabilities(
        transportType = DiagnosticTransportType.PRO_ADAPTER_USB,
        displayName = "Pro Adapter USB / Tactrix candidate",
        protocols = setOf(
            DiagnosticProtocol.RAW_USB_ADAPTER,
            DiagnosticProtocol.OBD_CAN_11BIT_500K,
            DiagnosticProtocol.KWP2000_ON_CAN_11BIT_500K,
            DiagnosticProtocol.KWP2000_KLINE_10417,
            DiagnosticProtocol.KWP2000_KLINE_62500
        ),
        supportsRawCan = true,
        supportsJ2534LikeAccess = true,
        notes = listOf(
            "USB endpoint layer only.",
            "Real Tactrix/OpenPort J2534 command protocol still needs adapter-specific implementation.",
            "Safe read-only diagnosis remains the first target.",
            "Writing/flashing/security functions remain locked."
        )
    )

    override val isOpen: Boolean get() = open

    override fun open(): Result<Unit> {
        return try {
            val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
                ?: return Result.failure(IllegalStateException("USB manager not available"))
            usbManager = manager
            // deviceList is keyed by device name, so the name given at construction must match the
            // key that UsbManager reports.
            val target = manager.deviceList[deviceName]
                ?: return Result.failure(IllegalStateException("USB device not found: $deviceName"))
            // Permission is only checked here, never requested, so without it open fails before
            // the device is touched.
            if (!manager.hasPermission(target)) {
                return Result.failure(SecurityException("USB permission missing for ${target.deviceName}"))
            }
            val iface = findUsableInterface(target)
                ?: return Result.failure(IllegalStateException("No usable USB interface with bulk endpoints found"))
            // findUsableInterface has already shown that this interface has both endpoints, so
            // this scan runs again only to get the pair itself.
            val endpoints = findBulkEndpoints(iface)
                ?: return Result.failure(IllegalStateException("No bulk IN/OUT endpoints found"))
            val opened = manager.openDevice(target)
                ?: return Result.failure(IllegalStateException("Unable to open USB device"))
            // Passing true forces the claim, detaching any kernel driver bound to the interface.
            // If the claim still fails, the new connection is closed before returning.
            if (!opened.claimInterface(iface, true)) {
                opened.close()
                return Result.failure(IllegalStateException("Unable to claim USB interface"))
            }
            // The fields are assigned only after every step has succeeded, so an early failure
            // leaves open false.
            device = target
            connection = opened
            usbInterface = iface
            bulkIn = endpoints.first
            bulkOut = endpoints.second
            open = true
            Result.success(Unit)
        } catch (e: Exception) {
            close()
            Result.failure(e)
        }
    }

    override fun send(request: DiagnosticRequest): Result<DiagnosticResponse> {
        if (!open) return Result.failure(IllegalStateException("USB Pro Adapter transport is closed"))
        return when (request.protocol) {
            DiagnosticProtocol.RAW_USB_ADAPTER -> {
                // rawPayload takes precedence. Only when it is null is normalizedCommand parsed as
                // hex, and a parse exception is returned as a failure instead of being thrown.
                val payload = request.rawPayload ?: try {
                    request.normalizedCommand.hexStringToByteArray()
                } catch (e: Exception) {
                    return Result.failure(e)
                }
                // The timeout is narrowed with toInt because bulkTransfer takes an Int, and the
                // same value bounds both the write and the read.
                rawUsbTransact(request, payload, request.timeoutMs.toInt())
            }
            else -> Result.failure(
                UnsupportedOperationException(
                    "Vehicle protocol ${request.protocol} is not implemented yet for the USB Pro Adapter. " +
                        "The current file provides the USB endpoint layer only."
                )
            )
        }
    }

    override fun close() {
        try {
            // Release and close are guarded separately, so an exception while releasing still lets
            // the connection close, and the fields below are reset in every case.
            connection?.let { conn -> usbInterface?.let { iface -> conn.releaseInterface(iface) } }
        } catch (e: Exception) {
        }
        try {
            connection?.close()
        } catch (e: Exception) {
        }
        connection = null
        usbInterface = null
        bulkIn = null
        bulkOut = null
        device = null
        open = false
    }

    private fun rawUsbTransact(request: DiagnosticRequest, payload: ByteArray, timeoutMs: Int): Result<DiagnosticResponse> {
        return try {
            val conn = connection ?: return Result.failure(IllegalStateException("USB connection is not open"))
            val out = bulkOut ?: return Result.failure(IllegalStateException("USB bulk OUT endpoint missing"))
            val `in` = bulkIn ?: return Result.failure(IllegalStateException("USB bulk IN endpoint missing"))
            val written = conn.bulkTransfer(out, payload, payload.size, timeoutMs)
            // Only a negative return from bulkTransfer is treated as a failed write.
            if (written < 0) return Result.failure(IllegalStateException("USB bulk write failed"))
            // The reply comes from a single read into this buffer, so a response holds at most
            // 4096 bytes.
            val buffer = ByteArray(4096)
            val read = conn.bulkTransfer(`in`, buffer, buffer.size, timeoutMs)
            // For example, read = 8 keeps the first 8 buffer bytes, while a read of 0 or a
            // negative read gives an empty array.
            val data = if (read > 0) buffer.copyOf(read) else ByteArray(0)
            // A failed or timed-out read still returns Result.success, with isPositive false and
            // errorMessage set. A zero-byte read counts as positive with no error.
            Result.success(
                DiagnosticResponse(
                    request = request,
                    rawText = data.toHexString(),
                    rawBytes = data,
                    isPositive = read >= 0,
                    errorMessage = if (read < 0) "USB bulk read failed or timed out" else null,
                    transportName = capabilities.displayName
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun findUsableInterface(device: UsbDevice): UsbInterface? {
        // Interfaces are tried in index order, and the first one with both bulk directions is
        // returned even if a later one also qualifies.
        for (i in 0 until device.interfaceCount) {
            val iface = device.getInterface(i)
            val endpoints = findBulkEndpoints(iface)
            if (endpoints != null) return iface
        }
        return null
    }

    // Returns the bulk (IN, OUT) endpoint pair, or null if either is missing.
    private fun findBulkEndpoints(iface: UsbInterface): Pair<UsbEndpoint, UsbEndpoint>? {
        var bulkInEndpoint: UsbEndpoint? = null
        var bulkOutEndpoint: UsbEndpoint? = null
        // When several bulk endpoints share a direction, the one with the highest index is kept,
        // because later matches overwrite earlier ones.
        for (i in 0 until iface.endpointCount) {
            val endpoint = iface.getEndpoint(i)
            if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                when (endpoint.direction) {
                    UsbConstants.USB_DIR_IN -> bulkInEndpoint = endpoint
                    UsbConstants.USB_DIR_OUT -> bulkOutEndpoint = endpoint
                }
            }
        }
        return if (bulkInEndpoint != null && bulkOutEndpoint != null) bulkInEndpoint to bulkOutEndpoint else null
    }
}
