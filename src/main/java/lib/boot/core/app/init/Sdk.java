package lib.boot.core.app.init;

import android.app.Application;

import com.github.shadowsocks.Core;
import com.lanratix.ss.remote.Remote;

import app.base.AppScope;
import app.settings.Settings2;

/**
 * Starts the app's own parts when the application is attached: it hands the application to AppScope (where Remote
 * finds its context), to Settings2 and to the engine, and starts Remote.
 */
public final class Sdk {
    public static final Sdk instance = new Sdk();

    private Sdk() {
    }

    /**
     * AppScope goes first because Remote takes its context from there; Remote starts last, after
     * Settings2 and the engine are set up.
     */
    public void attach(Application application) {
        AppScope.INSTANCE.init(application);
        Settings2.init(application);
        Core.INSTANCE.init(application);
        Remote.INSTANCE.start();
    }
}
