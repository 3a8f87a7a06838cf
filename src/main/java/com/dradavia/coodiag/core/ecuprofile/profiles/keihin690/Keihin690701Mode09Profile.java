/*
 * Turns the Mode 09 vehicle info already read from the ECU into labelled report values for the
 * Keihin 690/701 profile. buildReportValues checks five fields in a fixed order: supported info
 * types, VIN, calibration IDs, CVNs and ECU name. It adds one value for each field that has
 * content. Each value is paired with the first stored raw response that contains that field's
 * response marker, which firstRawResponseContaining finds. The class holds no mutable state, so
 * one shared instance serves every caller.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue;
import com.dradavia.coodiag.core.obd.ObdVehicleInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.StringContainsUtils;

/**
 * Mode 09 interpretation for Keihin 690/701 report values.
 */
public final class Keihin690701Mode09Profile {
    public static final Keihin690701Mode09Profile INSTANCE = new Keihin690701Mode09Profile();

    private Keihin690701Mode09Profile() {
    }

    /**
     * Returns a new list on each call. The list is empty when every field is empty or blank;
     * otherwise it holds at most five values, in the order checked below.
     */
    public final java.util.List<EcuSpecialValue> buildReportValues(ObdVehicleInfo vehicleInfo) {
        List<EcuSpecialValue> values = new ArrayList<>();
        // List fields are joined with ", ", so info types ["00", "02", "04"] become the single
        // value "00, 02, 04".
        if (!vehicleInfo.getSupportedInfoTypes().isEmpty()) {
            values.add(new EcuSpecialValue(
                    "keihin690_mode09_supported_info_types",
                    "Supported Mode 09 info types",
                    "Unterstützte Mode-09-Infotypen",
                    CollectionUtils.joinToString(vehicleInfo.getSupportedInfoTypes(), ", ", null, null, null, 62),
                    null,
                    firstRawResponseContaining(vehicleInfo, "4900"),
                    "OBD 0900",
                    "Keihin 690/701 Mode 09",
                    false,
                    272,
                    null
            ));
        }
        // A blank VIN is left out rather than reported as an empty value; the ECU name below
        // follows the same rule.
        if (!StringContainsUtils.isBlank(vehicleInfo.getVin())) {
            values.add(new EcuSpecialValue(
                    "keihin690_mode09_vin",
                    "Mode 09 VIN",
                    "Mode 09 VIN",
                    vehicleInfo.getVin(),
                    null,
                    firstRawResponseContaining(vehicleInfo, "4902"),
                    "OBD 0902",
                    "Keihin 690/701 Mode 09",
                    false,
                    272,
                    null
            ));
        }
        if (!vehicleInfo.getCalibrationIds().isEmpty()) {
            values.add(new EcuSpecialValue(
                    "keihin690_mode09_calibration_id",
                    "Mode 09 Calibration ID",
                    "Mode 09 Calibration ID",
                    CollectionUtils.joinToString(vehicleInfo.getCalibrationIds(), ", ", null, null, null, 62),
                    null,
                    firstRawResponseContaining(vehicleInfo, "4904"),
                    "OBD 0904",
                    "Keihin 690/701 Mode 09",
                    false,
                    272,
                    null
            ));
        }
        if (!vehicleInfo.getCvns().isEmpty()) {
            values.add(new EcuSpecialValue(
                    "keihin690_mode09_cvn",
                    "Mode 09 CVN",
                    "Mode 09 CVN",
                    CollectionUtils.joinToString(vehicleInfo.getCvns(), ", ", null, null, null, 62),
                    null,
                    firstRawResponseContaining(vehicleInfo, "4906"),
                    "OBD 0906",
                    "Keihin 690/701 Mode 09",
                    false,
                    272,
                    null
            ));
        }
        if (!StringContainsUtils.isBlank(vehicleInfo.getEcuName())) {
            values.add(new EcuSpecialValue(
                    "keihin690_mode09_ecu_name",
                    "Mode 09 ECU name",
                    "Mode 09 ECU-Name",
                    vehicleInfo.getEcuName(),
                    null,
                    firstRawResponseContaining(vehicleInfo, "490A"),
                    "OBD 090A",
                    "Keihin 690/701 Mode 09",
                    false,
                    272,
                    null
            ));
        }
        return values;
    }

    /** First raw response containing the marker (case-insensitive), or an empty string. */
    private static String firstRawResponseContaining(ObdVehicleInfo vehicleInfo, String marker) {
        // Responses are scanned in stored order, so when two responses both contain "4902" the
        // earlier one is returned.
        for (String raw : vehicleInfo.getRawResponses()) {
            if (StringContainsUtils.contains(raw, marker, true)) return raw;
        }
        // Returning an empty string instead of null gives every report value a non-null raw field,
        // even when no response matches.
        return "";
    }
}
