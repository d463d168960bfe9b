/*
 * Intercepts every HTTP call on an OkHttp chain. It fails fast with an IOException when the device
 * reports no network and replaces the User-Agent. It then logs loggable requests as a quoted curl
 * command wrapped in a custom-scheme link, proceeds, and logs the status, size and elapsed time.
 * Responses outside 200–399 are logged with their body and turned into an IOException, so callers
 * only receive success or redirect responses. Credential headers and a password form field are
 * left out of what is logged, not out of what is sent.
 */
package com.allalin.articlelibrary.kits.http

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import okio.Buffer

class TWXHttpLogger(context: Context) : Interceptor {

    /* Private */

    private val appContext: Context = context.applicationContext

    /* Primary */

    override fun intercept(chain: Interceptor.Chain): Response {

        // Pre-flight network check

        if (!TWXHttpKit.isReachable(appContext)) throw IOException(appContext.resources.getString(R.string.error_no_network_connection))

        // Custom User-Agent

        val request: Request = run {
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()

            // Removing first leaves exactly one User-Agent value, since addHeader alone would
            // append beside an existing one.
            requestBuilder.removeHeader("User-Agent")
            requestBuilder.addHeader("User-Agent", "com.allalin.articlelibrary/${TWXReaderSettings.twixlVersion()} twixl/${TWXReaderSettings.appVersion(appContext)} android/${Build.VERSION.SDK_INT}")

            requestBuilder.build()
        }

        // Request logger

        val reqType = request.method().toUpperCase(Locale.getDefault())
        val reqURL = request.url().toString()
        // Download and platform paths are skipped here and in the success and redirect logging,
        // but the error branch below logs every request.
        if (shouldLogRequest(request)) {

            /* Log the request as a curl command wrapped in a paw:// link */
            val curlData = mutableListOf<String?>()
            curlData += "curl"

            curlData += "-X"
            curlData += escapeForCommandLine(reqType)
            curlData += escapeForCommandLine(reqURL)

            // GET requests are logged with method and URL only; headers and body are added only
            // for other methods.
            if (!reqType.equals("GET", ignoreCase = true)) {
                for ((key, value) in request.headers().toMultimap()) {
                    // Credential headers are left out of the log
                    if (isCredentialHeader(key)) continue
                    // Values of a repeated header are appended back to back with no separator.
                    val sb = StringBuilder()
                    for (v in value) {
                        sb.append(v)
                    }
                    curlData += escapeForCommandLine("-H")
                    curlData += escapeForCommandLine("$key:$sb")
                }

                if (request.header("Content-Type") == null) {
                    // Always provide the "Content-Type" header.
                    curlData += escapeForCommandLine("-H")
                    curlData += escapeForCommandLine("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
                }

                if (request.body() != null) {
                    curlData += escapeForCommandLine("-d")
                    // The body text goes through stripPassword before quoting, so the password
                    // field does not reach the log.
                    curlData += escapeForCommandLine(stripPassword(bodyToString(request)))
                }
            }
            val curl = TextUtils.join(" ", curlData)


            // Analytics and problem report calls are not logged
            val url = Uri.Builder().apply {
                scheme("paw")
                authority("new.document")
                appendPath("open")
                // The whole curl command becomes one query parameter, so Uri.Builder
                // percent-encodes its spaces and quotes.
                appendQueryParameter("text", curl)
                appendQueryParameter("importer", "com.luckymarmot.PawExtensions.cURLImporter")
            }.build().toString()
            // The check is on the lowercased full URL, so a query string after either path makes
            // the suffix test miss and the call is logged.
            if (!reqURL.toLowerCase(Locale.getDefault()).endsWith("/reader/3/analytics-submit") && !reqURL.toLowerCase(Locale.getDefault()).endsWith("/reader/3/report-a-problem")) TWXLogger.info("🐾 $url")

        }
        // Timing starts after the request logging, so tookMS covers only chain.proceed and
        // whatever runs beneath it.
        val startTime = System.nanoTime()

        // Make request and do response logging.
        val response = chain.proceed(request)
        val tookMS = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
        val code: Int = response.code()
        val fileSize: String = TWXFileKit.formattedFileSize(response.body()!!.contentLength())
        // Example: 204 logs a check-mark line, 302 a warning line, and 404 or 500 falls to the
        // error branch.
        if (200 <= code && code <= 299) { // OK call
            if (shouldLogRequest(request)) TWXLogger.info("✅ $reqType $reqURL > $code, $fileSize [${tookMS}ms]")
        } else if (300 <= code && code <= 399) { // Redirect
            if (shouldLogRequest(request)) TWXLogger.info("⚠️ $reqType $reqURL > $code, $fileSize [${tookMS}ms]")
        } else { // Error
            // string() reads the whole error body, which is then reused as the IOException
            // message.
            val errorBody = response.body()!!.string()
            TWXLogger.info("💥 $reqType $reqURL > $code, $fileSize [${tookMS}ms] (${errorBody.replace("\n","--")})")
            if(request.body() != null) {
                val reqBody = bodyToString(request).replace("\n","--")
                // Strip the password parameter before logging the body
                val censoredBody = stripPassword(reqBody)
                TWXLogger.info("💥 REQUEST BODY:$censoredBody")
            }
            // Throwing here means no response with a status outside 200–399 is returned.
            throw IOException(errorBody)
        }

        return response
    }

    /* Private */

    private fun shouldLogRequest(request: Request): Boolean {
        val endPoint = request.url().encodedPath()
        return if (endPoint.startsWith("/reader/3/download")) {
            false
        } else {
            !endPoint.startsWith("/twixl-platform")
        }
    }

    /* Static */

    companion object {

        /**
         * A failed write yields a fixed placeholder text instead of interrupting the call.
         */
        private fun bodyToString(request: Request): String {

            return try {

                val copy = request.newBuilder().build()
                val buffer = Buffer()
                copy.body()!!.writeTo(buffer)
                buffer.readUtf8()

            } catch (e: IOException) {
                "did not work"
            }

        }
        /**
         * Header names are matched without regard to case, as HTTP header names are
         * case-insensitive.
         */
        private fun isCredentialHeader(name: String): Boolean {
            return name.equals("Authorization", ignoreCase = true) ||
                    name.equals("Proxy-Authorization", ignoreCase = true) ||
                    name.equals("Cookie", ignoreCase = true)
        }

        /**
         * Removes the text from "password_value" up to and including the next "&". For example,
         * "user=a&password_value=x&z=1" becomes "user=a&z=1", and with the field last,
         * "a=1&password_value=x" becomes "a=1&". The match is case-sensitive, and replace removes
         * every identical occurrence.
         */
        private fun stripPassword(body: String): String {
            val passwordStart = body.indexOf("password_value", 0, false)
            if (passwordStart < 0) return body
            val passwordPart = body.substring(passwordStart)
            val ampersand = passwordPart.indexOf("&", 0, false)
            return body.replace(if (ampersand < 0) passwordPart else passwordPart.substring(0, ampersand + 1), "")
        }

        /**
         * Only strings holding a double quote, "@", "&" or a space are wrapped in double quotes,
         * with inner quotes doubled: a "b" becomes "a ""b""". Null passes through, so the curl
         * list may hold null.
         */
        private fun escapeForCommandLine(str: String?): String? {
            if (str == null) return str
            return if (str.contains("\"") || str.contains("@") || str.contains("&") || str.contains(" ")) {
                val quoted = str.replace("\"".toRegex(), "\"\"")

                "\"$quoted\""
            } else {
                str
            }
        }
    }

}
