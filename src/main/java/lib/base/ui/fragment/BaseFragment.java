package lib.base.ui.fragment;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments: a Fragment with a handler on the main thread, there from construction on. */
public class BaseFragment extends Fragment {
    /**
     * Made in the field initializer, so it exists before any subclass's field initializers run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }
}
