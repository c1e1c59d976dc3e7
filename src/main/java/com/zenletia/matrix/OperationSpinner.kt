/*
 * A spinner that turns the chosen row into a numeric operation code and a label, then hands both
 * to one registered callback. The constructors that take attributes install one internal selection
 * listener through the superclass. The public listener setter does nothing, so that listener
 * cannot be replaced. Callers set the callback and an operation group together through
 * setOnOperationSelect, and the group picks the base code that the row position is added to. Both
 * setSelection overloads pass a reselect of the current row to the listener, so choosing the same
 * operation again still reaches the callback.
 */
package com.zenletia.matrix

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.zenletia.matrix.matrix.util.MatrixOperations

class OperationSpinner : AppCompatSpinner {

    // Callback for on selected option
    var onOperationSelect: OnOperationCallbackSelect? = null
        /**
         * Only setOnOperationSelect can change this, and it sets the group at the same time; while
         * it is null, selections are used up without effect.
         */
        private set
    /**
     * The first selection event clears this and nothing sets it back, so exactly one event is
     * ignored in the spinner's life, whether it comes from the widget or from setSelection.
     */
    private var isFirst = true
    /**
     * Matched against the MatrixOperations GROUP_ constants; a value that matches none of them
     * sends code -1 with an empty label.
     */
    private var operationGroup: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setListeners()
    }

    fun setOnOperationSelect(onOperationSelect: OnOperationCallbackSelect?, operationGroup: Int) {
        this.onOperationSelect = onOperationSelect
        this.operationGroup = operationGroup
    }

    /**
     * Empty so that outside code cannot swap out the listener that setListeners installs through
     * super.
     */
    override fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener?) {
        // Override default one
    }

    override fun setSelection(position: Int, animate: Boolean) {
        // Checked before super runs: a reselect of the current row is passed to the listener by
        // hand, while a change to a new row is left for the widget to report.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (sameSelected) {
            onItemSelectedListener!!.onItemSelected(
                this,
                selectedView, position, selectedItemId
            )
        }
    }

    /**
     * Handles a reselect the same way as the two-argument overload.
     */
    override fun setSelection(position: Int) {
        val sameSelected = position == selectedItemPosition
        super.setSelection(position)
        if (sameSelected) {
            onItemSelectedListener!!.onItemSelected(
                this,
                selectedView, position, selectedItemId
            )
        }
    }

    private fun setListeners() {
        super.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                /*First call for on selected for each spinner
                 * needs to be skipped */
                if (isFirst) {
                    isFirst = false
                } else {
                    if (onOperationSelect != null) {
                        // Each row view is read as a TextView, and its text becomes the label; before
                        // layout there is no row view, and the adapter's entry is the label.
                        val operationText = ((view as TextView?)?.text ?: getItemAtPosition(position)).toString()

                        /*Call onOperationSelect callback with code*/
                        when (operationGroup) {
                            // The row position is an offset from the group's first code: row 2 in
                            // GROUP_ADD_SUB gives ADD_AB + 2. Each adapter's row order must
                            // therefore follow the code order in MatrixOperations.
                            MatrixOperations.GROUP_SINGLE ->
                                onOperationSelect!!.onOperationSelect(position + MatrixOperations.TRACE, operationText)
                            MatrixOperations.GROUP_EQUATION ->
                                onOperationSelect!!.onOperationSelect(position + MatrixOperations.EQUATION_AB_CRAMER, operationText)
                            MatrixOperations.GROUP_ADD_SUB ->
                                onOperationSelect!!.onOperationSelect(position + MatrixOperations.ADD_AB, operationText)
                            MatrixOperations.GROUP_PRODUCT ->
                                onOperationSelect!!.onOperationSelect(position + MatrixOperations.PRODUCT_AB, operationText)
                            else ->
                                onOperationSelect!!.onOperationSelect(-1, "") //Expected not to happen
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
    }

    /**
     * Receives the computed operation code and the row's text for each selection that gets past
     * the first-event skip.
     */
    interface OnOperationCallbackSelect {
        fun onOperationSelect(operationCode: Int, label: String)
    }
}
