/*
 * Holds one recorded calculation step as text plus a kind code; Fraction and Matrix keep lists of
 * these through setSteps and getSteps.
 */
package com.zenletia.matrix.Matrix.Util;

public class Step {
    public static final int TYPE_MATRIX = 0;
    public static final int TYPE_EQUATION = 1;

    private String step;
    private int type;

    /**
     * Without an explicit type, the step is tagged TYPE_MATRIX.
     */
    Step(String step){
        this.step = step;
        this.type = TYPE_MATRIX;
    }

    Step(String step, int type){
        this.step = step;
        this.type = type;
    }

    public String getStep() {
        return step;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return step;
    }
}
