/*
 * Contract exposing a single Logger that implementers must provide.
 */
package info.obvobex.lib.log

interface LogModule {

    val logger : Logger

}
