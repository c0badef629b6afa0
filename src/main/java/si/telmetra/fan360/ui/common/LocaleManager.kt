/*
 * Keeps the app language in default shared preferences under one key and builds contexts whose
 * resources use it. getLanguage settles the stored value on first use, setLocale applies it, and
 * setNewLocale stores a new choice and applies it at once. Callers must use the returned Context,
 * because the one passed in is left unchanged.
 */
package si.telmetra.fan360.ui.common

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import androidx.preference.PreferenceManager
import java.util.Locale

class LocaleManager(context: Context) {
  private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

  fun getLanguage(): String {
    // First run: the device language is kept only if it is one of four supported codes, else
    // English; a device set to German stores and returns en.
    if (prefs.getString("LANGUAGE", null) == null) {
      val locale = Locale.getDefault()
      val lang = locale.language
      val chosenLang = if (
        lang == "en" ||
          lang == "es" ||
          lang == "pt" ||
          lang == "fr"
      ) lang else "en"

      persistLanguage(chosenLang)

      return chosenLang
    } else {
      return prefs.getString("LANGUAGE", "en") ?: "en"
    }
  }

  fun setLocale(ctx: Context, ): Context {
    return updateResources(ctx, getLanguage())
  }

  fun setNewLocale(ctx: Context, language: String): Context {
    persistLanguage(language)
    return updateResources(ctx, language)
  }

  @SuppressLint("ApplySharedPref")
  private fun persistLanguage(language: String) {
    // commit writes synchronously, so the value is stored before the call returns.
    prefs.edit().putString("LANGUAGE", language).commit()
  }

  private fun updateResources(ctx: Context, language: String): Context {
    val locale = Locale(language)
    // Also changes the process-wide default locale, not only the returned context.
    Locale.setDefault(locale)

    val res = ctx.resources
    val config = Configuration(res.configuration)
    config.setLocale(locale)

    return ctx.createConfigurationContext(config)
  }

  companion object {

    @TargetApi(Build.VERSION_CODES.N)
    fun getLocale(res: Resources): Locale {
      val config = res.configuration
      // From N the configuration holds a list of locales, and the first entry is the primary one.
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0)
      else config.locale
    }
  }
}
