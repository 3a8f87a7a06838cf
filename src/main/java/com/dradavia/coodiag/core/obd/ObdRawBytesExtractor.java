/*
 * Turns raw adapter text into a list of byte values and back into a compact uppercase hex string,
 * and strips a command echo from a reply. extractHexBytes removes prompts, line breaks and status
 * words, then reads pairs of hex digits. extractHexString re-runs extractHexBytes and formats each
 * byte through formatHexByte. The static entry points let the FunctionAdapter lambdas reach the
 * private helpers.
 */
package com.dradavia.coodiag.core.obd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.FunctionAdapter;
import kotlin.text.MatchResult;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import unnamed.RadixUtils;
import unnamed.SequenceUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;
import kotlin.text.Regex;

public final class ObdRawBytesExtractor {
    public static final int $stable = 0;
    public static final ObdRawBytesExtractor INSTANCE = new ObdRawBytesExtractor();

    private ObdRawBytesExtractor() {
    }

    // Entry points used by the FunctionAdapter lambdas
    public static CharSequence formatHexByte(int v) {
        return extractHexString$lambda$2(v);
    }

    public static String matchValue(MatchResult match) {
        return extractHexBytes$lambda$0(match);
    }

    private static final String extractHexBytes$lambda$0(MatchResult match) {
        return ((MatchResult) match).getValue();
    }

    /**
     * Renders one value as uppercase hex and hands it to padStart with width 2, so 10 becomes "A"
     * before padding.
     */
    private static final CharSequence extractHexString$lambda$2(int v) {
        RadixUtils.checkRadix(16);
        String hexString = Integer.toString(v, 16);
        String upperCase = hexString.toUpperCase(Locale.ROOT);
        return StringContainsUtils.padStart(2, upperCase);
    }

    public final List<Integer> extractHexBytes(String raw) {
        String cleaned = raw.toUpperCase(Locale.ROOT);
        // Status words are replaced before scanning because their letters contain hex pairs:
        // "DATA" would yield DA and "STOPPED" would yield ED. Each removed piece becomes a space
        // rather than nothing, so the characters on either side cannot join into a false pair.
        String replaced = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(cleaned, "\r", " ", false), "\n", " ", false), ">", " ", false), "SEARCHING...", " ", false), "SEARCHING", " ", false), "STOPPED", " ", false), "NO DATA", " ", false), "OK", " ", false);
        // Matches are non-overlapping and run from the left, so "410C" gives 41 and 0C, and a lone
        // trailing digit is ignored.
        Sequence matches = new Regex("[0-9A-F]{2}").findAll(replaced, 0);
        Iterable values = SequenceUtils.toList(SequencesKt.map(matches, new FunctionAdapter(13)));
        List<Integer> list = new ArrayList<>();
        for (String value : (Iterable<String>) values) {
            Integer it = StringReplaceUtils.toIntOrNull(16, value);
            if (it != null) {
                list.add(it);
            }
        }
        return list;
    }

    public final String extractHexString(String raw) {
        return CollectionUtils.joinToString(extractHexBytes(raw), "", null, null, new FunctionAdapter(14), 30);
    }

    public final String removeEcho(String command, String raw) {
        return StringContainsUtils.trim(StringReplaceUtils.replace(raw, command, "", true)).toString();
    }
}
