/*
 * Shows a countdown in an inflated layout and reports each tick to an optional listener.
 * createTimer builds the single CountDownTicker, and start and stop are guarded by the running
 * flag. The ticker's callbacks write the remaining time into the text view and clear running when
 * the countdown ends.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.galtevik.scanner.R

/**
 * Function: 自定义控件-倒计时
 */

class CountDownView : LinearLayout {

    private var timeView: TextView? = null

    /**
     * Created only once by createTimer; later calls with other durations keep the first timer.
     */
    private var timer: CountDownTicker? = null

    private var listener: CountDownListener? = null

    /**
     * Makes repeated start or stop calls do nothing; onFinish resets it so start can run again.
     */
    private var running: Boolean? = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_countdown_layout, this)
        timeView = findViewById(R.id.time)
    }

    fun createTimer(millisInFuture: Long, countDownInterval: Long = 1000) {
        if (timer == null) {
            timer = CountDownTicker(millisInFuture, countDownInterval)
        }
    }

    /**
     * CountDownTimer.start begins from the full duration, so starting after a stop does not resume
     * where it left off.
     */
    fun start() {
        if (running == false) {
            timer?.start()
            running = true
        }
    }

    fun setCountDownListener(listener: CountDownListener?) {
        this.listener = listener
    }

    fun stop() {
        if (running == true) {
            timer?.cancel()
            running = false
        }
    }

    inner class CountDownTicker(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            cancel()
            running = false
        }

        /**
         * Splits the remaining milliseconds by integer division. For example, 90061000 ms gives 1
         * day, 1 hour, 1 minute and 1 second, shown as 01:01:01:01. The day part is left out while
         * it is zero.
         */
        override fun onTick(millisUntilFinished: Long) {
            val secondInMillis: Long = 1000
            val minuteInMillis = secondInMillis * 60
            val hourInMillis = minuteInMillis * 60
            val dayInMillis = hourInMillis * 24

            val day = millisUntilFinished / dayInMillis
            val hour = (millisUntilFinished - day * dayInMillis) / hourInMillis
            val minute = (millisUntilFinished - day * dayInMillis - hour * hourInMillis) / minuteInMillis
            val second = (millisUntilFinished - day * dayInMillis - hour * hourInMillis - minute * minuteInMillis) / secondInMillis

            val dayText = if (day == 0L) "" else "${appendZero(day)}:"
            val hourText = appendZero(hour)
            val minuteText = appendZero(minute)
            val secondText = appendZero(second)

            timeView?.text = "$dayText$hourText:$minuteText:$secondText"
            // onSecond fires on every tick; the others fire only on ticks whose lower units read
            // 59 and, for onDay, whose hour reads 23, so a tick that skips those values sends
            // nothing.
            listener?.onSecond(second)
            if (second == 59L) {
                listener?.onMinute(minute)
            }
            if (minute == 59L && second == 59L) {
                listener?.onHour(hour)
            }
            if (hour == 23L && minute == 59L && second == 59L) {
                listener?.onDay(day)
            }
        }

        /**
         * Pads single digits to two; values with more digits are kept as they are.
         */
        private fun appendZero(time: Long): String {
            val temp = time.toString()
            return if (temp.length == 1) "0$temp" else temp
        }
    }

    interface CountDownListener {
        fun onDay(day: Long)
        fun onHour(hour: Long)
        fun onMinute(minute: Long)
        fun onSecond(second: Long)
    }
}
