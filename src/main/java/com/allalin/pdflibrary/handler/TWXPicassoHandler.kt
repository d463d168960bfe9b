/*
 * Picasso request handler that turns PDF pages, and tiles of JPG or PNG files, into bitmaps. Each
 * request URI is parsed into a path and query parameters, and load sends it to the PDF path or the
 * image path by file extension. PDF bytes come from app assets, a local file or an OkHttp
 * downloader, and are kept per calling thread so that repeated tiles of one file skip the reload.
 * A page is parsed, then rendered through a display matrix whose offsets select one tile of a
 * split page. The instance is a lazy singleton, and the native library and SDK licence are set up
 * before it is first used.
 */
package com.allalin.pdflibrary.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.ArrayMap
import android.util.Log
import android.util.LongSparseArray
import com.foxit.sdk.common.Library
import com.foxit.sdk.common.Renderer
import com.foxit.sdk.common.fxcrt.Matrix2D
import com.foxit.sdk.pdf.PDFDoc
import com.squareup.picasso.Downloader
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso.LoadedFrom
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.roundToLong
import okhttp3.CacheControl

/**
 * The constructor is private, so instances come only from getInstance, which keeps the first
 * context it is given.
 */
class TWXPicassoHandler private constructor(context: Context) : RequestHandler() {
    /**
     * Holds a whole PDF file in memory together with the path it was read from, so a later request
     * can tell whether it asks for the same file.
     */
    private class TWXPDFInfo(val bytes: ByteArray, val path: String?)

    /**
     * Splits a request URI into the part before the first '?' and a map of name=value pairs. For
     * "doc.pdf?page=2&x=1", path is "doc.pdf" and parameters hold page=2 and x=1.
     */
    private class Path(uri: String) {
        var path: String
        var parameters: MutableMap<String, String> = HashMap()

        fun getParam(param: String): String? {
            return parameters[param]
        }

        init {
            // "%20" is replaced with a space; any other "%2x" escape is replaced with the
            // character it stands for.
            val s = Regex("%2([0-9A-Fa-f])").replace(uri.replace("%20", " ")) {
                (0x20 + it.groupValues[1].toInt(16)).toChar().toString()
            }
            // Without a '?', the whole decoded string is the path and the parameter map stays
            // empty.
            if (s.indexOf('?') != -1) {
                path = s.substring(0, s.indexOf('?'))
                var idx = s.indexOf('?') + 1
                parameters = ArrayMap()
                // When no '&' follows, indexOf returns -1, so idx becomes 0 and the loop ends
                // after the last pair.
                while (idx > 0) {
                    var tempParameter: String
                    try {
                        // A pair without '=' makes indexOf return -1, substring then throws, and
                        // the catch stops parsing while keeping the pairs read so far.
                        tempParameter = s.substring(idx, s.indexOf("=", idx))
                        val value: String
                        value = if (s.indexOf('&', idx) != -1) {
                            s.substring(s.indexOf("=", idx) + 1, s.indexOf('&', idx))
                        } else {
                            s.substring(s.indexOf("=", idx) + 1)
                        }
                        idx = s.indexOf('&', idx) + 1
                        parameters[tempParameter] = value
                    } catch (e: Exception) {
                        break
                    }
                }
            } else path = s
        }
    }

    private val bitmapOptions = BitmapFactory.Options()
    private val pdfDocs = LongSparseArray<TWXPDFInfo>()

    /**
     * Claims any path containing ".pdf", or any request with handle_by_twixl=true. Claimed
     * requests that load cannot match by extension still get a null result. A URI that fails to
     * parse is logged and not claimed.
     */
    override fun canHandleRequest(data: Request): Boolean {
        try {
            if (data.uri != null) {
                val path = Path(data.uri.toString())
                return path.path.contains(".pdf") || "true" == path.getParam("handle_by_twixl")
            }
        } catch (e: Exception) {
            Log.e(this.javaClass.simpleName, "PICASSO CRASH:" + data.uri + " CRASHED", e)
        }
        return false
    }

