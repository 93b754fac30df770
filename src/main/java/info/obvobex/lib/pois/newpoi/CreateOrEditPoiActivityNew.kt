/*
 * Keeps only '+' and digits of a trimmed phone string, e.g. " +1 (555) " becomes "+1555".
 */
package info.obvobex.lib.pois.newpoi

fun String.replaceSymbolsInPhone(): String = trim().replace("[^+0-9]".toRegex(), "")
