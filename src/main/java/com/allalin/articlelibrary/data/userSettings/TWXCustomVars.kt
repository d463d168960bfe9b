/*
 * Keeps each project's custom variables in its own SharedPreferences file named
 * custom_vars.<projectId>. process writes every query parameter of an incoming URL there, and all
 * reads them back as strings. One shared instance serves all callers through instance or
 * getInstance.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.net.Uri

/**
 * Custom variables that web content sets per project through a `tp-set-custom-vars` URL
 * (`tp-set-custom-vars://?name=value&...`); they go back to the server as `custom_<name>`.
 */
class TWXCustomVars private constructor() {

    /**
     * Stores every query parameter of the URL as a custom variable of the project, replacing an
     * earlier value of the same name.
     */
    fun process(context: Context, uri: Uri, projectId: String) {
        val editor = preferences(context, projectId).edit()
        for (name in uri.queryParameterNames) {
            // getQueryParameter returns the first value when a name repeats, so ?a=1&a=2 stores 1.
            editor.putString(name, uri.getQueryParameter(name))
        }
        // apply makes the values visible in memory at once and writes them to disk later, without
        // blocking the caller.
        editor.apply()
    }

    /**
     * @return the project's custom variables by name
     */
    fun all(context: Context, projectId: String): Map<String, String> {
        val vars = HashMap<String, String>()
        for ((name, value) in preferences(context, projectId).all) {
            vars[name] = value.toString()
        }
        return vars
    }

    private fun preferences(context: Context, projectId: String) =
        context.getSharedPreferences("custom_vars.$projectId", Context.MODE_PRIVATE)

    companion object {
        @JvmField
        val instance = TWXCustomVars()

        @JvmStatic
        fun getInstance(): TWXCustomVars = instance
    }
}
