package com.lanratix.android.connect;

import android.app.Activity;
import android.app.Dialog;
import android.app.nt.NtED;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdController;
import lib.base.ui.fragment.BaseFragment;
import app.device.AppUtils;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import lib.app.base.model.ServerCheck;
import app.settings.model.ConnectionResult;
import app.core.settings.model.NodeInfo;
import lib.app.base.model.Profile;
import app.settings.model.RegionInfo;
import app.remote.ConfigClient;

import com.lanratix.android.Dialogs;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.android.widget.PageRecyclerView;
import com.lanratix.ss.lite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.safetynet.SafetyNet;
import com.bumptech.glide.Glide;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.AbstractQRCode;

import java.util.List;

public class PcLinkFragment extends BaseFragment {
    private Toolbar toolbar;
    private AdController adController;
    private Button getLinkButton;
    private TextView linkText;
    private PageRecyclerView pageList;
    private RecyclerView regionList;
    private ContentLoadingProgressBar progressBar;
    private String pcLink;
    ImageView backgroundImage;
    private ImageView backgroundImage2;
    RegionInfo regionInfo;
    private AlertDialog alertDialog;
    private FrameLayout adContainer;
    private ImageView qrImage;
    private Analytics eventLogger;
    private AdView bannerView;

    int currentPage = 0;
    private int previousPage = -1;
    private boolean paused = false;
    boolean destroyed = false;

    // An instance is created once when the class is loaded.
    static {
        new PcLinkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        eventLogger = Analytics.getInstance();
        adController = new AdController(getActivity(),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                "", "");
        adController.setCallback(new AdController.Callback() {
            @Override
            public void onRewarded() {
                Toast.makeText(context, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                eventLogger.logEvent(StringDecoder.decode(""));
            }

            @Override
            public void onRewardedAdClosed() {
                eventLogger.logEvent(StringDecoder.decode(""));
            }

            @Override
            public void onInterstitialAdClosed() {
                eventLogger.logEvent(StringDecoder.decode(""));
            }
            @Override
            public void onInterstitialAdOpened() {
                eventLogger.logEvent(StringDecoder.decode(""));
            }
        });
        adController.load();
        destroyed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pclink, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getHandler().removeCallbacksAndMessages(null);
        destroyed = true;
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public void showRewardDialog(String message) {
        adController.load();
        final Context context = getContext();
        if(context == null) {
            return;
        }
        if(paused) {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        final boolean[] clicked = {false};
        b.setTitle(R.string.tips);
        b.setMessage(message);
        b.setPositiveButton(android.R.string.ok, (x1, y1) -> {
            if(!adController.isRewardedAdLoaded()) {
                if(!paused) {
                    adController.showInterstitialAd();
                }
            } else if(!paused) {
                adController.showRewardedAd();
            }
            clicked[0] = true;
        });
        b.setNegativeButton(android.R.string.cancel, (x,y) -> {
            adController.showInterstitialAd();
            clicked[0] = true;
        });
        alertDialog = b.create();
        alertDialog.setOnShowListener((d) -> {
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            alertDialog.getWindow().setAttributes(lp);
        });
        alertDialog.setOnDismissListener((d) -> {
            if(!clicked[0]) {
                adController.showInterstitialAd();
            }
        });

        // Add an ad view
        AdView mAdView = new AdView(context);
        mAdView.setAdUnitId(StringDecoder.decode(""));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                eventLogger.logEvent(StringDecoder.decode(""));
            }
        });
        Display display = alertDialog.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) ((widthPixels - alertDialog.getWindow().getDecorView().getPaddingLeft() - alertDialog.getWindow().getDecorView().getPaddingRight()) / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(alertDialog.getContext(), adWidth);
        if(adSize == null) {
            adSize = AdSize.SMART_BANNER;
        }
        mAdView.setAdSize(adSize);
        alertDialog.setView(mAdView);
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        alertDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        linkText = view.findViewById(R.id.tv_pc_link);
        adContainer = view.findViewById(R.id.ad_container);
        getLinkButton = view.findViewById(R.id.btn_pc_link);
        progressBar = view.findViewById(R.id.pb_button_connect);
        backgroundImage = view.findViewById(R.id.iv_bg);
        backgroundImage2 = view.findViewById(R.id.iv_bg2);
        toolbar = view.findViewById(R.id.toolbar);
        pageList = view.findViewById(R.id.rv_list);
        regionList = view.findViewById(R.id.rv_region);
        qrImage = view.findViewById(R.id.iv_link);
        // Push the content below the status bar
        View content = view.findViewById(R.id.content);
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + AppUtils.getStatusBarHeight(view.getContext()), content.getPaddingRight(), content.getPaddingBottom());
        toolbar.setNavigationOnClickListener((v) -> {
            Activity activity = getActivity();
            if(activity != null) {
                activity.finish();
            }
        });
        toolbar.setOnMenuItemClickListener((v) -> {
            if(v.getItemId() == R.id.help) {
                openHelpLink();
                return true;
            }
            return false;
        });

