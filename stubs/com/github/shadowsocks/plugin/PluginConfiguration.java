package com.github.shadowsocks.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shadowsocks VPN engine's plugin configuration (outside code, not served): a plugin string
 * "id;option;...", of which getOptions() gives the selected plugin's options without blank parts.
 */
public class PluginConfiguration {

    private final String options;

    public PluginConfiguration(String plugin) {
        List<String> parts = new ArrayList<>();
        for (String part : (plugin == null ? "" : plugin).split(";")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        options = TextUtils.join(";", parts);
    }

    public String getOptions() {
        return options;
    }
}
