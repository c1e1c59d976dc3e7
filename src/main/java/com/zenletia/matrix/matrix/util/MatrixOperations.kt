/*
 * Implements a step-by-step matrix calculator over Fraction entries: sums, products, trace,
 * transpose, determinant, cofactor, adjoint, inverses, LU elimination, rank, null space and three
 * ways to solve linear systems. Each public method checks shapes, computes with Fraction
 * arithmetic and stores a list of Step objects with LaTeX-like text on the value it returns. Row
 * reduction goes through the private gauss helper, which serves the Gauss-Jordan inverse, the
 * Gauss-Jordan solver, null space and rank. Its row helpers work on a clone() of their input, and
 * callers reassign the returned matrix. The determinant doubles as a precondition for cofactor,
 * both inverses and the inverse and Cramer solvers. Error text comes from Android string resources
 * only when a Context was supplied.
 */
package com.zenletia.matrix.matrix.util

import android.content.Context
import android.content.res.Resources
import com.zenletia.matrix.R
import com.zenletia.matrix.matrix.exceptions.MatrixException
import java.util.regex.Pattern
import kotlin.math.pow

/**
 * Holds no per-call state, so one instance can serve any sequence of calls. Its only field is the
 * optional resources; the companion keeps process-wide flags and operation codes.
 */
class MatrixOperations {

    /**
     * Null after the no-argument constructor. Both getString helpers then return empty text, so
     * thrown MatrixException messages and the solver's verdict lines carry no wording.
     */
    private val resources: Resources?

    constructor(
        context: Context
    ) {
        this.resources = context.resources
    }

    /**
     * For use where no Android Context exists. Every operation still computes its values; only the
     * resource text is lost.
     */
    constructor() {
        this.resources = null
    }

    /**
     * Adds entry by entry after requiring equal row and column counts, so (1,2)+(3,-4) gives
     * (4,-2). Two steps are recorded: the sum of named entries, then the sum of the numbers before
     * simplification.
     */
    fun addition(matrixA: Matrix, matrixB: Matrix): Matrix {

        if (matrixA.rows() != matrixB.rows() || matrixA.cols() != matrixB.cols()) {
            throw MatrixException(
                getString(
                    R.string.matrix_dimension_of_matrix_are_not_equal
                )
            )
        }

        val steps: ArrayList<Step> = ArrayList()
        val result = Matrix(
            matrixA.rows(),
            matrixA.cols()
        )

        // Both step strings open an array environment with twelve right-aligned column specs. The
        // loops add one cell per entry, a cell separator between columns and a row separator
        // between rows, never after the last, so the closing text follows the final cell directly.
        var latex = "\\left( \\begin{array}{rrrrrrrrrrrr}"
        var latex2 = "\\left( \\begin{array}{rrrrrrrrrrrr}"

        for (i in 0 until matrixA.rows()) {

            for (j in 0 until matrixA.cols()) {

                result.set(i, j, matrixA.get(i, j).add(matrixB.get(i, j)))

                // Indices are shown 1-based, so entry (0,1) of A renders as A's lower-case name
                // with subscript 1,2.
                latex += matrixA.nameLower + "_{" + (i + 1) + "," + (j + 1) + "} + " + matrixB.nameLower + "_{" + (i + 1) + "," + (j + 1) + "}"
                latex += if (j+1 < matrixA.cols()) " &amp; " else ""


                // B's entry is rendered with its own sign, so 5 and -3 appear as 5 followed by -3
                // and not as 5 + -3.
                latex2 += matrixA.get(i, j).toLaTex() + matrixB.get(i, j).toSignedLatex()
                latex2 += if (j+1 < matrixA.cols()) " &amp; " else ""
            }

            latex += if (i+1 < matrixA.rows()) "\\\\\\\\" else ""
            latex2 += if (i+1 < matrixA.rows()) "\\\\\\\\" else ""

        }

        latex += "\\end{array} \\right)"

        latex2 += "\\end{array} \\right)"

        // Each step line is prefixed with an equals sign and an HTML-escaped ampersand, the same
        // prefix the other operations use.
        latex = "= &amp; $latex"
        latex2 = "= &amp; $latex2"

        steps.add(Step(latex))
        steps.add(Step(latex2))

        // The steps are stored on the result, so the caller gets the value and its explanation
        // together.
        result.steps = steps

        return result
    }

    /**
     * Subtracts entry by entry under the same equal-shape rule as addition, so (5,1)-(3,4) gives
     * (2,-3).
     */
    fun subtraction(matrixA: Matrix, matrixB: Matrix): Matrix {

        if (matrixA.rows() != matrixB.rows() || matrixA.cols() != matrixB.cols()) {
            throw MatrixException(
                getString(
                    R.string.matrix_dimension_of_matrix_are_not_equal
                )
            )
        }

        val steps: ArrayList<Step> = ArrayList()
        val result = Matrix(
            matrixA.rows(),
            matrixA.cols()
        )

        var latex = "\\left( \\begin{array}{rrrrrrrrrrrr}"
        var latex2 = "\\left( \\begin{array}{rrrrrrrrrrrr}"

        for (i in 0 until matrixA.rows()) {

            for (j in 0 until matrixA.cols()) {

                result.set(i, j, matrixA.get(i, j).subtract(matrixB.get(i, j)))

                latex += matrixA.nameLower + "_{" + (i + 1) + "," + (j + 1) + "} - " + matrixB.nameLower + "_{" + (i + 1) + "," + (j + 1) + "}"
                latex += if (j+1 < matrixA.cols()) " &amp; " else ""


                // B's entry is negated and rendered signed, so 5 - 3 appears as 5 followed by -3
                // in the numeric step. The stored value comes from subtract, not from this text.
                latex2 += matrixA.get(i, j).toLaTex() + matrixB.get(i, j).multiply(
                                Fraction("-1")
                        ).toSignedLatex()

                latex2 += if (j+1 < matrixA.cols()) " &amp; " else ""
            }

            latex += if (i+1 < matrixA.rows()) "\\\\\\\\" else ""
            latex2 += if (i+1 < matrixA.rows()) "\\\\\\\\" else ""

        }

        latex += "\\end{array} \\right)"

        latex2 += "\\end{array} \\right)"

        latex = "= &amp; $latex"
        latex2 = "= &amp; $latex2"

        steps.add(Step(latex))
        steps.add(Step(latex2))

        result.steps = steps

        return result
    }

    /**
     * Standard matrix product. A's column count must equal B's row count, and the result has A's
     * rows and B's columns, so a 2x3 times a 3x4 gives a 2x4.
     */
    fun multiplication(matrixA: Matrix, matrixB: Matrix): Matrix {

        if (matrixA.cols() != matrixB.rows()) {
            throw MatrixException(
                getString(
                    R.string.matrix_dimension_col_different_row
                )
            )
        }

        val steps: ArrayList<Step> = ArrayList()

        val result = Matrix(matrixA.rows(), matrixB.cols())


        var latex = """ \left( \begin{array}{rrrrrrrrrrrrrrrrrr}"""
        var latex2 = """ \left( \begin{array}{rrrrrrrrrrrrrrrrrr}"""


        for (i in 0 until result.rows()) {

            for (j in 0 until result.cols()) {
                // Each cell is reset to zero and then accumulated over k. For row (1,2) and column
                // (3,4) the running sum goes 0, 3, 11.
                result.set(i, j, Fraction.ZERO)

                var subLatex = ""
                var subLatex2 = ""

                // k runs over B's rows, which equal A's columns after the check above, so both
                // a(i,k) and b(k,j) stay in range.
                for (k in 0 until matrixB.rows()) {

                    subLatex += matrixA.nameLower + "_{" + (i + 1) + "," + (k+1) + "} \\cdot " + matrixB.nameLower + "_{" + (k+1) + "," + (j + 1) + "}"
                    // The numeric step wraps every factor in brackets so negative factors stay
                    // readable next to the dot.
                    subLatex2 += matrixA.get(i, k).toBrackets() + " \\cdot " + matrixB.get(k, j).toBrackets()

                    result.set(i, j, result.get(i, j).add(matrixA.get(i, k).multiply(matrixB.get(k, j))))

                    subLatex += if (k+1 < matrixB.rows()) " + " else ""
                    subLatex2 += if (k+1 < matrixB.rows()) " + " else ""

                }

                latex += subLatex
                latex2 += subLatex2

                latex += if (j+1 < result.cols()) " &amp; " else ""
                latex2 += if (j+1 < result.cols()) " &amp; " else ""
            }

            latex += if (i+1 < result.rows()) "\\\\\\\\" else ""
            latex2 += if (i+1 < result.rows()) "\\\\\\\\" else ""

        }

        latex += """ \end{array} \right)"""
        latex2 += """ \end{array} \right)"""

        latex = " =&amp; $latex"
        latex2 = " =&amp; $latex2"

        steps.add(Step(latex))
        steps.add(Step(latex2))

        result.steps = steps
        return result
    }

