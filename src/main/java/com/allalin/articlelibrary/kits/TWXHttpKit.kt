/*
 * Builds preconfigured OkHttp client builders and checks whether a cellular or Wi-Fi network is
 * active. All caching builders share the single Cache held in the cache field, which is replaced
 * only when the app cache directory differs from the one it uses.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.allalin.articlelibrary.kits.http.TWXHttpLogger
import com.allalin.articlelibrary.kits.http.TWXSocketFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory

object TWXHttpKit {
    /**
     * Created by the first caching builder and reused by later ones.
     */
    private var cache: Cache? = null

    @JvmStatic
    fun getOkHttpClient(context: Context, shouldLog: Boolean, useCache: Boolean): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        // Connects time out after 30 s and reads after 60 s; callers receive the builder and can
        // change these before build().
        builder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
        builder.socketFactory(TWXSocketFactory(SocketFactory.getDefault()))

        if (useCache) {
            val cacheDirectory: File = context.cacheDir
            // The HTTP cache is capped at 250 MB in decimal units, 250 * 1000 * 1000 bytes. Every
            // client shares one cache: OkHttp forbids two caches on the same folder at once.
            if (cache?.directory() != cacheDirectory) cache = Cache(cacheDirectory, 250L * 1000 * 1000)
            builder.cache(cache)
        } else {
            // This client gets no cache even when the shared one exists.
            builder.cache(null)
        }

        if (shouldLog)
            builder.addInterceptor(TWXHttpLogger(context))

        return builder
    }

    @JvmStatic
    fun isReachable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val nw = connectivityManager.activeNetwork

        if (nw != null) {
            val actNw = connectivityManager.getNetworkCapabilities(nw)

            // Only an active network with a cellular or Wi-Fi transport counts; ethernet or other
            // transports, or missing capabilities, give false. The check looks at the transport
            // only, not at NET_CAPABILITY_VALIDATED.
            if (actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)))
                return true
        }

        return false
    }
}
