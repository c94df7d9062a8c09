/*
 * The main screen. It sets up the toolbar, a drawer with menu actions, and a tabbed pager with
 * connect, settings and about pages. It also shows a reward dialog with a banner that drives a
 * BoostManager, and a web notice fetched in the background. onCreate builds the boost manager,
 * sets up the views, then fills the pager. The pager step needs the adapter that setupViews
 * attached. The paused flag, set by the lifecycle methods, is checked by deferred UI callbacks.
 * onPause and onDestroy clear the main handler queue so delayed boost steps do not fire
 * afterwards.
 */
package com.lanratix.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import lib.app.ads.BoostManager;
import lib.app.ads.Telemetry;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.core.base.analytics.LanguageManager;
import lib.app.base.model.Profile;
import app.remote.ConfigClient;
import app.device.AppUtils;
import app.common.ui.web.WebViewHelper;

import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.connect.AboutFragment;
import com.lanratix.android.connect.ConnectFragment2;
import com.lanratix.android.connect.SettingsFragment;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.android.service.WatcherService;
import com.lanratix.ss.lite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityV2 extends ImmersiveFragmentActivity {
    static {
        // Calls the decoder once at class load, before any instance uses it.
        StringDecoder.decode("");
    }

    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    /**
     * A negative value means no first back press is pending. onBackPressed sets it on a first
     * press and resets it to -1 when the exit window expires.
     */
    private long lastBackPressTime = -1;
    private Analytics eventTracker;
    /**
     * Filled in setupPagerAndMenu. PagerAdapter.getCount returns its size, so the number of tabs
     * equals the number of titles in the array.
     */
    private List<String> pageTitles = new ArrayList<>();
    private LanguageManager settingsObserver = new LanguageManager();
    /**
     * True between onPause and onResume. Callbacks that run later return early on this flag
     * instead of showing dialogs or boosts while the activity is in the background.
     */
    private boolean paused = false;

    /**
     * Fetches on the background executor, then hops to the UI thread. The dialog is shown only
     * when the fetched text is non-empty and contains the decoded marker. The whole fetched string
     * is then loaded as the WebView URL.
     */
    private void showRemoteNotice() {
        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            String webNotice = ConfigClient.getInstance().fetchServers(null);
            if (!TextUtils.isEmpty(webNotice)) {
                if (webNotice.contains(StringDecoder.decode(""))) {
                    runOnUiThread(() -> {
                        // The fetch may finish after the activity paused, so the dialog is skipped
                        // in that case.
                        if (paused) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(R.layout.layout_webview);
                        builder.setPositiveButton(android.R.string.ok, null);
                        AlertDialog dialog = builder.create();
                        // The layout passed to setView is only inflated when the dialog shows, so
                        // the WebView is looked up here. The window is also widened to full width
                        // at that point.
                        dialog.setOnShowListener(dialog1 -> {

                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);

                            WebView webView = dialog.findViewById(R.id.web_view);
                            if (webView != null) {
                                WebViewHelper.setup(webView, false);
                                webView.loadUrl(webNotice);
                            }

                        });
                        // Releases the WebView on every dismissal, so the page does not keep
                        // running after the dialog closes.
                        dialog.setOnDismissListener(dialogInterface -> WebViewHelper.release(dialog.findViewById(R.id.web_view), false));
                        dialog.show();
                    });
                }
            }
        });
    }

    /**
     * Adds the status bar height to the top padding of the content and the drawer header. It adds
     * the navigation bar height to the bottom of the left container. Without this, the immersive
     * layout would draw under the system bars.
     */
    private void setupViews() {
        View content = findViewById(R.id.content);
        content.setPadding(
                content.getPaddingLeft(),
                content.getPaddingTop() + getStatusBarHeight(),
                content.getPaddingRight(),
                content.getPaddingBottom()
        );

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.inflateMenu(R.menu.activity_main_v2);
        // Removed right after inflating, so the toolbar never shows this item.
        toolbar.getMenu().removeItem(R.id.action_ss);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                0,
                0
        );
        // Draws the drawer indicator to match the current drawer state. Registering the toggle as
        // listener keeps the indicator in step afterwards.
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter starts with an empty fragment list. setupPagerAndMenu fills it later, so
        // setupViews must run first.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        navigationView = (NavigationView) findViewById(R.id.nv_menu_left);
        View ad = LayoutInflater.from(this).inflate(R.layout.layout_navgation_header, navigationView, false);
        ad.setPadding(
                ad.getPaddingLeft(),
                ad.getPaddingTop() + getStatusBarHeight(),
                ad.getPaddingRight(),
                ad.getPaddingBottom()
        );
        navigationView.addHeaderView(ad);
        View leftTab = findViewById(R.id.left_container);
        leftTab.setPadding(
                leftTab.getPaddingLeft(),
                leftTab.getPaddingTop(),
                leftTab.getPaddingRight(),
                leftTab.getPaddingBottom() + AppUtils.getNavigationBarHeight(this)
        );

        // Copies the shown email text to the clipboard. The toast appears only when the clipboard
        // service was obtained.
        findViewById(R.id.tv_email).setOnClickListener(view -> {
            TextView tvEmail = findViewById(R.id.tv_email);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(StringDecoder.decode(""));
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), tvEmail.getText().toString());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Turns off the swipe gesture. The spinner then appears only through setRefreshing.
        refreshLayout.setEnabled(false);
    }

    /**
     * Only indexes 0, 1 and 2 add a fragment: connect, settings and about. getItem reads fragments
     * at the positions getCount allows, so the two lists must stay aligned.
     */
    private void setupPagerAndMenu() {
        pageTitles.addAll(Arrays.asList(getResources().getStringArray(R.array.viewpager_titles)));
        for (int i = 0; i < pageTitles.size(); i++) {
            List<Fragment> fragments = ((PagerAdapter) viewPager.getAdapter()).fragments;
            if (i == 0) {
                fragments.add(new ConnectFragment2());
            } else if (i == 1) {
                fragments.add(new SettingsFragment());
            } else if (i == 2) {
                fragments.add(new AboutFragment());
            }
        }
        // Needed because the adapter was attached before any fragment was added.
        viewPager.getAdapter().notifyDataSetChanged();

        // The return value decides whether the tapped item is shown as selected. Handled items
        // return true; the share item and unknown ids return false.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            if (menuItem.getItemId() == R.id.nav_comment) {
                eventTracker.logEvent(StringDecoder.decode(""));

                try {
                    // Any failure to open the store page is only logged.
                    AppUtils.openInStore(this, getPackageName(), StringDecoder.decode(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
            if (menuItem.getItemId() == R.id.nav_system_setting) {
                eventTracker.logEvent(StringDecoder.decode(""));

                Intent intent = AppUtils.createAppDetailsIntent(this, getPackageName());
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (menuItem.getItemId() == R.id.nav_share_vpn) {
                eventTracker.logEvent(StringDecoder.decode(""));

                // Returns false so the share item opens the dialog without staying checked.
                Dialogs.createProxyDialog(this).show();
                return false;
            }
            if (menuItem.getItemId() == R.id.nav_contact_us) {
                eventTracker.logEvent(StringDecoder.decode(""));

                startActivity(AppUtils.createEmailIntent(StringDecoder.decode(""), getString(R.string.galaxy_lab), "", StringDecoder.decode("")));
                return true;
            }

            if (menuItem.getItemId() == R.id.nav_copy_download_link) {
                eventTracker.logEvent(StringDecoder.decode(""));

                String link = String.format(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(StringDecoder.decode(""));
                android.content.ClipData clip = android.content.ClipData.newPlainText(getString(R.string.app_name), link);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            if (menuItem.getItemId() == R.id.nav_check_update) {
                eventTracker.logEvent(StringDecoder.decode(""));

                // Fetches the remote profile off the UI thread. The isFinishing check skips the
                // fetch when the activity is already closing.
                ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                    if (this.isFinishing())
                        return;
                    Profile up = ConfigClient.getInstance().getLocaleConfig();
                    if (up != null) {
                        runOnUiThread(() -> {
                            // Only a strictly greater remote version code offers the update. For
                            // example, 162 shows the dialog, while 161 or lower shows the
                            // up-to-date toast.
                            if (161 < up.getVersionCode()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.need_update);
                                builder.setMessage(R.string.has_newest_version);
                                builder.setPositiveButton(R.string.update, (dialog, which) -> {
                                    try {
                                        dialog.dismiss();
                                        // If opening the store throws, a toast is shown and the
                                        // profile's download URL is opened instead. A second
                                        // failure is only logged.
                                        AppUtils.openInStore(this, StringDecoder.decode(""), StringDecoder.decode(""));
                                    } catch (Exception e) {
                                        Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                                        try {
                                            AppUtils.openUrl(this, up.getDownloadUrl());
                                        } catch (Exception ignored) {
                                            ignored.printStackTrace();
                                        }
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, null);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                Toast.makeText(this, R.string.is_newest_version, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // A null profile is reported the same way as being up to date.
                        runOnUiThread(() -> Toast.makeText(this, R.string.is_newest_version, Toast.LENGTH_LONG).show());
                    }
                });
                return true;
            }
            return false;
        });

        // The listener stops the spinner at once, so a refresh request never leaves it running.
        refreshLayout.setOnRefreshListener(() -> refreshLayout.setRefreshing(false));


        // Always returns true, so every toolbar click counts as consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_ad) {
                eventTracker.logEvent(StringDecoder.decode(""));

                showRewardAdDialog(getString(R.string.watch_reward_video));
            } else if (item.getItemId() == R.id.action_ss) {
                startActivity(new Intent(this, MainActivityV3.class));
            } else if (item.getItemId() == R.id.action_connect) {
                eventTracker.logEvent(StringDecoder.decode(""));
                // The connect action is only broadcast locally; receivers inside the app decide
                // what happens.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(StringDecoder.decode("")));
            }

            return true;
        });
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Only the latest reward dialog is kept here. Showing a new one dismisses the previous one
     * first.
     */
    private AlertDialog adDialog;
    private BoostManager boostManager;

    /**
     * prepare runs even when the method returns early. The dialog itself is shown only on the
     * first page and while the activity is not paused.
     */
    public void showRewardAdDialog(String message) {
        boostManager.prepare();

        if (paused || viewPager.getCurrentItem() != 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(StringDecoder.decode(""));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                eventTracker.logEvent(StringDecoder.decode(""));
            }
        });
        adView.loadAd(adRequest);
        // The old dialog's dismiss listener still runs. It destroys that dialog's banner, and
        // since that dialog's confirm flag is false, it also stops the boost.
        if ((adDialog != null) && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        // A one-element array lets the button lambdas set the flag. True means a button closed the
        // dialog, so the dismiss listener does not stop the boost again.
        final boolean[] confirm = {false};
        builder.setTitle(R.string.tips);
        builder.setMessage(message);
        builder.setView(adView);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // The first OK in this activity's life cancels and re-prepares the boost. It shows the
            // boost at once if ready, otherwise after 2000 ms. Later presses show the boost if
            // ready. If not, they request it and stop it after 2000 ms if it is still not ready.
            if (!rewardClaimed) {
                boostManager.cancel();

                boostManager.prepare();
                if (!boostManager.isReady()) {
                    // Delayed steps like this are removed when onPause or onDestroy clears the
                    // main handler. The paused check covers a step that runs before that happens.
                    getMainHandler().postDelayed(() -> {
                        if (paused) {
                            return;
                        }
                        boostManager.showBoost();
                    }, 2000);
                } else {
                    boostManager.showBoost();
                }
                rewardClaimed = true;
            } else if (!boostManager.isReady()) {
                boostManager.requestBoost();
                getMainHandler().postDelayed(() -> {
                    if (boostManager.isReady())
                        return;
                    // if boost is still not ready, stop waiting
                    if (paused) {
                        return;
                    }
                    boostManager.stopBoost();
                }, 2000);
            } else {
                boostManager.showBoost();
            }

            confirm[0] = true;
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            boostManager.stopBoost();
            confirm[0] = true;
        });
        adDialog = builder.create();
        adDialog.setOnShowListener(dialog1 -> {
            WindowManager.LayoutParams params = adDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            adDialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
        });
        // Destroys the banner on every close. A close without a button, such as back or a tap
        // outside, leaves confirm false and stops the boost.
        adDialog.setOnDismissListener(dialogInterface -> {
            adView.destroy();
            if (!confirm[0]) {
                boostManager.stopBoost();
            }
        });
        adDialog.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource and string lookup in this activity goes through the wrapped context.
        super.attachBaseContext(new StringFixContextWrapper(base));
    }

    /**
     * Uses a double press with a 3000 ms window. A first press at 0 ms stores the time and shows a
     * toast, and a press at 2500 ms exits. A press at 4000 ms instead resets the time to -1, and
     * the recursive call then treats it as a new first press.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            long current = System.currentTimeMillis();
            if (lastBackPressTime < 0) {
                lastBackPressTime = current;
                Toast.makeText(this, R.string.double_click_to_exit_app, Toast.LENGTH_SHORT).show();
            } else {
                if (current - lastBackPressTime < 3 * 1000) {
                    super.onBackPressed();
                } else {
                    lastBackPressTime = -1;
                    // a press after the window counts as a first press
                    onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);

        Telemetry.init(this);

        Telemetry.setup(this, StringDecoder.decode(""), false);

        // Created before setupViews and before eventTracker is assigned. Its listener bodies read
        // both fields later, when the callbacks fire.
        boostManager = new BoostManager(this,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                "", "");
        boostManager.setListener(new BoostManager.Listener() {
            @Override
            public void onBoostOn() {
                Toast.makeText(MainActivityV2.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                eventTracker.logEvent(StringDecoder.decode(""));
                // The null checks cover callbacks that arrive before the pager exists. Position 0
                // holds the connect fragment once setupPagerAndMenu has run.
                if (viewPager != null && viewPager.getAdapter() != null) {
                    List<Fragment> fragments = ((PagerAdapter) viewPager.getAdapter()).fragments;
                    Fragment fragment = fragments.get(0);
                    if (fragment instanceof ConnectFragment2) {
                        ((ConnectFragment2) fragment).onVpnStateChanged(true);
                    }
                }
            }

            @Override
            public void onBoostStarted() {
                eventTracker.logEvent(StringDecoder.decode(""));
            }

            @Override
            public void onBoostOff() {
                eventTracker.logEvent(StringDecoder.decode(""));
                if (viewPager != null && viewPager.getAdapter() != null) {
                    List<Fragment> fragments = ((PagerAdapter) viewPager.getAdapter()).fragments;
                    Fragment fragment = fragments.get(0);
                    if (fragment instanceof ConnectFragment2) {
                        ((ConnectFragment2) fragment).onVpnStateChanged(false);
                    }
                }
            }

            @Override
            public void onInterstitialAdOpened() {
                eventTracker.logEvent(StringDecoder.decode(""));
                if (viewPager != null && viewPager.getAdapter() != null) {
                    List<Fragment> fragments = ((PagerAdapter) viewPager.getAdapter()).fragments;
                    Fragment fragment = fragments.get(0);
                    if (fragment instanceof ConnectFragment2) {
                        ((ConnectFragment2) fragment).onVpnStateChanged(false);
                    }
                }
            }
        });
        boostManager.prepare();

        eventTracker = Analytics.getInstance();
        setupViews();
        setupPagerAndMenu();

        // Each detected profile id is saved in the default shared preferences and logged as an
        // event carrying that id.
        settingsObserver.setOnLanguageListener(profileId -> {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(""), profileId);

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(StringDecoder.decode(""), profileId).apply();
            eventTracker.logEvent(StringDecoder.decode(""), bundle);
        });
        // Runs after the listener is set, so a result from detection reaches the callback.
        settingsObserver.detect(getApplicationContext());

        showRemoteNotice();
    }

    /**
     * Dismissing the dialog and clearing the handler queue keep delayed boost steps and dialog
     * callbacks from running after destruction.
     */
    @Override
    protected void onDestroy() {
        boostManager.destroy();
        boostManager.cancel();
        if (adDialog != null) {
            adDialog.dismiss();
        }
        getMainHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Clears every queued main-handler task, including a pending updateConnectMenuItem post and
     * delayed boost steps.
     */
    @Override
    protected void onPause() {
        boostManager.pause();
        paused = true;
        refreshLayout.setRefreshing(false);
        getMainHandler().removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * False until the first OK in the reward dialog. It is kept only for this activity instance.
     */
    private boolean rewardClaimed;

    @Override
    protected void onResume() {
        eventTracker.logEvent(StringDecoder.decode(""));
        boostManager.resume();
        paused = false;
        super.onResume();

        // Runs on every resume. Starting a service that is already running just delivers another
        // start request to it.
        startService(new Intent(this, WatcherService.class));
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions that have no fragment in the fragment
     * manager yet. instantiateItem just logs the position on top of the default behavior.
     */
    private class PagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object ret = super.instantiateItem(container, position);
            Log.i(StringDecoder.decode(""), StringDecoder.decode("") + position);
            return ret;
        }

        @Override
        public Fragment getItem(int position) {
            Log.i(StringDecoder.decode(""), StringDecoder.decode("") + fragments.get(position).toString());
            return fragments.get(position);
        }
    }

    /**
     * Posted to the main handler, so any thread can call it. A post still queued when onPause runs
     * is dropped.
     */
    public void updateConnectMenuItem(boolean connect) {
        getMainHandler().post(() -> {
            if (toolbar != null) {
                Menu menu = toolbar.getMenu();
                if (menu == null)
                    return;
                MenuItem item = menu.findItem(R.id.action_connect);
                if (item != null) {
                    item.setTitle(connect ? R.string.disconnect : R.string.connect);
                }
            }
        });
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }
}
