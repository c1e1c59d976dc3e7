/*
 * Drives the main screen and the tutorial activity through start-up, the tutorial pages, the help
 * overlay, the drawer, back presses and ads. It asserts on preferences, started intents, dialogs
 * and log lines. Most tests build the main screen through AppDriver: some pass introsSeen = false
 * so that the first-run tutorial and help overlay can appear, and one passes a map of remote
 * flags. The default SharedPreferences carry over between AppDriver instances within a test, so a
 * test commits the tutorial setting before building the screen that must see it. Drawer items go
 * through drawerItem, which fires the menu item and then steps the closing slide until the drawer
 * reports closed.
 */
package com.zenletia.matrix

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.navigation.NavigationView
import com.zenletia.matrix.AppDriver.Companion.find
import com.zenletia.matrix.AppDriver.Companion.idle
import com.zenletia.matrix.AppDriver.Companion.later
import com.zenletia.matrix.matrix.MatrixView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Jobs 1 and 10 to 13: the start, the tutorial, the help overlay, the drawer, the back press and the ads. */
@RunWith(RobolectricTestRunner::class)
class DrawerAndIntroTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /** Lets the drawer's slide run to its end; Robolectric draws no frames, which would step it. */
    private fun DrawerLayout.settle() = repeat(20) {
        later(50)
        // Calling computeScroll after each wait is what moves the drawer along, since no frame is
        // drawn that would call it.
        computeScroll()
    }

    private fun AppDriver.drawerItem(id: Int) {
        val drawer = view<DrawerLayout>(R.id.drawer_layout)
        // Opening without animation leaves the drawer fully open at once, so the menu action
        // starts from the state a user's tap would see.
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        // performIdentifierAction fires the item as a tap would, so it reaches the navigation
        // listener. That listener must close the drawer, which the assertion checks once the slide
        // has run.
        view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        drawer.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    /**
     * This counts every log line under the tag since the test began. The expected totals in the
     * tests assume one line per interstitial shown.
     */
    private fun interstitialsShown() = ShadowLog.getLogsForTag("InterstitialAd").size

    @Test
    fun firstStartSeedsTheSettingsAndOpensTheTutorial() {
        // With intros unseen, the first start must both write the default settings checked below
        // and start the tutorial.
        val app = AppDriver(introsSeen = false)
        assertTrue(prefs.getBoolean(SettingsFragment.CONVERT_TO_FRACTION, false))
        assertEquals("3", prefs.getString(SettingsFragment.NUMBER_DIGITS_ROUND, null))
        val tutorial = shadowOf(app.activity).nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, tutorial.component!!.className)
        assertTrue(tutorial.getBooleanExtra(GLOBALS.KEY_IS_TUTORIAL, false))
        // The banner area must hold exactly one TextView, and its text must be Ad.
        assertEquals("Ad", find<TextView>(app.view(R.id.adViewContainer)).single().text.toString())

        // commit writes at once, so the next screen sees the tutorial switched off and must start
        // no activity.
        prefs.edit().putBoolean(SettingsFragment.SHOW_START_TUTORIAL, false).commit()
        val next = AppDriver(introsSeen = false)
        assertNull(shadowOf(next.activity).nextStartedActivity)
    }

    @Test
    fun tutorialPagesForwardAndItsBoxIsRemembered() {
        // With the setting on, the box starts unchecked. Ticking it must turn the setting off at
        // once.
        prefs.edit().putBoolean(SettingsFragment.SHOW_START_TUTORIAL, true).commit()
        // A rotation restores the pages, each with its own text.
        val activity = Robolectric.buildActivity(TutorialActivity::class.java).setup().recreate().get()
        idle()
        assertTrue(find<TextView>(activity.window.decorView).any { it.text == context.getString(R.string.tutorial_first) })
        val pager = activity.findViewById<ViewPager2>(R.id.container)
        val box = activity.findViewById<CheckBox>(R.id.checkBoxShowTutorial)
        assertFalse(box.isChecked)
        box.performClick()
        assertFalse(prefs.getBoolean(SettingsFragment.SHOW_START_TUTORIAL, true))

        val fab = activity.findViewById<View>(R.id.fab)
        // These are the expected backgrounds of pages 1 and 2, in order, read from the pager's
        // ColorDrawable after each step.
        val colours = listOf(0xFF9B59B6.toInt(), 0xFF3498DB.toInt())
        // The first two presses move to page 1, then page 2, and the activity stays open. The
        // third press, on the last page, finishes it.
        for (page in 1..2) {
            fab.performClick()
            later()
            assertEquals(page, pager.currentItem)
            assertEquals(colours[page - 1], (pager.background as ColorDrawable).color)
            assertFalse(activity.isFinishing)
        }
        fab.performClick()
        idle()
        assertTrue(activity.isFinishing)
        // The finish is confirmed through the analytics log line that starts with
        // FINISH_TUTORIAL_ACTIVITY.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("FINISH_TUTORIAL_ACTIVITY") })

        val app = AppDriver()
        // The drawer's tutorial item must start the tutorial again, later on.
        app.drawerItem(R.id.nav_tutorial)
        assertEquals(TutorialActivity::class.java.name, shadowOf(app.activity).nextStartedActivity.component!!.className)
    }

    /** Taps each target of the help overlay, as the user does to go through it. */
    private fun AppDriver.goThroughHelp() {
        // The targets come in the order ß, A, B, and each round expects exactly one overlay on
        // screen.
        for (name in listOf("ß", "A", "B")) {
            later()
            val overlay = find<TapTargetView>(activity.window.decorView).single()
            val target: MatrixView = field(name)
            val at = IntArray(2).also { target.getLocationOnScreen(it) }
            val origin = IntArray(2).also { overlay.getLocationOnScreen(it) }
            // dispatchTouchEvent takes positions relative to the overlay, so the field's centre is
            // moved into its frame. Example: a field at (100, 300) sized 200 x 80, with the
            // overlay at (0, 50), gives (200, 290).
            val x = (at[0] - origin[0] + target.width / 2).toFloat()
            val y = (at[1] - origin[1] + target.height / 2).toFloat()
            val now = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                // A down followed by an up at the same time and place makes a tap; the last
                // argument is the meta state.
                overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
            later()
        }
    }

    @Test
    fun helpOverlayStepsOverTheFieldsOnceAndFromTheMenu() {
        prefs.edit().putBoolean(SettingsFragment.SHOW_START_TUTORIAL, false).commit()
        val app = AppDriver(introsSeen = false)
        // Any dialog the start left open is closed before the overlay is driven.
        ShadowDialog.getLatestDialog()?.dismiss()
        // help_window stays false until every target of the overlay has been tapped.
        assertFalse(prefs.getBoolean("help_window", false))
        app.goThroughHelp()
        later()
        assertTrue(find<TapTargetView>(app.activity.window.decorView).isEmpty())
        assertTrue(prefs.getBoolean("help_window", false))

        // A second start, with the flag saved, shows no overlay. Only the help menu item brings it
        // back, and then exactly once.
        val again = AppDriver(introsSeen = false)
        later()
        assertTrue(find<TapTargetView>(again.activity.window.decorView).isEmpty())
        // The item goes through onMenuItemSelected with the options panel feature id, as a toolbar
        // tap does.
        again.activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
            again.view<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_help))
        later()
        assertEquals(1, find<TapTargetView>(again.activity.window.decorView).size)
    }

    @Test
    fun drawerSwapsScreensOpensGetProAndRates() {
        val app = AppDriver()
        // The settings item and the matrix item each swap in their own fragment.
        app.drawerItem(R.id.nav_manage)
        assertTrue(app.activity.supportFragmentManager.fragments.any { it is SettingsFragment })
        app.drawerItem(R.id.nav_matrix)
        assertTrue(app.activity.supportFragmentManager.fragments.any { it is MatrixFragment })

        // The pro item opens a dialog whose link text names the store page. Its positive button
        // must start a view intent for that page.
        app.drawerItem(R.id.get_pro)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(R.id.textViewUrlPro)!!.text.contains("https://play.google.com/store/apps/details?id=com.zenletia.matrix"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("http://play.google.com/store/apps/details?id=com.zenletia.matrix", store.dataString)

        app.drawerItem(R.id.nav_rate)
        assertEquals("market://details?id=com.zenletia.matrix", shadowOf(app.activity).nextStartedActivity.dataString)

        // No market app: the web page instead.
        shadowOf(context).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zenletia.matrix"))
        shadowOf(context.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        try {
            app.drawerItem(R.id.nav_rate)
        } catch (e: ActivityNotFoundException) {
            // Turning the exception into an assertion failure makes the report say which fallback
            // is missing.
            throw AssertionError("rating without a market app must fall back to the web page", e)
        }
        assertEquals(web.dataString, shadowOf(app.activity).nextStartedActivity.dataString)

        // A result is computed first, and then the pro view in the result area is tapped.
        app.enter("A", "1 2\n3 4")
        app.select(R.id.spinnerOperationsA, 1)
        app.view<View>(R.id.vGetPro).performClick()
        idle()
        val fromResult = ShadowDialog.getLatestDialog() as AlertDialog
        // !== compares identity, so the dialog must be a new one, not the earlier drawer dialog.
        assertTrue(fromResult !== dialog && fromResult.isShowing)
        assertTrue(fromResult.findViewById<TextView>(R.id.textViewUrlPro)!!.text.contains("details?id=com.zenletia.matrix"))
    }

    @Test
    fun backClosesTheDrawerThenTheKeyboardThenTheApp() {
        val app = AppDriver()
        val drawer = app.view<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        // The first back press only closes the open drawer.
        app.back()
        drawer.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Typing shows the in-app keyboard. The next back press hides it and keeps the activity,
        // and the one after that finishes it.
        app.type("A", "1")
        app.back()
        assertEquals(View.GONE, app.view<View>(R.id.keyboardviewtest).visibility)
        assertFalse(app.activity.isFinishing)
        app.back()
        assertTrue(app.activity.isFinishing)
        // Without the remote flags, leaving shows no interstitial.
        assertEquals(0, interstitialsShown())
    }

    @Test
    fun withTheRemoteFlagsInterstitialsShowOnLeavingAndAfterEverySixthResult() {
        // All three remote flags are on: an ad after finishing, an ad after actions, and the pro
        // option.
        val app = AppDriver(mapOf("KEY_PREF_SHOW_AD_AFTER_FINISH" to true, "KEY_PREF_SHOW_AD_AFTER_ACTION" to true,
            "KEY_PREF_SHOW_OPTION_PRO" to true))
        app.enter("A", "1 2\n3 4")
        for (result in 1..11) {
            // result % 2 alternates 1, 0, 1, …, so every pick changes the selection and yields a
            // new result.
            app.select(R.id.spinnerOperationsA, result % 2)
            // Integer division makes the expected count step up at the sixth result: results 1 to
            // 5 expect 0, and results 6 to 11 expect 1.
            assertEquals(result / 6, interstitialsShown())
        }
        // A result bought with a rewarded ad brings no interstitial and is not counted.
        app.view<View>(R.id.vShowStepsByAds).performClick()
        idle()
        app.awaitResult()
        // The count is still 1 after the rewarded result. The next ordinary pick is the twelfth
        // counted result, and 12 / 6 gives 2.
        assertEquals(1, interstitialsShown())
        app.select(R.id.spinnerOperationsA, 0)
        assertEquals(2, interstitialsShown())

        // Leaving with the after-finish flag on shows one more interstitial.
        app.back()
        assertEquals(3, interstitialsShown())
        assertTrue(app.activity.isFinishing)
    }
}
