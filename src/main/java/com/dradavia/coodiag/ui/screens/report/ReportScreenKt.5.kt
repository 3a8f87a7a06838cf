package com.dradavia.coodiag.ui.screens.report

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.report.ReportValueFormatter
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ey0
import unnamed.iu
import unnamed.m30

@Composable
private fun rawLogSection(
    result: GenericObdDiagnosticResult,
    expandedState: MutableState<Boolean>,
    isEnglish: Boolean,
    scope: m30,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.height(28.dp))
        SectionTitle(stringResource(R.string.section_raw_log))
        val rawLog = result.rawLog
        val expanded = readRawLogExpanded(expandedState)
        // Keyed on the state object, so recompositions reuse one callback until a different state
        // object is passed in.
        val onExpandedChange: (Boolean) -> Unit = remember(expandedState) {
            { expandedNow: Boolean -> rawLogExpandedChanged(expandedState, expandedNow) }
        }
        // An empty raw log renders only the title, because the preview draws nothing for an empty
        // list.
        TechnicalLogPreview(rawLog, expanded, onExpandedChange, isEnglish, true)
    }
}

private fun rawLogExpandedChanged(
    expandedState: MutableState<Boolean>,
    expanded: Boolean,
) {
    writeRawLogExpanded(expandedState, expanded)
}

@Composable
private fun sessionLogSection(
    result: List<String>,
    expandedState: MutableState<Boolean>,
    isEnglish: Boolean,
    scope: m30,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.height(28.dp))
        SectionTitle(stringResource(R.string.section_session_log))
        // An empty session log shows a status row instead of an empty preview.
        if (result.isEmpty()) {
            ReportRow(stringResource(R.string.label_status), stringResource(R.string.report_no_session_log))
        } else {
            val expanded = readSessionLogExpanded(expandedState)
            // Keyed on the state object, so the same callback instance survives recomposition.
            val onExpandedChange: (Boolean) -> Unit = remember(expandedState) {
                { expandedNow: Boolean -> sessionLogExpandedChanged(expandedState, expandedNow) }
            }
            TechnicalLogPreview(result, expanded, onExpandedChange, isEnglish, true)
        }
    }
}

private fun sessionLogExpandedChanged(
    expandedState: MutableState<Boolean>,
    expanded: Boolean,
) {
    writeSessionLogExpanded(expandedState, expanded)
}

private fun prepareReportEffect(
    result: GenericObdDiagnosticResult?,
    busy: Boolean,
    context: Context,
    scope: CoroutineScope,
    prepareMessage: MutableState<String?>,
) {
    // Report preparation starts only once: there must be a result, no diagnosis running, no busy
    // flag, and no message already set.
    if (result != null && !ObdRuntimeSession.diagnosisRunning && !busy && readPrepareMessage(prepareMessage) == null) {
        // The message is set before the job launches, so a repeated call sees it non-null and does
        // not launch a second job.
        writePrepareMessage(prepareMessage, context.getString(R.string.report_prepare_running))
        scope.launch { prepareReportJob(context, prepareMessage) }
    }
}

private fun readPrepareMessage(
    prepareMessage: MutableState<String?>,
): String? {
    return prepareMessage.value
}

internal fun writePrepareMessage(
    prepareMessage: MutableState<String?>,
    value: String,
) {
    prepareMessage.value = value
}

private fun readPresentation(
    state: State<ReportScreenPresentation>,
): ReportScreenPresentation {
    return state.value
}

/**
 * Flags start false, so both log previews begin collapsed.
 */
private fun newFlagState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

private fun readRawLogExpanded(
    expandedState: MutableState<Boolean>,
): Boolean {
    return expandedState.value
}

private fun writeRawLogExpanded(
    expandedState: MutableState<Boolean>,
    value: Boolean,
) {
    expandedState.value = value
}

private fun newSessionFlagState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

private fun readSessionLogExpanded(
    expandedState: MutableState<Boolean>,
): Boolean {
    return expandedState.value
}

private fun writeSessionLogExpanded(
    expandedState: MutableState<Boolean>,
    value: Boolean,
) {
    expandedState.value = value
}

@Composable
private fun SectionTitle(
    title: String,
) {
    Text(
        text = ReportValueFormatter.cleanLabel(title),
        color = TextBlack,
        fontSize = 18.sp,
        fontWeight = iu.g,
        fontFamily = AppFont,
    )
    Spacer(modifier = Modifier.height(12.dp))
}

