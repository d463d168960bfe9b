/*
 * Displays a full-screen progress view for an offline collection download, turning per-file
 * callbacks from the hosting activity into a byte-based percentage and a title message. The host
 * seeds state through the fragment arguments or setData, setTotalToDownload and
 * setDefaultOfflineFileSizeProgress, then streams onArticleDownloadedUpdateProgress calls that
 * adjust a running sizeDownloaded before the percentage is recomputed. The cancel button's label
 * doubles as the screen's mode: while it reads the stop string, updates are applied and tapping it
 * leaves; while it reads the retry string, updates are ignored and tapping it restarts the
 * download. A ten-second Timer compares the percentage between ticks and, when it stalls, either
 * asks the activity to retry or switches to the retry mode.
 */
package com.allalin.articlelibrary.ui.activities.loading.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import java.util.Timer
import java.util.TimerTask
import com.allalin.articlelibrary.kits.lifecycleActivity

class TWXDownloadProgressFragment : Fragment() {

    /**
     * Image tag to the stage value received on completion; only its size matters, compared with
     * the image size map to detect that every image arrived.
     */
    private var offlineProgressImages: MutableMap<String, String>? = HashMap()
    /**
     * Zip item id to last reported percent (0..100). Entries must exist before progress counts,
     * since progress updates skip unknown ids and Map.replace never adds a key;
     * setDefaultOfflineFileSizeProgress seeds them with 0.
     */
    var offlineProgressZipFiles: MutableMap<String, Int>? = HashMap()
        private set
    /**
     * Article tag to completion stage; when its size reaches the number of zip size entries, all
     * zips are considered done.
     */
    private var offlineProgressArticles: MutableMap<String, String>? = HashMap()
    /**
     * Percentage seen at the previous timer tick; an equal value at the next tick means the
     * download stalled.
     */
    private var retryProgressValue: Int = 0
    private var valueProgressBarInRetry: Long = 0
    private var textMessageInRetry: String? = null
    /**
     * Current percentage shown in the bar, 0..100, readable by the host.
     */
    var valueProgressBar: Int = 0
        private set
        get() = field
    private var style: TWXCollectionStyle? = null
    private var fragmentView: View? = null
    private var timer: Timer? = null
    /**
     * Main-thread handler so timer callbacks, which run on the Timer's own thread, touch views on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var timerTask: TimerTask? = null
    /**
     * Automatic retries made while progress stalls; reset when the user taps retry.
     */
    private var retryCount: Int = 0
    /**
     * With the <= check, up to 61 automatic retries (counts 0 through 60) happen before the retry
     * button is shown, about ten minutes of stalled ticks at one tick every ten seconds.
     */
    private val maxRetryCount = 60
    /**
     * Raised by increseDownloadError; any nonzero value makes the next stalled tick show the retry
     * button instead of retrying silently.
     */
    private var downloadErrorCount: Int = 0
    /**
     * Title from the bundle; reused as the first line of each progress and error message.
     */
    private var titleText: String? = ""
    private var progressSizeFiles: Long = 0
    lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    /**
     * Total bytes to download; while zero, calculateOfflineProgress does nothing and
     * setCompleteProgressBar shows no size.
     */
    private var sizeToDownloadTotal: Long = 0
    /**
     * Running estimate of bytes received, built from each zip's size times its percent; see
     * calculateSizeDownloaded.
     */
    private var sizeDownloaded: Long = 0
    /**
     * Both flags only ever switch from false to true; they drive the counter display in
     * calculateOfflineProgress.
     */
    private var areAllZipsDownloaded = false
    private var areAllImagesDownloaded = false

