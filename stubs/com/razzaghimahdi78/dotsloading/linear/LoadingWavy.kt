/* Stand-in for the dotsloading library's LoadingWavy, which is not served here: a row of solid
 * dots, without the wave animation. */
package com.razzaghimahdi78.dotsloading.linear

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LoadingWavy @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5B2C9F") }
    private val radius = 6 * resources.displayMetrics.density

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((radius * 2 * DOTS * 2).toInt(), (radius * 4).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until DOTS) canvas.drawCircle(radius * (4 * i + 2), radius * 2, radius, paint)
    }

    private companion object {
        const val DOTS = 3
    }
}
