package com.dradavia.coodiag.core.report

import unnamed.fh0

// Orders report groups by the rank of their group name.
class SpecialGroupOrderComparator<T> : Comparator<T> {
    /**
     * Both arguments must be fh0 with a String d, otherwise the casts throw ClassCastException.
     */
    override fun compare(lhs: T, rhs: T): Int {
        return compareValues(
            specialGroupOrder((lhs as fh0).d as String),
            specialGroupOrder((rhs as fh0).d as String)
        )
    }
}
