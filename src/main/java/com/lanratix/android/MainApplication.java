package com.lanratix.android;

import android.app.Application;
import android.content.Context;

import lib.boot.core.app.init.Sdk;

public final class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Sdk.instance.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
