/*
 * Wraps an image-capture Callback so that none of its four results runs on the thread that reports
 * it. Each method puts the holder and its one argument into a DispatchRunnable with its own task
 * id, hands it to the executor and returns. The two onFinalResult overloads, in-memory ImageProxy
 * and saved-file results, get separate ids.
 */
package unnamed

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import java.util.concurrent.Executor

/** Relays each capture result through [executor] to [callback] (tasks 24 to 27). */
class CaptureCallbackHolder(val callback: Callback, private val executor: Executor) {
    interface Callback {
        fun onFinalResult(imageProxy: ImageProxy)
        fun onFinalResult(outputFileResults: ImageCapture.OutputFileResults)
        fun onPostviewBitmapAvailable(bitmap: Bitmap)
        fun onProcessFailure(exception: ImageCaptureException)
    }

    fun onFinalResult(imageProxy: ImageProxy) = executor.execute(DispatchRunnable(24, this, imageProxy))

    fun onFinalResult(outputFileResults: ImageCapture.OutputFileResults) =
        executor.execute(DispatchRunnable(25, this, outputFileResults))

    fun onPostviewBitmapAvailable(bitmap: Bitmap) = executor.execute(DispatchRunnable(26, this, bitmap))

    fun onProcessFailure(exception: ImageCaptureException) = executor.execute(DispatchRunnable(27, this, exception))
}
