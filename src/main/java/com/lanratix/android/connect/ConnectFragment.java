package com.lanratix.android.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanratix.android.MainActivityV3;
import com.lanratix.ss.lite.R;

import app.settings.Settings2;
import app.settings.model.RouteInfo;
import kotlin.Pair;
import lib.base.ui.fragment.BaseFragment;

/**
 * The main screen of MainActivityV3: the engine's state, the server in use and a button that connects or
 * disconnects it, over the server chooser in a bottom sheet. The chooser tells it by local broadcasts which server
 * was chosen and when its connect button was pressed; connecting asks for the VPN permission (request 110) and then
 * starts or reloads the engine.
 */
public class ConnectFragment extends BaseFragment implements ShadowsocksConnection.Callback {
    private static final String TAG = "ConnectFragment";
    private static final String CHOOSER_TAG = "server_choose";

    BaseService.State state;
    private boolean boostMode = false;
    private boolean connectRequested = false;
    private RouteInfo selectedRoute;
    private FloatingActionButton fab;
    private TextView stateView;
    private TextView serverView;
    private TextView boostView;
    private ServerChooseFragment chooser;
    private ShadowsocksConnection connection = new ShadowsocksConnection(getHandler(), true);

    private BroadcastReceiver chooserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The chooser's three broadcasts have hidden actions and keys, now one and the same: they are told apart
            // by what they carry. Stop carries nothing (the chooser stops the engine itself).
            Bundle extras = intent.getExtras();
            if (extras == null || extras.isEmpty()) {
                return;
            }
            Object value = extras.get(extras.keySet().iterator().next());
            if (value instanceof Boolean) {
                // State: whether the engine was on when the connect button was pressed
                if (!(Boolean) value && selectedRoute != null) {
                    connectRequested = true;
                    new ProfileSelectListener(ConnectFragment.this, context, selectedRoute.getProxy())
                            .onClick(getView());
                }
            } else {
                onServerSelected((RouteInfo) value);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection.c(getContext(), this);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(chooserReceiver, new IntentFilter(ServerChooseFragment.SERVER_SELECTED_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = view.findViewById(R.id.tv_state);
        serverView = view.findViewById(R.id.tv_server);
        boostView = view.findViewById(R.id.tv_boost);
        fab = view.findViewById(R.id.float_button);
        fab.setImageTintList(null);
        fab.setOnClickListener(this::onFabClick);

        chooser = (ServerChooseFragment) getChildFragmentManager().findFragmentByTag(CHOOSER_TAG);
        if (chooser == null) {
            chooser = new ServerChooseFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.design_bottom_sheet, chooser, CHOOSER_TAG)
                    .commit();
        }
        Pair<Profile, Profile> current = Core.INSTANCE.g();
        if (current != null) {
            serverView.setText(current.getFirst().getName());
        }
        showState();
    }

    @Override
    public void onDestroy() {
        connection.d(getContext());
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chooserReceiver);
        super.onDestroy();
    }

    // Connects the chosen (or last used) server, or disconnects
    private void onFabClick(View v) {
        if (state != null && state.getCanStop()) {
            Core.INSTANCE.w();
            return;
        }
        Pair<Profile, Profile> current = Core.INSTANCE.g();
        Profile profile = selectedRoute != null ? selectedRoute.getProxy()
                : current != null ? current.getFirst() : null;
        if (profile != null) {
            connectRequested = true;
            new ProfileToggleListener(this, getContext(), profile).onClick(v);
        }
    }

    // A server chosen while connected is switched to, after the host's ad offer if it makes one
    private void onServerSelected(RouteInfo route) {
        if (route == null) {
            return;
        }
        selectedRoute = route;
        serverView.setText(route.getProxy().getName());
        Pair<Profile, Profile> current = Core.INSTANCE.g();
        if (state != null && state.getCanStop()
                && (current == null || current.getFirst().getId() != route.getProxy().getId())) {
            View.OnClickListener switcher = new ProfileSwitchListener(this, getContext(), route.getProxy());
            Activity activity = getActivity();
            if (!(activity instanceof MainActivityV3)
                    || !((MainActivityV3) activity).showAdBeforeAction(getString(R.string.switch_server), switcher)) {
                switcher.onClick(getView());
            }
        }
    }

    /** Request 110 (VPN permission) granted: starts the engine with the profile switched to, or reloads it. */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            if (state == null || !state.getCanStop()) {
                Core.INSTANCE.v();
            } else {
                Core.INSTANCE.s();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /** Boost mode: on after a rewarded ad, off when an interstitial opens or closes. */
    public void setBoostMode(boolean enabled) {
        boostMode = enabled;
        showState();
    }

    /** The "remove ads" offer of MainActivityV3's ad prompts. */
    public void openRemoveAds(Activity activity) {
    }

    private void showState() {
        Settings2.getInstance().setConnected(state == BaseService.State.Connected);
        if (getView() == null) {
            return;
        }
        boostView.setVisibility(boostMode ? View.VISIBLE : View.GONE);
        stateView.setText(String.valueOf(state == null ? BaseService.State.Idle : state));
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                state == BaseService.State.Connected ? R.color.colorPrimary : R.color.floatingActionBarDark)));
        if (chooser.getView() != null) {
            if (state == BaseService.State.Connecting || state == BaseService.State.Stopping) {
                chooser.setConnectingState(true);
            } else {
                chooser.updateConnectButton(state == BaseService.State.Connected);
            }
        }
    }

    @Override
    public void stateChanged(BaseService.State state, String profileName, String msg) {
        Log.i(TAG, state + " " + profileName);
        this.state = state;
        showState();
        if (state == BaseService.State.Connected && connectRequested) {
            connectRequested = false;
            Activity activity = getActivity();
            if (activity instanceof MainActivityV3) {
                ((MainActivityV3) activity).showPromptDialog(getString(R.string.watch_reward_video));
            }
        }
    }

    @Override
    public void onServiceConnected(IShadowsocksService service) {
        try {
            state = BaseService.State.values()[service.getState()];
        } catch (RemoteException e) {
            state = BaseService.State.Idle;
        }
        showState();
    }

    @Override
    public void onServiceDisconnected() {
        state = BaseService.State.Idle;
        showState();
    }

    @Override
    public void onBinderDied() {
        connection.d(getContext());
        connection.c(getContext(), this);
    }

    @Override
    public void trafficUpdated(long profileId, TrafficStats stats) {
    }

    @Override
    public void trafficPersisted(long profileId) {
    }
}
