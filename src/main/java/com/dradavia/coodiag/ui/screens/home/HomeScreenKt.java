/*
 * Draws the home screen with Jetpack Compose. It has a full-size box with a bar at the top and
 * bottom, and a scrollable column holding the app titles, a connection status card, a grid of menu
 * tiles, and a footer with the version and two web links. HomeScreen is the public entry point: it
 * reads ConnectionState and hands the six click callbacks and the service and live-data options to
 * MenuGridLevel1, which lays out MenuTile rows separated by DividerLine and VerticalDividerLine.
 * Each composable that takes parameters packs per-parameter change bits into ints, uses them to
 * decide whether its body runs, and shifts the relevant bits into its children's flag words. After
 * each body, a restart block is stored on the scope returned by endRestartGroup.
 */
package com.dradavia.coodiag.ui.screens.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradavia.coodiag.R;
import com.dradavia.coodiag.core.state.ConnectionState;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.node.MeasurePolicy;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextAlign;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.AndroidLocals;
import unnamed.Box;
import unnamed.CallbackLambda;
import unnamed.ColorConversionKt;
import unnamed.Colors;
import unnamed.ColumnMeasurePolicy;
import unnamed.Columns;
import unnamed.ComposeHelpers;
import unnamed.Composer;
import unnamed.ComposerCompanion;
import unnamed.ComposerImpl;
import unnamed.ContextLambda;
import unnamed.FillModifier;
import unnamed.RestartLambda;
import unnamed.LayoutHelpers;
import unnamed.LayoutModifiers;
import unnamed.LayoutWeight;
import unnamed.LocalValueMap;
import unnamed.ModifierMaterializer;
import unnamed.ModifierUpdate;
import unnamed.NodeFactory;
import unnamed.NodeOps;
import unnamed.NodeSetter;
import unnamed.RecomposeFlags;
import unnamed.RoundedShapes;
import unnamed.RowMeasurePolicy;
import unnamed.RowScopeWeight;
import unnamed.Rows;
import unnamed.ScopeUpdate;
import unnamed.Shapes;
import unnamed.Sizes;
import unnamed.Spacer;
import unnamed.StatusCardLambda;
import unnamed.StringContainsUtils;
import unnamed.TextKt;
import unnamed.TextUnits;
import unnamed.Updater;

/**
 * Holds only static members: the palette and font constants used by the composables, the
 * composables themselves, private *Body methods that rerun them with bit 0 set, and public static
 * forwarders to those bodies.
 */
public final class HomeScreenKt {

    /**
     * Packed colour values are converted once when the class loads, and the texts, bars, dividers
     * and card below read these fields instead of converting a colour on each composition.
     */
    private static final long QdtRed = ColorConversionKt.color(4291362834L);
    private static final long TextBlack = ColorConversionKt.color(4278519045L);
    private static final long TextGrey = ColorConversionKt.color(4285493103L);
    private static final long LineGrey = ColorConversionKt.color(4292401368L);
    /**
     * Used only as the StatusCard background.
     */
    private static final long CardGrey = ColorConversionKt.color(4294177779L);
    /**
     * Used for the status text when the adapter reports a connection; otherwise that text uses
     * QdtRed.
     */
    private static final long ConnectedGreen = ColorConversionKt.color(4279798318L);
    /**
     * Every Text call in this file passes this family, so changing it restyles the whole screen at
     * once.
     */
    private static final FontFamily AppFont = FontFamily.Default;

