/*
 * Hosts a PDF viewer with a side panel that shows either the table of contents or search results,
 * a page label, and text-to-speech that reads the document one page at a time. newInstance packs
 * the options and the secure flag into the arguments, and onCreateView reads them, sizes the
 * panel, registers page, gesture and document listeners on the viewer and attaches the TOC
 * adapter. The TOC and search adapters take turns on the same list, so isTocVisible,
 * isSearchVisible and the attached adapter decide which one a close call hides. Speech runs
 * through language identification, then the engine, whose onDone callback moves to the next page
 * and starts reading again. The host activity must implement ViewFragmentListener, or onAttach
 * throws.
 */
package com.allalin.pdflibrary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.allalin.pdflibrary.databinding.FragmentPdfReaderBinding
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter
import com.allalin.pdflibrary.models.TWXPdfPageHelper
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.allalin.pdflibrary.models.listeners.DocEventListener
import com.allalin.pdflibrary.models.listeners.GestureEventListener
import com.allalin.pdflibrary.models.listeners.PageEventListener

import java.util.Locale

class TWXViewFragment : Fragment() {
    private var options: TWXPdfReaderOptions? = null
    /**
     * When true, onPause marks the activity window FLAG_SECURE and onResume clears it, so the flag
     * is set only while the fragment is not resumed.
     */
    private var isSecureWhenBackground = false
    /**
     * Set in onAttach and cleared in onDetach. Calls are guarded by null checks, except when the
     * TOC adapter is built, where it must already be set.
     */
    private var mListener: ViewFragmentListener? = null
    /**
     * Stays null until the viewer reports the document opened, so onPageVisible does no text
     * extraction before that.
     */
    private var pdfDocument: PDFDoc? = null
    private var prB: FragmentPdfReaderBinding? = null
    var isTocVisible = false
        private set
    /**
     * Set by playPdfTextToSpeech and cleared by stopTextPageToSpeech. While it is true, each page
     * that becomes visible restarts reading.
     */
    private var isSpeechToTextEnabled = false
    /**
     * Last page index reported visible. onDone reads the next page from this value.
     */
    private var pageNumber = 0
    private var tocRecyclerViewAdapter: TWXTocRecyclerViewAdapter? = null
    private var searchItemRecyclerViewAdapter: TWXPdfSearchItemRecyclerViewAdapter? = null
    private var isSearchVisible = false
    /**
     * Set after onPageVisible has extracted text. onDocOpened extracts only when it is false, then
     * resets it so a later open extracts again.
     */
    private var isPdfTextExtracted = false
    /**
     * Assigned only when playPdfTextToSpeech gets a non-null context. As a lateinit property,
     * reading it before that first assignment throws.
     */
    private lateinit var parentContext: Context

    /**
     * Used both as the panel width and as the translationX that pushes the panel fully off its
     * right edge when hidden.
     */
    private var recyclerviewWidth = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The rest of the method uses options!!, so the fragment must be built through newInstance
        // or carry the same arguments.
        options = requireArguments().getParcelable(ARG_TWX_OPTIONS)
        isSecureWhenBackground = requireArguments().getBoolean(ARG_TWX_SECURE_WHEN_BACKGROUND)
        prB = FragmentPdfReaderBinding.inflate(layoutInflater)
        val rootLayout: RelativeLayout = prB!!.root

        // The width must be computed before the next line, which offsets the panel by that width
        // so it starts off-screen.
        setWidthOfRecyclerView()
        prB!!.tocView.x = recyclerviewWidth.toFloat()
        val tocList: MutableList<TWXPdfSearchItem> = ArrayList()
        // The search list starts empty. onAttach has already run by this point, so mListener is
        // normally set.
        searchItemRecyclerViewAdapter = TWXPdfSearchItemRecyclerViewAdapter(tocList, mListener)

        @ColorInt val color: Int = ContextCompat.getColor(
            requireContext(),
            android.R.color.transparent
        )
        val drawable = ColorDrawable(color)
        rootLayout.background = drawable

