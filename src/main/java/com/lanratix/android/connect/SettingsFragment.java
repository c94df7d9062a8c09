package com.lanratix.android.connect;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.common.componentes.activity.ActionBarFragmentActivity;
import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.DialogFactory;
import com.lanratix.android.ProxyAppActivity;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.SimpleImmersiveFragmentActivity;
import com.lanratix.android.executor.AppExecutors;
import com.lanratix.android.service.TimeService;
import com.lanratix.shadowsocks.App;
import com.lanratix.ss.lite.R;
import com.github.shadowsocks.BootReceiver;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.f.j_2;

import app.common.util.system.AppUtils;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.settings.model.Profile;
import app.remote.ConfigClient;

public class SettingsFragment extends PreferenceFragmentCompat {

    private Analytics analytics;
    private SwitchPreference proxyAppsSwitch;

    private Handler handler = new Handler(Looper.getMainLooper());

    // Creates an instance once when the class is loaded
    static {
        new SettingsFragment();
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);
        analytics = Analytics.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        return view;
    }

    @Override
    public void H0() {
        handler.removeCallbacksAndMessages(null);
        super.H0();
    }

    @Override
    public void X0() {
        super.X0();
        proxyAppsSwitch.W0(com.github.shadowsocks.g.a.a_4.q());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        a2().r(com.github.shadowsocks.g.a.a_4.n());
        com.github.shadowsocks.g.a.a_4.x();
        W1(R.xml.pref_setting);
        findPreference(StringDecoder.decode("")).setOnPreferenceChangeListener((preference, newValue) -> {
            BootReceiver.a_4.c((Boolean) newValue);
            return true;
        });
        //TCP快速打开
        SwitchPreference tfo = (SwitchPreference) findPreference(StringDecoder.decode(""));
        if (tfo != null) {
            tfo.W0(com.github.shadowsocks.g.a.a_4.t());
            tfo.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue != null && (boolean) newValue && !j_2.a.c()) {
                    String failureReason = j_2.a.a().trim();
                    if (j_2.a.c()) {
                        return true;
                    }
                    final String toastText = (TextUtils.isEmpty(failureReason)
                            ? getString(R.string.tcp_fastopen_failure)
                            : failureReason);
                    Toast.makeText(C(), toastText, Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            });
            if (!j_2.a.d()) {
                tfo.B0(false);
                tfo.M0(getString(R.string.tcp_fastopen_summary_unsupported, System.getProperty(StringDecoder.decode(""))));
            }
        }
        Preference smartProxy = findPreference(StringDecoder.decode(""));
        smartProxy.setOnPreferenceChangeListener(((preference, newValue) -> {
            analytics.logEvent(StringDecoder.decode(""));
            if (newValue instanceof Boolean) {
                if ((boolean) newValue) {
                    AlertDialog alertDialog = DialogFactory.createDialog(t());
                    alertDialog.i(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), null);
                    alertDialog.show();

                    if (C() != null) {
                        Intent intent = TimeService.createIntent(C(), System.currentTimeMillis() + 7200000L);
                        C().startService(intent);
                    }
                }
                handler.postDelayed(() -> {
                    Core.a_4.w();
                    handler.postDelayed(() -> {
                        Context context = C();
                        if (context != null) {
                            d.o.a.a.b(context).d(new Intent(StringDecoder.decode("")));
                        }
                    }, 800);
                }, 5000);
            }
            return true;
        }));

        //路由模式
        ListPreference route = (ListPreference) findPreference(StringDecoder.decode(""));
        if (route != null) {
            route.setOnPreferenceChangeListener(((preference, newValue) -> {
                try {
                    if (newValue instanceof String) {
                        for (com.github.shadowsocks.database.g_2 profile : com.github.shadowsocks.database.j_2.a_4.i()) {
                            profile.setRoute((String) newValue);
                            com.github.shadowsocks.database.j_2.a_4.o(profile);
                        }
                        Settings2.getInstance().setRemoteAddress((String) newValue);
                    }
                    handler.postDelayed(() -> {
                        Context context = C();
                        if (context != null) {
                            d.o.a.a.b(context).d(new Intent(StringDecoder.decode("")));
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }));
        }

        proxyAppsSwitch = (SwitchPreference) findPreference(StringDecoder.decode(""));
        proxyAppsSwitch.B0(com.github.shadowsocks.g.a.a_4.s().equals(StringDecoder.decode("")));
        proxyAppsSwitch.setOnPreferenceChangeListener(((preference, newValue) -> {
            startActivity(new Intent(C(), ProxyAppActivity.class));
            final boolean change = (boolean) newValue;
            if (change) {
                com.github.shadowsocks.g.a.a_4.z(true);
            }
            return change;
        }));

        SwitchPreference verboseLog = (SwitchPreference) findPreference(StringDecoder.decode(""));
        verboseLog.W0(Settings2.getInstance().isVerboseLog());
        verboseLog.setOnPreferenceChangeListener(((preference, newValue) -> {
            if (newValue instanceof Boolean) {
                Settings2.getInstance().setVerboseLog((boolean) newValue);
                ((App) C().getApplicationContext()).applySettings();
                Core.a_4.w();
            }
            return true;
        }));

        final Activity activity = t();

        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));
            try {
                AppUtils.openInStore(activity,
                        activity.getPackageName(),
                        StringDecoder.decode(""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        });
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));
            Intent intent = AppUtils.createStoreIntent(activity, activity.getPackageName());
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));
            DialogFactory.createThemedDialog(activity, Settings2.getInstance().isVerboseLog() ?
                    R.style.Theme_AppCompat_DayNight_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert
            ).show();
            return true;
        });
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));
            startActivity(AppUtils.createJoinIntent(
                    StringDecoder.decode(""),
                    getString(R.string.galaxy_lab),
                    "",
                    StringDecoder.decode("")));
            return true;
        });

        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));

            String profile = String.format(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
            try {

                final boolean proxyR = AppUtils.isAppInstalled(preference.m(), StringDecoder.decode(""));

                final Profile conig = Settings2.getInstance().getConfig();
                if (!proxyR && conig != null && conig.hasDownloadUrl()) {
                    profile = conig.getDownloadUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ClipboardManager clipboard = (ClipboardManager)
                    activity.getSystemService(StringDecoder.decode(""));

            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), profile);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }

            return true;
        });

        //检查更新
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));
            AppExecutors.getInstance().getPool().background().execute(() -> {
                if (activity.isFinishing()) {
                    return;
                }

                Profile config = ConfigClient.getInstance().fetchConfig(
                        Settings2.getInstance().getDefaultDnsServers(), false, false);
                if (config == null) {
                    config = ConfigClient.getInstance().getLocaleConfig();
                }

                if (config != null) {
                    Profile latestProfile = config;
                    activity.runOnUiThread(() -> {
                        if (161 < latestProfile.getVersionCode()) {
                            int style = Settings2.getInstance().isVerboseLog() ?
                                    R.style.Theme_AppCompat_DayNight_Dialog_Alert
                                    : R.style.Theme_AppCompat_Light_Dialog_Alert;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, style);
                            builder.t(R.string.need_update).g(R.string.has_newest_version);
                            builder.p(R.string.update, (dialog, which) -> {
                                try {
                                    dialog.dismiss();
                                    AppUtils.openInStore(activity, StringDecoder.decode(""), StringDecoder.decode(""));
                                } catch (Exception e) {
                                    Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                                    try {
                                        AppUtils.openUrl(activity, latestProfile.getDownloadUrl());
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }).j(android.R.string.cancel, null);
                            AlertDialog alertDialog = builder.a();
                            alertDialog.show();
                        } else {
                            Toast.makeText(activity, R.string.is_newest_version, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.is_newest_version, Toast.LENGTH_LONG).show());
                }
            });
            return true;
        });

        //第三方分析
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            final Context context = C();
            if (context != null && !l0()) {
                final Intent startIntent = ActionBarFragmentActivity.createIntent(context,
                        DescriptionPreferenceFragment.class,
                        DescriptionPreferenceFragment.newArguments(getString(R.string.analytics_desc), R.xml.pref_analytics),
                        getString(R.string.analytics),
                        SimpleActionBarFragmentActivity.class);

                startActivityForResult(startIntent, 1000);
            }
            return true;
        });

        //第三方广告
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            final Context context = C();
            if (context != null && !l0()) {
                final Intent startIntent = ActionBarFragmentActivity.createIntent(context,
                        DescriptionPreferenceFragment.class,
                        DescriptionPreferenceFragment.newArguments(getString(R.string.interest_based_advertising_desc), R.xml.pref_interster_based_ad),
                        getString(R.string.interest_based_advertising),
                        SimpleActionBarFragmentActivity.class);
                startActivityForResult(startIntent, 1000);
            }
            return true;
        });

        //网络测试
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {

            final Context context = C();
            if (context != null && !l0()) {
                final Intent startIntent = ActionBarFragmentActivity.createIntent(context,
                        SpeedTestFragment.class,
                        null,
                        getString(R.string.network_test),
                        SimpleActionBarFragmentActivity.class);
                startActivityForResult(startIntent, 1000);
            }
            return false;
        });

        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            final Context context = C();
            if (context != null && !l0()) {
                final Intent startIntent = ImmersiveFragmentActivity.createIntent(context,
                        PcLinkFragment.class,
                        null,
                        SimpleImmersiveFragmentActivity.class);
                startActivityForResult(startIntent, 1000);
            }
            return false;
        });
    }
}
