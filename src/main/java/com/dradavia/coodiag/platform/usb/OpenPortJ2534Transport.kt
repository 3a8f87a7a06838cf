package com.dradavia.coodiag.platform.usb

import android.content.Context
import android.hardware.usb.UsbManager
import android.util.Log
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.transport.DiagnosticProtocol
import com.dradavia.coodiag.core.transport.DiagnosticRequest
import com.dradavia.coodiag.core.transport.DiagnosticResponse
import com.dradavia.coodiag.core.transport.DiagnosticTransport
import com.dradavia.coodiag.core.transport.DiagnosticTransportCapabilities
import com.dradavia.coodiag.core.transport.DiagnosticTransportType
import com.dradavia.coodiag.core.transport.hexStringToByteArray
import com.dradavia.coodiag.core.transport.toHexString
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.J2534_ISO15765
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.OPENPORT_READ_BUFFER_LIMIT
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.OPENPORT_TRACE_TAG
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.RESPONSE_PENDING_EXTENSION_MS
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.RESPONSE_PENDING_MAX_EXTRA_MS
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.TX_FLAG_CAN_ISOTP_NORMAL
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.TX_FLAG_NONE
import com.dradavia.coodiag.platform.usb.OpenPortJ2534TransportKt.toAsciiDebug

/**
 * J2534-style transport over the OpenPort 2.0 USB adapter: OBD requests as ISO 15765 on 11-bit CAN
 * at 500 kbit/s.
 *
 * The adapter is driven through [UsbProAdapterRawTransport] (one bulk write, then one bulk read)
 * with its text commands, each ending in CR LF:
 * - open: "ati", "ata", "ato6 0 500000 0" (connect channel 6, ISO 15765), then "atf6 3 0 4"
 *   followed by 12 bytes: mask FFFFFFFF, pattern 000007E8, flow control id 000007E0 (the engine
 *   ECU). Each is answered by a line starting with "ar" ("ari …", "aro", "arf6 …"); a line starting
 *   with "are" is a refusal.
 * - send: "att6 <message length> <tx flags>" followed by the message: the 4-byte CAN id, then the
 *   request bytes. The adapter adds the ISO-TP framing.
 * - received messages: "ar6", one length byte, then that many bytes: status (1), timestamp (4),
 *   CAN id (4), data.
 * - close: "atc6".
 * A request's rawPayload is such a message (e.g. 000007E0 010C, physical to the engine ECU);
 * without one, the command's hex bytes go to the functional id 7DF. The answer is the data of the
 * first message from another id than the one sent to.
 */