        view.findViewById(R.id.tv_how_to_use).setOnClickListener((v) -> {
            openHelpLink();
        });
        getLinkButton.setOnClickListener((v) -> {
            final TextView getLinkButton = this.getLinkButton;
            final ContentLoadingProgressBar progressBar = this.progressBar;
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            getLinkButton.setText("");
            progressBar.setVisibility(View.VISIBLE);
            ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                if (regionInfo == null || regionInfo.getRegions() == null || regionInfo.getRegions().size() <= currentPage) {
                    getHandler().post(() -> {
                        getLinkButton.setText(R.string.get_pc_link);
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(v.getContext(), R.string.request_data_error_try_later, Toast.LENGTH_LONG).show();
                    });
                    return;
                }
                RegionInfo.Region region = (RegionInfo.Region) regionInfo.getRegions().get(currentPage);
                StringBuilder captchaUrl = new StringBuilder();
                List<NodeInfo> ignoreNodes = Settings2.getInstance().getIgnoredNodes();
                List<NodeInfo> recentNodes = Settings2.getInstance().getRecentNodes();
                ConnectionResult rstat = ConfigClient.getInstance().requestPcLink(Settings2.getInstance().getUserId(), region.getId(), captchaUrl, ignoreNodes, recentNodes);
                final Context ctx = getContext();
                if (ctx == null) {
                    getHandler().post(() -> {
                        getLinkButton.setText(R.string.get_pc_link);
                        progressBar.setVisibility(View.INVISIBLE);
                    });
                    return;
                }
                String captchaUrlStr = captchaUrl.toString();
                if(!TextUtils.isEmpty(captchaUrlStr) && !StringDecoder.decode("").equals(captchaUrlStr)) {
                    getHandler().post(() -> {
                        Dialog dialog;
                        if(captchaUrlStr.startsWith(StringDecoder.decode(""))) {
                            dialog = Dialogs.createRobotTestDialog(getActivity(), (dialog1, which) -> {
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                                        final ServerCheck task = ConfigClient.getInstance().checkRestriction(Settings2.getInstance().getUserId(), captchaUrlStr);
                                        final FragmentActivity c = getActivity();
                                        if(task != null && c != null) {
                                            SafetyNet.getClient(c).verifyWithRecaptcha(NtED.getReCaptchaKey(c)).addOnSuccessListener(ExecutorManager.getInstance().getExecutor().background(), response -> {
                                                String recaptchaToken = response.getTokenResult();
                                                if (!recaptchaToken.isEmpty()) {
                                                    if(ConfigClient.getInstance().verifyRecaptcha(Settings2.getInstance().getUserId(), captchaUrlStr, recaptchaToken)) {
                                                        getHandler().post(() -> Toast.makeText(ctx, R.string.verify_success, Toast.LENGTH_LONG).show());
                                                    }else {
                                                        getHandler().post(() -> Toast.makeText(ctx, R.string.verify_fail, Toast.LENGTH_LONG).show());
                                                    }
                                                }
                                            }).addOnFailureListener(ExecutorManager.getInstance().getExecutor().background(), e -> {
                                                if (e instanceof com.google.android.gms.common.api.ApiException) {
                                                    com.google.android.gms.common.api.ApiException apiException = (com.google.android.gms.common.api.ApiException) e;
                                                    int statusCode = apiException.getStatusCode();
                                                }
                                                getHandler().post(() -> Toast.makeText(ctx, R.string.verify_fail_with_google, Toast.LENGTH_LONG).show());
                                            });
                                        }
                                    });
                                }
                            });
                        }else {
                            final Activity act = getActivity();
                            if(act == null || act.isFinishing()) {
                                return;
                            }
                            dialog = Dialogs.createCaptchaDialog(act, captchaUrlStr, Settings2.getInstance().getUserId(), (dialog1, which) -> {
                                if(which == DialogInterface.BUTTON_POSITIVE && dialog1 instanceof AlertDialog) {
                                    AlertDialog c = (AlertDialog) dialog1;
                                    EditText captchaInput = (EditText) c.findViewById(R.id.et_captcha);
                                    if(captchaInput != null) {
                                        final String answer = captchaInput.getText().toString();
                                        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
                                            if(ConfigClient.getInstance().verifyCaptcha(Settings2.getInstance().getUserId(), captchaUrlStr, answer)) {
                                                getHandler().post(() -> Toast.makeText(ctx, R.string.verify_success, Toast.LENGTH_LONG).show());
                                            }else {
                                                getHandler().post(() -> Toast.makeText(ctx, R.string.verify_fail, Toast.LENGTH_LONG).show());
                                            }
                                        });
                                    }
                                }
                            }, null);
                        }
                        dialog.show();
                    });
                    getHandler().post(() -> {
                        getLinkButton.setText(R.string.get_pc_link);
                        progressBar.setVisibility(View.INVISIBLE);
                    });
                    return;
                }
                if(rstat != null) {
                    final boolean prefetch = Settings2.getInstance().isPremium();
                    getHandler().post(() -> {
                        linkText.setText(pcLink = rstat.getLink());
                        if(!prefetch) {
                            showRewardDialog(getString(R.string.watch_reward_video));
                        }
                        if(!TextUtils.isEmpty(pcLink)) {
                            int size = getResources().getDimensionPixelSize(R.dimen.qr_code_size);
                            AbstractQRCode qrCode = QRCode.from(pcLink);
                            qrCode.withSize(size, size);
                            Bitmap bm = ((QRCode) qrCode).bitmap();
                            if(bm != null) {
                                qrImage.setImageBitmap(bm);
                            }
                        }
                    });
                }
                getHandler().post(() -> {
                    getLinkButton.setText(R.string.get_pc_link);
                    progressBar.setVisibility(View.INVISIBLE);
                });
            });
        });
        linkText.setOnClickListener((v) -> {
            ClipboardManager clb = (ClipboardManager) v.getContext().getSystemService(StringDecoder.decode(""));
            if(clb != null) {
                final Toast toast;
                if(!TextUtils.isEmpty(pcLink)) {
                    String toastText = getString(R.string.link_copied_to_clipboard);
                    ClipData clip = ClipData.newPlainText(null, pcLink);
                    clb.setPrimaryClip(clip);
                    if(regionInfo != null && !TextUtils.isEmpty(regionInfo.getTip())) {
                        toastText = toastText + "\n" + regionInfo.getTip();
                    }
                    toast = Toast.makeText(v.getContext(), toastText, Toast.LENGTH_LONG);
                }else {
                    toast = Toast.makeText(v.getContext(), R.string.pc_link_is_empty, Toast.LENGTH_LONG);
                }
                toast.show();
            }
        });

        adContainer = view.findViewById(R.id.ad_container);
        if(Settings2.getInstance().hasBottomInset() && adContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
            params.bottomMargin += Settings2.getInstance().getBottomInset();
            adContainer.setLayoutParams(params);
        }

        // Add an ad view
        AdView mAdView = new AdView(view.getContext());
        bannerView = mAdView;
        adContainer.addView(mAdView);
        Activity activity = getActivity();
        if(activity != null) {
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) ((widthPixels - activity.getWindow().getDecorView().getPaddingLeft() - activity.getWindow().getDecorView().getPaddingRight()) / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    activity, adWidth);
            if(adSize == null) {
                adSize = AdSize.SMART_BANNER;
            }
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(StringDecoder.decode(""));
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    super.onAdOpened();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            if(!Settings2.getInstance().isPremium()) {
                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
            }
        }
        pageList.setAdapter(new PageAdapter());
        pageList.setOnPagerChangeListener((position) -> {
            previousPage = currentPage;
            currentPage = position;
            regionList.getAdapter().notifyDataSetChanged();
            if(regionInfo == null || regionInfo.getRegions() == null || regionInfo.getRegions().size() <= 0) {
                return;
            }
            Context ctx = getContext();
            if(previousPage >= 0 && !isStateSaved() && ctx != null && !destroyed) {
                Glide.with(ctx).load(((RegionInfo.Region) regionInfo.getRegions().get(previousPage)).getImageUrl())
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .dontAnimate()
                        .into(backgroundImage);
            }
            getHandler().removeCallbacksAndMessages(null);
            if(!isStateSaved() && ctx != null && !destroyed) {
                Glide.with(ctx).load(((RegionInfo.Region) regionInfo.getRegions().get(currentPage)).getImageUrl())
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .skipMemoryCache(true)
                        .crossFade(800)
                        .listener(new DelayedBackgroundListener(this, ctx))
                        .into(backgroundImage2);
            }
        });

        regionList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        regionList.setAdapter(new RegionDotAdapter());

        ExecutorManager.getInstance().getExecutor().background().execute(() -> {
            RegionInfo info = ConfigClient.getInstance().getRegionInfo(Settings2.getInstance().getUserId());
            if(info != null) {
                regionInfo = info;
                getHandler().post(() -> {
                    if(isStateSaved()) {
                        return;
                    }
                    final Context ctx = getContext();
                    if(info.getRegions() != null && info.getRegions().size() > 0 && ctx != null && !destroyed) {
                        Glide.with(ctx).load(((RegionInfo.Region) info.getRegions().get(0)).getImageUrl())
                                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                                .skipMemoryCache(true)
                                .crossFade(800)
                                .listener(new BackgroundPreloadListener(this, ctx))
                                .into(backgroundImage2);
                    }
                    pageList.getAdapter().notifyDataSetChanged();
                    regionList.getAdapter().notifyDataSetChanged();
                });
            }
        });
    }

    private boolean openHelpLink() {
        try {
            Profile profile = Settings2.getInstance().getProfile();
            Context context = getContext();
            if(profile == null || context == null) {
                if(context != null) {
                    Toast.makeText(context, R.string.request_data_try_later, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            String url = profile.getHelpUrl();
            if(!TextUtils.isEmpty(url)) {
                AppUtils.openUrl(context, url);
            }
        }catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }

    private class PageHolder extends RecyclerView.ViewHolder {

        public PageHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return regionInfo == null ||
                    regionInfo.getRegions() == null || regionInfo.getRegions().size() <= 0 ? 0 : regionInfo.getRegions().size();
        }
    }

    private class RegionDotHolder extends RecyclerView.ViewHolder {

        public RegionDotHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class RegionDotAdapter extends RecyclerView.Adapter<RegionDotHolder> {

        @NonNull
        @Override
        public RegionDotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setBackgroundResource(R.drawable.selector_region_dot);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, parent.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, parent.getResources().getDisplayMetrics());
            params.rightMargin = params.leftMargin;
            view.setLayoutParams(params);
            return new RegionDotHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RegionDotHolder holder, int position) {
            if(regionInfo != null && regionInfo.getRegions() != null) {
                RegionInfo.Region region = (RegionInfo.Region) regionInfo.getRegions().get(position);
                Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(holder.itemView.getBackground());
                androidx.core.graphics.drawable.DrawableCompat.setTint(
                        drawable, Color.parseColor(region.getColor()));
                holder.itemView.setBackground(drawable);
                if(position == currentPage) {
                    drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(holder.itemView.getBackground());
                    androidx.core.graphics.drawable.DrawableCompat.setTint(
                            drawable, androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
                    holder.itemView.setBackground(drawable);
                }
            }
        }

        @Override
        public int getItemCount() {
            return regionInfo == null || regionInfo.getRegions() == null ? 0 : regionInfo.getRegions().size();
        }
    }
}
