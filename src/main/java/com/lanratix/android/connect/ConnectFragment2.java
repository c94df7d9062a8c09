package com.lanratix.android.connect;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.nt.NtED;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.VpnService;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.android.Dialogs;
import com.lanratix.android.MainActivityV2;
import com.lanratix.android.VpsListActivity;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.android.service.TaskService;
import com.lanratix.android.service.WatcherService;
import com.lanratix.android.widget.VpsGroupItem;
import com.lanratix.ss.lite.R;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.KeyValuePair;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.ProfileManager;
import com.github.shadowsocks.plugin.PluginConfiguration;
import com.github.shadowsocks.preference.DataStore;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.remote.ConfigClient;
import app.remote.LatencyTester;
import lib.app.base.model.Profile;
import app.settings.model.RouteInfo;
import lib.app.base.model.ServerCheck;
import lib.app.base.model.ServerInfo;
import app.speedtest.NetworkInfo;
import lib.ui.common.manager.AdManager;
import app.device.AppUtils;
import lib.base.ui.fragment.BaseFragment;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kotlin.Pair;

public class ConnectFragment2 extends BaseFragment implements ShadowsocksConnection.Callback {
    private static final String TAG = StringDecoder.decode("");
    private static final String KEY_SELECTED_GROUP = StringDecoder.decode("");
    private static final String KEY_CONNECTED_GROUP = StringDecoder.decode("");
    private static final String KEY_CONNECTED_CHILD = StringDecoder.decode("");
    private static final String KEY_SERVER_GROUPS_CACHE = StringDecoder.decode("");
    private static final String KEY_PROXY_ENABLED = StringDecoder.decode("");
    private volatile Profile profile;
    private List<ServerInfo> groupList;
    private AlertDialog dialog;
    private NotificationManager notificationManager;
    private FloatingActionButton fab;
    private RecyclerView groupRecycler;
    private RecyclerView connectedRecycler;
    private RecyclerView selectedRecycler;
    BaseService.State state;
    private TrafficStats trafficStats;
    private Analytics eventLogger;
    private LatencyTester speedTester;
    private List<com.github.shadowsocks.database.Profile> allServers;

    private long lastRefreshTime = -1;
    private ServerInfo findGroupByName(String groupName) {
        if (groupList == null) {
            return null;
        }

        for (ServerInfo sg : groupList) {
            if (sg.getName().equals(groupName)) {
                return sg;
            }
        }

        return null;
    }

