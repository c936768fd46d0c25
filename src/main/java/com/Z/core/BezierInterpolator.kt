package com.Z.core

import android.graphics.PointF
import android.view.animation.Interpolator

/**
 * Cubic Bezier easing whose endpoints are fixed at (0, 0) and (1, 1); start and end are the two
 * inner control points.
 */
class BezierInterpolator(private val start: PointF, private val end: PointF) : Interpolator {

    init {
        // Keeping both control x values in [0, 1] means x(t) never decreases on [0, 1], so solveT
        // has one root to find. y values may leave that range to overshoot.
        require(!(start.x < 0f || start.x > 1.0f)) { "startX value must be in the range [0, 1]" }
        require(!(end.x < 0f || end.x > 1.0f)) { "endX value must be in the range [0, 1]" }
    }


    /**
     * Start is (0, 0)
     * End is (1, 1)
     */
    private val cubicCoeff = PointF()
    private val quadraticCoeff = PointF()
    private val linearCoeff = PointF()

    /**
     * Construct the Bezier interpolator with a start coordinate and end code coordinate
     * The start and end are always (0, 0) and (1, 1) respectively
     *
     * @param startX Specify the x coordinates of the start coordinates. The range is between 0 and 1.
     * @param startY Specify the y coordinates of the start coordinates
     * @param endX   Specify the x coordinates of the end coordinates. The range is between 0 and 1.
     * @param endY   Specify the y coordinates of the end coordinates
     */
    constructor(startX: Float, startY: Float, endX: Float, endY: Float) : this(
        PointF(startX, startY),
        PointF(endX, endY)
    ) {
    }

    constructor(startX: Double, startY: Double, endX: Double, endY: Double) : this(startX.toFloat(), startY.toFloat(), endX.toFloat(), endY.toFloat()) {
    }

    override fun getInterpolation(input: Float): Float {
        // The input is treated as x. It is mapped back to the curve parameter t, and y at that t
        // is returned.
        return sampleY(solveT(input))
    }

    /**
     * Solves the bezier function for Y
     */
    protected fun sampleY(isolatedT: Float): Float {
        // Power-basis coefficients, recomputed on every call: c = 3*p1, b = 3*(p2 - p1) - c, a = 1
        // - c - b. For start.y 0.1 and end.y 1 this gives c 0.3, b 2.4 and a -1.7, and y(1) = 1.
        linearCoeff.y = 3 * start.y
        quadraticCoeff.y = 3 * (end.y - start.y) - linearCoeff.y
        cubicCoeff.y = 1.0f - linearCoeff.y - quadraticCoeff.y

        return isolatedT * (linearCoeff.y + (quadraticCoeff.y + cubicCoeff.y * isolatedT) * isolatedT)
    }

    /**
     * Solve the Bezier equation to the time value specified by the class constructor.
     */
    protected fun solveT(x: Float): Float {

        // Newton's method starting from t = x. It stops after 13 steps or once |x(t) - x| < 0.001.
        var currentT: Float = x
        for (count in 1..13) {
            val error = sampleX(currentT) - x
            if (Math.abs(error) < 0.001) {
                break
            }
            // derivativeX reads the x coefficients that sampleX has just set on the line above, so
            // sampleX must run first.
            currentT -= error / derivativeX(currentT)
        }

        return currentT
    }

    /**
     * Derivative of Bezier function
     */
    private fun derivativeX(t: Float): Float {

        // 3a*t^2 + 2b*t + c, the slope of x(t).
        return linearCoeff.x + t * (2 * quadraticCoeff.x + cubicCoeff.x * 3.0f * t)
    }

    /**
     * Solves the bezier function for X
     */
    private fun sampleX(isolatedT: Float): Float {
        linearCoeff.x = 3 * start.x
        quadraticCoeff.x = 3 * (end.x - start.x) - linearCoeff.x
        cubicCoeff.x = 1.0f - linearCoeff.x - quadraticCoeff.x

        return isolatedT * (linearCoeff.x + (quadraticCoeff.x + cubicCoeff.x * isolatedT) * isolatedT)
    }
}
