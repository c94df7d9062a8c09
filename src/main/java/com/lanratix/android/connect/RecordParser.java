package com.lanratix.android.connect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Dispatchers;

import app.core.settings.model.NodeInfo;
import lib.core.base.model.VpnServer;
import app.speedtest.NetworkInfo;

import static app.settings.StringDecoder.decode;

class RecordParser implements Continuation<List<? extends String>> {

    final ConnectFragment fragment;
    final List items;
    final Map durations;
    final Function1 callback;

    RecordParser(ConnectFragment fragment, List items, Map durations, Function1 callback) {
        this.fragment = fragment;
        this.items = items;
        this.durations = durations;
        this.callback = callback;
    }

    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(Object result) {
        if (result instanceof List) {
            List list = new ArrayList<>();
            long time = System.currentTimeMillis();
            for (Object o : (List) result) {
                if (o instanceof String) {
                    String content = (String) o;
                    String[] values = content.split(decode("XFo="));
                    if (values.length > 1) {
                        String id = values[0]; // server id
                        String ping = values[1]; // server ping
                        long pinTimeMills = -1;
                        try {
                            pinTimeMills = Long.parseLong(ping);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        NodeInfo nodeInfo = new NodeInfo();
                        nodeInfo.setCreateTime(time);
                        nodeInfo.setUpdateTime(time);
                        String city = null;
                        for (VpnServer vpnServer : (List<VpnServer>) items) {
                            if (vpnServer.getId().equals(id)) {
                                city = vpnServer.getCity();
                                break;
                            }
                        }
                        nodeInfo.setCity(city);
                        Context context = fragment.getContext();
                        String network = decode("V09cT0hXXA==");
                        if (context != null) {
                            network = NetworkInfo.getNetworkType(context);
                        }
                        nodeInfo.setNetwork(network);
                        nodeInfo.setPing(pinTimeMills);
                        nodeInfo.setLastPing(pinTimeMills);
                        long connectedInMills = -1;
                        if (durations.get(id) != null) {
                            connectedInMills = (long) durations.get(id);
                        }
                        nodeInfo.setConnectedTime(connectedInMills);
                        list.add(nodeInfo);
                    }
                }
            }

            fragment.getHandler().post(() -> callback.invoke(list));

        } else {
            fragment.getHandler().post(() -> callback.invoke(null));
        }
    }
}
