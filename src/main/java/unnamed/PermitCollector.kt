/*
 * Limits how many inner flows are collected at once. Each emitted value is taken as a flow, and a
 * semaphore permit is acquired first, which suspends emit when no permit is free. The flow is then
 * collected into the sending collector in a new coroutine of the producer scope.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SendingCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

class PermitCollector(
    val job: Job?,
    val semaphore: Semaphore,
    val scope: ProducerScope<Any?>,
    val collector: SendingCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        acquireAndLaunch(value as Flow<*>)
    }

    suspend fun acquireAndLaunch(flow: Flow<*>) {
        // This throws CancellationException when the job is cancelled, so no permit is taken after
        // cancellation.
        job?.ensureActive()
        semaphore.acquire()
        scope.launch {
            // The permit is held for the whole collection and returned when it ends, however it ends.
            try {
                flow.collect(collector)
            } finally {
                semaphore.release()
            }
        }
    }
}
