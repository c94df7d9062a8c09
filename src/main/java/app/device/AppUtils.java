/*
 * Static Android helpers that build or launch intents for a store page, a web page, the
 * app-details screen and mail, and answer questions about the device: installed packages, night
 * mode, system bar sizes and whether this process is in the foreground. The keyboard watcher is
 * the one helper that keeps state: the last height it reported, held by its own layout listener.
 */
package app.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AppUtils {

    private AppUtils() {
    }

    /** Opens the store page of a package, in the given store app when one is named. */
    public static void openInStore(Context context, String packageName, String storePackage) {
        // With storePackage set, only that app may handle the intent; if no app handles it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!TextUtils.isEmpty(storePackage)) {
            intent.setPackage(storePackage);
        }
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The system's "app info" screen of a package. */
    public static Intent createAppDetailsIntent(Context context, String packageName) {
        // Builds the "package:<name>" URI that the details screen reads to pick the app.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    /** A chooser of mail apps with a new mail to the address. */
    public static Intent createEmailIntent(String address, String subject, String text, String chooserTitle) {
        // The mailto scheme limits ACTION_SENDTO to mail apps, and the address also goes into
        // EXTRA_EMAIL for apps that read the recipient from the extras instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, chooserTitle);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package exists; NameNotFoundException is the "not
            // installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemNightMode(Context context) {
        // uiMode packs several fields, so the mask keeps only the night bits; NIGHT_UNDEFINED
        // counts as not night.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources res = context.getResources();
        // An identifier of 0 means the framework has no such dimension, and the helpers then
        // return 0 instead of throwing.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Whether this app's process is the one the user sees now. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only this process's entry counts; a null list or no matching entry gives false.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Calls the listener with (keyboard shown, keyboard height in pixels) each time the soft keyboard of the activity's
     * window opens, closes or changes height.
     */
    public static void setKeyboardListener(Activity activity, final Function2<Boolean, Integer, Unit> listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout always reports, even a height of 0 with the
            // keyboard hidden.
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: a window 2400 px tall whose visible frame ends at 1500 gives a gap of
                // 900, above 400, so (true, 900) is reported; a 126 px navigation bar gives 0.
                int gap = Math.max(0, root.getHeight() - visible.bottom);
                // Below a sixth of the window the gap is the system bars, not a keyboard.
                int height = gap > root.getHeight() / 6 ? gap : 0;
                // Only a change of height is reported, so repeated layouts at the same height call
                // nothing.
                if (height == lastHeight) {
                    return;
                }
                lastHeight = height;
                listener.invoke(height > 0, height);
            }
        });
    }
}