    /**
     * Multiplies every entry by the scalar, so 2 times (1,-3) gives (2,-6). Any shape is accepted.
     * The symbolic step names the scalar beta whatever its value, while the numeric step shows the
     * actual number.
     */
    fun multiplication(number: Fraction, matrix: Matrix): Matrix {
        var result = Matrix(matrix.rows(), matrix.cols())

        var step1 = ArrayList<Step>()

        var latex = """ \left( \begin{array}{rrrrrrrrrrrrrrrrrr}"""
        var latex2 = """ \left( \begin{array}{rrrrrrrrrrrrrrrrrr}"""

        for (i in 0 until result.rows()) {

            for (j in 0 until result.cols()) {

                latex += " \\beta \\cdot " + matrix.nameLower + "_{" + (i+1) + "," + (j+1) + "}"
                latex2 += number.toBrackets() + " \\cdot " + matrix.get(i, j).toBrackets()

                result.set(i, j, number.multiply(matrix.get(i, j)))

                latex += if (j+1 < result.cols()) " &amp; " else ""
                latex2 += if (j+1 < result.cols()) " &amp; " else ""
            }

            latex += if (i+1 < result.rows()) "\\\\\\\\" else ""
            latex2 += if (i+1 < result.rows()) "\\\\\\\\" else ""

        }

        latex += """ \end{array} \right)"""
        latex2 += """ \end{array} \right)"""

        latex = " =&amp; $latex"
        latex2 = " =&amp; $latex2"

        step1.add(Step(latex))
        step1.add(Step(latex2))

        result.steps = step1


        return result
    }

    /**
     * Sums the main diagonal of a square matrix, so diagonal 1, -2, 4 gives 3. The steps are the
     * sum of diagonal names and then the signed numeric terms; non-square input throws first.
     */
    fun trace(matrix: Matrix): Fraction {

        if (!matrix.isSquare) {
            throw MatrixException(
                getString(
                    R.string.matrix_is_not_square,
                    matrix.name
                )
            )
        }
        var result = Fraction.ZERO

        var step1 = ArrayList<Step>()

        var latex = ""

        var latex2 = ""



        for (i in 0 until matrix.rows()) {
            // The first term has no leading sign; every later diagonal term is joined with a plus.
            latex += String.format("%s %s_{%s,%s}", if (i == 0) "" else "+",
                matrix.nameLower, i+1, i+1)

            // toSignedLatex gets true only for the first diagonal entry, marking it as the leading
            // term of the sum.
            latex2 += matrix.get(i, i).toSignedLatex(i == 0)

            result = result.add(matrix.get(i, i))

        }

        step1.add(Step(latex))

        step1.add(Step(latex2))

        result.steps = step1
        return result
    }

    /**
     * Swaps rows and columns with no shape check: result(i,j) = matrix(j,i), so a 2x3 input yields
     * a 3x2 result. The single step lists generic a-subscripts, one text line per result row, and
     * Matrix.toLaTex turns that text into the shown matrix.
     */
    fun transpose(matrix: Matrix): Matrix {

        // newCol holds the input's column count and becomes the result's row count, which is why
        // the constructor receives newCol first.
        val newCol = matrix.cols()
        val newRow = matrix.rows()

        var resultTpm = Matrix(newCol,newRow)

        var step1 = ArrayList<Step>()

        var latex = StringBuilder()

        for (i in 0 until resultTpm.rows()) {

            for (j in 0 until resultTpm.cols()) {
                resultTpm.set(i, j, matrix.get(j, i))

                // Subscripts are written as (j+1, i+1) because result cell (i,j) came from input
                // cell (j,i).
                latex.append("a_{").append(j+1).append(",").append(i+1).append("}")
                latex.append(
                    if (j+1 < resultTpm.cols()) " "
                    else ""
                )

            }

            latex.appendLine()


        }

        val textLatex = Matrix.toLaTex(latex.toString())


        step1.add(Step(textLatex))

        resultTpm.steps = step1
        return resultTpm
    }

