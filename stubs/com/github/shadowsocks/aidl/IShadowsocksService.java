package com.github.shadowsocks.aidl;

import android.os.RemoteException;

/**
 * Stand-in for the shadowsocks VPN engine's service binder (outside code, not served): the tunnel's state as the
 * ordinal of {@link com.github.shadowsocks.bg.BaseService.State}.
 */
public interface IShadowsocksService {

    int getState() throws RemoteException;
}
