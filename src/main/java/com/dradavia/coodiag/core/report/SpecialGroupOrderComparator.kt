package com.dradavia.coodiag.core.report

// Orders report groups by the rank of their group name.
class SpecialGroupOrderComparator<T> : Comparator<T> {
    /**
     * Both arguments must be a Pair with a String first, otherwise the casts throw ClassCastException.
     */
    override fun compare(lhs: T, rhs: T): Int {
        return compareValues(
            PdfReportGeneratorKt.specialGroupOrder((lhs as Pair<*, *>).first as String),
            PdfReportGeneratorKt.specialGroupOrder((rhs as Pair<*, *>).first as String)
        )
    }
}
