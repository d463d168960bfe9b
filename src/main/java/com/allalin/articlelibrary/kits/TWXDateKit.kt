/*
 * Clock helpers that read the current time afresh on every call.
 */
package com.allalin.articlelibrary.kits

import java.util.Calendar
import java.util.Date

object TWXDateKit {

	@JvmStatic
	fun isDatetimeGreaterThanCurrentDatetime(date: Date): Boolean {
		val calendar: Calendar = Calendar.getInstance()

		return date.time > calendar.timeInMillis
	}

	@JvmStatic
	val currentYear: Int
		get() {
			val calendar: Calendar = Calendar.getInstance()
			return calendar.get(Calendar.YEAR)
		}

	@JvmStatic
	val unixTimestamp: Long
		get() = Date().time / 1000

}
