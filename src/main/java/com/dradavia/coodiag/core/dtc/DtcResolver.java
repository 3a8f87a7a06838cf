/*
 * Turns a raw trouble-code string into a bilingual DtcDefinition by trying sources in a fixed
 * priority order against the trimmed, US-upper-cased code. resolve reads the active match and
 * profile from EcuProfileRuntime on each call. It tries the OEM database for the M4C family, the
 * classic catalog for one further family, the profile's own definitions, the original dictionary
 * when the match qualifies, and the generic asset database. Only after all of these does it build
 * a fallback from the code's first two characters. resolveGenericOnly skips every
 * profile-dependent step, and the singleton keeps no state of its own.
 */
package com.dradavia.coodiag.core.dtc;

import android.content.Context;

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime;
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cOemDtcDatabase;

import java.util.Iterator;
import java.util.Locale;

import unnamed.StringReplaceUtils;
import unnamed.CollectionUtils;
import kotlin.Pair;
import unnamed.ListUtils;
import unnamed.ArrayCollections;
import unnamed.StringContainsUtils;

public final class DtcResolver {
    public static final DtcResolver INSTANCE = new DtcResolver();

    private DtcResolver() {
    }

    /**
     * Builds a definition for a code no source knows, using only its first two characters.
     * Example: "P0420" gives powertrain with second char '0', so the generic powertrain text;
     * "U1100" gives network/communication with '1', so the manufacturer-specific text. An empty
     * code falls into the diagnostic category, and a one-character code has no second char and so
     * always gets the generic wording.
     */
    private final DtcDefinition unresolvedDefinition(String code) {
        // Throws NullPointerException on a null code before any other work.
        code.getClass();
        Character firstChar = code.isEmpty() ? null : Character.valueOf(code.charAt(0));
        // The first letter of an OBD code selects its system category (English, German)
        Pair category = (firstChar != null && firstChar.charValue() == 'P') ? new Pair("powertrain", "Antriebsstrang") : (firstChar != null && firstChar.charValue() == 'C') ? new Pair("chassis", "Fahrwerk/Chassis") : (firstChar != null && firstChar.charValue() == 'B') ? new Pair("body", "Karosserie/Body") : (firstChar != null && firstChar.charValue() == 'U') ? new Pair("network/communication", "Netzwerk/Kommunikation") : new Pair("diagnostic", "Diagnose");
        Object str = category.getFirst();
        Object str2 = category.getSecond();
        Character secondChar = 1 < code.length() ? Character.valueOf(code.charAt(1)) : null;
        // A second digit of 1, 2 or 3 marks a manufacturer-specific code
        return (secondChar == null || secondChar.charValue() != '1') && (secondChar == null || secondChar.charValue() != '2') && (secondChar == null || secondChar.charValue() != '3') ? new DtcDefinition(
                code,
                "Generic " + str + "",
                "Generischer " + str2 + "-Fehlercode",
                null,
                null,
                null,
                "No detailed QDT description is available for this code yet. Check the generic and ECU-specific DTC databases and the raw diagnostic response.",
                "Für diesen Code ist noch keine detaillierte QDT-Beschreibung vorhanden. Generische und ECU-spezifische DTC-Datenbank sowie Rohantwort prüfen.",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                65336,
                null
        ) : new DtcDefinition(
                code,
                "Manufacturer-specific " + str + "",
                "Herstellerspezifischer " + str2 + "-Fehlercode",
                null,
                null,
                null,
                "No detailed QDT description is available for this manufacturer-specific code yet. Check the ECU-specific DTC database, OEM diagnostic data and the raw diagnostic response.",
                "Für diesen herstellerspezifischen Code ist noch keine detaillierte QDT-Beschreibung vorhanden. ECU-spezifische DTC-Datenbank, OEM-Diagnosedaten und Rohantwort prüfen.",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                65336,
                null
        );
    }

    /**
     * True when the active family is one of the five listed, or when the text joined from family
     * name, profile name, variant name and variant display name contains one of the brand keywords
     * checked below.
     */
    private final boolean useKtmOriginalDictionary() {
        EcuProfileMatchResult activeMatch = EcuProfileRuntime.INSTANCE.getActiveMatch();
        String[] parts = new String[]{
                activeMatch.getFamilyId().name(),
                activeMatch.getProfileDisplayName(),
                activeMatch.getVariantId().name(),
                activeMatch.getVariantDisplayName()
        };
        String joined = CollectionUtils.joinToString(ListUtils.listOf(parts), " ", null, null, null, 62);
        Locale locale = Locale.US;
        locale.getClass();
        // Locale.US keeps case mapping independent of the device locale, so a locale with special
        // casing rules cannot alter letters and break the keyword match.
        String upperCase = joined.toUpperCase(locale);
        upperCase.getClass();
        EcuFamilyId[] families = new EcuFamilyId[]{EcuFamilyId.M3C, EcuFamilyId.M4C, EcuFamilyId.KEIHIN_4T, EcuFamilyId.KEIHIN_690_701_EUR5, EcuFamilyId.BOSCH_ME17_9_21_LC8C};
        EcuFamilyId familyId = activeMatch.getFamilyId();
        return ArrayCollections.collectionOf(families).contains(familyId) || StringContainsUtils.contains(upperCase, "", false) || StringContainsUtils.contains(upperCase, "", false) || StringContainsUtils.contains(upperCase, "HUSQVARNA", false) || StringContainsUtils.contains(upperCase, "GASGAS", false);
    }

