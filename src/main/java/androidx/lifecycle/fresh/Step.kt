/*
 * A work unit that TaskRunner starts with itself as listener, skipping steps already done.
 */
package androidx.lifecycle.fresh

interface Step {
    fun start(listener: Listener)
    fun isDone(): Boolean
}