@Composable
private fun StatusReportRow(
    label: String,
    value: String,
    valueColor: Color,
) {
    // The label takes whatever width the fixed 170 dp value column leaves.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = ReportValueFormatter.cleanLabel(label),
            modifier = Modifier.weight(1f).padding(end = 12.dp),
            color = TextGrey,
            fontSize = 11.sp,
            fontFamily = AppFont,
        )
        Text(
            text = value,
            modifier = Modifier.width(170.dp),
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = iu.g,
            fontFamily = AppFont,
            textAlign = TextAlign.End,
        )
    }
    DividerLine()
}

@Composable
private fun ShareSaveRow(
    enabled: Boolean,
    onShare: () -> Unit,
    onSave: () -> Unit,
) {
    // Share and Save share one enabled flag, so both are enabled or disabled together.
    Row(modifier = Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(R.string.report_share),
            modifier = Modifier.weight(1f).fillMaxHeight()
                .clickable(enabled = enabled, onClick = { onShare() })
                .wrapContentHeight(),
            color = if (enabled) TextBlack else TextGrey,
            fontSize = 18.sp,
            fontWeight = iu.g,
            fontFamily = AppFont,
            textAlign = TextAlign.Center,
        )
        // This 1 dp box is the vertical divider between the two halves.
        Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(LineGrey, RectangleShape))
        Text(
            text = stringResource(R.string.report_save),
            modifier = Modifier.weight(1f).fillMaxHeight()
                .clickable(enabled = enabled, onClick = { onSave() })
                .wrapContentHeight(),
            color = if (enabled) QdtRed else TextGrey,
            fontSize = 18.sp,
            fontWeight = iu.g,
            fontFamily = AppFont,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun TechnicalLogPreview(
    lines: List<String>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    isEnglish: Boolean,
    mentionPdf: Boolean,
) {
    // Unless expanded, only the last 40 lines are rendered.
    val skippedLines = (lines.size - 40).coerceAtLeast(0)
    val visible = if (expanded || skippedLines == 0) lines else lines.takeLast(40)
    // The notice appears only while collapsed and lines are actually hidden, so it always states a
    // count of at least 1.
    if (!expanded && skippedLines > 0) {
        val noticeTitle = if (isEnglish) {
            "ON-SCREEN PREVIEW"
        } else {
            "BILDSCHIRM-VORSCHAU"
        }
        val noticeText = buildString {
            append(skippedLines)
            append(
                if (isEnglish) {
                    " earlier technical log lines hidden for responsive display."
                } else {
                    " frühere technische Logzeilen für eine flüssige Anzeige ausgeblendet."
                },
            )
            // The PDF sentence is added only when the caller asks for it.
            if (mentionPdf) {
                append(
                    if (isEnglish) {
                        " The complete log remains available in the PDF."
                    } else {
                        " Das vollständige Log bleibt im PDF enthalten."
                    },
                )
            }
        }
        ReportRow(noticeTitle, noticeText)
    }
    visible.forEachIndexed { index, line ->
        key(index, line) {
            LogLine(line)
        }
    }
    // The toggle appears whenever the log is longer than 40 lines, in either state, so an expanded
    // log can always be collapsed again. Shorter logs get no toggle.
    if (skippedLines > 0) {
        val buttonLabel = if (expanded) {
            if (isEnglish) "SHOW COMPACT LOG PREVIEW" else "KOMPAKTE LOGVORSCHAU ANZEIGEN"
        } else {
            if (isEnglish) {
                "SHOW COMPLETE LOG (${lines.size} LINES)"
            } else {
                "VOLLSTÄNDIGES LOG ANZEIGEN (${lines.size} ZEILEN)"
            }
        }
        Text(
            text = buttonLabel,
            modifier = Modifier.fillMaxWidth()
                .clickable(onClick = { onExpandedChange(!expanded) })
                .padding(vertical = 12.dp),
            color = QdtRed,
            fontSize = 12.sp,
            fontWeight = iu.g,
            fontFamily = AppFont,
        )
        DividerLine()
    }
}

@Composable
private fun TextActionButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().height(64.dp)
            .clickable(onClick = { onClick() })
            .wrapContentHeight(),
        color = color,
        fontSize = 18.sp,
        fontWeight = iu.g,
        fontFamily = AppFont,
        textAlign = TextAlign.Center,
    )
}

private val QdtRed = Color(0xFFC90012)
private val TextBlack = Color(0xFF050505)
internal val TextGrey = Color(0xFF6F6F6F)
private val LineGrey = Color(0xFFD8D8D8)
internal val AppFont = ey0.a
