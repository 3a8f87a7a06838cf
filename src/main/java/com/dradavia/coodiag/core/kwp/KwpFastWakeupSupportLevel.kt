package com.dradavia.coodiag.core.kwp

/**
 * How far a transport can carry the K-Line FastWakeUp access path: fully, only once FastWakeUp has
 * been validated on it, or not at all.
 */
enum class KwpFastWakeupSupportLevel {
    SUPPORTED,
    CONDITIONAL,
    UNSUPPORTED,
}
