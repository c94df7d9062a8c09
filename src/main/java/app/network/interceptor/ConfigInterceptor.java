/*
 * Appends a fixed set of headers describing the app, device, locale and network to every outgoing
 * OkHttp request, then passes the request down the chain. The constructor caches the application
 * context and computes one flag once, while intercept rebuilds the header list on each call. It
 * gathers values from the private helpers, Settings2, DeviceIdUtils, NetworkInfo, DeviceInfo and
 * Build, so they reflect the moment each request is sent.
 */
package app.network.interceptor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.lanratix.ss.lite.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.device.AppUtils;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.speedtest.DeviceIdUtils;
import app.speedtest.DeviceInfo;
import app.speedtest.NetworkInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Internal;

public class ConfigInterceptor implements Interceptor {
    /**
     * The application context rather than the caller's, so an Activity passed in is not retained
     * by the interceptor.
     */
    private Context appContext;
    /**
     * Sent as the last header; set once in the constructor and false whenever that package check
     * throws.
     */
    private boolean enabled = true;

    public ConfigInterceptor(Context context) {
        this.appContext = context.getApplicationContext();
        try {
            this.enabled = AppUtils.isPackageInstalled(context, StringDecoder.decode(""));
        } catch (Throwable t) {
            t.printStackTrace();
            enabled = false;
        }
    }

    /**
     * Read from a bundled string resource, so it is fixed per build and is not the current time.
     */
    private String getTimeStamp(){
        return appContext.getString(R.string.sk_time_stamp);
    }

    /**
     * Returns an empty string when the bypass setting is off or the lookup fails; a repairable
     * Play Services error is logged, the other caught failures are dropped silently.
     */
    private String getAdvertisingId(){
        if(!Settings2.getInstance().isBypassEnabled()){
            return "";
        }
        try{
            AdvertisingIdClient.Info info =
                    AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            return info.getId();
        } catch (GooglePlayServicesNotAvailableException | IOException e) {
        } catch (GooglePlayServicesRepairableException e){
            e.printStackTrace();
        }
        return "";
    }

    private String getPackageName(){
        return StringDecoder.decode("");
    }

    private String getPreferenceValue(){
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(StringDecoder.decode(""), "");
    }

    /**
     * Current epoch milliseconds with the digits reversed; for example 12345 would become 54321.
     */
    private String getReversedTimestamp(){
        String timestamp = String.valueOf(System.currentTimeMillis());
        return new StringBuffer(timestamp).reverse().toString();
    }
    /**
     * Digests the first signing certificate of the package from getPackageName, Base64-encodes the
     * digest and strips the newlines Base64.DEFAULT inserts. Any exception, such as a missing
     * package or unknown algorithm, yields an empty string.
     */
    private String getSignatureHash() {
        String result = "";
        try {
            Signature[] signatures = appContext.getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if(signatures.length > 0){
                Signature sig = signatures[0];
                MessageDigest msd=MessageDigest.getInstance(StringDecoder.decode(""));
                msd.update(sig.toByteArray());
                String signatureBase64 = Base64.encodeToString(msd.digest(),Base64.DEFAULT);
                result = signatureBase64.replaceAll("\n","");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * True only when Play Services reports result code 0 (success); any exception counts as
     * unavailable.
     */
    private boolean isPlayServicesAvailable(){
        try {
            return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext)
                    == 0;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Headers.Builder requestBuilder = original.headers().newBuilder();
        // Added only when the caller did not already set it; every header below is appended
        // unconditionally and can appear twice if the request already carried it.
        if(original.header(StringDecoder.decode("")) == null){
            Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),
                    StringDecoder.decode(""));
        }
        // Language and country come from the app resources' configured locale, and either may be
        // an empty string.
        Resources res = appContext.getResources();
        Locale l = res.getConfiguration().locale;
        String language = l.getLanguage();
        String country = l.getCountry();

        // Falls back to false when the settings singleton cannot be read.
        boolean logEnabled = false;
        try {
            logEnabled= Settings2.getInstance().isVerboseLog();
        } catch (Exception e){
            e.printStackTrace();
        }

        // addLenient appends without OkHttp's usual name and value validation, so empty values or
        // unusual characters from the helpers do not throw.
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), StringDecoder.decode(""));


        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), String.valueOf(161));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), String.valueOf(StringDecoder.decode("")));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), getPackageName());
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), getTimeStamp());
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), "");
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), getAdvertisingId());
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), language);
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), country);
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), getSignatureHash());
        // The reversed timestamp is computed separately for each header, so the two values can
        // differ if the clock ticks in between.
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), getReversedTimestamp());
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), StringDecoder.decode(""));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), getReversedTimestamp());

        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""), DeviceIdUtils.getDeviceId(appContext));

        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),getPreferenceValue());
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),NetworkInfo.getSimOperator(appContext));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(NetworkInfo.getNetworkType(appContext)));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(isPlayServicesAvailable()));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(logEnabled));

        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),Build.BRAND);
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),Build.MODEL);
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),Build.VERSION.RELEASE);
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(Build.VERSION.SDK_INT));

        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(DeviceInfo.getBootTimeMillis()));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(DeviceInfo.readSystemSettingInt(appContext)));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(DeviceInfo.getBatteryCapacity(appContext)));
        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(System.currentTimeMillis()));

        Internal.instance.addLenient(requestBuilder, StringDecoder.decode(""),String.valueOf(enabled));

        // Rebuilds the request with the merged headers; method, URL and body carry over through
        // newBuilder.
        original = original.newBuilder().headers(requestBuilder.build()).build();

        return chain.proceed(original);
    }
}
