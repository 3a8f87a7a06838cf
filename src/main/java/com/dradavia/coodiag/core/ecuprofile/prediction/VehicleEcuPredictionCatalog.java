/*
 * Loads a tab-separated asset of training rows into an immutable-by-convention snapshot, once per
 * process. snapshot checks a volatile cache and, under a lock, calls load, which reads the asset's
 * lines into parse$app and substitutes an empty snapshot on any failure. parse$app filters the
 * lines, maps header names to column positions, rejects the whole file if any of ten columns is
 * missing, keeps rows with a 64-character hash and non-blank prefix, and indexes them by hash and
 * by prefix-year key. vinSha256 and prefixYearKey build lookup keys normalized like the stored
 * rows.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ByteArrayUtils;
import unnamed.CharacterUtils;
import kotlin.text.Charsets;
import unnamed.ComparisonUtils;
import unnamed.CollectionUtils;
import unnamed.EmptyLists;
import unnamed.EmptyMaps;
import kotlin.Result;
import unnamed.FilteredSequence;
import unnamed.IndexedItem;
import unnamed.IndexedIterable;
import unnamed.IndexedIterator;
import unnamed.IterableSizeUtils;
import unnamed.IteratorProvider;
import kotlin.sequences.SequencesKt;
import unnamed.ListUtils;
import unnamed.MapCapacityUtils;
import unnamed.MapUtils;
import unnamed.ReaderUtils;
import unnamed.ResultUtils;
import unnamed.SequenceUtils;
import unnamed.StringCaseUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;
import kotlin.sequences.Sequence;
import unnamed.Transform;

public final class VehicleEcuPredictionCatalog {
    private static final String ASSET_NAME = "ecu_vehicle_training_rules.tsv";
    /**
     * Volatile so the unlocked fast path in snapshot sees a fully built snapshot published by
     * another thread.
     */
    private static volatile VehicleEcuCatalogSnapshot cachedSnapshot = null;
    /**
     * Sole instance; the constructor is private, and parse$app and snapshot route work through it.
     */
    public static final VehicleEcuPredictionCatalog INSTANCE = new VehicleEcuPredictionCatalog();
    /**
     * Serializes the slow path of snapshot so concurrent first callers trigger only one load.
     */
    private static final Object lock = new Object();
    public static final int $stable = 8;

    private VehicleEcuPredictionCatalog() {
    }

    // Entry points used by the lambda objects.
    public static CharSequence formatHexByte(byte value) {
        // These three forwarders expose the private helpers unchanged to code outside the class.
        return vinSha256$lambda$11(value);
    }

    public static String trimLineEnd(String line) {
        return parse$lambda$3(line);
    }

    public static boolean isDataLine(String line) {
        return parse$lambda$4(line);
    }

    private final VehicleEcuCatalogSnapshot emptySnapshot() {
        Map emptyMap;
        // One empty map serves both indexes; with no records, every hash or prefix-year lookup
        // misses.
        return new VehicleEcuCatalogSnapshot(EmptyLists.INSTANCE, emptyMap = EmptyMaps.INSTANCE, emptyMap);
    }

    // Falls back to an empty snapshot when the asset cannot be opened, read or parsed.
    private final VehicleEcuCatalogSnapshot load(Context context) {
        Object result;
        try {
            InputStream asset = context.getAssets().open(ASSET_NAME);
            // Decodes as UTF-8 with an 8192-character buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(asset, Charsets.UTF_8), 8192);
            try {
                // parse$app consumes the whole line sequence while the reader is still open; on
                // success result holds the snapshot.
                result = parse$app(ReaderUtils.lineSequence(reader));
            } catch (Throwable parseError) {
                // Closes the reader with parseError passed along, then rethrows so the outer catch
                // records the failure.
                ComparisonUtils.closeFinally(reader, parseError);
                throw parseError;
            }
            reader.close();
        } catch (Throwable th) {
            // Catches Throwable, not just IOException, so errors from opening or parsing also end
            // in the empty snapshot.
            result = new Result.Failure(th);
        }
        // Any open, read or parse failure yields an empty snapshot. snapshot caches that
        // result, so the asset is not reloaded later in the process.
        return (VehicleEcuCatalogSnapshot) (ResultUtils.exceptionOrNull(result) != null ? INSTANCE.emptySnapshot() : result);
    }

    // Strips trailing whitespace from a line.
    private static final String parse$lambda$3(String line) {
        // Scans back from the last character; for "ab \t" it stops at index 1 and returns "ab".
        // Leading whitespace is kept.
        int index = line.length() - 1;
        CharSequence trimmed;
        if (index >= 0) {
            while (true) {
                int previous = index - 1;
                if (!CharacterUtils.isWhitespace(line.charAt(index))) {
                    trimmed = line.subSequence(0, index + 1);
                    return trimmed.toString();
                }
                // Index 0 was whitespace too, so the line is blank.
                if (previous < 0) {
                    break;
                }
                index = previous;
            }
        }
        // Empty and all-whitespace lines both become "".
        trimmed = "";
        return trimmed.toString();
    }

    // Skips blank lines and comment lines.
    private static final boolean parse$lambda$4(String line) {
        // Only a line whose first character is '#' counts as a comment; "  # x" is not matched
        // here.
        return !StringContainsUtils.isBlank(line) && !StringReplaceUtils.startsWith(line, false, "#");
    }

    // Splits a '|' separated cell into distinct, trimmed, non-blank values.
    private static final List<String> parse$listValue(Map<String, Integer> columns, List<String> fields, String column) {
        // Example: "A| b |a||" splits into "A", " b ", "a", "", "", trims to A, b, a, drops the
        // blanks and keeps all three, since comparison is case-sensitive. An empty cell yields an
        // empty list.
        String value = parse$value(columns, fields, column);
        Iterable parts = StringContainsUtils.split(value, new char[]{'|'});
        ArrayList trimmedParts = new ArrayList<>(IterableSizeUtils.sizeOrDefault(parts));
        for (String part : (Iterable<String>) parts) {
            trimmedParts.add(StringContainsUtils.trim(part).toString());
        }
        ArrayList nonBlankParts = new ArrayList<>();
        int size = trimmedParts.size();
        for (int index = 0; index < size; index++) {
            Object part = trimmedParts.get(index);
            if (!StringContainsUtils.isBlank((String) part)) {
                nonBlankParts.add(part);
            }
        }
        // Duplicates after trimming collapse through the set before conversion back to a list.
        return CollectionUtils.toList(CollectionUtils.toMutableSet(nonBlankParts));
    }

    private static final String parse$value(Map<String, Integer> columns, List<String> fields, String column) {
        // getValue expects the column to exist, which parse$app checks before reading rows; a row
        // with fewer fields than the header reads as null here and becomes "".
        String cell = (String) CollectionUtils.getOrNull(((Number) MapUtils.getValue(column, columns)).intValue(), fields);
        return StringContainsUtils.trim(cell == null ? "" : cell).toString();
    }

    private static final CharSequence vinSha256$lambda$11(byte value) {
        // Formats one byte as two hex digits; Java's %x treats a negative byte as unsigned, so -1
        // gives "ff" and 10 gives "0a".
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
    }

    public final VehicleEcuCatalogSnapshot parse$app(Sequence lines) {
        Sequence trimmedLines = SequencesKt.map(lines, new Transform(5));
        // The sequence is fully materialized here, which is why load keeps the reader open until
        // this returns.
        List rows = SequenceUtils.toList(new FilteredSequence(trimmedLines, true, new Transform(6)));
        if (rows.isEmpty()) {
            return emptySnapshot();
        }
        // The first kept line is the header; its tab-separated names become column keys.
        List headers = StringContainsUtils.split((CharSequence) CollectionUtils.first(rows), new char[]{'\t'});
        IndexedIterable indexedHeaders = new IndexedIterable(0, new IteratorProvider(0, headers));
        int headerCapacity = MapCapacityUtils.mapCapacity(IterableSizeUtils.sizeOrDefault(indexedHeaders));
        // Capacity never drops below 16.
        Map columns = new LinkedHashMap<>(headerCapacity < 16 ? 16 : headerCapacity);
        Iterator iterator = indexedHeaders.iterator();
        while (true) {
            IndexedIterator indexedIterator = (IndexedIterator) iterator;
            if (!indexedIterator.iterator.hasNext()) {
                break;
            }
            IndexedItem header = (IndexedItem) indexedIterator.next();
            // With duplicate header names, the later position overwrites the earlier one.
            columns.put(header.value, header.index);
        }
        List requiredColumns = ListUtils.listOf(new String[]{"vin_sha256", "vin_prefix", "model_year", "brand", "vehicle_model",
                "assignment_confidence", "diagnostic_path", "engine_ecu_types", "software_ids", "project_codes"});
        // A single missing column rejects the whole file with an empty snapshot; extra columns are
        // ignored.
        if (!requiredColumns.isEmpty()) {
            Iterator requiredIterator = requiredColumns.iterator();
            while (requiredIterator.hasNext()) {
                if (!columns.containsKey((String) requiredIterator.next())) {
                    return emptySnapshot();
                }
            }
        }
        // Skips the header row.
        Iterable dataRows = CollectionUtils.drop(1, rows);
        ArrayList<VehicleEcuTrainingRecord> records = new ArrayList<>();
        for (String row : (Iterable<String>) dataRows) {
            List fields = StringContainsUtils.split(row, new char[]{'\t'});
            Locale locale = Locale.US;
            // Hashes are lowercased to match the output of vinSha256. Prefixes are uppercased
            // to match prefixYearKey.
            String vinHash = parse$value(columns, fields, "vin_sha256").toLowerCase(locale);
            String vinPrefix = parse$value(columns, fields, "vin_prefix").toUpperCase(locale);
            VehicleEcuTrainingRecord record;
            // Rows whose hash is not exactly 64 characters or whose prefix is blank are dropped
            // silently.
            if (vinHash.length() == 64 && !StringContainsUtils.isBlank(vinPrefix)) {
                // A blank or non-numeric year becomes null, which prefixYearKey turns into 0.
                Integer modelYear = StringReplaceUtils.toIntOrNull(10, parse$value(columns, fields, "model_year"));
                String brand = parse$value(columns, fields, "brand");
                String vehicleModel = parse$value(columns, fields, "vehicle_model");
                String assignmentConfidence = parse$value(columns, fields, "assignment_confidence");
                String diagnosticPath = parse$value(columns, fields, "diagnostic_path");
                List<String> engineEcuTypes = parse$listValue(columns, fields, "engine_ecu_types");
                List<String> softwareIds = parse$listValue(columns, fields, "software_ids");
                List<String> projectCodes = parse$listValue(columns, fields, "project_codes");
                record = new VehicleEcuTrainingRecord(vinHash, vinPrefix, modelYear, brand, vehicleModel, assignmentConfidence,
                        diagnosticPath, engineEcuTypes, softwareIds, projectCodes);
            } else {
                record = null;
            }
            if (record != null) {
                records.add(record);
            }
        }
        int recordCapacity = MapCapacityUtils.mapCapacity(IterableSizeUtils.sizeOrDefault(records));
        Map recordsByVinHash = new LinkedHashMap<>(recordCapacity < 16 ? 16 : recordCapacity);
        int recordCount = records.size();
        for (int index = 0; index < recordCount; index++) {
            VehicleEcuTrainingRecord record = records.get(index);
            // A repeated hash keeps only the later record in this map, while records still lists
            // both.
            recordsByVinHash.put(record.getVinSha256(), record);
        }
        LinkedHashMap recordsByPrefixYear = new LinkedHashMap<>();
        int groupedCount = records.size();
        for (int index = 0; index < groupedCount; index++) {
            VehicleEcuTrainingRecord record = records.get(index);
            // Example: prefix "WBA" with year 2019 gives "WBA|2019"; a null year gives "WBA|0".
            String key = INSTANCE.prefixYearKey(record.getVinPrefix(), record.getModelYear());
            Object group = recordsByPrefixYear.get(key);
            if (group == null) {
                // Each group keeps records in file order.
                group = new ArrayList<>();
                recordsByPrefixYear.put(key, group);
            }
            ((List) group).add(record);
        }
        return new VehicleEcuCatalogSnapshot(records, recordsByVinHash, recordsByPrefixYear);
    }

    public final String prefixYearKey(String prefix, Integer modelYear) {
        // Trimming and US-locale upper-casing let a raw caller prefix such as " wba " match the
        // stored key "WBA|0" when the year is null.
        String trimmed = StringContainsUtils.trim(prefix).toString();
        Locale locale = Locale.US;
        String upperCase = StringCaseUtils.toUpperCase(locale, trimmed, locale);
        int year = modelYear != null ? modelYear.intValue() : 0;
        return new StringBuilder(upperCase).append("|").append(year).toString();
    }

    public final VehicleEcuCatalogSnapshot snapshot(Context context) {
        // Unlocked fast path once a snapshot is published.
        VehicleEcuCatalogSnapshot snapshot = VehicleEcuPredictionCatalog.cachedSnapshot;
        if (snapshot != null) {
            return snapshot;
        }
        VehicleEcuCatalogSnapshot loadedSnapshot;
        synchronized (lock) {
            // Re-read under the lock, because another thread may have loaded while this one
            // waited.
            loadedSnapshot = VehicleEcuPredictionCatalog.cachedSnapshot;
            if (loadedSnapshot == null) {
                VehicleEcuPredictionCatalog catalog = INSTANCE;
                // load receives the application context rather than the caller's.
                Context applicationContext = context.getApplicationContext();
                loadedSnapshot = catalog.load(applicationContext);
                // load turns failures into an empty snapshot, so this is set after the first call
                // and the asset is read at most once.
                VehicleEcuPredictionCatalog.cachedSnapshot = loadedSnapshot;
            }
        }
        return loadedSnapshot;
    }

    public final String vinSha256(String vin) {
        try {
            // Trimming and upper-casing make " 1abc " and "1ABC" hash to the same value, matching
            // stored hashes.
            String trimmed = StringContainsUtils.trim(vin).toString();
            Locale locale = Locale.US;
            String normalized = StringCaseUtils.toUpperCase(locale, trimmed, locale);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // Hashes the UTF-8 bytes of the normalized VIN.
            byte[] bytes = normalized.getBytes(Charsets.UTF_8);
            byte[] hash = messageDigest.digest(bytes);
            // The digest bytes are joined with no separator.
            return ByteArrayUtils.joinToString(hash, "", new Transform(4));
        } catch (Throwable th) {
            // Checked exceptions, such as NoSuchAlgorithmException from getInstance, propagate
            // unwrapped through this helper.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the declared return type lets callers write throw.
        throw (T) thrown;
    }
}
