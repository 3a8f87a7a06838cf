package com.dradavia.coodiag.core.dtc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DtcResolverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetProfile() {
        EcuProfileRuntime.INSTANCE.reset();
    }

    @Test
    public void activeFamilyTableNamesTheCode() {
        EcuProfileRuntime.INSTANCE.setActiveMatch(new EcuProfileMatchResult(EcuFamilyId.UAES_MSE6, EcuVariantId.GENERIC,
                EcuFamilyId.UAES_MSE6.getDisplayName(), EcuVariantId.GENERIC.getDisplayName(), 90, true, false, Collections.emptyList()));
        DtcDefinition definition = DtcResolver.INSTANCE.resolve(context, " p0030 ");
        assertEquals("P0030", definition.getCode());
        assertEquals("HO2S heater control circuit Bank 1 Sensor 1", definition.getNameEn());
    }

    @Test
    public void codeWithoutEntryIsNamedByItsCategory() {
        assertEquals("Generic network/communication", DtcResolver.INSTANCE.resolve(context, "U0123").getNameEn());
        assertEquals("Manufacturer-specific powertrain", DtcResolver.INSTANCE.resolve(context, "P1234").getNameEn());
    }
}