    /**
     * Public entry point. Depth 0 marks the outermost call, the only level that adds the full
     * expansion steps.
     */
    fun determinant(matrix: Matrix): Fraction {
        return determinant(matrix, 0)
    }
    /**
     * Chooses the method by size: the single entry for 1x1, the cross product for 2x2, the rule of
     * Sarrus for 3x3, and first-row Laplace expansion with recursion above that. space is the
     * recursion depth. Nested calls return a single step, which the parent embeds in brackets. A
     * non-square matrix throws at every level.
     */
    private fun determinant(a: Matrix, space: Int): Fraction {


        if (!a.isSquare) {
            throw MatrixException(
                getString(
                    R.string.matrix_is_not_square,
                    a.name
                )
            )
        }

        val steps: ArrayList<Step> = ArrayList()

        if (a.rows() == 1) {
            val resultUnic = a.get(0, 0)

            // The single step is a generic label; the value returned is the matrix's only entry
            // itself.
            steps.add(Step("a_{1}", Step.TYPE_EQUATION))

            resultUnic.steps = steps


            return resultUnic
        } else if (a.rows() == 2) {
            // For 2x2 the value is a11·a22 - a12·a21. For [[3,1],[4,2]] that is 6 - 4 = 2.
            val productA = a.get(0, 0).multiply(a.get(1, 1))

            val productB = a.get(0, 1).multiply(a.get(1, 0))

            val resultDos = productA.subtract(productB)


            var latex = "a_{1,1}\\cdot a_{2,2} - a_{1,2}\\cdot a_{2,1}"
            var latex2 = a.get(0, 0).toBrackets() + "\\cdot " + a.get(1, 1).toBrackets() + " - " +
                    a.get(0, 1).toBrackets() + "\\cdot " + a.get(1, 0).toBrackets()
            // productB is negated and rendered signed, so the last step reads 6 followed by -4.
            var latex3 = productA.toLaTex() + productB.multiply(Fraction("-1")).toSignedLatex()


            steps.add(Step(latex))

            steps.add(Step(latex2, Step.TYPE_EQUATION))

            steps.add(Step(latex3, Step.TYPE_EQUATION))

            resultDos.steps = steps

            return resultDos
        } else if (a.rows() == 3) {

            // Rule of Sarrus: three down-right diagonal products minus three up-right ones. The
            // symbolic text lists them in the same order as the six products computed below.
            var latex = " \\left[ a_{1,1}\\cdot a_{2,2}\\cdot a_{3,3} + " +
                    "a_{1,2}\\cdot a_{2,3}\\cdot a_{3,1} + " +
                    "a_{1,3}\\cdot a_{2,1}\\cdot a_{3,2} " +
                    "\\right] \\\\&amp; - \\left[ " +
                    "a_{3,1}\\cdot a_{2,2}\\cdot a_{1,3} + " +
                    "a_{1,2}\\cdot a_{2,1}\\cdot a_{3,3} + " +
                    "a_{1,1}\\cdot a_{2,3}\\cdot a_{3,2}  \\right]"

            steps.add(Step(latex))


            var latex2 = " \\left[ " + a.get(0, 0).toBrackets() + "\\cdot " + a.get(1, 1).toBrackets() + "\\cdot " + a.get(2, 2).toBrackets() + " + " +
                    a.get(0, 1).toBrackets() + "\\cdot " + a.get(1, 2).toBrackets() + "\\cdot " + a.get(2, 0).toBrackets() + " + " +
                    a.get(0, 2).toBrackets() + "\\cdot " + a.get(1, 0).toBrackets() + "\\cdot " + a.get(2, 1).toBrackets() + "\\right] \\\\" +
                    "\\\\&amp; - \\left[" +
                    a.get(0, 2).toBrackets() + "\\cdot " + a.get(1, 1).toBrackets() + "\\cdot " + a.get(2, 0).toBrackets() + " + " +
                    a.get(0, 1).toBrackets() + "\\cdot " + a.get(1, 0).toBrackets() + "\\cdot " + a.get(2, 2).toBrackets() + " + " +
                    a.get(0, 0).toBrackets() + "\\cdot " + a.get(1, 2).toBrackets() + "\\cdot " + a.get(2, 1).toBrackets() + " \\right]"


            steps.add(Step(latex2))

            // The positive products follow the wrapped down-right diagonals. negativeA is
            // a13·a22·a31, negativeB is a12·a21·a33 and negativeC is a11·a23·a32. For the 3x3
            // identity only positiveA is non-zero, which gives determinant 1.
            val positiveA = a.get(0, 0).multiply(a.get(1, 1)).multiply(a.get(2, 2))
            val positiveB = a.get(0, 1).multiply(a.get(1, 2)).multiply(a.get(2, 0))
            val positiveC = a.get(0, 2).multiply(a.get(1, 0)).multiply(a.get(2, 1))

            val negativeA = a.get(0, 2).multiply(a.get(1, 1)).multiply(a.get(2, 0))
            val negativeB = a.get(0, 1).multiply(a.get(1, 0)).multiply(a.get(2, 2))
            val negativeC = a.get(0, 0).multiply(a.get(1, 2)).multiply(a.get(2, 1))



            // The bracketed list of products is shown only when some product is negative, where
            // the brackets keep the signs readable. Otherwise it would only repeat the next step.
            if (
                positiveA.isNegative() || positiveB.isNegative() || positiveC.isNegative() ||
                negativeA.isNegative() || negativeB.isNegative() || negativeC.isNegative()
            ) {
                val latex4 = " \\left[ " + positiveA.toBrackets() + " + " +
                        positiveB.toBrackets() + " + " +
                        positiveC.toBrackets() + " \\right] - " +
                        "\\left[ " + negativeA.toBrackets() + " + " +
                        negativeB.toBrackets() + " + " +
                        negativeC.toBrackets() + " \\right] "
                steps.add(Step(latex4))
            }

            val latex3 = " \\left[ " +
                    positiveA.toLaTex() + positiveB.toSignedLatex() + positiveC.toSignedLatex() +
                    " \\right] - " +
                    "\\left[ " +
                    negativeA.toLaTex() + negativeB.toSignedLatex() + negativeC.toSignedLatex() +
                    " \\right] "

            steps.add(Step(latex3))

            // Each group is summed before the subtraction, matching the last shown step,
            // positiveFinal minus negativeFinal.
            val positiveFinal = positiveA.add(positiveB).add(positiveC)
            val negativeFinal = negativeA.add(negativeB).add(negativeC)
            val latex5 = positiveFinal.toBrackets() + "-" + negativeFinal.toBrackets()
            steps.add(Step(latex5, Step.TYPE_EQUATION))

            val resultTres = positiveFinal.subtract(negativeFinal)


            resultTres.steps = steps


            return resultTres
        } else {
            // Reached for more than three rows. With fewer than one row the expansion is skipped
            // and zero is returned.
            var result = Fraction.ZERO

            var latex = ""
            var latex2 = ""
            var latex3 = ""

            if (a.rows() > 3) {
                // The minor buffer is reused for every column i. Each pass overwrites all its
                // cells before the recursive call reads them.
                val newMatrix = Matrix(
                    a.rows() - 1,
                    a.rows() - 1
                )

                // Laplace expansion along the first row
                for (i in 0 until a.rows()) {


                    val row = newMatrix.rows()
                    for (j in 0 until row) {


                        val col = newMatrix.cols()
                        for (k in 0 until col) {

                            // Drops row 0 and column i: minor column k takes input column k+1 from
                            // i onward and input column k before it. For i = 1 in a 4x4, minor
                            // columns 0, 1, 2 come from input columns 0, 2, 3.
                            if (k >= i) {
                                newMatrix.set(j, k, a.get(j + 1, k + 1))
                            } else {
                                newMatrix.set(j, k, a.get(j + 1, k))

                            }


                        }


                    }



                    // The bracket style for an embedded minor expansion depends on the parent's
                    // size: parentheses for 5x5, square brackets for 6x6 and braces otherwise, so
                    // nested levels can be told apart.
                    val limitChar =
                        if (a.rows() == 5) {
                            Pair(
                                " \\left( ",
                                " \\right) "
                            )
                        } else if (a.rows() == 6) {
                            Pair(
                                " \\left[ ",
                                " \\right] "
                            )
                        } else {
                            Pair(
                                " \\left\\{ ",
                                " \\right\\} "
                            )
                        }


                    // The cofactor sign (-1)^i alternates +1, -1 along the first row, because that
                    // row's index is 0.
                    val prefix = Fraction((-1.0).pow(i))
                    val element = a.get(0, i)
                    // Recurses on the (n-1)x(n-1) minor. The depth grows by one, so nested levels
                    // skip the top-level line breaks and extra steps.
                    val determ = determinant(newMatrix, space + 1)

                    // Accumulates sign · a(0,i) · minor determinant, which is the first-row
                    // Laplace sum.
                    result = result.add(prefix.multiply(element).multiply(determ))

                    val fraction = element.multiply(prefix)

                    latex2 += fraction.toSignedLatex(i == 0)
                    latex2 += " \\cdot "
                    latex2 += determ.toBrackets()

                    latex3 += fraction.multiply(determ).toSignedLatex(i == 0)
                    latex3 += " "

                    // When the parent is 4x4 its minors are 3x3 and are shown directly between
                    // determinant bars. For larger parents the minor's own first step is embedded
                    // instead, and only when that step exists.
                    val steps2 = determ.steps
                    if (a.rows() == 4) {

                        latex += " "
                        latex += fraction.toSignedLatex(i == 0)
                        latex += " \\cdot "
                        latex += newMatrix.toLaTex("|", "|")

                    } else if (steps2.size > 0 ) {

                        latex += fraction.toSignedLatex(i == 0) +
                                " \\cdot " +
                                limitChar.first + steps2[0] + limitChar.second


                    }

                    // Only the top level breaks the line after each term, so embedded nested text
                    // stays on one line.
                    if (space == 0) {
                        latex += " \\\\\\\\ &amp; "
                    }

                }




            }

            steps.add(Step(latex))

            // Only the outermost call adds the signed-coefficient line and the line of products. A
            // nested result therefore carries a single step, the one its parent embeds through
            // steps2[0].
            if (space == 0) {
                steps.add(Step(latex2))

                steps.add(Step(latex3))
            }

            result.steps = steps

            return result
        }
    }

