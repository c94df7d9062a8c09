package app.remote;

import app.proxy.client.model.Profile;
import e.g.c.m_2;

import k.f_2;

public final class ProductSyncTask implements Runnable {
    public final boolean devMode;
    public final boolean[] enabled;
    public final m_2 json;
    public final f_2[] call;
    public final Profile[] inputProfiles;

    public ProductSyncTask(boolean devMode, boolean[] enabled, m_2 json, Profile[] inputProfiles, f_2[] call) {
        this.devMode = devMode;
        this.enabled = enabled;
        this.json = json;
        this.inputProfiles = inputProfiles;
        this.call = call;
    }

    @Override
    public final void run() {
        ConfigClient.access$700(devMode, enabled, json, inputProfiles, call);
    }
}
