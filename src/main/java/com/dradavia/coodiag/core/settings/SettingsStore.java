/*
 * Loads and saves the app settings in the private SharedPreferences file qdt_settings. load first
 * runs two one-time migrations, each guarded by its own flag key, then reads the language, raw-log
 * and log-sharing values into a SettingsData. save writes those values back and strips keys that
 * are no longer used.
 */
package com.dradavia.coodiag.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import kotlin.Result;
import unnamed.ListUtils;

public final class SettingsStore {

    private static final String PREFS = "qdt_settings";

    private static final String KEY_SHARE_DIAGNOSTIC_LOGS = "shareDiagnosticLogsWithQdt";
    private static final String KEY_INCLUDE_RAW_LOG = "includeRawLogInReport";
    private static final String KEY_DEFAULT_LOGGING_V318_APPLIED = "defaultLoggingV318Applied";
    private static final String KEY_DTC_ONLY_SETTINGS_V327_APPLIED = "dtcOnlySettingsV327Applied";

    /**
     * These keys are removed by the one-time migration in load and again on every save.
     */
    private static final List<String> obsoletePersonalAndVehicleKeys =
        ListUtils.listOf(new String[]{"myName", "myPhone", "myMotorcycle", "customMotorcycle", "motorcycleBrand", "motorcycleModel", "dealerName", "dealerPhone", "dealerMail"});

    public static final SettingsStore INSTANCE;
    public static final int $stable = 8;

    private SettingsStore() { }

    static {
        SettingsStore instance = new SettingsStore();
        INSTANCE = instance;
    }

    public final SettingsData load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qdt_settings", 0);
        // On the first load without this flag, both logging options are forced to true even if
        // they were stored as false; later loads leave the user's choices alone.
        if (!prefs.getBoolean("defaultLoggingV318Applied", false)) {
            SharedPreferences.Editor defaultsEditor = prefs.edit();
            defaultsEditor.putBoolean("includeRawLogInReport", true);
            defaultsEditor.putBoolean("shareDiagnosticLogsWithQdt", true);
            defaultsEditor.putBoolean("defaultLoggingV318Applied", true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the reads at the end of load already see these values.
            defaultsEditor.apply();
        }

        if (!prefs.getBoolean("dtcOnlySettingsV327Applied", false)) {
            SharedPreferences.Editor cleanupEditor = prefs.edit();
            Iterator<String> iterator = obsoletePersonalAndVehicleKeys.iterator();

            while(iterator.hasNext()) {
                cleanupEditor.remove(iterator.next());
            }

            cleanupEditor.putBoolean("dtcOnlySettingsV327Applied", true);
            cleanupEditor.apply();
        }

        // The lookup is case-sensitive: a stored value of en, or an unknown code such as FR, makes
        // valueOf throw and falls back to DE below.
        String languageName = prefs.getString("language", AppLanguage.DE.name());
        if (languageName == null) {
            languageName = AppLanguage.DE.name();
        }

        Object parsed;
        try {
            parsed = Enum.valueOf(AppLanguage.class, languageName);
        } catch (Throwable e) {
            parsed = new Result.Failure(e);
        }

        // Unknown stored values fall back to German
        AppLanguage language = (AppLanguage) (parsed instanceof Result.Failure ? AppLanguage.DE : parsed);
        // Missing boolean keys default to true, matching the migration defaults.
        return new SettingsData(language, prefs.getBoolean("includeRawLogInReport", true), prefs.getBoolean("shareDiagnosticLogsWithQdt", true));
    }

    public final void save(Context context, SettingsData data) {
        SharedPreferences prefs = context.getSharedPreferences("qdt_settings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", data.getLanguage().name());
        editor.putBoolean("includeRawLogInReport", data.getIncludeRawLogInReport());
        editor.putBoolean("shareDiagnosticLogsWithQdt", data.getShareDiagnosticLogsWithQdt());
        // This key is removed on every save even though load never reads it.
        editor.remove("diagnosticRawFileLoggingEnabled");
        Iterator<String> iterator = obsoletePersonalAndVehicleKeys.iterator();

        while(iterator.hasNext()) {
            editor.remove(iterator.next());
        }

        editor.apply();
    }
}
