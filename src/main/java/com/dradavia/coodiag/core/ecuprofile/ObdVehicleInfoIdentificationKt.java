/*
 * Converts an ObdVehicleInfo into EcuIdentificationData. VIN, calibration IDs, CVNs, supported
 * info types and raw responses pass straight through, and the ECU name is kept in a list only when
 * it is non-blank. Supported PIDs become a set of upper-case hex strings, and the remaining
 * positions get null or a fixed value.
 */
package com.dradavia.coodiag.core.ecuprofile;

import com.dradavia.coodiag.core.obd.ObdVehicleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.StringContainsUtils;

public final class ObdVehicleInfoIdentificationKt {
  public static final EcuIdentificationData toEcuIdentificationData(
    ObdVehicleInfo $this$toEcuIdentificationData
  ) {
    String vin = $this$toEcuIdentificationData.getVin();
    List<String> calibrationIds = $this$toEcuIdentificationData.getCalibrationIds();
    List<String> cvns = $this$toEcuIdentificationData.getCvns();

    // Keep only a non-blank ECU name
    Iterable<String> ecuNameCandidates = ListUtils.listOfNotNull($this$toEcuIdentificationData.getEcuName());
    List<String> ecuNames = new ArrayList<>();
    for (String ecuName : ecuNameCandidates) {
      if (!StringContainsUtils.isBlank(ecuName)) {
        ecuNames.add(ecuName);
      }
    }

    List<String> supportedInfoTypes = $this$toEcuIdentificationData.getSupportedInfoTypes();

    // Supported PIDs as two-digit hex strings
    Iterable<Integer> supportedPids = (Iterable<Integer>) $this$toEcuIdentificationData.getSupportedPids();
    List<String> supportedPidHex = new ArrayList<>(IterableSizeUtils.collectionSizeOrDefault(supportedPids));
    for (Integer pid : supportedPids) {
      // Width 2 is a minimum: PID 12 gives "0C", 255 gives "FF" and 256 gives "100". A null
      // element throws NullPointerException when unboxed.
      supportedPidHex.add(String.format("%02X", Arrays.copyOf(new Object[]{Integer.valueOf(pid.intValue())}, 1)));
    }
    // Equal strings collapse, so a repeated PID appears once.
    Set<String> supportedPidSet = CollectionUtils.toSet(supportedPidHex);

    List<String> rawResponses = $this$toEcuIdentificationData.getRawResponses();
    // Arguments are positional and must follow EcuIdentificationData's constructor order.
    return new EcuIdentificationData(
      vin,
      null,
      calibrationIds,
      cvns,
      null,
      ecuNames,
      supportedInfoTypes,
      supportedPidSet,
      rawResponses,
      null,
      null,
      1554,
      null
    );
  }
}
