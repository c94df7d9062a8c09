/*
 * Lets the user pick a server from a list passed in through the launching intent and returns the
 * pick as the activity result. createIntent stores the RouteInfo list as a parcelable extra.
 * onCreate reads the list back and finishes at once if it is absent; otherwise setupViews fills a
 * RecyclerView and loads a banner ad. Tapping a row sets RESULT_OK with the chosen RouteInfo and
 * finishes. The Up button finishes without setting a result.
 */
package com.lanratix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.ss.lite.R;
import com.github.shadowsocks.database.Profile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import app.device.AppUtils;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.settings.model.RouteInfo;

import java.util.ArrayList;
import java.util.List;

public class VpsListActivity extends ImmersiveFragmentActivity {

    private static final String extraVpsList = StringDecoder.decode("");

    static {
        StringDecoder.decode("");
    }

    /**
     * vpsList is cast to ArrayList, so a List of any other type fails here with
     * ClassCastException. Its elements are written into the intent as Parcelables.
     */
    public static Intent createIntent(Context context, List<RouteInfo> vpsList) {
        Intent intent = new Intent(context, VpsListActivity.class);
        intent.putParcelableArrayListExtra(extraVpsList, (ArrayList<? extends Parcelable>) vpsList);
        return intent;
    }

    /**
     * Assigned in onCreate before setupViews runs. The adapter reads this list directly for
     * binding and item count.
     */
    private List<RouteInfo> servers;
    private RecyclerView recyclerView;
    private FrameLayout adContainer;
    private Analytics tracker;

    /**
     * Called only once servers is known to be present. It attaches the adapter, then builds an
     * adaptive banner. The banner's width in dp is the screen width less the decor view's
     * horizontal padding, divided by density: 1440 px with no padding at density 4.0 gives 360 dp.
     * Finally it pads the ad container by the navigation-bar height.
     */
    private void setupViews() {
        tracker = Analytics.getInstance();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new VpsListAdapter());

        adContainer = findViewById(R.id.ad_container);
        BaseAdView mAdView = new AdView(this);
        adContainer.addView(mAdView);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) ((widthPixels - getWindow().getDecorView().getPaddingLeft() - getWindow().getDecorView().getPaddingRight()) / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        mAdView.setAdSize(adSize == null ? AdSize.SMART_BANNER : adSize);
        mAdView.setAdUnitId(StringDecoder.decode(""));
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                tracker.logEvent(StringDecoder.decode(""));
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        int barHeight = AppUtils.getNavigationBarHeight(this);
        adContainer.setPadding(0, 0, 0, barHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vps_list);
        View content = findViewById(R.id.content);
        int top = content.getPaddingTop();
        // Shifts the content down by the status-bar height, on top of the top padding it already
        // had.
        content.setPadding(content.getPaddingLeft(), top + getStatusBarHeight(), content.getPaddingRight(), content.getPaddingBottom());
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        boolean hasServer = false;
        if (intent != null) {
            // getParcelableArrayListExtra returns null when the extra is missing, and null fails
            // the instanceof check below.
            Object servers = intent.getParcelableArrayListExtra(extraVpsList);
            if (servers instanceof List) {
                hasServer = true;
                this.servers = (List<RouteInfo>) servers;
            }
        }
        if (!hasServer) {
            // Returning here keeps setupViews from running without a server list.
            finish();
            return;
        }
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner adapter over the activity's servers list, with one row per entry.
     */
    class VpsListAdapter extends RecyclerView.Adapter<VpsViewHolder> {

        @Override
        public VpsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_vps_item, parent, false);
            return new VpsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VpsViewHolder holder, int position) {
            RouteInfo item = servers.get(position);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            holder.itemView.setLayoutParams(params);

            Profile profile = item.getProxy();
            holder.tvName.setText(profile.getName());
            // Holders are recycled, so each bind resets the row. It clears the speed, status and
            // traffic text and hides the test hint and progress bar, so nothing from a previous
            // row shows through.
            holder.tvSpeed.setText("");
            holder.tvTest.setText(R.string.click_to_test_network);
            holder.tvTest.setVisibility(View.INVISIBLE);

            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.container.setActivated(false);

            holder.tvStates.setText("");

            holder.tvUploadTraffic.setText("");

            holder.tvDownloadTraffic.setText("");

            // Sends the tapped RouteInfo back to the caller in the result intent under a key from
            // StringDecoder, then closes the list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(StringDecoder.decode(""), item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return servers.size();
        }
    }

    /**
     * Looks up each row view once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    class VpsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvStates;
        private TextView tvUploadTraffic;
        private TextView tvDownloadTraffic;
        private View container;
        private TextView tvSpeed;

        private TextView tvTest;
        private ProgressBar progressBar;

        public VpsViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvStates = itemView.findViewById(R.id.tv_states);
            tvUploadTraffic = itemView.findViewById(R.id.tv_upload_traffic);
            tvDownloadTraffic = itemView.findViewById(R.id.tv_download_traffic);
            container = itemView.findViewById(R.id.container);
            tvSpeed = itemView.findViewById(R.id.tv_speed);
            tvTest = itemView.findViewById(R.id.tv_test);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
