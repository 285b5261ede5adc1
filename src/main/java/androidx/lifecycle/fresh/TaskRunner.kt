/*
 * Each step is started with this runner as its listener, so its onComplete calls runNext again,
 * while onCancel clears the queue, the current step and the action without running the action.
 */
package androidx.lifecycle.fresh

/**
 * Starts the queued steps one after another and runs the action once all of them are done.
 */
class TaskRunner : Listener {
    private val queue = TaskQueue()
    fun clear() = apply { queue.clear() }
    fun setAction(action: () -> Unit) = apply { queue.action = action }
    fun addFactor(factor: Step) = apply {
        if (factor.isDone().not()) queue.enqueue(factor)
    }

    fun runNext() {
        val current = queue.current
        // A running step that is not yet done blocks any new start.
        if (current?.isDone() == false) return
        when {
            queue.hasPending() -> queue.poll()?.let {
                when {
                    it.isDone() -> runNext()
                    else -> {
                        queue.current = it
                        it.start(this@TaskRunner)
                    }
                }
            }
            else -> queue.action?.invoke().also {
                clear()
            }
        }
    }

    override fun onComplete() = runNext()

    override fun onCancel() {
        clear()
    }
}
