/*
 * Opens the about fragment in the action-bar activity, using the intent that the shared helper
 * builds, then checks the address its web view was last given and that view's background colour.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.common.componentes.activity.BaseFragmentActivity;
import com.lanratix.android.connect.AboutFragment;
import com.lanratix.ss.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTabTest {

    @Test
    public void aboutLoadsItsPageIntoTheWebView() throws Exception {
        BaseFragmentActivity screen = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class,
                BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), AboutFragment.class, null,
                        SimpleActionBarFragmentActivity.class)).setup().get();
        // The web view may exist only after further looper work, so the test polls for it instead
        // of reading it right after setup.
        Launch.waitUntil(() -> screen.findViewById(R.id.web_view) != null);
        WebView page = screen.findViewById(R.id.web_view);
        // the page's address is made of hidden strings (now "")
        assertEquals("", shadowOf(page).getLastLoadedUrl());
        assertEquals(screen.getColor(R.color.colorPrimaryDark), shadowOf(page).getBackgroundColor());
    }
}
