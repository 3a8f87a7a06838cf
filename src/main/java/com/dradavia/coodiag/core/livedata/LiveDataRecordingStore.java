/*
 * Holds one process-wide recording of live-data chart samples: a static list plus a recording
 * flag, reached through INSTANCE. startRecording empties the list and turns the flag on.
 * stopRecording only turns it off, so the samples stay readable, and clear resets both. addSample
 * and addValues append only while the flag is on. addValues picks the values whose PID is
 * selected, and for a value with no chart samples it parses a single sample from the value's text.
 */
package com.dradavia.coodiag.core.livedata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.EmptyLists;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.StringNumberUtils;
import unnamed.StringReplaceUtils;

public final class LiveDataRecordingStore {
    public static final int $stable = 8;
    public static final LiveDataRecordingStore INSTANCE = new LiveDataRecordingStore();
    /**
     * Static, so every caller shares it, and it keeps growing until startRecording or clear runs.
     */
    private static final List<LiveDataChartSample> samples = new ArrayList<>();
    private static boolean recording;

    private LiveDataRecordingStore() {
    }

    public final boolean isRecording() {
        return recording;
    }

    public final void startRecording() {
        samples.clear();
        recording = true;
    }

    public final void stopRecording() {
        recording = false;
    }

    public final void clear() {
        samples.clear();
        recording = false;
    }

    public final List<LiveDataChartSample> getSamples() {
        return CollectionUtils.toList(samples);
    }

    public final void addSample(LiveDataChartSample sample) {
        if (recording) {
            samples.add(sample);
        }
    }

    public final void addValues(List<LiveDataValue> values, Set<String> selectedPids) {
        Set<String> normalizedPids;
        if (!recording) {
            return;
        }
        // Selected PIDs are upper-cased with Locale.US, as are the value PIDs below, so matching
        // ignores case; an empty selection adds nothing.
        List<String> upperCasePids = new ArrayList<>(IterableSizeUtils.collectionSizeOrDefault(selectedPids));
        for (String pid : selectedPids) {
            String upperCase = pid.toUpperCase(Locale.US);
            upperCasePids.add(upperCase);
        }
        normalizedPids = CollectionUtils.toSet(upperCasePids);
        List<LiveDataValue> selectedValues = new ArrayList<>();
        for (LiveDataValue candidate : values) {
            String candidatePid = candidate.getPid().toUpperCase(Locale.US);
            if (normalizedPids.contains(candidatePid)) {
                selectedValues.add(candidate);
            }
        }
        for (LiveDataValue value : selectedValues) {
            Collection<LiveDataChartSample> samplesFromValue = value.getChartSamples();
            if (samplesFromValue.isEmpty()) {
                // A value with no chart samples contributes one parsed sample, or none when its
                // text is not a number.
                samplesFromValue = INSTANCE.fallbackChartSamples(value);
            }
            samples.addAll(samplesFromValue);
        }
    }

    private final List<LiveDataChartSample> fallbackChartSamples(LiveDataValue value) {
        // A decimal comma becomes a dot, so "13,5" parses as 13.5.
        String safeValue = StringReplaceUtils.replace(value.getValue(), ',', '.');
        Double numericValue = StringNumberUtils.toDoubleOrNull(safeValue);
        if (numericValue == null) {
            return EmptyLists.EMPTY;
        }
        double doubleValue = numericValue.doubleValue();
        long timestampMs = value.getTimestampMs();
        Long l = Long.valueOf(timestampMs);
        // Zero or negative timestamps are treated as missing and replaced by the current time.
        if (timestampMs <= 0) {
            l = null;
        }
        long timestampMsSafe = l != null ? l.longValue() : System.currentTimeMillis();
        String uppercase = value.getPid().toUpperCase(Locale.US);
        return ListUtils.listOf(new LiveDataChartSample(timestampMsSafe, uppercase, value.getNameDe(), value.getNameEn(), doubleValue, value.getUnit()));
    }
}
