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
import com.google.android.gms.common.f_2;
import com.google.android.gms.common.g_2;

import app.device.AppUtils;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.speedtest.DeviceIdUtils;
import app.speedtest.DeviceInfo;
import app.speedtest.NetworkInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

import k.d0;
import k.f0;
import k.z;

public class ConfigInterceptor implements z {
    private Context appContext;
    private boolean enabled = true;

    public ConfigInterceptor(Context context) {
        this.appContext = context.getApplicationContext();
        try {
            this.enabled = AppUtils.hasPackage(context, StringDecoder.decode(""));
        } catch (Throwable t) {
            t.printStackTrace();
            enabled = false;
        }
    }

    private String getTimeStamp(){
        return appContext.getString(R.string.sk_time_stamp);
    }

    private String getAdvertisingId(){
        if(!Settings2.getInstance().isBypassEnabled()){
            return "";
        }
        try{
            AdvertisingIdClient.Info info =
                    AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            return info.getId();
        } catch (f_2 | IOException e) {
        } catch (g_2 e){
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

    private String getReversedTimestamp(){
        String timestamp = String.valueOf(System.currentTimeMillis());
        return new StringBuffer(timestamp).reverse().toString();
    }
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

    private boolean isPlayServicesAvailable(){
        try {
            return com.google.android.gms.common.d_2.n().g(appContext)
                    == 0;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public f0 a(z.a chain) {
        d0 original = chain.b();
        d0.a requestBuilder = original.h();
        if(original.d(StringDecoder.decode("")) == null){
            requestBuilder.b(StringDecoder.decode(""),
                    StringDecoder.decode(""));
        }
        Resources res = appContext.getResources();
        Locale l = res.getConfiguration().locale;
        String language = l.getLanguage();
        String country = l.getCountry();

        boolean logEnabled = false;
        try {
            logEnabled= Settings2.getInstance().isVerboseLog();
        } catch (Exception e){
            e.printStackTrace();
        }

        requestBuilder.b(StringDecoder.decode(""), StringDecoder.decode(""));


        requestBuilder.b(StringDecoder.decode(""), String.valueOf(161));
        requestBuilder.b(StringDecoder.decode(""), String.valueOf(StringDecoder.decode("")));
        requestBuilder.b(StringDecoder.decode(""), getPackageName());
        requestBuilder.b(StringDecoder.decode(""), getTimeStamp());
        requestBuilder.b(StringDecoder.decode(""), "");
        requestBuilder.b(StringDecoder.decode(""), getAdvertisingId());
        requestBuilder.b(StringDecoder.decode(""), language);
        requestBuilder.b(StringDecoder.decode(""), country);
        requestBuilder.b(StringDecoder.decode(""), getSignatureHash());
        requestBuilder.b(StringDecoder.decode(""), getReversedTimestamp());
        requestBuilder.b(StringDecoder.decode(""), StringDecoder.decode(""));
        requestBuilder.b(StringDecoder.decode(""), getReversedTimestamp());

        requestBuilder.b(StringDecoder.decode(""), DeviceIdUtils.getDeviceId(appContext));

        requestBuilder.b(StringDecoder.decode(""),getPreferenceValue());
        requestBuilder.b(StringDecoder.decode(""),NetworkInfo.getSimOperator(appContext));
        requestBuilder.b(StringDecoder.decode(""),String.valueOf(NetworkInfo.getNetworkType2(appContext)));
        requestBuilder.b(StringDecoder.decode(""),String.valueOf(isPlayServicesAvailable()));
        requestBuilder.b(StringDecoder.decode(""),String.valueOf(logEnabled));

        requestBuilder.b(StringDecoder.decode(""),Build.BRAND);
        requestBuilder.b(StringDecoder.decode(""),Build.MODEL);
        requestBuilder.b(StringDecoder.decode(""),Build.VERSION.RELEASE);
        requestBuilder.b(StringDecoder.decode(""),String.valueOf(Build.VERSION.SDK_INT));

        requestBuilder.b(StringDecoder.decode(""),String.valueOf(DeviceInfo.getBootTimeMillis()));
        requestBuilder.b(StringDecoder.decode(""),String.valueOf(DeviceInfo.readSystemSettingInt(appContext)));
        requestBuilder.b(StringDecoder.decode(""),String.valueOf(DeviceInfo.getBatteryCapacity(appContext)));
        requestBuilder.b(StringDecoder.decode(""),String.valueOf(System.currentTimeMillis()));

        requestBuilder.b(StringDecoder.decode(""),String.valueOf(enabled));

        original = requestBuilder.a();

        return chain.a(original);
    }
}
