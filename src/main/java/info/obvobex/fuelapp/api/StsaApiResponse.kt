package info.obvobex.fuelapp.api

/**
 * The server's common answer (success flag), shared with the library's.
 */
typealias StsaApiResponse = info.obvobex.lib.auth.StsaApiResponse
