/*
 * A manual run of the first screens: the StandInServer rule gives each run a fresh config server,
 * start() goes from the splash screen to the main screen through the Launch helper and, when the
 * first group's arrow shows, on to its server list, and write() saves each screen once it has been
 * laid out. dump() walks the same decor view that write() draws, so the PNG and the text show the
 * same state.
 */
package com.lanratix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README, "Start"): with the config server stand-in on 127.0.0.1 and Settings2 pointed at it, the
 * launcher activity that the manifest names runs under Robolectric and goes on to the main screen; each screen is
 * written to target/start/ as a PNG and a dump of its views (class, id, text). Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    /**
     * Before the test this starts a new ConfigServer and points Settings2 at its port; after the
     * test it stops the engine and closes the server.
     */
    @Rule
    public final StandInServer stand = new StandInServer();

    @Test
    public void start() throws Exception {
        SplashActivity splash = Launch.splash().get();
        write(splash, "1-splash");
        MainActivityV3 main = Launch.main(splash);
        write(main, "2-main");
        // A group's arrow opens its server list
        View arrow = Launch.groups(main).getChildAt(0).findViewById(com.lanratix.ss.lite.R.id.iv_right);
        // When the arrow is hidden, the test ends after two screens and does not fail.
        if (arrow.getVisibility() == View.VISIBLE) {
            arrow.performClick();
            // Under Robolectric the click only records the intent, so the server list activity is
            // built by hand from that intent.
            Intent list = shadowOf(main).getNextStartedActivity();
            Activity servers = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, list).setup().get();
            write(servers, "3-server-list");
        }
    }

    private static void write(Activity activity, String name) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out is 0 wide, and createBitmap refuses a width of
        // 0.
        Launch.waitUntil(() -> root.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            out.println(activity.getClass().getName());
            // The text file starts with the activity's class name, then one line per view with two
            // more spaces for each level.
            dump(root, "", out);
        }
        System.out.println("wrote " + new File(dir, name).getPath() + ".png and .txt");
    }

    private static void dump(View view, String indent, PrintWriter out) {
        // A view that is hidden or gone is left out together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Gives the bare entry name, for example "ImageView #iv_right"; an id that has no
                // resource entry throws, so the number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        // An empty text adds nothing; otherwise the line ends in quotes, for example TextView
        // #title "Servers".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
