/*
 * Holds a grid of Fraction cells parsed from text, with rows split on newlines and cells on
 * spaces, and turns it back into plain text, aligned text or LaTeX array markup. The grid lives in
 * the nullable matrix field. rows(), cols(), get and set dereference it with !!, so a Matrix made
 * with the no-argument constructor needs matrix assigned before any of them is called. set and
 * fill store clones, so callers keep their own Fraction instances. Validation decides emptiness
 * from toString() and builds its messages from Android string resources using name.
 */
package com.zenletia.matrix.matrix.util

import android.content.Context
import com.zenletia.matrix.R
import com.zenletia.matrix.matrix.exceptions.MatrixException
import java.util.Locale

class Matrix {

    /**
     * Public mutable list that nothing in this class reads or writes, so whoever fills it decides
     * the order.
     */
    var steps = ArrayList<Step>()

    /**
     * Only the two-argument string constructor sets this; otherwise it stays empty and is inserted
     * as-is into the validation messages.
     */
    var name = ""
        private set

    val nameLower: String
        get() = name.lowercase(Locale.getDefault())

    var matrix: Array<Array<Fraction?>>? = null

    /**
     * True when toString() gives only whitespace, as for a zero-row grid; each call rebuilds the
     * whole string.
     */
    val isEmpty: Boolean
        get() = "$this".trim().isEmpty()

    fun clone(): Matrix {
        // Every cell must be non-null. Each cell goes through Fraction.clone() instead of sharing
        // the instance.
        val matrix2 = Matrix(rows(), cols())
        for (a in 0 until matrix2.rows()) {
            for (b in 0 until matrix2.cols()) {
                matrix2[a, b] = matrix!![a][b]!!.clone()
            }
        }
        return matrix2
    }

    val isSquare: Boolean
        get() = rows() == cols()

    constructor(rows: Int, cols: Int) {
        // Each cell gets its own Fraction() instance, so no two cells share an object.
        matrix = Array(rows) { Array<Fraction?>(cols) { Fraction() } }
    }

    constructor()

    constructor(stringMatrix: String) {
        matrix = parse(stringMatrix)
    }

    constructor(stringMatrix: String, name: String) {
        matrix = parse(stringMatrix)
        this.name = name
    }

    fun rows(): Int {
        return matrix!!.size
    }

    /**
     * Reads the width of row 0 only, so all rows are taken to share it; a zero-row grid reports 0
     * columns.
     */
    fun cols(): Int {
        return if (matrix!!.isNotEmpty()) {
            matrix!![0].size
        } else {
            0
        }
    }

    operator fun set(row: Int, col: Int, number: Fraction) {
        matrix!![row][col] = number.clone()
    }

    /**
     * Throws when the cell is null, which parse leaves behind when a row has fewer tokens than the
     * first row.
     */
    operator fun get(row: Int, col: Int): Fraction {
        return matrix!![row][col]!!
    }

    /**
     * Cells are joined by single spaces and rows by newlines, with no trailing separator after the
     * last cell or row.
     */
    override fun toString(): String {
        val text = StringBuilder()
        for (a in 0 until rows()) {
            for (b in 0 until cols()) {
                text.append(
                    get(a, b).toString() + if (b + 1 < cols()) " " else ""
                )
            }
            text.append(if (a + 1 < rows()) "\n" else "")
        }
        return text.toString()
    }

    /**
     * Every cell receives a clone of fraction, and set clones it once more; returns this for
     * chaining.
     */
    fun fill(fraction: Fraction): Matrix {

        for (a in 0 until rows()) {
            for (b in 0 until cols()) {
                set(a, b, fraction.clone())
            }
        }

        return this
    }

