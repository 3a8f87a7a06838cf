/*
 * Holds fixed lookup tables of ECU types, vehicle variants, identifier strings, remarks and one
 * read-strategy note, all built once when the class loads and shared through a single instance.
 * The per-manufacturer ECU-type lists are joined into one combined list, and findEcuTypeByIdent
 * scans it for a matching ident. findVehicleVariantByText searches free text for the display text
 * or code of entries in one vehicle-variant list. Each getter hands back the same stored object,
 * not one built per call, and both lookups return null when nothing matches.
 */
package com.dradavia.coodiag.core.ecuprofile.ktm;

import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.EqualityUtils;
import unnamed.ListUtils;
import unnamed.StringContainsUtils;

/**
 * Final with a private constructor, so INSTANCE is the only object; it carries no instance state,
 * and every method reads the static tables.
 */
public final class KtmOriginalDiagnosisKnowledge {
   /**
    * Archive names kept as public constants; the notes list below describes what each archive
    * contributed.
    */
   public static final String sourceDriverOnly = "KTM_XC_2_RNDIS_and_dpudu_2.2.50.zip";
   public static final String sourcePrimary = "xc2-2.23.0-SNAPSHOT.jar_.zip";
   public static final String sourceSocketMirror = "diagnosis-socket-2.23.0-SNAPSHOT-shaded.jar.zip";
   /**
    * Created before the static lists below are assigned, which does no harm because the empty
    * constructor reads none of them and the methods read the fields only when called.
    */
   public static final KtmOriginalDiagnosisKnowledge INSTANCE = new KtmOriginalDiagnosisKnowledge();
   /**
    * Free-text remarks returned by getNotes; the last one states that these tables are recognition
    * and planning hints rather than a switch that enables services.
    */
   private static final List<String> notes = ListUtils.listOf(new String[]{
         "Primary reusable ECU and vehicle data was found in xc2-2.23.0-SNAPSHOT.jar_.zip.",
         "The diagnosis-socket shaded archive overlaps generated diagnosis classes.",
         "The RNDIS/dpudu archive is a driver/installer package and is not useful as ECU database.",
         "These identifiers are recognition hints and profile planning data, not automatic service enablement."});
   /**
    * Fifteen entries, placed first in the combined list; every ident across the four ECU-type
    * lists is distinct, so the order never changes which entry a lookup returns.
    */
   private static final List<KtmDiagnosisEcuType> boschBshEcuTypes = ListUtils.listOf(new KtmDiagnosisEcuType[]{
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_Bosch_M17", "Bosch",
               "Bosch M17/M17.8 style base; KWP-like 1A identifiers"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_Bosch_ME17_9", "ME17.9.21.1 - Boot",
               "ME17.9.21.1 boot profile"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BOSCH_ME17_9_V2", "ME17.9.21.1 V2",
               "productive ME17.9.21.1 profile"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BOSCH_ME17_9_V3", "ME17.9.21.1 V3",
               "productive ME17.9.21.1 profile"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BOSCH_ME17_9_V4", "ME17.9.21.1 V4",
               "newer ME17.9.21.1 candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_Bosch_EPM44_ETC", "EPM44-Boot",
               "Bosch/BSH EPM44 ETC candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BOSCH_EPM44_EU5_ETC", "EPM44 ETC EU5",
               "Bosch/BSH EPM44 EU5 ETC candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BOSCH_EPM44_EU5_MTC", "EPM44 MTC EU5 Boot",
               "Bosch/BSH EPM44 EU5 MTC candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_Bosch_EPM44_MTC", "EPM44-MTC",
               "Bosch/BSH EPM44 MTC candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BSH_EPM44_P2", "EPM44 P2",
               "BSH EPM44 P2 candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BSH_EPM44_V2", "EPM44 V2 Boot",
               "BSH EPM44 V2 candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BSH_EPM44_V3", "EPM44 V3 Boot",
               "BSH EPM44 V3 candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BSH_EPM44_Vx", "EPM44 Vx Boot",
               "BSH EPM44 Vx candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BSH_MG1_V1", "MG1 V1",
               "Bosch/BSH MG1 candidate"),
         new KtmDiagnosisEcuType("Bosch/BSH", "EMS_BSH_MG1_V2", "MG1 V2",
               "Bosch/BSH MG1 candidate")});
   /**
    * Twenty-two entries, the largest group, placed second in the combined list.
    */
   private static final List<KtmDiagnosisEcuType> keihinEcuTypes = ListUtils.listOf(new KtmDiagnosisEcuType[]{
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KENS", "EFI LC4",
               "Keihin LC4 / EFI candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KENZ2", "EXC_KENZ2 Boot",
               "Keihin EXC KENZ2 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHE", "EFI LC8 RC8 Boot",
               "Keihin LC8 RC8 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHE4", "EFI LC8 RC8 TwinSpark",
               "Keihin LC8 TwinSpark candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHR4", "KHR4",
               "Keihin KHR4 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHR4_V2", "KHR4-V2",
               "Keihin KHR4 V2 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHR4_V3", "KHR4-V3 Boot",
               "Keihin KHR4 V3 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHR4_V4", "KHR4-V4",
               "Keihin KHR4 V4 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHR4_V5", "KHR4-V5",
               "Keihin KHR4 V5 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHR4_V5_Z1", "KHR4-V5 1Z",
               "Keihin KHR4 V5 Z1 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KHRS", "KHRS",
               "Keihin KHRS candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KRSZ", "KRSZ Boot",
               "Keihin KRSZ candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KRSZ_V2", "KRSZ-V2",
               "Keihin KRSZ V2 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KRSZ_V3", "KRSZ-V3",
               "Keihin KRSZ V3 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_KEIHIN_KRSZ_V4", "KRSZ-V4",
               "Keihin KRSZ V4 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_Keihin_KTCA", "EPT LC4 Boot",
               "Keihin KTCA LC4 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_KEIHIN_KTKS_V1", "KTKS-V1 Boot",
               "Keihin KTKS V1 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_KEIHIN_KTKS_V2", "KTKS-V2",
               "Keihin KTKS V2 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_KEIHIN_KTKZ_V1", "KTKZ-V1 Boot",
               "Keihin KTKZ V1 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_KEIHIN_KTKZ_V1_Z1", "KTKZ-V1 Z1",
               "Keihin KTKZ V1 Z1 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_KEIHIN_KTKZ_V2", "KTKZ-V2",
               "Keihin KTKZ V2 candidate"),
         new KtmDiagnosisEcuType("Keihin", "EMS_KEIHIN_KTKZ2_V1", "KTKZ2-V1",
               "Keihin KTKZ2 V1 candidate")});
   /**
    * A one-entry group, built with singletonList rather than listOf, and placed third in the
    * combined list.
    */
   private static final List<KtmDiagnosisEcuType> synerjectEcuTypes = ListUtils.singletonList(
         new KtmDiagnosisEcuType("Synerject", "EMS_Synerject_M3C_V1", "M3C",
               "Confirms M3C is Synerject M3C in KTM original diagnosis"));
   /**
    * Four entries that form the last group of the combined list; static fields initialize in text
    * order, so this and the other three lists must stay declared above the concatenation or it
    * would read null.
    */
   private static final List<KtmDiagnosisEcuType> vitescoM4cEcuTypes = ListUtils.listOf(new KtmDiagnosisEcuType[]{
         new KtmDiagnosisEcuType("Vitesco", "EMS_VITESCO_M4C_V1", "M4C V1",
               "Vitesco M4C V1; do not classify as Keihin"),
         new KtmDiagnosisEcuType("Vitesco", "EMS_VITESCO_M4C_V1_BOOT", "M4C V1 - Boot",
               "Vitesco M4C V1 boot when F111/NO_APPLICATION is reported"),
         new KtmDiagnosisEcuType("Vitesco", "EMS_VITESCO_M4C_V2", "M4C V2",
               "Vitesco M4C V2; do not classify as Keihin"),
         new KtmDiagnosisEcuType("Vitesco", "EMS_VITESCO_M4C_V2_BOOT", "M4C V2 - Boot",
               "Vitesco M4C V2 boot when F111/NO_APPLICATION is reported")});
   /**
    * Not searched by findVehicleVariantByText, which walks only the other vehicle-variant list;
    * these entries are reachable only through getM4cVehicleVariants.
    */
   private static final List<KtmOriginalVehicleVariant> m4cVehicleVariants = ListUtils.listOf(new KtmOriginalVehicleVariant[]{
         new KtmOriginalVehicleVariant("VITESCO_M4C_GENERIC", "Vitesco M4C generic",
               "uds_can_or_fastwakeup_candidate"),
         new KtmOriginalVehicleVariant("VITESCO_M4C_EXC_F_2024_PLUS", "EXC-F M4C 2024+",
               "fastwakeup_engine_candidate"),
         new KtmOriginalVehicleVariant("VITESCO_M4C_SX_F_2023_PLUS", "SX-F M4C 2023+",
               "fastwakeup_engine_candidate"),
         new KtmOriginalVehicleVariant("KTM_SX_2T_EFI_UDS_CAN", "2T SX EFI 2023+", "uds_can_engine_candidate")});
   // Bosch/BSH, Keihin, Synerject and Vitesco types in this order
   private static final List<KtmDiagnosisEcuType> allEcuTypes = CollectionUtils.plus(
         CollectionUtils.plus(CollectionUtils.plus(boschBshEcuTypes, keihinEcuTypes), synerjectEcuTypes),
         vitescoM4cEcuTypes);
   /**
    * Eighteen four-character strings kept as plain text; nothing in this class parses or validates
    * them, they are only stored and returned.
    */
   private static final List<String> boschM17KwpLikeIdServices = ListUtils.listOf(new String[]{"1A86", "1A87", "1A88",
         "1A8A", "1A8B", "1A8C", "1A8D", "1A91", "1A92", "1A94", "1A97", "1A98", "1A99", "1A9A", "1A9B", "1A9C", "1A9D",
         "1A9E"});
   /**
    * Nine variants, the only list findVehicleVariantByText walks; since the search returns the
    * first hit, an entry whose display text or code appeared inside a later entry's text would
    * shadow it, and with the current strings none does.
    */
   private static final List<KtmOriginalVehicleVariant> lc8cMe17VehicleVariants = ListUtils.listOf(new KtmOriginalVehicleVariant[]{
         new KtmOriginalVehicleVariant("KTM_890_ADVENTURE_MY21_LEGACY", "890 Adventure MY21",
               "legacy_response_request"),
         new KtmOriginalVehicleVariant("KTM_890_ADVENTURE_R_MY21_LEGACY", "890 Adventure R MY21",
               "legacy_response_request"),
         new KtmOriginalVehicleVariant("KTM_890_ADVENTURE_A610_MY24_PLUS", "KTM 890 Adventure S (A610)",
               "uds_my24_plus"),
         new KtmOriginalVehicleVariant("KTM_890_ADVENTURE_R_A610_MY24_PLUS", "KTM 890 Adventure R (A610)",
               "uds_my24_plus"),
         new KtmOriginalVehicleVariant("KTM_890_ADVENTURE_R_RALLY_A610_MY24_PLUS",
               "KTM 890 Adventure R+, Rally (A610)", "uds_my24_plus"),
         new KtmOriginalVehicleVariant("KTM_890_ADVENTURE_SPORT_A675",
               "KTM 890 Adventure Sport (A675)", "uds_my24_plus"),
         new KtmOriginalVehicleVariant("KTM_990_DUKE_A607", "KTM 990 Duke (A607)",
               "uds_lc8c_candidate"),
         new KtmOriginalVehicleVariant("KTM_990_DUKE_R_A607",
               "KTM 990 Duke R (A607)", "uds_lc8c_candidate"),
         new KtmOriginalVehicleVariant("HUSQVARNA_NORDEN_901_BOSCH_ME17",
               "Husqvarna Norden 901 / Bosch ME17 LC8c", "uds_my24_plus_candidate")});
   /**
    * One shared note returned by getMy24PlusReadStrategy; its message ranks reads over UDS ahead
    * of the legacy response request, which is kept only as a fallback.
    */
   private static final KtmReadStrategyNote my24PlusReadStrategy = new KtmReadStrategyNote("read via response request",
         "read via UDS",
         "For KTM 890 Adventure / Norden / LC8c MY24+ prefer UDS DIDs first; keep legacy response request as fallback only.");
   public static final int $stable = 8;

   private KtmOriginalDiagnosisKnowledge() {
   }

   /**
    * Linear scan of the 42-entry combined list using EqualityUtils.areEqual on each entry's ident;
    * the first equal entry is returned, and because idents are unique it is also the only one.
    */
   public final KtmDiagnosisEcuType findEcuTypeByIdent(String ecuIdent) {
      for (KtmDiagnosisEcuType type : allEcuTypes) {
         if (EqualityUtils.areEqual(type.getEcuIdent(), ecuIdent)) {
            return type;
         }
      }
      // Reached when no ident matches, so callers must handle null rather than expect an
      // exception.
      return null;
   }

   // Case-insensitive match of the variant's display text or code inside the given text
   public final KtmOriginalVehicleVariant findVehicleVariantByText(String sourceText) {
      // Calling toUpperCase on a null sourceText throws NullPointerException, so callers must pass
      // non-null text; Locale.ROOT keeps the case mapping independent of the device's default
      // language.
      String upper = sourceText.toUpperCase(Locale.ROOT);
      for (KtmOriginalVehicleVariant variant : lc8cMe17VehicleVariants) {
         // Each variant is tried on its display text first and then on its code, both upper-cased
         // the same way as the input, so letter case never blocks a match. For input "ktm 890
         // adventure r (a610) 2024", the first three variants fail on both strings, and the fourth
         // matches on "KTM 890 ADVENTURE R (A610)" and is returned.
         String displayText = variant.getDisplayText().toUpperCase(Locale.ROOT);
         if (StringContainsUtils.contains(upper, displayText, false)) {
            return variant;
         }
         // The code check lets text that carries an identifier such as KTM_990_DUKE_A607 match
         // even when it lacks the readable name.
         String code = variant.getCode().toUpperCase(Locale.ROOT);
         if (StringContainsUtils.contains(upper, code, false)) {
            return variant;
         }
      }
      // Null when neither the display text nor the code of any listed variant occurs in the text.
      return null;
   }

   /**
    * Returns the combined list in group order, fifteen, twenty-two, one and four entries, the same
    * list that findEcuTypeByIdent scans.
    */
   public final List<KtmDiagnosisEcuType> getAllEcuTypes() {
      return allEcuTypes;
   }

   public final List<KtmDiagnosisEcuType> getBoschBshEcuTypes() {
      return boschBshEcuTypes;
   }

   /**
    * Returns the stored list itself, so every caller sees the same eighteen strings.
    */
   public final List<String> getBoschM17KwpLikeIdServices() {
      return boschM17KwpLikeIdServices;
   }

   public final List<KtmDiagnosisEcuType> getKeihinEcuTypes() {
      return keihinEcuTypes;
   }

   public final List<KtmOriginalVehicleVariant> getLc8cMe17VehicleVariants() {
      return lc8cMe17VehicleVariants;
   }

   /**
    * The only way to reach these four variants, since the text search does not include them.
    */
   public final List<KtmOriginalVehicleVariant> getM4cVehicleVariants() {
      return m4cVehicleVariants;
   }

   /**
    * Returns the one shared note instance, not a fresh one per call.
    */
   public final KtmReadStrategyNote getMy24PlusReadStrategy() {
      return my24PlusReadStrategy;
   }

   /**
    * Returns the four remark strings in declaration order.
    */
   public final List<String> getNotes() {
      return notes;
   }

   public final List<KtmDiagnosisEcuType> getSynerjectEcuTypes() {
      return synerjectEcuTypes;
   }

   /**
    * Returns the four-entry group that closes the combined list.
    */
   public final List<KtmDiagnosisEcuType> getVitescoM4cEcuTypes() {
      return vitescoM4cEcuTypes;
   }
}
