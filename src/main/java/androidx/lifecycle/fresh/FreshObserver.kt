/*
 * Forwards a value only if the reported version now exceeds the one captured at wrapping, and
 * equality follows the delegate, so any wrapper of it matches.
 */
package androidx.lifecycle.fresh

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataUtils
import androidx.lifecycle.Observer

/**
 * Forwards only values whose version is newer than [version].
 */
class FreshObserver<T>(private val delegate: Observer<in T>, private val liveData: LiveData<*>, private val version: Int) : Observer<T> {
    override fun onChanged(value: T) {
        // A value stored before wrapping leaves the version equal, so it is skipped.
        if (LiveDataUtils.getVersion(liveData) > version) {
            delegate.onChanged(value)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FreshObserver<*>

        return delegate == other.delegate
    }

    override fun hashCode() = delegate.hashCode()
}
