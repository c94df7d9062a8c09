package com.lanratix.android.connect;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import lib.common.task.util.TaskLauncher;
import app.settings.analytics.Analytics;

import static app.settings.StringDecoder.decode;

// send user's language info
class LocaleReporter implements Runnable {

    final ConnectFragment fragment;
    LocaleReporter(ConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Locale locale = fragment.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            
            // send user's language info
            TaskLauncher.launch(activity, aVoid -> {
                Bundle params = new Bundle();
                params.putString(decode(""), country);
                params.putString(decode(""), language);
                Analytics.getInstance().logEvent(decode(""), params);
            }, task1 -> {
                if (!task1.isSuccessful()) {
                    Bundle params = new Bundle();
                    if (task1.getException() != null) {
                        params.putString(decode(""), task1.getException().toString());
                        params.putString(decode(""), country);
                        params.putString(decode(""), language);
                        Analytics.getInstance().logEvent(decode(""), params);
                    }
                }

            });
        }
    }
}
