/*
 * Defines the string keys under which one screen puts values into an Intent and the next screen
 * reads them back. The keys are grouped by purpose: preview launches, content and project
 * navigation, movie playback, back button behaviour, instrumented testing and paywall settings.
 * The sender and the receiver must both use the same constant. The exact text of each key is what
 * matches, so changing a value breaks any code that still puts or reads the old string.
 */
package com.allalin.articlelibrary.util

@Suppress("UNUSED")
object TWXAppIntentExtra {
    /*
    An intent-extra that works the same like a HashMap, holds a value under a key to transport
    to the next screen.
     */
    const val TWX_APP_TYPE = "appType"
    const val TWX_APP_TYPE_PREVIEW = "preview"
    const val TWX_PREVIEW_ROOT_PATH = "preview_root_path"
    const val TWX_PREVIEW_APP_PATH = "preview_app_path"
    const val TWX_PREVIEW_FILENAME = "preview_filename"

    const val TWX_PAGE_NUMBER = "page_number"

    const val TWX_CONTENT_ITEM_EXTRA = "contentItem"
    const val TWX_REPORT_A_PROBLEM_ADD_TICKET_VIEW = "addSupportTicketView"
    const val TWX_POSITION_EXTRA = "position"
    const val TWX_COLLECTION_EXTRA = "collection"

    /**
     * Dots in a key are just characters to Intent and imply no nesting.
     */
    const val TWX_COVER_THUMBNAIL = "cover.thumbnail"

    const val TWX_ALLOW_CLOSE_INTENT_EXTRA = "allowClose"
    const val TWX_CONTENT_ITEM_ID_EXTRA = "contentItemId"
    const val TWX_DOWNLOAD_QUERY_INTENT_EXTRA = "downloadQuery"
    const val TWX_LAST_RECIEVED_URL_INTENT_EXTRA = "lastRecievedUrl"
    /**
     * These two keys use hyphens where most keys around them use camelCase. Only an exact match of
     * the string is found, so the spelling must stay as it is.
     */
    const val TWX_PROJECT_NOTIFICATION_ID = "notification-id"
    const val TWX_PROJECT_NOTIFICATION_LINK = "notification-link"
    const val TWX_RELOAD_DATA_INTENT_EXTRA = "reloadData"
    const val TWX_ERROR_INTENT_EXTRA = "error"
    const val TWX_ERROR_MESSAGE_INTENT_EXTRA = "errorMesssage"
    const val TWX_PROJECT_EXTRA = "project"
    const val TWX_PROJECT_ID_INTENT_EXTRA = "project-id"
    const val TWX_SEARCH_QUERY_INTENT_EXTRA = "searchQuery"
    const val TWX_SHOW_UNPUBLISHED_ARTICLES_INTENT_EXTRA = "showUnpublishedArticles"
    const val TWX_SHOULD_RELOAD_INTENT_EXTRA = "shouldReload"
    const val TWX_URL_INTENT_EXTRA = "url"

    // Constants for various movie parameters saved as extras.
    const val TWX_MOVIE_TRANSITION_NAME = "movie.transition"
    /**
     * The movie keys share the "movie." prefix, which keeps them apart from other extras carried
     * in the same Intent.
     */
    const val TWX_MOVIE_PLAYER_URI = "movie.player.uri"
    const val TWX_MOVIE_PLAYER_ID = "movie.player.id"
    const val TWX_MOVIE_PLAYER_POSITION = "movie.player.position"
    const val TWX_MOVIE_SHOW_MOVIE_CONTROLS = "movie.movie_controls"
    const val TWX_MOVIE_LOOP = "movie.loop"
    const val TWX_MOVIE_RESIZE_MODE = "movie.resize"
    const val TWX_MOVIE_RETURN_TO_POSTER_FRAME = "movie.poster_frame"

    // Constants for default back button behaviour
    const val TWX_DEFAULT_BACK_ACTION = "default_back_action"
    const val TWX_SHOW_BACK_BUTTON = "show.back.button"

    //Constants for Instrumented Testing
    const val TWX_APP_SKIP_PROJECT_ID_NOT_CORRECT_INSTRUMENTED_TEST = "SkipProjectIdNotCorrectInstrumentedTest"
    const val TWX_APP_USE_MOCK_DATA_INSTRUMENTED_TEST = "UseMockDataInstrumentedTest"

    // Constants for In-app payments settings
    const val TWX_PAYWALL_TYPE = "paywall_type"
    /**
     * This key sits with the paywall key, but its name is generic. Its value type is whatever the
     * sender puts under it.
     */
    const val TWX_STYLE_EXTRA = "style"
}
