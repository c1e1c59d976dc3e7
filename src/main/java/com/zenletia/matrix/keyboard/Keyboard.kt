package com.zenletia.matrix.keyboard

import android.content.Context

/**
 * The in-app keyboard's key layout, parsed from an XML resource such as R.xml.keyboard by the
 * platform keyboard it extends.
 */
@Suppress("DEPRECATION")
class Keyboard(context: Context, xmlLayoutResId: Int) :
    android.inputmethodservice.Keyboard(context, xmlLayoutResId)
