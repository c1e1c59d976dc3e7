/*
 * Runs once per process before any activity starts. It initializes Firebase and Mobile Ads,
 * registers a test device ID for ad requests, then seeds default preferences. Each default is
 * written only when its key is absent, so the user's later choices are never overwritten. Seeding
 * SHOW_START_TUTORIAL to true is what makes DrawerActivity open the tutorial on first launch.
 */
package com.zenletia.matrix

import android.app.Application
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.FirebaseApp

class MatrixApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)
        MobileAds.initialize(this)

        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(listOf("YOUR_TEST_DEVICE_ID")).build()
        )

        startPreferences()
    }

    private fun startPreferences() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        var editor = sp.edit()
        if (!sp.contains(SettingsFragment.CONVERT_TO_FRACTION)) {
            editor.putBoolean(SettingsFragment.CONVERT_TO_FRACTION, true)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so DrawerActivity reads the seeded values right away.
            editor.apply()
        }
        if (!sp.contains(SettingsFragment.NUMBER_DIGITS_ROUND)) {
            editor = sp.edit()
            // NUMBER_DIGITS_ROUND is stored as the string "3", not as an int, so any reader must
            // use getString.
            editor.putString(SettingsFragment.NUMBER_DIGITS_ROUND, "3")
            editor.apply()
        }
        if (!sp.contains(SettingsFragment.SHOW_START_TUTORIAL)) {
            editor = sp.edit()
            editor.putBoolean(SettingsFragment.SHOW_START_TUTORIAL, true)
            editor.apply()
        }
    }
}
