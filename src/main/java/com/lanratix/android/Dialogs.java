/*
 * Builds the app's alert dialogs as static factories that create the dialog but leave showing it
 * to the caller. Work that needs the dialog's buttons or inflated views runs in an OnShowListener.
 * Slow work, such as fetching a captcha or testing latency, runs off the main thread. Its result
 * returns through runOnUiThread, and the outcome reaches the caller through ResultCallback or the
 * click listener passed in. Some dialogs add a banner ad and an embedded web page and release the
 * web page when the dialog is dismissed.
 */
package com.lanratix.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.ss.lite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.github.shadowsocks.preference.DataStore;

import app.lib.common.codec.ByteDecoder;
import app.common.ui.web.WebViewHelper;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.main.core.model.Captcha;
import app.remote.ConfigClient;
import app.remote.LatencyTester;
import app.speedtest.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Dialogs {

    /**
     * Receives the outcome of a dialog's background work on the main thread. The dialogs here pass
     * a Boolean: true for success and false for failure.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * Creates a cancelable dialog whose positive button URL-decodes url and starts an activity for
     * the result. Any failure is caught and only printed, including a malformed URL or no activity
     * able to handle it, so the tap then does nothing visible. There is no negative button, so the
     * dialog is closed by cancelling it.
     */
    public static AlertDialog showAdDialog(Activity activity, String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.ads);
        builder.setMessage(msg);
        // Runs on the main thread when the button is tapped, and the dialog closes itself after
        // the click.
        builder.setPositiveButton(R.string.watch, (dialog, which) -> {
            try {
                String decode = URLDecoder.decode(url, StringDecoder.decode(""));
                Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(decode));
                activity.startActivity(intent);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * A non-cancelable prompt whose Verify and Cancel buttons report to the same listener. The
     * listener must tell them apart by its which argument, BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static AlertDialog createRobotTestDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.robot_test);
        builder.setMessage(R.string.robot_test_msg_with_google);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.verify, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);

        return builder.create();
    }

    /**
     * A non-cancelable dialog that shows a captcha image in the inflated robot-test layout. When
     * shown, it starts one fetch at once, and the refresh button starts another each time it is
     * tapped. Each fetch calls ConfigClient.fetchRoute with remoteConfigUrls and dnsServer on the
     * background executor, decodes the image data, then updates the views on the UI thread.
     * callback gets true when the captcha has non-empty image data. It gets false when the captcha
     * is null or empty or when the fetch or decode throws.
     */
    public static AlertDialog createCaptchaDialog(Activity activity, String dnsServer, String[] remoteConfigUrls, DialogInterface.OnClickListener listener, final ResultCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_robot_test, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.robot_test);
        builder.setMessage(R.string.robot_test_msg);
        builder.setView(view);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.verify, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);

        final AlertDialog dialog = builder.create();
        // The buttons are looked up here because getButton finds them only once the dialog has
        // been shown.
        dialog.setOnShowListener(dialog1 -> {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Verify starts disabled and only a successful fetch enables it, so the user cannot
            // submit before an image has arrived.
            positiveButton.setEnabled(false);

            final ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
            Button refreshButton = dialog.findViewById(R.id.btn_refresh);
            final ImageView captchaImage = dialog.findViewById(R.id.iv_captcha);

            // A main-thread handler whose pending callbacks and messages are cleared by each fetch
            // result before the views are touched.
            final Handler handler = new Handler(Looper.getMainLooper());
            // a captcha that fails to load or decode ends as an empty answer does
            final Runnable captchaFailed = () -> {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                Toast.makeText(activity, R.string.get_captcha_error_please_retry, Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onResult(false);
                }
            };

            if (refreshButton != null) {
                // Refresh shows the spinner and clears the previous image, then repeats the same
                // fetch-and-display steps as the initial load.
                refreshButton.setOnClickListener(v -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (captchaImage != null) {
                        captchaImage.setImageBitmap(null);
                    }

                    ExecutorManager.getInstance().getExecutor().background().execute(
                            () -> {
                                try {
                                    // Runs on the background executor, so the network call does
                                    // not block the UI thread.
                                    Captcha captcha = ConfigClient.getInstance().fetchRoute(remoteConfigUrls, dnsServer);

                                    Bitmap bitmap = null;
                                    if (captcha != null && !TextUtils.isEmpty(captcha.getImageData())) {
                                        // The image data string is turned into bytes with the
                                        // platform default charset and passed through ByteDecoder.
                                        // The resulting bytes are decoded as a bitmap, and
                                        // decodeStream yields null for bytes it cannot read.
                                        byte[] decode = ByteDecoder.getInstance().decode(captcha.getImageData().getBytes());
                                        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decode));
                                    }

                                    final Bitmap finalBitmap = bitmap;
                                    // View changes must happen on the main thread, so the result
                                    // is posted back through the activity.
                                    activity.runOnUiThread(() -> {
                                        handler.removeCallbacksAndMessages(null);
                                        if (captcha != null && !TextUtils.isEmpty(captcha.getImageData())) {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.INVISIBLE);
                                            }
                                            // A non-empty payload counts as success even when
                                            // decoding produced no bitmap. Verify is then enabled
                                            // and callback gets true, with the image view left
                                            // empty.
                                            if (captchaImage != null && finalBitmap != null) {
                                                captchaImage.setImageBitmap(finalBitmap);
                                            }

                                            positiveButton.setEnabled(true);
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                        } else {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.INVISIBLE);
                                            }

                                            if (captchaImage != null) {
                                                captchaImage.setImageBitmap(null);
                                            }

                                            Toast.makeText(activity, R.string.get_captcha_error_please_retry, Toast.LENGTH_LONG).show();
                                            if (callback != null) {
                                                callback.onResult(false);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A network or decode exception takes the same failure path as
                                    // an empty answer.
                                    activity.runOnUiThread(captchaFailed);
                                }
                            }
                    );

                });
            }
            // The initial fetch, started as soon as the dialog is shown. It follows the same steps
            // and outcomes as the refresh path.
            ExecutorManager.getInstance().getExecutor().background().execute(
                    () -> {
                        try {
                            Captcha captcha = ConfigClient.getInstance().fetchRoute(remoteConfigUrls, dnsServer);

                            Bitmap bitmap = null;
                            if (captcha != null && !TextUtils.isEmpty(captcha.getImageData())) {
                                byte[] decode = ByteDecoder.getInstance().decode(captcha.getImageData().getBytes());
                                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decode));
                            }
                            final Bitmap finalBitmap = bitmap;
                            activity.runOnUiThread(() -> {
                                handler.removeCallbacksAndMessages(null);
                                if (captcha != null && !TextUtils.isEmpty(captcha.getImageData())) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                    if (captchaImage != null && finalBitmap != null) {
                                        captchaImage.setImageBitmap(finalBitmap);
                                    }
                                    positiveButton.setEnabled(true);
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }
                                } else {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }

                                    if (captchaImage != null) {
                                        captchaImage.setImageBitmap(null);
                                    }

                                    Toast.makeText(activity, R.string.get_captcha_error_please_retry, Toast.LENGTH_LONG).show();
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(captchaFailed);
                        }
                    }
            );

        });
        return dialog;
    }

    /**
     * Passing 0 selects the default light alert theme chosen below.
     */
    public static AlertDialog createProxyDialog(Activity activity) {
        return createProxyDialogWithTheme(activity, 0);
    }

    /**
     * Builds a dialog that reports a proxy address and port above a banner ad and a web page. With
     * the hotspot enabled, the address is the first reserved DNS entry. On Wi-Fi it is the first
     * DNS entry, or else the first reserved one. In any other case, or when the chosen list is
     * empty, it stays empty. The port is the proxy port from DataStore, and themeRes 0 is replaced
     * by the light AppCompat alert theme.
     */
    public static AlertDialog createProxyDialogWithTheme(Activity activity, int themeRes) {
        final Analytics tracker = Analytics.getInstance();
        String proxyIp = "";
        if (NetworkInfo.isHotspotEnabled(activity)) {
            String customizedProxyIp = "";
            if (!TextUtils.isEmpty(customizedProxyIp)) {
                proxyIp = customizedProxyIp;
            } else {
                String[] reservedDnsList = NetworkInfo.getReservedDnsList();
                if (reservedDnsList.length > 0) {
                    proxyIp = reservedDnsList[0];
                }
            }
        } else if (NetworkInfo.isWifiConnected(activity)) {

            String[] dnsList = NetworkInfo.getDnsList();
            if (dnsList.length > 0) {
                proxyIp = dnsList[0];
            } else {
                String[] reservedDnsList = NetworkInfo.getReservedDnsList();
                if (reservedDnsList.length > 0) {
                    proxyIp = reservedDnsList[0];
                }
            }
        }
        int port = DataStore.INSTANCE.getPortProxy();

        if (themeRes == 0) themeRes = R.style.Theme_AppCompat_Light_Dialog_Alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeRes);
        // The format string receives four arguments in order: the proxy-server label, the address,
        // the port label and the port number.
        builder.setMessage(String.format(Locale.getDefault(), StringDecoder.decode(""), activity.getString(R.string.proxy_server), proxyIp, activity.getString(R.string.proxy_server_port), port));
        builder.setView(R.layout.layout_webview);
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width and
            // sizes its height to its content. This runs in the show listener, once the window
            // exists.
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            dialog.getWindow().setAttributes(attributes);

            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // The ad width in dp is the screen width minus the decor view's horizontal padding,
            // divided by density. For example, 1080 px with 24 px of padding on each side at
            // density 3.0 gives (1080 - 48) / 3 = 344 dp.
            int adWidth = (int) ((widthPixels - dialog.getWindow().getDecorView().getPaddingLeft() - dialog.getWindow().getDecorView().getPaddingRight()) / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(dialog.getContext(), adWidth);
            WebView webView = dialog.findViewById(R.id.web_view);

            // ad_container and web_view come from layout_webview, and each is used only when
            // findViewById finds it.
            ViewGroup adContainer = dialog.findViewById(R.id.ad_container);
            BaseAdView mAdView = new AdView(activity);
            if (adContainer != null) {
                adContainer.addView(mAdView);
                // Falls back to the fixed smart banner size when no adaptive size is returned.
                mAdView.setAdSize(adSize != null ? adSize : AdSize.SMART_BANNER);
                mAdView.setAdUnitId(StringDecoder.decode(""));
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Only the ad-opened event is reported to analytics.
                        tracker.logEvent(StringDecoder.decode(""));
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
            if (webView != null) {
                // The error counter is an AtomicInteger because the anonymous callback can only
                // capture effectively final locals. Without the limit, an error in the fallback
                // page could load the fallback again and again.
                AtomicInteger loadTimes = new AtomicInteger();
                WebViewHelper.setup(webView, new WebViewHelper.Callback() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onError(WebView view, int code) {
                        // Load the fallback page only on the first error
                        if (loadTimes.getAndIncrement() >= 1) {
                            return;
                        }
                        webView.loadUrl(StringDecoder.decode(""));
                    }

                    @Override
                    public String onDownload(String url, String filePath) {
                        return null;
                    }
                }, true);

                Configuration configuration = activity.getResources().getConfiguration();
                String country = configuration.locale.getCountry().toLowerCase();

                // The lower-cased country code of the current locale is formatted into the page
                // URL, so a US locale gives us.
                webView.loadUrl(String.format(StringDecoder.decode(""), country));
            }
        });
        // Releases the web view whenever the dialog goes away, whether by OK or by cancel.
        dialog.setOnDismissListener(dialog1 -> {
            WebView webView = dialog.findViewById(R.id.web_view);
            WebViewHelper.release(webView, false);
        });
        return dialog;
    }

    /**
     * A non-cancelable dialog that runs a latency test on a new thread after a 500 ms pause. One
     * status value sends true to callback. A second sends false and shows a switch-server message.
     * Any other status dismisses the dialog without calling callback. Switch server starts
     * disabled and is enabled after 5 seconds if the dialog is still showing. Both buttons report
     * to onClickListener. If the test throws, the exception is only printed and the 5 second timer
     * still enables Switch server.
     */
    public static AlertDialog createTestNetworkDialog(Activity activity, DialogInterface.OnClickListener onClickListener, final Dialogs.ResultCallback callback) {
        final Analytics tracker = Analytics.getInstance();
        View progressBar = LayoutInflater.from(activity).inflate(R.layout.layout_progress_bar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.test_network);
        // A non-null empty message at build time keeps the message view in the layout, so the
        // later setMessage calls have a place to appear.
        builder.setMessage("");
        builder.setView(progressBar);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.switch_server, onClickListener);
        builder.setNegativeButton(R.string.skip, onClickListener);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {

            dialog.setMessage(activity.getString(R.string.testing));
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
            final Handler handler = new Handler(Looper.getMainLooper());
            // A fallback timer: if no result has arrived within 5000 ms, the user may switch
            // servers anyway. A result cancels the timer through removeCallbacksAndMessages.
            handler.postDelayed(() -> {
                if (dialog.isShowing()) {
                    positiveButton.setEnabled(true);
                }
            }, 5000);

            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    LatencyTester tester = new LatencyTester();
                    tester.reset();
                    // Runs on a plain worker thread, off the UI thread. The status is read only
                    // after testDefault returns.
                    tester.testDefault();

                    activity.runOnUiThread(() -> {
                        // Cancels the 5 second enable timer, since from here the result decides
                        // the button state.
                        handler.removeCallbacksAndMessages(null);
                        dialog.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                        if (tester.getStatus().equals(StringDecoder.decode(""))) {
                            tracker.logEvent(StringDecoder.decode(""));
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else if (tester.getStatus().equals(StringDecoder.decode(""))) {
                            tracker.logEvent(StringDecoder.decode(""));
                            dialog.setMessage(activity.getString(R.string.test_failed_switch_node));
                            positiveButton.setEnabled(true);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        } else {
                            // Any status other than the two checked values closes the dialog
                            // without calling callback.
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        });

        return dialog;
    }

}
