package com.common.componentes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's activities: shows the fragment that its intent names (see {@link #createIntent}), with its
 * arguments and title, in the whole window.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    private static final String EXTRA_FRAGMENT = "fragment";
    private static final String EXTRA_ARGUMENTS = "arguments";
    private static final String EXTRA_TITLE = "title";

    /** An intent that opens {@code activity} showing a {@code fragment} made with {@code args}. */
    public static Intent createIntent(Context context, Class<? extends Fragment> fragment, Bundle args,
                                      Class<? extends Activity> activity) {
        return createIntent(context, fragment, args, null, activity);
    }

    /** The same, with a title for the window (null keeps the activity's own). */
    public static Intent createIntent(Context context, Class<? extends Fragment> fragment, Bundle args, String title,
                                      Class<? extends Activity> activity) {
        // Only the fragment's class name travels in the intent; the fragment is rebuilt from it.
        return new Intent(context, activity)
                .putExtra(EXTRA_FRAGMENT, fragment.getName())
                .putExtra(EXTRA_ARGUMENTS, args)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and replacing again would discard that restored state.
        if (name != null && savedInstanceState == null) {
            // The factory builds the fragment from its name, which needs a public no-argument
            // constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            // android.R.id.content is the window's content frame, so no layout is needed.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
