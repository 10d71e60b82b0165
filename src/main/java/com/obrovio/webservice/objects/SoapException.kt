package com.obrovio.webservice.objects

/**
 * The server refused a request: its message is the server's.
 */
class SoapException(message: String?) : Exception(message)
