package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import context.ContextProvider;

/**
 * Locales of the device and of the app: reads them from a context and puts a chosen one on a
 * context.
 */
public class LocaleProvider {

    public ContextProvider context;

    /** The locale that the device's system settings give. */
    public static Locale getDeviceLocale(Context context) {
        return getLocale(Resources.getSystem().getConfiguration());
    }

    /** The locale that the context's configuration holds. */
    public static Locale getLocale(Context context) {
        return getLocale(context.getResources().getConfiguration());
    }

    private static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= 24) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /** The locale of a language code, with the country of the context's locale. */
    public static Locale getLanguage(Context context, String code) {
        Locale current = getLocale(context);
        return new Locale(code, current != null ? current.getCountry() : "");
    }

    /** The locale of a language code, with the country of the context's locale. */
    public static Locale getLocale(Context context, String code) {
        return getLanguage(context, code);
    }

    /** The given locale, or the context's own one when none is given. */
    public static Locale resolveLocale(Context context, Locale locale) {
        return locale != null ? locale : getLocale(context);
    }

    /** A context whose resources use the locale; the context itself when no locale is given. */
    public static Context wrapContext(Context context, Locale locale) {
        if (locale == null) {
            return context;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Locale currentLocale(boolean system) {
        return system ? getLocale(Resources.getSystem().getConfiguration()) : getLocale((Context) this.context.getContext());
    }

    /** The language code of the app's locale, or of the system's with system set. */
    public String getLanguageCode(boolean system) {
        Locale locale = currentLocale(system);
        return locale != null ? locale.getLanguage() : null;
    }

    /** The language code of the app's locale, or of the system's with system set. */
    public String getLanguage(boolean system) {
        return getLanguageCode(system);
    }

    public String getCountryCode() {
        return getCountryCode(false);
    }

    /** The country code of the app's locale, or of the system's with system set. */
    public String getCountryCode(boolean system) {
        Locale locale = currentLocale(system);
        return locale != null ? locale.getCountry() : null;
    }

    /** The country the device is in: the SIM's, else the network's, else the system locale's. */
    public String getRegion() {
        try {
            TelephonyManager tm = (TelephonyManager) ((Context) this.context.getContext()).getSystemService(Context.TELEPHONY_SERVICE);
            String country = tm.getSimCountryIso();
            if (country == null || country.length() != 2) {
                country = tm.getNetworkCountryIso();
            }
            if (country != null && country.length() == 2) {
                return country.toUpperCase(Locale.US);
            }
        } catch (Exception e) {
        }
        return getCountryCode(true);
    }

    /** The app's locale as language_COUNTRY. */
    public String getLocale() {
        Locale locale = currentLocale(false);
        return locale != null ? locale.toString() : null;
    }
}
