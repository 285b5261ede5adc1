/*
 * Steps from first toward last and stops only when a value equals last exactly.
 */
package c.d

import c.a.IntIterator
import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement: Int = last
    private var hasNextValue: Boolean

    init {
        // The iterator is empty if the step points away from last, for example step 1 with first 5
        // and last 3.
        this.hasNextValue = if (this.step > 0) first <= last else first >= last
    }

    private var nextValue: Int = if (!this.hasNextValue) this.finalElement else first

    override fun hasNext(): Boolean {
        return this.hasNextValue
    }

    override fun nextInt(): Int {
        val value = nextValue
        // For first 1, last 3 and step 1, it yields 1, 2, 3, and the next call throws because
        // hasNextValue is then false.
        if (nextValue != finalElement) {
            nextValue += step
        } else {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        }

        return value
    }
}
