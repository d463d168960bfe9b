/*
 * Holds a list of strings; reading items before it is assigned throws an exception.
 */
package com.allalin.articlelibrary.data.retrofit.model

class SearchModel {

    lateinit var items: List<String>
}