    /**
     * Builds the view, applies bundle data or an indeterminate bar, wires the cancel/retry button
     * and starts the stall timer. It must run before any public update method, since those use the
     * binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, container, false)
        fragmentView = layoutLoadingCollectionBinding.root

        // Without arguments the bar stays indeterminate until setDefaultOfflineFileSizeProgress or
        // setData makes it determinate.
        if (arguments != null) {
            getBundleData(arguments!!)
        } else {
            layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
        }
        setColors()
        layoutLoadingCollectionBinding.progressBar.max = 100
        // Consuming every touch keeps taps from reaching the views beneath this full-screen
        // fragment.
        fragmentView!!.setOnTouchListener { _, _ -> true }
        layoutLoadingCollectionBinding.cancelButton.setOnClickListener {
            // The button's current label decides the action: the stop label leaves the screen, any
            // other label (the retry label) restarts the download.
            if (layoutLoadingCollectionBinding.cancelButton.text.toString().equals(resources.getString(R.string.offline_button_stop), ignoreCase = true)) {
                requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                autoDestroyFragment()
                requireActivity().onBackPressed()
            } else {
                // Hides the button, title and bar briefly as feedback; the bar is made visible
                // again a few lines below, so only the button and title stay hidden for the
                // half-second.
                makeMessageAndButtoDissapearAndReappear()
                // setRetryButton stopped the previous timer, so a new one is needed to watch the
                // retried download.
                startTimer()
                layoutLoadingCollectionBinding.txtTitle.text = titleText
                layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
                retryDownload()
                // Counters are cleared so the fresh attempt gets the full automatic retry budget
                // and a clean error count.
                retryCount = 0
                downloadErrorCount = 0
            }
        }
        startTimer()

        // Keeps the screen on during the download; cleared when the user stops or
        // setCompleteProgressBar runs.
        requireActivity().window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return fragmentView
    }

    /**
     * Stops the ten-second checks so no new stall check is scheduled after the view is gone.
     */
    override fun onDestroyView() {
        stopTimer()
        super.onDestroyView()
    }





    /**
     * Applies one download callback. Free space is checked first: a positive value smaller than
     * the total switches to the no-space retry state. Otherwise, while the button reads retry, the
     * callback is ignored; progress and completion move sizeDownloaded and redraw, errors with no
     * free space show the no-space state, and image completion only counts images.
     */
    fun onArticleDownloadedUpdateProgress(stage: Int, itemId: String, itemTag: String, progressValue: Int,
                                          offlineFileSizes: Map<String, Long>, offlineImageSize: Map<String, Int>) {
        if(context!=null){
            //If no free space and is downloading stop to show progress bar and show message
            val maxFreeSpace = TWXReaderSettings.maxFreeSpace(requireContext())
            // With a total of 5000, free space 3000 falls in 1..4999 and triggers the message;
            // free space 0 or negative falls through and is handled only by the error stage.
            if (maxFreeSpace in 1..(sizeToDownloadTotal-1)) {
                setRetryButton(true)
            } else {
                //Update progress bar
                if (!layoutLoadingCollectionBinding.cancelButton.text.toString().equals(resources.getString(R.string.retry_button), ignoreCase = true)) {
                    when (stage) {
                        TWXArticleUpdate.STAGE_ARTICLE_PROGRESS -> {
                            //Add progress to file size
                            if (offlineProgressZipFiles != null && !offlineProgressZipFiles!!.isEmpty() && offlineProgressZipFiles!![itemId] != null) {
                                //Only change if progressValue is greater
                                val lastProgress = offlineProgressZipFiles!![itemId]!!
                                // Percentages only move forward; a repeated or lower value for the
                                // same item is dropped.
                                if (progressValue > lastProgress) {
                                    // Subtract-old, replace, add-new keeps sizeDownloaded
                                    // consistent: for a 1050-byte zip going 40 to 60, it removes
                                    // 10*40=400 and adds 10*60=600 (size/100 uses integer
                                    // division).
                                    calculateSizeDownloaded(offlineFileSizes,false,itemId)
                                    offlineProgressZipFiles!!.replace(itemId, progressValue) //Update with the proggres
                                    calculateSizeDownloaded(offlineFileSizes,true,itemId)
                                    calculateOfflineProgress(offlineFileSizes)
                                }
                            }
                        }

                        // Cancelled items count as finished, so they contribute their full size
                        // and can complete the zip set.
                        TWXArticleUpdate.STAGE_ARTICLE_COMPLETED, TWXArticleUpdate.STAGE_ARTICLE_CANCELED -> {
                            // Add 100% progress for the specific zip file
                            calculateSizeDownloaded(offlineFileSizes,false,itemId)
                            // After this, calculateSizeDownloaded adds the exact file size instead
                            // of the rounded estimate: a 1050-byte zip at 60 loses 600 and gains
                            // 1050.
                            offlineProgressZipFiles!!.replace(itemId,100)
                            // Mark as downloaded
                            offlineProgressArticles!![itemTag] = "$stage"
                            //Calculate the size downloaded
                            calculateSizeDownloaded(offlineFileSizes,true,itemId)
                            // The set is complete when one tag per zip size entry has arrived; a
                            // repeated tag overwrites and does not count twice.
                            if (offlineProgressArticles!!.size == offlineFileSizes.size) {
                                areAllZipsDownloaded = true
                            }
                            calculateOfflineProgress(offlineFileSizes)
                        }

                        TWXArticleUpdate.STAGE_ARTICLE_ERROR -> {
                            // Only a free space of zero or less turns an error into the no-space
                            // message; other errors are left to the stall timer and
                            // increseDownloadError.
                            if(maxFreeSpace<=0){
                                setRetryButton(true)
                            }
                        }

                        TWXArticleUpdate.STAGE_IMAGE_COMPLETED -> {
                            offlineProgressImages!![itemTag] = "$stage"
                            // All images are done once the distinct completed tags equal the
                            // entries in the image size map.
                            if (offlineProgressImages!!.size == offlineImageSize.size) {
                                areAllImagesDownloaded = true
                            }
                            // Images don't change sizeDownloaded; this redraws so the counter
                            // display can switch.
                            calculateOfflineProgress(offlineFileSizes)
                        }
                    }
                }
            }
        }
    }

