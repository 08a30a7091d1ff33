/*
 * Shows a simulated voice-call screen for a Chat passed in the intent extra "active_user", with a
 * title, the contact's name, an avatar, a running call timer and an interstitial ad. onCreate
 * reads the Chat and sets up ads, then immediately tries to show one. If no ad is loaded yet,
 * another is created and requested. Closing an ad also creates and requests a new one through the
 * listener. The decline button stops the timer and closes the screen, and bindCallDetails fills
 * the views from the Chat and a stored title preference.
 */
package com.elterel.whatsfake.activity

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elterel.whatsfake.R
import com.elterel.whatsfake.persistence.entity.Chat
import com.elterel.whatsfake.time.Constants
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import java.util.Locale

class CallVoice : AppCompatActivity() {
    /**
     * Replaced by a new instance each time loadInterstitialAd runs; null until initAds.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Set in onCreate before bindCallDetails reads it; reading it unset throws.
     */
    private lateinit var selectedChatItem:Chat
    private lateinit var preferences: SharedPreferences

        private fun requestAd() {
        // Create ad request.
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Throws if mInterstitialAd is null, so each caller assigns it right before calling.
        mInterstitialAd!!.loadAd(adRequest)
    }

    private fun createInterstitialAd(): InterstitialAd {
        val interstitialAd = InterstitialAd(this)
        interstitialAd.setAdUnitId(resources?.getString(R.string.inter_ad_call))

        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(i: Int) {}
            // Queues a fresh ad after each close so that a later showInterstitialAd call has one
            // ready.
            override fun onAdClosed() {
                loadInterstitialAd()
            }
        })
        return interstitialAd
    }

    private fun initAds() {
        MobileAds.initialize(this)
        // Create the InterstitialAd and set it up.
        mInterstitialAd = createInterstitialAd()
        requestAd()
    }

    private fun bindCallDetails() {
        preferences = getSharedPreferences(Constants.PreferenceNames.preferencesName, Context.MODE_PRIVATE)
        // Uses the stored "app_new_title" when present, otherwise the app name, uppercased with
        // Locale.ROOT so the result does not vary with device locale, e.g. "chat" becomes "CHAT".
        var appName = preferences.getString("app_new_title", resources.getString(R.string.app_name))?.toUpperCase(Locale.ROOT)
        val callVoiceTitle = resources.getString(R.string.callvoicetitle)
        findViewById<TextView>(R.id.appVoiceTitle).text = "$appName $callVoiceTitle"
        findViewById<TextView>(R.id.txtCallVoiceName).text = selectedChatItem.name
        // With no image URL nothing is loaded and the image view keeps whatever the layout gives
        // it.
        if( selectedChatItem.imageUrl != null ) {
            val uri = Uri.parse(selectedChatItem.imageUrl)
            Glide.with(this)
                    .load(uri)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(
                            findViewById<ImageView>(R.id.imgCallVoiceUserImage)
                    )
        }
    }

    // Show the ad if it is loaded, otherwise create and load a new one.
    private fun showInterstitialAd() {

        val ad: InterstitialAd? = this.mInterstitialAd
        // loadAd completes asynchronously, so right after initAds this check can be false; the
        // else branch then discards the current ad and requests a new one.
        if (ad != null && ad.isLoaded()) {
            ad.show()
            Log.d("intersital", "callactivity")
        } else loadInterstitialAd()
    }

    private fun loadInterstitialAd() {
        mInterstitialAd = createInterstitialAd()
        requestAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_voice)

        // Without extras the activity finishes and returns before ads, the timer or views are
        // touched.
        if (intent?.extras != null) {
            selectedChatItem = intent.extras!!.getSerializable("active_user") as Chat
            if (selectedChatItem == null) {
                finish()
            }
        } else {
            finish()
            return
        }
        // Must come before showInterstitialAd, which expects mInterstitialAd to have been created
        // and requested.
        initAds()
        showInterstitialAd()

        // Base set to the current elapsed time so the timer starts counting from zero.
        findViewById<Chronometer>(R.id.chronometer).setBase(SystemClock.elapsedRealtime())
        findViewById<Chronometer>(R.id.chronometer).start()
        findViewById<LinearLayout>(R.id.lyDeclineCall).setOnClickListener{
            findViewById<Chronometer>(R.id.chronometer).stop()
            finish()
        }

        // Runs after selectedChatItem is assigned, which it reads.
        bindCallDetails()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer when the activity is destroyed in any other way than the decline button.
        findViewById<Chronometer>(R.id.chronometer).stop()
    }
}
