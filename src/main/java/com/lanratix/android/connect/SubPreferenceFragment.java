package com.lanratix.android.connect;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.github.shadowsocks.preference.DataStore;

import app.settings.StringDecoder;

public class SubPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        getPreferenceManager().setPreferenceDataStore(DataStore.INSTANCE.getPublicStore());
        int pageResId = args.getInt(StringDecoder.decode("HwwA"), 0);
        if (pageResId != 0) {
            addPreferencesFromResource(pageResId);
        }
    }

    public Bundle withPageArg(int pageResId) {
        Bundle args = new Bundle();
        args.putInt(StringDecoder.decode("HwwA"), pageResId);
        setArguments(args);
        return args;
    }
}
