/*
 * Bottom sheet for choosing a payment method. Each of its two buttons stores a choice string in
 * result and then cancels the sheet, and callers read the choice through getResult once it closes.
 * onCreate stretches the inflated layout to the full window width with wrapped height. When the
 * window gains focus, the peek height becomes the content height plus 30 dp, and any drag is
 * turned back into the collapsed state.
 */
package com.lanratix.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import app.settings.StringDecoder;

import com.lanratix.ss.lite.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BillingMethodDialog extends MainThreadBottomSheetDialog {
    private BottomSheetBehavior<View> behavior;
    private Bundle arguments;
    /**
     * Stays null until a button is pressed, so closing the sheet any other way leaves getResult
     * returning null.
     */
    private String result;
    private Button buyWithOthersButton;

    public BillingMethodDialog(Context context) {
        super(context);
    }

    public String getResult() {
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_billing_method, null);

        Window sheetWindow = getWindow();

        // With no window, the content is never set and neither button gets a listener.
        if (sheetWindow == null) return;

        // Uses the display width, so the sheet spans the whole screen width rather than a dialog's
        // default width.
        int windowWidth = sheetWindow.getWindowManager().getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = windowWidth;
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
            layoutParams.height = -2;
        } else {
            layoutParams = new ViewGroup.LayoutParams(windowWidth, -2);
        }

        view.setLayoutParams(layoutParams);

        setContentView(view);

        findViewById(R.id.googlePayButton).setOnClickListener(v -> {
            result = StringDecoder.decode("");
            // cancel also dismisses the dialog and runs any cancel listener registered by the
            // caller, who can then read result.
            cancel();
        });

        buyWithOthersButton = (Button) findViewById(R.id.btn_buy_with_others);
        buyWithOthersButton.setOnClickListener(v -> {
            result = StringDecoder.decode("");
            cancel();
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Looked up on every focus change. If the material bottom sheet container is not found,
        // the peek height and drag handling are left unchanged.
        View default_sheet = findViewById(R.id.design_bottom_sheet);
        if (default_sheet != null) {
            behavior = BottomSheetBehavior.from(default_sheet);

            View contentView = findViewById(R.id.content);
            if (contentView != null) {
                // 30 dp is converted with the display density. At density 3.0 that is 90 px, so
                // content 400 px tall gives a 490 px peek height.
                int addHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, contentView.getResources().getDisplayMetrics());
                behavior.setPeekHeight(addHeight + contentView.getHeight());
            }

            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View view, float v) {
                }

                @Override
                public void onStateChanged(View view, int i) {
                    // Forcing collapse whenever a drag begins keeps the user from dragging the
                    // sheet open or shut.
                    if (i == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            });

            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public BillingMethodDialog withArguments(Bundle bundle) {
        arguments = bundle;
        return this;
    }
}