    /**
     * Entry (i,j) of the cofactor matrix is (-1)^(i+j) times the determinant of the minor without
     * row i and column j. The matrix must be square, at least 2x2 and have a non-zero determinant,
     * so singular matrices are rejected here too. For [[1,2],[3,4]] the result is [[4,-3],[-2,1]].
     */
    fun coFactor(matrix: Matrix): Matrix {

        if (!matrix.isSquare) {
            throw MatrixException(
                getString(
                    R.string.matrix_is_not_square,
                    matrix.name
                )
            )
        }

        if (matrix.rows() < 2) {
            throw MatrixException(
                getString(
                    R.string.matrix_impossible_operation
                )
            )
        }

        // Computing the full determinant here only serves the zero check; the value itself is
        // discarded.
        if (determinant(matrix).isZero()) {
            throw MatrixException(
                getString(
                    R.string.matrix_determinant_is_zero
                )
            )
        }

        val result = Matrix(
            matrix.rows(),
            matrix.cols()
        )

        val steps: ArrayList<Step> = ArrayList()


        // One (n-1)x(n-1) minor buffer is refilled for every (i,j) pair.
        val newMatrix = Matrix(
            matrix.rows() - 1,
            matrix.cols() - 1
        )

        var latex = ""

        for (i in 0 until matrix.rows()) {

            for (j in 0 until matrix.cols()) {
                // The sign pattern alternates like a checkerboard: plus at (0,0), minus at (0,1),
                // plus at (1,1).
                latex += (if (
                            (-1.0).pow(i + j) >= 0
                ) "+" else "-") +
                        "C_{"+ (i+1) + "," + (j+1) +"}"

                latex += if (j+1 < matrix.cols()) "  " else ""
            }

            latex += if (i+1 < matrix.rows()) "\\\\" else ""

        }

        latex = "=&amp;" + Matrix.toLaTex(latex)
        steps.add(Step(latex))

        var latex2 = """\left( \begin{array}{cccccccccccccc} """
        var latex3 = """\left( \begin{array}{cccccccccccccc} """


        for (i in 0 until matrix.rows()) {

            for (j in 0 until matrix.cols()) {

                // minor without row i and column j
                var mi = 0
                var mj = 0

                // mi and mj advance only for rows and columns that are kept, so the minor is
                // packed with no gaps. mj resets after each kept row.
                for (k in 0 until matrix.rows()) {
                    if (k == i) continue
                    for (l in 0 until matrix.cols()) {
                        if (l == j) continue
                        newMatrix.set(mi, mj, matrix.get(k, l).clone())
                        mj++
                    }
                    mi++
                    mj = 0
                }


                val prefix = Fraction((-1.0).pow(i + j))


                latex2 += (if (prefix.isPositive()) "+" else "-") + (
                        if (newMatrix.isEmpty) "1"
                        else newMatrix.toLaTex("|", "|")
                        )

                latex2 += if (j+1 < matrix.cols()) " &amp; " else ""

                // A minor reported as empty counts as determinant 1; otherwise the recursive
                // determinant gives the value.
                val resultadoUnitario =
                                        if (newMatrix.isEmpty) Fraction("1")
                                        else determinant(newMatrix)



                result.set(i, j,
                        resultadoUnitario.multiply(prefix))

                // The last step shows each sign times its minor determinant before the product is
                // taken.
                latex3 += prefix.toLaTex() + "\\cdot" +
                        resultadoUnitario.toBrackets() +
                        (if (j+1 < matrix.cols()) " &amp; " else "")

            }
            latex2 += if (i+1 < matrix.rows()) "\\\\\\\\" else ""
            latex3 += if (i+1 < matrix.rows()) "\\\\\\\\" else ""

        }

        latex2 += """\end{array}\right)"""
        latex3 += """\end{array}\right)"""



        latex2 = "= &amp; $latex2"
        latex3 = "= &amp; $latex3"

        steps.add(Step(latex2))
        steps.add(Step(latex3))

        result.steps = steps
        return result
    }

    /**
     * Returns the transpose of the cofactor matrix and so inherits every cofactor precondition.
     * Each cofactor step is copied with a transpose superscript appended, and then a step shows
     * the numeric cofactor matrix transposed.
     */
    fun adJoint(matrix: Matrix): Matrix {

        val coFactorC = coFactor(matrix)

        val preSteps = coFactorC.steps
        val steps: ArrayList<Step> = ArrayList()

        for (i in preSteps.indices) {
            val latex = preSteps[i]
            steps.add(Step(latex.toString() + "^{T}"))
        }

        steps.add(Step("= &amp; " + coFactorC.toLaTex() + "^{T}"))

        val matrixResult = transpose(coFactorC)

        matrixResult.steps = steps

        return matrixResult
    }

    /**
     * Inverse by Gauss-Jordan on [A | I]: while A is reduced, the augmented identity turns into
     * A^{-1}. Non-square input, more than five rows and a zero determinant are rejected. A
     * non-zero determinant means full rank, so gauss finds a pivot in every column.
     */
    fun inverseGauss(matrix: Matrix): Matrix {

        if (!matrix.isSquare) {
            throw MatrixException(
                getString(
                    R.string.matrix_is_not_square,
                    matrix.name
                )
            )
        }


        if (matrix.rows() > 5) {
            throw MatrixException(
                getString(
                    R.string.matrix_max_dimension
                )
            )
        }

        if (determinant(matrix).isZero()) {
            throw MatrixException(
                getString(
                    R.string.matrix_determinant_is_zero
                )
            )
        }

        // Passing null as B makes gauss augment with the identity and skip the analysis of a
        // system's solutions.
        val result = gauss(matrix, null)

        return result

    }

    /**
     * Inverse as adjoint divided by determinant. For [[1,2],[3,4]] the determinant is -2 and the
     * adjoint is [[4,-2],[-3,1]], which gives [[-2,1],[3/2,-1/2]]. The determinant call also
     * rejects non-square input.
     */
    fun inverseAdJoint(matrix: Matrix): Matrix {

        val determinant = determinant(matrix)



        if (determinant.isZero()) throw MatrixException(
            getString(
                R.string.matrix_determinant_is_zero
            )
        )

        val steps: ArrayList<Step> = ArrayList()


        steps.add(Step(matrix.name + "^{-1} = &amp; \\frac{ (Cof(" + matrix.name + "))^{T} }{ Det|" + matrix.name + "|}"))

        val adjuntaC = adJoint(matrix)


        val preSteps = adjuntaC.steps
        for (i in preSteps.indices) {
            val currentFraction = preSteps[i]

            // Removes the first escaped ampersand and every equals sign so the adjoint step text
            // fits inside a fraction numerator. The first rewritten step divides by the symbolic
            // Det(name), later ones by the numeric determinant.
            val temp = currentFraction.toString().replaceFirst(Pattern.quote("&amp;").toRegex(), "").replace("=", "")

            steps.add(Step(" =&amp; \\frac{" + temp + "}{" + (if (i == 0) " Det(" + matrix.name + ")" else determinant.toLaTex()) + "}"))

        }

        steps.add(Step("=&amp; \\frac{" + adjuntaC.toLaTex() + " }{ " + determinant.toLaTex() + "}"))

        // Multiplying the adjoint by 1/det through the scalar product divides every entry at once.
        // The scalar product's own steps are replaced by the assignment below.
        val invertedC = multiplication(
            Fraction.ONE.divide(determinant),
            adjuntaC
        )


        invertedC.steps = steps

        return invertedC
    }

