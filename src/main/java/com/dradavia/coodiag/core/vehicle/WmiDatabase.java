/*
 * Resolves a VIN to a WmiEntry by the first WMI prefix the VIN starts with, checking a short
 * built-in priority list before a table read from the wmi_database.tsv asset. The asset is parsed
 * once, on first need, into a static list: each tab-separated row becomes an entry, invalid rows
 * are dropped, and a failed read is cached as empty. findDiagnosisGreetingBrand builds on
 * findByVin: a VogeVinKnowledge hit wins, otherwise the entry's WMI is mapped to a greeting brand.
 */
package com.dradavia.coodiag.core.vehicle;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ReaderUtils;
import kotlin.text.Charsets;
import unnamed.FilteredSequence;
import kotlin.sequences.Sequence;
import unnamed.StringReplaceUtils;
import unnamed.MapUtils;
import unnamed.CollectionUtils;
import kotlin.Pair;
import unnamed.ListUtils;
import unnamed.ComparisonUtils;
import kotlin.Result;
import unnamed.EmptyLists;
import unnamed.StringContainsUtils;
import unnamed.SequenceUtils;

public final class WmiDatabase {
    public static final int $stable;
    private static List<WmiEntry> assetEntries;
    public static final WmiDatabase INSTANCE = new WmiDatabase();
    /**
     * Scanned in list order before the asset. An entry here shadows any asset row with the same
     * prefix, and a hit here means the asset is never opened.
     */
    private static final List<WmiEntry> priorityEntries = ListUtils.listOf(new WmiEntry[]{new WmiEntry("LLC", "Loncin Motor Co., Ltd. / Loncin Group", "Loncin Group"), new WmiEntry("VBK", "KTM Sportmotorcycle GmbH", "KTM"), new WmiEntry("ZAP", "Piaggio / Vespa", "Vespa"), new WmiEntry("LCE", "CFMOTO", "CFMOTO"), new WmiEntry("LZP", "KOVE Moto", "KOVE")});
    /**
     * Keys are uppercase WMIs. Keys not in the priority list can only be reached through asset
     * rows.
     */
    private static final Map<String, String> diagnosisGreetingBrandsByWmi = MapUtils.toMap(new Pair[]{new Pair("VBK", "KTM"), new Pair("3CG", "KTM"), new Pair("5CG", "KTM"), new Pair("LCE", "CFMOTO"), new Pair("LZP", "KOVE"), new Pair("LB7", "KOVE"), new Pair("ZAP", "Vespa"), new Pair("VTR", "GASGAS"), new Pair("ZCG", "Husqvarna"), new Pair("ZKH", "Husqvarna")});

    private WmiDatabase() {
    }

    static {
        $stable = 8;
    }

    public final WmiEntry findByVin(Context context, String vin) {
        WmiEntry wmiEntry;
        // Shorter strings return null without touching either table.
        if (vin.length() < 3) {
            return null;
        }
        // Uppercasing lines the VIN up with the uppercase WMIs in the priority list and those
        // stored by parseEntryLine.
        String safeVin = vin.toUpperCase(Locale.ROOT);
        Iterator<WmiEntry> priorityIterator = priorityEntries.iterator();
        while (true) {
            if (!priorityIterator.hasNext()) {
                wmiEntry = null;
                break;
            }
            WmiEntry candidate = priorityIterator.next();
            if (StringReplaceUtils.startsWith(safeVin, false, candidate.getWmi())) {
                wmiEntry = candidate;
                break;
            }
        }
        WmiEntry priorityEntry = wmiEntry;
        if (priorityEntry != null) {
            return priorityEntry;
        }
        // Asset rows are tried in file order, so when prefixes overlap the earlier row wins; a
        // two-letter row placed before a three-letter one shadows it.
        Iterator<WmiEntry> assetIterator = loadAssetEntries(context).iterator();
        while (true) {
            if (!assetIterator.hasNext()) {
                wmiEntry = null;
                break;
            }
            WmiEntry candidate = assetIterator.next();
            if (StringReplaceUtils.startsWith(safeVin, false, candidate.getWmi())) {
                wmiEntry = candidate;
                break;
            }
        }
        return wmiEntry;
    }

    public final String findDiagnosisGreetingBrand(Context context, String vin) {
        // A knowledge match returns its fixed brand before any WMI lookup.
        if (VogeVinKnowledge.INSTANCE.find(vin) != null) {
            return "VOGE";
        }
        WmiEntry entry = findByVin(context, vin);
        if (entry == null) {
            return null;
        }
        // WMIs with no key in the map yield null, as does the null entry case above.
        String wmi = entry.getWmi().toUpperCase(Locale.ROOT);
        return diagnosisGreetingBrandsByWmi.get(wmi);
    }

    private final List<WmiEntry> loadAssetEntries(Context context) {
        // The static cache is set on the first call, whether it succeeds or fails, so later calls
        // skip the asset.
        List<WmiEntry> cached = assetEntries;
        if (cached != null) {
            return cached;
        }
        Object result;
        try {
            InputStream stream = context.getAssets().open("wmi_database.tsv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            try {
                // Lines are read lazily and each one is parsed to an entry or to null.
                // constrainOnce lets the sequence be iterated only once, which here is by toList.
                Sequence parsed = SequenceUtils.map(SequenceUtils.constrainOnce(ReaderUtils.lineSequence(reader)), line -> parseEntryLine((String) line));
                // isValidEntry drops null parses and entries with a blank WMI or manufacturer; a
                // blank WMI would otherwise prefix-match every VIN.
                FilteredSequence filteringSequence = new FilteredSequence(parsed, true, entry -> isValidEntry((WmiEntry) entry));
                result = SequenceUtils.toList(filteringSequence);
            } catch (Throwable th) {
                // Closes the reader while keeping the original failure
                ComparisonUtils.closeFinally(reader, th);
                throw th;
            }
            // Reached only on success, since the catch above closes the reader on failure.
            reader.close();
        } catch (Throwable th) {
            // Any failure while opening, reading or closing is wrapped so that it can be replaced
            // below by the empty list.
            result = new Result.Failure(th);
        }
        // A missing or unreadable asset is cached as an empty table
        assetEntries = (List<WmiEntry>) (result instanceof Result.Failure ? EmptyLists.INSTANCE : result);
        return assetEntries;
    }

    private static final WmiEntry parseEntryLine(String line) {
        // Fields are split on tabs into WMI, manufacturer and an optional brand hint; any extra
        // fields are ignored.
        List parts = StringContainsUtils.split(line, new char[]{'\t'});
        // Rows with fewer than two fields, including empty lines, give null and are filtered out.
        if (parts.size() < 2) {
            return null;
        }
        String upperCase = StringContainsUtils.trim((String) parts.get(0)).toString().toUpperCase(Locale.ROOT);
        String trim = StringContainsUtils.trim((String) parts.get(1)).toString();
        String brandHint = (String) CollectionUtils.getOrNull(2, parts);
        String trimmedBrandHint = brandHint != null ? StringContainsUtils.trim(brandHint).toString() : null;
        // For example, " abc \t Maker " yields WMI ABC, manufacturer Maker and an empty brand
        // hint.
        return new WmiEntry(upperCase, trim, trimmedBrandHint == null ? "" : trimmedBrandHint);
    }

    private static final boolean isValidEntry(WmiEntry entry) {
        return entry != null && !StringContainsUtils.isBlank(entry.getWmi()) && !StringContainsUtils.isBlank(entry.getManufacturer());
    }
}
