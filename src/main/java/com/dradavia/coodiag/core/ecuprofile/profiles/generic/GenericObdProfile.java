package com.dradavia.coodiag.core.ecuprofile.profiles.generic;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfiles;
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.Collections;
import java.util.List;

/**
 * The ordinary OBD profile: the fallback of EcuProfileRegistry for every family without a profile
 * of its own. It offers the generic mode 01 PIDs, and its DTC names come from the generic
 * database through DtcResolver, so it holds no DTC table of its own.
 */
public final class GenericObdProfile implements EcuFamilyProfile {
    public static final GenericObdProfile INSTANCE = new GenericObdProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.GENERIC_OBD;
    private static final String displayName = EcuFamilyId.GENERIC_OBD.getDisplayName();
    private static final List<EcuVariantId> supportedVariants = Collections.singletonList(EcuVariantId.GENERIC);
    private static final List<DtcDefinition> dtcDefinitions = Collections.emptyList();
    private static final List<LiveDataPid> liveDataDefinitions = EcuFamilyProfiles.genericLiveDataDefinitions();

    private GenericObdProfile() {
    }

    @Override
    public EcuFamilyId getFamilyId() {
        return familyId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<EcuVariantId> getSupportedVariants() {
        return supportedVariants;
    }

    @Override
    public List<DtcDefinition> getDtcDefinitions() {
        return dtcDefinitions;
    }

    @Override
    public List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    /**
     * The generic profile confirms no ECU family: it always answers with the unmatched generic
     * result at 0%, the same fallback EcuProfileMatcher gives when no family matched.
     */
    @Override
    public EcuProfileMatchResult match(EcuIdentificationData identification) {
        return new EcuProfileMatchResult(
                EcuFamilyId.GENERIC_OBD,
                EcuVariantId.GENERIC,
                displayName,
                EcuVariantId.GENERIC.getDisplayName(),
                0,
                false,
                false,
                Collections.singletonList("Generic OBD fallback; no ECU-family profile is live-confirmed"));
    }
}