    /**
     * Gauss-Jordan reduction of A, with every row operation repeated on the augmented matrix: B
     * when given, otherwise the identity. For each column it takes the first non-zero entry at or
     * below the current pivot row, swaps that row up, scales it so the pivot is 1, then clears the
     * column below and above. It returns the transformed augmented side. When B is given it also
     * checks compatibility and free variables, and typeReturn picks the null-space or system
     * wording.
     */
    private fun gauss(A: Matrix, B: Matrix?, typeReturn: Int = 0): Matrix {

        var result = A.clone()
        var steps = ArrayList<Step>()

        var identity: Matrix

        identity =
            B ?: Matrix.getIdentity(A.rows())

        var latex = " =&amp; " + Matrix.toLaTex(result, identity)

        steps.add(Step(latex))

        // currentPivote is the next row to receive a pivot. It advances once per column, including
        // one that yields no pivot.
        var currentPivote = 0

        for (j in 0 until result.cols()) {

            var rowFind = currentPivote

            while (rowFind < result.rows() && result.get(rowFind, j).isZero()) {
                rowFind++
            }

            // A column whose entries are all zero from the pivot row down gives no pivot and is
            // skipped.
            if (rowFind >= result.rows()) continue


            if (rowFind != currentPivote) {

                result = swapRow(
                    result,
                    currentPivote,
                    rowFind
                )
                identity = swapRow(
                    identity,
                    currentPivote,
                    rowFind
                )

                latex = " &amp; \\begin{array}{ccc}  F_{" + (currentPivote + 1) + "}" +
                        " \\longleftrightarrow F_{" + (rowFind + 1) + "}" + " \\\\ " +
                        "\\sim~  \\end{array} " + Matrix.toLaTex(result, identity)

                steps.add(Step(latex))
            }

            // The pivot's inverse scales its row so the pivot becomes 1. For pivot 4 the row is
            // multiplied by 1/4.
            val pivote = result.get(currentPivote, j).inverse()

            // Scaling by 1 changes nothing, so the operation and its step happen only for other
            // factors.
            if (pivote != Fraction("1")) {


                result = multiplyRow(
                    pivote,
                    result, currentPivote
                )
                identity = multiplyRow(
                    pivote,
                    identity, currentPivote
                )



                latex = " &amp; \\begin{array}{ccc} F_{" + (currentPivote + 1) + "}" +
                        "=" + pivote.toLaTex() +
                        " \\cdot F_{" + (currentPivote + 1) + "}" + "  \\\\ " +
                        "\\sim~  \\end{array} " + Matrix.toLaTex(result, identity)

                steps.add(Step(latex))

            }


            // Because the pivot is now 1, subtracting entry times the pivot row zeroes the entry:
            // row (3,7) minus 3 · (1,2) gives (0,1).
            for (k in currentPivote + 1 until result.rows()) {
                if (!result.get(k, j).isZero()) {
                    val factor = result.get(k, j)

                    result = subtractMultiplyRow(
                        result, k,
                        factor, currentPivote
                    )
                    identity = subtractMultiplyRow(
                        identity, k,
                        factor, currentPivote
                    )

                    latex = " &amp; \\begin{array}{ccc} F_{" + (k + 1) + "}" +
                            " = F_{" + (k + 1) + "} " +
                            factor.multiply(Fraction("-1")).toSignedLatex() +
                            " \\cdot F_{" + (currentPivote + 1) + "}" + " \\\\ " +
                            "\\sim~  \\end{array} " + Matrix.toLaTex(result, identity)

                    steps.add(Step(latex))
                }
            }

            // Clearing above the pivot as well gives reduced row echelon form, which lets the
            // augmented side be read directly as the answer.
            for (k in currentPivote - 1 downTo 0) {
                if (!result.get(k, j).isZero()) {
                    val factor = result.get(k, j)

                    result = subtractMultiplyRow(
                        result, k,
                        factor, currentPivote
                    )
                    identity = subtractMultiplyRow(
                        identity, k,
                        factor, currentPivote
                    )


                    latex = " &amp; \\begin{array}{ccc} F_{" + (k + 1) + "}" +
                            " = F_{" + (k + 1) + "} " +
                            factor.multiply(Fraction("-1")).toSignedLatex() +
                            " \\cdot F_{" + (currentPivote + 1) + "}" + " \\\\ " +
                            "\\sim~  \\end{array} " + Matrix.toLaTex(result, identity)


                    steps.add(Step(latex))
                }
            }


            currentPivote++
        }

        // Solution analysis runs whenever B was supplied. The inverse path passes null and skips
        // it.
        if (B != null) {

            // isCompatibleSystem compares all-zero rows of the reduced matrix with the augmented
            // column. An inconsistent row leads straight to the no-solution step.
            if (isCompatibleSystem(result, identity)) {

                // Names for free variables, handed out in column order: the first free column gets
                // r, the next s, and so on.
                val letters = arrayOf(
                    "r", "s", "t", "u", "v", "w",
                    "e", "f", "g", "h", "i", "j",
                    "k", "l"
                )

                // freeVars gets a letter for each free column and stays empty for pivot columns.
                // terms will hold each unknown's expression.
                val freeVars =
                    Array(result.cols()) { "" }

                val terms =
                    Array(result.cols()) { "" }

                var latex1 = StringBuilder()

                var totalVarsL = 0
                var j1 = 0
                var i1 = 0

                // a pivot is a non-zero entry at the first column or after a zero entry, in a row
                // that has no pivot yet
                while (j1 < result.cols()) {

                    var hasEntry = i1 < result.rows() && !result.get(i1, j1).isZero()

                    if (hasEntry) {
                        if (j1 - 1 >= 0 && !result.get(i1, j1 - 1).isZero()) {
                            hasEntry = false
                        }
                    }

                    if (!hasEntry) {
                        freeVars[j1] = letters[totalVarsL]

                        latex1.append(if (latex1.isEmpty()) " " else ", ").append(freeVars[j1])

                        totalVarsL++
                        j1++
                    } else {

                        // The row advances only after a pivot; past the last row no column is a
                        // pivot.
                        i1++

                        j1++
                    }
                }


                // A second pass with the same pivot rule as the first, so pivot and free columns
                // match freeVars exactly.
                var rowResult = 0

                for (j in 0 until result.cols()) {

                    var hasEntry = rowResult < result.rows() && !result.get(rowResult, j).isZero()

                    if (hasEntry) {
                        if (j - 1 >= 0 && !result.get(rowResult, j - 1).isZero()) {
                            hasEntry = false
                        }
                    }

                    if (!hasEntry) {
                        // A free variable's expression is the variable itself.
                        terms[j] =
                                freeVars[j]
                    } else {


                        // For a pivot column, the unknown equals the right-hand side minus each
                        // later column's coefficient times its variable. Example: reduced row (1,
                        // 2 | 5) with column 1 free as r gives 5, followed by the signed term -2
                        // times r.
                        var subLatex2 = ""
                        for (k in (j + 1) until result.cols()) {

                            if (!result.get(rowResult, k).isZero()) {
                                // Only later columns are scanned, since in reduced form earlier
                                // pivot columns are zero in this row. A later pivot column has no
                                // letter and is written as X with its 1-based index.
                                subLatex2 += result.get(rowResult, k).multiply(Fraction("-1")).toSignedLatex() +
                                        "\\cdot " + (if (freeVars[k].isEmpty()) "X_" + (k + 1)
                                else freeVars[k]
                                        )
                            }
                        }
                        // A zero right-hand side is left out, so the expression starts with the
                        // first variable term.
                        subLatex2 = (
                                if (identity.get(rowResult, 0).isZero())
                                    ""
                                else
                                    identity.get(rowResult, 0).toLaTex()
                                ) + subLatex2

                        // The two loops below find the bounds of the text once leading and
                        // trailing characters at or below the space character are dropped, the
                        // same bounds trim() gives.
                        terms[j] = subLatex2
                        val text = terms[j]
                        var i = 0
                        var endFind = false
                        var start1 = text.length - 1

                        while (i <= start1) {

                            val match =
                                text[if (!endFind) i else start1] <= ' '

                            if (!endFind) {
                                if (match) i++
                                else endFind = true
                            } else {
                                if (match) start1--
                                else break
                            }
                        }


                        // When nothing but such characters is left, the unknown is exactly 0, as
                        // happens when the right-hand side and every later coefficient are zero.
                        if (text.subSequence(i, start1 + 1)
                                .toString().isEmpty()
                        ) {
                            terms[j] = "0"
                        }


                        var i2 = 0
                        var endFind2 = false
                        val val1 =
                            terms[j]
                        var start2 =
                            val1.length - 1

                        while (i2 <= start2) {


                            val match =
                                val1[if (!endFind2) i2 else start2] <= ' '

                            if (!endFind2) {
                                if (match) i2++
                                else endFind2 = true

                            } else {
                                if (match) start2--
                                else break
                            }
                        }


                        // With the right-hand side omitted, the text can begin with the first
                        // term's sign. A leading plus is removed, so +2 times r becomes 2 times r.
                        if (val1.subSequence(i2, start2 + 1)
                                .toString().startsWith("+")
                        ) {
                            terms[j] =
                                terms[j]
                                    .replaceFirst(
                                        "\\+".toRegex(),
                                        ""
                                    )
                        }

                        // The row advances after each pivot column.
                        rowResult++

                    }
                }

                // The null-space form shows the solution as a column vector. The quantifier over
                // the reals is added only when there are free variables.
                if (typeReturn == NULL_SPACE) {
                    val subLatex3 = StringBuilder()

                    subLatex3.append("\\left[ \\begin{array}{c}")

                    for (i in 0 until result.cols()) {
                        subLatex3.append(terms[i])

                        if (i + 1 < result.cols()) subLatex3.append("""\\\\""")
                    }

                    subLatex3.append("\\end{array} \\right]")

                    if (totalVarsL != 0) {
                        subLatex3.append(" \\forall \\quad ").append(latex1)
                            .append(" \\quad \\in \\quad \\mathbb{R} ")
                    }
                    latex = "N(" + A.name + ") =&amp; $subLatex3"

                    steps.add(Step(latex))
                } else {

                    // The system form lists each unknown in a cases block. It then states a unique
                    // solution when no variable is free, and the multiple-solutions text with the
                    // free variables otherwise.
                    var subLatex2 = StringBuilder()

                    subLatex2.append("\\begin{cases}")

                    for (i in 0 until result.cols()) {
                        subLatex2.append("X_")
                            .append(i + 1)
                            .append(" =  ")
                            .append(terms[i])

                        if (i + 1 < result.cols()) subLatex2.append("""\\\\""")

                    }

                    subLatex2.append(" \\end{cases}")

                    steps.add(Step(" &amp; " + subLatex2))


                    if (totalVarsL == 0) {
                        steps.add(Step(" &amp; \\therefore \\textit{" + getString(R.string.system_compatible_unique) + "}"))

                    } else {
                        steps.add(
                            Step(
                                " &amp; \\forall \\quad " + latex1 + " \\quad \\in \\quad \\mathbb{R}  " +
                                        "\\therefore \\textit{" +
                                        getString(R.string.system_compatible_multiple) + "}"
                            )
                        )

                    }
                }


            } else {

                steps.add(
                    Step(
                        " &amp; \\textit{" +
                                getString(R.string.system_incompatible) +
                                "} \\therefore \\textit{" +
                                getString(R.string.system_not_solution) + "}"
                    )
                )

                println("NO HAVE SOLUTION!!!!!")
            }

        }
        // The steps are attached to the returned augmented matrix, not to the reduced A.
        identity.steps = steps

        return identity
    }