    /**
     * Draws a full-width strip of height 1 in LineGrey. It has no inputs, so callers pass 0 and
     * both shouldExecute arguments are 0 and false. A rerun through dividerLineBody sets bit 0,
     * which makes changed non-zero, so the second argument becomes true.
     */
    private static final void DividerLine(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(2023914163);
        if (composerImpl.shouldExecute(changed & 1, changed != 0)) {
            Box.emit(ColorConversionKt.background(Sizes.height(Sizes.FILL_MAX_WIDTH, 1.0F), LineGrey, Shapes.RECTANGLE),
                    composerImpl, 6);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // The block is stored only when endRestartGroup yields a scope; with a null result nothing
        // is kept for a later rerun.
        ScopeUpdate scopeUpdate = composerImpl.endRestartGroup();
        if (scopeUpdate != null) {
            scopeUpdate.block = new RestartLambda(changed, 3);
        }
    }

    /**
     * Rerun path for DividerLine: ORing 1 into the stored flags before updateChangedFlags
     * guarantees a non-zero changed value on the second call.
     */
    private static final Unit dividerLineBody(int changed, Composer composer, int flags) {
        DividerLine(composer, RecomposeFlags.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Shows an optional version line, then a centred row with a powered-by label and two bold link
     * labels joined by " & ". Each link has its own click action remembered in the composition.
     * The version string is also remembered, so the package manager is queried again only when the
     * Context instance differs from the one seen last time.
     */
    private static final void FooterLinks(Composer composer, int changed) {
        Object empty = "";
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-1608293660);
        if (composerImpl.shouldExecute(changed & 1, changed != 0)) {
            // The Context read here keys three remembered values: the version string and the two
            // link actions.
            Context context = (Context) composerImpl.consume(AndroidLocals.CONTEXT);
            boolean contextChanged = composerImpl.changed(context);
            Object remembered = composerImpl.rememberedValue();
            Object emptyMarker = ComposerCompanion.EMPTY;
            // The app's version name is read once per context; any failure yields an empty label
            if (contextChanged || remembered == emptyMarker) {
                // Declared as Object so it can hold either the version String or a Result.Failure
                // wrapping the thrown error.
                Object versionName;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    // PackageInfo.versionName may be null; replacing it with "" means the cast and
                    // the blank check below always get a String.
                    if (versionName == null) {
                        versionName = "";
                    }
                } catch (Throwable e) {
                    // Any Throwable from getPackageInfo, such as NameNotFoundException, is wrapped
                    // here instead of being rethrown. The next step maps it to the empty string,
                    // so the lookup error never leaves this composable.
                    versionName = new Result.Failure(e);
                }
                // Example: if getPackageInfo throws, versionName is a Failure, remembered becomes
                // "", isBlank is true, and neither the version Text nor its spacer is emitted.
                remembered = (String) (!(versionName instanceof Result.Failure) ? versionName : empty);
                composerImpl.updateRememberedValue(remembered);
            }
            String version = (String) remembered;
            FillModifier fillMaxWidth = Sizes.FILL_MAX_WIDTH;
            Alignment.Horizontal centerHorizontally = Alignment.CenterHorizontally;
            // Column that fills the width and centres each child horizontally, with children
            // stacked from the top.
            ColumnMeasurePolicy columnPolicy = Columns.measurePolicy(LayoutHelpers.TOP, centerHorizontally, composerImpl, 48);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap localMap = composerImpl.currentCompositionLocalMap();
            Modifier columnModifier = ModifierMaterializer.materialize(composerImpl, fillMaxWidth);
            NodeFactory constructor = NodeOps.CONSTRUCTOR;
            // Node pattern used throughout: startReusableNode, then createNode while the composer
            // is inserting for the first time, or useNode to reuse the node already in the tree.
            // The setters that follow apply the measure policy, locals, key hash and modifier in
            // that order, and end(true) later closes the node.
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeOps.SET_MEASURE_POLICY;
            Updater.set(composerImpl, setMeasurePolicy, columnPolicy);
            NodeSetter setLocals = NodeOps.SET_LOCALS;
            Updater.set(composerImpl, setLocals, localMap);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = NodeOps.SET_KEY_HASH;
            Updater.setCompositeKeyHash(composerImpl, keyHashValue, setKeyHash);
            ModifierUpdate applyModifier = NodeOps.APPLY_MODIFIER;
            Updater.applyModifier(composerImpl, applyModifier);
            NodeSetter setModifier = NodeOps.SET_MODIFIER;
            Updater.set(composerImpl, setModifier, columnModifier);
            // A blank version (empty or whitespace) hides the version line entirely, so the footer
            // shrinks by the text plus the 7-high spacer.
            boolean blank = StringContainsUtils.isBlank(version);
            Modifier.Companion modifierCompanion = Modifier.Companion;
            if (!blank) {
                // The two branches open replace groups with different keys, and the shared
                // end(false) after the if closes whichever one was opened, so the slot tables for
                // shown and hidden states stay apart.
                composerImpl.startReplaceGroup(-1863556932);
                // For a version name such as 1.4, the label reads V1.4 and is drawn full width in
                // 13sp grey.
                String versionLabel = "V".concat(version);
                long grey = TextGrey;
                long versionSize = TextUnits.sp(13);
                FontFamily font = AppFont;
                TextKt.text(versionLabel, fillMaxWidth, grey, versionSize, FontWeight.Normal, font,
                        TextUnits.spDecimal(0.5), new TextAlign(3), 0L, 0, false, 0, 0, null, composerImpl, 114844080, 0,
                        260648);
                Spacer.emit(composerImpl, Sizes.height(modifierCompanion, 7.0F));
            } else {
                composerImpl.startReplaceGroup(-1874194520);
            }
            composerImpl.end(false);
            Alignment.Vertical centerVertically = Alignment.CenterVertically;
            // Row that centres its children on both axes, so the label, the two links and the " &
            // " join sit on one centred line.
            RowMeasurePolicy rowPolicy = Rows.measurePolicy(LayoutHelpers.CENTER, centerVertically, composerImpl, 54);
            int rowKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap rowLocalMap = composerImpl.currentCompositionLocalMap();
            Modifier rowModifier = ModifierMaterializer.materialize(composerImpl, modifierCompanion);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Updater.set(composerImpl, setMeasurePolicy, rowPolicy);
            Updater.set(composerImpl, setLocals, rowLocalMap);
            ComposeHelpers.applyKeyHash(rowKeyHash, composerImpl, setKeyHash, composerImpl, applyModifier);
            Updater.set(composerImpl, setModifier, rowModifier);
            // The trailing space keeps the powered-by text from running into the first bold link
            // label.
            String poweredBy = ComposeHelpers.concat(Updater.stringResource(R.string.footer_powered_by, composerImpl), " ");
            long grey = TextGrey;
            long poweredBySize = TextUnits.sp(14);
            FontFamily font = AppFont;
            FontWeight regular = FontWeight.Normal;
            TextKt.text(poweredBy, null, grey, poweredBySize, regular, font, TextUnits.spDecimal(0.6), null, 0L, 0, false,
                    0, 0, null, composerImpl, 114844032, 0, 261674);
            String firstLinkLabel = Updater.stringResource(R.string.footer_dradavia, composerImpl);
            long black = TextBlack;
            long linkSize = TextUnits.sp(14);
            FontWeight bold = FontWeight.Bold;
            // The first link's action is rebuilt only when the Context instance changes or nothing
            // is stored yet. Recompositions therefore reuse the same Function0, and the clickable
            // modifier is not rebuilt with a new lambda.
            boolean firstContextChanged = composerImpl.changedInstance(context);
            Object firstAction = composerImpl.rememberedValue();
            if (firstContextChanged || firstAction == emptyMarker) {
                firstAction = new ContextLambda(context, 1);
                composerImpl.updateRememberedValue(firstAction);
            }
            TextKt.text(firstLinkLabel, LayoutHelpers.clickable(modifierCompanion, false, (Function0) firstAction, 15),
                    black, linkSize, bold, font, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 14180736, 0, 261928);
            // Plain regular-weight text between the two bold links; it has no click handler.
            TextKt.text(" & ", null, black, TextUnits.sp(14), regular, font, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 14180742, 0, 261930);
            String secondLinkLabel = Updater.stringResource(R.string.footer_dradavia_usa, composerImpl);
            long secondLinkSize = TextUnits.sp(14);
            // Same remembering rule as the first link, but in its own slot, so each link keeps a
            // separate action.
            boolean secondContextChanged = composerImpl.changedInstance(context);
            Object secondAction = composerImpl.rememberedValue();
            if (secondContextChanged || secondAction == emptyMarker) {
                secondAction = new ContextLambda(context, 2);
                composerImpl.updateRememberedValue(secondAction);
            }
            TextKt.text(secondLinkLabel, LayoutHelpers.clickable(modifierCompanion, false, (Function0) secondAction, 15),
                    black, secondLinkSize, bold, font, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 14180736, 0,
                    261928);
            // The first end(true) closes the row node, and the second closes the outer column, in
            // the reverse order of opening.
            composerImpl.end(true);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdate scopeUpdate = composerImpl.endRestartGroup();
        if (scopeUpdate != null) {
            scopeUpdate.block = new RestartLambda(changed, 4);
        }
    }

    /**
     * Starts an ACTION_VIEW intent for a fixed web address through the supplied Context and
     * returns Unit so it fits a Function0-style callback.
     */
    private static final Unit openPrimarySiteBody(Context context) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.maker-europe.example")));
        return Unit.INSTANCE;
    }

    /**
     * Same as openPrimarySiteBody, with a different fixed address.
     */
    private static final Unit openSecondarySiteBody(Context context) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.maker-usa.example")));
        return Unit.INSTANCE;
    }

