/*
 * Builds the list of articles for a publication from a SAX parse of its XML. startElement turns
 * each element's attributes into model objects and opens new collection lists. endElement attaches
 * the finished lists to the current landscape or portrait page, state or scrollable, and checks
 * each article's orientations before keeping it. Both callbacks share mutable fields, so they rely
 * on the document's nesting: a container such as pagelinks must open before its children, and the
 * orientation, state and scrollable flags decide where each list lands. After the parse, callers
 * read getArticle and publicationSettings, while element-level failures are logged and skipped
 * rather than ending the parse.
 */
package com.allalin.articlelibrary.ui.detail.handler

import android.net.Uri
import android.text.TextUtils
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXArticle
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXWebviewer
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * dimensions is read only when the publication element has a layout attribute, and only when it
 * holds exactly two entries, width then height, as decimal strings. listener receives those raw
 * dimensions before they are normalised.
 */
class TWXPublicationXmlHandler(private val dimensions: Array<String>, private val listener: TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener) : DefaultHandler() {


    /**
     * Filled from the publication element's attributes and updated by the article-end checks. Its
     * publicationXml value also feeds file-name qualification and the long-page correction.
     */
    val publicationSettings: TWXPublication = TWXPublication()
    /**
     * Articles that passed their isValid check at their end tag. Cleared when a publication
     * element starts.
     */
    private val articles = ArrayList<TWXArticle>()
    /**
     * The article being built. It is replaced at each article start and again after each article
     * end, so the name, pages and orientation handlers always write into the latest one.
     */
    private var article: TWXArticle? = null
    /**
     * Pages collected for the current article, one list per orientation. Both are replaced with
     * new lists after each article end, so a finished article keeps its own list instances.
     */
    private var landpages = ArrayList<TWXPage>()
    private var portpages = ArrayList<TWXPage>()
    /**
     * The page most recently opened in each orientation. Child collections are attached to it
     * through getLandOrPortrait until the next page element of that orientation replaces it.
     */
    private var landpage = TWXPage("", 0.0, 0.0, 0.0, 0.0)
    private var portpage = TWXPage("", 0.0, 0.0, 0.0, 0.0)
    private var movies = ArrayList<TWXMovie>()
    private var multistates = ArrayList<TWXMultistate>()
    /**
     * Starts non-null so that a state outside any multistate can still read bounds from it.
     * parseMultistate replaces it for each multistate or slideshow element.
     */
    private var multistate: TWXMultistate? = TWXMultistate("", 0.0, 0.0, 0.0, 0.0)
    /**
     * States gathered for the current multistate. parseMultistate starts a new list, and it is
     * handed to the multistate at its end tag.
     */
    private var states = ArrayList<TWXState>()
    private var sounds = ArrayList<TWXSound>()

    /**
     * True while inside portrait and false while inside landscape. Each orientation's end tag
     * flips it to the other value, so content after the end tag and before the next orientation
     * start goes to the opposite orientation's page.
     */
    private var addToPortrait = false
    /**
     * buffering gates characters(); buff gets a new StringBuffer at each text element start, so
     * its contents are read once the matching end tag arrives.
     */
    private var buffering = false
    private var buff: StringBuffer? = null
    /**
     * Each list is created when its container element opens and filled by the matching child
     * parser. The end tag hands it to a state, a scrollable or the current page, so a child
     * element whose container never opened fails on the null list and is logged.
     */
    private var buttonsPagelinks: ArrayList<TWXButton>? = null
    private var buttonsWeboverlays: ArrayList<TWXButton>? = null
    private var buttonsWeblinks: ArrayList<TWXButton>? = null
    private var buttonsActions: ArrayList<TWXButton>? = null
    private var buttons: ArrayList<TWXButton>? = null
    private var webviewers: ArrayList<TWXWebviewer>? = null
    private var scrollables: ArrayList<TWXScrollable>? = null
    private var sequences: ArrayList<TWXImageSequence>? = null
    /**
     * Counter behind nextId. It is never reset, so ids stay unique across every article parsed by
     * this handler instance.
     */
    private var id = 0
    /**
     * Text of the most recent title element. It is copied onto the first page of each orientation
     * when that orientation ends.
     */
    private var mTitle: String? = null

    /**
     * parsingState and parsingScrollable route collection end tags. The state check comes first,
     * so a list closing inside both a state and a scrollable goes to the state. parsingButtons
     * makes action elements join the open button. addStateToStates decides whether the state is
     * kept at its end tag.
     */
    private var parsingState = false
    private var parsingButtons = false
    private var parsingScrollable = false
    private var addStateToStates = false

    /**
     * The most recently parsed objects of each kind. button is not cleared when its element ends,
     * so later action elements can still read it.
     */
    private var scrollable: TWXScrollable? = null
    private var button: TWXButton? = null
    private var sound: TWXSound? = null
    private var state: TWXState? = null

    /**
     * Reference screen size in landscape order, with width not smaller than height. It is set to
     * 1024x768 at publication start and replaced from dimensions when a layout attribute is
     * present.
     */
    private var width = 0
    private var height = 0

    /**
     * Returns the handler's own list rather than a copy, so it reflects every article added so
     * far.
     */
    fun getArticle(): ArrayList<TWXArticle> {
        return articles
    }

    /**
     * SAX may deliver one text node in several chunks, so chunks are appended until the end tag
     * turns buffering off.
     */
    override fun characters(ch: CharArray, start: Int, length: Int) {
        if (buffering) {
            buff!!.append(ch, start, length)
        }
    }

    /**
     * Pre-increments, so the first id handed out is "1", then "2", and so on.
     */
    private val nextId: String
        get() {
            id++
            return Integer.toString(id)
        }

    /**
     * Dispatches on the element's local name, compared without case. Here lists built since the
     * matching start tag are attached to their owner, and the article is validated and closed.
     */
    override fun endElement(uri: String, localName: String, qName: String) {
        if (localName.equals("article", ignoreCase = true)) {

            // With bothOrientations "both", an article must have pages in both orientations and
            // equal page counts. Each branch marks the publication invalid and overwrites
            // validationError, so only the last failing article's message survives.
            if (publicationSettings.bothOrientations == "both") {
                if (!article!!.hasLandscapePages() && !article!!.hasPortraitPages()) {
                    publicationSettings.isValidPublication = false
                    publicationSettings.validationError = "Publication is dual orientation, article \"" + article!!.name + "\" is has no orientations"
                } else if (!article!!.hasLandscapePages()) {
                    publicationSettings.isValidPublication = false
                    publicationSettings.validationError = "Publication is dual orientation, article \"" + article!!.name + "\" is missing the landscape orientation"
                } else if (!article!!.hasPortraitPages()) {
                    publicationSettings.isValidPublication = false
                    publicationSettings.validationError = "Publication is dual orientation, article \"" + article!!.name + "\" is missing the portrait orientation"
                } else if (article!!.portraitPages!!.size != article!!.landscapePages!!.size) {
                    publicationSettings.isValidPublication = false
                    publicationSettings.validationError = "Publication is dual orientation, article \"" + article!!.name + "\" is having a different page count for both orientations"
                }
            }

            // Single-orientation publications need pages only in their own orientation. These
            // failures also leave the article in the list if its own isValid check passes.
            if (publicationSettings.bothOrientations == "landscape" && !article!!.hasLandscapePages()) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is landscape only, article \"" + article!!.name + "\" is missing the landscape orientation"
            }

            if (publicationSettings.bothOrientations == "portrait" && !article!!.hasPortraitPages()) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is portrait only, article \"" + article!!.name + "\" is missing the portrait orientation"
            }

