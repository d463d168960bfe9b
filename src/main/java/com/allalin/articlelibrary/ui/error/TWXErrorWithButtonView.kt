/*
 * Shows an error screen: a title, a description and an optional button, stacked and centred on a
 * RelativeLayout. Pressing the button runs the given callback on the main dispatcher.
 * configureWithErrorTopMessage switches the view into a mode where the title and button are hidden
 * and a new label sits near the top. topMessageSet records this mode, and descriptionLabel then
 * points at the new label. configureWithError leaves that mode by removing the top group and
 * restoring the centred label before setting texts. configureWithCollection applies colours and an
 * optional background image, and keeps the style so a top label created afterwards gets the same
 * text colour.
 */
package com.allalin.articlelibrary.ui.error

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXBackgroundImageKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.ui.base.TWXButton
import com.allalin.articlelibrary.ui.base.TWXLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TWXErrorWithButtonView : RelativeLayout {
    /**
     * Saved by configureWithCollection and read only when the top-message label is created. A
     * style set after that label exists does not recolour it.
     */
    private var style: TWXCollectionStyle? = null
    /**
     * True while descriptionLabel points at the label in the top group rather than the centred
     * one.
     */
    private var topMessageSet = false
    private val titleLabel: TWXLabel
    /**
     * A var because top-message mode swaps it for a different label.
     */
    private var descriptionLabel: TWXLabel
    /**
     * Stays null when the constructor got an empty button label. Every later use either checks for
     * null or requires the button.
     */
    private var refreshButton: TWXButton? = null

    // With title, description and button label
    constructor(
        context: Context?,
        title: String?,
        description: String?,
        buttonLabel: String?,
        completionCallback: TWXCallback?
    ) : super(context) {

        // Create linear layout to stack elements on top of each other
        val errorLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Add linear layout to parent view
        val containerLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centres the whole stack inside this view.
        containerLayoutParams.addRule(CENTER_IN_PARENT)
        addView(errorLayout, containerLayoutParams)

        // Create custom styled labels and add to the linear layout
        val scale = if (TWXDeviceKit.isTablet(context!!) ) 2.0f else 1.5f

        titleLabel = TWXLabel(context, title).apply {
            id = R.id.my_title
            textSize = 17f * scale
            gravity = Gravity.CENTER
        }
        TWXPixelKit.setScaledPadding(titleLabel, 0f, 20f, 0f, 10f, context)
        errorLayout.addView(titleLabel)

        descriptionLabel = TWXLabel(context, description).apply {
            // configureWithError finds this label again through this id. It first removes the top
            // group, whose label has the same id, so only this label can match.
            id = R.id.my_description
            gravity = Gravity.CENTER
        }
        TWXPixelKit.setScaledPadding(descriptionLabel, 0f, 20f, 0f, 20f, context)
        errorLayout.addView(descriptionLabel)

        // Starts as white on black. configureWithCollection later replaces these colours.
        setBackgroundColor(Color.BLACK)
        descriptionLabel.setTextColor(Color.WHITE)
        titleLabel.setTextColor(Color.WHITE)

        // Only add a button if we get a label, otherwise just show the message
        if (!TextUtils.isEmpty(buttonLabel)) {
            refreshButton = TWXButton(context, buttonLabel)
            refreshButton!!.setTextColor(Color.WHITE)
            refreshButton!!.text = buttonLabel
            refreshButton!!.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setShape(GradientDrawable.RECTANGLE)
            gradientDrawable.setStroke(2, Color.WHITE)
            gradientDrawable.cornerRadius = 10f
            refreshButton!!.background = gradientDrawable
            // Each press starts a new coroutine on the main dispatcher. The callback therefore
            // runs after the click handler has returned. A null callback does nothing.
            refreshButton!!.setOnClickListener(OnClickListener {
                // Button press callback to refresh the current view
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.callback()
                }
            })
            // Position button
            val buttonViewGroup = RelativeLayout(context)
            val buttonLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            buttonLayoutParams.addRule(CENTER_IN_PARENT)
            buttonViewGroup.addView(refreshButton, buttonLayoutParams)
            errorLayout.addView(buttonViewGroup)
        }
    }

    // With translation ID for message and button caption
    constructor(
        context: Context?,
        titleId: Int,
        descriptionId: Int,
        buttonLabelId: Int,
        completionCallback: TWXCallback?
    ) : this(context,
        TWXTranslationKit.translate(context!!, titleId),
        TWXTranslationKit.translate(context, descriptionId),
        TWXTranslationKit.translate(context, buttonLabelId),
        completionCallback)

    // Custom styling
    fun setForegroundTextColor(color: Int) {
        // Only the two labels change colour. The button keeps its own colour.
        descriptionLabel.setTextColor(color)
        titleLabel.setTextColor(color)
    }

    // Reconfigure error view with different text and button text
    fun configureWithError(
        title: String,
        error: String,
        buttonErrorMessage: String
    ) {
        // Once the top message has been shown, its group goes and the centered description label
        // is used again, then the view is configured as usual.
        if (this.topMessageSet) {
            // The parent here is the top group, so removing it also removes the top label. The
            // recursive call then runs once in normal mode. That pass shows the restored centred
            // label again if error is non-empty, since it was hidden on entry to top-message mode.
            removeView(descriptionLabel.parent as View)
            descriptionLabel = findViewById(R.id.my_description)!!
            this.topMessageSet = false
            configureWithError(title, error, buttonErrorMessage)
        } else {
            // An empty string hides its element, and a non-empty one sets the text and shows it.
            // The same rule applies to all three elements.
            if (title.isEmpty()) {
                titleLabel.visibility = View.GONE
            } else {
                titleLabel.text = title
                titleLabel.visibility = View.VISIBLE
            }
            if (error.isEmpty()) {
                descriptionLabel.visibility = View.GONE
            } else {
                descriptionLabel.text = error
                descriptionLabel.visibility = View.VISIBLE
            }
            // refreshButton exists only when the constructor got a non-empty button label.
            if (buttonErrorMessage.isEmpty()) {
                refreshButton?.visibility = View.GONE
            } else {
                refreshButton?.text = buttonErrorMessage
                refreshButton?.visibility = View.VISIBLE
            }
        }
    }

    // Reconfigure error view with different error message for the top area.
    fun configureWithErrorTopMessage(error: String) {
        // Top-message mode always hides the title and the button.
        titleLabel.visibility = GONE
        refreshButton?.visibility = GONE
        // An empty message hides whichever label is current and does not change topMessageSet.
        if (error.isEmpty()) {
            descriptionLabel.visibility = GONE
        } else {
            // The first call hides the centered description label, builds the top group and swaps
            // descriptionLabel for a new label, so later calls only update its text.
            if (this.topMessageSet) {
                descriptionLabel.text = error
                descriptionLabel.visibility = VISIBLE
            } else {
                // Create another view group at the top for the top title
                val descriptionViewGroup = RelativeLayout(context)
                descriptionViewGroup.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val descriptionParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                descriptionParams.addRule(ALIGN_PARENT_TOP)
                descriptionParams.addRule(CENTER_HORIZONTAL)
                // The top label sits 25 scaled pixels below the top edge and is centred
                // horizontally.
                descriptionParams.setMargins(0, TWXPixelKit.scaledPixel(25f, context), 0, 0)
                this.addView(descriptionViewGroup, descriptionParams)

                // The centred label is only hidden and stays in the stack, so configureWithError
                // can bring it back later.
                descriptionLabel.visibility = GONE
                descriptionLabel = TWXLabel(context, error)
                descriptionLabel.visibility = VISIBLE
                descriptionLabel.id = R.id.my_description
                descriptionLabel.gravity = Gravity.CENTER
                // Without a stored style, the new label gets no text colour here.
                if (style != null)
                { descriptionLabel.setTextColor(TWXColorKit.parseColor(style!!.textColor)) }
                descriptionViewGroup.addView(descriptionLabel)
                topMessageSet = true
            }
        }
    }

    /**
     * Takes a View visibility constant. It throws when the view was built without a button label,
     * because refreshButton is then null.
     */
    fun setButtonVisibility(isVisible: Int) {
        refreshButton!!.visibility = isVisible
    }

    // Style error view to match look and feel of app
    fun configureWithCollection(project: TWXProject?, style: TWXCollectionStyle?) {
        // Defaults are applied first, so a null style leaves black text on white, with the button
        // in the app tint colour.
        configureWithDefaults()
        this.style = style
        if (style != null) {
            titleLabel.setTextColor(TWXColorKit.parseColor(style.textColor))
            descriptionLabel.setTextColor(TWXColorKit.parseColor(style.textColor))
            setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
            // The button is restyled only when it exists and a project is passed. The project
            // itself is not read here.
            if (this.refreshButton != null && project != null) {
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setShape(GradientDrawable.RECTANGLE)
                gradientDrawable.setStroke(2, TWXColorKit.parseColor(style.textColor))
                gradientDrawable.cornerRadius = 10f
                refreshButton!!.background = gradientDrawable
                refreshButton!!.setTextColor(TWXColorKit.parseColor(style.textColor))
            }
            if (style.backgroundImage != null) {
                val backgroundImage = TWXFileKit.backgroundImagesPath(context) + "/" + style.backgroundImage
                // The image is sized from this view's layoutParams, so the view needs layout
                // params before it gets a style with a backgroundImage.
                this.background = TWXBackgroundImageKit.getDrawableFromPath(backgroundImage, this.context, "errorView", this.layoutParams.width, this.layoutParams.height)
            }
        }
    }

    // Use default theme to display error
    private fun configureWithDefaults() {
        // Called only from configureWithCollection. Its colours then stay in place when the style
        // is null.
        titleLabel.setTextColor(Color.BLACK)
        descriptionLabel.setTextColor(Color.BLACK)
        refreshButton?.setTextColor(TWXReaderSettings.appTintColor())
        setBackgroundColor(Color.WHITE)
    }
}
