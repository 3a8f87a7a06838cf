/*
 * Derives display text for the ECU special report: a title per ECU family and target model,
 * readable names and sort ranks for special-value groups, and a vehicle name chosen from the
 * detected name, the special values and the target model. Special values are looked up by key
 * through findSpecialValue, which prefers display texts that isUsefulSummaryValue accepts (not
 * empty, not error or "no data" responses). firstNonBlankSpecialValue chains those lookups over
 * several keys in priority order. Group names not recognised as MIU4, MSE6 or ME17 are passed to
 * M3cReportMapper for both naming and ordering.
 */
package com.dradavia.coodiag.core.report;

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue;
import com.dradavia.coodiag.core.ecuprofile.profiles.m3c.M3cReportMapper;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.FilteredSequence;
import unnamed.KeyMatcher;
import unnamed.ListSequence;
import unnamed.StringReplaceUtils;
import unnamed.ListUtils;
import unnamed.StringContainsUtils;

public final class PdfReportGeneratorKt {
    /**
     * Exposes the private key comparison so the same matching rule can be applied outside this
     * class.
     */
    public static boolean matchesSpecialValueKey(String key, EcuSpecialValue value) {
        return matchesKey(key, value);
    }

    /**
     * Resolves the name in order: a usable detected name, then the first non-blank special value
     * of three keys, then the target model, and finally the detected name itself. For example,
     * detectedName "QH2500" counts as a technical id and is skipped. If none of the keys has a
     * value and targetModel is "Generic OBD", the hint is unusable, so "QH2500" is returned after
     * all.
     */
    private static final String detectedMotorcycleDisplayName(String detectedName, List<EcuSpecialValue> specialValues, String targetModel) {
        boolean useModelHintAsFinalFallback;
        String raw2aVehicleName;
        String normalized = StringContainsUtils.trim(detectedName).toString().toUpperCase(Locale.ROOT);
        // A model hint counts only when it is non-blank and, ignoring case, is neither GENERIC nor
        // GENERIC OBD.
        useModelHintAsFinalFallback = !StringContainsUtils.isBlank(targetModel) && !targetModel.toUpperCase(Locale.ROOT).equals("GENERIC") && !targetModel.toUpperCase(Locale.ROOT).equals("GENERIC OBD");
        // Applies the same length-and-prefix rule as isTechnicalVehicleIdentifier, but without its
        // blank and usefulness parts. "QH2500" (6 characters) qualifies; "VBK1234" (7 characters)
        // does not, because the length must be 3 to 6.
        boolean isTechnicalId = normalized.length() >= 3 && normalized.length() < 7 && (StringReplaceUtils.startsWith(normalized, false, "VBK") || StringReplaceUtils.startsWith(normalized, false, "QH") || StringReplaceUtils.startsWith(normalized, false, "KM") || StringReplaceUtils.startsWith(normalized, false, "A2C") || normalized.equals("OPEN") || normalized.equals("OPE"));
        // The original detectedName is returned, not the trimmed and uppercased copy, so its
        // spacing and case are kept.
        if (!StringContainsUtils.isBlank(detectedName) && !normalized.equals("GENERIC MOTORCYCLE") && !normalized.equals("CUSTOM MOTORCYCLE") && isUsefulSummaryValue(detectedName) && !isTechnicalId) {
            return detectedName;
        }
        // Key order sets priority, so vehicle name 07 beats model name 08, which beats the vehicle
        // targets.
        raw2aVehicleName = firstNonBlankSpecialValue(specialValues,"kwp_1a_vehicle_name_07","kwp_1a_model_name_08","kwp_1a_vehicle_targets");
        // findSpecialValue can return an error text such as "NO DATA" when no useful entry exists.
        // isTechnicalVehicleIdentifier rejects that text here, along with blank and technical ids.
        if (StringContainsUtils.isBlank(raw2aVehicleName) || isTechnicalVehicleIdentifier(raw2aVehicleName)) {
            if (useModelHintAsFinalFallback) {
                return targetModel;
            }
            // When the special value is non-blank but technical and no usable model hint exists,
            // control falls through and that technical value is returned.
            if (StringContainsUtils.isBlank(raw2aVehicleName)) {
                return detectedName;
            }
        }
        return raw2aVehicleName;
    }

