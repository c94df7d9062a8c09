package app.core.base.analytics;

import android.content.Context;

import java.util.Locale;

/** Tells its listener the language the device is set to. */
public class LanguageManager {

    public interface OnLanguageListener {
        void onLanguage(String language);
    }

    private OnLanguageListener listener;

    public void setOnLanguageListener(OnLanguageListener listener) {
        this.listener = listener;
    }

    /** Reads the language of the context's configuration ("en", "zh-CN", ...) and hands it to the listener. */
    public void detect(Context context) {
        // The locale field holds the first locale of the configuration.
        Locale locale = context.getResources().getConfiguration().locale;
        // With no country only the language is sent, e.g. "en"; "zh" and "CN" give "zh-CN".
        String language = locale.getCountry().isEmpty() ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
        // With no listener the result is dropped, so set one before calling detect.
        if (listener != null) {
            listener.onLanguage(language);
        }
    }
}
