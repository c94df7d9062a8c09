package com.github.shadowsocks.aidl;

/**
 * Stand-in for the shadowsocks VPN engine's traffic figures (outside code, not served): rates in bytes per second,
 * totals in bytes.
 */
public class TrafficStats {

    private long txRate;
    private long rxRate;
    private long txTotal;
    private long rxTotal;

    public long c() {
        return txRate;
    }

    public long d() {
        return rxTotal;
    }

    public long e() {
        return rxRate;
    }

    public long f() {
        return txTotal;
    }

    public void h(long txRate) {
        this.txRate = txRate;
    }

    public void i(long rxRate) {
        this.rxRate = rxRate;
    }

    public void j(long txTotal) {
        this.txTotal = txTotal;
    }

    public void k(long rxTotal) {
        this.rxTotal = rxTotal;
    }
}
