package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

import com.dradavia.coodiag.core.dtc.DtcDefinition
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId
import java.util.Locale

/**
 * The OEM fault texts of the M4C ECUs, looked up by DtcResolver before the family table while an
 * M4C profile is active.
 */
object M4cOemDtcDatabase {

    /**
     * The OEM DTC entries. The m4c files hold the entry type but no entries, so the table is empty
     * and every lookup falls through to M4cDtcDatabase.
     */
    private val entries: List<M4cOemDtcEntry> = emptyList()

    /**
     * The first entry whose OBD code (or display code) equals the trimmed, upper-cased code, as a
     * DtcDefinition; null for an unknown code. The entries are not split by variant, so every M4C
     * variant reads the same table.
     */
    @Suppress("UNUSED_PARAMETER")
    fun findByObdCode(variantId: EcuVariantId, code: String): DtcDefinition? {
        val wanted = code.trim().uppercase(Locale.US)
        val entry = entries.firstOrNull { it.obdCode.uppercase(Locale.US) == wanted || it.displayCode.uppercase(Locale.US) == wanted }
            ?: return null
        return DtcDefinition(
            code = wanted,
            nameEn = entry.text,
            nameDe = entry.text,
            descriptionEn = "M4C OEM DTC ${entry.displayCode}, UDS DTC ${entry.udsDtc}, level ${entry.level}.",
            descriptionDe = "M4C OEM-DTC ${entry.displayCode}, UDS-DTC ${entry.udsDtc}, Stufe ${entry.level}.",
        )
    }
}
