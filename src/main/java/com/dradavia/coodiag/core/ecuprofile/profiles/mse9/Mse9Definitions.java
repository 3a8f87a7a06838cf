/*
 * Gathers the static reference data for the MSE9 profile: identification marker strings and
 * identification DIDs to read, split into primary, optional and a subset named unsupported on the
 * current CFMOTO 1000. It also holds UDS DTC count and read requests, live-data commands and
 * definitions taken from Mse9LiveDataProfile, and one-line CAN signal summaries derived from
 * Mse9CanSignals. The rest are two service routines and labels of services blocked from automatic
 * use. Everything is computed once during class initialisation, in textual order, and the getters
 * return those same objects. Mse9FamilyProfile takes its live-data definitions from here.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse9;

import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.EmptyLists;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.SetUtils;

public final class Mse9Definitions {
    /**
     * Created before any list below is assigned, so the constructor must not read them.
     */
    public static final Mse9Definitions INSTANCE = new Mse9Definitions();

    /**
     * Plain substrings in no ranking. Mse9FamilyProfile.match scores against its own inline marker
     * lists and weights, so editing this list does not change that scoring.
     */
    private static final List<String> strongMarkers = ListUtils.listOf(new String[]{
            "MSE9",
            "MSE9.0",
            "CF3675",
            "8811CF3675",
            "F05H0001M4",
            "F01R00D2WF",
            "WC0211B421",
            "WC0211B40HT0",
            "675SR",
            "8811CF3700016GUH",
            "F01RB0D2WB",
            "WC0211B896",
            "WC0211B897",
            "E767DDAD",
            "EU5+",
            "UAES",
            "CFMOTO209506WX0",
            "209506WX0",
            "LCEPEZL69",
            "9A014414",
            "D5768CB4",
            "F01RB0H497",
            "F01R00D2NS",
            "WC0101ACA1",
            "6WXV-001000-2200",
            "HW.0.00.01",
            "SW.0.00.02",
            "SW.0.00.04",
            "ECM",
            "MSE9.0",
            "292MX",
            "L3E-A3",
            "ECM-EngineControl",
            "CFMOTO",
            "1000MT",
            "1000MTX"
    });

    /**
     * Taken from Mse9LiveDataProfile while this class initialises, as is liveDataDefinitions
     * below, so changes to live data belong in that profile.
     */
    private static final List<String> supportedLivePids = Mse9LiveDataProfile.INSTANCE.getPrioritizedCommands();

    private static final List<LiveDataPid> liveDataDefinitions = Mse9LiveDataProfile.INSTANCE.liveDataDefinitions();

    /**
     * Thirteen DIDs given as bare four-digit hex identifiers with no service prefix. The DTC
     * requests further down, by contrast, carry full request bytes.
     */
    private static final List<String> primaryIdentificationDids = ListUtils.listOf(new String[]{
            "F190", // VIN
            "F195",
            "F193",
            "F192",
            "F194",
            "F188",
            "F18A", // System supplier identifier
            "F187",
            "F196", // Exhaust regulation/type
            "F197",
            "F0F0",
            "F1F1",
            "F1F2"
    });

    /**
     * Fourteen DIDs, none repeated from the primary list. Five of them also appear in the
     * unsupported set below.
     */
    private static final List<String> optionalIdentificationDids = ListUtils.listOf(new String[]{
            "F089",
            "F181",
            "F18C",
            "F15B",
            "F191",
            "F189",
            "F199",
            "F19F",
            "F110",
            "F111",
            "F180",
            "F18B",
            "F198",
            "F1F7"
    });

    /**
     * Every member also appears in optionalIdentificationDids and none in the primary list, so it
     * narrows the optional reads only.
     */
    private static final Set<String> unsupportedOnCurrentCfmoto1000Dids = SetUtils.setOf(new String[]{
            "F191",
            "F19F",
            "F189",
            "F199",
            "F1F7"
    });

    /**
     * Assigned only by the static block below, one summary string per drive-mode signal
     * definition.
     */
    private static final List<String> experimentalCanSignals;

    static {
        List<Mse9CanSignalDefinition> cfmoto1000DriveModeSignals = Mse9CanSignals.INSTANCE.getCfmoto1000DriveModeSignals();
        // The capacity only affects allocation. Content and order come from the loop.
        ArrayList<String> experimentalCanSignalsTmp = new ArrayList<>(IterableSizeUtils.collectionSizeOrDefault(cfmoto1000DriveModeSignals));
        for (Mse9CanSignalDefinition definition : cfmoto1000DriveModeSignals) {
            // For a definition with CAN ID 0x21B, byte index 3 and no mask, this gives "0x21B
            // byte3 = ", then the English name and the confidence in parentheses. There is no
            // space between "byte" and the index.
            StringBuilder builder = new StringBuilder();
            builder.append(definition.getCanId());
            Integer byteIndex = definition.getByteIndex();
            if (byteIndex != null) {
                builder.append(" byte" + byteIndex);
            }
            String bitMask = definition.getBitMask();
            if (bitMask != null) {
                builder.append(" mask " + bitMask);
            }
            builder.append(" = " + definition.getNameEn() + " (" + definition.getConfidence() + ")");
            experimentalCanSignalsTmp.add(builder.toString());
        }
        // Assigned once after the loop, so the final field never points at a partly filled list. A
        // definition with neither byte index nor mask yields "<id> = <name> (<confidence>)".
        experimentalCanSignals = experimentalCanSignalsTmp;
    }

    /**
     * Passed through from Mse9CanSignals unchanged. It is declared after the static block, so it
     * is assigned after experimentalCanSignals.
     */
    private static final List<Mse9DriveModeCandidateValue> driveModeValueCandidates =
            Mse9CanSignals.INSTANCE.getCfmoto1000DriveModeValueCandidates();

    /**
     * Always empty, so iterating it for this profile sends no mode 06 requests.
     */
    private static final List<String> mode06MonitorRequests = EmptyLists.EMPTY;

    /**
     * A single full request as hex bytes: service 19, then sub-function, then status mask.
     */
    private static final List<String> udsDtcCountRequests = ListUtils.singletonList(
            "1901FF" // reportNumberOfDTCByStatusMask
    );

    /**
     * Two requests, the narrower status mask first.
     */
    private static final List<String> udsDtcReadRequests = ListUtils.listOf(new String[]{
            "190209", // reportDTCByStatusMask: testFailed | confirmed
            "1902FF"  // reportDTCByStatusMask: all statuses
    });

    /**
     * Two routines, each pairing a request string (3101FF02, 2EF20001) with the read requests
     * listed after it, plus three boolean flags defined by EcuServiceFunctionDefinition.
     * Mse9FamilyProfile keeps its own empty serviceFunctions list and does not take these, so they
     * reach callers only through getServiceFunctions here.
     */
    private static final List<EcuServiceFunctionDefinition> serviceFunctions = ListUtils.listOf(new EcuServiceFunctionDefinition[]{
            new EcuServiceFunctionDefinition(
                    "mse9_cfmoto1000_gear_self_learning",
                    "Gear self learning",
                    "Gang-Selbstlernfunktion",
                    "3101FF02",
                    "220230 / 220231",
                    true,
                    false,
                    true,
                    "Confirmed CFMOTO 1000 MSE9.0 service routine from the original diagnosis log. Opens UDS extended session 10 03, requests SecurityAccess 27 01 / 27 02, starts RoutineControl 31 01 FF 02, then reads result DIDs 02 30 and 02 31. Available only for the confirmed CFMOTO 1000 MSE9.0 variant via QDT USB and, when the transport is stable, QDT BT/BLE.",
                    "Bestätigte CFMOTO-1000-MSE9.0-Service-Routine aus dem Originaldiagnose-Log. Öffnet UDS Extended Session 10 03, fordert SecurityAccess 27 01 / 27 02 an, startet RoutineControl 31 01 FF 02 und liest danach Ergebnis-DIDs 02 30 und 02 31. Nur für die bestätigte CFMOTO-1000-MSE9.0-Variante über QDT USB und bei stabiler Verbindung auch über QDT BT/BLE verfügbar."
            ),
            new EcuServiceFunctionDefinition(
                    "mse9_cfmoto1000_service_reset_display",
                    "Service reset",
                    "Service zurücksetzen",
                    "2EF20001",
                    "22F195 / 22F187 / 22F18A",
                    true,
                    false,
                    true,
                    "Confirmed CFMOTO 1000 MSE9.0 maintenance/service reminder reset from the original diagnosis log. Targets the display/connectivity module on CAN 0x714/0x794, opens UDS extended session 10 03, performs SecurityAccess 27 01 / 27 02, then writes DID F200 = 01. Available only for the confirmed CFMOTO 1000 MSE9.0 variant via QDT USB and, when the transport can address 0x714/0x794, QDT BT/BLE.",
                    "Bestätigter CFMOTO-1000-MSE9.0-Wartungs-/Serviceanzeigen-Reset aus dem Originaldiagnose-Log. Ziel ist das Display-/Connectivity-Modul auf CAN 0x714/0x794. Öffnet UDS Extended Session 10 03, führt SecurityAccess 27 01 / 27 02 aus und schreibt danach DID F200 = 01. Nur für die bestätigte CFMOTO-1000-MSE9.0-Variante über QDT USB und bei 0x714/0x794-fähigem Transport auch über QDT BT/BLE verfügbar."
            )
    });

    /**
     * These are labels, not request bytes. Ten start with a UDS service ID followed by its name,
     * and the last four are bare words, so any check against this list must match these exact
     * texts.
     */
    private static final List<String> blockedAutomaticServices = ListUtils.listOf(new String[]{
            "11 ECUReset automatic",
            "23 ReadMemoryByAddress",
            "27 SecurityAccess",
            "2E WriteDataByIdentifier",
            "2F InputOutputControl automatic",
            "31 RoutineControl automatic",
            "34 RequestDownload",
            "36 TransferData",
            "37 RequestTransferExit",
            "85 ControlDTCSetting",
            "Flash",
            "Write",
            "Coding",
            "ECU readout"
    });

    public static final int $stable = 8;

    private Mse9Definitions() {
    }

    /**
     * Each getter returns the same field object on every call; none builds a new list.
     */
    public final List<String> getBlockedAutomaticServices() {
        return blockedAutomaticServices;
    }

    public final List<Mse9DriveModeCandidateValue> getDriveModeValueCandidates() {
        return driveModeValueCandidates;
    }

    public final List<String> getExperimentalCanSignals() {
        return experimentalCanSignals;
    }

    public final List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    public final List<String> getMode06MonitorRequests() {
        return mode06MonitorRequests;
    }

    public final List<String> getOptionalIdentificationDids() {
        return optionalIdentificationDids;
    }

    public final List<String> getPrimaryIdentificationDids() {
        return primaryIdentificationDids;
    }

    public final List<EcuServiceFunctionDefinition> getServiceFunctions() {
        return serviceFunctions;
    }

    public final List<String> getStrongMarkers() {
        return strongMarkers;
    }

    public final List<String> getSupportedLivePids() {
        return supportedLivePids;
    }

    public final List<String> getUdsDtcCountRequests() {
        return udsDtcCountRequests;
    }

    public final List<String> getUdsDtcReadRequests() {
        return udsDtcReadRequests;
    }

    public final Set<String> getUnsupportedOnCurrentCfmoto1000Dids() {
        return unsupportedOnCurrentCfmoto1000Dids;
    }
}
