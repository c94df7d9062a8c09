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

import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.ss.lite.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.shadowsocks.Core;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import androidx.collection.SparseArrayCompat;

import app.settings.analytics.Analytics;
import app.model.Server;
import app.net.PingUtils;
import app.remote.ConfigClient;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.speedtest.DurationFormatter;
import app.speedtest.NetworkInfo;
import lib.base.ui.fragment.BaseFragment;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SpeedTestFragment extends BaseFragment {
    static {
        StringDecoder.decode("");
    }

    private Button testButton;
    private RecyclerView recyclerView;
    private ContentLoadingProgressBar loadingBar;
    private ViewGroup adContainer;

    private SparseArrayCompat<ServerResult> results;
    private List<Server> servers = new ArrayList<>();

    private OkHttpClient httpClient;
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
        LineData data = chart.getData();

        if (data == null) {
            data = new LineData(createChartDataSet(color, chart));
            data.setDrawValues(false);
            // add empty data
            chart.setData(data);
        } else {
            data.setDrawValues(false);
        }

        ILineDataSet set = data.getDataSetByIndex(0);

        if (set == null) {
            set = createChartDataSet(color, chart);
            data.addDataSet(set);
        }

        data.addEntry(new Entry(set.getEntryCount(), speed), 0);
    }

    private LineDataSet createChartDataSet(int color, LineChart chart) {
        LineDataSet set = new LineDataSet(null, StringDecoder.decode(""));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        set.setDrawFilled(true);

        set.setDrawCircles(false);
        set.setLineWidth(1.8f);
        set.setCircleRadius(4f);
        set.setCircleColor(color);
        set.setHighLightColor(color);
        set.setColor(color);
        set.setFillColor(color);
        set.setFillAlpha(100);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider provider) {
                return chart.getAxisLeft().getAxisMinimum();
            }
        });
        return set;
    }

    private void toggleSpeedTest() {
        Core.INSTANCE.stopService();
        Thread thread = speedThread;
        if (thread != null) {
            thread.interrupt();
            speedThread = null;
            testButton.setText(R.string.test_network);
        } else {
            results.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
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
                                ping = getString(R.string.time_out);
                            }
                        } else {
                            ping = getString(R.string.time_out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Stop the whole test
                        break;
                    }
                    String pingResult = ping;
                    getHandler().post(() -> setPingResult(index, pingResult));

                    // download
                    int count = 1;
                    Response response = null;
                    while (count-- >= 0) {
                        if(Thread.currentThread().isInterrupted()){
                            break;
                        }
                        try {
                            Request request = new Request.Builder()
                                    .url(servers.get(index).getTestUrl())
                                    .build();
                            response = httpClient.newCall(request).execute();
                            if (response.isSuccessful()) {
                                InputStream is = response.body().byteStream();
                                byte[] buffer = new byte[8192];
                                long lastUpdateTime;
                                lastUpdateTime = System.currentTimeMillis();
                                long total = 0;
                                long start = System.currentTimeMillis();
                                getHandler().post(() -> updateDownloadProgress(0, index));
                                // Testing 10s
                                while (true) {
                                    int read = is.read(buffer);
                                    if (read < 0 || System.currentTimeMillis() - start > 10000) {
                                        getHandler().post(() -> markServerFailed(index));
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
                                    getHandler().post(() -> updateDownloadProgress(finalTotal, index));
                                    total = 0;
                                    lastUpdateTime = System.currentTimeMillis();
                                }
                            } else {
                                getHandler().post(() -> onTestFinished());
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            getHandler().post(() -> onTestFinished());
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

                // a test started after this one was cancelled is not this thread's to clear
                if (speedThread == Thread.currentThread())
                    speedThread = null;
                getHandler().post(() -> testButton.setText(speedThread != null ? android.R.string.cancel : R.string.test_network));
            });
            speedThread.start();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void loadServerList() {
        testButton.setText("");
        loadingBar.setVisibility(View.VISIBLE);
        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            List<Server> list = ConfigClient.getInstance().fetchList(Settings2.getInstance().getDefaultDnsServers());
            getHandler().post(() -> {
                loadingBar.setVisibility(View.INVISIBLE);
                testButton.setText(R.string.test_network);
                if (list == null) {
                    Context context = getContext();
                    if (context != null) {
                        Toast.makeText(context, R.string.request_data_error_try_later, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                servers.clear();
                servers.addAll(list);
                recyclerView.getAdapter().notifyDataSetChanged();
            });
        });
    }

    private void setPingResult(final int serverIndex, final String ping) {
        ServerResult serverResult = results.get(serverIndex);
        if (serverResult == null) {
            serverResult = new ServerResult();
            results.put(serverIndex, serverResult);
        }

        serverResult.ping = ping;
        recyclerView.getAdapter().notifyItemChanged(serverIndex);
    }

    private void onTestFinished() {

    }

    private void markServerFailed(int serverIndex) {
        ServerResult serverResult = results.get(serverIndex);
        if (serverResult == null) {
            serverResult = new ServerResult();
            results.put(serverIndex, serverResult);
        }

        serverResult.finished = true;
        recyclerView.getAdapter().notifyItemChanged(serverIndex);
    }

    private void updateDownloadProgress(long downloadBytes, final int serverIndex) {
        ServerResult serverResult = results.get(serverIndex);
        if (serverResult == null) {
            serverResult = new ServerResult();
            results.put(serverIndex, serverResult);
        }

        serverResult.downloadBytes = downloadBytes;
        serverResult.samples.add(downloadBytes);
        recyclerView.getAdapter().notifyItemChanged(serverIndex);
    }

    private class SpeedTestAdapter extends RecyclerView.Adapter<SpeedViewHolder> {
        @Override
        public void onBindViewHolder(SpeedViewHolder holder, int position) {
            ServerResult serverResult = results.get(position);
            if (serverResult == null) {
                serverResult = new ServerResult();
                results.put(position, serverResult);
            }

            holder.speedView.setText("");
            holder.pingView.setText("");
            holder.nameView.setText("");
            holder.chart.clear();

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

                // the first sample is the chart's starting point at 0, not a second measured
                long avg = total / (serverResult.samples.size() - 1);
                holder.chart.notifyDataSetChanged();
                holder.chart.invalidate();
                holder.chart.animateXY(500, 500);

                holder.speedView.setText(DurationFormatter.format(avg).value + " " + DurationFormatter.format(avg).unit);
            }
        }

        @Override
        public SpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_speed_test, parent, false);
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

            chart.getDescription().setEnabled(false);

            chart.setTouchEnabled(false);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);

            chart.setDrawGridBackground(false);

            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setEnabled(false);

            chart.getXAxis().setEnabled(false);
            chart.getLegend().setEnabled(false);

            LineData data = chart.getData();

            if (data == null) {
                data = new LineData(createChartDataSet(Color.argb(255, new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255)), chart));
                data.setDrawValues(false);
                chart.setData(data);
            } else {
                data.setDrawValues(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(10L, TimeUnit.SECONDS);
        b.readTimeout(5L, TimeUnit.SECONDS);
        b.writeTimeout(5L, TimeUnit.SECONDS);
        httpClient = b.build();
        results = new SparseArrayCompat<>();
        analytics = Analytics.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_analytics, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        Thread thread = speedThread;
        if (thread != null) {
            thread.interrupt();
            speedThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        testButton = view.findViewById(R.id.btn_test);
        testButton.setOnClickListener((v) -> {
            if (servers.size() <= 0) {
                loadServerList();
            } else {
                if (!NetworkInfo.isWifiConnected(v.getContext()) && speedThread == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.Theme_AppCompat_Light_Dialog);
                    builder.setTitle(R.string.warn)
                            .setMessage(R.string.warn_mobile_data)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                toggleSpeedTest();
                            })
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            })
                            .create()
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
        Activity activity = getActivity();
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

            if (!Settings2.getInstance().isProxyNeeded()) {
                adView.loadAd(request);
            }
        }

        loadServerList();
    }
}
