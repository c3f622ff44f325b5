package com.example.nutritrack.ui.scanner

import androidx.compose.runtime.DisposableEffectResult
import com.google.mlkit.vision.barcode.BarcodeScanner
import java.util.concurrent.ExecutorService

/** Cleans up the executor and barcode scanner when the composable leaves the composition. */
class CameraPreviewDisposable(
    private val analysisExecutor : ExecutorService,
    private val barcodeScanner   : BarcodeScanner
) : DisposableEffectResult {
    /**
     * Called once when the effect leaves composition. shutdown() accepts no new tasks but does not
     * wait for running ones.
     */
    override fun dispose() {
        analysisExecutor.shutdown()
        barcodeScanner.close()
    }
}
