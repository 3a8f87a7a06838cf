/*
 * Normalises OBD adapter replies and reads fields from them. clean strips line breaks, the ">"
 * prompt and status words. onlyHex builds on clean by keeping just the hex digits. The
 * negative-response and ASCII helpers all start from onlyHex, so they accept raw replies that
 * still carry spaces or prompts.
 */
package com.dradavia.coodiag.core.obd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class ObdResponseCleaner {
    public static final int $stable = 0;
    public static final ObdResponseCleaner INSTANCE = new ObdResponseCleaner();

    private ObdResponseCleaner() {
    }

    /**
     * Spaces between bytes are kept and only the outer whitespace is trimmed. "SEARCHING..." is
     * removed before "SEARCHING" so the dots do not survive.
     */
    public final String clean(String raw) {
        return StringContainsUtils.trim(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(raw, "\r", "", false), "\n", "", false), ">", "", false), "SEARCHING...", "", true), "SEARCHING", "", true), "STOPPED", "", true), "NO DATA", "", true), "OK", "", true)).toString();
    }

    public final String onlyHex(String raw) throws IOException {
        String clean = clean(raw);
        String upperCase = clean.toUpperCase(Locale.ROOT);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < upperCase.length(); i++) {
            char ch = upperCase.charAt(i);
            // Keeps 0-9 and A-F, because ':' and 'G' are the characters right after '9' and 'F'.
            // For example, "41 0C 1A F8>" becomes "410C1AF8".
            if (('0' <= ch && ch < ':') || ('A' <= ch && ch < 'G')) {
                stringBuilder.append(ch);
            }
        }
        return stringBuilder.toString();
    }

    public final boolean isNegativeResponse(String raw) throws IOException {
        return StringReplaceUtils.startsWith(onlyHex(raw), false, "7F");
    }

    public final String negativeResponseCode(String raw) throws IOException {
        String cleaned = onlyHex(raw);
        // The reply must hold 7F, a service byte and a code. For "7F0112" the code is "12", while
        // anything shorter or positive gives an empty string.
        if (cleaned.length() < 6 || !StringReplaceUtils.startsWith(cleaned, false, "7F")) {
            return "";
        }
        String substring = cleaned.substring(4, 6);
        return substring;
    }

    public final String decodeAsciiFromHex(String hex) throws IOException {
        String cleaned = onlyHex(hex);
        ArrayList pairs = StringContainsUtils.chunked(2, cleaned);
        ArrayList chars = new ArrayList();
        for (int i = 0; i < pairs.size(); i++) {
            Integer it = StringReplaceUtils.toIntOrNull(16, (String) pairs.get(i));
            Character ch = it != null ? Character.valueOf((char) it.intValue()) : null;
            if (ch != null) {
                chars.add(ch);
            }
        }
        String joined = CollectionUtils.joinToString(chars, "", null, null, null, 62);
        // Keep printable ASCII only
        StringBuilder printable = new StringBuilder();
        for (int i = 0; i < joined.length(); i++) {
            char ch = joined.charAt(i);
            // Keeps only 0x20 to 0x7E, so bytes such as 00 vanish: "00574100" decodes to "WA".
            if (ch >= ' ' && ch < 127) {
                printable.append(ch);
            }
        }
        return StringContainsUtils.trim(printable.toString()).toString();
    }
}
