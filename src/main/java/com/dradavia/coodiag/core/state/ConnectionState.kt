/*
 * Immutable snapshot of adapter connection progress: phase flags, the connected adapter's class,
 * name and address, discovered candidates, and status, debug and error texts, defaulting to empty
 * values and UNKNOWN.
 */
package com.dradavia.coodiag.core.state

import com.dradavia.coodiag.core.adapter.AdapterCandidate
import com.dradavia.coodiag.core.adapter.QdtAdapterClass

data class ConnectionState(
    val connected: Boolean = false,
    val scanning: Boolean = false,
    val connecting: Boolean = false,
    val connectedAdapterClass: QdtAdapterClass = QdtAdapterClass.UNKNOWN,
    val connectedAdapterName: String = "",
    val connectedAdapterAddress: String = "",
    val availableAdapters: List<AdapterCandidate> = emptyList(),
    val statusMessage: String = "",
    val debugMessage: String = "",
    val lastError: String = ""
)