        // All viewer setup depends on the options carrying a document; without one the method only
        // logs the problem.
        if (options!!.getDoc() != null) {
            val doc = options!!.getDoc()
            try {
                // Example: current index 0 in a 12-page document gives "1 of 12". The label is
                // overwritten further down once the requested page is set.
                prB!!.pageNumbering.text =
                    (prB!!.pdfviewer.currentPage + 1).toString() + " of " + doc!!.pageCount
            } catch (e: PDFException) {
                e.printStackTrace()
            }
            prB!!.pdfviewer.registerPageEventListener(object : PageEventListener() {
                override fun onPageChanged(oldPageIndex: Int, curPageIndex: Int) {
                    onPageChanged(doc, curPageIndex)
                }

                // Extracts the page text into the root view's content description. When speech is
                // on, it rereads from the viewer's current page, not from pageIndex.
                override fun onPageVisible(pageIndex: Int) {
                    if (pdfDocument != null) {
                        pdfTextAccesibility((pdfDocument)!!, pageIndex)
                        if (isSpeechToTextEnabled) {
                            playPdfTextToSpeech(null)
                        }
                        isPdfTextExtracted = true
                        pageNumber = pageIndex
                    }
                }
            })
            // With either panel open, a tap closes it instead of reaching the listener. Of the two
            // close calls, only the one whose adapter is attached hides the panel.
            prB!!.pdfviewer.registerGestureEventListener(object : GestureEventListener() {
                override fun onSingleTapUp(event: MotionEvent): Boolean {
                    if (isSearchVisible || isTocVisible) {
                        closeSearch(true)
                        setVisibilityToc(false)
                    } else {
                        if (mListener != null) {
                            mListener!!.onDocumentClicked()
                        }
                    }
                    return false
                }

                override fun onDown(motionEvent: MotionEvent): Boolean {
                    return true
                }
            })

            prB!!.pdfviewer.registerDocEventListener(object : DocEventListener() {
                // Jumps to the requested page once the document is ready and extracts its text
                // unless a visible-page event has already done so.
                override fun onDocOpened(document: PDFDoc, errCode: Int) {
                    pdfDocument = document
                    prB!!.pdfviewer.gotoPage(options!!.page)
                    if (!isPdfTextExtracted) {
                        pdfTextAccesibility(document, options!!.page)
                    }
                    isPdfTextExtracted = false
                }
            })

            // handler must be non-null here, or !! throws; a null password is an empty one.
            prB!!.pdfviewer.init(
                options!!.handler!!,
                options!!.isTwoUp(),
                options!!.path,
                options!!.password ?: ""
            )
            // Also called again in onDocOpened, so the requested page is applied both before and
            // after the document reports open.
            prB!!.pdfviewer.gotoPage(options!!.page)
            try {
                // Example: options.page 4 in a 20-page document gives "5 of 20".
                prB!!.pageNumbering.text =
                    (options!!.page + 1).toString() + " of " + options!!.getDoc()!!.pageCount
            } catch (e: PDFException) {
                //Nothing
            }

            prB!!.list.layoutManager = LinearLayoutManager(
                activity
            )
            // The TOC adapter is the list's first adapter. Search results later replace it, and
            // setVisibilityToc puts it back.
            tocRecyclerViewAdapter = TWXTocRecyclerViewAdapter(
                activity, mListener!!, options!!
            )
            val tocRecyclerAdapter: RecyclerView.Adapter<*> =
                tocRecyclerViewAdapter as RecyclerView.Adapter<*>
            prB!!.list.adapter = tocRecyclerAdapter
        } else {
            Log.e("EMPTY DOCUMENT", "There was no document given to me")
        }
        // Runs language identification on empty text. The engine is created lazily, the first time
        // any code touches textToSpeechEngine.
        textToSpeech("")
        return rootLayout
    }

    @UiThread
    private fun setWidthOfRecyclerView() {
        // The panel width is the smaller of the dimension resource and two thirds of the screen
        // width.
        val maxWidth = prB!!.tocView.resources.getDimension(R.dimen.max_width_toc_item)
        // Because 3.toFloat() binds first, this is (width * 2) in Int divided by 3f. Example: 1080
        // px gives 720f, and a 400 px maximum then wins.
        val realWidthSpace = getScreenWidth(prB!!.tocView.context as Activity) * 2 / 3.toFloat()

        val rtWidth = if (maxWidth < realWidthSpace) {
            maxWidth
        } else {
            realWidthSpace
        }

        recyclerviewWidth = rtWidth.toInt()
        prB!!.tocView.layoutParams.width = recyclerviewWidth
        prB!!.tocView.requestLayout()
        // Hidden until showSidePanel makes it visible.
        prB!!.tocView.visibility = View.GONE
    }

    private fun getScreenWidth(activity: Activity): Int {
        // On API 30 and above, the left and right system bar insets are subtracted. The older path
        // returns the raw display width.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION") activity.windowManager.defaultDisplay.getMetrics(
                displayMetrics
            )
            displayMetrics.widthPixels
        }
    }

    /**
     * Last mode passed to showSidePanel. -2 marks hidden; no caller passes it, so the first show
     * after a hide always lays out and animates.
     */
    private var laststate: Int = -2
    /**
     * Negative shows the spinner, zero the "nothing found" text, positive the list. Callers pass
     * -1 for pending search, the result count, or 2 for the TOC. Repeating the same value only
     * re-sets the panel's visibility.
     */
    private fun showSidePanel(minus: Int) {
        prB!!.tocView.visibility = View.VISIBLE
        if (laststate != minus) {
            laststate = minus
            if (prB != null) {
                if (minus < 0) {
                    prB!!.progressBar.visibility = View.VISIBLE
                    prB!!.nothingFoundText.visibility = View.GONE
                    prB!!.list.visibility = View.GONE
                } else if (minus == 0) {
                    prB!!.progressBar.visibility = View.GONE
                    prB!!.nothingFoundText.visibility = View.VISIBLE
                    prB!!.list.visibility = View.GONE
                } else {
                    prB!!.progressBar.visibility = View.GONE
                    prB!!.nothingFoundText.visibility = View.GONE
                    prB!!.list.visibility = View.VISIBLE
                }
                // Slides the panel from its off-screen offset back to x 0.
                prB!!.tocView.animate().translationX(0f)
                    .setInterpolator(DecelerateInterpolator()).start()
            }
        }
    }

    private fun hideSidePanel() {
        // Visibility goes to GONE at once, while the inner views are reset only when the slide-out
        // animation ends.
        prB!!.tocView.visibility = View.GONE
        laststate = -2
        prB!!.tocView.animate().translationX(recyclerviewWidth.toFloat())
            .setInterpolator(AccelerateInterpolator()).withEndAction {
                prB!!.list.visibility = View.GONE
                prB!!.nothingFoundText.visibility = View.GONE
                prB!!.progressBar.visibility = View.GONE
            }.start()
    }

    /**
     * A null list means the search is still running: the spinner shows and the old results stay in
     * the adapter. The adapter is refreshed before it is swapped onto the list.
     */
    fun onSearchUpdated(searchItems: List<TWXPdfSearchItem>?) {
        if (prB == null || prB!!.list == null) {
            return
        }
        isSearchVisible = true
        if (searchItems == null) {
            showSidePanel(-1)
        } else {
            showSidePanel(searchItems.size)
        }
        if (mListener != null) {
            mListener!!.onOpenSearchView()
        }
        if (searchItems != null) {
            searchItemRecyclerViewAdapter!!.setData(searchItems)
        }
        searchItemRecyclerViewAdapter!!.notifyDataSetChanged()
        prB!!.list.adapter = searchItemRecyclerViewAdapter
    }

    /**
     * With sendToListener false, the panel closes without calling onCloseSearchView.
     */
    fun closeSearch(sendToListener: Boolean) {
        if (isSearchVisible) {
            val adapter = prB?.list?.adapter
            // The panel only closes while the search adapter is attached. If the TOC has replaced
            // it, the search is no longer shown and the TOC stays.
            isSearchVisible = false
            if (adapter is TWXPdfSearchItemRecyclerViewAdapter) {
                if (sendToListener && mListener != null) {
                    mListener!!.onCloseSearchView()
                }
                hideSidePanel()
            }
        }
    }

    /**
     * Showing always swaps the TOC adapter in. Hiding acts only while that adapter is attached, so
     * hiding the TOC while search results are shown leaves them in place.
     */
    fun setVisibilityToc(isVisible: Boolean) {
        if (prB == null || prB!!.list == null) {
            return
        }

        isTocVisible = isVisible
        if (isVisible) {
            prB!!.list.adapter = tocRecyclerViewAdapter
            showSidePanel(2)
            if (mListener != null) {
                mListener!!.onOpenTocView()
            }
        } else {
            val adapter = prB!!.list.adapter
            if (adapter is TWXTocRecyclerViewAdapter) {
                hideSidePanel()
                if (mListener != null) {
                    mListener!!.onCloseTocView()
                }
            }
        }
    }

    /**
     * Visibility is set before fading in, so the label is visible during the 500 ms fade from its
     * current alpha to 1.
     */
    fun showPageNumbering() {
        if (prB == null || prB!!.pageNumbering == null) {
            return
        }
        prB!!.pageNumbering.visibility = View.VISIBLE
        val fadeIn = ObjectAnimator.ofFloat(prB!!.pageNumbering, "alpha", 1f)
        fadeIn.duration = 500
        fadeIn.start()
    }

    fun hidePageNumbering() {
        if (prB == null || prB!!.pageNumbering == null)
            return
        // The label becomes GONE only when the fade ends, so it stays laid out while fading.
        val fadeOut = ObjectAnimator.ofFloat(prB!!.pageNumbering, "alpha", 0f)
        fadeOut.duration = 500
        fadeOut.start()
        fadeOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                prB!!.pageNumbering.visibility = View.GONE
                super.onAnimationEnd(animation)
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws for any context that does not implement ViewFragmentListener.
        if (context is ViewFragmentListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    fun goToPage(page: Int) {
        if (prB != null && prB!!.pdfviewer != null) {
            prB!!.pdfviewer.gotoPage(page)
        }
    }

    override fun onStart() {
        // The viewer receives each lifecycle event before the superclass does.
        if (prB != null && prB!!.pdfviewer != null) {
            prB!!.pdfviewer.onStart()
        }
        super.onStart()
    }

    override fun onResume() {
        if (isSecureWhenBackground) {
            // Clears the secure flag that onPause set, so screen content is capturable again while
            // resumed.
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (prB != null && prB!!.pdfviewer != null) {
            prB!!.pdfviewer.onResume()
        }
        super.onResume()
    }

    override fun onStop() {
        if (prB != null && prB!!.pdfviewer != null) {
            prB!!.pdfviewer.onStop()
        }
        super.onStop()
    }

    override fun onPause() {
        if (isSecureWhenBackground) {
            // Secures the window as the fragment leaves the foreground, so its content is hidden
            // while it is in the background.
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (prB != null && prB!!.pdfviewer != null) {
            prB!!.pdfviewer.onPause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (prB != null && prB!!.pdfviewer != null) {
            prB!!.pdfviewer.onDestroyFragment()
        }
        // If the lazy engine was never used, this line creates it and then shuts it down.
        textToSpeechEngine.shutdown()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Both arguments are unwrapped with !!. A null page text leaves the previous content
     * description in place.
     */
    fun pdfTextAccesibility(document: PDFDoc?, pageNumber: Int?) {
        val cd = TWXPdfPageHelper.getTextFromPdfPage(document!!, pageNumber!!)
        if (cd != null) {
            this.view?.contentDescription = cd
        }
    }

    /**
     * Stops any current utterance before reading the viewer's current page. A non-null context is
     * kept for later pause calls.
     */
    fun playPdfTextToSpeech(context: Context?) {
        textToSpeechEngine.stop()
        val cd = TWXPdfPageHelper.getTextFromPdfPage(pdfDocument!!, prB!!.pdfviewer.currentPage)
        textToSpeech(cd)
        if (context != null) {
            this.parentContext = context
        }
        isSpeechToTextEnabled = true
    }

    /**
     * Identification is asynchronous. On success, the text is spoken only if getLocaleLanguage
     * accepts the language, otherwise the activity is asked to pause. On failure, the text is
     * spoken in the engine's current language.
     */
    private fun textToSpeech(text: String?) {
        if (text == null) {
            return
        }
        val languageIdentifier = LanguageIdentification.getClient()
        languageIdentifier.identifyLanguage(text)
            .addOnSuccessListener { languageCode: String ->
                if (getLocaleLanguage(languageCode)) {
                    speakTextToSpeech(text)
                } else {
                    val parentContext = parentContext as? TWXPdfViewActivity
                    parentContext?.pauseSpeechConfig()
                }
            }
            .addOnFailureListener {
                Log.d("Language error", "Error when detecting language")
                speakTextToSpeech(text)
            }
    }

    private fun getLocaleLanguage(language:String): Boolean {
        // "und" is the code returned when identification finds no language.
        if (language == "und"){
            //If UND can't determine the language
            return true
        }
        // This compares the device country code, not its language, with the detected language
        // code. When they match, no locale is set and the engine keeps its current language. Only
        // "fr", "de", "it", "en" and "ja" map to a locale; any other code also leaves the language
        // unchanged and returns true.
        var locale:Locale? = if (Locale.getDefault().country.lowercase(Locale.getDefault()) != language){
             when (language) {
                "fr" -> {
                    Locale.FRENCH
                }
                "de" -> {
                    Locale.GERMAN
                }
                "it" -> {
                    Locale.ITALIAN
                }
                "en" -> {
                    Locale.UK
                }
                "ja" -> {
                    Locale.JAPANESE
                }
                else -> {
                    null
                }
            }
        }else{
            null
        }
        // Example: detected "de" with device country "ch" gives GERMAN. If the engine reports it
        // unsupported, a toast shows "DE" and false makes the caller pause; otherwise the engine
        // switches to German.
        if (locale != null) {
            val result = textToSpeechEngine.isLanguageAvailable(locale)
            if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(context,
                    getString(R.string.language_speech_not_suported, language.uppercase(Locale.getDefault())),
                    Toast.LENGTH_LONG)
                    .show()
                return false
            } else {
                textToSpeechEngine.language = locale
            }
        }
        return true
    }

    /**
     * Built on first access. The progress listener is registered only when the engine reports
     * SUCCESS, and construction errors are rethrown as IllegalStateException carrying only the
     * message.
     */
    private val textToSpeechEngine: TextToSpeech by lazy {
        try {
            TextToSpeech(requireContext()) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeechEngine.setOnUtteranceProgressListener(object :
                        UtteranceProgressListener() {
                        override fun onStart(utteranceId: String) {}
                        override fun onError(utteranceId: String) {
                            Log.i("TextToSpeech", "On Error")
                        }

                        // Reading runs on a page at a time: when a page finishes, the viewer moves
                        // to pageNumber + 1 and reading starts again there. Example: with 10 pages
                        // and pageNumber 8, page index 9 is read next. At pageNumber 9, p equals
                        // pageCount, so speech stops and the activity is told to pause. The engine
                        // calls this on its own thread, so the viewer is driven on the UI thread.
                        override fun onDone(utteranceId: String) {
                            activity?.runOnUiThread {
                                val p = pageNumber + 1
                                if (p < prB!!.pdfviewer.pageCount) {
                                    prB!!.pdfviewer.gotoPage(pageNumber + 1)
                                    onPageChanged(pdfDocument, pageNumber + 1)
                                    playPdfTextToSpeech(null)
                                } else {
                                    textToSpeechEngine.stop()
                                    val context = parentContext as? TWXPdfViewActivity
                                    context?.pauseSpeechConfig()
                                }
                            }
                        }
                    })
                }
            }
        } catch (e: Exception) {
            throw IllegalStateException(e.toString())
        }
    }

    private fun speakTextToSpeech(text: String) {
        // QUEUE_FLUSH drops anything still queued, so each page replaces the previous one. Every
        // utterance uses the same id.
        textToSpeechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts1")
    }

    fun stopTextPageToSpeech() {
        textToSpeechEngine.stop()
        // Clearing the flag stops visible-page events from restarting speech.
        isSpeechToTextEnabled = false
    }

    /**
     * The listener gets curPageIndex, but the label is built from the viewer's current page and
     * the given document's page count.
     */
    private fun onPageChanged(pdfDocument: PDFDoc?, curPageIndex: Int) {
        if (mListener != null) {
            mListener!!.onPageChanged(curPageIndex)
        }
        // Runs on the UI thread because the engine's onDone callback also calls this method.
        activity?.runOnUiThread {
            try {
                prB?.pageNumbering?.text =
                    (prB!!.pdfviewer.currentPage + 1).toString() + " of " + pdfDocument?.pageCount
            } catch (e: PDFException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Host contract: it adds panel, click and page callbacks to the TOC and search item callbacks
     * that the adapters use.
     */
    interface ViewFragmentListener :
        TWXTocRecyclerViewAdapter.TocItemListener,
        TWXPdfSearchItemRecyclerViewAdapter.OnSearchItemListener {
        fun onDocumentClicked()
        fun onOpenTocView()
        fun onCloseTocView()
        fun onPageChanged(pageNumber: Int)
        fun onOpenSearchView()
        fun onCloseSearchView()
    }

    companion object {
        private const val ARG_TWX_OPTIONS = "com.allalin.ARG_OPTIONS";
        private const val ARG_TWX_SECURE_WHEN_BACKGROUND = "com.allalin.ARG_TWX_SECURE_WHEN_BACKGROUND"

        /**
         * Any exception while filling the bundle is ignored, and the fragment is still returned
         * with whatever arguments were stored.
         */
        fun newInstance(
            options: TWXPdfReaderOptions, isSecureWhenBackground: Boolean
        ): TWXViewFragment {
            val args = Bundle()
            try {
                args.putParcelable(
                    ARG_TWX_OPTIONS, options
                )
                args.putBoolean(
                    ARG_TWX_SECURE_WHEN_BACKGROUND, isSecureWhenBackground
                )
            } catch (se: java.lang.Exception) {
                //Do nothing
            }
            val fragment = TWXViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
