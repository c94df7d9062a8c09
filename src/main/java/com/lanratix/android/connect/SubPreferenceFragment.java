package com.lanratix.android.connect;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.github.shadowsocks.g.a;

import app.settings.StringDecoder;

public class SubPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final Bundle args = A();
        if (args == null) {
            return;
        }
        a2().r(a.a_4.n());
        int pageResId = args.getInt(StringDecoder.decode("HwwA"), 0);
        if (pageResId != 0) {
            W1(pageResId);
        }
    }

    public Bundle withPageArg(int pageResId) {
        Bundle args = new Bundle();
        args.putInt(StringDecoder.decode("HwwA"), pageResId);
        I1(args);
        return args;
    }
}
