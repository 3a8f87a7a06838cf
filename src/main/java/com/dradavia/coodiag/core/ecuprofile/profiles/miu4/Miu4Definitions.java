package com.dradavia.coodiag.core.ecuprofile.profiles.miu4;

import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.CommandFormatter;
import unnamed.ListUtils;
import kotlin.text.Regex;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class Miu4Definitions {

    public static final Miu4Definitions INSTANCE = new Miu4Definitions();

    private static final Regex miu4CalibrationPattern = new Regex("5835M[A-Z0-9]{3}");

    private static final List<String> strongMarkers = ListUtils.listOf(new String[]{"ZAP", "VESPA", "PIAGGIO", "MIU", "MIU4", "MIU X0000", "MAGNETI MARELLI", "MARELLI", "5835M", "CM341002", "3CM341002", "32M4G1HW519", "H10", "ITV0016082", "MICRO.XC27X5_72"});

    private static final List<String> prioritizedLivePidCommands = ListUtils.listOf(new String[]{"0101", "0103", "0104", "0105", "010B", "010C", "010D", "010E", "010F", "0110", "0111", "0113", "0114", "011C", "011F", "0121", "0124", "0133", "0142", "0144", "0145", "0149", "014A", "014C", "015C"});

    private static final List<LiveDataPid> liveDataDefinitions;

    private static final List<String> standardIdentificationDids;

    private static final List<String> miu4ManufacturerDids;

    private static final List<String> safeReadOnlyDids;

    private static final List<String> udsDtcReadRequests;


    public static final int $stable;

    private Miu4Definitions() {}

    static {
        // keep only the generic PIDs whose mode+pid command is prioritized for MIU4
        Iterable pids = GenericLiveDataPidDatabase.INSTANCE.getPids();
        Collection filtered = new ArrayList();
        Iterator it = pids.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            LiveDataPid pid = (LiveDataPid) element;
            String command = CommandFormatter.formatCommand(pid.getMode(), pid.getPid()).toUpperCase(Locale.ROOT);

            if (prioritizedLivePidCommands.contains(command)) {
                filtered.add(element);
            }
        }
        liveDataDefinitions = (List) filtered;

        standardIdentificationDids = ListUtils.listOf(new String[]{"1091", "1092", "1094", "02 2A", "F188", "F18A", "F190", "F191", "F192", "F194", "F195"});

        miu4ManufacturerDids = ListUtils.listOf(new String[]{"1080", "1093", "1100", "1101"});

        safeReadOnlyDids = CollectionUtils.plus(standardIdentificationDids, miu4ManufacturerDids);

        udsDtcReadRequests = ListUtils.listOf(new String[]{"1902FF", "19020C"});

        $stable = 8;
    }

    public final List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    public final List<String> getMiu4ManufacturerDids() {
        return miu4ManufacturerDids;
    }

    public final List<String> getPrioritizedLivePidCommands() {
        return prioritizedLivePidCommands;
    }

    public final List<String> getSafeReadOnlyDids() {
        return safeReadOnlyDids;
    }

    public final List<String> getStandardIdentificationDids() {
        return standardIdentificationDids;
    }

    public final List<String> getStrongMarkers() {
        return strongMarkers;
    }

    public final List<String> getUdsDtcReadRequests() {
        return udsDtcReadRequests;
    }

    public final String normalizeSearchText(String text) {
        return StringReplaceUtils.replace(StringReplaceUtils.replace(text.toUpperCase(Locale.ROOT), " ", "", false), "\u0000", "", false);
    }

    public final boolean hasMiu4CalibrationFamily(String normalizedText) {
        return miu4CalibrationPattern.toPattern().matcher(normalizedText).find();
    }

    public final boolean hasMiu4DeepIdentityMarker(String normalizedText) {
        return StringContainsUtils.contains(normalizedText, "CM341002", false) || StringContainsUtils.contains(normalizedText, "3CM341002", false) || StringContainsUtils.contains(normalizedText, "32M4G1HW519", false) || StringContainsUtils.contains(normalizedText, "MIUX0000", false) || StringContainsUtils.contains(normalizedText, "MIU4", false)  || StringContainsUtils.contains(normalizedText, "MIUG4", false) || StringContainsUtils.contains(normalizedText, "ITV0016082", false) || StringContainsUtils.contains(normalizedText, "MICRO.XC27X5_72", false);
    }

    public final boolean hasMiu4Mode01PidFingerprint(String normalizedText) {
        return StringContainsUtils.contains(normalizedText, "B83EF811", false) && StringContainsUtils.contains(normalizedText, "80042001", false) && StringContainsUtils.contains(normalizedText, "40080000", false);
    }

    public final boolean hasMiu4Mode09Matrix(EcuIdentificationData identification) {
        List<String> supportedInfoTypes = identification.getSupportedInfoTypes();
        return supportedInfoTypes.contains("02") && supportedInfoTypes.contains("04") && supportedInfoTypes.contains("06") && supportedInfoTypes.contains("08");
    }

    public final boolean hasConfirmedQuickMiu4Fingerprint(EcuIdentificationData identification, String normalizedText) {
        boolean hasZapWmi = ListUtils.equalsValue(identification.getVinWmi(), "ZAP");
        boolean hasMiu4Mode09Matrix = hasMiu4Mode09Matrix(identification);
        boolean hasMiu4CalibrationFamily = hasMiu4CalibrationFamily(normalizedText);
        boolean hasMiu4Mode01PidFingerprint = hasMiu4Mode01PidFingerprint(normalizedText);
        return hasZapWmi && hasMiu4Mode09Matrix && (hasMiu4CalibrationFamily || hasMiu4Mode01PidFingerprint);
    }

}
