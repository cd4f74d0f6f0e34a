/*
 * Robolectric tests that run DispatchRunnable task ids directly on real library objects and
 * exercise ChannelForwardLambda, PermitCollector, LocationHolder and SemaphoreTask. run() builds a
 * DispatchRunnable from an id and two arguments and runs it on the test thread. The direct
 * executor runs handed-off work in the caller, so each effect can be asserted right after the
 * call. Each test pins one id or helper to the behavior it checks: ordering, concurrency caps,
 * filtering of inputs, error delivery, and release of permits after failures.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.location.*
import android.util.Size
import android.view.View
import android.widget.EditText
import androidx.camera.core.Preview
import androidx.camera.core.SessionConfig
import androidx.camera.core.impl.*
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.facebook.*
import com.facebook.appevents.aam.MetadataViewObserver
import com.facebook.internal.FetchedAppSettings
import com.facebook.login.widget.LoginButton
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.ImageDownload
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.*
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.net.*
import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.coroutines.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.flow.internal.SendingCollector
import kotlinx.coroutines.sync.Semaphore
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class UnnamedTest {
    // The id picks the case; a and b are the two arguments that case receives.
    private fun run(id: Int, a: Any?, b: Any?) = DispatchRunnable(id, a, b).run()
    private val direct = Executor { it.run() }

    // Appends each delivered value or error to log, so tests can compare the full delivery
    // sequence.
    private fun recorder(log: MutableList<Any?>) = object : Observable.Observer<Any> {
        override fun onNewData(value: Any?) { log += value }
        override fun onError(t: Throwable) { log += t }
    }

    // Interface stand-in: answers given by name, default methods run, else false/0/null.
    private inline fun <reified T> fake(vararg r: Pair<String, Any?>) = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
        when {
            // A named answer wins; if a name is given twice, toMap keeps the last one.
            r.any { it.first == m.name } -> r.toMap()[m.name]
            // Default interface methods run their real bodies on the proxy, so only abstract
            // methods need answers.
            m.isDefault -> InvocationHandler.invokeDefault(p, m, *(a ?: arrayOf()))
            else -> mapOf(Boolean::class.java to false, Int::class.java to 0)[m.returnType]
        }
    } as T

    @Test fun mode0MapsChannelInOrder() = runBlocking {
        val src = produce<Any?> { for (i in 1..3) send(i) }
        // Each element of the source channel is mapped and sent on in the order received, so 1, 2,
        // 3 become 10, 20, 30.
        val out = produce<Any?> { ChannelForwardLambda(src) { (it as Int) * 10 }.invoke(this) }
        assertEquals(listOf(10, 20, 30), out.toList())
    }

    @Test fun mode1ZipsUntilShorterChannelCloses() = runBlocking {
        // Capacity 2 holds both elements, so the channel can be closed before anything reads it.
        val ch = Channel<Any?>(2).apply { send("a"); send("b"); close() }
        val out = mutableListOf<Any?>()
        val job = Job()
        val zip = ChannelForwardLambda(flowOf(1, 2, 3), coroutineContext, null, ch, FlowCollector { out += it }, { x, y -> "$x$y" }, job)
        // The third value finds the channel closed without a cause, so collection ends with a
        // CancellationException and the job is cancelled, after "1a" and "2b".
        assertTrue(runCatching { zip.invoke(null) }.exceptionOrNull() is CancellationException)
        assertEquals(listOf("1a", "2b"), out)
        assertTrue(job.isCancelled)
    }

    @Test fun permitCollectorCapsConcurrency() = runBlocking {
        val active = AtomicInteger()
        val max = AtomicInteger()
        val out = produce<Any?> {
            val pc = PermitCollector(null, Semaphore(2), this, SendingCollector(channel))
            repeat(6) { i ->
                pc.emit(flow { max.accumulateAndGet(active.incrementAndGet(), Math::max); delay(20); active.decrementAndGet(); emit(i) })
            }
        }
        assertEquals(6, out.toList().size)
        assertEquals(2, max.get())
    }

    @Test fun permitCollectorReturnsPermitOfCancelledFlow() = runBlocking {
        val out = produce<Any?> {
            val pc = PermitCollector(null, Semaphore(1), this, SendingCollector(channel))
            // This flow fails with a CancellationException; if its permit were kept, the next emit
            // would wait forever on the single permit.
            pc.emit(flow<Any?> { throw CancellationException("stopped") })
            // withTimeout turns a wait that never ends into a failure instead of a hung test.
            withTimeout(2000) { pc.emit(flowOf("next")) }
        }
        assertEquals(listOf("next"), out.toList())
    }

    @Test fun task0RunsRequestCallbacksBeforeBatch() {
        val log = mutableListOf<String>()
        val batch = GraphRequestBatch().apply { callbacks += GraphRequestBatch.Callback { log += "batch" } }
        // Task 0 runs each request callback in list order and then the batch callbacks, giving
        // req1, req2, batch.
        run(0, ArrayList((1..2).map { android.util.Pair(GraphRequest.Callback { _ -> log += "req$it" }, GraphResponse()) }), batch)
        assertEquals(listOf("req1", "req2", "batch"), log)
    }

    @Test fun task13ShowsNuxOnlyOnVisibleButton() {
        val button = LoginButton(Robolectric.buildActivity(Activity::class.java).setup().get())
        val settings = FetchedAppSettings(true, "text")
        button.visibility = View.INVISIBLE
        // While the button is invisible, task 13 shows no toast; once it is visible, the toast
        // carries the settings text.
        run(13, button, settings)
        assertEquals(0, ShadowToast.shownToastCount())
        button.visibility = View.VISIBLE
        run(13, button, settings)
        assertEquals("text", ShadowToast.getTextOfLatestToast())
    }

    @Test fun task19ObservesOnlyEditText() {
        val seen = mutableListOf<EditText>()
        val observer = object : MetadataViewObserver() { override fun processEditText(view: EditText) { seen += view } }
        val edit = EditText(getApplication())
        run(19, View(getApplication()), observer)
        // Task 19 hands only EditText views to processEditText, so the plain View is skipped.
        run(19, edit, observer)
        assertEquals(listOf(edit), seen)
    }

    @Test fun tasks7And8WithoutValue() {
        val obs = LiveDataObservable<Any>()
        val log = mutableListOf<Any?>()
        // With no value set, task 7 delivers nothing to the observer.
        run(7, obs, recorder(log))
        assertTrue(log.isEmpty())
        val f = CallbackToFutureAdapter.getFuture<Any?> { run(8, obs, it); "t" }
        // Task 8 fails the completer with IllegalStateException when there is no value; a future
        // that never completed would time out and fail this assert.
        assertTrue(assertThrows(ExecutionException::class.java) { f.get(1, TimeUnit.SECONDS) }.cause is IllegalStateException)
    }

    @Test fun task9DeliversError() {
        val obs = LiveDataObservable<Any>()
        val e = RuntimeException()
        obs.postError(e)
        // postError reaches the LiveData through the main looper, so idling it makes the error the
        // current value.
        ShadowLooper.idleMainLooper()
        val log = mutableListOf<Any?>()
        // Task 9 takes an observer-and-executor pair and delivers the stored error to onError.
        run(9, SimpleEntry(recorder(log), direct), obs.liveData.value)
        assertEquals(listOf<Any?>(e), log)
    }

    @Test fun task5NullGroupGivesEmptySet() {
        var got: Set<*>? = null
        // For a null group, task 5 calls the feature selection listener with an empty set rather
        // than null.
        run(5, null, SessionConfig(listOf()).apply { setFeatureSelectionListener { got = it } })
        assertEquals(emptySet<Any>(), got)
    }

    @Test fun task20InvalidatesOnlyForSameCamera() {
        val info = fake<CameraInfoInternal>("getCameraQuirks" to Quirks(listOf()))
        val camera = fake<CameraInternal>("getCameraInfoInternal" to info)
        val preview = Preview.Builder().setSessionOptionUnpacker { _, _, _ -> }.build()
        preview.bindToCamera(camera, null, null, null)
        preview.updateSuggestedStreamSpec(StreamSpec.builder(Size(640, 480)).build(), null)
        var invalidated = 0
        preview.cameraEdge.addOnInvalidatedListener { invalidated++ }
        // A camera other than the bound one leaves the edge alone.
        run(20, preview, fake<CameraInternal>())
        assertEquals(0, invalidated)
        run(20, preview, camera)
        // The bound camera invalidates the edge once.
        assertEquals(1, invalidated)
        preview.unbindFromCamera(camera)
        // After unbinding, the same call has to finish without throwing; there is nothing else to
        // assert.
        run(20, preview, camera)
    }

    @Test fun task2DownloadsFromLoopback() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/p") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
        server.start()
        try {
            fun get(path: String) = TaskCompletionSource<Bitmap?>().also { run(2, ImageDownload(URL("http://127.0.0.1:${server.address.port}$path")), it) }.task
            // Task 2 completes the task before run returns, so the 3x2 image can be checked at
            // once.
            assertEquals(3, get("/p").result!!.width)
            // An unregistered path gets a 404 from HttpServer, which the download reports as an
            // IOException.
            assertTrue(get("/x").exception is IOException)
        } finally {
            server.stop(0)
        }
    }

    @Test fun locationHolderDeliversUntilUnregistered() {
        val log = mutableListOf<Any>()
        val holder = LocationHolder(direct, LocationHolder.Registration(object : LocationListener {
            override fun onLocationChanged(location: Location) { log += location }
            override fun onLocationChanged(locations: List<Location>) { log.add(locations) }
        }))
        val loc = Location("gps")
        val send = { holder.onLocationChanged(loc); holder.onLocationChanged(listOf(loc)) }
        send()
        // With the registration cleared, both overloads stop delivering, so the log keeps only the
        // first pair.
        holder.registration = null
        send()
        assertEquals(listOf(loc, listOf(loc)), log)
    }

    private fun nextRunsAfter(thrown: Throwable?) {
        val pending = ArrayDeque<Runnable>()
        // One permit and an executor that only queues, so each hand-off can be counted and run by
        // hand.
        val task = SemaphoreTask(Executor { pending.add(it) }, 1)
        var second = false
        task.execute { thrown?.let { throw it } }
        task.execute { second = true }
        // The first command takes the only permit; the second waits in SemaphoreTask's own queue.
        assertEquals(1, pending.size)
        // The exception comes out of the wrapper unchanged, yet a permit is returned and finish
        // hands over the second command.
        assertSame(thrown, runCatching { pending.removeFirst().run() }.exceptionOrNull())
        assertEquals(1, pending.size)
        pending.removeFirst().run()
        assertTrue(second)
    }

    @Test fun semaphoreTaskReleasesBeforeFinishAlsoWhenCommandThrows() {
        nextRunsAfter(null)
        nextRunsAfter(IllegalStateException())
    }

    @Test fun unlistedIdForwardsToExecutor() {
        var ran = false
        // An id outside the listed cases hands b to a as to an executor, so the Runnable runs
        // through the direct executor.
        run(99, direct, Runnable { ran = true })
        assertTrue(ran)
    }
}
