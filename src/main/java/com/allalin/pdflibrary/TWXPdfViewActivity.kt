/*
 * Hosts a PDF reader screen that switches between a single-document view fragment and a
 * page-overview fragment, and routes toolbar, search, table-of-contents, text-to-speech and page
 * events to them and to an optional handler in the options. onCreate reads the options from the
 * intent, then loads the document at once or after the storage permission result; loadDocument
 * picks the starting fragment and builds the styled title. switchToFragment updates
 * currentFragmentId and always invalidates the menu, so onCreateOptionsMenu rebuilds item
 * visibility from that id. The current page lives in options.page, which every page jump writes,
 * and which is saved and restored across recreation.
 */
package com.allalin.pdflibrary

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.Bookmark
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.allalin.pdflibrary.models.TWXSearchPdf

class TWXPdfViewActivity : AppCompatActivity(), MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener, TWXViewFragment.ViewFragmentListener, TWXPageViewAdapter.TWXPageViewListener {

    /**
     * Read from the intent and only passed on with analytic events, together with contentItemId.
     */
    private var collectionId: String? = null
    private var contentItemId: String? = null

    lateinit var options: TWXPdfReaderOptions
    internal var currentFragment: Fragment? = null

    private var searchItem: MenuItem? = null

    /**
     * Passed to each new view fragment; defaults to false when the intent has no such extra.
     */
    private var isSecureWhenInBackground: Boolean = false

    /**
     * Styled title built in loadDocument and reapplied whenever the view fragment is shown again;
     * stays null until loadDocument runs.
     */
    private var title: Spannable? = null

    /**
     * Starts at -1, so the first switchToFragment call always differs from it and performs a
     * transaction.
     */
    private var currentFragmentId = -1

    /**
     * Time of the last query change of three or more characters, read by inputFinishChecker.
     */
    private var lastTextEdit: Long = 0

    private val delay: Long = 1000 // milliseconds after user stops typing
    private val handler = Handler(Looper.getMainLooper())

    private var searchtext = ""
    /**
     * Each qualifying keystroke posts another copy of this callback, and every copy fires 1000 ms
     * after its own edit, then searches only if the latest edit is at least 500 ms old. Example:
     * edits at t=0 and t=300; the first copy fires at 1000 > 800 and searches the current text.
     * With edits at 0 and 700 it is skipped, since 1000 < 1200, and the later copy searches
     * instead. It reads searchtext at run time, so it always uses the newest query.
     */
    private val inputFinishChecker = Runnable {
        //only when searchvalues are enough
        if (System.currentTimeMillis() > lastTextEdit + delay - 500 && searchtext.length > 2) {
            // Results go to the screen only while the view fragment is shown; in the overview they
            // are dropped.
            TWXSearchPdf.search(options.cleanDoc()!!, object : TWXSearchPdf.SearchPdfListener {
                override fun onListLoaded(twxPdfSearchItems: List<TWXPdfSearchItem>) {
                    if (currentFragment is TWXViewFragment) {
                        (currentFragment as TWXViewFragment).onSearchUpdated(twxPdfSearchItems)
                    }
                }

                // Search failures are reported through the handler when one is set, and otherwise
                // ignored.
                override fun onException(ex: PDFException) {
                    if (options.handler != null) {
                        options.handler!!.onPDFException(ex, baseContext)
                    }
                }
            }, searchtext)
        }
    }

    /**
     * Query saved when the search view closes, put back into the field when it regains focus.
     */
    private var lastSearch = ""

    private var playItem: MenuItem? = null
    /**
     * Decides whether the play item starts or stops speech; set only inside the UI-thread blocks
     * below.
     */
    private var isPlayingPodcast = false