class OpenPortJ2534Transport(
    private val context: Context,
    private val deviceName: String
) : DiagnosticTransport {
    private val usb = UsbProAdapterRawTransport(context, deviceName)
    @Volatile private var open = false
    /**
     * Bytes read from the adapter that no line or message has used yet.
     */
    private var inbox = ByteArray(0)

    override val capabilities: DiagnosticTransportCapabilities = DiagnosticTransportCapabilities(
        transportType = DiagnosticTransportType.J2534_NATIVE_BRIDGE,
        displayName = "QDT USB / OpenPort J2534",
        protocols = setOf(DiagnosticProtocol.OBD_CAN_11BIT_500K),
        supportsIsoTp = true,
        supportsJ2534LikeAccess = true
    )

    /** Open from open() until close(), and while the USB device is still attached (UsbManager's device list). */
    override val isOpen: Boolean
        get() = open && (context.getSystemService(Context.USB_SERVICE) as? UsbManager)?.deviceList?.containsKey(deviceName) == true

    /**
     * Opens the USB device (permission must be granted already) and sets up the ISO 15765 channel.
     */
    @Synchronized
    override fun open(): Result<Unit> {
        if (open) return Result.success(Unit)
        usb.open().onFailure { return Result.failure(it) }
        return try {
            command("ati")
            command("ata")
            command("ato$J2534_ISO15765 0 $CAN_BAUD_RATE 0")
            command(
                "atf$J2534_ISO15765 $FLOW_CONTROL_FILTER $TX_FLAG_NONE 4",
                int32(-1) + int32(ENGINE_RESPONSE_ID) + int32(ENGINE_REQUEST_ID)
            )
            open = true
            Result.success(Unit)
        } catch (e: Exception) {
            usb.close()
            inbox = ByteArray(0)
            Result.failure(e)
        }
    }

    /**
     * [open] under the name that Java callers (QdtUsbConnectionManager) use: the value is Unit, or
     * a Result.Failure when the open failed.
     */
    @JvmName("open_d1pmJ48")
    fun openFromJava(): Result<Unit> = open()

    /**
     * No answer within the request's timeout gives a response with empty text, isPositive false.
     * A "response pending" answer (7F xx 78) extends the wait by RESPONSE_PENDING_EXTENSION_MS, up
     * to RESPONSE_PENDING_MAX_EXTRA_MS beyond the timeout.
     */
    @Synchronized
    override fun send(request: DiagnosticRequest): Result<DiagnosticResponse> {
        if (!open) return Result.failure(IllegalStateException("OpenPort/J2534 transport is closed"))
        if (request.protocol !in capabilities.protocols) {
            return Result.failure(UnsupportedOperationException("Protocol ${request.protocol} is not available on the OpenPort/J2534 transport"))
        }
        val startedAt = System.currentTimeMillis()
        var metadata = "protocol=${request.protocol}"
        return try {
            val message = request.rawPayload ?: (int32(FUNCTIONAL_REQUEST_ID) + request.normalizedCommand.hexStringToByteArray())
            require(message.size > 4) { "A J2534 message needs a 4-byte CAN id and data" }
            val txId = readInt32(message, 0)
            metadata += ";tx_id=${Integer.toHexString(txId).uppercase()}"
            // An answer that came too late for the previous request is dropped.
            inbox = ByteArray(0)
            val deadline = startedAt + request.timeoutMs
            exchange("att$J2534_ISO15765 ${message.size} $TX_FLAG_CAN_ISOTP_NORMAL\r\n".toByteArray(Charsets.US_ASCII) + message, deadline)
            val data = awaitAnswer(txId, deadline)
            val negative = data != null && (data[0].toInt() and 0xFF) == 0x7F
            val response = DiagnosticResponse(
                request = request,
                rawText = data?.toHexString() ?: "",
                rawBytes = data ?: ByteArray(0),
                isPositive = data != null && !negative,
                errorMessage = when {
                    data == null -> "No ECU answer within ${request.timeoutMs} ms"
                    negative -> "Negative response"
                    else -> null
                },
                transportName = capabilities.displayName
            )
            DiagnosticRawLogger.logTransportResult(
                command = request.normalizedCommand,
                metadata = metadata,
                rawResponse = response.rawText,
                success = response.isPositive,
                message = response.errorMessage,
                durationMs = System.currentTimeMillis() - startedAt,
                operation = OPERATION
            )
            Result.success(response)
        } catch (e: Exception) {
            DiagnosticRawLogger.logTransportFailure(
                command = request.normalizedCommand,
                metadata = metadata,
                failure = e.message ?: e.javaClass.simpleName,
                durationMs = System.currentTimeMillis() - startedAt,
                operation = OPERATION
            )
            Result.failure(e)
        }
    }

    /**
     * Closes the adapter's channel, then the USB device. A second call only resets.
     */
    @Synchronized
    override fun close() {
        if (open) {
            try {
                exchange("atc$J2534_ISO15765\r\n".toByteArray(Charsets.US_ASCII), System.currentTimeMillis() + CLOSE_TIMEOUT_MS)
            } catch (e: Exception) {
                Log.d(OPENPORT_TRACE_TAG, "Closing the channel failed: ${e.message}")
            }
        }
        usb.close()
        open = false
        inbox = ByteArray(0)
    }

    // Sends a text command and waits for the adapter's "ar…" answer line.
    private fun command(text: String, tail: ByteArray = ByteArray(0)) {
        val deadline = System.currentTimeMillis() + COMMAND_TIMEOUT_MS
        exchange("$text\r\n".toByteArray(Charsets.US_ASCII) + tail, deadline)
        while (true) {
            val event = nextEvent(deadline) ?: throw IllegalStateException("No answer from the OpenPort to $text")
            if (event !is String || !event.startsWith("ar")) continue
            if (event.startsWith("are")) throw IllegalStateException("OpenPort refused $text: $event")
            return
        }
    }

    private fun awaitAnswer(txId: Int, firstDeadline: Long): ByteArray? {
        var deadline = firstDeadline
        while (true) {
            val event = nextEvent(deadline) ?: return null
            // Lines, the adapter's echo of the sent message and empty indications are no answer.
            if (event !is OpenPortCanFrame || event.canId == txId || event.data.isEmpty()) continue
            val data = event.data
            if (data.size >= 3 && (data[0].toInt() and 0xFF) == 0x7F && (data[2].toInt() and 0xFF) == 0x78) {
                deadline = minOf(System.currentTimeMillis() + RESPONSE_PENDING_EXTENSION_MS, firstDeadline + RESPONSE_PENDING_MAX_EXTRA_MS)
                continue
            }
            return data
        }
    }

    // The next line (String) or message (OpenPortCanFrame), reading until the deadline; null after it.
    private fun nextEvent(deadline: Long): Any? {
        while (true) {
            takeEvent()?.let { return it }
            if (System.currentTimeMillis() >= deadline) return null
            exchange(ByteArray(0), deadline)
        }
    }

    /**
     * One write (an empty payload writes nothing) and one read through the raw transport, the read
     * waiting until the deadline at most.
     */
    private fun exchange(payload: ByteArray, deadline: Long) {
        if (payload.isNotEmpty()) Log.d(OPENPORT_TRACE_TAG, "TX " + toAsciiDebug(payload))
        // A bulk transfer timeout of 0 would wait forever, so at least 1 ms is passed.
        val timeoutMs = (deadline - System.currentTimeMillis()).coerceAtLeast(1L)
        val received = usb.send(
            DiagnosticRequest(
                command = "",
                protocol = DiagnosticProtocol.RAW_USB_ADAPTER,
                timeoutMs = timeoutMs,
                rawPayload = payload
            )
        ).getOrThrow().rawBytes
        if (received.isEmpty()) return
        Log.d(OPENPORT_TRACE_TAG, "RX " + toAsciiDebug(received))
        if (inbox.size + received.size > OPENPORT_READ_BUFFER_LIMIT) {
            inbox = ByteArray(0)
            throw IllegalStateException("OpenPort answer exceeds $OPENPORT_READ_BUFFER_LIMIT bytes")
        }
        inbox += received
    }

    /**
     * Takes the next complete line or message from the inbox, or null when more bytes are needed.
     */
    private fun takeEvent(): Any? {
        while (true) {
            val bytes = inbox
            var start = 0
            // Line breaks between answers are skipped.
            while (start < bytes.size && (bytes[start] == CR || bytes[start] == LF)) start++
            if (start == bytes.size) {
                inbox = ByteArray(0)
                return null
            }
            val isMessage = bytes.size - start >= 3 &&
                bytes[start] == 'a'.code.toByte() &&
                bytes[start + 1] == 'r'.code.toByte() &&
                bytes[start + 2].toInt() in '0'.code..'9'.code
            if (isMessage) {
                if (bytes.size - start < 4) return null
                val end = start + 4 + (bytes[start + 3].toInt() and 0xFF)
                if (end > bytes.size) return null
                inbox = bytes.copyOfRange(end, bytes.size)
                // A message shorter than status, timestamp and CAN id carries nothing.
                if (end - start - 4 < 9) continue
                return OpenPortCanFrame(canId = readInt32(bytes, start + 9), data = bytes.copyOfRange(start + 13, end))
            }
            val lineEnd = (start until bytes.size).firstOrNull { bytes[it] == LF } ?: return null
            inbox = bytes.copyOfRange(lineEnd + 1, bytes.size)
            return String(bytes, start, lineEnd - start, Charsets.US_ASCII).trim()
        }
    }

    private fun int32(value: Int): ByteArray = byteArrayOf(
        (value ushr 24).toByte(),
        (value ushr 16).toByte(),
        (value ushr 8).toByte(),
        value.toByte()
    )

    private fun readInt32(bytes: ByteArray, offset: Int): Int =
        ((bytes[offset].toInt() and 0xFF) shl 24) or
            ((bytes[offset + 1].toInt() and 0xFF) shl 16) or
            ((bytes[offset + 2].toInt() and 0xFF) shl 8) or
            (bytes[offset + 3].toInt() and 0xFF)

    private companion object {
        const val CAN_BAUD_RATE = 500_000
        const val FLOW_CONTROL_FILTER = 3
        const val ENGINE_REQUEST_ID = 0x7E0
        const val ENGINE_RESPONSE_ID = 0x7E8
        const val FUNCTIONAL_REQUEST_ID = 0x7DF
        const val COMMAND_TIMEOUT_MS = 2_000L
        const val CLOSE_TIMEOUT_MS = 500L
        const val OPERATION = "OPENPORT_J2534"
        const val CR = '\r'.code.toByte()
        const val LF = '\n'.code.toByte()
    }
}
