/*
 * Checks decodeObdOrRaw on mode 03 replies.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

import org.junit.Assert.assertEquals
import org.junit.Test

class M3cValueDecoderTest {
    @Test
    fun troubleCodeDigitsAreHex() {
        // After 43, each byte pair is one code read as hex digits: 01 A1 gives P01A1, and the 00
        // 00 pair is dropped.
        assertEquals("P01A1\nP1B2C", M3cValueDecoder.decodeObdOrRaw("03", "43 01 A1 1B 2C 00 00\r\r>"))
    }

    @Test
    fun a7FDataByteOfAPositiveReplyIsNoNegativeResponse() {
        // 7F inside a 43 reply is a data byte, not a negative response, so 01 7F decodes as P017F.
        assertEquals("P017F\nP0123", M3cValueDecoder.decodeObdOrRaw("03", "43 01 7F 01 23 00 00\r\r>"))
    }
}