    /**
     * The order matters: the window feature must be requested before any content view is set, and
     * the options must be present before any colors or the document are used.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Request window features BEFORE the layout is inflated.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)

        // The RelativeLayout with id fragment_manager is the container that switchToFragment
        // replaces its fragments into.
        val overlay = DrawerLayout(this)
        val content = RelativeLayout(this)
        content.id = R.id.fragment_manager
        overlay.addView(content)

        super.onCreate(savedInstanceState)
        setContentView(overlay)

        // Collection, content item and secure flag are read before the options check, so they are
        // set even when the activity leaves at once.
        val extraOptions: TWXPdfReaderOptions? = intent.getParcelableExtra(EXTRA_PDF_OPTIONS)
        @Suppress("UNUSED_VALUE")
        collectionId = intent.getStringExtra(extraPdfCollectionId)

        @Suppress("UNUSED_VALUE")
        contentItemId = intent.getStringExtra(extraPdfContentItemId)

        @Suppress("UNUSED_VALUE")
        isSecureWhenInBackground = intent.getBooleanExtra(secureWhenInBackground, false)

        // Without options the activity closes immediately, and nothing below runs.
        if (extraOptions == null) {
            Toast.makeText(this, "please include the options", Toast.LENGTH_LONG).show()
            super.onBackPressed()
            return
        }
        options = extraOptions

        val baseColor = options.backgroundColor
        window.decorView.setBackgroundColor(baseColor)

        // This status bar color is replaced further down by the darkened background color.
        val toolbarColor = options.toolbarColor
        window.statusBarColor = toolbarColor

        // Without write permission the document is loaded later, in onRequestPermissionsResult;
        // otherwise it loads now.
        if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            )

        } else {
            loadDocument(savedInstanceState)
        }


        //customize toolbar
        if (supportActionBar != null) {
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(options.toolbarColor))

            if (supportActionBar != null && options.showBackButton()) {
                val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)!!
                upArrow.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options.toolbarIconTintColor, BlendModeCompat.SRC_IN)
                supportActionBar!!.setHomeAsUpIndicator(upArrow)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }

        // Status bar takes the background darkened to 80 % brightness, and its icons are made dark
        // when that color is light. Example: white background gives 0xCCCCCC, whose darkness is
        // 0.2, so it counts as light.
        val result = darkenColor(baseColor)

        val window = this.window
        // true if the color is light
        if (colorIsLight(result)) {
            window.statusBarColor = result
            setSystemUILight(this)
        } else {
            window.statusBarColor = result
            if (getSystemUIDark(this)) setSystemUIDark(this)
        }

        //sendAnalyticEvents
        if (savedInstanceState != null) {
            // A restored page is reported as it was saved; a fresh start reports page 0, which
            // sendAnalyticEvent sends as 1.
            sendAnalyticEvent(savedInstanceState.getInt(SAVED_INSTANCE_DOCUMENT_PAGE))
        } else {
            sendAnalyticEvent(0)
        }


    }

    /**
     * Sets result 101 and finishes when the document is missing or not initialized. Otherwise it
     * restores the saved page and view, or opens the view fragment with the toolbar hidden, and
     * then builds the title.
     */
    private fun loadDocument(savedInstanceState: Bundle?) {
        if ((options.getDoc() == null) || !options.isDocInited) {
            setResult(PDF_FAILED_TO_LOAD)
            finish()
            Toast.makeText(this, "Could not load the pdf", Toast.LENGTH_SHORT).show()
            return
        }

        // Page is written to options before switching, because the new fragment is built from
        // options and starts at that page.
        if (savedInstanceState != null) {
            val debugView = savedInstanceState.getInt(SAVED_INSTANCE_CURRENT_VIEW)
            val debugCurrentPage = savedInstanceState.getInt(SAVED_INSTANCE_DOCUMENT_PAGE)

            //restore the page number so we start the document at the correct location
            options.page = debugCurrentPage
            switchToFragment(debugView)
        } else {
            // switchToFragment sets the action bar title from the title field, which is still null
            // here; the title is set further down.
            switchToFragment(CURRENT_VIEW_FRAGMENT)

            //First time opening, the toolbar should be hidden
            setToolbarVisibility(false)
        }

        //set the title and customize it
        if (supportActionBar != null) {
            // Color, optional typeface and relative size spans all cover the whole title; an empty
            // title gets no spans.
            title = SpannableString(options.getTitle())

            if (!TextUtils.isEmpty(title)) {
                //set fontcolor
                title!!.setSpan(ForegroundColorSpan(options.toolbarTextColor), 0, title!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                if (options.titleTypefacePath != null) {
                    //set fonttype if not null
                    title!!.setSpan(object : TypefaceSpan("") {

                        // Typeface is loaded on first use and cached, so the file is read at most
                        // once per successful load.
                        private var tp: Typeface? = null

                        override fun updateDrawState(ds: TextPaint) {
                            applyCustomTypeFace(ds)
                        }

                        override fun updateMeasureState(paint: TextPaint) {
                            applyCustomTypeFace(paint)
                        }

                        // Fakes styles the old paint requested but the new typeface lacks.
                        // Example: old style BOLD_ITALIC (3) and a BOLD (1) typeface give fake = 3
                        // and not 1 = 2, so only italic is simulated with a -0.25 skew. If loading
                        // throws a RuntimeException, the error is logged and the paint keeps its
                        // old typeface.
                        private fun applyCustomTypeFace(paint: Paint) {
                            try {
                                if (tp == null) tp = Typeface.createFromFile(options.titleTypefacePath)
                                val old = paint.typeface
                                val oldStyle = old?.style ?: 0
                                val fake = oldStyle and tp!!.style.inv()
                                if (fake and Typeface.BOLD != 0) {
                                    paint.isFakeBoldText = true
                                }
                                if (fake and Typeface.ITALIC != 0) {
                                    paint.textSkewX = -0.25f
                                }
                                paint.typeface = tp
                            } catch (e: RuntimeException) {
                                Log.e(javaClass.name, e.toString())
                            }

                        }
                    }, 0, title!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                }
                //customize title font size
                title!!.setSpan(RelativeSizeSpan(options.titleSize), 0, title!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            }

            supportActionBar!!.title = title
        }

    }

    /**
     * Stores the page and the shown fragment id, which loadDocument reads back on recreation.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)

        bundle.putInt(SAVED_INSTANCE_DOCUMENT_PAGE, options.page)
        bundle.putInt(SAVED_INSTANCE_CURRENT_VIEW, currentFragmentId)
    }

    /**
     * Does nothing but invalidate the menu when the requested fragment is already shown or the
     * activity is finishing. The menu is invalidated in every case, so item visibility follows
     * currentFragmentId.
     */
    private fun switchToFragment(idFragment: Int) {
        if (currentFragmentId != idFragment && !isFinishing) {

            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)

            when (idFragment) {
                CURRENT_VIEW_FRAGMENT -> {
                    // The new view fragment is built from options, so it opens at options.page.
                    currentFragment = TWXViewFragment.newInstance(options, isSecureWhenInBackground)

                    if (supportActionBar != null) {
                        supportActionBar!!.title = title
                        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    }
                }
                CURRENT_PAGE_FRAGMENT -> {
                    currentFragment = TWXPageFragment.newInstance(options)
                    // currentFragment is already the overview here, so setToolbarVisibility only
                    // shows the bar and does not touch page numbering.
                    setToolbarVisibility(true)

                    // Notifies the handler, if one is set. This is the only place the overview
                    // callback runs, including when reached through the overview button.
                    options.handler?.onOverviewPressed()

                    if (supportActionBar != null) {
                        //Never show a back button for the overview page, because there is a cancel button on the page itself
                        supportActionBar!!.title = ""
                        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                    }
                }
            }

            // Updated before commit, so a later menu rebuild sees the new fragment id.
            currentFragmentId = idFragment

            ft.replace(R.id.fragment_manager, currentFragment!!)
            ft.commit()

        }

        invalidateOptionsMenu()
    }

    /**
     * Tints every item with the toolbar icon color, styles the search view, and then shows items
     * according to the options flags and the current fragment. In the overview, of these six items
     * only cancel stays visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pdfview, menu)

        searchItem = menu.findItem(R.id.action_search)

        val tableOfContent = menu.findItem(R.id.action_toc)
        val share = menu.findItem(R.id.action_share)
        val overviewButton = menu.findItem(R.id.action_overview)
        val cancel = menu.findItem(R.id.action_cancel)
        playItem = menu.findItem(R.id.action_play)

        changeColorMenuItem(searchItem!!)
        changeColorMenuItem(tableOfContent)
        changeColorMenuItem(share)
        changeColorMenuItem(overviewButton)
        changeColorMenuItem(cancel)
        changeColorMenuItem(playItem!!)

        // Get the SearchView
        val searchView = searchItem!!.actionView as SearchView

        //Refire the last search when the searchview is clicked again
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) searchView.setQuery(lastSearch, false)
        }

        // Text field, close button and search button are found by their AppCompat view ids so they
        // can be resized and tinted.
        val searchTextView = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text) as EditText
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        searchTextView.layoutParams = layoutParams

        val closeButton = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn) as ImageView
        val searchbutton = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button) as ImageView

        // Set width of the close-button

        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
        closeButton.minimumWidth = px
        closeButton.minimumHeight = px

        // Changing the image of the Button

        val searchIcon = closeButton.drawable
        // mutate gives the drawable its own state, so the tint does not carry over to other uses
        // of the same drawable resource.
        searchIcon.mutate()
        searchIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options.toolbarIconTintColor, BlendModeCompat.SRC_IN)

        val searchIconSearch = searchbutton.drawable
        searchIconSearch.mutate()
        searchIconSearch?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options.toolbarIconTintColor, BlendModeCompat.SRC_IN)

        searchTextView.setTextColor(options.toolbarIconTintColor)
        searchTextView.setHintTextColor(options.toolbarIconTintColor)

        searchView.setOnQueryTextListener(this)
        searchItem!!.setOnActionExpandListener(this)

        //Center the children of the toolbar so the title is perfectly aligned
        val toolbar: Toolbar? = findViewById(R.id.action_bar)

        // Sets every toolbar child that has Toolbar.LayoutParams to vertical centering.
        if (toolbar != null) {
            // Check if has children
            val childCount = toolbar.childCount
            if (childCount > 0) {
                // For each child
                for (i in 0 until childCount) {
                    // Get the child
                    val child = toolbar.getChildAt(i)
                    val params = child?.layoutParams
                    if (params is Toolbar.LayoutParams) {
                        params.gravity = Gravity.CENTER_VERTICAL
                    }
                }
            }
        }

        //hide buttons when we want
        if (!options.isToolbarShareButtonVisible || currentFragmentId != CURRENT_VIEW_FRAGMENT) share.isVisible = false

        if (!options.isToolbarSearchButtonVisible || currentFragmentId != CURRENT_VIEW_FRAGMENT) {
            searchItem?.isVisible = false
            playItem?.isVisible = false
        }

        if (!options.isToolbarOverviewButtonVisible || currentFragmentId != CURRENT_VIEW_FRAGMENT) overviewButton.isVisible = false

        // The table of contents is offered only when enabled, in the view fragment, and when the
        // document's root bookmark has children; a missing document or a PDFException hides it.
        if (options.isToolbarTableOfContentVisibe && currentFragmentId == CURRENT_VIEW_FRAGMENT) {
            try {
                if (options.getDoc() == null) {
                    tableOfContent.isVisible = false
                }else {
                    if (!options.getDoc()!!.rootBookmark.hasChild()) tableOfContent.isVisible = false
                }

            } catch (e: PDFException) {
                //No table of contents: we don't need the option
                tableOfContent.isVisible = false
            }

        } else {
            tableOfContent.isVisible = false
        }

        //the cancel button is only visible when showing the overview
        if (currentFragmentId != CURRENT_PAGE_FRAGMENT) cancel.isVisible = false

        return true
    }

    /**
     * Icons are mutated before tinting for the same reason as above; items without an icon are
     * left as they are.
     */
    private fun changeColorMenuItem(item: MenuItem) {
        if (item.icon != null) {
            val overviewIcon = item.icon!!
            overviewIcon.mutate()
            overviewIcon.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options.toolbarIconTintColor, BlendModeCompat.SRC_IN)
        }
    }

    /**
     * Handles each item, then always returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_share) {
            if (options.handler != null) {
                var path: String? = null
                // Share gets the file path only for unencrypted documents; for encrypted ones the
                // handler receives null.
                if (!options.isEncrypted()!!) {
                    path = options.path
                }
                options.handler!!.onShareButtonClicked(this, path)
            }
        } else {
            val mainfragment = currentFragment
            if (id == R.id.action_toc && mainfragment is TWXViewFragment) {
                mainfragment.setVisibilityToc(!mainfragment.isTocVisible)
            } else if (id == R.id.action_overview) {
                // Hides the play item at once; the menu rebuild that switchToFragment triggers
                // also hides it in the overview.
                switchToFragment(CURRENT_PAGE_FRAGMENT)
                playItem?.isVisible = false
            } else if (id == R.id.action_cancel) {
                switchToFragment(CURRENT_VIEW_FRAGMENT)
            } else if (id == android.R.id.home) {
                onBackPressed()
            } else if (id == R.id.action_play) {
                // Toggles speech according to isPlayingPodcast, then tints the item again after
                // its icon change.
                if (!isPlayingPodcast) {
                    playSpeechConfig()
                } else {
                    pauseSpeechConfig()
                }
                changeColorMenuItem(playItem!!)
            }

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Casts currentFragment to the view fragment; the play item is visible only while that
     * fragment is shown.
     */
    private fun playSpeechConfig() {
        runOnUiThread {
            playItem?.setIcon(R.drawable.ic_pause)
            changeColorMenuItem(playItem!!)

            (currentFragment as TWXViewFragment).playPdfTextToSpeech(this@TWXPdfViewActivity)

            isPlayingPodcast = true
        }
    }

    /**
     * Public, unlike playSpeechConfig; it stops speech on the UI thread and switches the icon back
     * to play.
     */
    fun pauseSpeechConfig() {
        runOnUiThread {
            (currentFragment as TWXViewFragment).stopTextPageToSpeech()

            isPlayingPodcast = false
            playItem?.setIcon(R.drawable.ic_play)
            changeColorMenuItem(playItem!!)
        }
    }

    override fun onOpenSearchView() {

    }

    /**
     * Opening the search closes the table of contents; returning true lets the item expand.
     */
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        val mainfragment = currentFragment
        if (mainfragment is TWXViewFragment) {
            mainfragment.setVisibilityToc(false)
        }

        return true
    }

