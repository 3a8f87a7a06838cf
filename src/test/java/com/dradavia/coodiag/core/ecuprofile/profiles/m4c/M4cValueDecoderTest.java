/*
 * Checks M4cValueDecoder on identification dates and current-data values.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class M4cValueDecoderTest {
    @Test
    public void identificationDateIsBcdAndBadDatesFallBackToHex() {
        // The F199 bytes are read as BCD year, month and day. Month 13 is invalid, so the digits
        // come back as hex text. The identifier also matches in lower case.
        assertEquals("2023-07-14", M4cValueDecoder.INSTANCE.decodeIdentificationData("F199", "20 23 07 14"));
        assertEquals("20231314", M4cValueDecoder.INSTANCE.decodeIdentificationData("f199", "20 23 13 14"));
    }

    @Test
    public void currentDataRpmAndCoolant() {
        // 0x0BB8 is 3000, so RPM is the two bytes taken as one number without further scaling.
        assertEquals("3000 rpm", M4cValueDecoder.INSTANCE.decodeCurrentData("0101", new byte[]{0x0B, (byte) 0xB8}));
        // Coolant is the byte minus 40: 125 - 40 gives 85 °C.
        assertEquals("85 °C", M4cValueDecoder.INSTANCE.decodeCurrentData("0103", new byte[]{125}));
    }
}
