/*
 * Gives the result of a connect-and-test run: a success flag plus the localized log lines gathered
 * along the way.
 */
package com.dradavia.coodiag.platform.bluetooth

data class QdtBtConnectionResult(
    val success: Boolean,
    val log: List<String>
)