    /**
     * Forces the bar to 100 and, when a total is known and the fragment is attached, shows the
     * total size as both the progress and total figures.
     */
    fun setCompleteProgressBar(){
        // requireActivity throws when the fragment is detached; the flag clear is then skipped and
        // the bar still completes.
        try{
            requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }catch (e:Exception){

        }
        valueProgressBar=100
        layoutLoadingCollectionBinding.progressBar.progress=valueProgressBar
        // With no known total, only the bar changes and the title keeps its last text.
        if(sizeToDownloadTotal!=0L){
            val sizeTotal = TWXDiskUsageKit.readableFileSize(sizeToDownloadTotal)

            if(context!=null){
                var message = ("""
                     $titleText
                     
                     
                     """.trimIndent())

                message += requireContext().resources.getString(R.string.download_progress_size).replace(
                                        "%%PROGRESS_SIZE%%",
                                        sizeTotal,false)
                                    .replace("%%SIZE_TOTAL%%", sizeTotal,false
                                    )

                layoutLoadingCollectionBinding.txtTitle.text = message
            }
        }
    }

    /**
     * Adds or removes one zip's contribution to sizeDownloaded, based on its stored percent.
     * Callers pass false before changing the percent and true after, so only the difference
     * remains. Nothing happens for a null id, an id missing from either map, or a negative running
     * total.
     */
    private fun calculateSizeDownloaded( offlineZipFilesSizes: Map<String, Long>?,isSum:Boolean,id: String?) {
        if (id != null && sizeDownloaded >=0 && offlineZipFilesSizes != null && offlineZipFilesSizes[id]!=null) {
            if (offlineProgressZipFiles!=null &&  offlineProgressZipFiles!![id]!=null) {
                if(!isSum){
                    // Removes the approximate share: size/100 times percent, e.g. a 2000-byte zip
                    // at 30 gives 20*30=600.
                    sizeDownloaded = sizeDownloaded-((offlineZipFilesSizes[id]!! / 100)*offlineProgressZipFiles!![id]!!)
                }else{
                    //If the download has finish sum the zipfilesize. If not sum the approximate progress
                    sizeDownloaded = sizeDownloaded + if(offlineProgressZipFiles!![id] == 100){
                        // A finished zip adds its exact size, so the rounding from integer
                        // division disappears once it completes.
                        offlineZipFilesSizes[id]!!
                    }else{
                        (offlineZipFilesSizes[id]!! / 100)*offlineProgressZipFiles!![id]!!
                    }
                }
            }

        }
    }