    public final DtcDefinition resolve(Context context, String code) {
        context.getClass();
        code.getClass();
        // Normalizes once here; each database also normalizes its own query, so " p0300 " and
        // "P0300" resolve alike.
        String string = StringContainsUtils.trim(code).toString();
        Locale locale = Locale.US;
        locale.getClass();
        String upperCase = string.toUpperCase(locale);
        upperCase.getClass();
        DtcDefinition profileDefinition = null;

        EcuProfileRuntime ecuProfileRuntime = EcuProfileRuntime.INSTANCE;
        // The OEM database is consulted only for the M4C family, and a hit beats every other
        // source, including the profile's own definitions.
        DtcDefinition oemDefinition = (ecuProfileRuntime.getActiveMatch().getFamilyId() == EcuFamilyId.M4C) ? M4cOemDtcDatabase.INSTANCE.findByObdCode(ecuProfileRuntime.getActiveMatch().getVariantId(), upperCase) : null;

        if (oemDefinition != null) {
            return oemDefinition;
        }
        // The classic catalog is tried next, for its one family only; a miss falls through to the
        // profile scan.
        if (ecuProfileRuntime.getActiveMatch().getFamilyId() == EcuFamilyId.KEIHIN_4T) {
            DtcDefinition classicDefinition = KeihinClassicDtcDatabase.INSTANCE.findByCode(context, upperCase);
            if (classicDefinition != null) {
                return classicDefinition;
            }
        }

        // Linear scan of the active profile's definitions, normalizing each stored code like the
        // query; the first equal code wins, so later duplicates in the profile list are never
        // returned.
        Iterator<DtcDefinition> iterator2 = ecuProfileRuntime.getActiveProfile().getDtcDefinitions().iterator();
        while (true) {
            if (!iterator2.hasNext()) {
                break;
            }
            Object next = iterator2.next();
            DtcDefinition dtcDefinition = (DtcDefinition) next;

            Locale locale2 = Locale.US;
            locale2.getClass();
            String upperCase2 = StringContainsUtils.trim(dtcDefinition.getCode()).toString().toUpperCase(locale2);
            upperCase2.getClass();
            if (upperCase2.equals(upperCase)) {
                profileDefinition = (DtcDefinition) next;
                break;
            }
        }

        // On the MIU4 family, a profile entry that is only a candidate found in the binary is not
        // returned yet, so that richer sources get a chance first; it is still kept as a fallback
        // for the last step.
        int miu4BinaryCandidatePlaceholder = (profileDefinition != null && EcuProfileRuntime.INSTANCE.getActiveMatch().getFamilyId() == EcuFamilyId.MAGNETI_MARELLI_MIU4 && isMiu4BinaryCandidatePlaceholder(profileDefinition)) ? 1 : 0;

        if (profileDefinition != null && miu4BinaryCandidatePlaceholder == 0) {
            return profileDefinition;
        }
        // The original dictionary is searched only when the active match qualifies, and always
        // ahead of the generic database.
        if (useKtmOriginalDictionary()) {
            DtcDefinition originalDefinition = KtmOriginalDtcDatabase.INSTANCE.findByCode(context, upperCase);
            if (originalDefinition != null) {
                return originalDefinition;
            }
        }
        DtcDefinition genericDefinition = GenericDtcDatabase.INSTANCE.findByCode(context, upperCase);
        // Reaching here with a profile definition means it is a held placeholder. Generic entries
        // beat it, and it beats the built definition. Example: on MIU4 with a placeholder for
        // "P1A00" and no original or generic entry, the placeholder is returned; with no profile
        // entry at all, the result is the manufacturer-specific powertrain definition built by
        // unresolvedDefinition.
        return genericDefinition == null ? (profileDefinition != null ? profileDefinition : unresolvedDefinition(upperCase)) : genericDefinition;
    }

    /**
     * Applies the same normalization but only the generic database and the built fallback, so the
     * result never depends on the active ECU profile.
     */
    public final DtcDefinition resolveGenericOnly(Context context, String code) {
        context.getClass();
        code.getClass();
        String string = StringContainsUtils.trim(code).toString();
        Locale locale = Locale.US;
        locale.getClass();
        String upperCase = string.toUpperCase(locale);
        upperCase.getClass();
        DtcDefinition definition = GenericDtcDatabase.INSTANCE.findByCode(context, upperCase);
        return definition == null ? unresolvedDefinition(upperCase) : definition;
    }

    /**
     * Recognizes the placeholder only by an exact match of either language's name against fixed
     * text; rewording those names in profile data would stop the detection, and the placeholders
     * would then be returned directly.
     */
    private final boolean isMiu4BinaryCandidatePlaceholder(DtcDefinition dtcDefinition) {
        return StringReplaceUtils.areEqual(
                dtcDefinition.getNameEn(),
                "OEM/manufacturer-specific DTC candidate found in binary"
        ) || StringReplaceUtils.areEqual(
                dtcDefinition.getNameDe(),
                "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN"
        );
    }

    public static final int $stable = 0;
}
