/*
 * Drives the app's activity through AppDriver under Robolectric to check the settings screen and
 * the steps view that follows a rewarded ad. The first test computes a scalar product with
 * fraction output, then opens settings from the drawer and turns fractions off. It tries invalid
 * rounding values in the preference dialog, then returns to the matrix screen and checks the
 * rounded decimals. The other two tests build AppDriver with and without the
 * KEY_PREF_SHOW_OPTION_PRO entry and compare which views show after operation 8.
 */
package com.zenletia.matrix

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import com.zenletia.matrix.AppDriver.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 6 and 7: the settings screen, and steps shown after a rewarded ad. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndStepsTest {

    /**
     * Calls the activity's drawer listener directly with the menu item, as a tap in the drawer
     * would.
     */
    private fun AppDriver.openDrawerItem(id: Int) {
        activity.onNavigationItemSelected(activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.findItem(id))
        idle()
    }

    /**
     * single() throws unless exactly one SettingsFragment is attached, so this works only after
     * the manage item has been opened.
     */
    private fun AppDriver.settings() = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()

    /** Types a value into the rounding preference's dialog and presses OK, as the user does. */
    private fun AppDriver.enterDigits(value: String) {
        settings().findPreference<EditTextPreference>(SettingsFragment.NUMBER_DIGITS_ROUND)!!.performClick()
        idle()
        // The preference shows its editor as a DialogFragment in the settings fragment's parent
        // manager, and single() fails if none or several are there.
        val dialogFragment = settings().parentFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val dialog = dialogFragment.dialog as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText(value)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun settingsAreCheckedAndResultsFollowThem() {
        val app = AppDriver()
        app.enter("ß", "1/3")
        app.enter("A", "1 2")
        app.select(R.id.spinnerOperationsProd, 2)
        // β is 1/3 and A is [1 2], so operation 2 gives 1/3 and 2/3 while fractions are on.
        assertTrue(app.result, app.result.contains("\\beta \\cdot A =&amp; \\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n1/3&amp;2/3"))

        app.openDrawerItem(R.id.nav_manage)
        val fraction = app.settings().findPreference<SwitchPreference>(SettingsFragment.CONVERT_TO_FRACTION)!!
        val digits = app.settings().findPreference<EditTextPreference>(SettingsFragment.NUMBER_DIGITS_ROUND)!!
        assertTrue(fraction.isChecked)
        // While fractions are on, the digits field is disabled and shows 3.
        assertFalse(digits.isEnabled)
        assertEquals("3", digits.summary)
        fraction.performClick()
        idle()
        assertFalse(fraction.isChecked)
        assertTrue(digits.isEnabled)

        // 0 and 6 fall outside 1 to 5, and each raises a snackbar; "two" is not a number, so the
        // stored text stays 3.
        app.enterDigits("0")
        assertEquals("At least 1 decimal digit", app.snackbar()!!.text.toString())
        app.enterDigits("6")
        assertEquals("At most 5 decimal digits", app.snackbar()!!.text.toString())
        app.enterDigits("two")
        assertEquals("3", digits.text)
        app.enterDigits("2")
        assertEquals("2", digits.text)
        assertEquals("2", digits.summary)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app.activity)
        assertEquals("2", prefs.getString(SettingsFragment.NUMBER_DIGITS_ROUND, null))
        assertFalse(prefs.getBoolean(SettingsFragment.CONVERT_TO_FRACTION, true))

        app.openDrawerItem(R.id.nav_matrix)
        // Choosing 1 first means item 2 is selected afresh, after the settings change.
        app.select(R.id.spinnerOperationsProd, 1)
        app.select(R.id.spinnerOperationsProd, 2)
        // With 2 digits, 1/3 and 2/3 become 0.33 and 0.67.
        assertTrue(app.result, app.result.contains("\\beta \\cdot A =&amp; \\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n0.33&amp;0.67"))
    }

    @Test
    fun aRewardedAdShowsTheStepsOfOneResult() {
        val app = AppDriver(mapOf("KEY_PREF_SHOW_OPTION_PRO" to true))
        val seeSteps = app.view<View>(R.id.vShowStepsByAds)
        app.enter("A", "1 2\n3 4")
        app.select(R.id.spinnerOperationsA, 8)
        assertFalse(app.result.contains("A' =&amp;"))
        assertEquals(View.VISIBLE, seeSteps.visibility)
        assertEquals(View.VISIBLE, app.view<View>(R.id.vGetPro).visibility)

        seeSteps.performClick()
        idle()
        app.awaitResult()
        assertTrue(app.result, app.result.contains("A' =&amp;"))
        // Choosing 9 and then 8 again hides the steps and shows the offer once more, so a reward
        // covers one result only.
        assertEquals(View.GONE, seeSteps.visibility)

        app.select(R.id.spinnerOperationsA, 9)
        app.select(R.id.spinnerOperationsA, 8)
        assertFalse(app.result.contains("A' =&amp;"))
        assertEquals(View.VISIBLE, seeSteps.visibility)
    }

    @Test
    fun withoutTheRemoteFlagTheStepsAreNotOffered() {
        val app = AppDriver()
        app.enter("A", "1 2\n3 4")
        app.select(R.id.spinnerOperationsA, 8)
        // Without the flag, the steps offer is GONE while the pro view still shows.
        assertEquals(View.GONE, app.view<View>(R.id.vShowStepsByAds).visibility)
        assertEquals(View.VISIBLE, app.view<View>(R.id.vGetPro).visibility)
    }
}