    /**
     * Collapsing the search item closes the search in the view fragment; returning true lets it
     * collapse.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        val mainfragment = currentFragment
        if (mainfragment is TWXViewFragment) {
            mainfragment.closeSearch(false)
        }

        return true
    }

    override fun onCloseTocView() {

    }

    /**
     * From the overview, back returns to the document view instead of leaving the activity.
     */
    override fun onBackPressed() {

        if (currentFragmentId != CURRENT_VIEW_FRAGMENT) {
            switchToFragment(CURRENT_VIEW_FRAGMENT)
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Denial of the first requested permission closes the screen. Any other outcome, including an
     * empty result from a cancelled request or another request code, loads the document with no
     * saved state.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            super.onBackPressed()
        } else {
            loadDocument(null)
        }
    }

    /**
     * Submitting closes the search with true; returning true marks the submit as handled.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        val mainfragment = currentFragment
        if (mainfragment is TWXViewFragment) {
            mainfragment.closeSearch(true)
        }
        return true
    }

    /**
     * Three or more characters clear the old results and schedule a delayed search; fewer hide the
     * table of contents, cancel pending searches and close the search. Example: "ab" closes the
     * search, "abc" schedules one. Returns false so the SearchView keeps its default handling.
     */
    override fun onQueryTextChange(newText: String): Boolean {

        if (newText.length > 2) {
            val mainfragment = currentFragment
            if (mainfragment is TWXViewFragment) {
                mainfragment.onSearchUpdated(null)
            }

            //search text has sufficient letters, so update the search after a timeout
            lastTextEdit = System.currentTimeMillis()
            handler.postDelayed(inputFinishChecker, delay)
        } else {
            //hide search result details and stop searching
            val mainfragment = currentFragment
            if (mainfragment is TWXViewFragment) {
                mainfragment.setVisibilityToc(false)
                handler.removeCallbacks(inputFinishChecker)
                (currentFragment as TWXViewFragment).closeSearch(false)
            }

        }


        // Stored after scheduling but before any posted callback runs, so the delayed search uses
        // this text.
        searchtext = newText

        if (options.handler != null) {
            options.handler!!.onSearchTextUpdate()
        }

        return false
    }

