/*
 * Shows the captcha dialog against the rule's server and waits for the picture it loads. It then
 * enters an answer and checks that verifying it over the same server list returns false.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanratix.ss.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.remote.ConfigClient;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Rule
    public final StandInServer stand = new StandInServer();

    @Test
    public void theCaptchaDialogShowsTheServersPictureAndAWrongAnswerIsRefused() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        String[] servers = {stand.server.address()};
        // A one-element Boolean array lets the click listener store its result; it stays null if
        // the listener never ran, which the check against Boolean.FALSE tells apart from a
        // refusal.
        Boolean[] verified = new Boolean[1];
        AlertDialog dialog = Dialogs.createCaptchaDialog(activity, "node-3", servers, (shown, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                EditText answer = ((AlertDialog) shown).findViewById(R.id.et_captcha);
                verified[0] = ConfigClient.getInstance().verifyCaptcha(servers, "node-3", answer.getText().toString());
            }
        }, null);
        dialog.show();
        Button verify = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ImageView picture = dialog.findViewById(R.id.iv_captcha);
        // The picture is set some time after show(), so the looper runs until the image view has a
        // drawable; the checks expect a picture 24 pixels wide.
        Launch.waitUntil(() -> picture.getDrawable() != null);
        assertEquals(24, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertTrue(verify.isEnabled());

        ((EditText) dialog.findViewById(R.id.et_captcha)).setText("1234");
        verify.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, verified[0]);
    }
}
