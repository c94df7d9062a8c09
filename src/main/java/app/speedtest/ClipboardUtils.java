package app.speedtest;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** Puts the text on the clipboard; false when there is no text or no clipboard. */
    public static boolean copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text is refused here rather than passed to ClipData.
        if (clipboard == null || text == null) {
            return false;
        }
        // The text doubles as the clip's label, which the system may show.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }
}
