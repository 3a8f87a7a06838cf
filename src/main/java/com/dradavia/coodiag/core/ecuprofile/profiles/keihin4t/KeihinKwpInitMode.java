/*
 * Binds each of four initialization choices to an ELM327 AT command, the protocol digit that
 * command selects, and a display label. The TRY and SET variants of one init share a protocol
 * digit and differ in command and label: per the ELM327 command set, ATTP tries the protocol while
 * ATSP sets it. The entries list is built once and shared through getEntries().
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum KeihinKwpInitMode {
    FAST_TRY(
        "ATTP5",
        "5",
        "ISO14230 fast init / try protocol"
    ),
    FAST_SET(
        "ATSP5",
        "5",
        "ISO14230 fast init / set protocol"
    ),
    FIVE_BAUD_TRY(
        "ATTP4",
        "4",
        "ISO14230 5-baud init / try protocol"
    ),
    FIVE_BAUD_SET(
        "ATSP4",
        "4",
        "ISO14230 5-baud init / set protocol"
    );

    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());
    /**
     * Every elmCommand ends in its protocol digit, e.g. ATSP4 with 4, so a change to one must be
     * mirrored in the other.
     */
    private final String elmCommand;
    private final String protocol;
    private final String label;

    KeihinKwpInitMode(String elmCommand, String protocol, String label) {
        this.elmCommand = elmCommand;
        this.protocol = protocol;
        this.label = label;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getElmCommand() {
        return elmCommand;
    }

    public final String getLabel() {
        return label;
    }

    public final String getProtocol() {
        return protocol;
    }
}
