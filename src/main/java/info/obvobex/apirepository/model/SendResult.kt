package info.obvobex.apirepository.model

/**
 * The outcome of sending a record to the server.
 */
class SendResult
