/*
 * The activity sorts the installed apps by display name into a multiple-choice list. It checks the
 * apps whose package names are in the data store's newline-separated list, and each tap writes the
 * whole list back.
 */
package com.lanratix.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.github.shadowsocks.preference.DataStore;
import com.lanratix.ss.lite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-app proxy: the installed apps, of which the chosen ones go through the proxy while the switch is on. The engine's
 * data store keeps the switch and the chosen packages.
 */
public class ProxyAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_app);

        Switch proxyApps = findViewById(R.id.sw_proxy_apps);
        proxyApps.setChecked(DataStore.INSTANCE.getProxyApps());
        proxyApps.setOnCheckedChangeListener((button, checked) -> DataStore.INSTANCE.setProxyApps(checked));

        PackageManager packageManager = getPackageManager();
        // The apps are sorted in a list of their own. The labels are built in that same order, so
        // row i is always apps.get(i).
        List<ApplicationInfo> apps = new ArrayList<>(packageManager.getInstalledApplications(0));
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(packageManager));
        List<CharSequence> labels = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            labels.add(app.loadLabel(packageManager));
        }

        // The stored value is package names joined by newlines, so "a\nb" gives {a, b}. An empty
        // value splits into {""}, which the next line removes. The LinkedHashSet drops duplicates
        // and keeps their order.
        Set<String> chosen = new LinkedHashSet<>(Arrays.asList(DataStore.INSTANCE.getIndividual().split("\n")));
        chosen.remove("");
        ListView list = findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < apps.size(); i++) {
            list.setItemChecked(i, chosen.contains(apps.get(i).packageName));
        }
        // In CHOICE_MODE_MULTIPLE the ListView has already toggled the row when this runs, so
        // isItemChecked gives the new state.
        list.setOnItemClickListener((parent, view, position, id) -> {
            String packageName = apps.get(position).packageName;
            if (list.isItemChecked(position)) {
                chosen.add(packageName);
            } else {
                chosen.remove(packageName);
            }
            // Only the tapped package changes, so saved names of apps that are no longer installed
            // stay in the list.
            DataStore.INSTANCE.setIndividual(TextUtils.join("\n", chosen));
        });
    }
}
