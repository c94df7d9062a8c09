/*
 * A plain Preference whose row text is recolored on every bind: the title with color_text and the
 * summary with color_setting_text_dark.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.lanratix.ss.lite.R;

public class TitlePreference extends Preference {
    public TitlePreference(Context context) {
        super(context);
    }

    public TitlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitlePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TitlePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base class fills in text and state first, so the colors set afterwards are the ones
        // left on the views.
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // Each lookup can return null when the row layout lacks that view, and each recolor is
        // skipped on its own.
        if (title != null) {
            title.setTextColor(getContext().getResources().getColor(R.color.color_text));
        }
        if (summary != null) {
            summary.setTextColor(getContext().getResources().getColor(R.color.color_setting_text_dark));
        }
    }
}
