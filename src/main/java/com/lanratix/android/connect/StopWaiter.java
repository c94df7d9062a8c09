package com.lanratix.android.connect;

import com.github.shadowsocks.bg.BaseService;

class StopWaiter implements Runnable {
    final ConnectFragment2 owner;

    StopWaiter(ConnectFragment2 connectFragment) {
        owner = connectFragment;
    }

    @Override
    public void run() {
        if (owner.state != BaseService.State.Stopped) {
            owner.getHandler().postDelayed(this, 50L);
            return;
        }
        owner.getHandler().postDelayed(() -> owner.toggleConnection(true), 500L);
    }
}
