/*
 * Reports debug state by combining a fixed flag with live debugger checks.
 */
package com.allalin.articlelibrary.kits

import android.os.Debug

object TWXDebugKit {

	@JvmStatic
	fun isDebugMode(): Boolean {
		return java.lang.Boolean.parseBoolean("false")
	}

	@JvmStatic
	fun isDeveloperMode(): Boolean {
		return isDebugMode() || Debug.isDebuggerConnected() || Debug.waitingForDebugger()
	}

}
