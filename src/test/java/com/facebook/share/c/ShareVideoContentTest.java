/*
 * Checks that an object read from a parcel writes itself back in a form that its creator reads to
 * the same values. The source parcel is filled by hand, so its writes must follow the order in
 * which the creator reads: a link, two strings, a null, then the object built from the video
 * address.
 */
package com.facebook.share.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoContentTest {

    @Test
    public void writtenContentReadsBackEqual() {
        Uri video = Uri.parse("file:///sdcard/clip.mp4");
        Parcel source = Parcel.obtain();
        source.writeParcelable(Uri.parse("https://example.org/page"), 0);
        source.writeString("description");
        source.writeString("title");
        source.writeParcelable(null, 0);
        source.writeParcelable(new v.b().i(video).f(), 0);
        source.setDataPosition(0);
        w content = w.CREATOR.createFromParcel(source);

        Parcel parcel = Parcel.obtain();
        content.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        w copy = w.CREATOR.createFromParcel(parcel);

        assertEquals("description", copy.h());
        assertEquals("title", copy.i());
        assertNull(copy.j());
        assertEquals(video, copy.k().c());
        assertEquals(g_2.b.VIDEO, copy.k().a());
    }
}
