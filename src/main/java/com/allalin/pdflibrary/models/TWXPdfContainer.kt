/*
 * Loads a PDF into a Foxit PDFDoc and keeps it with the path it came from. The path constructor
 * reads the whole file into memory first. The buffer constructor wraps bytes the caller already
 * holds.
 */
package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class TWXPdfContainer {
    lateinit var doc: PDFDoc
        private set
    lateinit var path: String
        private set

    @Throws(PDFException::class, IOException::class)
    constructor(path: String) {
        val file = File(path)
        // When the file is missing, doc and path stay unset, and reading either lateinit property
        // then throws.
        if (file.exists()) {
            val inputStream = FileInputStream(file)
            val length = inputStream.available()
            val buffer = ByteArray(length)
            val bufferedReader = BufferedInputStream(inputStream)
            bufferedReader.read(buffer, 0, length)
            bufferedReader.close()
            inputStream.close()
            doc = PDFDoc(buffer)
            this.path = path
        }
    }

    @Throws(PDFException::class)
    constructor(buffer: ByteArray, path: String) {
        doc = PDFDoc(buffer)
        this.path = path
    }
}
