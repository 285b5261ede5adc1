/*
 * Static helpers for the larger and smaller of two ints and a descending progression with step -1.
 */
package c.d

/**
 * 范围扩展
 */

 internal open class RangeUtils : BaseRangeUtils() {
     companion object {

         @JvmStatic
         fun maxOf(a: Int, b: Int): Int {
             return if (a > b) a else b
         }

         @JvmStatic
         fun minOf(a: Int, b: Int): Int {
             return if (a < b) a else b
         }

         @JvmStatic
         infix fun Int.downTo(to: Int): IntProgression {
             return IntProgression.fromClosedRange(this, to, -1)
         }
     }
}
