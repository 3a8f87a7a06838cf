/*
 * Identifies the KTM-group M3C engine ECU family from diagnostic identification data and supplies
 * the family's fixed catalogue: display name, variant list, service functions, sixteen bilingual
 * DTC definitions and the generic live-data PIDs. The catalogue is built once in a static
 * initializer and handed out by plain getters. In match(), points are added for markers found in
 * the search text, calibration IDs, CVNs, ECU names, VIN and PID support masks, with a reason
 * recorded for each hit, and complete fingerprints lift the score to fixed floors. M3C is reported
 * only when the score reaches 55 and direct identity evidence was seen; otherwise the result is
 * generic OBD with zero confidence.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition;
import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.StringContainsUtils;
import unnamed.CollectionUtils;
import unnamed.ListUtils;
import unnamed.StringReplaceUtils;
import unnamed.RegexUtils;
import unnamed.StringCaseUtils;

/**
 * Holds no state beyond the static catalogue, so the single INSTANCE can be shared; the private
 * constructor stops outside code from creating another.
 */
public final class M3cFamilyProfile implements EcuFamilyProfile {
    public static final M3cFamilyProfile INSTANCE = new M3cFamilyProfile();

    /**
     * These fields are assigned only in the static block below. The getters return the stored
     * references, so every caller gets the same list objects.
     */
    private static final String displayName;
    private static final List<DtcDefinition> dtcDefinitions;
    private static final EcuFamilyId familyId;
    private static final List<LiveDataPid> liveDataDefinitions;
    private static final List<EcuServiceFunctionDefinition> serviceFunctions;
    private static final List<EcuVariantId> supportedVariants;
    /**
     * Always false for this family.
     */
    private static final boolean usbReadWriteSupported;

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<DtcDefinition> getDtcDefinitions() {
        return dtcDefinitions;
    }

    @Override
    public EcuFamilyId getFamilyId() {
        return familyId;
    }

    @Override
    public List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    @Override
    public List<EcuServiceFunctionDefinition> getServiceFunctions() {
        return serviceFunctions;
    }

    @Override
    public List<EcuVariantId> getSupportedVariants() {
        return supportedVariants;
    }

    @Override
    public boolean getUsbReadWriteSupported() {
        return usbReadWriteSupported;
    }

    private M3cFamilyProfile() {
    }