    /**
     * Recomputes the percentage and title from sizeDownloaded. It does nothing when the total is
     * unknown or when the estimate has reached or passed it; the full bar is drawn by
     * setCompleteProgressBar.
     */
    private fun calculateOfflineProgress(offlineZipFiles: Map<String, Long>) {

        var newprogress = sizeDownloaded
        var sizetotal = sizeToDownloadTotal

        if (sizetotal != 0L && newprogress < sizetotal) {
            // Integer math, e.g. 600 of 2000 bytes gives 600*100/2000=30.
            valueProgressBar = (newprogress * 100 / sizetotal).toInt()
            layoutLoadingCollectionBinding.progressBar.setProgress(valueProgressBar)

            // Special case: if all ZIPs are downloaded but images aren't complete,
            // show the number of zip files and images instead of the downloaded size
            if (areAllZipsDownloaded && !areAllImagesDownloaded && valueProgressBar!=100) {
                // After the last zip and before the last image, the shown progress figure becomes
                // the zip count plus completed images, e.g. 3 zips and 5 images give 8, still
                // passed through readableFileSize below.
                newprogress = offlineZipFiles.size+offlineProgressImages!!.size.toLong()
            }

            // Stored so the title shows either the byte estimate or the counter chosen above.
            progressSizeFiles = newprogress

            // Resources need an attached context, so the title is left unchanged while detached.
            if(context!=null){
                var message = """
                     $titleText
                     
                     """.trimIndent()

                message += requireContext().resources.getString(R.string.download_progress_size).replace(
                                                            "%%PROGRESS_SIZE%%",
                                                            TWXDiskUsageKit.readableFileSize(progressSizeFiles),false
                                                        ).replace("%%SIZE_TOTAL%%",
                                                            TWXDiskUsageKit.readableFileSize(sizeToDownloadTotal),false)

                layoutLoadingCollectionBinding.txtTitle.text = message
            }

            // While in the retry state, a changed message with a recorded nonzero retry percentage
            // moves the button back to stop.
            if (textMessageInRetry != null && layoutLoadingCollectionBinding.cancelButton.text.toString()
                    .equals(resources.getString(R.string.retry_button), ignoreCase = true)
            ) {
                if (!textMessageInRetry.equals(
                        layoutLoadingCollectionBinding.txtTitle.text.toString(),
                        ignoreCase = true
                    ) && valueProgressBarInRetry !=0L){
                    setCancelButton()
                }
            }

        }

    }


    /**
     * Cancels the running Timer and drops its queued tasks; the reference stays, and a later
     * startTimer replaces it.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }

    }

    private fun startTimer() {
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer thread, so the check is posted to the main thread
                // where views may be touched.
                handler.post { checkIfProgresHasChanged() }
            }
        }
        // First check ten seconds after the call, then every ten seconds.
        timer!!.schedule(timerTask, 10000, 10000)
    }

    /**
     * Runs on each tick. When the percentage equals the one seen at the previous tick, counted
     * errors lead straight to the retry state; otherwise it retries automatically until the budget
     * is used up, then shows the retry state. The baseline is updated on every tick, stalled or
     * not.
     */
    private fun checkIfProgresHasChanged() {

        // On the first tick after creation the baseline is 0, so a download still at 0% after ten
        // seconds already counts as stalled.
        if (retryProgressValue == valueProgressBar) {
            if (downloadErrorCount > 0) {
                // setRetryButton stops the timer, so no more ticks arrive until the user taps
                // retry.
                setRetryButton(false)
            } else {
                //Retry while there is no progress change until maxRetryCount is reached, then set the retry
                if (retryCount <= maxRetryCount) {
                    retryCount++

                    retryDownload()

                } else {
                    setRetryButton(false)
                }

            }
        }
        retryProgressValue = valueProgressBar
    }

