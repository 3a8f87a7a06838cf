/*
 * Turns decoded OBD Mode 09 vehicle information into EcuSpecialValue report rows for the ME17 LC8c
 * profile. buildReportValues checks the decoded fields in a fixed order (supported info types,
 * VIN, calibration IDs, CVNs, ECU name). It adds a row only when that field is non-empty, pairing
 * it with the first raw response that carries the matching 49xx reply marker. A last row for info
 * type 08 depends only on the raw responses, since no decoded field for it is read here. The
 * singleton keeps no state between calls, so each call builds its list from scratch.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c;

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue;
import com.dradavia.coodiag.core.obd.ObdVehicleInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.StringContainsUtils;

public final class Me17Lc8cMode09Profile {

    public static final int $stable = 0;

    public static final Me17Lc8cMode09Profile INSTANCE = new Me17Lc8cMode09Profile();

    private Me17Lc8cMode09Profile() {}

    public final List<EcuSpecialValue> buildReportValues(ObdVehicleInfo info) {
        ArrayList<EcuSpecialValue> values = new ArrayList<>();

        // An empty supported-types list skips this row entirely, even if a 4900 response exists
        // among the raw responses.
        if (!info.getSupportedInfoTypes().isEmpty()) {
            // first raw response containing the 49 00 reply, or empty
            String supportedInfoRaw = "";
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4900", true)) {
                    supportedInfoRaw = response;
                    break;
                }
            }
            // List fields are flattened into one display string with a comma-space separator, e.g.
            // ["02", "04"] becomes "02, 04"; English and German labels and the OBD command name
            // travel with the row.
            values.add(new EcuSpecialValue(
                    "me17_lc8c_mode09_supported_info",
                    "Supported Mode 09 info types",
                    "Unterstützte Mode-09 Info-Typen",
                    CollectionUtils.joinToString(info.getSupportedInfoTypes(), ", ", null, null, null, 62),
                    null,
                    supportedInfoRaw,
                    "OBD 0900",
                    "ME17 LC8c Mode 09",
                    false,
                    272,
                    null));
        }

        // A null or blank VIN skips the row; unlike the list fields, the VIN is copied as it is,
        // without joining.
        if (!StringContainsUtils.isNullOrBlank(info.getVin())) {
            String vin = info.getVin();
            // Stays empty when no raw response carries 4902, so the row is still added with the
            // decoded VIN but no raw text.
            String vinRaw = "";
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4902", true)) {
                    vinRaw = response;
                    break;
                }
            }
            values.add(new EcuSpecialValue(
                    "me17_lc8c_mode09_vin",
                    "Mode 09 VIN",
                    "Mode 09 VIN",
                    vin,
                    null,
                    vinRaw,
                    "OBD 0902",
                    "ME17 LC8c Mode 09",
                    false,
                    272,
                    null));
        }

        // Same rule as the supported-types row: the decoded calibration IDs decide whether the row
        // exists, while the 4904 match only fills the raw field.
        if (!info.getCalibrationIds().isEmpty()) {
            String calibrationRaw = "";
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4904", true)) {
                    calibrationRaw = response;
                    break;
                }
            }
            values.add(new EcuSpecialValue(
                    "me17_lc8c_mode09_calid",
                    "Mode 09 Calibration ID",
                    "Mode 09 Calibration ID",
                    CollectionUtils.joinToString(info.getCalibrationIds(), ", ", null, null, null, 62),
                    null,
                    calibrationRaw,
                    "OBD 0904",
                    "ME17 LC8c Mode 09",
                    false,
                    272,
                    null));
        }

        // CVNs follow the same pattern, joined the same way, with the raw text taken from the
        // first response matching 4906.
        if (!info.getCvns().isEmpty()) {
            String cvnRaw = "";
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "4906", true)) {
                    cvnRaw = response;
                    break;
                }
            }
            values.add(new EcuSpecialValue(
                    "me17_lc8c_mode09_cvn",
                    "Mode 09 CVN",
                    "Mode 09 CVN",
                    CollectionUtils.joinToString(info.getCvns(), ", ", null, null, null, 62),
                    null,
                    cvnRaw,
                    "OBD 0906",
                    "ME17 LC8c Mode 09",
                    false,
                    272,
                    null));
        }

        // Checked for null or blank like the VIN and copied unchanged; the raw text comes from the
        // first 490A match.
        if (!StringContainsUtils.isNullOrBlank(info.getEcuName())) {
            String ecuName = info.getEcuName();
            String ecuNameRaw = "";
            for (String response : info.getRawResponses()) {
                if (StringContainsUtils.contains(response, "490A", true)) {
                    ecuNameRaw = response;
                    break;
                }
            }
            values.add(new EcuSpecialValue(
                    "me17_lc8c_mode09_ecu_name",
                    "Mode 09 ECU name",
                    "Mode 09 ECU Name",
                    ecuName,
                    null,
                    ecuNameRaw,
                    "OBD 090A",
                    "ME17 LC8c Mode 09",
                    false,
                    272,
                    null));
        }

        // Unlike the rows above, this row is driven only by the raw responses: perf stays null
        // when no response matches 4908, and then no row is added.
        String perf = null;
        List<String> rawResponses = info.getRawResponses();
        int i = 0;
        int size = rawResponses.size();
        while (true) {
            if (i < size) {
                String response = rawResponses.get(i);
                int index = i + 1;
                // The first matching response wins and the loop stops, so later 4908 responses are
                // ignored.
                if (StringContainsUtils.contains(response, "4908", true)) {
                    perf = response;
                    break;
                }
                i = index;
            } else {
                break;
            }
        }
        if (perf != null) {
            // The value column holds a fixed note, while the whole raw response goes in the raw
            // field because nothing here decodes PID 08.
            values.add(new EcuSpecialValue(
                    "me17_lc8c_mode09_0908_raw",
                    "In-use performance tracking raw",
                    "In-use Performance Tracking Rohdaten",
                    "Mode 09 PID 08 raw data saved",
                    null,
                    perf,
                    "OBD 0908",
                    "ME17 LC8c Mode 09",
                    false,
                    272,
                    null));
        }

        // A new list on each call; it is empty when there are no supported types, VIN, calibration
        // IDs, CVNs, ECU name or 4908 response.
        return values;
    }
}
