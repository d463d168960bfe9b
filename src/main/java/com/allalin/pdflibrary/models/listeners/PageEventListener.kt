/*
 * Gives empty bodies to twelve page callbacks of PDFViewCtrl.IPageEventListener, so a subclass can
 * be passed to TWXPdfViewer.registerPageEventListener while overriding only the events it handles.
 */
package com.allalin.pdflibrary.models.listeners

import com.foxit.sdk.PDFViewCtrl

/**
 * Open and not abstract, so an instance with no overrides is valid and ignores every page event.
 */
open class PageEventListener : PDFViewCtrl.IPageEventListener {
    override fun onPageVisible(index: Int) {}
    override fun onPageInvisible(index: Int) {}
    override fun onPageChanged(previousIndex: Int, currentIndex: Int) {}
    override fun onPageJumped() {}
    override fun onPagesWillRemove(indexes: IntArray) {}
    override fun onPagesRemoved(success: Boolean, pageIndexes: IntArray) {}
    override fun onPagesWillInsert(dstIndex: Int, pageIndexes: IntArray) {}
    override fun onPagesInserted(success: Boolean, dstIndex: Int, pageIndex: IntArray) {}
    override fun onPagesWillRotate(pageIndexes: IntArray, rotation: Int) {}
    override fun onPagesRotated(success: Boolean, pageIndexes: IntArray, rotation: Int) {}
    override fun onPageWillMove(dstIndex: Int, srcIndex: Int) {}
    override fun onPageMoved(success: Boolean, dstIndex: Int, srcIndex: Int) {}
}
