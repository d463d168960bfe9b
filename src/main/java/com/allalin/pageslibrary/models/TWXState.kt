/*
 * Models one state of a multistate element as a media holder with its own scale, name and file
 * paths.
 */
package com.allalin.pageslibrary.models

class TWXState(id: String?, top: Double, bottom: Double, left: Double, right: Double) :
    TWXMediaHolder(id, top, bottom, left, right, false) {

    var scale: Double = 0.0
    var name: String = ""
    private var file: String = ""
    var full: String = ""

    init {
        // The button, movie, sound and web viewer lists start empty before background views are
        // added at the state's full size.
        super.addButtons(ArrayList())
        super.movies = ArrayList()
        super.sounds = ArrayList()
        super.webviewers = ArrayList()
        addBackgroundViews(width, height, true, true, true)
    }

    override val url: String
        get() = file

    override val number: Int
        get() = 0

    override fun getContentW(scale: Double): Int {
        return getWidth(scale)
    }

    override fun getContentH(scale: Double): Int {
        return getHeight(scale)
    }

    fun setFile(file: String?) {
        // A null argument throws, which keeps url non-null. url returns an empty string until this
        // is called.
        this.file = file!!
    }

    override fun getElevation(parent: TWXMediaHolder?): Int {
        return 0
    }

    fun isValid(): Boolean {
        return true
    }

}
