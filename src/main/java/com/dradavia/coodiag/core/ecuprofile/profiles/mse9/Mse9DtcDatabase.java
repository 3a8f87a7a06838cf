/*
 * Supplies the MSE9 family's DTC definition list, which is always empty. Mse9FamilyProfile returns
 * it as its DTC definitions, so this family adds no code descriptions.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse9;

import com.dradavia.coodiag.core.dtc.DtcDefinition;

import java.util.List;

import unnamed.EmptyLists;

public final class Mse9DtcDatabase {
    public static final Mse9DtcDatabase INSTANCE = new Mse9DtcDatabase();

    private static final List<DtcDefinition> familyDefinitions = EmptyLists.EMPTY;

    public static final int $stable = 8;

    private Mse9DtcDatabase() {
    }

    public final List<DtcDefinition> getFamilyDefinitions() {
        return familyDefinitions;
    }
}
