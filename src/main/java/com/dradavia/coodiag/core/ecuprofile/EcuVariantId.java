/*
 * Fixed catalogue of ECU variants, each pairing a stable lower-case string ID with a
 * human-readable display name. The constants have no behaviour of their own. Callers read the two
 * strings through the getters, or walk the whole set through getEntries, which returns one object
 * built once from values() when the class initialises. Stable IDs are distinct, but several
 * display names repeat, so only the stable ID or the constant itself tells variants apart.
 */
package com.dradavia.coodiag.core.ecuprofile;

import unnamed.ListUtils;
import kotlin.enums.EnumEntries;

/**
 * Each constant also has its Java ordinal. ordinal() and the order of values() follow this
 * listing, so inserting or reordering constants shifts later ordinals but leaves the stable ID
 * strings untouched.
 */
public enum EcuVariantId {
  /**
   * Arguments are stableId then displayName. In every constant here the stable ID equals the
   * constant's name lower-cased, e.g. GENERIC gives "generic". The getter returns only the stored
   * string, so renaming a constant does not change its ID.
   */
  GENERIC("generic", "Generic"),
  KWP2000_KLINE_GENERIC("kwp2000_kline_generic", "KWP2000 K-Line ECU"),
  M3C_KTM_HQV_GASGAS_TPI_LEGACY_QH2100_QH2501("m3c_ktm_hqv_gasgas_tpi_legacy_qh2100_qh2501", "KTM/HQV/GASGAS TPI legacy QH2100/QH2501"),
  M3C_KTM_300_EXC_TPI_2018_QH2310("m3c_ktm_300_exc_tpi_2018_qh2310", "KTM 300 EXC TPI 2018 QH2310"),
  M3C_KTM_250_300_TPI_2020_QH2500_QH2505("m3c_ktm_250_300_tpi_2020_qh2500_qh2505", "KTM 250/300 TPI 2020 QH2500/QH2505"),
  M3C_KTM_250_TPI_2022_QH2510_KM555("m3c_ktm_250_tpi_2022_qh2510_km555", "KTM 250 TPI 2022 QH2510 KM555"),
  M3C_KTM_300_TPI_2023_QH2510_KM557("m3c_ktm_300_tpi_2023_qh2510_km557", "KTM 300 TPI 2023 QH2510 KM557"),
  M3C_HQV_TE300_TPI_2021_QH2510_KM557("m3c_hqv_te300_tpi_2021_qh2510_km557", "Husqvarna TE300 TPI 2021 QH2510 KM557"),
  M3C_KTM_125_150_EXC_M3C_CANDIDATE("m3c_ktm_125_150_exc_m3c_candidate", "KTM 125/150 EXC / M3C"),
  M3C_KTM_150_EXC_TPI_QH2500_KM517("m3c_ktm_150_exc_tpi_qh2500_km517", "KTM 150 EXC TPI / M3C QH2500 / KM517"),
  M3C_KTM_TPI("m3c_ktm_tpi", "KTM TPI / M3C"),
  M3C_HUSQVARNA_TPI("m3c_husqvarna_tpi", "Husqvarna TPI / M3C"),
  M3C_GASGAS_TPI("m3c_gasgas_tpi", "GASGAS TPI / M3C"),
  M3C_UNKNOWN("m3c_unknown", "M3C unknown variant"),
  M4C_KTM_HQV_TBI_SERIES("m4c_ktm_hqv_tbi_series", "KTM/HQV TBI SERIES (M4C)"),
  M4C_VITESCO_PROTOTYPE_431T481SMR("m4c_vitesco_prototype_431t481smr", "KTM TBI M4C / Prototype / 431T481SMR"),
  M4C_VITESCO_GENERIC("m4c_vitesco_generic", "Vitesco M4C generic"),
  M4C_VITESCO_UDS_CAN_7E0_7E8("m4c_vitesco_uds_can_7e0_7e8", "Vitesco M4C UDS CAN 7E0/7E8"),
  M4C_VITESCO_FASTWAKEUP_KLINE("m4c_vitesco_fastwakeup_kline", "Vitesco M4C FastWakeUp K-Line"),
  M4C_VITESCO_SX_F_2023_PLUS("m4c_vitesco_sx_f_2023_plus", "Vitesco M4C SX-F 2023+ / FastWakeUp candidate"),
  M4C_VITESCO_EXC_F_2024_PLUS("m4c_vitesco_exc_f_2024_plus", "Vitesco M4C EXC-F 2024+ / FastWakeUp candidate"),
  M4C_KTM_SX_2T_TBI("m4c_ktm_sx_2t_tbi", "KTM SX 2T TBI"),
  M4C_VITESCO_2T_SX_EFI_UDS_CAN("m4c_vitesco_2t_sx_efi_uds_can", "KTM 2T SX EFI 2023+ / UDS CAN"),
  M4C_VITESCO_V1("m4c_vitesco_v1", "Vitesco M4C V1"),
  M4C_VITESCO_V2("m4c_vitesco_v2", "Vitesco M4C V2"),
  M4C_SAG_2S_EN_V1("m4c_sag_2s_en_v1", "M4C 2S EN V1"),
  M4C_SAG_2S_MX_V1("m4c_sag_2s_mx_v1", "M4C 2S MX V1"),
  M4C_SAG_4S_EN_V1("m4c_sag_4s_en_v1", "M4C 4S EN V1"),
  M4C_SAG_4S_MX_V1("m4c_sag_4s_mx_v1", "M4C 4S MX V1"),
  M4C_VITESCO_V1_BOOT("m4c_vitesco_v1_boot", "Vitesco M4C V1 Boot"),
  M4C_VITESCO_V2_BOOT("m4c_vitesco_v2_boot", "Vitesco M4C V2 Boot"),
  M4C_SAG_2S_EN_V1_BOOT("m4c_sag_2s_en_v1_boot", "M4C 2S EN V1 Boot"),
  M4C_SAG_2S_MX_V1_BOOT("m4c_sag_2s_mx_v1_boot", "M4C 2S MX V1 Boot"),
  M4C_SAG_4S_EN_V1_BOOT("m4c_sag_4s_en_v1_boot", "M4C 4S EN V1 Boot"),
  M4C_SAG_4S_MX_V1_BOOT("m4c_sag_4s_mx_v1_boot", "M4C 4S MX V1 Boot"),
  M4C_SAG_HW6_V1_BOOT("m4c_sag_hw6_v1_boot", "M4C HW6 V1 Boot"),
  MSE6_CFMOTO_450MT("mse6_cfmoto_450mt", "CFMOTO 450MT / UAES MSE6.0"),
  MSE6_CFMOTO_450_SERIES("mse6_cfmoto_450_series", "CFMOTO 450 Series / UAES MSE6.0"),
  MSE6_CFMOTO_675_SERIES("mse6_cfmoto_675_series", "CFMOTO 675 SERIES (MSE6.0)"),
  MSE6_CFMOTO_700_SERIES("mse6_cfmoto_700_series", "CFMOTO 700 SERIES (MSE6.0)"),
  MSE6_CFMOTO_UNKNOWN("mse6_cfmoto_unknown", "CFMOTO / UAES MSE6.0 unknown variant"),
  MSE6_KOVE_450_RALLY("mse6_kove_450_rally", "KOVE 450 Rally / UAES MSE6.0"),
  MSE6_KOVE_UNKNOWN("mse6_kove_unknown", "KOVE / UAES MSE6.0 unknown variant"),
  MSE6_VOGE_DS800X_RALLY("mse6_voge_ds800x_rally", "VOGE DS800X Rally / UAES MSE6.0"),
  MSE6_VOGE_DS625("mse6_voge_ds625", "VOGE DS625 (MSE6.0)"),
  MSE6_VOGE_DS800_SERIES("mse6_voge_ds800_series", "VOGE DS800 SERIES (MSE6.0)"),
  MSE6_VOGE_UNKNOWN("mse6_voge_unknown", "VOGE / UAES MSE6.0 unknown variant"),
  MSE6_UAES_UNKNOWN("mse6_uaes_unknown", "UAES MSE6.0 unknown variant"),
  MSE8_RIEJU_RALLY_307_R("mse8_rieju_rally_307_r", "Rieju Rally 307 R (MSE8.0)"),
  MSE8_KOVE_450_RALLY("mse8_kove_450_rally", "KOVE 450 Rally / Bosch MSE8.0"),
  MSE8_UAES_UNKNOWN("mse8_uaes_unknown", "UAES / Bosch MSE8.0 unknown variant"),
  MSE9_CFMOTO_675_SERIES("mse9_cfmoto_675_series", "CFMOTO 675 SERIES (MSE9.0)"),
  MSE9_CFMOTO_1000_SERIES("mse9_cfmoto_1000_series", "CFMOTO 1000 SERIES (MSE9.0)"),
  MSE9_CFMOTO_UNKNOWN("mse9_cfmoto_unknown", "CFMOTO / MSE9.0 unknown variant"),
  /**
   * Has the same display name as the next constant, so only the stable ID tells the two apart as
   * text.
   */
  MIU4_VESPA_GTS310("miu4_vespa_gts310", "VESPA 310 SERIES MIU4"),
  MIU4_VESPA_310_SERIES("miu4_vespa_310_series", "VESPA 310 SERIES MIU4"),
  MIU4_VESPA_UNKNOWN("miu4_vespa_unknown", "Vespa / Piaggio MIU4 unknown variant"),
  VESPA_GTS_125_GP05_BOSCH_EMS("vespa_gts_125_gp05_bosch_ems", "GP05 / Bosch EMS"),
  /**
   * This display name repeats verbatim on KTM_INDIA_125_390_BOSCH_EMS_UNKNOWN further down, so a
   * lookup by display name would be ambiguous.
   */
  VESPA_GTS_125_BOSCH_EMS_UNKNOWN("vespa_gts_125_bosch_ems_unknown", "Bosch EMS unknown variant"),
  KEIHIN_4T_KENZ2("keihin_4t_kenz2", "Keihin KENZ2"),
  KEIHIN_4T_KRSZ_V2("keihin_4t_krsz_v2", "Keihin KRSZ V2"),
  KEIHIN_4T_KRSZ_V3("keihin_4t_krsz_v3", "Keihin KRSZ V3"),
  KEIHIN_4T_KRSZ_V4("keihin_4t_krsz_v4", "Keihin KRSZ V4"),
  KEIHIN_4T_GENERIC("keihin_4t_generic", "Keihin 4T KWP2000"),
  /**
   * This constant, the three after it and KEIHIN_690_701_UNKNOWN all display as "KEIHIN EUR5".
   */
  KEIHIN_690_701_KTM_690_701_KA606_EUR5("keihin_690_701_ktm_690_701_ka606_eur5", "KEIHIN EUR5"),
  KEIHIN_690_701_KTM_690_SMC_ENDURO_EUR5("keihin_690_701_ktm_690_smc_enduro_eur5", "KEIHIN EUR5"),
  KEIHIN_690_701_HQV_701_EUR5("keihin_690_701_hqv_701_eur5", "KEIHIN EUR5"),
  KEIHIN_690_701_GASGAS_700_EUR5("keihin_690_701_gasgas_700_eur5", "KEIHIN EUR5"),
  KEIHIN_1290_1390_EUR5_PLUS_CANDIDATE("keihin_1290_1390_eur5_plus_candidate", "KTM/HQV Keihin 1290/1390 E5b candidate"),
  KEIHIN_690_701_UNKNOWN("keihin_690_701_unknown", "KEIHIN EUR5"),
  ME17_LC8C_HQV_NORDEN_901_2025("me17_lc8c_hqv_norden_901_2025", "Husqvarna Norden 901 2025 / Bosch ME17.9.21"),
  ME17_LC8C_KTM_890_ADVENTURE_2024_PLUS("me17_lc8c_ktm_890_adventure_2024_plus", "KTM 890 Adventure / Bosch ME17.9.21"),
  ME17_LC8C_KTM_790_890_990_KA661("me17_lc8c_ktm_790_890_990_ka661", "KTM 790/890/990 / KA661 / Bosch ME17.9.21"),
  ME17_LC8C_KTM_KA679("me17_lc8c_ktm_ka679", "KTM LC8c / KA679 / Bosch ME17.9.21"),
  ME17_LC8C_UNKNOWN("me17_lc8c_unknown", "KTM/HQV LC8c Bosch ME17.9.21 unknown variant"),
  KTM_INDIA_125_390_KM963_BOSCH_EMS("ktm_india_125_390_km963_bosch_ems", "KM963 / Bosch EMS"),
  KTM_INDIA_125_390_BOSCH_EMS_UNKNOWN("ktm_india_125_390_bosch_ems_unknown", "Bosch EMS unknown variant"),
  CFMOTO_800NK_SERIES_ME17_8_10("cfmoto_800nk_series_me17_8_10", "CFMOTO 800NK SERIES / Bosch ME17.8.10"),
  CFMOTO_800NK_ME17_8_10_UNKNOWN("cfmoto_800nk_me17_8_10_unknown", "CFMOTO 800NK / Bosch ME17.8.10 unknown variant"),
  VOGE_DS900_SERIES_MED17_8_10("voge_ds900_series_med17_8_10", "VOGE DS900 SERIES (MED17)"),
  VOGE_DS900_MED17_8_10_UNKNOWN("voge_ds900_med17_8_10_unknown", "VOGE DS900 SERIES (MED17) unknown variant");

  /**
   * Both fields are final and set only by the constructor, so a constant's strings never change
   * after class loading.
   */
  private final String displayName;
  private final String stableId;

  /**
   * Enum constants are created before other static fields, so every constant already exists when
   * this runs. values() returns a fresh array each call, and here it is read only once.
   */
  private static final EnumEntries entries = ListUtils.enumEntries(values());

  /**
   * The parameter order differs from the field declaration order above. Assignments are by name,
   * so the mismatch has no effect.
   */
  EcuVariantId(String stableId, String displayName) {
    this.stableId = stableId;
    this.displayName = displayName;
  }

  /**
   * Returns the same cached object on every call rather than rebuilding it.
   */
  public static EnumEntries getEntries() {
    return entries;
  }

  /**
   * May be shared with other constants, as at the duplicated entries above.
   */
  public final String getDisplayName() {
    return displayName;
  }

  /**
   * Unique across the enum, unlike the display name.
   */
  public final String getStableId() {
    return stableId;
  }
}
