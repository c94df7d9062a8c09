package com.lanratix.android.connect;

import app.settings.model.RouteInfo;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;

class ProfileMapTypeToken2 extends TypeToken<LinkedHashMap<String, List<RouteInfo>>> {
    final ConnectFragment2 owner;

    ProfileMapTypeToken2(ConnectFragment2 connectFragment2) {
        owner = connectFragment2;
    }

}
