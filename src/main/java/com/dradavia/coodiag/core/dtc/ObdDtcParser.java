package com.dradavia.coodiag.core.dtc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.EmptyLists;
import unnamed.IntProgression;
import unnamed.IterableSizeUtils;
import unnamed.StringCaseUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

/**
 * Parses raw OBD-II responses for DTC queries.
 *
 * <p>Supports both single-frame and multi-frame responses (frame-index
 * prefixes such as 0:, 1:, 2:…).</p>
 *
 * <p>All state lives in local variables — no instance fields — so a
 * single shared {@link #INSTANCE} is safe across threads.</p>
 */
public final class ObdDtcParser {

    /** Singleton instance. Safe to share across threads. */
    public static final ObdDtcParser INSTANCE = new ObdDtcParser();

    private ObdDtcParser() {}

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Parses [raw] for DTCs matching [mode].
     *
     * Returns an empty list for “NO DATA”, empty, or count-prefix-only
     * responses.
     */
    public List<String> parse(String raw, DtcMode mode) throws IOException {
        // An empty string here also covers responses where no line contains the mode's response
        // prefix.
        String cleaned = extractDtcPayload(raw, mode);
        if (StringContainsUtils.isBlank(cleaned)) {
            return EmptyLists.EMPTY;
        }
        return parseDtcPayload(cleaned);
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Strips adapter banners, prompt characters, and whitespace from [raw] and joins the data
     * that follows the first response prefix of [mode].
     */
    private String extractDtcPayload(String raw, DtcMode mode) {
        // The longer "SEARCHING..." is removed before "SEARCHING", so the dots are not left
        // behind. "NO DATA" is joined to "NODATA" so one token filters it out below.
        String normalized = StringReplaceUtils.replace(
            StringReplaceUtils.replace(
                StringReplaceUtils.replace(
                    StringReplaceUtils.replace(raw, "SEARCHING...", "", true),
                    "SEARCHING", "", true),
                "NO DATA", "NODATA", true),
            ">", "", false);

        Iterable<String> splitLines = StringContainsUtils.split(
            StringCaseUtils.toUpperCase(Locale.US, normalized, Locale.US), new String[]{"\r", "\n"});
        List<String> rawLines = new ArrayList<>(IterableSizeUtils.sizeOrDefault(splitLines));
        for (String line : splitLines) {
            // Spaces are removed before the frame-prefix check, so "0: 43 01" becomes "0:4301" and
            // the index sits at positions 0–1.
            rawLines.add(removeFramePrefix(StringReplaceUtils.replace(StringContainsUtils.trim(line).toString(), " ", "", false)));
        }

        List<String> lines = new ArrayList<>();
        for (String item : (rawLines)) {
            // A line that contains NODATA anywhere is dropped whole, not just the token.
            if (!StringContainsUtils.isBlank(item) && !StringContainsUtils.contains(item, "NODATA", false)) {
                lines.add(item);
            }
        }
        if (lines.isEmpty()) {
            return "";
        }

        StringBuilder payload = new StringBuilder();
        boolean foundFirstResponse = false;
        // Lines before the first one carrying the response prefix are discarded. Only that line is
        // cut after its prefix. Later lines are continuation frames and are appended whole.
        for (String item : (lines)) {
            if (!foundFirstResponse) {
                int responseStart = StringContainsUtils.indexOf(item, mode.getResponsePrefix(), 0, false, 6);
                if (responseStart != -1) {
                    payload.append(item.substring(responseStart + mode.getResponsePrefix().length()));
                    foundFirstResponse = true;
                }
            } else {
                payload.append(item);
            }
        }
        return payload.toString();
    }

    private boolean isDigitOrHexLetter(char c) {
        // ':' follows '9' and 'G' follows 'F', so this accepts 0–9 and uppercase A–F only. The
        // lines have already been uppercased.
        return ('0' <= c && c < ':') || ('A' <= c && c < 'G');
    }

    /**
     * Extracts and decodes the DTC payload from the hex [raw] string.
     *
     * Handles two formats:
     * • With count prefix: first byte = DTC count (1–20).
     * • Without count prefix: decode as many 4-hex-digit groups as fit.
     */
    private List<String> parseDtcPayload(String raw) throws IOException {
        StringBuilder hex = new StringBuilder();
        // Every character that is not a hex digit is dropped, so stray text cannot shift the
        // 4-digit grouping.
        for (int i = 0, len = raw.length(); i < len; i++) {
            char c = raw.charAt(i);
            if (Character.isDigit(c)) {
                hex.append(c);
                continue;
            }
            char upper = Character.toUpperCase(c);
            if ('A' <= upper && upper < 'G') {
                hex.append(c);
            }
        }
        String hexOnly = StringCaseUtils.toUpperCase(Locale.US, hex.toString(), Locale.US);
        if (StringContainsUtils.isBlank(hexOnly)) {
            return EmptyLists.EMPTY;
        }

        List<String> dtcs = new ArrayList<>();
        // A count prefix is only considered when there are at least 6 hex characters, which is the
        // count byte plus one DTC. For example, "0201710300" gives count 2, payload "01710300" and
        // DTCs P0171 and P0300. If the count is outside 1–20 or the payload is shorter than count
        // × 4, hexOnly is left unchanged.
        if (hexOnly.length() >= 6) {
            Integer count = StringReplaceUtils.toIntOrNull(16, hexOnly.substring(0, 2));
            if (count != null && new IntProgression(1, 20, 1).contains(count)) {
                String payload = hexOnly.substring(2);
                int requiredChars = count.intValue() * 4;
                if (payload.length() >= requiredChars) {
                    hexOnly = payload.substring(0, requiredChars);
                }
            }
        }

        // Trailing groups of 1–3 characters are ignored.
        for (int i = 0; i + 4 <= hexOnly.length(); i += 4) {
            String chunk = hexOnly.substring(i, i + 4);
            // "0000" is padding and is never reported as P0000.
            if (chunk.equals("0000")) continue;
            String decoded = decodeDtcChunk(chunk);
            if (!StringContainsUtils.isBlank(decoded)) {
                dtcs.add(decoded);
            }
        }
        return dtcs;
    }

    /**
     * Decodes a 4-hex-digit DTC field into a DTC string like "P0171".
     *
     * Format:
     *   bits[15:14] = type  (00=P, 01=C, 10=B, 11=U)
     *   bits[13:12] = first digit (0–3)
     *   bits[11:0]  = remaining three hex digits
     */
    private String decodeDtcChunk(String chunk) {
        if (chunk.length() != 4) return "";
        Integer value = StringReplaceUtils.toIntOrNull(16, chunk);
        if (value == null) return "";

        // After the mask and shift, typeBits is always 0–3. For example, 0x0171 gives type P,
        // digits 0,1,7,1 and the result "P0171". 0xC123 gives typeBits 3, d1 0 and the result
        // "U0123".
        int typeBits = (value & 0xC000) >> 14;
        String type;
        switch (typeBits) {
            case 0:  type = "P"; break;
            case 1:  type = "C"; break;
            case 2:  type = "B"; break;
            case 3:  type = "U"; break;
            default: type = "P"; break;
        }
        int d1 = (value & 0x3000) >> 12;
        int d2 = (value & 0x0F00) >> 8;
        int d3 = (value & 0x00F0) >> 4;
        int d4 =  value & 0x000F;

        return new StringBuilder(type)
            .append(d1)
            .append(Character.toUpperCase(Character.forDigit(d2, 16)))
            .append(Character.toUpperCase(Character.forDigit(d3, 16)))
            .append(Character.toUpperCase(Character.forDigit(d4, 16)))
            .toString();
    }

    /**
     * Strips a frame-index prefix ("0:", "1:", "2:", …) from [line].
     * Lines that don't start with a hex digit followed by a colon are returned as-is.
     */
    private String removeFramePrefix(String line) {
        // The input is already space-free and uppercase. A single hex character plus a colon, as
        // in "1:4301", is stripped to leave "4301".
        if (line.length() >= 2 && line.charAt(1) == ':' && isDigitOrHexLetter(line.charAt(0))) {
            return line.substring(2);
        }
        return line;
    }
}