    static {
        // None of these assignments reads another of these fields, so their order within the block
        // does not matter.
        usbReadWriteSupported = false;
        EcuVariantId ecuVariantId = EcuVariantId.M3C_UNKNOWN;
        familyId = com.dradavia.coodiag.core.ecuprofile.EcuFamilyId.M3C;
        displayName = "KTM/HQV/GASGAS M3C / Synerject QH2500 family";
        // Combines the KTM/HQV/GASGAS variant list from M3cVariants with M3C_UNKNOWN, so
        // M3C_UNKNOWN is also listed as a supported variant.
        supportedVariants = CollectionUtils.plus(M3cVariants.INSTANCE.getKtmHqvGasGas(), ecuVariantId);
        serviceFunctions = M3cDefinitions.INSTANCE.getServiceFunctions();
        // Each entry pairs a standard P-code with an English and a German description and an
        // English and a German M3C group note. Every entry passes the same numeric value in the
        // same position, and the remaining slots are null.
        dtcDefinitions = ListUtils.listOf(new DtcDefinition[]{
                new DtcDefinition("P0115", "Coolant temperature sensor circuit", "Kühlmitteltemperatursensor Stromkreis", null, null, null, "M3C group TCO / coolant temperature global fault", "M3C Gruppe TCO / globaler Kühlmitteltemperaturfehler", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0116", "Coolant temperature range/performance", "Kühlmitteltemperatur Bereich/Plausibilität", null, null, null, "M3C group TCO range/performance", "M3C Gruppe TCO Bereich/Plausibilität", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0117", "Coolant temperature sensor low / short to ground", "Kühlmitteltemperatursensor niedrig / Kurzschluss nach Masse", null, null, null, "M3C group TCO low signal / SCG", "M3C Gruppe TCO niedriges Signal / SCG", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0118", "Coolant temperature sensor high / open / short to plus", "Kühlmitteltemperatursensor hoch / offen / Kurzschluss nach Plus", null, null, null, "M3C group TCO high signal / open / SCP", "M3C Gruppe TCO hohes Signal / offen / SCP", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0119", "Coolant temperature intermittent", "Kühlmitteltemperatur sporadisch", null, null, null, "M3C group TCO intermittent", "M3C Gruppe TCO sporadisch", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0123", "Throttle position sensor high", "Drosselklappensensor Signal hoch", null, null, null, "M3C group TPS signal high", "M3C Gruppe TPS Signal hoch", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0232", "Fuel pump secondary circuit high", "Kraftstoffpumpe Sekundärkreis Signal hoch", null, null, null, "M3C group electric fuel pump", "M3C Gruppe elektrische Kraftstoffpumpe", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0264", "Injector circuit candidate", "Injektor Stromkreis Kandidat", null, null, null, "M3C injector / IV_INJ group candidate", "M3C Injektor / IV_INJ Gruppe Kandidat", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0412", "Secondary air valve short to ground", "Sekundärluftventil Kurzschluss nach Masse", null, null, null, "M3C group SAV short to ground", "M3C Gruppe SAV Kurzschluss nach Masse", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0413", "Secondary air valve open load", "Sekundärluftventil Unterbrechung", null, null, null, "M3C group SAV open load", "M3C Gruppe SAV Unterbrechung", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0414", "Secondary air valve short to plus", "Sekundärluftventil Kurzschluss nach Plus", null, null, null, "M3C group SAV short to plus", "M3C Gruppe SAV Kurzschluss nach Plus", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0443", "Canister purge valve short to plus", "Tankentlüftungsventil Kurzschluss nach Plus", null, null, null, "M3C group canister purge SCP", "M3C Gruppe Tankentlüftung SCP", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0444", "Canister purge valve short to ground", "Tankentlüftungsventil Kurzschluss nach Masse", null, null, null, "M3C group canister purge SCG", "M3C Gruppe Tankentlüftung SCG", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0445", "Canister purge valve open load", "Tankentlüftungsventil Unterbrechung", null, null, null, "M3C group canister purge open load", "M3C Gruppe Tankentlüftung Unterbrechung", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0561", "System voltage candidate", "Systemspannung Kandidat", null, null, null, "M3C group battery / VBK / VBR candidate", "M3C Gruppe Batterie / VBK / VBR Kandidat", null, null, null, null, null, null, null, null, 65336, null),
                new DtcDefinition("P0650", "MIL circuit candidate", "MIL Stromkreis Kandidat", null, null, null, "M3C group MIL candidate", "M3C Gruppe MIL Kandidat", null, null, null, null, null, null, null, null, 65336, null)
        });
        // Live data is not M3C-specific: the family reuses the shared generic PID list.
        liveDataDefinitions = GenericLiveDataPidDatabase.INSTANCE.getPids();
    }

