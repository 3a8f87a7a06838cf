/*
 * Checks how DtcResolver names a code: from its tab-separated databases when the code has an entry
 * there, and otherwise by the code's category.
 */
package com.dradavia.coodiag.core.dtc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DtcResolverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void codeWithoutEntryIsNamedByItsCategory() {
        // Neither code has an entry. As in the OBD standard, a second character of 0 gives a
        // generic category and 1 gives a manufacturer-specific one.
        assertEquals("Generic network/communication", DtcResolver.INSTANCE.resolve(context, "U0123").getNameEn());
        assertEquals("Manufacturer-specific powertrain", DtcResolver.INSTANCE.resolve(context, "P1234").getNameEn());
    }

    @Test
    public void codesAreNamedFromTheTabSeparatedDatabases() {
        // Both codes have entries, so their names come from the databases and not from the
        // category fallback.
        assertEquals("Mass or volume air flow circuit malfunction", DtcResolver.INSTANCE.resolve(context, "P0100").getNameEn());
        assertEquals("Intake manifold pressure sensor voltage too low", DtcResolver.INSTANCE.resolve(context, "P0107").getNameEn());
    }
}
