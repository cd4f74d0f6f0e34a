package unnamed

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

/**
 * Runs queued commands on [delegate], at most [permits] at a time. Each command holds one permit
 * of [semaphore] while it runs (task 6), which releases it and calls [finish].
 */
class SemaphoreTask(private val delegate: Executor, permits: Int) : Executor {
    val semaphore = Semaphore(permits)
    private val queue = ConcurrentLinkedQueue<Runnable>()

    override fun execute(command: Runnable) {
        queue.add(command)
        finish()
    }

    /** Sends out the next queued commands while permits are free. */
    fun finish() {
        while (semaphore.tryAcquire()) {
            val command = queue.poll()
            if (command == null) {
                semaphore.release()
                return
            }
            delegate.execute(DispatchRunnable(6, this, command))
        }
    }
}