    /**
     * Elimination without scaling pivot rows. Each multiplier (entry / pivot) goes into L below
     * the diagonal, and the reduced matrix supplies U. A row swap swaps L's columns, so L is then
     * lower triangular only up to the order of its rows. Returns the reduced matrix; L and U appear
     * only in the steps. Example: [[2,1],[4,3]] gives multiplier 4/2 = 2, so L = [[1,0],[2,1]] and
     * U = [[2,1],[0,1]], and L·U restores the input.
     */
    fun decompositionLU(matrix: Matrix): Matrix {


        if (!matrix.isSquare) {
            throw MatrixException(
                getString(
                    R.string.matrix_is_not_square,
                    matrix.name
                )
            )
        }


        // All row operations act on result, a clone of the input, and the first step shows the
        // original matrix.
        var result = matrix.clone()
        var steps = ArrayList<Step>()


        val latex = matrix.name + " \\simeq &amp; " + matrix.toLaTex()
        steps.add(Step(latex))


        // L starts as an identity so it keeps a unit diagonal, up to the order of its rows.
        var L = Matrix.getIdentity(result.rows())



        // U starts as the identity, but every cell on and above the diagonal is overwritten from
        // the reduced matrix at the end; cells below the diagonal stay 0.
        var U = Matrix.getIdentity(result.rows())
        var currentPivote = 0

        for (j in 0 until result.cols()) {

            var rowFind = currentPivote

            while (rowFind < result.rows()) {

                if (result.get(rowFind, j).isZero()) {
                    rowFind++
                } else {
                    break
                }

            }

            if (rowFind >= result.rows()) continue // no pivot in this column


            if (rowFind != currentPivote) {

                result = swapRow(
                    result, currentPivote,
                    rowFind
                )
                // The swap goes into L as a swap of its columns, so L·U stays the input.
                for (r in 0 until L.rows()) {
                    val l = L.get(r, currentPivote)
                    L.set(r, currentPivote, L.get(r, rowFind))
                    L.set(r, rowFind, l)
                }


                val subLatex = "\\begin{array}{ccc} " +
                        " F_{" + (currentPivote + 1) + "}" +
                        " \\longleftrightarrow" +
                        " F_{" + (rowFind + 1) + "}" + " \\\\ " +
                        "\\sim~  \\end{array} " +
                        result.toLaTex()

                val latexStep = " &amp; $subLatex"
                steps.add(Step(latexStep))
            }

            for (k in currentPivote + 1 until result.rows()) {
                if (!result.get(k, j).isZero()) {
                    // The multiplier is entry divided by pivot because pivot rows are never scaled
                    // here. With pivot 2 and entry 4 it is 2, and the row becomes itself minus 2
                    // times the pivot row.
                    val factor = result.get(k, j).divide(result.get(currentPivote, j))


                    result = subtractMultiplyRow(
                        result, k,
                        factor, currentPivote
                    )

                    var strResult: String

                    // The multiplier goes into L under the pivot row's column, as that column plus
                    // factor times column k, so L·U stays the input.
                    if (currentPivote < k) {
                        for (r in 0 until L.rows()) L.set(r, currentPivote, L.get(r, currentPivote).add(factor.multiply(L.get(r, k))))
                        // The multiplier's label is colored to mark it as an entry of L.
                        strResult = " \\color{BLUE}{ (l_{" + (k + 1) + "," + (currentPivote + 1) + "}) }"
                    } else {
                        strResult = "  (l_{" + (k + 1) + "," + (j + 1) + "}) "
                    }


                    val subLatex = "\\begin{array}{ccc}" +
                            " F_" + (k + 1) + " = F_" + (k + 1) + " - " + strResult + "" +
                            "F_" + (currentPivote + 1) + " => F_" + (k + 1) + " " +
                            factor.multiply(Fraction("-1")).toSignedLatex() +
                            " F_" + (currentPivote + 1) + "\\\\ \\sim " +
                            "\\end{array} " +
                            result.toLaTex()

                    val latexStep = " &amp; $subLatex"
                    steps.add(Step(latexStep))

                }
            }

            currentPivote++
        }


        var latex1 = ""

        var latex2 = ""

        // latex1 and latex2 are symbolic patterns: L has 1 on the diagonal, l below and 0 above; U
        // has u on and above the diagonal and 0 below. U's numbers are copied in the same pass.
        for (i in 0 until result.rows()) {

            for (j in 0 until result.cols()) {

                if (j >= i) {
                    U.set(i, j, result.get(i, j))
                    latex1 += if (i == j) "1" else "0"

                    latex2 += "u_{" + (i + 1) + "," + (j + 1) + "}"
                } else {
                    latex2 += "0"
                    latex1 += "l_{" + (i + 1) + "," + (j + 1) + "}"
                }




                latex1 += if (j+1 < result.cols()) " &amp; " else ""

                latex2 += if (j+1 < result.cols()) " &amp; " else ""
            }



            latex1 += if (i+1 < result.rows()) "\\\\" else ""

            latex2 += if (i+1 < result.rows()) "\\\\" else ""

        }

        latex1 = Matrix.toLaTex(latex1)

        latex2 = Matrix.toLaTex(latex2)


        val latexResult = " = &amp; $latex1 \\cdot $latex2"
        steps.add(Step(latexResult))

        val latexIdentity = " = &amp; " + L.toLaTex() + " \\cdot " + U.toLaTex()
        steps.add(Step(latexIdentity))

        val strL = " L = &amp; " + L.toLaTex()
        steps.add(Step(strL))


        val strU = " U = &amp; " + U.toLaTex()
        steps.add(Step(strU))

        result.steps = steps

        return result
    }


