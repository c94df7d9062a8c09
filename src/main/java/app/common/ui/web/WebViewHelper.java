package app.common.ui.web;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.URLUtil;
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
        // DOM storage follows the JavaScript switch, so pages get both or neither.
        settings.setDomStorageEnabled(javaScript);
        // A plain client keeps link clicks inside the view instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /** What a view set up with a callback tells: a page finished or failed, a download was asked for (url, file name). */
    public interface Callback {
        void onFinished();

        void onError(WebView view, int code);

        String onDownload(String url, String filePath);
    }

    /** As {@link #setup(WebView, boolean)}, and tells the callback what the view's pages and downloads do. */
    public static void setup(WebView webView, Callback callback, boolean javaScript) {
        setup(webView, javaScript);
        // Replaces the plain client set just above. Pages still open in the view, and the callback
        // hears their end and errors.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                callback.onError(view, errorCode);
            }
        });
        // The file name is guessed from the URL, Content-Disposition and MIME type. The callback's
        // returned string is not used.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) ->
                callback.onDownload(url, URLUtil.guessFileName(url, contentDisposition, mimeType)));
    }

    /** Stops and destroys the view; {@code clearCache} also drops what it cached. */
    public static void release(WebView webView, boolean clearCache) {
        // Null when the view was never made or was already cleared.
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.clearCache(clearCache);
        // The view is taken out of its parent first, because a WebView is to be detached from the
        // view tree before destroy().
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
