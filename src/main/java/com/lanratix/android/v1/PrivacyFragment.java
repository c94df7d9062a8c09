package com.lanratix.android.v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.settings.Settings2;
import app.settings.StringDecoder;

import com.lanratix.ss.lite.R;

import com.lanratix.android.connect.SubPreferenceFragment;

import lib.base.ui.fragment.BaseFragment;

public class PrivacyFragment extends BaseFragment {

    private TextView descView;

    private String desc;

    private int page = 0;

    private int clickCount = 0;

    static {
        StringDecoder.decode("");
        new PrivacyFragment();
    }

    /**
     * Builds the argument bundle for this fragment
     * @param desc text shown in the description view
     * @param resId page passed to the preference fragment
     * @return Bundle
     */
    public static Bundle newInstance(String desc, int resId){
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(""), desc);
        args.putInt(StringDecoder.decode(""), resId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args == null){
            return;
        }
        desc = args.getString(StringDecoder.decode(""), "");
        page = args.getInt(StringDecoder.decode(""), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args == null){
            return;
        }
        descView = (TextView) view.findViewById(R.id.tv_desc);
        descView.setText(desc);

        /**
         * Setup preference
         */
        SubPreferenceFragment preferenceFragment = new SubPreferenceFragment();
        if(page != 0) {
            preferenceFragment.withPageArg(page);
            FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
            fragmentManager.replace(R.id.fl_container, preferenceFragment);
            fragmentManager.commit();
        }

        // Hidden toggle: repeated taps on the title flip the setting and reset the counter
        view.findViewById(R.id.tv_title).setOnClickListener(v->{
            if(clickCount++ >= 20){
                boolean autoUpdate = Settings2.getInstance().isAutoUpdate();
                Settings2.getInstance().setAutoUpdate(!autoUpdate);
                clickCount = 0;
            }
        });
    }
}
