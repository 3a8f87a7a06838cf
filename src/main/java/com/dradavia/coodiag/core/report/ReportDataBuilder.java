/*
 * Builds a DiagnosticReportData snapshot from the shared DiagnosticSessionStore singleton, reading
 * each stored result, live-data snapshot, event log and lookup at the moment build is called.
 */
package com.dradavia.coodiag.core.report;

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult;
import com.dradavia.coodiag.core.session.DiagnosticSessionStore;

public final class ReportDataBuilder {
    public static final int $stable = 0;
    public static final ReportDataBuilder INSTANCE = new ReportDataBuilder();

    private ReportDataBuilder() {
    }

    public final DiagnosticReportData build() {
        DiagnosticSessionStore store = DiagnosticSessionStore.INSTANCE;
        GenericObdDiagnosticResult initialDtcDiagnosisResult;
        // The initial DTC result falls back to the first diagnosis result when the store has no
        // initial DTC diagnosis. The latest DTC result is passed without any fallback.
        return new DiagnosticReportData(store.reportDiagnosisResult(), store.getFirstLiveDataSnapshot(), store.getEventLog(), store.getManufacturerLookupResult(), store.getEcuProfilePrediction(), (initialDtcDiagnosisResult = store.getInitialDtcDiagnosisResult()) == null ? store.getFirstDiagnosisResult() : initialDtcDiagnosisResult, store.getLatestDtcDiagnosisResult());
    }
}
