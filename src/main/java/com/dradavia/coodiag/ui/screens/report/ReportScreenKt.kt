package com.dradavia.coodiag.ui.screens.report

import android.content.Context
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.ecuprofile.profiles.m3c.M3cReportMapper
import com.dradavia.coodiag.core.report.ReportValueFormatter
import unnamed.a3
import unnamed.a61
import unnamed.a70
import unnamed.ah
import unnamed.b5
import unnamed.c21
import unnamed.ey0
import unnamed.gh
import unnamed.h00
import unnamed.i30
import unnamed.ia0
import unnamed.iu
import unnamed.k11
import unnamed.l50
import unnamed.l80
import unnamed.le
import unnamed.m90
import unnamed.oa
import unnamed.ou0
import unnamed.oy0
import unnamed.p2
import unnamed.ru
import unnamed.t4
import unnamed.to0
import unnamed.u70
import unnamed.vg
import unnamed.we
import unnamed.wo0
import unnamed.ww0
import unnamed.yk0
import unnamed.zg
import unnamed.zy0

private const val ReportLogPreviewLineCount = 40
private val QdtRed = m90.d(0xFFC90012)
private val TextBlack = m90.d(0xFF050505)
private val TextGrey = m90.d(0xFF6F6F6F)
private val LineGrey = m90.d(0xFFD8D8D8)
private val ConnectedGreen = m90.d(0xFF188A2E)
private val AppFont = ey0.a

// Full-screen dimmed overlay with a progress indicator and a message; swallows clicks underneath.
private fun BlockingWorkOverlay(
    message: String,
    composer: ah,
    changed: Int,
) {
    val composerImpl = composer as gh
    composerImpl.X(-991733355)
    val dirty = if ((changed and 6) == 0) changed or (if (composerImpl.f(message)) 4 else 2) else changed
    if (composerImpl.O(dirty and 1, (dirty and 3) != 2)) {
        val overlayModifier = m90.j(ou0.c, m90.c(1711276032), a61.e)
        // The no-op click handler is built only when the slot read returns zg.a and is then passed
        // to g0, so later passes reuse the same instance.
        var onClick = composerImpl.L()
        if (onClick === zg.a) {
            onClick = ru { c21.a }
            composerImpl.g0(onClick)
        }
        val clickableModifier = h00.j(overlayModifier, true, onClick as ru, 14)
        val boxPolicy = oa.c(a3.i, false)
        val hash = composerImpl.T.hashCode()
        val locals = composerImpl.l()
        val materialized = t4.H(composerImpl, clickableModifier)
        val factory = vg.b
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.j0()
        }
        val setPolicy = vg.e
        a70.s(composerImpl, setPolicy, boxPolicy)
        val setLocals = vg.d
        a70.s(composerImpl, setLocals, locals)
        val setHash = vg.f
        a70.j(composerImpl, hash, setHash)
        val applyHash = vg.g
        a70.q(composerImpl, applyHash)
        val setModifier = vg.c
        a70.s(composerImpl, setModifier, materialized)
        val cardModifier = k11.M(m90.j(ou0.h(), le.c, to0.a(14.0f)), 24.0f, 22.0f)
        val alignment = a3.q
        val columnPolicy = we.a(h00.b, alignment, composerImpl, 48)
        val cardHash = composerImpl.T.hashCode()
        val cardLocals = composerImpl.l()
        val cardMaterialized = t4.H(composerImpl, cardModifier)
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.j0()
        }
        a70.s(composerImpl, setPolicy, columnPolicy)
        a70.s(composerImpl, setLocals, cardLocals)
        p2.t(cardHash, composerImpl, setHash, composerImpl, applyHash)
        a70.s(composerImpl, setModifier, cardMaterialized)
        yk0.a(null, QdtRed, 3.0f, 0L, 0, 0.0f, composerImpl, 432)
        l80.b(composerImpl, ou0.b(ia0.a, 16.0f))
        zy0.b(
            message, null, TextBlack, u70.q(15), iu.g, AppFont, 0L, oy0(3), 0L, 0, false, 0, 0, null,
            composerImpl, (dirty and 0xe) or 0xd86180, 0, 260906,
        )
        // Two Z() calls were opened (overlay box, then card), so two p(true) calls close them in
        // reverse order.
        composerImpl.p(true)
        composerImpl.p(true)
    } else {
        com.dradavia.coodiag.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { nested, _ ->
            BlockingWorkOverlay(message, nested as ah, l50.q(changed or 1))
            c21.a
        }
    }
}

