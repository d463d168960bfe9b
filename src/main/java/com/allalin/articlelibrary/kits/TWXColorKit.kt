package com.allalin.articlelibrary.kits

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import java.util.Random

object TWXColorKit {

    private val rnd = Random()

    /**
     * Parse hex color string to integer format.
     * @param color          String - Hex color string e.g. #FFFFFF
     * @param defaultColor   Integer - Default color
     * @return               Integer - Color integer
     */
    @JvmStatic
    @JvmOverloads
    fun parseColor(color: String?, defaultColor: Int = 0): Int {

        var cleanColor = defaultColor

        // color is invalid
        if (color == null || color.isEmpty()) {
            return cleanColor
        }

        // add '#' prefix
        var _color = color
        if (!_color.startsWith("#")) {
            _color = "#$_color"
        }

        // adjust for 0 color in dashboard
        if (_color == "#0") {
            _color = "#FFFFFF"
        }

        // string to color
        try {
            // Color.parseColor throws for malformed input such as "#GGG", in which case
            // defaultColor is returned.
            cleanColor =
                Color.parseColor(_color)
        } catch (exception: Exception) {
            // keep the default color
        }

        return cleanColor

    }

    /**
     * Parse color to integer format.
     * @param color          String  - Hex color string
     * @param defaultColor   Integer - Default color
     * @param alpha          Double  - Color opacity
     * @return               Integer - Color integer
     */
    @JvmStatic
    fun parseColor(color: String, defaultColor: Int, alpha: Double): Int {
        val cleanColor = parseColor(color, defaultColor)
        return parseColor(cleanColor, alpha)
    }

    /**
     * Parse color to integer format with a default color of 0.
     * @param color   String  - Hex color string
     * @param alpha   Double  - Color opacity
     * @return        Integer - Color integer
     */
    fun parseColor(color: String, alpha: Double): Int {
        return parseColor(color, 0, alpha)
    }

    /**
     * Apply an opacity to a color.
     * @param color   Integer - Color
     * @param alpha   Double  - Color opacity
     * @return        Integer - Color integer
     */
    @JvmStatic
    fun parseColor(color: Int, alpha: Double): Int {
        // alpha is expected in 0..1; for example, 0.5 gives (255 * 0.5).toInt() = 127. The
        // original alpha channel of color is discarded.
        return Color.argb(
            (255 * alpha).toInt(),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }


    /**
     * Clean the string hex color.
     * @param color      String
     * @return           Clean string
     */
    @JvmStatic
    fun parseCleanColor(color: String): String {
        return color.replace("#", "")
    }

    @JvmStatic
    fun colorIsLight(color: Int): Boolean {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)

        // Weighted luma from 0 to 1; for example, pure red gives 0.299, so it is not light. The
        // result is true when brightness exceeds 0.5.
        val brightness = (0.299 * r + 0.587 * g + 0.114 * b) / 255
        return 1 - brightness < 0.5 // brightness is between 0 (black) and 1 (white)
    }

    /**
     * get a random opaque color
     * @return [Color]
     */
    @JvmStatic
    fun randomColor() = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))

    /**
     * Set background color.
     * @param view       View
     * @param cssColor   Color
     * @param opacity    Double
     */
    fun setBackgroundColor(view: View, cssColor: String, opacity: Double) {
        view.setBackgroundColor(parseColor(cssColor))

        // An empty string parses to the default color 0 (transparent), and the alpha is then
        // forced to opaque.
        if (!TextUtils.isEmpty(cssColor)) {
            view.background.alpha = (255 * opacity).toInt()
        } else {
            view.background.alpha = 255
        }
    }

    /**
     * Set text color.
     * @param view       TextView
     * @param cssColor   Color
     * @param opacity    Double
     */
    fun setTextColor(view: TextView, cssColor: String, opacity: Double) {
        view.setTextColor(parseColor(cssColor))

        if (!TextUtils.isEmpty(cssColor)) {
            // This sets the alpha of the whole view, not only its text, so it also affects any
            // background and children.
            view.alpha = opacity.toFloat()
        } else {
            view.alpha = 1f
        }
    }

    /**
     * Darken a color by 20%
     * @return [Int]
     */
    @JvmStatic
    fun darkenColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Only the HSV value channel is scaled, so hue and saturation stay the same; a value of
        // 1.0 becomes 0.8.
        hsv[2] *= 0.8f
        return Color.HSVToColor(hsv)
    }

    @JvmStatic
    fun setButtonColorTint(enabled: Int, disabled: Int, pressed: Int): ColorStateList {
        // ColorStateList uses the first matching state set, and enabled views match the first
        // entry, so the pressed color only applies to a view that is disabled but pressed.
        val colorStates = arrayOf(
            intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled), intArrayOf(
                android.R.attr.state_pressed
            )
        )
        val colors = intArrayOf(enabled, disabled, pressed);
        return ColorStateList(colorStates, colors)
    }

}
