/*
 * Runs one matrix computation off the UI thread and hands the formatted LaTeX text to a listener.
 * The constructor reads the three MatrixView inputs into Matrix objects and copies the fraction
 * and rounding preferences into static fields of MatrixOperations, so those settings apply to
 * every later calculation, not just this task. doInBackground picks an operation from the integer
 * code passed to execute, validates the matrices that operation uses, computes with
 * MatrixOperations and formats the answer through MatrixMathView. onPostExecute then routes either
 * that text or the caught error message to the registered OnOperationFinish.
 */
package com.zenletia.matrix.Matrix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenletia.matrix.Matrix.Exceptions.MatrixException;
import com.zenletia.matrix.Matrix.Util.Fraction;
import com.zenletia.matrix.Matrix.Util.Matrix;
import com.zenletia.matrix.Matrix.Util.MatrixOperations;
import com.zenletia.matrix.SettingsFragment;

public class AsyncMatrixOperation extends AsyncTask<Integer, String, String> {

    /**
     * Written by doInBackground and read afterwards by onPostExecute to choose between OnFailed
     * and OnFinish; failedMessage only matters when this is true.
     */
    private boolean failed = false;
    private Context context;

    /**
     * Both callbacks are invoked from onPostExecute on the UI thread: OnFinish receives the LaTeX
     * string and OnFailed receives the MatrixException message.
     */
    public interface OnOperationFinish {
        void OnFinish(String numberResult);

        void OnFailed(String message);
    }

    private OnOperationFinish onOperationFinish;
    private MatrixOperations operations;
    /**
     * matrixMain and matrixSecond are the two operand matrices; matrixBeta is read only by codes
     * 32 and 33, where its text is parsed as a Fraction scalar.
     */
    private Matrix matrixMain, matrixSecond, matrixBeta;
    private String failedMessage;

    public void setOnOperationFinish(OnOperationFinish onOperationFinish) {
        this.onOperationFinish = onOperationFinish;
    }

    /**
     * Reads and reformats views, so it belongs on the UI thread. Every toMatrix call comes before
     * any reformatEditTextInput call, so the matrices are captured from the fields before those
     * fields are reformatted.
     */
    public AsyncMatrixOperation(Context context, MatrixView matrixAlpha, MatrixView matrixBeta, MatrixView matrixBeta2) {
        this.context = context;
        this.matrixMain = matrixAlpha.toMatrix();
        this.matrixSecond = matrixBeta.toMatrix();
        this.matrixBeta = matrixBeta2.toMatrix();
        operations = new MatrixOperations(context);
        matrixBeta2.reformatEditTextInput();

        matrixAlpha.reformatEditTextInput();
        matrixBeta.reformatEditTextInput();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These are static fields, so the values written here stay in effect for all
        // MatrixOperations work until the next task overwrites them. The rounding setting is
        // stored as a string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException from this constructor.
        MatrixOperations.isFraction = sharedPreferences.getBoolean(SettingsFragment.CONVERT_TO_FRACTION, true);
        MatrixOperations.numberRound = Integer.parseInt(sharedPreferences.getString(SettingsFragment.NUMBER_DIGITS_ROUND, "3"));

    }

