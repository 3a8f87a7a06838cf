/*
 * Holds the fixed, ordered list of the family profile singletons and looks one up by family id.
 * findProfile walks that list from front to back and returns the first profile whose getFamilyId
 * is the requested constant. An id that no listed profile reports falls through to
 * GenericObdProfile.INSTANCE, so a lookup never ends without a profile.
 */
package com.dradavia.coodiag.core.ecuprofile;

import com.dradavia.coodiag.core.ecuprofile.profiles.cfmoto800nk.Cfmoto800NkFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.generic.GenericObdProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.keihin690.Keihin690701FamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.ktmindia.KtmIndia125390FamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.m3c.M3cFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c.Me17Lc8cFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.miu4.Miu4FamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.mse6.Mse6FamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.mse8.Mse8FamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.mse9.Mse9FamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.vespagts125.VespaGts125FamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.profiles.vogeds900.VogeDs900FamilyProfile;

import java.util.Iterator;
import java.util.List;

import unnamed.ListUtils;

/**
 * Registry of all family profiles; the ordinary OBD profile is last and serves as the fallback.
 */
public final class EcuProfileRegistry {
    public static final EcuProfileRegistry INSTANCE = new EcuProfileRegistry();

    /**
     * Order matters to findProfile: if two profiles report the same family id, the one listed
     * earlier wins. The generic profile is placed last.
     */
    private static final List<EcuFamilyProfile> profiles = ListUtils.listOfArray(new EcuFamilyProfile[]{M3cFamilyProfile.INSTANCE, M4cFamilyProfile.INSTANCE, Mse6FamilyProfile.INSTANCE, Mse8FamilyProfile.INSTANCE, Mse9FamilyProfile.INSTANCE, Cfmoto800NkFamilyProfile.INSTANCE, VespaGts125FamilyProfile.INSTANCE, Miu4FamilyProfile.INSTANCE, KtmIndia125390FamilyProfile.INSTANCE, Me17Lc8cFamilyProfile.INSTANCE, VogeDs900FamilyProfile.INSTANCE, Keihin690701FamilyProfile.INSTANCE, GenericObdProfile.INSTANCE});

    private EcuProfileRegistry() {
    }

    public final List<EcuFamilyProfile> getProfiles() {
        return profiles;
    }

    /**
     * Example: an id that none of the thirteen entries reports exhausts the iterator and returns
     * the generic profile, the same object that sits last in the list.
     */
    public final EcuFamilyProfile findProfile(EcuFamilyId familyId) {
        Iterator<EcuFamilyProfile> it = profiles.iterator();
        while (true) {
            if (!it.hasNext()) {
                return GenericObdProfile.INSTANCE;
            }
            EcuFamilyProfile profile = it.next();
            // Enum constants are singletons, so comparing with == gives the same result as equals.
            if (profile.getFamilyId() == familyId) {
                return profile;
            }
        }
    }
}
