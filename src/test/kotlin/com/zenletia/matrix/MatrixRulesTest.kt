/*
 * Checks the arithmetic and validation behind every result, without a screen. It covers Fraction
 * parsing, reduction and LaTeX forms, decimal rounding, matrix text parsing and column alignment,
 * the message of each refused input, and a few computed results. MatrixOperations.isFraction and
 * numberRound are shared static settings that Fraction.toString follows, so the @After method puts
 * them back to fractions with three digits after every test. Messages are read through message(),
 * which also fails the test when nothing is thrown. One test runs the Matrix.Util classes,
 * imported under Older aliases, against the same edge cases.
 */
package com.zenletia.matrix

import com.zenletia.matrix.Matrix.Util.Fraction as OlderFraction
import com.zenletia.matrix.Matrix.Util.Matrix as OlderMatrix
import com.zenletia.matrix.Matrix.Util.MatrixOperations as OlderOperations
import com.zenletia.matrix.matrix.exceptions.MatrixException
import com.zenletia.matrix.matrix.util.Fraction
import com.zenletia.matrix.matrix.util.Matrix
import com.zenletia.matrix.matrix.util.MatrixOperations
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that the results rest on: fractions, parsing, alignment and the operations' checks. */
@RunWith(RobolectricTestRunner::class)
class MatrixRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ops = MatrixOperations(context)

    @After
    fun fractionsBackOn() {
        // This runs after every test, so a test that switches to decimals does not change the next
        // one.
        MatrixOperations.isFraction = true
        MatrixOperations.numberRound = 3
    }

    /**
     * assertThrows fails if no MatrixException is thrown, so each call both checks that the input
     * is refused and returns its text.
     */
    private fun message(block: () -> Unit) = assertThrows(MatrixException::class.java) { block() }.message

    @Test
    fun fractionsParseReduceAndCompute() {
        // Decimals inside a fraction are reduced: 1.5/2.25 = 150/225 = 2/3. A minus in the
        // denominator moves to the front (6/-4 gives -3/2), a comma acts as a decimal point (2,5
        // gives 5/2), and the large numerator must come through unchanged.
        assertEquals(listOf("2/3", "-3/5", "1/2", "-3/2", "5/2", "7", "0", "16777217/2"),
            listOf("1.5/2.25", "-3/5", "0.5", "6/-4", "2,5", "7", "0/3", "16777217/2").map { Fraction(it).toString() })
        // Doubles convert too: 0.0001 becomes 1/10000.
        assertEquals(listOf("1/10000", "10000000"), listOf(Fraction(0.0001), Fraction(1e7)).map { it.toString() })
        val half = Fraction("1/2")
        val third = Fraction("1/3")
        assertEquals("5/6", half.add(third).toString())
        assertEquals("1/6", half.subtract(third).toString())
        assertEquals("1/6", half.multiply(third).toString())
        assertEquals("3/2", half.divide(third).toString())
        // Inverse flips the fraction and keeps the sign. The inverse of zero is reported as 0, not
        // as an error.
        assertEquals("-2", Fraction("-1/2").inverse().toString())
        assertEquals("0", Fraction("0").inverse().toString())
        assertEquals("-\\frac{3}{2}", Fraction("-3/2").toLaTex())
        assertEquals("\\left(-\\frac{3}{2}\\right)", Fraction("-3/2").toBrackets())
        // toSignedLatex always writes a sign, and zero gets +.
        assertEquals("+0", Fraction("0").toSignedLatex())
    }

    @Test
    fun decimalsFollowTheRoundingSetting() {
        // With decimals, numberRound sets how many digits are kept: 1/3 gives 0.333 and 2/3 rounds
        // up to 0.667. 999999/10000 = 99.9999 rounds to 100, and trailing zeros are dropped, so
        // 8/2 gives 4.
        MatrixOperations.isFraction = false
        MatrixOperations.numberRound = 3
        assertEquals(listOf("0.333", "0.667", "2.5", "100", "4"),
            listOf("1/3", "2/3", "5/2", "999999/10000", "8/2").map { Fraction(it).toString() })
        MatrixOperations.numberRound = 1
        assertEquals("0.3", Fraction("1/3").toString())
    }

    @Test
    fun textIsParsedAndAligned() {
        // Leading, trailing and repeated spaces are dropped, and so are blank lines, which leaves
        // 2 rows of 3.
        val m = Matrix(" 1  2 3 \n\n4 5 6 ", "A")
        assertEquals(2, m.rows())
        assertEquals(3, m.cols())
        assertEquals("1 2 3\n4 5 6", m.toString())
        // Text made only of whitespace gives zero rows, and a clone of an empty matrix stays
        // empty.
        assertEquals(0, Matrix("  \n ").rows())
        assertEquals(0, Matrix("").clone().rows())
        // formatAlign right-aligns each column to its widest entry and fills short rows with 0.
        // Column 1 takes width 3 for 333, and the 0 added under 22 is padded to width 2.
        assertEquals("  1 22\n333  0", Matrix.formatAlign("1 22\n333"))
        assertEquals("  1 2\n-10 3", Matrix.formatAlign("  1   2\n\n -10 3  "))
    }

    @Test
    fun inputIsCheckedBeforeAnyOperation() {
        assertEquals("Matrix A is empty", message { Matrix(" ", "A").validateException(context) })
        // With true, the input is checked as the number ß, so the message speaks of a number.
        assertEquals("The number ß is empty", message { Matrix("", "ß").validateException(context, true) })
        val big = (1..12).joinToString("\n") { (1..12).joinToString(" ") }
        // A 12 x 12 matrix is refused.
        assertEquals("Matrix A is too large: at most 11 rows or columns", message { Matrix(big, "A").validateException(context) })
        Matrix((1..12).joinToString("\n") { (1..11).joinToString(" ") }, "A").validateException(context)
    }

    @Test
    fun singleMatrixOperationsCheckShapeAndDeterminant() {
        val wide = Matrix("1 2 3\n4 5 6", "A")
        // Each of these operations refuses the 2 x 3 input with the same message before doing any
        // work.
        for (op in listOf<(Matrix) -> Any>(ops::trace, ops::determinant, ops::inverseGauss, ops::coFactor, ops::decompositionLU))
            assertEquals("Matrix A is not square", message { op(wide) })
        val singular = Matrix("1 2\n2 4", "A")
        // 1 2 / 2 4 has determinant 1·4 − 2·2 = 0.
        for (op in listOf<(Matrix) -> Any>(ops::inverseGauss, ops::inverseAdJoint, ops::coFactor))
            assertEquals("The determinant is zero", message { op(singular) })
        // Cofactors refuse a 1 x 1 matrix, and the Gauss inverse refuses a 6 x 6 identity.
        assertEquals("This operation needs a matrix of at least 2 x 2", message { ops.coFactor(Matrix("3", "A")) })
        assertEquals("This operation takes matrices of at most 5 x 5",
            message { ops.inverseGauss(Matrix((1..6).joinToString("\n") { r -> (1..6).joinToString(" ") { c -> if (r == c) "1" else "0" } }, "A")) })
        // Only one entry of the second column is non-zero, the 1 in row 3, so the determinant is
        // −1 · (−30) = 30, where −30 is the minor left after deleting that row and column.
        assertEquals("30", ops.determinant(Matrix("1 0 2 -1\n3 0 0 5\n2 1 4 -3\n1 0 5 0")).toString())
        // The input is upper triangular, so its inverse is too, with diagonal 1, 1/2, 1/3.
        assertEquals("1 -1 1/3\n0 1/2 -1/3\n0 0 1/3", ops.inverseAdJoint(Matrix("1 2 1\n0 2 2\n0 0 3")).toString())
        // Rank is 1 for the singular 2 x 2, 2 for the wide matrix, 0 for all zeros and 1 for a
        // single non-zero row.
        assertEquals("1", ops.rank(singular).toString())
        assertEquals("2", ops.rank(wide).toString())
        assertEquals("0", ops.rank(Matrix("0 0\n0 0")).toString())
        assertEquals("1", ops.rank(Matrix("1 0 1")).toString())
        // The null space is read from the LaTeX of the last step. For 1 2 / 2 4, x + 2y = 0 with y
        // = r gives (−2r, r).
        assertTrue(ops.nullSpace(singular).steps.last().toString().contains("-2\\cdot r\\\\\\\\r"))
        // For the row 1 0 1, the free variables r and s give (−s, r, s).
        assertTrue(ops.nullSpace(Matrix("1 0 1")).steps.last().toString().contains("{c}-1\\cdot s\\\\\\\\r\\\\\\\\s\\end"))
        // L·U gives back the input, also after a row swap or a column with no pivot.
        for ((input, l) in listOf("0 2 1\n1 1 1\n2 0 3" to "0 1 0\n1 0 0\n2 -1 1", "0 1\n0 2" to "1 0\n2 1")) {
            // The returned matrix acts as U, and its second-to-last step holds L. Multiplying L by
            // it must give back the exact input text.
            val u = ops.decompositionLU(Matrix(input, "A"))
            assertEquals(" L = &amp; " + Matrix(l).toLaTex(), u.steps[u.steps.size - 2].toString())
            assertEquals(input, ops.multiplication(Matrix(l), u).toString())
        }
    }

    @Test
    fun theOlderJavaCopiesKeepTheSameRules() {
        // The same edge cases run through the Matrix.Util classes: the large fraction, the empty
        // clone, rank, null space and the L step.
        val older = OlderOperations(context)
        assertEquals("16777217/2", OlderFraction("16777217/2").toString())
        assertEquals(0, OlderMatrix("").clone().rows())
        assertEquals("1", older.rank(OlderMatrix("1 0 1")).toString())
        assertTrue(older.nullSpace(OlderMatrix("1 0 1")).steps.last().toString().contains("{c}-1\\cdot s\\\\\\\\r\\\\\\\\s\\end"))
        for ((input, l) in listOf("0 2 1\n1 1 1\n2 0 3" to "0 1 0\n1 0 0\n2 -1 1", "0 1\n0 2" to "1 0\n2 1")) {
            val u = older.decompositionLU(OlderMatrix(input, "A"))
            assertEquals(" L = &amp; " + OlderMatrix(l).toLaTex(), u.steps[u.steps.size - 2].toString())
        }
    }

    @Test
    fun twoMatrixOperationsCheckSizes() {
        val a = Matrix("1 2\n3 4", "A")
        val wide = Matrix("1 2 3\n4 5 6", "B")
        assertEquals("Both matrices must have the same size", message { ops.addition(a, wide) })
        assertEquals("Both matrices must have the same size", message { ops.subtraction(a, wide) })
        assertEquals("The columns of the first matrix must equal the rows of the second", message { ops.multiplication(wide, a) })
        // A 2 x 2 times a 2 x 3 gives a 2 x 3. Its first row is 1·1+2·4 = 9, 1·2+2·5 = 12 and
        // 1·3+2·6 = 15.
        assertEquals("9 12 15\n19 26 33", ops.multiplication(a, wide).toString())
    }

    @Test
    fun systemsCheckTheirShapeAndTellWhenThereIsNoUniqueSolution() {
        val a = Matrix("1 2\n2 4", "A")
        // All three solvers first check the shape of B: one column, and as many rows as A.
        for (solve in listOf<(Matrix, Matrix) -> Matrix>(ops::equationCramer, ops::equationInverse, ops::equationGaussJordan)) {
            assertEquals("B must have exactly one column", message { solve(Matrix("1 0\n0 1", "A"), Matrix("1 2\n3 4", "B")) })
            assertEquals("A and B must have the same number of rows", message { solve(Matrix("1 0\n0 1", "A"), Matrix("1\n2\n3", "B")) })
        }
        // For a singular A, Cramer and the inverse method refuse. Gauss-Jordan instead states the
        // outcome in its last step: 3/6 is twice the first right side, so the system has
        // infinitely many solutions, while 3/7 has none.
        assertEquals("The determinant is zero", message { ops.equationCramer(a, Matrix("3\n6", "B")) })
        assertEquals("The determinant is zero", message { ops.equationInverse(a, Matrix("3\n6", "B")) })
        assertTrue(ops.equationGaussJordan(a, Matrix("3\n6", "B")).steps.last().toString()
            .contains("Consistent system with infinitely many solutions"))
        assertTrue(ops.equationGaussJordan(a, Matrix("3\n7", "B")).steps.last().toString()
            .contains("Inconsistent system} \\therefore \\textit{it has no solution"))
    }
}
