/*
 * Gives empty bodies to six document callbacks of PDFViewCtrl.IDocEventListener, so an open
 * subclass overrides only the open, close or save events it needs.
 */
package com.allalin.pdflibrary.models.listeners

import com.foxit.sdk.PDFViewCtrl
import com.foxit.sdk.pdf.PDFDoc

open class DocEventListener : PDFViewCtrl.IDocEventListener {
    override fun onDocWillOpen() {}
    override fun onDocOpened(document: PDFDoc, errCode: Int) {}
    override fun onDocWillClose(document: PDFDoc) {}
    override fun onDocClosed(document: PDFDoc, errCode: Int) {}
    override fun onDocWillSave(document: PDFDoc) {}
    override fun onDocSaved(document: PDFDoc, errCode: Int) {}
}
