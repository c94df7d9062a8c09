/*
 * Keeps three groups of AdSlots: slots made per key by the set-unit methods, a default
 * interstitial and rewarded pair, and a preloaded pair sharing the default pair's units.
 * applyUnits picks those shared units from the constructor's defaults, the override ids and the
 * useDefault flags, and every change to them calls it again. Each load or show wraps the callback
 * and listener of that moment in relay, so later setAdCallback or loadAd(Activity, AdListener)
 * calls reach only work started after them. Failed loads are remembered per slot until
 * resetAdState, which onResume runs before reloading the defaults.
 */
package app.core.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanratix.ss.lite.R;
import com.lanratix.ss.remote.CustomAdCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.base.model.CustomAd;
import app.device.AppUtils;

/**
 * The main screen's ads over the ad SDK: interstitial and rewarded ads by key (units from the remote ad config), a
 * default ("fallback") interstitial and rewarded ad, ads preloaded with a callback of their own, and the custom and
 * house ads of CustomAdCache. The events of an ad go to its callback (the one set here, or the preloaded ad's own)
 * and, but for preloaded ads, to the listener of {@link #loadAd(Activity, AdListener)}.
 */
public class AdController {
    public interface AdCallback {
        void onInterstitialAdOpened();

        void onRewardEarned();

        void onAdFailed();

        void onAdClosed();
    }

    public interface AdListener {
        void onRewarded();

        void onAdLoaded();

        void onInterstitialAdOpened();

        void onAdClosed();
    }

    /**
     * Used for every load and for each show that takes no activity argument, house and preloaded
     * ads included.
     */
    private final Activity activity;
    /**
     * AdSlot.setUnits drops null or empty entries, so an empty second id leaves a one-unit list.
     */
    private final List<String> defaultInterstitialUnits;
    private final List<String> defaultRewardedUnits;
    /**
     * An entry stays from its first set-unit call on; destroyAd and onDestroy release slots but
     * never remove them.
     */
    private final Map<String, AdSlot> interstitials = new ConcurrentHashMap<>();
    private final Map<String, AdSlot> rewardeds = new ConcurrentHashMap<>();
    private final AdSlot interstitial = new AdSlot(AdSlot.INTERSTITIAL);
    private final AdSlot rewarded = new AdSlot(AdSlot.REWARDED);
    /**
     * Given the default pair's units, but loaded with their own callback and no listener, and left
     * out of resetAdState.
     */
    private final AdSlot preloadedInterstitial = new AdSlot(AdSlot.INTERSTITIAL);
    private final AdSlot preloadedRewarded = new AdSlot(AdSlot.REWARDED);
    private AdCallback preloadedInterstitialCallback;
    private AdCallback preloadedRewardedCallback;
    private AdCallback adCallback;
    private AdListener adListener;
    /**
     * These overrides take effect only while the matching useDefault flag is false and the id is
     * non-empty.
     */
    private String interstitialId;
    private String rewardedId;
    private boolean useDefaultInterstitialId = true;
    private boolean useDefaultRewardedId = true;
    private boolean customAds;
    /**
     * Rotates through the cached custom ads; raised only after a dialog has been shown.
     */
    private int customIndex;

    /** The default units: an interstitial and a rewarded one, then one of each tried when those do not fill. */
    public AdController(Activity activity, String interstitialId, String rewardedId, String interstitialId2,
                        String rewardedId2) {
        this.activity = activity;
        defaultInterstitialUnits = Arrays.asList(interstitialId, interstitialId2);
        defaultRewardedUnits = Arrays.asList(rewardedId, rewardedId2);
        // Field initializers have already run, so all four slots exist to receive the units.
        applyUnits();
    }

    public void setAdCallback(AdCallback callback) {
        adCallback = callback;
    }

    // Ads by key

    public void setInterstitialUnit(String key, String unit) {
        // Swapping units keeps an ad already loaded from the old unit; that ad is still what the
        // next show uses.
        slot(interstitials, key, AdSlot.INTERSTITIAL).setUnits(Collections.singletonList(unit));
    }

