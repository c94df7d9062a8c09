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

    public long getTxRate() {
        return txRate;
    }

    public long getRxTotal() {
        return rxTotal;
    }

    public long getRxRate() {
        return rxRate;
    }

    public long getTxTotal() {
        return txTotal;
    }

    public void setTxRate(long txRate) {
        this.txRate = txRate;
    }

    public void setRxRate(long rxRate) {
        this.rxRate = rxRate;
    }

    public void setTxTotal(long txTotal) {
        this.txTotal = txTotal;
    }

    public void setRxTotal(long rxTotal) {
        this.rxTotal = rxTotal;
    }
}
