package com.lanratix.android.connect;

import app.settings.model.RouteInfo;
import e.g.c.y.a;

import java.util.LinkedHashMap;
import java.util.List;

class ProfileMapTypeToken2 extends a<LinkedHashMap<String, List<RouteInfo>>> {
    final ConnectFragment2 owner;

    ProfileMapTypeToken2(ConnectFragment2 connectFragment2) {
        owner = connectFragment2;
    }

}
