/*
 * Turns parsed Mode 09 vehicle information into a list of labelled report entries, at most one per
 * info type. Five blocks each check a parsed field (supported types, VIN, calibration IDs, CVNs,
 * ECU name) and, when it holds data, attach the first raw response containing the matching reply
 * header as evidence. The in-use performance block instead starts from the raw reply itself and
 * decodes it. Entries appear in block order, and absent data just yields fewer entries, down to an
 * empty list.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse9;

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue;
import com.dradavia.coodiag.core.obd.MasterObdParsersKt;
import com.dradavia.coodiag.core.obd.Mode09InUsePerformanceCounter;
import com.dradavia.coodiag.core.obd.ObdVehicleInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.ListUtils;
import unnamed.StringContainsUtils;

/**
 * Builds MSE9 report values from Mode 09 vehicle information.
 */
public final class Mse9Mode09Profile {

    public static final Mse9Mode09Profile INSTANCE = new Mse9Mode09Profile();

    private Mse9Mode09Profile() {
    }

    /**
     * Each entry carries an id, an English and a German label, the display value, the raw response
     * as evidence, the request label and a source tag, with the remaining arguments identical
     * across all entries.
     */
    public final List<EcuSpecialValue> buildReportValues(ObdVehicleInfo info) {
        final List<EcuSpecialValue> out = new ArrayList<>();
        if (!info.getSupportedInfoTypes().isEmpty()) {
            // An OBD Mode 09 reply begins with 49 followed by the info type, so "4900" finds the
            // reply to request 0900; the loop keeps the first matching response and stops, and no
            // match leaves an empty evidence string.
            String raw = null;
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4900", true)) {
                    raw = response;
                    break;
                }
            }
            // 272 marks the constructor parameters left at their defaults
            out.add(new EcuSpecialValue(
                    "mse9_mode09_supported_info_types",
                    "Supported Mode 09 info types",
                    "Unterstützte Mode-09-Infotypen",
                    CollectionUtils.joinToString(info.getSupportedInfoTypes(), ", ", null, null, null, 62),
                    null,
                    raw == null ? "" : raw,
                    "OBD 0900",
                    "MSE9 Mode 09",
                    false,
                    272,
                    null));
        }
        // The VIN entry needs non-whitespace text; a VIN of only spaces adds nothing.
        if (!StringContainsUtils.isBlank(info.getVin())) {
            String raw = null;
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4902", true)) {
                    raw = response;
                    break;
                }
            }
            out.add(new EcuSpecialValue(
                    "mse9_mode09_vin",
                    "Mode 09 VIN",
                    "Mode 09 VIN",
                    info.getVin(),
                    null,
                    raw == null ? "" : raw,
                    "OBD 0902",
                    "MSE9 Mode 09",
                    false,
                    272,
                    null));
        }
        // Multiple calibration IDs are joined with ", ", so ["CAL1", "CAL2"] displays as "CAL1,
        // CAL2"; the CVN block below formats its list the same way.
        if (!info.getCalibrationIds().isEmpty()) {
            String raw = null;
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4904", true)) {
                    raw = response;
                    break;
                }
            }
            out.add(new EcuSpecialValue(
                    "mse9_mode09_calibration_id",
                    "Mode 09 Calibration ID",
                    "Mode 09 Calibration ID",
                    CollectionUtils.joinToString(info.getCalibrationIds(), ", ", null, null, null, 62),
                    null,
                    raw == null ? "" : raw,
                    "OBD 0904",
                    "MSE9 Mode 09",
                    false,
                    272,
                    null));
        }
        if (!info.getCvns().isEmpty()) {
            String raw = null;
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4906", true)) {
                    raw = response;
                    break;
                }
            }
            out.add(new EcuSpecialValue(
                    "mse9_mode09_cvn",
                    "Mode 09 CVN",
                    "Mode 09 CVN",
                    CollectionUtils.joinToString(info.getCvns(), ", ", null, null, null, 62),
                    null,
                    raw == null ? "" : raw,
                    "OBD 0906",
                    "MSE9 Mode 09",
                    false,
                    272,
                    null));
        }
        // The ECU name is matched to the reply for info type 0A via the "490A" header.
        if (!StringContainsUtils.isBlank(info.getEcuName())) {
            String raw = null;
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "490A", true)) {
                    raw = response;
                    break;
                }
            }
            out.add(new EcuSpecialValue(
                    "mse9_mode09_ecu_name",
                    "Mode 09 ECU name",
                    "Mode 09 ECU-Name",
                    info.getEcuName(),
                    null,
                    raw == null ? "" : raw,
                    "OBD 090A",
                    "MSE9 Mode 09",
                    false,
                    272,
                    null));
        }
        // Unlike the blocks above, this one depends on the raw reply alone: if no response
        // contains "4908", nothing is added even when other Mode 09 data exists.
        String pid08Response = null;
        for (String response : info.getRawResponses()) {
            if (StringContainsUtils.contains(response, "4908", true)) {
                pid08Response = response;
                break;
            }
        }
        if (pid08Response != null && !StringContainsUtils.isBlank(pid08Response)) {
            // The decoder's result picks the text: a non-empty counter list becomes a header line
            // plus one "name: value" line per counter joined by newlines, so two counters give
            // three lines, while an empty list gives a fixed note instead.
            final List<Mode09InUsePerformanceCounter> counters = MasterObdParsersKt.parseMode09InUsePerformanceTracking(pid08Response);
            final String summary;
            if (!counters.isEmpty()) {
                final List lines = ListUtils.createListBuilder();
                lines.add("Decoded SAE spark-ignition IUPR counters.");
                for (Mode09InUsePerformanceCounter counter : counters) {
                    lines.add(counter.getNameEn() + ": " + counter.getValue());
                }
                summary = CollectionUtils.joinToString(ListUtils.build(lines), "\n", null, null, null, 62);
            } else {
                summary = "Mode 09 PID 08 raw data saved; decoder could not extract a complete counter list.";
            }
            // The undecoded reply is stored as evidence in both cases, so the raw data stays
            // available when decoding yields no counters.
            out.add(new EcuSpecialValue(
                    "mse9_mode09_0908_decoded",
                    "In-use performance tracking",
                    "In-use Performance Tracking",
                    summary,
                    null,
                    pid08Response,
                    "OBD 0908",
                    "MSE9 Mode 09",
                    false,
                    272,
                    null));
        }
        return out;
    }
}
