package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c

/**
 * Groups UDS DTC entries by the category of their status byte.
 */
internal class UdsStatusCategoryGrouping<K>(
    private val source: Iterable<Me17Lc8cDiagnosticReader.UdsDtcEntry>,
) : Grouping<Me17Lc8cDiagnosticReader.UdsDtcEntry, K> {

    /**
     * K is not checked at runtime. It must be the type classifyUdsStatusCategory returns, or
     * callers get a ClassCastException when they use the key.
     */
    @Suppress("UNCHECKED_CAST")
    override fun keyOf(element: Me17Lc8cDiagnosticReader.UdsDtcEntry): K =
        Me17Lc8cDiagnosticReader.classifyUdsStatusCategory(element.status) as K

    override fun sourceIterator(): Iterator<Me17Lc8cDiagnosticReader.UdsDtcEntry> =
        source.iterator()
}
