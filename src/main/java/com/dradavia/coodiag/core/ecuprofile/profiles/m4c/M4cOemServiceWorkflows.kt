/*
 * Holds the fixed data for two M4C service routines, the TPS basic setting and the gear position
 * sensor adaptation: command strings, poll counts and delays, a closed-throttle voltage window and
 * per-model throttle-angle windows. isServiceSupported limits each routine to a set of ECU
 * variants, and tpsModelById turns a model id into the angle limits used for range checks.
 * gearRoutineStatus and tpsRoutineStatus turn a reported status byte into a Finished, Ongoing or
 * Failed result with its display text. All of it is immutable, so no call order or shared mutable
 * state is involved.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId

object M4cOemServiceWorkflows {

    const val OEM_MIN_SUPPLY_VOLTAGE = 11.0

    const val ROUTINE_RESULT_POLL_DELAY_MS: Long = 500L

    const val TPS_START_COMMAND = "31012012"
    const val TPS_RESULT_COMMAND = "31032012"
    const val TPS_RESULT_POLL_COUNT = 15

    const val GEAR_START_COMMAND = "31012015"
    const val GEAR_RESULT_COMMAND = "31032015"
    const val GEAR_RESULT_POLL_COUNT = 5

    const val TPS_ERASE_BOTTOM_LIMIT_1_COMMAND = "3101002208000000"
    const val TPS_AFTER_ERASE_DELAY_MS: Long = 300L

    const val TPS_KEY_OFF_ON_RESET_COMMAND = "1102"
    const val TPS_AFTER_KEY_OFF_ON_RESET_DELAY_MS: Long = 1960L

    const val TPS_CLOSED_VOLTAGE_MIN = 0.32
    const val TPS_CLOSED_VOLTAGE_MAX = 0.42

    const val TPS_BASIC_SETTING_ID = "m4c_tps_basic_setting"
    const val GEAR_POSITION_SENSOR_ADAPTATION_ID = "m4c_gear_position_sensor_adaption"

    /**
     * Each id is distinct, so tpsModelById finds at most one match. Only the EU5+ restricted entry
     * differs in cold-start limits; its window is 19.3 to 19.7 degrees, against 4 to 8 for the
     * others.
     */
    val tpsBasicSettingModels: List<TpsBasicSettingModel> = listOf(
        TpsBasicSettingModel(
            id = "125",
            oemName = "125cc",
            idleMinDegrees = 2.0,
            idleMaxDegrees = 3.0,
            coldStartMinDegrees = 4.0,
            coldStartMaxDegrees = 8.0,
        ),
        TpsBasicSettingModel(
            id = "150",
            oemName = "150cc",
            idleMinDegrees = 2.25,
            idleMaxDegrees = 3.25,
            coldStartMinDegrees = 4.0,
            coldStartMaxDegrees = 8.0,
        ),
        TpsBasicSettingModel(
            id = "250",
            oemName = "250cc",
            idleMinDegrees = 2.5,
            idleMaxDegrees = 3.5,
            coldStartMinDegrees = 4.0,
            coldStartMaxDegrees = 8.0,
        ),
        TpsBasicSettingModel(
            id = "300",
            oemName = "300cc",
            idleMinDegrees = 3.0,
            idleMaxDegrees = 4.0,
            coldStartMinDegrees = 4.0,
            coldStartMaxDegrees = 8.0,
        ),
        TpsBasicSettingModel(
            id = "300_my2026_derestricted",
            oemName = "300cc from MY 2026 onwards (de-restricted version)",
            idleMinDegrees = 3.0,
            idleMaxDegrees = 4.0,
            coldStartMinDegrees = 4.0,
            coldStartMaxDegrees = 8.0,
        ),
        TpsBasicSettingModel(
            id = "300_my2026_eu5_restricted",
            oemName = "300cc from MY 2026 onwards (restricted version EU5+)",
            idleMinDegrees = 3.7,
            idleMaxDegrees = 4.0,
            coldStartMinDegrees = 19.3,
            coldStartMaxDegrees = 19.7,
        ),
    )

    /**
     * Gates TPS_BASIC_SETTING_ID in isServiceSupported; a variant that is not listed gets false.
     */
    private val tpsOemVariants = setOf(
        EcuVariantId.M4C_VITESCO_V1,
        EcuVariantId.M4C_VITESCO_V2,
        EcuVariantId.M4C_SAG_2S_EN_V1,
        EcuVariantId.M4C_SAG_2S_MX_V1,
        EcuVariantId.M4C_SAG_4S_EN_V1,
        EcuVariantId.M4C_SAG_4S_MX_V1,
        EcuVariantId.M4C_KTM_SX_2T_TBI,
        EcuVariantId.M4C_VITESCO_2T_SX_EFI_UDS_CAN,
        EcuVariantId.M4C_KTM_HQV_TBI_SERIES,
        EcuVariantId.M4C_VITESCO_SX_F_2023_PLUS,
        EcuVariantId.M4C_VITESCO_EXC_F_2024_PLUS,
    )

    /**
     * Every variant here is also in tpsOemVariants, so these four SAG variants support both
     * routines.
     */
    private val gearOemVariants = setOf(
        EcuVariantId.M4C_SAG_2S_EN_V1,
        EcuVariantId.M4C_SAG_2S_MX_V1,
        EcuVariantId.M4C_SAG_4S_EN_V1,
        EcuVariantId.M4C_SAG_4S_MX_V1,
    )

    /**
     * The subclass carries the outcome, and oemText carries the message to show, so two Failed
     * values can differ only in their text.
     */
    sealed class RoutineStatus(open val oemText: String) {
        data class Finished(override val oemText: String) : RoutineStatus(oemText)
        data class Ongoing(override val oemText: String) : RoutineStatus(oemText)
        data class Failed(override val oemText: String) : RoutineStatus(oemText)
    }

    data class TpsBasicSettingModel(
        val id: String,
        val oemName: String,
        val idleMinDegrees: Double,
        val idleMaxDegrees: Double,
        val coldStartMinDegrees: Double,
        val coldStartMaxDegrees: Double,
    ) {
        /**
         * Both bounds are inclusive: for the 150cc model, 3.25 degrees is in the idle range, but
         * 3.3 is not.
         */
        fun idleInRange(degrees: Double): Boolean = degrees in idleMinDegrees..idleMaxDegrees
        fun coldStartInRange(degrees: Double): Boolean = degrees in coldStartMinDegrees..coldStartMaxDegrees
    }

    /**
     * A service id that matches neither routine constant returns true for any variant, so only
     * these two routines are gated.
     */
    fun isServiceSupported(serviceId: String, ecuVariantId: EcuVariantId): Boolean =
        when (serviceId) {
            TPS_BASIC_SETTING_ID -> ecuVariantId in tpsOemVariants
            GEAR_POSITION_SENSOR_ADAPTATION_ID -> ecuVariantId in gearOemVariants
            else -> true
        }

    /**
     * Returns null when no model has this id; the match is exact and case-sensitive.
     */
    fun tpsModelById(modelId: String): TpsBasicSettingModel? = tpsBasicSettingModels.firstOrNull { it.id == modelId }

    /**
     * Codes 0x02 and 0x03 give different texts here than in tpsRoutineStatus, so each routine
     * needs its own decoder. For an unknown code, only the low eight bits are shown: -1 prints as
     * 0xFF.
     */
    fun gearRoutineStatus(statusByte: Int): RoutineStatus =
        when (statusByte) {
            0x00 -> RoutineStatus.Finished("Routine finished")
            0x01 -> RoutineStatus.Ongoing("Routine ongoing")
            0x02 -> RoutineStatus.Failed("Adaption not available")
            0x03 -> RoutineStatus.Failed("---")
            else -> RoutineStatus.Failed("Unknown routine status 0x%02X".format(statusByte and 0xFF))
        }

    /**
     * Codes 0x00 to 0x04 are fixed. Any other value becomes Failed, so an unexpected byte ends
     * with an error instead of being read as still running.
     */
    fun tpsRoutineStatus(statusByte: Int): RoutineStatus =
        when (statusByte) {
            0x00 -> RoutineStatus.Finished("Routine finished")
            0x01 -> RoutineStatus.Ongoing("Routine ongoing")
            0x02 -> RoutineStatus.Failed("Routine not started")
            0x03 -> RoutineStatus.Failed("Routine stopped by time out")
            0x04 -> RoutineStatus.Failed("Routine stopped or not started")
            else -> RoutineStatus.Failed("Unknown routine status 0x%02X".format(statusByte and 0xFF))
        }
}
