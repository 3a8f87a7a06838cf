package com.dradavia.coodiag.core.ecuprofile;

import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * What the marker-scoring family profiles share: the generic live data, the marker text, the
 * points and the match result.
 */
public final class EcuFamilyProfiles {
    private EcuFamilyProfiles() {
    }

    /**
     * The generic mode 01 PIDs, for a family with no live data table of its own.
     */
    public static List<LiveDataPid> genericLiveDataDefinitions() {
        List<LiveDataPid> pids = new ArrayList<>();
        for (LiveDataPid pid : GenericLiveDataPidDatabase.INSTANCE.getPids()) {
            pids.add(pid);
        }
        return Collections.unmodifiableList(pids);
    }

    /**
     * The identification text in upper case with spaces and NUL characters stripped, so spaced
     * hex dumps still match the markers.
     */
    public static String markerText(EcuIdentificationData identification) {
        return identification.getNormalizedSearchText().replace(" ", "").replace("\u0000", "").toUpperCase(Locale.ROOT);
    }

    /**
     * Zero or negative points add neither score nor reason.
     */
    public static int addMatch(List<String> reasons, int points, String reason) {
        if (points <= 0) {
            return 0;
        }
        reasons.add(reason);
        return points;
    }

    /**
     * A match gives the family at its score, anything else the generic OBD family at 0; the reasons
     * are kept either way, each once in the order first given, or noMatchReason when there are none.
     */
    public static EcuProfileMatchResult matchResult(boolean matched, EcuFamilyId familyId, String displayName,
            EcuVariantId variant, int score, List<String> reasons, String noMatchReason) {
        return new EcuProfileMatchResult(
                matched ? familyId : EcuFamilyId.GENERIC_OBD,
                variant,
                matched ? displayName : EcuFamilyId.GENERIC_OBD.getDisplayName(),
                variant.getDisplayName(),
                matched ? score : 0,
                matched,
                false,
                reasons.isEmpty()
                        ? Collections.singletonList(noMatchReason)
                        : new ArrayList<>(new LinkedHashSet<>(reasons)));
    }
}
