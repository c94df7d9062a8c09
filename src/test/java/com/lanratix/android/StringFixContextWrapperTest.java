/*
 * Checks that resources from a StringFixContextWrapper give fixed texts for sk_header and sk_rest.
 * Other strings, with app_name as the sample, stay as the wrapped application gives them, whatever
 * that name is.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.lanratix.ss.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringFixContextWrapperTest {

    @Test
    public void returnsTheFixedTexts() {
        Resources res = new StringFixContextWrapper(RuntimeEnvironment.getApplication()).getResources();
        assertEquals("Header", res.getString(R.string.sk_header));
        assertEquals("Rest", res.getString(R.string.sk_rest));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), res.getString(R.string.app_name));
    }
}
