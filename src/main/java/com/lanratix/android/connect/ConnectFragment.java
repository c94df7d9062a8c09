/*
 * The screen keeps a ShadowsocksConnection from onCreate to onDestroy, and the engine's state
 * reaches it through onServiceConnected, stateChanged and onServiceDisconnected. That state is
 * stored in state and painted by showState onto the labels, the button tint and the chooser's
 * connect button. Routes chosen in the chooser arrive as local broadcasts, are stored in
 * selectedRoute, and are preferred over the engine's current profile when the button connects.
 * connectRequested links a connect started here to the next Connected state, which shows the
 * reward prompt once. Pings and clash imports run on the background executor, and their results
 * come back through showPings or the log.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.github.kr328.clash.service.LocalProfileManager;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanratix.android.MainActivityV3;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.ss.lite.R;

import app.settings.Settings2;
import app.settings.model.PlanInfo;
import app.settings.model.RouteInfo;
import app.speedtest.ClipboardUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.core.settings.model.NodeInfo;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.ContinuationKt;
import kotlin.jvm.functions.Function1;
import lib.core.base.model.VpnServer;
import lib.base.ui.fragment.BaseFragment;

/**
 * The main screen of MainActivityV3: the engine's state, the server in use and a button that connects or
 * disconnects it, over the server chooser in a bottom sheet. The chooser tells it by local broadcasts which server
 * was chosen and when its connect button was pressed; connecting asks for the VPN permission (request 110) and then
 * starts or reloads the engine.
 */
public class ConnectFragment extends BaseFragment implements ShadowsocksConnection.Callback {
    private static final String TAG = "ConnectFragment";
    /**
     * The chooser is added to the child fragment manager under this tag, so onViewCreated finds
     * the restored one after recreation instead of adding a second.
     */
    private static final String CHOOSER_TAG = "server_choose";
    private static final String REMOVE_ADS_TAG = "remove_ads";

    /**
     * Stays null until the service connects or reports. showState shows null as Idle, and
     * handleActivityResult treats null as stopped.
     */
    BaseService.State state;
    private boolean boostMode = false;
    /**
     * A connection made elsewhere leaves this false, so only connects started from this screen
     * lead to the reward prompt.
     */
    private boolean connectRequested = false;
    /**
     * Stays null until the chooser sends a route. Once set, it outranks the engine's current
     * profile in onFabClick.
     */
    private RouteInfo selectedRoute;
    private FloatingActionButton fab;
    private TextView stateView;
    private TextView serverView;
    private TextView boostView;
    private TextView pingView;
    /**
     * Milliseconds at the last change into Connected, and 0 before any. pingServers reports now
     * minus this value as the connected server's duration.
     */
    private long connectedSince;
    private ServerChooseFragment chooser;
    /**
     * Built at field initialization with the base class's handler. That handler already exists,
     * because superclass field initializers run before these.
     */
    private ShadowsocksConnection connection = new ShadowsocksConnection(getHandler(), true);
    // Google Play billing for "remove ads": ready once connected
    BillingClient billingClient;
    /**
     * Written by the callback passed to startConnection in onCreate.
     */
    boolean billingReady = false;

