/*
 * Shows a radio list of app languages and applies the chosen one as the per-app locale. The
 * current locale comes from AppCompatDelegate and is cut down to its language code, which seeds a
 * remembered selection. Picking a different option updates that selection and then calls
 * setAppLanguage. The empty code stands for the system default.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.components.RadioOption
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsRadioGroup
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import androidx.compose.ui.res.stringResource

/**
 * Language Settings Screen
 *
 * Provides per-app language selection via AppCompatDelegate.setApplicationLocales().
 */
@Composable
@Suppress("LongMethod")
fun LanguageSettingsScreen(onBack: () -> Unit) {
    // Get current app locale from AppCompatDelegate
    val currentLocales = AppCompatDelegate.getApplicationLocales()
    // An empty locale list means no per-app language is set, so "" selects the system-default
    // option.
    val currentLanguage = if (currentLocales.isEmpty) {
        ""  // System default
    } else {
        // Only the language subtag is kept: a locale of "de-AT" gives "de", and "zh-Hans-CN" gives
        // "zh". A language not in the options below matches no option's value.
        currentLocales[0]?.language ?: ""
    }

    // Keyed on currentLanguage, so the selection is seeded again whenever a later composition
    // reads a different locale.
    val selectedLanguageFromSystem = remember(currentLanguage) {
        mutableStateOf(currentLanguage)
    }

    // Each option's value is the code handed to setAppLanguage.
    val languageOptions = listOf(
        RadioOption("", stringResource(R.string.language_system_default), null),
        RadioOption("en", stringResource(R.string.language_english), "English"),
        RadioOption("de", stringResource(R.string.language_german), "German"),
        RadioOption("tr", stringResource(R.string.language_turkish), "Turkish"),
        RadioOption("uk", stringResource(R.string.language_ukrainian), "Ukrainian"),
        RadioOption("zh", stringResource(R.string.language_chinese_simplified), "Chinese (Simplified)")
    )

    SettingsScaffold(
        title = stringResource(R.string.language_settings_title),
        onBack = onBack
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
        ) {
            // Reading the state inside the content lambda makes a new selection recompose this
            // column.
            val selectedLanguage = selectedLanguageFromSystem.value

            Spacer(modifier = Modifier.height(8.dp))

            SettingsInfoCard(
                text = stringResource(R.string.language_info)
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Remembered against the state holder, so the lambda keeps the same identity across
            // recompositions. The inequality check skips setApplicationLocales when the current
            // option is tapped again.
            val onLanguageSelected = remember(selectedLanguageFromSystem) {
                { language: String ->
                    if (language != selectedLanguageFromSystem.value) {
                        // State is updated before the locale is applied, so the radio group shows
                        // the new choice at once.
                        selectedLanguageFromSystem.value = language
                        setAppLanguage(language)
                    }
                }
            }

            SettingsRadioGroup(
                options = languageOptions,
                selectedValue = selectedLanguage,
                onValueSelected = onLanguageSelected
            )
        }
    }
}

/**
 * Set app language using AppCompatDelegate.
 * An empty language code resets to the system default.
 */
private fun setAppLanguage(languageCode: String) {
    val localeList = if (languageCode.isEmpty()) {
        LocaleListCompat.getEmptyLocaleList()
    } else {
        // A single code such as "tr" becomes a one-entry locale list.
        LocaleListCompat.forLanguageTags(languageCode)
    }
    AppCompatDelegate.setApplicationLocales(localeList)
}
