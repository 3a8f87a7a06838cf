/*
 * Checks UniversalObdDtcParser on plain and multi-frame replies in stored, pending and permanent
 * modes.
 */
package com.dradavia.coodiag.core.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class UniversalObdDtcParserTest {
    @Test
    public void codePairsOfEveryMessageWithoutPaddingOrRepeats() {
        // The SEARCHING line is skipped and 00 00 padding pairs are dropped. P0133 appears in both
        // messages but is listed once.
        String raw = "SEARCHING...\r43 01 33 00 00 00 00\r43 01 0A C1 23 01 33\r\r>";
        assertEquals(Arrays.asList("P0133", "P010A", "U0123"), UniversalObdDtcParser.INSTANCE.parse(raw, DtcMode.STORED));
    }

    @Test
    public void canCountByteLeadsTheCodesOfOneOrSeveralFrames() {
        // Here the 01 after 43 is a count byte, so 43 01 01 33 gives the single code P0133.
        assertEquals(Arrays.asList("P0133"), UniversalObdDtcParser.INSTANCE.parse("43 01 01 33\r\r>", DtcMode.STORED));
        // Count 008 is 8 bytes: 43, 03 and three pairs, so the zeros after C1 23 are not read.
        String raw = "008\r0: 43 03 01 33 01 71\r1: C1 23 00 00 00 00 00\r\r>";
        assertEquals(Arrays.asList("P0133", "P0171", "U0123"), UniversalObdDtcParser.INSTANCE.parse(raw, DtcMode.STORED));
    }

    @Test
    public void continuationFrameKeepsAFirstCodeOf01xxTo0Fxx() {
        // Frames have no spaces. The continuation frame's first pair, 04 20, is kept as the code
        // P0420.
        String raw = "008\r0:430301330171\r1:04200000000000\r\r>";
        assertEquals(Arrays.asList("P0133", "P0171", "P0420"), UniversalObdDtcParser.INSTANCE.parse(raw, DtcMode.STORED));
    }

    @Test
    public void laterFrameIsDataEvenWhereItHoldsTheResponseByte() {
        // A byte equal to the reply id inside a later frame is data: 04 43 gives P0443 and 03 00
        // gives P0300, all within the 10 counted bytes.
        String stored = "00A\r0: 43 04 01 33 01 71\r1: 04 43 03 00 00 00 00\r\r>";
        assertEquals(Arrays.asList("P0133", "P0171", "P0443", "P0300"), UniversalObdDtcParser.INSTANCE.parse(stored, DtcMode.STORED));
        // The same holds for pending replies (47) and permanent replies (4A), each limited to
        // three codes by its count 03.
        String pending = "008\r0: 47 03 01 01 01 02\r1: 04 47 00 00 00 00 00\r\r>";
        assertEquals(Arrays.asList("P0101", "P0102", "P0447"), UniversalObdDtcParser.INSTANCE.parse(pending, DtcMode.PENDING));
        String permanent = "008\r0: 4A 03 01 33 01 71\r1: 03 4A 00 00 00 00 00\r\r>";
        assertEquals(Arrays.asList("P0133", "P0171", "P034A"), UniversalObdDtcParser.INSTANCE.parse(permanent, DtcMode.PERMANENT));
    }

    @Test
    public void a7FDataByteOfAPositiveLineIsData() {
        // A 7F after 0A in a positive line is data, giving P0A7F.
        assertEquals(Arrays.asList("P0A7F", "P0100"), UniversalObdDtcParser.INSTANCE.parse("43 02 0A 7F 01 00\r\r>", DtcMode.STORED));
    }

    @Test
    public void negativeOrEmptyRepliesGiveNoCodes() {
        assertTrue(UniversalObdDtcParser.INSTANCE.parse("7F 03 11\r>", DtcMode.STORED).isEmpty());
        assertTrue(UniversalObdDtcParser.INSTANCE.parse("NO DATA\r>", DtcMode.PENDING).isEmpty());
    }
}
