/*
 * Splits an adapter reply into OBD frames. Each leading negative response (7F, service byte,
 * response code) becomes its own six-character frame, and whatever follows is taken as a single
 * positive frame. The reply goes through ObdResponseCleaner.onlyHex first, so spaces, prompts and
 * status words never reach the scanner. positiveFrames and negativeFrames each re-run
 * extractFrames and filter its result on isNegative.
 */
package com.dradavia.coodiag.core.obd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.EmptyLists;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class ObdFrameExtractor {
    public static final int $stable = 0;
    public static final ObdFrameExtractor INSTANCE = new ObdFrameExtractor();

    private ObdFrameExtractor() {
    }

    public final List<ObdFrame> extractFrames(String raw) throws IOException {
        String clean = ObdResponseCleaner.INSTANCE.onlyHex(raw);
        if (StringContainsUtils.isBlank(clean)) {
            return EmptyLists.EMPTY;
        }
        List modes = new ArrayList();
        int pos = 0;
        // At least four hex characters must remain, so a shorter tail after the negative frames is
        // dropped. Example: "7F1131410C1AF8" gives the negative frame 7F1131 (service 11, code
        // 31), then the positive frame 410C1AF8 with mode 41.
        while (pos + 4 <= clean.length()) {
            String cut = clean.substring(pos);
            if (!StringReplaceUtils.startsWith(cut, false, "7F") || cut.length() < 6) {
                // A positive frame runs to the end
                String mode = cut.substring(0, 2);
                modes.add(new ObdFrame(cut, mode, false, null, 8, null));
                break;
            }
            // Negative response: 7F, service, response code
            String body = cut.substring(0, 6);
            String mode = cut.substring(2, 4);
            String nrc = cut.substring(4, 6);
            modes.add(new ObdFrame(body, mode, true, nrc));
            pos += 6;
        }
        return modes;
    }

    public final List<ObdFrame> positiveFrames(String raw) throws IOException {
        Iterable frames = extractFrames(raw);
        Collection result = new ArrayList();
        for (Object frame : frames) {
            if (!((ObdFrame) frame).isNegative()) {
                result.add(frame);
            }
        }
        return (List) result;
    }

    public final List<ObdFrame> negativeFrames(String raw) throws IOException {
        Iterable frames = extractFrames(raw);
        Collection result = new ArrayList();
        for (Object frame : frames) {
            if (((ObdFrame) frame).isNegative()) {
                result.add(frame);
            }
        }
        return (List) result;
    }
}
