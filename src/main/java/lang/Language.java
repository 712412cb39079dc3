package lang;

import java.util.Locale;

/**
 * The languages that the game's texts come in, with their ISO 639-1 codes.
 */
public enum Language {
    EN("en"), RU("ru"), IT("it"), DE("de"), FR("fr"), ES("es"), PT("pt");

    public final String code;
    public final Locale locale;

    Language(String code) {
        this.code = code;
        this.locale = new Locale(code);
    }

    public String getCode() {
        return code;
    }

    /** The language of a code, ignoring case; null for none or an unknown code. */
    public static Language fromCode(String code) {
        if (code == null) return null;
        for (Language language : values()) {
            if (language.code.equalsIgnoreCase(code)) return language;
        }
        return null;
    }
}
