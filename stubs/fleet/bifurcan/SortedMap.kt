// Stand-in for fleet's sorted map (host): a map sorted by its comparator, copied into a mutable
// (linear) form to edit and back into a fixed (forked) form to share; the JDK's TreeMap does the work.
package fleet.bifurcan

import java.util.TreeMap

class SortedMap<K, V> private constructor(private val map: TreeMap<K, V>) : MutableMap<K, V> by map {
    constructor(comparator: Comparator<in K>) : this(TreeMap<K, V>(comparator))

    /** A copy to edit; this map stays as it is. */
    fun linear(): SortedMap<K, V> = SortedMap(TreeMap(map))

    /** A copy to share; later edits of this map do not reach it. */
    fun forked(): SortedMap<K, V> = SortedMap(TreeMap(map))
}