    /**
     * Checks exact names before each prefix rule, then hands off to M3cReportMapper. The MSE6 and
     * ME17 checks call equalsIgnoreCase on group2a, so a group name that reaches them must not be
     * null.
     */
    static final String displaySpecialGroupName(String group2a) {
        // The MIU4 names go through StringReplaceUtils.areEqual, while the MSE6 and ME17 names
        // below use equalsIgnoreCase.
        if (StringReplaceUtils.areEqual(group2a, "MIU4UDSDTC") || StringReplaceUtils.areEqual(group2a, "MIU4 UDS DTC")) {
            return "MIU4 UDS DTC";
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4 UDS Session")) {
            return "MIU4 UDS Session";
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4 UDS Identification")) {
            return "MIU4 UDS Identification";
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4 TPS / Setup Readiness")) {
            return "MIU4 TPS / Setup Readiness";
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4 Mode 09")) {
            return "MIU4 Mode 09";
        }
        // Must stay after the exact checks. Otherwise "MIU4UDSDTC" would be returned only trimmed
        // instead of as "MIU4 UDS DTC".
        if (StringReplaceUtils.startsWith(group2a, true, "MIU4")) {
            return StringContainsUtils.trim(group2a).toString();
        }
        // Four spellings collapse into the single label "MSE6 - UDS DTC".
        if (group2a.equalsIgnoreCase("MSE6UDSDTC") || group2a.equalsIgnoreCase("MSE6-UDSDTC") || group2a.equalsIgnoreCase("MSE6 UDS DTC") || group2a.equalsIgnoreCase("MSE6 - UDS DTC")) {
            return "MSE6 - UDS DTC";
        }
        if (group2a.equalsIgnoreCase("MSE6Profile")) {
            return "MSE6 Profile";
        }
        if (group2a.equalsIgnoreCase("MSE6UDS Session") || group2a.equalsIgnoreCase("MSE6 UDS Session")) {
            return "MSE6 UDS Session";
        }
        if (group2a.equalsIgnoreCase("MSE6UDS Identification") || group2a.equalsIgnoreCase("MSE6 UDS Identification")) {
            return "MSE6 UDS Identification";
        }
        if (StringReplaceUtils.startsWith(group2a, true, "MSE6")) {
            // Inserts the missing spaces in other MSE6 names. For example, "MSE6UDSLive" becomes
            // "MSE6 UDS Live", and a bare "MSE6UDS" becomes "MSE6 UDS " before trim removes the
            // trailing space.
            return StringContainsUtils.trim(StringReplaceUtils.replace(StringReplaceUtils.replace(group2a, "MSE6UDS", "MSE6 UDS ", false), "MSE6Profile", "MSE6 Profile", false)).toString();
        }
        if (group2a.equalsIgnoreCase("ME17 LC8c UDS DTC")) {
            return "ME17 LC8c UDS DTC";
        }
        if (group2a.equalsIgnoreCase("ME17 LC8c UDS Session")) {
            return "ME17 LC8c UDS Session";
        }
        if (group2a.equalsIgnoreCase("ME17 LC8c UDS Identification")) {
            return "ME17 LC8c UDS Identification";
        }
        if (group2a.equalsIgnoreCase("ME17 LC8c Mode 09")) {
            return "ME17 LC8c Mode 09";
        }
        if (group2a.equalsIgnoreCase("ME17 LC8c Safety")) {
            return "ME17 LC8c Safety";
        }
        if (StringReplaceUtils.startsWith(group2a, true, "ME17")) {
            return StringContainsUtils.trim(group2a).toString();
        }
        // Any group without an MIU4, MSE6 or ME17 prefix gets its label from the M3C mapper.
        return M3cReportMapper.INSTANCE.displayGroupName(group2a);
    }

