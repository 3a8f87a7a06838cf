/*
 * Looks up a vehicle's service history, model data and recall flag by VIN over HTTP, and reports
 * each outcome (bad VIN, network trouble, HTTP error, unreadable body or a found record) as a
 * ManufacturerVehicleData carrying a status. lookup runs lookupOnce at most twice, retrying only
 * transient failures, then rewrites the timing fields so they span both attempts. lookupOnce
 * normalizes and checks the VIN, opens a GET connection, reads a size-capped body through
 * readLimited and passes 2xx bodies to parseResponse. Each status-bearing value is built by
 * result, which stamps its own start, end and duration.
 */
package com.dradavia.coodiag.core.manufacturer

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Direkter VIN-Lookup gegen KTM.
 *
 * Die Anfrage enthält ausschließlich die normalisierte VIN als Query-Parameter.
 * UDS/OBD-Kommandos oder Telematik-Daten werden nicht übertragen.
 */
class KtmManufacturerLookupClient {

    /**
     * Only the second attempt's result is returned when a retry happens; the first survives only
     * as retryReason, its non-blank status, HTTP code, error type and message joined by " | ",
     * e.g. "REMOTE_ERROR | 503 | HTTP_ERROR | " followed by the HTTP message.
     */
    fun lookup(vin: String): ManufacturerVehicleData {
        val startedAtMs = System.currentTimeMillis()
        var result = lookupOnce(vin)
        var attempts = 1
        var retryReason = ""

        if (shouldRetry(result)) {
            retryReason = listOf(
                result.status.name,
                result.httpStatus?.toString().orEmpty(),
                result.errorType,
                result.errorMessage,
            ).filter { it.isNotBlank() }.joinToString(" | ")
            // runCatching swallows an InterruptedException, so an interrupt only shortens the
            // pause and the retry still runs.
            runCatching { Thread.sleep(350) }
            result = lookupOnce(vin)
            attempts = 2
        }

        val finishedAtMs = System.currentTimeMillis()
        // The timing is overwritten here so it covers both attempts and the pause, not just the
        // last lookupOnce; coerceAtLeast keeps durationMs from going negative if the clock steps
        // back.
        return result.copy(
            requestedAtEpochMs = startedAtMs,
            completedAtEpochMs = finishedAtMs,
            durationMs = (finishedAtMs - startedAtMs).coerceAtLeast(0L),
            attempts = attempts,
            retryReason = retryReason,
        )
    }

    private fun lookupOnce(vin: String): ManufacturerVehicleData {
        // Trimming and upper-casing first lets a lower-case VIN with surrounding spaces still
        // pass; the normalized form, not the input, is echoed in every result.
        val normalizedVin = vin.trim().uppercase(Locale.US)
        val startedAtMs = System.currentTimeMillis()

        // VIN_PATTERN accepts exactly 17 characters drawn from digits and the letters A to Z
        // except I, O and Q.
        if (!VIN_PATTERN.matches(normalizedVin)) {
            return result(
                vin = normalizedVin,
                status = ManufacturerLookupStatus.INVALID_VIN,
                startedAtMs = startedAtMs,
                errorType = "INVALID_VIN",
                errorMessage = "VIN must contain exactly 17 valid ISO 3779 characters",
            )
        }

        // A VIN that passed the pattern holds only letters and digits, so encoding leaves it
        // unchanged.
        val encodedVin = URLEncoder.encode(normalizedVin, Charsets.UTF_8.name())
        val connection = try {
            // The system property ktm.server.base (e.g. a local test server, "http://127.0.0.1:8080/"), when set,
            // replaces https://www.ktm.com/ at the start of the lookup URL; without it the URL stays.
            val base = System.getProperty("ktm.server.base")?.let { LOOKUP_BASE_URL.replace("https://www.ktm.com/", it) } ?: LOOKUP_BASE_URL
            // A malformed override from the system property makes URI.create throw; the catch
            // below reports that as NETWORK_UNAVAILABLE, which shouldRetry then retries once.
            val url = URI.create("$base?vin=$encodedVin").toURL()
            (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                useCaches = false
                instanceFollowRedirects = true
                setRequestProperty("Accept", "application/json, */*")
                setRequestProperty("Accept-Language", "de-AT,de;q=0.9,en;q=0.7")
                setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/120 Mobile Safari/537.36",
                )
                setRequestProperty("Referer", "https://www.ktm.com/de-at/service/Service-and-safety-check.html")
            }
        } catch (e: Exception) {
            return networkFailure(normalizedVin, startedAtMs, e)
        }

