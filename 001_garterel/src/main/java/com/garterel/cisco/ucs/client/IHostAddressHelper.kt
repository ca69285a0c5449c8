/*
 * Turns a host name or literal into an address string.
 */
package com.garterel.cisco.ucs.client

interface IHostAddressHelper {
    fun getHostAddress(host: String): String
}
