/*
 * Maps trouble codes to definitions read from a tab-separated UTF-8 asset that is loaded on the
 * first lookup and cached in a static volatile map shared by all callers. findByCode trims and
 * US-upper-cases the query exactly as parseLine treats the first column, so queries meet stored
 * keys. load builds the map under double-checked locking on the singleton, and lines that
 * parseLine rejects are skipped. A repeated code overwrites the earlier definition but keeps its
 * first position in the LinkedHashMap. Open or read failures leave the cache empty and surface as
 * unchecked throws.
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
import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import unnamed.StringContainsUtils;
import unnamed.SequenceUtils;

public final class GenericDtcDatabase {
    public static final GenericDtcDatabase INSTANCE = new GenericDtcDatabase();
    private static final String ASSET_FILE = "generic_dtc_database.tsv";
    /**
     * Volatile so a map assigned by one thread is fully visible to others that read it on the
     * lock-free fast path.
     */
    private static volatile Map<String, DtcDefinition> cachedDtcs;

    private GenericDtcDatabase() {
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
            // Fast path: once loaded, lookups never take the lock.
            Map<String, DtcDefinition> map = cachedDtcs;
            if (map != null) {
                return map;
            }
            synchronized (this) {
                // Checked again inside the lock because another thread may have finished loading
                // while this one waited.
                Map<String, DtcDefinition> cached = cachedDtcs;
                if (cached != null) {
                    return cached;
                }
                // A missing asset throws here; the exception escapes unchecked and the cache stays
                // null, so each later lookup retries the load.
                InputStream inputStream = context.getAssets().open("generic_dtc_database.tsv");
                inputStream.getClass();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                LinkedHashMap linkedHashMap;
                try {
                    // The line sequence may be consumed only once, and mapNotNull drops every line
                    // for which parseLine returns null.
                    FilteredSequence parsed = SequenceUtils.mapNotNull(SequenceUtils.constrainOnce(ReaderUtils.lineSequence(bufferedReader)), line -> INSTANCE.parseLine((String) line));
                    linkedHashMap = new LinkedHashMap();
                    FilteredSequenceIterator it = new FilteredSequenceIterator(parsed);
                    while (it.hasNext()) {
                        Object next = it.next();
                        linkedHashMap.put(((DtcDefinition) next).getCode(), next);
                    }
                } catch (Throwable e) {
                    // On a parse or read failure the reader is closed with the original exception
                    // attached, and that exception is rethrown.
                    try {
                        throw e;
                    } finally {
                        ComparisonUtils.closeFinally(bufferedReader, e);
                    }
                }
                bufferedReader.close();
                // Assigned only after the map is fully built, so no reader ever sees a partial
                // map.
                cachedDtcs = linkedHashMap;
                return linkedHashMap;
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Columns are code, English name, German name, English description and German description. The
     * last two may be absent and become empty strings; further columns are ignored. Example:
     * "p0300\tMisfire\tFehlzündung" yields code P0300 with both names and empty descriptions,
     * while "P0300\tMisfire" has only two fields and is dropped. A code that is blank after
     * trimming also drops the line.
     */
    private final DtcDefinition parseLine(String line) {
        if (StringContainsUtils.isBlank(line)) {
            return null;
        }
        List fields = StringContainsUtils.split(line, new char[]{'\t'});
        if (fields.size() < 3) {
            return null;
        }
        String string = StringContainsUtils.trim((String) fields.get(0)).toString();
        Locale locale = Locale.US;
        locale.getClass();
        String upperCase = string.toUpperCase(locale);
        upperCase.getClass();
        if (StringContainsUtils.isBlank(upperCase)) {
            return null;
        }
        String column1 = (String) CollectionUtils.getOrNull(1, fields);
        String column2 = (String) CollectionUtils.getOrNull(2, fields);
        String column3 = (String) CollectionUtils.getOrNull(3, fields);
        String column4 = (String) CollectionUtils.getOrNull(4, fields);
        String string2 = StringContainsUtils.trim(column1 == null ? "" : column1).toString();
        String string3 = StringContainsUtils.trim(column2 == null ? "" : column2).toString();
        String string4 = StringContainsUtils.trim(column3 == null ? "" : column3).toString();
        return new DtcDefinition(upperCase, string2, string3, null, null, null, string4, StringContainsUtils.trim(column4 == null ? "" : column4).toString(), null, null, null, null, null, null, null, null, 65336, null);
    }

    // Rethrows checked exceptions from reading the asset without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

    public static final int $stable = 8;
}
