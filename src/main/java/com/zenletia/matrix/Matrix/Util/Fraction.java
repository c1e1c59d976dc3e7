package com.zenletia.matrix.Matrix.Util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Define uma fração. Este objeto é instanciado pela classe {@link Matrix}.
 * Possui métodos para manipulações no qual o valor possui precisão infinita.
 *
 */
public class Fraction {
    /**
     * Shared, non-final instances; the arithmetic methods never modify their operands, so these
     * keep their values.
     */
    static Fraction ZERO = new Fraction("0");
    static Fraction ONE = new Fraction("1");

    private ArrayList<Step> steps = new ArrayList<>();
    private BigInteger numerator;
    private BigInteger denominator;

    Fraction(){
        numerator = new BigInteger("0");
        denominator = new BigInteger("1");
    }

    Fraction(double value){
        // Goes through the plain decimal text of the double: 0.5 becomes "0.5", then 5/10, then
        // 1/2, and 1.0E-4 becomes "0.00010".
        Fraction f = stringToFraction(BigDecimal.valueOf(value).toPlainString());
        numerator = f.numerator;
        denominator = f.denominator;
        simplify();
    }

    /**
     * Clona uma fração.
     * @param f fração a ser clonada.
     */
    public Fraction(Fraction f) {
        // Copies only the value; the new fraction starts with its own empty step list.
        this.numerator = f.numerator;
        this.denominator = f.denominator;
    }

    /**
     * Cria uma fração através de uma String.
     * Diversos formatos são aceitos, como fração
     * ou ponto flutuante. Infelizmente, o Java
     * não aceita notação científica (exemplo, 1e3).
     * @param fraction fração em formato de string
     */
    public Fraction(String fraction){
        Fraction f = stringToFraction(fraction);
        this.numerator = f.numerator;
        this.denominator = f.denominator;
        simplify();
    }

    //Contrutor privado para operações matemáticas com a fração (denominador nunca pode ser zero)
    private Fraction(String num, String den){
        numerator = new BigInteger(num);
        denominator = new BigInteger(den);
        simplify();
    }

    //Contrutor privado para operações matemáticas com a fração (denominador nunca pode ser zero)
    private Fraction(BigInteger num, BigInteger den){
        set(num, den);
        simplify();
    }

    @Override
    public boolean equals(Object obj) {
        // Field-by-field comparison relies on every value being stored reduced, with the sign on
        // the numerator, so 2/4 and 1/2 both hold 1/2. A non-Fraction argument throws
        // ClassCastException.
        return numerator.equals(((Fraction) obj).numerator) && denominator.equals(((Fraction) obj).denominator);
    }

    /**
     * Stores the raw values without reducing; callers must call simplify afterwards to keep that
     * canonical form.
     */
    private void set(BigInteger num, BigInteger den){
        numerator = num;
        denominator = den;
    }

    /**
     * Soma duas frações e retorna a soma.
     * @param fraction parcela.
     * @return soma.
     */
    public Fraction add(Fraction fraction){
        Fraction f1 = this.clone();
        Fraction f2 = fraction.clone();
        Fraction result = this.clone();

        // a/b + c/d = (da + bc)/bd, e.g. 1/2 + 1/3 = (3 + 2)/6 = 5/6, then reduced.
        result.set(f2.denominator.multiply(f1.numerator).add(f1.denominator.multiply(f2.numerator)), f1.denominator.multiply(f2.denominator));
        result.simplify();
        return result;
    }

    /**
     * Subtrai duas frações e retorna a subtração.
     * @param fraction fração no qual será subtraído.
     * @return diferença.
     */
    Fraction subtract(Fraction fraction){
        Fraction f1 = this.clone();
        Fraction f2 = fraction.clone();
        Fraction result = this.clone();

        // Same cross-multiplication as add with a minus: 1/2 - 1/3 = (3 - 2)/6 = 1/6.
        result.set(f2.denominator.multiply(f1.numerator).subtract(f1.denominator.multiply(f2.numerator)), f1.denominator.multiply(f2.denominator));
        result.simplify();
        return result;
    }

