/*
 * Parses an adapter's textual trouble-code reply into a list of codes such as "P0133".
 * extractDtcPayload cleans the text, drops frame indexes, AT lines and no-data lines, then gathers
 * hex from the line holding the mode's response prefix up to a "7F" byte. parse treats an empty or
 * all-zero result as no codes. parseDtcPayload keeps the hex digits, strips an optional count byte
 * and splits the rest into 4-digit chunks, which decodeDtcChunk turns into letter-and-digit codes.
 */
package com.dradavia.coodiag.core.obd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.EmptyLists;
import unnamed.IntProgression;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class DtcParser {
    public static final int $stable = 0;
    public static final DtcParser INSTANCE = new DtcParser();
    private static final String OBD_ERROR_NO_DATA = "NODATA";
    private static final String OBD_ERROR_UNABLE_TO_CONNECT = "UNABLE TO CONNECT";
    private static final String OBD_ERROR_SEARCHING = "SEARCHING";
    private static final String OBD_ERROR_SEARCHING_SHORT = "SEARCHING...";
    private static final String OBD_ERROR_STOPPED = "STOPPED";

    private DtcParser() {
    }

    public final List<String> parse(String response, DtcMode mode) {
        String payloadText = extractDtcPayload(response, mode);
        // "00" and "0000" mean the reply carried no codes, so they map to an empty list just as a
        // blank payload does.
        if (StringContainsUtils.isBlank(payloadText) || ListUtils.equalsString(payloadText, "00") || ListUtils.equalsString(payloadText, "0000")) {
            return EmptyLists.EMPTY;
        }
        return parseDtcPayload(payloadText);
    }

    private final String extractDtcPayload(String response, DtcMode mode) {
        // "SEARCHING..." is removed before "SEARCHING" so its dots are not left behind; "NO DATA"
        // becomes the single token NODATA that the line filter drops, and the ">" prompt is
        // removed last.
        String cleaned = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(response, OBD_ERROR_SEARCHING_SHORT, "", true), OBD_ERROR_SEARCHING, "", true), "NO DATA", OBD_ERROR_NO_DATA, true), OBD_ERROR_UNABLE_TO_CONNECT, "", true), OBD_ERROR_STOPPED, "", true), ">", "", false);
        String strUpperCase = cleaned.toUpperCase(Locale.US);
        List<String> rawLines = StringContainsUtils.split(strUpperCase, new String[]{"\r", "\n"});
        List<String> lines = new ArrayList<>(IterableSizeUtils.collectionSizeOrDefault(rawLines));
        for (String rawLine : rawLines) {
            String trimmed = StringContainsUtils.trim(rawLine).toString();
            // Spaces go before the frame check, so "0: 43 01 33" becomes "0:430133" and then
            // "430133".
            lines.add(INSTANCE.removeFramePrefix(StringReplaceUtils.replace(trimmed, " ", "", false)));
        }
        List<String> filteredLines = new ArrayList<>();
        for (String line : lines) {
            if (!StringContainsUtils.isBlank(line) && !StringContainsUtils.contains(line, OBD_ERROR_NO_DATA, false) && !StringReplaceUtils.startsWith(line, false, "AT")) {
                filteredLines.add(line);
            }
        }
        // With nothing left, the empty string makes parse return an empty list.
        if (filteredLines.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean foundStart = false;
        // a "7F" negative response byte ends the payload once collection has started
        for (String line : filteredLines) {
            if (StringReplaceUtils.startsWith(line, false, "7F")) {
                if (foundStart) {
                    break;
                }
            } else if (!foundStart) {
                // Until the prefix is found, lines without it are ignored. On a match only the
                // text after the prefix is kept, cut at a whole-byte 7F; for example, STORED with
                // "430133C123" keeps "0133C123".
                int startIndex = StringContainsUtils.indexOf(line, mode.getResponsePrefix(), 0, false, 6);
                if (startIndex != -1) {
                    String fragment = line.substring(startIndex + mode.getResponsePrefix().length());
                    int fragmentEnd = indexOfNegativeByte(fragment);
                    if (fragmentEnd >= 0) {
                        fragment = fragment.substring(0, fragmentEnd);
                    }
                    builder.append(fragment);
                    foundStart = true;
                }
            } else {
                // Lines after the start are appended whole, up to the first "7F" byte.
                int i = indexOfNegativeByte(line);
                if (i < 0) {
                    builder.append(line);
                } else {
                    String fragment2 = line.substring(0, i);
                    builder.append(fragment2);
                    break;
                }
            }
        }
        return builder.toString();
    }

    // "7F" counts only as a whole byte, that is at an even offset of the hex text.
    private static int indexOfNegativeByte(String hex) {
        // Steps two characters at a time: "01337F" gives 4, while "17F0" gives -1 because its 7F
        // starts at an odd offset.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (hex.startsWith("7F", i)) {
                return i;
            }
        }
        return -1;
    }

    private final String removeFramePrefix(String line) {
        // multi-frame lines start with a frame index such as "0:"
        if (line.length() >= 2 && line.charAt(1) == ':' && isDigitOrHexLetter(line.charAt(0))) {
            // Drops the index and colon, so "1:4A0133" becomes "4A0133"; only single-character
            // indexes are recognised.
            return line.substring(2);
        }
        return line;
    }

    private final List<String> parseDtcPayload(String payloadText) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < payloadText.length(); index++) {
            char it = payloadText.charAt(index);
            char upper = Character.toUpperCase(it);
            // Keeps only hex digits, so separators or stray text left in the payload fall away
            // before chunking.
            if (Character.isDigit(it) || ('A' <= upper && upper < 'G')) {
                builder.append(it);
            }
        }
        String clean = builder.toString();
        String cleanPayload = clean.toUpperCase(Locale.US);
        if (StringContainsUtils.isBlank(cleanPayload) || cleanPayload.equals("00") || cleanPayload.equals("0000")) {
            return EmptyLists.EMPTY;
        }
        List<String> dtcs = new ArrayList<>();
        // an optional leading byte holds the number of codes that follow
        if (cleanPayload.length() >= 6) {
            String possibleCount = cleanPayload.substring(0, 2);
            Integer countValue = StringReplaceUtils.toIntOrNull(16, possibleCount);
            // A first byte from 0 to 20 in the progression is read as a count. For example,
            // "020133C123" gives 2, so the 8 digits "0133C123" are kept; a count of 0 means no
            // codes.
            if (countValue != null && new IntProgression(0, 20, 1).contains(countValue.intValue())) {
                if (countValue.intValue() == 0) {
                    return EmptyLists.EMPTY;
                }
                String payloadAfterCount = cleanPayload.substring(2);
                int expectedLength = countValue.intValue() * 4;
                if (payloadAfterCount.length() >= expectedLength) {
                    cleanPayload = payloadAfterCount.substring(0, expectedLength);
                }
            }
        }
        int i = 0;
        // Trailing digits that do not fill a 4-digit chunk are ignored, and "0000" chunks are
        // skipped without producing a code.
        while (i + 4 <= cleanPayload.length()) {
            String codeText = cleanPayload.substring(i, i + 4);
            if (!codeText.equals("0000")) {
                String dtc = decodeDtcChunk(codeText);
                if (!StringContainsUtils.isBlank(dtc)) {
                    dtcs.add(dtc);
                }
            }
            i += 4;
        }
        // drop duplicates, keeping the first occurrence
        return CollectionUtils.toList(CollectionUtils.toMutableSet(dtcs));
    }

    private final String decodeDtcChunk(String codeText) {
        if (codeText.length() != 4) {
            return "";
        }
        // An unparsable chunk yields an empty string, which parseDtcPayload drops as blank.
        Integer codeValue = StringReplaceUtils.toIntOrNull(16, codeText);
        if (codeValue == null) {
            return "";
        }
        int value = codeValue;
        String dtcPrefix = "P";
        // The top two bits pick the letter (0 P, 1 C, 2 B, 3 U), the next two bits give the first
        // digit, and the low 12 bits give the last three hex digits. So 0x0133 gives "P0133",
        // 0xC123 gives "U0123" and 0x4123 gives "C0123".
        switch ((0xC000 & value) >> 14) {
            case 1:
                dtcPrefix = "C";
                break;
            case 2:
                dtcPrefix = "B";
                break;
            case 3:
                dtcPrefix = "U";
                break;
        }
        return dtcPrefix + ((value & 0x3000) >> 12) + String.format(Locale.US, "%03X", value & 0xFFF);
    }

    private final boolean isDigitOrHexLetter(char c) {
        // Accepts 0-9 (':' follows '9') and uppercase A-F only ('G' follows 'F').
        return ('0' <= c && c < ':') || ('A' <= c && c < 'G');
    }
}