    /**
     * Rerun path for FooterLinks; setting bit 0 makes changed non-zero, so the body executes
     * again.
     */
    private static final Unit footerLinksBody(int changed, Composer composer, int flags) {
        FooterLinks(composer, RecomposeFlags.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry for the screen. changed and changed1 carry three-bit slots per parameter
     * starting at bit 1, with liveDataEnabled spilling into changed1, and defaults marks which
     * trailing parameters use their defaults. The method widens these into dirty and dirty1,
     * decides whether the body runs, and stores a restart block holding the resolved arguments.
     */
    public static final void HomeScreen(ConnectionState state, Function0 onConnect, Function0 onDiagnosis,
            Function0 onReport, Function0 onLiveData, Function0 onService, Function0 onSettings, boolean showService,
            boolean serviceActive, String serviceStatus, boolean liveDataEnabled, Composer composer, int changed,
            int changed1, int defaults) {
        int dirty = changed;
        // getClass() on each required argument throws NullPointerException for a null state or
        // callback before any group is opened on the composer.
        state.getClass();
        onConnect.getClass();
        onDiagnosis.getClass();
        onReport.getClass();
        onLiveData.getClass();
        onService.getClass();
        onSettings.getClass();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-920210649);
        // A slot whose bits the caller left clear is filled by asking the composer about this
        // argument: the upper bit means changed and the lower means the same as last time.
        // Example: onConnect uses bits 4 to 6, so a new lambda instance adds 32 and the same
        // instance adds 16.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changedInstance(state) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changedInstance(onConnect) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changedInstance(onDiagnosis) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changedInstance(onReport) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composerImpl.changedInstance(onLiveData) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composerImpl.changedInstance(onService) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            dirty |= composerImpl.changedInstance(onSettings) ? 1048576 : 524288;
        }
        // Default bits follow parameter position; showService is the eighth parameter, hence 0x80.
        // A defaulted parameter gets both bits of its slot, here 0xc00000, and is not compared;
        // its value is replaced with false or "" inside the run branch.
        int showServiceDefault = defaults & 0x80;
        if (showServiceDefault != 0) {
            dirty |= 0xc00000;
        } else if ((0xc00000 & changed) == 0) {
            dirty |= composerImpl.changedBoolean(showService) ? 8388608 : 4194304;
        }
        int serviceActiveDefault = defaults & 0x100;
        if (serviceActiveDefault != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= composerImpl.changedBoolean(serviceActive) ? 67108864 : 33554432;
        }
        int serviceStatusDefault = defaults & 0x200;
        if (serviceStatusDefault != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= composerImpl.changed(serviceStatus) ? 536870912 : 268435456;
        }
        // liveDataEnabled is the eleventh parameter. The first flag word is full after
        // serviceStatus at bits 28 to 30, so its slot lives in bits 1 and 2 of changed1.
        int liveDataDefault = defaults & 0x400;
        int dirty1;
        if (liveDataDefault != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (composerImpl.changedBoolean(liveDataEnabled) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        String status;
        // 0x12492493 keeps bit 0 and the lower bit of each of the ten slots in dirty, and
        // 306783378 is 0x12492492, the value where every slot has its lower bit and bit 0 is
        // clear. With (dirty1 & 3) != 2 covering liveDataEnabled, the second argument is false
        // only when no input reported a change. Example: if only state changed, bit 1 is clear,
        // the masked value differs, and the body runs.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 3) != 2)) {
            // Defaults are resolved only on the run path. On the skip path the raw arguments are
            // kept for the restart block, and defaults is passed along again so a rerun repeats
            // this resolution.
            if (showServiceDefault != 0) {
                showService = false;
            }
            serviceActive = serviceActiveDefault != 0 ? false : serviceActive;
            status = serviceStatusDefault != 0 ? "" : serviceStatus;
            liveDataEnabled = liveDataDefault != 0 ? false : liveDataEnabled;
            FillModifier fillMaxSize = Sizes.FILL_MAX_SIZE;
            long background = Colors.BACKGROUND;
            Shape rectangle = Shapes.RECTANGLE;
            // The screen background fills the whole available size; the bars and the content
            // column below are laid out inside this box.
            Modifier screenModifier = ColorConversionKt.background(fillMaxSize, background, rectangle);
            MeasurePolicy boxPolicy = Box.measurePolicy(Alignment.TopStart, false);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap localMap = composerImpl.currentCompositionLocalMap();
            Modifier boxModifier = ModifierMaterializer.materialize(composerImpl, screenModifier);
            NodeFactory constructor = NodeOps.CONSTRUCTOR;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeOps.SET_MEASURE_POLICY;
            Updater.set(composerImpl, setMeasurePolicy, boxPolicy);
            NodeSetter setLocals = NodeOps.SET_LOCALS;
            Updater.set(composerImpl, setLocals, localMap);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = NodeOps.SET_KEY_HASH;
            Updater.setCompositeKeyHash(composerImpl, keyHashValue, setKeyHash);
            ModifierUpdate applyModifier = NodeOps.APPLY_MODIFIER;
            Updater.applyModifier(composerImpl, applyModifier);
            NodeSetter setModifier = NodeOps.SET_MODIFIER;
            Updater.set(composerImpl, setModifier, boxModifier);
            // Red bars along the top and bottom edges of the screen
            Modifier topAligned = LayoutModifiers.align(Alignment.TopCenter);
            FillModifier fillMaxWidth = Sizes.FILL_MAX_WIDTH;
            // Both bars are 48 high and full width, aligned to opposite edges of the box.
            Modifier topBar = Sizes.height(topAligned.then(fillMaxWidth), 48.0F);
            long red = QdtRed;
            Box.emit(ColorConversionKt.background(topBar, red, rectangle), composerImpl, 0);
            Box.emit(ColorConversionKt.background(
                    Sizes.height(LayoutModifiers.align(Alignment.BottomCenter).then(fillMaxWidth), 48.0F), red, rectangle),
                    composerImpl, 0);
            // The content column fills the box and scrolls vertically with a scroll state
            // remembered across recompositions, so the scroll position survives them.
            Modifier contentModifier = LayoutModifiers.padding(
                    ColorConversionKt.verticalScroll(fillMaxSize, ColorConversionKt.rememberScrollState(composerImpl)),
                    24.0F, 0.0F, 2);
            Alignment.Horizontal centerHorizontally = Alignment.CenterHorizontally;
            ColumnMeasurePolicy columnPolicy = Columns.measurePolicy(LayoutHelpers.TOP, centerHorizontally, composerImpl, 48);
            int columnKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap columnLocalMap = composerImpl.currentCompositionLocalMap();
            Modifier columnModifier = ModifierMaterializer.materialize(composerImpl, contentModifier);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Updater.set(composerImpl, setMeasurePolicy, columnPolicy);
            Updater.set(composerImpl, setLocals, columnLocalMap);
            ComposeHelpers.applyKeyHash(columnKeyHash, composerImpl, setKeyHash, composerImpl, applyModifier);
            Updater.set(composerImpl, setModifier, columnModifier);
            Modifier.Companion modifierCompanion = Modifier.Companion;
            // Fixed vertical gaps (66, 20, 38, 72) set the spacing between title, status card,
            // menu and footer.
            Spacer.emit(composerImpl, Sizes.height(modifierCompanion, 66.0F));
            String appName = Updater.stringResource(R.string.app_name, composerImpl);
            long black = TextBlack;
            long appNameSize = TextUnits.sp(58);
            FontFamily font = AppFont;
            TextKt.text(appName, null, black, appNameSize, FontWeight.Black, font, TextUnits.sp(5), new TextAlign(3), 0L,
                    0, false, 0, 0, null, composerImpl, 114844032, 0, 260650);
            TextKt.text(Updater.stringResource(R.string.app_full_name, composerImpl), null, TextGrey, TextUnits.sp(15),
                    FontWeight.Bold, font, TextUnits.spDecimal(2.2), new TextAlign(3), 0L, 0, false, 0, 0, null,
                    composerImpl, 114844032, 0, 260650);
            Spacer.emit(composerImpl, Sizes.height(modifierCompanion, 20.0F));
            String statusText;
            // Two replace groups with distinct keys keep the connected and not-connected string
            // lookups in separate slots as the connection flips.
            if (state.getConnected()) {
                composerImpl.startReplaceGroup(-515491098);
                statusText = Updater.stringResource(R.string.status_connected, composerImpl);
                composerImpl.end(false);
            } else {
                composerImpl.startReplaceGroup(-515404670);
                statusText = Updater.stringResource(R.string.status_not_connected, composerImpl);
                composerImpl.end(false);
            }
            // getConnected() is read again for the adapter argument. When not connected, the
            // adapter name is "", so StatusCard takes the 68-high layout with no second line.
            StatusCard(statusText, state.getConnected() ? state.getConnectedAdapterName() : "", state.getConnected(),
                    composerImpl, 0);
            Spacer.emit(composerImpl, Sizes.height(modifierCompanion, 38.0F));
            // This divider sits above the first menu row; MenuGridLevel1 adds its own dividers
            // after each row.
            DividerLine(composerImpl, 0);
            // The flags are remapped to MenuGridLevel1's layout. Shifting dirty right by 3 moves
            // onConnect from bits 4 to 6 into its bits 1 to 3, and the 0xffffffe mask drops the
            // state slot and bit 0. serviceStatus lands at bits 25 to 27. liveDataEnabled moves
            // from dirty1 bits 1 to 3 up by 27 into bits 28 to 30.
            MenuGridLevel1(onConnect, onDiagnosis, onReport, onLiveData, onService, onSettings, showService,
                    serviceActive, status, liveDataEnabled, composerImpl,
                    dirty >> 3 & 0xffffffe | dirty1 << 27 & 0x70000000, 0);
            // The weight 1 spacer takes the remaining height between the menu and the footer,
            // pushing the footer towards the bottom when the content is shorter than the screen.
            Spacer.emit(composerImpl, new LayoutWeight(1.0F, true));
            FooterLinks(composerImpl, 0);
            Spacer.emit(composerImpl, Sizes.height(modifierCompanion, 72.0F));
            composerImpl.end(true);
            composerImpl.end(true);
        } else {
            // On the skip path, status keeps the unmodified serviceStatus so the restart block
            // below has a value to capture.
            composerImpl.skipToGroupEnd();
            status = serviceStatus;
        }
        // The restart block captures the resolved values together with the original changed,
        // changed1 and defaults, so a rerun computes its own dirty bits from the same starting
        // point.
        ScopeUpdate scopeUpdate = composerImpl.endRestartGroup();
        if (scopeUpdate != null) {
            boolean restartShowService = showService;
            boolean restartServiceActive = serviceActive;
            String restartStatus = status;
            boolean restartLiveDataEnabled = liveDataEnabled;
            scopeUpdate.block = (restartComposer, restartFlags) -> restartHomeScreen(state, onConnect, onDiagnosis,
                    onReport, onLiveData, onService, onSettings, restartShowService, restartServiceActive,
                    restartStatus, restartLiveDataEnabled, changed, changed1, defaults, (Composer) restartComposer,
                    (Integer) restartFlags);
        }
    }

    /**
     * Rerun path: bit 0 is set in changed only. changed1 goes through updateChangedFlags
     * unchanged, and defaults is passed through as is.
     */
    private static final Unit homeScreenBody(ConnectionState state, Function0 onConnect, Function0 onDiagnosis,
            Function0 onReport, Function0 onLiveData, Function0 onService, Function0 onSettings, boolean showService,
            boolean serviceActive, String serviceStatus, boolean liveDataEnabled, int changed, int changed1,
            int defaults, Composer composer, int flags) {
        HomeScreen(state, onConnect, onDiagnosis, onReport, onLiveData, onService, onSettings, showService,
                serviceActive, serviceStatus, liveDataEnabled, composer, RecomposeFlags.updateChangedFlags(changed | 1),
                RecomposeFlags.updateChangedFlags(changed1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * Lays out the menu as a full-width column. It holds a row with the connect and diagnosis
     * tiles, a row with the live-data and report tiles, a full-width service tile only when
     * showService is true, and a full-width settings tile. A DividerLine follows each row and
     * full-width tile, and a VerticalDividerLine splits each pair of tiles.
     */
    private static final void MenuGridLevel1(Function0 onConnect, Function0 onDiagnosis, Function0 onReport,
            Function0 onLiveData, Function0 onService, Function0 onSettings, boolean showService,
            boolean serviceActive, String serviceStatus, boolean liveDataEnabled, Composer composer, int changed,
            int defaults) {
        int dirty = changed;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-349578169);
        // Ten three-bit slots fill bits 1 to 30: the six callbacks, then showService,
        // serviceActive, serviceStatus and liveDataEnabled.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changedInstance(onConnect) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changedInstance(onDiagnosis) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changedInstance(onReport) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changedInstance(onLiveData) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composerImpl.changedInstance(onService) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composerImpl.changedInstance(onSettings) ? 131072 : 65536;
        }
        // Default bits again follow parameter position: the seventh to tenth parameters use 0x40,
        // 0x80, 0x100 and 0x200.
        int showServiceDefault = defaults & 0x40;
        if (showServiceDefault != 0) {
            dirty |= 0x180000;
        } else if ((0x180000 & changed) == 0) {
            dirty |= composerImpl.changedBoolean(showService) ? 1048576 : 524288;
        }
        int serviceActiveDefault = defaults & 0x80;
        if (serviceActiveDefault != 0) {
            dirty |= 0xc00000;
        } else if ((0xc00000 & changed) == 0) {
            dirty |= composerImpl.changedBoolean(serviceActive) ? 8388608 : 4194304;
        }
        int serviceStatusDefault = defaults & 0x100;
        // status holds serviceStatus on every branch, so it is set before the run branch may
        // replace it with "" and before the restart lambda captures it.
        String status;
        if (serviceStatusDefault != 0) {
            dirty |= 0x6000000;
            status = serviceStatus;
        } else if ((0x6000000 & changed) == 0) {
            status = serviceStatus;
            dirty |= composerImpl.changed(serviceStatus) ? 67108864 : 33554432;
        } else {
            status = serviceStatus;
        }
        int liveDataDefault = defaults & 0x200;
        if (liveDataDefault != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x30000000) == 0) {
            dirty |= composerImpl.changedBoolean(liveDataEnabled) ? 536870912 : 268435456;
        }
        // Same mask and value as HomeScreen: the body is skipped only when bit 0 is clear and all
        // ten slots have their lower bit set.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378)) {
            if (showServiceDefault != 0) {
                showService = false;
            }
            if (serviceActiveDefault != 0) {
                serviceActive = false;
            }
            if (serviceStatusDefault != 0) {
                status = "";
            }
            liveDataEnabled = liveDataDefault != 0 ? false : liveDataEnabled;
            FillModifier fillMaxWidth = Sizes.FILL_MAX_WIDTH;
            ColumnMeasurePolicy columnPolicy = Columns.measurePolicy(LayoutHelpers.TOP, Alignment.Start, composerImpl, 0);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap localMap = composerImpl.currentCompositionLocalMap();
            Modifier columnModifier = ModifierMaterializer.materialize(composerImpl, fillMaxWidth);
            NodeFactory constructor = NodeOps.CONSTRUCTOR;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeOps.SET_MEASURE_POLICY;
            Updater.set(composerImpl, setMeasurePolicy, columnPolicy);
            NodeSetter setLocals = NodeOps.SET_LOCALS;
            Updater.set(composerImpl, setLocals, localMap);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = NodeOps.SET_KEY_HASH;
            Updater.setCompositeKeyHash(composerImpl, keyHashValue, setKeyHash);
            ModifierUpdate applyModifier = NodeOps.APPLY_MODIFIER;
            Updater.applyModifier(composerImpl, applyModifier);
            NodeSetter setModifier = NodeOps.SET_MODIFIER;
            Updater.set(composerImpl, setModifier, columnModifier);
            Object start = LayoutHelpers.START;
            Alignment.Vertical top = Alignment.Top;
            RowMeasurePolicy firstRowPolicy = Rows.measurePolicy(start, top, composerImpl, 0);
            int firstRowKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap firstRowLocalMap = composerImpl.currentCompositionLocalMap();
            Modifier firstRowModifier = ModifierMaterializer.materialize(composerImpl, fillMaxWidth);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Updater.set(composerImpl, setMeasurePolicy, firstRowPolicy);
            Updater.set(composerImpl, setLocals, firstRowLocalMap);
            ComposeHelpers.applyKeyHash(firstRowKeyHash, composerImpl, setKeyHash, composerImpl, applyModifier);
            Updater.set(composerImpl, setModifier, firstRowModifier);
            // Each paired tile gets weight 1, so the two share the row width equally. dirty << 12
            // & 0xe000 moves onConnect's bits 1 to 3 into MenuTile's onClick slot at bits 13 to
            // 15. Defaults 8 makes MenuTile replace the false enabled argument with true.
            MenuTile(RowScopeWeight.weight(1.0F), Updater.stringResource(R.string.menu_connect, composerImpl),
                    Updater.stringResource(R.string.menu_connect_subtitle, composerImpl), false, onConnect, composerImpl,
                    dirty << 12 & 0xe000, 8);
            // 112 high to match MenuTile's fixed height, so the line spans the full row.
            VerticalDividerLine(composerImpl, 0);
            // onDiagnosis occupies bits 4 to 6, so a shift of 9 places it in MenuTile's onClick
            // slot; defaults 8 again forces enabled to true.
            MenuTile(RowScopeWeight.weight(1.0F), Updater.stringResource(R.string.menu_diagnosis, composerImpl),
                    Updater.stringResource(R.string.menu_diagnosis_subtitle, composerImpl), false, onDiagnosis,
                    composerImpl, dirty << 9 & 0xe000, 8);
            composerImpl.end(true);
            DividerLine(composerImpl, 0);
            RowMeasurePolicy secondRowPolicy = Rows.measurePolicy(start, top, composerImpl, 0);
            int secondRowKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap secondRowLocalMap = composerImpl.currentCompositionLocalMap();
            Modifier secondRowModifier = ModifierMaterializer.materialize(composerImpl, fillMaxWidth);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Updater.set(composerImpl, setMeasurePolicy, secondRowPolicy);
            Updater.set(composerImpl, setLocals, secondRowLocalMap);
            ComposeHelpers.applyKeyHash(secondRowKeyHash, composerImpl, setKeyHash, composerImpl, applyModifier);
            Updater.set(composerImpl, setModifier, secondRowModifier);
            // liveDataEnabled's bits 28 to 30 shifted right by 18 land in MenuTile's enabled slot
            // at bits 10 to 12, and onLiveData's bits 10 to 12 shifted left by 3 land in the
            // onClick slot. Defaults 0 means enabled follows liveDataEnabled, which also greys the
            // title and subtitle when it is false.
            MenuTile(RowScopeWeight.weight(1.0F), Updater.stringResource(R.string.menu_live_data, composerImpl),
                    Updater.stringResource(R.string.menu_live_data_subtitle, composerImpl), liveDataEnabled, onLiveData,
                    composerImpl, dirty >> 18 & 0x1c00 | dirty << 3 & 0xe000, 0);
            VerticalDividerLine(composerImpl, 0);
            // onReport's bits 7 to 9 shifted left by 6 reach bits 13 to 15; with defaults 8 this
            // tile is always enabled.
            MenuTile(RowScopeWeight.weight(1.0F), Updater.stringResource(R.string.menu_report, composerImpl),
                    Updater.stringResource(R.string.menu_report_subtitle, composerImpl), false, onReport, composerImpl,
                    dirty << 6 & 0xe000, 8);
            composerImpl.end(true);
            DividerLine(composerImpl, 0);
            // The service tile and its divider appear only when showService is true; the empty
            // branch opens a differently keyed group, and the shared end(false) after the if
            // closes whichever branch ran.
            if (showService) {
                composerImpl.startReplaceGroup(907589287);
                String serviceTitle = Updater.stringResource(R.string.menu_service, composerImpl);
                String serviceSubtitle;
                // Subtitle choice: when active, a non-blank status text is shown as is, and a
                // blank one falls back to the active resource string. When inactive, the inactive
                // string is shown regardless of status. Example: serviceActive true with status
                // "Running" shows "Running".
                if (serviceActive) {
                    composerImpl.startReplaceGroup(907764437);
                    serviceSubtitle = StringContainsUtils.isBlank(status)
                            ? Updater.stringResource(R.string.menu_service_subtitle_active, composerImpl)
                            : status;
                    composerImpl.end(false);
                } else {
                    composerImpl.startReplaceGroup(907892498);
                    serviceSubtitle = Updater.stringResource(R.string.menu_service_subtitle_inactive, composerImpl);
                    composerImpl.end(false);
                }
                // serviceActive's bits 22 to 24 shifted right by 12 reach the enabled slot, and
                // onService already sits in bits 13 to 15, so it is only masked. ORing 6 fills the
                // modifier slot so MenuTile does not compare fillMaxWidth. Defaults 0 lets enabled
                // follow serviceActive.
                MenuTile(fillMaxWidth, serviceTitle, serviceSubtitle, serviceActive, onService, composerImpl,
                        dirty >> 12 & 0x1c00 | 6 | dirty & 0xe000, 0);
                DividerLine(composerImpl, 0);
            } else {
                composerImpl.startReplaceGroup(899725393);
            }
            composerImpl.end(false);
            // onSettings' bits 16 to 18 shifted right by 3 reach the onClick slot, 6 fills the
            // modifier slot, and defaults 8 forces enabled to true.
            MenuTile(fillMaxWidth, Updater.stringResource(R.string.menu_settings, composerImpl),
                    Updater.stringResource(R.string.menu_settings_subtitle, composerImpl), false, onSettings,
                    composerImpl, dirty >> 3 & 0xe000 | 6, 8);
            DividerLine(composerImpl, 0);
            // Closes the outer column opened at the start of the body; the two rows were closed
            // earlier with their own end(true).
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // The captured values are the resolved ones, so a rerun sees the defaults already applied,
        // while defaults is still passed and applied again.
        ScopeUpdate scopeUpdate = composerImpl.endRestartGroup();
        if (scopeUpdate != null) {
            boolean restartShowService = showService;
            boolean restartServiceActive = serviceActive;
            String restartStatus = status;
            boolean restartLiveDataEnabled = liveDataEnabled;
            scopeUpdate.block = (restartComposer, restartFlags) -> restartMenuGridLevel1(onConnect, onDiagnosis,
                    onReport, onLiveData, onService, onSettings, restartShowService, restartServiceActive,
                    restartStatus, restartLiveDataEnabled, changed, defaults, (Composer) restartComposer,
                    (Integer) restartFlags);
        }
    }

    /**
     * Rerun path for MenuGridLevel1; bit 0 is added to changed so a recomposition triggered
     * through the restart block executes the body.
     */
    private static final Unit menuGridLevel1Body(Function0 onConnect, Function0 onDiagnosis, Function0 onReport,
            Function0 onLiveData, Function0 onService, Function0 onSettings, boolean showService,
            boolean serviceActive, String serviceStatus, boolean liveDataEnabled, int changed, int defaults,
            Composer composer, int flags) {
        MenuGridLevel1(onConnect, onDiagnosis, onReport, onLiveData, onService, onSettings, showService,
                serviceActive, serviceStatus, liveDataEnabled, composer, RecomposeFlags.updateChangedFlags(changed | 1),
                defaults);
        return Unit.INSTANCE;
    }

    /**
     * Draws one tile: a 112-high column with a centred title and subtitle, wired to onClick
     * through a remembered action. Slots for modifier, title, subtitle, enabled and onClick fill
     * bits 1 to 15. Defaults bit 1 substitutes Modifier.Companion for modifier, and bit 8 forces
     * enabled to true.
     */
    private static final void MenuTile(Modifier modifier, String title, String subtitle, boolean enabled,
            Function0 onClick, Composer composer, int changed, int defaults) {
        int dirty = changed;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(1110251952);
        // A defaulted modifier gets both slot bits (6) and is not compared. The actual Companion
        // value is assigned only in the run branch, so tileModifier keeps the argument until then.
        int modifierDefault = defaults & 1;
        Modifier tileModifier;
        if (modifierDefault != 0) {
            dirty = changed | 6;
            tileModifier = modifier;
        } else if ((changed & 6) == 0) {
            tileModifier = modifier;
            dirty = (composerImpl.changed(modifier) ? 4 : 2) | changed;
        } else {
            tileModifier = modifier;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(title) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changed(subtitle) ? 256 : 128;
        }
        int enabledDefault = defaults & 8;
        if (enabledDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.changedBoolean(enabled) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composerImpl.changedInstance(onClick) ? 16384 : 8192;
        }
        // 0x2493 keeps bit 0 and the lower bit of all five slots, and 9362 is 0x2492, so the body
        // is skipped only when bit 0 is clear and every slot has its lower bit set.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x2493) != 9362)) {
            Modifier modifierCompanion = Modifier.Companion;
            if (modifierDefault != 0) {
                tileModifier = modifierCompanion;
            }
            if (enabledDefault != 0) {
                enabled = true;
            }
            // True only when the onClick slot equals 4 << 12, meaning a new callback instance was
            // reported. Slots passed as unchanged or with both bits keep the remembered action,
            // and it is built fresh when nothing is stored yet.
            boolean clickChanged = (0xe000 & dirty) == 16384;
            Object action = composerImpl.rememberedValue();
            if (clickChanged || action == ComposerCompanion.EMPTY) {
                action = new CallbackLambda(onClick, 7);
                composerImpl.updateRememberedValue(action);
            }
            Modifier clickModifier = LayoutHelpers.clickable(modifierCompanion, enabled, (Function0) action, 14);
            // The tile's height comes from the caller's modifier plus a fixed 112, and the
            // clickable modifier is chained after it; padding is then applied to the combined
            // chain.
            Modifier paddedModifier = LayoutModifiers.padding(Sizes.height(tileModifier, 112.0F).then(clickModifier),
                    0.0F, 12.0F, 1);
            Alignment.Horizontal centerHorizontally = Alignment.CenterHorizontally;
            ColumnMeasurePolicy columnPolicy = Columns.measurePolicy(LayoutHelpers.CENTER, centerHorizontally,
                    composerImpl, 54);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap localMap = composerImpl.currentCompositionLocalMap();
            Modifier columnModifier = ModifierMaterializer.materialize(composerImpl, paddedModifier);
            NodeFactory constructor = NodeOps.CONSTRUCTOR;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Updater.set(composerImpl, NodeOps.SET_MEASURE_POLICY, columnPolicy);
            Updater.set(composerImpl, NodeOps.SET_LOCALS, localMap);
            Updater.setCompositeKeyHash(composerImpl, keyHash, NodeOps.SET_KEY_HASH);
            Updater.applyModifier(composerImpl, NodeOps.APPLY_MODIFIER);
            Updater.set(composerImpl, NodeOps.SET_MODIFIER, columnModifier);
            // Disabled tiles drop one shade: the title goes from TextBlack to TextGrey and the
            // subtitle from TextGrey to LineGrey.
            long titleColor = enabled ? TextBlack : TextGrey;
            long titleSize = TextUnits.sp(20);
            FontFamily font = AppFont;
            // dirty >> 3 & 0xe moves the title's change bits from bits 4 to 6 into the first slot
            // of the Text flags, so Text can tell whether its string changed.
            TextKt.text(title, null, titleColor, titleSize, FontWeight.Bold, font, TextUnits.spDecimal(0.4),
                    new TextAlign(3), 0L, 0, false, 0, 0, null, composerImpl, dirty >> 3 & 0xe | 0x6d86000, 0, 260650);
            Spacer.emit(composerImpl, Sizes.height(modifierCompanion, 8.0F));
            // dirty >> 6 & 0xe does the same for the subtitle, which sits in bits 7 to 9.
            TextKt.text(subtitle, null, enabled ? TextGrey : LineGrey, TextUnits.sp(14), FontWeight.Normal, font, 0L,
                    new TextAlign(3), 0L, 0, false, 0, 0, null, composerImpl, dirty >> 6 & 0xe | 0xd86000, 0, 260906);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // Holds the resolved modifier, which is Modifier.Companion when defaulted on the run path,
        // so the restart block captures the same value the body used.
        Modifier restartModifier = tileModifier;
        ScopeUpdate scopeUpdate = composerImpl.endRestartGroup();
        if (scopeUpdate != null) {
            boolean restartEnabled = enabled;
            scopeUpdate.block = (restartComposer, restartFlags) -> restartMenuTile(restartModifier, title, subtitle,
                    restartEnabled, onClick, changed, defaults, (Composer) restartComposer, (Integer) restartFlags);
        }
    }

    /**
     * Body of the tile's click action: it calls the supplied callback and returns Unit.
     */
    private static final Unit menuTileActionBody(Function0 onClick) {
        onClick.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Rerun path for MenuTile; changed gets bit 0, and defaults is passed so the modifier and
     * enabled defaults are applied again.
     */
    private static final Unit menuTileBody(Modifier modifier, String title, String subtitle, boolean enabled,
            Function0 onClick, int changed, int defaults, Composer composer, int flags) {
        MenuTile(modifier, title, subtitle, enabled, onClick, composer, RecomposeFlags.updateChangedFlags(changed | 1),
                defaults);
        return Unit.INSTANCE;
    }

    /**
     * Draws a rounded CardGrey card containing a bold status label, a 22-wide gap, and a column
     * with the status text. The status text is ConnectedGreen when connected and QdtRed otherwise.
     * The column adds a grey adapter-name line only when connected and the name is not blank.
     */
    private static final void StatusCard(String status, String adapterName, boolean connected, Composer composer,
            int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-1769347572);
        int dirty;
        // Three slots: status in bits 1 to 3, adapterName in bits 4 to 6, connected in bits 7 to
        // 9.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changed(status) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(adapterName) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changedBoolean(connected) ? 256 : 128;
        }
        // 0x93 keeps bit 0 and the lower bit of the three slots, and 146 is 0x92, so the body is
        // skipped only when all three report unchanged and bit 0 is clear.
        if (composerImpl.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            // The card grows when a connected adapter name is shown below the status
            Modifier cardModifier = LayoutModifiers.padding(ColorConversionKt.background(
                    Sizes.height(Sizes.FILL_MAX_WIDTH, connected && !StringContainsUtils.isBlank(adapterName) ? 82.0F : 68.0F),
                    CardGrey, RoundedShapes.rounded(4.0F)), 22.0F, 0.0F, 2);
            Alignment.Vertical centerVertically = Alignment.CenterVertically;
            RowMeasurePolicy rowPolicy = Rows.measurePolicy(LayoutHelpers.START, centerVertically, composerImpl, 48);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap localMap = composerImpl.currentCompositionLocalMap();
            Modifier rowModifier = ModifierMaterializer.materialize(composerImpl, cardModifier);
            NodeFactory constructor = NodeOps.CONSTRUCTOR;
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setMeasurePolicy = NodeOps.SET_MEASURE_POLICY;
            Updater.set(composerImpl, setMeasurePolicy, rowPolicy);
            NodeSetter setLocals = NodeOps.SET_LOCALS;
            Updater.set(composerImpl, setLocals, localMap);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = NodeOps.SET_KEY_HASH;
            Updater.setCompositeKeyHash(composerImpl, keyHashValue, setKeyHash);
            ModifierUpdate applyModifier = NodeOps.APPLY_MODIFIER;
            Updater.applyModifier(composerImpl, applyModifier);
            NodeSetter setModifier = NodeOps.SET_MODIFIER;
            Updater.set(composerImpl, setModifier, rowModifier);
            String label = Updater.stringResource(R.string.status, composerImpl);
            long black = TextBlack;
            long labelSize = TextUnits.sp(16);
            FontFamily font = AppFont;
            FontWeight bold = FontWeight.Bold;
            TextKt.text(label, null, black, labelSize, bold, font, TextUnits.spDecimal(0.6), null, 0L, 0, false, 0, 0,
                    null, composerImpl, 114844032, 0, 261674);
            Modifier.Companion modifierCompanion = Modifier.Companion;
            Spacer.emit(composerImpl, Sizes.width(modifierCompanion, 22.0F));
            ColumnMeasurePolicy columnPolicy = Columns.measurePolicy(LayoutHelpers.CENTER, Alignment.Start, composerImpl, 6);
            int columnKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
            LocalValueMap columnLocalMap = composerImpl.currentCompositionLocalMap();
            Modifier columnModifier = ModifierMaterializer.materialize(composerImpl, modifierCompanion);
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor);
            } else {
                composerImpl.useNode();
            }
            Updater.set(composerImpl, setMeasurePolicy, columnPolicy);
            Updater.set(composerImpl, setLocals, columnLocalMap);
            ComposeHelpers.applyKeyHash(columnKeyHash, composerImpl, setKeyHash, composerImpl, applyModifier);
            Updater.set(composerImpl, setModifier, columnModifier);
            // Status is StatusCard's first parameter, so its change bits (dirty & 0xe) already sit
            // where Text expects them.
            TextKt.text(status, null, connected ? ConnectedGreen : QdtRed, TextUnits.sp(23), bold, font, 0L, null, 0L, 0,
                    false, 0, 0, null, composerImpl, dirty & 0xe | 0xd86000, 0, 261930);
            // Distinct replace-group keys keep the with-adapter and without-adapter layouts in
            // separate slots; end(false) closes whichever one opened.
            if (connected && !StringContainsUtils.isBlank(adapterName)) {
                composerImpl.startReplaceGroup(1405943502);
                Spacer.emit(composerImpl, Sizes.height(modifierCompanion, 4.0F));
                // dirty >> 3 & 0xe moves adapterName's bits 4 to 6 into Text's first slot.
                TextKt.text(adapterName, null, TextGrey, TextUnits.sp(13), FontWeight.Normal, font,
                        TextUnits.spDecimal(0.4), null, 0L, 0, false, 0, 0, null, composerImpl,
                        dirty >> 3 & 0xe | 0x6d86180, 0, 261674);
            } else {
                composerImpl.startReplaceGroup(1400280732);
            }
            // The closes run in reverse order of opening: the replace group, then the inner column
            // node, then the card row node.
            composerImpl.end(false);
            composerImpl.end(true);
            composerImpl.end(true);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdate scopeUpdate = composerImpl.endRestartGroup();
        if (scopeUpdate != null) {
            // The restart block captures the three arguments and the original changed value.
            scopeUpdate.block = new StatusCardLambda(status, adapterName, connected, changed, 0);
        }
    }

    /**
     * Rerun path for StatusCard; bit 0 added to changed makes the body execute again.
     */
    private static final Unit statusCardBody(String status, String adapterName, boolean connected, int changed,
            Composer composer, int flags) {
        StatusCard(status, adapterName, connected, composer, RecomposeFlags.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Draws a 1-wide, 112-high LineGrey strip between paired tiles. Like DividerLine, it has no
     * inputs and its callers pass 0.
     */
    private static final void VerticalDividerLine(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-920087715);
        if (composerImpl.shouldExecute(changed & 1, changed != 0)) {
            Box.emit(ColorConversionKt.background(Sizes.height(Sizes.width(Modifier.Companion, 1.0F), 112.0F),
                    LineGrey, Shapes.RECTANGLE), composerImpl, 6);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdate scopeUpdate = composerImpl.endRestartGroup();
        if (scopeUpdate != null) {
            scopeUpdate.block = new RestartLambda(changed, 5);
        }
    }

    /**
     * Rerun path for VerticalDividerLine; the |1 makes changed non-zero, so the second
     * shouldExecute argument is true.
     */
    private static final Unit verticalDividerLineBody(int changed, Composer composer, int flags) {
        VerticalDividerLine(composer, RecomposeFlags.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public forwarder to footerLinksBody, which reruns FooterLinks with bit 0 set.
     */
    public static Unit restartFooterLinks(int changed, Composer composer, int flags) {
        return footerLinksBody(changed, composer, flags);
    }

    /**
     * Public forwarder that runs a tile's click callback through menuTileActionBody.
     */
    public static Unit runMenuTileAction(Function0 onClick) {
        return menuTileActionBody(onClick);
    }

    /**
     * Public forwarder to statusCardBody; the arguments are those captured when the card last ran.
     */
    public static Unit restartStatusCard(String status, String adapterName, boolean connected, int changed,
            Composer composer, int flags) {
        return statusCardBody(status, adapterName, connected, changed, composer, flags);
    }

    /**
     * Public forwarder used by MenuTile's restart block; it passes the resolved modifier and
     * enabled values captured there.
     */
    public static Unit restartMenuTile(Modifier modifier, String title, String subtitle, boolean enabled,
            Function0 onClick, int changed, int defaults, Composer composer, int flags) {
        return menuTileBody(modifier, title, subtitle, enabled, onClick, changed, defaults, composer, flags);
    }

    /**
     * Public forwarder to dividerLineBody.
     */
    public static Unit restartDividerLine(int changed, Composer composer, int flags) {
        return dividerLineBody(changed, composer, flags);
    }

    /**
     * Public forwarder used by HomeScreen's restart block. It receives both flag words and
     * defaults unchanged, so the rerun recomputes its dirty bits from the same inputs.
     */
    public static Unit restartHomeScreen(ConnectionState state, Function0 onConnect, Function0 onDiagnosis,
            Function0 onReport, Function0 onLiveData, Function0 onService, Function0 onSettings, boolean showService,
            boolean serviceActive, String serviceStatus, boolean liveDataEnabled, int changed, int changed1,
            int defaults, Composer composer, int flags) {
        return homeScreenBody(state, onConnect, onDiagnosis, onReport, onLiveData, onService, onSettings, showService,
                serviceActive, serviceStatus, liveDataEnabled, changed, changed1, defaults, composer, flags);
    }

    /**
     * Public forwarder that starts the second fixed VIEW intent with the given Context.
     */
    public static Unit openSecondarySite(Context context) {
        return openSecondarySiteBody(context);
    }

    /**
     * Public forwarder used by MenuGridLevel1's restart block, carrying its resolved arguments and
     * original flags.
     */
    public static Unit restartMenuGridLevel1(Function0 onConnect, Function0 onDiagnosis, Function0 onReport,
            Function0 onLiveData, Function0 onService, Function0 onSettings, boolean showService,
            boolean serviceActive, String serviceStatus, boolean liveDataEnabled, int changed, int defaults,
            Composer composer, int flags) {
        return menuGridLevel1Body(onConnect, onDiagnosis, onReport, onLiveData, onService, onSettings, showService,
                serviceActive, serviceStatus, liveDataEnabled, changed, defaults, composer, flags);
    }

    /**
     * Public forwarder that starts the first fixed VIEW intent with the given Context.
     */
    public static Unit openPrimarySite(Context context) {
        return openPrimarySiteBody(context);
    }

    /**
     * Public forwarder to verticalDividerLineBody.
     */
    public static Unit restartVerticalDividerLine(int changed, Composer composer, int flags) {
        return verticalDividerLineBody(changed, composer, flags);
    }
}
