/*
 * Horizontal alignments for MathLatexView text, passed to CSS as lowercased names.
 */
package com.zenletia.matrix.ui.custom

enum class TextAlign {
    CENTER, START, END
}
