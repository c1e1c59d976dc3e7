/*
 * Renders the full content of a WebView into an image and writes it as a single-page PDF to a URI
 * picked through the storage framework, then offers to open it. writePDF allocates the bitmap on
 * the calling thread, then a new thread draws the page into it, resizes it to 1200 px wide,
 * encodes it as PNG and hands the bytes to iText, which places the image under a heading on a page
 * sized to fit. Results reach the caller only through PdfListener, called from that background
 * thread, so a listener that updates views has to post back to the main thread.
 */
package com.zenletia.matrix.instrumentation

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.Pair
import android.webkit.WebView

import androidx.core.content.FileProvider

import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Image
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfWriter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.roundToInt

import timber.log.Timber

object PdfUtils {

    private const val TAG = "PdfUtils"

    /**
     * Returns a blank bitmap sized to the whole page, or null if creation fails, since
     * createBitmap rejects a zero width or height. The content is drawn later in writePDF.
     */
    private fun screenshot(webView: WebView): Bitmap? {
        return try {
            val scale = webView.scale
            // The page's height in CSS pixels is scaled to view pixels and rounded, so
            // 800 * 1.5 + 0.5 = 1200.5 becomes 1200.
            val height = (webView.contentHeight * scale + 0.5).toInt()
            Bitmap.createBitmap(webView.width, height, Bitmap.Config.ARGB_8888)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    // Scales the bitmap so that its width becomes maxImageSize, keeping the aspect ratio
    private fun scaleDownBitmap(
        originalImage: Bitmap,
        maxImageSize: Float,
        filter: Boolean
    ): Bitmap {
        // Example: a 1080 x 2400 capture gives ratio 1200 / 1080 ≈ 1.111, so the result is 1200 x
        // 2667; a capture narrower than 1200 is enlarged.
        val ratio = maxImageSize / originalImage.width
        val width = (ratio * originalImage.width).roundToInt()
        val height = (ratio * originalImage.height).roundToInt()
        return Bitmap.createScaledBitmap(originalImage, width, height, filter)
    }

    /**
     * Each call makes a new name from the current time in milliseconds and creates only the pdf
     * directory under internal storage, not the file. The authority must match a FileProvider
     * whose paths cover that directory, or getUriForFile throws IllegalArgumentException.
     */
    fun getFileNameAndUri(context: Context): Pair<String, Uri> {
        val time = System.currentTimeMillis()
        val fileName = "MatricesPRO-$time.pdf"
        val usersDocumentDir = File(context.filesDir, "pdf")
        usersDocumentDir.mkdirs()

        val file = File(usersDocumentDir, fileName)

        val contentUri =
            FileProvider.getUriForFile(
                context,
                "com.zenletia.matrix.files",
                file
            )
        return Pair(fileName, contentUri)
    }

    fun writePDF(
        context: Context,
        webView: WebView,
        contentUri: Uri?,
        pdfListener: PdfListener
    ) {
        // Called before the thread starts, so the view's width, content height and scale are read
        // on the caller's thread.
        val bitmap = screenshot(webView)
        Thread {
            if (bitmap != null) {
                val canvas = Canvas(bitmap)
                // Drawing into this canvas fills the full-height bitmap with the whole page, not
                // only the part visible on screen.
                webView.draw(canvas)
                Timber.tag(TAG).d("${bitmap.width}, ${bitmap.height}")

                val realBitmap: Bitmap = scaleDownBitmap(bitmap, 1200.0f, false)
                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality value 100 has no effect.
                realBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                Timber.tag(TAG).d("${realBitmap.width}, ${realBitmap.height}")
                val byteArray: ByteArray = byteArrayOutputStream.toByteArray()

                val time = System.currentTimeMillis()
                // Passed only to onSuccess; it comes from the clock at write time, separately from
                // any name used when the URI was requested.
                val fileName = "MatricesPRO-$time.pdf"

                // Never opened; it only supplies the default page size and margins used to fit the
                // image to the page width.
                val document = Document()
                try {
                    val image: Image = Image.getInstance(byteArray)

                    val pageWidth =
                        document.pageSize.width - document.leftMargin() - document.rightMargin()
                    val realWidth = image.width
                    // scalePercent expects a percentage, hence the multiplication by 100, so the
                    // printed image width equals the page width between the margins.
                    val scaler = pageWidth / realWidth * 100

                    Timber.tag(TAG)
                        .d("DOC ->${document.pageSize.width}, ${document.pageSize.height}")

                    image.scalePercent(scaler)

                    val paragraph = Paragraph("Matrix PRO by Example Studio").apply {
                        alignment = Element.ALIGN_CENTER
                    }
                    // The newline puts the image on the line after the heading text inside the
                    // same paragraph.
                    paragraph.add(Chunk.NEWLINE)
                    paragraph.add(image)

                    // Page tall enough for the whole scaled image plus the heading
                    val rectangle =
                        Rectangle(document.pageSize.width, 150 + (image.height * (scaler / 100)))

                    // A 1500 px tall image at 43.6% is about 654 pt, so the page is about 804 pt
                    // tall. pdfDocument keeps the default 36 pt margins.
                    val pdfDocument = Document(rectangle)
                    // A null contentUri or descriptor throws NullPointerException, which neither
                    // catch handles, so no callback runs. The descriptor is closed however the
                    // writing ends.
                    context.contentResolver
                            .openFileDescriptor(contentUri!!, "w")!!.use { parcelFileDescriptor ->
                        val fileDescriptor = parcelFileDescriptor.fileDescriptor

                        // The writer must be attached before open(); close() finishes the PDF
                        // through the stream on the descriptor.
                        PdfWriter.getInstance(
                            pdfDocument,
                            FileOutputStream(fileDescriptor)
                        )

                        pdfDocument.open()
                        pdfDocument.add(paragraph)
                        pdfDocument.close()
                    }

                    // Reached only when the document was written and closed without an exception.
                    pdfListener.onSuccess(fileName, contentUri)
                } catch (e: IOException) {
                    e.printStackTrace()
                    pdfListener.onError(e)
                } catch (e: DocumentException) {
                    e.printStackTrace()
                    pdfListener.onError(e)
                }

            } else {
                // Reached when the blank bitmap could not be created; like the other callbacks it
                // runs on the new thread.
                pdfListener.onError(Exception("No Convert"))
            }
        }.start()
    }

    /**
     * The read grant lets the chosen viewer open the FileProvider URI written by writePDF without
     * holding its own permission; a chooser is shown on every call.
     */
    fun openPdf(context: Context, pdfContentUri: Uri?) {
        val shareIntent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            data = pdfContentUri
        }
        context.startActivity(
            Intent.createChooser(
                shareIntent,
                "Choose an application to open with:"
            )
        )
    }

    /**
     * writePDF calls onError with the caught IOException or DocumentException, or with a plain
     * Exception when the bitmap could not be created.
     */
    interface PdfListener {
        fun onSuccess(fileName: String?, file: Uri?)
        fun onError(e: Exception?)
    }
}