    /**
     * The english flag only affects the null and unlisted-family fallback; every family-specific
     * title is English.
     */
    static final String ecuSpecialReportTitle(EcuFamilyId familyId, String targetModel, boolean english) {
        if (familyId == null) {
            return english ? "ECU SPECIAL REPORT" : "ECU SPEZIALREPORT";
        }
        switch (familyId) {
            case UAES_MSE6:
                // A null targetModel is treated as empty, so the family's generic title is used.
                String targetUpper = (targetModel == null ? "" : targetModel).toUpperCase(Locale.ROOT);
                return StringContainsUtils.contains(targetUpper, "CFMOTO", false) ? "CFMOTO 450 SERIES ECU REPORT" : "UAES MSE6.0 ECU REPORT";
            case CFMOTO_1000_MSE9:
                return "CFMOTO MSE9.0 ECU REPORT";
            case BOSCH_ME17_9_21_LC8C:
                String targetUpper2 = (targetModel == null ? "" : targetModel).toUpperCase(Locale.ROOT);
                // NORDEN is checked before 890, so a target containing both gets the Norden title.
                if (StringContainsUtils.contains(targetUpper2, "NORDEN", false)) {
                    return "HUSQVARNA NORDEN 901 ME17.9.21 ECU REPORT";
                }
                return StringContainsUtils.contains(targetUpper2, "890", false) ? "KTM 890 ADVENTURE ME17.9.21 ECU REPORT" : "KTM/HQV LC8C ME17.9.21 ECU REPORT";
            case CFMOTO_800NK_ME17_8_10:
                return "CFMOTO 800NK ME17.8.10 ECU REPORT";
            case MAGNETI_MARELLI_MIU4:
                String targetUpper3 = (targetModel == null ? "" : targetModel).toUpperCase(Locale.ROOT);
                // Any one of VESPA, GTS or 310 in the target selects the Vespa title.
                return (StringContainsUtils.contains(targetUpper3, "VESPA", false) || StringContainsUtils.contains(targetUpper3, "GTS", false) || StringContainsUtils.contains(targetUpper3, "310", false)) ? "VESPA 310 SERIES MIU4 ECU REPORT" : "MAGNETI MARELLI MIU4 ECU REPORT";
            case KEIHIN_4T:
                return "KTM KEIHIN KRSZ ECU REPORT";
            case KEIHIN_690_701_EUR5:
                return "690/700/701 SERIES KEIHIN EUR5 ECU REPORT";
            case M3C:
                return "M3C / QH2500 FULL ECU REPORT";
            default:
                return english ? "ECU SPECIAL REPORT" : "ECU SPEZIALREPORT";
        }
    }

