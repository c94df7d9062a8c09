/*
 * Wraps a plain Button, labeled with the login string, inside a FrameLayout and routes its clicks
 * to one listener that receives this wrapper instead of the inner button. Size and color scheme
 * come from the SignInButton styleable at construction and are kept in fields. Every style change
 * discards the inner Button and builds a new one, copying the enabled state and reattaching the
 * click routing.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.Scope;
import com.lanratix.ss.lite.R;

public final class MSignInButton extends FrameLayout implements View.OnClickListener {
    /**
     * Replaced on each setStyle call, so a Button obtained earlier from getSignInButton is no
     * longer part of this layout once the style changes.
     */
    private View button;
    private OnClickListener clickListener = null;
    private int size;
    private int colorScheme;

    public MSignInButton(Context context) {
        this(context, null);
    }

    public MSignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSignInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Values are read by index, falling back to 0 and 2 when the attribute is absent; recycle
        // sits in finally so the TypedArray is returned even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.google.android.gms.base.R.styleable.SignInButton, 0, 0);

        try {
            this.size = a.getInt(0, 0);
            this.colorScheme = a.getInt(1, 2);
        } finally {
            a.recycle();
        }

        this.setStyle(this.size, this.colorScheme);
    }

    public final void setStyle(int buttonSize, int colorScheme) {
        this.size = buttonSize;
        this.colorScheme = colorScheme;
        this.getContext();
        if (this.button != null) {
            this.removeView(this.button);
        }
        // Because a fresh Button is built rather than the old one updated, the enabled state and
        // click routing have to be set again below, or the new Button would start enabled and
        // unwired.
        this.button = new Button(this.getContext());
        this.getSignInButton().setText(R.string.login);
        this.addView(this.button);
        this.button.setEnabled(this.isEnabled());
        this.button.setOnClickListener(this);
    }

    @Deprecated
    public final void setStyle(int buttonSize, int colorScheme, Scope[] scopes) {
        this.setStyle(buttonSize, colorScheme);
    }

    public final void setSize(int size) {
        this.setStyle(size, this.colorScheme);
    }

    public final void setColorScheme(int colorScheme) {
        this.setStyle(this.size, colorScheme);
    }

    @Deprecated
    public final void setScopes(Scope[] scopes) {
        this.setStyle(this.size, this.colorScheme);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.button.setEnabled(enabled);
    }

    @Override
    public final void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
        if (this.button != null) {
            this.button.setOnClickListener(this);
        }

    }

    @Override
    public final void onClick(View v) {
        // The identity check ignores clicks from any earlier, removed Button, and the listener is
        // called with this wrapper as the view.
        if (this.clickListener != null && v == this.button) {
            this.clickListener.onClick(this);
        }
    }

    public Button getSignInButton() {
        return (Button)button;
    }
}
