/*
 * Builds the M4C report rows from a Mode 09 vehicle-info result. buildReportValues emits up to
 * five decoded rows through addValue (supported info types, VIN, calibration IDs, CVNs, ECU name),
 * then up to two raw-only rows for PIDs 08 and 0B, always in that order. Each row is paired with
 * the first raw response that contains its positive-response hex snippet, such as "4902" for the
 * VIN request "0902".
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c;

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue;
import com.dradavia.coodiag.core.obd.ObdVehicleInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.KeyUtils;
import unnamed.StringContainsUtils;

public final class M4cMode09Profile {

    public static final M4cMode09Profile INSTANCE = new M4cMode09Profile();

    private M4cMode09Profile() {
    }

    public final List<EcuSpecialValue> buildReportValues(ObdVehicleInfo info) {
        final ObdVehicleInfo vehicleInfo = info;
        ArrayList<EcuSpecialValue> values = new ArrayList<>();
        // List fields are joined with ", " so several calibration IDs or CVNs share one row, and a
        // blank joined result is dropped by addValue.
        addValue(
                values,
                vehicleInfo,
                "support",
                "Supported Mode 09 info types",
                CollectionUtils.joinToString(vehicleInfo.getSupportedInfoTypes(), ", ", null, null, null, 62),
                "4900",
                "OBD 0900"
        );
        // Scalar fields go through the same blank check, so a missing VIN or ECU name simply
        // leaves its row out.
        addValue(values, vehicleInfo, "vin", "Mode 09 VIN", vehicleInfo.getVin(), "4902", "OBD 0902");
        addValue(
                values,
                vehicleInfo,
                "calid",
                "Mode 09 Calibration ID",
                CollectionUtils.joinToString(vehicleInfo.getCalibrationIds(), ", ", null, null, null, 62),
                "4904",
                "OBD 0904"
        );
        addValue(
                values,
                vehicleInfo,
                "cvn",
                "Mode 09 CVN",
                CollectionUtils.joinToString(vehicleInfo.getCvns(), ", ", null, null, null, 62),
                "4906",
                "OBD 0906"
        );
        addValue(values, vehicleInfo, "ecuname", "Mode 09 ECU name", vehicleInfo.getEcuName(), "490A", "OBD 090A");
        // Only the first raw response containing "4908" is kept, and any later matches are
        // ignored; with none found, no PID 08 row is added.
        Iterator<String> iterator$iv = vehicleInfo.getRawResponses().iterator();
        Object element$iv = null;
        while (iterator$iv.hasNext()) {
            Object element$iv2 = iterator$iv.next();
            String it = (String) element$iv2;
            if (StringContainsUtils.contains(it, "4908", true)) {
                element$iv = element$iv2;
                break;
            }
        }
        String pid08Raw = (String) element$iv;
        if (pid08Raw != null) {
            String pid08 = pid08Raw;
            // PID 08 has no decoded value here, so the value field carries a fixed note and the
            // raw response text goes in the hex field.
            values.add(new EcuSpecialValue(
                    "m4c_mode09_0908_raw",
                    "In-use performance tracking raw",
                    "In-use Performance Tracking Rohdaten",
                    "Mode 09 PID 08 raw data saved",
                    null,
                    pid08,
                    "OBD 0908",
                    "M4C Mode 09",
                    false,
                    272,
                    null
            ));
        }
        // Same first-match search as above, this time for the PID 0B response "490B".
        Iterator<String> iterator$iv2 = vehicleInfo.getRawResponses().iterator();
        Object element$iv3 = null;
        while (iterator$iv2.hasNext()) {
            Object element$iv4 = iterator$iv2.next();
            String it2 = (String) element$iv4;
            if (StringContainsUtils.contains(it2, "490B", true)) {
                element$iv3 = element$iv4;
                break;
            }
        }
        String pid0bRaw = (String) element$iv3;
        if (pid0bRaw != null) {
            String pid0b = pid0bRaw;
            values.add(new EcuSpecialValue(
                    "m4c_mode09_090b_raw",
                    "Performance tracking compression raw",
                    "Performance Tracking Compression Rohdaten",
                    "Mode 09 PID 0B raw data saved",
                    null,
                    pid0b,
                    "OBD 090B",
                    "M4C Mode 09",
                    false,
                    272,
                    null
            ));
        }
        return values;
    }

    /**
     * Appends one row whose id is built from the "m4c_mode09_" prefix and the key, unless the
     * value is null or blank, so absent Mode 09 data produces no row rather than an empty one. The
     * same label is passed for both of the first two text fields.
     */
    private static final void addValue(List<EcuSpecialValue> values, ObdVehicleInfo info, String key, String label, String value, String snippet, String pid) {
        if (StringContainsUtils.isNullOrBlank(value)) {
            return;
        }
        String id = KeyUtils.withPrefix("m4c_mode09_", key);
        Iterator<String> iterator$iv = info.getRawResponses().iterator();
        Object element$iv = null;
        while (iterator$iv.hasNext()) {
            Object element$iv2 = iterator$iv.next();
            String it = (String) element$iv2;
            if (StringContainsUtils.contains(it, snippet, true)) {
                element$iv = element$iv2;
                break;
            }
        }
        String rawHex = (String) element$iv;
        // With no matching raw response the row is still added, carrying an empty hex string
        // instead of null.
        if (rawHex == null) {
            rawHex = "";
        }
        values.add(new EcuSpecialValue(
                id,
                label,
                label,
                value,
                null,
                rawHex,
                pid,
                "M4C Mode 09",
                false,
                272,
                null
        ));
    }
}
