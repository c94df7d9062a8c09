package com.lanratix.android.v1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.ss.lite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.settings.model.RouteInfo;

import lib.base.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Server List
 */
public class ServerListFragment extends BaseFragment {
    private static final String ARG_ROUTES = StringDecoder.decode("");

    private static final String ARG_SELECTED = StringDecoder.decode("");

    private ImageView logoView;
    private TextView titleView;
    private TextView messageView;
    private RecyclerView recyclerView;
    private ArrayList<RouteInfo> routes;

    private boolean verbose = false;

    private Analytics analytics;

    private RouteInfo selectedRoute;

    private ViewGroup adContainer;

    static {
        new ServerListFragment();
    }

    /**
     * Builds the argument bundle for this fragment
     * @param data routes to list
     * @param selected currently selected route
     * @return Bundle
     */
    public static Bundle newInstance(ArrayList<RouteInfo> data, RouteInfo selected){
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ROUTES, data);
        args.putParcelable(ARG_SELECTED, selected);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args == null){
            Activity activity = getActivity();
            if(activity != null){
                activity.finish();
            }
            return;
        }
        routes = args.getParcelableArrayList(ARG_ROUTES);
        selectedRoute = args.getParcelable(ARG_SELECTED);
        analytics = Analytics.getInstance();
        verbose = Settings2.getInstance().isVerboseLog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoView = (ImageView) view.findViewById(R.id.iv_logo);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_msg);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);

        if(routes != null && routes.size() > 0) {
            String logo;
            if(verbose){
                logo = routes.get(0).getAltLogoUrl();
            }else{
                logo = routes.get(0).getLogoUrl();
            }
            String desc = routes.get(0).getDescription();
            if(!TextUtils.isEmpty(logo)){
                com.bumptech.glide.Glide.with(getContext())
                        .load(logo)
                        .into(logoView);
            }
            messageView.setText(desc);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new ServerListAdapter());
        if(routes != null && routes.size() > 0){
            RouteInfo routeInfo = routes.get(0);
            titleView.setText(routeInfo.getProxy().getName());
        }

        adContainer = (ViewGroup) view.findViewById(R.id.ad_container);

        BaseAdView adView = new AdView(view.getContext());
        adContainer.addView(adView);
        Activity activity = getActivity();
        if(activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) ((widthPixels + -activity.getWindow().getDecorView().getPaddingLeft()
                    +-activity.getWindow().getDecorView().getPaddingRight()) / density) ;

            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
            if(adSize == null){
                adSize = AdSize.SMART_BANNER;
            }

            adView.setAdSize(adSize);

            adView.setAdUnitId(StringDecoder.decode(""));
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    analytics.logEvent(StringDecoder.decode(""));
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            if(!Settings2.getInstance().isProxyNeeded()) {
                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * Server list Adapter
     */
    class ServerListAdapter extends RecyclerView.Adapter<ServerViewHolder>{

        @Override
        public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ServerViewHolder(getLayoutInflater().inflate(R.layout.layout_server_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ServerViewHolder holder, int offset) {
            RouteInfo data = routes.get(offset);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
            if(data.isVisible()) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                holder.itemView.setVisibility(View.VISIBLE);
            }else{
                holder.itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            holder.itemView.setLayoutParams(layoutParams);
            holder.titleView.setText(data.getProxy().getName());
            String logo;
            if(verbose){
                logo = data.getAltLogoUrl();
            }else{
                logo = data.getLogoUrl();
            }
            holder.logoView.setImageBitmap(null);
            if(!TextUtils.isEmpty(logo)) {
                com.bumptech.glide.Glide.with(holder.itemView.getContext())
                        .load(logo)
                        .into(holder.logoView);
            }

            /**
             * Selection processing
             */
            if(selectedRoute != null && selectedRoute.getProxy().getId() == data.getProxy().getId()){
                holder.rightIcon.setActivated(true);
                holder.rightContainer.setActivated(true);
                holder.titleView.setTextColor(getResources().getColor(R.color.color_text_download));
                holder.messageView.setTextColor(getResources().getColor(R.color.color_text_download));
            }else{
                holder.rightIcon.setActivated(false);
                holder.rightContainer.setActivated(false);
                holder.titleView.setTextColor(getResources().getColor(R.color.color_text));
                holder.messageView.setTextColor(getResources().getColor(R.color.color_text_dark));
            }
            holder.itemView.setOnClickListener(v->{
                Intent data1 = new Intent();
                data1.putExtra(StringDecoder.decode(""), data);
                Activity activity1 = getActivity();
                if(activity1 != null){
                    activity1.setResult(Activity.RESULT_OK, data1);
                    activity1.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return routes == null ? 0 : routes.size();
        }
    }

    /**
     * View Holder
     */
    class ServerViewHolder extends RecyclerView.ViewHolder{
        ImageView logoView;
        TextView titleView;
        TextView messageView;
        ImageView rightIcon;
        FrameLayout rightContainer;
        public ServerViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView)itemView.findViewById(R.id.iv_logo);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            messageView = (TextView) itemView.findViewById(R.id.tv_msg);
            rightIcon = (ImageView)itemView.findViewById(R.id.iv_right);
            rightContainer =(FrameLayout)itemView.findViewById(R.id.fl_right);
        }
    }
}
