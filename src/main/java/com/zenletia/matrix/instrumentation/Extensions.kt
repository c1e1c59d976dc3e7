/*
 * Extension helpers for the UI layer that share no state: they colour and show snackbars, style a
 * tap-target highlight around a view, build a create-document intent for saving a PDF, run a
 * one-shot timer, build a dialog promoting the paid version, and open the store listing.
 * makePdfIntent relies on PdfUtils.getFileNameAndUri for its suggested file name.
 */
package com.zenletia.matrix.instrumentation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.zenletia.matrix.R
import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Shows a long snackbar anchored on this view and recolours the snackbar's own root view, which
 * replaces its default background.
 */
fun View.showError(error: String) {
    Snackbar.make(this, error, Snackbar.LENGTH_LONG).let {
        val view = it.view
        view.setBackgroundColor(Color.parseColor("#e74c3c"))
        it.show()
    }
}

/**
 * Same flow as showError, with a different background colour.
 */
fun View.showInfo(error: String) {
    Snackbar.make(this, error, Snackbar.LENGTH_LONG).let {
        val view = it.view
        view.setBackgroundColor(Color.parseColor("#2980b9"))
        it.show()
    }
}

/**
 * title is a string resource id resolved through this view's context, while description is literal
 * text; cancelable(false) stops a tap outside the target from dismissing the highlight.
 */
fun View.createTapTargetForInputMatrix(title: Int, description: String): TapTarget =
    TapTarget.forView(this, context.getString(title), description)
        .outerCircleColor(R.color.help_color_2)
        .outerCircleAlpha(0.96f)
        .targetCircleColor(R.color.white)
        .titleTextSize(20)
        .titleTextColor(R.color.white)
        .descriptionTextSize(15)
        .descriptionTextColor(R.color.white)
        .textColor(R.color.white)
        .textTypeface(Typeface.MONOSPACE)
        .dimColor(R.color.help_color_1)
        .drawShadow(true)
        .cancelable(false)
        .tintTarget(true)
        .transparentTarget(false)
        .targetRadius(60)

/**
 * The system picker offers the generated time-stamped name as the default title, and the chosen
 * location comes back as a URI in the activity result. getFileNameAndUri also creates the app's
 * pdf directory, but only its name is used here.
 */
fun Context.makePdfIntent(): Intent {
    val fileName: String = PdfUtils.getFileNameAndUri(this).first

    return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "application/pdf"
        putExtra(Intent.EXTRA_TITLE, fileName)
    }
}

/**
 * Fires callback once after millisInFuture; the 100 ms ticks do nothing, and no handle is
 * returned, so the timer cannot be cancelled.
 */
fun countDownTimer(millisInFuture: Long, callback: () -> Unit) {
    object : CountDownTimer(millisInFuture, 100) {

        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            callback()
        }
    }.start()
}

fun Context.createGetProDialog(): AlertDialog {
    val view = LayoutInflater.from(this).inflate(R.layout.get_pro_dialog, null)
    val textView = view.findViewById<TextView>(R.id.textViewUrlPro)
    // The click listener only logs the analytics event; following the link is left to the link
    // spans set below.
    textView.setOnClickListener {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "201")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LINK GO PRO VERSION")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LINK GO PRO VERSION")
        FirebaseAnalytics.getInstance(this).logEvent("LINK_GO_PRO_VERSION", bundle)
    }
    // Linkify turns web URLs in the message into clickable spans, and LinkMovementMethod is what
    // lets those spans receive touches.
    val s = SpannableString(getText(R.string.get_pro_message))
    Linkify.addLinks(s, Linkify.WEB_URLS)
    textView.text = s
    textView.movementMethod = LinkMovementMethod.getInstance()

    // The positive button logs the same event as the text link and opens the store page for this
    // package; cancel only dismisses. The dialog is created but not shown, so the caller must call
    // show().
    val dialog = AlertDialog.Builder(this)
        .setTitle(R.string.get_pro_title)
        .setCancelable(true)
        .setIcon(R.drawable.matrix_logo)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(getString(R.string.get_it)) { _, _ ->
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "201")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LINK GO PRO VERSION")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LINK GO PRO VERSION")
            FirebaseAnalytics.getInstance(this).logEvent("LINK_GO_PRO_VERSION", bundle)
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=${packageName}")
                )
            )
        }
        .setView(view)
        .create()

    return dialog
}


/**
 * Tries the market scheme first; only an ActivityNotFoundException from that attempt triggers the
 * web fallback, and a failure of the fallback itself is not caught.
 */
fun Context.rateApp() {
    try {
        val uri = Uri.parse("market://details?id=$packageName")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        // No market app installed, fall back to the web store page
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=${packageName}")
            )
        )
    }
}