    public void setRewardedUnit(String key, String unit) {
        slot(rewardeds, key, AdSlot.REWARDED).setUnits(Collections.singletonList(unit));
    }

    private static AdSlot slot(Map<String, AdSlot> slots, String key, int kind) {
        AdSlot slot = slots.get(key);
        if (slot == null) {
            slot = new AdSlot(kind);
            slots.put(key, slot);
        }
        return slot;
    }

    /** Loads the ads of a key, but not one whose last load failed (until {@link #resetAdState()}). */
    public void loadAd(String key) {
        // A key with no set unit has no slot, and load(null) does nothing.
        load(interstitials.get(key));
        load(rewardeds.get(key));
    }

    private void load(AdSlot slot) {
        // A failed slot stays unloaded until resetAdState clears the flag; AdSlot.load also skips
        // a slot that is ready or loading.
        if (slot != null && !slot.hasFailed()) {
            // Rewarded slots pass false, so their opening is not relayed.
            slot.load(activity, relay(adCallback, adListener, !slot.isRewarded()));
        }
    }

    public boolean isInterstitialReady(String key) {
        AdSlot slot = interstitials.get(key);
        return slot != null && slot.isReady();
    }

    public boolean isRewardedReady(String key) {
        AdSlot slot = rewardeds.get(key);
        return slot != null && slot.isReady();
    }

    public void showInterstitial(String key) {
        // The result is dropped: a missing or unready key does nothing and no callback hears of
        // it.
        show(interstitials.get(key), activity);
    }

    public boolean showRewarded(Activity activity, String key) {
        return show(rewardeds.get(key), activity);
    }

    private boolean show(AdSlot slot, Activity activity) {
        return slot != null && slot.show(activity, relay(adCallback, adListener, !slot.isRewarded()));
    }

    public void destroyAd(String key) {
        // Released slots keep their units and their map entry, so loadAd(key) can load them again.
        for (Map<String, AdSlot> slots : Arrays.asList(interstitials, rewardeds)) {
            AdSlot slot = slots.get(key);
            if (slot != null) {
                slot.release();
            }
        }
    }

    // The default ads

    public void setAdUnitIds(String interstitialId, String rewardedId) {
        this.interstitialId = interstitialId;
        this.rewardedId = rewardedId;
        applyUnits();
    }

    public void setUseDefaultInterstitialId(boolean useDefault) {
        useDefaultInterstitialId = useDefault;
        applyUnits();
    }

    public void setUseDefaultRewardedId(boolean useDefault) {
        useDefaultRewardedId = useDefault;
        applyUnits();
    }

    /**
     * Example: with defaults A and A2 and interstitialId X, the interstitial pair gets [A, A2]
     * while useDefaultInterstitialId is true, [X] once it is false, and [A, A2] again if X is
     * empty.
     */
    private void applyUnits() {
        List<String> interstitialUnits = useDefaultInterstitialId || TextUtils.isEmpty(interstitialId)
                ? defaultInterstitialUnits : Collections.singletonList(interstitialId);
        List<String> rewardedUnits = useDefaultRewardedId || TextUtils.isEmpty(rewardedId)
                ? defaultRewardedUnits : Collections.singletonList(rewardedId);
        interstitial.setUnits(interstitialUnits);
        preloadedInterstitial.setUnits(interstitialUnits);
        rewarded.setUnits(rewardedUnits);
        preloadedRewarded.setUnits(rewardedUnits);
    }

    /** Loads the default ads; their events also go to the listener. */
    public void loadAd(Activity activity, AdListener listener) {
        // Loads and shows started before this keep the listener they were built with.
        adListener = listener;
        loadFallback();
    }

    private void loadFallback() {
        load(interstitial);
        load(rewarded);
    }

    public boolean isFallbackInterstitialReady() {
        return interstitial.isReady();
    }

