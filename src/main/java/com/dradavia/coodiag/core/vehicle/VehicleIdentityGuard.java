/*
 * Cross-checks the ECU name reported over OBD Mode 09 and the local ECU-profile match against
 * manufacturer lookup data. It flags cases where an M4C ECU-name hint or an M4C profile is
 * contradicted by the manufacturer's model. assess builds a VehicleIdentityAssessment with status
 * CONFLICT, UNVERIFIED or CONSISTENT and a reason. applyManufacturerProfileVeto calls assess and,
 * when the profile-conflict flag is set, swaps the match for a generic OBD result. Manufacturer
 * data counts only when it succeeded, is reportable and carries the same VIN as the OBD read.
 */
package com.dradavia.coodiag.core.vehicle;

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.manufacturer.ManufacturerLookupStatus;
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData;
import com.dradavia.coodiag.core.obd.ObdVehicleInfo;

import java.util.List;
import java.util.Locale;

import unnamed.StringReplaceUtils;
import unnamed.CollectionUtils;
import unnamed.ListUtils;
import unnamed.StringFormatUtils;
import unnamed.StringContainsUtils;

public final class VehicleIdentityGuard {
    public static final int $stable;
    public static final VehicleIdentityGuard INSTANCE = new VehicleIdentityGuard();
    /**
     * Road-model name fragments; a manufacturer model containing any of them is treated as
     * contradicting an M4C ECU. The "RC " entry needs a space after RC.
     */
    private static final List<String> roadModelTokensThatContradictM4c = ListUtils.listOf(new String[]{"DUKE", "ADVENTURE", "NORDEN", "SUPERMOTO", "SMC", "SMT", "ENDURO R", "RC "});

    private VehicleIdentityGuard() {
    }

    static {
        $stable = 8;
    }

    /**
     * True for the full combined tag, or for M4C together with either supplier word. assess passes
     * the name already lowercased.
     */
    private final boolean hasRawM4cHint(String rawEcuName) {
        return StringContainsUtils.contains(rawEcuName, "EMS_VITESCO_M4C", false) || StringContainsUtils.contains(rawEcuName, "M4C", false) && (StringContainsUtils.contains(rawEcuName, "VITESCO", false) || StringContainsUtils.contains(rawEcuName, "CONTINENTAL", false));
    }

    /**
     * Blank or whitespace-only names never contradict. Otherwise the lowercased model is tested
     * against each token in list order, stopping at the first hit.
     */
    public final boolean clearlyContradictsM4c(String modelName) {
        String model = StringContainsUtils.trim(modelName).toString();
        String lower = StringFormatUtils.lowercase(Locale.US, model, Locale.US);
        if (StringContainsUtils.isBlank(lower)) {
            return false;
        }
        for (String token : roadModelTokensThatContradictM4c) {
            if (StringContainsUtils.contains(lower, token, false)) {
                return true;
            }
        }
        return false;
    }

