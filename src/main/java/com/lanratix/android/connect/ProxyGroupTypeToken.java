/*
 * Gson type token whose generic superclass records LinkedHashMap<String, List<RouteInfo>>, so Gson
 * can build that map despite erasure and keep entries in JSON order.
 */
package com.lanratix.android.connect;

import app.settings.model.RouteInfo;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;

class ProxyGroupTypeToken extends TypeToken<LinkedHashMap<String, List<RouteInfo>>> {
    final ConnectFragment fragment;

    ProxyGroupTypeToken(ConnectFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
