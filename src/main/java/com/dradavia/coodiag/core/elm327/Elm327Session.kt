package com.dradavia.coodiag.core.elm327

import android.util.Log
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs a command-and-reply exchange with the adapter over one input/output stream pair. Each
 * public entry point takes commandMutex and moves the blocking stream work onto Dispatchers.IO.
 * Replies are read until the prompt character arrives or until a reply that matches the request
 * has stayed unchanged for a short grace period. They are then filtered down to the lines that
 * belong to the request and checked against the expected positive or negative service bytes.
 */
class Elm327Session(
    private val input: InputStream,
    private val output: OutputStream,
    private val config: Elm327Config = Elm327Config(),
) {
    /**
     * Keeps one exchange on the wire at a time, because replies carry no request tag. The
     * coroutine Mutex is not reentrant, so code that already holds it (monitorCanFrameLocked,
     * restoreMonitorCommands) calls executeOnce directly instead of send; calling send from there
     * would suspend forever.
     */
    private val commandMutex = Mutex()

    @Volatile
    private var connected = true

    val isConnected: Boolean
        get() = connected

    /**
     * Wraps the text in an Elm327Command that uses the configured default timeout and retry count.
     */
    suspend fun send(command: String): Elm327CommandResult {
        return send(
            Elm327Command(
                command = command,
                timeoutMs = config.defaultTimeoutMs,
                retries = config.defaultRetries,
            ),
        )
    }

    /**
     * The lock is taken before the dispatcher switch, so a caller waiting for its turn suspends
     * instead of occupying an IO thread. The thread sleeps inside the retry loop still block the
     * IO thread while the lock is held.
     */
    suspend fun send(command: Elm327Command): Elm327CommandResult = commandMutex.withLock {
        withContext(Dispatchers.IO) {
            executeWithRetry(command)
        }
    }

    /**
     * Makes a single attempt with no retry policy and no request-specific validation. Success
     * depends only on the cleaned text being non-blank and free of adapter error strings.
     */
    suspend fun sendRawCanFrame(
        command: String,
        description: String,
        timeoutMs: Long = config.defaultTimeoutMs,
    ): Elm327CommandResult = commandMutex.withLock {
        withContext(Dispatchers.IO) {
            executeRawCanFrame(
                command = command,
                description = description,
                timeoutMs = timeoutMs,
            )
        }
    }

    /**
     * Raw CAN monitor through ELM327 AT MA.
     *
     * This is independent from ISO-TP/OBD service routing: the adapter is switched to
     * raw 11-bit CAN with headers on, and restored to the diagnostic setup afterwards.
     */
    suspend fun monitorCanFrame(
        canId: Int,
        timeoutMs: Long = 1_500L,
    ): Result<Elm327CanFrame> = commandMutex.withLock {
        // Failures such as a disconnected session, an out-of-range ID, a rejected setup command or
        // a timeout come back as Result.failure and are not thrown.
        withContext(Dispatchers.IO) {
            monitorCanFrameLocked(canId = canId, timeoutMs = timeoutMs)
        }
    }

    /**
     * There is no way to set the flag back to true, so a new session is needed after this call.
     */
    fun markDisconnected() {
        connected = false
    }

    /**
     * Sends a full reset, turns echo, linefeeds, spaces and headers off, and selects automatic
     * protocol. Each command goes through send, so the lock is taken and released per command, and
     * another caller's command can run between two init steps. Every command runs even after an
     * earlier one fails. The list holds one result per command, in order.
     */
    suspend fun initialize(): List<Elm327CommandResult> {
        val commands = listOf(
            Elm327Command("ATZ", "Reset ELM327", timeoutMs = 6_000L, retries = 2),
            Elm327Command("ATE0", "Echo off", timeoutMs = 3_000L, retries = 1),
            Elm327Command("ATL0", "Linefeeds off", timeoutMs = 3_000L, retries = 1),
            Elm327Command("ATS0", "Spaces off", timeoutMs = 3_000L, retries = 1),
            Elm327Command("ATH0", "Headers off", timeoutMs = 3_000L, retries = 1),
            Elm327Command("ATSP0", "Automatic protocol", timeoutMs = 5_000L, retries = 1),
        )
        // The delay also runs after the last command, so the call takes at least six times 180 ms
        // beyond the exchanges themselves.
        return runInitCommands(commands, commandDelayMs = 180L)
    }

    /**
     * Uses exactly the same sequence and timing as initialize.
     */
    suspend fun initializeBtKonnwei(): List<Elm327CommandResult> {
        return initialize()
    }

    /**
     * Differs from initialize by fixing protocol 6 instead of automatic search and by turning CAN
     * auto formatting on. Timeouts are longer, with 9 s for ATSP6.
     */
    suspend fun initializeBtV011(): List<Elm327CommandResult> {
        // Reset first, then CAN auto-format, then ISO15765 500k.
        val early = listOf(
            Elm327Command("ATZ", "Reset ELM327", timeoutMs = 7_000L, retries = 1),
            Elm327Command("ATE0", "Echo off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATL0", "Linefeeds off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATS0", "Spaces off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATH0", "Headers off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATCAF1", "CAN auto formatting on", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATSP6", "ISO15765 CAN 11-bit 500 kbit/s", timeoutMs = 9_000L, retries = 1),
        )
        // With seven commands, the pauses alone add 2.1 s.
        return runInitCommands(early, commandDelayMs = 300L)
    }

    /**
     * Begins with a plain AT liveness check and ATI instead of ATZ, so the adapter keeps its
     * state. It then sets the same formatting as initialize, with automatic protocol.
     */
    suspend fun initializeBleKonnwei(): List<Elm327CommandResult> {
        val commands = listOf(
            Elm327Command("AT", "Adapter alive", timeoutMs = 5_000L, retries = 2),
            Elm327Command("ATI", "Adapter identification", timeoutMs = 6_000L, retries = 1),
            Elm327Command("ATE0", "Echo off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATL0", "Linefeeds off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATS0", "Spaces off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATH0", "Headers off", timeoutMs = 5_000L, retries = 1),
            Elm327Command("ATSP0", "Automatic protocol", timeoutMs = 7_000L, retries = 1),
        )
        return runInitCommands(commands, commandDelayMs = 250L)
    }


    /**
     * Shared Bluetooth LE init used by both V1.1 and LONAUTO adapters.
     *
     * ATZ is not sent here.
     */
    suspend fun initializeBleV011(): List<Elm327CommandResult> = initializeBleQdt()

    /**
     * Identical to initializeBleV011; both delegate to initializeBleQdt.
     */
    suspend fun initializeBleLonauto(): List<Elm327CommandResult> = initializeBleQdt()

    /**
     * Sends the same settings as initializeBtV011 without the reset and with ATI first, using the
     * shortest timeouts and a 60 ms pause between commands.
     */
    suspend fun initializeBleQdt(): List<Elm327CommandResult> {
        val commands = listOf(
            Elm327Command("ATI", "Adapter identification", timeoutMs = 3_000L, retries = 1),
            Elm327Command("ATE0", "Echo off", timeoutMs = 2_500L, retries = 1),
            Elm327Command("ATL0", "Linefeeds off", timeoutMs = 2_500L, retries = 1),
            Elm327Command("ATS0", "Spaces off", timeoutMs = 2_500L, retries = 1),
            Elm327Command("ATH0", "Headers off", timeoutMs = 2_500L, retries = 1),
            Elm327Command("ATCAF1", "CAN auto formatting on", timeoutMs = 2_500L, retries = 1),
            Elm327Command("ATSP6", "ISO15765 CAN 11-bit 500 kbit/s", timeoutMs = 3_000L, retries = 1),
        )
        return runInitCommands(commands, commandDelayMs = 60L)
    }

    /**
     * Sends each command through the public send, so every step is locked and retried on its own.
     * The suspending delay runs after the lock is released. No failure stops the loop, so callers
     * must inspect each result's success.
     */
    private suspend fun runInitCommands(
        commands: List<Elm327Command>,
        commandDelayMs: Long,
    ): List<Elm327CommandResult> {
        val results = mutableListOf<Elm327CommandResult>()
        for (command in commands) {
            results += send(command)
            delay(commandDelayMs)
        }
        return results
    }

    /**
     * Makes up to retries + 1 attempts and returns the first successful result. For example,
     * retries = 2 allows attempts 1, 2 and 3. After a failed attempt it continues only when
     * attempts remain and Elm327RetryPolicy.shouldRetry agrees; otherwise it returns that failure
     * at once. There is a 300 ms blocking pause before each further attempt.
     */
    private fun executeWithRetry(command: Elm327Command): Elm327CommandResult {
        var lastResult: Elm327CommandResult? = null
        val totalAttempts = command.retries + 1
        for (attempt in 1..totalAttempts) {
            val result = executeOnce(command, attempt)
            lastResult = result

            if (result.success) return result

            // The final attempt can never retry, so the suppression log below is written only when
            // a retry was possible but the policy refused it.
            val canRetry = attempt < totalAttempts &&
                Elm327RetryPolicy.shouldRetry(command.command, result)
            if (!canRetry) {
                if (attempt < totalAttempts) {
                    val reason = Elm327RetryPolicy.suppressionReason(command.command, result)
                    Log.d(TAG, "Retry suppressed command=${command.command} attempt=$attempt reason=$reason")
                    DiagnosticRawLogger.logAppEvent(
                        event = "ELM327_RETRY_SUPPRESSED",
                        message = "Retry suppressed for ${command.command}: $reason",
                        details = buildString {
                            append("command=").append(command.command).append(';')
                            append("attempt=").append(attempt).append(';')
                            append("configured_retries=").append(command.retries).append(';')
                            // Semicolons in the reason become commas because the details string
                            // uses ';' as its field separator.
                            append("reason=").append(reason.replace(';', ',')).append(';')
                            append("raw=").append(result.rawResponse.toPrintableAscii())
                        },
                    )
                }
                return result
            }

            // Thread.sleep blocks the IO thread while the mutex is still held, so other callers
            // wait at least this long.
            sleepQuietly(300L)
        }

        // lastResult is null only when the loop never ran, which happens when retries is negative
        // and totalAttempts is below 1.
        return lastResult ?: Elm327CommandResult(
            command = command.command,
            success = false,
            rawResponse = "",
            cleanResponse = "",
            errorMessage = "No response",
            attemptCount = totalAttempts,
        )
    }

    /**
     * One attempt: stale input is drained, the trimmed command is written with a CR, and the reply
     * is read, filtered and validated. Success is then decided, the attempt is logged, and a
     * result is built. Any exception during the exchange marks the session disconnected and leaves
     * the validation flags false, so the attempt fails.
     */
    private fun executeOnce(command: Elm327Command, attempt: Int): Elm327CommandResult {
        val startedAt = System.currentTimeMillis()
        var rawResponse = ""
        var effectiveResponse = ""
        var error: String? = null
        var responseValidForRequest = false
        var terminalForRequest = false
        var responseValidationMessage = ""

        try {
            // Leftover bytes from an earlier exchange would otherwise be read as the start of this
            // reply and could be mistaken for it.
            clearPendingInputBeforeCommand()

            // The normalized form has no spaces, CR or LF and is uppercase; for example, "01 0c"
            // becomes "010C". It is used for matching service bytes, while the payload below sends
            // the command's own text with its inner spaces kept.
            val requestedCommand = normalizeCommand(command.command)
            val payload = (command.command.trim() + "\r").toByteArray()
            Log.d(TAG, "TX command=${command.command} hex=${payload.toHexString()} ascii=${payload.toPrintableAscii()}")

            output.write(payload)
            output.flush()

            // Holds everything that arrived, including echo, stale frames and the prompt.
            rawResponse = readResponse(command.timeoutMs, command.command)
            // Keeps only the lines that belong to this request. For AT commands it returns the raw
            // text unchanged.
            effectiveResponse = filterRawResponseForCommand(requestedCommand, rawResponse)
            val validation = validateResponseForCommand(
                command = requestedCommand,
                rawResponse = rawResponse,
                effectiveResponse = effectiveResponse,
            )
            responseValidForRequest = validation.valid
            terminalForRequest = validation.terminalForRequest
            responseValidationMessage = validation.message
            // Only a reply judged foreign becomes an explicit error. Other invalid cases, such as
            // an empty reply, still fail through responseValidForRequest, and the validation
            // message becomes errorMessage below.
            if (!validation.valid && validation.foreignResponse) error = validation.message
        } catch (ex: Exception) {
            val details = ex.message ?: ex.javaClass.simpleName
            // An exception is taken to mean that the link is gone. The flag is never set back to
            // true.
            connected = false
            Log.e(TAG, "Command failed command=${command.command} error=$details", ex)
            error = details
        }

        val durationMs = System.currentTimeMillis() - startedAt
        // For AT commands fall back to the raw response when nothing was filtered.
        val forDiagnosticResponse = if (normalizeCommand(command.command).startsWith("AT") && effectiveResponse.isBlank()) {
            rawResponse
        } else {
            effectiveResponse
        }
        // Removes CR, LF and the prompt, then removes the echoed command text and any SEARCHING
        // notice.
        val clean = cleanResponse(command.command, forDiagnosticResponse)
        // Checked on the raw text, so the flag is reported even when filtering dropped that line.
        val bufferFull = rawResponse.contains("BUFFER FULL", ignoreCase = true)
        // Substring match on the cleaned text, so a status anywhere in it fails the command. A
        // lone "?", the adapter's answer to a command it does not know, fails it too.
        val terminal = listOf("NO DATA", "STOPPED", "UNABLE TO CONNECT", "CAN ERROR", "BUS ERROR", "BUFFER FULL")
            .any { clean.contains(it, ignoreCase = true) } || clean == "?"
        // Negative-reply check: for request 22F190, "7F2231" makes the command fail. "7F2278"
        // followed by "62F190…" does not, because response-pending (78) lines next to a positive
        // reply are ignored.
        val success = error == null && responseValidForRequest && clean.isNotBlank() && !terminal &&
            !isNegativeResponseForCommand(normalizeCommand(command.command), forDiagnosticResponse)

        var rawHex = rawResponse.toByteArray().toHexString()
        var rawAscii = rawResponse.toPrintableAscii()
        val effectiveAscii = forDiagnosticResponse.toPrintableAscii()
        Log.d(
            TAG,
            "RX command=${command.command} rawHex=$rawHex rawAscii=$rawAscii valid=$responseValidForRequest effective=$effectiveAscii",
        )

        // Marks replies in which a 7F..78 response-pending line and a matching positive line both
        // appear.
        val postPositive = hasResponsePendingFollowedByPositive(normalizeCommand(command.command), forDiagnosticResponse)
        // On success this still carries the validation note, for example "Response matches request
        // prefix 410C", so the log records why the reply was accepted.
        val diagnosticError = error ?: responseValidationMessage
        DiagnosticRawLogger.logElm327Result(
            request = command.command,
            rawResponse = forDiagnosticResponse,
            cleanResponse = clean,
            success = success,
            error = diagnosticError,
            durationMs = durationMs,
            attempt = attempt,
            responseNotes = when {
                postPositive -> "POSITIVE_WITH_RESPONSE_PENDING"
                else -> null
            },
            additionalDetails = buildString {
                append("attempt=").append(attempt).append(';')
                append("configured_retries=").append(command.retries).append(';')
                append("configured_timeout_ms=").append(command.timeoutMs).append(';')
                append("description=").append(command.description.replace(';', ',')).append(';')
                append("response_valid_for_request=").append(responseValidForRequest).append(';')
                append("response_pending=").append(postPositive).append(';')
                append("adapter_buffer_full=").append(bufferFull).append(';')
                append("terminal_for_request=").append(terminalForRequest).append(';')
                // Read from the unfiltered text, because the filtered text always ends with an
                // added ">".
                append("prompt_received=").append(rawResponse.contains(config.promptChar).toString())
                // The full raw text is logged only when filtering or fallback changed it, to keep
                // log lines short.
                if (rawResponse != forDiagnosticResponse) {
                    append(';')
                    append("full_raw=").append(rawResponse.toPrintableAscii())
                }
            },
        )

        // rawResponse here is the filtered or fallback text, not everything that was read.
        // errorMessage gets the validation message only when the command failed.
        return Elm327CommandResult(
            command = command.command,
            success = success,
            rawResponse = forDiagnosticResponse,
            cleanResponse = clean,
            errorMessage = error ?: responseValidationMessage.takeIf { !it.isBlank() && !success },
            attemptCount = attempt,
            durationMs = durationMs,
            adapterBufferFull = bufferFull,
            terminalForRequest = terminalForRequest,
            promptReceived = rawResponse.contains(config.promptChar),
        )
    }


    /**
     * Sends an arbitrary line once and judges it only by the absence of adapter error strings,
     * with no prefix or negative-reply check. An exception marks the session disconnected, in the
     * same way as in executeOnce.
     */
    private fun executeRawCanFrame(
        command: String,
        description: String,
        timeoutMs: Long,
    ): Elm327CommandResult {
        val startedAt = System.currentTimeMillis()
        var rawResponse = ""
        var error: String? = null

        try {
            clearPendingInputBeforeCommand()

            val payload = (command.trim() + "\r").toByteArray()
            Log.d(TAG, "TX rawCAN command=$command hex=${payload.toHexString()} ascii=${payload.toPrintableAscii()}")

            output.write(payload)
            output.flush()

            // Raw frames bypass the response filter; use the prompt-aware reader.
            rawResponse = readResponse(timeoutMs, command)
        } catch (ex: Exception) {
            error = ex.message ?: ex.javaClass.simpleName
            connected = false
            Log.e(TAG, "Raw CAN command failed command=$command error=$error", ex)
        }

        val durationMs = System.currentTimeMillis() - startedAt
        val clean = cleanResponse(command, rawResponse)
        val cleanUpper = clean.uppercase()
        // These are substring tests on the uppercased cleaned text, so a "?" anywhere in the reply
        // makes it fail. BUFFER FULL is not in this list.
        val success = error == null &&
            clean.isNotBlank() &&
            "?" !in cleanUpper &&
            "NO DATA" !in cleanUpper &&
            "STOPPED" !in cleanUpper &&
            "CAN ERROR" !in cleanUpper &&
            "BUS ERROR" !in cleanUpper &&
            "UNABLE TO CONNECT" !in cleanUpper

        // An empty string stands for "no error" in the log entry.
        DiagnosticRawLogger.logElm327Result(
            request = command,
            rawResponse = rawResponse,
            cleanResponse = clean,
            success = success,
            error = error ?: "",
            durationMs = durationMs,
            attempt = 1,
            additionalDetails = buildString {
                append("attempt=").append(1).append(';')
                append("configured_retries=").append(0).append(';')
                append("configured_timeout_ms=").append(timeoutMs).append(';')
                append("description=").append(description.replace(';', ',')).append(';')
                append("raw_can_frame=true")
            },
        )

        return Elm327CommandResult(
            command = command,
            success = success,
            rawResponse = rawResponse,
            cleanResponse = clean,
            errorMessage = error,
            attemptCount = 1,
            durationMs = durationMs,
        )
    }

    /**
     * Must run while commandMutex is held, which is why it calls executeOnce directly. It switches
     * the adapter to raw monitoring, sends ATMA, and scans the streamed lines for the first frame
     * with the wanted ID. The finally block always stops the monitor (when it was started) and
     * restores the diagnostic setup, even after a setup failure or a timeout.
     */
    private fun monitorCanFrameLocked(
        canId: Int,
        timeoutMs: Long,
    ): Result<Elm327CanFrame> {
        // Checked before anything is sent, so a disconnected session leaves the adapter untouched
        // and runs no restore commands.
        if (!connected) return Result.failure(IllegalStateException("ELM327 session is disconnected"))
        // 0x7FF is the largest 11-bit identifier; 29-bit IDs are rejected.
        if (canId !in 0..0x7FF) {
            return Result.failure(IllegalArgumentException("Only 11-bit CAN IDs are supported"))
        }

        // The ID is written as three uppercase hex digits; for example, 0x7E8 gives "7E8" and 0x5
        // gives "005".
        val targetId = canId.toUInt().toString(16).uppercase().padStart(3, '0')
        val startedAt = System.currentTimeMillis()
        val rawBuffer = StringBuilder()
        var monitorStarted = false
        var payload: ByteArray? = null
        var error: String? = null

        try {
            // Each setup command gets one attempt and must both succeed and echo OK. Headers on
            // and auto formatting off make each monitored line start with the CAN ID, followed by
            // the raw data bytes.
            val prepare = listOf(
                Elm327Command("ATSP6", "Raw CAN monitor 11-bit 500 kbit/s", timeoutMs = 3_000L, retries = 0),
                Elm327Command("ATS0", "Raw CAN monitor spaces off", timeoutMs = 3_000L, retries = 0),
                Elm327Command("ATH1", "Raw CAN monitor headers on", timeoutMs = 3_000L, retries = 0),
                Elm327Command("ATCAF0", "Raw CAN monitor auto formatting off", timeoutMs = 3_000L, retries = 0),
            )
            for (command in prepare) {
                val result = executeOnce(command = command, attempt = 1)
                if (!result.success || !result.cleanResponse.contains("OK", ignoreCase = true)) {
                    error = "${command.command} rejected: ${result.cleanResponse.ifBlank { result.rawResponse }}"
                    // The throw goes to the catch block with monitorStarted still false, so
                    // finally skips the abort and only sends the restore commands.
                    throw IllegalStateException(error)
                }
            }

            clearPendingInputBeforeCommand()
            // ATMA is written directly rather than through executeOnce, because the monitor keeps
            // streaming and does not end with a prompt until it is interrupted.
            val command = "ATMA\r"
            val commandBytes = command.toByteArray()
            Log.d(TAG, "TX raw monitor id=0x$targetId hex=${commandBytes.toHexString()} ascii=${commandBytes.toPrintableAscii()}")
            output.write(commandBytes)
            output.flush()
            monitorStarted = true

            // At least 250 ms of listening is allowed; a requested 100 ms becomes 250 ms.
            val deadline = System.currentTimeMillis() + timeoutMs.coerceAtLeast(250L)
            val buffer = ByteArray(1024)
            while (System.currentTimeMillis() < deadline && payload == null) {
                val available = input.available()
                if (available <= 0) {
                    Thread.sleep(config.readSleepMs)
                    continue
                }

                // Reading no more than available() keeps the call from blocking past the deadline.
                val bytesRead = input.read(buffer, 0, minOf(buffer.size, available))
                if (bytesRead <= 0) continue

                val chunk = buffer.copyOfRange(0, bytesRead)
                val chunkText = String(chunk)
                rawBuffer.append(chunkText)
                Log.d(TAG, "RX raw monitor id=0x$targetId hex=${chunk.toHexString()} ascii=${chunk.toPrintableAscii()}")
                // The whole buffer is parsed again after each chunk, so a line split across two
                // chunks is found once its terminator arrives.
                payload = findMonitoredCanPayload(rawBuffer.toString(), canId)
            }

            if (payload == null) {
                // The message reports the requested timeout, not the 250 ms floor.
                error = "No CAN frame 0x$targetId received within $timeoutMs ms"
            }
        } catch (ex: Exception) {
            error = ex.message ?: ex.javaClass.simpleName
            Log.e(TAG, "Raw CAN monitor failed for 0x$targetId: $error", ex)
        } finally {
            // Leaves monitor mode by sending a space unless a prompt has already appeared.
            if (monitorStarted) {
                finishMatchedResponseTransaction(rawBuffer, "ATMA[0x$targetId]")
            }
            // Runs even when the setup failed partway, so the adapter is always put back into the
            // diagnostic configuration.
            restoreMonitorCommands()
        }

        val durationMs = System.currentTimeMillis() - startedAt
        // Builds the matched data as contiguous uppercase hex for the log, or an empty string when
        // nothing matched.
        val frameHex = payload?.joinToString(separator = "") { byte ->
            (byte.toInt() and 0xFF).toString(16).uppercase(Locale.US).padStart(2, '0')
        }.orEmpty()
        DiagnosticRawLogger.logElm327Result(
            request = "ATMA[0x$targetId]",
            rawResponse = rawBuffer.toString(),
            cleanResponse = frameHex,
            success = payload != null,
            error = error ?: "",
            durationMs = durationMs,
            attempt = 1,
            additionalDetails = "raw_can_monitor=true;filter_id=0x$targetId;timeout_ms=$timeoutMs",
        )

        return if (payload != null) {
            Result.success(
                Elm327CanFrame(
                    canId = canId,
                    data = payload,
                    rawResponse = rawBuffer.toString(),
                ),
            )
        } else {
            Result.failure(IllegalStateException(error ?: "CAN frame 0x$targetId not received"))
        }
    }

    /**
     * Returns the data bytes of the first complete line whose hex digits begin with the
     * three-digit ID. Only lines closed by CR, LF or '>' are examined. The result is at most 8
     * bytes; null means no line matched yet.
     */
    private fun findMonitoredCanPayload(rawResponse: String, expectedId: Int): ByteArray? {
        val targetId = String.format(Locale.US, "%03X", expectedId)
        // The last segment has no terminator yet and may be incomplete, so it is not parsed.
        val lines = rawResponse.replace('>', '\r').replace('\n', '\r').split('\r').dropLast(1)
        for (rawLine in lines) {
            // Extract the hex block after the target id, which must start the line.
            val compact = buildString(rawLine.length) {
                for (char in rawLine.uppercase(Locale.US)) {
                    if (char in '0'..'9' || char in 'A'..'F') append(char)
                }
            }
            // The ID must be at the very start of the line; an ID appearing later in the line is
            // not a match.
            val idIndex = if (compact.startsWith(targetId)) 0 else -1
            if (idIndex < 0) continue

            val afterId = compact.substring(idIndex + targetId.length)
            // With 18 or more hex digits after the ID, the first byte is read as a length. For
            // example, "08" followed by 16 digits yields those 16 digits. Shorter data, such as
            // "03410C1A", is taken whole as bytes 03 41 0C 1A.
            val candidateHex = if (afterId.length >= 18) {
                val dlc = afterId.take(2).toIntOrNull(16)
                if (dlc != null && dlc in 1..8 && afterId.length >= 2 + dlc * 2) {
                    afterId.substring(2, 2 + dlc * 2)
                } else {
                    afterId
                }
            } else {
                afterId
            }

            // A line that holds only the ID and no data byte is skipped.
            if (candidateHex.length < 2) continue
            // An odd trailing digit is dropped and the data is capped at 16 digits, which is 8
            // bytes.
            val pairs = candidateHex
                .let { if (it.length % 2 == 0) it else it.dropLast(1) }
                .take(16)
                .chunked(2)
                .mapNotNull { it.toIntOrNull(16)?.toByte() }
            // The first matching line wins; later frames with the same ID are ignored.
            if (pairs.isNotEmpty()) return pairs.toByteArray()
        }

        return null
    }

    /**
     * Puts the adapter back to protocol 6 with auto formatting on, headers off and header 7DF, one
     * attempt each. Results are discarded, so a failed restore is visible only in the log. ATS0 is
     * not reversed.
     */
    private fun restoreMonitorCommands() {
        val restore = listOf(
            Elm327Command("ATSP6", "Restore diagnostic CAN protocol after raw monitor", timeoutMs = 3_000L, retries = 0),
            Elm327Command("ATCAF1", "Restore CAN auto formatting after raw monitor", timeoutMs = 3_000L, retries = 0),
            Elm327Command("ATH0", "Restore headers off after raw monitor", timeoutMs = 3_000L, retries = 0),
            Elm327Command("ATSH7DF", "Restore functional OBD header after raw monitor", timeoutMs = 3_000L, retries = 0),
        )
        restore.forEach { command ->
            try {
                executeOnce(command = command, attempt = 1)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Drains, waits 45 ms for bytes that were still in transit, and drains again.
     */
    private fun clearPendingInputBeforeCommand() {
        clearPendingInput()
        sleepQuietly(45L)
        clearPendingInput()
    }

    /**
     * Only spaces, CR and LF are removed; other characters stay as they are.
     */
    private fun normalizeCommand(command: String): String {
        return command
            .replace(" ", "")
            .replace("\r", "")
            .replace("\n", "")
            .uppercase()
    }

    /**
     * For request 220101, the service is "22" and the expected prefix "620101". A reply holding
     * "7F2278" and "620101…" gives true. The check uses any, so the order of the two lines does
     * not matter.
     */
    private fun hasResponsePendingFollowedByPositive(requestedCommand: String, rawResponse: String): Boolean {
        val service = requestService(requestedCommand) ?: return false
        val expectedPrefix = expectedPositivePrefix(requestedCommand) ?: return false
        val lines = normalizedResponseLines(rawResponse)
        val sawPending = lines.any { it == "7F${service}78" }
        if (!sawPending) return false
        return lines.any { it.startsWith(expectedPrefix) }
    }

    /**
     * Reads and discards everything currently available. Stream errors are swallowed here and
     * surface on the following write or read.
     */
    private fun clearPendingInput() {
        try {
            val buffer = ByteArray(256)
            while (input.available() > 0) {
                input.read(buffer, 0, minOf(buffer.size, input.available()))
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Polls available() rather than calling a blocking read, so the timeout is always enforced.
     * The loop stops on the prompt character. For non-AT commands it also stops once a valid,
     * terminal reply has stayed unchanged for the grace period, or when the time runs out. It
     * returns everything read, unfiltered.
     */
    private fun readResponse(timeoutMs: Long, requestedCommand: String): String {
        val startedAt = System.currentTimeMillis()
        val buffer = ByteArray(1024)
        val sb = StringBuilder()
        val normalizedRequested = normalizeCommand(requestedCommand)
        // Service 09 and service 22 replies often span several frames, so they get the longer
        // grace period.
        val isBulkService = normalizedRequested.startsWith("09") || normalizedRequested.startsWith("22")
        // Wait this long after the last change of the filtered response before finishing,
        // so that a response split into several chunks is read completely.
        val completionGraceMs = if (isBulkService) 180L else 120L
        var parsedResponse = ""
        var parsedAt = 0L

        while (System.currentTimeMillis() - startedAt < timeoutMs) {
            val available = input.available()
            if (available > 0) {
                val bytesRead = input.read(buffer, 0, minOf(buffer.size, available))
                if (bytesRead > 0) {
                    val chunk = buffer.copyOfRange(0, bytesRead)
                    val chunkText = String(chunk)
                    sb.append(chunkText)
                    val chunkHex = chunk.toHexString()
                    val chunkAscii = chunk.toPrintableAscii()
                    Log.d(TAG, "RX chunk command=$requestedCommand hex=$chunkHex ascii=$chunkAscii")
                    // After the prompt, 25 ms more is allowed for trailing bytes before the loop
                    // stops.
                    if (chunkText.contains(config.promptChar) || sb.contains(config.promptChar)) {
                        sleepQuietly(25L)
                        appendAvailableInput(sb, requestedCommand)
                        break
                    }

                    // parsedAt moves only when the filtered text changes, so the grace period
                    // counts from the last relevant new data and not from stale traffic.
                    if (!normalizedRequested.startsWith("AT")) {
                        val candidateParsed = filterRawResponseForCommand(normalizedRequested, sb.toString())
                        if (candidateParsed.isNotBlank() && candidateParsed != parsedResponse) {
                            parsedResponse = candidateParsed
                            parsedAt = System.currentTimeMillis()
                        }
                    }
                }
            } else {
                // Uses the configured poll interval while nothing is waiting.
                Thread.sleep(config.readSleepMs)
            }

            // Finish once a valid, terminal response has been stable for the grace period.
            if (!normalizedRequested.startsWith("AT")) {
                // This check also runs in rounds with no new bytes, which is how the grace period
                // can run out. For example, a positive line filtered at t = 1000 ms ends a
                // non-bulk read at t ≥ 1120 ms if nothing changes.
                val now = System.currentTimeMillis()
                val candidate = sb.toString()
                val parsedCandidate = filterRawResponseForCommand(normalizedRequested, candidate)
                val validation = validateResponseForCommand(
                    command = normalizedRequested,
                    rawResponse = candidate,
                    effectiveResponse = parsedCandidate,
                )
                if (validation.valid && validation.terminalForRequest && parsedAt > 0L &&
                    now - parsedAt >= completionGraceMs
                ) {
                    // The reply is complete but the prompt has not arrived, so this collects the
                    // tail and sends a space if needed, letting the next command start cleanly.
                    finishMatchedResponseTransaction(sb, requestedCommand)
                    break
                }

                // Stop right away when the adapter reported a terminal status and the
                // response is not valid for this request.
                if (!validation.valid && containsTerminalAdapterStatus(candidate) && parsedCandidate.isNotBlank()) {
                    break
                }
            }
        }

        return sb.toString()
    }

    /**
     * Gives the adapter 25 ms to send any trailing line. If no prompt has arrived, it writes a
     * single space to interrupt the adapter and reads for up to 1 s until the prompt appears. It
     * is used both after a matched reply and after ATMA. Everything read is appended to sb, and
     * failures are only logged.
     */
    private fun finishMatchedResponseTransaction(sb: StringBuilder, requestedCommand: String) {
        try {
            // Give ELM327 a short window to append a trailing line.
            // Then send a space to leave monitor mode and force the prompt.
            sleepQuietly(25L)
            appendAvailableInput(sb, requestedCommand)
            if (sb.contains(config.promptChar)) return

            val abort = " ".toByteArray()
            Log.d(TAG, "TX abort-after-match command=$requestedCommand hex=${abort.toHexString()} ascii=<SPACE>")
            output.write(abort)
            output.flush()

            // This is a fixed 1 s cap, separate from the command's timeout.
            val abortDeadline = System.currentTimeMillis() + 1_000L
            val buffer = ByteArray(256)
            while (System.currentTimeMillis() < abortDeadline) {
                val available = input.available()
                if (available <= 0) {
                    Thread.sleep(config.readSleepMs)
                    continue
                }
                val bytesRead = input.read(buffer, 0, minOf(buffer.size, available))
                if (bytesRead <= 0) continue
                val chunk = buffer.copyOfRange(0, bytesRead)
                val chunkText = String(chunk)
                sb.append(chunkText)
                Log.d(
                    TAG,
                    "RX abort-drain command=$requestedCommand hex=${chunk.toHexString()} ascii=${chunk.toPrintableAscii()}",
                )
                if (sb.contains(config.promptChar)) return
            }

            Log.w(TAG, "ELM prompt not received after matched-response abort command=$requestedCommand")
        } catch (ex: Exception) {
            Log.w(TAG, "Failed to finish matched ELM response transaction command=$requestedCommand", ex)
        }
    }

    /**
     * Appends whatever is already waiting, without waiting for more. It stops on a read of zero or
     * fewer bytes and swallows errors.
     */
    private fun appendAvailableInput(sb: StringBuilder, requestedCommand: String) {
        try {
            val buffer = ByteArray(256)
            while (input.available() > 0) {
                val bytesRead = input.read(buffer, 0, minOf(buffer.size, input.available()))
                if (bytesRead <= 0) return
                val chunk = buffer.copyOfRange(0, bytesRead)
                val chunkText = String(chunk)
                sb.append(chunkText)
                Log.d(TAG, "RX tail command=$requestedCommand hex=${chunk.toHexString()} ascii=${chunk.toPrintableAscii()}")
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Sets the interrupt flag again after an interrupt, so later blocking calls on this thread can
     * see it.
     */
    private fun sleepQuietly(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Keeps positive lines for this exact service and PID, negative lines for this service,
     * continuation lines after a positive line, and an adapter status line when nothing else has
     * been kept yet. For request "010C", "410C1AF8" is kept and a stale "410D55" is dropped. Kept
     * lines are joined with CR and followed by "\r>"; an empty string means nothing matched.
     */
    private fun filterRawResponseForCommand(requestedCommand: String, rawResponse: String): String {
        if (requestedCommand.startsWith("AT")) return rawResponse

        val expectedPrefix = expectedPositivePrefix(requestedCommand)
        val service = requestService(requestedCommand)

        val filteredLines = mutableListOf<String>()
        // Continuation lines count only after a positive line, and a negative line stops them
        // again, so stray frame lines are not attached to the wrong reply.
        var isoTpContinuationAllowed = false

        rawResponse
            .replace("\n", "\r")
            .replace(">", "\r")
            .split("\r")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .forEach { line ->
                val candidates = normalizeResponseLineCandidates(line)
                val isPositive = expectedPrefix != null &&
                    candidates.any { normalized -> normalized.startsWith(expectedPrefix) }
                val isNegative = service != null &&
                    candidates.any { normalized -> normalized.startsWith("7F$service") }
                val isIsoTpContinuation = isoTpContinuationAllowed && isLikelyIsoTpContinuationLine(line)
                val isTerminalStatus = isTerminalAdapterStatusLine(line)

                when {
                    isPositive -> {
                        // A positive response is stronger than an adapter status line seen before it.
                        filteredLines.removeAll { isTerminalAdapterStatusLine(it) }
                        filteredLines += line
                        isoTpContinuationAllowed = true
                    }
                    isNegative -> {
                        filteredLines += line
                        isoTpContinuationAllowed = false
                    }
                    isIsoTpContinuation -> filteredLines += line
                    // A status line is kept only while nothing else has been kept.
                    isTerminalStatus && filteredLines.isEmpty() -> filteredLines += line
                    // Stale/foreign CAN traffic is dropped here.
                    else -> Unit
                }
            }

        return filteredLines
            .takeIf { it.isNotEmpty() }
            ?.joinToString("\r")
            ?.plus("\r>")
            ?: ""
    }

    /**
     * Decides in this order. AT commands are valid when any text arrived and terminal once the
     * prompt arrived. Then a matching positive line, then a negative line other than 78, then an
     * adapter status line in the raw text; each is valid and terminal. Next comes a service with
     * no known prefix, valid when the text is non-blank. Anything else is invalid, and it is
     * foreign when the raw text had any hex lines.
     */
    private fun validateResponseForCommand(
        command: String,
        rawResponse: String,
        effectiveResponse: String,
    ): ResponseValidation {
        if (command.startsWith("AT")) {
            return ResponseValidation(
                valid = rawResponse.isNotBlank(),
                foreignResponse = false,
                message = "AT command response",
                terminalForRequest = rawResponse.contains(config.promptChar),
            )
        }

        val allLines = normalizedResponseLines(rawResponse)
        val effectiveLines = normalizedResponseLines(effectiveResponse)
        val service = requestService(command)
        val expectedPrefix = expectedPositivePrefix(command)
        val hasPositive = expectedPrefix != null && effectiveLines.any { it.startsWith(expectedPrefix) }
        val negativeLines = service?.let { svc -> effectiveLines.filter { it.startsWith("7F$svc") } }.orEmpty()
        // This only changes the message; the verdict is the same valid and terminal result either
        // way.
        val hasPendingPositive = negativeLines.isNotEmpty() && negativeLines.all { it.endsWith("78") } && hasPositive
        if (hasPositive && expectedPrefix != null) {
            return ResponseValidation(
                valid = true,
                foreignResponse = false,
                message = if (hasPendingPositive) {
                    "Response pending followed by positive response for $expectedPrefix"
                } else {
                    "Response matches request prefix $expectedPrefix"
                },
                terminalForRequest = true,
            )
        }
        // A reply holding only "7F2278" (response pending) is not final and keeps the reader
        // waiting, while "7F2231" ends the exchange as a valid negative reply.
        if (negativeLines.any { !it.endsWith("78") }) {
            return ResponseValidation(
                valid = true,
                foreignResponse = false,
                message = "Negative response for requested service",
                terminalForRequest = true,
            )
        }
        // The raw text is checked here, so a status line that the filter dropped still ends the
        // exchange.
        if (containsTerminalAdapterStatus(rawResponse)) {
            return ResponseValidation(
                valid = true,
                foreignResponse = false,
                message = "Adapter terminal status",
                terminalForRequest = true,
            )
        }
        // Covers services missing from the prefix table, where any non-blank text is accepted.
        if (expectedPrefix == null) {
            return ResponseValidation(
                valid = rawResponse.isNotBlank(),
                foreignResponse = false,
                message = "No strict response prefix required",
                terminalForRequest = rawResponse.isNotBlank(),
            )
        }
        // Blank or non-hex text is invalid but not foreign, so executeOnce sets no explicit error
        // for it.
        val foreign = allLines.isNotEmpty()
        return ResponseValidation(
            valid = false,
            foreignResponse = foreign,
            message = "Foreign/stale response for $command, expected prefix $expectedPrefix",
            terminalForRequest = false,
        )
    }

    private fun containsTerminalAdapterStatus(rawResponse: String): Boolean {
        return rawResponse.replace("\n", "\r").split("\r").any { isTerminalAdapterStatusLine(it) }
    }

    /**
     * The whole trimmed line must equal a status, unlike the substring test on the cleaned text in
     * executeOnce.
     */
    private fun isTerminalAdapterStatusLine(line: String): Boolean {
        val normalized = line.trim().uppercase()
        return normalized == "STOPPED" ||
            normalized == "NO DATA" ||
            normalized == "UNABLE TO CONNECT" ||
            normalized == "CAN ERROR" ||
            normalized == "BUS ERROR" ||
            normalized == "BUFFER FULL" ||
            normalized == "?"
    }

    /**
     * valid means the text can be judged for this request. foreignResponse means it holds hex
     * lines of some other request. terminalForRequest means the reader may stop waiting.
     */
    data class ResponseValidation(
        val valid: Boolean,
        val foreignResponse: Boolean,
        val message: String,
        val terminalForRequest: Boolean = false,
    )

    /**
     * Returns the first two characters after normalizing, for example "22" for "22 F1 90".
     * Commands shorter than two characters and AT commands give null. The characters are not
     * checked to be hex.
     */
    private fun requestService(command: String): String? {
        val normalized = normalizeCommand(command)
        if (normalized.length < 2 || normalized.startsWith("AT")) return null
        return normalized.substring(0, 2)
    }

    /**
     * Returns true when a 7F line for the service is present, unless a matching positive line
     * exists and every 7F line ends in 78. A positive line together with "7F2231" still counts as
     * negative.
     */
    private fun isNegativeResponseForCommand(normalizedRequest: String, response: String): Boolean {
        val service = requestService(normalizedRequest) ?: return false
        val lines = normalizedResponseLines(response)
        val expectedPositive = expectedPositivePrefix(normalizedRequest)
        val hasPositive = expectedPositive != null && lines.any { it.startsWith(expectedPositive) }
        val negativeLines = lines.filter { it.startsWith("7F$service") }
        if (hasPositive && (negativeLines.isEmpty() || negativeLines.all { it.endsWith("78") })) return false
        return negativeLines.isNotEmpty()
    }

    /**
     * Formats a byte as two uppercase hex digits; 10 gives "0A".
     */
    private fun hexByteText(value: Int): String = value.toString(16).uppercase(Locale.US).padStart(2, '0')

    /**
     * Unwraps a line framed as a format byte with bit 7 set, two address bytes, an optional length
     * byte, the payload and a sum checksum. It returns the payload hex only when the length and
     * checksum agree exactly. For example, "83F110410C1AEB" has a length of 3 and a checksum of
     * 0xEB, which is (0x83+0xF1+0x10+0x41+0x0C+0x1A) & 0xFF, so it gives "410C1A".
     */
    private fun extractValidatedKwpPayload(line: String): String? {
        // Ten hex digits, or five bytes, is the smallest frame: format, two addresses, one payload
        // byte and the checksum.
        if (line.length < 10 || line.length % 2 != 0) return null
        val bytes = line.chunked(2).mapNotNull { it.toIntOrNull(16) }
        if (bytes.size * 2 != line.length || bytes.size < 5) return null
        val functional = bytes[0]
        if ((functional and 0x80) == 0) return null

        // A non-zero low six bits give the payload length directly. Zero means a separate length
        // byte follows the two address bytes.
        val lenNibble = functional and 0x3F
        val payloadOffset: Int
        val payloadLen: Int
        if (lenNibble > 0) {
            payloadOffset = 3
            payloadLen = lenNibble
        } else {
            // The separate-length form needs one more byte, so its minimum is six bytes.
            if (bytes.size < 6) return null
            payloadOffset = 4
            payloadLen = bytes[3]
        }
        val checksumOffset = payloadOffset + payloadLen
        // The payload must end exactly one byte before the end of the frame, leaving only the
        // checksum.
        if (payloadLen <= 0 || checksumOffset != bytes.size - 1) return null
        // The last byte is the checksum over all preceding bytes.
        val checksum = bytes.dropLast(1).sum() and 0xFF
        if (checksum != bytes.last()) return null
        return bytes.subList(payloadOffset, checksumOffset).joinToString("") { hexByteText(it) }
    }

    /**
     * Maps the request service to its positive service, which is the request service plus 0x40 for
     * every entry in the table. For some services the next one or two request bytes are appended,
     * so "010C" expects "410C", "22F190" expects "62F190" and "03" expects "43". A service missing
     * from the table gives null.
     */
    private fun expectedPositivePrefix(command: String): String? {
        if (command.length < 2 || command.startsWith("AT")) return null
        val sid = requestService(command) ?: return null

        // Only accept a positive response for this exact service/PID.
        fun withPidOrDid(positiveSid: String): String {
            // A bare "01" has no PID, so it expects only "41".
            val pid = if (command.length >= 4) command.substring(2, 4) else ""
            return if (pid.isNotBlank()) positiveSid + pid else positiveSid
        }
        // A shortened request such as "22F1" falls back to the bare "62".
        fun withTwoBytePidOrDid(positiveSid: String): String {
            return if (command.length >= 6) positiveSid + command.substring(2, 6) else positiveSid
        }

        return when (sid) {
            "01" -> withPidOrDid("41")
            "02" -> withPidOrDid("42")
            "03" -> "43"
            "04" -> "44"
            "06" -> withPidOrDid("46")
            "07" -> "47"
            "09" -> withPidOrDid("49")
            "0A" -> "4A"
            "10" -> withPidOrDid("50")
            "11" -> withPidOrDid("51")
            "12" -> "52"
            "14" -> "54"
            "17" -> "57"
            "18" -> "58"
            "19" -> "59"
            "1A" -> withPidOrDid("5A")
            "21" -> withPidOrDid("61")
            "22" -> withTwoBytePidOrDid("62")
            "27" -> withPidOrDid("67")
            "2F" -> withTwoBytePidOrDid("6F")
            "30" -> "70"
            "31" -> withPidOrDid("71")
            "33" -> withPidOrDid("73")
            "3E" -> "7E"
            "81" -> "C1"
            "82" -> "C2"
            else -> null
        }
    }

    /**
     * Text after the first colon is kept, so "0: 62 01 01" becomes "620101". Every remaining
     * non-hex character is dropped, so a header stays in front: "7E8 06 41 0C" becomes
     * "7E806410C".
     */
    private fun normalizeResponseLine(line: String): String {
        var normalized = line.trim().replace(" ", "").uppercase()
        if (normalized.contains(":")) normalized = normalized.substringAfter(":")
        return normalized.filter { it in '0'..'9' || it in 'A'..'F' }
    }

    /**
     * Returns the normalized line and, when the line is a valid framed message, its unwrapped
     * payload too, so prefix checks match either form.
     */
    private fun normalizeResponseLineCandidates(line: String): List<String> {
        val normalized = normalizeResponseLine(line)
        if (normalized.isBlank()) return emptyList()
        val kwpPayload = extractValidatedKwpPayload(normalized)
        return if (kwpPayload != null && kwpPayload.isNotBlank() && kwpPayload != normalized) {
            listOf(normalized, kwpPayload)
        } else {
            listOf(normalized)
        }
    }

    /**
     * Splits on CR, LF and the prompt, and flattens each line's candidates into one list.
     */
    private fun normalizedResponseLines(response: String): List<String> {
        return response
            .replace("\n", "\r")
            .replace(">", "\r")
            .split("\r")
            .flatMap { normalizeResponseLineCandidates(it) }
            .filter { it.isNotBlank() }
    }

    /**
     * Accepts a line with one to three hex digits, a colon, and at least two hex digits after it,
     * as in "1: 01 02 03". ": 01" and "ABCD: 00" are rejected.
     */
    private fun isLikelyIsoTpContinuationLine(line: String): Boolean {
        val trimmed = line.trim().uppercase()
        val colon = trimmed.indexOf(':')
        if (colon <= 0 || colon > 3) return false
        return trimmed.substring(0, colon).all { it in '0'..'9' || it in 'A'..'F' } &&
            trimmed.substring(colon + 1).replace(" ", "").length >= 2 &&
            trimmed.substring(colon + 1).replace(" ", "").all { it in '0'..'9' || it in 'A'..'F' }
    }

    /**
     * "SEARCHING..." is removed before "SEARCHING", so its dots go with it. The command text is
     * matched ignoring case, which removes the adapter's echo.
     */
    private fun cleanResponse(command: String, response: String): String {
        return response
            .replace("\r", "")
            .replace("\n", "")
            .replace(">", "")
            .replace(command, "", ignoreCase = true)
            .replace("SEARCHING...", "", ignoreCase = true)
            .replace("SEARCHING", "", ignoreCase = true)
            .trim()
    }

    /**
     * Uses space-separated uppercase byte pairs, such as "30 31 0D", in the log lines.
     */
    private fun ByteArray.toHexString(): String = joinToString(separator = " ") { "%02X".format(it) }

    private fun ByteArray.toPrintableAscii(): String = String(this).toPrintableAscii()

    /**
     * Escapes CR, LF and tab, so one reply stays on one log line and its line breaks stay visible.
     */
    private fun String.toPrintableAscii(): String = replace("\r", "\\r")
        .replace("\n", "\\n")
        .replace("\t", "\\t")

    companion object {
        private const val TAG = "QDT_ELM327"
    }
}
