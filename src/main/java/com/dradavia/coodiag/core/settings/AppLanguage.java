/*
 * Lists the two selectable languages, DE and EN, and exposes them as an entries list through
 * getEntries.
 */
package com.dradavia.coodiag.core.settings;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

/**
 * App language stored in the settings.
 */
public enum AppLanguage {
    DE,
    EN;

    private static final EnumEntries $ENTRIES = ListUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