    /**
     * Solves A·x = 0 by augmenting with a zero column with as many rows as A and asking gauss for
     * the null-space wording. Row operations keep that column zero, so the solution appears only
     * in the steps.
     */
    fun nullSpace(matrix: Matrix): Matrix {

        val b = Matrix(
            matrix.rows(),
            1
        )

        val initialZeros = Fraction("0")
        b.fill(initialZeros)

        val result = gauss(
            matrix, b, NULL_SPACE
        )


        result.steps = result.steps

        return result
    }

    /**
     * Counts the pivots of the reduced matrix. For [[1,2],[2,4]] reduction leaves [[1,2],[0,0]]:
     * column 0 has a pivot and column 1 does not, so the rank is 1.
     */
    fun rank(matrix: Matrix): Fraction {
        var steps = ArrayList<Step>()


        // B is a copy of the matrix, so the same operations applied to both sides leave the
        // returned side equal to the reduced matrix.
        val escalado = gauss(matrix, matrix.clone())

        var rank = 0

        var currentRow = 0

        for (j in 0 until escalado.cols()) {


            // The same pivot test as in gauss: a non-zero entry in the current row whose left
            // neighbour is zero.
            var hasEntry = currentRow < escalado.rows() && !escalado.get(currentRow, j).isZero()


            if (hasEntry) {
                if (j - 1 >= 0 && !escalado.get(currentRow, j - 1).isZero()) {
                    hasEntry = false
                }
            }

            if (hasEntry) {


                // Past the last row no later column is a pivot.
                currentRow++
                rank++

            }
        }

        // The count is returned as a Fraction so it fits the shared result type and can carry
        // steps.
        var resultFraction = Fraction("$rank")

        steps.add(Step("\\textit{" + getString(R.string.matrix_scaled) + "}" + "\\"))

        steps.add(Step(matrix.name + "' =&amp;" + escalado.toLaTex(), 1))

        steps.add(Step("\\textit{" + getString(R.string.number_of_pivots) + "} =&amp;" + resultFraction.toLaTex(), 1))

        resultFraction.steps = steps
        return resultFraction

    }


    /**
     * Solves A·X = B as X = A^{-1}·B. B must be one column with as many rows as A. The determinant
     * call also rejects a non-square A, and a zero determinant is refused because no inverse
     * exists.
     */
    fun equationInverse(matrixA: Matrix, matrixB: Matrix): Matrix {

        if (matrixB.cols() != 1) {
            throw MatrixException(
                getString(
                    R.string.matrix_equation_dimension_b_distinct_1
                )
            )
        }
        if (matrixA.rows() != matrixB.rows()) {
            throw MatrixException(
                getString(
                    R.string.matrix_equation_number_equations_distinct_vars
                )
            )
        }

        val det = determinant(matrixA)

        if (det.isZero()) {
            throw MatrixException(
                getString(
                    R.string.matrix_determinant_is_zero
                )
            )
        }

        val steps: ArrayList<Step> = ArrayList()


        var latex = " \\begin{cases}"


        // The inner bound uses rows because A is square by this point; each coefficient is
        // followed by its unknown X_j.
        for (i in 0 until matrixA.rows()) {
            for (j in 0 until matrixA.rows()) {
                latex += matrixA.get(i, j).toSignedLatex(j == 0) + "X_" + (j + 1) + """ &amp; """
            }

            latex += " = " + matrixB.get(i, 0)

            latex += if (i+1 < matrixA.rows()) "\\\\\\\\" else ""
        }

        latex += " \\end{cases}  "

        latex = "&amp $latex"

        steps.add(Step(latex))

        var determinant = inverseAdJoint(matrixA)

        val preSteps = determinant.steps

        // Starts at 1 to skip the general formula step of inverseAdJoint; the remaining steps are
        // prefixed with A's name and inverse exponent.
        for (i in 1 until preSteps.size) {
            val latex = matrixA.name + "^{-1}" + preSteps[i].toString()
            steps.add(Step(latex))
        }

        latex = matrixA.name + "^{-1} = &amp;" + determinant.toLaTex()
        steps.add(Step(latex))

        val formuleEquation = " X = &amp; " + determinant.toLaTex() + " \\cdot " + matrixB.toLaTex()
        steps.add(Step(formuleEquation))

        // Computes the inverse again for the product. The n x n inverse times the n x 1 column
        // gives the n x 1 solution.
        determinant = multiplication(
            inverseAdJoint(matrixA),
            matrixB
        )

        latex = " X = &amp; " + determinant.toLaTex()
        steps.add(Step(latex))

        latex = ""
        var latex3 = "\\begin{cases}"
        for (i in 0 until matrixA.rows()) {
            latex += "X_" + (i + 1) + (if (i+1 < matrixA.rows()) "\\\\\\\\" else "")

            latex3 += "X_" + (i + 1) + " &amp;= " + determinant.get(i, 0).toLaTex() + (if (i+1 < matrixA.rows()) "\\\\\\\\" else "")
        }

        latex3 += " \\end{cases}"

        latex = Matrix.toLaTex(latex) + " = &amp; " + determinant.toLaTex()

        steps.add(Step(latex))

        latex3 = "&amp; " + latex3
        steps.add(Step(latex3))

        determinant.steps = steps

        return determinant
    }

    /**
     * Cramer's rule: X_j = det(A_j)/det(A), where A_j is A with column j replaced by B. For A =
     * [[2,1],[1,3]] and B = (3,5), det(A) = 5, det(A_1) = 4 and det(A_2) = 7, so X = (4/5, 7/5).
     */
    fun equationCramer(matrixA: Matrix, matrixB: Matrix): Matrix {

        if (matrixB.cols() != 1) {
            throw MatrixException(
                getString(
                    R.string.matrix_equation_dimension_b_distinct_1
                )
            )
        }
        if (matrixA.rows() != matrixB.rows()) {
            throw MatrixException(
                getString(
                    R.string.matrix_equation_number_equations_distinct_vars
                )
            )
        }

        val det = determinant(matrixA);

        if (det.isZero()) {
            throw MatrixException(
                getString(
                    R.string.matrix_determinant_is_zero
                )
            )
        }

        val result = Matrix(
            matrixB.rows(), matrixB.cols()
        )


        val steps: ArrayList<Step> = ArrayList()

        var latex: String
        var latex3: String
        var latex4: String


        latex = " \\begin{cases}"
        for (i in 0 until matrixA.rows()) {
            for (j in 0 until matrixA.rows()) {
                latex +=
                    if (j == 0)
                        matrixA.get(i, j).toLaTex()
                    else
                        matrixA.get(i, j).toSignedLatex()

                latex += "X_" + (j + 1) + """ &amp; """
            }

            latex += " = " + matrixB.get(i, 0)

            latex += if (i+1 < matrixA.rows()) "\\\\\\\\" else ""
        }

        latex = "&amp " + latex + " \\end{cases}  "
        steps.add(Step(latex))

        latex = "Det (" + matrixA.name + ")=&amp " + matrixA.toLaTex("|", "|") + " = " + det.toLaTex()
        steps.add(Step(latex))

        latex = "X_j = &amp; \\frac {Det(" + matrixA.name + "_j) }{Det (" + matrixA.name + ") } "
        steps.add(Step(latex))

        latex3 = ""
        latex4 = "\\begin{cases}"

        for (j in 0 until matrixA.rows()) {
            val partialA = replaceCol(
                matrixA, matrixB, j,
                0
            )
            // Each replaced-column determinant is a full recursive determinant, so n unknowns cost
            // n+1 determinants in all.
            val determAux = determinant(partialA)

            result.set(j, 0, determAux.divide(det))

            latex = " X_" + (j + 1) + " =&amp;  \\frac{" + partialA.toLaTex("|", "|") +
                    "}{" + det.toLaTex() + "} = \\frac{" + determAux.toLaTex() +
                    "}{" +
                    det.toLaTex() + "} " +
                    "= " + result.get(j, 0).toLaTex()

            steps.add(Step(latex))


            latex3 += "X_" + (j + 1) + (if (j+1 < matrixA.rows()) "\\\\\\\\" else "")

            latex4 += "X_" + (j + 1) + " &amp;= " + result.get(j, 0).toLaTex() + (if (j+1 < matrixA.rows()) "\\\\\\\\" else "")
        }
        latex4 += " \\end{cases}"

        latex3 = Matrix.toLaTex(latex3)

        latex3 += " = &amp; " + result.toLaTex()

        steps.add(Step(latex3))

        latex4 = "&amp; " + latex4

        steps.add(Step(latex4))

        result.steps = steps

        return result
    }

