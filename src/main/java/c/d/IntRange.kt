/*
 * A closed step-1 range whose empty instances all compare equal and share hash -1, like EMPTY at 1
 * and 0.
 */
package c.d

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
    }

    override fun isEmpty(): Boolean {
        return first > last
    }

    override fun equals(other: Any?): Boolean {
        if(other is IntRange){
            // So 5..3 equals 1..0 despite different bounds.
            if (isEmpty() && other.isEmpty()) {
                return true
            }else{
                return first == other.first && last == other.last
            }
        }
        return false
    }

    override fun hashCode(): Int {
        if (isEmpty()) {
            return -1
        } else {
            // For example, 2..4 hashes to 31*2+4 = 66.
            return 31 * this.first + this.last
        }
    }

    override public fun toString(): String = "" + this.first + ".." + this.last
}
