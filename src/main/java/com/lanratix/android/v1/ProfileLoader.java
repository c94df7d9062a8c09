package com.lanratix.android.v1;

import com.lanratix.android.connect.ServerChooseFragment;

import app.settings.Settings2;
import app.settings.StringDecoder;
import lib.app.base.model.Profile;
import app.core.settings.net.SpeedTestClient;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * Profile Loader
 */
public class ProfileLoader implements Runnable {

    final long[] state;

    final ServerChooseFragment fragment;

    public ProfileLoader(ServerChooseFragment fragment, long[] state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void run() {
        if(state[0] != -1){
            return;
        }
        SpeedTestClient.INSTANCE.fetch(
                StringDecoder.decode(""),
                Settings2.getInstance().getDefaultNames(),
                new Continuation<Profile>() {
                    @Override
                    public CoroutineContext getContext() {
                        return Dispatchers.getIO();
                    }

                    @Override
                    public void resumeWith(Object o) {
                        if(o instanceof Profile){
                            Settings2.getInstance().saveProfile((Profile) o);
                            fragment.profile = (Profile) o;
                        }
                    }
                }
        );
    }
}
