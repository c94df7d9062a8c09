package com.lanratix.android.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.lanratix.ss.lite.R;

import lib.base.ui.fragment.BaseFragment;
import app.common.ui.fragment.WebFragment;
import app.device.AppUtils;
import app.settings.StringDecoder;

public class AboutFragment extends BaseFragment {

    // Creates an instance once when the class is loaded
    static {
        new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int navBarHeight = AppUtils.getNavigationBarHeight(getActivity());
        View container = view.findViewById(R.id.container);
        container.setPadding(container.getPaddingLeft(),
                container.getPaddingTop(), container.getPaddingRight(),
                container.getPaddingBottom() + 10 + navBarHeight);

        final String country = getResources().getConfiguration().locale.getCountry().toLowerCase();
        String url = StringDecoder.decode("");
        if (country.equals(StringDecoder.decode("")) || country.equals(StringDecoder.decode(""))) {
            url = StringDecoder.decode("") + country + StringDecoder.decode("");
        }

        Bundle args = WebFragment.createArguments(url);
        final WebFragment webFragment = new WebFragment();
        webFragment.setArguments(args);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, webFragment);
        transaction.commit();

        view.post(() -> {
            final View nestedView = webFragment.getView();
            if (nestedView != null) {
                nestedView.findViewById(R.id.web_view)
                        .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });
    }
}