    /**
     * Returns the first matching display value that isUsefulSummaryValue accepts. If none is
     * useful, it returns the last matching display value. For example, matches "NO DATA" then "NRC
     * 31" yield "NRC 31". It returns "" only when nothing matches or that last value is null.
     */
    static final String findSpecialValue(List<EcuSpecialValue> specialValues, String key) {
        String value;
        // Only entries whose key matches; the first useful display value wins
        ListSequence sequence = new ListSequence(1, specialValues);
        KeyMatcher matcher = new KeyMatcher(key, 1);
        Iterator it = new FilteredSequence(sequence, true, matcher).iterator();
        while (true) {
            if (!it.hasNext()) {
                value = null;
                break;
            } else {
                // The value is stored before the usefulness test; that is how the last non-useful
                // match survives when the loop ends.
                String displayValue = displayValueOf((EcuSpecialValue) it.next());
                value = displayValue;
                if (isUsefulSummaryValue(displayValue)) {
                    break;
                }
            }
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    private static final boolean matchesKey(String key, EcuSpecialValue value) {
        return ListUtils.areEqual(value.getKey(), key);
    }

    private static final String displayValueOf(EcuSpecialValue value) {
        return value.getDisplayValue();
    }

    /**
     * Returns the first non-blank result in key order, or "" if every key comes back blank. A
     * non-blank result may still be an error text that isUsefulSummaryValue rejects.
     */
    private static final String firstNonBlankSpecialValue(List<EcuSpecialValue> specialValues, String... keys) {
        String value;
        for (String key : keys) {
            value = findSpecialValue(specialValues, key);
            if (!StringContainsUtils.isBlank(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * True for blank or non-useful text and for 3- to 6-character ids such as "VBK123", "KM1234"
     * or "OPE" after trimming and uppercasing.
     */
    private static final boolean isTechnicalVehicleIdentifier(String value) {
        String clean = StringContainsUtils.trim(value).toString().toUpperCase(Locale.ROOT);
        return StringContainsUtils.isBlank(clean) || !isUsefulSummaryValue(value) || (clean.length() >= 3 && clean.length() < 7 && (StringReplaceUtils.startsWith(clean, false, "VBK") || StringReplaceUtils.startsWith(clean, false, "QH") || StringReplaceUtils.startsWith(clean, false, "KM") || StringReplaceUtils.startsWith(clean, false, "A2C") || clean.equals("OPEN") || clean.equals("OPE")));
    }

    /**
     * Matching runs on uppercased text, so "nrc 0x31" is caught by "NRC ". The trailing space
     * means "NRCX" still counts as useful.
     */
    private static final boolean isUsefulSummaryValue(String value) {
        String text = StringContainsUtils.trim(value).toString().toUpperCase(Locale.ROOT);
        if (StringContainsUtils.isBlank(text) || StringContainsUtils.contains(text, "NEGATIVE RESPONSE", false) || StringContainsUtils.contains(text, "NRC ", false) || StringContainsUtils.contains(text, "NO DATA", false) || StringContainsUtils.contains(text, "NO USABLE DATA", false) || StringContainsUtils.contains(text, "NOT SUPPORTED", false) || StringContainsUtils.contains(text, "UNABLE", false) || StringContainsUtils.contains(text, "BUFFER FULL", false)) {
            return false;
        }
        return true;
    }

    /**
     * Ranks each family's groups as session 20, identification 30, setup or safety 35 and DTC 40,
     * with 100 for other names carrying the family prefix. MSE6 Profile ranks 10, MIU4 Mode 09
     * ranks 50 and ME17 LC8c Mode 09 ranks 10.
     */
    static final int specialGroupOrder(String group2a) {
        if (StringReplaceUtils.areEqual(group2a, "MIU4 UDS Session")) {
            return 20;
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4 UDS Identification")) {
            return 30;
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4 TPS / Setup Readiness")) {
            return 35;
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4UDSDTC") || StringReplaceUtils.areEqual(group2a, "MIU4 UDS DTC")) {
            return 40;
        }
        if (StringReplaceUtils.areEqual(group2a, "MIU4 Mode 09")) {
            return 50;
        }
        if (StringReplaceUtils.startsWith(group2a, true, "MIU4")) {
            return 100;
        }
        if (group2a.equalsIgnoreCase("MSE6Profile")) {
            return 10;
        }
        if (group2a.equalsIgnoreCase("MSE6UDS Session") || group2a.equalsIgnoreCase("MSE6 UDS Session")) {
            return 20;
        }
        if (group2a.equalsIgnoreCase("MSE6UDS Identification") || group2a.equalsIgnoreCase("MSE6 UDS Identification")) {
            return 30;
        }
        // "MSE6-UDSDTC" and "MSE6 - UDS DTC" are not listed here, so they reach the MSE6 prefix
        // rule and rank 100.
        if (group2a.equalsIgnoreCase("MSE6UDSDTC") || group2a.equalsIgnoreCase("MSE6 UDS DTC")) {
            return 40;
        }
        if (StringReplaceUtils.startsWith(group2a, true, "MSE6")) {
            return 100;
        }
        // The condition is inverted: only "ME17 LC8c Mode 09" skips this block and gets 10 at the
        // end of the method.
        if (!group2a.equalsIgnoreCase("ME17 LC8c Mode 09")) {
            if (group2a.equalsIgnoreCase("ME17 LC8c UDS Session")) {
                return 20;
            }
            if (group2a.equalsIgnoreCase("ME17 LC8c UDS Identification")) {
                return 30;
            }
            if (group2a.equalsIgnoreCase("ME17 LC8c Safety")) {
                return 35;
            }
            if (group2a.equalsIgnoreCase("ME17 LC8c UDS DTC")) {
                return 40;
            }
            if (StringReplaceUtils.startsWith(group2a, true, "ME17")) {
                return 100;
            }
            // Groups without a known prefix take their rank from the M3C mapper.
            return M3cReportMapper.INSTANCE.groupOrder(group2a);
        }
        return 10;
    }
}
