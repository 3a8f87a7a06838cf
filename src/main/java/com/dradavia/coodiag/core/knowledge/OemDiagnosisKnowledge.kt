/*
 * Holds fixed diagnostic reference data: three policy strings and two tables, one mapping
 * motorcycle brands to module families and one mapping KTM offroad model and year ranges to
 * candidate Keihin ECU identifiers. Nothing here is mutable or runs commands, so callers only read
 * these values.
 */
package com.dradavia.coodiag.core.knowledge

object OemDiagnosisKnowledge {
    /**
     * No entry in moduleTaxonomy sets runtimeCommandEvidence, so every brand listed there keeps
     * the default of false.
     */
    data class BrandModuleKnowledge(
        val brand: String,
        val moduleFamilies: Set<String>,
        val evidence: String,
        val runtimeCommandEvidence: Boolean = false,
    )

    /**
     * years is plain text holding either one year or a hyphenated range, and every row in
     * ktmOffroadKeihinMatrix keeps the default K-Line transport.
     */
    data class KeihinOffroadKnowledge(
        val vehicleFamily: String,
        val years: String,
        val ecuCandidates: Set<String>,
        val transport: String = "ISO14230/KWP2000 K-Line",
        val mappingStatus: String,
    )

    const val keihinFailClosedPolicy: String =
        "KRSZ_V2/KRSZ_V4/KENZ2/GENERIC_KEIHIN remain read-only for QDT " +
            "DTC diagnosis until DTC clear is verified on a real ECU. Security, actuator, coding and programming services " +
            "are blocked."

    /**
     * The handler has to be chosen from how the ECU answers, so ktmOffroadKeihinMatrix only
     * narrows the candidates.
     */
    const val keihinM4cBoundary: String =
        "KTM offroad ECU routing is response-based: Vitesco M4C uses UDS/CAN; Keihin KENZ2/KRSZ uses KWP2000/K-Line. " +
            "Never infer the handler from model/year alone."

    const val runtimePolicy: String =
        "Only direct SAE OBD / ISO 14229 / proven OEM ECU-bus commands may execute. " +
            "Third-party adapter wrapper protocols are rejected."

    val moduleTaxonomy: List<BrandModuleKnowledge> = listOf(
        BrandModuleKnowledge("Honda", setOf("ECM"), "MOTOSCAN diagnostic taxonomy"),
        BrandModuleKnowledge("Yamaha", setOf("ECM", "ABS"), "MOTOSCAN diagnostic taxonomy"),
        BrandModuleKnowledge("Suzuki", setOf("ECM"), "MOTOSCAN diagnostic taxonomy"),
        BrandModuleKnowledge("SYM", setOf("ECM"), "MOTOSCAN diagnostic taxonomy"),
        BrandModuleKnowledge("Kymco", setOf("ECM"), "MOTOSCAN diagnostic taxonomy"),
        BrandModuleKnowledge("Piaggio", setOf("MIU", "PGN", "PGQ", "ACI"), "MOTOSCAN diagnostic taxonomy"),
        BrandModuleKnowledge("Vespa", setOf("MIU", "PGN", "ACI"), "MOTOSCAN diagnostic taxonomy"),
        BrandModuleKnowledge("VinFast", setOf("MCU", "BMS", "CBOX", "VCU", "HMI"), "MOTOSCAN diagnostic taxonomy"),
    )

    /**
     * Rows can overlap. A 2021 350 SX-F falls in both the 2020-2022 row, which gives KRSZ_V3, and
     * the 2016-2027 row, which gives KRSZ_V2 and KRSZ_V4, so a model-year lookup may return three
     * candidates rather than one.
     */
    val ktmOffroadKeihinMatrix: List<KeihinOffroadKnowledge> = listOf(
        KeihinOffroadKnowledge("450 SX-F legacy", "2014", setOf("KENZ2"), mappingStatus = "confirmed"),
        KeihinOffroadKnowledge("450 SX-F / Factory Edition", "2019-2026", setOf("KENZ2", "KRSZ_V3", "KRSZ_V4"), mappingStatus = "confirmed"),
        KeihinOffroadKnowledge("350 SX-F", "2020-2022", setOf("KRSZ_V3"), mappingStatus = "confirmed"),
        KeihinOffroadKnowledge("350 SX-F older/market variant", "2016-2027", setOf("KRSZ_V2", "KRSZ_V4"), mappingStatus = "confirmed mapping"),
        KeihinOffroadKnowledge("250 SX-F", "2016-2026", setOf("KRSZ_V2", "KRSZ_V4"), mappingStatus = "confirmed mapping"),
        KeihinOffroadKnowledge("EXC / EXC-F 250/350/450/500", "2017-2026", setOf("KRSZ_V3", "KRSZ_V4"), mappingStatus = "confirmed mapping"),
    )
}
