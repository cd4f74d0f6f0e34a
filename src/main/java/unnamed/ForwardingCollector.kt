package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * The inner collector of a zip: each value pairs with the next element of [channel], and
 * [operation] of the two is emitted to [sink] in [context]. A closed channel ends the collection.
 */
class ForwardingCollector(
    val context: CoroutineContext,
    val input: Any?,
    val channel: ReceiveChannel<Any?>,
    val sink: FlowCollector<Any?>,
    val operation: suspend (Any?, Any?) -> Any?,
    val job: CompletableJob
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val element = channel.receiveCatching()
        if (element.isClosed) {
            // A close with a cause rethrows it; a plain close cancels the collecting job.
            element.exceptionOrNull()?.let { throw it }
            throw CancellationException("The zipped channel was closed").also { job.cancel(it) }
        }
        withContext(context) {
            sink.emit(operation(value, element.getOrThrow()))
        }
    }
}
