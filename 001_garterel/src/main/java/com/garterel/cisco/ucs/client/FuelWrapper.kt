/*
 * Sends a prepared Fuel request synchronously and returns Fuel's request, response and result
 * triple unchanged, wrapped in a timer entry and one debug log. The log covers the request line,
 * masked body and headers, then the response message, length, headers and masked body, then the
 * error's exception or the masked result, all joined with the project line separator.
 */
package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.logging.ExUnoLogger
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import java.io.IOException

class FuelWrapper : IFuelWrapper {

    @Throws(IOException::class)
    override fun getResponseObject(request: Request, inClass: CiscoUcsConstants.IN_CLASSES): Triple<Request, Response, Result<String, FuelError>> {
        // The same text is passed to captureTime and logSecondsSince, so the two timer calls
        // around the request refer to one entry.
        val message = "HTTP ${request.method} for class [${inClass}] - ${Thread.currentThread().id} - ${request.url.host}"
        ExUnoTimer.captureTime(message)
        val responseObject = request.responseString()
        logInteraction(responseObject)
        ExUnoTimer.logSecondsSince(message)
        return responseObject
    }

    private fun logInteraction(interactionTriple: Triple<Request, Response, Result<String, FuelError>>) {
        ExUnoLogger.debug(interactionLogLines(interactionTriple.first, interactionTriple.second, interactionTriple.third).joinToString(separator = CiscoUcsConstants.LINE_SEPARATOR))
    }

    private fun interactionLogLines(request: Request, response: Response, result: Result<String, FuelError>): ArrayList<String> {
        // The password and cookies are masked before logging; replaceOutgoingXML applies !! to the
        // configured password, so it throws when no password is set.
        val requestBody = LogCleaner.replaceOutgoingXML(String(request.body.toByteArray()))
        // Newlines become spaces so the body prints on one line and the cookie patterns, whose dot
        // does not match line breaks, can reach values anywhere in it.
        val responseBody = if (response.data.isNotEmpty()) {
            LogCleaner.replaceIncomingXML(String(response.data).replace("\n", " "))
        } else {
            "(empty)"
        }
        return arrayListOf(
                "------------------------",
                "REQUEST:",
                "${request.method} (${request.url})",
                "Body: $requestBody",
                "Headers: ${request.headers}",
                "------------------------",
                "RESPONSE:",
                "Response : ${response.responseMessage}",
                "Length   : ${response.contentLength}",
                "Headers  : (${response.headers.size})",
                response.headers.map(formatHeader).joinToString(CiscoUcsConstants.LINE_SEPARATOR),
                "Body     : $responseBody",
                "------------------------",
                "RESULT:",
                result.component2()?.let { it.exception.toString() } ?: LogCleaner.replaceIncomingXML(result.toString().replace("\n", " ")),
                "------------------------"
        )
    }

    /**
     * Prints each header on its own indented line as "key : [values]".
     */
    private val formatHeader: (Map.Entry<String, Collection<String>>) -> String = { "  ${it.key} : ${it.value}" }
}
