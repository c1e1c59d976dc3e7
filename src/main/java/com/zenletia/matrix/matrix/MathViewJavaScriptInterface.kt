/*
 * Forwards a WebView JavaScript callback to the UI thread: when the page calls finishRender,
 * onRender runs on the Activity's UI thread unless cancel was called first.
 */
package com.zenletia.matrix.matrix

import android.app.Activity
import android.content.Context
import android.webkit.JavascriptInterface
import timber.log.Timber

/**
 * JavaScript interface to get callback from webView
 */
open class MathViewJavaScriptInterface(private val context: Context) {
    var onRender: (() -> Unit)? = null
    private var isCancel = false

    fun cancel() {
        isCancel = true
    }

    @JavascriptInterface
    fun finishRender() {
        Timber.tag(TAG).d("finish load webView")

        if (isCancel) return
        // run listener render
        (context as Activity).runOnUiThread {
            // Checked again because cancel may be called after the task is posted but before it
            // runs.
            if (isCancel) return@runOnUiThread
            if (onRender != null) onRender!!()
        }
    }

    companion object {
        private val TAG = MathViewJavaScriptInterface::class.java.toString()
    }

}
