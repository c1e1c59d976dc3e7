/*
 * Reads three MatrixViews into Matrix objects when constructed, reformats their text inputs, and
 * copies the user's fraction and rounding preferences into static fields of MatrixOperations.
 * process runs one chosen operation on Dispatchers.Default. Each branch validates the operands it
 * needs, computes the result through MatrixOperations and renders it as a string with
 * MatrixMathView. The outcome goes back on the main thread to the registered OnOperationFinish, as
 * onFinish with that string or as onFailed with the MatrixException message. setOnOperationFinish
 * must be called before process, because the listener is dereferenced with !!.
 */
package com.zenletia.matrix.matrix

import android.content.Context
import androidx.preference.PreferenceManager
import com.zenletia.matrix.SettingsFragment
import com.zenletia.matrix.matrix.exceptions.MatrixException
import com.zenletia.matrix.matrix.util.Matrix
import com.zenletia.matrix.matrix.util.MatrixOperations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Matrix operations handle in background in thread
 */
class AsyncMatrixOperation(context: Context, matrixViewMain: MatrixView, matrixViewSecond: MatrixView,
                           matrixViewBeta: MatrixView) {

    private val context: Context
    private val operations: MatrixOperations = MatrixOperations(context)
    /**
     * Read from the views once in init; runInBackground works on these fields and never goes back
     * to the views.
     */
    private val matrixMain: Matrix
    private val matrixSecond: Matrix
    private val matrixBeta: Matrix
    /**
     * Holds only the latest launch, since each process call overwrites it, so cancel stops only
     * the operation started last.
     */
    private var job: Job? = null
    private var onOperationFinish: OnOperationFinish? = null
    /**
     * Written by runInBackground and read by process on the main thread. failedMessage is not
     * cleared on success, but it is read only while failed is true.
     */
    private var failed = false
    private var failedMessage: String? = null

    init {
        this.context = context
        matrixMain = matrixViewMain.toMatrix()
        matrixSecond = matrixViewSecond.toMatrix()
        matrixBeta = matrixViewBeta.toMatrix()

        // Runs after the three toMatrix calls, so the matrices above are built before the inputs
        // are rewritten.
        matrixViewBeta.reformatEditTextInput()
        // convert input adjust matrix to valid format
        matrixViewMain.reformatEditTextInput()
        matrixViewSecond.reformatEditTextInput()

        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        // These fields are set on the MatrixOperations class rather than on the operations
        // instance, so every user of MatrixOperations sees them. isFraction is true when the
        // preference is absent.
        MatrixOperations.isFraction = pref.getBoolean(SettingsFragment.CONVERT_TO_FRACTION, true)
        // The rounding preference is stored as a string: the default "3" parses to 3, and a
        // non-numeric value makes parseInt throw NumberFormatException from the constructor.
        MatrixOperations.numberRound = Integer.parseInt(pref.getString(SettingsFragment.NUMBER_DIGITS_ROUND, "3")!!)
    }

    fun setOnOperationFinish(onOperationFinish: OnOperationFinish) {
        this.onOperationFinish = onOperationFinish
    }


    /**
     * The job runs in GlobalScope, so it is tied to no lifecycle and runs until it finishes or
     * cancel is called. If it is cancelled before the switch to Dispatchers.Main, withContext
     * throws CancellationException and neither callback runs.
     */
    fun process(operation: Int) {
        job = GlobalScope.launch(Dispatchers.Default) {
            val result = runInBackground(operation)
            withContext(Dispatchers.Main) {
                // If no listener was set, !! throws NullPointerException here on the main thread.
                if (failed) onOperationFinish!!.onFailed(failedMessage) else onOperationFinish!!.onFinish(result)

            }
        }
    }


    fun cancel() {

        // Does nothing if process has never been called.
        if (job != null) job!!.cancel()
    }


    /**
     * Picks a branch by the operation constant. Every branch validates its operands before
     * computing, so invalid input throws before any arithmetic. Returns "" for an unknown constant
     * or when a MatrixException was caught.
     */
    private suspend fun runInBackground(operation: Int): String {
        var result = ""
        try {
            when (operation) {
                // In constants ending in AB the main matrix is the left operand; in those ending
                // in BA the second matrix is.
                MatrixOperations.ADD_AB -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, "+",
                            operations.addition(matrixMain, matrixSecond))
                }
                MatrixOperations.ADD_BA -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    // Same as ADD_AB with operands swapped: second plus main.
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, "+",
                            operations.addition(matrixSecond, matrixMain))
                }
                MatrixOperations.SUBTRACT_AB -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, "-",
                            operations.subtraction(matrixMain, matrixSecond))
                }
                MatrixOperations.SUBTRACT_BA -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, "-",
                            operations.subtraction(matrixSecond, matrixMain))
                }
                MatrixOperations.PRODUCT_AB -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, " \\cdot ",
                            operations.multiplication(matrixMain, matrixSecond))
                }
                MatrixOperations.PRODUCT_BA -> {
                    // Unlike PRODUCT_AB, this branch validates the second matrix first, so when
                    // both matrices are invalid the reported message comes from the second one.
                    matrixSecond.validateException(context)
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, " \\cdot ",
                            operations.multiplication(matrixSecond, matrixMain))
                }
                MatrixOperations.PRODUCT_aA -> {
                    // The extra flag marks beta as a scalar; its first entry is the Fraction used, as
                    // its printed form is rounded when decimals are on.
                    matrixBeta.validateException(context, true)
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseOperationAlpha(matrixBeta, matrixMain,
                            operations.multiplication(matrixBeta[0, 0], matrixMain))
                }
                // Same as PRODUCT_aA, but the scalar scales the second matrix.
                MatrixOperations.PRODUCT_aB -> {
                    matrixBeta.validateException(context, true)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperationAlpha(matrixBeta, matrixSecond,
                            operations.multiplication(matrixBeta[0, 0], matrixSecond))
                }
                MatrixOperations.TRACE -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseTrace(matrixMain, operations.trace(matrixMain))
                }
                MatrixOperations.TRANSPOSE -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseTranspose(matrixMain, operations.transpose(matrixMain))
                }
                MatrixOperations.DETERMINANT -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseDeterminant(matrixMain, operations.determinant(matrixMain))
                }
                MatrixOperations.INVERSE_GAUSS_JORDAN -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseInverseGauss(matrixMain, operations.inverseGauss(matrixMain))
                }
                MatrixOperations.INVERSE_DETERMINANT_AD_JOINT -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseInverseAdJoint(matrixMain, operations.inverseAdJoint(matrixMain))
                }
                MatrixOperations.CO_FACTOR -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseCoFactor(matrixMain, operations.coFactor(matrixMain))
                }
                MatrixOperations.AD_JOINT -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseAdJoint(matrixMain, operations.adJoint(matrixMain))
                }
                MatrixOperations.LU_DECOMPOSITION -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseLU(matrixMain, operations.decompositionLU(matrixMain))
                }
                MatrixOperations.RANK -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseRank(matrixMain, operations.rank(matrixMain))
                }
                MatrixOperations.NULL_SPACE -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseNullSpace(matrixMain, operations.nullSpace(matrixMain))
                }
                // All three equation branches validate and pass the main and second matrices in
                // that order.
                MatrixOperations.EQUATION_AB_CRAMER -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseCramer(matrixMain, matrixSecond, operations.equationCramer(matrixMain, matrixSecond))
                }
                MatrixOperations.EQUATION_AB_INVERSE -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseEquationInverse(matrixMain, matrixSecond,
                            operations.equationInverse(matrixMain, matrixSecond))
                }
                MatrixOperations.EQUATION_AB_GAUSS_JORDAN -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseEquationGaussJordan(matrixMain, matrixSecond,
                            operations.equationGaussJordan(matrixMain, matrixSecond))
                }
            }
            // Reset on every success, so a later successful run on the same instance after a
            // failed one reports onFinish.
            failed = false
        } catch (ex: MatrixException) {
            // Only MatrixException is caught here. Any other exception leaves the launched
            // coroutine and no callback is made.
            failed = true
            failedMessage = ex.message
            ex.printStackTrace()
        }

        return result
    }

    /**
     * process calls these on the main thread. onFailed receives the exception message, which may
     * be null.
     */
    interface OnOperationFinish {
        fun onFailed(message: String?)
        fun onFinish(result: String?)
    }
}
