/*
 * Draws live data samples into a bitmap chart. It plots up to six PIDs that have at least two
 * samples each, each as a coloured polyline, with a legend showing name, min and max on the left.
 * All series share one time axis, from the earliest to the latest timestamp among them. Each
 * series is scaled vertically to its own min–max range, so curves fill the height independently
 * and the grid carries no values. It returns null when no PID has two samples.
 */
package com.dradavia.coodiag.core.report

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import com.dradavia.coodiag.core.livedata.LiveDataChartSample
import java.util.Locale

object ReportChartRenderer {

    fun renderChart(
        samples: List<LiveDataChartSample>,
        width: Int = 515,
        height: Int = 260
    ): Bitmap? {
        // PIDs stay in the order they first appear. take(6) matches the six line colours and the
        // 30 px legend rows.
        val grouped = samples.groupBy { it.pid }
            .filterValues { it.size >= 2 }
            .values
            .take(6)

        if (grouped.isEmpty()) return null

        val allSamples = grouped.flatten()

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val bg = Paint().apply { color = Color.WHITE }
        val header = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 15f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textSize = 9f
        }
        val grid = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.LTGRAY
            strokeWidth = 1f
        }

        fun line(index: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = listOf(
                Color.rgb(0, 90, 180),
                Color.rgb(180, 0, 0),
                Color.rgb(0, 140, 0),
                Color.rgb(160, 0, 160),
                Color.rgb(0, 150, 150),
                Color.rgb(150, 120, 0)
            )[index % 6]
            strokeWidth = 1.4f
            style = Paint.Style.STROKE
        }

        // The 145 px left margin holds the legend text. The bottom margin leaves room for the time
        // label.
        val chartLeft = 145f
        val chartTop = 34f
        val chartRight = width - 12f
        val chartBottom = height - 28f

        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bg)
        canvas.drawText("LiveData Chart 30 s", 10f, 20f, header)

        canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, grid)
        canvas.drawLine(chartLeft, chartTop, chartLeft, chartBottom, grid)

        for (i in 0..6) {
            val y = (chartBottom - chartTop) * i / 6f + chartTop
            canvas.drawLine(chartLeft, y, chartRight, y, grid)
        }
        for (i in 0..10) {
            val x = (chartRight - chartLeft) * i / 10f + chartLeft
            canvas.drawLine(x, chartTop, x, chartBottom, grid)
        }

        val minTime = allSamples.minOf { it.timestampMs }
        // coerceAtLeast keeps the divisor above zero when all timestamps are equal, and every
        // point then lands on chartLeft.
        val maxTime = allSamples.maxOf { it.timestampMs }.coerceAtLeast(minTime + 1L)

        grouped.forEachIndexed { index, group ->
            val sorted = group.sortedBy { it.timestampMs }
            val last = sorted.last()
            val minV = sorted.minOf { it.value }
            val maxV = sorted.maxOf { it.value }
            // A flat series gets a range of 1.0, so all its values equal minV and are drawn on the
            // bottom line.
            val range = (maxV - minV).takeIf { it > 0.0 } ?: 1.0
            val p = line(index)

            val legendPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = p.color
                textSize = 8.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }

            val yLegend = index * 30f + 42f
            canvas.drawText(last.nameDe.ifBlank { last.nameEn }.take(22), 10f, yLegend, legendPaint)
            canvas.drawText("min ${formatNumber(minV)} ${last.unit}", 10f, yLegend + 10f, paintText)
            canvas.drawText("max ${formatNumber(maxV)} ${last.unit}", 10f, yLegend + 20f, paintText)

            val path = Path()
            sorted.forEachIndexed { i, sample ->
                val x = (chartRight - chartLeft) *
                    ((sample.timestampMs - minTime).toFloat() / (maxTime - minTime)) + chartLeft
                // The y axis is inverted. With the default size, a value halfway through the range
                // gives 232 − 198 × 0.5 = 133.
                val y = chartBottom -
                    (chartBottom - chartTop) * ((sample.value - minV) / range).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            canvas.drawPath(path, p)
        }

        canvas.drawText("Time [sec]", 285f, height - 8f, paintText)
        return bitmap
    }

    /**
     * Whole numbers print without decimals. Others get one decimal in German format, so 12.34
     * becomes "12,3".
     */
    private fun formatNumber(value: Double): String =
        if (value % 1.0 == 0.0) value.toInt().toString()
        else String.format(Locale.GERMANY, "%.1f", value)
}