    public boolean isFallbackRewardedReady() {
        return rewarded.isReady();
    }

    public void showFallbackInterstitial() {
        // With no ready ad or ads not allowed, the callback hears onAdFailed and the defaults are
        // reloaded.
        if (!show(interstitial, activity)) {
            showFailed();
        }
    }

    /** Shows the default rewarded ad, or else the default interstitial. */
    public void showFallbackRewarded() {
        // An interstitial shown in place of the rewarded ad never calls onRewarded, so the caller
        // sees a close with no reward.
        if (!show(rewarded, activity) && !show(interstitial, activity)) {
            showFailed();
        }
    }

    /**
     * The reload skips a default slot whose last load failed, so nothing loads again until
     * resetAdState.
     */
    private void showFailed() {
        if (adCallback != null) {
            adCallback.onAdFailed();
        }
        loadFallback();
    }

    /** Like showFallbackRewarded, the units of the fallback config (keys "interstitial", "rewarded") taken first. */
    public void showRewardedWithConfig(JsonObject fallbackConfig) {
        useConfig(fallbackConfig);
        showFallbackRewarded();
    }

    public void showInterstitialWithConfig(JsonObject fallbackConfig) {
        useConfig(fallbackConfig);
        showFallbackInterstitial();
    }

    /**
     * Example: {"interstitial":"X"} moves the interstitial pair to [X] and leaves the rewarded
     * pair alone. The override outlasts this call, and an ad that is already ready still shows
     * first, so the new units apply from the next load.
     */
    private void useConfig(JsonObject fallbackConfig) {
        String interstitialUnit = AdRemoteConfig.getString(fallbackConfig, "interstitial", null);
        String rewardedUnit = AdRemoteConfig.getString(fallbackConfig, "rewarded", null);
        if (!TextUtils.isEmpty(interstitialUnit)) {
            interstitialId = interstitialUnit;
            useDefaultInterstitialId = false;
        }
        if (!TextUtils.isEmpty(rewardedUnit)) {
            rewardedId = rewardedUnit;
            useDefaultRewardedId = false;
        }
        applyUnits();
    }

    // Preloaded ads, each with its own callback

    public void preloadRewarded(Activity activity, AdCallback callback) {
        // Calls AdSlot.load directly, so the failed flag is not checked and a failed preload is
        // retried; the activity serves only as the load's context.
        preloadedRewardedCallback = callback;
        preloadedRewarded.load(activity, relay(callback, null, false));
    }

    public void preloadInterstitial(Activity activity, AdCallback callback) {
        preloadedInterstitialCallback = callback;
        preloadedInterstitial.load(activity, relay(callback, null, true));
    }

    public boolean hasPreloadedInterstitial() {
        return preloadedInterstitial.isReady();
    }

    public boolean hasPreloadedRewarded() {
        return preloadedRewarded.isReady();
    }

    public void showPreloadedInterstitial() {
        // Does nothing if no preloaded ad is ready; otherwise the callback stored at preload time
        // gets the events.
        preloadedInterstitial.show(activity, relay(preloadedInterstitialCallback, null, true));
    }

    public void showPreloadedRewarded() {
        preloadedRewarded.show(activity, relay(preloadedRewardedCallback, null, false));
    }

    public void releasePreloaded() {
        preloadedInterstitial.release();
        preloadedRewarded.release();
    }

    /** Forgets failed loads, so that every ad loads again. */
    public void resetAdState() {
        // Preloaded slots are skipped here, since their failed flag is never consulted.
        for (Map<String, AdSlot> slots : Arrays.asList(interstitials, rewardeds)) {
            for (AdSlot slot : slots.values()) {
                slot.reset();
            }
        }
        interstitial.reset();
        rewarded.reset();
    }

    // Custom and house ads: the app's own ads of CustomAdCache, shown in a dialog (a rewarded one rewards when it is
    // closed); custom ones once enableCustomAds() was called, house ones whenever the profile's ad order names them

