package com.lanratix.android.connect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.android.executor.AppExecutors;
import com.lanratix.ss.lite.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.shadowsocks.Core;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import d.e.h_2;

import app.analytics.Analytics;
import app.model.Server;
import app.net.PingUtils;
import app.remote.ConfigClient;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.speedtest.DurationFormatter;
import app.speedtest.NetworkInfo;
import app.ui.BaseFragment;
import e.f.c.a.c.n_2;
import e.f.c.a.c.o;
import e.f.c.a.c.p;
import e.f.c.a.d.d_2;
import e.f.c.a.f.a.g_2;
import e.f.c.a.f.b.f_2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import k.b0;
import k.d0;
import k.f0;

public class SpeedTestFragment extends BaseFragment {
    static {
        StringDecoder.decode("");
    }

    private Button testButton;
    private RecyclerView recyclerView;
    private ContentLoadingProgressBar loadingBar;
    private ViewGroup adContainer;

    private h_2<ServerResult> results;
    private List<Server> servers = new ArrayList<>();

    private b0 httpClient;
    private Analytics analytics;
    private Thread speedThread;

    class ServerResult {
        String ping;
        long downloadBytes;
        int color;
        List<Long> samples = new ArrayList<>();
        boolean finished = false;

        ServerResult() {
            this.color = Color.argb(255, new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255));
        }
    }

    private void addChartValue(float speed, LineChart chart, int color) {
        o data = (o) chart.getData();

        if (data == null) {
            data = new o(createChartDataSet(color, chart));
            data.x(false);
            // add empty data
            chart.setData(data);
        } else {
            data.x(false);
        }

        f_2 set = (f_2) data.i(0);

        if (set == null) {
            set = createChartDataSet(color, chart);
            data.a(set);
        }

        data.b(new n_2(set.J0(), speed), 0);
    }

    private p createChartDataSet(int color, LineChart chart) {
        p set = new p(null, StringDecoder.decode(""));
        set.p1(p.a.CUBIC_BEZIER);
        set.m1(0.2f);
        set.f1(true);

        set.n1(false);
        set.i1(1.8f);
        set.l1(4f);
        set.k1(color);
        set.d1(color);
        set.V0(color);
        set.h1(color);
        set.g1(100);
        set.e1(false);
        set.o1(new d_2() {
            @Override
            public float a(f_2 dataSet, g_2 provider) {
                return chart.getAxisLeft().l();
            }
        });
        return set;
    }

    private void toggleSpeedTest() {
        Core.a_4.w();
        Thread thread = speedThread;
        if (thread != null) {
            thread.interrupt();
            speedThread = null;
            testButton.setText(R.string.test_network);
        } else {
            results.b();
            recyclerView.getAdapter().o();
            testButton.setText(android.R.string.cancel);
            speedThread = new Thread(() -> {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                serverLoop:
                for (int i = 0; i < servers.size(); i++) {
                    if(Thread.currentThread().isInterrupted()){
                        break;
                    }
                    final int index = i;
                    // ping
                    String ping;
                    try {
                        String address = servers.get(i).getAddress();
                        if (!TextUtils.isEmpty(address)) {
                            String[] strs = address.split(StringDecoder.decode(""));

                            // Try up to 3 times
                            int count = 2;
                            ping = null;
                            while (count-- >= 0) {
                                ping = PingUtils.ping(strs[0], Integer.parseInt(strs[1]), 5000);
                                if (!TextUtils.isEmpty(ping)) {
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(ping)) {
                                ping = a0(R.string.time_out);
                            }
                        } else {
                            ping = a0(R.string.time_out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Stop the whole test
                        break;
                    }
                    String pingResult = ping;
                    getMainHandler().post(() -> setPingResult(index, pingResult));

                    // download
                    int count = 1;
                    f0 response = null;
                    while (count-- >= 0) {
                        if(Thread.currentThread().isInterrupted()){
                            break;
                        }
                        try {
                            d0 request = new d0.a()
                                    .h(servers.get(index).getTestUrl())
                                    .a();
                            response = httpClient.y(request).h();
                            if (response.l()) {
                                InputStream is = response.a().a();
                                byte[] buffer = new byte[8192];
                                long lastUpdateTime;
                                lastUpdateTime = System.currentTimeMillis();
                                long total = 0;
                                long start = System.currentTimeMillis();
                                getMainHandler().post(() -> updateDownloadProgress(0, index));
                                // Testing 10s
                                while (true) {
                                    int read = is.read(buffer);
                                    if (read < 0 || System.currentTimeMillis() - start > 10000) {
                                        getMainHandler().post(() -> markServerFailed(index));
                                        break;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        is.close();
                                        break;
                                    }
                                    total += read;
                                    if (System.currentTimeMillis() - lastUpdateTime < 1000) {
                                        continue;
                                    }

                                    // Bytes read during the last second
                                    long finalTotal = total;
                                    getMainHandler().post(() -> updateDownloadProgress(finalTotal, index));
                                    total = 0;
                                    lastUpdateTime = System.currentTimeMillis();
                                }
                            } else {
                                getMainHandler().post(() -> onTestFinished());
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            getMainHandler().post(() -> onTestFinished());
                            if (e instanceof java.lang.InterruptedException) {
                                break serverLoop;
                            }
                        } finally {
                            if (response != null) {
                                try {
                                    response.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                speedThread = null;
                getMainHandler().post(() -> testButton.setText(speedThread != null ? android.R.string.cancel : R.string.test_network));
            });
            speedThread.start();
        }
        recyclerView.getAdapter().o();
    }

    private void loadServerList() {
        testButton.setText("");
        loadingBar.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().executors().background().execute(() -> {
            List<Server> list = ConfigClient.getInstance().fetchList(Settings.getInstance().getDefaultDnsServers());
            getMainHandler().post(() -> {
                loadingBar.setVisibility(View.INVISIBLE);
                testButton.setText(R.string.test_network);
                if (list == null) {
                    Context context = C();
                    if (context != null) {
                        Toast.makeText(context, R.string.request_data_error_try_later, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                servers.clear();
                servers.addAll(list);
                recyclerView.getAdapter().o();
            });
        });
    }

    private void setPingResult(final int serverIndex, final String ping) {
        ServerResult serverResult = results.e(serverIndex);
        if (serverResult == null) {
            serverResult = new ServerResult();
            results.l(serverIndex, serverResult);
        }

        serverResult.ping = ping;
        recyclerView.getAdapter().p(serverIndex);
    }

    private void onTestFinished() {

    }

    private void markServerFailed(int serverIndex) {
        ServerResult serverResult = results.e(serverIndex);
        if (serverResult == null) {
            serverResult = new ServerResult();
            results.l(serverIndex, serverResult);
        }

        serverResult.finished = true;
        recyclerView.getAdapter().p(serverIndex);
    }

    private void updateDownloadProgress(long downloadBytes, final int serverIndex) {
        ServerResult serverResult = results.e(serverIndex);
        if (serverResult == null) {
            serverResult = new ServerResult();
            results.l(serverIndex, serverResult);
        }

        serverResult.downloadBytes = downloadBytes;
        serverResult.samples.add(downloadBytes);
        recyclerView.getAdapter().p(serverIndex);
    }

    private class SpeedTestAdapter extends RecyclerView.Adapter<SpeedViewHolder> {
        @Override
        public void onBindViewHolder(SpeedViewHolder holder, int position) {
            ServerResult serverResult = results.e(position);
            if (serverResult == null) {
                serverResult = new ServerResult();
                results.l(position, serverResult);
            }

            holder.speedView.setText("");
            holder.pingView.setText("");
            holder.nameView.setText("");
            holder.chart.h();

            Server server = servers.get(position);
            holder.nameView.setText(server.getName());
            holder.spinner.setColor(serverResult.color);
            if (TextUtils.isEmpty(serverResult.ping) && speedThread != null) {
                holder.spinner.setVisibility(View.VISIBLE);
            } else {
                holder.pingView.setText(serverResult.ping);
                holder.spinner.setVisibility(View.INVISIBLE);
            }

            if (serverResult.downloadBytes > 0)
                holder.speedView.setText(DurationFormatter.format(serverResult.downloadBytes).value + " " + DurationFormatter.format(serverResult.downloadBytes).unit);

            if (serverResult.finished) {
                long total = 0;

                for (long sample : serverResult.samples) {
                    addChartValue(sample, holder.chart, serverResult.color);
                    total += sample;
                }

                if (serverResult.samples.size() - 1 <= 0) {
                    return;
                }

                long avg = total / serverResult.samples.size();
                holder.chart.u();
                holder.chart.invalidate();
                holder.chart.f(500, 500);

                holder.speedView.setText(DurationFormatter.format(avg).value + " " + DurationFormatter.format(avg).unit);
            }
        }

        @Override
        public SpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = M().inflate(R.layout.layout_speed_test, parent, false);
            return new SpeedViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return servers.size();
        }
    }

    private class SpeedViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView pingView;
        TextView speedView;
        LineChart chart;
        SpinKitView spinner;

        public SpeedViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            pingView = itemView.findViewById(R.id.tv_ping);
            speedView = itemView.findViewById(R.id.tv_download_speed);
            chart = itemView.findViewById(R.id.line_chart);
            spinner = itemView.findViewById(R.id.spin_kit);

            chart.getDescription().g(false);

            chart.setTouchEnabled(false);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);

            chart.setDrawGridBackground(false);

            chart.getAxisLeft().g(false);
            chart.getAxisRight().g(false);

            chart.getXAxis().g(false);
            chart.getLegend().g(false);

            o data = (o) chart.getData();

            if (data == null) {
                data = new o(createChartDataSet(Color.argb(255, new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255)), chart));
                data.x(false);
                chart.setData(data);
            } else {
                data.x(false);
            }
        }
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);
        b0.a b = new b0.a();
        b.d(10L, TimeUnit.SECONDS);
        b.I(5L, TimeUnit.SECONDS);
        b.J(5L, TimeUnit.SECONDS);
        httpClient = b.c();
        results = new h_2<>();
        analytics = Analytics.getInstance();
    }

    @Override
    public View G0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_analytics, container, false);
        return view;
    }

    @Override
    public void H0() {
        Thread thread = speedThread;
        if (thread != null) {
            thread.interrupt();
            speedThread = null;
        }

        super.H0();
    }

    @Override
    public void b1(View view, Bundle savedInstanceState) {
        super.b1(view, savedInstanceState);
        testButton = view.findViewById(R.id.btn_test);
        testButton.setOnClickListener((v) -> {
            if (servers.size() <= 0) {
                loadServerList();
            } else {
                if (!NetworkInfo.isWifiConnected(v.getContext()) && speedThread == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.Theme_AppCompat_Light_Dialog);
                    builder.t(R.string.warn)
                            .g(R.string.warn_mobile_data)
                            .p(android.R.string.ok, (dialog, which) -> {
                                toggleSpeedTest();
                            })
                            .j(android.R.string.cancel, (dialog, which) -> {
                            })
                            .a()
                            .show();
                } else {
                    toggleSpeedTest();
                }
            }
        });
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new SpeedTestAdapter());
        loadingBar = view.findViewById(R.id.pb_button_connect);

        // Ad
        adContainer = view.findViewById(R.id.ad_container);
        AdView adView = new AdView(view.getContext());
        adContainer.addView(adView);
        Activity activity = t();
        if (activity != null) {
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) ((widthPixels - activity.getWindow().getDecorView().getPaddingLeft() - activity.getWindow().getDecorView().getPaddingRight()) / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
            if (adSize == null) {
                adSize = AdSize.SMART_BANNER;
            }
            adView.setAdSize(adSize);
            adView.setAdUnitId(StringDecoder.decode(""));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    analytics.logEvent(StringDecoder.decode(""));
                }
            });
            AdRequest request = new AdRequest.Builder().build();

            if (!Settings.getInstance().isProxyNeeded()) {
                adView.loadAd(request);
            }
        }

        loadServerList();
    }
}
