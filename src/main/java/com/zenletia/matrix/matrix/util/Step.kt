/*
 * Wraps one text step with an integer type tag, TYPE_MATRIX by default or TYPE_EQUATION, and
 * returns the text only through toString().
 */
package com.zenletia.matrix.matrix.util

class Step {
    private val step: String
    val type: Int

    constructor(step: String) {
        this.step = step
        type = TYPE_MATRIX
    }

    constructor(step: String, type: Int) {
        this.step = step
        this.type = type
    }

    override fun toString(): String {
        return step
    }

    companion object {
        const val TYPE_MATRIX = 0
        const val TYPE_EQUATION = 1
    }
}
