/*
 * Holds what is recorded of one node as plain fields that Gson turns into JSON, both for the
 * settings store and for the report and PC-link requests to the config server. Each value is
 * filled in through its setter, and nothing here derives one field from another.
 */
package app.core.settings.model;

/** What the app records of a node it used: its traffic and time over the current connection, and its ping. */
public class NodeInfo {

    /**
     * Starts as an empty string rather than null, so a record whose name was never set still
     * carries a name.
     */
    String name = "";
    String city;
    String network;
    long createTime;
    long updateTime;
    /**
     * Read from the wall clock when the object is built, in milliseconds since the epoch; with no
     * setter, it keeps that moment.
     */
    long startTime = System.currentTimeMillis();
    long duration;
    long connectedTime;
    long ping;
    long lastPing;
    long upload;
    long download;
    long maxUpload;
    long maxDownload;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    // The time the node has been in use (the duration last set)
    public long getElapsed() {
        return duration;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public long getPing() {
        return ping;
    }

    public void setPing(long ping) {
        this.ping = ping;
    }

    public void setLastPing(long lastPing) {
        this.lastPing = lastPing;
    }

    public void setUpload(long upload) {
        this.upload = upload;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public long getMaxUpload() {
        return maxUpload;
    }

    public void setMaxUpload(long maxUpload) {
        this.maxUpload = maxUpload;
    }

    public long getMaxDownload() {
        return maxDownload;
    }

    public void setMaxDownload(long maxDownload) {
        this.maxDownload = maxDownload;
    }
}
