package com.zenletia.matrix.Matrix.Exceptions;

/**
 * Define uma exceção de matriz.
 */
public class MatrixException extends Exception{

    /**
     * Checked exception; the message is passed unchanged to Exception.
     */
    public MatrixException(String message) {
        super(message);
    }
}
