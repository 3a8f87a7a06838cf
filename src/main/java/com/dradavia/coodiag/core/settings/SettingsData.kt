/*
 * Holds app settings with defaults: language DE, both log options enabled.
 */
package com.dradavia.coodiag.core.settings

data class SettingsData(
    val language: AppLanguage = AppLanguage.DE,
    val includeRawLogInReport: Boolean = true,
    val shareDiagnosticLogsWithQdt: Boolean = true
)
