package com.lanratix.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.common.componentes.activity.ImmersiveFragmentActivity
import com.lanratix.ss.lite.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.device.AppUtils
import app.settings.Settings2
import app.settings.StringDecoder
import app.settings.analytics.Analytics
import app.settings.model.PlanInfo
import app.speedtest.ClipboardUtils
import app.speedtest.NetworkInfo
import app.core.ads.AdsSdk
import app.core.ads.AppOpenAdManager
import app.ads.SplashAd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : ImmersiveFragmentActivity() {

    companion object {
        // Only the first launch in this process shows the splash screen
        private var firstLaunch: Boolean = true
    }

    private var splashAd: SplashAd? = null
    private var handler: Handler = Handler()
    private var interstitialShown: Boolean = false

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!firstLaunch) {
            startActivity(Intent(this, MainActivityV3::class.java))
            finish()
            return
        }

        firstLaunch = false
        setContentView(R.layout.activity_splash)
        // Wait for the configured splash delay, then open the main screen
        GlobalScope.launch(Dispatchers.Main) {
            val config = withContext(Dispatchers.IO) {
                Settings2.getInstance().getProfile()
            }

            if (config != null) {
                var duration: Long = config.getSplashDelay()
                delay(duration)
            } else {
                delay(2 * 1000L)
            }
            handler.post(Runnable {
                LaunchRouter.navigateToMain(this@SplashActivity)
            })
        }

        val selfImage = findViewById<ImageView>(R.id.iv_self_ad)
        val adConfig = Settings2.getInstance().getVpnConfig()
        if (adConfig != null && AppUtils.isPackageInstalled(this, StringDecoder.decode(""))) {
            val list = adConfig.getItems()
            if (selfImage != null && list != null && list.size > 0) {
                val position = Random(System.currentTimeMillis()).nextInt(list.size)
                val item = list[position]
                val request = Glide.with(this).load(item.getImageUrl())
                request.listener(AdImageListener())
                request.into(selfImage)
                selfImage.setOnClickListener { v ->
                    handleAdClick(
                        this@SplashActivity,
                        item,
                        v
                    )
                }
            }
        }

        if (AdsSdk.enabled && !NetworkInfo.isTetheringActive()) {
            splashAd = SplashAd(
                this, StringDecoder.decode(""), StringDecoder.decode(""), "", ""
            )
        }
    }

    override
    fun onDestroy() {
        AppOpenAdManager.getInstance().release()
        if (splashAd != null) {
            splashAd!!.destroy()
        }
        super.onDestroy()
    }

    override
    fun onStart() {
        super.onStart()
        if (Settings2.getInstance().isRemoteSyncEnabled && !Settings2.getInstance().isProxyNeeded) {
            if (splashAd != null) {
                val ad = findViewById<ViewGroup>(R.id.ad_container)
                if (splashAd != null) {
                    splashAd!!.show(this, ad, object : SplashAd.Listener(){
                        override fun onAdLoaded() {
                        }

                        override fun onAdClicked() {
                        }

                        override fun onAdClosed() {
                            handler.removeCallbacksAndMessages(null)
                            handler.post {
                                startActivity(Intent(this@SplashActivity, MainActivityV3::class.java))
                                finish()
                            }
                        }

                        override fun onInterstitialAdOpened() {
                            interstitialShown = true
                            Analytics.getInstance().logEvent(StringDecoder.decode(""))
                        }
                    })
                }
            } else {
                AppOpenAdManager.getInstance().show(this, object : FullScreenContentCallback() {
                    override
                    fun onAdDismissedFullScreenContent() {
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            startActivity(
                                Intent(
                                    this@SplashActivity, MainActivityV3::class.java
                                )
                            )
                            finish()
                        }
                    }

                    override
                    fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        handler.removeCallbacksAndMessages(null)
                        handler.post {
                            startActivity(
                                Intent(
                                    this@SplashActivity, MainActivityV3::class.java
                                )
                            )
                            finish()
                        }
                    }

                    override
                    fun onAdShowedFullScreenContent() {
                        interstitialShown = true
                        handler.removeCallbacksAndMessages(null)
                    }
                })
            }
        }
    }

    private fun handleAdClick(activity: Activity, item: PlanInfo.Item?, v: View?) {
        // The tag is set only once the ad image has been loaded
        if (v!!.getTag(R.id.extra_tag) == true) {
            if (ClipboardUtils.copyToClipboard(activity, item!!.code)) {
                Analytics.getInstance().logEvent(StringDecoder.decode(""))
            }
        }
    }

    private object LaunchRouter {
        fun navigateToMain(activity: SplashActivity) {
            if (!activity.isFinishing && !activity.isDestroyed && !activity.interstitialShown) {
                activity.startActivity(Intent(activity, MainActivityV3::class.java))
                activity.finish()
            }
        }
    }

    private class AdImageListener : RequestListener<String?, GlideDrawable?> {
        override
        fun onException(e: Exception?, model: String?, target: Target<GlideDrawable?>?, isFirstResource: Boolean): Boolean {
            return false
        }

        override
        fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable?>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            if (target is ViewTarget<*, *>) {
                val view = (target as ViewTarget<*, *>).view
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
                if (view != null) {
                    view.setTag(R.id.extra_tag, true)
                }
            }
            return false
        }
    }
}
