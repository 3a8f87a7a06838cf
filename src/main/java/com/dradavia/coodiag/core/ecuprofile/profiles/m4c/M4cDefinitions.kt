package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition
import com.dradavia.coodiag.core.livedata.LiveDataDecoder
import com.dradavia.coodiag.core.livedata.LiveDataPid

/**
 * Static profile data for the Vitesco M4C family: the identity markers M4cFamilyProfile scores
 * (and Keihin690701FamilyProfile uses to reject M4C), the M4C live-data identifiers and the OEM
 * service functions.
 */
object M4cDefinitions {

    /**
     * F110 ECU type identities, the ones M4cVariants.detectOemCapabilityVariant maps to a
     * variant. Matched as case-insensitive substrings, so the _BOOT forms match too.
     */
    val confirmedEcuTypeMarkers: List<String> = listOf(
        "EMS_SAG_M4C_2EN_V1",
        "EMS_SAG_M4C_2MX_V1",
        "EMS_SAG_M4C_4EN_V1",
        "EMS_SAG_M4C_4MX_V1",
        "EMS_SAG_M4C_HW6_V1",
        "EMS_VITESCO_M4C_V1",
        "EMS_VITESCO_M4C_V2",
    )

    /**
     * Application software numbers that M4cVariants.selectVariant knows (both select M4C V1).
     * M4cFamilyProfile compares them with whole calibration / software ids.
     */
    val confirmedApplicationMarkers: List<String> = listOf(
        "KA40EU2461001",
        "KA450EU2461001",
    )

    /**
     * Application family prefixes. The m4c files name no application family beyond the exact
     * numbers above, so none is listed.
     */
    val confirmedApplicationPrefixes: List<String> = emptyList()

    /**
     * Calibrations that look like M4C but must not select it automatically. The m4c files name
     * none.
     */
    val rejectedAutoDetectionMarkers: List<String> = emptyList()

    /**
     * The M4C ReadDataByIdentifier live values, one per DID that M4cValueDecoder.decodeCurrentData
     * decodes. The pid is the DID (four hex characters), so GenericLiveDataManager hands a
     * selection of them to M4cLiveDataManager; the decoder is RAW because M4cValueDecoder does the
     * scaling. bytesRequired is the length the decoder reads.
     */
    val liveDataDefinitions: List<LiveDataPid> = listOf(
        did("0101", "Engine speed", "Motordrehzahl", "rpm", 2),
        did("0103", "Temperature", "Temperatur", "°C", 1),
        did("0104", "Fuel mass per stroke", "Kraftstoffmasse pro Hub", "mg/stroke", 2),
        did("0106", "Voltage", "Spannung", "V", 1),
        did("010A", "Throttle angle", "Drosselklappenwinkel", "°", 2),
        did("0111", "Value", "Wert", "", 1),
        did("0114", "Voltage", "Spannung", "V", 2),
        did("0116", "Switch state", "Schaltzustand", "", 1),
        did("0120", "Operating time", "Betriebszeit", "", 2),
        did("0310", "Lock state", "Sperrzustand", "", 1),
        did("0401", "Temperature", "Temperatur", "°C", 1),
        did("0402", "Voltage", "Spannung", "V", 2),
        did("0403", "Voltage", "Spannung", "V", 2),
        did("0404", "Pressure", "Druck", "mbar", 2),
        did("0405", "Voltage", "Spannung", "V", 2),
        did("0406", "Pressure", "Druck", "mbar", 2),
        did("0407", "Voltage", "Spannung", "V", 2),
        did("0408", "Switch state", "Schaltzustand", "", 1),
        did("0409", "Voltage", "Spannung", "V", 2),
        did("040A", "Switch state", "Schaltzustand", "", 1),
        did("040B", "Voltage", "Spannung", "V", 2),
        did("040C", "Voltage", "Spannung", "V", 2),
        did("040D", "Switch state", "Schaltzustand", "", 1),
        did("040E", "Voltage", "Spannung", "V", 2),
        did("0410", "Percentage", "Prozentwert", "%", 1),
        did("0411", "Percentage", "Prozentwert", "%", 2),
        did("0412", "Voltage", "Spannung", "V", 2),
        did("0500", "Switch state", "Schaltzustand", "", 1),
        did("0501", "Switch state", "Schaltzustand", "", 1),
        did("0502", "Engine hours matrix", "Motorstunden-Matrix", "", 96),
        did("0503", "Switch state", "Schaltzustand", "", 1),
        did("0504", "Riding mode", "Fahrmodus", "", 1),
        did("0505", "Switch state", "Schaltzustand", "", 1),
        did("0506", "Switch state", "Schaltzustand", "", 1),
        did("0515", "Throttle angle", "Drosselklappenwinkel", "°", 2),
        did("0516", "Throttle angle", "Drosselklappenwinkel", "°", 2),
        did("0517", "Throttle angle", "Drosselklappenwinkel", "°", 2),
        did("0518", "Throttle angle", "Drosselklappenwinkel", "°", 2),
    )

    /**
     * The two OEM routines of M4cOemServiceWorkflows. Both run only after confirmation; which
     * variants offer them is decided by M4cOemServiceWorkflows.isServiceSupported.
     */
    val serviceFunctions: List<EcuServiceFunctionDefinition> = listOf(
        EcuServiceFunctionDefinition(
            id = M4cOemServiceWorkflows.TPS_BASIC_SETTING_ID,
            nameEn = "Basic adjustment throttle body",
            nameDe = "Drosselklappe Grundeinstellung",
            startCommand = M4cOemServiceWorkflows.TPS_START_COMMAND,
            requiresConfirmation = true,
            enabled = true,
            descriptionEn = "Erases the TPS bottom limit, resets the ECU, runs the TPS adaptation routine and then guides the model-specific mechanical idle and cold-start adjustment. Needs at least 11.0 V supply voltage.",
            descriptionDe = "Löscht den unteren TPS-Anschlag, setzt das Steuergerät zurück, führt die TPS-Adaptionsroutine aus und führt danach durch die modellspezifische mechanische Leerlauf- und Kaltstarteinstellung. Benötigt mindestens 11,0 V Versorgungsspannung.",
        ),
        EcuServiceFunctionDefinition(
            id = M4cOemServiceWorkflows.GEAR_POSITION_SENSOR_ADAPTATION_ID,
            nameEn = "Gear position sensor adaption",
            nameDe = "Gangsensor Adaption",
            startCommand = M4cOemServiceWorkflows.GEAR_START_COMMAND,
            requiresConfirmation = true,
            enabled = true,
            descriptionEn = "Runs the gear position sensor adaptation routine and reads its result.",
            descriptionDe = "Führt die Adaptionsroutine des Gangsensors aus und liest ihr Ergebnis.",
        ),
    )

    /**
     * The SX 2T TBI variant offers only the TPS basic setting (it is a TPS variant in
     * M4cOemServiceWorkflows, not a gear-sensor one).
     */
    val sx2tTbiServiceFunctionIds: Set<String> = setOf(M4cOemServiceWorkflows.TPS_BASIC_SETTING_ID)

    private fun did(did: String, nameEn: String, nameDe: String, unit: String, bytes: Int): LiveDataPid =
        LiveDataPid(
            pid = did,
            mode = "22",
            nameEn = "$nameEn (DID $did)",
            nameDe = "$nameDe (DID $did)",
            unit = unit,
            bytesRequired = bytes,
            decoder = LiveDataDecoder.RAW,
        )
}
