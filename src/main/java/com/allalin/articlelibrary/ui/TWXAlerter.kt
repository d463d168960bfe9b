/*
 * Shows modal alert dialogs that use the shared dialog theme: informational messages, errors and
 * an OK/Cancel choice. The overloads taking resource ids translate them through the translation
 * kit and then call the String-based builders. Each dialog runs its completion callback in a new
 * main-dispatcher coroutine, and only when a button is pressed. A null context shows nothing, and
 * a failure in show() is logged rather than thrown, so callers cannot tell whether the dialog
 * appeared.
 */
package com.allalin.articlelibrary.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.widget.LinearLayout

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXThemeKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TWXAlerter {

    @JvmStatic
    fun showMessage(messageId: Int, context: Context?) {
        // The "" title is a String and messageId is an Int, so this call resolves to the
        // String/Int overload below, where the empty title leaves the dialog without a title.
        showMessage("", messageId, context, null)
    }

    @JvmStatic
    fun showMessage(messageId: Int, context: Context?, completionCallback: TWXCallback?) {
        showMessage("", messageId, context, completionCallback)
    }

    @JvmStatic
    fun showMessage(title: Int, message: Int, context: Context?, completionCallback: TWXCallback?) {
        val titleString = TWXTranslationKit.translate(context!!, title)
        val messageString = TWXTranslationKit.translate(context, message)
        // Two translated strings resolve to the String/String overload, which hands off to
        // showOpenMessage.
        showMessage(titleString, messageString, context, completionCallback)
    }

    @JvmStatic
    fun showMessage(title: String?, message: String?, context: Context?, completionCallback: TWXCallback?) {
        showOpenMessage(title, message, context, completionCallback)
    }

    @JvmStatic
    @JvmOverloads
    fun showMessage(title: String?, messageId: Int, context: Context?, completionCallback: TWXCallback? = null) {
        if (context != null) {
            val messageString = TWXTranslationKit.translate(context, messageId)
            val theme = TWXThemeKit.dialogTheme()
            val alertdialogBuilder = AlertDialog.Builder(context, theme)

            if (!TextUtils.isEmpty(title)) {
                alertdialogBuilder.setTitle(title)
            }
            if (!TextUtils.isEmpty(messageString)) {
                alertdialogBuilder.setMessage(messageString)
            }

            // The callback fires only on OK, so a dialog dismissed with back is cancelled and
            // never invokes it.
            alertdialogBuilder.setPositiveButton("OK") { _: DialogInterface, _: Int ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.callback()
                }
            }

            val alert = alertdialogBuilder.create()

            try {
                alert.show()
                // This runs after show() and only blocks dismissal by tapping outside, so the back
                // key can still cancel the dialog.
                alert.setCanceledOnTouchOutside(false)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    /**
     * Title and message are set as given, even when null or empty, in contrast to the Int-message
     * overload.
     */
    @JvmStatic
    fun showOpenMessage(title: String?, message: String?, context: Context?, completionCallback: TWXCallback?){

        val theme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, theme)
            builder.setTitle(title)

            builder.setMessage(message)

            builder.setPositiveButton("OK") { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.callback()
                }
            }

            val alert = builder.create()

            try {
                alert.show()
                alert.setCanceledOnTouchOutside(false)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    @JvmStatic
    fun showError(error: String?, context: Context?) {
        showError(error, context, null)
    }

    @JvmStatic
    fun showError(errorMessageId: Int, context: Context?) {
        showError(TWXTranslationKit.translate(context!!, errorMessageId), context, null)
    }

    @JvmStatic
    fun showError(error: CharSequence?, context: Context?, completionCallback: TWXCallback?) {
        val theme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context, theme)
            // The title is always the translated error_alert_title resource. Outside-touch
            // cancellation is left enabled here, so this dialog can close without running the
            // callback.
            builder.setTitle(TWXTranslationKit.translate(context, R.string.error_alert_title))
            builder.setMessage(error)

            builder.setPositiveButton("OK") { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.callback()
                }
            }

            val alert = builder.create()

            try {
                alert.show()
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    /**
     * The callback receives "OK" for the positive button or "CANCEL" for the negative one, as
     * plain strings.
     */
    @JvmStatic
    fun showOkCancel(title: String?, message: String?, context: Context?, positiveButtonText: String?, negativeButtonText: String?, completionCallback: TWXCallbackCompletion?){
        val theme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, theme)
            builder.setTitle(title)

            builder.setMessage(message)

            builder.setPositiveButton(positiveButtonText) { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.complete("OK")
                }
            }
            builder.setNegativeButton(negativeButtonText) { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.complete("CANCEL")
                }
            }


            val dialog = builder.create()

            // The buttons exist only once the dialog is shown, so the restyling waits for the show
            // listener. The negative button is given the positive button's LayoutParams instance
            // itself, so both share one object with a 5-pixel left margin.
            dialog.setOnShowListener { _ ->
                val buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                val positiveButtonLL = buttonPositive.layoutParams as LinearLayout.LayoutParams
                positiveButtonLL.setMargins(5, 0, 0, 0)
                buttonNegative.layoutParams = positiveButtonLL
                buttonNegative.setBackgroundColor(Color.WHITE)
                buttonNegative.setTextColor(Color.BLACK)
                buttonPositive.setBackgroundColor(Color.WHITE)
                buttonPositive.setTextColor(Color.RED)
            }

            try {
                dialog.show()
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }
}
