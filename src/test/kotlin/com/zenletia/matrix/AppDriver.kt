package com.zenletia.matrix

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.zenletia.matrix.keyboard.KeyboardView
import com.zenletia.matrix.matrix.MatrixView
import com.zenletia.matrix.matrix.util.MatrixOperations
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Drives the app from its start as a user would; shared by the tests. */
/**
 * [introsSeen] stores that the tutorial, the help overlay and the AI welcome were seen before, as
 * on any start after the first.
 */
class AppDriver(remoteFlags: Map<String, Boolean> = emptyMap(), introsSeen: Boolean = true) {
    val controller: ActivityController<DrawerActivity>
    val activity: DrawerActivity

    init {
        // Process-wide state outlives one test in Robolectric's shared class loader.
        GLOBALS.is_openKeyboard = false
        MatrixOperations.TEMPORAL_PRO = false
        for (key in FLAGS) System.clearProperty(key)
        remoteFlags.forEach { (key, on) -> System.setProperty(key, on.toString()) }
        if (introsSeen) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingsFragment.SHOW_START_TUTORIAL, false)
                .putBoolean("help_window", true)
                .putBoolean("KEY_PREF_SHOW_AI_SOLVE_WELCOME", false)
                .commit()
        }
        controller = Robolectric.buildActivity(DrawerActivity::class.java).setup()
        activity = controller.get()
        idle()
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun field(name: String): MatrixView {
        val fields = view<ViewGroup>(R.id.linear_container)
        return (0 until fields.childCount).map { fields.getChildAt(it) as MatrixView }.single { it.name == name }
    }

    fun edit(name: String): EditText = find<EditText>(field(name)).single()

    /** Types into a field as the user does: focus it, then tap the in-app keyboard's keys. */
    fun type(name: String, keys: String) {
        edit(name).requestFocus()
        idle()
        for (c in keys) tapKey(if (c == '\n') -1 else if (c == '<') -5 else c.code)
    }

    fun tapKey(code: Int) {
        val keyboardView = view<KeyboardView>(R.id.keyboardviewtest)
        val key = keyboardView.keyboard.keys.single { it.codes[0] == code }
        val x = (keyboardView.paddingLeft + key.x + key.width / 2).toFloat()
        val y = (keyboardView.paddingTop + key.y + key.height / 2).toFloat()
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, x, y, 0)
            keyboardView.onTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    fun enter(name: String, text: String) = edit(name).setText(text)

    /** Picks the entry at [position] of a spinner and waits for the background result. */
    fun select(spinnerId: Int, position: Int) {
        view<OperationSpinner>(spinnerId).setSelection(position)
        idle()
        awaitResult()
    }

    fun awaitResult() {
        val progress = view<View>(R.id.progressBarResult)
        val deadline = System.currentTimeMillis() + 20_000
        while (progress.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            idle()
        }
        check(progress.visibility != View.VISIBLE) { "no result in time" }
    }

    val result: String get() = view<com.zenletia.matrix.ui.custom.MathLatexView>(R.id.cMathView).text.orEmpty()

    /** The Snackbar on screen, once a previous one has slid away and this one has come in. */
    fun snackbar(): TextView? {
        later(500)
        return find<TextView>(activity.window.decorView).lastOrNull { it.id == com.google.android.material.R.id.snackbar_text }
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    companion object {
        val FLAGS = listOf("KEY_PREF_SHOW_OPTION_PRO", "KEY_PREF_SHOW_AD_AFTER_ACTION", "KEY_PREF_SHOW_AD_AFTER_FINISH")

        fun idle() = ShadowLooper.idleMainLooper()

        /** Runs the main looper with its clock moved on, so that animations and delays end. */
        fun later(millis: Long = 1000) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

        /** A matrix as the result shows it: "&amp;" between entries, two backslashes and a new line between rows. */
        fun latex(vararg rows: String) = rows.joinToString("\\\\\n") { it.split(" ").joinToString("&amp;") }

        fun all(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

        inline fun <reified T : View> find(root: View): List<T> = all(root).filterIsInstance<T>()
    }
}
