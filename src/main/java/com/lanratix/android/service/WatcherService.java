package com.lanratix.android.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.lanratix.android.MainActivityV3;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.ss.lite.R;
import com.lanratix.ss.remote.Remote;
import com.lanratix.ss.remote.Broadcasts;
import com.github.kr328.clash.service.LocalClashManager;
import com.github.kr328.clash.service.StatusProvider;
import com.github.kr328.clash.service.remote.ClashManager;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;

import app.common.util.permission.PermissionChecker;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.core.settings.model.NodeInfo;
import lib.app.base.model.Profile;
import app.model.Server;
import app.remote.ConfigClient;
import app.remote.LatencyTester;
import app.speedtest.NetworkInfo;
import app.speedtest.NotificationHelper;
import app.speedtest.ScreenMonitor;
import app.net.util.FileSizes;

import java.util.List;
import java.util.Locale;

import kotlin.Pair;

public class WatcherService extends Service
{
    private static final String STATS_EVENT = StringDecoder.decode("");
    private static final String START_ACTION = StringDecoder.decode("");
    private static final String STOP_ACTION = StringDecoder.decode("");
    private static final String PING_ACTION = StringDecoder.decode("");

    private HandlerThread workThread;
    private Handler workHandler;
    private HandlerThread checkThread;
    private Handler checkHandler;
    private Handler notifyHandler;
    private int failCount = 0;
    private boolean stopped = true;
    private boolean running = true;
    private boolean suspended;
    private ScreenMonitor networkMonitor;
    private LatencyTester connectivityChecker;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ShadowsocksConnection connection = new ShadowsocksConnection(mainHandler, true);
    private Profile currentProfile;
    private long startTime = -1L;
    private long lastUploadTime = -1L;
    private boolean ratingShown;
	private NodeInfo pendingStats;
	private int uploadCount;
    private HandlerThread pollThread;
    private Handler pollHandler;

