/*
 * Drives the matrix screen through AppDriver. It checks input with the in-app keyboard, every
 * entry of each operation spinner, the solved systems, and the red snackbars for refused input.
 * The helpers find a field's parts inside its MatrixView: the alert is the one ImageView drawn
 * from alert_icon, and the badge is the last TextView, which shows a size such as 2 x 2. An
 * operation is run by picking a spinner position, and app.result is then searched for an expected
 * LaTeX fragment. Values typed in one AppDriver must appear again, aligned, in a new one built
 * later in the same test.
 */
package com.zenletia.matrix

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zenletia.matrix.AppDriver.Companion.find
import com.zenletia.matrix.AppDriver.Companion.latex
import com.zenletia.matrix.ui.custom.MathLatexView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2 to 5: input with the in-app keyboard, every operation, results and their errors. */
@RunWith(RobolectricTestRunner::class)
class MatrixScreenTest {

    private fun AppDriver.alert(name: String) = find<ImageView>(field(name))
        .single { shadowOf(it.drawable).createdFromResId == R.drawable.alert_icon }

    private fun AppDriver.alertShown(name: String) = alert(name).visibility == View.VISIBLE

    private fun AppDriver.badge(name: String) = find<TextView>(field(name)).last().text.toString()

    @Test
    fun keyboardTypesIntoTheFocusedFieldAndValuesAreKept() {
        val app = AppDriver()
        val keyboard = app.view<View>(R.id.keyboardviewtest)
        // At the start, a back press only hides the in-app keyboard.
        app.back()
        assertEquals(View.GONE, keyboard.visibility)

        // A doubled point comes out once, so 1..5 shows as 1.5.
        app.type("A", "1..5 2\n3 4")
        assertEquals(View.VISIBLE, keyboard.visibility)
        val systemKeyboard = app.activity.getSystemService(android.view.inputmethod.InputMethodManager::class.java)
        // The system soft keyboard must stay hidden while the in-app one is shown.
        assertFalse(shadowOf(systemKeyboard).isSoftInputVisible)
        assertEquals("1.5 2\n3 4", app.edit("A").text.toString())
        assertEquals("2 x 2", app.badge("A"))
        // The last entry 4 is removed and -1//2 comes out as -1/2, as the expected text shows.
        app.type("A", "<-1//2")
        assertEquals("1.5 2\n3 -1/2", app.edit("A").text.toString())
        assertFalse(app.alertShown("A"))

        // Leaving a field aligns its columns.
        app.type("B", "1 22\n333")
        // Moving to B aligned A: 1.5 and 3 share width 3, and 2 and -1/2 share width 4.
        assertEquals("1.5    2\n  3 -1/2", app.edit("A").text.toString())
        app.edit("A").requestFocus()
        // B is aligned only once focus leaves it, and its short row is filled with 0.
        assertEquals("  1 22\n333  0", app.edit("B").text.toString())

        // A bad character shows the alert and says what the field takes; so does a tap on the alert.
        val badCharacter = "ß: use numbers such as 2, -1/2 or 0.5, spaces and new lines"
        ShadowToast.reset()
        // The field refuses a comma, even though Fraction parses one.
        app.enter("ß", "1,5")
        assertTrue(app.alertShown("ß"))
        assertEquals(badCharacter, ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        app.alert("ß").performClick()
        assertEquals(badCharacter, ShadowToast.getTextOfLatestToast())

        // Back hides the keyboard first and leaves the activity running.
        app.back()
        assertEquals(View.GONE, keyboard.visibility)
        assertFalse(app.activity.isFinishing)

        ShadowToast.reset()
        // A new screen restores the saved text, already aligned, and warns at once about the bad
        // ß.
        val again = AppDriver()
        assertTrue(again.alertShown("ß"))
        assertEquals(badCharacter, ShadowToast.getTextOfLatestToast())
        assertEquals("1.5    2\n  3 -1/2", again.edit("A").text.toString())
        assertEquals("  1 22\n333  0", again.edit("B").text.toString())
    }

    @Test
    fun operationsOnOneMatrix() {
        val app = AppDriver()
        app.enter("A", "1 2\n3 4")
        app.enter("B", "5 6\n7 8")
        val expected = listOf(
            "Tr(A) =&amp;5",
            "A^{T} = &amp;\\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("1 3", "2 4"),
            "\\left|A\\right| =&amp; -2",
            "A^{-1}=&amp;\\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("-2 1", "3/2 -1/2"),
            "A^{-1}=&amp;\\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("-2 1", "3/2 -1/2"),
            "Cof(A) =&amp; \\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("4 -3", "-2 1"),
            "Adj(A) =&amp; \\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("4 -2", "-3 1"),
            "L = &amp; \\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("1 0", "3 1") +
                "\n\\end{array}\\right)  \\\\\\\\  U = &amp; \\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("1 2", "0 -2"),
            "Rank(A) =&amp;2",
            "N(A) =&amp; \\left[ \\begin{array}{c}0\\\\\\\\0\\end{array} \\right]",
        )
        val labels = app.activity.resources.getStringArray(R.array.list_operations_A)
        // From the last entry down, so that every pick is a change of selection.
        for (position in 9 downTo 0) {
            app.select(R.id.spinnerOperationsA, position)
            // The last-operation label must name the chosen entry of list_operations_A.
            assertEquals("Operation: " + labels[position], app.view<TextView>(R.id.tvLastOperation).text.toString())
            // The expected fragments follow positions 0 to 9 for A = 1 2 / 3 4. The trace is 5 and
            // the determinant is 1·4 − 2·3 = −2. Positions 3 and 4 both expect the inverse
            // (1/−2)·(4 −2 / −3 1).
            assertTrue(labels[position] + ": " + app.result, app.result.contains(expected[position]))
            // The free version shows no intermediate steps, such as the rank's reduced matrix A'.
            assertFalse(app.result.contains("A'"))
        }
        // Position 1 of B's list gives the transpose of B.
        app.select(R.id.spinnerOperationsB, 1)
        assertTrue(app.result.contains("B^{T} = &amp;\\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + latex("5 7", "6 8")))
    }

    @Test
    fun viewsWorkBeforeTheirLayoutAndPage() {
        val app = AppDriver()
        // A spinner whose current entry is picked again before it has laid out a row view.
        val spinner = OperationSpinner(app.activity, null)
        spinner.adapter = ArrayAdapter.createFromResource(app.activity, R.array.list_operations_A, android.R.layout.simple_spinner_dropdown_item)
        val picked = mutableListOf<String>()
        spinner.setOnOperationSelect(object : OperationSpinner.OnOperationCallbackSelect {
            override fun onOperationSelect(operationCode: Int, label: String) { picked += "$operationCode $label" }
        }, 1)
        // Selecting entry 0, which is already current, twice over must give exactly one callback
        // with that entry's label.
        repeat(2) { spinner.setSelection(0) }
        assertEquals(listOf("1 " + app.activity.resources.getStringArray(R.array.list_operations_A)[0]), picked)

        // A result view given its text in the layout has that text in its page.
        val attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "\\(x^2\\)").build()
        // The page the view loads must carry the text from the attribute inside its paragraph.
        val page = shadowOf(MathLatexView(app.activity, attributes)).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains(">\\(x^2\\)</p>"))
    }

    @Test
    fun systemsAreSolved() {
        val app = AppDriver()
        // The solution is 5, 3, −2: 5+3−2 = 6, 2·3+5·(−2) = −4, and 2·5+5·3+2 = 27.
        app.enter("A", "1 1 1\n0 2 5\n2 5 -1")
        app.enter("B", "6\n-4\n27")
        for (position in 2 downTo 0) {
            app.select(R.id.spinnerOperationsEq, position)
            // Cramer and the inverse write "X_1 &amp;= 5", Gauss-Jordan "X_1 =  5".
            assertTrue(app.result, app.result.replace("&amp;= ", "=  ").contains("X_1 =  5\\\\\\\\X_2 =  3\\\\\\\\X_3 =  -2"))
        }
    }

    @Test
    fun sumsDifferencesAndProducts() {
        val app = AppDriver()
        app.enter("ß", "-1/2")
        app.enter("A", "1 2\n3 4")
        app.enter("B", "5 6\n7 8")
        // B+A must equal A+B, and B−A must be the negation of A−B.
        val sums = listOf("A+B &amp; =" to latex("6 8", "10 12"), "B+A &amp; =" to latex("6 8", "10 12"),
            "A-B &amp; =" to latex("-4 -4", "-4 -4"), "B-A &amp; =" to latex("4 4", "4 4"))
        for (position in 3 downTo 0) {
            app.select(R.id.spinnerOperationsAddSub, position)
            assertTrue(app.result, app.result.contains(sums[position].first + "\\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + sums[position].second))
        }
        // β is the number in field ß, here −1/2, so β·A halves and negates each entry: 3 becomes
        // −3/2. For A·B, the first row is 1·5+2·7 = 19 and 1·6+2·8 = 22.
        val products = listOf("A \\cdot B &amp; =" to latex("19 22", "43 50"), "B \\cdot A &amp; =" to latex("23 34", "31 46"),
            "\\beta \\cdot A =&amp; " to latex("-1/2 -1", "-3/2 -2"), "\\beta \\cdot B =&amp; " to latex("-5/2 -3", "-7/2 -4"))
        for (position in 3 downTo 0) {
            app.select(R.id.spinnerOperationsProd, position)
            assertTrue(app.result, app.result.contains(products[position].first + "\\left(\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n" + products[position].second))
        }
    }

    @Test
    fun badInputShowsItsMessageInRedAndKeepsTheLastResult() {
        val app = AppDriver()
        app.enter("A", "1 2\n3 4")
        app.select(R.id.spinnerOperationsA, 2)
        // The determinant result is kept; every failure below must leave it unchanged.
        val good = app.result

        fun fails(spinner: Int, position: Int, message: String) {
            app.select(spinner, position)
            // A failing pick must show a snackbar. Its parents are walked up to the first view
            // with a plain colour background, and that colour must be the error colour.
            val bar = app.snackbar()!!
            assertEquals(message, bar.text.toString())
            val barView = generateSequence(bar.parent as View) { it.parent as? View }.first { it.background is ColorDrawable }
            assertEquals(0xFFE74C3C.toInt(), (barView.background as ColorDrawable).color)
            assertEquals(good, app.result)
        }

        app.enter("A", "")
        fails(R.id.spinnerOperationsA, 0, "Matrix A is empty")
        app.enter("A", "1 2 3\n4 5 6")
        fails(R.id.spinnerOperationsA, 2, "Matrix A is not square")
        app.enter("A", "1 2\n2 4")
        fails(R.id.spinnerOperationsA, 3, "The determinant is zero")
        app.enter("B", "1 2\n3 4\n5 6")
        fails(R.id.spinnerOperationsAddSub, 1, "Both matrices must have the same size")
        app.enter("A", "1 2 3\n4 5 6")
        app.enter("B", "1 2\n3 4")
        fails(R.id.spinnerOperationsProd, 0, "The columns of the first matrix must equal the rows of the second")
        // ß was never entered in this test, so the scalar product fails on the empty number.
        fails(R.id.spinnerOperationsProd, 2, "The number ß is empty")
        app.enter("A", "1 2\n3 4")
        // A and B are both 2 x 2 here, so solving the system fails because B has two columns.
        fails(R.id.spinnerOperationsEq, 1, "B must have exactly one column")
    }
}
