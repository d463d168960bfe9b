/*
 * Broadcasts download events to a registry of listeners held in a singleton. Callers register with
 * subscribe and leave with remove. The download side calls the push methods, which walk the list
 * under a shared lock and hand each callback to a new coroutine. Activities, fragments, views and
 * view holders get their callbacks on the main dispatcher; all other listeners get theirs on the
 * IO dispatcher. A separate list records download ids marked unfinished, which are added, checked
 * and removed by id.
 */
package com.allalin.articlelibrary.data.download

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.kits.core.TWXLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TWXDownloadSubscribe {

  /**
   * Lock object shared by subscribe, remove, the three push methods and
   * unSaveUnfinishedDownloadSubscriber.
   */
  private val obj = Object()
  /**
   * Registered listeners, matched by identity (===), so two equal but distinct objects are both
   * kept.
   */
  private val subscribers: MutableList<TWXDownloaderSubscriber> = mutableListOf()
  /**
   * Download ids, each stored at most once by saveUnfinishedDownloadSubscriber.
   */
  private val unfinishedSubscribers: MutableList<String> = mutableListOf()

  interface TWXDownloaderSubscriber {
    fun onDownloadOfflineComplete(downloadId: String)

    fun onDownloadArticleUpdate(update: TWXArticleUpdate)

    fun onDownloadFailed(update: TWXArticleUpdate)
  }

  @JvmStatic
  fun subscribe(subber: TWXDownloaderSubscriber) {
    synchronized(obj) {
      // Registering the same instance twice adds nothing, so each event reaches it once.
      if (!isSubberSubscribed(subber)) {
        subscribers.add(subber)
      }
    }
  }

  @JvmStatic
  fun isSubberSubscribed(subber: TWXDownloaderSubscriber): Boolean {
    return subscribers.any { it === subber }
  }

  @JvmStatic
  fun remove(subber: TWXDownloaderSubscriber) {
    synchronized(obj) {
      // Iterates to the end instead of stopping at the first match, so every entry identical to
      // subber is removed.
      val iterator = subscribers.iterator()
      while (iterator.hasNext()) {
        if (iterator.next() === subber) {
          try {
            iterator.remove()
          } catch (e: Exception) {
            // Fail silently
          }
        }
      }
    }
  }

  /**
   * Chooses the dispatch thread: these UI types get Dispatchers.Main and anything else gets
   * Dispatchers.IO.
   */
  private fun isUi(subscriber: TWXDownloaderSubscriber): Boolean {
    return subscriber is Activity || subscriber is Fragment
        || subscriber is View || subscriber is RecyclerView.ViewHolder
  }

  fun pushDownloadOfflineComplete(downloadId: String) {
    synchronized(obj) {
      for (subscriber in subscribers) {
        TWXLogger.debug("TWXDownloadSubscriber (download offline completed):"
            + subscriber.javaClass.simpleName)
        if (isUi(subscriber)) {
          // launch returns at once, so the callback may run after this method returns and the lock
          // is released.
          CoroutineScope(Dispatchers.Main).launch {
            subscriber.onDownloadOfflineComplete(downloadId)
          }
        } else {
          CoroutineScope(Dispatchers.IO).launch {
            subscriber.onDownloadOfflineComplete(downloadId)
          }
        }
      }
    }
  }

  fun pushDownloadArticleUpdate(update: TWXArticleUpdate) {
    synchronized(obj) {
      for (subscriber in subscribers) {
        if (isUi(subscriber)) {
          CoroutineScope(Dispatchers.Main).launch {
            subscriber.onDownloadArticleUpdate(update)
          }
        } else {
          CoroutineScope(Dispatchers.IO).launch {
            subscriber.onDownloadArticleUpdate(update)
          }
        }
      }
    }
  }

  fun pushDownloadArticleFailed(update: TWXArticleUpdate) {
    synchronized(obj) {
      for (subscriber in subscribers) {
        if (isUi(subscriber)) {
          CoroutineScope(Dispatchers.Main).launch {
            subscriber.onDownloadFailed(update)
          }
        } else {
          CoroutineScope(Dispatchers.IO).launch {
            subscriber.onDownloadFailed(update)
          }
        }
      }
    }
  }

  @JvmStatic
  fun saveUnfinishedDownloadSubscriber(downloadId: String?) {
    // Null ids are ignored, and an id already present is not added again.
    if (downloadId != null && !unfinishedSubscribers.contains(downloadId)) {
      unfinishedSubscribers.add(downloadId)
    }
  }

  @JvmStatic
  fun subscriberUnfinishedDownloadExists(downloadId: String?): Boolean {
    return if (downloadId != null) {
      unfinishedSubscribers.contains(downloadId)
    } else {
      false
    }
  }

  @JvmStatic
  fun unSaveUnfinishedDownloadSubscriber(downloadId: String?) {
    synchronized(obj) {
      if (downloadId != null && unfinishedSubscribers.contains(downloadId)) {
        // The contains check keeps indexOf from returning -1 here.
        unfinishedSubscribers.removeAt(unfinishedSubscribers.indexOf(downloadId))
      }
    }
  }
}