    /**
     * Handler for control logic
     */
    @SuppressLint("HandlerLeak")
    private Handler controlHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 1004) {
                workHandler.sendEmptyMessage(1004);
            } else if (msg.what == 1003) {
                workHandler.sendEmptyMessage(1003);
            }
            if (stopped || !running) {
                return;
            }
            if (msg.what == 1002) {
                controlHandler.removeCallbacksAndMessages(null);
                workHandler.removeCallbacksAndMessages(null);
                checkHandler.removeCallbacksAndMessages(null);
                stopped = true;

                Core.INSTANCE.stopService();
                Settings2.getInstance().deleteConfigFiles(WatcherService.this);

                NotificationHelper helper = new NotificationHelper(WatcherService.this, 2019);
                Intent intent = new Intent(WatcherService.this, MainActivityV3.class);

                PendingIntent pintent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pintent = PendingIntent.getActivity(WatcherService.this, 2019, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pintent = PendingIntent.getActivity(WatcherService.this, 2019, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                String message = getString(R.string.service_disconnected);

                helper.show(pintent, R.mipmap.ic_launcher, message, message, getString(R.string.click_to_reconnect), false ,false ,false);
            } else {
                if (msg.what == 1000) {
                    workHandler.sendEmptyMessage(1000);
                } else if (msg.what == 1001) {
                    checkHandler.sendEmptyMessage(1001);
                }
            }
        }
    };

    private void showRatingNotification() {
        if (Settings2.getInstance().isDebugEnabled()) return;
        if (ratingShown) return;

        if (startTime > 0L &&
                PermissionChecker.hasPermission(this,
                        StringDecoder.decode(""))) {

            long elapsed = System.currentTimeMillis() - startTime;

            String time = getString(R.string.vpn_running_time, (int)(elapsed / 60 / 1000));
            NotificationHelper helper = new NotificationHelper(this, 2020);
            Intent intent = new Intent(this, MainActivityV3.class);
            intent.putExtra(StringDecoder.decode(""), true);
            intent.putExtra(StringDecoder.decode(""), getString(R.string.add_5stars_rates));
            intent.putExtra(StringDecoder.decode(""), time);

            PendingIntent pintent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pintent = PendingIntent.getActivity(this, 2020, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pintent = PendingIntent.getActivity(this, 2020, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            helper.show(pintent, R.mipmap.ic_launcher, getString(R.string.add_5stars_rates), getString(R.string.add_5stars_rates), time, false ,false ,false);
            ratingShown = true;
        }
    }

    public static Intent startIntent(Context context)
    {
        Intent intent = new Intent(context, WatcherService.class);
        intent.setAction(START_ACTION);
        return intent;

    }

    public static Intent stopIntent(Context context)
    {
        Intent intent = new Intent(context, WatcherService.class);
        intent.setAction(STOP_ACTION);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        ConfigClient.init(this, 10000L);

        // 控制线程
        workThread = new HandlerThread(StringDecoder.decode(""));
        workThread.start();
        notifyHandler = new Handler();
        workHandler = new Handler(workThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                if (msg.what == 1004) {
                    Profile config = ConfigClient.getInstance().fetchConfig(Settings2.getInstance().getDefaultDnsServers(), false, false);
                    if (config == null) config = ConfigClient.getInstance().getLocaleConfig();

                    if (config != null) {
                        currentProfile = config;
                        if (currentProfile.isDisabled()) {
                            stopSelf();
                            return;
                        }
                        try {
                            connection.setBandwidthTimeout(0L);
                            connection.setBandwidthTimeout(currentProfile.getRefreshInterval());
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }

                    if (currentProfile == null) {
                        workHandler.removeMessages(1004);
                        controlHandler.sendEmptyMessageDelayed(1004, 2000L);
                    }

                } else if (msg.what == 1003) {
                    if (currentProfile != null) {
                        List<Server> serverEntries = ConfigClient.getInstance().fetchList(Settings2.getInstance().getDefaultDnsServers());
                        if (serverEntries != null) {
                            for (Server entry : serverEntries) {
                                try {
                                    if (!TextUtils.isEmpty(entry.getHost()) && !StringDecoder.decode("").equalsIgnoreCase(entry.getProtocol())) {
                                        StringDecoder.decode("").equalsIgnoreCase(entry.getProtocol());
                                    }
                                }
                                catch (Exception ignored) {ignored.printStackTrace();}
                            }
                        }
                    }
                }

                if (stopped || !running) {
                    return;
                }

                if (msg.what == 1000) {
                    Profile config = ConfigClient.getInstance().fetchConfig(Settings2.getInstance().getDefaultDnsServers(), false, false);
                    if (config == null) config = ConfigClient.getInstance().getLocaleConfig();

                    if (config != null) {
                        currentProfile = config;
                        if (currentProfile.isDisabled()) {
                            stopSelf();
                            return;
                        }
                        if (currentProfile.isRatingEnabled()) {
                            notifyHandler.postDelayed(() -> {
                                showRatingNotification();
                                notifyHandler.removeCallbacksAndMessages(null);
                            }, currentProfile.getRatingDelay());
                        }
                        try {
                            connection.setBandwidthTimeout(0L);
                            connection.setBandwidthTimeout(currentProfile.getRefreshInterval());
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }

                    if (currentProfile != null) {
                        controlHandler.removeMessages(1000);
                        controlHandler.sendEmptyMessageDelayed(1000, currentProfile.getPingInterval());
                    } else {
                        controlHandler.removeMessages(1000);
                        controlHandler.sendEmptyMessageDelayed(1000, 2000L);
                    }
                } else if (msg.what == 1001) {
                    if (currentProfile != null && currentProfile.isDisabled()) {
                        stopSelf();
                        return;
                    }

                    connectivityChecker = new LatencyTester();
                    String status = connectivityChecker.testWithHost(Settings2.getInstance().getUserRemark());

                    if (StringDecoder.decode("").equals(status)) {
                        failCount++;
                    } else if (StringDecoder.decode("").equals(status)) {
                        failCount = 0;
                    }

                    if (currentProfile != null ? failCount >= currentProfile.getFailThreshold() : failCount >= 2) {
                        workHandler.removeMessages(1002);
                        controlHandler.sendEmptyMessage(1002);
                    }

                    if (currentProfile != null) {
                        workHandler.removeMessages(1001);
                        if (failCount == 0) {
                            controlHandler.sendEmptyMessageDelayed(1001, currentProfile.getRetryInterval());
                        } else {
                            controlHandler.sendEmptyMessageDelayed(1001, 2000L);
                        }
                    } else {
                        workHandler.removeMessages(1001);
                        if (failCount == 0) {
                            controlHandler.sendEmptyMessageDelayed(1001, 60 * 1000L);
                        } else {
                            controlHandler.sendEmptyMessageDelayed(1001, 2000L);
                        }
                    }
                    
                    return;
                }
            }
        };

        // 检测线程
        checkThread = new HandlerThread(StringDecoder.decode(""));
        checkThread.start();
        checkHandler = new Handler(checkThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (stopped || !running) {
                    return;
                }
                if (msg.what == 1001) {
                    if (currentProfile != null && currentProfile.isDisabled()) {
                        stopSelf();
                        return;
                    }

                    connectivityChecker = new LatencyTester();
                    String status = connectivityChecker.testWithHost(Settings2.getInstance().getUserRemark());

                    if (StringDecoder.decode("").equals(status)) {
                        failCount++;
                    } else if (StringDecoder.decode("").equals(status)) {
                        failCount = 0;
                    }

                    if (currentProfile != null ? failCount >= currentProfile.getFailThreshold() : failCount >= 2) {
                        controlHandler.removeMessages(1002);
                        controlHandler.sendEmptyMessage(1002);
                    }

                    if (currentProfile != null) {
                        controlHandler.removeMessages(1001);
                        controlHandler.sendEmptyMessageDelayed(1001, failCount == 0 ? currentProfile.getRetryInterval() : 2000L);

                    } else {
                        controlHandler.removeMessages(1001);
                        controlHandler.sendEmptyMessageDelayed(1001, failCount == 0 ? 60 * 1000L : 2000L);

                    }
                }
            }
        };

        networkMonitor = new ScreenMonitor(this);
        networkMonitor.register(new ScreenMonitor.ScreenListener()
        {
            @Override
            public void onScreenOn()
            {
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                running = true;
                suspended = false;

                controlHandler.sendEmptyMessageDelayed(1000, 2000L);
                controlHandler.sendEmptyMessageDelayed(1001, 2000L);

				stopPolling();
				startPolling();
                try {
                    connection.setBandwidthTimeout(0L);
                    connection.setBandwidthTimeout(currentProfile != null ? currentProfile.getRefreshInterval() : 10 * 1000L);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void onScreenOff()
            {
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                running = false;
                suspended = false;
                controlHandler.removeCallbacksAndMessages(null);
                workHandler.removeCallbacksAndMessages(null);
                checkHandler.removeCallbacksAndMessages(null);

				stopPolling();
                try {
                    connection.setBandwidthTimeout(0L);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void onSuspend()
            {
                Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
                suspended = true;
            }
        });


        connection.setBandwidthTimeout(10 * 1000L);
        connection.connect(this, new ShadowsocksConnection.Callback()
        {
            @Override
            public void trafficPersisted(long txRate) {

            }

            @Override
            public void onServiceConnected(com.github.shadowsocks.aidl.IShadowsocksService event)
            {
            }

            @Override
            public void stateChanged(BaseService.State state, String profileName, String msg)
            {
				if (state == BaseService.State.Stopped || state == BaseService.State.Stopping) {
					pendingStats = null;
				}
            }

            @Override
            public void trafficUpdated(long throughput, TrafficStats trafficStats)
            {
                if (pendingStats == null) {
                    pendingStats = new NodeInfo();
				}

                NodeInfo nodeInfo = pendingStats;
				if (nodeInfo == null)  return;

                Pair<com.github.shadowsocks.database.Profile, com.github.shadowsocks.database.Profile> profilePair = Core.INSTANCE.getCurrentProfile();
				if (profilePair != null && profilePair.getFirst() != null) {
                    com.github.shadowsocks.database.Profile proxyProfile = profilePair.getFirst();
					if (nodeInfo.getName().equals("")) {
                        String lastError = Settings2.getInstance().getLastError();
                        nodeInfo.setName(TextUtils.isEmpty(lastError) ? proxyProfile.getName() : lastError);
                    }
				}

				long interval = currentProfile != null ? currentProfile.getStatsInterval() : 5 * 60 * 1000L;

                nodeInfo.setUpload(trafficStats.getTxTotal());
                nodeInfo.setDownload(trafficStats.getRxTotal());

                nodeInfo.setDuration(System.currentTimeMillis() - nodeInfo.getStartTime());

                nodeInfo.setNetwork(NetworkInfo.getNetworkType(WatcherService.this));

                if (trafficStats.getTxRate() > nodeInfo.getMaxUpload())
                    nodeInfo.setMaxUpload(trafficStats.getTxRate());

                if (trafficStats.getRxRate() > nodeInfo.getMaxDownload())
                    nodeInfo.setMaxDownload(trafficStats.getRxRate());


                if (System.currentTimeMillis() - lastUploadTime >= (currentProfile != null ? currentProfile.getRefreshInterval() : 10 * 1000L)) {
                    Settings2.getInstance().updateServer(nodeInfo);
                    lastUploadTime = System.currentTimeMillis();
                }

                Log.i(StringDecoder.decode(""), StringDecoder.decode("") + nodeInfo.toString().hashCode());

                int maxUploads = currentProfile != null ? currentProfile.getMaxUploads() : 1;
                if (nodeInfo.getElapsed() >= interval && uploadCount < maxUploads) {
                    reportTraffic(trafficStats.getTxTotal(), trafficStats.getRxTotal(), nodeInfo.getName());
                    pendingStats = null;
                    ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                        ConfigClient.getInstance().reportSuccess(Settings2.getInstance().getDefaultDnsServers(), nodeInfo);
                    });
                    uploadCount++;
                }
            }

            @Override
            public void onServiceDisconnected() {

            }

            @Override
            public void onBinderDied() {
				connection.disconnect(WatcherService.this);
                connection.connect(WatcherService.this, this);
            }
        });

        Remote.INSTANCE.getBroadcasts().register(broadcastCallback);
    }

    private void startPolling() {
        if (pollThread == null) {
            pollThread = new HandlerThread(STATS_EVENT);
            pollThread.start();
        }

        if (pollHandler == null) {
            pollHandler = new Handler(pollThread.getLooper());
        }
        pollHandler.removeCallbacksAndMessages(null);

        Runnable statsPollCallback = new Runnable() {
            @Override
            public void run() {
                ClashManager manager = new LocalClashManager(WatcherService.this);
                try {
                    if (StatusProvider.Companion.getServiceRunning()) {
                        long uploadTotal = manager.getUploadTotal();
                        long downloadTotal = manager.getDownloadTotal();

                        long uploadHigh = FileSizes.getHighBytes(uploadTotal);
                        long uploadLow = FileSizes.getLowBytes(uploadTotal);

                        long downloadHigh = FileSizes.getHighBytes(downloadTotal);
                        long downloadLow = FileSizes.getLowBytes(downloadTotal);

                        TrafficStats trafficStats = new TrafficStats();
                        trafficStats.setTxRate(uploadHigh / 100L);
                        trafficStats.setRxRate(downloadHigh / 100L);
                        trafficStats.setTxTotal(uploadLow / 100L);
                        trafficStats.setRxTotal(downloadLow / 100L);

                        if (pendingStats == null) {
                            pendingStats = new NodeInfo();
                        }

						NodeInfo nodeInfo = pendingStats;

                        Pair<com.github.shadowsocks.database.Profile, com.github.shadowsocks.database.Profile> profilePair = Core.INSTANCE.getCurrentProfile();
                        if (profilePair != null && profilePair.getFirst() != null) {
                            com.github.shadowsocks.database.Profile proxyProfile = profilePair.getFirst();
                            if (nodeInfo.getName().equals("")) {
                                String lastError = Settings2.getInstance().getLastError();
                                nodeInfo.setName(TextUtils.isEmpty(lastError) ? proxyProfile.getName() : lastError);
                            }
                        }

                        nodeInfo.setUpload(trafficStats.getTxTotal());
                        nodeInfo.setDownload(trafficStats.getRxTotal());

                        nodeInfo.setDuration(System.currentTimeMillis() - nodeInfo.getStartTime());

                        nodeInfo.setNetwork(NetworkInfo.getNetworkType(WatcherService.this));

                        if (trafficStats.getTxRate() > nodeInfo.getMaxUpload())
                            nodeInfo.setMaxUpload(trafficStats.getTxRate());

                        if (trafficStats.getRxRate() > nodeInfo.getMaxDownload())
                            nodeInfo.setMaxDownload(trafficStats.getRxRate());


                        if (System.currentTimeMillis() - lastUploadTime >= (currentProfile != null ? currentProfile.getRefreshInterval() : 10 * 1000L)) {
                            Settings2.getInstance().updateServer(nodeInfo);
                            lastUploadTime = System.currentTimeMillis();
                        }

                        Log.i(StringDecoder.decode(""), StringDecoder.decode("") + nodeInfo.toString().hashCode());

                        long interval = currentProfile != null ? currentProfile.getStatsInterval() : 5 * 60 * 1000L;
                        int maxUploads = currentProfile != null ? currentProfile.getMaxUploads() : 1;
                        if (nodeInfo.getElapsed() >= interval && uploadCount < maxUploads) {
                            reportTraffic(trafficStats.getTxTotal(), trafficStats.getRxTotal(), nodeInfo.getName());
                            pendingStats = null;
                            ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                                ConfigClient.getInstance().reportSuccess(Settings2.getInstance().getDefaultDnsServers(), nodeInfo);
                            });
                            uploadCount++;
                        }

                    }
                    if (StatusProvider.Companion.getServiceRunning()) {
                        pollHandler.removeCallbacksAndMessages(null);
                        pollHandler.postDelayed(this, 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // a failed pass polls again, as a finished one does
                    Handler handler = pollHandler;
                    if (handler != null && StatusProvider.Companion.getServiceRunning()) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(this, 1000L);
                    }
                }
            }
        };

        pollHandler.postDelayed(statsPollCallback, 1000L);
    }

    private void stopPolling() {
        if (pollThread != null) {
            pollThread.quit();
            pollThread = null;
        }

        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
    }

    private void reportTraffic(long upload, long download, String name) {
        long vhigh = upload;
        long dhigh = download;

        if (vhigh >= 1000000000L) {
            vhigh = vhigh / 1000000000L * 1000L * 1000L * 1000L;
        } else if (vhigh >= 100000000L) {
            vhigh = (vhigh / 1000000L / 100L) * (100000000L);
        } else if (vhigh >= 10000000L) {
            vhigh = (vhigh / 1000000L / 10L) * (10000000L);
        } else if (vhigh >= 1000000L) {
            vhigh = (vhigh / 1000000L) * 1000000L;
        } else if (vhigh >= 100000L) {
            vhigh = (vhigh / 100000L) * (100000L);
        } else {
            vhigh = (vhigh / 10000L) * (10000L);
        }

        if (dhigh >= 1024L * 1024L * 1024L) {
            dhigh = dhigh / 1000000000L * 1000L * 1000L * 1000L;
        } else if (dhigh >= 100000000L) {
            dhigh = (dhigh / 1000000L / 100L) * (100000000L);
        } else if (dhigh >= 10000000L) {
            dhigh = (dhigh / 1000000L / 10L) * (10000000L);
        } else if (dhigh >= 1000000L) {
            dhigh = (dhigh / 1000000L) * 1000000L;
        } else if (dhigh >= 100000L) {
            dhigh = (dhigh / 100000L) * (100000L);
        } else {
            dhigh = (dhigh / 10000L) * (10000L);
        }

        Context context = getApplicationContext();

        Bundle bundle = new Bundle();

        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        bundle.putString(StringDecoder.decode(""), Formatter.formatShortFileSize(context, vhigh));
        bundle.putString(StringDecoder.decode(""), Formatter.formatShortFileSize(context, dhigh));
        bundle.putString(StringDecoder.decode(""), country);
        bundle.putString(StringDecoder.decode(""), language);
        bundle.putString(StringDecoder.decode(""), name);

        Analytics.getInstance().logEvent(STATS_EVENT, bundle);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        controlHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        workThread.quit();
        checkHandler.removeCallbacksAndMessages(null);
        checkThread.quit();
        notifyHandler.removeCallbacksAndMessages(null);
        networkMonitor.unregister();
        networkMonitor = null;
        try {
            connection.setBandwidthTimeout(0L);
            connection.disconnect(this);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        stopPolling();

        Remote.INSTANCE.getBroadcasts().unregister(broadcastCallback);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            String action = intent.getAction();
            if (START_ACTION.equals(action)) {
                stopped = false;
                controlHandler.sendEmptyMessageDelayed(1000, 2000L);
                controlHandler.sendEmptyMessageDelayed(1001, 2000L);
                if (startTime <  0L) startTime = System.currentTimeMillis();
            } else if (STOP_ACTION.equals(action)) {
                stopped = true;
                controlHandler.removeCallbacksAndMessages(null);
                workHandler.removeCallbacksAndMessages(null);
                checkHandler.removeCallbacksAndMessages(null);
                notifyHandler.removeCallbacksAndMessages(null);
                pendingStats = null;
                startTime = -1L;
                ratingShown = false;
            } else if (PING_ACTION.equals(action)) {
                controlHandler.sendEmptyMessage(1003);
            } else {
                if (currentProfile == null) {
                    controlHandler.sendEmptyMessage(1004);
                }
            }
        }

        stopPolling();
        startPolling();
        return START_STICKY;
    }

    private Broadcasts.Listener broadcastCallback = new Broadcasts.Listener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onProfileChanged() {
        }

        @Override
        public void onProfileLoaded() {
        }
    };
}
