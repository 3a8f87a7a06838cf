/*
 * Decodes diagnostic trouble codes from a raw adapter reply for a given DtcMode. parse turns the
 * mode's response prefix into a byte, and extractPositivePayloads groups the reply into one byte
 * list per positive message. decodePayloadPairs then turns each two-byte pair into a code through
 * decodeDtc. lineToPayloadBytes and hexToBytes convert single lines and bare hex strings into byte
 * lists. The class keeps no state between calls.
 */
package com.dradavia.coodiag.core.obd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.CollectionMutators;
import unnamed.CollectionUtils;
import unnamed.DarkThemeDetector;
import unnamed.EmptyLists;
import unnamed.IterableSizeUtils;
import kotlin.text.MatchResult;
import unnamed.RadixUtils;
import unnamed.SequenceUtils;
import unnamed.StringCaseUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;
import kotlin.text.Regex;

public final class UniversalObdDtcParser {
    public static final int $stable = 0;
    public static final UniversalObdDtcParser INSTANCE = new UniversalObdDtcParser();

    private UniversalObdDtcParser() {
    }

    // Entry point used by the DarkThemeDetector lambda
    public static Integer matchToByte(MatchResult match) {
        return lineToPayloadBytes$lambda$3(match);
    }

    public final List<String> parse(String raw, DtcMode mode) {
        if (StringContainsUtils.isBlank(raw)) {
            return EmptyLists.EMPTY;
        }
        // The prefix is read as hex, so "43" gives 0x43 (67), and a prefix that is not hex returns
        // an empty list.
        Integer responsePrefixInt = StringReplaceUtils.toIntOrNull(16, mode.getResponsePrefix());
        if (responsePrefixInt == null) {
            return EmptyLists.EMPTY;
        }
        int prefix = responsePrefixInt.intValue();
        Iterable payloads = extractPositivePayloads(raw, prefix);
        ArrayList codes = new ArrayList();
        for (List payload : (Iterable<List>) payloads) {
            // On CAN the first byte counts the codes that follow; a K-line message holds three code pairs.
            if (payload.size() != 6 && !payload.isEmpty()) {
                // Example: for the payload [02 01 33 01 34], the count 2 keeps the four bytes
                // after it, giving P0133 and P0134. A six-byte payload skips this step and is read
                // whole as three pairs.
                payload = CollectionUtils.take(CollectionUtils.drop(1, payload), 2 * ((Number) payload.get(0)).intValue());
            }
            CollectionMutators.addAll(codes, decodePayloadPairs(payload));
        }
        // Passing the codes through a set drops any code reported more than once, for instance the
        // same code in two messages.
        return CollectionUtils.toList(CollectionUtils.toMutableSet(codes));
    }

