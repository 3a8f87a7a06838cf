/*
 * Decodes a VIN into a DecodedVinInfo holding the normalised VIN, its WMI, a manufacturer name, a
 * model group, a country, a vehicle type and a motorcycle flag. The WMI entry comes from
 * WmiDatabase. A VogeVinKnowledge match overrides the manufacturer name and, when the match
 * carries a model, the model group as well. The country is read from the WMI prefix, while the
 * type and the motorcycle flag are matched from words in the model group. VINs with no known WMI
 * still get an info object with UNKNOWN fields.
 */
package com.dradavia.coodiag.core.vehicle;

import android.content.Context;

import java.util.Locale;

import unnamed.StringReplaceUtils;
import unnamed.StringContainsUtils;

public final class VinDecoder {
    public static final int $stable = 0;
    public static final VinDecoder INSTANCE = new VinDecoder();

    private VinDecoder() {
    }

    public final DecodedVinInfo decode(Context context, String vin) {
        // Trimming and uppercasing here means every later prefix and word check sees an uppercase
        // VIN.
        String normalizedVin = StringContainsUtils.trim(vin).toString().toUpperCase(Locale.ROOT);
        // With fewer than three characters there is no WMI to take, so null is returned instead of
        // an unknown result.
        if (normalizedVin.length() < 3) {
            return null;
        }
        WmiEntry wmiEntry = WmiDatabase.INSTANCE.findByVin(context, normalizedVin);
        if (wmiEntry == null) {
            return buildUnknownVinInfo(normalizedVin);
        }
        VogeVinKnowledge.Match vogeMatch = VogeVinKnowledge.INSTANCE.find(normalizedVin);
        // A knowledge match fixes the manufacturer name to a literal, whatever the WMI entry's
        // manufacturer is.
        String manufacturerName = vogeMatch != null ? "VOGE / Loncin Group" : wmiEntry.getManufacturer();
        String vinModelGroup;
        // The assignment inside the condition takes the match's model. The WMI brand hint is used
        // when there is no match or the match has no model, and that hint may be empty for asset
        // rows that lack a third column.
        if (vogeMatch == null || (vinModelGroup = vogeMatch.getModel()) == null) {
            vinModelGroup = wmiEntry.getBrandHint();
        }
        return new DecodedVinInfo(normalizedVin, wmiEntry.getWmi(), manufacturerName, vinModelGroup, detectCountry(wmiEntry.getWmi()), detectVehicleType(vinModelGroup), isMotorcycleBrand(vinModelGroup));
    }

    private final DecodedVinInfo buildUnknownVinInfo(String vin) {
        // The first three characters become the WMI; decode has already ensured there are at least
        // three.
        String wmi = StringContainsUtils.takeFirst(3, vin);
        return new DecodedVinInfo(vin, wmi, "UNKNOWN", "UNKNOWN", detectCountry(wmi), "UNKNOWN", false);
    }

    /**
     * Checks run in order and the first prefix hit wins. Specific three-letter codes come first,
     * then the two-letter WB, then any WMI starting with L, so LCE gives China. Unmatched prefixes
     * give an empty string.
     */
    private final String detectCountry(String wmi) {
        if (StringReplaceUtils.startsWith(wmi, false, "VBK")) {
            return "Austria";
        }
        if (StringReplaceUtils.startsWith(wmi, false, "VTR")) {
            return "Spain";
        }
        if (StringReplaceUtils.startsWith(wmi, false, "ZDM") || StringReplaceUtils.startsWith(wmi, false, "ZD4") || StringReplaceUtils.startsWith(wmi, false, "ZGU") || StringReplaceUtils.startsWith(wmi, false, "ZAP") || StringReplaceUtils.startsWith(wmi, false, "ZBN")) {
            return "Italy";
        }
        if (StringReplaceUtils.startsWith(wmi, false, "JH2") || StringReplaceUtils.startsWith(wmi, false, "JKA") || StringReplaceUtils.startsWith(wmi, false, "JYA") || StringReplaceUtils.startsWith(wmi, false, "JS1")) {
            return "Japan";
        }
        if (StringReplaceUtils.startsWith(wmi, false, "WB")) {
            return "Germany";
        }
        if (StringReplaceUtils.startsWith(wmi, false, "L")) {
            return "China";
        }
        if (StringReplaceUtils.startsWith(wmi, false, "MLH")) {
            return "Thailand";
        }
        if (StringReplaceUtils.startsWith(wmi, false, "MD2")) {
            return "India";
        }
        return "";
    }

