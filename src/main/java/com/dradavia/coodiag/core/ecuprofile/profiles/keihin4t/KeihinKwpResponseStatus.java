/*
 * Names thirteen outcomes a request can end in: one positive status and twelve failures spanning
 * ECU negative replies, K-line init, adapter command errors, timeouts, policy blocks and
 * unexpected replies. The entries list is cached once for getEntries().
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum KeihinKwpResponseStatus {
    POSITIVE,
    NO_ECU_RESPONSE,
    KLINE_INIT_FAILED,
    SERVICE_NOT_SUPPORTED,
    SUBFUNCTION_NOT_SUPPORTED,
    CONDITIONS_NOT_CORRECT,
    SECURITY_ACCESS_DENIED_OR_REQUIRED,
    NEGATIVE_RESPONSE,
    AT_COMMAND_UNSUPPORTED,
    ADAPTER_COMMAND_ERROR,
    TRANSPORT_TIMEOUT,
    BLOCKED_BY_POLICY,
    UNEXPECTED_RESPONSE;

    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
