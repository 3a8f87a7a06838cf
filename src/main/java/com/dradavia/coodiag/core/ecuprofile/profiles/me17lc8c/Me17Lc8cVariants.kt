/*
 * Maps an ECU software number, plus an optional project code, to one ME17 LC8C variant id by
 * looking for known fragments in a normalized copy of the number, and falls back to the unknown
 * variant when nothing matches.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId

object Me17Lc8cVariants {
    val all: List<EcuVariantId> = listOf(
        EcuVariantId.ME17_LC8C_HQV_NORDEN_901_2025,
        EcuVariantId.ME17_LC8C_KTM_890_ADVENTURE_2024_PLUS,
        EcuVariantId.ME17_LC8C_KTM_790_890_990_KA661,
        EcuVariantId.ME17_LC8C_KTM_KA679,
        EcuVariantId.ME17_LC8C_UNKNOWN
    )

    fun selectVariant(softwareNumber: String, projectCode: String = ""): EcuVariantId {
        // Uppercases and drops every character that is not a letter or digit, so "ka661-eu
        // 2518302" becomes "KA661EU2518302" before matching.
        val sw = softwareNumber
            .uppercase()
            .filter { it.isLetterOrDigit() }
        val project = projectCode.trim().uppercase()
        val isHqvBuZ4317 =
            sw.contains("NORDEN901") ||
                sw.contains("VBKUN6400") ||
                sw.contains("KA672") ||
                sw.contains("A60741031000")
        val isKtmKa661 =
            sw.contains("KA661EU251830200") ||
                sw.contains("KA661EU2518302") ||
                sw.contains("VBKTS3401") ||
                sw.contains("A7F83223")
        val isKtmKa679 =
            sw.contains("KA679EU251830100") ||
                sw.contains("KA679EU2518301") ||
                sw.contains("VBKR99403") ||
                sw.contains("65FCE16F")
        val isKtm890Advenventure =
            sw.contains("KM636") ||
                sw.contains("10SW065055") ||
                sw.contains("10SW062704") ||
                sw.contains("890ADVENTURE")

        // Branches are tried in order, so a number that matches several groups takes the first:
        // one containing both KA672 and KM636 yields the Norden variant.
        return when {
            isHqvBuZ4317 ->
                EcuVariantId.ME17_LC8C_HQV_NORDEN_901_2025
            isKtmKa661 ->
                EcuVariantId.ME17_LC8C_KTM_790_890_990_KA661
            isKtmKa679 ->
                EcuVariantId.ME17_LC8C_KTM_KA679
            // The project code is trimmed and uppercased first, so " vbk " with "ADVENTURE" in the
            // number selects this variant, while an empty code never does.
            isKtm890Advenventure ||
                (project == "VBK" && sw.contains("ADVENTURE")) ->
                EcuVariantId.ME17_LC8C_KTM_890_ADVENTURE_2024_PLUS
            else ->
                EcuVariantId.ME17_LC8C_UNKNOWN
        }
    }
}
