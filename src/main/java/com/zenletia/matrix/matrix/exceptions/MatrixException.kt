/*
 * An Exception subclass whose only state is the message handed to Exception.
 */
package com.zenletia.matrix.matrix.exceptions

class MatrixException(message: String):Exception(message)
