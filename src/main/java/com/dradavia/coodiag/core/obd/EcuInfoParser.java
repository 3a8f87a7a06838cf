/*
 * Builds a two-line ECU summary from two raw replies: a calibration ID decoded from hex as ASCII
 * text, and a CVN shown as spaced hex bytes. Both go through extractMode09Payload, which gathers
 * the hex after the expected prefix, and removeMode09RecordBytes, which drops a leading record
 * number and a "00" byte. Each part that comes out blank is replaced by a fixed fallback text, and
 * when both are, that text alone is returned.
 */
package com.dradavia.coodiag.core.obd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.IntProgression;
import unnamed.IterableSizeUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class EcuInfoParser {
    public static final int $stable = 0;
    public static final EcuInfoParser INSTANCE = new EcuInfoParser();

    private EcuInfoParser() {
    }

    public final String createEcuInfo(String mode09CalId, String mode09Cvn) throws IOException {
        String calId = parseAsciiMode09(mode09CalId, "4904");
        if (StringContainsUtils.isBlank(calId)) {
            calId = "Nicht verf\u00fcgbar";
        }
        String cvn = parseHexMode09(mode09Cvn, "4906");
        if (StringContainsUtils.isBlank(cvn)) {
            cvn = "Nicht verf\u00fcgbar";
        }
        if (calId.equals("Nicht verf\u00fcgbar") && cvn.equals("Nicht verf\u00fcgbar")) {
            return "Nicht verf\u00fcgbar";
        }
        // For example, calibration ID "ABC123" and CVN "12 AB 34" give "Calibration ID: ABC123", a
        // newline, then "CVN: 12 AB 34"; a missing part shows the fallback text in its line.
        return new StringBuilder().append("Calibration ID: ").append(calId).append('\n').append("CVN: ").append(cvn).toString();
    }

    private final String parseAsciiMode09(String response, String expectedPrefix) throws IOException {
        // A blank payload, from a NODATA reply or a missing prefix, leads createEcuInfo to use the
        // fallback.
        String payload = extractMode09Payload(response, expectedPrefix);
        if (StringContainsUtils.isBlank(payload)) {
            return "";
        }
        String recordData = removeMode09RecordBytes(payload);
        List<Character> characters = hexToAscii(recordData);
        List<Character> printable = new ArrayList<>();
        for (Character character : characters) {
            char it = character;
            // Keeps codes 32 to 126 only, so the NUL padding and other control codes that
            // hexToAscii lets through are dropped; "414243000000" yields "ABC".
            if (' ' <= it && it < 127) {
                printable.add(character);
            }
        }
        return StringContainsUtils.trimEnd(StringContainsUtils.trim(CollectionUtils.joinToString(printable, "", null, null, null, 62)).toString(), (char) 0);
    }

    /**
     * Strips leading zero bytes and groups the remaining digits into space-separated pairs. For
     * example, "0012AB34" gives "12 AB 34". An odd digit count leaves the last digit on its own.
     */
    private final String parseHexMode09(String response, String expectedPrefix) throws IOException {
        String payload = extractMode09Payload(response, expectedPrefix);
        if (!StringContainsUtils.isBlank(payload)) {
            String recordData = removeMode09RecordBytes(payload);
            StringBuilder hexDigits = new StringBuilder();
            for (int i = 0; i < recordData.length(); i++) {
                char it = recordData.charAt(i);
                char upper = Character.toUpperCase(it);
                if (Character.isDigit(it) || ('A' <= upper && upper < 'G')) {
                    hexDigits.append(it);
                }
            }
            String trimmed = hexDigits.toString().toUpperCase(Locale.US);
            // Removes zero bytes in pairs, so "000012AB" becomes "12AB" but "012A" is kept; an
            // all-zero CVN ends up blank, and createEcuInfo shows the fallback.
            while (trimmed.startsWith("00")) {
                trimmed = trimmed.substring(2);
            }
            if (!StringContainsUtils.isBlank(trimmed)) {
                return CollectionUtils.joinToString(StringContainsUtils.chunked(2, trimmed), " ", null, null, null, 62);
            }
        }
        return "";
    }

    private final String extractMode09Payload(String response, String expectedPrefix) throws IOException {
        String it = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(response, "SEARCHING...", "", true), "SEARCHING", "", true), "NO DATA", "NODATA", true);
        String normalized = StringReplaceUtils.replace(it, ">", "", false).toUpperCase(Locale.US);
        // A blank reply, or a NODATA anywhere in it, yields an empty payload for the whole reply.
        if (StringContainsUtils.isBlank(normalized) || StringContainsUtils.contains(normalized, "NODATA", false)) {
            return "";
        }
        List<String> rawLines = StringContainsUtils.split(normalized, new String[]{"\r", "\n"});
        List<String> lines = new ArrayList<>(IterableSizeUtils.collectionSizeOrDefault(rawLines));
        for (String rawLine : rawLines) {
            // Same line cleanup as in DtcParser: trim, drop spaces, then strip a frame index such
            // as "1:".
            lines.add(INSTANCE.removeFramePrefix(StringReplaceUtils.replace(StringContainsUtils.trim(rawLine).toString(), " ", "", false)));
        }
        List<String> filteredLines = new ArrayList<>();
        for (String line : lines) {
            if (!StringContainsUtils.isBlank(line) && !StringContainsUtils.contains(line, "NODATA", false)) {
                filteredLines.add(line);
            }
        }
        if (filteredLines.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean foundStart = false;
        for (String line : filteredLines) {
            if (!foundStart) {
                // Lines before the one holding the prefix are ignored, and every line after it is
                // appended whole with no stop marker. For example, "0:490401414243" then
                // "1:444546" give "01414243444546".
                int startIndex = StringContainsUtils.indexOf(line, expectedPrefix, 0, false, 6);
                if (startIndex != -1) {
                    String value = line.substring(startIndex + expectedPrefix.length());
                    builder.append(value);
                    foundStart = true;
                }
            } else {
                builder.append(line);
            }
        }
        String text = builder.toString();
        // Anything that is not a hex digit is dropped. Continuing the example,
        // removeMode09RecordBytes strips "01" and hexToAscii gives "ABCDEF".
        StringBuilder hexDigits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char element = text.charAt(i);
            char upper = Character.toUpperCase(element);
            if (Character.isDigit(element) || ('A' <= upper && upper < 'G')) {
                hexDigits.append(element);
            }
        }
        return hexDigits.toString().toUpperCase(Locale.US);
    }

    private final String removeFramePrefix(String line) {
        // multi-frame lines start with a frame index such as "0:"
        if (line.length() >= 2 && line.charAt(1) == ':' && isDigitOrHexLetter(line.charAt(0))) {
            return line.substring(2);
        }
        return line;
    }

    private final String removeMode09RecordBytes(String payload) {
        // strips the record count byte (01..09) and a following "00" padding byte
        IntProgression validRecordRange = new IntProgression(1, 9, 1);
        if (payload.length() >= 2) {
            String possibleRecordNumber = payload.substring(0, 2);
            Integer recordNumber = StringReplaceUtils.toIntOrNull(16, possibleRecordNumber);
            if (recordNumber != null && validRecordRange.contains(recordNumber.intValue())) {
                payload = payload.substring(2);
            }
        }
        // A "00" byte is dropped whether or not a record number came first: "0100414243" becomes
        // "414243".
        return (payload.length() < 2 || !payload.substring(0, 2).equals("00")) ? payload : payload.substring(2);
    }

    private final boolean isDigitOrHexLetter(char c) {
        // Uppercase hex only; lines are already upper-cased in extractMode09Payload before this
        // check runs.
        return ('0' <= c && c < ':') || ('A' <= c && c < 'G');
    }

    private final List<Character> hexToAscii(String hexString) {
        List<Character> result = new ArrayList<>();
        int i = 0;
        // Reads whole pairs, so an odd final digit is ignored; "FF" and other codes above 126 are
        // skipped rather than mapped to a character.
        while (i + 2 <= hexString.length()) {
            String hexPair = hexString.substring(i, i + 2);
            Integer charCode = StringReplaceUtils.toIntOrNull(16, hexPair);
            if (charCode != null && new IntProgression(0, 126, 1).contains(charCode.intValue())) {
                result.add(Character.valueOf((char) charCode.intValue()));
            }
            i += 2;
        }
        return result;
    }
}
