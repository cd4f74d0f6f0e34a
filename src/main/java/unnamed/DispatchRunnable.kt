/*
 * Runs one of 29 numbered tasks, each acting on two untyped arguments whose types depend on the
 * task, so a caller must pair taskId with arguments of the types that task casts to. Most tasks
 * deliver a result or event to a callback: graph request completions and progress, image reader
 * and writer events, camera capture outcomes, live-data observable values, location updates,
 * feature selections, and a web view's permission and script requests. Task 12 chains into task 13
 * by posting a new instance to the UI thread. Any taskId outside 0 to 28 treats the first argument
 * as an executor and the second as the work to submit.
 */
package unnamed

import android.app.job.JobParameters
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.media.ImageWriter
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.webkit.PermissionRequest
import android.widget.EditText

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.MetadataImageReader
import androidx.camera.core.Preview
import androidx.camera.core.SafeCloseImageReaderProxy
import androidx.camera.core.SessionConfig
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.featuregroup.GroupableFeature
import androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.DeferrableSurfaces
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.utils.MappingRedirectableLiveData
import androidx.camera.core.impl.utils.Threads
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.app.ActivityCompat
import androidx.core.util.Preconditions
import androidx.lifecycle.LiveData

import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.GraphResponse
import com.facebook.ProgressOutputStream
import com.facebook.appevents.aam.MetadataViewObserver
import com.facebook.internal.FetchedAppSettings
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.login.LoginLogger
import com.facebook.login.widget.LoginButton
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.ImageDownload
import com.elsano.farmaciabarata.MainActivity
import com.elsano.farmaciabarata.events.EvaluateJavascriptEvent
import com.elsano.farmaciabarata.permissions.PermissionRationaleFactory

import java.util.concurrent.Executor

/**
 * Runs one of several small deferred tasks, chosen by [taskId], on the two captured arguments.
 */
