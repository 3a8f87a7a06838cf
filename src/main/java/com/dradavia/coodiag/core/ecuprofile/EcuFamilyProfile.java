/*
 * Describes one ECU family: its id, name and variants, how it scores identification data through
 * match, and its live-data and DTC definitions.
 */
package com.dradavia.coodiag.core.ecuprofile;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.List;

import unnamed.EmptyLists;

/**
 * A manufacturer or protocol-family profile.
 */
public interface EcuFamilyProfile {
    EcuFamilyId getFamilyId();

    String getDisplayName();

    List<EcuVariantId> getSupportedVariants();

    EcuProfileMatchResult match(EcuIdentificationData identification);

    List<LiveDataPid> getLiveDataDefinitions();

    List<DtcDefinition> getDtcDefinitions();

    /**
     * Profiles with no service functions need not override this; they get a shared empty list.
     */
    default List<EcuServiceFunctionDefinition> getServiceFunctions() {
        return EmptyLists.EMPTY;
    }

    /**
     * Off unless a profile overrides it.
     */
    default boolean getUsbReadWriteSupported() {
        return false;
    }

    final class DefaultImpls {
    }
}
