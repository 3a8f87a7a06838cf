/*
 * Picks an EcuVariantId for an M3C unit from a vehicle type, a description and a workshop code.
 * detectVariant first scans the calibration stands listed by M3cDefinitions for one whose
 * identification markers occur in the code, then maps that stand's variant id string to an enum
 * constant. If no stand qualifies, or its id is not one of the seven mapped strings, two
 * precomputed flags are tried. After them comes a chain of substring checks that runs from
 * specific calibration markers down to brand-only results and finally M3C_UNKNOWN. All matching
 * works on upper-cased copies, and the class keeps only a fixed variant list built at load time.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.ListUtils;
import unnamed.RegexUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class M3cVariants {
   public static final M3cVariants INSTANCE = new M3cVariants();
   /**
    * Eleven variant constants in a fixed order; M3C_UNKNOWN is not among them.
    */
   private static final List<EcuVariantId> ktmHqvGasGas;

   private M3cVariants() {
   }

   /**
    * description and workshopCode must be non-null, because toUpperCase is called on them
    * directly. A stand match takes priority over the flags, and the flags take priority over the
    * marker chain.
    */
   public final EcuVariantId detectVariant(String vehicleType, String description, String workshopCode) {
      String upperDescription = description.toUpperCase(Locale.ROOT);
      String upperCode = workshopCode.toUpperCase(Locale.ROOT);
      // Keeps only A–Z and 0–9, so markers match whatever separators the code uses. For example,
      // "ff-ff-42-21" becomes "FFFF4221".
      String compactCode = RegexUtils.replaceAll("[^A-Z0-9]", upperCode, "");
      String upperType = StringContainsUtils.trim(vehicleType).toString().toUpperCase(Locale.ROOT);
      // Needs a type starting with VBK plus any one description word or code marker. A type
      // starting with VBKGSA qualifies by itself, and "XC" also matches any description containing
      // "EXC".
      boolean candidate125150 = StringReplaceUtils.startsWith(upperType, false, "VBK") && (StringContainsUtils.contains(upperDescription, "125", false) || StringContainsUtils.contains(upperDescription, "150", false) || StringContainsUtils.contains(upperDescription, "EXC", false) || StringContainsUtils.contains(upperDescription, "XC", false) || StringReplaceUtils.startsWith(upperType, false, "VBKGSA") || StringContainsUtils.contains(upperCode, "GSA", false) || StringContainsUtils.contains(upperCode, "OPEN", false) || StringContainsUtils.contains(upperCode, "FFFF4221", false) || StringContainsUtils.contains(upperCode, "FF FF 42 21", false) || StringContainsUtils.contains(upperCode, "KM51", false) || StringContainsUtils.contains(upperCode, "08091651", false) || StringContainsUtils.contains(upperCode, "250719", false));
      // Every case that sets this flag also sets candidate125150, because VBKGSA starts with VBK
      // and appears in that flag's list. This is why km517Match is tested first further down. QH25
      // counts only here.
      boolean km517Match = StringReplaceUtils.startsWith(upperType, false, "VBKGSA") && (StringContainsUtils.contains(upperCode, "KM51", false) || StringContainsUtils.contains(upperCode, "08091651", false) || StringContainsUtils.contains(upperCode, "250719", false) || StringContainsUtils.contains(upperCode, "FFFF4221", false) || StringContainsUtils.contains(upperCode, "FF FF 42 21", false) || StringContainsUtils.contains(upperCode, "OPEN", false) || StringContainsUtils.contains(upperCode, "QH25", false));
      // Stands are checked in the order M3cDefinitions returns them, and the first one that
      // qualifies wins.
      Iterator<M3cKnownSoftwareCalibrationStand> standIterator = M3cDefinitions.INSTANCE.getKnownSoftwareCalibrationStands().iterator();

      // A stand is taken when at least two of its markers occur in the code,
      // or when it is confirmed and one compact marker occurs in the compact code.
      M3cKnownSoftwareCalibrationStand strongMarkerStand;
      while(true) {
         if (standIterator.hasNext()) {
            M3cKnownSoftwareCalibrationStand stand = standIterator.next();
            int matches = 0;

            for(String marker : stand.getIdentificationMarkers()) {
               String markerUpper = marker.toUpperCase(Locale.ROOT);
               String markerCompact = Pattern.compile("[^A-Z0-9]").matcher(markerUpper).replaceAll("");
               // A marker counts only if its upper-case form has at least 4 characters. It can
               // match as is in upperCode, or, if its compact form also has at least 4 characters,
               // inside compactCode. Each marker adds at most one.
               if (markerUpper.length() >= 4 && (StringContainsUtils.contains(upperCode, markerUpper, false) || markerCompact.length() >= 4 && StringContainsUtils.contains(compactCode, markerCompact, false))) {
                  if (++matches < 0) {
                     ListUtils.throwCountOverflow();
                     throw null;
                  }
               }
            }

            // Two matching markers are enough; the loop stops here and later stands are not
            // checked.
            if (matches >= 2) {
               strongMarkerStand = stand;
               break;
            }

            // A stand whose confidence text contains "confirmed" needs only one marker, and that
            // marker is tested in compact form only.
            if (StringContainsUtils.contains(stand.getConfidence(), "confirmed", true)) {
               List<String> markers = stand.getIdentificationMarkers();
               boolean hasCompactMarker;
               if (!markers.isEmpty()) {
                  Iterator<String> markerIterator = markers.iterator();

                  while(true) {
                     if (markerIterator.hasNext()) {
                        String markerUpper = markerIterator.next().toUpperCase(Locale.ROOT);
                        String markerCompact = Pattern.compile("[^A-Z0-9]").matcher(markerUpper).replaceAll("");
                        // Compact markers shorter than 4 characters are skipped, just as in the
                        // counting loop.
                        if (markerCompact.length() < 4 || !StringContainsUtils.contains(compactCode, markerCompact, false)) {
                           continue;
                        }

                        hasCompactMarker = true;
                        break;
                     }

                     hasCompactMarker = false;
                     break;
                  }
               } else {
                  hasCompactMarker = false;
               }

               if (hasCompactMarker) {
                  strongMarkerStand = stand;
                  break;
               }
            }
         } else {
            // Exhausting the stands leaves null, which fails all seven id comparisons and falls
            // through to the flags.
            strongMarkerStand = null;
            break;
         }
      }

      // A stand whose variant id is not one of these seven strings is treated like no match.
      if (ListUtils.areEqual(strongMarkerStand != null ? strongMarkerStand.getVariantId() : null, "KTM_150_TPI_2020_QH2500_KM517_REAL_ECU")) {
         return EcuVariantId.M3C_KTM_150_EXC_TPI_QH2500_KM517;
      } else if (ListUtils.areEqual(strongMarkerStand != null ? strongMarkerStand.getVariantId() : null, "KTM_HQV_TPI_QH2100_QH2501_LEGACY")) {
         return EcuVariantId.M3C_KTM_HQV_GASGAS_TPI_LEGACY_QH2100_QH2501;
      } else if (ListUtils.areEqual(strongMarkerStand != null ? strongMarkerStand.getVariantId() : null, "KTM_300_EXC_TPI_2018_QH2310_REAL_READOUT")) {
         return EcuVariantId.M3C_KTM_300_EXC_TPI_2018_QH2310;
      } else if (ListUtils.areEqual(strongMarkerStand != null ? strongMarkerStand.getVariantId() : null, "KTM_250_300_TPI_2020_QH2500_QH2505")) {
         return EcuVariantId.M3C_KTM_250_300_TPI_2020_QH2500_QH2505;
      } else if (ListUtils.areEqual(strongMarkerStand != null ? strongMarkerStand.getVariantId() : null, "KTM_250_TPI_2022_QH2510_KM555")) {
         return EcuVariantId.M3C_KTM_250_TPI_2022_QH2510_KM555;
      } else if (ListUtils.areEqual(strongMarkerStand != null ? strongMarkerStand.getVariantId() : null, "KTM_300_TPI_2023_QH2510_KM557")) {
         return EcuVariantId.M3C_KTM_300_TPI_2023_QH2510_KM557;
      } else if (ListUtils.areEqual(strongMarkerStand != null ? strongMarkerStand.getVariantId() : null, "HQV_TE300_TPI_2021_QH2510_KM557")) {
         return EcuVariantId.M3C_HQV_TE300_TPI_2021_QH2510_KM557;
      } else if (km517Match) {
         return EcuVariantId.M3C_KTM_150_EXC_TPI_QH2500_KM517;
      } else if (candidate125150) {
         return EcuVariantId.M3C_KTM_125_150_EXC_M3C_CANDIDATE;
      } else {
         // KM555 and KM557 are looked for in both upperCode and compactCode.
         if (!StringContainsUtils.contains(upperCode, "KM555", false) && !StringContainsUtils.contains(compactCode, "KM555", false)) {
            // The branch goes inward unless both KM557 and an HQV/Husqvarna word are present. So
            // the TE300 variant needs both, and KM557 alone gives the KTM 300 variant below.
            if (!StringContainsUtils.contains(upperCode, "KM557", false) && !StringContainsUtils.contains(compactCode, "KM557", false) || !StringContainsUtils.contains(upperDescription, "HQV", false) && !StringContainsUtils.contains(upperDescription, "HUSQVARNA", false) && !StringContainsUtils.contains(upperCode, "HQV", false) && !StringContainsUtils.contains(upperCode, "HUSQVARNA", false)) {
               if (!StringContainsUtils.contains(upperCode, "KM557", false) && !StringContainsUtils.contains(compactCode, "KM557", false)) {
                  // The QH-series markers are checked only against upperCode. A separator inside
                  // them, such as "QH23 1010", prevents a match.
                  if (!StringContainsUtils.contains(upperCode, "QH231010", false) && !StringContainsUtils.contains(upperCode, "QH2503100111", false)) {
                     if (!StringContainsUtils.contains(upperCode, "QH250010", false) && !StringContainsUtils.contains(upperCode, "QH2505000111", false)) {
                        if (!StringContainsUtils.contains(upperCode, "QH210010", false) && !StringContainsUtils.contains(upperCode, "QH2501000111", false)) {
                           // Brand checks run from most to least specific: GASGAS, then
                           // HQV/Husqvarna, then KTM words or a VBK type. Only when all of them
                           // fail is M3C_UNKNOWN returned.
                           if (!StringContainsUtils.contains(upperDescription, "GASGAS", false) && !StringContainsUtils.contains(upperCode, "GASGAS", false)) {
                              if (!StringContainsUtils.contains(upperDescription, "HQV", false) && !StringContainsUtils.contains(upperDescription, "HUSQVARNA", false) && !StringContainsUtils.contains(upperCode, "HQV", false) && !StringContainsUtils.contains(upperCode, "HUSQVARNA", false)) {
                                 if (!StringContainsUtils.contains(upperDescription, "KTM", false) && !StringContainsUtils.contains(upperCode, "KTM", false) && !StringReplaceUtils.startsWith(upperType, false, "VBK")) {
                                    return EcuVariantId.M3C_UNKNOWN;
                                 }
                                 return EcuVariantId.M3C_KTM_TPI;
                              }
                              return EcuVariantId.M3C_HUSQVARNA_TPI;
                           }
                           return EcuVariantId.M3C_GASGAS_TPI;
                        }
                        return EcuVariantId.M3C_KTM_HQV_GASGAS_TPI_LEGACY_QH2100_QH2501;
                     }
                     return EcuVariantId.M3C_KTM_250_300_TPI_2020_QH2500_QH2505;
                  } else {
                     return EcuVariantId.M3C_KTM_300_EXC_TPI_2018_QH2310;
                  }
               } else {
                  return EcuVariantId.M3C_KTM_300_TPI_2023_QH2510_KM557;
               }
            } else {
               return EcuVariantId.M3C_HQV_TE300_TPI_2021_QH2510_KM557;
            }
         } else {
            return EcuVariantId.M3C_KTM_250_TPI_2022_QH2510_KM555;
         }
      }
   }

   public final List<EcuVariantId> getKtmHqvGasGas() {
      return ktmHqvGasGas;
   }

   static {
      // The list holds every result detectVariant can return except M3C_UNKNOWN.
      List<EcuVariantId> variants = ListUtils.listOf(new EcuVariantId[]{EcuVariantId.M3C_KTM_HQV_GASGAS_TPI_LEGACY_QH2100_QH2501, EcuVariantId.M3C_KTM_300_EXC_TPI_2018_QH2310, EcuVariantId.M3C_KTM_250_300_TPI_2020_QH2500_QH2505, EcuVariantId.M3C_KTM_250_TPI_2022_QH2510_KM555, EcuVariantId.M3C_KTM_300_TPI_2023_QH2510_KM557, EcuVariantId.M3C_HQV_TE300_TPI_2021_QH2510_KM557, EcuVariantId.M3C_KTM_125_150_EXC_M3C_CANDIDATE, EcuVariantId.M3C_KTM_150_EXC_TPI_QH2500_KM517, EcuVariantId.M3C_KTM_TPI, EcuVariantId.M3C_HUSQVARNA_TPI, EcuVariantId.M3C_GASGAS_TPI});
      ktmHqvGasGas = variants;
   }
}