class DispatchRunnable(
    val taskId: Int,
    val firstArg: Any?,
    val secondArg: Any?
) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                // Every per-request callback runs before any batch callback, so each individual
                // completion is reported before the batch completion is.
                val callbacks = firstArg as ArrayList<Pair<GraphRequest.Callback, GraphResponse>>
                val requests = secondArg as GraphRequestBatch
                for (pair in callbacks) {
                    pair.first.onCompleted(pair.second)
                }
                for (batchCallback in requests.callbacks) {
                    batchCallback.onBatchCompleted(requests)
                }
            }

            1 -> {
                val safeCloseImageReaderProxy = firstArg as SafeCloseImageReaderProxy
                val otherImageReaderProxy = secondArg as SafeCloseImageReaderProxy?
                safeCloseImageReaderProxy.safeClose()
                otherImageReaderProxy?.safeClose()
            }

            2 -> {
                val imageDownload = firstArg as ImageDownload
                val taskCompletionSource = secondArg as TaskCompletionSource<Bitmap?>
                try {
                    // blockingDownload blocks the thread running this task; any Exception it
                    // throws fails the task instead of escaping run.
                    taskCompletionSource.setResult(imageDownload.blockingDownload())
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }

            3 -> (firstArg as ImageWriter.OnImageReleasedListener)
                .onImageReleased(secondArg as ImageWriter)

            4 -> {
                val jobInfoSchedulerService = firstArg as JobInfoSchedulerService
                val jobParameters = secondArg as JobParameters
                // false tells the job scheduler that the job is finished and should not be
                // rescheduled.
                jobInfoSchedulerService.jobFinished(jobParameters, false)
            }

            5 -> {
                val features = firstArg as ResolvedFeatureGroup?
                val sessionConfig = secondArg as SessionConfig

                // With no resolved feature group the listener is still called, with an empty set;
                // otherwise it gets a new HashSet copied from the group's features.
                val selectedFeatures = HashSet<GroupableFeature>()
                if (features != null) {
                    selectedFeatures.addAll(features.features)
                }
                sessionConfig.featureSelectionListener.accept(selectedFeatures)
            }

            6 -> {
                val semaphoreTask = firstArg as SemaphoreTask
                val callback = secondArg as Runnable
                val semaphore = semaphoreTask.semaphore
                // finally returns the permit and calls finish even when the callback throws, so a
                // failing callback does not leave the permit taken; the exception still propagates
                // after both steps.
                try {
                    callback.run()
                } finally {
                    semaphore.release()
                    semaphoreTask.finish()
                }
            }

            7 -> {
                val liveDataObservable = firstArg as LiveDataObservable<Any>
                val observer = secondArg as Observable.Observer<Any>
                // When the live data holds no value yet, nothing is delivered to the observer.
                val result = liveDataObservable.liveData.value
                if (result != null) {
                    if (result.completedSuccessfully()) {
                        observer.onNewData(result.value)
                    } else {
                        // An unsuccessful result must carry an error; checkNotNull throws
                        // NullPointerException otherwise, before the observer is called.
                        Preconditions.checkNotNull(result.error)
                        observer.onError(result.error!!)
                    }
                }
            }

            8 -> {
                val liveDataObservable = firstArg as LiveDataObservable<Any>
                val completer = secondArg as CallbackToFutureAdapter.Completer<Any?>
                val result = liveDataObservable.liveData.value
                // Unlike task 7, a missing value completes the future exceptionally instead of
                // leaving it pending.
                if (result == null) {
                    completer.setException(
                        IllegalStateException(
                            "Observable has not yet been initialized with a value."
                        )
                    )
                } else if (result.completedSuccessfully()) {
                    completer.set(result.value)
                } else {
                    Preconditions.checkNotNull(result.error)
                    completer.setException(result.error!!)
                }
            }

            9 -> {
                val entry = firstArg as Map.Entry<Observable.Observer<Any>, *>
                val result = secondArg as LiveDataObservable.Result<Any>
                // The observer is the map entry's key and the entry's value is ignored; the result
                // delivered is the one passed in, not the live data's current value.
                val observer = entry.key
                if (result.completedSuccessfully()) {
                    observer.onNewData(result.value)
                } else {
                    Preconditions.checkNotNull(result.error)
                    observer.onError(result.error!!)
                }
            }

            10 -> {
                val locationHolder = firstArg as LocationHolder
                val list = secondArg as List<Location>
                val registration = locationHolder.registration
                // A null registration drops the list of locations without notifying anyone; task
                // 11 does the same for a single location.
                if (registration != null) {
                    registration.listener.onLocationChanged(list)
                }
            }

            11 -> {
                val locationHolder = firstArg as LocationHolder
                val location = secondArg as Location
                val registration = locationHolder.registration
                if (registration != null) {
                    registration.listener.onLocationChanged(location)
                }
            }

            12 -> {
                val appId = firstArg as String
                val facebookButtonBase = secondArg as LoginButton
                // Settings are queried on the thread running this task, and only the button update
                // moves to the UI thread, as task 13 with the button and the fetched settings,
                // which may be null.
                val queryAppSettings = FetchedAppSettingsManager.queryAppSettings(appId, false)
                facebookButtonBase.activity.runOnUiThread(DispatchRunnable(13, facebookButtonBase, queryAppSettings))
            }

            13 -> {
                val facebookButtonBase = firstArg as LoginButton
                val fetchedAppSettings = secondArg as FetchedAppSettings?
                if (!CrashShieldHandler.isObjectCrashing(facebookButtonBase) && fetchedAppSettings != null) {
                    try {
                        // Nux content is applied only to a visible button.
                        if (fetchedAppSettings.nuxEnabled && facebookButtonBase.visibility == View.VISIBLE) {
                            facebookButtonBase.displayToolTip(fetchedAppSettings.nuxContent)
                        }
                    } catch (throwable: Throwable) {
                        CrashShieldHandler.handleThrowable(throwable, facebookButtonBase)
                    }
                }
            }

            14 -> {
                val loginLogger = firstArg as LoginLogger
                val bundle = secondArg as Bundle
                val loggerClass = LoginLogger::class.java
                // The crash shield is checked and notified with the LoginLogger class rather than
                // with this logger instance.
                if (!CrashShieldHandler.isObjectCrashing(loggerClass)) {
                    try {
                        loginLogger.logger.logEventImplicitly("fb_mobile_login_heartbeat", bundle)
                    } catch (throwable: Throwable) {
                        CrashShieldHandler.handleThrowable(throwable, loggerClass)
                    }
                }
            }

            15 -> {
                val mainActivity = firstArg as MainActivity
                val evaluateJavascriptEvent = secondArg as EvaluateJavascriptEvent
                // The script runs with no result callback, so its return value is discarded.
                mainActivity.webView.evaluateJavascript(evaluateJavascriptEvent.jsToEvaluate, null)
            }

            16 -> {
                val permissionHolder = firstArg as PermissionHolder
                val request = secondArg as PermissionRequest
                val mainActivity = permissionHolder.activity
                // The request stays stored on the activity in every branch except the granted one,
                // which clears it after granting.
                mainActivity.pendingPermissionRequest = request
                // Both camera and audio must already be held.
                if (mainActivity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED &&
                    mainActivity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                    val permissionRequest = mainActivity.pendingPermissionRequest
                    // This grants exactly the resources that the page asked for.
                    permissionRequest?.grant(permissionRequest.resources)
                    mainActivity.pendingPermissionRequest = null
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mainActivity,
                        "android.permission.CAMERA"
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        mainActivity,
                        "android.permission.RECORD_AUDIO"
                    )
                ) {
                    // This branch is reached when either permission needs a rationale, but the
                    // dialog is built for the camera permission only, with the same request code
                    // 1002 that the last branch uses.
                    PermissionRationaleFactory(mainActivity, mainActivity, 1002)
                        .showRationaleDialog("android.permission.CAMERA")
                } else {
                    // Example: camera granted, audio denied, and neither needing a rationale, so
                    // both permissions are requested together, including the one already held.
                    mainActivity.requestPermissions(
                        arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO"),
                        1002
                    )
                }
            }

            17 -> {
                val mappingRedirectableLiveData = firstArg as MappingRedirectableLiveData<Any, Any>
                val liveData = secondArg as LiveData<Any>
                mappingRedirectableLiveData.redirectTo(liveData)
            }

            18 -> {
                val metadataImageReader = firstArg as MetadataImageReader
                val listener = secondArg as ImageReaderProxy.OnImageAvailableListener
                // The listener is told that the metadata reader itself has an image available;
                // acquiring the image is left to the listener.
                listener.onImageAvailable(metadataImageReader)
            }

            19 -> {
                val view = firstArg as View
                val observer = secondArg as MetadataViewObserver
                val observerClass = MetadataViewObserver::class.java
                if (!CrashShieldHandler.isObjectCrashing(observerClass)) {
                    try {
                        // Only EditText views are processed; any other view is ignored without
                        // error.
                        if (view is EditText) {
                            observer.processEditText(view)
                        }
                    } catch (throwable: Throwable) {
                        CrashShieldHandler.handleThrowable(throwable, observerClass)
                    }
                }
            }

            20 -> {
                val preview = firstArg as Preview
                val camera = secondArg as CameraInternal?
                Threads.checkMainThread()
                // Only invalidate while the preview is still bound to the same camera.
                if (camera === preview.camera) {
                    // The camera edge is read only here: its getter throws once the preview is unbound.
                    preview.cameraEdge.invalidate()
                }
            }

            21 -> {
                val surfaceProvider = firstArg as Preview.SurfaceProvider
                val surfaceRequest = secondArg as SurfaceRequest
                surfaceProvider.onSurfaceRequested(surfaceRequest)
            }

            22 -> {
                val previewHolder = firstArg as androidx.camera.view.d
                val surfaceRequest = secondArg as SurfaceRequest
                previewHolder.a.q.onSurfaceRequested(surfaceRequest)
            }

            23 -> {
                val sessionHolder = firstArg as androidx.camera.camera2.internal.n
                val deferrableSurface = secondArg as DeferrableSurface?
                DeferrableSurfaces.decrementAll(sessionHolder.f)
                // The optional extra surface has its use count lowered once, after the bulk
                // decrement above.
                if (deferrableSurface != null) {
                    deferrableSurface.decrementUseCount()
                }
            }

            24 -> {
                // Tasks 24 to 27 each forward one capture outcome to the same holder's callback:
                // an in-memory image, saved file results, a postview bitmap, or a failure.
                val captureCallbackHolder = firstArg as CaptureCallbackHolder
                val imageProxy = secondArg as ImageProxy
                captureCallbackHolder.callback.onFinalResult(imageProxy)
            }

            25 -> {
                val captureCallbackHolder = firstArg as CaptureCallbackHolder
                val outputFileResults = secondArg as ImageCapture.OutputFileResults
                captureCallbackHolder.callback.onFinalResult(outputFileResults)
            }

            26 -> {
                val captureCallbackHolder = firstArg as CaptureCallbackHolder
                val bitmap = secondArg as Bitmap
                captureCallbackHolder.callback.onPostviewBitmapAvailable(bitmap)
            }

            27 -> {
                val captureCallbackHolder = firstArg as CaptureCallbackHolder
                val imageCaptureException = secondArg as ImageCaptureException
                captureCallbackHolder.callback.onProcessFailure(imageCaptureException)
            }

            28 -> {
                val listener = firstArg as GraphRequestBatch.OnProgressCallback
                val progressOutputStream = secondArg as ProgressOutputStream
                // The stream's request batch, current progress and maximum progress are read once,
                // at the moment this task runs.
                listener.onBatchProgress(
                    progressOutputStream.requests,
                    progressOutputStream.batchProgress,
                    progressOutputStream.maxProgress
                )
            }

            else -> {
                // Every taskId not matched above, negative ones included, lands here, so this task
                // only submits the second argument's work to the first argument's executor.
                val executor = firstArg as Executor
                val runnable = secondArg as Runnable
                executor.execute(runnable)
            }
        }
    }
}
