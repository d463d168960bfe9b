/*
 * Shows a loading screen for one article's PDF: it downloads the PDF if needed and then opens the
 * PDF controller. onCreate subscribes to download updates and reads the project, collection and
 * item from the extras. It then colours the layout from the collection style and hands off to
 * reloadData. reloadData checks purchase state, then either starts a download or navigates at
 * once. Download updates drive the progress bar, and a completed update navigates; isStarted
 * ensures navigation and finish happen at most once across both paths. onActivityResult refreshes
 * the three entities from the database and then reloads, finishes or re-runs reloadData.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.articlelibrary.util.categories.TWXString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TWXPDFDownloadProgressActivity : TWXBaseActivity(), TWXMenuItemsClickListener,
    TWXDownloadSubscribe.TWXDownloaderSubscriber {
    /**
     * Inflated in onCreate after the extras are read and before either database task is queued, so
     * the style callback finds it set.
     */
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding

    /**
     * Filled by getTitleText's database result; stays null when there is no content item or no
     * matching style row.
     */
    private var itemStyle:TWXItemStyle? = null
    /**
     * Cover image URL from the "cover.thumbnail" extra; when null, no image is requested.
     */
    private var coverThumbnail:String? = null
    /**
     * True from onCreate until a completed, error or canceled update arrives;
     * onDownloadArticleUpdate ignores everything while it is false.
     */
    private var isSubscribed = false
    /**
     * Set by the cancel button so that download updates arriving after leaving the screen no
     * longer act.
     */
    private var isCanceled = false

    /**
     * Written on the IO thread in reloadData and read there on the main thread to choose between
     * downloading and navigating.
     */
    var isDownloaded = false
    /**
     * Guards navigation to the PDF controller, which both reloadData and the completed-download
     * update can trigger, so it runs only once.
     */
    var isStarted = false
    /**
     * Page to open the PDF at, from the "page_number" extra, defaulting to 0.
     */
    var pageNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribing before reloadData can start a download means no update of that download is
        // missed.
        isSubscribed = true
        TWXDownloadSubscribe.subscribe(this)

        // Throws if the activity is started without extras; the fields read here are needed by
        // every later step.
        intent.extras!!.let { args ->
            contentItem = args.getParcelable("contentItem")
            project = args.getParcelable("project")
            collection = args.getParcelable("collection")
            pageNumber = intent.getIntExtra("page_number", 0)
            coverThumbnail = intent.getStringExtra("cover.thumbnail")

            // The title is resolved asynchronously from the item style, so configureWithProject
            // runs only after the database task returns.
            getTitleText(object:TWXCallbackWithResult<String?> {
                override fun callback(result: String?) {
                    configureWithProject(project,true,result)
                }
            })
        }

        layoutLoadingCollectionBinding= LayoutLoadingCollectionBinding.inflate(layoutInflater)
        setContentView(layoutLoadingCollectionBinding.getRoot())

        // The style is kept in a field of the callback object because executeQuery returns null,
        // and onResult reads the field rather than its argument.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            private var style: TWXCollectionStyle? = null
            override fun executeQuery(database: TWXDatabase) : Any? {
                if (project != null && collection != null) {
                    val collectionStyleDao = database.collectionStyleDao()!!
                    style = collectionStyleDao
                        .getFromCollectionStyleId(project?.getId(), collection?.collectionStyleId)
                }
                return null
            }

            override fun onResult(result: Any?) {
                // Fallback colours, used when project or collection is missing or no collection
                // style row matches.
                var backgroundColor = -0x1
                var foregroundColor = -0x777778
                if (style != null) {
                    backgroundColor = TWXColorKit.parseColor(style!!.backgroundColor)
                    foregroundColor = TWXColorKit.parseColor(style!!.textColor)
                }
                // Hands the chosen colours to the private overload, which styles the whole layout.
                onCreate(backgroundColor, foregroundColor)
            }
        })

        reloadData()
    }

    private fun onCreate(backgroundColor: Int, foregroundColor: Int) {

        // Posting waits for layout, so the image view's width and height are measured before the
        // thumbnail size is chosen.
        layoutLoadingCollectionBinding.imageView.post(Runnable {
            if (coverThumbnail != null) {

                // request the thumbnail at the larger side of the image view
                var size = layoutLoadingCollectionBinding.imageView.getWidth()
                // For example, a width of 300 and a height of 500 gives size 500, appended as
                // "size=500" to the thumbnail URL.
                if (size > layoutLoadingCollectionBinding.imageView.getHeight()) {
                    size = layoutLoadingCollectionBinding.imageView.getWidth()
                } else {
                    size = layoutLoadingCollectionBinding.imageView.getHeight()
                }
                // An IllegalArgumentException while building the request is logged, and the image
                // view stays empty.
                try {
                    val imageUrl = Uri.parse(coverThumbnail)
                    val imageUrlBuilder = imageUrl.buildUpon()
                    imageUrlBuilder.appendQueryParameter("size", size.toString())
                    // With both sides known, the image is resized to exactly the view's size and
                    // cropped from the top; otherwise the request is made without a resize.
                    if (layoutLoadingCollectionBinding.imageView.getWidth() > 0 && layoutLoadingCollectionBinding.imageView.getHeight() > 0) {
                        layoutLoadingCollectionBinding.imageView.post (Runnable{

                            Picasso.get()
                                .load(imageUrlBuilder.build().toString())
                                .resize(layoutLoadingCollectionBinding.imageView.getWidth(),
                                    layoutLoadingCollectionBinding.imageView.getHeight()
                                )
                                .centerCrop(Gravity.TOP)
                                .into(
                                    layoutLoadingCollectionBinding.imageView
                                )

                        }
                        )
                    } else {
                        layoutLoadingCollectionBinding.imageView.post (Runnable{

                            Picasso.get()
                                .load(imageUrlBuilder.build().toString())
                                .centerCrop(Gravity.TOP)
                                .into(
                                    layoutLoadingCollectionBinding.imageView
                                )

                        }
                        )
                    }
                } catch (argumentException: IllegalArgumentException) {
                    TWXLogger.error(argumentException)
                }
            }
        })

        layoutLoadingCollectionBinding.container.setBackgroundColor(backgroundColor)
        layoutLoadingCollectionBinding.imageView
            .setBackgroundColor(TWXColorKit.parseColor(R.color.dark_grey, 0.05))

        layoutLoadingCollectionBinding.txtTitle.setTextColor(foregroundColor)
        layoutLoadingCollectionBinding.txtTitle.setText(contentItem?.title)

        layoutLoadingCollectionBinding.progressBar.setBarTintColor(foregroundColor)
        // Stays indeterminate until the first progress update switches it to a measured bar.
        layoutLoadingCollectionBinding.progressBar.setIndeterminate(true)

        layoutLoadingCollectionBinding.cancelButton.setText(resources.getString(R.string.cancel))
        layoutLoadingCollectionBinding.cancelButton.setTextColor(foregroundColor)
        layoutLoadingCollectionBinding.cancelButton.setStrokeColor(
            ColorStateList.valueOf(foregroundColor)
        )
        layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(backgroundColor)

        // Leaving the screen does not stop the download; isCanceled only makes this screen ignore
        // its later updates.
        layoutLoadingCollectionBinding.cancelButton
            .setOnClickListener( View.OnClickListener {

                onBackPressed()
                isCanceled = true
            })
    }

    /**
     * Passes the callback the item style's TOC title text, remapped through the item's text
     * library and transformed, when a style with a TOC style exists. Otherwise it passes the item
     * title, or an empty string when there is no content item.
     */
    private fun getTitleText(callback:TWXCallbackWithResult<String?>) {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXItemStyle?> {
            override fun executeQuery(database: TWXDatabase) :TWXItemStyle? {
                if (contentItem!= null) {
                    val itemStyleDao = database.itemStyleDao()!!

                    return itemStyleDao.getById(project?.id, contentItem!!.id)
                }
                return null
            }

            override fun onResult(result: Any?) {
                // The untyped result is cast back and also kept in itemStyle for later use.
                itemStyle = result as TWXItemStyle?
                if (itemStyle != null && itemStyle!!.tocStyle != null && contentItem != null) {
                    val item: TWXContentItem = contentItem!!
                    val tocStyle: TWXTocStyle = itemStyle!!.tocStyle!!

                    val text: String = TWXString.remapString(
                        tocStyle.tocTitleText, item.textLibrary
                    )
                    // Without a tocTitleTextTransform the text is used as it is.
                    callback.callback(itemStyle!!.transformString(text, tocStyle.tocTitleTextTransform))
                    return
                }

                if (contentItem != null) {
                    callback.callback(contentItem!!.title)
                } else {
                    callback.callback("")
                }
            }
        })
    }

    /**
     * Four checks run in order: item purchased, item free, collection purchased, collection free.
     * The first that fails opens the paywall and stops here; only when all pass does it look at
     * download state.
     */
    private fun reloadData() {
        if (contentItem != null && !contentItem!!.isPurchased(this)) {
            //needs to buy
            TWXNavigator.navigateToPayWall(1, project, collection, contentItem, false, this)
            return
        }
        if (contentItem != null && !contentItem!!.isFree) {
            //needs to buy
            TWXNavigator.navigateToPayWall(1, project, collection, contentItem, false, this)
            return
        }

        if (collection != null && !collection!!.isPurchased(this)) {
            //needs to buy
            TWXNavigator.navigateToPayWall(1, project, collection, contentItem, false, this)
            return
        }
        // The double bang throws if the collection's free flag is null.
        if (collection != null && !collection!!.isFree!!) {
            //needs to buy
            TWXNavigator.navigateToPayWall(1, project, collection, contentItem, false, this)
            return
        }


        // Without a content item there is nothing to download, so the screen stays on the loader.
        if (contentItem == null) {
            return
        }

        // Download state is read on the IO dispatcher, while starting the download and navigating
        // switch back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                isDownloaded =  contentItem!!.isDownloaded(this@TWXPDFDownloadProgressActivity)
                val downloading =
                    TWXDownloadManager.getJobManager(this@TWXPDFDownloadProgressActivity)!!
                        .isDownloadingArticle(contentItem!!.id)

                withContext(Dispatchers.Main) {


                    // Only when the article is neither on disk nor already downloading is a
                    // download started; progress then arrives through onDownloadArticleUpdate. In
                    // every other case the PDF controller is opened at once.
                    if (!isDownloaded && !downloading) {
                        TWXDownloadManager.getJobManager(this@TWXPDFDownloadProgressActivity)!!
                            .downloadArticle(
                                project!!.getId(),
                                project!!,
                                collection!!,
                                contentItem!!,
                                false
                            )
                    } else if (!isStarted) {
                        isStarted = true

                        TWXNavigator.navigateToPDFControllerForContentItem(

                            project!!,
                            collection,
                            contentItem,
                            pageNumber,
                            this@TWXPDFDownloadProgressActivity
                        )
                        // Finishing removes the loader from the back stack, so going back from the
                        // PDF skips it.
                        finish()
                    }

                }
            }
            catch(e:Exception) {
               e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // Removing is done even if a completed or failed update already removed this subscriber.
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }

    override fun forceFullReloadWithHUD() {
        // Reloads the project and sets the inherited isReloadData flag so the base activity knows
        // a reload is underway.
        TWXNavigator.reloadProject(project, false, true, this)
        isReloadData = true
    }

    /**
     * This screen has no TOC, so both TOC hooks do nothing.
     */
    override fun onDetailPageToggleTOC() {

    }

    override fun onDetailPageHideTOC() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // An OK result with request code 7 carries a message code, defaulting to 2 when absent.
        // Code 1 refreshes the entities and reloads the project; any other code leaves and
        // finishes with that code.
        if (resultCode == RESULT_OK && requestCode == 7) {
            val messageCode =
                data!!.getIntExtra("com.allalin.twixlreader.MESSAGE", 2)

            if (messageCode == 1) {
                // The entities are re-read on the database task and stored before onResult runs,
                // so the project reload uses current data.
                TWXDatabaseHelper.executeTask(
                    this@TWXPDFDownloadProgressActivity,
                    object : RoomCallback<Void?> {
                        public override fun executeQuery(db: TWXDatabase): Void? {
                            project = db.projectsDao()!!.getProjectById(project?.getId())
                            collection = db.collectionsDao()!!.getById(collection?.id)
                            contentItem = db.itemDao()!!.getById(
                                contentItem!!.id
                            )
                            return null
                        }

                        public override fun onResult(result: Any?) {
                            TWXNavigator.reloadProject(
                                project,
                                false,
                                true,
                                this@TWXPDFDownloadProgressActivity
                            )
                            isReloadData = true
                        }
                    })
            } else {
                // The screen is left first, then finishWithMessage passes the code on with the
                // collection and item.
                onBackPressed()
                TWXActivityKit.finishWithMessage(
                    messageCode,
                    this@TWXPDFDownloadProgressActivity,
                    collection,
                    contentItem
                )
            }
        } else if (data != null) {
            // Any other result that carries data refreshes the entities, then finishes with the
            // "error" extra if present or re-runs reloadData. That re-checks purchase state, for
            // example after a purchase.
            TWXDatabaseHelper.executeTask(
                this@TWXPDFDownloadProgressActivity,
                object : RoomCallback<Void?> {
                    public override fun executeQuery(db: TWXDatabase): Void? {
                        project = db.projectsDao()!!.getProjectById(project?.getId())
                        collection = db.collectionsDao()!!.getById(collection?.id)

                        if (contentItem != null) {
                            contentItem = db.itemDao()!!.getById(
                                contentItem!!.id,
                            )
                        }
                        return null
                    }

                    public override fun onResult(result: Any?) {
                        val errorString = data.getStringExtra("error")
                        if (errorString != null) {
                            TWXActivityKit.finishWithError(
                                errorString,
                                this@TWXPDFDownloadProgressActivity
                            )
                            return
                        } else {
                            reloadData()
                        }
                    }
                })
        } else {
            // A result with no data finishes with message code 2.
            TWXActivityKit.finishWithMessage(2, this@TWXPDFDownloadProgressActivity)
        }
    }


    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu handling is delegated, with this activity acting as both the activity and the click
        // listener and no project passed.
        return TWXActivityKit.onOptionsItemSelected(
            this,
            this,
            item,
            null,
            collection,
            contentItem
        )
    }


    public override fun onDatabaseError(e: Exception?) {
        // Database failures are shown to the user as an error alert.
        TWXAlerter.showError(e!!.message, this)
    }



    public override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {

        // Updates act only while subscribed and not canceled, and only for the item shown here.
        if (isSubscribed && !isCanceled) {
            if (update.item.id == contentItem!!.id) {
                if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS) {
                    // The first progress update turns the bar from indeterminate into a measured
                    // bar showing the reported progress.
                    layoutLoadingCollectionBinding.progressBar.setIndeterminate(false)

                    layoutLoadingCollectionBinding.progressBar.setVisibility(View.VISIBLE)
                    layoutLoadingCollectionBinding.progressBar.setProgress(update.progress)
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED) {
                    // Unsubscribing first means no further update for this item reaches the screen
                    // while it navigates.
                    isSubscribed = false
                    TWXDownloadSubscribe.remove(this)

                    if (!isStarted) {
                        isStarted = true
                        TWXNavigator.navigateToPDFControllerForContentItem(

                            project!!,
                            collection,
                            contentItem,
                            pageNumber,
                            this@TWXPDFDownloadProgressActivity
                        )
                        finish()
                    }
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR || update.stage == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) {
                    isSubscribed = false
                    TWXDownloadSubscribe.remove(this)

                    try {
                        if (update.throwable != null && update.throwable!!.message != null) {
                            TWXLogger.error(
                                update.item
                                    .id + "ERROR", update.throwable
                            )

                            finish()
                        }
                    } catch (ex: Exception) {
                        TWXLogger.error(ex)
                    }
                }
            }
        }
    }

    /**
     * Failures arrive through the error stage of onDownloadArticleUpdate, so this hook and the
     * offline one do nothing here.
     */
    public override fun onDownloadFailed(update: TWXArticleUpdate) {

    }

    public override fun onDownloadOfflineComplete(downloadId: String) {

    }


}
