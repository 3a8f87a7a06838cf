package com.dradavia.coodiag.core.ecuprofile.profiles.vespagts125;

import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import kotlin.text.Regex;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.StringReplaceUtils;
import unnamed.StringContainsUtils;

public final class VespaGts125Definitions {

    public static final VespaGts125Definitions INSTANCE = new VespaGts125Definitions();

    public static final String profileId = "VESPA_GTS_125_BOSCH_EMS";
    public static final String familyName = "VESPA GTS 125";

    private static final List<String> strongMarkers = ListUtils.listOf(new String[]{
            "ZAPMD34",
            "GP05",
            "00000000GP05V211",
            "1B0F10B9",
            "ECM-EngineControl",
            "BE3EB013",
            "8005A001",
            "C80C0000"
    });

    private static final Regex gpCalibrationPattern =
            new Regex("GP[0-9A-Z]{2}[A-Z0-9]*");

    private static final List<String> supportedLivePidCommands = ListUtils.listOf(new String[]{
            "0101",
            "0103",
            "0104",
            "0105",
            "0106",
            "0107",
            "010B",
            "010C",
            "010D",
            "010E",
            "010F",
            "0111",
            "0113",
            "0114",
            "011C",
            "011F",
            "0121",
            "012E",
            "0130",
            "0131",
            "0133",
            "0141",
            "0142",
            "0145",
            "014D",
            "014E"
    });

    private static final List<LiveDataPid> liveDataDefinitions;

    static {
        // PIDs of the supported commands, without the Mode 01 prefix
        final List<String> commandPids = new ArrayList<>(IterableSizeUtils.collectionSize(supportedLivePidCommands));
        for (String command : supportedLivePidCommands) {
            commandPids.add(StringContainsUtils.removePrefix(command, "01").toUpperCase(Locale.ROOT));
        }
        final Set<String> supportedPids = CollectionUtils.toSet(commandPids);

        final List<LiveDataPid> matching = new ArrayList<>();
        for (LiveDataPid pid : GenericLiveDataPidDatabase.INSTANCE.getPids()) {
            final String normalized = pid.getPid().toUpperCase(Locale.ROOT);
            if (supportedPids.contains(normalized)) {
                matching.add(pid);
            }
        }

        final Comparator<LiveDataPid> byCommandOrder = (first, second) -> ComparisonUtils.compareValues(
                supportedLivePidCommands.indexOf("01".concat(first.getPid().toUpperCase(Locale.ROOT))),
                supportedLivePidCommands.indexOf("01".concat(second.getPid().toUpperCase(Locale.ROOT))));
        liveDataDefinitions = CollectionUtils.sortedWith(matching, byCommandOrder);
    }

    private VespaGts125Definitions() {
    }

    public final String normalizeSearchText(String text) {
        return StringReplaceUtils.replace(
                StringReplaceUtils.replace(text.toUpperCase(Locale.ROOT), " ", "", false), "\u0000", "", false);
    }

    public final boolean hasVespaGts125Mode09Matrix(final EcuIdentificationData identification) {
        return identification.getSupportedInfoTypes().contains("02")
                && identification.getSupportedInfoTypes().contains("04")
                && identification.getSupportedInfoTypes().contains("06")
                && identification.getSupportedInfoTypes().contains("08")
                && identification.getSupportedInfoTypes().contains("0A");
    }

    public final boolean hasVespaGts125PidFingerprint(String normalizedUpload) {
        return StringContainsUtils.contains(normalizedUpload, "BE3EB013", false)
                && StringContainsUtils.contains(normalizedUpload, "8005A001", false)
                && StringContainsUtils.contains(normalizedUpload, "C80C0000", false);
    }

    public final boolean hasPartialVespaGts125PidEvidence(String normalizedUpload) {
        return StringContainsUtils.contains(normalizedUpload, "BE3EB013", false)
                || StringContainsUtils.contains(normalizedUpload, "8005A001", false)
                || StringContainsUtils.contains(normalizedUpload, "C80C0000", false);
    }

    public final boolean hasGts125VinPattern(String vin, String normalizedUpload) {
        final String vinNormalized = StringContainsUtils.trim(vin).toString().toUpperCase(Locale.ROOT);
        return StringReplaceUtils.startsWith(vinNormalized, false, "ZAPMD34") || StringContainsUtils.contains(normalizedUpload, "ZAPMD34", false);
    }

    public final boolean hasGpCalibrationFamily(String normalizedUpload) {
        return gpCalibrationPattern.toPattern().matcher(normalizedUpload).find();
    }

    public final boolean hasGp05Marker(String normalizedUpload) {
        return StringContainsUtils.contains(normalizedUpload, "GP05", false) || StringContainsUtils.contains(normalizedUpload, "00000000GP05V211", false);
    }

    public final boolean hasEcmEngineControl(String normalizedUpload) {
        return StringContainsUtils.contains(normalizedUpload, "ECM-ENGINECONTROL", false) || StringContainsUtils.contains(normalizedUpload, "ECMENGINECONTROL", false);
    }

    public final List<String> getStrongMarkers() {
        return strongMarkers;
    }

    public final List<String> getSupportedLivePidCommands() {
        return supportedLivePidCommands;
    }

    public final List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }
}
