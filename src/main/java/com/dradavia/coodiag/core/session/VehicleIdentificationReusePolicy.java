/*
 * Decides whether an ObdVehicleInfo carries enough identity to be reused. The checks run in order:
 * a non-blank VIN is enough on its own, then any non-blank calibration id, then a non-blank ECU
 * name, and finally a raw response that starts like a vehicle-identification reply.
 */
package com.dradavia.coodiag.core.session;

import com.dradavia.coodiag.core.obd.ObdVehicleInfo;

import java.util.List;
import java.util.Locale;

import unnamed.StringContainsUtils;

public final class VehicleIdentificationReusePolicy {

    public static final VehicleIdentificationReusePolicy INSTANCE;
    public static final int $stable = 0;

    private VehicleIdentificationReusePolicy() { }

    static {
        VehicleIdentificationReusePolicy instance = new VehicleIdentificationReusePolicy();
        INSTANCE = instance;
    }

    public final boolean hasReusableIdentity(ObdVehicleInfo identity) {
        if (StringContainsUtils.isBlank(identity.getVin())) {
            List<String> calibrationIds = identity.getCalibrationIds();
            // A list holding only blank ids does not count, and checking moves on to the ECU name.
            if (calibrationIds == null || !calibrationIds.isEmpty()) {
                for (String calibrationId : calibrationIds) {
                    if (!StringContainsUtils.isBlank(calibrationId)) {
                        return true;
                    }
                }
            }

            // A non-blank ECU name skips this block and reaches the final true.
            if (StringContainsUtils.isBlank(identity.getEcuName())) {
                List<String> rawResponses = identity.getRawResponses();
                if (rawResponses == null || !rawResponses.isEmpty()) {
                    for (String response : rawResponses) {
                        // Upper-casing with Locale.US lets lower-case replies such as 490a match
                        // the upper-case prefixes. Example: a blank VIN, ids [""], a blank name
                        // and the reply "49 02 01 ..." give true, while only "41 0C ..." gives
                        // false.
                        String u = response.toUpperCase(Locale.US);
                        // Mode 09 (VIN, calibration ID, ECU name) or UDS F1xx identification responses
                        if (StringContainsUtils.startsWith(u, "49 02", false) || StringContainsUtils.startsWith(u, "4902", false) || StringContainsUtils.startsWith(u, "49 04", false) || StringContainsUtils.startsWith(u, "4904", false) || StringContainsUtils.startsWith(u, "49 0A", false) || StringContainsUtils.startsWith(u, "490A", false) || StringContainsUtils.startsWith(u, "62 F1", false) || StringContainsUtils.startsWith(u, "62F1", false)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }

        return true;
    }
}