    /**
     * Keeps the current query in lastSearch; an expanded search view is collapsed, otherwise the
     * superclass back handling runs, skipping this activity's switch to the document view.
     */
    override fun onCloseSearchView() {
        val searchView = searchItem!!.actionView as SearchView
        lastSearch = searchView.query.toString()
        if (!searchView.isIconified) {
            searchView.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Page goes into options first, so it survives fragment recreation, and is then passed to the
     * view fragment when that fragment is shown.
     */
    private fun goToPage(number: Int) {
        options.page = number
        val mainfragment = currentFragment
        if (mainfragment is TWXViewFragment) {
            mainfragment.goToPage(number)
        }
    }

    override fun onSearchItemClicked(item: TWXPdfSearchItem) {
        goToPage(item.pageNumber)
    }

    override fun onOpenTocView() {
        val mainfragment = currentFragment
        if (mainfragment is TWXViewFragment) {
            mainfragment.closeSearch(true)//if there was a search open, remove it
        }
    }

    /**
     * Negative pages are ignored. The handler gets the old page from options.page before it is
     * overwritten, e.g. 3 to 4 reports (3, 4), and analytics then receive 5.
     */
    override fun onPageChanged(pageNumber: Int) {
        if (pageNumber < 0) return

        if (options.handler != null && options.getDoc() != null) {
            options.handler!!.onPageChanged(options.page, pageNumber)
        }
        //save the page so if we redraw it can persist the position
        options.page = pageNumber

        sendAnalyticEvent(pageNumber)
    }

    private fun sendAnalyticEvent(pageNumber: Int) {
        // Sent only when a handler is set. The reported page is one-based, so internal page 0 is
        // sent as 1.
        options.handler?.onAnalyticEvent(this, collectionId, contentItemId, pageNumber + 1)
    }

    /**
     * With TalkBack touch exploration on, the bar is always shown and cannot be hidden. Page
     * numbering follows the bar, but only while the view fragment is current.
     */
    private fun setToolbarVisibility(setVisible: Boolean) {
        if (supportActionBar != null) {
            if (isTalkbackEnabled || setVisible) {
                supportActionBar!!.show()

                val mainfragment = currentFragment
                if (mainfragment is TWXViewFragment) {
                    mainfragment.showPageNumbering()
                }
            } else {
                supportActionBar!!.hide()

                val mainfragment = currentFragment
                if (mainfragment is TWXViewFragment) {
                    mainfragment.hidePageNumbering()
                }
            }
        }
    }

    /**
     * Toggles the bar from its current state; with TalkBack on it stays shown.
     */
    private fun changeToolbarVisibility() {
        if (supportActionBar != null) {
            setToolbarVisibility(!supportActionBar!!.isShowing)
        }
    }

    private val isTalkbackEnabled: Boolean
        get() {
            val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            return am.isTouchExplorationEnabled
        }

    /**
     * Tapping the document toggles the toolbar and page numbering.
     */
    override fun onDocumentClicked() {
        changeToolbarVisibility()
    }

    /**
     * Only bookmarks with a destination act: the handler is notified, the table of contents is
     * hidden, and the page index is resolved against the document of the bookmark's action. A
     * PDFException only prints its stack trace.
     */
    override fun onTocItemListenerClicked(bookmark: Bookmark?) {

        try {
            if (bookmark != null) {
                if (bookmark.destination != null) {
                    options.handler!!.onBookmarkPressed()

                    val mainfragment = currentFragment
                    if (mainfragment is TWXViewFragment) {
                        mainfragment.setVisibilityToc(false)
                    }

                    goToPage(bookmark.destination.getPageIndex(bookmark.action.document))
                }
            }
        } catch (e: PDFException) {
            e.printStackTrace()
        }

    }

    /**
     * goToPage runs before the switch, so options.page already holds the pressed page when the new
     * view fragment is built from options.
     */
    override fun onPagePressed(page: Int) {
        if (options.handler != null) {
            options.handler!!.onPagePressed()
        }
        goToPage(page)
        switchToFragment(CURRENT_VIEW_FRAGMENT)
    }

    /**
     * PDF errors from the fragments are passed to the handler if one is set, and otherwise
     * ignored.
     */
    override fun onPDFError(ex: PDFException) {
        if (options.handler != null) {
            options.handler!!.onPDFException(ex, this)
        }
    }

    companion object {

        const val extraPdfCollectionId = "extraPdfCollectionId"
        const val extraPdfContentItemId = "extraPdfContentItemId"
        const val EXTRA_PDF_OPTIONS = "com.allalin.EXTRA_PDF_OPTIONS"
        const val secureWhenInBackground = "secureWhenInBackground"

        /**
         * Result code set when the document cannot be loaded.
         */
        private const val PDF_FAILED_TO_LOAD = 101

        private const val SAVED_INSTANCE_DOCUMENT_PAGE = "com.allalin.SAVED_INSTANCE_DOCUMENT_PAGE"
        private const val SAVED_INSTANCE_CURRENT_VIEW = "com.allalin.SAVED_INSTANCE_CURRENT_VIEW"

        /**
         * Fragment ids stored in currentFragmentId and in the saved instance state.
         */
        private const val CURRENT_VIEW_FRAGMENT = 0
        private const val CURRENT_PAGE_FRAGMENT = 1

        private const val REQUEST_EXTERNAL_STORAGE = 1
        private val PERMISSIONS_STORAGE = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * Below Android N it returns false. From N to Q it returns true when the light status bar
         * flag is set, so setSystemUIDark's xor then clears that flag.
         */
        private fun getSystemUIDark(activity: AppCompatActivity): Boolean {
            val decorView = activity.window.decorView
            return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0x2000)
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                activity.window.insetsController!!.systemBarsAppearance == WindowInsetsController.APPEARANCE_OPAQUE_STATUS_BARS
            } else false
        }

        /**
         * From N to Q it flips the light status bar flag with xor, which clears it when
         * getSystemUIDark returned true. Above Q it sets the light status bar appearance to 0.
         * Below N it does nothing.
         */
        private fun setSystemUIDark(activity: AppCompatActivity) {
            val decorView = activity.window.decorView
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                decorView.systemUiVisibility = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                activity.window.insetsController!!.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            }
        }

        /**
         * From N to Q it sets the light status bar flag. Above Q the mask limits the change to the
         * light status bar bit, even though the value also names the navigation bar. Below N it
         * does nothing.
         */
        private fun setSystemUILight(activity: AppCompatActivity) {
            val decorView = activity.window.decorView
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                activity.window.insetsController!!
                        .setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
            }
        }

        /**
         * Keeps hue and saturation and scales brightness by 0.8. Example: white has V=1.0, which
         * becomes 0.8, giving 0xCCCCCC (204 = 0.8 × 255).
         */
        fun darkenColor(color: Int): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] = hsv[2] * 0.8f // value component
            return Color.HSVToColor(hsv)
        }

        /**
         * Darkness is 1 minus the weighted luminance scaled to 0..1, and colors with darkness
         * below 0.5 count as light. Example: black gives 1.0 (dark) and 0xCCCCCC gives 0.2
         * (light).
         */
        fun colorIsLight(color: Int): Boolean {
            val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
            return darkness < 0.5
        }
    }
}
