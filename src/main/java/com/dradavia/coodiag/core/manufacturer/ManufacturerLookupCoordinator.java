/*
 * Gives callers a single entry point for manufacturer lookups: all three methods pass their
 * arguments unchanged to KtmManufacturerLookupCoordinator.INSTANCE and hold no state of their own,
 * so the lookup rules and any call order depend entirely on that delegate.
 */
package com.dradavia.coodiag.core.manufacturer;

import android.content.Context;

import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;

public final class ManufacturerLookupCoordinator {
    public static final int $stable = 0;
    public static final ManufacturerLookupCoordinator INSTANCE = new ManufacturerLookupCoordinator();

    private ManufacturerLookupCoordinator() {
    }

    public final void requestIfEligible(Context context, String vin, EcuIdentificationData ecuIdentifier) {
        KtmManufacturerLookupCoordinator.INSTANCE.requestIfEligible(context, vin, ecuIdentifier);
    }

    public final void onDiagnosisTaskStarted() {
        KtmManufacturerLookupCoordinator.INSTANCE.onDiagnosisTaskStarted();
    }

    public final void onDiagnosisTaskCompleted(Context context, String diagnosisUploadSessionId) {
        KtmManufacturerLookupCoordinator.INSTANCE.onDiagnosisTaskCompleted(context, diagnosisUploadSessionId);
    }
}