    /**
     * The column count comes from the first row. A later row with more tokens than that throws
     * ArrayIndexOutOfBoundsException, and a row with fewer tokens keeps null cells. For example,
     * "1 2\n\n3 4" gives two rows of two cells.
     */
    private fun parse(mMatrix: String): Array<Array<Fraction?>>? {
        // Solo buscamos la matriz
        val mMatrix = mMatrix.trim()
        if (mMatrix.isEmpty()) {
            return arrayOf()
        }
        // Cuantas filas tenemos
        val vString = mMatrix.split("\n+".toRegex()).toTypedArray()
        val rows = vString.size
        var cols = 0
        // Cuantas columnas hay?
        for (a in vString.indices) {
            if (a > 1)
                break

            cols = vString[0].trim().split(" +".toRegex()).toTypedArray().size
        }
        if (rows > 0 && cols > 0) {
            val matriz = Array(rows) { arrayOfNulls<Fraction>(cols) }
            // Insertamos las filas
            for (a in vString.indices) {
                val filas = vString[a].trim().split(" +".toRegex()).toTypedArray()
                for (b in filas.indices) {
                    matriz[a][b] = Fraction(filas[b])
                }
            }
            return matriz
        }

        // error
        return null
    }

    /**
     * Works from toString(), so the cells appear as plain text rather than through
     * Fraction.toLaTex(), and the result is wrapped in round brackets.
     */
    fun toLaTex(): String {
        return toLaTex("$this", "(", ")")
    }

    fun toLaTex(separatorMatrixStart: String, separatorMatrixEnd: String): String {
        return toLaTex("$this", separatorMatrixStart, separatorMatrixEnd)
    }

    @Throws(MatrixException::class)
    fun validateException(context: Context) {
        if (isEmpty) {
            throw MatrixException(context.getString(R.string.matrix_empty, name))
        } else {
            // Both limits must be reached: a 12x12 matrix is rejected, while 12x5 passes.
            if (rows() >= 12 && cols() >= 12) {
                val message =
                    context.getString(R.string.matrix_generic_max_dimension, name)
                throw MatrixException(message)
            }
        }
    }

    @Throws(MatrixException::class)
    fun validateException(context: Context, isConstant: Boolean) {
        // For a constant, only emptiness is checked, using the number_empty message.
        if (isConstant) {
            if (isEmpty) {
                throw MatrixException(context.getString(R.string.number_empty, name))
            }
        } else {
            validateException(context)
        }
    }

