/*
 * Handles ad events for MainActivityV3. A reward shows the boost-mode toast, logs an analytics
 * event and turns on boost mode in the content fragment if one exists. Closing an ad loads the
 * next one unless tethering is active, then runs the activity's stored click action.
 */
package com.lanratix.android;

import android.os.Bundle;
import android.widget.Toast;

import com.lanratix.ss.lite.R;

import app.core.ads.AdController;
import app.settings.StringDecoder;
import app.speedtest.NetworkInfo;

class BoostAdListener1 implements AdController.AdListener {

    final MainActivityV3 mActivity;

    BoostAdListener1(MainActivityV3 mActivityMain) {
        mActivity = mActivityMain;
    }

    @Override
    public void onRewarded() {
        Toast.makeText(mActivity, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
        Bundle report = new Bundle();
        report.putString(StringDecoder.decode(""), StringDecoder.decode(""));
        mActivity.analytics.logEvent(StringDecoder.decode(""), report);
        if (mActivity.contentFragment != null) {
            mActivity.contentFragment.setBoostMode(true);
        }
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onInterstitialAdOpened() {
    }

    @Override
    public void onAdClosed() {
        if(!NetworkInfo.isTetheringActive())
            mActivity.adController.loadAd(mActivity, this);
        // The stored action runs at most once per close, because the field is cleared afterwards
        // whether or not it was set.
        if(mActivity.pendingClickListener != null)
            mActivity.pendingClickListener.onClick(null);
        mActivity.pendingClickListener = null;
    }
}
