/*
 * Maps a double range onto an integer SeekBar whose progress counts increments from sliderMin.
 * setSliderBounds must run first so that numIncrements and the SeekBar max match the range. The
 * getter, setter and step methods then convert between value and progress, and a max below min
 * means a range that wraps through 360. The edit and arrow methods only change button visibility.
 */
package net.renraren.wagnetmobile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import net.renraren.wagnetmobile.R

class ValueDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    val textField: EditText by lazy { findViewById(R.id.text_field) as EditText }
    val minusButton: ImageButton by lazy { findViewById(R.id.minus_button) as ImageButton }
    val plusButton: ImageButton by lazy { findViewById(R.id.plus_button) as ImageButton }
    val previousButton: ImageButton by lazy { findViewById(R.id.arrow_previous) as ImageButton }
    val nextButton: ImageButton by lazy { findViewById(R.id.arrow_next) as ImageButton }
    val minLabel: TextView by lazy { findViewById(R.id.min_value_label) as TextView }
    val maxLabel: TextView by lazy { findViewById(R.id.max_value_label) as TextView }
    val valueSlider: SeekBar by lazy { findViewById(R.id.value_slider) as SeekBar }

    var sliderMin: Double = 0.0
    var sliderMax: Double = 100.0
    var increment: Double = 1.0
    var numIncrements: Int = 100

    init {
        View.inflate(context, R.layout.view_value_display, this)
    }

    fun setSliderBounds(min: Double, max: Double, precision: Double) {
        sliderMin = min
        sliderMax = max
        increment = precision

        // a max below min means the range wraps around 360
        if (max >= min) {
            numIncrements = ((max - min) / precision).toInt()
        } else {
            // For min 350, max 10 and precision 1, (360 - 350 + 10) / 1 gives 20 steps. toInt
            // truncates any partial step.
            numIncrements = ((360.0 - min + max) / precision).toInt()
        }
        valueSlider.max = numIncrements
    }

    fun getSliderValue() : Double {
        if (sliderMax >= sliderMin) {
            return sliderMin + valueSlider.progress.toDouble() * increment
        } else {
            // For min 350, progress 15 and increment 1, 365 % 360 gives 5.
            return (sliderMin + valueSlider.progress.toDouble() * increment) % 360
        }
    }

    fun setSliderValue(value: Double) {
        val progress: Int
        if (sliderMax >= sliderMin) {
            // This scales by steps per unit rather than dividing by increment. With min 0, max 100
            // and 100 steps, a value of 42.7 gives progress 42, because toInt truncates.
            progress = ((value - sliderMin) * (numIncrements.toDouble() / (sliderMax - sliderMin))).toInt()
        } else {
            val v: Double = if (value >= sliderMin) {
                value - sliderMin
            } else {
                // Values below sliderMin lie past the 360 wrap, so with min 350 a value of 5
                // becomes 5 + 10 = 15.
                value + (360.0 - sliderMin)
            }
            progress = (v / increment).toInt()
        }
        valueSlider.progress = progress
    }

    fun incrementValue() {
        // Stepping past the top wraps to 0, and decrementValue wraps 0 to numIncrements, so the
        // slider cycles in both directions.
        if (valueSlider.progress >= numIncrements) {
            valueSlider.progress = 0
        } else {
            valueSlider.progress++
        }
    }

    fun decrementValue() {
        if (valueSlider.progress <= 0) {
            valueSlider.progress = numIncrements
        } else {
            valueSlider.progress--
        }
    }

    fun showEditButtons() {
        minusButton.visibility = View.INVISIBLE
        plusButton.visibility = View.INVISIBLE
        showArrowButtons()
    }

    fun hideEditButtons() {
        minusButton.visibility = View.VISIBLE
        plusButton.visibility = View.VISIBLE
        hideArrowButtons()
    }

    fun showArrowButtons() {
        nextButton.visibility = View.VISIBLE
        previousButton.visibility = View.VISIBLE
    }

    fun hideArrowButtons() {
        // GONE frees the arrows' layout space, unlike INVISIBLE on the plus and minus buttons,
        // which keep theirs.
        nextButton.visibility = View.GONE
        previousButton.visibility = View.GONE
    }
}
