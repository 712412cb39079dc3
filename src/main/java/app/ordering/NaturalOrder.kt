/*
 * Compares values by their natural ordering, ascending when order is 0 and descending for any
 * other value. reversed returns the opposite shared instance.
 */
package app.ordering

class NaturalOrder(private val order: Int) : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int =
        when (order) {
            0 -> a.compareTo(b)
            else -> b.compareTo(a)
        }

    override fun reversed(): Comparator<Comparable<Any>> =
        when (order) {
            0 -> DESCENDING
            else -> ASCENDING
        }

    companion object {

        @JvmField
        val ASCENDING: NaturalOrder = NaturalOrder(0)

        @JvmField
        val DESCENDING: NaturalOrder = NaturalOrder(1)
    }
}
