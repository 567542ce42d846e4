/*
 * Shows a PDF that arrives in the intent as Base64 text, and puts the "letter" extra in the
 * toolbar as its title. onCreate decodes the text, writes the bytes to a new cache file through a
 * Sentry-instrumented stream and hands that file to the PdfRendererView. An exception from
 * decoding, writing or renderer setup is wrapped in a BusinessException and sent to Sentry with
 * the stored user id.
 */
package com.belvalix.ui

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.sentry.instrumentation.file.SentryFileOutputStream
import com.belvalix.R
import com.rajat.pdfviewer.PdfRendererView
import app.core.BusinessException
import app.core.ErrorReporter
import app.core.AppExceptionScope
import io.sentry.Sentry
import java.io.File
import java.io.FileOutputStream

class PdfActivity : AppCompatActivity() {
    lateinit var pdfRender: PdfRendererView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState) // 👈 MANDATORY LINE
        setContentView(R.layout.pdf_activity) // 👈 Your Layout

        // If either extra is missing, onCreate ends here after the layout is set, so the screen
        // stays empty and nothing is reported.
        val base64Data = intent.getStringExtra("pdf_base64") ?: return
        val titlePdf = intent.getStringExtra("letter") ?: return
        pdfRender = findViewById(R.id.pdfView)
        var tvApprovedLimitLabel = findViewById<TextView>(R.id.toolbar_title)
        tvApprovedLimitLabel.setText(titlePdf)
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which goes to the
            // catch below before any file is created.
            val pdfBytes = Base64.decode(base64Data, Base64.DEFAULT)
            val tempFile = File(cacheDir, "temp_${System.currentTimeMillis()}.pdf")
            val fos = SentryFileOutputStream.Factory.create(FileOutputStream(tempFile), tempFile)
            try {
                fos.write(pdfBytes)
            } finally {
                // Closing in finally releases the file even when write throws, and the renderer
                // only gets the file once every byte is written.
                fos.close()
            }

            pdfRender.initWithFile(
                tempFile,
            )

        } catch (e: Exception) {
            val message = getString(R.string.app_exception_permission)
            val action = getString(R.string.app_ui_screen_permission)
            val error = BusinessException(message, action, e)
            try {
                val ctx = ErrorReporter.appContext
                val prefs =
                    ctx.getSharedPreferences("AppPrefs", MODE_PRIVATE)
                // A missing id is sent as an empty string.
                val userId = prefs.getString("userId", "")
                Sentry.captureException(
                    error,
                    AppExceptionScope(
                        14,
                        userId,
                        error
                    )
                )
            } catch (ignored: Exception) {}
        }
        
    }

    fun onClickBack(view: View) {
        finish()
    }

}
