package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the ad SDK's banner view: a plain empty view that loads as {@link MobileAds#fill} says. */
public class BaseAdView extends FrameLayout {

    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Ends the banner: a load under way no longer reaches its listener. */
    public void destroy() {
        listener = null;
    }

    /**
     * Unlike the SDK, this loads even with no ad unit id or size set.
     */
    public void loadAd(AdRequest request) {
        MobileAds.request(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        }, new AdLoadCallback<Object>() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
            }
        });
    }
}
