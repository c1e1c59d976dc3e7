package com.zenletia.matrix.Matrix.Util;

import android.content.Context;

import com.zenletia.matrix.Matrix.Exceptions.MatrixException;
import com.zenletia.matrix.R;

import java.util.ArrayList;

/**
 * Grid of fractions indexed [row][column]; cols() reads row 0 only, so all rows are expected to
 * share one length.
 */
public class Matrix {
    public Fraction[][] matrix = null;
    private ArrayList<Step> steps = new ArrayList<>();
    private String name = "";

    /**
     * Leaves the grid null; rows(), cols() and toString() need one assigned first.
     */
    public Matrix() {
    }

    /**
     * Every cell starts as its own 0/1 instance, so cells never alias each other.
     */
    public Matrix(int rows, int cols) {
        matrix = new Fraction[rows][cols];
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
                matrix[x][y] = new Fraction();
            }
        }
    }

    public Matrix(String matrix) {
        this.matrix = parse(matrix);
    }

    public Matrix(String matrix, String name) {
        this.matrix = parse(matrix);
        this.name = name;
    }

    boolean isEmpty() {
        // A 0x0 matrix prints as "" and counts as empty.
        return toString().trim().isEmpty();
    }

    public String getName() {
        return name;
    }

    String getNameLower() {
        return name.toLowerCase();
    }

    //Retorna uma matriz identidade (NxN)
    static Matrix getIdentity(int size) {
        Matrix identity = new Matrix(size, size);
        for (int x = 0; x < size; x++) {
            identity.set(x, x, new Fraction("1"));
        }
        return identity;
    }

    public Matrix clone() {
        Matrix m;
        try {
            // Matrix does not implement Cloneable, so this always falls into the catch: a new grid
            // of cloned fractions, without name or steps.
            m = (Matrix) super.clone();
        } catch (Exception e) {
            m = new Matrix(rows(), cols());
            for (int x = 0; x < m.rows(); x++) {
                for (int y = 0; y < m.cols(); y++) {
                    m.set(x, y, matrix[x][y].clone());
                }
            }
        }
        return m;
    }

    Matrix fill(Fraction fill) {
        for (int x = 0; x < this.rows(); x++) {
            for (int y = 0; y < this.cols(); y++) {
                // Each cell gets its own copy of fill, so changing one cell leaves the others
                // alone.
                this.set(x, y, fill.clone());
            }
        }
        return this;
    }

    boolean isSquare() {
        return rows() == cols();
    }

    public int rows() {
        return matrix.length;
    }

    public int cols() {
        // With no rows this reports zero columns instead of indexing row 0.
        return matrix.length > 0 ? matrix[0].length : 0;
    }

    void set(int i, int j, Fraction value) {
        // Stores a copy, so later use of the caller's fraction cannot change the matrix.
        this.matrix[i][j] = value.clone();
    }

    public Fraction get(int i, int j) {
        // Returns the stored instance, not a copy.
        return this.matrix[i][j];
    }

    public String toString() {
        String result = "";
        for (int x = 0; x < this.rows(); x++) {
            for (int y = 0; y < this.cols(); y++) {
                // Single spaces between cells and newlines between rows, with no trailing
                // separator; parse reads this layout back.
                result += this.get(x, y).toString() + (y + 1 < this.cols() ? " " : "");
            }
            result += (x + 1 < this.rows() ? "\n" : "");
        }
        return result;
    }

    private Fraction[][] parse(String matrix) {
        matrix = matrix.trim();
        if (matrix.isEmpty()) {
            return new Fraction[0][0];
        }

        // Runs of newlines split rows, so blank lines between rows are skipped.
        String[] rows = matrix.split("\n+");
        int rowSize = rows.length;
        int colSize = 0;
        // Column count comes from the first row only; every row is expected to hold that many
        // entries.
        for (int x = 0; x < rows.length && x <= 1; x++) {
            colSize = rows[0].trim().split(" +").length;
        }

        Fraction[][] m = null;
        if (rowSize > 0 & colSize > 0) {
            m = new Fraction[rowSize][colSize];
            for (int x = 0; x < rows.length; x++) {
                String[] cols = rows[x].trim().split(" +");
                for (int y = 0; y < cols.length; y++) {
                    m[x][y] = new Fraction(cols[y]);
                }
            }
        }

        return m;
    }

    public String toLaTex() {
        return toLaTex(toString(), "(", ")");
    }

    static String toLaTex(String matrix) {
        return toLaTex(matrix, "(", ")");
    }

    public String toLaTex(String color, String type) {
        return toLaTex(this.toString(), color, type);
    }

    /**
     * Retorna um código LaTeX para despejar uma tabela
     * matricial alinhada através de um biblioteca LaTeX
     *
     * @param matrix Matriz a ser formatada
     * @return String formatada para LaTeX
     */
    private static String toLaTex(String matrix, String color, String type) {

        // color follows \left as the opening delimiter and type follows \right as the closing one;
        // the spec declares 19 right-aligned columns.
        String string = "\\left" + color + "\\begin{array}{rrrrrrrrrrrrrrrrrrr}\n";

        //Remove os espaços em branco e adiciona \n a cada fim de linha
        string += matrix.trim().replaceAll("\n +", "\n").trim().replaceAll(" +\n", "\n").replaceAll("\n", "\\\\\\\\\n").replaceAll(" +", " ").replaceAll(" ", "&amp;");

        // The body now has LaTeX \\ row breaks and cells separated by the entity &amp;.
        return string + "\n\\end{array}\\right" + type;
    }

    static String toLaTex(Matrix A, Matrix B) {

        String out = "\\left( \\begin{array}{";

        // One extra column holds the bar between A and B: a 3x3 with a 3x1 gives "rrrr" + "r".
        out += getConcatChar("r", A.cols() + 1) + getConcatChar("r", B.cols()) + "}";

        String body = "";

        // Row count comes from A; B needs at least as many rows.
        for (int i = 0; i < A.rows(); i++) {
            //Primeira parte da matriz
            for (int j = 0; j < A.cols(); j++) {
                body += A.get(i, j).toLaTex() + " &amp; ";
            }

            body += "\\bigg| &amp; ";

            //Segunda parte da matriz
            for (int j = 0; j < B.cols(); j++) {
                body += B.get(i, j).toLaTex();
                //Verifica se este não é o último elemento da linha
                if (j + 1 < B.cols()) {
                    body += " &amp; ";
                }
            }

            //Verifica se esta não é a última linha
            if (i + 1 < A.rows()) {
                body += "\\\\";
            }
        }

        return out + body + " \\end{array} \\right) ";
    }

    /**
     * Alinha a matriz em uma estrutura em sequência.
     * Possibilta alinhar a matriz apenas com espaçamento de caractere
     *
     * @param matrix Matriz a ser formatada
     * @return String formatada para matriz usando espaço entre os elementos
     */
    public static String formatAlign(String matrix) {

        //Remove espaços em excesso
        matrix = matrix.trim().replaceAll(" +", " ").replaceAll("\n *", "\n");

        String[] rows = matrix.trim().split("\n+");

        //Se rows não conter nada, a função será ignorada e será retornado uma String vazia
        if (rows.length > 0) {

            //Descobre a linha maior da matriz
            int maxCols = 0;
            int rowMax = 0;
            for (int x = 0; x < rows.length; x++) {
                String[] cols = rows[x].split(" +");
                // >= keeps the last of the longest rows; any of them gives the same count.
                if (cols.length >= maxCols) {
                    maxCols = cols.length;
                    rowMax = x;
                }
            }

            //Descobre o maior espaço disponível de cada coluna para alinhar a tabela
            int[] spaces = new int[rows[rowMax].split(" +").length];
            // Widths are sized by the longest row, so every shorter row fits.
            for (String row : rows) {
                String[] cols = row.split(" +");
                for (int x = 0; x < cols.length; x++) {
                    spaces[x] = spaces[x] > cols[x].length() ? spaces[x] : cols[x].length();
                }
            }

            //Constroi uma formatação de linha alinhada em uma String
            String r = "";
            // Cells are right-aligned to their column width. A missing cell becomes "0" padded one
            // wider, taking the place of the separator written only between existing cells: "1
            // 22\n333" gives "  1 22\n333  0".
            for (int i = 0; i < rows.length; i++) {
                String[] cols = rows[i].split(" +");

                for (int j = 0; j < spaces.length; j++) {

                    //Preenche colunas que estão vazias
                    if (j < cols.length) {
                        r += getCompleteSpace(spaces[j], cols[j]) + cols[j];
                    } else {
                        r += getCompleteSpace(spaces[j] + 1, "0") + "0";
                    }

                    //Separa as colunas existentes com espaço
                    r += (j + 1 < cols.length ? " " : "");
                }
                //Verifica se não é a última linha
                r += (i + 1 < rows.length ? "\n" : "");
            }

            return r;
        } else {
            return "";
        }
    }

    private static String getCompleteSpace(int colSpace, String col) {
        String result = "";
        // No padding when the text is already as wide as the column.
        for (int x = 0; x < colSpace - col.length(); x++) {
            result += " ";
        }
        return result;
    }

    private static String getConcatChar(String concater, int size) {
        String result = "";
        for (int x = 0; x < size; x++) {
            result += concater;
        }
        return result;
    }

    void setSteps(ArrayList<Step> steps) {
        this.steps = steps;
    }

    /**
     * Retorna as etapas do cálculo registradas nesta matriz.
     *
     * @return etapas, se houver.
     */
    public ArrayList<Step> getSteps() {
        return steps;
    }

    /**
     * Verifica se a matriz é vazia ou se possui 12 ou mais
     * linhas e 12 ou mais colunas.
     *
     * @throws MatrixException se a matriz for inválida.
     */
    public void validateException(Context context) throws MatrixException {
        if (isEmpty()) {
            throw new MatrixException(context.getString(R.string.matrix_empty, getName()));
        } else if (rows() >= 12 && cols() >= 12) {
            throw new MatrixException(context.getString(R.string.matrix_generic_max_dimension, getName()));
        }
    }

    /**
     * Se trimMode for verdadeiro, verifica apenas se a matriz é vazia,
     * lançando a mensagem de número vazio; caso contrário, aplica
     * {@link #validateException(Context)}.
     *
     * @throws MatrixException se a matriz for inválida.
     */
    public void validateException(Context context, boolean trimMode) throws MatrixException {
        if (trimMode) {
            if (isEmpty()) {
                throw new MatrixException(context.getString(R.string.number_empty, getName()));
            }
        } else {
            validateException(context);
        }
    }
}
