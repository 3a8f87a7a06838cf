/*
 * Holds the QdtRed color constant, built once from a long value.
 */
package com.dradavia.coodiag;

import unnamed.ColorConversionKt;

public final class MainActivityKt {

    static final long QdtRed = ColorConversionKt.Color(4291362834L);
}
