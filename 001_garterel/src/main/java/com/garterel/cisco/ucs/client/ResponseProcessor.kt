/*
 * Turns the request, response and result triple from a Fuel call into a JsonObject. process starts
 * a timer entry, throws ExUnoException if the result text or error mentions a connect timeout, and
 * otherwise chooses the result: an empty object for a FuelError or a non-200 status, or else the
 * body XML parsed to JSON. FuelErrors are logged with the password and cookies masked. Parse
 * failures also give an empty object.
 */
package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.xmlParser.XmlParser
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.logging.ExUnoLogger
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.gson.JsonObject
import java.net.URL

/**
 * The keys of this map are compared with request host names to pick the log level for FuelErrors.
 */
class ResponseProcessor(private val COOKIES_FROM_CLIENT: Map<String, String>) {

    fun process(triple: Triple<Request, Response, Result<String, FuelError>>, inClass: CiscoUcsConstants.IN_CLASSES): JsonObject {
        val responseProcessingMessage =  "Processing response - $inClass - ${Thread.currentThread().id} - ${triple.first.url.host}"
        ExUnoTimer.captureTime(responseProcessingMessage)
        checkForKnownErrors(triple, responseProcessingMessage)
        val response = getResponse(triple)
        ExUnoTimer.logSecondsSince(responseProcessingMessage)
        return response
    }

    private fun checkForKnownErrors(triple: Triple<Request, Response, Result<String, FuelError>>, responseProcessingMessage: String) {
        // The timeout text is checked, regardless of case, in both the success value and the
        // FuelError, since either may carry it.
        if(triple.third.component1()?.contains("java.net.SocketTimeoutException: connect timed out", ignoreCase = true) == true ||
                triple.third.component2()?.toString()?.contains("connect timed out", ignoreCase = true) == true) {

            // Closes the timer entry before throwing, because process skips its own
            // logSecondsSince when this check throws.
            ExUnoTimer.logSecondsSince(responseProcessingMessage)
            throw ExUnoException("Connection to ${triple.first.url} timed out.")
        }
    }

    /**
     * The error is checked first, so a FuelError wins even with a 200 status. A status of 201
     * without an error still gives an empty object.
     */
    private fun getResponse(triple: Triple<Request, Response, Result<String, FuelError>>): JsonObject {
        return if(triple.third.component2() != null) {
            logFuelError(triple.first, triple.third)
            JsonObject()
        } else if(triple.second.statusCode != 200) {
            JsonObject()
        } else {
            // get() is reached only when no FuelError is present, so it yields the body string.
            xmlToJSON(triple.third.get())
        }
    }

    private fun logFuelError(request: Request, result: Result<String, FuelError>) {
        val url = request.url
        val message = result.component2()?.message
        val logMessage = "Encountered a FuelError when attempting ${request.method} request with body [${LogCleaner.replaceOutgoingXML(String(request.body.toByteArray()))}] to [${url}]${if(message == null) "" else " with message: [${message}]"}."
        logAtAppropriateLevel(url, logMessage, result.component2())
    }

    private fun logAtAppropriateLevel(url: URL, logMessage: String, fuelError: FuelError?) {
        // Failures from the configured host or from a host with a cookie are logged at debug with
        // the error attached. Any other host is logged at warn with only the message.
        if(url.host == HOST_FROM_CONNECTION_INFO  || COOKIES_FROM_CLIENT.containsKey(url.host)) {
            ExUnoLogger.debug(logMessage, fuelError)
        } else {
            ExUnoLogger.warn(logMessage)
        }
    }

    /**
     * Parse exceptions are caught and logged at debug, so the caller gets an empty object instead
     * of an exception. The JSON is logged with its cookie values masked.
     */
    private fun xmlToJSON(xml: String): JsonObject {
        val jsonObject = try {
            XmlParser.parse(xml)
        } catch (e: Exception) {
            ExUnoLogger.debug("Encountered exception trying to convert XML to JSON: [${e.message}]", e)
            JsonObject()
        }
        ExUnoLogger.debug("Response as JSON: ${LogCleaner.replaceJSON(jsonObject.toString())}")
        return jsonObject
    }

    companion object {
        /**
         * Read once when the class is first loaded; the !! throws if no host is configured.
         */
        private val HOST_FROM_CONNECTION_INFO = CiscoUcsConnectionInfo.getValue("host")!!
    }
}
