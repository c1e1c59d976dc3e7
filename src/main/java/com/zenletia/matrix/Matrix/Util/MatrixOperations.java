/*
 * Performs matrix arithmetic on Fraction entries and, for each result, records a list of Step
 * objects holding LaTeX text that shows the working. An operation that needs a certain shape
 * checks it first and throws MatrixException with a message looked up through resources. It then
 * computes the value, builds LaTeX for the symbolic formula and for the numbers substituted into
 * it, and attaches these with setSteps. Higher operations reuse lower ones: inverseAdJoint uses
 * determinant, adJoint (itself coFactor plus transpose) and scalar multiplication, and
 * equationInverse uses inverseAdJoint. inverseGauss, equationGaussJordan, nullSpace and rank all
 * go through the private gauss elimination, which applies swapRow, multiplyRow and
 * subtractMultiplyRow. Those helpers each return an updated clone of the matrix they are given.
 */
package com.zenletia.matrix.Matrix.Util;

import android.content.Context;
import android.content.res.Resources;

import com.zenletia.matrix.Matrix.Exceptions.MatrixException;
import com.zenletia.matrix.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MatrixOperations
{
    /**
     * Operation codes. getOperationNameByCode turns each one back into its constant's name. Inside
     * this class only NULL_SPACE is read, as the operation argument that changes how gauss words
     * its final steps.
     */
    public static final int TRACE = 1;
    public static final int TRANSPOSE = 2;
    public static final int DETERMINANT = 3;
    public static final int INVERSE_GAUSS_JORDAN = 4;
    public static final int INVERSE_DETERMINANT_AD_JOINT = 5;
    public static final int CO_FACTOR = 6;
    public static final int AD_JOINT = 7;
    public static final int LU_DECOMPOSITION = 8;
    public static final int RANK = 9;
    public static final int NULL_SPACE = 10;
    public static final int EQUATION_AB_CRAMER = 11;
    public static final int EQUATION_AB_INVERSE = 12;
    public static final int EQUATION_AB_GAUSS_JORDAN = 13;
    public static final int ADD_AB = 20;
    public static final int ADD_BA = 21;
    public static final int SUBTRACT_AB = 22;
    public static final int SUBTRACT_BA = 23;
    public static final int PRODUCT_AB = 30;
    public static final int PRODUCT_BA = 31;
    public static final int PRODUCT_aA = 32;
    public static final int PRODUCT_aB = 33;

    public static final int GROUP_SINGLE = 1;
    public static final int GROUP_EQUATION = 2;
    public static final int GROUP_ADD_SUB = 3;
    public static final int GROUP_PRODUCT = 4;

    public static boolean isFraction = true;
    public static boolean IS_PRO_VERSION = false;
    public static int numberRound = 3;

    /**
     * Source of localized messages. It is null after the no-argument constructor, and then both
     * getString helpers return an empty string, so exception messages and the text pieces in steps
     * come out empty while all arithmetic still works.
     */
    private android.content.res.Resources resources;

    public MatrixOperations(Context context)
    {
        this.resources = context.getResources();
    }
    /**
     * Builds an instance with no resources, for use where no Context exists. Every looked-up
     * message is then the empty string.
     */
    public MatrixOperations()
    {
        this.resources = null;
    }

    /**
     * Somar duas matrizes.
     *
     * @param m1
     * @param m2
     * @return
     */
    public Matrix addition(Matrix m1, Matrix m2) throws MatrixException
    {
        // Both operands must match in rows and in columns. Entries are then added position by
        // position.
        if (m1.rows() != m2.rows() || m1.cols() != m2.cols())
        {
            throw new MatrixException(getString(R.string.matrix_dimension_of_matrix_are_not_equal));
        }


        ArrayList<Step> steps = new ArrayList<>();
        // The result has m1's shape, which equals m2's after the check above.
        Matrix resultMatrix = new Matrix(m1.rows(), m1.cols());

        // The array declares 12 right-aligned columns. "&amp;" is the HTML-escaped LaTeX column
        // separator.
        String sequences = "\\left( \\begin{array}{rrrrrrrrrrrr}";
        String operations = "\\left( \\begin{array}{rrrrrrrrrrrr}";
        // One pass fills the result and both LaTeX bodies. operations names each entry
        // symbolically and sequences shows the values. If getNameLower returns a and b for a 2x2
        // pair, the first row of operations reads a_{1,1} + b_{1,1} &amp; a_{1,2} + b_{1,2}.
        for (int row = 0; row < m1.rows(); row++)
        {
            for (int col = 0; col < m1.cols(); col++)
            {
                resultMatrix.set(row, col, m1.get(row, col).add(m2.get(row, col)));

                operations += m1.getNameLower() + "_{" + (row + 1) + "," + (col + 1) + "}" +
                        " + " +
                        m2.getNameLower() + "_{" + (row + 1) + "," + (col + 1) + "}" +
                        ((col + 1 < m1.cols()) ? " &amp; " : "");

                // No literal plus sign is written between the two values here. toSignedLatex on
                // m2's entry supplies the operator from that value's own sign.
                sequences += m1.get(row, col).toLaTex() + m2.get(row, col).toSignedLatex() +
                        ((col + 1 < m1.cols()) ? " &amp; " : "");
            }
            // A row separator is added only between rows and never after the last one, so the
            // array closes right after its final entry.
            operations += (row + 1 < m1.rows()) ? "\\\\\\\\" : "";
            sequences += (row + 1 < m1.rows()) ? "\\\\\\\\" : "";
        }
        operations += "\\end{array} \\right)";
        sequences += "\\end{array} \\right)";

        // Two steps are recorded: first the symbolic formula, then the substituted values. Each
        // opens with = followed by the column separator.
        steps.add(new Step("= &amp; " + operations));
        steps.add(new Step("= &amp; " + sequences));

        // The steps travel with the result matrix, and callers read them back through getSteps.
        resultMatrix.setSteps(steps);

        return resultMatrix;
    }

    /**
     * Subtrair duas matriz.
     *
     * @param m1
     * @param m2
     * @return
     */
    public Matrix subtraction(Matrix m1, Matrix m2) throws MatrixException
    {
        // Subtraction needs the same shape rule as addition.
        if (m1.rows() != m2.rows() || m1.cols() != m2.cols())
        {
            throw new MatrixException(getString(R.string.matrix_dimension_of_matrix_are_not_equal));
        }


        ArrayList<Step> steps = new ArrayList<>();
        Matrix resultMatrix = new Matrix(m1.rows(), m1.cols());

        String sequences = "\\left( \\begin{array}{rrrrrrrrrrrr}";
        String operations = "\\left( \\begin{array}{rrrrrrrrrrrr}";
        for (int row = 0; row < m1.rows(); row++)
        {
            for (int col = 0; col < m1.cols(); col++)
            {
                // Each entry of the result is m1's entry minus m2's entry at the same position.
                resultMatrix.set(row, col, m1.get(row, col).subtract(m2.get(row, col)));

                operations += m1.getNameLower() + "_{" + (row + 1) + "," + (col + 1) + "}" +
                        " - " +
                        m2.getNameLower() + "_{" + (row + 1) + "," + (col + 1) + "}" +
                        ((col + 1 < m1.cols()) ? " &amp; " : "");

                // m2's value is multiplied by -1 before toSignedLatex, so its sign carries the
                // minus. For 5 and 2 the text shows 5 followed by the signed form of -2.
                sequences += m1.get(row, col).toLaTex() +
                        m2.get(row, col).multiply(new Fraction("-1")).toSignedLatex() +
                        ((col + 1 < m1.cols()) ? " &amp; " : "");
            }
            operations += (row + 1 < m1.rows()) ? "\\\\\\\\" : "";
            sequences += (row + 1 < m1.rows()) ? "\\\\\\\\" : "";
        }
        operations += "\\end{array} \\right)";
        sequences += "\\end{array} \\right)";

        steps.add(new Step("= &amp; " + operations));
        steps.add(new Step("= &amp; " + sequences));

        resultMatrix.setSteps(steps);

        return resultMatrix;
    }

    /**
     * Multiplicar duas matrizes.
     *
     * @param m1
     * @param m2
     * @return
     */
    public Matrix multiplication(Matrix m1, Matrix m2) throws MatrixException
    {
        //Primeira matriz tem de ter o mesmo n de colunas que a segunda de linhas
        if (m1.cols() != m2.rows())
        {
            throw new MatrixException(getString(R.string.matrix_dimension_col_different_row));
        }

        ArrayList<Step> steps = new ArrayList<>();
        // The product is m1.rows() by m2.cols(). For example, a 2x3 times a 3x4 gives a 2x4
        // result.
        Matrix m3 = new Matrix(m1.rows(), m2.cols());

        // This array declares 18 right-aligned columns, wider than the 12 used by addition and
        // subtraction.
        String operations = " \\left( \\begin{array}{rrrrrrrrrrrrrrrrrr}";
        String sequence = " \\left( \\begin{array}{rrrrrrrrrrrrrrrrrr}";
        for (int row = 0; row < m3.rows(); row++)
        {
            for (int col = 0; col < m3.cols(); col++)
            {
                // Each entry starts at zero and accumulates the dot product of row 'row' of m1
                // with column 'col' of m2.
                m3.set(row, col, Fraction.ZERO);
                String operations_num = "";
                String sequence_num = "";

                // n runs over m2.rows(), which equals m1.cols() after the check, so it walks along
                // m1's row and down m2's column together.
                for (int n = 0; n < m2.rows(); n++)
                {


                    operations_num += m1.getNameLower() + "_{" + (row + 1) + "," + (n + 1) + "}" +
                            " \\cdot " +
                            m2.getNameLower() + "_{" + (n + 1) + "," + (col + 1) + "}";

                    sequence_num += m1.get(row, n).toBrackets() +
                            " \\cdot " +
                            m2.get(n, col).toBrackets();

                    // This is the running sum. For the row (1, 2) and the column (3, 4), the sum
                    // goes 0 + 1·3 = 3, then 3 + 2·4 = 11.
                    m3.set(row, col, m3.get(row, col).add(m1.get(row, n).multiply(m2.get(n, col))));

                    // A plus sign goes only between terms, so each entry's text ends without an
                    // operator.
                    operations_num += (n + 1 < m2.rows()) ? " + " : "";
                    sequence_num += (n + 1 < m2.rows()) ? " + " : "";

                }

                operations += operations_num;
                sequence += sequence_num;

                operations += (col + 1 < m3.cols()) ? " &amp; " : "";
                sequence += (col + 1 < m3.cols()) ? " &amp; " : "";

            }
            operations += (row + 1 < m3.rows()) ? "\\\\\\\\" : "";
            sequence += (row + 1 < m3.rows()) ? "\\\\\\\\" : "";
        }


        operations += " \\end{array} \\right)";
        sequence += " \\end{array} \\right)";

        steps.add(new Step(" =&amp; " + operations));
        steps.add(new Step(" =&amp; " + sequence));

        m3.setSteps(steps);

        return m3;
    }

    /**
     * Multiplicar uma matriz por escalar.
     *
     * @param r
     * @param m
     * @return
     */
    public Matrix multiplication(Fraction r, Matrix m)
    {
        // The scalar product needs no shape check, because every entry is simply multiplied by r.
        Matrix m3 = new Matrix(m.rows(), m.cols());
        ArrayList<Step> steps = new ArrayList<>();

        String operations = " \\left( \\begin{array}{rrrrrrrrrrrrrrrrrr}";
        String sequence = " \\left( \\begin{array}{rrrrrrrrrrrrrrrrrr}";

        for (int row = 0; row < m3.rows(); row++)
        {
            for (int col = 0; col < m3.cols(); col++)
            {
                // The symbolic step always writes \beta for the scalar, whatever r's value is. The
                // actual value appears only in the sequence text.
                operations += " \\beta \\cdot " + m.getNameLower() + "_{" + (row + 1) + "," + (col + 1) + "}";
                sequence += r.toBrackets() + " \\cdot " + m.get(row, col).toBrackets();

                // r multiplies from the left, and the result has m's shape.
                m3.set(row, col, r.multiply(m.get(row, col)));

                operations += (col + 1 < m3.cols()) ? " &amp; " : "";
                sequence += (col + 1 < m3.cols()) ? " &amp; " : "";

            }
            operations += (row + 1 < m3.rows()) ? "\\\\\\\\" : "";
            sequence += (row + 1 < m3.rows()) ? "\\\\\\\\" : "";
        }

        operations += " \\end{array} \\right)";
        sequence += " \\end{array} \\right)";

        steps.add(new Step(" =&amp; " + operations));
        steps.add(new Step(" =&amp; " + sequence));

        m3.setSteps(steps);
        return m3;
    }

    /**
     * Traço da matriz.
     *
     * @return
     */
    public Fraction trace(Matrix matrix) throws MatrixException
    {
        // The trace is defined only for a square matrix.
        if (!matrix.isSquare())
        {
            throw new MatrixException(getString(R.string.matrix_is_not_square, matrix.getName()));
        }

        // sum starts at ZERO and adds each diagonal entry in turn. For a diagonal of 1, 5 and 9 it
        // goes 1, 6, 15.
        Fraction sum = Fraction.ZERO;
        ArrayList<Step> steps = new ArrayList<>();
        String operation = "";
        String aLaTeX = "";

        for (int i = 0; i < matrix.rows(); i++)
        {
            // Every term after the first is prefixed with +. The format's space means the first
            // term starts with a blank, as in " a_{1,1}" followed by "+ a_{2,2}".
            operation += String.format("%s %s_{%s,%s}", (i == 0) ? "" : "+", matrix.getNameLower(), i + 1, i + 1);
            // The flag is true only for the first diagonal entry, matching the leading symbolic
            // term that has no operator.
            aLaTeX += matrix.get(i, i).toSignedLatex(i == 0);

            sum = sum.add(matrix.get(i, i));
        }

        steps.add(new Step(operation));
        steps.add(new Step(aLaTeX));

        // The steps attach to the returned Fraction, the same way matrix results carry theirs.
        sum.setSteps(steps);

        return sum;
    }

    /**
     * Matriz transposta.
     *
     * @return
     */
    public Matrix transpose(Matrix matrix) throws MatrixException
    {
        // The transpose swaps the dimensions, so a 2x3 input gives a 3x2 result.
        Matrix transpose = new Matrix(matrix.cols(), matrix.rows());
        ArrayList<Step> steps = new ArrayList<>();
        String stringMatrix = "";

        for (int row = 0; row < transpose.rows(); row++)
        {
            for (int col = 0; col < transpose.cols(); col++)
            {
                // Entry (row, col) of the result is entry (col, row) of the input.
                transpose.set(row, col, matrix.get(col, row));

                // The symbolic label always uses a, whatever the matrix's name. Entries are
                // separated by spaces and rows by newlines before Matrix.toLaTex renders the text.
                // For a 2x3 input the first row reads a_{1,1} a_{2,1}.
                stringMatrix += "a_{" + (col + 1) + "," + (row + 1) + "}";
                stringMatrix += (col + 1 < transpose.cols()) ? " " : "";
            }
            stringMatrix += "\n";
        }

        steps.add(new Step(Matrix.toLaTex(stringMatrix)));

        transpose.setSteps(steps);

        return transpose;
    }

    /**
     * Determinante da matriz.
     *
     * @return
     */
    public Fraction determinant(Matrix matrix) throws MatrixException
    {
        // The public entry starts the recursion at depth 0. That depth decides which steps the
        // expansion for larger matrices records.
        return determinant(matrix, 0);
    }

    /**
     * Determinante da matriz.
     *
     * @return
     */
    private Fraction determinant(Matrix matrix, int T) throws MatrixException
    {
        // The square check runs again at every recursive level. Minors built below are always
        // square, so only the top call can fail it.
        if (!matrix.isSquare())
        {
            throw new MatrixException(getString(R.string.matrix_is_not_square, matrix.getName()));
        }

        ArrayList<Step> s = new ArrayList<>();

        // For a 1x1 matrix the determinant is its single entry, and one equation-type step names
        // it.
        if (matrix.rows() == 1)
        {
            Fraction resp = matrix.get(0, 0);
            s.add(new Step("a_{1}", Step.TYPE_EQUATION));
            resp.setSteps(s);
            return resp;
        }
        else if (matrix.rows() == 2)
        {
            // For 2x2 the value is a_{1,1}·a_{2,2} minus a_{1,2}·a_{2,1}. For [[1,2],[3,4]] that
            // is 4 - 6 = -2.
            Fraction left = matrix.get(0, 0).multiply(matrix.get(1, 1));
            Fraction right = matrix.get(0, 1).multiply(matrix.get(1, 0));

            Fraction resp = left.subtract(right);

            // Three steps follow: the symbolic formula, the bracketed values, and then the two
            // products.
            s.add(new Step("a_{1,1}\\cdot a_{2,2} - a_{1,2}\\cdot a_{2,1}"));

            s.add(new Step(
                    matrix.get(0, 0).toBrackets() + "\\cdot " + matrix.get(1, 1).toBrackets() + " - " +
                            matrix.get(0, 1).toBrackets() + "\\cdot " + matrix.get(1, 0).toBrackets(),
                    1));

            // right is multiplied by -1 before toSignedLatex, so the minus shows through its sign.
            // With the values above the text is 4 followed by the signed form of -6.
            s.add(new Step(
                    left.toLaTex() + right.multiply(new Fraction("-1")).toSignedLatex(),
                    1));
            resp.setSteps(s);

            return resp;
        }
        else if (matrix.rows() == 3)
        {
            // For 3x3 the value comes from the rule of Sarrus: three products along the down-right
            // diagonals minus three along the up-right ones.
            String StringSteps = " \\left[ a_{1,1}\\cdot a_{2,2}\\cdot a_{3,3} + a_{1,2}\\cdot a_{2,3}\\cdot a_{3,1} + a_{1,3}\\cdot a_{2,1}\\cdot a_{3,2} " +
                    "\\right] \\\\&amp; - \\left[ a_{3,1}\\cdot a_{2,2}\\cdot a_{1,3} + a_{1,2}\\cdot a_{2,1}\\cdot a_{3,3} + a_{1,1}\\cdot a_{2,3}\\cdot a_{3,2}  \\right]";

            s.add(new Step(StringSteps));

            StringSteps = " \\left[ " +
                    matrix.get(0, 0).toBrackets() + "\\cdot " +
                    matrix.get(1, 1).toBrackets() + "\\cdot " +
                    matrix.get(2, 2).toBrackets() + " + " +

                    matrix.get(0, 1).toBrackets() + "\\cdot " +
                    matrix.get(1, 2).toBrackets() + "\\cdot " +
                    matrix.get(2, 0).toBrackets() + " + " +

                    matrix.get(0, 2).toBrackets() + "\\cdot " +
                    matrix.get(1, 0).toBrackets() + "\\cdot " +
                    matrix.get(2, 1).toBrackets() +

                    "\\right] \\\\\\\\&amp; - \\left[" +

                    matrix.get(0, 2).toBrackets() + "\\cdot " +
                    matrix.get(1, 1).toBrackets() + "\\cdot " +
                    matrix.get(2, 0).toBrackets() + " + " +

                    matrix.get(0, 1).toBrackets() + "\\cdot " +
                    matrix.get(1, 0).toBrackets() + "\\cdot " +
                    matrix.get(2, 2).toBrackets() + " + " +

                    matrix.get(0, 0).toBrackets() + "\\cdot " +
                    matrix.get(1, 2).toBrackets() + "\\cdot " +
                    matrix.get(2, 1).toBrackets() +

                    " \\right]";

            // The second step repeats the formula with every entry bracketed, in the same order as
            // the symbolic terms.
            s.add(new Step(StringSteps));

            // These are the three positive products. For [[1,2,3],[4,5,6],[7,8,10]] they are 50,
            // 84 and 96, which sum to 230.
            Fraction calcAdd1 = matrix.get(0, 0).multiply(matrix.get(1, 1)).multiply(matrix.get(2, 2));
            Fraction calcAdd2 = matrix.get(0, 1).multiply(matrix.get(1, 2)).multiply(matrix.get(2, 0));
            Fraction calcAdd3 = matrix.get(0, 2).multiply(matrix.get(1, 0)).multiply(matrix.get(2, 1));

            // These are the three negative products. For the same matrix they are 105, 80 and 48,
            // which sum to 233, so the determinant is 230 - 233 = -3.
            Fraction calcSub1 = matrix.get(0, 2).multiply(matrix.get(1, 1)).multiply(matrix.get(2, 0));
            Fraction calcSub2 = matrix.get(0, 1).multiply(matrix.get(1, 0)).multiply(matrix.get(2, 2));
            Fraction calcSub3 = matrix.get(0, 0).multiply(matrix.get(1, 2)).multiply(matrix.get(2, 1));


            // An extra step with every product bracketed appears only when at least one product is
            // negative. The signed-sum step below follows in all cases.
            if (calcAdd1.isNegative() || calcAdd2.isNegative() || calcAdd3.isNegative()
                    || calcSub1.isNegative() || calcSub2.isNegative() || calcSub3.isNegative())
            {
                s.add(new Step(
                        " \\left[ " +
                                calcAdd1.toBrackets() + " + " +
                                calcAdd2.toBrackets() + " + " +
                                calcAdd3.toBrackets() +
                                " \\right] - \\left[ " +
                                calcSub1.toBrackets() + " + " +
                                calcSub2.toBrackets() + " + " +
                                calcSub3.toBrackets() +
                                " \\right] "));
            }

            s.add(new Step(
                    " \\left[ " +
                            calcAdd1.toLaTex() +
                            calcAdd2.toSignedLatex() +
                            calcAdd3.toSignedLatex() +
                            " \\right] - \\left[ " +
                            calcSub1.toLaTex() +
                            calcSub2.toSignedLatex() +
                            calcSub3.toSignedLatex() +
                            " \\right] "));

            // The two bracket groups are summed separately so that the next step can show a single
            // subtraction.
            Fraction add = calcAdd1.add(calcAdd2).add(calcAdd3);
            Fraction sub = calcSub1.add(calcSub2).add(calcSub3);

            s.add(new Step(
                    add.toBrackets() + "-" + sub.toBrackets(),
                    1));

            Fraction resp = add.subtract(sub);

            resp.setSteps(s);

            return resp;
        }
        else
        {
            // This branch covers sizes other than 1, 2 and 3. Because of the inner guard, a size
            // below 1 would return ZERO with an empty first step.
            Fraction resp = Fraction.ZERO;

            String leftStringSteps = "";
            String rightStringSteps = "";
            String mediumStringSteps = "";
            if (matrix.rows() > 3)
            {
                // The expansion runs along the first row. One minor of size n-1 is reused for
                // every column and fully overwritten each time.
                Matrix submatrix = new Matrix(matrix.rows() - 1, matrix.rows() - 1);

                for (int row = 0; row < matrix.rows(); row++)
                {
                    // The minor drops row 0 and column 'row', where the loop variable 'row'
                    // indexes columns of the first row. Columns before it copy straight across,
                    // and later ones shift left by one. For n = 4 and row = 1, minor column 0
                    // takes column 0, column 1 takes column 2, and column 2 takes column 3.
                    for (int row2 = 0; row2 < submatrix.rows(); row2++)
                        for (int col2 = 0; col2 < submatrix.cols(); col2++)
                            if (col2 >= row)
                                submatrix.set(row2, col2, matrix.get(row2 + 1, col2 + 1));
                            else
                                submatrix.set(row2, col2, matrix.get(row2 + 1, col2));


                    String leftSimble = "";
                    String rightSimble = "";

                    // This picks the brackets that wrap a minor's own first step. Size 5 gets
                    // parentheses, size 6 square brackets, and anything else braces. For size 4
                    // the minor is drawn directly, so these brackets go unused.
                    switch (matrix.rows())
                    {
                        case 5:
                            leftSimble = " \\left( ";
                            rightSimble = " \\right) ";
                            break;
                        case 6:
                            leftSimble = " \\left[ ";
                            rightSimble = " \\right] ";
                            break;
                        default:
                            leftSimble = " \\left\\{ ";
                            rightSimble = " \\right\\} ";
                            break;
                    }

                    // The sign alternates +1, -1, +1 and so on along the first row, computed as a
                    // double and turned into a Fraction.
                    Fraction sinalM = new Fraction(Math.pow(-1, row));
                    Fraction p1 = matrix.get(0, row);
                    // The recursive call goes one level deeper. Below the top level only the first
                    // step is kept, so tempSteps.get(0) is the minor's own single expansion line.
                    Fraction p2 = determinant(submatrix, T + 1);

                    // The determinant is the sum of sign · entry · minor determinant. For a first
                    // row of (1, 0, 2, 0), only the terms +1·M0 and +2·M2 are nonzero.
                    resp = resp.add(sinalM.multiply(p1).multiply(p2));


                    // The middle step lists each signed first-row entry times the bracketed value
                    // of its minor.
                    mediumStringSteps += p1.multiply(sinalM).toSignedLatex(row == 0) + " \\cdot " +
                            p2.toBrackets();

                    ArrayList<Step> tempSteps = p2.getSteps();

                    if (matrix.rows() == 4)
                    {
                        leftStringSteps += " " + p1.multiply(sinalM).toSignedLatex(row == 0) + " \\cdot " +
                                submatrix.toLaTex("|", "|");
                    }
                    else if (tempSteps.size() > 0)
                    {
                        leftStringSteps += p1.multiply(sinalM).toSignedLatex(row == 0) + " \\cdot " +
                                leftSimble + tempSteps.get(0) + rightSimble;
                    }

                    // The last step lists each signed product on its own, ready to be summed.
                    rightStringSteps += p1.multiply(sinalM).multiply(p2).toSignedLatex(row == 0) + " ";

                    // At the top level each term of the first step ends with a row break and a
                    // separator, so every term sits on its own line. Nested levels keep their
                    // terms on one line.
                    if (T == 0)
                        leftStringSteps = leftStringSteps + " \\\\\\\\ &amp; ";

                }
            }

            // The first step is always kept. The middle and final lines are added only at the top
            // level, so a nested call returns a Fraction with exactly one step.
            s.add(new Step(leftStringSteps));

            if (T == 0)
            {
                s.add(new Step(mediumStringSteps));
                s.add(new Step(rightStringSteps));
            }

            resp.setSteps(s);
            return resp;
        }
    }

    /**
     * The co-factors matrix.
     *
     * @return
     * @throws MatrixException
     */
    public Matrix coFactor(Matrix matrix) throws MatrixException
    {
        // A cofactor matrix needs a square matrix with at least two rows, so that each minor has
        // at least one entry.
        if (!matrix.isSquare())
        {
            throw new MatrixException(getString(R.string.matrix_is_not_square, matrix.getName()));
        }

        if (matrix.rows() < 2)
        {
            throw new MatrixException(getString(R.string.matrix_impossible_operation));
        }

        // A matrix whose determinant is zero is refused here. The determinant is computed in full,
        // along with its own steps.
        if (this.determinant(matrix).isZero())
        {
            throw new MatrixException(getString(R.string.matrix_determinant_is_zero));
        }

        Matrix cofactors = new Matrix(matrix.rows(), matrix.cols());
        ArrayList<Step> steps = new ArrayList<>();
        // A single minor of size n-1 is reused for every entry and fully overwritten each time.
        Matrix submatrix = new Matrix(matrix.rows() - 1, matrix.cols() - 1);

        String cofactorsLaTeX = "";
        //Step 1
        for (int row = 0; row < matrix.rows(); row++)
        {
            for (int col = 0; col < matrix.cols(); col++)
            {
                // The first step is a checkerboard of signed C labels. For 2x2 it reads +C_{1,1}
                // -C_{1,2}, then -C_{2,1} +C_{2,2}.
                double param = Math.pow(-1.0, row + col);

                cofactorsLaTeX +=
                        ((param >= 0) ? "+" : "-") +
                                "C_{" + (row + 1) + "," + (col + 1) + "}" +
                                ((col + 1 < matrix.cols()) ? "  " : "");
            }
            cofactorsLaTeX += ((row + 1 < matrix.rows()) ? "\\\\" : "");
        }
        steps.add(new Step("=&amp;" + Matrix.toLaTex(cofactorsLaTeX)));


        String result = "\\left( \\begin{array}{cccccccccccccc} ";
        String matrixLaTeX = "\\left( \\begin{array}{cccccccccccccc} ";
        //Step 2
        for (int row = 0; row < matrix.rows(); row++)
        {
            for (int col = 0; col < matrix.cols(); col++)
            {
                //Submatriz sem a linha e a coluna do elemento
                int myRow = 0;
                // The matrix is square, so cols() equals rows() and this loop covers every row.
                for (int i = 0; i < matrix.cols(); i++)
                {
                    // myCol restarts for each kept row. The row and the column of the current
                    // element are skipped, so only the rest fills the minor.
                    int myCol = 0;
                    if (i == row) continue;

                    for (int j = 0; j < matrix.cols(); j++)
                    {
                        if (j == col) continue;
                        submatrix.set(myRow, myCol, matrix.get(i, j).clone());

                        myCol++;
                    }
                    myRow++;
                }

                //Sinal do cofactor
                Fraction cIJ = new Fraction(Math.pow(-1.0, col + row));

                // The second step shows each minor as a bar-delimited determinant with its
                // checkerboard sign.
                matrixLaTeX += (cIJ.isPositive() ? "+" : "-") +
                        (submatrix.isEmpty() ? "1" : submatrix.toLaTex("|", "|")) +
                        ((col + 1 < matrix.cols()) ? " &amp; " : "");

                // The cofactor is the minor's determinant times the sign. For [[1,2],[3,4]] this
                // gives C_{1,1}=4, C_{1,2}=-3, C_{2,1}=-2 and C_{2,2}=1.
                Fraction cof = submatrix.isEmpty() ? new Fraction("1") : this.determinant(submatrix);
                cofactors.set(row, col, cof.multiply(cIJ));

                // The third step shows each sign times the bracketed minor value.
                result += cIJ.toLaTex() + "\\cdot" + cof.toBrackets() + ((col + 1 < matrix.cols()) ? " &amp; " : "");
            }
            matrixLaTeX += (row + 1 < matrix.rows()) ? "\\\\\\\\" : "";
            result += (row + 1 < matrix.rows()) ? "\\\\\\\\" : "";
        }

        result += "\\end{array}\\right)";

        matrixLaTeX += "\\end{array}\\right)";

        steps.add(new Step("= &amp; " + matrixLaTeX));
        steps.add(new Step("= &amp; " + result));


        cofactors.setSteps(steps);

        return cofactors;
    }

    /**
     * The adjugate is the transpose of the cofactor matrix, so coFactor's rules apply: the matrix
     * must be square, have at least two rows and a nonzero determinant. For the cofactors
     * [[4,-3],[-2,1]] the adjugate is [[4,-2],[-3,1]]. Each of coFactor's steps is repeated with
     * ^{T} appended. A step with the numeric cofactor matrix follows, and then the transpose is
     * taken.
     */
    public Matrix adJoint(Matrix matrix) throws MatrixException
    {
        ArrayList<Step> matrixSteps;
        Matrix adJoint = coFactor(matrix);

        matrixSteps = adJoint.getSteps();

        ArrayList<Step> steps = new ArrayList<>();

        //copy cofactors steps
        for (int i = 0; i < matrixSteps.size(); i++)
        {
            // Concatenation turns each Step into text before ^{T} is appended.
            String cofLaTeX = matrixSteps.get(i) + "^{T}";
            Step sAdJoint = new Step(cofLaTeX);
            steps.add(sAdJoint);
        }

        steps.add(new Step("= &amp; " + adJoint.toLaTex() + "^{T}"));

        // transpose records its own symbolic step, but setSteps below replaces it with the list
        // built here.
        adJoint = transpose(adJoint);

        adJoint.setSteps(steps);

        return adJoint;
    }

    /**
     * Inverts by Gauss-Jordan elimination. The matrix must be square, at most 5x5, and have a
     * nonzero determinant. gauss gets no second member, so it carries the identity along, and the
     * identity becomes the inverse once the matrix reduces to it. For [[2,0],[0,4]], the rows are
     * scaled by 1/2 and 1/4, leaving [[1/2,0],[0,1/4]].
     */
    public Matrix inverseGauss(Matrix matrix) throws MatrixException
    {
        if (!matrix.isSquare())
        {
            throw new MatrixException(getString(R.string.matrix_is_not_square, matrix.getName()));
        }

        // Sizes above 5 are refused before any work starts.
        if (matrix.rows() > 5)
        {
            throw new MatrixException(getString(R.string.matrix_max_dimension));
        }

        Fraction det;

            det = this.determinant(matrix);

        if (det.isZero())
        {
            throw new MatrixException(getString(R.string.matrix_determinant_is_zero));
        }

        // A null second member makes gauss start from the identity of the same size.
        Matrix result = this.gauss(matrix, null);
        return result;
    }

    /**
     * Matriz_inversa(A) = (1/Determinante(A)) * AdJoint(A)
     *
     * @return
     */
    public Matrix inverseAdJoint(Matrix matrix) throws MatrixException
    {
        // The determinant comes first. A non-square matrix fails inside determinant, and a zero
        // value is refused just below.
        Fraction Det = this.determinant(matrix);

        if (Det.isZero())
        {
            throw new MatrixException(getString(R.string.matrix_determinant_is_zero));
        }

        ArrayList<Step> steps = new ArrayList<>();
        ArrayList<Step> matrixs;

        //Step 1
        steps.add(new Step(
                matrix.getName() + "^{-1} = &amp; " +
                        "\\frac{ (Cof(" + matrix.getName() + "))^{T} }{ Det|" + matrix.getName() + "|}"));

        // adJoint runs coFactor, which computes the determinant again.
        Matrix AdJoint = this.adJoint(matrix);

        matrixs = AdJoint.getSteps();

        //Step 2
        for (int i = 0; i < matrixs.size(); i++)
        {
            String step = matrixs.get(i).toString();
            // Only the first "&amp;" and every "=" are removed, so an adjugate step can sit inside
            // a fraction numerator.
            step = step.replaceFirst(Pattern.quote("&amp;"), "");
            step = step.replace("=", "");

            // The first adjugate step is shown over the symbolic Det(name), and each later one
            // over the numeric determinant.
            steps.add(new Step(
                    " =&amp; \\frac{" + step + "}{" + ((i == 0) ? " Det(" + matrix.getName() + ")" : Det.toLaTex()) + "}"
            ));
        }
        //Step 3
        steps.add(new Step("=&amp; \\frac{" + AdJoint.toLaTex() + " }{ " + Det.toLaTex() + "}"));

        // The inverse is (1/det) times the adjugate. For [[1,2],[3,4]], det = -2 and adj =
        // [[4,-2],[-3,1]], which gives [[-2,1],[3/2,-1/2]].
        Matrix resultMatrix = multiplication(Fraction.ONE.divide(Det), AdJoint);
        // The scalar product's own \beta steps are replaced by the inverse's working.
        resultMatrix.setSteps(steps);

        return resultMatrix;
    }

    /**
     * This overload passes operation 0, so the final steps take the system wording rather than the
     * NULL_SPACE wording.
     */
    private Matrix gauss(Matrix m1, Matrix m2) throws MatrixException
    {
        return gauss(m1, m2, 0);
    }

    /**
     * Metodo de Gauss-Jordan.
     *
     * @param m1 coeficientes.
     * @param m2 coluna dos resultados.
     * @return
     * @throws MatrixException
     */
    private Matrix gauss(Matrix m1, Matrix m2, int operation) throws MatrixException
    {
        // Elimination works on a clone of m1. Each row helper returns a new matrix, so m1_clone
        // and result are reassigned after every operation.
        Matrix m1_clone = m1.clone();
        ArrayList<Step> steps = new ArrayList<>();

        Matrix result;

        // row is the index of the next pivot row. It advances only when a column yields a pivot.
        int row = 0;
        //Colocar a matriz identidade no segundo membro onde a matriz m1 for transformada na identidade.
        //Se houver um segundo membro, caso contrario nao se faz nada.
        if (m2 == null)
        {
            // With no second member, the identity is carried along, so it ends as m1's inverse
            // when m1 reduces to the identity.
            result = Matrix.getIdentity(m1.rows());
        }
        else
        {
            // result starts as the m2 object itself. The first row operation on it replaces it
            // with a new matrix.
            result = m2;
        }

        //Step1
        steps.add(new Step(" =&amp; " + Matrix.toLaTex(m1_clone, result)));

        // Each column is scanned for a pivot at or below row. A column with no nonzero entry there
        // is skipped, and row stays put.
        for (int col = 0; col < m1_clone.cols(); col++)
        {
            int row1 = row;
            // Zero entries are skipped. For column 0 of [[0,1],[2,3]], the scan stops at row 1.
            while (row1 < m1_clone.rows() && m1_clone.get(row1, col).isZero())
                row1++;

            //Encontrou alguma linha n nula.
            if (row1 < m1_clone.rows())
            {
                // When the pivot lies lower, its row is swapped into place on both sides, and a
                // step records the swap.
                if (row1 != row)
                {
                    m1_clone = swapRow(m1_clone, row, row1);
                    result = swapRow(result, row, row1);

                    steps.add(new Step(
                            " &amp; \\begin{array}{ccc}  " +
                                    "F_{" + (row + 1) + "} \\longleftrightarrow F_{" + (row1 + 1) + "} \\\\ " +
                                    "\\sim~  \\end{array} " + Matrix.toLaTex(m1_clone, result)
                    ));

                    row1++;
                }

                /**
                 * Primeiro elemento da linha para ficar a 1.
                 */
                Fraction multiple_1 = m1_clone.get(row, col).inverse();

                // The pivot row is scaled by the pivot's reciprocal so the pivot becomes 1. The
                // step is skipped when the reciprocal is already 1. A pivot of 2 is scaled by 1/2.
                if (!multiple_1.equals(new Fraction("1")))
                {
                    m1_clone = multiplyRow(multiple_1, m1_clone, row);
                    result = multiplyRow(multiple_1, result, row);

                    steps.add(new Step(
                            " &amp; \\begin{array}{ccc} " +
                                    "F_{" + (row + 1) + "}=" + multiple_1.toLaTex() + " \\cdot F_{" + (row + 1) + "}  \\\\ " +
                                    "\\sim~  " +
                                    "\\end{array} " + Matrix.toLaTex(m1_clone, result)
                    ));
                }

                /**
                 * Zeros abaixo da coluna
                 */
                int row2 = row + 1; //Guarda a caixa, sempre 1 uma unica vez por linha escolhida

                // Every nonzero entry below the pivot is cleared. The pivot is 1, so the
                // multiplier is the entry itself. From pivot row (1, 3/2), row (4, 5) becomes (0,
                // 5 - 4·3/2) = (0, -1).
                for (int i = row2; i < m1_clone.rows(); i++)
                {
                    if (m1_clone.get(i, col).isZero())
                        continue;

                    Fraction multiple_2 = m1_clone.get(i, col);

                    m1_clone = subtractMultiplyRow(m1_clone, i, multiple_2, row);
                    result = subtractMultiplyRow(result, i, multiple_2, row);

                    // In the step text row2 equals row + 1, the pivot row's 1-based number.
                    steps.add(new Step(
                            " &amp; \\begin{array}{ccc} " +
                                    "F_{" + (i + 1) + "} = F_{" + (i + 1) + "} " +
                                    multiple_2.multiply(new Fraction("-1")).toSignedLatex() +
                                    " \\cdot F_{" + (row2) + "} \\\\ " +
                                    "\\sim~  " +
                                    "\\end{array} " + Matrix.toLaTex(m1_clone, result)
                    ));
                }

                /**
                 * Zeros acima da coluna
                 */
                for (int i = row - 1; i >= 0; i--)
                {
                    // Entries above the pivot are cleared too, so m1_clone ends in reduced row
                    // echelon form.
                    if (m1_clone.get(i, col).isZero())
                        continue;

                    Fraction multiple_3 = m1_clone.get(i, col);
                    m1_clone = subtractMultiplyRow(m1_clone, i, multiple_3, row);
                    result = subtractMultiplyRow(result, i, multiple_3, row);


                    steps.add(new Step(
                            " &amp; \\begin{array}{ccc} " +
                                    "F_{" + (i + 1) + "} = F_{" + (i + 1) + "} " +
                                    multiple_3.multiply(new Fraction("-1")).toSignedLatex() +
                                    " \\cdot F_{" + (row2) + "}" +
                                    " \\\\ \\sim~  " +
                                    "\\end{array} " + Matrix.toLaTex(m1_clone, result)
                    ));

                }

                // Only a column that produced a pivot moves to the next pivot row.
                row++;
            }
        }

        // Solution text is built only for a system with a second member.
        if (m2 != null)
        {
            // The system is compatible unless some reduced row is all zero on the left and nonzero
            // on the right.
            if (isCompatibleSystem(m1_clone, result))
            {
                // These are names for free variables, handed out in order.
                String[] n = {"r", "s", "t", "u", "v", "w", "e", "f", "g", "h", "i", "j", "k", "l"};

                String free = "";
                // temp holds one text per variable: a parameter name for a free column, or the
                // solved expression for a pivot column.
                String[] temp = new String[m1_clone.cols()];
                int z = 0;

                for (int i = 0; i < temp.length; i++)
                {
                    temp[i] = "";
                }

                // This separates pivot columns from free ones. A column is a pivot if it is
                // nonzero in the current row and its left neighbour in that row is zero (or it is
                // column 0). Otherwise it is a free variable and takes the next name from n. Once
                // row1 has passed the last row, no later column is a pivot.
                for (int i = 0, row1 = 0; i < m1_clone.cols(); i++)
                {
                    if (row1 < m1_clone.rows() && !m1_clone.get(row1, i).isZero() && ((i - 1) < 0 || m1_clone.get(row1, i - 1).isZero()))
                    {
                        row1++;
                    }
                    else
                    {
                        // Each free column takes the next name. z counts free variables, and free
                        // collects their names, with a comma before every name after the first.
                        temp[i] = n[z++];
                        free += ((z - 1 != 0) ? ", " : " ") + temp[i];
                    }
                }

                String res = "";
                // This second pass uses the same pivot test as the first, so both passes agree on
                // which columns are pivots.
                for (int i = 0, row1 = 0; i < m1_clone.cols(); )
                {
                    if (row1 < m1_clone.rows() && !m1_clone.get(row1, i).isZero() && ((i - 1) < 0 || m1_clone.get(row1, i - 1).isZero()))
                    {
                        String aux = "";

                        // Each pivot variable equals its constant minus the other nonzero entries
                        // times their variables. For the reduced rows [[1,0,2|3],[0,1,-1|4]],
                        // column 2 is free and named r, which gives X_1 = 3 - 2·r, X_2 = 4 + r and
                        // X_3 = r.
                        for (int col1 = i + 1; col1 < m1_clone.cols(); col1++)
                        {
                            if (m1_clone.get(row1, col1).isZero())
                                continue;

                            aux += m1_clone.get(row1, col1).multiply(new Fraction("-1")).toSignedLatex() +
                                    "\\cdot " + ((temp[col1].isEmpty()) ? "X_" + (col1 + 1) : temp[col1]);
                        }

                        // The constant comes from column 0 of result and is omitted when it is
                        // zero.
                        temp[i] = (((result.get(row1, 0).isZero()) ? "" : result.get(row1, 0).toLaTex()) + aux);

                        // A pivot variable with no constant and no other terms is written as 0.
                        if (temp[i].trim().isEmpty())
                        {
                            temp[i] = "0";
                        }

                        // A leading plus is dropped, which happens when the constant is zero and
                        // the first term is positive.
                        if (temp[i].trim().startsWith("+"))
                        {
                            temp[i] = temp[i].replaceFirst("\\+", "");
                        }

                        row1++;
                        i = i + 1;
                    }
                    else
                    {
                        //Variavel livre mantem o nome do parametro.
                        i = i + 1;
                    }
                }

                res = "\\begin{cases}";

                // For a null space, the variables are shown as a column vector. A "for all" clause
                // over the free names is added only when z is not zero.
                if (operation == NULL_SPACE)
                {
                    res = "\\left[ \\begin{array}{c}";
                    for (int i = 0; i < temp.length; i++)
                    {
                        res += temp[i];
                        res += (i + 1 < temp.length) ? "\\\\\\\\" : "";
                    }
                    res += "\\end{array} \\right]";

                    res = (z == 0) ? res : res + " \\forall \\quad " + free + " \\quad \\in \\quad \\mathbb{R} ";

                    steps.add(new Step("N(" + m1.getName() + ") =&amp; " + res));
                }
                else
                {
                    // For a system, each X_i gets its own line. If there are no free variables, a
                    // final step says the solution is unique. Otherwise it quantifies the free
                    // names and says there are many solutions.
                    for (int i = 0; i < temp.length; i++)
                    {
                        res += "X_" + (i + 1) + " =  " + temp[i];
                        res += (i + 1 < temp.length) ? "\\\\\\\\" : "";
                    }

                    res += " \\end{cases}";

                    steps.add(new Step(" &amp; " + res));
                    if (z == 0)
                        steps.add(new Step(" &amp; " + "\\therefore \\textit{" + getString(R.string.system_compatible_unique) + "}"));
                    else
                        steps.add(new Step(" &amp; " +
                                "\\forall \\quad " + free + " \\quad \\in \\quad \\mathbb{R}  " +
                                "\\therefore \\textit{" + getString(R.string.system_compatible_multiple) + "}"));
                }
            }
            else
            {
                // Either way an incompatible system gets one step saying it has no solution. The
                // same text also goes to standard output.
                if (operation == NULL_SPACE)
                    steps.add(new Step(" &amp; " + "\\textit{" + getString(R.string.system_incompatible) + "} \\therefore \\textit{" + getString(R.string.system_not_solution) + "}"));
                else
                    steps.add(new Step(" &amp; " + "\\textit{" + getString(R.string.system_incompatible) + "} \\therefore \\textit{" + getString(R.string.system_not_solution) + "}"));

                System.out.println("NO HAVE SOLUTION!!!!!");
            }
        }

        // The steps attach to result, which is the transformed second member: the inverse, or the
        // reduced right-hand side. The reduced m1 appears only in the step text.
        result.setSteps(steps);

        return result;
    }

    /**
     * Decomposição LU de modo a qua m1 = L.U, onde L é triangular inferior, U é a matriz triangular superior
     * resultante da transformação de m1 numa matriz em eschelon. A row swap swaps L's columns, so
     * L is then lower triangular only up to the order of its rows.
     *
     * @param m1
     * @return
     */
    public Matrix decompositionLU(Matrix m1) throws MatrixException
    {
        if (!m1.isSquare())
        {
            throw new MatrixException(getString(R.string.matrix_is_not_square, m1.getName()));
        }

        // The elimination runs on a clone, which is also the matrix returned.
        Matrix m1_clone = m1.clone();
        ArrayList<Step> steps = new ArrayList<>();

        Step s = new Step(m1.getName() + " \\simeq &amp; " + m1.toLaTex());

        // m3 becomes U and m4 becomes L. Both start as identities, so untouched positions keep
        // identity values.
        Matrix m3 = Matrix.getIdentity(m1_clone.rows());
        Matrix m4 = Matrix.getIdentity(m1_clone.rows());


        steps.add(s);
        int row = 0;
        // Unlike gauss, pivots are neither scaled nor cleared above. Only the entries below each
        // pivot are eliminated.
        for (int col = 0; col < m1_clone.cols(); col++)
        {
            int row2 = row;
            while (row2 < m1_clone.rows() && m1_clone.get(row2, col).isZero())
                row2++;

            //Encontrou alguma linha n nula.
            if (row2 < m1_clone.rows())
            {
                if (row2 != row)
                {
                    m1_clone = swapRow(m1_clone, row, row2);
                    // The swap goes into L as a swap of its columns, so L times U stays m1.
                    for (int r = 0; r < m4.rows(); r++)
                    {
                        // Columns row and row2 of L are exchanged entry by entry.
                        Fraction l = m4.get(r, row);
                        m4.set(r, row, m4.get(r, row2));
                        m4.set(r, row2, l);
                    }
                    steps.add(new Step(
                            " &amp; \\begin{array}{ccc}  " +
                                    "F_{" + (row + 1) + "} \\longleftrightarrow F_{" + (row2 + 1) + "} \\\\ " +
                                    "\\sim~  \\end{array} " + m1_clone.toLaTex()
                    ));

                    row2++;
                }

                /**
                 * Zeros abaixo da coluna
                 */
                int row2_1 = row + 1; //Guarda a caixa, sempre 1 uma unica vez por linha escolhida

                // Every nonzero entry below the pivot is eliminated with a multiplier of entry
                // divided by pivot.
                for (int i = row2_1; i < m1_clone.rows(); i++)
                {
                    if (m1_clone.get(i, col).isZero())
                        continue;

                    // With a pivot of 2 and an entry of 6, the multiplier is 3, and the row loses
                    // 3 times the pivot row.
                    Fraction multiple = m1_clone.get(i, col).divide(m1_clone.get(row, col));

                    m1_clone = subtractMultiplyRow(m1_clone, i, multiple, row);


                    String sub = "";

                    // The multiplier goes into L (m4) under the pivot row's column, as column row
                    // plus multiple times column i, so L times U stays m1.
                    if (row < i)
                    {
                        for (int r = 0; r < m4.rows(); r++)
                        {
                            // With L equal to the identity and multiplier 3 from pivot row 0 onto
                            // row 1, column 0 gains 3 times column 1, which sets l_{2,1} to 3.
                            m4.set(r, row, m4.get(r, row).add(multiple.multiply(m4.get(r, i))));
                        }
                        sub = " \\color{BLUE}{ (l_{" + (i + 1) + "," + (row + 1) + "}) }";
                    }
                    else
                    {
                        sub = "  (l_{" + (i + 1) + "," + (col + 1) + "}) ";
                    }

                    steps.add(new Step(
                            " &amp; \\begin{array}{ccc} " +
                                    "F_" + (i + 1) + " = F_" + (i + 1) +
                                    " - " + sub + "F_" + (row2_1) + " => F_" + (i + 1) + " " +
                                    multiple.multiply(new Fraction("-1")).toSignedLatex() +
                                    " F_" + (row2_1) +
                                    "\\\\ \\sim \\end{array} " + m1_clone.toLaTex()
                    ));
                }

                row++;
            }
        }

        String str_u = "";
        String str_l = "";

        // The reduced matrix's upper triangle fills U. str_u and str_l build symbolic forms with u
        // and l labels, 1 on the diagonal and 0 elsewhere.
        for (int row1 = 0; row1 < m1_clone.rows(); row1++)
        {
            for (int col1 = 0; col1 < m1_clone.cols(); col1++)
            {
                // U (m3) is the upper triangle of the reduced matrix. L starts as the identity, so
                // its diagonal stays at 1, up to the order of its rows.
                if (col1 >= row1)
                {
                    // Positions below the diagonal are never written, so U keeps the identity's
                    // zeros there.
                    m3.set(row1, col1, m1_clone.get(row1, col1));
                    str_u += "u_{" + (row1 + 1) + "," + (col1 + 1) + "}";
                    str_l += (row1 == col1) ? "1" : "0";
                }
                else
                {
                    str_u += "0";
                    str_l += "l_{" + (row1 + 1) + "," + (col1 + 1) + "}";
                }

                str_u += (col1 + 1 < m1_clone.cols()) ? " &amp; " : "";
                str_l += (col1 + 1 < m1_clone.cols()) ? " &amp; " : "";

            }

            str_u += (row1 + 1 < m1_clone.rows()) ? "\\\\" : "";
            str_l += (row1 + 1 < m1_clone.rows()) ? "\\\\" : "";
        }

        // The closing steps show L·U symbolically, then numerically, then L and U on their own.
        // For [[2,1],[6,4]], L = [[1,0],[3,1]] and U = [[2,1],[0,1]].
        steps.add(new Step(" = &amp; " + Matrix.toLaTex(str_l) + " \\cdot " + Matrix.toLaTex(str_u)));
        steps.add(new Step(" = &amp; " + m4.toLaTex() + " \\cdot " + m3.toLaTex()));
        steps.add(new Step(" L = &amp; " + m4.toLaTex()));
        steps.add(new Step(" U = &amp; " + m3.toLaTex()));

        // The returned matrix is the reduced clone. L and U are available only through the step
        // text.
        m1_clone.setSteps(steps);

        return m1_clone;
    }

    /**
     * Solves A·x = 0 by running gauss with a zero right-hand side and the NULL_SPACE code. The
     * final step presents the solution as N(name) in vector form, with free parameters.
     */
    public Matrix nullSpace(Matrix matrix) throws MatrixException
    {
        // The right-hand side is a zero column with one entry per row. No row can then have a
        // nonzero right side, so the system is always compatible.
        Matrix ZERO = new Matrix(matrix.rows(), 1);
        ZERO.fill(new Fraction("0"));

        Matrix m = gauss(matrix, ZERO, NULL_SPACE);

        ArrayList<Step> s = m.getSteps();

        m.setSteps(s);

        return m;
    }

    /**
     * Counts the pivots of the reduced form. The same row operations are applied to a copy of the
     * matrix given as the second member, and the transformed copy is that reduced form.
     */
    public Fraction rank(Matrix matrix) throws MatrixException
    {
        ArrayList<Step> steps = new ArrayList<>();
        Matrix c = matrix.clone();

        // c is the matrix's reduced row echelon form, because it went through every row operation
        // applied to the clone inside gauss.
        c = gauss(matrix, c);

        // r_pos is the current pivot row. c_pos moves in step with col, and r_count is the rank.
        int c_pos = 0, r_pos = 0, r_count = 0;

        for (int col = 0; col < c.cols(); col++)
        {
            // A column counts as a pivot when a pivot row remains, its entry is nonzero, and its
            // left neighbour is zero or it is the first column. For [[1,0,2],[0,1,-1]] the rank is
            // 2. For [[1,2],[0,0]] it is 1.
            if ((r_pos >= c.rows() || c.get(r_pos, c_pos).isZero() || ((c_pos - 1) >= 0 && !c.get(r_pos, c_pos - 1).isZero())))
            {
                c_pos++;
                continue;
            }
            r_pos++;
            c_pos++;
            r_count++;
        }

        // The rank is returned as a Fraction so that it can carry steps like the other results.
        Fraction r = new Fraction(r_count);


        steps.add(new Step(
                "\\textit{" + getString(R.string.matrix_scaled) + "}" + "\\"
        ));
        steps.add(new Step(
                matrix.getName() + "' =&amp;" + c.toLaTex(), 1
        ));
        steps.add(new Step(
                "\\textit{" + getString(R.string.number_of_pivots) + "} =&amp;" + r.toLaTex(), 1
        ));


        r.setSteps(steps);

        return r;
    }

    /**
     * Solves A·X = b as X = A^{-1}·b. b must be a single column with A's number of rows, and A
     * must have a nonzero determinant. For A = [[1,2],[3,4]] and b = (5, 6), X = (-4, 9/2).
     */
    public Matrix equationInverse(Matrix m1, Matrix m2) throws MatrixException
    {
        if (m2.cols() != 1)
        {
            throw new MatrixException(getString(R.string.matrix_equation_dimension_b_distinct_1));
        }
        else if (m1.rows() != m2.rows())
        {
            throw new MatrixException(getString(R.string.matrix_equation_number_equations_distinct_vars));
        }

        // A non-square A fails inside determinant, and a zero determinant is refused just below.
        Fraction det_m1 = this.determinant(m1);

        if (det_m1.isZero())
        {
            throw new MatrixException(getString(R.string.matrix_determinant_is_zero));
        }

        ArrayList<Step> steps = new ArrayList<>();
        String LaTeX = " \\begin{cases}";

        // The system is written out with each coefficient followed by its X_j. The right-hand
        // value is appended through string concatenation.
        for (int row = 0; row < m1.rows(); row++)
        {
            for (int col = 0; col < m1.rows(); col++)
            {
                LaTeX += m1.get(row, col).toSignedLatex(col == 0) + "X_" + (col + 1) + " &amp; ";
            }

            LaTeX += " = " + m2.get(row, 0);

            LaTeX += (row + 1 < m1.rows()) ? "\\\\\\\\" : "";
        }
        LaTeX += " \\end{cases}  ";

        steps.add(new Step(
                "&amp " + LaTeX));


        // The inverse is computed here to reuse its working.
        Matrix m2_clone = inverseAdJoint(m1);

        ArrayList<Step> steps_m2_clone = m2_clone.getSteps();

        // The first step starts at index 1, because inverseAdJoint's first step already begins
        // with the name and ^{-1}. Each later step is prefixed with them.
        for (int i = 1; i < steps_m2_clone.size(); i++)
        {
            String step = String.valueOf(steps_m2_clone.get(i));

            step = m1.getName() + "^{-1}" + step;
            steps.add(new Step(step));
        }

        steps.add(new Step(m1.getName() + "^{-1} = &amp;" + m2_clone.toLaTex()));

        steps.add(new Step(" X = &amp; " + m2_clone.toLaTex() + " \\cdot " + m2.toLaTex()));

        // The inverse is computed again and multiplied by b to give the solution column.
        m2_clone = this.multiplication(inverseAdJoint(m1), m2);

        steps.add(new Step(" X = &amp; " + m2_clone.toLaTex()));

        // res lists each X_i with its value, and t is the column of unknown names shown beside the
        // result.
        String res = "\\begin{cases}";

        String t = "";
        for (int i = 0; i < m1.rows(); i++)
        {
            t += "X_" + (i + 1) + ((i + 1 < m1.rows()) ? "\\\\\\\\" : "");
            res += "X_" + (i + 1) + " &amp;= " + m2_clone.get(i, 0).toLaTex() + ((i + 1 < m1.rows()) ? "\\\\\\\\" : "");
        }
        res += " \\end{cases}";

        steps.add(new Step(Matrix.toLaTex(t) + " = &amp; " + m2_clone.toLaTex()));

        steps.add(new Step("&amp; " + res));


        m2_clone.setSteps(steps);

        return m2_clone;
    }

    /**
     * Método de Cramer
     * x_i = |A_i| / |A|
     *
     * @param m1 Matriz dos coeficientes
     * @param m2 Matriz coluna dos resultados
     * @return
     * @throws MatrixException
     */
    public Matrix equationCramer(Matrix m1, Matrix m2) throws MatrixException
    {
        // Cramer's rule needs a single-column b with A's number of rows, and a nonzero determinant
        // of A.
        if (m2.cols() != 1)
        {
            throw new MatrixException(getString(R.string.matrix_equation_dimension_b_distinct_1));
        }
        else if (m1.rows() != m2.rows())
        {
            throw new MatrixException(getString(R.string.matrix_equation_number_equations_distinct_vars));
        }

        Fraction det_m1 = this.determinant(m1);

        if (det_m1.isZero())
        {
            throw new MatrixException(getString(R.string.matrix_determinant_is_zero));
        }

        // The result column has b's shape and is filled one unknown at a time.
        Matrix m2_clone = new Matrix(m2.rows(), m2.cols());
        ArrayList<Step> steps = new ArrayList<>();
        String LaTeX = " \\begin{cases}";

        for (int row = 0; row < m1.rows(); row++)
        {
            for (int col = 0; col < m1.rows(); col++)
            {
                // The first coefficient of each equation is written unsigned and the rest signed,
                // so operators appear only between terms.
                LaTeX += (col == 0) ? m1.get(row, col).toLaTex() + "X_" + (col + 1) + " &amp; " :
                        m1.get(row, col).toSignedLatex() + "X_" + (col + 1) + " &amp; ";
            }

            LaTeX += " = " + m2.get(row, 0);

            LaTeX += (row + 1 < m1.rows()) ? "\\\\\\\\" : "";
        }
        LaTeX += " \\end{cases}  ";

        steps.add(new Step(
                "&amp " + LaTeX));
        steps.add(new Step("Det (" + m1.getName() + ")=&amp " + m1.toLaTex("|", "|") + " = " + det_m1.toLaTex()));
        steps.add(new Step("X_j = &amp; \\frac {Det(" + m1.getName() + "_j) }{Det (" + m1.getName() + ") } "));


        String res = "\\begin{cases}";
        String t = "";
        for (int i = 0; i < m2.rows(); i++)
        {
            // A_i is A with column i replaced by b. For A = [[1,2],[3,4]] and b = (5, 6), A_1 =
            // [[5,2],[6,4]], whose determinant is 8.
            Matrix A_i = replaceCol(m1, m2, i, 0);
            Fraction det_A_i = this.determinant(A_i);

            // x_i = det(A_i) / det(A). With the numbers above, x_1 = 8 / -2 = -4, and x_2 = -9 /
            // -2 = 9/2.
            m2_clone.set(i, 0, det_A_i.divide(det_m1));

            steps.add(new Step(" X_" + (i + 1) + " =&amp;  \\frac{" + A_i.toLaTex("|", "|") + "}{" + det_m1.toLaTex() + "} " +
                    "= \\frac{" + det_A_i.toLaTex() + "}{" + det_m1.toLaTex() + "} = " + m2_clone.get(i, 0).toLaTex()
            ));


            t += "X_" + (i + 1) + ((i + 1 < m1.rows()) ? "\\\\\\\\" : "");
            res += "X_" + (i + 1) + " &amp;= " + m2_clone.get(i, 0).toLaTex() + ((i + 1 < m1.rows()) ? "\\\\\\\\" : "");
        }
        res += " \\end{cases}";

        steps.add(new Step(Matrix.toLaTex(t) + " = &amp; " + m2_clone.toLaTex()));

        steps.add(new Step("&amp; " + res));

        m2_clone.setSteps(steps);

        return m2_clone;
    }

    /**
     * Método Gauss-Jordan
     *
     * @param m1 Matriz dos coeficientes
     * @param m2 Matriz coluna dos resultados
     * @return
     * @throws MatrixException
     */
    public Matrix equationGaussJordan(Matrix m1, Matrix m2) throws MatrixException
    {
        // Only the shape of b is checked here. There is no determinant test, so a singular system
        // reaches gauss, which reports either many solutions or none.
        if (m2.cols() != 1)
        {
            throw new MatrixException(getString(R.string.matrix_equation_dimension_b_distinct_1));
        }
        else if (m1.rows() != m2.rows())
        {
            throw new MatrixException(getString(R.string.matrix_equation_number_equations_distinct_vars));
        }

        return this.gauss(m1, m2);
    }

    /*
     * Substituir uma coluna da matriz por uma coluna de outra matriz.
     */
    private Matrix replaceCol(Matrix m1, Matrix m2, int col1, int col2)
    {
        // Returns a copy of m1 whose column col1 holds m2's column col2. m2 needs at least as many
        // rows as m1.
        Matrix m1_clone = m1.clone();

        for (int i = 0; i < m1_clone.rows(); i++)
            m1_clone.set(i, col1, m2.get(i, col2).clone());

        return m1_clone;
    }

    /**
     * Verifica se o sistema é compativel ou nao, isto é se tem solução.
     *
     * @param m1 A domínio.
     * @param m2 B contradomínio.
     * @return Se é compativel ou não.
     */
    private boolean isCompatibleSystem(Matrix m1, Matrix m2)
    {
        // Only column 0 of m2 is read. The test is meaningful on reduced matrices, where a row
        // such as 0 0 | 5 stands for 0 = 5.
        boolean result = true;

        for (int row = 0; row < m1.rows(); row++)
        {

            boolean zero = true;
            for (int col = 0; col < m1.cols(); col++)
            {
                zero = zero && m1.get(row, col).isZero();
            }

            if (zero && !m2.get(row, 0).isZero())
            {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Multiplica uma linha da matriz por um escalar.
     *
     * @return
     */
    private Matrix multiplyRow(Fraction multiple_1, Matrix m1, int row)
    {
        // Only the given row is scaled. The other rows come unchanged from the clone.
        Matrix m1_clone = m1.clone();

        for (int i = 0; i < m1.cols(); i++)
        {
            m1_clone.set(row, i, multiple_1.multiply(m1.get(row, i)));
        }

        return m1_clone;
    }

    /**
     * Swap row. Trocar a linha.
     *
     * @param m
     * @param row1
     * @param row2
     * @return
     */
    private Matrix swapRow(Matrix m, int row1, int row2)
    {
        // The swap works on a clone, and entries are cloned as they move between the two rows.
        Matrix mc = m.clone();

        for (int i = 0; i < m.cols(); i++)
        {
            Fraction temp = mc.get(row1, i).clone();

            mc.set(row1, i, mc.get(row2, i).clone());
            mc.set(row2, i, temp);
        }

        return mc;
    }

    /**
     * Subtrai duas linhas. Será: linha1 - k * linha0
     *
     * @param m
     * @param row1
     * @param multiple
     * @param row
     * @return
     */
    private Matrix subtractMultiplyRow(Matrix m, int row1, Fraction multiple, int row)
    {
        // Row row1 becomes row1 - multiple·row, reading every value from m before any update. With
        // multiple 4, row (1, 3/2) and row1 (4, 5), the result is (0, -1).
        Matrix mc = m.clone();

        for (int i = 0; i < m.cols(); i++)
        {
            Fraction temp = m.get(row1, i).subtract(multiple.multiply(m.get(row, i)));
            mc.set(row1, i, temp);
        }

        return mc;
    }

    /**
     * Without resources an empty string is returned, so a message lookup can never fail.
     */
    private String getString(int id)
    {
        String result = "";
        if (this.resources != null)
        {
            result = this.resources.getString(id);
        }
        return result;
    }

    /**
     * This variant fills format arguments, such as the matrix name, into the message.
     */
    private String getString(int id, Object... objects)
    {
        String result = "";
        if (resources != null)
        {
            result = resources.getString(id, objects);
        }
        return result;
    }

    /**
     * Maps an operation code back to the name of its constant. Any other value returns an empty
     * string.
     */
    public static String getOperationNameByCode(int operationCode)
    {
        String nameOfOperation = "";
        switch (operationCode)
        {
            case ADD_AB:
                nameOfOperation = "ADD_AB";
                break;
            case ADD_BA:
                nameOfOperation = "ADD_BA";
                break;
            case SUBTRACT_AB:
                nameOfOperation = "SUBTRACT_AB";
                break;
            case SUBTRACT_BA:
                nameOfOperation = "SUBTRACT_BA";
                break;
            case PRODUCT_AB:
                nameOfOperation = "PRODUCT_AB";
                break;
            case PRODUCT_BA:
                nameOfOperation = "PRODUCT_BA";
                break;
            case PRODUCT_aA:
                nameOfOperation = "PRODUCT_aA";
                break;
            case PRODUCT_aB:
                nameOfOperation = "PRODUCT_aB";
                break;
            case TRACE:
                nameOfOperation = "TRACE";
                break;
            case TRANSPOSE:
                nameOfOperation = "TRANSPOSE";
                break;
            case DETERMINANT:
                nameOfOperation = "DETERMINANT";
                break;
            case INVERSE_GAUSS_JORDAN:
                nameOfOperation = "INVERSE_GAUSS_JORDAN";
                break;
            case INVERSE_DETERMINANT_AD_JOINT:
                nameOfOperation = "INVERSE_DETERMINANT_AD_JOINT";
                break;
            case CO_FACTOR:
                nameOfOperation = "CO_FACTOR";
                break;
            case AD_JOINT:
                nameOfOperation = "AD_JOINT";
                break;
            case LU_DECOMPOSITION:
                nameOfOperation = "LU_DECOMPOSITION";
                break;
            case NULL_SPACE:
                nameOfOperation = "NULL_SPACE";
                break;
            case EQUATION_AB_CRAMER:
                nameOfOperation = "EQUATION_AB_CRAMER";
                break;
            case EQUATION_AB_INVERSE:
                nameOfOperation = "EQUATION_AB_INVERSE";
                break;
            case EQUATION_AB_GAUSS_JORDAN:
                nameOfOperation = "EQUATION_AB_GAUSS_JORDAN";
                break;
            case RANK:
                nameOfOperation = "RANK";
                break;
            default:

                break;
        }

        return nameOfOperation;
    }
}
