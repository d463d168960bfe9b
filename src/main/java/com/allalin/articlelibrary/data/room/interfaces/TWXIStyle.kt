/*
 * Lets code read and change any style's cell size as three doubles, whatever the concrete style
 * type.
 */
package com.allalin.articlelibrary.data.room.interfaces

/**
 * The cell size of a style: colSpan and rowSpan are multiples of the column width, rowHeight a
 * fixed height in sp that wins over rowSpan when it is above 0.
 */
interface TWXIStyle {
    var colSpan: Double
    var rowSpan: Double
    var rowHeight: Double
}
