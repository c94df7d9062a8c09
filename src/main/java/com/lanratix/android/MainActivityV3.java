/*
 * Hosts the main screen: it picks the night mode, installs a ConnectFragment, and wraps user
 * actions in ad prompts backed by an AdController. onCreate builds the controller and its shared
 * callback. loadRemoteConfig then fetches ad settings, servers and status on a background thread
 * and posts ad loads back to the main handler; onResume repeats the ad part. showAdBeforeAction
 * and showPromptDialog share alertDialog, dismissedByButton, adDisplayCount and
 * pendingClickListener, and read the profile's ad order and limits to choose an ad. Lifecycle
 * flags such as paused and wasStopped gate dialogs, delayed ad retries and the app-open ad shown
 * on return from the background.
 */
package com.lanratix.android;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.connect.ConnectFragment;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.android.service.WatcherService;
import com.lanratix.ss.lite.R;
import com.lanratix.ss.remote.CustomAdCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.device.AppUtils;
import app.common.ui.web.WebViewHelper;
import app.core.ads.AdController;
import app.core.ads.AdRemoteConfig;
import app.core.ads.AdsSdk;
import app.core.ads.AppOpenAdManager;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.core.base.analytics.LanguageManager;
import app.core.base.model.CustomAd;
import lib.app.base.model.Profile;
import app.core.base.model.Status;
import app.speedtest.NetworkInfo;
import app.remote.ConfigClient;

import java.util.List;
import java.util.Locale;

public class MainActivityV3 extends ImmersiveFragmentActivity {
  /**
   * Tag under which the ConnectFragment is added and later found again; onCreate relies on the
   * same value both times to reuse the fragment after recreation.
   */
  private static final String contentFragmentTag = StringDecoder.decode("");
  /**
   * Key used both to read the interstitial unit from AdRemoteConfig and to name that unit in
   * adController's load, show and destroy calls.
   */
  private static final String interstitialKey = StringDecoder.decode("");
  /**
   * Key used both to read the rewarded unit from AdRemoteConfig and to name that unit in
   * adController's load, show and destroy calls.
   */
  private static final String rewardKey = StringDecoder.decode("");
  /** Whether the install-age event has already been logged in this process. */
  private static boolean installStatsSent = false;

  /**
   * Set in onCreate; the ad callbacks check it for null before toggling boost mode, while the
   * remove-ads buttons call it directly.
   */
  ConnectFragment contentFragment;
  /**
   * Time of the first of two back presses, or -1 when no first press is pending; see
   * onBackPressed.
   */
  private long lastBackPressTime = -1;
  Analytics analytics;
  AdController adController;
  private LanguageManager languageManager = new LanguageManager();
  /**
   * Action held back until an ad closes. Each onAdClosed callback runs it once and clears it, and
   * the dialog buttons run it at once when no ad is ready.
   */
  View.OnClickListener pendingClickListener;

  /**
   * false until the first positive answer in showPromptDialog takes the path that also releases
   * preloaded ads; later answers skip that release.
   */
  private boolean promptAnswered;
  /**
   * true between onPause and onResume; dialogs, the login web view and delayed ad retries check it
   * so nothing is shown while the activity is not in front.
   */
  private boolean paused = false;
  /**
   * Set after the store is opened from the intent dialog; the next onResume reads it and clears
   * it.
   */
  private boolean restartPending = false;
  /**
   * Set in onStop only when the whole app has left the foreground, so onStart can tell a return
   * from the background from a return from another activity of this app.
   */
  private boolean wasStopped = false;
  /**
   * {@code true} while an ad prompt is pending; cleared once an ad callback fires or an ad is
   * shown from the prompt.
   */
  private boolean awaitingAdResult = false;
  /** Time of the last app-open ad, compared against the profile's interval. */
  private long lastAdShownTime = 0;

  /** Prompt dialog used by {@link #showPromptDialog} and {@link #showAdBeforeAction}. */
  private AlertDialog alertDialog;
  /** Progress bar inside the prompt dialog; {@code null} once it has filled up. */
  private ContentLoadingProgressBar progressBar;

