/*
 * Drives MainActivityV3 through the background jobs behind its main screen. It checks the
 * remove-ads path from the reward prompt and that an update dialog requested by the launch intent
 * is not shown twice. It also checks importing Clash YAML files into the active profile and the
 * ping job that lists each server's ping. Each test reaches the screen through Launch, mostly
 * starting at the splash screen, and polls with Launch.waitUntil for results made on worker
 * threads. Launch.close runs after every test.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.github.kr328.clash.service.LocalClashManager;
import com.github.kr328.clash.service.model.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.lanratix.android.connect.ConnectFragment;
import com.lanratix.android.dialog.BillingMethodDialog;
import com.lanratix.ss.lite.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import app.settings.Settings2;
import app.settings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /** The config server stand-in that the main screen loads its servers from, and the engine stopped after. */
    @Rule
    public final StandInServer stand = new StandInServer();

    @After
    public void close() {
        // As an @After method, JUnit runs this even when the test's assertions fail.
        Launch.close();
    }

    @Test
    public void removeAdsOpensTheBillingSheetWhoseDismissalEndsItUnpaid() throws Exception {
        // Starts at the splash activity and continues with the main screen that Launch returns
        // once the splash has led to it.
        MainActivityV3 main = Launch.main(Launch.splash().get());
        // the prompt offers "remove ads" when the config that the chooser saves says so
        Launch.waitUntil(() -> Settings2.getInstance().getProfile() != null);
        // The prompt is opened directly with the reward-video text rather than waiting for the app
        // to open it, so the test controls when it appears.
        main.showPromptDialog(main.getString(R.string.watch_reward_video));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        Launch.waitUntil(() -> true);
        // In this prompt the neutral button is the remove-ads choice.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        FragmentManager fragments = main.contentFragment.getChildFragmentManager();
        // Waiting for both conditions means the prompt's own dismissal has run before
        // adDisplayCount is read. The remove_ads fragment alone could appear while the prompt is
        // still closing.
        Launch.waitUntil(() -> fragments.findFragmentByTag("remove_ads") != null && !prompt.isShowing());
        assertEquals(0, main.adDisplayCount); // the prompt's dismissal shows no ad after the choice
        BillingMethodDialog sheet = (BillingMethodDialog) ShadowDialog.getLatestDialog();

        // mDismissMessage is the message a Dialog sends when it is dismissed. Its obj field shows
        // which listener object receives the dismissal.
        Message dismissal = ReflectionHelpers.getField(sheet, "mDismissMessage");
        assertEquals("DismissHandler", dismissal.obj.getClass().getSimpleName());
        sheet.findViewById(R.id.googlePayButton).performClick();
        // The sheet is left through the Google Pay button with no purchase completed, so after the
        // remove_ads fragment is gone the ad-free flag must still be false.
        Launch.waitUntil(() -> fragments.findFragmentByTag("remove_ads") == null);
        assertFalse(Settings2.getInstance().isAdFree());
    }

    @Test
    public void theUpdateDialogOfTheIntentIsNotShownAgainOnReturnFromTheStore() throws Exception {
        // A boolean extra under the decoded key is what makes the screen open its update dialog
        // during setup.
        Intent update = new Intent(RuntimeEnvironment.getApplication(), MainActivityV3.class)
                .putExtra(StringDecoder.decode(""), true);
        // The controller is handed to Launch, whose leaveAndReturn below takes no activity
        // argument.
        Launch.keep(Robolectric.buildActivity(MainActivityV3.class, update).setup());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // to the store
        Launch.waitUntil(() -> !dialog.isShowing());
        Launch.leaveAndReturn();
        Launch.waitUntil(() -> true);
        // Only the first update dialog may ever have been shown. Showing it again after returning
        // from the store would make this count 2.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Returns null while LocalClashManager throws IllegalStateException, so poll conditions can
     * call it before any profile exists.
     */
    private static Profile activeClashProfile(MainActivityV3 main) {
        try {
            return new LocalClashManager(main).getProfile();
        } catch (IllegalStateException none) {
            return null;
        }
    }

    private static void importClash(MainActivityV3 main, String name, String group) throws Exception {
        // A random UUID file name in the cache directory means each import reads a file of its
        // own, even when one test imports twice.
        File file = new File(main.getCacheDir(), UUID.randomUUID() + ".yaml");
        // Builds a minimal config with a single proxy named local and a single proxy group, named
        // by the group argument, that contains it. The listed groups then show which file is
        // active.
        Files.write(file.toPath(), ("proxies:\n  - name: local\nproxy-groups:\n  - name: " + group
                + "\n    proxies:\n      - local\n").getBytes(StandardCharsets.UTF_8));
        main.contentFragment.importClashProfile(file, name);
        // Waits until the active profile carries this name, which confirms the import replaced
        // whatever profile was active before.
        Launch.waitUntil(() -> activeClashProfile(main) != null && name.equals(activeClashProfile(main).getName()));
    }

    @Test
    public void anImportedClashFileBecomesTheActiveProfile() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        importClash(main, "first", "Proxy");
        // listGroups(true) is expected to return the one group written in the YAML, "Proxy".
        assertEquals(Collections.singletonList("Proxy"), new LocalClashManager(main).listGroups(true));
    }

    @Test
    public void anImportOverTheActiveProfileReplacesItsFile() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        importClash(main, "first", "Proxy");
        UUID uuid = activeClashProfile(main).getUuid();
        importClash(main, "second", "Auto");
        // Importing "second" over the active profile keeps its UUID while its groups change from
        // Proxy to Auto. The profile's file was overwritten rather than a new profile being added.
        assertEquals(uuid, activeClashProfile(main).getUuid());
        assertEquals(Collections.singletonList("Auto"), new LocalClashManager(main).listGroups(true));
    }

    @Test
    public void thePingJobShowsEachServersPing() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        ConnectFragment fragment = main.contentFragment;
        fragment.pingServers();
        TextView pings = main.findViewById(R.id.tv_ping);
        // The expected line count is the size of the engine's profile list at this moment.
        int servers = ProfileManager.INSTANCE.i().size();
        // Waits until there is one line per server. Lines appear while the job runs, so an earlier
        // check would see too few.
        Launch.waitUntil(() -> pings.getText().toString().split("\n").length == servers);
        for (String line : pings.getText().toString().split("\n")) {
            // Each line must be a non-blank name, a space, digits and " ms", as in "Tokyo 42 ms".
            // The line itself is the failure message.
            assertEquals(line, true, line.matches("\\S+ \\d+ ms"));
        }
    }
}
