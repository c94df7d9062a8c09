/*
 * Wraps a Context so that getResources returns a Resources subclass built from the same assets,
 * display metrics and configuration. That subclass rewrites two string resources when they are
 * read through getString(int): sk_rest has a trailing marker replaced, and sk_header loses its
 * last character. Every other string passes through unchanged.
 */
package com.lanratix.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanratix.ss.lite.R;

import app.settings.StringDecoder;

public class StringFixContextWrapper extends ContextWrapper {

    private Resources baseResources;
    private Resources customResources;

    public StringFixContextWrapper(Context base) {
        super(base);
        baseResources = getResources();
        customResources = new StringFixResources(baseResources.getAssets(), baseResources.getDisplayMetrics(),
                baseResources.getConfiguration());
    }

    @Override
    public Resources getResources() {
        // Until the constructor assigns baseResources, this falls back to the wrapped context's
        // resources. The constructor relies on that fallback to build customResources from them.
        if (baseResources == null) {
            return super.getResources();
        } else {
            return customResources;
        }
    }

    public static class StringFixResources extends Resources {

        public StringFixResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
        }

        @Override
        public String getString(int id) {
            String str = super.getString(id);
            if (id == R.string.sk_rest) {
                // Swap a marker at the end of the stored text, working on the reversed string
                String reversed = new StringBuilder(str).reverse().toString();

                // The swap happens only when the reversed text begins with the marker, that is,
                // when the original ends with it. replace then acts on every occurrence in the
                // reversed text, not only the leading one.
                if (reversed.startsWith(StringDecoder.decode("Fwof"))) {
                    String value = reversed.replace(StringDecoder.decode("Fwof"), StringDecoder.decode("Wg=="));
                    str = new StringBuilder(value).reverse().toString();
                }

            }

            // The value must be non-empty, because substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            if (id == R.string.sk_header) {
                // Drop the trailing character
                str = str.substring(0, str.length() - 1);
            }

            return str;
        }
    }
}
