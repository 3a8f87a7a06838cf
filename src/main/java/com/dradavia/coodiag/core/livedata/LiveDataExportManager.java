/*
 * Exports live-data samples to the shared Downloads collection, either as a comma-separated log
 * table or as a PDF of line charts. Both public methods reject an empty list, create a Downloads
 * entry named from a prefix and the current time, open its output stream and hand it to a writer.
 * The CSV writer groups samples by upper-cased PID and writes one row per distinct timestamp. The
 * PDF path builds one chart per PID, three to a page. drawPage lays out each page, and
 * drawSingleChart scales each PID's samples onto a time axis shared by all charts. The singleton
 * keeps no mutable state, and checked exceptions leave through sneakyThrow without being declared.
 */
package com.dradavia.coodiag.core.livedata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import kotlin.text.Charsets;
import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import unnamed.EmptyLists;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.MapCapacityUtils;
import unnamed.MapUtils;
import kotlin.Pair;
import unnamed.StringCaseUtils;
import unnamed.StringContainsUtils;
import unnamed.StringFormatUtils;
import unnamed.StringReplaceUtils;
import unnamed.Unreachable;

public final class LiveDataExportManager {
    public static final LiveDataExportManager INSTANCE = new LiveDataExportManager();
    /**
     * PdfDocument measures pages in PostScript points, so 842 by 595 is an A4 sheet in landscape.
     * drawPage and drawSingleChart hard-code their coordinates to fit inside these bounds.
     */
    private static final int PDF_PAGE_WIDTH = 842;
    private static final int PDF_PAGE_HEIGHT = 595;
    /**
     * drawPage places chart tops 176 points apart, starting at 54. Three charts therefore end at
     * 564, just above the footer at 577; raising this without changing that spacing draws charts
     * past the page edge.
     */
    private static final int CHARTS_PER_PAGE = 3;

    private LiveDataExportManager() {
    }

