/*
 * Runs the app under Robolectric through AppDriver to test the AI solve button and PDF export. The
 * AI tests cover the welcome dialog, the confirmation dialog and its three buttons, the streamed
 * answer, and cancelling. The export test checks the create-document request, a cancelled pick, a
 * saved file, and the chooser that opens it. Work runs off the main thread and posts back, so the
 * tests poll with short sleeps and idle() until a label or toast changes. RenderedWebView gives
 * the result WebView a real size and content height, so that the export can work out the size of
 * the page.
 */
package com.zenletia.matrix

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.zenletia.matrix.AppDriver.Companion.idle
import com.zenletia.matrix.instrumentation.PdfUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Jobs 8 and 9: AI solve, and export to PDF. */
@RunWith(RobolectricTestRunner::class)
class AiSolveAndPdfTest {

    /**
     * Returns null when no dialog has been shown.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun AppDriver.aiButton() = view<TextView>(R.id.vSolveAi)

    /**
     * Gives up silently after 10 s; the caller's next assertion reports the failure.
     */
    private fun AppDriver.waitWhileSolving() {
        val deadline = System.currentTimeMillis() + 10_000
        while (aiButton().text.toString() != "AI solve" && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            idle()
        }
    }

    @Test
    fun aiSolveStreamsItsAnswerIntoTheResult() {
        AppDriver(introsSeen = false)
        val welcome = latestDialog()!!
        assertEquals("New: AI solve", welcome.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        welcome.dismiss()
        // Intros are still not marked as seen, so the same latest dialog proves that dismissing
        // the welcome stored it and that this second start showed no new one.
        val app = AppDriver(introsSeen = false)
        assertSame(welcome, latestDialog())

        app.enter("ß", "2")
        app.enter("A", "1 2\n3 4")
        app.enter("B", "5\n6")
        // The button is hidden until an operation is picked, yet performClick still runs its
        // handler and shows the toast.
        assertEquals(View.GONE, app.aiButton().visibility)
        app.aiButton().performClick()
        assertEquals("Please select an operation first", ShadowToast.getTextOfLatestToast())

        app.select(R.id.spinnerOperationsEq, 2)
        assertEquals(View.VISIBLE, app.aiButton().visibility)
        val solved = app.result
        app.aiButton().performClick()
        idle()
        // The negative button leaves the result as it was.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(solved, app.result)

        app.aiButton().performClick()
        idle()
        // The neutral button stores "don't ask again" and starts the request.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals("Cancel", app.aiButton().text.toString())
        assertEquals(View.VISIBLE, app.view<View>(R.id.loadingWavy).visibility)
        val seen = mutableListOf<String>()
        // There is no deadline here, so the loop runs until the label changes back.
        while (app.aiButton().text.toString() != "AI solve") {
            Thread.sleep(5)
            idle()
            if (seen.lastOrNull() != app.result) seen += app.result
        }
        // The expected final text lists the request's fields: the operation, both matrices, the
        // scalar and the language.
        val answer = "matrixSolve\nlang: English\nmatrixA: 1 2\n3 4\nmatrixB: 5\n6\n" +
            "operation: EQUATION_AB_GAUSS_JORDAN\nscalarA: 2\nuseFractions: true\n"
        assertEquals(answer, app.result)
        // seen[0] is the equation's result from before the request, and seen[1] is the first
        // partial text. More than two entries shows the answer arrived in pieces.
        assertTrue(seen.toString(), seen.size > 2 && answer.startsWith(seen[1]))
        assertEquals(View.GONE, app.view<View>(R.id.loadingWavy).visibility)

        // "Don't ask again" was remembered: the next request goes out at once, and cancelling it
        // keeps what had come so far.
        app.select(R.id.spinnerOperationsA, 0)
        app.aiButton().performClick()
        idle()
        assertEquals("Cancel", app.aiButton().text.toString())
        app.aiButton().performClick()
        // This gives the background request time to stop before the label and result are checked.
        Thread.sleep(300)
        idle()
        assertEquals("AI solve", app.aiButton().text.toString())
        // "lang" is on the second line of the streamed text, so its absence shows the stream was
        // cut before that line.
        assertFalse(app.result.contains("lang"))
    }

    @Test
    fun aStoreInstallSkipsTheWarning() {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        // Marks the install as coming from the store package, so no confirmation dialog appears
        // (next assertion).
        shadowOf(application.packageManager).setInstallSourceInfo(application.packageName, "com.android.vending", "com.android.vending")
        val app = AppDriver()
        app.enter("A", "1 2\n3 4")
        app.select(R.id.spinnerOperationsA, 2)
        app.aiButton().performClick()
        idle()
        assertNull(latestDialog())
        app.waitWhileSolving()
        assertTrue(app.result, app.result.contains("\noperation: DETERMINANT\n"))
    }

    private fun AppDriver.export() {
        val item = view<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_export)
        // The menu item is hidden, so it is selected directly.
        assertFalse(item.isVisible)
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item)
        idle()
    }

    /**
     * Robolectric has no WebView renderer: this one takes the size it is given and a page scale of 1, as a device's does,
     * and holds a page 2000 px tall, longer than the view, as a long result is.
     */
    @Implements(WebView::class)
    class RenderedWebView : ShadowWebView() {
        @Implementation
        protected fun getScale() = 1f

        @Implementation
        protected fun getContentHeight() = 2000

        @Implementation
        protected fun onMeasure(widthSpec: Int, heightSpec: Int) {
            // setMeasuredDimension is protected, so it is called by reflection with the sizes
            // taken from the specs.
            ReflectionHelpers.callInstanceMethod<Any>(realView, "setMeasuredDimension",
                ClassParameter.from(Int::class.javaPrimitiveType, View.MeasureSpec.getSize(widthSpec)),
                ClassParameter.from(Int::class.javaPrimitiveType, View.MeasureSpec.getSize(heightSpec)))
        }

        /**
         * Forwards to View's own setFrame, so the view gets real bounds from layout.
         */
        @Implementation
        protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int) =
            reflector(ViewFrame::class.java, realView).setFrame(left, top, right, bottom)
    }

    @ForType(View::class)
    interface ViewFrame {
        @Direct
        fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean
    }

    @Test
    @Config(shadows = [RenderedWebView::class])
    fun exportWritesAPdfAndOpensIt() {
        val app = AppDriver()
        app.export()
        assertEquals("Please select an operation first", ShadowToast.getTextOfLatestToast())

        app.enter("A", "1 2\n3 4")
        app.select(R.id.spinnerOperationsA, 2)
        val shadow = shadowOf(app.activity)
        app.export()
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("application/pdf", request.intent.type)
        assertTrue(request.intent.getStringExtra(Intent.EXTRA_TITLE)!!.matches(Regex("MatricesPRO-\\d+\\.pdf")))

        // The test relies on a second call returning the same name as the one in the request,
        // since it reads the file at that path.
        val (name, uri) = PdfUtils.getFileNameAndUri(app.activity).let { it.first to it.second }
        val file = File(app.activity.filesDir, "pdf/$name")
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(file.exists())

        app.export()
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Saving runs in the background, so the test waits up to 20 s for the toast.
        val deadline = System.currentTimeMillis() + 20_000
        while (ShadowToast.getTextOfLatestToast() != "PDF saved" && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        assertEquals("PDF saved", ShadowToast.getTextOfLatestToast())
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri, view.data)
        val reader = PdfReader(file.readBytes())
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Matrix PRO by Example Studio"))
        // The whole page goes in: its 2000 px at the view's width, fitted to A4's 523 pt text width, under 150 pt.
        assertEquals(150 + 2000f * 523 / app.view<WebView>(R.id.cMathView).width, reader.getPageSize(1).height, 1f)
    }
}