  /**
   * Shows an interstitial when the expected broadcast arrives while an ad prompt is pending.
   */
  private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // All three conditions must hold: a matching action, a true boolean extra, and a prompt
      // still waiting; otherwise the broadcast is ignored.
      if (StringDecoder.decode("").equals(intent.getAction())
          && intent.getBooleanExtra(StringDecoder.decode(""), false) && awaitingAdResult) {
        // Falls back to the controller's fallback interstitial when the keyed unit is not ready,
        // so the pending prompt still gets an ad.
        if (adController.isInterstitialReady(StringDecoder.decode(""))) {
          adController.showInterstitial(StringDecoder.decode(""));
        } else {
          adController.showFallbackInterstitial();
        }
        // Cleared so a second broadcast for the same prompt shows no further ad.
        awaitingAdResult = false;
      }
    }
  };
  /** Posted from onStop; stops remote config work if the app is still in the background. */
  Runnable backgroundCheckTask = new Runnable() {
    @Override
    public void run() {
      // Runs five minutes after onStop unless onResume removes it first; if the user has come back
      // by then, the check fails and nothing happens.
      if (!AppUtils.isAppInForeground(MainActivityV3.this)) {
        // ConfigClient.running is a static flag; onResume sets it back to true.
        ConfigClient.running = false;
        analytics.logEvent(StringDecoder.decode(""));
      }
    }
  };
  /**
   * Set when showAdBeforeAction shows an ad from its dialog; showPromptDialog then returns early
   * so one action does not show two ads. Reset at the start of every showAdBeforeAction call.
   */
  private boolean adSkipped = false;
  /**
   * One-element array so the dialog lambdas can write it. Set to true just before a new prompt
   * dismisses the old one in code, so the old dialog's dismiss listener resets it and returns
   * instead of showing an ad.
   */
  boolean[] dismissedByButton = {false};
  /**
   * Ads shown by this activity instance; both prompt methods compare it against the profile's
   * getMaxAdCount. It is only ever incremented here, so the limit lasts for the life of the
   * instance.
   */
  int adDisplayCount = 0;

  /** Fetches and applies the remote configuration on a background thread. */
  private void loadRemoteConfig() {
    // Everything in this lambda runs on the background executor; only the ad loads and unit id
    // changes are posted to the main handler, and the login dialog goes through runOnUiThread.
    ExecutorManager.getInstance().getExecutor().background().execute(() -> {
      Profile profile = Settings2.getInstance().getProfile();
      // An exception from the ad config block is caught here, so the SDK init, custom ads, server
      // fetch and status fetch below still run.
      if (profile != null && profile.getAdConfig() != null) {
        try {
          AdRemoteConfig.getInstance().update(profile.getAdConfig());
          adController.setInterstitialUnit(interstitialKey,
              AdRemoteConfig.getInstance().getString(interstitialKey, StringDecoder.decode("")));
          adController.setRewardedUnit(rewardKey,
              AdRemoteConfig.getInstance().getString(rewardKey, StringDecoder.decode("")));
          List<String> interstitialAds = AdRemoteConfig.getInstance().getList(StringDecoder.decode(""));
          List<String> videoAds = AdRemoteConfig.getInstance().getList(StringDecoder.decode(""));
          getMainHandler().post(() -> {
            adController.loadAd(interstitialKey);
            adController.loadAd(rewardKey);
            // Only the first list entry counts: ["", "b"] gives null because entry 0 is empty, and
            // a null or empty list gives null too. The default-id flags are cleared only for a
            // non-empty id.
            String interId = interstitialAds != null && interstitialAds.size() > 0 && !TextUtils.isEmpty(interstitialAds.get(0))
                ? interstitialAds.get(0) : null;
            String videoId = videoAds != null && videoAds.size() > 0 && !TextUtils.isEmpty(videoAds.get(0))
                ? videoAds.get(0) : null;
            adController.setAdUnitIds(interId, videoId);
            if (!TextUtils.isEmpty(interId)) {
              adController.setUseDefaultInterstitialId(false);
            }
            if (!TextUtils.isEmpty(videoId)) {
              adController.setUseDefaultRewardedId(false);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (profile != null && !TextUtils.isEmpty(profile.getAdsId())) {
        // AdsSdk.init receives the profile's ads id only when it is non-empty.
        AdsSdk.init(this, profile.getAdsId());
      }
      // adOrder entries are matched against decoded names; containing this one turns on the
      // controller's custom ads.
      if (profile != null && profile.getAdOrder() != null
          && profile.getAdOrder().contains(StringDecoder.decode(""))) {
        adController.enableCustomAds();
      }
      // Preload ads unless the user is ad-free.
      if (profile != null && profile.getAdOrder() != null
          && profile.getAdOrder().contains(StringDecoder.decode(""))
          && AdsSdk.enabled && !Settings2.getInstance().isAdFree()) {
        // Both preloads use empty callbacks; the prompt methods later test hasPreloadedRewarded
        // and hasPreloadedInterstitial to pick up these ads.
        adController.preloadRewarded(this, new AdController.AdCallback() {
          public void onInterstitialAdOpened() {}
          public void onRewardEarned() {}
          public void onAdFailed() {}
          public void onAdClosed() {}
        });
        adController.preloadInterstitial(this, new AdController.AdCallback() {
          public void onInterstitialAdOpened() {}
          public void onRewardEarned() {}
          public void onAdFailed() {}
          public void onAdClosed() {}
        });
      }
      // Fetch remote custom ads when the profile enables them.
      if (profile != null && profile.isCustomAdsEnabled()) {
        // Custom ads are fetched with the default DNS servers and saved only when the fetch
        // returns a list; on a null result this code does not touch the cache.
        List<CustomAd> customAds = ConfigClient.getInstance()
            .fetchAds(this, Settings2.getInstance().getDefaultDnsServers());
        if (customAds != null) {
          CustomAdCache.save(this, customAds);
        }
      }
      StringBuilder loginData = new StringBuilder();
      // fetchServers returns a URL and writes a flag into loginData; the login dialog is shown
      // only when the URL contains a decoded marker.
      String serversUrl = ConfigClient.getInstance().fetchServers(loginData);
      if (!TextUtils.isEmpty(serversUrl) && serversUrl.contains(StringDecoder.decode(""))) {
        runOnUiThread(() -> {
          // Skipped when the activity is paused by the time this reaches the UI thread; the dialog
          // is not retried later.
          if (paused) {
            return;
          }
          AlertDialog.Builder loginBuilder = new AlertDialog.Builder(this);
          loginBuilder.setView(R.layout.layout_webview);
          loginBuilder.setPositiveButton(android.R.string.ok, null);
          AlertDialog loginDialog = loginBuilder.create();
          // The web view is set up in the show listener, once the dialog content exists.
          // Boolean.parseBoolean is true only for "true" in any letter case, so an empty loginData
          // gives false.
          loginDialog.setOnShowListener(dialogInterface -> {
            ViewGroup.LayoutParams params = loginDialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            loginDialog.getWindow().setAttributes(
                (android.view.WindowManager.LayoutParams) params);
            WebView webView = loginDialog.findViewById(R.id.web_view);
            if (webView != null) {
              WebViewHelper.setup(webView, Boolean.parseBoolean(loginData.toString()));
              webView.loadUrl(serversUrl);
            }
          });
          // The web view is released on every dismissal, whether by the OK button or by a back
          // press.
          loginDialog.setOnDismissListener(dialogInterface -> {
            WebView webView = loginDialog.findViewById(R.id.web_view);
            WebViewHelper.release(webView, false);
          });
          loginDialog.show();
        });
      }
      // Runs last on the same thread, after the server fetch; a null status leaves the saved
      // status untouched.
      Status status = ConfigClient.getInstance().fetchConnectionInfo(
          Settings2.getInstance().getDefaultDnsServers(),
          Settings2.getInstance().getRemoteDns(),
          Settings2.getInstance().getCurrentProfileName());
      if (status != null) {
        Settings2.getInstance().saveStatus(status);
      }
    });
  }

  /**
   * Logs install age, language and country once per process. installStatsSent is static, so later
   * activity instances skip this; it is set only after the event is logged, so a failure lets the
   * next call try again.
   */
  private void logInstallAge() {
    if (installStatsSent) {
      return;
    }
    try {
      PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
      long installTime = packageInfo.firstInstallTime;
      // Whole days since first install, truncated: 36 hours is 129,600,000 ms, which divides to
      // 1.5 and casts to 1.
      int days = (int) ((System.currentTimeMillis() - installTime) / 1000 / 60 / 60 / 24);
      Locale locale = getResources().getConfiguration().locale;
      String lang = locale.getLanguage();
      String country = locale.getCountry();
      Bundle bundle = new Bundle();
      bundle.putString(StringDecoder.decode(""), country);
      bundle.putString(StringDecoder.decode(""), lang);
      bundle.putString(StringDecoder.decode(""), String.valueOf(days));
      analytics.logEvent(StringDecoder.decode(""), bundle);
      installStatsSent = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows a dialog when the intent carries a true flag extra; called from onNewIntent with the new
   * intent and from onResume with getIntent().
   */
  private void handleIntentDialog(Intent intent) {
    if (intent.getBooleanExtra(StringDecoder.decode(""), false)) {
      String title = intent.getStringExtra(StringDecoder.decode(""));
      String message = intent.getStringExtra(StringDecoder.decode(""));
      intent.removeExtra(StringDecoder.decode("")); // shown once, not again on each resume
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
        try {
          // restartPending is set only if opening the store does not throw; on failure a toast is
          // shown, and the finally block dismisses the dialog either way.
          AppUtils.openInStore(this,
              StringDecoder.decode(""),
              StringDecoder.decode(""));
          restartPending = true;
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
        } finally {
          dialog.dismiss();
        }
      });
      builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
        dialog.dismiss();
      });
      // Not cancelable, so only the two buttons close it.
      builder.setCancelable(false);
      Dialog updateDialog = builder.create();
      updateDialog.show();
    }
  }

  /**
   * Offers an ad before the given operation and runs {@code clickListener} once the ad flow
   * is done. Returns {@code false} when no prompt is used and the caller should proceed
   * directly.
   */
  public boolean showAdBeforeAction(String message, View.OnClickListener clickListener) {
    try {
      // Reset here so that a showPromptDialog after this call sees only an ad shown by this call.
      adSkipped = false;
      // When a proxy is needed, no ad is offered and the caller runs the action itself.
      if (Settings2.getInstance().isProxyNeeded()) {
        pendingClickListener = null;
        return false;
      }
      // Check ad display limit
      Profile profile = Settings2.getInstance().getProfile();
      // Example: with getMaxAdCount 3 and three ads already counted, 3 >= 3 stops here. A null
      // profile applies no limit.
      if (profile != null && adDisplayCount >= profile.getMaxAdCount()) {
        pendingClickListener = null;
        return false;
      }
      boolean adFree = Settings2.getInstance().isAdFree();
      if (AdsSdk.enabled && !adFree) {
        // With nothing cached, the method preloads what is missing and returns false at once, so
        // the action never waits for an ad on this path.
        boolean hasReady = adController.hasPreloadedInterstitial() || adController.hasPreloadedRewarded();
        if (!hasReady) {
          // No ad cached: start preloading and proceed without dialog
          if (!adController.hasPreloadedInterstitial()) {
            // This callback's onAdClosed preloads again unless the user is ad-free, then runs
            // whatever pendingClickListener holds at that time; this branch does not set it.
            adController.preloadInterstitial(this, new AdController.AdCallback() {
              @Override public void onInterstitialAdOpened() {}
              @Override public void onRewardEarned() {
                Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                // The reward path shows a toast, logs an event with one parameter and turns on
                // boost mode; the callbacks below repeat the same body.
                Bundle params = new Bundle();
                params.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                analytics.logEvent(StringDecoder.decode(""), params);
                if (contentFragment != null) {
                  contentFragment.setBoostMode(true);
                }
              }
              @Override public void onAdFailed() {}
              @Override public void onAdClosed() {
                if (!Settings2.getInstance().isAdFree()) {
                  adController.preloadInterstitial(MainActivityV3.this, this);
                }
                if (pendingClickListener != null) {
                  pendingClickListener.onClick(null);
                }
                pendingClickListener = null;
              }
            });
          }
          if (!adController.hasPreloadedRewarded()) {
            adController.preloadRewarded(this, new AdController.AdCallback() {
              @Override public void onInterstitialAdOpened() {}
              @Override public void onRewardEarned() {
                Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                Bundle params = new Bundle();
                params.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                analytics.logEvent(StringDecoder.decode(""), params);
                if (contentFragment != null) {
                  contentFragment.setBoostMode(true);
                }
              }
              @Override public void onAdFailed() {}
              @Override public void onAdClosed() {
                if (!Settings2.getInstance().isAdFree()) {
                  adController.preloadRewarded(MainActivityV3.this, this);
                }
                if (pendingClickListener != null) {
                  pendingClickListener.onClick(null);
                }
                pendingClickListener = null;
              }
            });
          }
          return false;
        }
        if (!paused) {
          boolean hasO = adController.hasPreloadedInterstitial();
          boolean hasV = adController.hasPreloadedRewarded();
          // The interstitial counts 1 and the rewarded ad counts 2: only interstitial gives 1,
          // only rewarded gives 2, both give 3. Only 1 skips the dialog, so the dialog appears
          // whenever a rewarded ad is ready.
          int count = (hasO ? 1 : 0) + (hasV ? 2 : 0);
          if (count < 2 && count > 0) {
            // Only the interstitial is ready: show it without dialog
            adController.showPreloadedInterstitial();
            adDisplayCount++;
            return false;
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          // An older prompt still showing is closed first; dismissedByButton keeps its dismiss
          // listener from showing an ad.
          Dialog dialog = this.alertDialog;
          if (dialog != null && dialog.isShowing()) {
            this.dismissedByButton[0] = true;
            this.alertDialog.dismiss();
          }
          // The action is parked before any button can fire. Buttons that find no ad run it at
          // once; buttons that show an ad leave it for an onAdClosed callback.
          pendingClickListener = clickListener;
          // Per-dialog flag in an array so the lambdas can set it. The dismiss listener reads it
          // because the dialog is also dismissed after a button click; without it each click would
          // show a second ad.
          boolean[] okClicked = new boolean[] {false};
          builder.setTitle(R.string.tips);
          builder.setMessage(message);
          builder.setPositiveButton(android.R.string.ok, (dialog_, which) -> {
            // OK shows the cached rewarded ad if there is one; otherwise it starts a new preload
            // and runs the action right away instead of waiting.
            if (adController.hasPreloadedRewarded()) {
              adController.showPreloadedRewarded();
              Analytics.getInstance().logEvent(StringDecoder.decode(""));
              adDisplayCount++;
              // adSkipped makes a following showPromptDialog return early, so this action gets no
              // second ad.
              adSkipped = true;
            } else {
              adController.preloadRewarded(this, new AdController.AdCallback() {
                @Override public void onInterstitialAdOpened() {}
                @Override public void onRewardEarned() {
                  Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                  Bundle params = new Bundle();
                  params.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                  analytics.logEvent(StringDecoder.decode(""), params);
                  if (contentFragment != null) {
                    contentFragment.setBoostMode(true);
                  }
                }
                @Override public void onAdFailed() {}
                @Override public void onAdClosed() {
                  if (!Settings2.getInstance().isAdFree()) {
                    adController.preloadRewarded(MainActivityV3.this, this);
                  }
                  if (pendingClickListener != null) {
                    pendingClickListener.onClick(null);
                  }
                  pendingClickListener = null;
                }
              });
              View.OnClickListener listener = pendingClickListener;
              if (listener != null) {
                listener.onClick(null);
              }
              pendingClickListener = null;
            }
            okClicked[0] = true;
          });
          // Cancel mirrors OK, with the interstitial in place of the rewarded ad.
          builder.setNegativeButton(android.R.string.cancel, (dialog_, which) -> {
            if (adController.hasPreloadedInterstitial()) {
              adController.showPreloadedInterstitial();
              Analytics.getInstance().logEvent(StringDecoder.decode(""));
              adDisplayCount++;
              adSkipped = true;
            } else {
              adController.preloadInterstitial(this, new AdController.AdCallback() {
                @Override public void onInterstitialAdOpened() {}
                @Override public void onRewardEarned() {
                  Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                  Bundle params = new Bundle();
                  params.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                  analytics.logEvent(StringDecoder.decode(""), params);
                  if (contentFragment != null) {
                    contentFragment.setBoostMode(true);
                  }
                }
                @Override public void onAdFailed() {}
                @Override public void onAdClosed() {
                  if (!Settings2.getInstance().isAdFree()) {
                    adController.preloadInterstitial(MainActivityV3.this, this);
                  }
                  if (pendingClickListener != null) {
                    pendingClickListener.onClick(null);
                  }
                  pendingClickListener = null;
                }
              });
              View.OnClickListener listener = pendingClickListener;
              if (listener != null) {
                listener.onClick(null);
              }
              pendingClickListener = null;
            }
            okClicked[0] = true;
          });
          // Added only when the profile enables remove-ads; it opens that screen and runs the
          // action without any ad.
          if (profile != null && profile.isRemoveAdsEnabled()) {
            builder.setNeutralButton(R.string.remove_ads, (dialog_, which) -> {
              contentFragment.openRemoveAds(this);
              View.OnClickListener listener = pendingClickListener;
              if (listener != null) {
                listener.onClick(null);
              }
              pendingClickListener = null;
              okClicked[0] = true;
            });
          }
          alertDialog = builder.create();
          // Stretches the dialog window to full screen width each time it is shown.
          alertDialog.setOnShowListener(dialog_ -> {
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            alertDialog.getWindow().setAttributes(params);
          });
          alertDialog.setOnDismissListener(dialog_ -> {
            // A dismissal forced by a newer prompt consumes the flag and returns, so the next real
            // dismissal is handled normally.
            if (dismissedByButton[0]) { dismissedByButton[0] = false; return; }
            if (!okClicked[0]) {
              // Dismissed without a button: same as the cancel button
              if (adController.hasPreloadedInterstitial()) {
                adController.showPreloadedInterstitial();
                Analytics.getInstance().logEvent(StringDecoder.decode(""));
                adDisplayCount++;
                adSkipped = true;
              } else {
                adController.preloadInterstitial(this, new AdController.AdCallback() {
                  @Override public void onInterstitialAdOpened() {}
                  @Override public void onRewardEarned() {
                    Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                    Bundle params = new Bundle();
                    params.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                    analytics.logEvent(StringDecoder.decode(""), params);
                    if (contentFragment != null) {
                      contentFragment.setBoostMode(true);
                    }
                  }
                  @Override public void onAdFailed() {}
                  @Override public void onAdClosed() {
                    if (!Settings2.getInstance().isAdFree()) {
                      adController.preloadInterstitial(MainActivityV3.this, this);
                    }
                    if (pendingClickListener != null) {
                      pendingClickListener.onClick(null);
                    }
                    pendingClickListener = null;
                  }
                });
                View.OnClickListener listener = pendingClickListener;
                if (listener != null) {
                  listener.onClick(null);
                }
                pendingClickListener = null;
              }
            }
          });
          // AdMob Banner setup
          LinearLayout layout = new LinearLayout(this);
          layout.setOrientation(LinearLayout.VERTICAL);
          layout.setLayoutParams(
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
          // The banner uses a decoded unit id and logs an analytics event when the user opens it;
          // it is destroyed on detach.
          AdView ad = new AdView(this);
          ad.setAdUnitId(StringDecoder.decode(""));
          AdRequest request = new AdRequest.Builder().build();
          ad.setAdListener(new AdListener() {
            @Override public void onAdOpened() { analytics.logEvent(StringDecoder.decode("")); }
          });
          ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {}
            @Override public void onViewDetachedFromWindow(View v) { ad.destroy(); } // the dialog has gone
          });
          // Width in dp for the adaptive banner: screen pixels minus the decor view's side
          // padding, divided by density. Example: 1080 px with 48 px padding on each side and
          // density 2.75 gives 984 / 2.75 = 357.8, cast to 357 dp.
          Display display = alertDialog.getWindow().getWindowManager().getDefaultDisplay();
          DisplayMetrics outMetrics = new DisplayMetrics();
          display.getMetrics(outMetrics);
          float density = outMetrics.density;
          float adWidthPixels = outMetrics.widthPixels;
          adWidthPixels = adWidthPixels - alertDialog.getWindow().getDecorView().getPaddingLeft()
              - alertDialog.getWindow().getDecorView().getPaddingRight();
          int adWidth = (int) (adWidthPixels / density);
          AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(alertDialog.getContext(), adWidth);
          // A null size falls back to SMART_BANNER so the banner still gets a size.
          if (adSize == null) {
            adSize = AdSize.SMART_BANNER;
          }
          ad.setAdSize(adSize);
          layout.addView(ad);
          // The layout is set on the created dialog before show, so the dialog is inflated with
          // the banner in place.
          alertDialog.setView(layout);
          ad.loadAd(request);
          alertDialog.show();
        }
        return !paused; // paused: no prompt, the caller goes on itself
      }
      // Reached when ads are disabled or the user is ad-free: no ad is shown, and the parked
      // action is cleared.
      pendingClickListener = null;
      return false;
    } catch (Exception e) {
      // Any exception in the flow returns false, so the caller still runs the action.
      e.printStackTrace();
      pendingClickListener = null;
      return false;
    }
  }

  /**
   * Shows a tips dialog offering a rewarded ad on OK and an interstitial on cancel, with a banner
   * and a progress bar that delays closing by an outside touch. It returns early when
   * showAdBeforeAction already showed an ad, when a proxy is needed, or when the ad limit is
   * reached; an exception in those checks is printed and the dialog goes ahead.
   */
  public void showPromptDialog(String message) {
    try {
      if (adSkipped || Settings2.getInstance().isProxyNeeded()) {
        return;
      }
      Profile profile = Settings2.getInstance().getProfile();
      if (profile != null && adDisplayCount >= profile.getMaxAdCount()) {
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // From here on a prompt counts as pending, so installReceiver may show an interstitial until
    // an ad callback clears the flag. Both keyed units are reset and reloaded even when paused
    // keeps the dialog from showing.
    awaitingAdResult = true;
    adController.resetAdState();
    adController.loadAd(interstitialKey);
    adController.loadAd(rewardKey);
    if (!paused) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      Dialog dialog = this.alertDialog;
      if (dialog != null && dialog.isShowing()) {
        this.dismissedByButton[0] = true;
        this.alertDialog.dismiss();
      }
      boolean[] okClicked = new boolean[] {false};
      builder.setTitle(R.string.tips);
      builder.setMessage(message);
      builder.setPositiveButton(android.R.string.ok, (dialog_, which) -> {
        Profile profile = Settings2.getInstance().getProfile();
        // The first positive answer releases preloaded ads and resets ad state before choosing;
        // later answers keep them.
        if (!promptAnswered) {
          adController.releasePreloaded();
          adController.resetAdState();
          // Walks the profile's adOrder in list order. The first two decoded names show a custom
          // or house rewarded ad if one is available and return at once. The third name stops the
          // walk when a network rewarded ad is ready; unknown names and unavailable ads move on to
          // the next entry.
          if (profile != null && profile.getAdOrder() != null && profile.getAdOrder().size() > 0) {
            List<String> order = profile.getAdOrder();
            if (order != null) for (String item : order) {
              if (StringDecoder.decode("").equals(item)) {
                if (adController.hasCustomRewarded()) {
                  adController.showCustomRewarded(this);
                  // okClicked must be set before the early return, because the return skips the
                  // assignment at the end of the lambda and the dismiss listener would otherwise
                  // show an interstitial as well.
                  promptAnswered = true;
                  okClicked[0] = true;
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)) {
                // The house branch counts the ad but leaves promptAnswered unchanged, so the next
                // OK takes the first-answer path again.
                if (adController.hasHouseRewarded() && adController.showHouseRewarded()) {
                  okClicked[0] = true;
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)
                  && (adController.isRewardedReady(rewardKey) || adController.isFallbackRewardedReady())) {
                break;
              }
            }
          }
          // After a successful show the keyed unit is destroyed and reloaded so the next prompt
          // has a fresh ad; a false return counts nothing.
          if (adController.isRewardedReady(rewardKey)) {
            if (adController.showRewarded(this, rewardKey)) {
              adController.destroyAd(rewardKey);
              adController.loadAd(rewardKey);
              adDisplayCount++;
            }
          } else if (!adController.isFallbackRewardedReady()) {
            // Neither the keyed rewarded unit nor the fallback is ready: wait 2000 ms, then try
            // the rewarded unit, the keyed interstitial and the profile's fallback config in that
            // order. onPause removes this post, and the runnable also checks paused when it runs.
            getMainHandler().postDelayed(() -> {
              if (!paused) {
                try {
                  if (profile != null) {
                    if (adController.isRewardedReady(rewardKey)) {
                      adController.showRewarded(this, rewardKey);
                    } else if (adController.isInterstitialReady(interstitialKey)) {
                      adController.showInterstitial(interstitialKey);
                    } else {
                      adController.showRewardedWithConfig(profile.getFallbackAdConfig());
                    }
                  } else {
                    adController.showFallbackRewarded();
                  }
                  adDisplayCount++;
                } catch (Exception e_) {
                  e_.printStackTrace();
                  adController.showFallbackRewarded();
                }
              }
            }, 2000);
          } else {
            // Only the fallback rewarded ad is ready, so it is shown directly.
            adController.showFallbackRewarded();
            adDisplayCount++;
          }
          promptAnswered = true;
        } else {
          // Later answers use the same adOrder walk, without releasing preloaded ads first.
          if (profile != null && profile.getAdOrder() != null && profile.getAdOrder().size() > 0) {
            List<String> order = profile.getAdOrder();
            if (order != null) for (String item : order) {
              if (StringDecoder.decode("").equals(item)) {
                if (adController.hasCustomRewarded()) {
                  adController.showCustomRewarded(this);
                  promptAnswered = true;
                  okClicked[0] = true;
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)) {
                if (adController.hasHouseRewarded() && adController.showHouseRewarded()) {
                  okClicked[0] = true;
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)
                  && (adController.isRewardedReady(rewardKey) || adController.isFallbackRewardedReady())) {
                break;
              }
            }
          }
          // Unlike the first answer, this path does not reload the keyed unit after the show.
          if (adController.isRewardedReady(rewardKey)) {
            adController.showRewarded(this, rewardKey);
            adDisplayCount++;
          } else if (!adController.isFallbackRewardedReady()) {
            getMainHandler().postDelayed(() -> {
              if (!paused) {
                try {
                  if (profile != null) {
                    if (adController.isRewardedReady(rewardKey)) {
                      adController.showRewarded(this, rewardKey);
                    } else if (adController.isInterstitialReady(interstitialKey)) {
                      adController.showInterstitial(interstitialKey);
                    } else {
                      adController.showRewardedWithConfig(profile.getFallbackAdConfig());
                    }
                  } else {
                    adController.showFallbackInterstitial();
                  }
                  adDisplayCount++;
                } catch (Exception e_) {
                  e_.printStackTrace();
                  adController.showFallbackInterstitial();
                }
              }
            }, 2000);
          } else {
            // Here a ready fallback leads to showRewardedWithConfig with the profile's fallback
            // config, or to the plain fallback rewarded ad when there is no profile.
            try {
              if (profile != null) {
                adController.showRewardedWithConfig(profile.getFallbackAdConfig());
              } else {
                adController.showFallbackRewarded();
              }
              adDisplayCount++;
            } catch (Exception e_) {
              e_.printStackTrace();
              adController.showFallbackRewarded();
            }
          }
        }
        okClicked[0] = true;
      });
      // Cancel walks adOrder with interstitial checks. A matched third name breaks out when a
      // network interstitial is ready, and the profile then decides between the keyed unit and the
      // fallback config.
      builder.setNegativeButton(android.R.string.cancel, (dialog_, which) -> {
        try {
          Profile profile = Settings2.getInstance().getProfile();
          if (profile != null && profile.getAdOrder() != null && profile.getAdOrder().size() > 0) {
            List<String> order = profile.getAdOrder();
            if (order != null) for (String item : order) {
              if (StringDecoder.decode("").equals(item)) {
                if (adController.hasCustomInterstitial()) {
                  adController.showCustomInterstitial(this);
                  okClicked[0] = true;
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)) {
                if (adController.hasHouseInterstitial() && adController.showHouseInterstitial()) {
                  okClicked[0] = true;
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)
                  && (adController.isInterstitialReady(interstitialKey) || adController.isFallbackInterstitialReady())) {
                break;
              }
            }
          }
          if (profile != null) {
            if (adController.isInterstitialReady(interstitialKey)) {
              adController.showInterstitial(interstitialKey);
            } else {
              adController.showInterstitialWithConfig(profile.getFallbackAdConfig());
            }
          } else {
            adController.showFallbackInterstitial();
          }
          // Counted even when showInterstitialWithConfig is used; after an exception the fallback
          // interstitial is shown but not counted.
          adDisplayCount++;
        } catch (Exception e) {
          e.printStackTrace();
          adController.showFallbackInterstitial();
        }
        okClicked[0] = true;
      });
      // The neutral button is guarded separately, so a profile failure leaves the dialog without
      // it instead of aborting the dialog.
      try {
        Profile profile = Settings2.getInstance().getProfile();
        if (profile != null && profile.isRemoveAdsEnabled()) {
          builder.setNeutralButton(R.string.remove_ads, (dialog_, which) -> {
              contentFragment.openRemoveAds(this);
              okClicked[0] = true;
          });
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      alertDialog = builder.create();
      alertDialog.setOnShowListener(dialog_ -> {
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(params);
      });
      alertDialog.setOnDismissListener(dialog_ -> {
        if (dismissedByButton[0]) { dismissedByButton[0] = false; return; }
        if (!okClicked[0]) {
          // Dismissed without a button: show an interstitial like the cancel button
          Profile profile = Settings2.getInstance().getProfile();
          // Unlike the cancel button, this path has no try, does not set okClicked, and ends in
          // the fallback interstitial instead of the profile's fallback config.
          if (profile != null && profile.getAdOrder() != null && profile.getAdOrder().size() > 0) {
            List<String> order = profile.getAdOrder();
            if (order != null) for (String item : order) {
              if (StringDecoder.decode("").equals(item)) {
                if (adController.hasCustomInterstitial()) {
                  adController.showCustomInterstitial(this);
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)) {
                if (adController.hasHouseInterstitial() && adController.showHouseInterstitial()) {
                  awaitingAdResult = false;
                  adDisplayCount++;
                  return;
                }
              } else if (StringDecoder.decode("").equals(item)
                  && (adController.isInterstitialReady(interstitialKey) || adController.isFallbackInterstitialReady())) {
                break;
              }
            }
          }
          if (adController.isInterstitialReady(interstitialKey)) {
            adController.showInterstitial(interstitialKey);
          } else {
            adController.showFallbackInterstitial();
          }
          adDisplayCount++;
        }
      });
      // AdMob Banner setup
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setLayoutParams(
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // Loading progress bar above the banner
          ContentLoadingProgressBar loadingBar = new ContentLoadingProgressBar(
              new ContextThemeWrapper(this, R.style.ads_loading_progress_horizontal));
          // 180 dp wide and centred, with a 5 dp bottom margin; applyDimension turns these into
          // pixels for the current density, so 180 dp at density 2.75 is 495 px.
          LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
                  getResources().getDisplayMetrics()),
              LinearLayout.LayoutParams.WRAP_CONTENT);
          progressParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
              getResources().getDisplayMetrics());
          progressParams.gravity = Gravity.CENTER_HORIZONTAL;
          loadingBar.setLayoutParams(progressParams);
          layout.addView(loadingBar);
      AdView ad = new AdView(this);
      ad.setAdUnitId(StringDecoder.decode(""));
      AdRequest request = new AdRequest.Builder().build();
      ad.setAdListener(new AdListener() {
        @Override public void onAdOpened() { analytics.logEvent(StringDecoder.decode("")); }
      });
      ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override public void onViewAttachedToWindow(View v) {}
        @Override public void onViewDetachedFromWindow(View v) { ad.destroy(); } // the dialog has gone
      });
      // Same width calculation as in showAdBeforeAction; here the progress bar sits above the
      // banner.
      Display display = alertDialog.getWindow().getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);
      float density = outMetrics.density;
      float adWidthPixels = outMetrics.widthPixels;
      adWidthPixels = adWidthPixels - alertDialog.getWindow().getDecorView().getPaddingLeft()
          - alertDialog.getWindow().getDecorView().getPaddingRight();
      int adWidth = (int) (adWidthPixels / density);
      AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(alertDialog.getContext(), adWidth);
      if (adSize == null) {
        adSize = AdSize.SMART_BANNER;
      }
      ad.setAdSize(adSize);
      layout.addView(ad);
      alertDialog.setView(layout);
      ad.loadAd(request);
      alertDialog.show();
      // Set after show so that outside touches cannot close the dialog until the progress loop
      // below allows it; this setting does not affect the back key.
      alertDialog.setCanceledOnTouchOutside(false);
      // Progress animation; fills faster and allows closing once an ad is ready
      loadingBar.setMax(1000);
      // Kept in a field so onResume can restart the animation after onPause cleared the handler;
      // null means the bar is full.
      progressBar = loadingBar;
      // The first tick comes after 500 ms, then one every 10 ms. With max 1000 and steps of 2 that
      // is about 500 ticks, at least 5 s; once any ad is ready the steps become 6, about 167
      // ticks. A step past the end, such as 996 + 6, is clamped to 1000 by ProgressBar, which ends
      // the loop.
      getMainHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          int p = loadingBar.getProgress();
          if (p < loadingBar.getMax()) {
            if (adController.isInterstitialReady(StringDecoder.decode("")) || adController.isFallbackInterstitialReady() ||
              adController.isRewardedReady(StringDecoder.decode("")) || adController.isFallbackRewardedReady()) {
              alertDialog.setCanceledOnTouchOutside(true);
              p += 6;
            } else {
              p += 2;
            }
            // setProgress with an animate flag exists only from API 24 (N); older versions use the
            // plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              loadingBar.setProgress(p, false);
            } else {
              loadingBar.setProgress(p);
            }
            getMainHandler().postDelayed(this, 10);
          } else {
            alertDialog.setCanceledOnTouchOutside(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              loadingBar.setProgress(p, true);
            } else {
              loadingBar.setProgress(p);
            }
            // Clearing the field stops onResume from restarting a finished animation.
            progressBar = null;
          }
        }
      }, 500);
    }
  }

  /**
   * Two presses within 3000 ms send the task to the back instead of finishing the activity.
   * Example: a first press at 0 shows a toast and a press at 2000 moves the task back, while a
   * press at 5000 resets and recurses as a new first press.
   */
  @Override
    public void onBackPressed() {
        if (lastBackPressTime < 0) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.double_click_to_exit_app, Toast.LENGTH_SHORT).show();
        } else {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime < 3000) {
                moveTaskToBack(true);
            } else {
                lastBackPressTime = -1;
                // a press after the window counts as a first press
                onBackPressed();
            }
        }
    }

    /**
     * Chooses the night mode before super.onCreate so the first inflation uses it. Then it builds
     * the ad controller, analytics, language detection and remote config, installs the fragment
     * and registers installReceiver, which stays registered until onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    // firstLaunch is true when isIpv6Enabled returns false. In that case the system night mode is
    // used and stored through setVerboseLog; otherwise the stored setVerboseLog value decides.
    boolean firstLaunch = !Settings2.getInstance().isIpv6Enabled();
    boolean isDarkMode = firstLaunch ? AppUtils.isSystemNightMode(this) : Settings2.getInstance().isVerboseLog();
    if (firstLaunch) {
      Settings2.getInstance().setVerboseLog(isDarkMode);
      Settings2.getInstance().setFirstLaunchHandled(true);
    }
    // Both branches write the chosen value back, so the stored value and the applied mode match
    // after this point.
    if (isDarkMode) {
      Settings2.getInstance().setVerboseLog(true);
      getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
      } else {
        Settings2.getInstance().setVerboseLog(false);
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
    // Each setter has its own try, so one failure does not skip the other; the callback returns
    // null because its type expects a return value.
    AppUtils.setKeyboardListener(this, (defaultServer, useLocalSocks5Server) -> {
      try {
        Settings2.getInstance().setAutoConnect(defaultServer);
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        Settings2.getInstance().setLocalPort(useLocalSocks5Server);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    });
        setContentView(R.layout.activity_main_v3);
        ViewGroup contentView = findViewById(R.id.content);
        // Adds the status bar height to the content's top padding and keeps the existing padding
        // on the other sides.
        contentView.setPadding(
            contentView.getPaddingLeft(),
            contentView.getPaddingTop() + getStatusBarHeight(),
            contentView.getPaddingRight(),
            contentView.getPaddingBottom()
        );
    this.adController =
        new AdController(this,
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            "",
            "");
    // Shared callback for keyed ads: opening or closing an ad turns boost mode off, a reward turns
    // it on, and every event clears awaitingAdResult so installReceiver stops acting.
    this.adController.setAdCallback(new AdController.AdCallback() {
      @Override
      public void onInterstitialAdOpened() {
        analytics.logEvent(StringDecoder.decode(""));
        if (contentFragment != null) {
          contentFragment.setBoostMode(false);
        }
        awaitingAdResult = false;
      }

      @Override
      public void onRewardEarned() {
        Toast.makeText(MainActivityV3.this, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
        analytics.logEvent(StringDecoder.decode(""));
        if (contentFragment != null) {
          contentFragment.setBoostMode(true);
        }
        awaitingAdResult = false;
      }

      @Override
      public void onAdFailed() {
        analytics.logEvent(StringDecoder.decode(""));
        awaitingAdResult = false;
      }

      @Override
      public void onAdClosed() {
        analytics.logEvent(StringDecoder.decode(""));
        if (contentFragment != null) {
          contentFragment.setBoostMode(false);
        }
        awaitingAdResult = false;
      }
    });
    analytics = Analytics.getInstance();
    // The detected language is stored in the default shared preferences and sent with the logged
    // event.
    languageManager.setOnLanguageListener(analyticsLang -> {
      Bundle params = new Bundle();
      params.putString(StringDecoder.decode(""), analyticsLang);
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString(StringDecoder.decode(""), analyticsLang).apply();
      analytics.logEvent(StringDecoder.decode(""), params);
    });
    languageManager.detect(getApplicationContext());
    loadRemoteConfig();

    // After recreation the fragment manager already holds the fragment under contentFragmentTag,
    // so the same instance is reused; otherwise a new one is made. replace uses the same tag so
    // the next lookup finds it.
    contentFragment = (ConnectFragment) getSupportFragmentManager()
        .findFragmentByTag(contentFragmentTag);
    if (contentFragment == null) {
      contentFragment = new ConnectFragment();
    }
    FragmentTransaction mainTransaction = getSupportFragmentManager().beginTransaction();
    mainTransaction.replace(R.id.content, contentFragment, contentFragmentTag);
    mainTransaction.commit();
    // Registered with LocalBroadcastManager, so only broadcasts sent within this app's process
    // reach installReceiver.
    IntentFilter installFilter = new IntentFilter();
    installFilter.addAction(StringDecoder.decode(""));
    LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, installFilter);
    logInstallAge();
    }

    /**
     * Releases the controller, preloaded ads and both keyed units, drops every pending
     * main-handler post including backgroundCheckTask, and unregisters the receiver before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
    this.adController.onDestroy();
    this.adController.releasePreloaded();
    this.adController.destroyAd(rewardKey);
    this.adController.destroyAd(interstitialKey);
    getMainHandler().removeCallbacksAndMessages(null);
    AppOpenAdManager.getInstance().release();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    /**
     * The new intent is handled directly. getIntent() still returns the intent that started the
     * activity because setIntent is not called, so onResume checks that one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
      handleIntentDialog(intent);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every post on the main handler: the delayed
     * adController.onResume, the 2000 ms ad retries and the progress animation.
     * backgroundCheckTask survives because onStop posts it after this.
     */
    @Override
    protected void onPause() {
    this.adController.onPause();
    this.paused = true;
    getMainHandler().removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Removing backgroundCheckTask means that a return within five minutes of onStop keeps remote
     * config running; after that, the task has already set running to false, and this method sets
     * it back.
     */
    @Override
    protected void onResume() {
    analytics.logEvent(StringDecoder.decode(""));
    // adController.onResume waits 3000 ms; an onPause during that time removes the post.
    getMainHandler().postDelayed(() -> adController.onResume(), 3000);
    getMainHandler().removeCallbacks(backgroundCheckTask);
    ConfigClient.running = true;
    this.paused = false;
        super.onResume();
    // Set only when the store was opened from the intent dialog; read once here and then cleared.
    if (restartPending) {
      Settings2.getInstance().setDebugEnabled(true);
      }
    restartPending = false;
        // startService can throw IllegalStateException when the app may not start services, as in
        // the background on Android 8 and later, so failures are printed and ignored.
        try {
            startService(new Intent(this, WatcherService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
    if (intent != null) {
      handleIntentDialog(intent);
      }
    // Restarts the progress animation that onPause stopped, with the same step rule as
    // showPromptDialog but no initial delay.
    if (alertDialog != null && alertDialog.isShowing() && progressBar != null &&
        progressBar.getProgress() < progressBar.getMax()) {
      getMainHandler().post(new Runnable() {
        @Override
        public void run() {
          int p = progressBar.getProgress();
          if (p < progressBar.getMax()) {
            if (adController.isInterstitialReady(StringDecoder.decode("")) ||
              adController.isFallbackInterstitialReady() ||
              adController.isRewardedReady(StringDecoder.decode("")) ||
              adController.isFallbackRewardedReady()) {
              alertDialog.setCanceledOnTouchOutside(true);
              p += 6;
            } else {
              p += 2;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              progressBar.setProgress(p, false);
            } else {
              progressBar.setProgress(p);
            }
            getMainHandler().postDelayed(this, 10);
          } else {
            alertDialog.setCanceledOnTouchOutside(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              progressBar.setProgress(p, true);
            } else {
              progressBar.setProgress(p);
            }
            progressBar = null;
          }
        }
      });
    }
    // Repeats the ad part of loadRemoteConfig on each resume: unit ids, SDK init and custom ads.
    // It does not preload, fetch custom ads, fetch servers or fetch status.
    ExecutorManager.getInstance().getExecutor().background().execute(() -> {
      Profile profile = Settings2.getInstance().getProfile();
      if (profile != null && profile.getAdConfig() != null) {
        try {
          AdRemoteConfig.getInstance().update(profile.getAdConfig());
          adController.setInterstitialUnit(interstitialKey,
              AdRemoteConfig.getInstance().getString(interstitialKey, StringDecoder.decode("")));
          adController.setRewardedUnit(rewardKey,
              AdRemoteConfig.getInstance().getString(rewardKey, StringDecoder.decode("")));
          List<String> interstitialAds = AdRemoteConfig.getInstance().getList(StringDecoder.decode(""));
          List<String> videoAds = AdRemoteConfig.getInstance().getList(StringDecoder.decode(""));
          getMainHandler().post(() -> {
            adController.loadAd(interstitialKey);
            adController.loadAd(rewardKey);
            String interId = interstitialAds != null && interstitialAds.size() > 0 && !TextUtils.isEmpty(interstitialAds.get(0))
                ? interstitialAds.get(0) : null;
            String videoId = videoAds != null && videoAds.size() > 0 && !TextUtils.isEmpty(videoAds.get(0))
                ? videoAds.get(0) : null;
            adController.setAdUnitIds(interId, videoId);
            if (!TextUtils.isEmpty(interId)) {
              adController.setUseDefaultInterstitialId(false);
            }
            if (!TextUtils.isEmpty(videoId)) {
              adController.setUseDefaultRewardedId(false);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (profile != null && !TextUtils.isEmpty(profile.getAdsId())) {
        AdsSdk.init(MainActivityV3.this, profile.getAdsId());
      }
      if (profile != null && profile.getAdOrder() != null
          && profile.getAdOrder().contains(StringDecoder.decode(""))) {
        adController.enableCustomAds();
      }
    });
    }

    /**
     * The app-open ad is shown only after a real return from the background, with remote sync
     * enabled and no proxy needed. lastAdShownTime starts at 0, so the first return always passes
     * the interval check; with the default 20000 ms, a return 15000 ms after the last ad is
     * skipped.
     */
    @Override
    protected void onStart() {
    if (wasStopped) {
      if (Settings2.getInstance().isRemoteSyncEnabled() &&
          !Settings2.getInstance().isProxyNeeded()) {
        Profile profile = Settings2.getInstance().getProfile();
        long interval = profile != null ? profile.getAdInterval() : 20000;
        // Only show the app-open ad if the interval has passed since the last one
        if (System.currentTimeMillis() - lastAdShownTime >= interval) {
          if (AppOpenAdManager.getInstance().show(this)) {
            // The time is recorded only when show reports success, so a failed attempt does not
            // restart the interval.
            lastAdShownTime = System.currentTimeMillis();
          }
        }
      }
    }
    // Cleared on every start so that a return from another activity of this app shows no ad.
    wasStopped = false;
        super.onStart();
    }

    /**
     * super.onStop runs first, then the foreground check. The five-minute task is posted on every
     * stop, and removeCallbacks in onResume drops every pending copy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    if (!AppUtils.isAppInForeground(this)) {
      wasStopped = true;
    }
    getMainHandler().postDelayed(backgroundCheckTask, 300000); // 5 minutes
    }
}
