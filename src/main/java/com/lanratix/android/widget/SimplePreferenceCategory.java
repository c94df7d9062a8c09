/*
 * A PreferenceCategory whose header title is recolored with color_text each time its row is bound;
 * the rest of the binding is left to the base class.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.lanratix.ss.lite.R;

public class SimplePreferenceCategory extends PreferenceCategory {
    public SimplePreferenceCategory(Context context) {
        super(context);
    }

    public SimplePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimplePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Runs before recoloring so the color set here is the last one applied to the title.
        super.onBindViewHolder(holder);
        // The lookup goes through itemView directly, and a layout without a title view is left
        // untouched by the null check.
        TextView title = (TextView) holder.itemView.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(getContext().getResources().getColor(R.color.color_text));
        }
    }
}
