package info.obvobex.lib.pois.ui

/**
 * POIs con distancias, separados entre los que están dentro y los que están fuera
 */
data class PoisWithDistanceLists(val inside: List<Item>, val outside: List<Item>) {
    /**
     * The header separator is inserted only when both lists are non-empty. union keeps first-seen
     * order but drops duplicate items, including any item that appears in both lists.
     */
    fun unified() = if(inside.isNotEmpty() && outside.isNotEmpty()) {
        (inside + HeaderItem()).union(outside).toList()
    } else {
        inside+outside
    }
}