    /**
     * Solves by Gauss-Jordan on [A | B] after the same shape checks. It needs neither a square A
     * nor a non-zero determinant, since gauss reports incompatible and multiple-solution systems
     * in its steps.
     */
    fun equationGaussJordan(matrixA: Matrix, matrixB: Matrix): Matrix {

        if (matrixB.cols() != 1) {
            throw MatrixException(
                getString(
                    R.string.matrix_equation_dimension_b_distinct_1
                )
            )
        }
        if (matrixA.rows() != matrixB.rows()) {
            throw MatrixException(
                getString(
                    R.string.matrix_equation_number_equations_distinct_vars
                )
            )
        }
        val result = gauss(matrixA, matrixB)

        return result
    }

    /**
     * Copies column colB of b into column j of a clone of a, so b needs as many rows as a. Cramer
     * calls it with colB 0.
     */
    private fun replaceCol(a: Matrix, b: Matrix, j: Int, colB: Int): Matrix {

        val result = a.clone()

        for (i in 0 until result.rows()) {
            result.set(i, j, b.get(i, colB).clone())
        }

        return result
    }

    /**
     * Returns false when some row of m is all zero while the same row of b's first column is not,
     * which is an equation 0 = c with c non-zero; otherwise true. Only column 0 of b is examined.
     */
    private fun isCompatibleSystem(m: Matrix, b: Matrix): Boolean {

        for (i in 0 until m.rows()) {
            var rowZero = true

            for (j in 0 until m.cols()) {

                if (
                    !m.get(i, j)
                        .isZero()
                ) {
                    rowZero = false
                }
            }

            if (
                rowZero &&
                !b.get(i, 0)
                    .isZero()
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Returns a clone of a with row staticRow multiplied by number; the other rows keep their
     * entries.
     */
    private fun multiplyRow(
        number: Fraction, a: Matrix,
        staticRow: Int
    ): Matrix {
        val result = a.clone()

        for (i in 0 until a.cols()) {
            result.set(staticRow, i, number.multiply(a.get(staticRow, i)))
        }

        return result
    }
    /**
     * Returns a clone of a with rows xRow and yRow exchanged; temp holds each xRow entry before it
     * is overwritten.
     */
    private fun swapRow(
        a: Matrix, xRow: Int,
        yRow: Int
    ): Matrix {

        val result = a.clone()

        for (i in 0 until a.cols()) {
            val temp = result.get(xRow, i).clone()
            result.set(xRow, i, result.get(yRow, i).clone())
            result.set(yRow, i, temp)
        }

        return result
    }
    /**
     * Returns a clone with row xRow replaced by row xRow minus number times row yRow. Every value
     * is read from a, so the new entries of xRow never feed back into later columns.
     */
    private fun subtractMultiplyRow(
        a: Matrix, xRow: Int,
        number: Fraction, yRow: Int
    ): Matrix {

        val result = a.clone()

        for (j in 0 until a.cols()) {

            result.set(xRow, j, a.get(xRow, j).subtract(number.multiply(a.get(yRow, j))))
        }

        return result
    }

    /**
     * Resolves a string resource, or returns empty text when no Resources were given.
     */
    private fun getString(idString: Int): String {

        resources?.let {
            return it.getString(idString) ?: ""
        }

        return ""
    }

    /**
     * Same lookup with format arguments, used to place the matrix name in messages.
     */
    private fun getString(idString: Int, vararg parameters: Any): String {

        resources?.let {
            return it.getString(idString, *parameters) ?: ""
        }

        return ""
    }

    /**
     * Process-wide settings and operation codes shared by all instances.
     */
    companion object {

        var TEMPORAL_PRO = false

        const val IS_PRO_VERSION = false

        /**
         * Steps are visible when TEMPORAL_PRO is switched on at runtime; otherwise the constant
         * IS_PRO_VERSION decides.
         */
        fun canSeeSteps() =
            if (TEMPORAL_PRO) true else IS_PRO_VERSION

        @JvmField
        var numberRound = 3
        @JvmField
        var isFraction: Boolean = true


        /**
         * Group codes 1 to 4 are separate from the operation codes, which use 1 to 13 for
         * single-matrix and equation operations, 20 to 23 for sums and differences and 30 to 33
         * for products.
         */
        const val GROUP_SINGLE = 1
        const val GROUP_EQUATION = 2
        const val GROUP_ADD_SUB = 3
        const val GROUP_PRODUCT = 4

        const val TRACE = 1
        const val TRANSPOSE = 2
        const val DETERMINANT = 3
        const val INVERSE_GAUSS_JORDAN = 4
        const val INVERSE_DETERMINANT_AD_JOINT = 5
        const val CO_FACTOR = 6
        const val AD_JOINT = 7
        const val LU_DECOMPOSITION = 8
        const val RANK = 9
        const val NULL_SPACE = 10

        const val EQUATION_AB_CRAMER = 11
        const val EQUATION_AB_INVERSE = 12
        const val EQUATION_AB_GAUSS_JORDAN = 13

        const val ADD_AB = 20
        const val ADD_BA = 21
        const val SUBTRACT_AB = 22
        const val SUBTRACT_BA = 23

        const val PRODUCT_AB = 30
        const val PRODUCT_BA = 31
        const val PRODUCT_aA = 32
        const val PRODUCT_aB = 33

        /**
         * Maps an operation code to its constant's name, for example 22 to SUBTRACT_AB; an unknown
         * code gives empty text.
         */
        fun getOperationNameByCode(operationCode: Int): String =
            when(operationCode) {
                TRACE -> "TRACE"
                TRANSPOSE -> "TRANSPOSE"
                DETERMINANT -> "DETERMINANT"
                INVERSE_GAUSS_JORDAN -> "INVERSE_GAUSS_JORDAN"
                INVERSE_DETERMINANT_AD_JOINT -> "INVERSE_DETERMINANT_AD_JOINT"
                CO_FACTOR -> "CO_FACTOR"
                AD_JOINT -> "AD_JOINT"
                LU_DECOMPOSITION -> "LU_DECOMPOSITION"
                RANK -> "RANK"
                NULL_SPACE -> "NULL_SPACE"

                EQUATION_AB_GAUSS_JORDAN -> "EQUATION_AB_GAUSS_JORDAN"
                EQUATION_AB_INVERSE -> "EQUATION_AB_INVERSE"
                EQUATION_AB_CRAMER -> "EQUATION_AB_CRAMER"

                ADD_AB -> "ADD_AB"
                ADD_BA -> "ADD_BA"
                SUBTRACT_AB -> "SUBTRACT_AB"
                SUBTRACT_BA -> "SUBTRACT_BA"

                PRODUCT_AB -> "PRODUCT_AB"
                PRODUCT_BA -> "PRODUCT_BA"
                PRODUCT_aA -> "PRODUCT_aA"
                PRODUCT_aB -> "PRODUCT_aB"

                else -> ""
            }
    }

}
