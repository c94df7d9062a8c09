/*
 * Tests for BraintreePaymentActivity. @Before starts it with its extras and keeps the intent it
 * starts for result, with request code 1, in dropIn. Each test builds the drop-in sheet from that
 * intent, or skips it, and endDropIn() hands the sheet's result code and data back to the payment
 * screen as the end of that request. The extra keys are read by reflection, so they follow the
 * activity's own constants.
 */
package com.lanratix.braintree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.l.a;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BraintreePaymentActivityTest {

    private BraintreePaymentActivity payment;
    private Intent dropIn;

    /**
     * Reads a static String field even when it is private; a missing field throws
     * NoSuchFieldException and fails the test.
     */
    private static String input(String name) throws Exception {
        Field field = BraintreePaymentActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Before
    public void startWithAmount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BraintreePaymentActivity.class)
                .putExtra(input("AUTHORIZATION_INPUT_EXTRA"), "client-token")
                .putExtra(input("CUSTOMER_ID_EXTRA"), "merchant")
                .putExtra(input("TOTAL_PRICE_INPUT_EXTRA"), "USD")
                .putExtra(input("CURRENCY_INPUT_EXTRA"), "4.99");
        payment = Robolectric.buildActivity(BraintreePaymentActivity.class, intent).setup().get();
        // Robolectric records the request instead of opening the sheet; it must use request code
        // 1.
        ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        dropIn = started.intent;
    }

    private void endDropIn(Activity sheet) {
        // Delivers the result against dropIn, so it reaches the payment screen as the answer to
        // request 1.
        shadowOf(payment).receiveResult(dropIn, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
    }

    @Test
    public void opensTheGooglePayDropIn() {
        assertEquals(GooglePayDropInActivity.class.getName(), dropIn.getComponent().getClassName());
        GooglePayDropInActivity sheet = Robolectric.buildActivity(GooglePayDropInActivity.class, dropIn).setup().get();
        assertFalse(sheet.isFinishing());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void cancelledDropInEndsWithCancelledResult() {
        GooglePayDropInActivity sheet = Robolectric.buildActivity(GooglePayDropInActivity.class, dropIn).setup().get();
        // Back on the sheet ends it with its own result, which endDropIn passes on.
        sheet.getOnBackPressedDispatcher().onBackPressed();
        endDropIn(sheet);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }

    @Test
    public void failedCardPaymentEndsWithoutPayment() {
        GooglePayDropInActivity sheet = Robolectric.buildActivity(GooglePayDropInActivity.class, dropIn).setup().get();
        sheet.E(a.CARD);
        assertTrue(sheet.isFinishing());
        assertTrue(shadowOf(sheet).getResultIntent().getSerializableExtra(DropInActivity.EXTRA_ERROR) instanceof Exception);
        endDropIn(sheet);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // A failed payment returns no result data.
        assertNull(shadowOf(payment).getResultIntent());
    }

    @Test
    public void failedGooglePayIsReportedAndEndsWithoutPayment() {
        // Feeds the Google Pay result straight back without building the sheet.
        shadowOf(payment).receiveResult(dropIn, Activity.RESULT_OK,
                new Intent().putExtra(GooglePayDropInActivity.GOOGLE_PAY_RESULT_EXTRA, true));
        // Only after idle() does the payment screen finish, so its end is posted to the main
        // looper rather than done at once.
        assertFalse(payment.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }

    @Test
    public void testActivityStartsThePaymentScreen() {
        // The braintree package's TestActivity must open the library's DropInActivity with request
        // code 1.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(DropInActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