    private ShadowsocksConnection pinger = new ShadowsocksConnection(getHandler(), true);
    private int selectedChildIndex = -1;
    private int selectedGroupIndex = -1;
    private int connectedChildIndex = -1;
    private int connectedGroupIndex = -1;
    private List<Map.Entry<String, List<RouteInfo>>> groups = new ArrayList<>();
    private Bundle expandedStates = new Bundle();
    private boolean proxyEnabled = false;
    private boolean returnedFromServerList = false;
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringDecoder.decode("").equals(intent.getAction())) {
                onFabClick();
            } else if (StringDecoder.decode("").equals(intent.getAction())) {
                toggleConnection(true);
            }
        }
    };

    private boolean isTrafficPending() {
        return trafficPending;
    }

    private Map<Long, String> savedPasswords = new LinkedHashMap<>();

    private String randomPassword(int maxLength) {
        String srcBase = StringDecoder.decode("");
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < maxLength; i++) {
            int number = random.nextInt(62);
            stringBuffer.append(srcBase.charAt(number));
        }
        return stringBuffer.toString();
    }

    private void swapPasswordForConnection() {
        boolean swap = profile != null ? profile.isHidePassword() : false;
        if (swap) {
            Pair<com.github.shadowsocks.database.Profile, com.github.shadowsocks.database.Profile> connectionSet = Core.INSTANCE.getCurrentProfile();
            if (connectionSet != null) {
                com.github.shadowsocks.database.Profile proxy = connectionSet.getFirst();
                if (proxy != null) {
                    savedPasswords.put(proxy.getId(), proxy.getPassword());
                    String tempPassword = randomPassword(10);
                    proxy.setPassword(tempPassword);
                    Log.i(TAG, StringDecoder.decode(""));

                    // reset password in cache
                    ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                        try {
                            KeyValuePair kv = PrivateDatabase.Companion.b().c(KEY_SERVER_GROUPS_CACHE);
                            if (kv != null) {
                                String json = kv.e();
                                if (json != null) {
                                    LinkedHashMap<String, List<RouteInfo>> profileList = new Gson().fromJson(json, new ProfileMapTypeToken(this).getType());
                                    if (profileList != null) {
                                        for (Map.Entry<String, List<RouteInfo>> entry : profileList.entrySet()) {
                                            List<RouteInfo> list = entry.getValue();
                                            for (RouteInfo s : list) {
                                                com.github.shadowsocks.database.Profile cached = s.getProxy();
                                                if (cached != null && cached.getId() == proxy.getId()) {
                                                    cached.setPassword(proxy.getPassword());
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
                                        KeyValuePair kv2 = new KeyValuePair(KEY_SERVER_GROUPS_CACHE);
                                        kv2.k(new Gson().toJson(profileList));
                                        dao.d(kv2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    try {
                        ProfileManager.INSTANCE.o(proxy);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void setTrafficPending(boolean trafficPending) {
        this.trafficPending = trafficPending;
    }

    private boolean trafficPending = false;

    private void onFabClick() {
        toggleConnection(false);
    }

    final void toggleConnection(boolean reconnect) {
        if (state != null && state.getCanStop() && !reconnect) {
            Core.INSTANCE.stopService();
            try {
                // update items
                allServers = ProfileManager.INSTANCE.i();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (getView() == null) {
                return;
            }
            Snackbar snackbar = Snackbar.make(getView(), StringDecoder.decode(""),
                    Snackbar.LENGTH_LONG);
            snackbar.setAnchorView(fab);
            snackbar.show();
            return;
        }

        if (selectedChildIndex >= 0 && selectedRecycler != null && selectedRecycler.getAdapter() != null) {
            ServerAdapter adapter = (ServerAdapter) selectedRecycler.getAdapter();
            List<com.github.shadowsocks.database.Profile> serverList = adapter.servers;
            List<RouteInfo> infoList = adapter.serverInfos;
            try {
                com.github.shadowsocks.database.Profile selectedItem = serverList.get(selectedChildIndex);
                RouteInfo selectedInfo = infoList.get(selectedChildIndex);
                connectToServer(selectedItem, selectedInfo);
                connectedChildIndex = selectedChildIndex;
                connectedRecycler = selectedRecycler;
                connectedGroupIndex = selectedGroupIndex;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (groups.size() > 0) {
            Map.Entry<String, List<RouteInfo>> entry = groups.get(0);
            List<RouteInfo> serverList = entry.getValue();
            selectedChildIndex = 0;
            selectedGroupIndex = 0;
            saveSelectedGroup(selectedGroupIndex);
            expandedStates.putBoolean(String.valueOf(selectedGroupIndex), true);
            groupRecycler.getAdapter().notifyDataSetChanged();
            try {
                connectToServer(serverList.get(selectedChildIndex).getProxy(), serverList.get(selectedChildIndex));
                connectedChildIndex = selectedChildIndex;
                connectedRecycler = selectedRecycler;
                connectedGroupIndex = selectedGroupIndex;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (getView() == null) {
                return;
            }
            Snackbar snackbar = Snackbar.make(getView(), StringDecoder.decode(""),
                    Snackbar.LENGTH_LONG);
            snackbar.setAnchorView(fab);
            snackbar.show();
        }
    }

    private void saveSelectedGroup(int groupIndex) {
        selectedGroupIndex = groupIndex;
        KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
        KeyValuePair kv = new KeyValuePair(KEY_SELECTED_GROUP);
        kv.i(selectedGroupIndex);
        dao.d(kv);
    }

    private com.github.shadowsocks.database.Profile findMatchingServer(List<com.github.shadowsocks.database.Profile> items,
            com.github.shadowsocks.database.Profile target) {
        for (com.github.shadowsocks.database.Profile server : items) {
            if (server.getId() == target.getId()) {
                return server;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() == null) {
            return;
        }

        // read selected group
        KeyValuePair kv = PrivateDatabase.Companion.b().c(KEY_SELECTED_GROUP);
        selectedGroupIndex = kv == null ? -1 : kv.b().intValue();

        // connected group saving for vps group stop
        kv = PrivateDatabase.Companion.b().c(KEY_CONNECTED_GROUP);
        connectedGroupIndex = kv == null ? -1 : kv.b().intValue();
        if (connectedGroupIndex >= 0) {
            selectedGroupIndex = connectedGroupIndex;
        }

        // connected child saving for vps
        kv = PrivateDatabase.Companion.b().c(KEY_CONNECTED_CHILD);
        connectedChildIndex = kv == null ? -1 : kv.b().intValue();

        //set selected group to expand
        if (selectedGroupIndex >= 0) {
            expandedStates.putBoolean(String.valueOf(selectedGroupIndex), true);
        }

        // get proxy enabled setting
        kv = PrivateDatabase.Companion.b().c(KEY_PROXY_ENABLED);
        proxyEnabled = kv == null ? false : kv.a().booleanValue();
        Activity activity = getActivity();
        if (activity instanceof MainActivityV2) {
            ((MainActivityV2)activity).updateConnectMenuItem(proxyEnabled);
        }

        pinger.setBandwidthTimeout(500L);
        pinger.connect(getContext(), this);
        eventLogger = Analytics.getInstance();
        speedTester = new LatencyTester();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(""));
        intentFilter.addAction(StringDecoder.decode(""));
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    public void stateChanged(BaseService.State state, String profileName, String msg) {
        Log.i(TAG, StringDecoder.decode("") + state + StringDecoder.decode("") + profileName
                + StringDecoder.decode("") + msg);
        this.state = state;

        boolean love_mode = this.profile != null ? this.profile.isLoveMode() : false;
        if (state == BaseService.State.Connected) {
            eventLogger.logEvent(StringDecoder.decode(""));
            proxyEnabled = true;

            setTrafficPending(true);

            swapPasswordForConnection();

            if (notificationManager != null) {
                notificationManager.cancel(2019);
            }

            Activity activity = getActivity();
            if (activity instanceof MainActivityV2) {
                ((MainActivityV2)activity).updateConnectMenuItem(true);
            }
            if (getView() != null && getContext() != null) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                Snackbar snackbar = Snackbar.make(getView(), StringDecoder.decode(""),
                        Snackbar.LENGTH_LONG);
                snackbar.setAnchorView(fab);
                snackbar.show();

                AlertDialog[] tmpDialogs = new AlertDialog[1];
                tmpDialogs[0] = Dialogs.createTestNetworkDialog(getActivity(), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        GroupViewHolder holder = (GroupViewHolder) groupRecycler.findViewHolderForAdapterPosition(selectedGroupIndex);
                        if (holder != null) {
                            Core.INSTANCE.stopService();
                            getHandler().post(new StopWaiter(this));
                        }
                    }

                }, (result) -> {
                    if (result == Boolean.TRUE) {
                        if (getActivity() instanceof MainActivityV2) {
                            tmpDialogs[0].dismiss();
                            ((MainActivityV2) getActivity()).showRewardAdDialog(getString(R.string.watch_reward_video));
                        }
                    }
                });
                tmpDialogs[0].show();
            }
        } else if (state == BaseService.State.Stopped) {
            proxyEnabled = false;
            if (getView() != null && getContext() != null) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.floatingActionBarDark)));
            }

            Context context = getContext();
            if (context != null) {
                if (!love_mode) {
                    context.startService(WatcherService.stopIntent(context));
                }
            }

            Activity activity = getActivity();
            if (activity instanceof MainActivityV2) {
                ((MainActivityV2)activity).updateConnectMenuItem(false);
            }

            if (isVisible()) {
                if (connectedChildIndex >= 0 && connectedGroupIndex >= 0 && connectedRecycler != null) {
                    // use connected status info
                    selectedChildIndex = connectedChildIndex;
                    selectedGroupIndex = connectedGroupIndex;
                    selectedRecycler = connectedRecycler;
                }
                connectedChildIndex = -1;
                connectedRecycler = null;
                connectedGroupIndex = -1;
            }
        }


        if (isVisible()) {
            if (connectedRecycler != null && connectedRecycler.getAdapter() != null) {
                connectedRecycler.getAdapter().notifyItemChanged(connectedChildIndex);
            }
            if (selectedRecycler != null && selectedRecycler.getAdapter() != null &&
                    selectedRecycler != connectedRecycler) {
                selectedRecycler.getAdapter().notifyItemChanged(selectedChildIndex);
            }
        }
    }

    @Override
    public void onServiceConnected(IShadowsocksService data) {
        int _state = -1;
        try {
            _state = data.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (_state < 0) {
            Log.i(TAG, StringDecoder.decode(""));
            this.state = BaseService.State.Idle;
        } else {
            this.state = BaseService.State.values()[_state];
            Log.i(TAG, StringDecoder.decode("") + this.state);
        }

        if (groupRecycler != null && groupRecycler.getAdapter() != null) {
            groupRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect, container, false);
    }

    private void connectToServer(com.github.shadowsocks.database.Profile serverEntity, RouteInfo routeEntity) {
        if (!TextUtils.isEmpty(serverEntity.getPlugin())) {
            PluginConfiguration pluginConfiguration = new PluginConfiguration(serverEntity.getPlugin());
            DataStore.INSTANCE.setPlugin(pluginConfiguration.getOptions().toString());
        } else {
            DataStore.INSTANCE.setPlugin("");
        }
        DataStore.INSTANCE.setDirty(true);

        // select connection by route with preference
        if (routeEntity != null && routeEntity.hasRoutes()) {
                boolean isWifi = NetworkInfo.isWifiConnected(getContext());
                String routeCategory = routeEntity.getRouteMode();
                try {
                    List<com.github.shadowsocks.database.Profile> items = new ArrayList<>();
                    List<com.github.shadowsocks.database.Profile> proxyEntities = ProfileManager.INSTANCE.i();
                    if (isWifi) {
                        if (routeEntity.getWifiProxyIds() != null && routeEntity.getWifiProxyIds().size() > 0) {
                            Iterator<Integer> iterator = routeEntity.getWifiProxyIds().iterator();
                            while (iterator.hasNext()) {
                                Integer proxyId = iterator.next();
                                String fsHost = "";
                                // find fs host from proxyId
                                for (int i = 0; i < proxyEntities.size(); ++i) {
                                    if (proxyEntities.get(i).getId() == proxyId) {
                                        fsHost = proxyEntities.get(i).getHost();
                                        break;
                                    }
                                }
                                ServerInfo groupInfo = findGroupByName(fsHost);
                                com.github.shadowsocks.database.Profile candidate;
                                if (groupInfo != null && groupInfo.isEnabled()) {
                                    candidate = ProfileManager.INSTANCE.k(proxyId);
                                    if (candidate == null) {
                                        continue;
                                    }
                                } else if (groupInfo == null) {
                                    candidate = ProfileManager.INSTANCE.k(proxyId);
                                    if (candidate == null) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                                items.add(candidate);
                            }
                        }
                    } else if (!isWifi) {
                        if (routeEntity.getMobileProxyIds() != null && routeEntity.getMobileProxyIds().size() > 0) {
                            Iterator<Integer> iterator = routeEntity.getMobileProxyIds().iterator();
                            while (iterator.hasNext()) {
                                Integer proxyId = iterator.next();
                                String fsHost = "";
                                // find fs host from proxyId
                                for (int i = 0; i < proxyEntities.size(); ++i) {
                                    if (proxyEntities.get(i).getId() == proxyId) {
                                        fsHost = proxyEntities.get(i).getHost();
                                        break;
                                    }
                                }
                                ServerInfo groupInfo = findGroupByName(fsHost);
                                com.github.shadowsocks.database.Profile candidate;
                                if (groupInfo != null && groupInfo.isEnabled()) {
                                    candidate = ProfileManager.INSTANCE.k(proxyId);
                                    if (candidate == null) {
                                        continue;
                                    }
                                } else if (groupInfo == null) {
                                    candidate = ProfileManager.INSTANCE.k(proxyId);
                                    if (candidate == null) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                                items.add(candidate);
                            }
                        }

                    }

                    for (int i = 0; i < items.size(); ++i) {
                        for (int j = i + 1; j < items.size(); ++j) {
                            com.github.shadowsocks.database.Profile item1 = items.get(i);
                            ServerInfo model1 = findGroupByName(item1.getHost());
                            com.github.shadowsocks.database.Profile item2 = items.get(j);
                            ServerInfo model2 = findGroupByName(item2.getHost());
                            if (model1 != null && model2 != null && model1.getOrder() > model2.getOrder()) {
                                items.set(i, item2);
                                items.set(j, item1);
                            }
                        }
                    }

                    int random = (int) (Math.random() * 1000000) % routeEntity.getCandidateCount();
                    if (!TextUtils.isEmpty(routeCategory) && routeCategory.toLowerCase().equals(StringDecoder.decode(""))) {
                        random = (int) (Math.random() * 1000000) % items.size();
                    }

                    random = random >= items.size() ? 0 : random;
                    serverEntity = items.get(random);
                    if (!TextUtils.isEmpty(serverEntity.getPlugin())) {
                        PluginConfiguration pluginConfiguration = new PluginConfiguration(serverEntity.getPlugin());
                        DataStore.INSTANCE.setPlugin(pluginConfiguration.getOptions().toString());
                    } else {
                        DataStore.INSTANCE.setPlugin("");
                    }
                } catch (Exception eProxy) {
                    eProxy.printStackTrace();
                }
         }

        // set passwords from last connection
        String lastPassword = savedPasswords.get(serverEntity.getId());
        if (!TextUtils.isEmpty(lastPassword)) {
            serverEntity.setPassword(lastPassword);
            try {
                ProfileManager.INSTANCE.o(serverEntity);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        com.github.shadowsocks.database.Profile entity = serverEntity;
        Profile _profile = profile;
        if (_profile != null && _profile.isOnlineNode()) {
            // make sure have the ip list
            if (_profile.getIps() == null || _profile.getIps().length <= 0) {
                _profile.setIps(new String[]{_profile.getIp()});
            }

            MainActivityV2 activity = (MainActivityV2) getActivity();
            if (activity != null) {
                activity.setRefreshing(false);
                activity.setRefreshing(true);
            }
            ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                StringBuilder restrictions2 = new StringBuilder();
                com.github.shadowsocks.database.Profile entity2 = fetchServer(_profile, context, String.valueOf(entity.getId()), restrictions2);
                getHandler().post(()->{
                    if (activity != null) {
                        activity.setRefreshing(false);
                    }
                });
                if (entity2 != null) {
                    String restriction = restrictions2.toString();
                    if (!TextUtils.isEmpty(restriction) && !StringDecoder.decode("").equals(restriction)) {
                        getHandler().post(()->{
                            Dialog dialog;
                            if (restriction.startsWith(StringDecoder.decode(""))) {
                                dialog = Dialogs.createRobotTestDialog(activity, (dialogInterface, i) -> {
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        ExecutorManager.getInstance().getExecutor().background().execute(()->{
                                            ServerCheck info = ConfigClient.getInstance().checkRestriction(_profile.getIps(), restriction);
                                            FragmentActivity activity2 = getActivity();
                                            if (info != null && activity2 != null) {
                                                String key = NtED.getReCaptchaKey(activity2);
                                                SafetyNet.getClient(activity2).verifyWithRecaptcha(key).addOnSuccessListener(ExecutorManager.getInstance().getExecutor().background(), (attestationResponse) ->
                                                {
                                                    String jwsResult = attestationResponse.getTokenResult();
                                                    if (!jwsResult.isEmpty()) {
                                                        if (ConfigClient.getInstance().verifyRecaptcha(_profile.getIps(), restriction, jwsResult)) {
                                                            getHandler().post(()->Toast.makeText(context, R.string.verify_success, Toast.LENGTH_LONG).show());
                                                        } else {
                                                            getHandler().post(()->Toast.makeText(context, R.string.verify_fail, Toast.LENGTH_LONG).show());
                                                        }
                                                    }

                                                })
                                                        .addOnFailureListener(ExecutorManager.getInstance().getExecutor().background(), (e) -> {
                                                            if (e instanceof ApiException) {
                                                                ApiException apiException = (ApiException) e;
                                                                int errorCode = apiException.getStatusCode();
                                                            }
                                                            getHandler().post(()->Toast.makeText(context, R.string.verify_fail_with_google, Toast.LENGTH_LONG).show());

                                                        });
                                            }
                                        });
                                    }
                                });
                            } else {
                                Activity activity2 = getActivity();
                                if (activity2 == null || activity2.isFinishing()) {
                                    return;
                                }
                                dialog = Dialogs.createCaptchaDialog(activity2, restriction, _profile.getIps(),
                                        (dialogInterface, i) -> {
                                            if (i == DialogInterface.BUTTON_POSITIVE && dialogInterface instanceof AlertDialog) {
                                                EditText editText = ((AlertDialog) dialogInterface).findViewById(R.id.et_captcha);
                                                if (editText != null) {
                                                    String captcha = editText.getText().toString();
                                                    ExecutorManager.getInstance().getExecutor().background().execute(()->{
                                                        if (ConfigClient.getInstance().verifyCaptcha(_profile.getIps(), restriction, captcha)) {
                                                            getHandler().post(()->Toast.makeText(context, R.string.verify_success, Toast.LENGTH_LONG).show());
                                                        } else {
                                                            getHandler().post(()->Toast.makeText(context, R.string.verify_fail, Toast.LENGTH_LONG).show());
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        , null);
                            }

                            dialog.show();
                        });
                    } else {
                        try {
                            com.github.shadowsocks.database.Profile item = findMatchingServer(allServers, entity2);
                            if (item != null) {
                                long rx = item.getRx();
                                long tx = item.getTx();
                                entity2.setRx(rx);
                                entity2.setTx(tx);
                                entity2.setIndividual(item.getIndividual());
                                entity2.setBypass(item.getBypass());
                                entity2.setProxyApps(item.getProxyApps());
                                entity2.setRoute(item.getRoute());
                                ProfileManager.INSTANCE.o(entity2);
                            } else {
                                try {
                                    PrivateDatabase.Companion.c().c(entity2);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    try {
                                        // update instead
                                        ProfileManager.INSTANCE.o(entity2);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(entity2.getPlugin())) {
                                PluginConfiguration pluginConfiguration = new PluginConfiguration(
                                        entity2.getPlugin());
                                DataStore.INSTANCE.setPlugin(pluginConfiguration.getOptions().toString());
                            } else {
                                DataStore.INSTANCE.setPlugin("");
                            }

                            Intent configCheckIntent = VpnService.prepare(getContext());
                            Core.INSTANCE.switchProfile(entity2.getId());
                            if (configCheckIntent != null) {
                                startActivityForResult(configCheckIntent, 110);
                            } else {
                                onActivityResult(110, Activity.RESULT_OK, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getHandler().post(
                                    () -> Toast.makeText(context, StringDecoder.decode(""),
                                            Toast.LENGTH_SHORT).show());
                        }
                    }
                } else {
                    Intent configCheckIntent = VpnService.prepare(getContext());
                    Core.INSTANCE.switchProfile(entity.getId());
                    if (configCheckIntent != null) {
                        startActivityForResult(configCheckIntent, 110);
                    } else {
                        onActivityResult(110, Activity.RESULT_OK, null);
                    }
                }
            });
        } else {
            Intent intent = VpnService.prepare(getContext());
            Core.INSTANCE.switchProfile(serverEntity.getId());
            if (intent != null) {
                startActivityForResult(intent, 110);
            } else {
                onActivityResult(110, Activity.RESULT_OK, null);
            }
        }
    }

    private com.github.shadowsocks.database.Profile fetchServer(Profile _profile, Context context, String id, StringBuilder restrictions) {
        com.github.shadowsocks.database.Profile item = null;
        if (_profile.useWifiNode()) {
            restrictions.delete(0, restrictions.length());
            item = ConfigClient.getInstance().fetchNode(context, _profile.getIps(), id, restrictions);
        }

        if (item == null && _profile.useFileNode()) {
            restrictions.delete(0, restrictions.length());
            item = ConfigClient.getInstance().fetchNode(context, _profile.getIps(), id, restrictions);
        }

        if (item == null && _profile.useNodeInfo()) {
            restrictions.delete(0, restrictions.length());
            item = ConfigClient.getInstance().fetchNode(context, _profile.getIps(), id, restrictions);
        }
        if (item == null) {
            restrictions.delete(0, restrictions.length());
            item = ConfigClient.getInstance().fetchNode(context, _profile.getIps(), id, restrictions);
        }
        return item;
    }

    @Override
    public void onDestroy() {
        KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
        KeyValuePair kv = new KeyValuePair(KEY_PROXY_ENABLED);
        kv.m(proxyEnabled);
        dao.d(kv);

        Context context = getContext();
        if (context != null) {
            try {
                pinger.setBandwidthTimeout(0L);
                pinger.disconnect(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void trafficUpdated(long profileId, TrafficStats data) {
        Log.i(TAG, StringDecoder.decode(""));
        trafficStats = data;

        // use timer limit to do refresh
        if (System.currentTimeMillis() - lastRefreshTime >= 1500) {
            lastRefreshTime = System.currentTimeMillis();
            if (connectedRecycler != null && connectedRecycler.getAdapter() != null) {
                connectedRecycler.getAdapter().notifyItemChanged(connectedChildIndex);
            }
            if (selectedRecycler != null && selectedRecycler.getAdapter() != null &&
                    selectedRecycler != connectedRecycler) {
                selectedRecycler.getAdapter().notifyItemChanged(selectedChildIndex);
            }
        }

        if ((state != null && state == BaseService.State.Connected) && data.getTxRate() > 0 && isTrafficPending()) {
            Settings2.getInstance().deleteConfigFiles(getContext());
            setTrafficPending(false);
        }
    }

    @Override
    public void trafficPersisted(long profileId) {
        Log.i(TAG, StringDecoder.decode(""));
    }

    @Override
    public void onPause() {
        saveSelectedGroup(selectedGroupIndex);
        KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
        KeyValuePair kv = new KeyValuePair(KEY_CONNECTED_GROUP);
        kv.i(connectedGroupIndex);
        dao.d(kv);
        kv = new KeyValuePair(KEY_CONNECTED_CHILD);
        kv.i(connectedChildIndex);
        dao.d(kv);

        Context context = getContext();
        boolean love_mode = this.profile != null ? this.profile.isLoveMode() : false;
        if (context != null && !love_mode && this.state == BaseService.State.Connected) {
            context.startService(WatcherService.startIntent(getContext()));
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivityV2 activity = (MainActivityV2) getActivity();
        if (activity != null && !activity.isRefreshing() && isVisible() && !returnedFromServerList) {
            setUserVisibleHint(true);
        }

        if (returnedFromServerList) {
            returnedFromServerList = false;
        }

        Context context = getContext();
        if (context != null) {
            notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode(""));
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                allServers = ProfileManager.INSTANCE.i();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (getActivity() instanceof MainActivityV2) {
                MainActivityV2 activity = (MainActivityV2) getActivity();
                if (activity != null && activity.isRefreshing()) {
                    return;
                }
                if (activity != null) {
                    activity.setRefreshing(true);
                }
            }
            ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                boolean fromCache = false;
                Map<String, List<RouteInfo>> profileList = null;
                // read cache
                KeyValuePair kv = PrivateDatabase.Companion.b().c(StringDecoder.decode(""));
                if (kv != null && !TextUtils.isEmpty(kv.e())) {
                    Profile cachedProfile = new Gson().fromJson(kv.e(), Profile.class);
                    if (cachedProfile != null && cachedProfile.getIps() != null) {
                        profile = cachedProfile;
                    }
                    if (profile != null && (profile.getIps() == null || profile.getIps().length <= 0)) {
                        // make sure have the ip list
                        profile.setIps(new String[]{profile.getIp()});
                    }
                }

                if (profile == null) {
                    // request it
                    Log.i(TAG, StringDecoder.decode(""));
                    profile = ConfigClient.getInstance().fetchConfig(Settings2.getInstance().getDefaultDnsServers(), true, true);
                    if (profile != null && profile.getIps() != null) {
                        // ok
                    } else {
                        profile = null;
                    }
                    if (profile != null && profile.getIps() != null) {
                        // save first
                        KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
                        KeyValuePair kv1 = new KeyValuePair(StringDecoder.decode(""));
                        kv1.k(new Gson().toJson(profile));
                        dao.d(kv1);

                        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                            if (profile != null) {
                                // get profile in async
                                Profile result = ConfigClient.getInstance().fetchConfig(profile.getIps(), false, true);
                                if (result != null && result.getIps() != null) {
                                    // ok
                                } else {
                                    result = null;
                                }
                                if (result != null) {
                                    profile = result;

                                    // save
                                    KeyValuePair.Dao dao2 = PrivateDatabase.Companion.b();
                                    KeyValuePair kv2 = new KeyValuePair(StringDecoder.decode(""));
                                    kv2.k(new Gson().toJson(profile));
                                    dao2.d(kv2);

                                    // show update dialog
                                    showUpdateDialog();
                                }

                                if (profile != null && profile.isAdsEnabled()) {
                                    AdManager.getInstance().initialize();
                                }
                            }
                        });
                    }
                } else {
                    Log.i(TAG, StringDecoder.decode(""));
                    ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                        // get profile in async
                        Profile result = ConfigClient.getInstance().fetchConfig(Settings2.getInstance().getDefaultDnsServers(), true, true);
                        if (result != null && result.getIps() != null) {
                            profile = result;
                        }
                        if (profile != null && profile.getIps() != null) {
                            // save first
                            KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
                            KeyValuePair kv1 = new KeyValuePair(StringDecoder.decode(""));
                            kv1.k(new Gson().toJson(profile));
                            dao.d(kv1);

                            // get loaded versions
                            Profile loaded = ConfigClient.getInstance().fetchConfig(profile.getIps(), false, true);
                            if (loaded != null && loaded.getIps() != null) {
                                // ok
                            } else {
                                loaded = null;
                            }
                            if (loaded != null) {
                                profile = loaded;

                                // save
                                KeyValuePair.Dao dao2 = PrivateDatabase.Companion.b();
                                KeyValuePair kv2 = new KeyValuePair(StringDecoder.decode(""));
                                kv2.k(new Gson().toJson(profile));
                                dao2.d(kv2);

                                // show update dialog
                                showUpdateDialog();
                            }
                        }

                        if (profile != null && profile.isAdsEnabled()) {
                            AdManager.getInstance().initialize();
                        }
                    });
                }

                Profile loadedProfile = profile;
                if (loadedProfile != null) {
                    try {
                        Context context = getContext();
                        if (context != null) {
                            context.startService(TaskService.createIntent(context, loadedProfile.getIps()));
                        }
                        groupList = ConfigClient.getInstance().fetchServerGroups(loadedProfile.getIps());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // load remote data
                if (loadedProfile != null) {
                    try {
                        if (!loadedProfile.isRemoteList() || loadedProfile.isLocalOnly()) {
                            // ignore loading site's data
                        } else {
                            profileList = ConfigClient.getInstance().fetchServerMap(loadedProfile.getIps());
                            if (profileList == null) {
                                Thread.sleep(50);
                                profileList = ConfigClient.getInstance().fetchServerMap(loadedProfile.getIps());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e1) {
                            // ignore
                        }
                        profileList = ConfigClient.getInstance().fetchServerMap(loadedProfile.getIps());
                    }
                }

                Map<String, List<RouteInfo>> newProfileList = profileList;
                if (newProfileList == null && loadedProfile != null) {
                    // after read profile, read the config
                    if (loadedProfile.isRemoteList() && !loadedProfile.isLocalOnly()) {
                        newProfileList = ConfigClient.getInstance().fetchServerMap(loadedProfile.getIps());
                    }
                    if (newProfileList == null && loadedProfile.isOnlineConfig()) {
                        // request online config
                        Log.i(TAG, StringDecoder.decode(""));
                        newProfileList = ConfigClient.getInstance().fetchServerMap(Settings2.getInstance().getDefaultDnsServers());
                    }
                }

                // load old if we can't fetch it
                if (newProfileList == null) {
                    // Load profiles saved in cache
                    KeyValuePair kv2 = PrivateDatabase.Companion.b().c(KEY_SERVER_GROUPS_CACHE);
                    if (kv2 != null) {
                        String json = null;
                        Log.i(TAG, StringDecoder.decode(""));
                        json = kv2.e();
                        newProfileList = (Map) new Gson().fromJson(json, new ProfileMapTypeToken2(this).getType());
                        fromCache = true;
                    }
                }

                if (newProfileList != null) {
                    // save the cache first - before the result is filtered
                    KeyValuePair.Dao dao = PrivateDatabase.Companion.b();
                    KeyValuePair kv3 = new KeyValuePair(KEY_SERVER_GROUPS_CACHE);
                    kv3.k(new Gson().toJson(newProfileList));
                    dao.d(kv3);
                }

                Map<String, List<RouteInfo>> finalProfileList = newProfileList;
                boolean finalFromCache = fromCache;
                if (isAdded()) {
                    getHandler().post(() -> {
                        try {
                            if (finalProfileList == null) {
                                if (getView() != null) {
                                    Snackbar sb = Snackbar.make(getView(), StringDecoder.decode(""), Snackbar.LENGTH_LONG);
                                    sb.setAnchorView(fab);
                                    sb.show();
                                }
                            } else {
                                groups.clear();
                                Set<Map.Entry<String, List<RouteInfo>>> entries = finalProfileList.entrySet();
                                groups.addAll(entries);
                                if (entries.size() > 0) {
                                    for (Map.Entry<String, List<RouteInfo>> entry : entries) {
                                        List<com.github.shadowsocks.database.Profile> proxyEntities = ProfileManager.INSTANCE.i();
                                        List<RouteInfo> deleteList = new ArrayList<>();
                                        for (RouteInfo model : entry.getValue()) {
                                            com.github.shadowsocks.database.Profile proxyEntity = model.getProxy();
                                            if (!TextUtils.isEmpty(proxyEntity.getHost())) {
                                                // check group status
                                                ServerInfo groupInfo = findGroupByName(proxyEntity.getHost());
                                                if (groupInfo != null && !groupInfo.isEnabled()) {
                                                    // pending for delete
                                                    deleteList.add(model);
                                                    continue;
                                                }
                                            }
                                            com.github.shadowsocks.database.Profile item = findMatchingServer(proxyEntities, proxyEntity);
                                            if (item == null) {
                                                try {
                                                    PrivateDatabase.Companion.c().c(model.getProxy());
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                    try {
                                                        // update instead
                                                        ProfileManager.INSTANCE.o(proxyEntity);
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                long rx = item.getRx();
                                                long tx = item.getTx();
                                                proxyEntity.setRx(rx);
                                                proxyEntity.setTx(tx);
                                                proxyEntity.setIndividual(item.getIndividual());
                                                proxyEntity.setBypass(item.getBypass());
                                                proxyEntity.setProxyApps(item.getProxyApps());
                                                proxyEntity.setRoute(item.getRoute());
                                                ProfileManager.INSTANCE.o(proxyEntity);
                                            }
                                        }
                                        for (RouteInfo item : deleteList) {
                                            // remove group item
                                            entry.getValue().remove(item);
                                        }
                                        // shuffle
                                        if (loadedProfile != null && loadedProfile.isShuffle()) {
                                            Collections.shuffle(entry.getValue());
                                        }
                                    }
                                    if (!finalFromCache) {
                                        savedPasswords.clear();
                                    }
                                }
                            }
                            allServers = ProfileManager.INSTANCE.i();
                            FloatingActionButton view;
                            if (state != null && state.getCanStop()) {
                                if (getContext() != null) {
                                    view = fab;
                                    view.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                                }
                            } else {
                                if (getContext() != null) {
                                    view = fab;
                                    view.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.floatingActionBarDark)));
                                }
                            }
                            groupRecycler.getAdapter().notifyDataSetChanged();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (getActivity() instanceof MainActivityV2) {
                            ((MainActivityV2) getActivity()).setRefreshing(false);
                        }

                    });
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        int navigationHeight = AppUtils.getNavigationBarHeight(getActivity());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom()+navigationHeight);

        fab = view.findViewById(R.id.float_button);
        fab.setImageTintList(null);
        fab.setOnClickListener((v -> onFabClick()));

        groupRecycler = view.findViewById(R.id.recycler_view);
        groupRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        groupRecycler.setAdapter(new RecyclerView.Adapter<GroupViewHolder>() {
            @Override
            public void onBindViewHolder(GroupViewHolder holder, int position) {
                VpsGroupItem groupItem = (VpsGroupItem) holder.itemView;
                groupItem.getTvName().setText(groups.get(position).getKey());
                groupItem.getIvArrow().setActivated(false);
                holder.itemView.setOnClickListener(null);
                boolean expanded = expandedStates.getBoolean(String.valueOf(position), false);
                if (selectedGroupIndex == position) {
                    selectedRecycler = groupItem.getRecyclerView();
                }

                if (connectedGroupIndex == position) {
                    connectedRecycler = groupItem.getRecyclerView();
                }

                groupItem.getIvArrow().setActivated(expanded);
                if (groupItem.getRecyclerView().getAdapter() == null) {
                    if (expanded) {
                        List<com.github.shadowsocks.database.Profile> items = new ArrayList<>();
                        List<RouteInfo> infoItems = groups.get(position).getValue();
                        for (RouteInfo info : infoItems) {
                            items.add(info.getProxy());
                        }
                        groupItem.getRecyclerView().setTag(position);
                        groupItem.getRecyclerView().setAdapter(new ServerAdapter(groupItem.getRecyclerView(),
                                items, infoItems));
                    }
                } else if (groupItem.getRecyclerView().getAdapter() != null) {
                    groupItem.getRecyclerView().getAdapter().notifyDataSetChanged();
                }

                holder.itemView.setOnClickListener((v)->{
                    // expand or collapse
                    int lastGroupIndex = selectedGroupIndex;
                    RecyclerView lastSelectedRecycleView = selectedRecycler;
                    selectedGroupIndex = position;
                    selectedRecycler = groupItem.getRecyclerView();
                    saveSelectedGroup(selectedGroupIndex);
                    if (lastGroupIndex != selectedGroupIndex) {
                        if (state == null || !state.getCanStop()) {
                            if (lastSelectedRecycleView != null && lastSelectedRecycleView.getAdapter() != null) {
                                lastSelectedRecycleView.getAdapter().notifyItemChanged(selectedChildIndex);
                            }
                        }
                        selectedChildIndex = -1;
                    } else {
                        // cancel selected status
                        if (state == null || !state.getCanStop()) {
                            saveSelectedGroup(-1);
                        }
                    }

                    if (groupItem.getRecyclerView().getAdapter() != null) {
                        groupItem.getRecyclerView().setTag(null);
                        groupItem.getRecyclerView().setAdapter(null);
                        groupItem.getIvArrow().setActivated(false);
                        expandedStates.putBoolean(String.valueOf(position), false);
                    } else {
                        groupItem.getIvArrow().setActivated(true);
                        List<com.github.shadowsocks.database.Profile> items = new ArrayList<>();
                        List<RouteInfo> infoItems = groups.get(position).getValue();
                        for (RouteInfo info : groups.get(position).getValue()) {
                            items.add(info.getProxy());
                        }
                        groupItem.getRecyclerView().setTag(position);
                        groupItem.getRecyclerView().setAdapter(new ServerAdapter(groupItem.getRecyclerView(),
                                items, infoItems));
                        expandedStates.putBoolean(String.valueOf(position), true);
                    }

                    Map.Entry<String, List<RouteInfo>> groupEntry = groups.get(position);
                    if (groupEntry != null && groupEntry.getValue() != null) {
                        if (groupEntry.getValue().size() >= 1) {
                            // check group status
                            boolean expanded2 = expandedStates.getBoolean(String.valueOf(position), false);
                            RouteInfo model = groupEntry.getValue().get(0);
                            if (model.isRatingPrompt() && expanded2) {
                                //for show dialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(R.string.hello);
                                builder.setMessage(R.string.give_us_five_star);
                                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    eventLogger.logEvent(StringDecoder.decode(""));
                                    try {
                                        AppUtils.openInStore(getContext(), StringDecoder.decode(""), StringDecoder.decode(""));
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                                });
                                builder.create().show();
                            }

                            if (model.isServerList() && expanded2) {
                                Intent intent = VpsListActivity.createIntent(getContext(), groupEntry.getValue());
                                startActivityForResult(intent, 111);
                                returnedFromServerList = true;
                            }
                        }
                    }
                });
            }

            @Override
            public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout groupList = new VpsGroupItem(parent.getContext());
                groupList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new GroupViewHolder(groupList);
            }

            @Override
            public int getItemCount() {
                return groups == null ? 0 : groups.size();
            }

            @Override
            public int getItemViewType(int position) {
                return position;
            }
        });
    }

    private void showUpdateDialog() {
        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            final Profile _profile = profile;
            if (_profile != null && _profile.hasUpdate() && _profile.getVersionCode() > 161) {
                getHandler().post(() -> {
                    Context context = getContext();
                    if (context != null && dialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.need_update);
                        builder.setMessage(_profile.getUpdateMessage());
                        builder.setPositiveButton(R.string.update, (dialog, which) -> {
                            try {
                                dialog.dismiss();
                                AppUtils.openInStore(context, StringDecoder.decode(""), StringDecoder.decode(""));
                            } catch (Exception e) {
                                Toast.makeText(getContext(), StringDecoder.decode(""), Toast.LENGTH_LONG).show();

                                try {
                                    AppUtils.openUrl(context, _profile.getDownloadUrl());
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.setOnDismissListener((dialogInterface) -> {
                            dialog = null;
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        });
    }

    @Override
    public void onServiceDisconnected() {
        Log.i(TAG, StringDecoder.decode(""));
        this.state = BaseService.State.Idle;
        if (groupRecycler != null && groupRecycler.getAdapter() != null) {
            groupRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBinderDied() {
        Context context = getContext();
        if (context != null) {
            pinger.disconnect(context);
            pinger.connect(context, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                if (state == null || !state.getCanStop()) {
                    Core.INSTANCE.startService();
                } else {
                    Core.INSTANCE.reloadService();
                }
            }
        } else if (requestCode == 111) {
            if (data != null) {
                android.os.Parcelable result = data.getParcelableExtra(StringDecoder.decode(""));
                if (result instanceof RouteInfo) {
                    groupRecycler.postDelayed(()->Toast.makeText(getContext(), R.string.connecting, Toast.LENGTH_LONG).show(), 500);

                    final Profile _profile = profile;
                    if (_profile != null && _profile.isOnlineNode()) {
                        RouteInfo info = (RouteInfo) result;
                        com.github.shadowsocks.database.Profile entity = info.getProxy();

                        MainActivityV2 activity = (MainActivityV2) getActivity();
                        if (activity != null) {
                            activity.setRefreshing(false);
                            activity.setRefreshing(true);
                        }
                        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                            Context context = getContext();
                            if (context == null) {
                                return;
                            }
                            StringBuilder restrictions2 = new StringBuilder();
                            com.github.shadowsocks.database.Profile entity2 = fetchServer(_profile, context, String.valueOf(entity.getId()), restrictions2);
                            getHandler().post(()->{
                                if (activity != null) {
                                    activity.setRefreshing(false);
                                }
                            });
                            if (entity2 != null) {
                                String restriction = restrictions2.toString();
                                if (!TextUtils.isEmpty(restriction) && !StringDecoder.decode("").equals(restriction)) {
                                    getHandler().post(()->{
                                        Dialog dialog;
                                        Activity activity2 = getActivity();
                                        if (activity2 == null || activity2.isFinishing()) {
                                            return;
                                        }
                                        if (restriction.startsWith(StringDecoder.decode(""))) {
                                            dialog = Dialogs.createRobotTestDialog(activity, (dialogInterface, i) -> {
                                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                                    ExecutorManager.getInstance().getExecutor().background().execute(()->{
                                                        ServerCheck info2 = ConfigClient.getInstance().checkRestriction(_profile.getIps(), restriction);
                                                        FragmentActivity activity3 = getActivity();
                                                        if (info2 != null && activity3 != null) {
                                                            String key = NtED.getReCaptchaKey(activity3);
                                                            SafetyNet.getClient(activity3).verifyWithRecaptcha(key).addOnSuccessListener(ExecutorManager.getInstance().getExecutor().background(), (attestationResponse) ->
                                                            {
                                                                String jwsResult = attestationResponse.getTokenResult();
                                                                if (!jwsResult.isEmpty()) {
                                                                    if (ConfigClient.getInstance().verifyRecaptcha(_profile.getIps(), restriction, jwsResult)) {
                                                                        getHandler().post(()->Toast.makeText(context, R.string.verify_success, Toast.LENGTH_LONG).show());
                                                                    } else {
                                                                        getHandler().post(()->Toast.makeText(context, R.string.verify_fail, Toast.LENGTH_LONG).show());
                                                                    }
                                                                }

                                                            })
                                                                    .addOnFailureListener(ExecutorManager.getInstance().getExecutor().background(), (e2) -> {
                                                                        if (e2 instanceof ApiException) {
                                                                            ApiException apiException = (ApiException) e2;
                                                                            int errorCode = apiException.getStatusCode();
                                                                        }
                                                                        getHandler().post(()->Toast.makeText(context, R.string.verify_fail_with_google, Toast.LENGTH_LONG).show());

                                                                    });
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            dialog = Dialogs.createCaptchaDialog(activity2, restriction, _profile.getIps(),
                                                    (dialogInterface, i) -> {
                                                        if (i == DialogInterface.BUTTON_POSITIVE && dialogInterface instanceof AlertDialog) {
                                                            EditText editText = ((AlertDialog) dialogInterface).findViewById(R.id.et_captcha);
                                                            if (editText != null) {
                                                                String captcha = editText.getText().toString();
                                                                ExecutorManager.getInstance().getExecutor().background().execute(()->{
                                                                    if (ConfigClient.getInstance().verifyCaptcha(_profile.getIps(), restriction, captcha)) {
                                                                        getHandler().post(()->Toast.makeText(context, R.string.verify_success, Toast.LENGTH_LONG).show());
                                                                    } else {
                                                                        getHandler().post(()->Toast.makeText(context, R.string.verify_fail, Toast.LENGTH_LONG).show());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                    , null);
                                        }

                                        dialog.show();
                                    });
                                } else {
                                    try {
                                        com.github.shadowsocks.database.Profile item = findMatchingServer(allServers, entity2);
                                        if (item != null) {
                                            long rx = item.getRx();
                                            long tx = item.getTx();
                                            entity2.setRx(rx);
                                            entity2.setTx(tx);
                                            entity2.setIndividual(item.getIndividual());
                                            entity2.setBypass(item.getBypass());
                                            entity2.setProxyApps(item.getProxyApps());
                                            entity2.setRoute(item.getRoute());
                                            ProfileManager.INSTANCE.o(entity2);
                                        } else {
                                            try {
                                                PrivateDatabase.Companion.c().c(entity2);
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                try {
                                                    // update instead
                                                    ProfileManager.INSTANCE.o(entity2);
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                        }

                                        if (!TextUtils.isEmpty(entity2.getPlugin())) {
                                            PluginConfiguration pluginConfiguration = new PluginConfiguration(
                                                    entity2.getPlugin());
                                            DataStore.INSTANCE.setPlugin(pluginConfiguration.getOptions().toString());
                                        } else {
                                            DataStore.INSTANCE.setPlugin("");
                                        }

                                        Intent configCheckIntent = VpnService.prepare(getContext());
                                        Core.INSTANCE.switchProfile(entity2.getId());
                                        if (configCheckIntent != null) {
                                            startActivityForResult(configCheckIntent, 110);
                                        } else {
                                            onActivityResult(110, Activity.RESULT_OK, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        getHandler().post(
                                                () -> Toast.makeText(context, StringDecoder.decode(""),
                                                        Toast.LENGTH_SHORT).show());
                                    }
                                }
                            } else {
                                Intent configCheckIntent = VpnService.prepare(getContext());
                                Core.INSTANCE.switchProfile(entity.getId());
                                if (configCheckIntent != null) {
                                    startActivityForResult(configCheckIntent, 110);
                                } else {
                                    onActivityResult(110, Activity.RESULT_OK, null);
                                }
                            }
                        });
                    } else {
                        Intent configCheckIntent = VpnService.prepare(getContext());
                        RouteInfo info = (RouteInfo) result;
                        Core.INSTANCE.switchProfile(info.getProxy().getId());
                        if (configCheckIntent != null) {
                            startActivityForResult(configCheckIntent, 110);
                        } else {
                            onActivityResult(110, Activity.RESULT_OK, null);
                        }
                    }
                }
            }
        }
    }

    public void onVpnStateChanged(boolean connected) {

    }

    class ServerAdapter extends RecyclerView.Adapter<ServerViewHolder> {
        private RecyclerView recyclerView;
        private List<com.github.shadowsocks.database.Profile> servers;
        private List<RouteInfo> serverInfos;

        public ServerAdapter(RecyclerView recyclerView, List<com.github.shadowsocks.database.Profile> servers, List<RouteInfo> serverInfos) {
            this.recyclerView = recyclerView;
            this.servers = servers;
            this.serverInfos = serverInfos;
        }

        @Override
        public void onBindViewHolder(ServerViewHolder holder, int position) {
            if (recyclerView == connectedRecycler && connectedChildIndex == position && selectedChildIndex < 0) {
                // connected status shows up - should set selection accordingly
                selectedChildIndex = connectedChildIndex;
                selectedRecycler = connectedRecycler;
                selectedGroupIndex = connectedGroupIndex;
            }

            RouteInfo routeInfo = serverInfos.get(position);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (routeInfo.isVisible()) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            holder.itemView.setLayoutParams(layoutParams);
            com.github.shadowsocks.database.Profile item = servers.get(position);
            holder.name.setText(item.getName());
            holder.speed.setText("");
            holder.testLabel.setText(R.string.click_to_test_network);
            holder.testLabel.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);

            int group = recyclerView.getTag() != null ? ((Integer) recyclerView.getTag()) : -2;

            if (position == selectedChildIndex && group == selectedGroupIndex) {
                holder.container.setActivated(true);
                if (state != null) {
                    holder.states.setText(state.toString());
                    if (state == BaseService.State.Connecting) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    if (state.getCanStop() && state == BaseService.State.Connected) {
                        holder.testLabel.setVisibility(View.VISIBLE);
                    }
                }

                if (trafficStats != null) {
                    long txRate = item.getTx() + trafficStats.getTxTotal();
                    long rxRate = item.getRx() + trafficStats.getRxTotal();
                    holder.uploadTraffic.setText(StringDecoder.decode("") + Formatter.formatFileSize(getContext(), txRate));
                    holder.downloadTraffic.setText(StringDecoder.decode("") + Formatter.formatFileSize(getContext(), rxRate));
                }

                if (speedTester.getStatus().equals(StringDecoder.decode(""))) {
                    holder.testLabel.setText(R.string.testing);
                }
            } else {
                holder.container.setActivated(false);
                holder.states.setText("");
                holder.uploadTraffic.setText("");
                holder.downloadTraffic.setText("");
            }

            holder.itemView.setOnClickListener((v) -> {
                if (state == null || !state.getCanStop()) {
                    int lastChildIndex = selectedChildIndex;
                    selectedChildIndex = position;
                    selectedRecycler = recyclerView;
                    if (lastChildIndex == selectedChildIndex) {
                        // cancel selected status
                        selectedChildIndex = -1;
                        selectedRecycler = null;
                    }

                    if (lastChildIndex >= 0) {
                        recyclerView.getAdapter().notifyItemChanged(lastChildIndex);
                    }
                    holder.container.setActivated(true);
                    if (group != selectedGroupIndex) {
                        // Update last selected adapter
                        int lastIndex = selectedGroupIndex;
                        selectedGroupIndex = group;
                        selectedChildIndex = position;
                        groupRecycler.post(() -> {
                            if (!groupRecycler.isInLayout()) {
                                groupRecycler.getAdapter().notifyItemChanged(lastIndex);
                            }
                        });
                    }
                } else {
                    if (selectedChildIndex == position) {
                        if (!speedTester.getStatus().equals(StringDecoder.decode(""))) {
                            speedTester.reset();
                            holder.testLabel.setText(R.string.testing);

                            ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                                String results = speedTester.testDefault();
                                getHandler().post(() -> {
                                    View view = getView();
                                    if (view == null) {
                                        return;
                                    }
                                    Snackbar snackbar;
                                    if (results.equals(StringDecoder.decode(""))) {
                                        snackbar = Snackbar.make(view, getString(R.string.network_test_time) + speedTester.getLatency() + StringDecoder.decode(""), Snackbar.LENGTH_LONG);
                                    } else {
                                        snackbar = Snackbar.make(view, R.string.network_test_fail, Snackbar.LENGTH_LONG);
                                    }
                                    snackbar.setAnchorView(fab);
                                    snackbar.show();
                                    if ((ServerViewHolder) recyclerView.findViewHolderForLayoutPosition(position) == holder) {
                                        notifyItemChanged(position);
                                    }
                                });
                            });
                        }
                    }
                }
            });

            if (state != null && state == BaseService.State.Connected) {
            }
        }

        @Override
        public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vps_item, parent, false);
            return new ServerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return servers == null ? 0 : servers.size();
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        public GroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView states;
        private TextView uploadTraffic;
        private TextView downloadTraffic;
        private View container;
        private TextView speed;
        private TextView testLabel;
        private ProgressBar progressBar;
        public ServerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            states = itemView.findViewById(R.id.tv_states);
            uploadTraffic = itemView.findViewById(R.id.tv_upload_traffic);
            downloadTraffic = itemView.findViewById(R.id.tv_download_traffic);
            container = itemView.findViewById(R.id.container);
            speed = itemView.findViewById(R.id.tv_speed);
            testLabel = itemView.findViewById(R.id.tv_test);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
