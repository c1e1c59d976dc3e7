/*
 * Holds process-wide state for the custom keyboard. DrawerActivity stores its KeyboardView here,
 * and its back handler reads is_openKeyboard. The two functions change the view and the flag
 * together, and before a view is stored they change only the flag. KEY_IS_TUTORIAL is the intent
 * extra key DrawerActivity passes when starting TutorialActivity.
 */
package com.zenletia.matrix

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.zenletia.matrix.keyboard.KeyboardView

object GLOBALS {
    @JvmField
    var mKeyboardView: KeyboardView? = null

    @JvmField
    var is_openKeyboard: Boolean = false

    @JvmField
    var KEY_IS_TUTORIAL: String = "ACTIVITY_IS_TUTORIAL"

    // Show custom keyboard and hide the system soft input of the given view
    @JvmStatic
    fun showCustomKeyboard(v: View?) {
        if (mKeyboardView != null) {
            mKeyboardView!!.setVisibility(View.VISIBLE)
            mKeyboardView!!.setEnabled(true)
        }
        is_openKeyboard = true
        if (v != null) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // With a null view the flag is still set, but the system soft keyboard is left as it
            // is.
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    // Hide custom keyboard even if it isn't shown
    @JvmStatic
    fun hideCustomKeyboard() {
        if (mKeyboardView != null) {
            mKeyboardView!!.setVisibility(View.GONE)
            mKeyboardView!!.setEnabled(false)
        }
        is_openKeyboard = false
    }
}
