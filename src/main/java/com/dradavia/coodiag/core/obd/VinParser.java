/*
 * Pulls the 17-character vehicle identification number out of a raw 4902 reply. It returns "Nicht
 * verfügbar" when the reply is blank, says NO DATA, or yields no characters. parse cleans and
 * splits the lines, strips frame indexes through removeFramePrefix, joins the hex, and decodes
 * everything after the first 4902 with hexToAscii.
 */
package com.dradavia.coodiag.core.obd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.IterableSizeUtils;
import unnamed.StringCaseUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;
import unnamed.IntProgression;

public final class VinParser {
    public static final int $stable = 0;
    public static final VinParser INSTANCE = new VinParser();

    private VinParser() {
    }

    public final String parse(String raw) throws IOException {
        // NO DATA becomes NODATA, so the same marker is still found after spaces are removed from
        // each line.
        String cleaned = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(raw, "SEARCHING...", "", true), "SEARCHING", "", true), "NO DATA", "NODATA", true), ">", "", false);
        Locale locale = Locale.US;
        String upperCase = StringCaseUtils.toUpperCase(locale, cleaned, locale);
        String sanitized = upperCase;
        if (StringContainsUtils.isBlank(sanitized) || StringContainsUtils.contains(sanitized, "NODATA", false)) {
            return "Nicht verf\u00fcgbar";
        }
        Iterable rawLines = StringContainsUtils.split(sanitized, new String[]{"\r", "\n"});
        Collection stripped = new ArrayList(IterableSizeUtils.collectionSizeOrDefault(rawLines));
        for (String line : (Iterable<String>) rawLines) {
            stripped.add(removeFramePrefix(StringReplaceUtils.replace(StringContainsUtils.trim(line).toString(), " ", "", false)));
        }
        Collection filtered = new ArrayList();
        boolean headerSeen = false;
        for (Object element : stripped) {
            String line = (String) element;
            if (!StringContainsUtils.isBlank(line) && !StringContainsUtils.contains(line, "NODATA", false)) {
                // Later lines that repeat the 4902 header drop it together with their sequence byte.
                if (line.startsWith("4902")) {
                    if (headerSeen) {
                        // The first 4902 line keeps its header for the search below, and later
                        // ones lose six characters, so "490202574155" becomes "574155".
                        line = line.substring(Math.min(6, line.length()));
                    }
                    headerSeen = true;
                }
                filtered.add(line);
            }
        }
        List lines = (List) filtered;
        if (lines.isEmpty()) {
            return "Nicht verf\u00fcgbar";
        }
        StringBuilder onlyHex = new StringBuilder();
        String joined = CollectionUtils.joinToString(lines, "", null, null, null, 62);
        for (int i = 0; i < joined.length(); i++) {
            char c = joined.charAt(i);
            if (Character.isDigit(c)) {
                onlyHex.append(c);
            } else {
                char upper = Character.toUpperCase(c);
                if ('A' <= upper && upper < 'G') {
                    onlyHex.append(c);
                }
            }
        }
        String hexClean = StringCaseUtils.toUpperCase(locale, onlyHex.toString(), locale);
        // Any lines before the header, such as a leading "014", are skipped because decoding
        // starts after the first 4902.
        int vinIdx = StringContainsUtils.indexOf(hexClean, "4902", 0, false, 6);
        if (vinIdx == -1) {
            return "Nicht verf\u00fcgbar";
        }
        String vinHex = hexClean.substring(vinIdx + "4902".length());
        // Skip a leading "0100" after the 4902 header
        if (vinHex.startsWith("0100")) {
            vinHex = vinHex.substring(4);
        }
        // Example: "01574155" gives 0x01, which is dropped as non-printable, then W, A and U.
        Iterable chars = hexToAscii(vinHex);
        Collection vinChars = new ArrayList();
        for (Object element : chars) {
            // Only letters and digits remain, and at most 17 of them are kept.
            if (Character.isLetterOrDigit(((Character) element).charValue())) {
                vinChars.add(element);
            }
        }
        String vin = CollectionUtils.joinToString(CollectionUtils.take((List) vinChars, 17), "", null, null, null, 62);
        return !StringContainsUtils.isBlank(vin) ? vin : "Nicht verf\u00fcgbar";
    }

    private final List<Character> hexToAscii(String hex) {
        List out = new ArrayList();
        int i = 0;
        // Walks whole pairs only, so an odd trailing digit is ignored, and values outside 32 to
        // 126 are dropped.
        while (i + 2 <= hex.length()) {
            Integer intOrNull = StringReplaceUtils.toIntOrNull(16, hex.substring(i, i + 2));
            if (intOrNull != null) {
                if (new IntProgression(32, 126, 1).contains(intOrNull)) {
                    out.add(Character.valueOf((char) intOrNull.intValue()));
                }
            }
            i += 2;
        }
        return out;
    }

    private final String removeFramePrefix(String frame) {
        // Removes a one-character frame index such as "1:" from "1:5A5A". The line has already
        // lost its spaces and is uppercase.
        if (frame.length() >= 2 && frame.charAt(1) == ':' && isDigitOrHexLetter(frame.charAt(0))) {
            String substring = frame.substring(2);
            return substring;
        }
        return frame;
    }

    private final boolean isDigitOrHexLetter(char c) {
        return ('0' <= c && c < ':') || ('A' <= c && c < 'G');
    }
}
