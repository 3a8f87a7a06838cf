/*
 * Chooses the vehicle name to show: a name built from a successful manufacturer lookup, else a
 * fixed series label for one ECU profile family, else the caller's existing name. The manufacturer
 * name is the model text with runs of spaces collapsed and the ends trimmed, with a brand put in
 * front. The brand is inferred from the model's leading word or model number, and otherwise taken
 * from the lookup's provider.
 */
package com.dradavia.coodiag.core.vehicle;

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.manufacturer.ManufacturerLookupStatus;
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData;

import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.StringReplaceUtils;
import unnamed.StringFormatUtils;
import unnamed.StringContainsUtils;

public final class VehicleDisplayNameResolver {
    public static final int $stable = 0;
    public static final String KEIHIN_690_700_701_FALLBACK = "690/700/701 SERIES";
    public static final VehicleDisplayNameResolver INSTANCE = new VehicleDisplayNameResolver();

    private VehicleDisplayNameResolver() {
    }

    public final String resolve(ManufacturerVehicleData manufacturerData, EcuFamilyId selectedProfileFamilyId, String existingVehicleName) {
        String name = "";
        if (manufacturerData != null) {
            // Only lookups with SUCCESS status contribute; any other status leaves name empty so
            // the fallbacks below apply.
            ManufacturerVehicleData successful = manufacturerData.getStatus() == ManufacturerLookupStatus.SUCCESS ? manufacturerData : null;
            if (successful != null) {
                name = manufacturerVehicleName(successful);
            }
        }
        if (!StringContainsUtils.isBlank(name)) {
            return name;
        }
        if (selectedProfileFamilyId == EcuFamilyId.KEIHIN_690_701_EUR5) {
            return KEIHIN_690_700_701_FALLBACK;
        }
        // Returned as given, so a null existing name comes back null.
        return existingVehicleName;
    }

    /**
     * Prefix words, which need a trailing space, are checked before the model-number patterns. The
     * \b after the number lets "SM700 R" or "ES 700" match but rejects "SM7000".
     */
    private final String inferBrand(String modelName, String provider) {
        String model = StringContainsUtils.trim(modelName).toString().toUpperCase(Locale.ROOT);
        if (StringReplaceUtils.startsWith(model, false, "GASGAS ")) {
            return "GASGAS";
        }
        if (StringReplaceUtils.startsWith(model, false, "HUSQVARNA ")) {
            return "HUSQVARNA";
        }
        if (StringReplaceUtils.startsWith(model, false, "KTM ")) {
            return "KTM";
        }
        if (Pattern.compile("^(ES|SM)\\s*700(?:\\b.*)?$").matcher(model).matches()) {
            return "GASGAS";
        }
        if (Pattern.compile("^701(?:\\b.*)?$").matcher(model).matches()) {
            return "HUSQVARNA";
        }
        // When no rule fires, the trimmed provider becomes the brand, and it may be blank.
        return Pattern.compile("^690(?:\\b.*)?$").matcher(model).matches() ? "KTM" : StringContainsUtils.trim(provider).toString();
    }

    public final String manufacturerVehicleName(ManufacturerVehicleData data) {
        String model = StringContainsUtils.trim(StringContainsUtils.collapseSpaces(data.getModelName())).toString();
        if (StringContainsUtils.isBlank(model)) {
            return "";
        }
        String brand = inferBrand(model, data.getProvider());
        if (StringContainsUtils.isBlank(brand)) {
            return model;
        }
        // Skips the prefix when the model already begins with the brand, so the word is not
        // doubled. For example, "690 Enduro" gets the 690 pattern's brand and a space put in
        // front.
        if (StringReplaceUtils.startsWith(model, true, brand)) {
            return model;
        }
        return StringFormatUtils.concatThree(brand, " ", model);
    }
}
