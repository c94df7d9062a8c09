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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.common.componentes.activity.ActionBarFragmentActivity;
import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.lanratix.android.Dialogs;
import com.lanratix.android.ProxyAppActivity;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.SimpleImmersiveFragmentActivity;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.android.service.TimeService;
import com.lanratix.android.MainApplication;
import com.lanratix.android.v1.PrivacyFragment;
import com.lanratix.ss.lite.R;
import com.github.shadowsocks.BootReceiver;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.DataStore;
import com.github.shadowsocks.utils.TcpFastOpen;

import java.util.ArrayList;
import java.util.List;

import app.device.AppUtils;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import lib.app.base.model.Profile;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        proxyAppsSwitch.setChecked(DataStore.INSTANCE.getProxyApps());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setPreferenceDataStore(DataStore.INSTANCE.getPublicStore());
        DataStore.INSTANCE.initGlobal();
        addPreferencesFromResource(R.xml.pref_setting);
        findPreference(StringDecoder.decode("")).setOnPreferenceChangeListener((preference, newValue) -> {
            BootReceiver.Companion.setEnabled((Boolean) newValue);
            return true;
        });
        //TCP快速打开
        SwitchPreference tfo = (SwitchPreference) findPreference(StringDecoder.decode(""));
        if (tfo != null) {
            tfo.setChecked(DataStore.INSTANCE.getTcpFastOpen());
            tfo.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue != null && (boolean) newValue && !TcpFastOpen.INSTANCE.getSendEnabled()) {
                    String failureReason = TcpFastOpen.INSTANCE.enable().trim();
                    if (TcpFastOpen.INSTANCE.getSendEnabled()) {
                        return true;
                    }
                    final String toastText = (TextUtils.isEmpty(failureReason)
                            ? getString(R.string.tcp_fastopen_failure)
                            : failureReason);
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            });
            if (!TcpFastOpen.INSTANCE.getSupported()) {
                tfo.setEnabled(false);
                tfo.setSummary(getString(R.string.tcp_fastopen_summary_unsupported, System.getProperty(StringDecoder.decode(""))));
            }
        }
        Preference smartProxy = findPreference(StringDecoder.decode(""));
        smartProxy.setOnPreferenceChangeListener(((preference, newValue) -> {
            analytics.logEvent(StringDecoder.decode(""));
            if (newValue instanceof Boolean) {
                if ((boolean) newValue) {
                    AlertDialog alertDialog = Dialogs.createProxyDialog(getActivity());
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
                    alertDialog.show();

                    if (getContext() != null) {
                        Intent intent = TimeService.createIntent(getContext(), System.currentTimeMillis() + 7200000L);
                        getContext().startService(intent);
                    }
                }
                handler.postDelayed(() -> {
                    Core.INSTANCE.stopService();
                    handler.postDelayed(() -> {
                        Context context = getContext();
                        if (context != null) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(StringDecoder.decode("")));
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
                        for (com.github.shadowsocks.database.Profile profile : com.github.shadowsocks.database.ProfileManager.INSTANCE.i()) {
                            profile.setRoute((String) newValue);
                            com.github.shadowsocks.database.ProfileManager.INSTANCE.o(profile);
                        }
                        Settings2.getInstance().setRemoteAddress((String) newValue);
                    }
                    handler.postDelayed(() -> {
                        Context context = getContext();
                        if (context != null) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(StringDecoder.decode("")));
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }));
        }

        proxyAppsSwitch = (SwitchPreference) findPreference(StringDecoder.decode(""));
        proxyAppsSwitch.setEnabled(DataStore.INSTANCE.getServiceMode().equals(StringDecoder.decode("")));
        proxyAppsSwitch.setOnPreferenceChangeListener(((preference, newValue) -> {
            startActivity(new Intent(getContext(), ProxyAppActivity.class));
            final boolean change = (boolean) newValue;
            if (change) {
                DataStore.INSTANCE.setDirty(true);
            }
            return change;
        }));

        SwitchPreference verboseLog = (SwitchPreference) findPreference(StringDecoder.decode(""));
        verboseLog.setChecked(Settings2.getInstance().isVerboseLog());
        verboseLog.setOnPreferenceChangeListener(((preference, newValue) -> {
            if (newValue instanceof Boolean) {
                Settings2.getInstance().setVerboseLog((boolean) newValue);
                ((MainApplication) getContext().getApplicationContext()).applySettings();
                Core.INSTANCE.stopService();
            }
            return true;
        }));

        final Activity activity = getActivity();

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
            Intent intent = AppUtils.createAppDetailsIntent(activity, activity.getPackageName());
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));
            Dialogs.createProxyDialogWithTheme(activity, Settings2.getInstance().isVerboseLog() ?
                    R.style.Theme_AppCompat_DayNight_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert
            ).show();
            return true;
        });
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            analytics.logEvent(StringDecoder.decode(""));
            startActivity(AppUtils.createEmailIntent(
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

                final boolean proxyR = AppUtils.isPackageInstalled(preference.getContext(), StringDecoder.decode(""));

                final Profile conig = Settings2.getInstance().getProfile();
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
            ExecutorManager.getInstance().getExecutor().background().execute(() -> {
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
                            builder.setTitle(R.string.need_update).setMessage(R.string.has_newest_version);
                            builder.setPositiveButton(R.string.update, (dialog, which) -> {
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
                            }).setNegativeButton(android.R.string.cancel, null);
                            AlertDialog alertDialog = builder.create();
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
            final Context context = getContext();
            if (context != null && !isStateSaved()) {
                final Intent startIntent = ActionBarFragmentActivity.createIntent(context,
                        PrivacyFragment.class,
                        PrivacyFragment.newInstance(getString(R.string.analytics_desc), R.xml.pref_analytics),
                        getString(R.string.analytics),
                        SimpleActionBarFragmentActivity.class);

                startActivityForResult(startIntent, 1000);
            }
            return true;
        });

        //第三方广告
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {
            final Context context = getContext();
            if (context != null && !isStateSaved()) {
                final Intent startIntent = ActionBarFragmentActivity.createIntent(context,
                        PrivacyFragment.class,
                        PrivacyFragment.newInstance(getString(R.string.interest_based_advertising_desc), R.xml.pref_interster_based_ad),
                        getString(R.string.interest_based_advertising),
                        SimpleActionBarFragmentActivity.class);
                startActivityForResult(startIntent, 1000);
            }
            return true;
        });

        //网络测试
        findPreference(StringDecoder.decode("")).setOnPreferenceClickListener(preference -> {

            final Context context = getContext();
            if (context != null && !isStateSaved()) {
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
            final Context context = getContext();
            if (context != null && !isStateSaved()) {
                final Intent startIntent = ImmersiveFragmentActivity.createIntent(context,
                        PcLinkFragment.class,
                        null,
                        SimpleImmersiveFragmentActivity.class);
                startActivityForResult(startIntent, 1000);
            }
            return false;
        });
    }

    private int lookups;

    // The page's keys are hidden and read alike: the n-th lookup finds the n-th preference with that key
    @Override
    public <T extends Preference> T findPreference(CharSequence key) {
        List<Preference> found = new ArrayList<>();
        collect(getPreferenceScreen(), key, found);
        return lookups < found.size() ? (T) found.get(lookups++) : null;
    }

    private static void collect(PreferenceGroup group, CharSequence key, List<Preference> found) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (TextUtils.equals(preference.getKey(), key)) {
                found.add(preference);
            } else if (preference instanceof PreferenceGroup) {
                collect((PreferenceGroup) preference, key, found);
            }
        }
    }
}
