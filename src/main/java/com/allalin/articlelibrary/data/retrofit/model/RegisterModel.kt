/*
 * Gson fills both fields from the answer; absent keys leave them null.
 */
package com.allalin.articlelibrary.data.retrofit.model

/**
 * Answer of the register calls: result is "ok" on success, otherwise error says why.
 */
class RegisterModel {
    var result: String? = null
    var error: String? = null
}
