/*
 * Maps M3C report group names to display titles, sort ranks and a technical-definition flag, and
 * exposes a fixed list of summary value keys. Each lookup first runs the input through
 * normalizeGroup, so titles, ranks and the definition check all compare against one canonical
 * form: upper case, single spaces, and "/" with no spaces around it. A group missing from a switch
 * falls back to its cleaned label in displayGroupName and to rank 1000 in groupOrder, so unknown
 * groups sort after every listed one. The static initializer fills both collections once at class
 * load, and the singleton holds no other state.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c;

import com.dradavia.coodiag.core.report.ReportValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.CollectionUtils;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.SetUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class M3cReportMapper {
   public static final M3cReportMapper INSTANCE = new M3cReportMapper();
   /**
    * Ordered value keys for the workshop summary, set in the static block and returned by the
    * getter without copying.
    */
   private static final List<String> workshopSummaryKeys;
   /**
    * Held in raw form; isTechnicalDefinitionGroup normalizes each entry on every call before
    * comparing.
    */
   private static final Set<String> technicalDefinitionGroups;

   private M3cReportMapper() {
   }

   /**
    * The cases are normalized keys, so "Pressure / Air", "pressure/air" and "PRESSURE  /  AIR" all
    * reach "PRESSURE/AIR" and come back as "Pressure / Air".
    */
   public final String displayGroupName(String group) {
      switch (this.normalizeGroup(group)) {
         case "M3C HEALTH SUMMARY":
            return "M3C Health Summary";
         case "KWP 1A IDENTIFICATION":
            return "KWP 1A Identification";
         case "M3C SPECIAL":
            return "M3C Special";
         case "M3C OBD MODE 09 EXHAUSTIVE READOUT":
            return "M3C OBD Mode 09 Exhaustive Readout";
         case "M3C OBD FREEZE FRAME EXHAUSTIVE READOUT":
            return "M3C OBD Freeze Frame Exhaustive Readout";
         case "M3C OBD DTC EXHAUSTIVE READOUT":
            return "M3C OBD DTC Exhaustive Readout";
         case "M3C KWP21 ADDITIONAL PROBE":
            return "M3C KWP21 Additional Probe";
         case "KWP DTC/FREEZE/ENVIRONMENTAL":
            return "KWP DTC / Freeze / Environmental";
         case "KWP 1A DEEP IDENTIFICATION":
            return "KWP 1A Deep Identification";
         case "OBD MODE 01 DEFINITION":
            return "OBD Mode 01 Definition";
         case "MODE 02 FREEZE FRAME DEFINITION":
            return "Mode 02 Freeze Frame Definition";
         case "KNOWN VARIANTS":
            return "Known Variants";
         case "READOUT REFERENCE":
            return "Readout Reference";
         case "MODE 09 DEFINITION":
            return "Mode 09 Definition";
         case "FAILURE GROUPS":
            return "Failure Groups";
         case "AVAILABLE ACTUATOR TESTS":
            return "Available Actuator Tests";
         case "AVAILABLE ROUTINES":
            return "Available Routines";
         case "BLOCKED SERVICES":
            return "Blocked Services";
         case "ECU PROFILE":
            return "ECU Profile";
         case "KWP SESSION":
            return "KWP Session";
         case "DTC/STATUS":
            return "DTC / Status";
         case "SUPPLY":
            return "Supply";
         case "TEMPERATURES":
            return "Temperatures";
         case "PRESSURE/AIR":
            return "Pressure / Air";
         case "TPS/IDLE":
            return "TPS / Idle";
         case "DISTANCE/MIL":
            return "Distance / MIL";
         case "FUEL/LAMBDA":
            return "Fuel / Lambda";
         case "IGNITION":
            return "Ignition";
         case "MODE 06 MONITOR RESULTS":
            return "Mode 06 Monitor Results";
         case "VARIANT":
            return "Variant";
         case "SWITCHES":
            return "Switches";
         case "ENGINE":
            return "Engine";
         default:
            // An unmatched group keeps its own casing: the original text is trimmed, whitespace
            // runs are collapsed to one space, and the result goes through cleanLabel, without
            // upper-casing or the slash rewrite.
            return ReportValueFormatter.INSTANCE.cleanLabel(Pattern.compile("\\s+").matcher(StringContainsUtils.trim(group).toString()).replaceAll(" "));
      }
   }

   public final List<String> getWorkshopSummaryKeys() {
      return workshopSummaryKeys;
   }

   /**
    * Readout groups rank 10 to 200 and the definition groups 300 to 380, so definitions sort after
    * live data. Unmatched names get 1000. For example, "Temperatures" gives 70 and "mode 09
    * definition" gives 300.
    */
   public final int groupOrder(String group) {
      switch (this.normalizeGroup(group)) {
         case "ECU PROFILE":
            return 10;
         case "M3C HEALTH SUMMARY":
            return 15;
         case "KWP SESSION":
            return 20;
         case "KWP 1A IDENTIFICATION":
            return 30;
         case "KWP 1A DEEP IDENTIFICATION":
            return 35;
         case "M3C SPECIAL":
            return 40;
         case "ENGINE":
            return 50;
         case "SUPPLY":
            return 60;
         case "TEMPERATURES":
            return 70;
         case "PRESSURE/AIR":
            return 80;
         case "TPS/IDLE":
            return 90;
         case "FUEL/LAMBDA":
            return 100;
         case "IGNITION":
            return 110;
         case "DTC/STATUS":
            return 120;
         case "DISTANCE/MIL":
            return 130;
         case "SWITCHES":
            return 140;
         case "VARIANT":
            return 150;
         case "M3C KWP21 ADDITIONAL PROBE":
            return 155;
         case "KWP DTC/FREEZE/ENVIRONMENTAL":
            return 160;
         case "MODE 06 MONITOR RESULTS":
            return 170;
         case "M3C OBD MODE 09 EXHAUSTIVE READOUT":
            return 180;
         case "M3C OBD FREEZE FRAME EXHAUSTIVE READOUT":
            return 190;
         case "M3C OBD DTC EXHAUSTIVE READOUT":
            return 200;
         case "MODE 09 DEFINITION":
            return 300;
         case "OBD MODE 01 DEFINITION":
            return 310;
         case "MODE 02 FREEZE FRAME DEFINITION":
            return 320;
         case "KNOWN VARIANTS":
            return 330;
         case "READOUT REFERENCE":
            return 340;
         case "FAILURE GROUPS":
            return 350;
         case "AVAILABLE ACTUATOR TESTS":
            return 360;
         case "AVAILABLE ROUTINES":
            return 370;
         case "BLOCKED SERVICES":
            return 380;
         default:
            return 1000;
      }
   }

   /**
    * The normalized set is rebuilt on every call, and the input is normalized the same way before
    * the membership test. For example, "Known  variants" becomes "KNOWN VARIANTS" and returns
    * true.
    */
   public final boolean isTechnicalDefinitionGroup(String group) {
      Iterable<String> groups = technicalDefinitionGroups;
      List<String> normalizedGroups = new ArrayList<>(IterableSizeUtils.collectionSizeOrDefault(groups));

      for(String item : groups) {
         normalizedGroups.add(M3cReportMapper.INSTANCE.normalizeGroup(item));
      }

      return CollectionUtils.toSet(normalizedGroups).contains(this.normalizeGroup(group));
   }

   // Upper-cases, collapses whitespace and repairs known spacing glitches so group names compare reliably.
   private final String normalizeGroup(String group) {
      // cleanLabel runs before the trim and upper-casing. Locale.ROOT keeps case mapping
      // independent of the device locale.
      String upperGroup = StringContainsUtils.trim(ReportValueFormatter.INSTANCE.cleanLabel(group)).toString().toUpperCase(Locale.ROOT);
      // Collapsing runs of whitespace first makes the later " / " rewrite see exactly one space on
      // each side. For example, "TPS   /   IDLE" becomes "TPS / IDLE" and then "TPS/IDLE".
      String collapsedGroup = Pattern.compile("\\s+").matcher(upperGroup).replaceAll(" ");
      // The rewrites run on already upper-cased text, so their patterns are upper case. Four of
      // them insert a missing space, for example "M3C OBDFREEZE FRAME" becomes "M3C OBD FREEZE
      // FRAME".
      return StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(collapsedGroup, " / ", "/", false), "MODE 09EXHAUSTIVE", "MODE 09 EXHAUSTIVE", false), "OBDFREEZE", "OBD FREEZE", false), "OBDDTC", "OBD DTC", false), "1AIDENTIFICATION", "1A IDENTIFICATION", false);
   }

   static {
      List<String> summaryKeys = ListUtils.listOf(new String[]{"kwp21_operating_minutes", "m3c_elm_atrv_voltage", "kwp21_battery_voltage", "kwp21_mil_status", "kwp21_coolant_temperature", "kwp21_tps", "kwp21_variant_coding", "kwp21_transport_bit_temporary", "kwp21_transport_bit_final"});
      workshopSummaryKeys = summaryKeys;
      // These nine names also appear as switch cases, which give them ranks 300 to 380 in
      // groupOrder.
      Set<String> definitionGroups = SetUtils.setOf(new String[]{"MODE 09 DEFINITION", "OBD MODE 01 DEFINITION", "MODE 02 FREEZE FRAME DEFINITION", "KNOWN VARIANTS", "READOUT REFERENCE", "FAILURE GROUPS", "AVAILABLE ACTUATOR TESTS", "AVAILABLE ROUTINES", "BLOCKED SERVICES"});
      technicalDefinitionGroups = definitionGroups;
   }
}