private fun M3cSpecialValuesSection(
    values: List<EcuSpecialValue>,
    englishMode: Boolean,
    advancedMode: Boolean,
    routeId: EcuFamilyId?,
    responseKey: String,
    composer: ah,
    changed: Int,
) {
    var dirty = changed
    val composerImpl = composer as gh
    composerImpl.X(2029671268)
    if ((changed and 6) == 0) {
        dirty = (if (composerImpl.h(values)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.g(englishMode)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.g(advancedMode)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        // routeId is compared by ordinal; null becomes -1, which no enum ordinal can equal, so a
        // switch between null and any route counts as a change.
        dirty = dirty or (if (composerImpl.d(routeId?.ordinal ?: -1)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.f(responseKey)) 16384 else 8192)
    }
    // Each parameter owns a 3-bit slot at shift 3*i, tagged 4<<3i when it differs and 2<<3i when
    // it is the same. The mask keeps bit 0 plus the low tag bit of each of the five slots
    // (0x2+0x10+0x80+0x400+0x2000 = 9362), so this is false only when bit 0 is clear and every
    // slot reads "same".
    if (composerImpl.O(dirty and 1, (dirty and 0x2493) != 9362)) {
        SectionTitle(ecuSpecialReportTitle(routeId, responseKey, englishMode), composerImpl, 0)
        // Grouping is cached and recomputed only when the values or the advanced flag change.
        val invalid = composerImpl.f(values) or ((dirty and 0x380) == 256)
        var groups = composerImpl.L()
        if (invalid || groups === zg.a) {
            val reportValues = values.filter { it.report }
            val safeValues = if (advancedMode) {
                reportValues
            } else {
                reportValues.filterNot { M3cReportMapper.isTechnicalDefinitionGroup(it.group) }
            }
            // A blank group name falls back to "M3C". groupBy keeps first-seen order inside each
            // group, and the stable sortedBy keeps groups with equal specialGroupOrder in
            // first-seen order. An empty or all-filtered list yields no groups, so only the
            // section title shows.
            groups = safeValues
                .groupBy { value -> value.group.ifBlank { "M3C" } }
                .toList()
                .sortedBy { (group, _) -> specialGroupOrder(group) }
            composerImpl.g0(groups)
        }
        @Suppress("UNCHECKED_CAST")
        val groupList = groups as List<Pair<String, List<EcuSpecialValue>>>
        groupList.forEach { (group, groupValues) ->
            val title = ReportValueFormatter.cleanLabel(displaySpecialGroupName(group)).uppercase()
            zy0.b(
                title, k11.O(ia0.a, 12.0f, 4.0f, 5), QdtRed, u70.q(13), iu.g, AppFont, 0L, null, 0L, 0, false, 0, 0,
                null, composerImpl, 14180784, 0, 261928,
            )
            // This W call is closed by the p(false) after the row loop; keep the two paired for
            // each group.
            composerImpl.W(598971368)
            groupValues.forEach { value ->
                val label = if (englishMode) value.nameEn.ifBlank { value.nameDe.ifBlank { value.key } } else value.nameDe.ifBlank { value.nameEn.ifBlank { value.key } }
                val valueText = ReportValueFormatter.specialValueDetail(value, englishMode)
                DetailReportRow(label, valueText, composerImpl, 0)
            }
            composerImpl.p(false)
        }
    } else {
        com.dradavia.coodiag.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { nested, _ ->
            M3cSpecialValuesSection(values, englishMode, advancedMode, routeId, responseKey, nested as ah, l50.q(changed or 1))
            c21.a
        }
    }
}

private fun DtcReportRows(
    responseKey: String,
    codes: List<String>,
    dtcCodesEnabled: Boolean,
    composer: ah,
    changed: Int,
) {
    val composerImpl = composer as gh
    composerImpl.X(-127278573)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.f(responseKey)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(codes)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.g(dtcCodesEnabled)) 256 else 128)
    }
    if (composerImpl.O(dirty and 1, (dirty and 0x93) != 146)) {
        val context = composerImpl.j(b5.b) as Context
        codes.forEach { rawCode ->
            val definition = DtcResolver.resolve(context, rawCode)
            // With dtcCodesEnabled the English name is preferred and the German one is the
            // fallback; otherwise the order is reversed. If both are blank the description is
            // empty.
            val description = if (dtcCodesEnabled) definition.nameEn.ifBlank { definition.nameDe } else definition.nameDe.ifBlank { definition.nameEn }
            // Passes only the responseKey slot, which sits at the same position (bits 1-3) in
            // DtcReportRow; the code shown is the resolved definition.code, not rawCode.
            DtcReportRow(responseKey, definition.code, description, composerImpl, dirty and 0xe)
        }
    } else {
        com.dradavia.coodiag.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { nested, _ ->
            DtcReportRows(responseKey, codes, dtcCodesEnabled, nested as ah, l50.q(changed or 1))
            c21.a
        }
    }
}

