/*
 * Wraps an inflated search bar, made of an icon and a text field, in a LinearLayout and passes
 * each text edit to an optional listener. The icon also works as a clear button. It shows a search
 * glyph while the field is empty and a close glyph otherwise. Tapping it either focuses the field
 * and opens the keyboard, or clears the text. Clearing fires onTextChanged again, so the listener
 * also receives the empty string. A tap on the view itself focuses the field.
 */
package com.allalin.articlelibrary.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit

@SuppressLint("ViewConstructor")
internal class TWXSearchView : LinearLayout, TextWatcher{

    var onTextChangedListener: OnTextChangedListener? = null

    private val parent: LinearLayout
    private val icon: ImageView
    private val editText: EditText

    constructor(context: Context?) : super(context){

        // The layout is inflated without a parent and added as the constructor's last step, 50dp
        // high with 10-unit scaled margins on every side.
        this.parent = inflate(context, R.layout.search_view_layout, null) as LinearLayout
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, this.resources.displayMetrics).toInt()
        )
        TWXPixelKit.setScaledMargins(layoutParams, 10f, 10f, 10f, 10f, context!!)

        this.icon = parent.findViewById<ImageView>(R.id.icon)!!
        this.icon.setOnClickListener{
            onClickIcon()
        }

        this.editText = parent.findViewById<EditText>(R.id.search_txt)!!
        this.editText.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        this.editText.addTextChangedListener(this)

        setOnClickListener{
            onClickParent()
        }

        addView(parent, layoutParams)

    }

    private fun onClickParent(){
        if(this.editText.requestFocus()){
            // The cast requires an activity context of type AppCompatActivity; any other context
            // throws here.
            val act: AppCompatActivity = getContext() as AppCompatActivity
            TWXActivityKit.showKeyboard(act)
        }
    }

    fun setForegroundColor(color: Int){
        this.editText.setTextColor(color)
        this.icon.imageTintList = TWXColorKit.setButtonColorTint(color, color, color)
    }

    /**
     * Tints the inflated bar's background instead of painting this container.
     */
    override fun setBackgroundColor(color: Int){
        this.parent.backgroundTintList = TWXColorKit.setButtonColorTint(color, color, color)
    }

    private fun onClickIcon(){
        if(this.editText.text.isEmpty()){
            if(this.editText.requestFocus()){
                val act: AppCompatActivity = getContext() as AppCompatActivity
                TWXActivityKit.showKeyboard(act)
            }
        }
        else{
            this.editText.setText("")
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        if(s.isEmpty()){
            this.icon.setImageResource(R.drawable.ic_search)
        }
        else{
            this.icon.setImageResource(R.drawable.ic_close)
        }
        this.onTextChangedListener?.onTextChanged(this, s)

    }

    override fun afterTextChanged(s: Editable) {
    }

    fun setEditText(text: String){
        this.editText.setText(text)
        // Puts the cursor after the last character of the new text.
        this.editText.setSelection(text.length)
    }

    interface OnTextChangedListener {

        fun onTextChanged(searchView: TWXSearchView, s: CharSequence)

    }

}
