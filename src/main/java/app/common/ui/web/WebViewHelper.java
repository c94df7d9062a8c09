package app.common.ui.web;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Sets up the app's WebViews (pages open inside the view) and frees them when their dialog goes. */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setup(WebView webView, boolean javaScript) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScript);
        settings.setDomStorageEnabled(javaScript);
        webView.setWebViewClient(new WebViewClient());
    }

    /** Stops and destroys the view; {@code clearCache} also drops what it cached. */
    public static void release(WebView webView, boolean clearCache) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.clearCache(clearCache);
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
