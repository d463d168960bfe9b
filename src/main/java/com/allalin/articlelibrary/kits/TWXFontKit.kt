/*
 * Loads Typeface objects from font files and memoizes them by path in a process-wide map,
 * alongside default font sizes and style constants.
 */
package com.allalin.articlelibrary.kits

import android.graphics.Typeface
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.HashMap

object TWXFontKit {

    const val kDefaultFontSize = 14f
    const val kDefaultTitleFontSize = 17f

    private val fonts = HashMap<String, Typeface>()

    @JvmStatic
    fun getFontFromPath(path: String): Typeface? {

        try {
            // Only successful loads are cached; a missing file or a load exception returns null,
            // and the next call tries again.
            if (fonts[path] != null) {
                return fonts[path]
            } else if (TWXFileKit.fileExists(path)) {
                val font = Typeface.createFromFile(path)
                fonts[path] = font
                return font
            }
        } catch (e: Exception) {
            TWXLogger.error("Failed to get font from path: $path")
        }

        return null
    }

    @JvmStatic
    fun baseFontTypeFace(): Int {
        return Typeface.NORMAL
    }

    @JvmStatic
    fun boldBaseFontTypeFace(): Int {
        return Typeface.BOLD
    }

}
