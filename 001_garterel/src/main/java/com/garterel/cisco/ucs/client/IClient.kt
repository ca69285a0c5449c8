/*
 * A client that queries a given host, or a central endpoint, for a class and returns JSON,
 * exposing the endpoint choice, cookies, timed-out hosts and logout.
 */
package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.google.gson.JsonObject

interface IClient {

    var ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO: CiscoUcsConstants.ENDPOINTS
    val COOKIES: Map<String, String>
    val HOSTS_THAT_HAVE_TIMED_OUT: Set<String>

    fun getCookieRetrievalProblem(host: String, endpoint: CiscoUcsConstants.ENDPOINTS): String
    fun logout()
    fun call(host: String, inClass: CiscoUcsConstants.IN_CLASSES): JsonObject
    fun callCentral(inClass:  CiscoUcsConstants.IN_CLASSES): JsonObject
}
