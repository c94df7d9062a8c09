package com.github.shadowsocks.bg;

/**
 * Stand-in for the shadowsocks VPN engine's service base (outside code, not served): the states its tunnel goes
 * through, in the order whose ordinal the service binder reports.
 */
public final class BaseService {

    private BaseService() {
    }

    public enum State {
        Idle(false), Connecting(true), Connected(true), Stopping(false), Stopped(false);

        private final boolean canStop;

        State(boolean canStop) {
            this.canStop = canStop;
        }

        public boolean getCanStop() {
            return canStop;
        }
    }
}