    /**
     * Every numeric query parameter falls back to a default when absent: page 0, scale 1.0 and 0
     * for the split sizes, tile indices and tile counts. A value that is present but not a number
     * throws and ends in the outer catch.
     */
    private fun loadPdf(path: Path, request: Request, networkPolicy: Int): Result? {
        try {
            var loadedFrom = LoadedFrom.DISK

            val trueResult: Bitmap

            val threadId = Thread.currentThread().id
            val page = if (path.getParam("page") != null) path.getParam("page")!!.toInt() else 0
            val password = if (path.getParam("password") != null) path.getParam("password") else ""
            val swidth =
                if (path.getParam("splitwidth") != null) path.getParam("splitwidth")!!.toInt() else 0
            val sheight =
                if (path.getParam("splitheight") != null) path.getParam("splitheight")!!.toInt() else 0
            val sscale = if (path.getParam("scale") != null) path.getParam("scale")!!
                .toDouble() else 1.0
            val scaleX = if (path.getParam("x") != null) path.getParam("x")!!.toInt() else 0
            val scaleY = if (path.getParam("y") != null) path.getParam("y")!!.toInt() else 0
            val horizontalTimes =
                if (path.getParam("horizontalTimes") != null) path.getParam("horizontalTimes")!!
                    .toInt() else 0
            val verticalTimes =
                if (path.getParam("verticalTimes") != null) path.getParam("verticalTimes")!!
                    .toInt() else 0
            // Only the literal "true" reads the file from the app's assets; any other value, or
            // none, uses the file system or the network.
            val assets = if (path.getParam("assets") != null) path.getParam("assets") == "true" else false


            // One cached document per thread; dropped when another file is requested
            var info = synchronized(pdfDocs) { pdfDocs[threadId] }
            // The cached entry is reused only if it was read from the same path as this request.
            if (info == null || info.path != null && info.path != path.path) {
                synchronized(pdfDocs) { pdfDocs.remove(threadId) }
                info = null
            }

            if (info == null) {
                if (assets) {
                    var inputStream: InputStream? = null
                    try {
                        inputStream = appContext.resources.assets.open(path.path)
                    } catch (e: Exception) {
                    }
                    // The asset size comes from available(), and the whole asset is read into one
                    // buffer of that size.
                    val size = inputStream!!.available()
                    val buffer = ByteArray(size)
                    val bufferedInputStream = BufferedInputStream(inputStream)
                    bufferedInputStream.read(buffer, 0, buffer.size)
                    bufferedInputStream.close()
                    inputStream.close()
                    info = TWXPDFInfo(buffer, path.path)
                } else if (!path.path.startsWith("www.") && !path.path.startsWith("http") && !(path.path.startsWith(
                        "https"
                    ) && downloader != null)
                ) {
                    val file = File(path.path)
                    val buffer = ByteArray(file.length().toInt())
                    try {
                        val fileInputStream = FileInputStream(file)
                        val bufferedInputStream = BufferedInputStream(fileInputStream)
                        bufferedInputStream.read(buffer, 0, buffer.size)
                        bufferedInputStream.close()
                    } catch (e: FileNotFoundException) {
                        Log.e("\"\uD83D\uDCA5\" ERROR", e.message!!)
                        return null
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return null
                    }
                    info = TWXPDFInfo(buffer, path.path)
                } else {
                    // Requires setDownloader to have been called. An unsuccessful response closes
                    // the body and throws, and the outer catch turns that into a RuntimeException.
                    val httpRequest = createRequest(path.path, networkPolicy)
                    val response = downloader!!.load(httpRequest)
                    val body = response.body()
                    if (!response.isSuccessful) {
                        body!!.close()
                        throw RuntimeException("SOMETHING WHENT WRONG IN DOWNLOAD")
                    }
                    // A response served without a cache response counts as NETWORK for Picasso;
                    // otherwise it is reported as DISK.
                    loadedFrom =
                        if (response.cacheResponse() == null) LoadedFrom.NETWORK else LoadedFrom.DISK
                    info = TWXPDFInfo(body!!.bytes(), path.path)
                    body.close()
                }
            }

            // The entry is removed and put again, so this thread's slot always holds the document
            // just used, whether it was reused or freshly read.
            synchronized(pdfDocs) {
                pdfDocs.remove(threadId)
                pdfDocs.put(threadId, info)
            }

            // A new PDFDoc is built from the cached bytes on every call; only the raw bytes are
            // shared between calls on one thread.
            val pdf = PDFDoc(info.bytes)
            val progressive = pdf.startLoad(password!!.toByteArray(Charsets.UTF_8), true, null)
            // Loading is progressive: resume is called while it returns 1, and a final state of 0
            // yields a null result.
            var processState = 1
            while (processState == 1) {
                processState = progressive.resume()
            }
            if (processState == 0) {
                return null
            }
            val _page = pdf.getPage(page)

            // Only a page that is not empty and not yet parsed goes through the same progressive
            // loop, with 0 again meaning a null result.
            if (!_page.isEmpty && !_page.isParsed) {
                val parser = _page.startParse(0, null, false)
                var pState = 1
                while (pState == 1) {
                    pState = parser.resume()
                }
                if (pState == 0) {
                    return null
                }
            }
            // A zero target size from Picasso falls back to the page's own size in PDF units, so
            // an unsized request renders at 1:1.
            var targetHeight =
                if (request.targetHeight == 0) _page.height.toDouble() else request.targetHeight.toDouble()
            var targetWidth =
                if (request.targetWidth == 0) _page.width.toDouble() else request.targetWidth.toDouble()
            // If either target dimension is still zero, no bitmap is made and the result is null.
            return if (targetWidth != 0.0 && targetHeight != 0.0) {
                var matrix: Matrix2D
                if (request.centerInside) {
                    // centerInside uses the smaller of the target width and height ratios to the
                    // page. For a 600x800 page and a 300x400 target, 300/600=0.5 and 400/800=0.5,
                    // so 0.5 is used and the bitmap is 300x400.
                    val widthPDF = _page.width.toDouble()
                    val heightPDF = _page.height.toDouble()
                    var pdfTargetSize = targetWidth / widthPDF

                    val pdfTargetSize2 = targetHeight / heightPDF

                    pdfTargetSize = if (pdfTargetSize < pdfTargetSize2) pdfTargetSize else pdfTargetSize2

                    val pdfTargetWidth = widthPDF * pdfTargetSize
                    val pdfTargetHeight = heightPDF * pdfTargetSize

                    val bitmap = Bitmap.createBitmap(pdfTargetWidth.roundToLong().toInt(), pdfTargetHeight.roundToLong().toInt(), Bitmap.Config.ARGB_8888)

                    matrix = _page.getDisplayMatrix(
                        0 - (swidth.toDouble() * sscale)
                            .roundToLong()
                            .toInt() * scaleX,
                        0 - (sheight.toDouble() * sscale)
                            .roundToLong()
                            .toInt() * scaleY,
                        ceil(pdfTargetWidth).toInt(), ceil(pdfTargetHeight).toInt(), 0
                    )
                    trueResult = bitmap
                } else {
                    // The page height is scaled to the target width. A 600x800 page with
                    // targetWidth 300 gives ceil(800 * 0.5) = 400.
                    val templateHeight = ceil(_page.height.toDouble() * (targetWidth / _page.width)).toInt()
                    var templateWidth = ceil(targetWidth).toInt()
                    // When both parentWidth and parentHeight parse, they replace the template size
                    // used for the display matrix. If either fails to parse, the scaled page
                    // height is kept. Here width holds a height.
                    val width = if (path.parameters["parentWidth"] != null && path.parameters["parentHeight"] != null) {
                        try {
                            val parentWidth = ceil(path.parameters["parentWidth"]!!.toDouble()).toInt()
                            val parentHeight = ceil(path.parameters["parentHeight"]!!.toDouble()).toInt()
                            templateWidth = parentWidth
                            parentHeight
                        } catch (e: Exception) {
                            templateHeight
                        }
                    } else {
                        templateHeight
                    }
                    // Tile offsets are the split size times scale times the tile index, negated to
                    // shift the page up and left. Splitwidth 500, scale 2.0 and x=1 give 0 - 1000
                    // * 1 = -1000, which shows the second column.
                    val negativeScaleX = 0 - (swidth.toDouble() * sscale)
                        .roundToLong()
                        .toInt() * scaleX
                    val negativeScaleY = 0 - (sheight.toDouble() * sscale)
                        .roundToLong()
                        .toInt() * scaleY
                    // The last row of a vertically split page only keeps what is left below the offset
                    targetHeight = if (verticalTimes > 1 && verticalTimes == scaleY + 1) (width - negativeScaleY * -1).toDouble() else targetHeight
                    // For the last row, targetHeight becomes width plus the negative offset. With
                    // width 2500, splitheight 1000, scale 1, y=2 and verticalTimes 3, it is 2500 -
                    // 2000 = 500 pixels tall.
                    val bitmap = Bitmap.createBitmap(
                        ceil(targetWidth).toInt(),
                        ceil(targetHeight).toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                    trueResult = bitmap
                    // The color parameter is an integer ARGB value painted over the whole bitmap
                    // before the page is rendered onto it.
                    if (path.getParam("color") != null) {
                        bitmap.eraseColor(path.getParam("color")!!.toInt())
                    }
                    // The matrix maps the page onto a templateWidth by width area moved by the
                    // tile offsets, and the bitmap only keeps the part that falls inside it.
                    matrix = _page.getDisplayMatrix(
                        negativeScaleX,
                        negativeScaleY,
                        templateWidth,
                        width, 0
                    )
                }

                // Rendering is also progressive and runs synchronously until resume stops
                // returning 1.
                val renderer = Renderer(trueResult, true)
                val renderProgress = renderer.startRender(_page, matrix, null)
                while (renderProgress.resume() == 1) {
                }
                // An ARGB_8888 request gets the rendered bitmap as it is. Any other explicit
                // config gets a copy drawn into a new bitmap of that config.
                if (Bitmap.Config.ARGB_8888 == request.config) {
                    return Result(trueResult, loadedFrom)
                } else if (request.config != null) {
                    val newResult = Bitmap.createBitmap(
                        trueResult.width,
                        trueResult.height,
                        request.config
                    )
                    val canvas = Canvas(newResult)
                    // RGB_565 has no alpha, so the canvas is filled with opaque white first and
                    // transparent page areas come out white.
                    if (request.config == Bitmap.Config.RGB_565) canvas.drawARGB(
                        0xFF,
                        0xFF,
                        0xFF,
                        0xFF
                    )
                    canvas.drawBitmap(trueResult, 0f, 0f, Paint())
                    return Result(newResult, loadedFrom)
                }
                // With no requested config, the ARGB_8888 bitmap is returned.
                return Result(trueResult, loadedFrom)
            } else {
                null
            }
        } catch (e: Exception) {
            // Every failure inside the method, including a null downloader or a bad parameter, is
            // logged and rethrown as a RuntimeException for Picasso to report.
            Log.e("ERROR", e.message!!)
            throw RuntimeException(e)
        }
    }

    /**
     * Decodes one cell of a grid laid over the image without decoding the rest. A 2000x3000 image
     * with horizontalTimes 2, verticalTimes 3, x=1 and y=2 gives a 1000x1000 cell at (1000, 2000).
     * The tile counts are divisors, so requests need them set above zero.
     */
    private fun loadImage(path: Path, request: Request): Result? {
        val scaleX = if (path.getParam("x") != null) path.getParam("x")!!.toInt() else 0
        val scaleY = if (path.getParam("y") != null) path.getParam("y")!!.toInt() else 0
        val horizontalTimes = if (path.getParam("horizontalTimes") != null) path.getParam("horizontalTimes")!!.toInt() else 0
        val verticalTimes = if (path.getParam("verticalTimes") != null) path.getParam("verticalTimes")!!.toInt() else 0
        try {
            val regionDecoder: BitmapRegionDecoder
            // From API 31 the single-argument newInstance is used, and below that the two-argument
            // form.
            if (Build.VERSION.SDK_INT >= 31) {
                regionDecoder = BitmapRegionDecoder.newInstance(path.path)
            } else {
                regionDecoder = BitmapRegionDecoder.newInstance(
                    path.path,
                    true
                )
            }
            val height = regionDecoder.height / verticalTimes
            val width = regionDecoder.width / horizontalTimes
            val thisX = scaleX * width
            val thisY = scaleY * height
            val bitmap = regionDecoder.decodeRegion(
                Rect(thisX, thisY, thisX + width, thisY + height),
                bitmapOptions
            )
            return Result(bitmap, LoadedFrom.DISK)
        } catch (e: Exception) {
            Log.e("PICASSO ERROR", "PICASSO ERROR", e)
            throw RuntimeException(e)
        }
    }

    /**
     * Unlike canHandleRequest, routing checks only how the path ends: ".pdf" renders a page,
     * ".jpg" or ".png" decodes a tile, and anything else returns null.
     */
    override fun load(request: Request, networkPolicy: Int): Result? {
        val path = Path(request.uri.toString())
        return if (path.path.endsWith(".pdf")) {
            loadPdf(path, request, networkPolicy)
        } else if (path.path.endsWith(".jpg") || path.path.endsWith(".png")) {
            loadImage(path, request)
        } else {
            null
        }
    }

    fun destroyLast() {
    }

    private var downloader: Downloader? = null
    private val appContext: Context

    /**
     * Must be called before any web PDF is requested, because the download branch dereferences the
     * downloader without a fallback.
     */
    fun setDownloader(downloader: Downloader?) {
        this.downloader = downloader
    }

    companion object {
        /**
         * Lazily creates the single instance. Later calls return it unchanged and ignore their
         * context argument.
         */
        @JvmStatic
        fun getInstance(context: Context): TWXPicassoHandler {
            if (handler == null) handler = TWXPicassoHandler(context)
            return handler!!
        }

        private var handler: TWXPicassoHandler? = null

        /**
         * Maps Picasso's network policy flags onto OkHttp cache directives. Policy 0 adds no
         * CacheControl, so OkHttp's defaults apply.
         */
        private fun createRequest(uri: String, networkPolicy: Int): okhttp3.Request {
            val cacheControl: CacheControl? =
                if (networkPolicy != 0) {
                    val builder = CacheControl.Builder()
                    // Disk-cache reads being disallowed sets no-cache, and disk-cache writes being
                    // disallowed sets no-store, independently of each other.
                    if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                        builder.noCache()
                    }
                    if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                        builder.noStore()
                    }
                    builder.build()
                } else {
                    null
                }// Convert from Picasso request policy to OkHttp policy.

            val builder = okhttp3.Request.Builder().url(uri)

            // Set the relevant cache policy on the OkHttp request.
            if (cacheControl != null) {
                builder.cacheControl(cacheControl)
            }

            return builder.build()
        }

        /**
         * Loads the native "rdk" library when the companion is initialized, which happens before
         * any instance runs Library.initialize.
         */
        init {
            System.loadLibrary("rdk")
        }
    }

    /**
     * A nonzero result from Library.initialize is thrown as a RuntimeException, so getInstance
     * fails and handler stays null for the next call to retry.
     */
    init {
        try {
            if (Library.initialize(
                    "YOUR_FOXIT_SN",
                    "YOUR_FOXIT_KEY"
                ) != 0
            ) throw Exception("FAILED TO LOAD LIBRARY")
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
        // appContext is only read when a PDF is loaded from assets.
        appContext = context
    }
}
