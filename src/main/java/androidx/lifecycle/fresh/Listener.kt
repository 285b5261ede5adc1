/*
 * Callbacks a started step calls to report that it finished or was cancelled.
 */
package androidx.lifecycle.fresh

interface Listener {
    fun onComplete()
    fun onCancel()
}