    /**
     * Stops the timer first so no tick runs against a fragment being removed, then removes it.
     */
    private fun autoDestroyFragment() {
        stopTimer()
        try {
            // commit throws IllegalStateException after the activity saved its state; the removal
            // is then dropped silently.
            requireActivity().supportFragmentManager.beginTransaction().remove(this@TWXDownloadProgressFragment).commit()
        } catch (ignored: IllegalStateException) {
        }
    }



    /**
     * Seeds every zip id with 0% so later progress updates are accepted, and switches the bar to
     * determinate at 0. Existing entries for these ids are reset to 0.
     */
    fun setDefaultOfflineFileSizeProgress(offlineZipFiles: Map<String, Long>) {
        for ((key, _) in offlineZipFiles) {
            offlineProgressZipFiles!!.put(key, 0)
        }
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false
        layoutLoadingCollectionBinding.progressBar.progress = 0
    }

    /**
     * Applies the collection style: the text color for the bar, button text, stroke and title, the
     * background color for the button and root view; without a style it uses black on white.
     */
    private fun setColors() {
        if (style != null) {
            //Color
            layoutLoadingCollectionBinding.progressBar.indeterminateDrawable.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(
                    TWXColorKit.parseColor(style!!.textColor), BlendModeCompat.SRC_IN
                )

            layoutLoadingCollectionBinding.progressBar.progressTintList =
                ColorStateList.valueOf(TWXColorKit.parseColor(style!!.textColor))

            layoutLoadingCollectionBinding.cancelButton.setTextColor(TWXColorKit.parseColor(style!!.textColor))
            layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(
                TWXColorKit.parseColor(style!!.backgroundColor)
            )
            layoutLoadingCollectionBinding.cancelButton.setStrokeColor(ColorStateList.valueOf(TWXColorKit.parseColor(style!!.textColor)))
            layoutLoadingCollectionBinding.txtTitle.setTextColor(TWXColorKit.parseColor(style!!.textColor))
            fragmentView!!.setBackgroundColor(TWXColorKit.parseColor(style!!.backgroundColor))
        } else {
            //Default colors
            layoutLoadingCollectionBinding.progressBar.indeterminateDrawable.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(
                    Color.BLACK, BlendModeCompat.SRC_IN
                )

            layoutLoadingCollectionBinding.progressBar.progressTintList =
                TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)

            layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(Color.WHITE)
            layoutLoadingCollectionBinding.cancelButton.setStrokeColor(ColorStateList.valueOf(Color.BLACK))
            layoutLoadingCollectionBinding.cancelButton.setTextColor(Color.BLACK)
            layoutLoadingCollectionBinding.txtTitle.setTextColor(Color.BLACK)
            fragmentView!!.setBackgroundColor(Color.WHITE)
        }
    }

     /**
      * Lets the host pass bundle data after creation; a null bundle only makes the bar
      * indeterminate.
      */
     fun setData(bundle: Bundle?) {
        if (bundle != null) {
            getBundleData(bundle)
            setColors()
        } else {
            layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
        }
    }

    /**
     * Updates the total and the downloaded estimate; zero or missing values keep the current ones,
     * so neither can be reset to 0 here.
     */
    fun setTotalToDownload(bundle: Bundle?) {
        if (bundle != null) {
            if (bundle.getLong("totalSizeToDownload", 0) !=0L){
                sizeToDownloadTotal = bundle.getLong("totalSizeToDownload")
            }
            if (bundle.getLong("sizedownloaded", 0) !=0L){
                sizeDownloaded = (bundle.getLong("sizedownloaded"))
            }

        }
    }

    /**
     * Reads the bundle into the view and fields, restoring maps, button mode and sizes, then
     * redraws progress when both size maps are present. The bundle is cleared at the end, so each
     * bundle applies once.
     */
    private fun getBundleData(bundle: Bundle) {
        val contentItem = bundle.getParcelable<TWXContentItem>(FIRST_CONTENT_ITEM)
        var contentUrl: String? = null
        if (contentItem != null) {
            // The view may not be measured yet, so this call only decides whether a cover exists;
            // the image is loaded later with real dimensions.
            contentUrl = contentItem.getCoverImageUrl(
                false,
                layoutLoadingCollectionBinding.imageView.width,
                layoutLoadingCollectionBinding.imageView.height
            )
        }
        if (contentUrl != null) {
            layoutLoadingCollectionBinding.imageView.visibility = View.VISIBLE

            // post runs after layout, when width and height are known; a zero size skips loading.
            layoutLoadingCollectionBinding.imageView.post { // This code will execute once the layout measurement is complete
                if(layoutLoadingCollectionBinding.imageView.width>0){
                    if(layoutLoadingCollectionBinding.imageView.height>0){
                        Picasso.get().load(
                            contentItem!!.getCoverImageUrl(
                                false,
                                layoutLoadingCollectionBinding.imageView.width,
                                layoutLoadingCollectionBinding.imageView.height
                            )
                        ).into(layoutLoadingCollectionBinding.imageView)
                    }
                }

            }
        }
        // A missing title becomes "", so the title view is always replaced here.
        titleText = bundle.getString(TITLE, "")
        if (titleText != null) {
            layoutLoadingCollectionBinding.txtTitle.text = titleText
        }

        if (bundle.getLong("sizedownloaded", 0) !=0L){
            sizeDownloaded = (bundle.getLong("sizedownloaded"))
        }

        // Colors are applied as soon as a style is found; callers also call setColors afterwards.
        if (bundle.getParcelable<Parcelable?>(STYLE) != null) {
            style = bundle.getParcelable(STYLE)
            setColors()
        }

        // A stored value that isn't a map leaves the field null after the as? cast.
        if (bundle.getSerializable("offlineProgressImages") != null) {
            val serializable = bundle.getSerializable("offlineProgressImages")
            offlineProgressImages = serializable as? MutableMap<String, String>
        }
        if (bundle.getSerializable("offlineProgressZipFiles") != null) {
            val serializable = bundle.getSerializable("offlineProgressZipFiles")
            offlineProgressZipFiles = serializable as? MutableMap<String, Int>
        }
        if (bundle.getSerializable("offlineProgressArticles") != null) {
            val serializable = bundle.getSerializable("offlineProgressArticles")
            offlineProgressArticles = serializable as? MutableMap<String, String>
        }
        // Restores the button mode; the retry label also shows the error message and stops the
        // timer started in onCreateView.
        if (bundle.getString(BUTTON_TEXT) != null) {
            if (bundle.getString(BUTTON_TEXT).equals(resources.getString(R.string.retry_button), ignoreCase = true)
            ) {
                setRetryButton(false)
            } else {
                setCancelButton()
            }
        }
        if (bundle.getLong("totalSizeToDownload", 0) !=0L){
            sizeToDownloadTotal = (bundle.getLong("totalSizeToDownload"))
        }
        // Both maps must be present, but only the zip sizes are used for the redraw.
        if (bundle.getSerializable("offlineZipFilesSize") != null && bundle.getSerializable("offlineImagesSize") != null) {
            val sizeArticlesMap = bundle.getSerializable("offlineZipFilesSize") as? Map<String, Long>
            val sizeImagesMap = bundle.getSerializable("offlineImagesSize") as? Map<*, *>
            if (sizeArticlesMap != null && sizeImagesMap != null) {
                calculateOfflineProgress(sizeArticlesMap)
            }
        }
        // Whatever state was restored, the bar ends visible and determinate.
        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false
        // Clearing empties the caller's bundle, including the fragment arguments when called from
        // onCreateView, so reading it again yields defaults.
        bundle.clear()
    }


    /**
     * Hides the button, title and bar, then re-shows the button and title after half a second on
     * the main thread; the bar is not re-shown here.
     */
    private fun makeMessageAndButtoDissapearAndReappear() {
        val handler = Handler(Looper.getMainLooper())

        layoutLoadingCollectionBinding.cancelButton.visibility = View.GONE
        layoutLoadingCollectionBinding.txtTitle.visibility = View.GONE
        layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
        // A separate Timer; it cancels itself on its first run, so the re-show happens once.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                //Make always show the cancel button
                handler.post {
                    layoutLoadingCollectionBinding.cancelButton.visibility = View.VISIBLE
                    layoutLoadingCollectionBinding.txtTitle.visibility = View.VISIBLE
                    timer.cancel()
                    timer.purge()
                }
            }
        }, 500, 500)
    }

    /**
     * Stores the total for the message and shows the no-space retry state.
     */
    fun setNoSpaceLeftError(sizeToDownloadTotal: Long) {
        this.sizeToDownloadTotal = sizeToDownloadTotal
        setRetryButton(true)
    }
    /**
     * Switches the button to the stop label and tells the activity, only when attached and not
     * already showing it.
     */
    private fun setCancelButton() {
        if(context!=null){
            if (!layoutLoadingCollectionBinding.cancelButton.text.toString()
                    .equals(requireContext().resources.getString(R.string.offline_button_stop),  true)
            ) {
                layoutLoadingCollectionBinding.cancelButton.setText(R.string.offline_button_stop)
                (lifecycleActivity as TWXBaseCollectionActivity?)!!.setButtonText(resources.getString(R.string.offline_button_stop))
            }
        }

    }

    /**
     * Switches to the retry mode with either the no-space text (total size in it, bar hidden) or
     * the title plus the error text. The timer is stopped in every case, attached or not.
     */
    private fun setRetryButton(isNoSpaceMessage: Boolean) {
        if(context!=null){
            if (!layoutLoadingCollectionBinding.cancelButton.text.toString()
                    .equals(requireContext().resources.getString(R.string.retry_button), ignoreCase = true)) {
                layoutLoadingCollectionBinding.cancelButton.setText(R.string.retry_button)
                (lifecycleActivity as TWXBaseCollectionActivity?)!!.setButtonText(requireContext()
                    .resources.getString(R.string.retry_button))
            }
        }

        if(context!=null){
            var finalMessage = ""
            if(isNoSpaceMessage){
                finalMessage = requireContext().resources.getString(R.string.offline_monolithic_no_space, TWXDiskUsageKit.readableFileSize(sizeToDownloadTotal) )
                layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
                layoutLoadingCollectionBinding.cancelButton.setText(R.string.retry_button)
            }else{
                // Title, a blank line, then the error text.
                finalMessage = """
                    $titleText
                    
                    ${requireContext().resources.getString(R.string.error_download)}
                    """.trimIndent()
            }
            layoutLoadingCollectionBinding.txtTitle.text = finalMessage
        }
        // Stall checks end here until a retry tap starts a new timer.
        stopTimer()
    }

    /**
     * Returns the button to stop, then asks the host collection activity to restart the offline
     * download; the activity call is skipped when none is found.
     */
    private fun retryDownload() {
        setCancelButton()
        if ((lifecycleActivity as TWXBaseCollectionActivity?) != null) {
            (lifecycleActivity as TWXBaseCollectionActivity?)!!.retryToggleOfflineOptionCollectionOnline()
        }
    }

    /**
     * Counts a failed download reported by the host; see downloadErrorCount.
     */
    fun increseDownloadError() {
        downloadErrorCount++
    }

    /**
     * Bundle keys read by getBundleData; other keys are written as literals there and in
     * setTotalToDownload.
     */
    companion object {
        const val FIRST_CONTENT_ITEM = "fisrtContentItem"
        const val TITLE = "title"
        const val STYLE = "style"

        const val BUTTON_TEXT = "buttonText"
    }

}