    /**
     * Multiplica duas frações e retorna o produto.
     * @param fraction fator.
     * @return produto.
     */
    public Fraction multiply(Fraction fraction){
        Fraction f1 = this.clone();
        Fraction f2 = fraction.clone();
        Fraction result = this.clone();

        result.set(f1.numerator.multiply(f2.numerator), f1.denominator.multiply(f2.denominator));
        result.simplify();
        return result;
    }

    /**
     * Divide duas frações e retorma o quociente.
     * @param fraction divisor.
     * @return quociente.
     */
    Fraction divide(Fraction fraction){
        Fraction f1 = this.clone();
        Fraction f2 = fraction.clone();
        Fraction result = this.clone();

        // Multiplies by the reciprocal, (a/b)/(c/d) = ad/bc; a zero divisor yields a zero
        // denominator, and simplify then throws ArithmeticException.
        result.set(f1.numerator.multiply(f2.denominator), f1.denominator.multiply(f2.numerator));
        result.simplify();
        return result;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    public String toLaTex(){
        return toString(true);
    }

    /**
     * Método de conversão para String. É possível retornar ou não
     * uma String em um código compatível com LaTeX.
     * @param isLatex true para formato LaTeX ou false para formato texto simples.
     * @return fração em formato de fração ou ponto flutuante, dependendo de {@code MatrixOperations.isFraction}.
     */
    public String toString(boolean isLatex){
        // Whole numbers, zero included, print as the bare numerator in every mode.
        if (!numerator.toString().equals("0") && !denominator.toString().equals("1")) {
            if (MatrixOperations.isFraction) {
                if (!isLatex) {
                    return numerator + "/" + denominator;
                } else {
                    // The minus sign goes in front of \frac so the numerator inside the bar is
                    // unsigned.
                    return isNegative() ? "-\\frac{" + numerator.toString().replaceAll("-","") + "}{" + denominator + "}" :
                            "\\frac{" + numerator + "}{" + denominator + "}";
                }
            } else {
                // Decimal mode: numberRound is the scale, ties round toward zero, trailing zeros
                // are dropped; 1/4 at scale 4 gives 0.25.
                return new BigDecimal(numerator.toString()).divide(new BigDecimal(denominator.toString()),
                        MatrixOperations.numberRound,
                        RoundingMode.HALF_DOWN).stripTrailingZeros().toString();
            }
        } else {
            return String.valueOf(numerator);
        }
    }

    /**
     * Indica se a fração é positiva.
     * @return true se positivo ou false, se negativo.
     */
    boolean isPositive(){
        // Zero counts as positive, so toSignedLatex prints "+0" and toBrackets leaves it
        // unwrapped.
        if ((numerator.signum() == 1 || numerator.signum() == 0) && (denominator.signum() == 1 || denominator.signum() == 0)) {
            return true;
        } else return (numerator.signum() != 1 && numerator.signum() != 0 || denominator.signum() != -1) && (numerator.signum() != -1 || denominator.signum() != 1 && denominator.signum() != 0);
    }

    /**
     * Indica se a fração é negativa.
     * @return true se negativo ou false, se positivo.
     */
    boolean isNegative(){
        return !isPositive();
    }

    String toBrackets(){
        if(isPositive()){
            return toLaTex();
        } else{
            // Negative values are wrapped in \left( \right) so they can follow an operator.
            return "\\left(" + toLaTex() + "\\right)";
        }
    }

    String toSignedLatex() {
        if(isPositive()){
            return "+" + toLaTex();
        } else {
            return toLaTex();
        }
    }

    /**
     * true gives the plain LaTeX form, false the form with a leading "+" for non-negative values.
     */
    String toSignedLatex(boolean normalOrBrackets){
        if(normalOrBrackets){
            return toLaTex();
        }else{
            return toSignedLatex();
        }
    }

    void setSteps(ArrayList<Step> steps){
        // Keeps the given list itself, so later changes by the caller show up here.
        this.steps = steps;
    }

    /**
     * Retorna as etapas registradas para esta fração.
     * @return etapas.
     */
    public ArrayList<Step> getSteps() {
        return steps;
    }

    private void simplify(){
        // Works on absolute values and puts the sign back on the numerator, so the denominator
        // always ends positive: 3/-6 becomes -1/2.
        boolean hasNegative = false;

        //Supomos que o denominator é sempre positivo para simplificação!

        if (numerator.toString().contains("-") && denominator.toString().contains("-")){
            numerator = numerator.negate();
            denominator = denominator.negate();
        } else if (numerator.toString().contains("-")){
            hasNegative = true;
            numerator = numerator.negate();
        } else if (denominator.toString().contains("-")){
            hasNegative = true;
            denominator = denominator.negate();
        }

        BigInteger num = new BigInteger(numerator.toString());
        BigInteger den = new BigInteger(denominator.toString());
        BigInteger temp = new BigInteger(den.toString());
        // Euclid's algorithm leaves the greatest common divisor in temp. For 6/4: 6 mod 4 = 2,
        // then 4 mod 2 = 0, so temp = 2 and the result is 3/2. When den divides num at once, temp
        // stays den, so 0/5 becomes 0/1. A zero denominator skips the loop with temp = 0, and the
        // division below throws ArithmeticException.
        while (!den.toString().equals("0") && !num.mod(den).toString().equals("0")){
            temp = num.mod(den);
            num = den;
            den = temp;
        }

        //Simplifica a fração
        numerator = numerator.divide(temp);
        denominator = denominator.divide(temp);

        if (hasNegative){
            numerator = numerator.negate();
        }
    }

    /**
     * Indica se a fração é igual a zero.
     * @return true se a fração for zero ou false, caso não.
     */
    boolean isZero(){
        return numerator.signum() == 0 && denominator.signum() != 0;
    }

    /**
     * Retorna a fração inversa.
     * @return fração inversa.
     */
    Fraction inverse(){
        Fraction result = this.clone();
        // Zero has no inverse and comes back unchanged as a copy.
        if (!isZero()) {
            // Swapping can put a negative sign in the denominator; simplify moves it back, so -2/3
            // becomes -3/2.
            result.set(denominator, numerator);
            result.simplify();
        }
        return result;
    }

    private static Fraction stringToFraction(String value){
        // Decimal commas are accepted by turning them into dots.
        value = value.replaceAll(",", "\\.");
        Fraction result;

        // Both sides of the slash are scaled by ten to the longer decimal length: "1.5/2.25"
        // becomes 150/225, then 2/3.
        if (value.split("/").length > 1){

            String num = value.split("/")[0];
            String den = value.split("/")[1];

            int decimals = 0;
            if (num.contains(".")){
                decimals = num.split("\\.")[1].length();
            }

            if (den.contains(".")){
                if (decimals <= den.split("\\.")[1].length()){
                    decimals = den.split("\\.")[1].length();
                }
            }

            //Corrige os números para eliminar os pontos flutuantes

            BigInteger a, b;
            a = new BigDecimal(num).movePointRight(decimals).toBigInteger();
            b = new BigDecimal(den).movePointRight(decimals).toBigInteger();

            result = new Fraction(a, b);
        }else if (value.split("/")[0].contains(".")){
            // A plain decimal drops its point and goes over a power of ten: "0.25" becomes 025/100
            // = 1/4.
            int decimals = value.split("\\.")[1].length();
            value = value.replace(".", "");
            result = new Fraction(value, new BigInteger("10").pow(decimals).toString());
        }else if (value.contains("/")){
            String[] values = value.split("/");
            result = new Fraction(values[0], values[1]);
        } else {
            // Whole numbers go over 1; non-numeric text makes BigInteger throw
            // NumberFormatException.
            result = new Fraction(value, "1");
        }

        result.simplify();
        return result;
    }

    @Override
    public Fraction clone(){

        Fraction f;

        try {
            // Fraction does not implement Cloneable, so super.clone() always throws and the copy
            // is built below, sharing the same step list.
            f = (Fraction) super.clone();
        }catch (Exception e) {
            f = new Fraction(numerator.toString(), denominator.toString());
            f.setSteps(steps);
        }

        return f;
    }
}
