/*
 * Makes a WebView each time the view is created and destroys it with the view; the URL travels in
 * the arguments bundle, so it survives the fragment being re-created.
 */
package app.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.lanratix.ss.lite.R;

import app.common.ui.web.WebViewHelper;

/** Shows the page at the URL of its arguments (see {@link #createArguments}) in a WebView. */
public class WebFragment extends Fragment {
    private static final String ARG_URL = "url";

    private WebView webView;

    public static Bundle createArguments(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        // True turns on JavaScript and DOM storage.
        WebViewHelper.setup(webView, true);
        // requireArguments throws when the fragment has no arguments, so build it with
        // createArguments.
        webView.loadUrl(requireArguments().getString(ARG_URL));
    }

    @Override
    public void onDestroyView() {
        // False keeps the cache; the field is nulled afterwards so nothing touches the destroyed
        // view.
        WebViewHelper.release(webView, false);
        webView = null;
        super.onDestroyView();
    }
}
