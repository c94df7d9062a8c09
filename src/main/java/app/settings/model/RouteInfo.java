package app.settings.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.shadowsocks.database.Profile;
import com.google.gson.Gson;

import java.util.List;

/**
 * One server of a group in the config server's server map (ConfigClient.fetchServerMap): the engine profile to connect
 * and how the lists show it. Gson reads and writes it under these field names; as a Parcelable it travels as that JSON.
 */
public class RouteInfo implements Parcelable {

    Profile proxy;
    String description;
    String logoUrl;
    String altLogoUrl;
    boolean expandable;
    boolean available;
    boolean visible;
    boolean ratingPrompt;
    boolean serverList;
    String routeMode;
    List<Integer> wifiProxyIds;
    List<Integer> mobileProxyIds;
    int candidateCount;

    public Profile getProxy() {
        return proxy;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAltLogoUrl() {
        return altLogoUrl;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRatingPrompt() {
        return ratingPrompt;
    }

    public boolean isServerList() {
        return serverList;
    }

    // The engine profiles to choose from on Wi-Fi and on mobile networks, when the server names any
    public boolean hasRoutes() {
        // True when either list holds at least one id; a null list counts as empty.
        return (wifiProxyIds != null && !wifiProxyIds.isEmpty()) || (mobileProxyIds != null && !mobileProxyIds.isEmpty());
    }

    public String getRouteMode() {
        return routeMode;
    }

    public List<Integer> getWifiProxyIds() {
        return wifiProxyIds;
    }

    public List<Integer> getMobileProxyIds() {
        return mobileProxyIds;
    }

    public int getCandidateCount() {
        return candidateCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object crosses the parcel as one Gson string, so a field added here is carried
        // only if Gson can serialise it, Profile included.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {
        @Override
        public RouteInfo createFromParcel(Parcel in) {
            // A fresh Gson reads the string back; fields absent from the JSON keep Java defaults
            // (null, false, 0).
            return new Gson().fromJson(in.readString(), RouteInfo.class);
        }

        @Override
        public RouteInfo[] newArray(int size) {
            return new RouteInfo[size];
        }
    };
}
