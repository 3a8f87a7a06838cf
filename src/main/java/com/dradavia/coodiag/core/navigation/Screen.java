/*
 * Lists seven screens in declaration order, LIVE_DATA among them; getEntries returns them as a
 * list built once from values().
 */
package com.dradavia.coodiag.core.navigation;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum Screen {
    HOME,
    CONNECT,
    DIAGNOSIS,
    REPORT,
    LIVE_DATA,
    SERVICE,
    SETTINGS;

    private static final EnumEntries<Screen> $ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries<Screen> getEntries() {
        return $ENTRIES;
    }
}
