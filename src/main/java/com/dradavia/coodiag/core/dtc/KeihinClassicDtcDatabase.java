/*
 * Holds the classic trouble-code catalog, read once from its tab-separated UTF-8 asset into a
 * static volatile map keyed by trimmed, US-upper-cased code and shared by every caller. findByCode
 * normalizes the query the same way before the lookup, and load fills the map under double-checked
 * locking on the singleton, skipping lines parseLine rejects. Only the code and the two names come
 * from the file; every entry gets the same fixed bilingual description marking it as a confirmed
 * catalog entry. A failed load leaves the cache null, so the next lookup retries.
 */
package com.dradavia.coodiag.core.dtc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ReaderUtils;
import unnamed.FilteredSequenceIterator;
import kotlin.text.Charsets;
import unnamed.FilteredSequence;
import unnamed.ComparisonUtils;
import unnamed.StringContainsUtils;
import unnamed.SequenceUtils;

public final class KeihinClassicDtcDatabase {

    public static final KeihinClassicDtcDatabase INSTANCE = new KeihinClassicDtcDatabase();
    private static final String ASSET_FILE = "keihin_classic_dtc_database.tsv";
    /**
     * Volatile so the map published by the loading thread is seen complete by threads reading it
     * without the lock.
     */
    private static volatile Map<String, DtcDefinition> cachedDtcs;

    private KeihinClassicDtcDatabase() {
    }

    public final DtcDefinition findByCode(Context context, String code) {
        context.getClass();
        code.getClass();
        String string = StringContainsUtils.trim(code).toString();
        Locale locale = Locale.US;
        locale.getClass();
        String upperCase = string.toUpperCase(locale);
        upperCase.getClass();
        return load(context).get(upperCase);
    }

    private final Map<String, DtcDefinition> load(Context context) {
        try {
            // Lock-free fast path once the catalog has been loaded.
            Map<String, DtcDefinition> map = cachedDtcs;
            if (map != null) {
                return map;
            }
            synchronized (this) {
                // Rechecked under the lock so two first callers do not both parse the asset.
                Map<String, DtcDefinition> cached = cachedDtcs;
                if (cached != null) {
                    return cached;
                }
                // Opening or reading may throw; nothing is cached then, and the error reaches the
                // caller unchecked.
                InputStream inputStream = context.getAssets().open("keihin_classic_dtc_database.tsv");
                inputStream.getClass();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                LinkedHashMap linkedHashMap;
                try {
                    // Each line is parsed lazily as the iterator advances; rejected lines yield
                    // null and never reach the map.
                    FilteredSequence parsed = SequenceUtils.mapNotNull(SequenceUtils.constrainOnce(ReaderUtils.lineSequence(bufferedReader)), line -> INSTANCE.parseLine((String) line));
                    linkedHashMap = new LinkedHashMap();
                    FilteredSequenceIterator it = new FilteredSequenceIterator(parsed);
                    while (it.hasNext()) {
                        Object next = it.next();
                        // A code appearing twice keeps the later row's definition.
                        linkedHashMap.put(((DtcDefinition) next).getCode(), next);
                    }
                } catch (Throwable e) {
                    // Closes the reader while keeping the original failure, then rethrows it.
                    try {
                        throw e;
                    } finally {
                        ComparisonUtils.closeFinally(bufferedReader, e);
                    }
                }
                bufferedReader.close();
                // Published only after the whole file has been read.
                cachedDtcs = linkedHashMap;
                return linkedHashMap;
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Reads only the first three columns; further columns are ignored. A blank English name gets a
     * fixed default label, while a blank German name copies the English column as read, before
     * that default applies. Example: "p0105\t\tSensor" gives the default English label and German
     * "Sensor"; "p0105\tSensor\t" gives "Sensor" in both.
     */
    final DtcDefinition parseLine(String line) {
        String str = line;
        if (StringContainsUtils.isBlank(str)) {
            return null;
        }
        List fields = StringContainsUtils.split(str, new char[]{'\t'});
        // Fewer than three tab-separated fields cannot supply both names, so the line is dropped.
        if (fields.size() < 3) {
            return null;
        }
        String string2 = StringContainsUtils.trim((String) fields.get(0)).toString();
        Locale locale = Locale.US;
        locale.getClass();
        String upperCase = string2.toUpperCase(locale);
        upperCase.getClass();
        // A code column that is blank after trimming drops the line.
        if (StringContainsUtils.isBlank(upperCase)) {
            return null;
        }
        String nameEnColumn = StringContainsUtils.trim((String) fields.get(1)).toString();
        String nameDeColumn = StringContainsUtils.trim((String) fields.get(2)).toString();
        String nameEn = StringContainsUtils.isBlank(nameEnColumn) ? "Keihin DTC" : nameEnColumn;
        String nameDe = StringContainsUtils.isBlank(nameDeColumn) ? nameEnColumn : nameDeColumn;
        return new DtcDefinition(upperCase, nameEn, nameDe, null, null, null, "Confirmed classic KTM/Keihin DTC catalog entry.", "Bestätigter klassischer KTM/Keihin-DTC-Katalogeintrag.", null, null, null, null, null, null, null, null, 65336, null);
    }

    // Rethrows checked exceptions from reading the asset without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The erased cast rethrows the original Throwable as is; callers write throw on the result
        // so the compiler treats the path as ending.
        throw (T) thrown;
    }

    public static final int $stable = 8;
}