    /**
     * Registered in onCreate for SERVER_SELECTED_ACTION and unregistered in onDestroy, so it
     * follows the fragment's lifetime, not the view's.
     */
    private BroadcastReceiver chooserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The chooser's three broadcasts have hidden actions and keys, now one and the same: they are told apart
            // by what they carry. Stop carries nothing (the chooser stops the engine itself).
            Bundle extras = intent.getExtras();
            // Returning here also keeps the keySet iterator below from being asked for a first key
            // of an empty bundle.
            if (extras == null || extras.isEmpty()) {
                return;
            }
            // Only the value under the first key is read, so any further extras are ignored.
            Object value = extras.get(extras.keySet().iterator().next());
            if (value instanceof Boolean) {
                // State: whether the engine was on when the connect button was pressed
                if (!(Boolean) value && selectedRoute != null) {
                    connectRequested = true;
                    new ProfileSelectListener(ConnectFragment.this, context, selectedRoute.getProxy())
                            .onClick(getView());
                }
            } else {
                // Any non-Boolean value is cast to RouteInfo. A null value passes the cast, and
                // onServerSelected then returns.
                onServerSelected((RouteInfo) value);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connecting this early means state callbacks can arrive before the view exists, which is
        // why showState checks getView.
        connection.connect(getContext(), this);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(chooserReceiver, new IntentFilter(ServerChooseFragment.SERVER_SELECTED_ACTION));
        billingClient = new BillingClient(this::onProductDetails, this::onPurchasesUpdated);
        billingClient.startConnection(ready -> billingReady = ready);
        // Posted to the main handler, so it runs after onCreate has returned.
        getHandler().post(new LocaleReporter(this));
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
        pingView = view.findViewById(R.id.tv_ping);
        fab = view.findViewById(R.id.float_button);
        // A null tint list lets the icon keep its own colours while the background tint follows
        // the state.
        fab.setImageTintList(null);
        fab.setOnClickListener(this::onFabClick);

        // After recreation, the child manager has already restored the chooser under CHOOSER_TAG,
        // so only a missing one is created.
        chooser = (ServerChooseFragment) getChildFragmentManager().findFragmentByTag(CHOOSER_TAG);
        if (chooser == null) {
            chooser = new ServerChooseFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.design_bottom_sheet, chooser, CHOOSER_TAG)
                    .commit();
        }
        // Until a route is chosen, the label shows the first profile of the engine's current pair.
        Pair<Profile, Profile> current = Core.INSTANCE.getCurrentProfile();
        if (current != null) {
            serverView.setText(current.getFirst().getName());
        }
        // Paints any state that was received before the view existed.
        showState();
    }

    @Override
    public void onDestroy() {
        connection.disconnect(getContext());
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chooserReceiver);
        super.onDestroy();
    }

    // Connects the chosen (or last used) server, or disconnects
    private void onFabClick(View v) {
        // Whenever the engine reports that it can stop, a press stops it, even if another server
        // has been chosen meanwhile.
        if (state != null && state.getCanStop()) {
            Core.INSTANCE.stopService();
            return;
        }
        Pair<Profile, Profile> current = Core.INSTANCE.getCurrentProfile();
        // Example: if route A was chosen while the engine last used B, A is toggled. If nothing
        // was chosen and there is no current profile, the press does nothing.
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
        Pair<Profile, Profile> current = Core.INSTANCE.getCurrentProfile();
        // The switch runs only while the engine can stop and the chosen id differs from the
        // current first profile's id, or no profile is known. Example: running on id 5 and
        // choosing id 5 only updates the label. While stopped, the choice is just kept for the
        // next press.
        if (state != null && state.getCanStop()
                && (current == null || current.getFirst().getId() != route.getProxy().getId())) {
            View.OnClickListener switcher = new ProfileSwitchListener(this, getContext(), route.getProxy());
            Activity activity = getActivity();
            // The switch runs here at once when the host is not MainActivityV3 or
            // showAdBeforeAction returns false.
            if (!(activity instanceof MainActivityV3)
                    || !((MainActivityV3) activity).showAdBeforeAction(getString(R.string.switch_server), switcher)) {
                switcher.onClick(getView());
            }
        }
    }

    /** Request 110 (VPN permission) granted: starts the engine with the profile switched to, or reloads it. */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a refused permission, leaves the engine as it is. A null state
        // counts as stopped, so an answer that comes before the service reports starts the engine.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            if (state == null || !state.getCanStop()) {
                Core.INSTANCE.startService();
            } else {
                Core.INSTANCE.reloadService();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are checked on every result, each independently of the other.
        handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1102 && resultCode == Activity.RESULT_OK) {
            // Signed in (LoginFragment): the premium offer goes on
            showPremiumDialog(Settings2.getInstance().getProfile(), getContext());
        }
    }

    /** Boost mode: on after a rewarded ad, off when an interstitial opens or closes. */
    public void setBoostMode(boolean enabled) {
        boostMode = enabled;
        showState();
    }

    /** The "remove ads" offer of MainActivityV3's ad prompts. */
    public void openRemoveAds(Activity activity) {
        // showNow runs the transaction at once, so getDialog can be read on the next line.
        ThemedBottomSheetFragment sheet = new ThemedBottomSheetFragment();
        sheet.showNow(getChildFragmentManager(), REMOVE_ADS_TAG);
        sheet.getDialog().setOnDismissListener(new DismissHandler(this, sheet.getDialog(), activity,
                Settings2.getInstance().getProfile(), sheet));
    }

    // The product asked for (DismissHandler) is bought through the store
    private void onProductDetails(List<BillingClient.ProductDetails> productDetails) {
        // Only the first product is bought. An empty list or a detached fragment launches nothing.
        if (!productDetails.isEmpty() && getActivity() != null) {
            billingClient.launchBillingFlow(getActivity(), productDetails.get(0));
        }
    }

    private void onPurchasesUpdated(String productId, boolean purchased) {
        // A purchase sets ad-free, but purchased == false never clears it.
        if (purchased) {
            Settings2.getInstance().setAdFree(true);
        }
    }

    /** The premium plans that the config offers; a tap on one copies its code for the user. */
    void showPremiumDialog(lib.app.base.model.Profile session, Context context) {
        PlanInfo plans = session == null ? null : session.getVpnConfig();
        // The activity is checked here because tapping an item copies through getActivity.
        if (plans == null || plans.getItems() == null || getActivity() == null) {
            return;
        }
        // Codes keep the items' order, and which indexes into them. Example: with items X and Y,
        // tapping the second copies Y.
        String[] codes = new String[plans.getItems().size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = plans.getItems().get(i).getCode();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.premium)
                .setItems(codes, (dialog, which) -> ClipboardUtils.copyToClipboard(getActivity(), codes[which]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pings again on every resume.
        pingServers();
    }

    /** Pings the servers of the engine's list, on a worker thread; the pings show on the screen. */
    public void pingServers() {
        // The state is read on the main thread before the hand-off, so the worker uses that
        // snapshot even if stateChanged runs meanwhile.
        BaseService.State current = state;
        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            List<VpnServer> servers = new ArrayList<>();
            Map<String, Long> durations = new HashMap<>();
            try {
                // An IOException stops the listing, but the servers gathered so far are still
                // pinged.
                for (Profile profile : ProfileManager.INSTANCE.i()) {
                    servers.add(new VpnServer(String.valueOf(profile.getId()), profile.getName(), profile.getHost()));
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            Pair<Profile, Profile> connected = Core.INSTANCE.getCurrentProfile();
            // Example: connected at 10:00:00.000 and pinged 90 s later, the connected profile's id
            // gets 90000.
            if (current == BaseService.State.Connected && connected != null) {
                durations.put(String.valueOf(connected.getFirst().getId()), System.currentTimeMillis() - connectedSince);
            }
            Function1<List<NodeInfo>, Unit> show = this::showPings;
            // startCoroutine runs ServerPinger.ping with RecordParser as its continuation.
            // RecordParser gets the records together with the servers, the durations and
            // showPings.
            ContinuationKt.startCoroutine(c -> ServerPinger.INSTANCE.ping(servers, c),
                    new RecordParser(this, servers, durations, show));
        });
    }

    private Unit showPings(List<NodeInfo> nodes) {
        // The result can arrive after the view is gone, so nothing is shown then.
        if (nodes != null && getView() != null) {
            StringBuilder text = new StringBuilder();
            for (NodeInfo node : nodes) {
                // Example: city Paris with ping 42 gives "Paris 42 ms", and with -1 gives "Paris
                // -".
                text.append(node.getCity()).append(' ').append(node.getPing() < 0 ? "-" : node.getPing() + " ms").append('\n');
            }
            // trim drops the newline after the last line.
            pingView.setText(text.toString().trim());
        }
        return Unit.INSTANCE;
    }

    /** Imports a clash configuration file as the active clash profile named {@code name}, on a worker thread. */
    public void importClashProfile(File source, String name) {
        // The application context is taken on the caller's thread, so getContext must be non-null
        // when this is called. The worker then keeps a context that outlives the fragment.
        Context context = getContext().getApplicationContext();
        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            // The lock is taken before the import starts and is let go only by await. A signal
            // sent from another thread under this lock therefore cannot come before the wait
            // begins.
            ReentrantLock lock = new ReentrantLock();
            Condition condition = lock.newCondition();
            lock.lock();
            try {
                new ImportBlock(this, context, source, name, lock, condition).invoke(new LocalProfileManager(context), null);
                condition.await();
                Log.i(TAG, "clash profile imported: " + name);
            } catch (InterruptedException e) {
                Log.w(TAG, e);
            } finally {
                lock.unlock();
            }
        });
    }

    private void showState() {
        // Settings are updated before the view check, so they follow the state even while no view
        // exists.
        Settings2.getInstance().setConnected(state == BaseService.State.Connected);
        if (getView() == null) {
            return;
        }
        boostView.setVisibility(boostMode ? View.VISIBLE : View.GONE);
        stateView.setText(String.valueOf(state == null ? BaseService.State.Idle : state));
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                state == BaseService.State.Connected ? R.color.colorPrimary : R.color.floatingActionBarDark)));
        // Connecting and Stopping put the chooser's button in its busy look. Every other state
        // sets it to connected or not.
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
        // connectedSince is reset only on entering Connected, so repeated Connected reports keep
        // the original time.
        if (state == BaseService.State.Connected && this.state != state) {
            connectedSince = System.currentTimeMillis();
        }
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
            // The service's state number indexes State.values(). A failed remote call counts as
            // Idle.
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
        // After the binder dies, the connection is dropped and opened again with this fragment as
        // callback.
        connection.disconnect(getContext());
        connection.connect(getContext(), this);
    }

    @Override
    public void trafficUpdated(long profileId, TrafficStats stats) {
    }

    @Override
    public void trafficPersisted(long profileId) {
    }
}
