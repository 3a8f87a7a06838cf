package com.dradavia.coodiag.core.ecuprofile

data class EcuProfileMatchResult(
    val familyId: EcuFamilyId = EcuFamilyId.GENERIC_OBD,
    val variantId: EcuVariantId = EcuVariantId.GENERIC,
    val profileDisplayName: String = EcuFamilyId.GENERIC_OBD.displayName,
    val variantDisplayName: String = EcuVariantId.GENERIC.displayName,
    val confidence: Int = 0,
    val matched: Boolean = false,
    val manuallySelected: Boolean = false,
    val reasons: List<String> = emptyList(),
) {
    /**
     * The JVM form of the default-arguments constructor, as the Java code calls it: a set bit n of
     * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
     */
    constructor(
        familyId: EcuFamilyId?, variantId: EcuVariantId?, profileDisplayName: String?, variantDisplayName: String?,
        confidence: Int, matched: Boolean, manuallySelected: Boolean, reasons: List<String>?, mask: Int, marker: Nothing?
    ) : this(
        if (mask and (1 shl 0) != 0) EcuFamilyId.GENERIC_OBD else familyId!!,
        if (mask and (1 shl 1) != 0) EcuVariantId.GENERIC else variantId!!,
        if (mask and (1 shl 2) != 0) EcuFamilyId.GENERIC_OBD.displayName else profileDisplayName!!,
        if (mask and (1 shl 3) != 0) EcuVariantId.GENERIC.displayName else variantDisplayName!!,
        if (mask and (1 shl 4) != 0) 0 else confidence, if (mask and (1 shl 5) != 0) false else matched,
        if (mask and (1 shl 6) != 0) false else manuallySelected, if (mask and (1 shl 7) != 0) emptyList() else reasons!!
    )

    // Technical profile: BOSCH_ME17_9_21_LC8C. User-facing name: LC8c / Bosch ME17.9.21.
    // Do not show both labels as if they were two separate vehicles/ECUs.
    fun combinedDisplayName(): String {
        if (familyId == EcuFamilyId.BOSCH_ME17_9_21_LC8C && variantId != EcuVariantId.GENERIC) {
            // A non-generic LC8c variant name already carries the combined label, so the family
            // name is not joined to it.
            return variantDisplayName.trim().ifBlank { "LC8c / Bosch ME17.9.21" }
        }

        // Trimming before distinct stops identical names repeating, e.g. "A" and " A " give "A";
        // if both names are blank, the Generic OBD name is used.
        return listOf(profileDisplayName, variantDisplayName)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(" / ")
            .ifBlank { EcuFamilyId.GENERIC_OBD.displayName }
    }

    fun isGeneric(): Boolean = familyId == EcuFamilyId.GENERIC_OBD
}
