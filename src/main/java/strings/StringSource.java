package strings;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.Map;

import lang.Language;
import locale.LocaleProvider;
import prefs.ConfigStore;
import prefs.PrefStoreFactory;

/**
 * The game's texts in the language the player chose: app strings by resource id and the
 * server's per-language texts.
 */
public class StringSource {

    /** The language in use; read back from the settings when unset. */
    public static Language currentLanguage;

    /** The game state that these texts belong to. */
    public Object gameState;
    public Object secondaryState;
    public Language defaultLanguage;
    public LocaleProvider localeProvider;
    public ConfigStore configStore;
    /** Given back for a text that cannot be found. */
    public String missedText;

    private Language contextLanguage;
    private Context languageContext;

    /** The chosen language: the one in use, else the one saved in the settings, else null. */
    public Language getLanguage() {
        if (currentLanguage == null) {
            try {
                currentLanguage = Language.fromCode(PrefStoreFactory.create(this.localeProvider.context)
                        .getStore("Pref_Provider_Settings_Pref_Name").preferences.getString("key_pref_setting_language", null));
            } catch (Exception e) {
            }
        }
        return currentLanguage;
    }

    /** The chosen language, else the default one. */
    public Language getCurrentLanguage() {
        Language language = getLanguage();
        return language != null ? language : this.defaultLanguage;
    }

    private synchronized Context getLanguageContext() {
        Language language = getCurrentLanguage();
        if (this.languageContext == null || language != this.contextLanguage) {
            Context context = (Context) this.localeProvider.context.getContext();
            if (language != null) {
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(new Locale(language.code));
                context = context.createConfigurationContext(configuration);
            }
            this.languageContext = context;
            this.contextLanguage = language;
        }
        return this.languageContext;
    }

    /** The app string of that id in the chosen language; missedText when there is none. */
    public String getString(int resId) {
        try {
            return getLanguageContext().getString(resId);
        } catch (Exception e) {
            return this.missedText;
        }
    }

    /** The app string of that id in the chosen language; missedText when there is none. */
    public String localize(int resId) {
        return getString(resId);
    }

    /** The text of the chosen language from a map of language code to text. */
    public String localize(Map<String, String> texts) {
        return localize(getCurrentLanguage(), texts);
    }

    /**
     * The text of the language from a map of language code to text, else that of the default
     * language; missedText when neither is there.
     */
    public String localize(Language language, Map<String, String> texts) {
        if (texts == null) {
            return this.missedText;
        }
        String text = language != null ? texts.get(language.code) : null;
        if (text == null && this.defaultLanguage != null) {
            text = texts.get(this.defaultLanguage.code);
        }
        return text != null ? text : this.missedText;
    }

    /**
     * A date given per language code (as the config gives dates) in the chosen language; null when
     * the config gives no date, so that callers show their no-date text.
     */
    public String formatDate(Map<String, String> dates) {
        String date = localize(dates);
        return date == this.missedText ? null : date;
    }

    /**
     * The chosen language as the map turns it into another (keys and values are languages or
     * their codes); the chosen language itself when the map has no entry for it.
     */
    public Language resolveLanguage(Map languages) {
        Language language = getCurrentLanguage();
        if (languages == null || language == null) {
            return language;
        }
        Object mapped = languages.get(language);
        if (mapped == null) {
            mapped = languages.get(language.code);
        }
        if (mapped instanceof Language) {
            return (Language) mapped;
        }
        if (mapped instanceof String) {
            Language resolved = Language.fromCode((String) mapped);
            if (resolved != null) {
                return resolved;
            }
        }
        return language;
    }
}
