package androidx.lifecycle.fresh

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveDataUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData whose observers only receive values set after they were registered.
 */
class FreshLiveData<T> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The version is read at registration, so the value already held is not replayed to this
        // observer.
        val freshObserver = FreshObserver(observer, this, LiveDataUtils.getVersion(this))
        super.observe(owner, freshObserver)
    }

    override fun observeForever(observer: Observer<in T>) {
        val freshObserver = FreshObserver(observer, this, LiveDataUtils.getVersion(this))
        super.observeForever(freshObserver)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Wrappers are matched by their delegate, so the version does not matter here
        val freshObserver = FreshObserver(observer, this, 0)
        // A new wrapper still finds the registered one, because FreshObserver equality ignores the
        // version.
        super.removeObserver(freshObserver)
    }
}
