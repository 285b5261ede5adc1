package androidx.lifecycle.fresh

import java.util.ArrayDeque

/**
 * Holds the pending steps, the running step and the action to run when all steps are done.
 */
class TaskQueue {
    private val queue = ArrayDeque<Step>()

    var action: (() -> Unit)? = null

    var current: Step? = null

    /**
     * Steps are not checked here; TaskRunner only enqueues steps that are not yet done.
     */
    fun enqueue(factor: Step) {
        queue.add(factor)
    }

    fun hasPending() = queue.isNotEmpty()

    fun poll(): Step? {
        return if (hasPending()) queue.poll() else null
    }

    /**
     * Drops the action too, so a cleared queue never runs it later.
     */
    fun clear() {
        queue.clear()
        current = null
        action = null
    }
}