    /**
     * Returns false without creating any entry when the list is empty, and also when the provider
     * gives no item or no stream. Returns true only after the whole table has been written and
     * both writer and stream are closed.
     */
    public final boolean saveCsvToDownloads(Context context, List<LiveDataChartSample> samples, boolean isEnglish) {
        try {
            if (samples.isEmpty()) {
                return false;
            }
            String fileName = INSTANCE.buildFileName("QDT_LIVELOG", "csv");
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_display_name", fileName);
            values.put("mime_type", "text/csv");
            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
            // The display name, MIME type and relative path keys place the file in the public
            // Downloads folder as text/csv.
            Uri itemUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (itemUri == null) {
                return false;
            }
            OutputStream stream = resolver.openOutputStream(itemUri);
            if (stream != null) {
                Throwable streamError = null;
                try {
                    // The writer encodes the table as UTF-8, so non-ASCII names and units in the
                    // headers keep their characters.
                    OutputStreamWriter writer = new OutputStreamWriter(stream, Charsets.UTF_8);
                    Throwable writerError = null;
                    try {
                        INSTANCE.writeMegaLogViewerCsv(writer, samples, isEnglish);
                    } catch (Throwable e) {
                        writerError = e;
                        throw e;
                    } finally {
                        // The writer is closed before the stream, so its buffered characters are
                        // flushed into the stream while the stream is still open.
                        ComparisonUtils.closeFinally(writer, writerError);
                    }
                } catch (Throwable e) {
                    streamError = e;
                    throw e;
                } finally {
                    ComparisonUtils.closeFinally(stream, streamError);
                }
                return true;
            }
            return false;
        } catch (Throwable e) {
            // Any failure, including a checked IOException from writing, is rethrown unchanged
            // even though this method declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    /**
     * Follows the same sequence as saveCsvToDownloads, but the document is built completely in
     * memory before any byte reaches the stream.
     */
    public final boolean saveChartPdfToDownloads(Context context, List<LiveDataChartSample> samples, boolean isEnglish) {
        try {
            if (samples.isEmpty()) {
                return false;
            }
            String fileName = INSTANCE.buildFileName("QDT_LIVECHART", "pdf");
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_display_name", fileName);
            values.put("mime_type", "application/pdf");
            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
            Uri itemUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (itemUri == null) {
                return false;
            }
            OutputStream stream = resolver.openOutputStream(itemUri);
            if (stream != null) {
                try {
                    PdfDocument pdfDocument = INSTANCE.buildChartPdf(samples, isEnglish);
                    try {
                        pdfDocument.writeTo(stream);
                    } finally {
                        // Closing frees the document's pages, whether or not writing succeeded.
                        pdfDocument.close();
                    }
                } catch (Throwable e) {
                    // On failure the stream is closed with the error passed along, then the error
                    // is rethrown. On success it is closed normally at the close call after this
                    // block.
                    ComparisonUtils.closeFinally(stream, e);
                    throw e;
                }
                stream.close();
                return true;
            }
            return false;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Callers must pass a non-empty list; saveChartPdfToDownloads checks this before calling. If
     * drawing any page fails, the document is closed here and the error propagates, so callers
     * receive either a complete document or none.
     */
    private final PdfDocument buildChartPdf(List<LiveDataChartSample> samples, boolean isEnglish) {
        PdfDocument document = new PdfDocument();
        LinkedHashMap<String, List<LiveDataChartSample>> grouped = new LinkedHashMap<>();
        for (LiveDataChartSample sample : samples) {
            // Grouping uses the PID upper-cased with US rules, so "0c" and "0C" fall into one
            // chart.
            String key = StringCaseUtils.toUpperCase(Locale.US, sample.getPid(), Locale.US);
            List<LiveDataChartSample> group = grouped.get(key);
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(key, group);
            }
            group.add(sample);
        }
        // One chart per PID, ordered by PID
        List pages = CollectionUtils.sortedWith(MapUtils.toList(grouped), new Comparator<Pair>() {
            @Override
            public int compare(Pair a, Pair b) {
                return ComparisonUtils.compareValues((String) a.getFirst(), (String) b.getFirst());
            }
        });
        // Seven PIDs give ceil(7 / 3) = 3 pages holding 3, 3 and 1 charts. The floor of 1
        // guarantees at least one page.
        int pageCount = Math.max(1, (int) Math.ceil(pages.size() / (double) CHARTS_PER_PAGE));
        int pageIndex = 0;
        while (pageIndex < pageCount) {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PDF_PAGE_WIDTH, PDF_PAGE_HEIGHT, pageIndex + 1).create());
            Canvas canvas = page.getCanvas();
            Iterator<LiveDataChartSample> minIterator = samples.iterator();
            if (!minIterator.hasNext()) {
                Unreachable.noSuchElement();
                return null;
            }
            // The minimum and maximum are taken over every sample rather than one PID's samples,
            // so all charts share one time axis. A PID that is first recorded later starts further
            // right.
            long minTs = minIterator.next().getTimestampMs();
            while (minIterator.hasNext()) {
                long timestampMs = minIterator.next().getTimestampMs();
                if (minTs > timestampMs) {
                    minTs = timestampMs;
                }
            }
            Iterator<LiveDataChartSample> maxIterator = samples.iterator();
            if (!maxIterator.hasNext()) {
                Unreachable.noSuchElement();
                return null;
            }
            long maxTs = maxIterator.next().getTimestampMs();
            while (maxIterator.hasNext()) {
                long timestampMs = maxIterator.next().getTimestampMs();
                if (maxTs < timestampMs) {
                    maxTs = timestampMs;
                }
            }
            // For page index 1 this skips the first three PIDs and keeps up to the next three; the
            // last page may hold fewer.
            List pagePids = CollectionUtils.take(
                    CollectionUtils.drop(pageIndex * CHARTS_PER_PAGE, pages),
                    CHARTS_PER_PAGE
            );
            try {
                drawPage(canvas, pageIndex, pageCount, pagePids, minTs, maxTs, isEnglish);
            } catch (Throwable e) {
                // The open page is finished before the document is closed, and only then is the
                // error rethrown.
                document.finishPage(page);
                document.close();
                throw e;
            }
            document.finishPage(page);
            pageIndex++;
        }
        return document;
    }

    private final String buildFileName(String prefix, String extension) {
        // The time part uses the device's local time with US digits, giving names like
        // PREFIX_yyyyMMdd_HHmmss.ext. Two exports in the same second get the same display name.
        String datePart = prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return datePart + "." + extension;
    }

    /**
     * Builds a title such as "Speed (km/h) - 4 samples - avg 0.75 s", where the unit suffix
     * appears only for a non-blank unit. The average part is left out when there is no positive
     * interval to average.
     */
    private final String chartTitle(String name, String unit, List<LiveDataChartSample> samples, boolean isEnglish) {
        String unitSuffix = StringContainsUtils.isBlank(unit) ? "" : StringFormatUtils.concat(" (", unit, ")");
        Iterator<LiveDataChartSample> sortedIterator = CollectionUtils.sortedWith(samples, new Comparator<LiveDataChartSample>() {
            @Override
            public int compare(LiveDataChartSample a, LiveDataChartSample b) {
                return ComparisonUtils.compareValues(a.getTimestampMs(), b.getTimestampMs());
            }
        }).iterator();
        // Time between consecutive samples
        Iterable intervals;
        // Sorting by timestamp first makes each delta non-negative, measured from one sample to
        // the next in time.
        if (!sortedIterator.hasNext()) {
            intervals = EmptyLists.INSTANCE;
        } else {
            ArrayList<Long> deltas = new ArrayList<>();
            LiveDataChartSample previous = sortedIterator.next();
            while (sortedIterator.hasNext()) {
                LiveDataChartSample current = sortedIterator.next();
                deltas.add(Long.valueOf(current.getTimestampMs() - previous.getTimestampMs()));
                previous = current;
            }
            intervals = deltas;
        }
        ArrayList<Object> positiveIntervals = new ArrayList<>();
        for (Object interval : intervals) {
            // Zero deltas, from samples that share a timestamp, are dropped. Timestamps 0, 500,
            // 500, 1500 give deltas 500, 0, 1000, which leaves 500 and 1000.
            if (((Number) interval).longValue() > 0L) {
                positiveIntervals.add(interval);
            }
        }
        Double averageMs = null;
        if (!positiveIntervals.isEmpty()) {
            int count = 0;
            double sum = 0.0;
            for (Object interval : positiveIntervals) {
                sum += (double) ((Number) interval).longValue();
                if (++count < 0) {
                    ListUtils.throwCountOverflow();
                }
            }
            // The NaN branch cannot be taken here, because the list is non-empty. For the deltas
            // above the result is 1500 / 2 = 750 ms.
            averageMs = count == 0 ? Double.NaN : sum / count;
        }
        String samplesLabel = isEnglish
                ? StringFormatUtils.concatNumber(samples.size(), " samples")
                : StringFormatUtils.concatNumber(samples.size(), " Messpunkte");
        String averageLabel = null;
        if (averageMs != null) {
            double averageValue = averageMs.doubleValue();
            // 750 ms is divided by 1000 and formatted as "0.75", so the label reads "avg 0.75 s".
            // The other language uses the diameter sign in place of "avg".
            averageLabel = isEnglish
                    ? StringFormatUtils.concat("avg ", INSTANCE.formatNumber(averageValue / 1000.0), " s")
                    : StringFormatUtils.concat("\u00d8 ", INSTANCE.formatNumber(averageValue / 1000.0), " s");
        }
        // A null averageLabel is dropped below, so a chart with one distinct timestamp shows only
        // name and sample count.
        Iterable parts = ListUtils.listOf(new String[]{StringContainsUtils.trim(name + unitSuffix).toString(), samplesLabel, averageLabel});
        ArrayList<Object> presentParts = new ArrayList<>();
        for (Object part : parts) {
            if (part != null) {
                presentParts.add(part);
            }
        }
        // 62: the remaining joinToString arguments keep their defaults
        return CollectionUtils.joinToString(presentParts, " - ", null, null, null, 62);
    }

    private final void drawPage(Canvas canvas, int pageIndex, int pageCount, List<? extends Pair> pages, long minTs, long maxTs, boolean isEnglish) {
        // -1 is the ARGB value 0xFFFFFFFF, so the page is filled with opaque white before anything
        // is drawn.
        canvas.drawColor(-1);
        int red = Color.rgb(201, 0, 18);
        int dark = Color.rgb(5, 5, 5);
        int muted = Color.rgb(110, 110, 110);
        int border = Color.rgb(190, 190, 190);
        int grid = Color.rgb(225, 225, 225);
        // Flag 1 turns on anti-aliasing; the same flag is used for every Paint in this class.
        // Typeface style 1 is bold.
        Paint headerPaint = new Paint(1);
        headerPaint.setColor(dark);
        headerPaint.setTextSize(17.0f);
        headerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        Paint mutedPaint = new Paint(1);
        mutedPaint.setColor(muted);
        mutedPaint.setTextSize(8.5f);
        Paint axisPaint = new Paint(1);
        axisPaint.setColor(border);
        axisPaint.setStrokeWidth(0.8f);
        // Copies the header paint so the right-aligned texts share its size, colour and weight,
        // without changing the left-aligned header.
        Paint rightPaint = new Paint(headerPaint);
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("LIVE DATA CHART", 32f, 28f, headerPaint);
        canvas.drawText("QDT", 810f, 28f, rightPaint);
        canvas.drawText("www.diagnostics.example", 32f, 577f, mutedPaint);
        Paint pageNumberPaint = new Paint(mutedPaint);
        pageNumberPaint.setTextAlign(Paint.Align.RIGHT);
        // Shows the 1-based page number against the total, for example "Page 2 / 3".
        canvas.drawText(StringFormatUtils.concatNumbers("Page ", " / ", pageIndex + 1, pageCount), 810f, 577f, pageNumberPaint);
        int index = 0;
        for (Pair pair : pages) {
            int nextIndex = index + 1;
            if (index < 0) {
                ListUtils.throwIndexOverflow();
            }
            // The first chart gets 54 as its top edge, then 230 and 406, each with a height of
            // 158. The list here is only this page's slice of PID pairs, so index restarts at 0 on
            // every page.
            drawSingleChart(canvas, 54f + (index * 176f), 158f, (List) pair.getSecond(), minTs, maxTs, axisPaint, grid, muted, red, dark, isEnglish);
            index = nextIndex;
        }
    }

    /**
     * The parameter named left receives the chart's top y coordinate, and height is its vertical
     * extent. minTs and maxTs come from all samples, not from this chart's samples alone.
     */
    private final void drawSingleChart(Canvas canvas, float left, float height, List<LiveDataChartSample> samples, long minTs, long maxTs, Paint axisPaint, int gridColor, int labelColor, int lineColor, int textColor, boolean isEnglish) {
        if (samples.isEmpty()) {
            return;
        }
        float plotLeft = 86f;
        float plotRight = 808f;
        // With top 54 and height 158 the plot runs from y 78 to 186, giving a height of 108. The
        // remaining 24 points above hold the title, and the 26 below hold the x labels.
        float plotTop = left + 24.0f;
        float plotBottom = (left + height) - 26.0f;
        float plotHeight = plotBottom - plotTop;
        Paint titlePaint = new Paint(1);
        titlePaint.setColor(textColor);
        titlePaint.setTextSize(10.5f);
        titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        Paint labelPaint = new Paint(1);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(8.2f);
        Paint gridPaint = new Paint(1);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(0.6f);
        Paint linePaint = new Paint(1);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(1.4f);
        linePaint.setStyle(Paint.Style.STROKE);
        Paint pointPaint = new Paint(1);
        pointPaint.setColor(lineColor);
        pointPaint.setStyle(Paint.Style.FILL);
        Iterator<LiveDataChartSample> minIterator = samples.iterator();
        if (!minIterator.hasNext()) {
            Unreachable.noSuchElement();
            return;
        }
        double minValue = minIterator.next().getValue();
        while (minIterator.hasNext()) {
            minValue = Math.min(minValue, minIterator.next().getValue());
        }
        double floorValue = Math.floor(minValue);
        Iterator<LiveDataChartSample> maxIterator = samples.iterator();
        if (!maxIterator.hasNext()) {
            Unreachable.noSuchElement();
            return;
        }
        double maxValue = maxIterator.next().getValue();
        while (maxIterator.hasNext()) {
            maxValue = Math.max(maxValue, maxIterator.next().getValue());
        }
        double ceilValue = Math.ceil(maxValue);
        double valueRange = ceilValue - floorValue;
        // Floor and ceil widen the axis to whole numbers. Values 12.3 to 17.8 give 12 to 18, a
        // range of 6 and labels 18, 16.5, 15, 13.5, 12. A zero range is replaced by 1 so the y
        // division stays finite: a constant -3 gives labels -2 to -3.
        double safeRange = valueRange > 0.0d ? valueRange : 1.0d;
        // When every sample shares one timestamp, the span is forced to 1000 ms so the x division
        // stays finite. All points then sit on the left edge and the labels run from 0 to 1 s.
        double timeSpanMs = (maxTs > minTs ? maxTs : minTs + 1000L) - minTs;
        // A span of 12000 ms gives 12 s, and the seven x labels read 0, 2, 4, 6, 8, 10 and 12.
        double durationSeconds = timeSpanMs / 1000.0d;
        LiveDataChartSample firstSample = (LiveDataChartSample) CollectionUtils.first(samples);
        // The first sample supplies the chart's name and unit. If its name in the chosen language
        // is blank, the name in the other language is used.
        String displayName = isEnglish ? firstSample.getNameEn() : firstSample.getNameDe();
        if (StringContainsUtils.isBlank(displayName)) {
            displayName = isEnglish ? firstSample.getNameDe() : firstSample.getNameEn();
        }
        canvas.drawText(chartTitle(displayName, firstSample.getUnit(), samples, isEnglish), plotLeft, left + 12.0f, titlePaint);
        // Five lines split the plot into quarters. They are labelled on the points' scale, from
        // floorValue + safeRange at the top, stepping down by safeRange / 4.
        for (int i = 0; i < 5; i++) {
            float y = plotHeight / 4.0f * i + plotTop;
            canvas.drawLine(plotLeft, y, plotRight, y, gridPaint);
            canvas.drawText(formatNumber(floorValue + safeRange - safeRange / 4.0 * i), 34.0f, y + 3.0f, labelPaint);
        }
        for (int i2 = 0; i2 < 7; i2++) {
            // 722 / 6: the plot width split into six columns
            float x = 120.333336f * i2 + plotLeft;
            canvas.drawLine(x, plotTop, x, plotBottom, gridPaint);
            // Seven lines mark sixths of the time span that the points spread over.
            canvas.drawText(formatNumber(durationSeconds / 6.0 * i2), x - 6.0f, plotBottom + 14.0f, labelPaint);
        }
        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, axisPaint);
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, axisPaint);
        // This label is drawn in English whatever isEnglish is set to.
        canvas.drawText("seconds", 766f, plotBottom + 14.0f, labelPaint);
        // Sorting by time makes the path run left to right, even when the input list is out of
        // order.
        List<LiveDataChartSample> sortedSamples = CollectionUtils.sortedWith(samples, new Comparator<LiveDataChartSample>() {
            @Override
            public int compare(LiveDataChartSample a, LiveDataChartSample b) {
                return ComparisonUtils.compareValues(a.getTimestampMs(), b.getTimestampMs());
            }
        });
        ArrayList<Pair> points = new ArrayList<>(IterableSizeUtils.sizeOf(sortedSamples));
        for (LiveDataChartSample sample : sortedSamples) {
            // A sample 6000 ms into a 12000 ms span maps to 0.5 * 722 + 86 = 447.
            float x2 = ((float) ((sample.getTimestampMs() - minTs) / timeSpanMs)) * 722f + plotLeft;
            // On the 12 to 18 axis, a value of 15 lies halfway up, so on the first chart it maps
            // to 186 - 0.5 * 108 = 132. Larger values give smaller y, because canvas y grows
            // downward.
            float y2 = plotBottom - ((float) ((sample.getValue() - floorValue) / safeRange)) * plotHeight;
            points.add(new Pair(Float.valueOf(x2), Float.valueOf(y2)));
        }
        Path line = new Path();
        int index = 0;
        for (Pair point : points) {
            int nextIndex = index + 1;
            if (index < 0) {
                ListUtils.throwIndexOverflow();
            }
            // The first point starts the path and each later point adds a segment. A single sample
            // yields no segment, only the dot drawn below.
            if (index == 0) {
                line.moveTo(((Number) point.getFirst()).floatValue(), ((Number) point.getSecond()).floatValue());
            } else {
                line.lineTo(((Number) point.getFirst()).floatValue(), ((Number) point.getSecond()).floatValue());
            }
            index = nextIndex;
        }
        canvas.drawPath(line, linePaint);
        for (Pair point2 : points) {
            canvas.drawCircle(((Number) point2.getFirst()).floatValue(), ((Number) point2.getSecond()).floatValue(), 1.8f, pointPaint);
        }
    }

    private final String formatNumber(double value) {
        // Whole values print without a decimal part, so 800.0 becomes "800".
        if (value % 1.0d == 0.0d) {
            return String.valueOf((int) value);
        }
        // Other values are rounded to two decimals with a dot separator. Trailing zeros are then
        // removed, and a dot left at the end goes too: 1.50 becomes "1.5", and 1.996 rounds to
        // "2.00" and ends as "2".
        String format = String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
        return StringContainsUtils.trimEnd(StringContainsUtils.trimEnd(format, '0'), '.');
    }

    private final String sanitizeCsvHeader(String value) {
        // Commas and line breaks become spaces, so a header cannot split a column or a row. For
        // example "Temp, oil [°C]" becomes "Temp  oil [°C]".
        String withoutBreaks = StringReplaceUtils.replace(value, ',', ' ').replace('\n', ' ').replace('\r', ' ');
        return StringContainsUtils.trim(withoutBreaks).toString();
    }

    // MegaLogViewer layout: header row, unit row, then one row per timestamp in seconds from the first sample
    private final void writeMegaLogViewerCsv(OutputStreamWriter writer, List<LiveDataChartSample> samples, boolean isEnglish) throws IOException {
        // Unlike the PDF, columns keep the order in which each PID first appears in the list, not
        // sorted order.
        LinkedHashMap<String, List<LiveDataChartSample>> grouped = new LinkedHashMap<>();
        for (LiveDataChartSample sample : samples) {
            String key = StringCaseUtils.toUpperCase(Locale.US, sample.getPid(), Locale.US);
            List<LiveDataChartSample> group = grouped.get(key);
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(key, group);
            }
            group.add(sample);
        }
        // This list fixes the column order for the header row, the unit row and every data row.
        List<String> pids = CollectionUtils.toList(grouped.keySet());
        Iterator<LiveDataChartSample> minIterator = samples.iterator();
        if (!minIterator.hasNext()) {
            Unreachable.noSuchElement();
            return;
        }
        long minTs = minIterator.next().getTimestampMs();
        while (minIterator.hasNext()) {
            long timestampMs = minIterator.next().getTimestampMs();
            if (minTs > timestampMs) {
                minTs = timestampMs;
            }
        }
        ArrayList<String> headers = new ArrayList<>(IterableSizeUtils.sizeOf(pids));
        for (String pid : pids) {
            // Each column's name and unit come from the first sample of its PID. A blank name
            // falls back to the other language, and a blank unit is written as "value".
            LiveDataChartSample sample = (LiveDataChartSample) CollectionUtils.first((List) MapUtils.getValue(pid, grouped));
            String name = isEnglish ? sample.getNameEn() : sample.getNameDe();
            if (StringContainsUtils.isBlank(name)) {
                name = isEnglish ? sample.getNameDe() : sample.getNameEn();
            }
            String unit = sample.getUnit();
            String safeUnit = StringContainsUtils.isBlank(unit) ? "value" : unit;
            headers.add(INSTANCE.sanitizeCsvHeader(name + " [" + safeUnit + "]"));
        }
        writer.append("Time");
        for (String header : headers) {
            writer.append(',').append(header);
        }
        writer.append('\n');
        // The unit row puts "s" under Time and leaves every PID's unit cell empty; the units
        // already appear in the headers.
        writer.append("s");
        for (String pid : pids) {
            writer.append(',');
        }
        writer.append('\n');
        LinkedHashMap<Long, List<LiveDataChartSample>> samplesByTimestamp = new LinkedHashMap<>();
        for (LiveDataChartSample sample : samples) {
            Long key = sample.getTimestampMs();
            List<LiveDataChartSample> group = samplesByTimestamp.get(key);
            if (group == null) {
                group = new ArrayList<>();
                samplesByTimestamp.put(key, group);
            }
            group.add(sample);
        }
        // The TreeMap orders rows by ascending timestamp. Samples with the same exact millisecond
        // share one row.
        Map<Long, List<LiveDataChartSample>> groupedByTimestamp = new TreeMap<>(samplesByTimestamp);
        for (Map.Entry<Long, List<LiveDataChartSample>> entry : groupedByTimestamp.entrySet()) {
            long timestampMs = entry.getKey().longValue();
            List<LiveDataChartSample> rowSamples = entry.getValue();
            int capacity = MapCapacityUtils.mapCapacity(IterableSizeUtils.sizeOf(rowSamples));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap<String, LiveDataChartSample> samplesByPid = new LinkedHashMap<>(capacity);
            for (LiveDataChartSample sample : rowSamples) {
                // Keys must be upper-cased the same way as in the grouping above, or the lookup
                // below would leave cells blank. If one PID has two samples at the same timestamp,
                // the later one in the list wins.
                samplesByPid.put(sample.getPid().toUpperCase(Locale.US), sample);
            }
            // Times are relative to the earliest sample of any PID. With 0C = 800 at 1000 ms and
            // 0D = 40 at 1500 ms, the rows are "0,800," and "0.5,,40".
            double relativeSeconds = (timestampMs - minTs) / 1000.0d;
            writer.append(INSTANCE.formatNumber(relativeSeconds));
            for (String pid : pids) {
                writer.append(',');
                LiveDataChartSample sample = samplesByPid.get(pid);
                if (sample != null) {
                    writer.append(INSTANCE.formatNumber(sample.getValue()));
                }
            }
            writer.append('\n');
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast into a no-op, so the original throwable is thrown unchecked.
        // The RuntimeException return type lets callers write "throw sneakyThrow(e)", but the
        // method never actually returns.
        throw (T) thrown;
    }
}
