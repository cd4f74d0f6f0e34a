/*
 * Adapts two kinds of forwarding to a suspending one-argument function, with the mode fixed by
 * whichever public constructor was used. In mode 0 the argument is taken as a producer scope, and
 * each element received from the channel is passed through the one-argument operation and sent to
 * that scope. In mode 1 the argument is ignored, and the flow is collected into a
 * ForwardingCollector built from the captured context, input, channel, sink, two-argument
 * operation and job. In both modes the call returns Unit.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Mode 0 sends every element of [channel], transformed by [operation], into the receiving producer scope.
 * Mode 1 collects [flow] into a [ForwardingCollector] built from the captured values.
 */
class ChannelForwardLambda private constructor(
    private val mode: Int,
    private val channel: ReceiveChannel<Any?>,
    private val operation: Any,
    private val flow: Flow<*>? = null,
    private val context: CoroutineContext? = null,
    private val input: Any? = null,
    private val sink: FlowCollector<Any?>? = null,
    private val job: CompletableJob? = null
) : suspend (Any?) -> Any? {

    constructor(channel: ReceiveChannel<Any?>, operation: suspend (Any?) -> Any?) : this(0, channel, operation)

    constructor(
        flow: Flow<*>,
        context: CoroutineContext,
        input: Any?,
        channel: ReceiveChannel<Any?>,
        sink: FlowCollector<Any?>,
        operation: suspend (Any?, Any?) -> Any?,
        job: CompletableJob
    ) : this(1, channel, operation, flow, context, input, sink, job)

    override suspend fun invoke(argument: Any?): Any? {
        if (mode == 0) {
            forwardChannel(argument as ProducerScope<Any?>)
        } else {
            forwardFlow()
        }
        return Unit
    }

    private suspend fun forwardChannel(scope: ProducerScope<Any?>) {
        val operation = operation as suspend (Any?) -> Any?
        channel.consume {
            val iterator: ChannelIterator<Any?> = iterator()
            while (iterator.hasNext()) {
                val value: Any? = iterator.next()
                val transformed: Any? = operation.invoke(value)
                // send suspends while the scope's channel is full, so a slow consumer slows down
                // how fast this loop takes elements.
                scope.send(transformed)
            }
        }
    }

    private suspend fun forwardFlow() {
        flow!!.collect(
            ForwardingCollector(
                context!!,
                input,
                channel,
                sink!!,
                operation as suspend (Any?, Any?) -> Any?,
                job!!
            )
        )
    }
}
