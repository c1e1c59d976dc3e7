/*
 * Formats an operation's input, its recorded steps and its result into one LaTeX array string for
 * display. Every parse method opens with a row naming the operation and its operands. Each then
 * appends the result object's Step list when MatrixOperations.Companion.canSeeSteps() returns
 * true, and closes the array. When steps are hidden, parseLU, parseCramer and parseEquationInverse
 * read fixed step indexes, so their step lists must be long enough. parseLU, parseNullSpace,
 * parseCramer and the two equation methods add no final toLaTex row, so the answer shows only
 * through those steps.
 */
package com.zenletia.matrix.matrix;

import com.zenletia.matrix.matrix.util.Fraction;
import com.zenletia.matrix.matrix.util.Matrix;
import com.zenletia.matrix.matrix.util.MatrixOperations;
import com.zenletia.matrix.matrix.util.Step;

import java.util.ArrayList;

/**
 * Builds $$-delimited LaTeX arrays for display. Column separators are written as the HTML entity
 * "&amp;". Each "\\\\\\\\" literal yields four backslash characters as a row break.
 */
class MatrixMathView {


    static String parseTrace(Matrix matrix, Fraction trace) {

        ArrayList<Step> steps = trace.getSteps();

        String result = String.format("$$\\begin{array}{rl}Tr(%s) =&amp; Tr %s\\\\\\\\", matrix.getName(), matrix.toLaTex());
        // Intermediate steps are included only when canSeeSteps() allows them. Otherwise only the
        // opening and result rows appear.
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                // Each step is inserted with %s, that is Step.toString, after an equals cell, so
                // it lines up under the first row's equals sign in the rl layout.
                result += String.format(" =&amp;%s\\\\\\\\", (steps.get(i)));
            }
        }
        result += String.format("Tr(%s) =&amp;%s\\end{array}$$", matrix.getName(), trace.toLaTex());
        return result;
    }

    static String parseTranspose(Matrix matrix, Matrix transposed) {

        ArrayList<Step> steps = transposed.getSteps();

        String result = String.format("$$\\begin{array}{rl} %s^{T} = &amp; %s^{T}\\\\\\\\", matrix.getName(), matrix.toLaTex());
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                // only matrix steps are shown
                if (steps.get(i).getType() == Step.TYPE_MATRIX) {
                    result += String.format("= &amp;%s\\\\\\\\", (steps.get(i)));
                }
            }
        }
        result += String.format("%s^{T} = &amp;%s\\end{array}$$", matrix.getName(), transposed.toLaTex());
        return result;
    }

    static String parseDeterminant(Matrix matrix, Fraction determinant) {

        ArrayList<Step> steps = determinant.getSteps();

        // Passing "|" twice draws the matrix between vertical bars, the usual determinant
        // notation.
        String result = String.format("$$\\begin{array}{rl}\\left|%s\\right| =&amp; %s\\\\\\\\", matrix.getName(), matrix.toLaTex("|", "|"));
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += String.format("=&amp;%s\\\\\\\\", (steps.get(i)));
            }
        }
        // Unlike parseTrace and parseRank, the result goes in through %s, so the Fraction's
        // toString form is used rather than toLaTex.
        result += String.format("\\left|%s\\right| =&amp; %s\\end{array}$$", matrix.getName(), determinant);
        return result;
    }

    static String parseInverseGauss(Matrix matrix, Matrix inverse) {

        ArrayList<Step> steps = inverse.getSteps();

        String result = "$$\\begin{array}{rllllllll}" + matrix.getName() + "^{-1}=&amp;" + matrix.toLaTex() + "^{-1} \\\\\\\\";
        result += ("(" + matrix.getName() + "| I" + ") \\simeq &amp; ( I | " + matrix.getName() + "^{-1} ) \\\\\\\\");
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                // Steps are appended after a single space with no alignment cell of their own, so
                // any & separators must come from each Step's text.
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        }
        result += matrix.getName() + "^{-1}=&amp;" + inverse.toLaTex();
        result += "\\end{array}$$";


        return result;
    }

    static String parseInverseAdJoint(Matrix matrix, Matrix inverse) {

        ArrayList<Step> steps = inverse.getSteps();

        String result = "$$\\begin{array}{rllllllll}" + matrix.getName() + "^{-1} =&amp;" + matrix.toLaTex() + "^{-1} \\\\\\\\";
        result += (matrix.getName() + "^{-1} =&amp; " + "\\frac{ Adj(" + matrix.getName() + ") }{ Det|" + matrix.getName() + "|} \\\\\\\\");
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        }
        result += matrix.getName() + "^{-1}=&amp;" + inverse.toLaTex();
        result += "\\end{array}$$";


        return result;
    }

    static String parseLU(Matrix matrix, Matrix lu) {

        ArrayList<Step> steps = lu.getSteps();

        String result = "$$\\begin{array}{rllllllll}" + matrix.getName() + "=&amp; L \\cdot U \\\\\\\\";
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        } else {
            // With steps hidden only the last two steps are shown, so the list needs at least two
            // entries or steps.get fails.
            result += (" " + steps.get(steps.size() - 2) + "  \\\\\\\\");
            result += (" " + steps.get(steps.size() - 1) + "  \\\\\\\\");
        }
        result += "\\end{array}$$";
        return result;
    }

    static String parseRank(Matrix matrix, Fraction rank) {

        ArrayList<Step> steps = rank.getSteps();

        String result = String.format("$$\\begin{array}{rl}Rank(%s) =&amp; Rank %s\\\\\\\\", matrix.getName(), matrix.toLaTex());
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                // Rank steps get no equals cell, unlike the trace and determinant rows.
                result += String.format(" %s\\\\\\\\", (steps.get(i)));
            }
        }
        result += String.format("Rank(%s) =&amp;%s\\end{array}$$", matrix.getName(), rank.toLaTex());
        return result;
    }

    static String parseNullSpace(Matrix matrix, Matrix nullSpace) {

        ArrayList<Step> steps = nullSpace.getSteps();

        String result = "$$\\begin{array}{rllllllll}N(" + matrix.getName() + ")  \\sim &amp; (" + matrix.getName() + "| 0 ) \\\\\\\\";
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        } else {
            // With steps hidden and more than two available, the output shows the first step, two
            // ellipsis rows and the last two steps; for example, five steps show indexes 0, 3 and
            // 4. Two or fewer steps leave only the opening row.
            if (steps.size() > 2) {
                result += (" " + steps.get(0) + "  \\\\\\\\");
                result += (" ... &amp;.... \\\\\\\\");
                result += (" ... &amp;.... \\\\\\\\");
                result += (" " + steps.get(steps.size() - 2) + "  \\\\\\\\");
                result += (" " + steps.get(steps.size() - 1) + "  \\\\\\\\");
            }
        }
        result += "\\end{array}$$";
        return result;
    }

    static String parseCoFactor(Matrix matrix, Matrix cofactor) {
        ArrayList<Step> steps = cofactor.getSteps();

        String result = "$$\\begin{array}{rllllllll}Cof(" + matrix.getName() + ") =&amp; Cof " + matrix.toLaTex() + "\\\\\\\\";
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        }
        // This closing row ends with a row break before \end{array}, which the trace, transpose
        // and determinant results do not.
        result += "Cof(" + matrix.getName() + ") =&amp; " + cofactor.toLaTex() + "\\\\\\\\";
        result += "\\end{array}$$";

        return result;
    }

    static String parseAdJoint(Matrix matrix, Matrix adjoint) {


        ArrayList<Step> steps = adjoint.getSteps();

        String result = "$$\\begin{array}{rllllllll}Adj(" + matrix.getName() + ") =&amp; Adj " + matrix.toLaTex() + "\\\\\\\\";
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        }
        result += "Adj(" + matrix.getName() + ") =&amp; " + adjoint.toLaTex() + "\\\\\\\\";
        result += "\\end{array}$$";

        return result;
    }

    static String parseCramer(Matrix a, Matrix x, Matrix res) {
        ArrayList<Step> steps = res.getSteps();

        String result = "$$\\begin{array}{rllllllll}" + a.getName() + "X=&amp; " + x.getName() + " \\\\\\\\";
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        } else {
            // The hidden-steps view shows index 2 and the last step, so at least three steps are
            // needed; with exactly three, both reads return the same step and it appears twice.
            result += (" " + steps.get(2) + "  \\\\\\\\");
            result += (" " + steps.get(steps.size() - 1) + "  \\\\\\\\");
        }
        result += "\\end{array}$$";
        return result;
    }

    static String parseEquationInverse(Matrix a, Matrix x, Matrix res) {
        ArrayList<Step> steps = res.getSteps();

        String result = "$$\\begin{array}{rllllllll}" + a.getName() + "X=&amp; " + x.getName() + " \\\\\\\\";
        result += ("X=&amp; " + a.getName() + "^{-1} \\cdot " + x.getName() + " \\\\\\\\");
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        } else {
            // Only the final step is shown here, so the list must not be empty.
            result += (" " + steps.get(steps.size() - 1) + "  \\\\\\\\");
        }
        result += "\\end{array}$$";
        return result;
    }

    static String parseEquationGaussJordan(Matrix a, Matrix x, Matrix res) {
        ArrayList<Step> steps = res.getSteps();

        String result = "$$\\begin{array}{rllllllll}" + a.getName() + "\\cdot X = &amp; " + x.getName() + " \\\\\\\\";
        result += (" \\sim &amp; (" + a.getName() + "| " + x.getName() + ")  \\\\\\\\");
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        } else {
            // The shortened view needs more than three steps: the first step, two ellipsis rows,
            // then the last three. With four steps that is indexes 0, 1, 2 and 3, each shown once;
            // three or fewer show no step rows.
            if (steps.size() > 3) {
                result += (" " + steps.get(0) + "  \\\\\\\\");
                result += (" ... &amp;.... \\\\\\\\");
                result += (" ... &amp;.... \\\\\\\\");
                result += (" " + steps.get(steps.size() - 3) + "  \\\\\\\\");
                result += (" " + steps.get(steps.size() - 2) + "  \\\\\\\\");
                result += (" " + steps.get(steps.size() - 1) + "  \\\\\\\\");
            }
        }
        result += "\\end{array}$$";
        return result;
    }

    static String parseOperation(Matrix a, Matrix b, String operand, Matrix add) {
        ArrayList<Step> steps = add.getSteps();

        // operand goes both between the names and between the rendered matrices; callers pass "+",
        // "-" or " \\cdot ". Here the alignment cell comes before the equals sign, unlike the
        // other formatters.
        String result = "$$\\begin{array}{rl}" + a.getName() + operand + b.getName() + " "
                + "&amp; =" + a.toLaTex() + operand + b.toLaTex() + "\\\\\\\\";
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        }
        result += a.getName() + operand + b.getName() + " "
                + "&amp; =" + add.toLaTex() + "\\\\\\\\";


        result += "\\end{array}$$";

        return result;
    }

    static String parseOperationAlpha(Matrix beta, Matrix x, Matrix res) {
        String betaName = beta.getName();
        // A name equal to the character ß is written as the LaTeX command \beta; any other name is
        // used unchanged in both the opening and result rows.
        if (betaName.equals("\u00df"))
            betaName = "\\beta";
        ArrayList<Step> steps = res.getSteps();

        String result = "$$\\begin{array}{rl}" + betaName + " \\cdot " + x.getName() + "= &amp;" + beta.toLaTex() + " \\cdot " + x.toLaTex() + "\\\\\\\\";
        if (MatrixOperations.Companion.canSeeSteps()) {
            for (int i = 0; i < steps.size(); i++) {
                result += (" " + steps.get(i) + "  \\\\\\\\");
            }
        }
        result += betaName + " \\cdot " + x.getName() + " =&amp; " + res.toLaTex() + "\\\\\\\\";


        result += "\\end{array}$$";

        return result;
    }


}
