package com.dradavia.coodiag.core.language

import android.content.Context
import android.content.res.Configuration
import com.dradavia.coodiag.core.settings.AppLanguage
import java.util.Locale

/**
 * Applies the saved app language: DE gives German, EN English, whatever the device language.
 */
object AppLanguageManager {

    /**
     * Returns a context whose configuration carries the language's locale, so resources looked up
     * through it come in that language. The locale also becomes the process default, so text
     * formatted before the next wrap follows the choice at once.
     */
    fun wrapContext(context: Context, language: AppLanguage): Context {
        val locale = Locale.forLanguageTag(language.name.lowercase(Locale.US))
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
