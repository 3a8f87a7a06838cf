/*
 * Turns an adapter's text reply to the 03 DTC request into a list of trouble codes. parsePayload
 * filters the text down to hex digits and line breaks, collects the hex after the 43 marker and
 * cuts it into four-digit words. It skips 0000 words and passes the rest to decodePair, which
 * builds a letter followed by four characters. countPayload simply counts that list.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.EmptyLists;
import unnamed.RadixUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;
import unnamed.StringCaseUtils;

public final class KtmKeihinMode03Parser {
    public static final int $stable = 0;

    public static final KtmKeihinMode03Parser INSTANCE = new KtmKeihinMode03Parser();

    private KtmKeihinMode03Parser() {
    }

    /**
     * Counts decoded codes, not raw words: 43 01 33 00 00 gives 1 because the 0000 padding is
     * skipped.
     */
    public final int countPayload(String response) {
        return parsePayload(response).size();
    }

    /**
     * Keeps only digits and A-F letters, so spaces and the prompt vanish, and keeps line breaks
     * to split the lines: "43 01 33\r>" becomes "430133\n".
     */
    public final List<String> parsePayload(String response) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < response.length(); i++) {
            char ch = response.charAt(i);
            if (ch == '\r' || ch == '\n') {
                sb.append('\n');
            } else if (!Character.isDigit(ch)) {
                char upperCase = Character.toUpperCase(ch);
                // Letters past F are dropped, so NO DATA shrinks to DAA, which holds no 43 marker
                // and yields an empty list.
                if ('A' <= upperCase && upperCase < 'G') {
                    sb.append(ch);
                }
            } else {
                sb.append(ch);
            }
        }
        String string = sb.toString();
        Locale locale = Locale.US;
        // Lower-case a-f were appended as typed above, so the whole string is upper-cased here
        // before the marker search and word splitting.
        String normalized = StringCaseUtils.toUpperCase(locale, string, locale);
        // Finds the first "43" anywhere in each line and joins what follows it. Lines before the
        // first marker are dropped. A reply without it yields no codes.
        StringBuilder payloadBuilder = new StringBuilder();
        boolean markerFound = false;
        for (String line : normalized.split("\n")) {
            int markerIndex = StringContainsUtils.indexOf(line, KtmKeihinDefinitions.dtcReadPositive, 0, false, 6);
            if (markerIndex >= 0) {
                markerFound = true;
                payloadBuilder.append(line.substring(markerIndex + 2));
            } else if (markerFound) {
                // Lines after a marker line are appended whole, so codes wrapped onto the next
                // line join the same payload.
                payloadBuilder.append(line);
            }
        }
        if (!markerFound) {
            return EmptyLists.INSTANCE;
        }
        String payload = payloadBuilder.toString();
        // Fewer than four digits after the marker cannot form one code, as with a bare 43 or 4301.
        if (payload.length() < 4) {
            return EmptyLists.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        int i2 = 0;
        while (true) {
            // Steps four digits at a time, and a trailing group shorter than four is dropped, so
            // 013300 yields only 0133. The list is copied and made read-only on return.
            int i3 = i2 + 4;
            if (i3 > payload.length()) {
                return CollectionUtils.readOnly(CollectionUtils.copyOf(arrayList));
            }
            String pair = payload.substring(i2, i3);
            if (!pair.equals("0000")) {
                String code = decodePair(pair);
                if (code != null) {
                    arrayList.add(code);
                }
            }
            i2 = i3;
        }
    }

    /** Decodes a four-hex-digit DTC word into a P/C/B/U code, or null if it is not hex. */
    private final String decodePair(String hex) {
        // A null here makes parsePayload skip the word.
        Integer intOrNull = StringReplaceUtils.toIntOrNull(16, hex);
        if (intOrNull != null) {
            int value = intOrNull.intValue();
            // Worked example 0133 = 307: bits 15-14 give 0, so P; bits 13-12 give 0, bits 11-8
            // give 1, bits 7-4 give 3 and bits 3-0 give 3, so the result is P0133. For C123, bits
            // 15-14 are 3, giving U, and bits 13-12 are 0, so the result is U0123.
            int i = (value & 49152) >> 14;
            char c = i != 0 ? i != 1 ? i != 2 ? 'U' : 'B' : 'C' : 'P';
            // This digit is 0-3 and is appended in decimal, which matches hex for that range; each
            // of the three lower nibbles is printed as one upper-case hex digit.
            int i2 = (value & 12288) >> 12;
            int i3 = (value & 3840) >> 8;
            RadixUtils.checkRadix(16);
            String string = Integer.toString(i3, 16);
            Locale locale = Locale.US;
            String upperCase = StringCaseUtils.toUpperCase(locale, string, locale);
            RadixUtils.checkRadix(16);
            String radix = Integer.toString((value & 240) >> 4, 16);
            String upperCase2 = radix.toUpperCase(locale);
            RadixUtils.checkRadix(16);
            String radix2 = Integer.toString(value & 15, 16);
            String upperCase3 = radix2.toUpperCase(locale);
            return "" + c + i2 + upperCase + upperCase2 + upperCase3;
        }
        return null;
    }
}