private fun DtcReportRow(
    responseKey: String,
    code: String,
    description: String,
    composer: ah,
    changed: Int,
) {
    val composerImpl = composer as gh
    composerImpl.X(-769420806)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.f(responseKey)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(code)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.f(description)) 256 else 128)
    }
    // Same slot scheme with three parameters: 0x93 keeps bit 0 and the tag bits 0x2, 0x10, 0x80,
    // and 146 is 0x92.
    if (composerImpl.O(dirty and 1, (dirty and 0x93) != 146)) {
        val rowModifier = k11.N(ou0.c(ou0.a, 74.0f), 0.0f, 8.0f, 1)
        val verticalAlignment = a3.o
        val rowPolicy = wo0.a(h00.a, verticalAlignment, composerImpl, 48)
        val hash = composerImpl.T.hashCode()
        val locals = composerImpl.l()
        val materialized = t4.H(composerImpl, rowModifier)
        val factory = vg.b
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.j0()
        }
        val setPolicy = vg.e
        a70.s(composerImpl, setPolicy, rowPolicy)
        val setLocals = vg.d
        a70.s(composerImpl, setLocals, locals)
        val setHash = vg.f
        a70.j(composerImpl, hash, setHash)
        val applyHash = vg.g
        a70.q(composerImpl, applyHash)
        val setModifier = vg.c
        a70.s(composerImpl, setModifier, materialized)
        val base = ia0.a
        val labelColumnModifier = ou0.g(base, 120.0f)
        val columnPolicy = we.a(h00.b, a3.p, composerImpl, 0)
        val columnHash = composerImpl.T.hashCode()
        val columnLocals = composerImpl.l()
        val columnMaterialized = t4.H(composerImpl, labelColumnModifier)
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.j0()
        }
        a70.s(composerImpl, setPolicy, columnPolicy)
        a70.s(composerImpl, setLocals, columnLocals)
        p2.t(columnHash, composerImpl, setHash, composerImpl, applyHash)
        a70.s(composerImpl, setModifier, columnMaterialized)
        zy0.b(
            responseKey, null, TextGrey, u70.q(11), null, AppFont, 0L, null, 0L, 0, false, 0, 0, null,
            composerImpl, (dirty and 0xe) or 0xc06180, 0, 261994,
        )
        l80.b(composerImpl, ou0.b(base, 3.0f))
        // Shifting by 3 moves the code slot into the first-parameter position expected by this
        // text call; the description below uses a shift of 6 the same way.
        zy0.b(
            code, null, QdtRed, u70.q(20), iu.h, AppFont, 0L, null, 0L, 0, false, 0, 0, null,
            composerImpl, ((dirty shr 3) and 0xe) or 0xd86180, 0, 261930,
        )
        // Closes the label column opened at the second Z(), so the description that follows lands
        // in the row beside the column; the p(true) after it closes the row.
        composerImpl.p(true)
        zy0.b(
            description, i30(1.0f, true), TextBlack, u70.q(13), null, AppFont, 0L, oy0(6), 0L, 0, false, 0, 0, null,
            composerImpl, ((dirty shr 6) and 0xe) or 0xc06180, 0, 260968,
        )
        composerImpl.p(true)
        DividerLine(composerImpl, 0)
    } else {
        com.dradavia.coodiag.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { nested, _ ->
            DtcReportRow(responseKey, code, description, nested as ah, l50.q(changed or 1))
            c21.a
        }
    }
}

