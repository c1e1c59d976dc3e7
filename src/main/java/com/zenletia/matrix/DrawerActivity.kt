/*
 * Hosts the app's single drawer screen. It swaps content fragments into
 * R.id.content_drawer_fragment, sends key presses from a custom KeyboardView into the focused
 * EditText, and shows a banner ad and interstitial ads. onCreate wires these up in a fixed order
 * and ends by calling the drawer menu listener once, which loads the first screen. Remote Config
 * flags decide, in the back handler, whether leaving shows an interstitial first.
 * finishAppAfterInterstitialAd links the back handler to the ad's dismiss callback, and
 * activityIsRunning stops the interstitial reload loop once the activity is destroyed.
 */
package com.zenletia.matrix

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.addCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.zenletia.matrix.instrumentation.PreferenceHelper
import com.zenletia.matrix.instrumentation.createGetProDialog
import com.zenletia.matrix.instrumentation.rateApp
import com.zenletia.matrix.keyboard.Keyboard
import com.zenletia.matrix.keyboard.KeyboardView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import timber.log.Timber

class DrawerActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null
    private var mAdViewContainer: LinearLayoutCompat? = null
    /**
     * Null until the first interstitial load succeeds, and replaced by each later successful load.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var mKeyboardView: KeyboardView? = null

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Set only by the back handler. When true, both ends of the interstitial flow call
     * finishAffinity: the path where no ad is loaded, and the ad's dismiss callback.
     */
    var finishAppAfterInterstitialAd: Boolean = false
    /**
     * Cleared in onDestroy so the dismiss callback stops requesting new interstitials for a
     * destroyed activity.
     */
    var activityIsRunning: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityIsRunning = true

        setContentView(R.layout.activity_drawer)

        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)

        // INIT FIREBASE ANALYTICS, REMOTE_CONFIG
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseRemoteConfig =
            FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance())

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .build()
        firebaseRemoteConfig?.setConfigSettingsAsync(configSettings)

        // The completion listener is registered with this activity, so it is dropped if the
        // activity stops before the fetch ends. The three flags are read whether or not the fetch
        // succeeded, so on failure they hold the last activated values or false. Here they are
        // only logged; the back handler reads the finish flag again itself.
        firebaseRemoteConfig?.fetch(3L * 60 * 60 * 1000)?.addOnCompleteListener(this) { task: Task<Void> ->
            if (task.isSuccessful) {
                firebaseRemoteConfig!!.fetchAndActivate()
            }
            val showAdAfterAction =
                firebaseRemoteConfig!!.getBoolean(PreferenceHelper.KEY_PREF_SHOW_AD_AFTER_ACTION)
            val showAdAfterFinish =
                firebaseRemoteConfig!!.getBoolean(PreferenceHelper.KEY_PREF_SHOW_AD_AFTER_FINISH)
            val showOptionPro =
                firebaseRemoteConfig!!.getBoolean(PreferenceHelper.KEY_PREF_SHOW_OPTION_PRO)
            Timber.tag(TAG).d("KEY_PREF_SHOW_AD_AFTER_ACTION: $showAdAfterAction")
            Timber.tag(TAG).d("KEY_PREF_SHOW_AD_AFTER_FINISH: $showAdAfterFinish")
            Timber.tag(TAG).d("KEY_PREF_SHOW_OPTION_PRO: $showOptionPro")
        }

        // CUSTOM KEYBOARD INIT
        val soft_keyboard: Keyboard = Keyboard(this, R.xml.keyboard)
        mKeyboardView = findViewById(R.id.keyboardviewtest)
        mKeyboardView?.setKeyboard(soft_keyboard)
        mKeyboardView?.setPreviewEnabled(false)
        // Publishing the view lets GLOBALS.showCustomKeyboard and hideCustomKeyboard toggle it.
        // Until this assignment, those functions only change is_openKeyboard.
        GLOBALS.mKeyboardView = mKeyboardView
        mKeyboardView?.setOnKeyboardActionListener(mOnKeyboardActionListener)

        // INIT AD BANNER
        mAdViewContainer = findViewById(R.id.adViewContainer)
        // Both ad loads start here and run asynchronously. mInterstitialAd stays null until its
        // load callback fires, so a back press before then finishes without showing an ad.
        loadBannerAd()
        // Load basic Interstitial Ad
        loadAdInterstitial()


        // HIDE SOFT INPUT
        val imm: InputMethodManager =
            applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the system soft keyboard for the content window so only the custom KeyboardView is
        // used for input.
        imm.hideSoftInputFromWindow(
            findViewById<View>(R.id.content_drawer_fragment).windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )

        // START AT THE FIRST TIMES APPLICATION OPENING
        val showStartTutorial: Boolean =
            sharedPreferences.getBoolean(SettingsFragment.SHOW_START_TUTORIAL, false)
        // MatrixApplication seeds this preference to true when it is absent, so a fresh install
        // starts the tutorial on first launch. The false default here only matters if the key is
        // missing.
        if (showStartTutorial) {
            startTutorial()
        }

        // DRAWER MENU INIT
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // DRAWER MENU display the PROMO menu item
        navigationView.menu.findItem(R.id.get_pro).isVisible = true
        // Checking and selecting the first menu item loads its screen, so the content area is
        // filled after onCreate. This also runs on recreation and replaces any restored fragment.
        navigationView.menu.getItem(0).isChecked = true
        onNavigationItemSelected(navigationView.menu.getItem(0))

        // BACKPRESSED
        onBackPressedDispatcher.addCallback {
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START)
            else {
                if (GLOBALS.is_openKeyboard)
                    GLOBALS.hideCustomKeyboard()
                else {
                    val showAdAfterFinish =
                        FirebaseRemoteConfig.getInstance().getBoolean(PreferenceHelper.KEY_PREF_SHOW_AD_AFTER_FINISH)
                    Timber.tag(TAG).d("showAdAfterFinish: $showAdAfterFinish")
                    if (showAdAfterFinish) {
                        finishAppAfterInterstitialAd = true;
                        showInterstitialAd();
                    } else finishAffinity()
                }
            }
        }
    }

    /**
     * Only onKey acts; the four swipe callbacks are left empty, so swipes are ignored.
     */
    private val mOnKeyboardActionListener: KeyboardView.OnKeyboardActionListener = object : KeyboardView.OnKeyboardActionListener {
            override fun swipeLeft() {
            }

            override fun swipeDown() {
            }

            override fun swipeUp() {
            }

            override fun swipeRight() {
            }

            override fun onKey(code: Int, ints: IntArray) {
                // get the EditText and its Editable
                val focusCurrent = window.currentFocus
                // Keys apply only when the focused view's class is exactly EditText. For
                // subclasses, other views or no focus, the key does nothing.
                if (focusCurrent == null || focusCurrent.javaClass !== EditText::class.java) return
                val edittext = focusCurrent as EditText
                val editable = edittext.text
                // All edits happen at selectionStart, so a selected range is not replaced; new
                // text goes in front of it.
                val start = edittext.selectionStart
                when (code) {
                    -5 -> {
                        // Backspace
                        if (editable != null && start > 0) editable.delete(start - 1, start)
                    }

                    // New line
                    -1 -> editable!!.insert(start, "\n")

                    else -> {
                        // insert character
                        val tempCode = code.toChar()
                        // At the very start of the text the character is inserted with no
                        // duplicate check. Elsewhere, a '/', '.' or '-' typed right after the same
                        // character is dropped. For example, with "3/" and the cursor at 2,
                        // another '/' does nothing, while '4' gives "3/4".
                        if (start <= 0) {
                            editable!!.insert(start, tempCode.toString()) // plug character
                            return
                        } else if (editable!![start - 1] == tempCode &&
                            (tempCode == '/' || tempCode == '.' || tempCode == '-')
                        ) return

                        editable.insert(
                            start,
                            tempCode.toString()
                        ) // insert character
                    }
                }
            }

        }

    private fun startTutorial() {
        val intentToTutorial = Intent(this, TutorialActivity::class.java)
        intentToTutorial.putExtra(GLOBALS.KEY_IS_TUTORIAL, true)
        startActivity(intentToTutorial)
    }

    /**
     * Called by the back handler. If an ad is loaded it is shown, and finishing waits for its
     * dismiss callback. If none is loaded and finishing was requested, the activity finishes at
     * once. Unlike attemptToShowInterstitialAd, it does not consult
     * PreferenceHelper.isShowInterstitialAd.
     */
    private fun showInterstitialAd() {
        Timber.tag(TAG).d("showInterstitialAd")
        if (mInterstitialAd != null) mInterstitialAd?.show(this)
        else {
            if (finishAppAfterInterstitialAd) {
                finishAffinity()
            }
        }
    }

    /**
     * Shows an interstitial mid-session only when one is loaded and
     * PreferenceHelper.isShowInterstitialAd allows it; otherwise it does nothing. It leaves
     * finishAppAfterInterstitialAd unchanged, so dismissal just requests the next ad unless the
     * back handler already set the flag.
     */
    fun attemptToShowInterstitialAd() {
        Timber.tag(TAG).d("attemptToShowInterstitialAd()")
        if (mInterstitialAd != null) {
            if (PreferenceHelper.isShowInterstitialAd(this)) {
                mInterstitialAd!!.show(this)
            }
        }
    }

    // LOAD AD BANNER
    private fun loadBannerAd() {
        Timber.d("loadBannerAd()")
        // Child 0 of the container is kept, and every later child is an earlier AdView. With three
        // children, the two at indices 1 and 2 are removed before the new AdView is added.
        if ((mAdViewContainer?.childCount ?: 0) > 1) {
            // Remove the previous AdView.
            mAdViewContainer?.removeViews(1, mAdViewContainer!!.childCount - 1)
        }
        // Create an ad.
        val adView = AdView(this)
        adView.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
        // The size comes from the current screen width in dp; see adBannerAdaptiveSize.
        adView.setAdSize(adBannerAdaptiveSize)
        mAdViewContainer?.addView(adView)

        val adRequest = AdRequest.Builder().build()
        // Set the adListener.
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(p0: LoadAdError) {
                super.onAdFailedToLoad(p0)
                Timber.tag(TAG).e("Banner ad load failed: ${p0.message}")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Timber.tag(TAG).d("Banner ad loaded")
            }
        }
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    // METHOD LOAD INTERSTITIAL AD
    fun loadAdInterstitial() {
        // After a shown ad is dismissed, a new load starts while the activity is alive. A failed
        // load only logs and is not retried here, which leaves mInterstitialAd as it was.
        Timber.tag(TAG).d("loadAdInterstitial()")
        // Load the interstitial ad asynchronously
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            "YOUR_INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)
                    Timber.tag(TAG).e("Failed load Interstitial Ad: ${p0.message}")
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    mInterstitialAd = interstitialAd
                    mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            if (activityIsRunning)
                                loadAdInterstitial()
                            Timber.tag(TAG).d("Ad Interstitial: onAdClosed()")
                            // code to execute when the interstitial ad is closed
                            if (finishAppAfterInterstitialAd)
                                finishAffinity()
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        activityIsRunning = false
    }

    /**
     * Only nav_matrix sets a fragment for the shared commit below. nav_manage commits its
     * SettingsFragment directly. get_pro, nav_tutorial and nav_rate open a dialog, start
     * TutorialActivity or call rateApp, and leave the current fragment in place. For every item
     * the drawer is closed and true is returned, so the tapped item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        var fragment: Fragment? = null
        when (item.itemId) {
            R.id.nav_matrix -> fragment = MatrixFragment()
            R.id.nav_manage -> {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.content_drawer_fragment, SettingsFragment())
                    .commit()
            }

            R.id.get_pro -> {
                val params = Bundle()
                // An analytics event with a fixed item ID and name is logged before the pro dialog
                // opens.
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "201")
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "GET PRO VERSION")
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "GET PRO VERSION")
                mFirebaseAnalytics!!.logEvent("GET_PRO_VERSION", params)
                createGetProDialog().show()
            }

            R.id.nav_tutorial -> startTutorial()
            R.id.nav_rate -> rateApp()
        }

        if (fragment != null) supportFragmentManager.beginTransaction()
            .replace(R.id.content_drawer_fragment, fragment)
            .commit()

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    private val adBannerAdaptiveSize: AdSize
        /** Gets an adaptive anchored banner AdSize for the current screen width. */
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display?.getMetrics(outMetrics)
            // Pixels are converted to dp because the adaptive size takes a dp width. For example,
            // 1080 px at density 2.625 gives 411.43, which truncates to 411.
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt()
            // Get adaptive banner size
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    companion object {
        /**
         * Tag used for the Timber log lines in this class.
         */
        val TAG: String = DrawerActivity::class.java.simpleName
    }
}
