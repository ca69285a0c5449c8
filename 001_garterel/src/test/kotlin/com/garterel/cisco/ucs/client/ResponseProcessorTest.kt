/*
 * Feeds ResponseProcessor failed Fuel responses built around a wrapped exception, with no network
 * call, and checks how each failure is handled.
 */
package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.request.ConnectionInfo
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import java.net.SocketTimeoutException
import java.net.URL
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ResponseProcessorTest {
    @AfterEach
    fun unset() = CiscoUcsConnectionInfo.unset()

    @Test
    fun `a connect timeout, as this JVM words it, is raised and any other failure gives an empty answer`() {
        CiscoUcsConnectionInfo.set(ConnectionInfo(mapOf("host" to "localhost", "password" to "p")))
        val url = "http://localhost/nuova"
        // Builds the triple process takes, a request, an empty response and an error result, for
        // the blade discovery class.
        fun process(failure: Exception) = ResponseProcessor(mapOf()).process(
            Triple(Fuel.post(url), Response(URL(url)), Result.error(FuelError.wrap(failure))), IN_CLASSES.BLADE_DISCOVERY)

        // Only the message tells the two timeouts apart: the connect wording raises
        // ExUnoException, while a read timeout yields an empty result.
        assertThrows<ExUnoException> { process(SocketTimeoutException("Connect timed out")) }
        assertEquals(0, process(SocketTimeoutException("Read timed out")).size())
    }
}