    /**
     * Each line containing the response byte starts a new payload from the bytes after it, and a
     * line that starts with 7F yields none. A later frame ("1:" to "F:") is appended whole to the
     * current payload, and so is a "0:" line without the response byte. If no line yields a
     * payload, the whole response is scanned as one hex string.
     */
    private final List<List<Integer>> extractPositivePayloads(String raw, int responsePrefix) {
        try {
            ArrayList result = new ArrayList();
            // The ">" prompt becomes a line break, so a reply glued to the prompt still splits
            // into separate lines.
            Iterable lines = StringContainsUtils.split(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(raw, "SEARCHING...", "", true), "SEARCHING", "", true), "UNABLE TO CONNECT", "", true), "STOPPED", "", true), ">", "\n", false), new char[]{'\r', '\n'});
            ArrayList trimmedLines = new ArrayList(IterableSizeUtils.collectionSizeOrDefault(lines));
            for (String line : (Iterable<String>) lines) {
                trimmedLines.add(StringContainsUtils.trim(line).toString());
            }
            ArrayList nonBlankLines = new ArrayList();
            for (int i = 0; i < trimmedLines.size(); i++) {
                Object line = trimmedLines.get(i);
                if (!StringContainsUtils.isBlank((String) line)) {
                    nonBlankLines.add(line);
                }
            }
            // Holds the payload of the latest message that contained the response byte.
            // Continuation frames are appended to this same list, which is already in result.
            List currentMessage = null;
            for (int i = 0; i < nonBlankLines.size(); i++) {
                Locale locale = Locale.US;
                String line = StringCaseUtils.toUpperCase(locale, (String) nonBlankLines.get(i), locale);
                // Skips command echoes starting with AT, NO DATA and ERROR lines, and a lone "?".
                if (!StringReplaceUtils.startsWith(line, false, "AT") && !StringContainsUtils.contains(line, "NO DATA", false) && !StringContainsUtils.contains(line, "ERROR", false) && !line.equals("?")) {
                    Pattern continuationPattern = Pattern.compile("^[0-9A-F]:", 66);
                    // True when the line begins with a frame index such as "0:" or "1:".
                    boolean z = continuationPattern.matcher(line).find();
                    List bytes = lineToPayloadBytes(line);
                    if (z && line.charAt(0) != '0' && currentMessage != null) {
                        // A later frame of the message is data, even where it holds the
                        // response byte or 7F.
                        currentMessage.addAll(bytes);
                    } else if (!bytes.isEmpty()) {
                        // A line that starts with 7F is a negative response and yields nothing; a
                        // 7F among the data of a positive line is data.
                        int negativeIndex = bytes.indexOf(127);
                        if (negativeIndex == 0) {
                            // take(bytes, 0) empties the list, so the check below skips the line.
                            bytes = CollectionUtils.take(bytes, negativeIndex);
                        }
                        if (!bytes.isEmpty()) {
                            // Only the first response byte counts, and the bytes before it, such
                            // as a header, are dropped. Example: "43 01 33 00 00 00 00" starts the
                            // payload 01 33 00 00 00 00.
                            int index = bytes.indexOf(responsePrefix);
                            if (index >= 0) {
                                List payloadBytes = CollectionUtils.drop(index + 1, bytes);
                                currentMessage = new ArrayList(payloadBytes);
                                result.add(currentMessage);
                            } else if (z && currentMessage != null) {
                                currentMessage.addAll(bytes);
                            }
                        }
                    }
                }
            }
            // When no line produced a payload, the prefix is searched for as two hex characters in
            // the whole stripped text, and everything after it becomes one payload.
            if (result.isEmpty()) {
                Locale locale = Locale.US;
                String cleaned = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringCaseUtils.toUpperCase(locale, raw, locale), "SEARCHING...", "", false), "SEARCHING", "", false), "NO DATA", "", false), "UNABLE TO CONNECT", "", false), "STOPPED", "", false), ">", "", false);
                StringBuilder onlyHex = new StringBuilder();
                for (int i = 0; i < cleaned.length(); i++) {
                    char c = cleaned.charAt(i);
                    if (Character.isDigit(c) || ('A' <= c && c < 'G')) {
                        onlyHex.append(c);
                    }
                }
                String onlyHexStr = onlyHex.toString();
                // %02X turns 67 into "43".
                int index2 = StringContainsUtils.indexOf(onlyHexStr, String.format(Locale.US, "%02X", Arrays.copyOf(new Object[]{Integer.valueOf(responsePrefix)}, 1)), 0, false, 6);
                if (index2 >= 0) {
                    List<Integer> converted = hexToBytes(onlyHexStr.substring(index2 + 2));
                    result.add(new ArrayList(converted));
                }
            }
            return result;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unchanged, so a checked IOException from
            // the helpers leaves this method without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private final List<Integer> lineToPayloadBytes(String line) throws IOException {
        String cleaned = StringContainsUtils.trim(line).toString();
        // Strips an "n:" frame index and any spaces after it.
        Pattern repeat = Pattern.compile("^[0-9A-F]:\\s*", 66);
        String withoutContPrefix = repeat.matcher(cleaned).replaceAll("");
        // Drops a leading group of three to eight hex digits followed by whitespace, so "7E8 06 43
        // 02 01 33" becomes "06 43 02 01 33".
        Pattern pattern = Pattern.compile("^[0-9A-F]{3,8}\\s+", 66);
        String noLeadingCanId = pattern.matcher(withoutContPrefix).replaceAll("");
        // Only two-digit groups that touch no other hex digit count here, so an unspaced run such
        // as "430133" yields nothing and goes to the fallback below.
        List candidates = SequenceUtils.toList(SequenceUtils.mapNotNull(new Regex("(?i)(?<![0-9A-F])[0-9A-F]{2}(?![0-9A-F])").findAll(noLeadingCanId, 0), new DarkThemeDetector(13)));
        if (candidates.isEmpty()) {
            StringBuilder onlyHex = new StringBuilder();
            for (int i = 0; i < noLeadingCanId.length(); i++) {
                char c = noLeadingCanId.charAt(i);
                if (Character.isDigit(c)) {
                    onlyHex.append(c);
                } else {
                    char upper = Character.toUpperCase(c);
                    if ('A' <= upper && upper < 'G') {
                        onlyHex.append(c);
                    }
                }
            }
            // This fallback handles unspaced hex: "430133000000" becomes 43 01 33 00 00 00.
            candidates = hexToBytes(onlyHex.toString());
        }
        // A line with an "n:" frame prefix, a one-byte list, or one whose first byte is 0 or 16 and
        // above, is returned unchanged.
        if (!withoutContPrefix.equals(cleaned) || candidates.size() < 2 || ((Number) candidates.get(0)).intValue() < 1 || ((Number) candidates.get(0)).intValue() >= 16) {
            return candidates;
        }
        // Drop a leading length byte (1..15) when enough bytes follow it
        int pciLength = ((Number) candidates.get(0)).intValue();
        // Example: [06 43 02 01 33 01 34] has six bytes after the 06, so the 06 is dropped. [03 43
        // 01] keeps its first byte because only two bytes follow it.
        return pciLength <= candidates.size() - 1 ? CollectionUtils.drop(1, candidates) : candidates;
    }

    private final List<Integer> hexToBytes(String hex) throws IOException {
        StringBuilder onlyHex = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            if (Character.isDigit(c)) {
                onlyHex.append(c);
            } else {
                char upper = Character.toUpperCase(c);
                if ('A' <= upper && upper < 'G') {
                    onlyHex.append(c);
                }
            }
        }
        Locale locale = Locale.US;
        String evenValue = StringCaseUtils.toUpperCase(locale, onlyHex.toString(), locale);
        // A single digit or empty input gives no bytes. An odd final digit is dropped, so
        // "4301330" gives 43 01 33.
        if (evenValue.length() < 2) {
            return EmptyLists.EMPTY;
        }
        String it = evenValue;
        if (it.length() % 2 != 0) {
            it = StringContainsUtils.dropLast(1, it);
        }
        ArrayList pairs = StringContainsUtils.chunked(2, it);
        ArrayList<Integer> bytes = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            String pair = (String) pairs.get(i);
            Integer intOrNull = StringReplaceUtils.toIntOrNull(16, pair);
            if (intOrNull != null) {
                bytes.add(intOrNull);
            }
        }
        return bytes;
    }

    private final List<String> decodePayloadPairs(List<Integer> payloadBytes) {
        if (payloadBytes.isEmpty()) {
            return EmptyLists.EMPTY;
        }
        List result = new ArrayList();
        int i = 0;
        while (i + 1 < payloadBytes.size()) {
            int b1 = ((Number) payloadBytes.get(i)).intValue();
            int b2 = ((Number) payloadBytes.get(i + 1)).intValue();
            // All-zero pairs produce no code, and a trailing odd byte is never read.
            if (!(b1 == 0 && b2 == 0)) {
                result.add(decodeDtc(b1, b2));
            }
            i += 2;
        }
        return result;
    }

    private final String decodeDtc(int msb, int lsb) {
        // The top two bits pick the letter, the next two give the first digit (0-3), and the three
        // remaining nibbles print as uppercase hex. Example: C1 23 gives 0xC123, which is U0123,
        // and 01 33 gives P0133.
        int value = (msb & 0xff) << 8 | lsb & 0xff;
        char letter = switch ((value & 0xc000) >> 14) {
            case 0 -> 'P';
            case 1 -> 'C';
            case 2 -> 'B';
            default -> 'U';
        };
        int d1 = (value & 0x3000) >> 12;
        int d2 = (value & 0xf00) >> 8;
        RadixUtils.checkRadix(16);
        String d2Text = Integer.toString(d2, 16);
        Locale locale = Locale.US;
        String d2Hex = StringCaseUtils.toUpperCase(locale, d2Text, locale);
        RadixUtils.checkRadix(16);
        String d3Text = Integer.toString((value & 0xf0) >> 4, 16);
        String d3Hex = d3Text.toUpperCase(locale);
        RadixUtils.checkRadix(16);
        String d4Text = Integer.toString(value & 0xf, 16);
        String d4Hex = d4Text.toUpperCase(locale);
        return "" + letter + d1 + d2Hex + d3Hex + d4Hex;
    }

    private static final Integer lineToPayloadBytes$lambda$3(MatchResult match) {
        // A null from this parse is dropped by mapNotNull in lineToPayloadBytes.
        return StringReplaceUtils.toIntOrNull(16, ((MatchResult) match).getValue());
    }

    // Rethrows checked exceptions from the helpers without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