    companion object {
        /**
         * Starts from default Fraction() cells and sets only the diagonal to "1"; a dimension of 0
         * gives a zero-row matrix.
         */
        fun getIdentity(dimension: Int): Matrix {
            val identity = Matrix(dimension, dimension)
            for (a in 0 until dimension) {
                identity[a, a] = Fraction("1")
            }

            return identity
        }

        fun toLaTex(matrix: String): String {
            return toLaTex(matrix, "(", ")")
        }

        /**
         * Mientras una matriz sea rectangular esto nos puede mostrar el formato que queremos.
         *
         * @return latex format
         */
        private fun toLaTex(
            mMatrix: String,
            separatorMatrixStart: String,
            separatorMatrixEnd: String
        ): String {
            var mLaTex = "\\left"
            // The column spec always lists 19 r columns, whatever the real width is.
            mLaTex += "$separatorMatrixStart\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n"

            // Drops spaces around line breaks, collapses runs of spaces, and puts a LaTeX row
            // break before each newline, so every row except the last ends in \\.
            val value = mMatrix.trim()
                .replace("\n +".toRegex(), "\n")
                .trim()
                .replace(" +\n".toRegex(), "\n")
                .replace("\n".toRegex(), "\\\\\\\\\n")
                .replace(" +".toRegex(), " ")

            // For example, "1 2\n3 4" becomes "1&amp;2\\" then a newline, then "3&amp;4", inside a
            // 19-column spec.
            mLaTex += value.replace(" ".toRegex(), "&amp;")

            mLaTex += "\n\\end{array}\\right$separatorMatrixEnd"

            return mLaTex
        }

        /**
         * Builds an augmented matrix A | B from each cell's Fraction.toLaTex(). The rows of mA
         * drive the loop, so mB needs at least that many rows. The spec holds cols(A)+1 columns,
         * the extra one for the \bigg| separator cell, plus cols(B). For example, a 2x2 A with a
         * 2x1 B gives rrrr.
         */
        fun toLaTex(mA: Matrix, mB: Matrix): String {

            var latex = "\\left( \\begin{array}{"
            latex += getConcatChar("r", mA.cols() + 1)
            latex += getConcatChar("r", mB.cols())
            latex += "}"

            val strBuilder = StringBuilder()
            for (i in 0 until mA.rows()) {
                for (j in 0 until mA.cols()) {
                    strBuilder.append(mA.get(i, j).toLaTex())
                    strBuilder.append(" &amp; ")
                }

                strBuilder.append("\\bigg| &amp; ")

                for (k in 0 until mB.cols()) {
                    strBuilder.append(mB.get(i, k).toLaTex())

                    if (k + 1 < mB.cols()) {
                        strBuilder.append(" &amp; ")
                    }
                }

                if (i + 1 < mA.rows()) {
                    strBuilder.append("\\\\")
                }
            }

            latex += "$strBuilder \\end{array} \\right) "

            return latex
        }

        /**
         * Right-aligns cells in columns. The widest row (the last one on ties, because of >=)
         * fixes the column count, and each cell is left-padded to its column's longest token.
         * Missing cells in short rows become "0". For example, "1 22\n333 4" becomes "  1 22\n333
         * 4".
         */
        @JvmStatic
        fun formatAlign(mTextMatrix: String): String {
            val mText = mTextMatrix.trim().replace(" +".toRegex(), " ")
                .replace("\n *".toRegex(), "\n")
            val mMatrix = mText.trim()
            val mRow = mMatrix.split("\n+".toRegex()).toTypedArray()

            var indexMax = 0
            var elementsMax = 0
            val response = StringBuilder()
            if (mRow.isNotEmpty()) {
                for (k in mRow.indices) {
                    val A = mRow[k].split(" +".toRegex()).toTypedArray()
                    if (A.size >= elementsMax) {
                        elementsMax = A.size
                        indexMax = k
                    }
                }

                val columnMax = mRow[indexMax].split(" +".toRegex()).toTypedArray().size
                // Longest token per column, sized by the widest row so the indices of every
                // shorter row fit.
                val vLongerElementByColumn = IntArray(columnMax)
                for (k in mRow.indices) {
                    val mElementRow = mRow[k].split(" +".toRegex()).toTypedArray()
                    for (l in mElementRow.indices) {
                        vLongerElementByColumn[l] =
                            vLongerElementByColumn[l].coerceAtLeast(mElementRow[l].length)
                    }
                }

                for (k in mRow.indices) {
                    val mElementRow = mRow[k].split(" +".toRegex()).toTypedArray()
                    for (l in 0 until columnMax) {
                        if (l < mElementRow.size) {
                            response.append(
                                getCompleteSpace(
                                    vLongerElementByColumn[l],
                                    mElementRow[l]
                                )
                            )
                            response.append(mElementRow[l])
                        } else {
                            response.append(getCompleteSpace(vLongerElementByColumn[l] + 1, "0"))
                            response.append("0")
                        }

                        if (l + 1 < mElementRow.size) {
                            response.append(" ")
                        }
                    }

                    if (k + 1 < mRow.size) {
                        response.append("\n")
                    }
                }
            } else {
                response.append(mText)
            }

            return response.toString()
        }

        /**
         * Gives maxLen minus current.length spaces, or none when current is already that long.
         */
        private fun getCompleteSpace(maxLen: Int, current: String): String {
            val strBuilder = StringBuilder()
            for (i in 0 until maxLen - current.length) {
                strBuilder.append(" ")
            }

            return strBuilder.toString()
        }

        /**
         * Repeats ch number times; zero gives "".
         */
        private fun getConcatChar(ch: String, number: Int): String {
            val strBuilder = StringBuilder()
            for (i in 0 until number) {
                strBuilder.append(ch)
            }

            return strBuilder.toString()
        }
    }

}