    public void enableCustomAds() {
        // Only hasCustomRewarded and hasCustomInterstitial read this flag; showCustomRewarded and
        // showCustomInterstitial show whether or not it is set.
        customAds = true;
    }

    public boolean hasCustomRewarded() {
        return customAds && customAd() != null;
    }

    public boolean hasCustomInterstitial() {
        // Both kinds come from the same list, so the two answers always match.
        return hasCustomRewarded();
    }

    public void showCustomRewarded(Activity activity) {
        showCustom(activity, true);
    }

    public void showCustomInterstitial(Activity activity) {
        showCustom(activity, false);
    }

    public boolean hasHouseRewarded() {
        // Needs no enableCustomAds, only an allowed cached ad.
        return customAd() != null;
    }

    public boolean hasHouseInterstitial() {
        return hasHouseRewarded();
    }

    public boolean showHouseRewarded() {
        return showCustom(activity, true);
    }

    public boolean showHouseInterstitial() {
        return showCustom(activity, false);
    }

    /** The next of the cached ads, in turn. */
    private CustomAd customAd() {
        // Uses the same gate as the SDK ads: when ads are off or the user is ad-free, there is no
        // custom or house ad.
        if (!AdSlot.allowed()) {
            return null;
        }
        List<CustomAd> ads = CustomAdCache.get(activity);
        // Example: with three cached ads and customIndex 4, the ad at index 1 is chosen.
        return ads.isEmpty() ? null : ads.get(customIndex % ads.size());
    }

    private boolean showCustom(Activity activity, boolean rewarded) {
        CustomAd ad = customAd();
        // These cases return before customIndex moves, so the same ad is offered next time.
        if (ad == null || activity == null || activity.isFinishing()) {
            return false;
        }
        customIndex++;
        // A rewarded dialog passes false, so its opening is not reported.
        AdSlot.Events events = relay(adCallback, adListener, !rewarded);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.ads)
                .setMessage(ad.getTitle())
                .setPositiveButton(R.string.watch, (d, which) -> {
                    // A link that fails to open is only printed; the dialog still closes and its
                    // events still fire.
                    try {
                        AppUtils.openUrl(activity, ad.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .create();
        dialog.setOnShowListener(d -> events.onOpened());
        // Every dismissal of a rewarded dialog rewards, whether or not the watch button was
        // pressed, and the reward comes before the close.
        dialog.setOnDismissListener(d -> {
            if (rewarded) {
                events.onRewarded();
            }
            events.onClosed();
        });
        dialog.show();
        return true;
    }

    // Lifecycle

    public void onPause() {
        // a full-screen ad has nothing to pause
    }

    /** Back on the screen: failed loads are tried again, and the default ads loaded. */
    public void onResume() {
        // Clears the flags first, otherwise loadFallback would skip default slots whose last load
        // failed; keyed and preloaded slots are not reloaded here.
        resetAdState();
        loadFallback();
    }

    public void onDestroy() {
        for (Map<String, AdSlot> slots : Arrays.asList(interstitials, rewardeds)) {
            for (AdSlot slot : slots.values()) {
                slot.release();
            }
        }
        interstitial.release();
        rewarded.release();
        releasePreloaded();
        // Release drops pending load answers, but an ad already on screen still reports through
        // the relay made when it was shown.
        adCallback = null;
        adListener = null;
    }

    /** Hands a slot's events to a callback and a listener (either may be null). */
    private static AdSlot.Events relay(AdCallback callback, AdListener listener, boolean interstitial) {
        return new AdSlot.Events() {
            @Override
            public void onLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onOpened() {
                if (!interstitial) {
                    return;
                }
                if (callback != null) {
                    callback.onInterstitialAdOpened();
                }
                if (listener != null) {
                    listener.onInterstitialAdOpened();
                }
            }

            @Override
            public void onRewarded() {
                if (callback != null) {
                    callback.onRewardEarned();
                }
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onClosed() {
                if (callback != null) {
                    callback.onAdClosed();
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        };
    }
}