    public final VehicleIdentityAssessment assess(ObdVehicleInfo obdInfo, EcuProfileMatchResult localMatch, ManufacturerVehicleData manufacturerData) {
        String ecuName = obdInfo != null ? obdInfo.getEcuName() : null;
        String rawEcuName = StringContainsUtils.trim(ecuName == null ? "" : ecuName).toString();
        boolean rawM4c = hasRawM4cHint(StringFormatUtils.lowercase(Locale.US, rawEcuName, Locale.US));
        String obdVin = obdInfo != null ? obdInfo.getVin() : null;
        // Manufacturer data is dropped unless its status is SUCCESS, it is reportable and its VIN
        // equals the OBD VIN ignoring case. A missing OBD VIN is compared as empty.
        ManufacturerVehicleData successfulManufacturer = (manufacturerData == null || manufacturerData.getStatus() != ManufacturerLookupStatus.SUCCESS || !manufacturerData.getReportable() || !StringReplaceUtils.equalsIgnoreCase(manufacturerData.getVin(), obdVin == null ? "" : obdVin)) ? null : manufacturerData;
        String modelName = successfulManufacturer != null ? successfulManufacturer.getModelName() : null;
        if (modelName == null) {
            modelName = "";
        }
        Integer modelYear = successfulManufacturer != null ? successfulManufacturer.getModelYear() : null;
        boolean explicitConflict = rawM4c && !StringContainsUtils.isBlank(modelName) && clearlyContradictsM4c(modelName);
        // The null check on the left short-circuits, so a null localMatch never reaches
        // getMatched. The M4C profile only vouches for the hint when it matched with a confidence
        // of at least 80.
        boolean profileSuggestsM4c = (localMatch != null ? localMatch.getFamilyId() : null) == EcuFamilyId.M4C && localMatch.getMatched() && localMatch.getConfidence() >= 80;
        // Unlike explicitConflict, this needs no raw hint: an M4C profile contradicted by the
        // model is a conflict on its own. Only this case sets the veto flag that is passed last
        // below.
        boolean profileConflict = (localMatch != null ? localMatch.getFamilyId() : null) == EcuFamilyId.M4C && !StringContainsUtils.isBlank(modelName) && clearlyContradictsM4c(modelName);
        VehicleIdentityStatus status;
        if (explicitConflict || profileConflict) {
            status = VehicleIdentityStatus.CONFLICT;
            StringBuilder reason = new StringBuilder().append("KTM manufacturer data identifies ").append(modelName);
            // When a model year is known, it follows "MY" right after the model name in the
            // reason.
            if (modelYear != null) {
                reason.append(" MY").append(modelYear.intValue());
            }
            reason.append("; the raw Mode-09 ECU-name value is inconsistent and was excluded from ECU-family selection.");
            // A conflict passes false as the third argument, so the raw ECU name is not used; the
            // UNVERIFIED case passes the same false.
            return new VehicleIdentityAssessment(status, rawEcuName, false, modelName, modelYear, reason.toString(), profileConflict);
        }
        if (rawM4c && !profileSuggestsM4c) {
            status = VehicleIdentityStatus.UNVERIFIED;
            return new VehicleIdentityAssessment(status, rawEcuName, false, modelName, modelYear, "Raw Mode-09 ECU-name value is not supported by the selected ECU profile or confirmed software identity.", false);
        }
        // Consistent results pass true as the third argument whenever a non-blank raw ECU name was
        // read.
        return new VehicleIdentityAssessment(VehicleIdentityStatus.CONSISTENT, rawEcuName, !StringContainsUtils.isBlank(rawEcuName), modelName, modelYear, "", false);
    }

    public final EcuProfileMatchResult applyManufacturerProfileVeto(EcuProfileMatchResult profileMatch, ObdVehicleInfo obdInfo, ManufacturerVehicleData manufacturerData) {
        // profileMatch is passed as localMatch, so the veto follows the same M4C family test as
        // assess.
        VehicleIdentityAssessment assessment = assess(obdInfo, profileMatch, manufacturerData);
        boolean vetoRequired = assessment.getM4cProfileVetoRequired();
        if (!vetoRequired) {
            return profileMatch;
        }
        String message = StringFormatUtils.concat("Manufacturer identity veto: ", assessment.getReason());
        // The replacement keeps only the manual-selection flag and the earlier reasons, appends
        // the veto message, and sets confidence to 0 and matched to false.
        return new EcuProfileMatchResult(EcuFamilyId.GENERIC_OBD, EcuVariantId.GENERIC, EcuFamilyId.GENERIC_OBD.getDisplayName(), EcuVariantId.GENERIC.getDisplayName(), 0, false, profileMatch.getManuallySelected(), CollectionUtils.toList(CollectionUtils.toMutableList(CollectionUtils.plus(profileMatch.getReasons(), message))));
    }
}
