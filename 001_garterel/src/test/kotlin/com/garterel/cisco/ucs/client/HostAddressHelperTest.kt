/*
 * Checks that getHostAddress expands a bracketed IPv6 literal to its full form, still bracketed,
 * and returns an IPv4 address unchanged.
 */
package com.garterel.cisco.ucs.client

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HostAddressHelperTest {
    @Test
    fun `an IPv6 address is bracketed once and an IPv4 address is kept`() {
        assertEquals("[0:0:0:0:0:0:0:1]", HostAddressHelper().getHostAddress("[::1]"))
        assertEquals("127.0.0.2", HostAddressHelper().getHostAddress("127.0.0.2"))
    }
}
