/*
 * Checks DtcParser on multi-frame, negative and empty replies.
 */
package com.dradavia.coodiag.core.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class DtcParserTest {
    @Test
    public void canCountByteLimitsCodesAcrossFrames() {
        // Count 00A is 10 bytes: 43, the count 04, and four code pairs, so the trailing zeros of
        // frame 1 are never read. C1 23 gives U0123.
        String raw = "00A\r0: 43 04 01 08 01 0A\r1: C1 23 01 35 00 00\r\r>";
        assertEquals(Arrays.asList("P0108", "P010A", "U0123", "P0135"), DtcParser.INSTANCE.parse(raw, DtcMode.STORED));
    }

    @Test
    public void negativeResponseEndsOrEmptiesThePayload() {
        // A negative line after a positive one ends the payload and keeps P0133. A negative reply
        // on its own gives nothing.
        assertEquals(Arrays.asList("P0133"), DtcParser.INSTANCE.parse("43 01 01 33\r7F 03 11\r>", DtcMode.STORED));
        assertTrue(DtcParser.INSTANCE.parse("7F 03 11\r>", DtcMode.STORED).isEmpty());
        // Within the 10 counted bytes the pairs are 0133, 0171, 0427 and F000. F000 gives U3000.
        String codeBytes27F0 = "00A\r0: 43 04 01 33 01 71\r1: 04 27 F0 00 00 00 00\r\r>";
        assertEquals(Arrays.asList("P0133", "P0171", "P0427", "U3000"), DtcParser.INSTANCE.parse(codeBytes27F0, DtcMode.STORED));
        assertTrue(DtcParser.INSTANCE.parse("NO DATA\r>", DtcMode.STORED).isEmpty());
        // 47 00 is a pending reply with a count of zero, so it has no codes.
        assertTrue(DtcParser.INSTANCE.parse("47 00\r>", DtcMode.PENDING).isEmpty());
    }
}
