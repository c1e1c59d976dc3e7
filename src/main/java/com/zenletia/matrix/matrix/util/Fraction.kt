/*
 * Holds an exact rational number as a BigInteger numerator and denominator. It can be built from a
 * Double, from text such as "3", "1,5" or "3/4", or from integer parts, and simplify always
 * reduces it and moves any sign to the numerator. Each arithmetic method clones the receiver,
 * computes the new pair, stores it with set and reduces it, leaving both operands unchanged. Text
 * output goes through toString(Boolean), and the LaTeX helpers add signs and brackets on top of
 * it.
 */
package com.zenletia.matrix.matrix.util

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

class Fraction {
    private var numerator = BigInteger("0")
    private var denominator = BigInteger("1")
    /**
     * Never read here; clone, inverse and the arithmetic methods hand this same list object to
     * their results rather than a copy.
     */
    var steps: ArrayList<Step> = ArrayList()

    constructor()

    constructor(fraction: Double) {
        // The Double is parsed from its plain decimal text, so 0.1 becomes exactly 1/10 and 1.0E-5
        // is read as 0.000010.
        val fractionBuffer = stringToFraction(fraction.toBigDecimal().toPlainString())
        this.numerator = fractionBuffer.numerator
        this.denominator = fractionBuffer.denominator
        simplify()
    }

    constructor(fraction: String) {
        val fractionBuffer = stringToFraction(fraction)
        this.numerator = fractionBuffer.numerator
        this.denominator = fractionBuffer.denominator
        simplify()
    }

    private constructor(numerator: String, denominator: String){
        this.numerator = BigInteger(numerator)
        this.denominator = BigInteger(denominator)
        simplify()
    }

    /**
     * Stores the pair without reducing it, so every caller follows it with simplify.
     */
    private fun set(numerator: BigInteger, denominator: BigInteger) {
        this.numerator = numerator
        this.denominator = denominator
    }

    /**
     * Cross-multiplies over the product of the denominators, e.g. 1/2 + 1/3 gives (3·1 + 2·1)/6 =
     * 5/6.
     */
    fun add(fraction: Fraction): Fraction {
        val fraction2 = clone()
        val fraction1 = fraction.clone()
        var fraction0 = clone()
        val numerator = fraction1.denominator.multiply(fraction2.numerator).add(fraction2.denominator.multiply(fraction1.numerator))
        val denominator = fraction2.denominator.multiply(fraction1.denominator)

        fraction0.set(numerator, denominator)
        fraction0.simplify()

        return fraction0
    }

    /**
     * Computes this minus the argument, e.g. 1/2 - 1/3 gives (3·1 - 2·1)/6 = 1/6.
     */
    fun subtract(fraction: Fraction): Fraction {
        val fraction2 = clone()
        val fraction1 = fraction.clone()
        var fraction0 = clone()
        val numerator = fraction1.denominator.multiply(fraction2.numerator).subtract(fraction2.denominator.multiply(fraction1.numerator))
        val denominator = fraction2.denominator.multiply(fraction1.denominator)

        fraction0.set(numerator, denominator)
        fraction0.simplify()

        return fraction0
    }

    /**
     * For example, 2/3 × 3/4 gives 6/12, which reduces to 1/2.
     */
    fun multiply(fraction: Fraction): Fraction {
        val fraction1 = clone()
        val fraction2 = fraction.clone()
        var fraction0 = clone()
        val numerator = fraction1.numerator.multiply(fraction2.numerator)
        val denominator = fraction1.denominator.multiply(fraction2.denominator)

        fraction0.set(numerator, denominator)
        fraction0.simplify()

        return fraction0
    }

    /**
     * Multiplies by the argument's reciprocal, e.g. 1/2 ÷ 3/4 gives 4/6 = 2/3. A zero argument
     * leaves a zero denominator, and simplify then throws ArithmeticException.
     */
    fun divide(fraction: Fraction): Fraction {
        val fraction1 = clone()
        val fraction2 = fraction.clone()
        var fraction0 = clone()
        val numerator = fraction1.numerator.multiply(fraction2.denominator)
        val denominator = fraction1.denominator.multiply(fraction2.numerator)

        fraction0.set(numerator, denominator)
        fraction0.simplify()

        return fraction0
    }

    override fun toString(): String {
        return toString(false)
    }

    fun toLaTex(): String {
        return toString(true)
    }

    /**
     * Zero and whole numbers skip both modes and print only the numerator, because simplify stores
     * them as 0/1 and n/1.
     */
    fun toString(isLaTex: Boolean): String{
        return if(numerator.toString() != "0" && denominator.toString() != "1"){
            if(MatrixOperations.isFraction){
                if(isLaTex) {
                    // The minus is stripped from the numerator and placed before \frac, so -3/4
                    // prints as -\frac{3}{4}.
                    if(isNegative()){
                        "-\\frac{${numerator.toString().replace(Regex("-"), "")}}{${denominator}}"
                    }else{
                        "\\frac{${numerator}}{${denominator}}"
                    }
                }else {
                    "$numerator/$denominator"
                }
            }else {
                // Divides to numberRound decimal places with HALF_DOWN, then drops trailing zeros,
                // e.g. 2/3 at 3 places gives 0.667 and 1/4 gives 0.25.
                BigDecimal(numerator.toString()).divide(BigDecimal(denominator.toString()), MatrixOperations.numberRound, RoundingMode.HALF_DOWN).stripTrailingZeros().toPlainString()
            }
        }else{
            "$numerator"
        }
    }

