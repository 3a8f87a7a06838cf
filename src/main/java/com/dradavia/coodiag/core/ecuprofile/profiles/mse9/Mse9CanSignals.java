/*
 * Holds two fixed catalogues for CFMOTO 1000 MSE9 drive-mode work. The first lists CAN frames that
 * may carry the ride mode. The second lists the raw index values 0 to 3 that such a frame was seen
 * to take. Both lists are built once when the class loads and are handed out through the
 * singleton's getters. Mse9Definitions reads them in its static setup: it turns the signal list
 * into one-line summaries and passes the value list on unchanged.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse9;

import java.util.List;

import unnamed.ListUtils;

public final class Mse9CanSignals {
    /**
     * Static initialisers run in textual order, so this instance is created before the two lists
     * below are assigned. Any code added to the empty constructor that read those lists would see
     * null.
     */
    public static final Mse9CanSignals INSTANCE = new Mse9CanSignals();

    /**
     * Where an entry's byte index or bit mask is null, the summary built in Mse9Definitions leaves
     * that part out, so null here means "not pinned down" rather than an error. Summary lines
     * follow the order of this list. The trailing 4 and null are the same for all four entries.
     */
    private static final List<Mse9CanSignalDefinition> cfmoto1000DriveModeSignals = ListUtils.listOf(new Mse9CanSignalDefinition[]{
            new Mse9CanSignalDefinition(
                    "0x21B",
                    Integer.valueOf(3),
                    null,
                    "Active ride-mode index candidate",
                    "Aktiver Fahrmodus-Index Kandidat",
                    "high candidate",
                    "Observed sequence 00 -> 01 -> 02 -> 03 -> 02 -> 01 during display ride-mode changes.",
                    4,
                    null
            ),
            new Mse9CanSignalDefinition(
                    "0x162",
                    null,
                    null,
                    "Ride-mode request/event bitfield candidate",
                    "Fahrmodus-Anforderung/Event-Bitfeld Kandidat",
                    "medium candidate",
                    "Short transitions around the mode change; likely switch/display request or intermediate state.",
                    4,
                    null
            ),
            new Mse9CanSignalDefinition(
                    "0x200",
                    Integer.valueOf(1),
                    null,
                    "Ride-mode accompanying status bitfield candidate",
                    "Fahrmodus-Begleitstatus-Bitfeld Kandidat",
                    "medium-low candidate",
                    "Byte 1 changed 0x4C -> 0x48 -> 0x40 close to the mode event.",
                    4,
                    null
            ),
            new Mse9CanSignalDefinition(
                    "0x303",
                    Integer.valueOf(0),
                    null,
                    "Display/ride-mode auxiliary status candidate",
                    "Display-/Fahrmodus-Zusatzstatus Kandidat",
                    "medium-low candidate",
                    "Byte 0 changed 0x0B -> 0x09; byte 6 behaved like a slow counter/status value.",
                    4,
                    null
            )
    });

    /**
     * One entry per index, 0 to 3 in ascending order. These cover the four distinct values in the
     * sequence recorded on the 0x21B signal entry. Each label stays an index, with no
     * customer-facing mode name.
     */
    private static final List<Mse9DriveModeCandidateValue> cfmoto1000DriveModeValueCandidates = ListUtils.listOf(new Mse9DriveModeCandidateValue[]{
            new Mse9DriveModeCandidateValue(0,
                    "Ride mode index 0 / transition candidate",
                    "Fahrmodus Index 0 / Übergang Kandidat",
                    "Seen before the mode sequence stabilised; do not map to a customer label yet."),
            new Mse9DriveModeCandidateValue(1,
                    "Ride mode index 1 candidate",
                    "Fahrmodus Index 1 Kandidat",
                    "Needs controlled display comparison before naming as Sport/Rain/Offroad/etc."),
            new Mse9DriveModeCandidateValue(2,
                    "Ride mode index 2 candidate",
                    "Fahrmodus Index 2 Kandidat",
                    "Needs controlled display comparison before naming as Sport/Rain/Offroad/etc."),
            new Mse9DriveModeCandidateValue(3,
                    "Ride mode index 3 candidate",
                    "Fahrmodus Index 3 Kandidat",
                    "Needs controlled display comparison before naming as Sport/Rain/Offroad/etc.")
    });

    public static final int $stable = 8;

    private Mse9CanSignals() {
    }

    /**
     * Returns the same list object on every call. Reaching it through INSTANCE first runs this
     * class's full static initialisation, so the list is already assigned.
     */
    public final List<Mse9CanSignalDefinition> getCfmoto1000DriveModeSignals() {
        return cfmoto1000DriveModeSignals;
    }

    public final List<Mse9DriveModeCandidateValue> getCfmoto1000DriveModeValueCandidates() {
        return cfmoto1000DriveModeValueCandidates;
    }
}