            // Publication validity and article validity are separate: an article that fails the
            // orientation checks is still kept when its isValid check passes.
            if (article!!.isValid) {
                articles.add(article!!)
            }
            // Fresh objects are created here so that content between articles cannot write into
            // the article just stored.
            article = TWXArticle()
            landpages = ArrayList()
            portpages = ArrayList()

        } else if (localName.equals("name", ignoreCase = true)) {
            buffering = false
            // Takes whatever text was buffered since the name start tag.
            article!!.name = buff.toString()

        } else if (localName.equals("landscape", ignoreCase = true)) {
            // Pages are attached only when at least one was collected, so an empty landscape block
            // leaves landscapePages untouched. The title given to the first page is the latest
            // title text seen anywhere so far.
            addToPortrait = true

            if (landpages.size != 0) {
                landpages[0].title = mTitle
                article!!.landscapePages = landpages
            }

        } else if (localName.equals("portrait", ignoreCase = true)) {
            // Mirror of the landscape case: flips back to landscape and attaches portrait pages
            // when there are any.
            addToPortrait = false

            if (portpages.size != 0) {
                portpages[0].title = mTitle
                article!!.portraitPages = portpages
            }

        } else if (localName.equals("title", ignoreCase = true)) {
            buffering = false
            mTitle = buff.toString()

        } else if (localName.equals("tagline", ignoreCase = true)) {
            buffering = false
           buff.toString()

        } else if (localName.equals("articleURL", ignoreCase = true)) {
            buffering = false
            buff.toString()

        } else if (localName.equals("page", ignoreCase = true)) {

            // Stores the page opened by parsePage in the list of the current orientation, but only
            // when its isValid check passes.
            if (!addToPortrait) {
                if (landpage.isValid()) {
                    landpages.add(landpage)
                }
            } else {
                if (portpage.isValid()) {
                    portpages.add(portpage)
                }
            }

        } else if (localName.equals("full", ignoreCase = true)) {
            buffering = false
            // Sets the full value on the open page of the current orientation.
            getLandOrPortrait(addToPortrait).full = buff.toString()

        } else if (localName.equals("pagelinks", ignoreCase = true)) {

            // The same routing is used for pagelinks, weboverlays, weblinks, actions and buttons:
            // an open state first, then an open scrollable, otherwise the current page. For
            // example, a pagelinks block inside a state inside a scrollable goes to the state.
            if (parsingState) {
                state!!.addButtons(buttonsPagelinks!!)

            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsPagelinks!!)

            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsPagelinks!!)

            }

        } else if (localName.equals("weboverlays", ignoreCase = true)) {

            if (parsingState) {
                state!!.addButtons(buttonsWeboverlays!!)

            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsWeboverlays!!)

            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsWeboverlays!!)

            }
        } else if (localName.equals("movies", ignoreCase = true)) {

            // Hands over the whole list, so the owner shares the instance until a later movies
            // start tag makes a new one.
            if (parsingState) {
                state!!.movies = movies

            } else if (parsingScrollable) {
                scrollable!!.movies = movies

            } else {
                getLandOrPortrait(addToPortrait).movies = movies

            }
        } else if (localName.equals("multistates", ignoreCase = true)) {
            // Only a non-empty list replaces the page's multistates, unlike the slideshows end,
            // which assigns it even when empty.
            if (multistates.size > 0) {
                getLandOrPortrait(addToPortrait).multistates = multistates
            }

        } else if (localName.equals("multistate", ignoreCase = true)) {
            // A multistate is kept only when its isValid check passes and at least one state was
            // collected for it. It then receives the list started in parseMultistate.
            if (multistate!!.isValid()) {
                if (states.size > 0) {
                    multistate!!.states = states
                    multistates.add(multistate!!)
                }
            }

        } else if (localName.equals("state", ignoreCase = true)) {
            // addStateToStates is set by parseState from the state's isValid check. Clearing
            // parsingState sends later collections back to the scrollable or the page.
            if (addStateToStates) {
                states.add(state!!)
            }
            parsingState = false

        } else if (localName.equals("weblinks", ignoreCase = true)) {

            if (parsingState) {
                state!!.addButtons(buttonsWeblinks!!)

            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsWeblinks!!)

            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsWeblinks!!)

            }
        } else if (localName.equals("webviewers", ignoreCase = true)) {

            if (parsingState) {
                state!!.webviewers = webviewers!!

            } else if (parsingScrollable) {
                scrollable!!.webviewers = webviewers!!

            } else {
                getLandOrPortrait(addToPortrait).webviewers = webviewers!!

            }
        } else if (localName.equals("scrollables", ignoreCase = true)) {

            // Assigns the list started by the scrollables element, even when it is empty.
            getLandOrPortrait(addToPortrait).scrollables = scrollables!!

        } else if (localName.equals("scrollable", ignoreCase = true)) {

            // Clears only the routing flag; the scrollable object was already added to scrollables
            // in parseScrollables.
            parsingScrollable = false

        } else if (localName.equals("slideshows", ignoreCase = true)) {

            // Slideshows share the multistates list and the page's multistates field with
            // multistate elements, so both kinds end up in the same place.
            getLandOrPortrait(addToPortrait).multistates = multistates

        } else if (localName.equals("slideshow", ignoreCase = true)) {
            if (multistate!!.isValid()) {
                if (states.size > 0) {
                    multistate!!.states = states
                    multistates.add(multistate!!)
                }
            }

        } else if (localName.equals("actions", ignoreCase = true)) {

            if (parsingState) {
                state!!.addButtons(buttonsActions!!)

            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsActions!!)

            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsActions!!)

            }
        } else if (localName.equals("sounds", ignoreCase = true)) {

            if (parsingState) {
                state!!.sounds = sounds

            } else if (parsingScrollable) {
                scrollable!!.sounds = sounds

            } else {
                getLandOrPortrait(addToPortrait).sounds = sounds

            }
        } else if (localName.equals("imagesequences", ignoreCase = true)) {

            // Assigns the sequences list started by the imagesequences element to the current
            // page.
            getLandOrPortrait(addToPortrait).imagessequences = sequences!!

        } else if (localName.equals("button", ignoreCase = true)) {

            // From here on, action elements build their own buttons instead of joining the last
            // button.
            parsingButtons = false

        } else if (localName.equals("buttons", ignoreCase = true)) {

            // Routes the buttons list the same way as the other button collections.
            if (parsingState) {
                state!!.addButtons(buttons!!)

            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttons!!)

            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttons!!)

            }
        }
    }

    /**
     * Creates model objects or new lists for known element names. Any other name is ignored.
     */
    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {

        // Any exception from the dispatch is logged and swallowed, so one bad element does not
        // stop the parse.
        try {
            if (localName.equals("publication", ignoreCase = true)) {
                // Clearing here lets one handler instance be reused for another publication
                // document.
                articles.clear()
                parsePublication(attributes)

            } else if (localName.equals("article", ignoreCase = true)) {
                // The same new article is kept by the later name, page and orientation handlers
                // until the article's end tag.
                article = TWXArticle()
                parseArticle(attributes)

            } else if (localName.equals("name", ignoreCase = true)) {
                // Each text-bearing element gets a new buffer, so text from an earlier element
                // never leaks into this one.
                buff = StringBuffer()
                buffering = true

            } else if (localName.equals("landscape", ignoreCase = true)) {
                // Set at the start tag as well as flipped at the end tag of the opposite
                // orientation, so the flag is right inside each block whatever came before.
                addToPortrait = false

            } else if (localName.equals("portrait", ignoreCase = true)) {
                addToPortrait = true

            } else if (localName.equals("title", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true

            } else if (localName.equals("tagline", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true

            } else if (localName.equals("articleURL", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true

            } else if (localName.equals("pages", ignoreCase = true)) {
                // The count attribute is optional; a non-numeric value throws
                // NumberFormatException, which the surrounding catch logs.
                if (null != attributes.getValue("count")) {
                    article!!.pagescount = Integer.parseInt(attributes.getValue("count"))
                }

            } else if (localName.equals("page", ignoreCase = true)) {
                // Creates the page for the current orientation; the end tag decides whether it is
                // stored.
                parsePage(attributes)

            } else if (localName.equals("thumb", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true

            } else if (localName.equals("full", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true

            } else if (localName.equals("pagelinks", ignoreCase = true)) {
                // Each container start replaces its list, so lists from an earlier page or state
                // are never appended to.
                buttonsPagelinks = ArrayList()

            } else if (localName.equals("pagelink", ignoreCase = true)) {
                parsePagelinks(attributes)

            } else if (localName.equals("weboverlays", ignoreCase = true)) {
                buttonsWeboverlays = ArrayList()

            } else if (localName.equals("weboverlay", ignoreCase = true)) {
                parseWeboverlay(attributes)

            } else if (localName.equals("movies", ignoreCase = true)) {
                // Movies, sounds and similar lists are replaced rather than cleared, because
                // earlier owners still hold the old instances.
                movies = ArrayList()

            } else if (localName.equals("movie", ignoreCase = true)) {
                parseMovies(attributes)

            } else if (localName.equals("multistates", ignoreCase = true)) {
                // Both multistates and slideshows start a new shared list here.
                multistates = ArrayList()

            } else if (localName.equals("multistate", ignoreCase = true)) {
                parseMultistate(attributes)

            } else if (localName.equals("state", ignoreCase = true)) {
                parseState(attributes)

            } else if (localName.equals("weblinks", ignoreCase = true)) {
                buttonsWeblinks = ArrayList()

            } else if (localName.equals("weblink", ignoreCase = true)) {
                parseWeblinks(attributes)

            } else if (localName.equals("webviewers", ignoreCase = true)) {
                webviewers = ArrayList()

            } else if (localName.equals("webviewer", ignoreCase = true)) {
                parseWebviewers(attributes)

            } else if (localName.equals("scrollables", ignoreCase = true)) {
                scrollables = ArrayList()

            } else if (localName.equals("scrollable", ignoreCase = true)) {
                parseScrollables(attributes)

            } else if (localName.equals("slideshows", ignoreCase = true)) {
                multistates = ArrayList()

            } else if (localName.equals("slideshow", ignoreCase = true)) {
                parseMultistate(attributes)

            } else if (localName.equals("actions", ignoreCase = true)) {
                buttonsActions = ArrayList()

            } else if (localName.equals("action", ignoreCase = true)) {

                // Whether the action joins the open button or gets a button of its own depends on
                // parsingButtons.
                parseAction(attributes)


            } else if (localName.equals("sounds", ignoreCase = true)) {

                sounds = ArrayList()

            } else if (localName.equals("sound", ignoreCase = true)) {

                parseSound(attributes)

            } else if (localName.equals("imagesequences", ignoreCase = true)) {

                sequences = ArrayList()

            } else if (localName.equals("imagesequence", ignoreCase = true)) {

                parseImageSequence(attributes)

            } else if (localName.equals("buttons", ignoreCase = true)) {

                buttons = ArrayList()

            } else if (localName.equals("button", ignoreCase = true)) {

                parseButtons(attributes)

            }

        } catch (e: Exception) {
            // Only the exception's text is logged, not its stack trace.
            TWXLogger.error(e.toString())
        }

    }

    /**
     * Copies the optional backgroundMusicPlaylist attribute to the article created just before.
     */
    private fun parseArticle(attributes: Attributes) {

        if (attributes.getValue("backgroundMusicPlaylist") != null) {
            article!!.backgroundMusicPlaylist = attributes.getValue("backgroundMusicPlaylist")
        }
    }

    /**
     * Walks the publication element's attributes by index and copies the known ones into
     * publicationSettings. Names are compared without case.
     */
    private fun parsePublication(a: Attributes) {

        // Defaults used when no layout attribute is present.
        width = 1024
        height = 768

        // The loop runs once per attribute and ends after index a.length - 1. A publication
        // element with no attributes skips it and leaves the flags as they were.
        if (0 < a.length) {
            var idx = 0
            while (true) {

                val musl = a.getLocalName(idx)

                if (musl.equals("orientations", ignoreCase = true))
                    publicationSettings.bothOrientations = a.getValue(idx)

                if (musl.equals("number", ignoreCase = true))
                    publicationSettings.number = a.getValue(idx)

                if (musl.equals("name", ignoreCase = true))
                    publicationSettings.name = a.getValue(idx)

                if (musl.equals("horizontalOnly", ignoreCase = true))
                    publicationSettings.isHorizontalOnly = parseBoolean(a.getValue(idx))

                // Runs for every attribute, so a publication with any attribute starts valid with
                // an empty error. Article checks can only lower this later, because articles come
                // after the publication start tag.
                publicationSettings.isValidPublication = true
                publicationSettings.validationError = ""

                if (musl.equals("showStatusBar", ignoreCase = true))
                    publicationSettings.isShowStatusBar = parseBoolean(a.getValue(idx))

                if (musl.equals("scrubber", ignoreCase = true))
                    publicationSettings.isScrubber = parseBoolean(a.getValue(idx))

                if (musl.equals("scrollEnabled", ignoreCase = true))
                    publicationSettings.isScrollEnabled = parseBoolean(a.getValue(idx))

                // The layout attribute's value is not read; its presence alone triggers sizing
                // from the constructor's dimensions.
                if (musl.equals("layout", ignoreCase = true)) {

                    val width: String
                    val height: String

                    // Anything but exactly two entries falls back to 1024x768.
                    if (dimensions.size == 2) {
                        width = dimensions[0]
                        height = dimensions[1]

                    } else {
                        //fallback to iPad sizes
                        width = "1024"
                        height = "768"

                    }
                    // Matching is exact and ordered: width "667" with height "375" gives PHONE_M,
                    // but "375" with "667" matches no pair and falls through to TABLET_IPAD.
                    if (width == "568" && height == "320") {
                        publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_S

                    } else if (width == "667" && height == "375") {
                        publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_M

                    } else if (width == "736" && height == "414") {
                        publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_L

                    } else if (width == "1024" && height == "600") {
                        publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_ANDROID7

                    } else if (width == "1280" && height == "800") {
                        publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_ANDROID10

                    } else {
                        publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_IPAD

                    }
                    // The listener gets the dimensions in the order given. A non-numeric entry
                    // throws NumberFormatException here, which startElement logs, and the
                    // attributes not yet read are then skipped.
                    listener.setDimensions(width.toInt(), height.toInt())
                    // Stores the larger side as width. For example, dimensions 800 and 1280 give
                    // this.width 1280 and this.height 800, and equal sides are kept as given.
                    if (width.toInt() > height.toInt()) {
                        this.width = width.toInt()
                        this.height = height.toInt()
                    } else {
                        this.width = height.toInt()
                        this.height = width.toInt()
                    }
                }

                if (musl.equals("version", ignoreCase = true))
                    publicationSettings.version = a.getValue(idx)

                if (musl.equals("readingStyle", ignoreCase = true))
                    publicationSettings.readingStyle = a.getValue(idx)

                // Advances to the next attribute and stops once every index has been read.
                idx++
                if (idx >= a.length) {
                    break
                }
            }
        }
    }

    /**
     * Builds a page for the current orientation from its width and height attributes and flags it
     * as long when it is taller than the reference size allows.
     */
    private fun parsePage(attributes: Attributes) {

        try {
            if (!addToPortrait) {
                val width = width(attributes)
                val height = height(attributes)

                // The page's bounds start at zero, so the bottom equals the height and the right
                // edge equals the width.
                landpage = TWXPage(nextId, 0.0, height, 0.0, width)
                landpage.setNumber(attributes.getValue("number"))

                // Landscape pages compare against the short reference side minus the layout
                // correction. With 1024x768 the correction is 0, so a page height of 771 is long
                // (771 > 768 + 2) while 770 is not.
                landpage.isLongPage = isLongPage(landpage.height, this.height - getXmlCorrection(this.width, this.height))
            } else {
                val width = width(attributes)
                val height = height(attributes)

                portpage = TWXPage(nextId, 0.0, height, 0.0, width)

                portpage.setNumber(attributes.getValue("number"))

                // Portrait pages compare against the long reference side with no correction. With
                // 1024x768, a height of 1027 is long and 1026 is not.
                portpage.isLongPage = isLongPage(portpage.height, this.width)
            }
        } catch (e: Exception) {
            // Errors from missing or non-numeric width or height end up here, leaving the previous
            // page object of this orientation in place.
            TWXLogger.error("Error parsing a page ", e)
        }
    }

    /**
     * Height taken off the reference size for long-page detection. It is 0 for phone layouts and
     * for 1024x768 or 1024x748, 96 for the 2560x1600 type, and 48 otherwise. It is 0 too if the
     * publication element had no layout attribute, since publicationXml is then unset.
     */
    private fun getXmlCorrection(width: Int, height: Int): Int {

        val type = TWXPublicationUtil.getPublicationXmlType(publicationSettings.publicationXml ?: return 0)
        val phone = TWXPublicationUtil.getPublicationXmlType(publicationSettings.publicationXml!!).isPhone
        // Called with the normalised reference size, so 1024x768 and 1024x748 are matched in
        // landscape order.
        val iPadXml = isiPadXml(width, height)
        return if (phone || iPadXml) {
            0

        } else if (type.getName().equals("2560x1600", ignoreCase = true)) {
            96

        } else {
            48
        }
    }

    // Instantiates the given model class with the bounds read from the x/y/width/height attributes
    @Throws(InstantiationException::class, IllegalAccessException::class, InvocationTargetException::class, NoSuchMethodException::class)
    private fun calcItem(ctor: Class<*>, a: Attributes): Any {
        val left = x(a)
        val top = y(a)
        val w = width(a)
        val h = height(a)

        // Any model class passed here needs a public constructor taking a String id and four
        // primitive doubles in top, bottom, left, right order. For example, with effective x 10, y
        // 20, width 100 and height 50, the object spans top 20, bottom 70, left 10, right 110.
        return ctor.getConstructor(
                String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType
        ).newInstance(
                nextId, top, top + h,
                left, left + w
        )
    }

    /**
     * Turns one pagelink element into a button carrying a single pagelink action that names the
     * target page and article.
     */
    private fun parsePagelinks(a: Attributes) {

        try {
            // Kept in the shared button field, which parseAction may read later.
            button = calcItem(TWXButton::class.java, a) as TWXButton?

            val action = TWXAction(button!!.id, button!!.top, button!!.bottom, button!!.left, button!!.right)
            // The action copies the button's id and bounds, so both cover the same area.
            action.actionWidget = "pagelink"

            // Names are lowercased before comparison, so "Page" and "PAGE" both match.
            var idx = 0
            if (0 < a.length) {
                while (true) {
                    val musl = a.getLocalName(idx).toLowerCase(Locale.ENGLISH)
                    if (musl == "page") {
                        action.page = a.getValue(idx)
                    }
                    if (musl == "article") {
                        action.article = a.getValue(idx)
                    }
                    idx++
                    if (idx >= a.length) {
                        break
                    }
                }
            }
            // The action is added before the validity check, so the stored button already carries
            // it.
            button!!.addAction(action)

            // Added to the list opened by pagelinks; without that container the list is null and
            // the error is logged.
            if (button!!.isValid) {
                buttonsPagelinks!!.add(button!!)
            }

        } catch (e: Exception) {
            TWXLogger.error("Error parsing a pagelink ", e)
        }

    }

    /**
     * Turns one weoverlay element into a button whose weoverlay action holds the target URL, the
     * popup rectangle and display options.
     */
    private fun parseWeboverlay(a: Attributes) {

        try {
            button = calcItem(TWXButton::class.java, a) as TWXButton?

            val action = TWXAction(button!!.id, button!!.top, button!!.bottom, button!!.left, button!!.right)
            action.actionWidget = "weboverlay"

            var idx = 0
            if (0 < a.length) {
                while (true) {
                    // Lowercased with Locale.ENGLISH so that case mapping does not depend on the
                    // device locale; each constant is lowercased the same way.
                    val musl = a.getLocalName(idx).toLowerCase(Locale.ENGLISH)
                    if (musl == "url") {
                        action.url = parseUrl(a.getValue("url"))
                    }
                    if (musl == "xpopup") {
                        // Popup coordinates go through the same getEffectiveDimension conversion
                        // as element bounds; a non-numeric value throws and drops the whole
                        // overlay.
                        action.popupX = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(idx)))
                    }
                    if (musl == "ypopup") {
                        action.popupY = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(idx)))
                    }
                    if (musl == "wpopup") {
                        action.popupW = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(idx)))
                    }
                    if (musl == "hpopup") {
                        action.popupH = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(idx)))
                    }
                    // Flags accept only "yes", compared without case; any other value, including
                    // "true", gives false.
                    if (musl == "userInteractionAllowed".toLowerCase(Locale.ENGLISH)) {
                        action.isUserInteractionAllowed = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "scaleToFit".toLowerCase(Locale.ENGLISH)) {
                        action.isScaleToFit = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "showScrollbars".toLowerCase(Locale.ENGLISH)) {
                        action.isShowScrollbars = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "showLoadingIndicator".toLowerCase(Locale.ENGLISH)) {
                        action.isShowLoadingIndicator = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "backgroundColor".toLowerCase(Locale.ENGLISH)) {
                        action.backgroundColor = a.getValue(idx)
                    }
                    if (musl == "backgroundOpacity".toLowerCase(Locale.ENGLISH)) {
                        action.backgroundOpacity = java.lang.Double.parseDouble(a.getValue(idx))
                    }
                    if (musl == "analyticsName".toLowerCase(Locale.ENGLISH)) {
                        action.analyticsName = a.getValue(idx)
                    }
                    idx++
                    if (idx >= a.length) {
                        break
                    }
                }
            }

            // As with pagelinks, the action is attached before the button's validity decides
            // whether it is stored.
            button!!.addAction(action)

            if (button!!.isValid) {
                buttonsWeboverlays!!.add(button!!)
            }

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a weboverlay element ", e)
        }

    }

    /**
     * Builds a movie from its bounds and attributes and adds it to the current movies list when
     * its isValid check passes.
     */
    private fun parseMovies(a: Attributes) {

        try {
            val movie = calcItem(TWXMovie::class.java, a) as TWXMovie
            if (0 < a.length) {
                var i = 0
                while (true) {

                    // The name is lowercased, and the comparisons below also ignore case.
                    val musl = a.getLocalName(i).toLowerCase(Locale.ENGLISH)

                    // An id attribute replaces the generated id that calcItem assigned.
                    if (musl.equals("id", ignoreCase = true))
                        movie.id = a.getValue(i)

                    // The movie file comes from the movie attribute.
                    if (musl.equals("movie", ignoreCase = true))
                        movie.url = a.getValue(i)

                    if (musl.equals("auto", ignoreCase = true))
                        movie.isAutoplay = parseBoolean(a.getValue(i))

                    if (musl.equals("controls", ignoreCase = true))
                        movie.isShowControls = parseBoolean(a.getValue(i))

                    if (musl.equals("loop", ignoreCase = true))
                        movie.isLoop = parseBoolean(a.getValue(i))

                    if (musl.equals("delay", ignoreCase = true))
                        movie.delay = java.lang.Float.parseFloat(a.getValue(i))


                    if (musl.equals("fullScreen".toLowerCase(Locale.ENGLISH), ignoreCase = true))
                        movie.isPlayFullscreen = parseBoolean(a.getValue(i))

                    if (musl.equals("returnToPosterFrame".toLowerCase(Locale.ENGLISH), ignoreCase = true))
                        movie.isReturnToPosterFrame = parseBoolean(a.getValue(i))

                    if (musl.equals("analyticsName".toLowerCase(Locale.ENGLISH), ignoreCase = true))
                        movie.analyticsName = a.getValue(i)

                    i++

                    if (i >= a.length) {
                        break
                    }
                }
            }

            // Exceptions from number parsing skip this step, so a movie with a bad delay is not
            // added.
            if (movie.isValid) {
                movies.add(movie)
            }

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a movie element ", e)
        }

    }

    /**
     * Shared by multistate and slideshow elements. It resets the states list and replaces
     * multistate before any state elements arrive.
     */
    private fun parseMultistate(a: Attributes) {

        // Reset outside the try, so the states list is cleared even when creating the multistate
        // fails.
        states = ArrayList()

        try {
            // If calcItem throws, multistate keeps the previous object and the attribute loop is
            // skipped.
            multistate = calcItem(TWXMultistate::class.java, a) as TWXMultistate?
            val id = a.getValue("id")
            // The id comes from the attribute and may be null when it is absent.
            multistate!!.id = id

            var idx = 0
            if (0 < a.length) {
                while (true) {
                    val musl = a.getLocalName(idx).toLowerCase(Locale.ENGLISH)
                    if (musl == "showscrollviewindicator".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.isShowScrollViewIndicator = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "scrollviewindicatoropacity".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.scrollViewIndicatorOpacity = java.lang.Double.parseDouble(a.getValue(idx))
                    }
                    if (musl == "scrollViewIndicatorActiveColor".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.scrollViewIndicatorActiveColor = a.getValue(idx)
                    }
                    if (musl == "scrollViewIndicatorInactiveColor".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.scrollViewIndicatorInactiveColor = a.getValue(idx)
                    }
                    if (musl == "scrollViewIndicatorBackgroundColor".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.scrollViewIndicatorBackgroundColor = a.getValue(idx)
                    }
                    if (musl == "userInteractionAllowed".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.isUserInteractionAllowed = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "showScrollBars".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.isShowScrollBars = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "initialSlide".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.initialSlide = a.getValue(idx)
                    }
                    if (musl == "transitionStyle".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.transitionStyle = a.getValue(idx)
                    }
                    if (musl == "autoPlay".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.isAutoPlay = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "delay".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.setDelay(java.lang.Double.parseDouble(a.getValue(idx)))
                    }
                    if (musl == "interval".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.setInterval(java.lang.Double.parseDouble(a.getValue(idx)))
                    }
                    if (musl == "tapPlayPause".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.isTapPlayPause = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "loop".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.isLoop = parseBoolean(a.getValue(idx))
                    }
                    if (musl == "analyticsName".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.analyticsName = a.getValue(idx)
                    }
                    if (musl == "transitionDuration".toLowerCase(Locale.ENGLISH)) {
                        // Reads transitionDuration by name through parseDoubleAttribute rather
                        // than by the current index.
                        multistate!!.transitionDuration = parseDoubleAttribute(a)
                    }
                    if (musl == "allowFullScreen".toLowerCase(Locale.ENGLISH)) {
                        multistate!!.isShowFullscreen = parseBoolean(a.getValue(idx))
                    }
                    if (musl.equals("fullScreenBackgroundColor", ignoreCase = true))
                        multistate!!.fullScreenBackgroundColor = a.getValue(idx)
                    idx++

                    if (idx >= a.length) {
                        break
                    }
                }
            }

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a multistate element ", e)
        }

    }

    /**
     * Creates the state for the current multistate, reads its file, full, name and scale
     * attributes, and decides whether it will be kept at the state's end tag.
     */
    private fun parseState(attributes: Attributes) {
        // When the state has no usable bounds, it takes the bounds of the enclosing multistate, or
        // zero bounds when there is none.
        state = try {
            calcItem(TWXState::class.java, attributes) as TWXState
        } catch (e: Exception) {
            // fall back to the bounds of the enclosing multistate
            if (multistate != null) {
                TWXState(nextId, multistate!!.top, multistate!!.bottom, multistate!!.left, multistate!!.right)
            } else {
                TWXState(nextId, 0.0, 0.0, 0.0, 0.0)
            }
        }

        // Set before the attributes are read, so collections inside the state are routed to it
        // even if attribute parsing fails.
        parsingState = true
        addStateToStates = true
        try {
            var i = 0
            if (0 < attributes.length) {
                while (true) {
                    // Names are matched in lowercase; file and full are qualified for the current
                    // publicationXml type.
                    when (attributes.getLocalName(i).toLowerCase(Locale.ENGLISH)) {
                        "file" -> state!!.setFile(TWXPublicationUtil.getQualifiedFilename(attributes.getValue(i), publicationSettings.publicationXml))
                        "full" -> {
                            state!!.full = TWXPublicationUtil.getQualifiedFilename(attributes.getValue(i), publicationSettings.publicationXml)
                        }
                        "name" -> state!!.name = attributes.getValue(i)
                        "scale" -> state!!.scale = java.lang.Float.parseFloat(attributes.getValue(i)).toDouble()
                    }
                    i++

                    if (i >= attributes.length) {
                        break
                    }
                }
            }

            // Each state overwrites the multistate's fullscreen flag, so the last state read
            // decides it: fullscreen is on only when that state's full value differs from "".
            this.multistate!!.isShowFullscreen = state!!.full != ""
            // If an exception occurs earlier, the flag keeps its true value from above and the
            // state is still added at its end tag.
            addStateToStates = state!!.isValid()
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a State element", e)
        }

    }

    private fun parseWeblinks(a: Attributes) {

        try {
            button = calcItem(TWXButton::class.java, a) as TWXButton?

            val action = TWXAction(button!!.id, button!!.top, button!!.bottom, button!!.left, button!!.right)
            action.actionWidget = "weblink"

            var idx = 0
            if (0 < a.length) {
                while (true) {
                    val musl = a.getLocalName(idx)
                    // Only the url attribute is read; a weblink without one leaves action.url
                    // unset.
                    if (musl.equals("url", ignoreCase = true)) {
                        action.url = parseUrl(a.getValue(idx))
                    }
                    idx++

                    if (idx >= a.length) {
                        break
                    }
                }
            }

            // Here the button is stored before its action is attached; because it is the same
            // object, the stored button still carries the action.
            if (button!!.isValid) {
                buttonsWeblinks!!.add(button!!)
            }

            button!!.addAction(action)

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a weblink element ", e)
        }

    }

    /**
     * Builds a webviewer from its bounds, URL and display flags, and adds it to the webviewers
     * list when its isValid check passes.
     */
    private fun parseWebviewers(a: Attributes) {

        try {
            val webviewer = calcItem(TWXWebviewer::class.java, a) as TWXWebviewer
            if (0 < a.length) {
                var i = 0
                while (true) {

                    val musl = a.getLocalName(i)

                    if (musl.equals("url", ignoreCase = true))
                        webviewer.url = parseUrl(a.getValue(i))


                    if (musl.equals("userInteractionAllowed", ignoreCase = true))
                        webviewer.isUserInteractionAllowed = parseBoolean(a.getValue(i))

                    if (musl.equals("transparent", ignoreCase = true))
                        webviewer.isTransparent = parseBoolean(a.getValue(i))

                    if (musl.equals("scaleToFit", ignoreCase = true))
                        webviewer.isScaleToFit = parseBoolean(a.getValue(i))

                    if (musl.equals("showScrollbars", ignoreCase = true))
                        webviewer.isShowScrollbars = parseBoolean(a.getValue(i))

                    if (musl.equals("openLinksInline", ignoreCase = true))
                        webviewer.isOpenLinksInline = parseBoolean(a.getValue(i))

                    if (musl.equals("showLoadingIndicator", ignoreCase = true))
                        webviewer.isShowLoadingIndicator = parseBoolean(a.getValue(i))

                    i++

                    if (i >= a.length) {
                        break
                    }
                }
            }

            // Requires the webviewers container to have opened; otherwise the null list throws and
            // the error is logged.
            if (webviewer.isValid()) {
                webviewers!!.add(webviewer)
            }

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a webviewer element ", e)
        }

    }

    /**
     * Builds a scrollable, marks the parser as inside it, and adds it to the scrollables list
     * right away if its isValid check passes.
     */
    private fun parseScrollables(a: Attributes) {

        try {
            // parsingScrollable is set only after the object is created, so a failed creation
            // leaves routing unchanged.
            scrollable = calcItem(TWXScrollable::class.java, a) as TWXScrollable?
            parsingScrollable = true

            var i = 0

            if (0 < a.length) {
                while (true) {

                    val musl = a.getLocalName(i)

                    if (musl.equals("file", ignoreCase = true))
                        // The file name is qualified for the publicationXml type chosen from the
                        // layout.
                        scrollable!!.setFile(TWXPublicationUtil.getQualifiedFilename(a.getValue(i), publicationSettings.publicationXml))

                    if (musl.equals("contentX", ignoreCase = true))
                        // Content offsets and sizes get the same getEffectiveDimension conversion
                        // as bounds and are stored as floats.
                        scrollable!!.setContentX(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())

                    if (musl.equals("contentY", ignoreCase = true))
                        scrollable!!.setContentY(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())

                    if (musl.equals("contentWidth", ignoreCase = true))
                        scrollable!!.setContentW(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())

                    if (musl.equals("contentHeight", ignoreCase = true))
                        scrollable!!.setContentH(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())

                    if (musl.equals("showScrollbars", ignoreCase = true))
                        scrollable!!.isShowScrollbars = parseBoolean(a.getValue(i))

                    if (musl.equals("enablePaging", ignoreCase = true))
                        scrollable!!.isEnablePaging = parseBoolean(a.getValue(i))

                    if (musl.equals("enableZooming", ignoreCase = true))
                        scrollable!!.isEnableZooming = parseBoolean(a.getValue(i))

                    if (musl.equals("analyticsName", ignoreCase = true))
                        scrollable!!.analyticsName = a.getValue(i)

                    i++

                    if (i >= a.length) {
                        break
                    }
                }
            }

            // Adding happens at the start tag, so end-tag assignments of movies and buttons reach
            // this same object.
            if (scrollable!!.isValid()) {
                scrollables!!.add(scrollable!!)
            }

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a scrollable element", e)
        }

    }

    /**
     * Builds an action from its attributes. Inside a button element it joins that button;
     * otherwise it gets a new button of its own that is added to the actions list.
     */
    private fun parseAction(a: Attributes) {

        try {
            var myAction: TWXAction
            // Any button parsed earlier, of any kind, supplies the bounds, because the button
            // field is never cleared. A fresh id is still generated.
            if (button != null)
                myAction = TWXAction(nextId, button!!.top, button!!.bottom, button!!.left, button!!.right)
            else {
                try {
                    // With no earlier button, the action's own x/y/width/height are used, or zero
                    // bounds when they are missing.
                    myAction = calcItem(TWXAction::class.java, a) as TWXAction
                } catch (e: Exception) {
                    myAction = TWXAction(nextId, 0.0, 0.0, 0.0, 0.0)
                }
            }

            // Attribute names are compared without case.
            var ax = 0
            if (0 < a.length) {
                while (true) {

                    val musl = a.getLocalName(ax)

                    if (musl.equals("action", ignoreCase = true))
                        myAction.actionWidget = a.getValue(ax)

                    if (musl.equals("option", ignoreCase = true))
                        myAction.option = a.getValue(ax)

                    if (musl.equals("slideshow", ignoreCase = true))
                        myAction.slideshow = a.getValue(ax)

                    if (musl.equals("slide", ignoreCase = true))
                        myAction.slide = a.getValue(ax)

                    if (musl.equals("movie", ignoreCase = true))
                        // Movie and sound references are parsed as doubles; non-numeric text
                        // throws and drops the action.
                        myAction.movie = java.lang.Double.parseDouble(a.getValue(ax))

                    if (musl.equals("loop", ignoreCase = true))
                        myAction.isLoop = parseBoolean(a.getValue(ax))

                    if (musl.equals("sound", ignoreCase = true))
                        myAction.sound = java.lang.Double.parseDouble(a.getValue(ax))

                    if (musl.equals("article", ignoreCase = true))
                        myAction.article = a.getValue(ax)

                    if (musl.equals("page", ignoreCase = true))
                        myAction.page = a.getValue(ax)

                    if (musl.equals("url", ignoreCase = true))
                        myAction.url = a.getValue(ax)

                    ax++

                    if (ax >= a.length) {
                        break
                    }
                }
            }

            // Invalid actions are dropped without creating or changing a button.
            if (myAction.isValid) {
                // parsingButtons is true between a button start and its end tag, so the action
                // joins the button being built there.
                if (parsingButtons) {
                    button!!.addAction(myAction)
                } else {
                    try {
                        // Replaces the shared button with a new one from the action element's own
                        // bounds. If they are missing, it falls back to a button sized like the
                        // action.
                        button = calcItem(TWXButton::class.java, a) as TWXButton?

                    } catch (e: Exception) {
                        button = TWXButton(nextId, myAction.top, myAction.bottom, myAction.left, myAction.right)

                    }

                    button!!.addAction(myAction)

                    // Requires the actions container to have opened; otherwise the null list
                    // throws and the error is logged.
                    buttonsActions!!.add(button!!)

                }
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a action element", e)
        }

    }

    /**
     * Builds a sound from its bounds and attributes, then adds it only when its isValid check
     * passes and no sound with the same URL and position is already in the list.
     */
    private fun parseSound(a: Attributes) {

        try {
            sound = calcItem(TWXSound::class.java, a) as TWXSound?
            val id = a.getValue("id")
            // The id attribute replaces the generated id and may be null.
            sound!!.id = id

            var i = 0
            if (0 < a.length) {
                while (true) {

                    val musl = a.getLocalName(i)

                    if (musl.equals("auto", ignoreCase = true))
                        sound!!.isAuto = parseBoolean(a.getValue(i))

                    if (musl.equals("loop", ignoreCase = true))
                        sound!!.isLoop = parseBoolean(a.getValue(i))

                    if (musl.equals("delay", ignoreCase = true))
                        sound!!.delay = java.lang.Float.parseFloat(a.getValue(i))

                    if (musl.equals("movie", ignoreCase = true))
                        sound!!.url = a.getValue(i)

                    if (musl.equals("analyticsName", ignoreCase = true))
                        sound!!.analyticsName = a.getValue(i)

                    i++

                    if (i >= a.length) {
                        break
                    }
                }
            }

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a sound element ", e)
        }

        // Runs outside the try, so it checks whatever the sound field holds after the attributes
        // are read.
        if (sound!!.isValid() && isUnique(sounds, sound!!)) {
            sounds.add(sound!!)
        }
    }

    /**
     * Linear scan over the current sounds list. A sound counts as a duplicate only when the URL
     * matches without case and left and top are equal.
     */
    private fun isUnique(sounds: ArrayList<TWXSound>, sound: TWXSound): Boolean {
        for (inList in sounds) {
            val inListUrl = inList.url
            if (inListUrl.equals(sound.url, ignoreCase = true)) {
                // For example, "a.mp3" at left 0, top 0 and "A.MP3" at left 0, top 0 are
                // duplicates, while the same URL at top 10 is kept.
                if (inList.left == sound.left && inList.top == sound.top) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * Builds an image sequence from its bounds and attributes and adds it to the sequences list
     * when its isValid check passes.
     */
    private fun parseImageSequence(a: Attributes) {

        try {
            val sequence = calcItem(TWXImageSequence::class.java, a) as TWXImageSequence
            sequence.isLoop = true //default to true if loop attribute not found

            var i = 0
            if (0 < a.length) {
                while (true) {

                    val musl = a.getLocalName(i)

                    if (musl.equals("basepath", ignoreCase = true))
                        sequence.basepath = a.getValue(i)

                    if (musl.equals("format", ignoreCase = true))
                        sequence.format = a.getValue(i)

                    if (musl.equals("count", ignoreCase = true))

                        // A non-numeric count throws NumberFormatException, and the sequence is
                        // then not added.
                        sequence.count = Integer.parseInt(a.getValue(i))

                    if (musl.equals("reverse", ignoreCase = true))
                        sequence.isReverse = parseBoolean(a.getValue(i))

                    if (musl.equals("loop", ignoreCase = true))
                        sequence.isLoop = parseBoolean(a.getValue(i))

                    if (musl.equals("analyticsName", ignoreCase = true))
                        sequence.analyticsName = a.getValue(i)

                    if (musl.equals("allowSwiping", ignoreCase = true))
                        sequence.isAllowSwiping = parseBoolean(a.getValue(i))

                    if (musl.equals("tapPlayPause", ignoreCase = true))
                        sequence.isTapPlayPause = parseBoolean(a.getValue(i))

                    if (musl.equals("autoPlay", ignoreCase = true))
                        sequence.isAutoPlay = parseBoolean(a.getValue(i))

                    if (musl.equals("interval", ignoreCase = true))
                        sequence.interval = java.lang.Float.parseFloat(a.getValue(i))

                    if (musl.equals("delay", ignoreCase = true))
                        sequence.delay = java.lang.Float.parseFloat(a.getValue(i))

                    i++

                    if (i >= a.length) {
                        break
                    }
                }
            }

            if (sequence.isValid()) {
                sequences!!.add(sequence)
            }

        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a imagesequence element ", e)
        }

    }

    /**
     * Starts a button element: builds the button, marks the parser as inside it so nested actions
     * join it, and stores it in the buttons list when valid.
     */
    private fun parseButtons(a: Attributes) {

        try {
            // The new button replaces the shared button field, which nested action elements then
            // use.
            button = calcItem(TWXButton::class.java, a) as TWXButton?
            parsingButtons = true

            if (0 < a.length) {
                var i = 0
                while (true) {

                    val musl = a.getLocalName(i)

                    if (musl.equals("normal", ignoreCase = true))
                        button!!.normal = a.getValue(i)

                    if (musl.equals("click", ignoreCase = true))
                        // Only the click image is qualified for the publicationXml type; normal is
                        // stored as given.
                        button!!.click = TWXPublicationUtil.getQualifiedFilename(a.getValue(i),
                                publicationSettings.publicationXml)

                    i++

                    if (i >= a.length) {
                        break
                    }
                }
            }

            if (button!!.isValid) {
                buttons!!.add(button!!)
            }

        } catch (e: Exception) {
            // Button failures are logged at debug level, unlike the error level used by the other
            // parsers.
            TWXLogger.debug("Error when parsing a button element ", e)
        }

    }

    /**
     * Returns the open page object rather than a list, so callers change the page that is
     * currently being built.
     */
    private fun getLandOrPortrait(isPortrait: Boolean): TWXPage {
        return if (isPortrait) {
            portpage
        } else landpage
    }

    /**
     * Case-insensitive "yes" gives true, every other value gives false, and a null value throws.
     */
    private fun parseBoolean(name: String): Boolean {
        return name.toLowerCase(Locale.ENGLISH) == "yes"
    }

    private fun parseUrl(url: String): String {

        return if (url.startsWith("goto_")
                || url.startsWith("go_to_")) {
            url

        } else {

            // Uri.parse finds no scheme when the text has no colon before its path, which is when
            // the prefix is added.
            if (Uri.parse(url).scheme == null) {
                "http://$url"

            } else {
                url

            }

        }

    }

    /**
     * Each bound accepts a long or short attribute name and passes the number through
     * getEffectiveDimension.
     */
    private fun width(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("width", "w", a))
    }

    private fun height(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("height", "h", a))
    }

    /**
     * Tries lowercase x first, then uppercase X.
     */
    private fun x(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("x", "X", a))
    }

    private fun y(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("y", "Y", a))
    }

    /**
     * Returns the first attribute's number when it is present and non-empty, otherwise the
     * second's. If both are missing, parseDouble receives null and throws, which the calling
     * parsers catch or fall back on.
     */
    private fun caseCheck(one: String, two: String, a: Attributes): Double {
        var result = 0.0
        if (TextUtils.isEmpty(one) && TextUtils.isEmpty(two)) {
            return result
        }

        // TextUtils.isEmpty treats null and "" alike, so an empty first attribute also falls
        // through to the second name.
        if (TextUtils.isEmpty(a.getValue(one))) {
            result = java.lang.Double.parseDouble(a.getValue(two))
        } else {
            result = java.lang.Double.parseDouble(a.getValue(one))
        }
        return result
    }

    /**
     * Returns transitionDuration as a double, or 1000.0 when the attribute is missing or empty.
     */
    private fun parseDoubleAttribute(a: Attributes): Double {
        val myTranDur: Double
        if (TextUtils.isEmpty(a.getValue("transitionDuration"))) {
            myTranDur = 1000.0
        } else {
            myTranDur = java.lang.Double.parseDouble(a.getValue("transitionDuration"))
        }
        return myTranDur
    }

    /**
     * Strict comparison with a margin: the page is long only when it exceeds the reference height
     * by more than the margin.
     */
    private fun isLongPage(actualPageHeight: Double, defaultPageHeight: Int): Boolean {
        return actualPageHeight > defaultPageHeight + LONGPAGE_DETECTION_MARGIN
    }

    /**
     * Both 768 and 748 count as the 1024-wide reference height.
     */
    private fun isiPadXml(width: Int, height: Int): Boolean {
        return width == 1024 && (height == 768 || height == 748)
    }

    companion object {

        /**
         * Slack in the long-page test: with a reference height of 768, pages up to 770 still count
         * as normal.
         */
        private const val LONGPAGE_DETECTION_MARGIN = 2
    }
}