    fun isPositive(): Boolean{
        // False only when one side is negative and the other is not. Zero therefore counts as
        // positive here and in the LaTeX helpers.
        return !(numerator.signum() == -1 && (denominator.signum() == 1 || denominator.signum() == 0)) && !((numerator.signum() == 1 || numerator.signum() == 0) && denominator.signum() == -1)
    }

    fun isNegative(): Boolean{
        return !isPositive()
    }

    /**
     * Negative values are wrapped, e.g. \left(-\frac{1}{2}\right), while zero and positive values
     * stay bare.
     */
    fun toBrackets(): String{
        return if(isPositive()) {
            toLaTex()
        }else{
            "\\left(${toLaTex()}\\right)"
        }
    }

    /**
     * Zero and positive values get an explicit plus, e.g. +\frac{1}{2} or +0, while negative
     * values already carry their minus.
     */
    fun toSignedLatex(): String{
        return if(isPositive()) {
            "+${toLaTex()}"
        }else{
            toLaTex()
        }
    }

    fun toSignedLatex(isFirst: Boolean): String{
        return if(isFirst){
            toLaTex()
        }else{
            toSignedLatex()
        }
    }

    /**
     * For example, 6/-4 has its denominator flipped, the gcd 2 is found and gives 3/2, and then
     * the numerator is negated to -3/2.
     */
    private fun simplify() {
        // set when exactly one of numerator and denominator is negative; the sign is moved to the numerator
        var hasNegative = false
        if(numerator.toString().contains("-") && denominator.toString().contains("-")){
            numerator = numerator.negate()
            denominator = denominator.negate()
        }else if(numerator.toString().contains("-")){
            numerator = numerator.negate()
            hasNegative = true
        }else if(denominator.toString().contains("-")){
            denominator = denominator.negate()
            hasNegative = true
        }
        // Euclid's algorithm runs on copies, so the original pair stays intact for the divisions
        // below.
        var n = BigInteger(numerator.toString())
        var d = BigInteger(denominator.toString())
        // Starting t at the denominator covers the case where the loop never runs, e.g. 6/3 gives
        // t = 3 and so 2/1, and 0/5 gives 0/1.
        var t = BigInteger(d.toString())

        // Euclid's algorithm: t ends up as the greatest common divisor
        while (d.toString() != "0" && n.mod(d).toString() != "0") {
            t = n.mod(d)
            n = d
            d = t
        }
        // With a zero denominator the loop never runs and t is 0, so these divisions throw
        // ArithmeticException.
        numerator = numerator.divide(t)
        denominator = denominator.divide(t)

        if(hasNegative){
            numerator = numerator.negate()
        }
    }

    fun isZero(): Boolean {
        return numerator.signum() == 0 && denominator.signum() != 0
    }

    /**
     * Lets simplify move the sign back up after the swap, e.g. -2/3 becomes 3/-2 and then -3/2.
     * Zero returns an unchanged copy.
     */
    fun inverse(): Fraction {
        val fraction = clone()
        if (!isZero()) {
            fraction.set(denominator, numerator)
            fraction.simplify()
        }
        return fraction
    }

    /**
     * Rebuilds through the String constructor, which reduces again.
     */
    fun clone(): Fraction {
        return Fraction(numerator.toString(), denominator.toString()).also { it.steps = steps }
    }

    /**
     * Comparing the stored pairs gives value equality only because every instance is kept reduced
     * with a positive denominator. The steps list is ignored, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is Fraction && numerator == other.numerator && denominator == other.denominator
    }

    private constructor(numerator: BigInteger, denominator: BigInteger){
        this.set(numerator, denominator)
        this.simplify()
    }

    override fun hashCode(): Int {
        var result = numerator.hashCode()
        result = 31 * result + denominator.hashCode()
        return result
    }

    companion object {
        @JvmField
        var ZERO = Fraction("0")
        @JvmField
        var ONE = Fraction("1")

        /**
         * Commas become decimal points first, so "1,5" is read as "1.5".
         */
        private fun stringToFraction(fractionStr: String): Fraction {
            val fraction = fractionStr.replace(Regex(","), "\\.")
            val result = if(fraction.split("/").size > 1 ){
                val a = fraction.split("/")[0]
                val b = fraction.split("/")[1]

                var k = 0
                if(a.contains(".")){
                    k = k.coerceAtLeast(a.split(".")[1].length)
                }
                if(b.contains(".")){
                    k = k.coerceAtLeast(b.split(".")[1].length)
                }

                // Both sides are scaled by 10^k for the larger decimal count, e.g. 1.5/2.25 gives
                // 150/225, then 2/3.
                val af = a.toBigDecimal().movePointRight(k).toBigInteger()
                val bf = b.toBigDecimal().movePointRight(k).toBigInteger()
                Fraction(af, bf)
            }else if(fraction.split("/")[0].contains(".")){
                val k = fraction.split(".")[1].length
                val number = fraction.replace(".", "")
                Fraction(number, BigInteger("10").pow(k).toString())
            }else if(fraction.contains("/")){
                val a = fraction.split("/")[0]
                val b = fraction.split("/")[1]
                Fraction(a, b)
            }else{
                // Text with neither a point nor a slash is read as an integer over 1.
                Fraction(fraction, "1")
            }
            result.simplify()
            return result
        }
    }
}
