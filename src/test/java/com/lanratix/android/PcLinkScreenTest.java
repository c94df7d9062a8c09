/*
 * Tests the PC link screen, a PcLinkFragment hosted in SimpleActionBarFragmentActivity, against
 * the config server's region data. Getting a link must fill the text and a QR code that decodes to
 * the same link, even after a double tap. A region with a captcha asks for a robot test first, and
 * an empty region list leads to a try-later toast. The open helper waits until the region pages
 * and dots are built before a test taps anything.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.common.componentes.activity.BaseFragmentActivity;
import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanratix.android.connect.PcLinkFragment;
import com.lanratix.ss.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PcLinkScreenTest {
    @Rule
    public final StandInServer stand = new StandInServer();

    // The PC link screen, once it shows the config server's regions
    private BaseFragmentActivity open() throws Exception {
        // The screen is built from the intent BaseFragmentActivity.createIntent makes for the
        // fragment class, with no arguments, the same way the app would open it.
        BaseFragmentActivity screen = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class,
                BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PcLinkFragment.class, null,
                        SimpleActionBarFragmentActivity.class)).setup().get();
        RecyclerView pages = screen.findViewById(R.id.rv_list);
        RecyclerView dots = screen.findViewById(R.id.rv_region);
        // The server data has two regions, so both the page list and the region dots must reach
        // two before the screen counts as ready.
        Launch.waitUntil(() -> pages.getAdapter().getItemCount() == 2 && dots.getChildCount() == 2);
        return screen;
    }

    private static String decode(ImageView image) throws Exception {
        // Copies the ImageView's bitmap into ARGB pixels and runs ZXing's QR reader on them. If no
        // code is found, the reader throws and the test fails.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void getPcLinkShowsTheFirstRegionsLinkAndItsQrCodeOnce() throws Exception {
        BaseFragmentActivity screen = open();
        Button get = screen.findViewById(R.id.btn_pc_link);
        TextView link = screen.findViewById(R.id.tv_pc_link);
        // The first tap starts the request and changes the button's label, which must be back to
        // get_pc_link before the result is read.
        get.performClick();
        // a second tap while the link is on its way asks for none
        get.performClick();
        Launch.waitUntil(() -> link.getText().length() > 0
                && get.getText().toString().equals(screen.getString(R.string.get_pc_link)));

        String expected = "ss://frankfurt@" + stand.server.address().substring("http://".length());
        assertEquals(expected, link.getText().toString());
        assertEquals(expected, decode(screen.findViewById(R.id.iv_link)));
        // the reward prompt that follows a link, once
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aRegionWithACaptchaAsksForTheRobotTestFirst() throws Exception {
        BaseFragmentActivity screen = open();
        RecyclerView pages = screen.findViewById(R.id.rv_list);
        // Scrolls to the second region, whose data carries a captcha. The wait needs both a
        // finished scroll and a nonzero offset, so the tap below acts on that page.
        pages.smoothScrollToPosition(1);
        Launch.waitUntil(() -> pages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && pages.computeHorizontalScrollOffset() > 0);
        screen.findViewById(R.id.btn_pc_link).performClick();
        Launch.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog robotTest = (AlertDialog) ShadowDialog.getLatestDialog();
        // No link is shown while the robot test is pending.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_pc_link)).getText().toString());
        // Accepting the robot test starts the captcha check.
        robotTest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the server knows the restriction; Play services' reCAPTCHA client (SafetyNet) refuses: no Play services here
        Launch.waitUntil(() -> screen.getString(R.string.verify_fail_with_google).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void getPcLinkWithNoRegionsSaysToTryLater() throws Exception {
        // Empties the region list in the server data before the screen loads it, so the screen has
        // nothing to request a link for.
        stand.server.data().getAsJsonObject("regions").add("regions", new JsonArray());
        BaseFragmentActivity screen = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class,
                BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), PcLinkFragment.class, null,
                        SimpleActionBarFragmentActivity.class)).setup().get();
        // the region info (with no region) is in once the screen's background work is done
        Launch.waitForBackgroundWork();
        Button get = screen.findViewById(R.id.btn_pc_link);
        get.performClick();
        Launch.waitUntil(() -> screen.getString(R.string.request_data_error_try_later).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button still shows get_pc_link, so no request is left pending.
        assertEquals(screen.getString(R.string.get_pc_link), get.getText().toString());
    }
}
