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

    /**
     * Kept so every validateException call can resolve its messages.
     */
    private val context: Context
    private val operations: MatrixOperations = MatrixOperations(context)
    private val matrixMain: Matrix
    private val matrixSecond: Matrix
    private val matrixBeta: Matrix
    private var job: Job? = null
    private var onOperationFinish: OnOperationFinish? = null
    private var failed = false
    private var failedMessage: String? = null

    init {
        this.context = context
        // The matrices are read before any reformatting below, so the operation works on the input
        // as typed.
        matrixMain = matrixViewMain.toMatrix()
        matrixSecond = matrixViewSecond.toMatrix()
        matrixBeta = matrixViewBeta.toMatrix()

        matrixViewBeta.reformatEditTextInput()
        // convert input adjust matrix to valid format
        matrixViewMain.reformatEditTextInput()
        matrixViewSecond.reformatEditTextInput()

        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        // Companion settings, shared by every MatrixOperations and overwritten by each new
        // AsyncMatrixOperation.
        MatrixOperations.isFraction = pref.getBoolean(SettingsFragment.CONVERT_TO_FRACTION, true)
        // A stored value that is not an integer makes parseInt throw here, during construction.
        MatrixOperations.numberRound = Integer.parseInt(pref.getString(SettingsFragment.NUMBER_DIGITS_ROUND, "3")!!)
    }

    fun setOnOperationFinish(onOperationFinish: OnOperationFinish) {
        this.onOperationFinish = onOperationFinish
    }


    /**
     * The listener must be set before this runs, or the callback throws on the main thread. The
     * result and the failed flag are read only after runInBackground returns.
     */
    fun process(operation: Int) {
        job = GlobalScope.launch(Dispatchers.Default) {
            val result = runInBackground(operation)
            // If the job was cancelled, withContext throws on entry and neither callback runs.
            withContext(Dispatchers.Main) {
                if (failed) onOperationFinish!!.onFailed(failedMessage) else onOperationFinish!!.onFinish(result)

            }
        }
    }


    fun cancel() {

        // Cancels the coroutine; the callback is skipped if cancellation lands before the switch
        // to the main thread.
        if (job != null) job!!.cancel()
    }


    /**
     * Each branch validates its inputs before computing, so a bad matrix surfaces as
     * MatrixException. An unknown operation code leaves the result empty and reports success.
     */
    private suspend fun runInBackground(operation: Int): String {
        var result = ""
        try {
            when (operation) {
                20 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, "+",
                            operations.addition(matrixMain, matrixSecond))
                }
                21 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    // Same as 20 with operands swapped: second plus main.
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, "+",
                            operations.addition(matrixSecond, matrixMain))
                }
                22 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, "-",
                            operations.subtraction(matrixMain, matrixSecond))
                }
                23 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    // Second minus main; operand order matters for subtraction.
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, "-",
                            operations.subtraction(matrixSecond, matrixMain))
                }
                30 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, " \\cdot ",
                            operations.multiplication(matrixMain, matrixSecond))
                }
                31 -> {
                    // Second is validated first, so its error is the one reported when both are
                    // invalid.
                    matrixSecond.validateException(context)
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, " \\cdot ",
                            operations.multiplication(matrixSecond, matrixMain))
                }
                32 -> {
                    // The extra flag marks beta as a scalar; its first entry is the Fraction used, as
                    // its printed form is rounded when decimals are on.
                    matrixBeta.validateException(context, true)
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseOperationAlpha(matrixBeta, matrixMain,
                            operations.multiplication(matrixBeta[0, 0], matrixMain))
                }
                33 -> {
                    matrixBeta.validateException(context, true)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseOperationAlpha(matrixBeta, matrixSecond,
                            operations.multiplication(matrixBeta[0, 0], matrixSecond))
                }
                1 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseTrace(matrixMain, operations.trace(matrixMain))
                }
                2 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseTranspose(matrixMain, operations.transpose(matrixMain))
                }
                3 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseDeterminant(matrixMain, operations.determinant(matrixMain))
                }
                4 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseInverseGauss(matrixMain, operations.inverseGauss(matrixMain))
                }
                5 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseInverseAdJoint(matrixMain, operations.inverseAdJoint(matrixMain))
                }
                6 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseCoFactor(matrixMain, operations.coFactor(matrixMain))
                }
                7 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseAdJoint(matrixMain, operations.adJoint(matrixMain))
                }
                8 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseLU(matrixMain, operations.decompositionLU(matrixMain))
                }
                9 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseRank(matrixMain, operations.rank(matrixMain))
                }
                10 -> {
                    matrixMain.validateException(context)
                    result = MatrixMathView.parseNullSpace(matrixMain, operations.nullSpace(matrixMain))
                }
                11 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseCramer(matrixMain, matrixSecond, operations.equationCramer(matrixMain, matrixSecond))
                }
                12 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseEquationInverse(matrixMain, matrixSecond,
                            operations.equationInverse(matrixMain, matrixSecond))
                }
                13 -> {
                    matrixMain.validateException(context)
                    matrixSecond.validateException(context)
                    result = MatrixMathView.parseEquationGaussJordan(matrixMain, matrixSecond,
                            operations.equationGaussJordan(matrixMain, matrixSecond))
                }
            }
            // Reset on success so a previous failure does not carry over.
            failed = false
        } catch (ex: MatrixException) {
            failed = true
            failedMessage = ex.message
            ex.printStackTrace()
        }

        return result
    }

    interface OnOperationFinish {
        fun onFailed(message: String?)
        fun onFinish(result: String?)
    }
}