    /**
     * Scores the data additively, then gates the result. Family M3C, a detected variant and a
     * confidence capped at 100 are returned only when the score is at least 55 and direct identity
     * evidence exists. Every other case returns GENERIC_OBD, GENERIC and confidence 0. The reason
     * list is returned in both cases, so a failed match still shows which weak hits it saw.
     */
    @Override
    public EcuProfileMatchResult match(EcuIdentificationData data) {
        int i2;
        String normalizedSearchText = data.getNormalizedSearchText();
        // Strips every character outside A-Z and 0-9, lowercase letters included. compactText
        // therefore keeps all letters only when the normalized search text is already upper case.
        // Comparing compact markers against it lets text such as "KM 517" match the marker KM517.
        Pattern nonAlphanumeric = Pattern.compile("[^A-Z0-9]");
        String compactText = nonAlphanumeric.matcher(normalizedSearchText).replaceAll("");
        // list and arrayList are the same object: reasons are added through list, and the
        // emptiness check at the end reads arrayList.
        ArrayList arrayList = new ArrayList();
        List<String> list = arrayList;
        String vin = data.getVin();
        Locale US = Locale.US;
        String upperVin = StringCaseUtils.toUpperCase(US, vin, US);
        Iterator it = M3cDefinitions.INSTANCE.getStrongMarkers().iterator();
        // Raw points before the fingerprint floors and the cap; the sum can exceed 100.
        int score = 0;
        while (it.hasNext()) {
            String str = (String) it.next();
            // Strong-marker weight is 25 by default. The branches are tested in order, so a marker
            // such as "QH2500" takes 50 from the QH25 prefix check and never reaches the 45
            // branch. 45 applies to exactly "M3C" or a QH2500 mention that does not start with
            // QH25, and 35 applies to A2C or GUAD prefixes.
            int i3 = 25;
            String upperMarker = str.toUpperCase(US);
            // Each marker that appears in the normalized text adds its weight once, however often
            // it occurs.
            if (StringContainsUtils.contains(normalizedSearchText, upperMarker, false)) {
                if (StringReplaceUtils.startsWith(str, false, "QH25") || StringReplaceUtils.startsWith(str, false, "QH23") || StringReplaceUtils.startsWith(str, false, "QH21")) {
                    i3 = 50;
                } else if (StringReplaceUtils.startsWith(str, false, "A2C") || StringReplaceUtils.startsWith(str, false, "GUAD")) {
                    i3 = 35;
                } else if (str.equals("M3C") || StringContainsUtils.contains(str, "QH2500", false)) {
                    i3 = 45;
                }
                score += i3;
                list.add("M3C marker matched: " + str);
            }
        }
        // Every calibration marker found in the text adds a flat 35.
        Iterator it2 = M3cDefinitions.INSTANCE.getCalibrationMarkers().iterator();
        while (it2.hasNext()) {
            String str2 = (String) it2.next();
            String upperMarker2 = str2.toUpperCase(US);
            if (StringContainsUtils.contains(normalizedSearchText, upperMarker2, false)) {
                score += 35;
                list.add("Known M3C calibration marker matched: " + str2);
            }
        }
        Iterator it3 = M3cDefinitions.INSTANCE.getKnownIdentificationMarkers().iterator();
        while (it3.hasNext()) {
            String str3 = (String) it3.next();
            String upperMarker3 = StringCaseUtils.toUpperCase(US, str3, US);
            String compactMarker3 = RegexUtils.replaceAll("[^A-Z0-9]", upperMarker3, "");
            // Markers shorter than four characters are ignored. A marker matches either as written
            // in the normalized text or, when its compact form is also at least four long, inside
            // compactText, so differences in spacing or punctuation still match.
            if (upperMarker3.length() >= 4 && (StringContainsUtils.contains(normalizedSearchText, upperMarker3, false) || (compactMarker3.length() >= 4 && StringContainsUtils.contains(compactText, compactMarker3, false)))) {
                // Weight by compact form: a KM prefix gives 40; a QH, A2C or GUAD prefix gives 35;
                // a VBK prefix gives 30; exactly OPEN gives 15; exactly FFFF4221 gives 30;
                // anything else gives 20. For example, "FF FF 42 21" compacts to FFFF4221 and
                // scores 30.
                if (StringReplaceUtils.startsWith(compactMarker3, false, "KM")) {
                    i2 = 40;
                } else if (StringReplaceUtils.startsWith(compactMarker3, false, "QH") || StringReplaceUtils.startsWith(compactMarker3, false, "A2C") || StringReplaceUtils.startsWith(compactMarker3, false, "GUAD")) {
                    i2 = 35;
                } else if (StringReplaceUtils.startsWith(compactMarker3, false, "VBK")) {
                    i2 = 30;
                } else {
                    i2 = compactMarker3.equals("OPEN") ? 15 : compactMarker3.equals("FFFF4221") ? 30 : 20;
                }
                score += i2;
                list.add("Known M3C software/calibration marker matched: " + str3);
            }
        }
        // A stand scores by how many of its own identification markers appear, using the same
        // length and compact-form rules as above.
        for (M3cKnownSoftwareCalibrationStand m3cKnownSoftwareCalibrationStand : M3cDefinitions.INSTANCE.getKnownSoftwareCalibrationStands()) {
            List<String> identificationMarkers = m3cKnownSoftwareCalibrationStand.getIdentificationMarkers();
            // An empty marker list skips the stand.
            if (identificationMarkers == null || !identificationMarkers.isEmpty()) {
                List<String> list2 = identificationMarkers;
                int i4 = 0;
                for (String str4 : list2) {
                    String upperMarker4 = StringCaseUtils.toUpperCase(US, str4, US);
                    String compactMarker4 = RegexUtils.replaceAll("[^A-Z0-9]", upperMarker4, "");
                    if (upperMarker4.length() >= 4 && (StringContainsUtils.contains(normalizedSearchText, upperMarker4, false) || (compactMarker4.length() >= 4 && StringContainsUtils.contains(compactText, compactMarker4, false)))) {
                        // The i5 < 0 check catches the counter wrapping past Integer.MAX_VALUE;
                        // that branch always ends in a throw rather than counting on with a
                        // negative value.
                        int i5 = i4 + 1;
                        if (i5 < 0) {
                            ListUtils.throwCountOverflow();
                            throw null;
                        }
                        i4 = i5;
                    }
                }
                // Two or more hits add 45 when the stand's confidence text contains "confirmed",
                // otherwise 30. A single hit counts only for a confirmed stand and adds 15. For
                // example, a confirmed stand with two of its three markers present adds 45 and
                // logs "(2 markers)".
                if (i4 >= 2) {
                    score += StringContainsUtils.contains(m3cKnownSoftwareCalibrationStand.getConfidence(), "confirmed", true) ? 45 : 30;
                    list.add("Known M3C software/calibration stand matched: " + m3cKnownSoftwareCalibrationStand.getVariantId() + " (" + i4 + " markers)");
                } else if (i4 == 1 && StringContainsUtils.contains(m3cKnownSoftwareCalibrationStand.getConfidence(), "confirmed", true)) {
                    score += 15;
                    list.add("Known confirmed M3C stand marker matched: " + m3cKnownSoftwareCalibrationStand.getVariantId());
                }
            }
        }
        List<String> calibrationIds = data.getCalibrationIds();
        // Scans calibration IDs in order and stops at the first one holding QH or a
        // KM51/KM55-family code, so at most 25 is added however many IDs match.
        if (calibrationIds == null || !calibrationIds.isEmpty()) {
            Iterator<String> it4 = calibrationIds.iterator();
            while (it4.hasNext()) {
                String upperCalibrationId = StringCaseUtils.toUpperCase(US, it4.next(), US);
                if (StringContainsUtils.contains(upperCalibrationId, "QH", false) || StringContainsUtils.contains(upperCalibrationId, "KM51", false) || StringContainsUtils.contains(upperCalibrationId, "KM55", false) || StringContainsUtils.contains(upperCalibrationId, "KM557", false) || StringContainsUtils.contains(upperCalibrationId, "KM555", false)) {
                    score += 25;
                    list.add("Calibration ID contains QH/KM M3C pattern");
                    break;
                }
            }
        }
        List<String> ecuNames = data.getEcuNames();
        // Same single-award pattern for ECU names: the first name mentioning M3C, QH2500 or
        // SYNERJECT adds 45 and ends the loop.
        if (ecuNames == null || !ecuNames.isEmpty()) {
            Iterator<String> it5 = ecuNames.iterator();
            while (it5.hasNext()) {
                String upperEcuName = StringCaseUtils.toUpperCase(US, it5.next(), US);
                if (StringContainsUtils.contains(upperEcuName, "M3C", false) || StringContainsUtils.contains(upperEcuName, "QH2500", false) || StringContainsUtils.contains(upperEcuName, "SYNERJECT", false)) {
                    score += 45;
                    list.add("ECU name contains M3C/QH2500/Synerject");
                    break;
                }
            }
        }
        // Exact Mode 01 PID 00/20/40 support masks of the two known ECU layouts
        boolean z = (StringContainsUtils.contains(compactText, "4100BE37B013", false) && StringContainsUtils.contains(compactText, "412000002001", false) && StringContainsUtils.contains(compactText, "414010080000", false));
        // z2 is the same all-three test for the second layout. Like z, it later serves as an exact
        // fingerprint.
        boolean z2 = (StringContainsUtils.contains(compactText, "4100BFBFF113", false) && StringContainsUtils.contains(compactText, "412091042001", false) && StringContainsUtils.contains(compactText, "414050080000", false));
        // z3 is true when any one of the six mask strings appears, so a single matching mask is
        // enough for the 25-point PID bonus.
        boolean z3 = z || z2 || StringContainsUtils.contains(compactText, "4100BE37B013", false) || StringContainsUtils.contains(compactText, "4100BFBFF113", false) || StringContainsUtils.contains(compactText, "412000002001", false) || StringContainsUtils.contains(compactText, "412091042001", false) || StringContainsUtils.contains(compactText, "414010080000", false) || StringContainsUtils.contains(compactText, "414050080000", false);
        // z4 searches the uncompacted normalized text, which is why some markers are listed both
        // with and without spaces; " OPEN" needs a leading space.
        boolean z4 = (StringContainsUtils.contains(normalizedSearchText, "4904544F50454E", false) || StringContainsUtils.contains(normalizedSearchText, "4904014F50454E", false) || StringContainsUtils.contains(normalizedSearchText, " OPEN", false) || StringContainsUtils.contains(normalizedSearchText, "FFFF4221", false) || StringContainsUtils.contains(normalizedSearchText, "FF FF 42 21", false) || StringContainsUtils.contains(normalizedSearchText, "VBKGSA", false) || StringContainsUtils.contains(normalizedSearchText, "5A8308091651", false) || StringContainsUtils.contains(normalizedSearchText, "08 09 16 51", false) || StringContainsUtils.contains(normalizedSearchText, "5A86250719", false) || StringContainsUtils.contains(normalizedSearchText, "250719", false) || StringContainsUtils.contains(normalizedSearchText, "5A884B4D3531", false) || StringContainsUtils.contains(normalizedSearchText, "KM51", false));
        if (ListUtils.areEqual(data.getVinWmi(), "VBK")) {
            score += 15;
            list.add("VIN WMI VBK is plausible for KTM group motorcycles");
        }
        if (z3) {
            score += 25;
            list.add("Supported PID pattern is compatible with a KTM M3C candidate");
        }
        if (z4) {
            score += 25;
            list.add("Weak KTM small-bore M3C candidate marker matched: Mode09 OPEN/CVN/VIN/KM51 pattern");
        }
        // Adds 20 when the VIN starts with VBKGSA, when OPEN appears together with the FFFF4221
        // value in either spacing, or when one of the three listed hex strings appears. Its
        // evidence overlaps z4's, so a single hit such as 5A8308091651 earns both 25 and 20.
        if (StringReplaceUtils.startsWith(upperVin, false, "VBKGSA") || ((StringContainsUtils.contains(normalizedSearchText, "OPEN", false) && (StringContainsUtils.contains(normalizedSearchText, "FFFF4221", false) || StringContainsUtils.contains(normalizedSearchText, "FF FF 42 21", false))) || StringContainsUtils.contains(normalizedSearchText, "5A8308091651", false) || StringContainsUtils.contains(normalizedSearchText, "5A86250719", false) || StringContainsUtils.contains(normalizedSearchText, "5A884B4D3531", false))) {
            score += 20;
            list.add("KTM 125/150 EXC M3C real-ECU marker matched: VBKGSA / OPEN / FF FF 42 21 / KM51 / 08091651 / 250719");
        }
        // From here the fingerprint checks only raise confidence, via Math.max or by setting it to
        // 95 when it is lower; they never reduce it.
        int confidence = score;
        List<String> calibrationIds2 = data.getCalibrationIds();
        boolean hasOpenCalibrationId = false;
        // A calibration ID counts as OPEN only when its whole upper-cased compact form equals
        // OPEN: "open" and "O-P-E-N" match, but "OPEN1" does not.
        if (calibrationIds2 == null || !calibrationIds2.isEmpty()) {
            Iterator<String> it6 = calibrationIds2.iterator();
            while (it6.hasNext()) {
                String upperCalibrationId2 = StringCaseUtils.toUpperCase(US, it6.next(), US);
                String compactCalibrationId = Pattern.compile("[^A-Z0-9]").matcher(upperCalibrationId2).replaceAll("");
                if (compactCalibrationId.equals("OPEN")) {
                    hasOpenCalibrationId = true;
                    break;
                }
            }
        }
        List<String> cvns = data.getCvns();
        boolean hasCvn4221 = false;
        // Same exact compact test for CVNs: any CVN equal to FFFF4221 after upper-casing and
        // stripping, such as "ff ff 42 21", sets hasCvn4221.
        if (cvns == null || !cvns.isEmpty()) {
            Iterator<String> it7 = cvns.iterator();
            while (it7.hasNext()) {
                String upperCvn = StringCaseUtils.toUpperCase(US, it7.next(), US);
                String compactCvn = Pattern.compile("[^A-Z0-9]").matcher(upperCvn).replaceAll("");
                if (compactCvn.equals("FFFF4221")) {
                    hasCvn4221 = true;
                    break;
                }
            }
        }
        List<String> cvns2 = data.getCvns();
        boolean hasCvn5437 = false;
        // A separate pass over the same CVN list looks for FFFF5437.
        if (cvns2 == null || !cvns2.isEmpty()) {
            Iterator<String> it8 = cvns2.iterator();
            while (it8.hasNext()) {
                String upperCvn2 = StringCaseUtils.toUpperCase(US, it8.next(), US);
                String compactCvn2 = Pattern.compile("[^A-Z0-9]").matcher(upperCvn2).replaceAll("");
                if (compactCvn2.equals("FFFF5437")) {
                    hasCvn5437 = true;
                    break;
                }
            }
        }
        // z5 is the full legacy fingerprint: a VIN starting with VBKGSA, an OPEN calibration ID
        // and all three first-layout masks. It lifts confidence to at least 96, or to 99 when CVN
        // FFFF5437 is also present, in which case a more specific reason text is used.
        boolean z5 = (StringReplaceUtils.startsWith(upperVin, false, "VBKGSA") && hasOpenCalibrationId && z);
        if (z5) {
            confidence = Math.max(confidence, hasCvn5437 ? 99 : 96);
            String str5 = "Confirmed KTM TPI/M3C legacy fingerprint matched: VBKGSA VIN + CALID OPEN + exact 01 00/20/40 PID masks";
            if (hasCvn5437) {
                str5 = "Confirmed KTM 250 EXC TPI MY2020 M3C fingerprint matched: VBKGSA VIN + CALID OPEN + CVN FF FF 54 37 + exact 01 00/20/40 PID masks";
            }
            list.add(str5);
        }
        // z6 is the second-layout fingerprint and also needs CVN FFFF4221; it lifts confidence to
        // at least 98.
        boolean z6 = (StringReplaceUtils.startsWith(upperVin, false, "VBKGSA") && hasOpenCalibrationId && hasCvn4221 && z2);
        // z7 also accepts VBKGSA plus any one PID mask plus a direct hex or KM51 marker. When z7
        // holds without z6, confidence below 95 becomes exactly 95 and the reason is added. At 95
        // or above neither changes, so no reason is logged.
        boolean z7 = z6 || (StringReplaceUtils.startsWith(upperVin, false, "VBKGSA") && z3 && (StringContainsUtils.contains(normalizedSearchText, "5A8308091651", false) || StringContainsUtils.contains(normalizedSearchText, "08091651", false) || StringContainsUtils.contains(normalizedSearchText, "5A86250719", false) || StringContainsUtils.contains(normalizedSearchText, "250719", false) || StringContainsUtils.contains(normalizedSearchText, "5A884B4D3531", false) || StringContainsUtils.contains(normalizedSearchText, "KM51", false)));
        if (z6) {
            confidence = Math.max(confidence, 98);
            list.add("Confirmed KTM 150 TPI M3C fingerprint matched: VBKGSA VIN + CALID OPEN + CVN FF FF 42 21 + exact 01 00/20/40 PID masks");
        } else if (z7 && confidence < 95) {
            list.add("KTM 150 EXC TPI M3C/QH2500/KM517 confirmed by VBKGSA VIN, PID masks and direct M3C identification markers");
            confidence = 95;
        }
        // Only direct M3C identity evidence or a full fingerprint may confirm the family
        boolean hasDirectIdentity = false;
        // First source of direct identity: an ECU name mentioning M3C, QH2500 or SYNERJECT.
        List<String> ecuNames2 = data.getEcuNames();
        if (ecuNames2 == null || !ecuNames2.isEmpty()) {
            Iterator<String> it9 = ecuNames2.iterator();
            while (it9.hasNext()) {
                String upperEcuName2 = StringCaseUtils.toUpperCase(US, it9.next(), US);
                if (StringContainsUtils.contains(upperEcuName2, "M3C", false) || StringContainsUtils.contains(upperEcuName2, "QH2500", false) || StringContainsUtils.contains(upperEcuName2, "SYNERJECT", false)) {
                    hasDirectIdentity = true;
                    break;
                }
            }
        }
        // Second source, checked only if the first failed: a calibration ID holding a specific
        // QH21/QH23/QH25 or KM517/KM555/KM556/KM557 code. This is narrower than the earlier QH
        // test, so an ID such as one containing only "QH1" scores 25 but does not prove identity.
        if (!hasDirectIdentity) {
            List<String> calibrationIds3 = data.getCalibrationIds();
            if (calibrationIds3 == null || !calibrationIds3.isEmpty()) {
                Iterator<String> it10 = calibrationIds3.iterator();
                while (it10.hasNext()) {
                    String upperCalibrationId3 = StringCaseUtils.toUpperCase(US, it10.next(), US);
                    if (StringContainsUtils.contains(upperCalibrationId3, "QH21", false) || StringContainsUtils.contains(upperCalibrationId3, "QH23", false) || StringContainsUtils.contains(upperCalibrationId3, "QH25", false) || StringContainsUtils.contains(upperCalibrationId3, "KM517", false) || StringContainsUtils.contains(upperCalibrationId3, "KM555", false) || StringContainsUtils.contains(upperCalibrationId3, "KM556", false) || StringContainsUtils.contains(upperCalibrationId3, "KM557", false)) {
                        hasDirectIdentity = true;
                        break;
                    }
                }
            }
        }
        // Third source: any of these fixed IDs appearing in the normalized text.
        if (!hasDirectIdentity) {
            List knownIds = ListUtils.listOf(new String[]{"QH210010", "QH231010", "QH250010", "QH251010", "QH2500", "SYNERJECT", "A2C39349401", "A2C1439610101", "GUAD10146341AA", "KM517EU2025002", "KM555EU", "KM556EU", "KM557EU"});
            if (!knownIds.isEmpty()) {
                Iterator it11 = knownIds.iterator();
                while (it11.hasNext()) {
                    if (StringContainsUtils.contains(normalizedSearchText, (String) it11.next(), false)) {
                        hasDirectIdentity = true;
                        break;
                    }
                }
            }
        }
        // A z5 fingerprint or a z7 match counts as identity even when no listed ID was found.
        if (!hasDirectIdentity && (z7 || z5)) {
            hasDirectIdentity = true;
        }
        // The blocked reason is logged only when the score alone would have passed. For example,
        // WMI VBK (15), one PID mask (25) and a weak " OPEN" marker (25) give 65; if those are the
        // only hits, the result reports confidence 0 but carries this reason.
        if (!hasDirectIdentity && confidence >= 55) {
            list.add("Blocked: only weak/generic KTM, OPEN, VIN or PID evidence was present");
        }
        // The value tested here has not been capped yet, so it may exceed 100.
        boolean z8 = confidence >= 55 && hasDirectIdentity;
        // Variant detection runs only on success and receives an empty string as its second
        // argument.
        EcuVariantId detectVariant = z8 ? M3cVariants.INSTANCE.detectVariant(data.getVin(), "", normalizedSearchText) : EcuVariantId.GENERIC;
        EcuFamilyId ecuFamilyId = z8 ? EcuFamilyId.M3C : EcuFamilyId.GENERIC_OBD;
        String displayName2 = z8 ? getDisplayName() : EcuFamilyId.GENERIC_OBD.getDisplayName();
        String displayName3 = z8 ? detectVariant.getDisplayName() : EcuVariantId.GENERIC.getDisplayName();
        // Scores above 100, such as 45 + 45 + 50 + 35 = 175, are cut to 100; a failed match always
        // returns 0 whatever was scored.
        if (z8) {
            if (confidence > 100) {
                confidence = 100;
            }
        } else {
            confidence = 0;
        }

        // The two boolean arguments are the success flag and a constant false. When no reason was
        // added, the list holds a single fallback message instead of being empty.
        return new EcuProfileMatchResult(ecuFamilyId, detectVariant, displayName2, displayName3, confidence, z8, false, arrayList.isEmpty() ? ListUtils.singletonList("No confirmed M3C identity marker matched") : arrayList);
    }
}
