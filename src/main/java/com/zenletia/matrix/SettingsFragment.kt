/*
 * A settings screen that loads the general preferences XML and links two of its entries: the
 * rounding-digits field is enabled only while fraction conversion is off. Both entries are looked
 * up right after the XML is added, so their keys must exist there. The change listeners keep the
 * enabled state in step with the switch and accept digit counts from 1 to 5 only.
 */
package com.zenletia.matrix

import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.google.android.material.snackbar.Snackbar

class SettingsFragment : PreferenceFragmentCompat() {

    private var switchFraction: SwitchPreference? = null
    private var editTextNumberRound: EditTextPreference? = null

    /**
     * Left empty; onCreate adds the preferences instead.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_general)

        /*Bind change listener to each change preferences*/
        switchFraction = findPreference<SwitchPreference>(CONVERT_TO_FRACTION)!!
        editTextNumberRound = findPreference<EditTextPreference>(NUMBER_DIGITS_ROUND)!!

        // The listeners below react only to later changes, so the starting enabled state and
        // summary come from the stored values here.
        editTextNumberRound!!.isEnabled = !switchFraction!!.isChecked
        editTextNumberRound!!.summary = editTextNumberRound!!.text

        switchFraction!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                val newValueFraction = newValue as Boolean
                editTextNumberRound!!.isEnabled = !newValueFraction
                true
            }

        editTextNumberRound!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                // Reject values that are not whole numbers
                val newInt = newValue.toString().toIntOrNull() ?: return@OnPreferenceChangeListener false
                // Returning false keeps the old value stored: "7" shows the maximum message and is
                // dropped, "0" shows the minimum message, and "3" is saved with "3" as its
                // summary.
                if (newInt > 5) {
                    Snackbar.make(requireView(), R.string.error_max_number_digits_round, Snackbar.LENGTH_LONG).show()
                    false
                } else if (newInt < 1) {
                    Snackbar.make(requireView(), R.string.error_min_number_digits_round, Snackbar.LENGTH_LONG).show()
                    false
                } else {
                    preference.summary = newValue.toString()
                    true
                }
            }
    }

    companion object {
        // Shared preferences keys
        @JvmField
        var SHOW_START_TUTORIAL = "show_start_tutorial"
        @JvmField
        var CONVERT_TO_FRACTION = "convert_to_fraction"
        @JvmField
        var NUMBER_DIGITS_ROUND = "number_digits_round"
    }
}