    private final String detectVehicleType(String vinModelGroup) {
        // The group is uppercased so it lines up with the uppercase words below.
        String lower = vinModelGroup.toUpperCase(Locale.ROOT);
        // Scooter words are tested first, so a group containing both a scooter word and a
        // motorcycle word is typed Scooter.
        if (StringContainsUtils.contains(lower, "VESPA", false) || StringContainsUtils.contains(lower, "PIAGGIO", false)) {
            return "Scooter";
        }
        // When no listed word appears the type is an empty string, and the same holds for an empty
        // model group.
        return (StringContainsUtils.contains(lower, "CFMOTO", false) || StringContainsUtils.contains(lower, "VOGE", false) || StringContainsUtils.contains(lower, "KTM", false) || StringContainsUtils.contains(lower, "HUSQVARNA", false) || StringContainsUtils.contains(lower, "GASGAS", false) || StringContainsUtils.contains(lower, "DUCATI", false) || StringContainsUtils.contains(lower, "APRILIA", false) || StringContainsUtils.contains(lower, "BMW", false) || StringContainsUtils.contains(lower, "YAMAHA", false) || StringContainsUtils.contains(lower, "HONDA", false) || StringContainsUtils.contains(lower, "SUZUKI", false) || StringContainsUtils.contains(lower, "KAWASAKI", false) || StringContainsUtils.contains(lower, "TRIUMPH", false) || StringContainsUtils.contains(lower, "MOTO GUZZI", false) || StringContainsUtils.contains(lower, "MV AGUSTA", false) || StringContainsUtils.contains(lower, "BENELLI", false) || StringContainsUtils.contains(lower, "SHERCO", false) || StringContainsUtils.contains(lower, "BETA", false)) ? "Motorcycle" : "";
    }

    private final boolean isMotorcycleBrand(String brand) {
        String lower = brand.toUpperCase(Locale.ROOT);
        // This list has three words that the type list lacks, so a group can be flagged as a
        // motorcycle while its type stays empty.
        return StringContainsUtils.contains(lower, "KTM", false) || StringContainsUtils.contains(lower, "HUSQVARNA", false) || StringContainsUtils.contains(lower, "GASGAS", false) || StringContainsUtils.contains(lower, "CFMOTO", false) || StringContainsUtils.contains(lower, "KOVE", false) || StringContainsUtils.contains(lower, "VOGE", false) || StringContainsUtils.contains(lower, "DUCATI", false) || StringContainsUtils.contains(lower, "APRILIA", false) || StringContainsUtils.contains(lower, "BMW", false) || StringContainsUtils.contains(lower, "HONDA", false) || StringContainsUtils.contains(lower, "YAMAHA", false) || StringContainsUtils.contains(lower, "SUZUKI", false) || StringContainsUtils.contains(lower, "KAWASAKI", false) || StringContainsUtils.contains(lower, "TRIUMPH", false) || StringContainsUtils.contains(lower, "PIAGGIO", false) || StringContainsUtils.contains(lower, "VESPA", false) || StringContainsUtils.contains(lower, "MOTO GUZZI", false) || StringContainsUtils.contains(lower, "MV AGUSTA", false) || StringContainsUtils.contains(lower, "BENELLI", false) || StringContainsUtils.contains(lower, "SHERCO", false) || StringContainsUtils.contains(lower, "BETA", false) || StringContainsUtils.contains(lower, "FANTIC", false) || StringContainsUtils.contains(lower, "ROYAL ENFIELD", false);
    }
}