    @Override
    protected String doInBackground(Integer... parames) {
        // Stays empty when the code matches no case or an exception is thrown, so an unknown code
        // ends in OnFinish with an empty string.
        String result = "";
        // Only parames[0] is read. Each case validates the matrices it uses before computing, so a
        // MatrixException from validation or from the operation skips formatting and goes to the
        // catch.
        try {
            // Operation codes: 1-13 single matrix and equations, 20-23 addition/subtraction, 30-33 multiplication
            switch (parames[0]) {
                case 1:
                    matrixMain.validateException(context);
                    Fraction trace = operations.trace(matrixMain);
                    result = MatrixMathView.parseTrace(matrixMain, trace);
                    break;
                case 2:
                    matrixMain.validateException(context);
                    Matrix transpose = operations.transpose(matrixMain);
                    result = MatrixMathView.parseTranspose(matrixMain, transpose);
                    break;
                case 3:
                    matrixMain.validateException(context);
                    Fraction determinant = operations.determinant(matrixMain);
                    result = MatrixMathView.parseDeterminant(matrixMain, determinant);
                    break;
                case 4:
                    matrixMain.validateException(context);
                    Matrix inverse_gauss = operations.inverseGauss(matrixMain);
                    result = MatrixMathView.parseInverseGauss(matrixMain, inverse_gauss);
                    break;
                case 5:
                    matrixMain.validateException(context);
                    Matrix inverse_adjoint = operations.inverseAdJoint(matrixMain);
                    result = MatrixMathView.parseInverseAdJoint(matrixMain, inverse_adjoint);
                    break;
                case 6:
                    matrixMain.validateException(context);
                    Matrix cofactor = operations.coFactor(matrixMain);
                    result = MatrixMathView.parseCoFactor(matrixMain, cofactor);
                    break;
                case 7:
                    matrixMain.validateException(context);
                    Matrix adJoint = operations.adJoint(matrixMain);
                    result = MatrixMathView.parseAdJoint(matrixMain, adJoint);
                    break;
                case 8:
                    matrixMain.validateException(context);
                    Matrix lu = operations.decompositionLU(matrixMain);
                    result = MatrixMathView.parseLU(matrixMain, lu);
                    break;
                case 9:
                    matrixMain.validateException(context);
                    Fraction rank = operations.rank(matrixMain);
                    result = MatrixMathView.parseRank(matrixMain, rank);
                    break;
                case 10:
                    matrixMain.validateException(context);
                    Matrix nullSpace = operations.nullSpace(matrixMain);
                    result = MatrixMathView.parseNullSpace(matrixMain, nullSpace);
                    break;
                // Codes 11 to 13 need both matrices and pass matrixMain first; the formatter
                // writes them as the left side and right side of an equation in X using their
                // names.
                case 11:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix cramer = operations.equationCramer(matrixMain, matrixSecond);
                    result = MatrixMathView.parseCramer(matrixMain, matrixSecond, cramer);
                    break;
                case 12:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix equationInverse = operations.equationInverse(matrixMain, matrixSecond);
                    result = MatrixMathView.parseEquationInverse(matrixMain, matrixSecond, equationInverse);
                    break;
                case 13:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix equationGaussJordan = operations.equationGaussJordan(matrixMain, matrixSecond);
                    result = MatrixMathView.parseEquationGaussJordan(matrixMain, matrixSecond, equationGaussJordan);
                    break;
                case 20:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix add = operations.addition(matrixMain, matrixSecond);
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, "+", add);
                    break;
                // Codes 21, 23 and 31 put matrixSecond first in both the computation and the
                // display; for subtraction and multiplication this changes the result.
                case 21:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix addBetaAlpha = operations.addition(matrixSecond, matrixMain);
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, "+", addBetaAlpha);
                    break;
                case 22:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix subtraction = operations.subtraction(matrixMain, matrixSecond);
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, "-", subtraction);
                    break;
                case 23:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix subtractionSecond = operations.subtraction(matrixSecond, matrixMain);
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, "-", subtractionSecond);
                    break;
                case 30:
                    matrixMain.validateException(context);
                    matrixSecond.validateException(context);
                    Matrix multiplicationAlphaBeta = operations.multiplication(matrixMain, matrixSecond);
                    result = MatrixMathView.parseOperation(matrixMain, matrixSecond, " \\cdot ", multiplicationAlphaBeta);
                    break;
                case 31:
                    // Validation runs on matrixSecond before matrixMain here, so if both are
                    // invalid the reported message comes from matrixSecond.
                    matrixSecond.validateException(context);
                    matrixMain.validateException(context);
                    Matrix multiplicationBetaAlpha = operations.multiplication(matrixSecond, matrixMain);
                    result = MatrixMathView.parseOperation(matrixSecond, matrixMain, " \\cdot ", multiplicationBetaAlpha);
                    break;

                case 32:
                    // matrixBeta is validated with the extra true argument, then its toString text
                    // is parsed into a Fraction that multiplies matrixMain.
                    matrixBeta.validateException(context, true);
                    matrixMain.validateException(context);
                    Fraction fraction = new Fraction(matrixBeta.toString());
                    Matrix multiplicationBetaAlpha_ = operations.multiplication(fraction, matrixMain);
                    result = MatrixMathView.parseOperationAlpha(matrixBeta, matrixMain, multiplicationBetaAlpha_);
                    break;

                case 33:
                    // Same as code 32, but the scalar multiplies matrixSecond.
                    matrixBeta.validateException(context, true);
                    matrixSecond.validateException(context);
                    Fraction fraction_ = new Fraction(matrixBeta.toString());
                    Matrix multiplicationBetaBeta = operations.multiplication(fraction_, matrixSecond);
                    result = MatrixMathView.parseOperationAlpha(matrixBeta, matrixSecond, multiplicationBetaBeta);
                    break;

            }
            // Cleared on success so the flag reflects only this run.
            failed = false;
        } catch (MatrixException e) {
            // Only MatrixException is handled here; result is still empty, and the message becomes
            // the OnFailed argument.
            failed = true;
            failedMessage = e.getMessage();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the UI thread with doInBackground's return value. The listener is called without a
     * null check, so setOnOperationFinish must be called before the task completes.
     */
    @Override
    protected void onPostExecute(String lastText) {
        if (failed) {
            onOperationFinish.OnFailed(failedMessage);
        } else {
            onOperationFinish.OnFinish(lastText);
        }
    }
}