private fun DetailReportRow(
    label: String,
    value: String,
    composer: ah,
    changed: Int,
) {
    val composerImpl = composer as gh
    composerImpl.X(-506607193)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.f(label)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(value)) 32 else 16)
    }
    // Two parameters: 0x13 keeps bit 0 and the tag bits 0x2 and 0x10; 18 is 0x12.
    if (composerImpl.O(dirty and 1, (dirty and 0x13) != 18)) {
        // Nothing is shown when both label and value are blank.
        if (ww0.P(label) && ww0.P(value)) {
            val scope = composerImpl.r()
            if (scope != null) {
                scope.d = { nested, _ ->
                    DetailReportRow(label, value, nested as ah, l50.q(changed or 1))
                    c21.a
                }
            }
            return
        }
        val rowModifier = k11.N(ou0.a, 0.0f, 8.0f, 1)
        val columnPolicy = we.a(h00.b, a3.p, composerImpl, 0)
        val hash = composerImpl.T.hashCode()
        val locals = composerImpl.l()
        val materialized = t4.H(composerImpl, rowModifier)
        val factory = vg.b
        composerImpl.Z()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.j0()
        }
        a70.s(composerImpl, vg.e, columnPolicy)
        a70.s(composerImpl, vg.d, locals)
        a70.j(composerImpl, hash, vg.f)
        a70.q(composerImpl, vg.g)
        a70.s(composerImpl, vg.c, materialized)
        val formatter = ReportValueFormatter
        zy0.b(
            formatter.cleanLabel(label), null, TextGrey, u70.q(11), iu.g, AppFont, 0L, null, 0L, 0, false, 0, 0, null,
            composerImpl, 14180736, 0, 261930,
        )
        l80.b(composerImpl, ou0.b(ia0.a, 4.0f))
        zy0.b(
            formatter.cleanDisplayText(value), null, TextBlack, u70.q(12), null, AppFont, 0L, null, 0L, 0, false, 0, 0,
            null, composerImpl, 12607872, 0, 261994,
        )
        composerImpl.p(true)
        DividerLine(composerImpl, 0)
    } else {
        com.dradavia.coodiag.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { nested, _ ->
            DetailReportRow(label, value, nested as ah, l50.q(changed or 1))
            c21.a
        }
    }
}

private fun DividerLine(composer: ah, changed: Int) {
    val composerImpl = composer as gh
    composerImpl.X(237750537)
    // With no parameters, this holds for any nonzero changed; re-invocation through scope.d passes
    // changed or 1, so it always holds there.
    if (composerImpl.O(changed and 1, changed != 0)) {
        oa.a(m90.j(ou0.b(ou0.a, 1.0f), LineGrey, a61.e), composerImpl, 6)
    } else {
        com.dradavia.coodiag.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { nested, _ ->
            DividerLine(nested as ah, l50.q(changed or 1))
            c21.a
        }
    }
}

private fun LogLine(
    text: String,
    composer: ah,
    changed: Int,
) {
    val composerImpl = composer as gh
    composerImpl.X(690890723)
    val dirty = if ((changed and 6) == 0) (if (composerImpl.f(text)) 4 else 2) or changed else changed
    if (composerImpl.O(dirty and 1, (dirty and 3) != 2)) {
        zy0.b(
            ReportValueFormatter.cleanDisplayText(text), null, TextGrey, u70.q(10), null, AppFont, 0L, null,
            0L, 0, false, 0, 0, null, composerImpl, 12607872, 0, 261994,
        )
        l80.b(composerImpl, ou0.b(ia0.a, 5.0f))
    } else {
        com.dradavia.coodiag.R()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { nested, _ ->
            LogLine(text, nested as ah, l50.q(changed or 1))
            c21.a
        }
    }
}