        return try {
            // Reading responseCode sends the request, so connect and timeout exceptions surface
            // here and are mapped in the catch below; for non-2xx codes the body comes from
            // errorStream, which readLimited turns into "" when null.
            val code = connection.responseCode
            val responseText = readLimited(
                if (code in 200..299) connection.inputStream else connection.errorStream
            )

            // The HTTP code is kept on the result so shouldRetry can tell 429 and 5xx (retried)
            // from other codes such as 404 (final); finally still disconnects on this early
            // return.
            if (code !in 200..299) {
                return result(
                    vin = normalizedVin,
                    status = ManufacturerLookupStatus.REMOTE_ERROR,
                    startedAtMs = startedAtMs,
                    httpStatus = code,
                    rawResponse = responseText.take(MAX_DEBUG_PREVIEW_CHARS),
                    errorType = "HTTP_ERROR",
                    errorMessage = "KTM lookup returned HTTP $code",
                )
            }
            parseResponse(normalizedVin, responseText, startedAtMs, code)
        } catch (e: Exception) {
            // Timeouts become TIMEOUT, unknown host or refused connection NETWORK_UNAVAILABLE, and
            // anything else, such as an I/O error mid-read, REMOTE_ERROR with no HTTP code, which
            // shouldRetry also treats as retryable.
            when (e) {
                is SocketTimeoutException -> result(
                    normalizedVin,
                    ManufacturerLookupStatus.TIMEOUT,
                    startedAtMs,
                    errorType = e.javaClass.name,
                    errorMessage = e.message ?: "KTM lookup timed out",
                )
                is UnknownHostException, is ConnectException -> networkFailure(normalizedVin, startedAtMs, e)
                else -> result(
                    normalizedVin,
                    ManufacturerLookupStatus.REMOTE_ERROR,
                    startedAtMs,
                    errorType = e.javaClass.name,
                    errorMessage = e.message ?: e.javaClass.simpleName,
                )
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun networkFailure(
        vin: String,
        startedAtMs: Long,
        e: Exception,
    ): ManufacturerVehicleData = result(
        vin,
        ManufacturerLookupStatus.NETWORK_UNAVAILABLE,
        startedAtMs,
        errorType = e.javaClass.name,
        errorMessage = e.message ?: e.javaClass.simpleName,
    )

    /**
     * Retries failures that may clear on their own: timeouts, unreachable network, and remote
     * errors with no HTTP code, 429 or any code of 500 and above. Every other status, and remote
     * errors with other codes, is final.
     */
    private fun shouldRetry(data: ManufacturerVehicleData): Boolean =
        when (data.status) {
            ManufacturerLookupStatus.TIMEOUT,
            ManufacturerLookupStatus.NETWORK_UNAVAILABLE -> true
            ManufacturerLookupStatus.REMOTE_ERROR -> data.httpStatus == null ||
                data.httpStatus == 429 ||
                data.httpStatus >= 500
            else -> false
        }

    /**
     * Only 2xx bodies reach this. SUCCESS needs status.success to be true and a data object to
     * exist; any other well-formed JSON becomes NOT_FOUND yet still carries the fields it had,
     * e.g. {"status":{"success":false,"messages":["VIN unknown"]}} gives NOT_FOUND with
     * errorMessage "VIN unknown". JSON that fails to parse gives PARSE_ERROR.
     */
    private fun parseResponse(
        vin: String,
        body: String,
        startedAtMs: Long,
        httpCode: Int,
    ): ManufacturerVehicleData {
        if (body.isBlank()) {
            return result(
                vin = vin,
                status = ManufacturerLookupStatus.PARSE_ERROR,
                startedAtMs = startedAtMs,
                httpStatus = httpCode,
                errorType = "EMPTY_RESPONSE",
                errorMessage = "KTM lookup returned an empty response",
            )
        }

        return try {
            val root = JSONObject(body)
            val statusJson = root.optJSONObject("status")
            // A missing status object or missing success flag counts as false, so such a response
            // can never be SUCCESS.
            val success = statusJson?.optBoolean("success", false) ?: false
            // The safe calls may hand null to the extension functions, which accept a null
            // receiver and return empty lists.
            val messages = statusJson?.optJSONArray("messages").toStringList()
            val data = root.optJSONObject("data")
            val modelName = data?.optString("modelName", "")?.trim().orEmpty()
            val modelYear = data?.optIntOrNull("modelYear")
            val isRecall = data?.optBooleanOrNull("isRecall")
            val services = data?.optJSONArray("services").toServiceEntries()

            if (success && data != null) {
                result(
                    vin = vin,
                    status = ManufacturerLookupStatus.SUCCESS,
                    startedAtMs = startedAtMs,
                    modelName = modelName,
                    modelYear = modelYear,
                    isRecall = isRecall,
                    messages = messages,
                    services = services,
                    httpStatus = httpCode,
                    rawResponse = body.take(MAX_DEBUG_PREVIEW_CHARS),
                )
            } else {
                result(
                    vin = vin,
                    status = ManufacturerLookupStatus.NOT_FOUND,
                    startedAtMs = startedAtMs,
                    modelName = modelName,
                    modelYear = modelYear,
                    isRecall = isRecall,
                    messages = messages,
                    services = services,
                    httpStatus = httpCode,
                    rawResponse = body.take(MAX_DEBUG_PREVIEW_CHARS),
                    errorType = "REMOTE_NOT_FOUND",
                    errorMessage = messages.joinToString(" | ").ifBlank {
                        "KTM lookup did not return service-history data"
                    },
                )
            }
        } catch (e: Exception) {
            result(
                vin = vin,
                status = ManufacturerLookupStatus.PARSE_ERROR,
                startedAtMs = startedAtMs,
                httpStatus = httpCode,
                rawResponse = body.take(MAX_DEBUG_PREVIEW_CHARS),
                errorType = e.javaClass.name,
                errorMessage = e.message ?: "Unable to parse KTM response",
            )
        }
    }

    /**
     * Reads at most MAX_RESPONSE_CHARS decoded characters and silently drops the rest, so an
     * oversized JSON body usually fails parsing later. Each read asks for min(2,048, remaining):
     * with 63,000 characters already read, the limit is 1,000. use closes the reader and the
     * stream on every path.
     */
    private fun readLimited(stream: InputStream?): String {
        val source = stream ?: return ""
        return source.bufferedReader(Charsets.UTF_8).use { reader ->
            val output = StringBuilder()
            val buffer = CharArray(READ_BUFFER_CHARS)
            while (output.length < MAX_RESPONSE_CHARS) {
                val limit = minOf(buffer.size, MAX_RESPONSE_CHARS - output.length)
                val read = reader.read(buffer, 0, limit)
                if (read <= 0) break
                output.appendRange(buffer, 0, read)
            }
            output.toString()
        }
    }

    /**
     * Timestamps are taken when the record is built; lookup later overwrites them. isRecall is
     * stored as recallActive and rawResponse as debugResponsePreview, which callers pass already
     * cut to MAX_DEBUG_PREVIEW_CHARS.
     */
    private fun result(
        vin: String,
        status: ManufacturerLookupStatus,
        startedAtMs: Long,
        modelName: String = "",
        modelYear: Int? = null,
        isRecall: Boolean? = null,
        messages: List<String> = emptyList(),
        services: List<ManufacturerServiceEntry> = emptyList(),
        httpStatus: Int? = null,
        rawResponse: String = "",
        errorType: String = "",
        errorMessage: String = "",
    ): ManufacturerVehicleData {
        val finishedAtMs = System.currentTimeMillis()
        return ManufacturerVehicleData(
            vin = vin,
            status = status,
            modelName = modelName,
            modelYear = modelYear,
            recallActive = isRecall,
            messages = messages,
            services = services,
            requestedAtEpochMs = startedAtMs,
            completedAtEpochMs = finishedAtMs,
            durationMs = (finishedAtMs - startedAtMs).coerceAtLeast(0L),
            httpStatus = httpStatus,
            errorType = errorType,
            errorMessage = errorMessage,
            debugResponsePreview = rawResponse,
        )
    }

    /**
     * Non-string elements are kept as their text form, while blank entries are dropped after
     * trimming.
     */
    private fun JSONArray?.toStringList(): List<String> {
        if (this == null) return emptyList()
        return buildList {
            for (index in 0 until length()) {
                optString(index, "").trim().takeIf { it.isNotBlank() }?.let { add(it) }
            }
        }
    }

    /**
     * Elements that are not JSON objects are skipped, and missing fields become empty strings
     * rather than null; mileage stays text, unparsed.
     */
    private fun JSONArray?.toServiceEntries(): List<ManufacturerServiceEntry> {
        if (this == null) return emptyList()
        return buildList {
            for (index in 0 until length()) {
                val entry = optJSONObject(index) ?: continue
                add(
                    ManufacturerServiceEntry(
                        date = entry.optString("date", "").trim(),
                        action = entry.optString("action", "").trim(),
                        dealer = entry.optString("dealer", "").trim(),
                        mileage = entry.optString("mileage", "").trim(),
                    )
                )
            }
        }
    }

    /**
     * Accepts numbers, truncated toward zero (2021.9 gives 2021), and numeric strings (" 2021 "
     * gives 2021); a missing key, JSON null or any other value gives null rather than a default of
     * 0.
     */
    private fun JSONObject.optIntOrNull(key: String): Int? {
        if (!has(key) || isNull(key)) return null
        return when (val value = opt(key)) {
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull()
            else -> null
        }
    }

    /**
     * Numbers count as true when their integer part is non-zero, so 0.5 becomes false; strings are
     * matched case-insensitively against true/1/yes and false/0/no, and anything else such as
     * "maybe" gives null, meaning unknown.
     */
    private fun JSONObject.optBooleanOrNull(key: String): Boolean? {
        if (!has(key) || isNull(key)) return null
        return when (val value = opt(key)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> when (value.trim().lowercase(Locale.US)) {
                "true", "1", "yes" -> true
                "false", "0", "no" -> false
                else -> null
            }
            else -> null
        }
    }

    companion object {
        private const val LOOKUP_BASE_URL =
            "https://www.ktm.com/de-at/service/Service-and-safety-check/" +
                "_jcr_content/root/responsivegrid_1_col/servicelookup.servicelookup.json"
        /**
         * Timeouts apply to each attempt, so a retried lookup can wait on the network twice, plus
         * the 350 ms pause.
         */
        private const val CONNECT_TIMEOUT_MS = 5_000
        private const val READ_TIMEOUT_MS = 10_000
        /**
         * The cap counts characters after UTF-8 decoding, not bytes.
         */
        private const val MAX_RESPONSE_CHARS = 64_000
        private const val MAX_DEBUG_PREVIEW_CHARS = 4_000
        private const val READ_BUFFER_CHARS = 2_048
        private val VIN_PATTERN = Regex("^[A-HJ-NPR-Z0-9]{17}$")
    }
}
