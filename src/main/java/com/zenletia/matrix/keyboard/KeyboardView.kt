package com.zenletia.matrix.keyboard

import android.content.Context
import android.util.AttributeSet

/**
 * Draws a [Keyboard] and reports its keys to an [OnKeyboardActionListener]: the platform view
 * does the drawing and touch handling, this one hands on the key codes and swipes.
 */
@Suppress("DEPRECATION")
class KeyboardView(context: Context, attrs: AttributeSet?) :
    android.inputmethodservice.KeyboardView(context, attrs) {

    interface OnKeyboardActionListener {
        fun onKey(primaryCode: Int, keyCodes: IntArray)
        fun swipeLeft()
        fun swipeRight()
        fun swipeDown()
        fun swipeUp()
    }

    fun setOnKeyboardActionListener(listener: OnKeyboardActionListener) {
        super.setOnKeyboardActionListener(object :
            android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {}
            override fun onRelease(primaryCode: Int) {}
            override fun onKey(primaryCode: Int, keyCodes: IntArray) = listener.onKey(primaryCode, keyCodes)
            override fun onText(text: CharSequence?) {}
            override fun swipeLeft() = listener.swipeLeft()
            override fun swipeRight() = listener.swipeRight()
            override fun swipeDown() = listener.swipeDown()
            override fun swipeUp() = listener.swipeUp()
        })
    }
}
