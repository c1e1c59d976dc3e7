/*
 * Boots the app through the manifest's single launcher entry, as the system does, and checks what
 * the main screen shows. The test asks the package manager for the launcher activity instead of
 * naming a class, then builds it with the same intent. It collects a line for each visible view
 * that has a resource id or text, and prints the list. The assertions also rely on that list:
 * three input fields named ß, A and B in that order, and five operation spinners found by id.
 */
package com.zenletia.matrix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zenletia.matrix.matrix.MatrixView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Starts the app the way Android does: the LAUNCHER activity of the manifest, with its Application. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnTheMatrixScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates the Application named in the manifest, so this check fails if the
        // manifest names another class.
        assertTrue(app is MatrixApplication)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test when no activity, or more than one, answers the launcher intent.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, launcher.setClassName(app, info.name)).setup().get()
        ShadowLooper.idleMainLooper()

        val shown = mutableListOf<String>()
        fun walk(view: View) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            // An id with no resource entry makes getResourceEntryName throw, so runCatching turns
            // it into null and the view counts only if it has text.
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            // An empty field reports its hint instead, and blank values are dropped.
            val text = (view as? TextView)?.let { if (it.text.isNullOrBlank()) it.hint else it.text }?.toString()?.takeIf { it.isNotBlank() }
            // Each line is the simple class name, then #id, then the quoted text, leaving out any
            // part that is missing. The EditText count below depends on this prefix.
            if (id != null || text != null) shown += listOfNotNull(view.javaClass.simpleName, id?.let { "#$it" }, text?.let { "\"$it\"" }).joinToString(" ")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("Main screen of ${info.name}:\n  " + shown.joinToString("\n  "))

        val fields = activity.findViewById<ViewGroup>(R.id.linear_container)
        // Every child of the container is cast to MatrixView, so a child of any other type fails
        // the test.
        val names = (0 until fields.childCount).map { (fields.getChildAt(it) as MatrixView).name }
        assertEquals(listOf("ß", "A", "B"), names)
        assertEquals(3, shown.count { it.startsWith("EditText") })
        for (spinner in listOf("spinnerOperationsA", "spinnerOperationsB", "spinnerOperationsEq", "spinnerOperationsAddSub", "spinnerOperationsProd"))
            assertTrue(spinner, shown.any { it.contains("#$spinner") })
    }
}
