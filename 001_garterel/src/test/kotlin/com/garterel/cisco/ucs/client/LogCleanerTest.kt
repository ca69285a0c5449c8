/*
 * Checks LogCleaner's masking of cookies in JSON and in incoming and outgoing XML, and of the
 * password in outgoing login XML. The password is read from the shared CiscoUcsConnectionInfo, so
 * the test sets it and unset clears it after each test.
 */
package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.exuno.request.ConnectionInfo
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LogCleanerTest {
    @AfterEach
    fun unset() = CiscoUcsConnectionInfo.unset()

    @Test
    fun `cookies are masked in JSON and XML, and the escaped password in outgoing XML`() {
        assertEquals("""{"outCookie":"**********"}""", LogCleaner.replaceJSON("""{"outCookie":"abc/123"}"""))
        assertEquals("""{"cookie":"**********"}""", LogCleaner.replaceJSON("""{"cookie":"abc"}"""))
        assertEquals("""<aaaLogin outCookie="**********" response="yes"/>""",
                LogCleaner.replaceIncomingXML("""<aaaLogin outCookie="c1" response="yes"/>"""))
        // The password holds "&", so the masking has to match its XML-escaped form, &amp;, as it
        // appears in the request.
        CiscoUcsConnectionInfo.set(ConnectionInfo(mapOf("password" to "p&ss")))
        assertEquals("""<aaaLogin inName="admin" inPassword="**********" />""",
                LogCleaner.replaceOutgoingXML("""<aaaLogin inName="admin" inPassword="p&amp;ss" />"""))
        assertEquals("""<configScope cookie="**********" inClass="computeBlade"/>""",
                LogCleaner.replaceOutgoingXML("""<configScope cookie="c1" inClass="computeBlade"/>"""))
    }
}
