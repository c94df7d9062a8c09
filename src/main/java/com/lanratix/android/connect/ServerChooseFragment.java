package com.lanratix.android.connect;

import android.app.Activity;
import android.app.nt.NtED;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.componentes.activity.ActionBarFragmentActivity;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.v1.ProfileLoader;
import com.lanratix.android.v1.ServerListFragment;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.android.service.TaskService;
import com.lanratix.ss.lite.R;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import lib.base.ui.fragment.BaseFragment;
import lib.base.util.monitor.TrafficMonitor;
import app.device.AppUtils;
import lib.vpn.config.AdConfig;
import lib.vpn.config.ProxyManager;
import app.settings.Settings2;
import app.settings.StringDecoder;
import lib.app.base.model.Profile;
import app.settings.model.RouteInfo;
import app.remote.ConfigClient;
import lib.vpn.core.tracking.ConnectionTracker;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerChooseFragment extends BaseFragment {

    private static final String	LOG_TAG						= StringDecoder.decode("");
    public static final String	SERVER_SELECTED_ACTION		= StringDecoder.decode("");

    private BottomSheetBehavior	bottomSheetBehavior;
    private RecyclerView		recyclerView;
    private ProgressBar			progressBar;
    private Button				connectButton;
    private ContentLoadingProgressBar connectProgress;
    private LinearLayout		headerLayout;

    private List<Map.Entry<String, List<RouteInfo>>>	groups			= new ArrayList<>();
    private androidx.appcompat.app.AlertDialog	dialog;
    private Map<Long, String>	groupNames						= new LinkedHashMap<>();
    private boolean				pickingServer					= false;
    private long				lastConnectTime;
    private RouteInfo			pendingServer;
    private RouteInfo			selectedServer;
    private List<com.github.shadowsocks.database.Profile>	servers;
    public Profile profile;
    private boolean preferIpv6 = false;
    private AdView bannerView;

    static {
        new ServerChooseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferIpv6 = Settings2.getInstance().isPreferIpv6();
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public List<com.github.shadowsocks.database.Profile> getServers() {
        return servers;
    }

    public Profile getProfile() {
        return profile;
    }

    public void sendStopBroadcast(Context context) {
        Intent intent = new Intent(StringDecoder.decode("")); //$NON-NLS-1$
        LocalBroadcastManager.getInstance(context)
              .sendBroadcast(intent);
    }


    public void sendStateBroadcast(Context context, boolean isActivated) {
        Intent intent = new Intent(StringDecoder.decode("")); //$NON-NLS-1$
        intent.putExtra(StringDecoder.decode(""), isActivated); //$NON-NLS-1$
        LocalBroadcastManager.getInstance(context)
              .sendBroadcast(intent);
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        TextView	title;
        TextView	message;
        ImageView	rightIcon;
        ImageView	logo;

        public ServerViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.tv_title);
            message = view.findViewById(R.id.tv_msg);
            rightIcon = view.findViewById(R.id.iv_right);
            logo = view.findViewById(R.id.iv_logo);
        }
    }

    class ServerAdapter extends RecyclerView.Adapter<ServerViewHolder> {

        @Override
        public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ServerViewHolder(getLayoutInflater().inflate(R.layout.layout_server_choose_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ServerViewHolder holder, int position) {
            Map.Entry<String, List<RouteInfo>> group = groups.get(position);
            String groupName = group.getKey();
            holder.title.setText(groupName);
            holder.logo.setImageBitmap(null);
            holder.rightIcon.setVisibility(View.VISIBLE);
            holder.message.setText("");

            ArrayList<RouteInfo> routeInfos = (ArrayList<RouteInfo>) group.getValue();
            if (routeInfos != null && routeInfos.size() > 0) {
                RouteInfo routeInfo = routeInfos.get(0);
                holder.message.setText(routeInfo.getDescription());
                String logoUrl;
                if (preferIpv6) {
                    logoUrl = routeInfo.getAltLogoUrl();
                } else {
                    logoUrl = routeInfo.getLogoUrl();
                }
                if (!TextUtils.isEmpty(logoUrl)) {
                    Glide.with(holder.itemView.getContext())
                        .load(logoUrl)
                        .into(holder.logo);
                }

                if (!routeInfo.isExpandable()) {
                    holder.rightIcon.setVisibility(View.INVISIBLE);
                }

                final Context context = getContext();
                holder.rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (routeInfo.isExpandable()) {
                            if (context != null && routeInfo.isAvailable()) {
                                setPickingServer(true);
                                if (!isStateSaved()) {
                                    Intent intent = ActionBarFragmentActivity.createIntent(context, ServerListFragment.class,
                                        ServerListFragment.newInstance(routeInfos, pendingServer), null,
                                        SimpleActionBarFragmentActivity.class);
                                    startActivityForResult(intent, 101);
                                }
                            }
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedServer = routeInfo;
                        if (context != null && routeInfo.isAvailable()) {
                            sendServerSelected(context, routeInfo);
                            Toast.makeText(getContext(), routeInfo.getProxy().getName(), Toast.LENGTH_SHORT)
                                  .show();
                        }
                    }
                });
            } else {
                holder.rightIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!pickingServer) {
            refreshData(true);
        }
        setPickingServer(false);
        addBannerAd(getView());
    }

    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

                                                    @Override
                                                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                                        if (headerLayout.getHeight() > 0) {
                                                            bottomSheetBehavior.setPeekHeight(
                                                                headerLayout.getHeight() + (int) TypedValue.applyDimension(
                                                                    TypedValue.COMPLEX_UNIT_DIP, 160, v.getResources()
                                                                        .getDisplayMetrics()));
                                                            headerLayout.removeOnLayoutChangeListener(layoutChangeListener);
                                                        }
                                                    }
                                                };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_server_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null && activity.getWindow() != null) {
            headerLayout = view.findViewById(R.id.ll_header);
            recyclerView = view.findViewById(R.id.rv_list);
            progressBar = view.findViewById(R.id.progress_bar);
            connectButton = view.findViewById(R.id.btn_connect);
            connectProgress = view.findViewById(R.id.pb_button_connect);

            View bottomSheet = view.getRootView()
                                   .findViewById(R.id.design_bottom_sheet);

            WindowManager windowManager = activity.getWindow()
                                              .getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            int width = display.getWidth();
            int height = display.getHeight() + AppUtils.getNavigationBarHeight(view.getContext());

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
            } else {
                params = new ViewGroup.LayoutParams(width, height);
            }

            view.setLayoutParams(params);

            if (bottomSheet != null) {
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.setHideable(false);
            }

            headerLayout.addOnLayoutChangeListener(layoutChangeListener);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new ServerAdapter());

            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom() + Settings2.getInstance()
                    .getBottomPadding());

            connectButton.setOnClickListener(v -> {
                Intent prepareIntent = VpnService.prepare(v.getContext());
                if (prepareIntent != null) {
                    startVpnPermission(prepareIntent);
                }

                sendStopBroadcast(v.getContext());
                final boolean isActivated = Settings2.getInstance()
                                                .isConnected();
                RouteInfo serverToConnect = null;
                if (!isActivated) {
                    // determine default server
                    if (selectedServer == null) {
                        List<Map.Entry<String, List<RouteInfo>>> groups = getGroups();
                        if (groups != null && groups.size() > 0) {
                            Map.Entry<String, List<RouteInfo>> groupEntry =
                                groups.get(0);
                            List<RouteInfo> routes =
                                groupEntry.getValue();
                            if (routes != null && routes.size() > 0) {
                                selectedServer = routes.get(0);
                            }
                        }
                    }
                    serverToConnect = selectedServer;
                }

                pendingServer = serverToConnect;

                Core.INSTANCE.stopService();
                ConnectionTracker.onConnectRequested(Core.INSTANCE.getApp());
                long now = System.currentTimeMillis();
                if (now - lastConnectTime < 1000 * 3) {
                    return;
                }
                getHandler().postDelayed(() -> {
                    sendServerSelected(v.getContext(), pendingServer);
                    sendStateBroadcast(v.getContext(), isActivated);
                }, 100);
                if (!isActivated) {
                    lastConnectTime = System.currentTimeMillis();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerLayout.removeOnLayoutChangeListener(layoutChangeListener);
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    public void collapseSheet() {
        BottomSheetBehavior bottomSheetBehavior = this.bottomSheetBehavior;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            servers = ProfileManager.INSTANCE.i();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setProgressVisible(true);

        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            com.github.shadowsocks.database.KeyValuePair p = PrivateDatabase.Companion.b()
                                .c(StringDecoder.decode("")); //$NON-NLS-1$
            boolean usingFallback = false;
            if (p != null) {
                String profileData = p.e();
                if (!TextUtils.isEmpty(profileData)) {
                    Gson gson = new Gson();
                    Profile storedProfile = gson.fromJson(profileData, Profile.class);
                    if (storedProfile != null && storedProfile.getIps() != null) {
                        profile = storedProfile;
                        storedProfile.setIps(Settings2.getInstance().getUrls());
                    }
                    if (profile != null && (profile.getIps() == null
                        || profile.getIps().length <= 0)) {
                        profile.setIps(new String[]{ profile.getIp() });
                    }
                }
            }

            final long[] timestamp = new long[] { -1 };

            long updateDelay = 1000 * 20;
            if (profile != null) {
                updateDelay = profile.getRefreshInterval();
            }

            getHandler().postDelayed(new ProfileLoader(this, timestamp), updateDelay);

            if (profile == null) {
                Log.i(LOG_TAG, StringDecoder.decode("")); //$NON-NLS-1$
                Profile remoteProfile = ConfigClient.getInstance()
                    .fetchConfig(new String[]{
                        Settings2.getInstance()
                            .getConfigUrl(false)},
                        true, true);
                if (remoteProfile != null && remoteProfile.getIps() != null) {
                    profile = remoteProfile;

                    ConfigClient.getInstance()
                        .setTimeout(profile.getTimeout());

                    if (profile.isFirstRun()) {
                        Log.i(LOG_TAG, StringDecoder.decode("")); //$NON-NLS-1$
                        Settings2.getInstance()
                            .markFirstRun();
                    }

                    if (profile.getProxy() != null) {
                        ProxyManager.getInstance().setProxy(profile.getProxy());
                    }
                } else {
                    Profile localProfile = ConfigClient.getInstance().getLocaleConfig();
                    if (localProfile != null && localProfile.getIps() != null) {
                        profile = localProfile;

                        if (localProfile.isFirstRun()) {
                            Log.i(LOG_TAG, StringDecoder.decode("")); //$NON-NLS-1$
                            Settings2.getInstance()
                                .markFirstRun();
                        }
                    }
                }
                if (profile != null && profile.getIps() != null) {
                    timestamp[0] = System.currentTimeMillis();
                    Settings2.getInstance()
                        .saveProfile(profile);
                    // the cached config that the next load reads (above) from the engine's key/value store
                    PrivateDatabase.Companion.b().d(new com.github.shadowsocks.database.KeyValuePair(
                        StringDecoder.decode("")).k(new Gson().toJson(profile)));

                    Settings2.getInstance()
                        .setUrls(profile.getIps());
                    try {
                        NtED.init(profile.getNodeKey(), profile.getNodeSecret());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                        Profile currentProfile = profile;
                        if (currentProfile != null) {
                            if (currentProfile.isSyncEnabled()) {
                                String[] updateUrls =
                                    ConfigClient.getInstance()
                                        .fetchUrls(Settings2.getInstance()
                                            .getUrls());
                                if (updateUrls != null && updateUrls.length > 0) {
                                    Settings2.getInstance()
                                        .setUrls(updateUrls);
                                    currentProfile.setIps(updateUrls);
                                }
                            } else {
                                Settings2.getInstance()
                                    .setUrls(currentProfile.getIps());
                            }

                            checkForUpdate();

                            boolean needMonitor = false;
                            Profile latestProfile = profile;
                            if (latestProfile != null) {
                                needMonitor = latestProfile.shouldMonitor();
                            }

                            if (needMonitor) {
                                TrafficMonitor.getInstance().start();
                            }
                        }
                    });
                }
            } else {
                Log.i(LOG_TAG, StringDecoder.decode("")); //$NON-NLS-1$
                Map<String, List<RouteInfo>> groups = Settings2.getInstance()
                                                      .getCachedGroups();
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        refreshList(groups, false, false);
                    }
                });

                ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                    Profile remoteProfile = ConfigClient.getInstance()
                        .fetchConfig(new String[]{
                            Settings2.getInstance()
                                .getConfigUrl(false)},
                            true, true);
                    if (remoteProfile != null && remoteProfile.getIps() != null) {
                        profile = remoteProfile;

                        ConfigClient.getInstance()
                            .setTimeout(profile.getTimeout());

                        if (profile.isFirstRun()) {
                            Log.i(LOG_TAG, StringDecoder.decode("")); //$NON-NLS-1$
                            Settings2.getInstance()
                                .markFirstRun();
                        }

                        if (profile.getProxy() != null) {
                            ProxyManager.getInstance().setProxy(profile.getProxy());
                        }
                    } else {
                        Profile localProfile = ConfigClient.getInstance().getLocaleConfig();
                        if (localProfile != null && localProfile.getIps() != null) {
                            profile = localProfile;

                            if (localProfile.isFirstRun()) {
                                Log.i(LOG_TAG, StringDecoder.decode("")); //$NON-NLS-1$
                                Settings2.getInstance()
                                    .markFirstRun();
                            }
                        }
                    }

                    Profile currentProfile = profile;
                    if (currentProfile != null) {
                        timestamp[0] = System.currentTimeMillis();
                        if (currentProfile.isSyncEnabled()) {
                            String[] updateUrls =
                                ConfigClient.getInstance()
                                    .fetchUrls(Settings2.getInstance()
                                        .getUrls());
                            if (updateUrls != null && updateUrls.length > 0) {
                                Settings2.getInstance()
                                    .setUrls(updateUrls);
                                currentProfile.setIps(updateUrls);
                            } else {
                                Settings2.getInstance()
                                    .setUrls(currentProfile.getIps());
                            }
                        } else {
                            Settings2.getInstance()
                                .setUrls(currentProfile.getIps());
                        }

                        checkForUpdate();

                        Settings2.getInstance()
                            .saveProfile(currentProfile);
                        PrivateDatabase.Companion.b().d(new com.github.shadowsocks.database.KeyValuePair(
                            StringDecoder.decode("")).k(new Gson().toJson(currentProfile)));

                        try {
                            NtED.init(currentProfile.getNodeKey(), currentProfile.getNodeSecret());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        boolean needMonitor = false;
                        Profile latestProfile = profile;
                        if (latestProfile != null) {
                            needMonitor = latestProfile.shouldMonitor();
                        }

                        if (needMonitor) {
                            TrafficMonitor.getInstance().start();
                        }
                    }

                    if (isProgressVisible()) {
                        getHandler().post(() -> setUserVisibleHint(true));
                    }
                });
            }

            final Profile loadedProfile = profile;
            if (loadedProfile != null) {
                try {
                    Context context = getContext();
                    if (context != null) {
                        Intent intent = TaskService.createIntent(context, loadedProfile.getIps());
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Map<String, List<RouteInfo>> groups = null;
            if (loadedProfile != null) {
                try {
                    if (loadedProfile.isRemoteList()
                        && !loadedProfile.isLocalOnly()) {
                        groups = ConfigClient.getInstance()
                            .fetchServerMap(
                                loadedProfile.getIps());
                        if (groups == null) {
                            Thread.sleep(50);
                            groups = ConfigClient.getInstance()
                                .fetchServerMap(
                                    loadedProfile.getIps());
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }

                    groups = ConfigClient.getInstance()
                        .fetchServerMap(
                            loadedProfile.getIps());
                }
            }

            if (groups == null) {
                if (loadedProfile != null
                    && loadedProfile.isRemoteList()
                    && !loadedProfile.isLocalOnly()) {
                    groups = ConfigClient.getInstance()
                        .fetchServerMap(
                            loadedProfile.getIps());
                }

                if (groups == null
                    && loadedProfile != null
                    && loadedProfile.isOnlineConfig()) {
                    Log.i(LOG_TAG, StringDecoder.decode("")); //$NON-NLS-1$
                    groups = ConfigClient.getInstance().fetchServerMap(Settings2.getInstance().getDefaultDnsServers());
                }
            }

            if (groups == null) {
                Log.i(LOG_TAG, StringDecoder.decode(""));
                groups = Settings2.getInstance()
                             .getCachedGroups();
                usingFallback = true;
            }

            if (groups != null && groups instanceof LinkedHashMap) {
                Settings2.getInstance()
                    .setCachedGroups(groups);
            }

            boolean finalUsingFallback = usingFallback;
            Map<String, List<RouteInfo>> finalGroups = groups;
            if (isAdded()) {
                getHandler().post(() -> {
                    boolean needShuffle = loadedProfile != null ? loadedProfile.isShuffle() : false;
                    refreshList(finalGroups, needShuffle, finalUsingFallback);
                    setProgressVisible(false);
                });
            }
        });
    }

    private void addBannerAd(View view) {
        Context context = getContext();
        Activity activity = getActivity();
        if (context == null || activity == null || view == null) {
            return;
        }
        FrameLayout v = view.findViewById(R.id.fl_banner);
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }
        Settings2 settings = Settings2.getInstance();
        if (settings.isAdFree()) {
            return;
        }

        String adUnitId = AdConfig.bannerAdUnitId;
        if (!TextUtils.isEmpty(adUnitId)) {
            AdView adView = new AdView(context);
            // 设置广告单元ID
            adView.setAdUnitId(adUnitId);
            // 构造广告请求,并且加载
            AdRequest adRequest = new AdRequest.Builder().build();

            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);

            // Determine the screen width (less decorations) to use for the
            // ad width.

            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth));

            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = adView;
            v.removeAllViews();
            v.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    super.onAdClosed();
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(error);
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();

                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }
            });
            adView.loadAd(adRequest);
        }
    }

    private void checkForUpdate() {
        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            Profile profile = this.profile;
            if (profile != null) {
                if (profile.isForceUpdate()) {
                    if (profile.getVersionCode() <= 161) {
                        return;
                    }
                    getHandler().post(() -> {
                        Context context = getContext();
                        if (context != null && dialog == null) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                                getContext());
                            builder.setTitle(R.string.need_update);
                            builder.setMessage(profile.getUpdateMessage());
                            builder.setPositiveButton(R.string.update, (di, i) -> {
                                try {
                                    di.dismiss();
                                    AppUtils.openInStore(context, StringDecoder.decode(""), //$NON-NLS-1$
                                        StringDecoder.decode(""));
                                } catch (Exception e) {
                                    Toast.makeText(getContext(),
                                        StringDecoder.decode(""), Toast.LENGTH_LONG) //$NON-NLS-1$
                                        .show();
                                    try {
                                        AppUtils.openUrl(context, profile.getDownloadUrl());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            builder.setCancelable(false);
                            builder.setOnDismissListener((dialog1 -> {
                                dialog = null;
                            }));

                            dialog = builder.create();
                            dialog.show();
                        }
                    });
                } else {
                    if (profile.getVersionCode() <= 161) {
                        return;
                    }
                    getHandler().post(() -> {
                        Context context = getContext();
                        if (context != null && dialog == null) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                                getContext());
                            builder.setTitle(R.string.need_update);
                            builder.setMessage(profile.getUpdateMessage());
                            builder.setPositiveButton(R.string.update, (di, i) -> {
                                try {
                                    di.dismiss();
                                    AppUtils.openInStore(context, StringDecoder.decode(""), //$NON-NLS-1$
                                        StringDecoder.decode(""));
                                } catch (Exception e) {
                                    Toast.makeText(getContext(),
                                        StringDecoder.decode(""), Toast.LENGTH_LONG) //$NON-NLS-1$
                                        .show();
                                    try {
                                        AppUtils.openUrl(context, profile.getDownloadUrl());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            builder.setCancelable(true);
                            builder.setOnDismissListener((dialog1 -> {
                                dialog = null;
                            }));

                            dialog = builder.create();
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    private void refreshList(Map<String, List<RouteInfo>> groups, boolean shuffle, boolean keepGroupNames) {
        try {
            if (groups == null) {
                getView();
            } else {
                Set<Map.Entry<String, List<RouteInfo>>> entrySet = groups.entrySet();
                this.groups.clear();
                this.groups.addAll(entrySet);
                if (entrySet.size() > 0) {

                    for (Map.Entry<String, List<RouteInfo>> groupEntry : entrySet) {

                        List<com.github.shadowsocks.database.Profile> servers = ProfileManager.INSTANCE.i();
                        List<RouteInfo> removedRoutes = new ArrayList<>();
                        if (servers != null) {
                            for (RouteInfo routeInfo : groupEntry.getValue()) {
                                com.github.shadowsocks.database.Profile entry =
                                    routeInfo.getProxy();
                                com.github.shadowsocks.database.Profile storedEntry = findServerById(servers, entry);
                                if (storedEntry != null) {
                                    final long rx = storedEntry.getRx();
                                    final long tx = storedEntry.getTx();
                                    entry.setRx(rx);
                                    entry.setTx(tx);
                                    entry.setIndividual(storedEntry.getIndividual());
                                    entry.setBypass(storedEntry.getBypass());
                                    entry.setProxyApps(storedEntry.getProxyApps());
                                    entry.setRoute(storedEntry.getRoute());

                                    ProfileManager.INSTANCE.o(
                                            entry);
                                } else {
                                    try {
                                        PrivateDatabase.Companion.c()
                                            .c(routeInfo.getProxy());
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        try {
                                            ProfileManager.INSTANCE.o(
                                                    entry);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        for (RouteInfo routeInfo : removedRoutes) {
                            groupEntry.getValue()
                                .remove(routeInfo);
                        }

                        if (shuffle) {
                            Collections.shuffle(groupEntry.getValue());
                        }
                    }

                    if (!keepGroupNames) {
                        groupNames.clear();
                    }
                }
            }

            this.servers = ProfileManager.INSTANCE.i();

            recyclerView.getAdapter()
                .notifyDataSetChanged();
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }
    }

    private com.github.shadowsocks.database.Profile findServerById(List<com.github.shadowsocks.database.Profile> list, com.github.shadowsocks.database.Profile entry) {
        for (com.github.shadowsocks.database.Profile server : list) {
            if (server.getId() == entry.getId()) {
                return server;
            }
        }
        return null;
    }

    public boolean isProgressVisible() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public void setSheetHeight(final int newHeight) {
        View v = getView();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (v != null && window != null) {
            WindowManager windowManager = window.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth();

            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = newHeight;
            } else {
                params = new ViewGroup.LayoutParams(width, newHeight);
            }
            v.setLayoutParams(params);
        }
    }

    public void sendServerSelected(Context context, RouteInfo routeInfo) {
        if (routeInfo != null) {
            selectedServer = routeInfo;
        }

        Intent intent = new Intent(SERVER_SELECTED_ACTION);
        intent.putExtra(StringDecoder.decode(""), routeInfo); //$NON-NLS-1$
        LocalBroadcastManager.getInstance(context)
              .sendBroadcast(intent);
    }

    public void updateConnectButton(boolean isActivated) {
        connectProgress.setVisibility(View.INVISIBLE);
        connectButton.setActivated(isActivated);
        if (isActivated) {
            connectButton.setText(R.string.disconnect);
        } else {
            connectButton.setText(R.string.connect);
        }
    }

    public void setConnectingState(boolean connecting) {
        if (connecting) {
            connectButton.setActivated(false);
            connectButton.setText("");
            connectProgress.setVisibility(View.VISIBLE);
        } else {
            connectButton.setActivated(false);
            connectButton.setText(R.string.connect);
            connectProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                RouteInfo payload = data.getParcelableExtra(StringDecoder.decode("")); //$NON-NLS-1$
                Context context = getContext();
                if (payload != null && context != null) {
                    sendServerSelected(context, payload);
                    Toast.makeText(getContext(), payload.getProxy()
                                          .getName(), Toast.LENGTH_SHORT)
                          .show();
                }
            }
        }
    }

    public List<Map.Entry<String, List<RouteInfo>>> getGroups() {
        return groups;
    }

    public void setPickingServer(boolean pickingServer) {
        this.pickingServer = pickingServer;
    }

    // Loads the config and the server groups again (the loading runs in setUserVisibleHint)
    void refreshData(boolean visible) {
        setUserVisibleHint(visible);
    }

    // Asks the user to allow the VPN; the host's connect asks again and starts the engine once allowed
    void startVpnPermission(Intent intent) {
        startActivityForResult(intent, 110);
    }

}
